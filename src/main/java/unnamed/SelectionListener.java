/*
 * A callback that receives the id of a chosen item.
 */
package unnamed;

public interface SelectionListener {
    void onSelect(int itemId);
}
