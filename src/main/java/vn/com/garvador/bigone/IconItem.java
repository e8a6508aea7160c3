/*
 * Paints one selectable list row: an optional highlight, an icon and a text label, all clipped to
 * the row. The caller's clip is saved first and restored last, so the row's narrower clip never
 * leaks into later drawing. The icon is fetched from the image cache on the first paint that needs
 * it and kept until releaseIcon clears it.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.ImageCache;
import unnamed.ListItem;

/**
 * IconItem - List item with icon and text label.
 *
 * Layout: two columns - icon image then text label.
 * Icon centered at x=1+leftMargin/2, y=y+itemHeight/2.
 * Text drawn left-vcenter at x=leftMargin+3.
 */
public final class IconItem implements ListItem {

    private int iconId;
    private String label;
    private Image icon;

    public IconItem(int iconId, String label) {
        this.iconId = iconId;
        this.label = label;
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

        // clipRect intersects with the current clip, so the row never draws outside the area the
        // list already allowed.
        g.clipRect(0, y, containerWidth, itemHeight);

        // Selection highlight
        if (selected) {
            g.setColor(0x34B2BF);
            g.fillRect(0, y, containerWidth, itemHeight);
        }

        // Draw icon: x=1+leftMargin/2, y=y+itemHeight/2, HCENTER|VCENTER
        if (this.iconId != -1) {
            // A cache miss leaves icon null, so the lookup is retried on every paint until it
            // succeeds; an id of -1 skips the icon but keeps the label's left offset.
            if (this.icon == null) {
                this.icon = ImageCache.getInstance().getImage(this.iconId, (byte) 1);
            }
            if (this.icon != null) {
                g.drawImage(this.icon, 1 + (AppResources.leftMargin >> 1), y + (itemHeight >> 1), 3);
            }
        }

        // Draw text label (left-vcenter)
        GameApp.blackFont.drawString(g, this.label, 0 + AppResources.leftMargin + 3, y + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER);

        // Restores the clip saved on entry; without this, later items would be clipped to this
        // row.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void releaseIcon() {
        this.icon = null;
    }
}
