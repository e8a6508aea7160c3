/*
 * A list row contract that adds row height, key handling, an index, a child widget and hit testing
 * to ListItem.
 */
package unnamed;

public interface ListItem5
extends ListItem {
    public int getHeight();

    public boolean handleKey(boolean firstFlag, boolean secondFlag);

    public int getIndex();

    public Widget getChild();

    public int findPosition(int x, int y, int width, int height, int offset);
}
