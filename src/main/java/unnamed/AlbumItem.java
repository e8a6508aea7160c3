/*
 * Draws one row of a scrolling list. Each row gets a border and a fill when selected. It also
 * shows an expand icon at the left, a lock icon when privacy is 1, the count text right-aligned,
 * and the title in a clipped band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

/**
 * One chat room made by a player (own-room tab of the chat room screen): owner, entry fee, user
 * count, title and a lock icon for rooms with a password.
 */
public final class AlbumItem extends TopRoomEntry {

    /** The owner's user id. */
    public int albumId;

    /** The entry fee. */
    public int photoCount;

    public byte privacy;

    public int unreadCount;

    public int lastMessageTime;

    private Image expandIcon = ImageCache2.getInstance().getImage(47);
    private Image lockIcon = ImageCache2.getInstance().getImage(46);

    public AlbumItem(short code, int albumId, int photoCount,
            int count, String title, byte privacy, int coverId) {

        this.code = code;
        this.albumId = albumId;
        this.photoCount = photoCount;
        this.valueText = String.valueOf(count);
        this.title = title;
        this.privacy = privacy;

    }

    /**
     * Saves the caller's clip and restores it at the end. Both clipRect calls only shrink the
     * clip, so leaving them in place would confine later drawing to this row.
     */
    public final void paintItem(Graphics g, int x, int y, int width,
                                int height, boolean selected) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(0, y, width, height);

        g.setColor(0x123E00);
        g.drawRect(0, y, width, height);

        if (selected) {
            g.setColor(0x34B2BF);
            g.fillRect(0, y, width, height);
        }

        // Anchor 6 is VCENTER|LEFT, which centres the icon on the row's middle line. The lock uses
        // 20 (TOP|LEFT) and the count uses 10 (RIGHT|VCENTER).
        g.drawImage(expandIcon, 3, y + (height >> 1), 6);

        if (this.privacy == 1) {
            g.drawImage(lockIcon, 2, y + 2, 20);
        }

        GameApp.blackFont.drawString(g, valueText, width - 2, y + 10, 10);

        // Limits the title to x 24 through width-20, so long titles are cut before the count
        // column. For a 176-pixel row that band is 24 to 156.
        g.clipRect(24, y, width - 44, height);
        GameApp.blackFont.drawString(g, title, textWidth, y + 3, 
                Graphics.TOP | Graphics.LEFT);

        g.setClip(clipX, clipY, clipW, clipH);
    }
}
