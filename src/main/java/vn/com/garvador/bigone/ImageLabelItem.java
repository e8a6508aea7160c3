package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.ImageCache;
import unnamed.ListItem;

/**
 * ImageLabelItem - List item with icon, label, a "$" value and a "G" value.
 *
 * Layout: icon image, text label, then the "$" value on the right
 * with the "G" value below it.
 */
public final class ImageLabelItem implements ListItem {

    private int iconId;
    private String label;
    private String countText;
    private String goldText;
    private Image icon;

    public ImageLabelItem(int id, String label, int countValue, int goldValue, int format) {
        this.iconId = id;
        this.label = label;
        // The text is built once in the constructor, so later changes to the numbers are not
        // shown. The format argument is not used.
        this.countText = new StringBuffer().append(countValue).append("$").toString();
        this.goldText = new StringBuffer().append(goldValue).append("G").toString();
    }

    public final int getId() {
        return this.iconId;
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
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // The drawing is clipped to the row, and the caller's clip is put back at the end so later
        // items paint normally.
        g.clipRect(0, y, containerWidth, itemHeight);

        // Selection highlight
        if (selected) {
            g.setColor(0x34B2BF);
            g.fillRect(0, y, containerWidth, itemHeight);
        }

        // Draw icon: x=1+iconSize/2, y=y+itemHeight/2, HCENTER|VCENTER
        if (this.iconId != -1) {
            if (this.icon == null) {
                // The icon loads on the first paint only. If it is still null, loading is tried
                // again on every paint until it succeeds. releaseIcon forces a reload.
                this.icon = ImageCache.getInstance().getImage(this.iconId, (byte) 7);
            }
            if (this.icon != null) {
                g.drawImage(this.icon, 1 + (AppResources.iconSize >> 1), y + (itemHeight >> 1), 3);
            }
        }

        // Draw text label (left-vcenter)
        GameApp.blackFont.drawString(g, this.label, 0 + AppResources.iconSize + 3, y + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);

        // Draw "$" and "G" values on right side (stacked, right-aligned)
        GameApp.blackFont.drawString(g, this.countText, containerWidth - 2, y + (itemHeight >> 1) - 1, Graphics.RIGHT | Graphics.BOTTOM);
        GameApp.blackFont.drawString(g, this.goldText, containerWidth - 2, y + (itemHeight >> 1) + 1, Graphics.RIGHT | Graphics.TOP);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void releaseIcon() {
        this.icon = null;
    }
}
