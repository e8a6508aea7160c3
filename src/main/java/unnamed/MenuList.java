/*
 * Menu that stacks labelled rows and separators vertically, sizes itself to the widest label, and
 * paints either live or from an offscreen image. Rows are added once with addItem, which fixes
 * each row's top from the running content height kept in minScroll; setItemChecked later shows or
 * hides a row and shifts every row after it. layout clamps the visible height, decides whether
 * scrolling is needed and renders the cached image, so it should run after rows change and before
 * paint with useCache true. Selection is an index into items, moved by stepSelection, which skips
 * hidden rows.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class MenuList extends ScrollableItem {
    /**
     * Offset above a row's top used as the scroll target when stepping backward.
     */
    private static final int BASE_Y = 1;
    /**
     * Height given to separator rows instead of rowHeight.
     */
    private static final int SEPARATOR_HEIGHT = 4;
    /**
     * Extra pixels below height that cover the frame's bottom border and shadow line; getHeight
     * and the buffer include them.
     */
    private static final int TIP_HEIGHT = 3;

    /**
     * Added to each row's top, so the first row starts 1 pixel inside the frame.
     */
    private int topGap;
    private int sideGap;
    private int padding;
    private BitmapFont textRenderer;
    /**
     * ListItem3 rows in display order; hidden rows stay in the vector.
     */
    private Vector items;
    /**
     * Derived from the font, e.g. a 12-pixel font gives 17.
     */
    private int rowHeight;
    private int selectedColor;
    private int borderColor;
    /**
     * Offscreen image filled by layout and drawn by paint when useCache is true.
     */
    private Image buffer;

    /**
     * Index into items, hidden rows included; a negative value makes getSelectedId return -1.
     */
    public int selectedIndex;

    public MenuList(BitmapFont font, int rowHeight, CanvasPlus canvas) {
        super(0, 0);
        this.items = new Vector();
        this.selectedIndex = 0;
        this.width = 0;
        // minScroll holds the total content height, starting at 0 and growing as rows are added.
        minScroll = 0;
        this.height = minScroll;
        this.topGap = 1;
        this.sideGap = 1;
        this.padding = 5;
        this.canvas = canvas;
        this.textRenderer = font;
        this.rowHeight = font.getHeight() + 5;
        this.selectedColor = 0xFFC222;
        this.borderColor = 0xFFFFFF;
    }

    public final void addItem(int id, String text, boolean separator) {
        int textWidth = textRenderer.stringWidth(text);
        // Width only grows here, to the label plus padding on both sides with a 100-pixel floor,
        // e.g. a 120-pixel label with padding 5 gives 130.
        if (width < textWidth + padding * 2) {
            width = textWidth + padding * 2;
        }
        if (width < 100) {
            width = 100;
        }

        int itemHeight = separator ? SEPARATOR_HEIGHT : rowHeight;

        // Non-separator rows start shown, and the top is the content height so far plus topGap:
        // with rowHeight 17 two rows get tops 1 and 18, a following separator 35, and the next row
        // 39.
        items.addElement(new ListItem3(id, text, null, !separator, separator, width, itemHeight, padding, topGap + minScroll, 20));
        minScroll += itemHeight;
        height = minScroll;
    }

    public final void setItemChecked(int id, boolean checked) {
        ListItem3 item = this.findItem(id);
        if (item == null) {
            return;
        }

        // Only a real change moves anything; showing or hiding changes the content height and
        // every later row's top by one rowHeight.
        if (item.checked != checked) {
            int delta = checked ? 1 : -1;
            item.checked = checked;
            minScroll += delta * rowHeight;
            height = minScroll;

            int textWidth = textRenderer.stringWidth(item.label);
            if (width < textWidth + padding * 2 && checked) {
                width = textWidth + padding * 2;
            } else if (width == textWidth + padding * 2 && !checked) {
                int oldTextWidth = 0;
                for (int i = 0; i < items.size(); i++) {
                    ListItem3 next = (ListItem3) items.elementAt(i);
                    if (!next.checked) {
                        continue;
                    }
                    int nextTextWidth = textRenderer.stringWidth(next.label);
                    if (oldTextWidth < nextTextWidth) {
                        oldTextWidth = nextTextWidth;
                    }
                }
                width = oldTextWidth + padding * 2;
            }
            if (width < 100) {
                width = 100;
            }

            // A hidden row cannot stay selected, so selection steps forward to the next shown row.
            if (!checked && selectedIndex >= 0) {
                ListItem3 selected = (ListItem3) items.elementAt(selectedIndex);
                if (selected == item) {
                    stepSelection(true);
                }
            }

            // Rows after the matching id shift by the same amount, e.g. hiding a 17-pixel row
            // moves each later row up 17.
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                ListItem3 next = (ListItem3) items.elementAt(i);
                if (next.id == id) {
                    found = true;
                } else if (found) {
                    next.top += delta * rowHeight;
                }
            }
        }
    }

    public final void setItemEnabled(int id, boolean enabled) {
        ListItem3 item = findItem(id);
        if (item == null) {
            return;
        }
        // A disabled row stays selectable; drawItem only skips its highlight fill.
        item.enabled = enabled;
    }

    public final void setItemLabel(int id, String text) {
        ListItem3 item = findItem(id);
        if (item == null) {
            return;
        }
        item.label = text;
    }

    /**
     * Unknown ids report false.
     */
    public final boolean isItemEnabled(int id) {
        ListItem3 item = findItem(id);
        if (item == null) {
            return false;
        }
        return item.enabled;
    }

    private ListItem3 findItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            ListItem3 item = (ListItem3) items.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public final int getSelectedId() {
        if (selectedIndex < 0) {
            return -1;
        }
        ListItem3 item = (ListItem3) items.elementAt(selectedIndex);
        return item.id;
    }

    /**
     * Selects the first shown row, falling back to index 0 when none is shown, even though that
     * row may itself be hidden.
     */
    public final void selectFirstChecked() {
        for (int i = 0; i < items.size(); i++) {
            ListItem3 item = (ListItem3) items.elementAt(i);
            if (!item.checked) {
                continue;
            }
            selectedIndex = i;
            return;
        }
        selectedIndex = 0;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Callers get TIP_HEIGHT added so they reserve room for the bottom border and shadow.
     */
    public final int getHeight() {
        return height + TIP_HEIGHT;
    }

    private void drawItem(Graphics g, int itemIndex, int left, int top, int totalWidth, int align) {
        if (itemIndex < 0 || itemIndex >= items.size()) {
            return;
        }
        ListItem3 item = (ListItem3) items.elementAt(itemIndex);
        if (item == null) {
            return;
        }

        if (item.separator) {
            g.setColor(0xB5B5B5);
            g.drawLine(left + 2, top + 2, left + totalWidth - 4, top + 2);
            return;
        }

        String label = item.label;
        boolean selected = itemIndex == selectedIndex;
        if (selected) {
            if (item.enabled) {
                g.setColor(selectedColor);
                g.fillRect(left, top, totalWidth - 1, rowHeight);
            }
            g.setColor(borderColor);
            g.drawRect(left, top, totalWidth - 2, rowHeight);
        }
        textRenderer.drawString(g, label, left + padding - 1, top + (rowHeight >> 1), 6);
    }

    /**
     * Clamps the visible height to 50 less than the canvas height, e.g. canvas 320 and content 400
     * give height 270 and needsScroll true, then renders frame and shown rows into buffer at the
     * current scrollStart. The buffer is a snapshot, so later scrolling or selection shows only
     * after another layout or an uncached paint.
     */
    public final void layout() {
        if (minScroll > GameApp.gameCanvas.getHeight() - 50) {
            this.height = GameApp.gameCanvas.getHeight() - 50;
        }
        if (height < minScroll) {
            needsScroll = true;
        } else {
            needsScroll = false;
        }
        int itemCount = this.items.size();
        buffer = Image.createImage(width + 1, height + TIP_HEIGHT);
        Graphics g = buffer.getGraphics();

        g.setColor(0x34B2BF);
        g.fillRect(0, 0, width, height + 2);
        g.setColor(0xE5E5E5);
        g.drawRect(0, 0, width, height + 2);
        g.setColor(0x808080);
        g.drawLine(1, height + 2, width, height + 2);

        for (int i = 0; i < itemCount; i++) {
            ListItem3 item = (ListItem3) items.elementAt(i);
            if (item == null) {
                continue;
            }
            if (item.checked || item.separator) {
                drawItem(g, i, 1, item.top + scrollStart, width, 6);
            }
        }

        // Leaves the list entirely above and left of the origin.
        x = -width - 1;
        y = -height - 1;
    }

    /**
     * Hit-tests screen coordinates against shown, non-separator rows using the current x, y and
     * scroll offset, returning the row index or -1; taps on separators or outside every row give
     * -1.
     */
    public final int findItemAt(int touchX, int touchY) {
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            ListItem3 item = (ListItem3) items.elementAt(i);
            if (item == null || !item.checked || item.separator) {
                continue;
            }
            if (ByteUtils.pointInRect(touchX, touchY, x, y + item.top + scrollStart, width, rowHeight)) {
                return i;
            }
        }
        return -1;
    }

    public final void paint(Graphics g, boolean useCache) {
        // Cached path draws the layout snapshot with anchor 20, which is TOP|LEFT.
        if (useCache) {
            g.drawImage(buffer, x, y, 20);
            return;
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        int itemCount = this.items.size();

        g.setClip(x, y, width + 1, height + TIP_HEIGHT);
        g.setColor(0x34B2BF);
        g.fillRect(x, y, width, height + 2);
        g.setColor(0xE5E5E5);
        g.drawRect(x, y, width, height + 2);
        g.setColor(0x808080);
        g.drawLine(x + 1, y + height + 2, x + width, y + height + 2);
        // Narrow the clip to the frame's inside so rows scrolled past either edge are cut off.
        g.setClip(x + 1, y + 1, width - 1, height + 1);

        for (int i = 0; i < itemCount; i++) {
            ListItem3 item = (ListItem3) items.elementAt(i);
            if (item == null) {
                continue;
            }
            if (item.checked || item.separator) {
                drawItem(g, i, x + 1, y + item.top + scrollStart, width, 6);
            }
        }

        // Restore the caller's clip.
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * 0 steps backward, 1 forward; any other value does nothing.
     */
    public final void moveSelection(int direction) {
        switch (direction) {
        case 0:
            stepSelection(false);
            break;
        case 1:
            stepSelection(true);
            break;
        }
    }

    // Walks to the next visible item, wrapping at either end; after a wrap the scroll aims at the
    // other edge.
    private void stepSelection(boolean forward) {
        // The walk uses stepForward for direction while forward only picks the scroll edge, so
        // after wrapping forward to index 0 with top 1 the scroll target becomes 1 - BASE_Y = 0
        // instead of that row's bottom.
        int next = selectedIndex;
        boolean done = false;
        final boolean stepForward = forward;
        // At most one pass over the rows, so a list with no shown rows ends without changing
        // selectedIndex.
        int steps = items.size();
        while (!done && steps-- > 0) {
            if (stepForward) {
                next++;
                if (next == items.size()) {
                    next = 0;
                    forward = !forward;
                }
            } else {
                next--;
                if (next < 0) {
                    next = items.size() - 1;
                    forward = !forward;
                }
            }
            ListItem3 item = (ListItem3) items.elementAt(next);
            if (item.checked) {
                if (needsScroll) {
                    if (forward) {
                        // Forward aims at the row's bottom edge, e.g. top 18 with rowHeight 17
                        // gives 35.
                        super.startScroll(item.top + rowHeight);
                    } else {
                        super.startScroll(item.top - BASE_Y);
                    }
                }
                done = true;
                selectedIndex = next;
                GameApp.resetRepaintTimer();
            }
        }
    }
}
