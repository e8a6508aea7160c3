/*
 * Holds a category code and name and paints them as a row. Image 41 from ImageCache2 sits at the
 * left and the text starts 16 pixels past it, both centered on the row's middle.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ListItem;

/**
 * A ranking category row (OnlineListScreen tab "Xếp hạng khác"): the category code sent with
 * request 21, and its name.
 */
public final class OptionItem implements ListItem {
    /**
     * getId returns this code widened to int.
     */
    public short code;
    public String text;

    public OptionItem(short code, String text) {
        this.code = code;
        this.text = text;
    }

    public void paintItem(Graphics g, int x, int y, int w, int h, boolean focused) {
        if (focused) {
            g.setColor(0x34b2bf);
            g.fillRect(0, y, w, h);
        }
        g.drawImage(ImageCache2.getInstance().getImage(41), 3, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
        // The text x is 3 + 16 = 19, leaving 16 pixels after the image's left edge.
        GameApp.blackFont.drawString(g, text, 3 + 16, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
    }

    public boolean isSelectable() {
        return true;
    }

    public int getId() {
        return code;
    }

    public void onTick(long elapsed) {
    }

    public void onHide() {
    }
}
