package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Paintable;

/**
 * A table cell of the lobby's table grid (MainScreen tab 0): the table picture with its number,
 * and a lock on tables that ask for a password.
 */
public final class TableInfo implements Paintable {
    public int slot;
    public boolean highlighted;
    private String label;

    /**
     * slot is the table id that the join, watch and info requests send; highlighted marks a
     * table with a password.
     */
    public TableInfo(int tableId, short tableNo, int stake, short count, boolean locked, byte kind, byte roomCode) {
        this.slot = tableId;
        this.highlighted = locked;
        // Only the id, the lock flag and the number are stored; the other constructor arguments
        // are dropped.
        this.label = String.valueOf(tableNo);
    }

    public final void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
        // The number is drawn at the same centre point as the table picture, so the two stay
        // aligned at any cell size.
        g.drawImage(ImageCache2.getInstance().getImage(44), x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
        GameApp.blackFont.drawString(g, label, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
        // The lock goes in the top-right corner, 2 pixels in from both edges.
        if (highlighted) {
            g.drawImage(ImageCache2.getInstance().getImage(46), x + width - 2, y + 2, Graphics.RIGHT | Graphics.TOP);
        }
        // The selection image is drawn last so that it covers both the picture and the number.
        if (selected) {
            g.drawImage(ImageCache2.getInstance().getImage(7), x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
