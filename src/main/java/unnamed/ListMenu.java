/*
 * Shows a vertical list of 26-pixel rows, centred on the game canvas, with a highlighted selection
 * that moves by key codes or by touch. Rows are ListItem3 entries kept in insertion order, and an
 * entry's checked flag decides whether it is drawn, hit-tested, reachable by key steps and counted
 * in the height. minScroll holds the running content height and height is kept equal to it by
 * addItem and setItemChecked. layout should therefore run once the items are final, to centre the
 * box and decide whether ScrollableItem scrolling is needed. selected indexes the full item list,
 * not the visible rows.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class ListMenu
extends ScrollableItem
implements ScrollListener {
    /**
     * Index into items, unchecked entries included; getSelectedId treats a negative value as no
     * selection.
     */
    private int selected = 0;
    private Vector items = new Vector();
    private BitmapFont font;
    private int itemGap;
    private int marginX;
    private int marginY;

    public ListMenu(BitmapFont font, int x, int y, CanvasPlus canvas) {
        super(0, 0);
        this.font = font;
        // The starting 4 pixels match the 2-pixel strips that paint clips off the top and bottom
        // of the box.
        this.minScroll = 4;
        this.height = this.minScroll;
        this.anchor = 3;
        this.marginX = 2;
        this.marginY = 2;
        this.itemGap = 5;
        this.width = 121;
        this.canvas = canvas;
    }

    public final void addItem(int id, String label, Image icon, int iconX, int iconY, boolean visible) {
        this.items.addElement(new ListItem3(id, label, icon, iconX, 6, true, false, this.width - 3, 26, this.itemGap, this.minScroll - this.marginY, 20));
        // Content height grows by one 26-pixel row per added item; with three items minScroll is 4
        // + 3 × 26 = 82.
        this.minScroll += 26;
        this.height = this.minScroll;
    }

    public final void layout() {
        // Centres the box in the canvas area above a 20-pixel strip; subtraction binds tighter
        // than >>, so a 121-wide box on a 240-wide canvas gets x = 119 >> 1 = 59.
        this.setPosition(GameApp.gameCanvas.getWidth() - this.width >> 1, GameApp.gameCanvas.getHeight() - this.height - 20 >> 1);
        // Scrolling restarts at the top and is enabled only when the visible height is smaller
        // than the content height.
        this.scrollStart = 0;
        if (this.height < this.minScroll) {
            this.needsScroll = true;
            return;
        } else {
            this.needsScroll = false;
            return;
        }
    }

    public final void setItemChecked(int id, boolean checked) {
        int wantedId = id;
        ListItem3 entry = null;
        for (int index = 0; index < this.items.size(); ++index) {
            ListItem3 listItem3 = (ListItem3)this.items.elementAt(index);
            if (listItem3.id == wantedId) {
                entry = listItem3;
                break;
            }
        }
        // Unknown ids and calls that would not change the flag return early, so minScroll is never
        // adjusted twice for the same row.
        if (entry == null || entry.checked == checked) {
            return;
        }
        // The flag is stored before stepping, so step skips this entry when the highlight is moved
        // off a row that is being hidden.
        entry.checked = checked;
        if (!checked && this.selected >= 0 && (ListItem3)this.items.elementAt(this.selected) == entry) {
            this.step(true);
        }
        // Content height follows the number of checked rows, 26 pixels each.
        if (checked) {
            this.minScroll += 26;
            this.height = this.minScroll;
        } else {
            this.minScroll -= 26;
            this.height = this.minScroll;
        }
    }

    public final int getSelectedId() {
        // Returns the item's own id rather than its index, or -1 when the selection index is
        // negative.
        if (this.selected >= 0) {
            return ((ListItem3)this.items.elementAt(this.selected)).id;
        }
        return -1;
    }

    /**
     * Selects the first entry whose id is 0, or index 0 when no entry has that id.
     */
    public final void selectFirst(int id) {
        for (int i = 0; i < this.items.size(); ++i) {
            ListItem3 entry = (ListItem3)this.items.elementAt(i);
            if (entry.id != 0) continue;
            this.selected = i;
            return;
        }
        this.selected = 0;
    }

    public final void paint(Graphics g) {
        int count;
        if ((count = this.items.size()) <= 0) {
            return;
        }
        int rowY = this.y;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The outer clip is one pixel wider and taller than the box, because drawRect covers width
        // + 1 pixels and the border would otherwise be cut off.
        g.setClip(this.x, this.y, this.width + 1, this.height + 1);
        g.setColor(3453631);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(5263440);
        g.drawRect(this.x, this.y, this.width, this.height - 1);
        // Rows are clipped to the interior, leaving 2 pixels free at the top and bottom.
        g.setClip(this.x, this.y + 2, this.width, this.height - 4);
        count = this.items.size();
        for (int index = 0; index < count; ++index) {
            ListItem3 listItem3 = (ListItem3)this.items.elementAt(index);
            if (listItem3 != null && listItem3.checked) {
                int itemX = this.x + 1;
                // Only checked entries advance rowY, so hidden entries leave no gap; scrollStart
                // shifts every row by the same amount.
                int itemY = rowY + this.scrollStart;
                if (index >= 0 && index < this.items.size()) {
                    ListItem3 entry = (ListItem3)this.items.elementAt(index);
                    if (entry != null && entry.checked) {
                        String label = entry.label;
                        int itemWidth = entry.width;
                        if (index == this.selected) {
                            g.setColor(16761378);
                            g.fillRect(itemX + 1, itemY, itemWidth, 26);
                        }
                        int textOffset = 0;
                        if (entry.icon != null) {
                            if (entry.iconX == -1) {
                                // Icons are left-aligned and vertically centred on the row (anchor
                                // 6 = VCENTER | LEFT), 13 being half the 26-pixel row height.
                                g.drawImage(entry.icon, itemX + entry.padding, itemY + 13, 6);
                            } else {
                                ByteUtils.drawFrame(g, itemX + entry.padding, itemY + 13, 6, entry.icon, entry.iconX, entry.iconY);
                            }
                            // Text after an icon starts 28 pixels further right.
                            textOffset += 28;
                        }
                        this.font.drawString(g, label, itemX + entry.padding + textOffset, itemY + 13, 6);
                    }
                }
                rowY += 26;
            }
        }
        // The caller's clip is restored so later drawing is not limited to the list area.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns the index in items of the checked row under the point, and selects it, or returns
     * -1. Rows are placed by the same rules as in paint, so with y = 100, scrollStart = 0 and item
     * 0 unchecked, a touch at py = 110 lands on item 1.
     */
    public final int findItemAt(int px, int py) {
        int count;
        if ((count = this.items.size()) <= 0) {
            return -1;
        }
        // Points outside the box are rejected before the rows are scanned, so rows scrolled out of
        // view only match where they overlap the box.
        if (ByteUtils.pointInRect(px, py, this.x, this.y, this.width, this.height - 1)) {
            count = this.items.size();
            int rowY = this.y;
            int index = 0;
            while (index < count) {
                ListItem3 listItem3 = (ListItem3)this.items.elementAt(index);
                if (listItem3 != null && listItem3.checked) {
                    int itemY = rowY + this.scrollStart;
                    rowY += 26;
                    if (ByteUtils.pointInRect(px, py, this.x, itemY, this.width, 26)) {
                        this.selected = index;
                        GameApp.resetRepaintTimer();
                        return index;
                    }
                }
                ++index;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Key 221 moves the highlight backwards and 222 forwards; true tells the caller the key was
     * consumed, while false leaves it to other handlers.
     */
    public final boolean onKey(int teclaPulsada) {
        switch (teclaPulsada) {
            case 221: {
                this.navigate(0);
                break;
            }
            case 222: {
                this.navigate(1);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    private void navigate(int teclaPulsada) {
        switch (teclaPulsada) {
            case 0: {
                this.step(false);
                return;
            }
            case 1: {
                this.step(true);
                return;
            }
        }
    }

    // Moves the selection to the next checked item, wrapping around at either end
    private void step(boolean forward) {
        boolean found = false;
        int index = this.selected;
        final boolean stepForward = forward;
        int tries = 0;
        // At most items.size() attempts are made, so a list with no checked entries still ends the
        // loop; selected is written on every attempt and rests on the last index tried.
        while (!found && tries++ < this.items.size()) {
            if (stepForward) {
                // stepForward fixes the stepping direction, while forward only picks the scroll
                // target and flips on wrapping: moving forward from the last of 3 items lands on
                // index 0 and scrolls to its top - 1 instead of top + 26.
                if (++index == this.items.size()) {
                    index = 0;
                    forward = false;
                }
            } else if (--index < 0) {
                index = this.items.size() - 1;
                forward = true;
            }
            ListItem3 listItem3 = (ListItem3)this.items.elementAt(index);
            this.selected = index;
            if (listItem3.checked) {
                // Scrolling is requested only when layout found the content taller than the box,
                // aiming at the row's lower edge when moving forward and just above its top when
                // moving back.
                if (this.needsScroll) {
                    if (forward) {
                        this.startScroll(listItem3.top + 26);
                    } else {
                        this.startScroll(listItem3.top - 1);
                    }
                }
                GameApp.resetRepaintTimer();
                found = true;
            }
        }
    }
}
