package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.ImageCache;
import unnamed.ListItem;

/**
 * A gift received, in the profile's gift tab: the gift's picture, its name and its sender; tag is
 * the message that came with it.
 */
public final class GiftEntry implements ListItem {

    private int giftId;
    private String name;
    private String sender;
    private Image icon;
    public String tag;

    public GiftEntry(int giftId, String name, String sender, byte type, String message) {
        this.giftId = giftId;
        this.name = name;
        this.sender = sender;
        this.tag = message;
    }

    public final int getId() {
        return this.giftId;
    }

    public final void onTick(long elapsed) {
    }

    public final boolean isSelectable() {
        return true;
    }

    public final void onHide() {
    }

    public final void paintItem(Graphics g, int contentOffset, int y,
            int containerWidth, int itemHeight, boolean selected) {
        // The clip is saved, limited to the row, and restored at the end, so a long name or sender
        // cannot draw into neighbouring rows.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(0, y, containerWidth, itemHeight);

        if (selected) {
            g.setColor(0x34B2BF);
            g.fillRect(0, y, containerWidth, itemHeight);
        }

        // The picture is the shop's gift image (type 7, as in the shop's gift tab), loaded on the
        // first paint and again after clearIcon.
        if (this.giftId != -1) {
            // A null from the cache leaves icon null, so the next paint tries again.
            if (this.icon == null) {
                this.icon = ImageCache.getInstance().getImage(this.giftId, (byte) 7);
            }
            if (this.icon != null) {
                // Anchor 3 is HCENTER | VCENTER, which centres the picture in an iconSize-wide
                // column starting at x 1.
                g.drawImage(this.icon, 1 + (AppResources.iconSize >> 1), y + (itemHeight >> 1), 3);
            }
        }

        // Name just above the middle of the row, sender just below it.
        GameApp.blackFont.drawString(g, this.name, AppResources.iconSize + 3, y + (itemHeight >> 1) - 1, Graphics.LEFT | Graphics.BOTTOM);
        // The text starts at iconSize + 3, just to the right of the picture column.
        GameApp.blackFont.drawString(g, this.sender, AppResources.iconSize + 3, y + (itemHeight >> 1) + 1, Graphics.LEFT | Graphics.TOP);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void clearIcon() {
        // The next paint fetches the picture from the cache again.
        this.icon = null;
    }
}
