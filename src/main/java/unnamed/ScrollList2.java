/*
 * Vertical list of ListItem rows drawn inside a clipped rectangle, where the selected row can be
 * taller than the others and every row below it moves down by the difference. ScrollableItem
 * supplies the scroll state (scrollStart, needsScroll, startScroll, setMinScroll), and this class
 * derives the visible rows from it on each paint and touch. Callers supply rows with setItems and
 * then call layout to reset the selection and scroll range. Selection moves by key through
 * moveSelection, by touch through findItemAt, or directly through setSelectedIndex. moveSelection
 * and setSelectedIndex report the new index to the optional SelectionListener2, and the selected
 * item gets onHide.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

public class ScrollList2 extends ScrollableItem implements ScrollListener {
    /**
     * -1 means no selection; setItems and layout set it to 0 for a non-empty list.
     */
    protected int selectedIndex;
    /**
     * Written only by moveSelection; -1 until the first keyed move.
     */
    private int previousIndex = -1;
    protected Vector items;
    protected int firstVisible = 0;
    /**
     * Number of rows painted from firstVisible on, recomputed by updateVisibleRange.
     */
    protected int visibleCount;
    protected SelectionListener2 listener;
    /**
     * Row pitch for unselected rows; selectedItemHeight matches it unless setSelectedHeight
     * changes it.
     */
    private int itemHeight;
    private int selectedItemHeight;

    public ScrollList2(int width, int height, int itemHeight, CanvasPlus canvas) {
        super(width, height);
        this.items = null;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
        this.anchor = 20;
        this.itemHeight = itemHeight;
        this.selectedItemHeight = itemHeight;
        this.canvas = canvas;
    }

    public final void setSelectedHeight(int selectedItemHeight) {
        this.selectedItemHeight = selectedItemHeight;
    }

    public final void setItems(Vector items) {
        // Resetting the scroll offsets puts a newly set list back at the top.
        this.scrollStart = 0;
        this.scrollFrom = 0;
        this.scrollPos = 0;
        if (items != null && !items.isEmpty()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }

        // The caller's Vector is kept as is, so the caller's later changes to it show up here.
        this.items = items;
    }

    public final Vector getItems() {
        // Never returns null: an empty Vector is created on demand and kept.
        if (this.items == null) {
            this.items = new Vector();
        }

        return this.items;
    }

    public void layout() {
        if (this.items != null && !this.items.isEmpty()) {
            this.selectedIndex = 0;
            // Content height is every row at normal height plus one selected row; e.g. 5 rows of
            // 20 with a selected height of 25 gives 4 × 20 + 25 = 105.
            this.setMinScroll((this.items.size() - 1) * this.itemHeight + this.selectedItemHeight);
            // Without scrolling, every row is visible from the first.
            if (!this.needsScroll) {
                this.firstVisible = 0;
                this.visibleCount = this.items.size();
            }
        } else {
            // An empty or null list clears selection, visible range, scroll range and drag state
            // together.
            this.firstVisible = 0;
            this.visibleCount = 0;
            this.selectedIndex = -1;
            this.setMinScroll(0);
            this.needsScroll = false;
            this.scrollStart = 0;
            this.scrollFrom = 0;
            this.dragging = false;
        }

    }

    public void paint(Graphics graphics) {
        // Saves the caller's clip so it can be restored after drawing inside the list bounds.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(this.x, this.y, this.width, this.height);
        this.updateVisibleRange();

        // Stops at whichever comes first, the visible count or the end of the items.
        for(int row = 0; row < this.visibleCount && this.items.size() > row + this.firstVisible; ++row) {
            ListItem item = (ListItem)this.items.elementAt(row + this.firstVisible);
            // Row y is top + index × itemHeight + scrollStart; e.g. y 22, pitch 20, index 3,
            // scrollStart -40 gives 42, or 47 if row 1 is selected at height 25.
            int itemY = this.y + (row + this.firstVisible) * this.itemHeight + this.scrollStart;
            // rows below the selected one are shifted by the taller selected row
            if (this.selectedIndex < row + this.firstVisible) {
                itemY += -this.itemHeight + this.selectedItemHeight;
            }

            // Rows are drawn at x 0 across the full width; only the selected row gets the taller
            // height and the selected flag.
            item.paintItem(graphics, 0, itemY, this.width, this.selectedIndex == row + this.firstVisible ? this.selectedItemHeight : this.itemHeight, this.selectedIndex == row + this.firstVisible);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int findItemAt(int pointerX, int pointerY) {
        // Points outside the list, as judged by the base check, give -1 at once.
        if (super.findItemAt(pointerX, pointerY) == -1) {
            return -1;
        } else {
            this.updateVisibleRange();

            for(int row = 0; row < this.visibleCount; ++row) {
                // Uses the same row geometry as paint so taps hit what is drawn.
                int itemY = this.y + (row + this.firstVisible) * this.itemHeight + this.scrollStart;
                if (this.selectedIndex < row + this.firstVisible) {
                    itemY += -this.itemHeight + this.selectedItemHeight;
                }

                if (ByteUtils.pointInRect(pointerX, pointerY, 0, itemY, this.width, this.selectedIndex == row + this.firstVisible ? this.selectedItemHeight : this.itemHeight)
                        && ((ListItem)this.items.elementAt(row + this.firstVisible)).isSelectable()) {
                    // A tap on an unselected, selectable row only selects it and returns -1; a tap
                    // on the already selected row returns its index. E.g. with row 2 selected,
                    // tapping row 4 gives -1, and tapping it again gives 4.
                    int oldIndex = this.selectedIndex;
                    this.setSelectedIndex(row + this.firstVisible);
                    if (oldIndex == row + this.firstVisible) {
                        return row + this.firstVisible;
                    }

                    GameApp.resetRepaintTimer();
                    return -1;
                }
            }

            return -1;
        }
    }

    public final void onTouch(int pointerX, int pointerY) {
        // After the base touch handling, the selected item gets onHide through
        // notifySelectionChanged.
        super.onTouch(pointerX, pointerY);
        this.notifySelectionChanged();
    }

    public boolean moveByDirection(int direction) {
        // Direction 0 moves backward and 1 forward; other values return false.
        switch(direction) {
            case 0:
                this.moveSelection(false);
                return true;
            case 1:
                this.moveSelection(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves to the next or previous selectable item, wrapping at both ends. The search stops after
     * one round if no item is selectable.
     */
    public void moveSelection(boolean forward) {
        if (this.items != null && this.items.size() != 0) {
            // scrollForward later picks the scroll target; wrapping flips it, so a forward wrap
            // scrolls to the first row's top and a backward wrap to the last row's bottom.
            boolean scrollForward = forward;
            findNext: {
                int size = this.items.size();
                if (size != 0) {
                    // The search starts from the current index, so with no selection (-1) a
                    // forward move tries index 0 first.
                    int index = this.selectedIndex;
                    boolean found = false;
                    if (scrollForward) {
                        for (int step = 0; !found && step < size; ++step) {
                            // past the last item: wrap around to the first one
                            if (++index == size) {
                                index = 0;
                                scrollForward = false;
                            }

                            if (((ListItem)this.items.elementAt(index)).isSelectable()) {
                                found = true;
                            }
                        }
                    } else {
                        for (int step = 0; !found && step < size; ++step) {
                            if (--index < 0) {
                                // list is scrolled down: scroll back to the top instead of wrapping
                                if (this.scrollStart < 0) {
                                    this.startScroll(0);
                                    GameApp.resetRepaintTimer();
                                    break findNext;
                                }

                                scrollForward = true;
                                index = size - 1;
                            }

                            if (((ListItem)this.items.elementAt(index)).isSelectable()) {
                                found = true;
                            }
                        }
                    }

                    // If no row is selectable, index returns to its start after size steps, so the
                    // selection stays the same.
                    this.previousIndex = this.selectedIndex;
                    this.selectedIndex = index;
                }
            }

            // Reached on every path out of the labelled block, including the break after scrolling
            // to the top.
            this.scrollToSelected(scrollForward);
            if (this.listener != null) {
                this.listener.onSelectionChanged(this.getSelectedIndex());
            }

            GameApp.resetRepaintTimer();
        }
    }

    public void scrollToSelected(boolean forward) {
        if (this.needsScroll) {
            if (forward) {
                // Forward aims at the selected row's bottom and backward at its top; e.g. index 4
                // with heights 20 and 25 gives 105 or 80.
                this.startScroll(this.itemHeight * this.selectedIndex + this.selectedItemHeight);
            } else {
                this.startScroll(this.itemHeight * this.selectedIndex);
            }
        }

        this.notifySelectionChanged();
    }

    protected void updateVisibleRange() {
        if (this.needsScroll) {
            // scrollStart is negative when scrolled down, so its negation divided by the pitch
            // gives the first row; e.g. -45 / 20 gives 2.
            this.firstVisible = -this.scrollStart / this.itemHeight;
            if (this.firstVisible < 0) {
                this.firstVisible = 0;
            }

            // Counts the rows down to the bottom edge plus two partly shown rows, capped at the
            // list end; e.g. height 100, scrollStart -45, pitch 20: 145 / 20 = 7, 7 - 2 + 2 = 7.
            this.visibleCount = (this.height - this.scrollStart) / this.itemHeight - this.firstVisible + 2;
            if (this.firstVisible + this.visibleCount > this.items.size()) {
                this.visibleCount = this.items.size() - this.firstVisible;
            }
        } else {
            this.firstVisible = 0;
            if (this.items != null) {
                this.visibleCount = this.items.size();
            }
        }

    }

    protected final void notifySelectionChanged() {
        // Calls onHide on the selected item; does nothing when there is no selection or no items.
        if (this.selectedIndex != -1 && this.items != null && !this.items.isEmpty()) {
            ((ListItem)this.items.elementAt(this.selectedIndex)).onHide();
            if (this.previousIndex != -1) {
                this.items.elementAt(this.previousIndex);
            }
        }

    }

    /**
     * Calls the same onHide as notifySelectionChanged, on demand.
     */
    public final void activateSelected() {
        if (this.items != null && !this.items.isEmpty() && this.selectedIndex != -1) {
            ListItem item = (ListItem)this.items.elementAt(this.selectedIndex);
            item.onHide();
        }
    }

    public boolean onKey(int keyCode) {
        // Key codes 221 and 222 map to backward and forward moves; any other key returns false so
        // the caller can handle it.
        switch(keyCode) {
            case 221:
                this.moveByDirection(0);
                break;
            case 222:
                this.moveByDirection(1);
                break;
            default:
                return false;
        }

        return true;
    }

    public final int getSelectedIndex() {
        // Gives -1 for a null or empty list, whatever selectedIndex holds.
        return this.items != null && this.items.size() != 0 ? this.selectedIndex : -1;
    }

    public final ListItem getSelectedItem() {
        return this.items != null && this.items.size() != 0 && this.selectedIndex != -1 ? (ListItem)this.items.elementAt(this.selectedIndex) : null;
    }

    public final ListItem getItem(int index) {
        // Does no bounds or null check, so the caller must pass a valid index into set items.
        return (ListItem)this.items.elementAt(index);
    }

    public void setSelectedIndex(int index) {
        // -1 clears the selection without notifying or scrolling; indexes at or past the end are
        // ignored.
        if (index == -1) {
            this.selectedIndex = -1;
        } else if (index < this.items.size()) {
            int oldIndex = this.selectedIndex;
            this.selectedIndex = index;
            ((ListItem)this.items.elementAt(this.selectedIndex)).onHide();
            if (oldIndex != -1) {
                this.items.elementAt(oldIndex);
            }

            if (this.listener != null) {
                this.listener.onSelectionChanged(index);
            }

            if (this.needsScroll) {
                // Moving down or staying put scrolls to the next row's top, and moving up to this
                // row's top; e.g. pitch 20, from 2 to 5 gives 120, and from 5 to 2 gives 40.
                if (oldIndex <= this.selectedIndex) {
                    this.startScroll(this.itemHeight * (index + 1));
                } else {
                    this.startScroll(this.itemHeight * index);
                }
            }

        }
    }

    public void update(long time) {
        super.update(time);
        // Only the selected item gets onTick on each update.
        if (this.selectedIndex != -1 && this.items != null && !this.items.isEmpty()) {
            ListItem item = (ListItem)this.items.elementAt(this.selectedIndex);
            item.onTick(time);
        }
    }

    public final void setListener(SelectionListener2 listener) {
        // Holds one listener; a later call replaces it, and null turns notifications off.
        this.listener = listener;
    }
}
