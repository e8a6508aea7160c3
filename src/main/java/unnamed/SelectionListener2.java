package unnamed;

/**
 * Told the new index whenever a ScrollList2's selection moves.
 */
public interface SelectionListener2 {
    /**
     * Called after the selection moves. index is the new position in the list.
     */
    void onSelectionChanged(int index);
}
