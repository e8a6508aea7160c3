/*
 * A selectable list row that shows an optional icon, a title, and two right-aligned labels built
 * from a count and a storage number. The icon is loaded from ImageCache on the first paint that
 * needs it and kept until clearIcon drops it. getId returns the icon id, and a value of -1 means
 * no icon is drawn.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.ImageCache;
import unnamed.ListItem;

public final class IconListItem implements ListItem {

    private int iconId;
    private String title;
    private String countText;
    private String storageText;
    private Image icon;

    public IconListItem(int iconId, String title, int count, int storage, int unused) {
        this.iconId = iconId;
        this.title = title;
        // The labels are formatted once here. For example, count 5 and storage 3 become "5$" and
        // "3G". The fifth argument is ignored.
        this.countText = new StringBuffer().append(count).append("$").toString();
        this.storageText = new StringBuffer().append(storage).append("G").toString();
    }

    public final void paintItem(Graphics graphics, int x, int y, int width, int height, boolean selected) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // clipRect narrows the caller's clip to this row so nothing spills into its neighbours;
        // the saved bounds are put back at the end.
        graphics.clipRect(0, y, width, height);
        if (selected) {
            graphics.setColor(3453631);
            graphics.fillRect(0, y, width, height);
        }
        if (this.iconId != -1) {
            // If the cache returns null, the lookup is tried again on the next paint.
            if (this.icon == null) {
                this.icon = ImageCache.getInstance().getImage(this.iconId, (byte) 14);
            }
            if (this.icon != null) {
                graphics.drawImage(this.icon, 1 + (AppResources.leftMargin >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        GameApp.blackFont.drawString(graphics, this.title, 0 + AppResources.leftMargin + 3, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
        // Both labels share the row's vertical midline: the count sits just above it and the
        // storage just below it, each 2 pixels in from the right edge.
        GameApp.blackFont.drawString(graphics, this.countText, width - 2, y + (height >> 1) - 1, Graphics.RIGHT | Graphics.BOTTOM);
        GameApp.blackFont.drawString(graphics, this.storageText, width - 2, y + (height >> 1) + 1, Graphics.RIGHT | Graphics.TOP);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getId() {
        return this.iconId;
    }

    public final void onTick(long currentTime) {
    }

    public final void onHide() {
    }

    public final void clearIcon() {
        this.icon = null;
    }
}
