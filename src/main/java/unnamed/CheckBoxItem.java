/*
 * Draws a labelled check box and flips its checked state on key -203 or on any hit test. Both
 * paint methods lead to drawCheckBox, the second adding a parent origin. drawCheckBox shows one
 * 11-pixel cell of a shared sprite strip, chosen by checked and visible, and draws the label to
 * its right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class CheckBoxItem extends Widget {

    private String label;
    private boolean checked;

    public CheckBoxItem(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
        enabled = true;
        finished = true;
        // The extra 19 pixels hold the box cell, which spans x+3 to x+14, and the gap before the
        // label, which starts at x+19.
        width = GameApp.blackFont.stringWidth(label) + 19;
        height = 16;
    }

    private void drawCheckBox(Graphics g, int x, int y, int anchor, boolean visible) {
        if (!active) {
            return;
        }
        int posY = y;
        // Anchor bit 2 (Graphics.VCENTER) centres the box vertically on y, and bit 0x20
        // (Graphics.BOTTOM) puts its bottom at y; otherwise y is the top.
        if ((anchor & 2) > 0) {
            posY = y - (height >> 1);
        } else if ((anchor & 0x20) > 0) {
            posY = y - height;
        }
        // The cell index is 0 when unchecked or 2 when checked, plus 1 when visible is true; so a
        // checked and visible box uses cell 3.
        int stateIndex;
        if (!visible) {
            if (!checked) {
                stateIndex = 0;
            } else {
                stateIndex = 2;
            }
        } else if (!checked) {
            stateIndex = 1;
        } else {
            stateIndex = 3;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // The second clipRect narrows drawing to the 11x11 box, and the strip is shifted left by
        // stateIndex*11 so only the chosen cell shows; for example, cell 3 draws the strip 33
        // pixels left of x+3.
        g.clipRect(x + 3, posY + 3, 11, 11);
        g.drawImage(ImageCache2.getInstance().getImage(33),
                x + 3 - stateIndex * 11, posY + (height >> 1), 6);
        // The caller's clip is restored before the label is drawn, so the label is not cut off by
        // the box clip.
        g.setClip(clipX, clipY, clipW, clipH);
        GameApp.blackFont.drawString(g, label, x + 19, posY + (height >> 1), 6);
    }

    public void paint(Graphics g) {
        drawCheckBox(g, x, y, anchor, visible);
    }

    public void paint(Graphics g, int originX, int originY) {
        drawCheckBox(g, x + originX, y + originY, anchor, visible);
    }

    public void setActive(boolean active) {
        this.active = active;
        enabled = active;
        finished = active;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    public void toggle() {
        checked = !checked;
    }

    public boolean onKey(int keyCode) {
        boolean applied = true;
        if (keyCode == -203) {
            checked = !checked;
        } else {
            applied = false;
        }
        if (applied) {
            GameApp.resetRepaintTimer();
        }
        return applied;
    }

    /**
     * Any point routed here toggles the box and reports item 0, so a tap acts like the -203 key.
     */
    public int findItemAt(int x, int y) {
        onKey(-203);
        return 0;
    }
}
