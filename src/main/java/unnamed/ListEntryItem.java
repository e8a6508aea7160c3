/*
 * Builds a header row from an AlbumScreen, taking its tag as the id and its name when the row is
 * built. paintItem draws the bold name. Only when the stored count is above zero does it also draw
 * an icon frame and the number, 40 pixels in from the right edge. It then draws a separator on the
 * row's last pixel line. The count starts at 0 and changes only through setState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

/**
 * Header row of an album's comment list: the album name and its comment count. getId is the
 * album id.
 */
public final class ListEntryItem implements ListItem5 {
    private boolean selectable;
    private int id;
    private String name;
    /**
     * Zero means no count is drawn until setState gives a positive value.
     */
    private short state = 0;

    public ListEntryItem(boolean selectable, AlbumScreen album) {
        this.selectable = selectable;
        this.id = album.tag;
        this.name = album.getAlbumName();
    }

    public final void paintItem(Graphics g, int x, int y, int width, int height, boolean selected) {
        if (selected) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(0, y, width, height);
        }
        GameApp.boldBlackFont.drawString(g, name, AppResources.smallGap, y + AppResources.tinyGap,
                Graphics.TOP | Graphics.LEFT);
        // Zero or negative counts hide both the icon and the number.
        if (state > 0) {
            if (AppResources.blogIcon16 != null) {
                // The icon is skipped while blogIcon16 is null, but the number is still drawn, one
                // largeGap to the right of where the icon would sit.
                ByteUtils.drawFrame(g, width - 40, y + AppResources.tinyGap, Graphics.TOP | Graphics.LEFT,
                        AppResources.blogIcon16, AppResources.typeLabel, AppResources.tabIndex);
            }
            GameApp.blackFont.drawString(g, String.valueOf(state), width - 40 + AppResources.largeGap,
                    y + AppResources.tinyGap, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(AppResources.separatorColor);
        // Uses getHeight rather than the height argument, and spans the canvas width rather than
        // the given width.
        g.drawLine(0, y + getHeight() - 1, GameApp.gameCanvas.getWidth(), y + getHeight() - 1);
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final int getId() {
        return id;
    }

    public final void onTick(long elapsed) {
    }

    public final void onHide() {
    }

    public final int getHeight() {
        // A fixed height that ignores the name's length: padding plus two tinyGaps plus mediumGap.
        return AppResources.padding + 2 * AppResources.tinyGap + AppResources.mediumGap;
    }

    public final boolean handleKey(boolean pressed, boolean repeated) {
        return false;
    }

    public final int getIndex() {
        return -1;
    }

    public final Widget getChild() {
        return null;
    }

    public final int findPosition(int x, int y, int width, int height, int offset) {
        return -1;
    }

    /** The comment count. */
    public final short getState() {
        return state;
    }

    public final void setState(short state) {
        this.state = state;
    }
}
