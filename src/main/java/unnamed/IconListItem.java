/*
 * A grid cell that draws one frame from the chat icon sheet, picked by its id and centred in the
 * cell. Beside the frame it draws a badge string unless the badge is "0". When the cell is
 * selected, a highlight image is drawn over the centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class IconListItem implements Paintable {
    private int itemId;
    private String itemName;
    private String badge;

    public IconListItem() {
        this.itemName = "";
        this.itemId = -1;
        this.itemName = "";
        // A badge of "0" means no badge is drawn.
        this.badge = "0";
    }

    /**
     * The badge stays null here. paint's check lets a null badge through to drawString.
     */
    public IconListItem(int id, String label) {
        this.itemName = "";
        this.itemId = id;
        this.itemName = label;
    }

    public final void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
        // Anchor 3 is HCENTER|VCENTER, which centres the frame on the cell's midpoint.
        ByteUtils.drawFrame(g, x + (width >> 1), y + (height >> 1), 3, ChatLoginScreen.chatIcons, this.itemId, ChatLoginScreen.menuIndex);
        if (this.badge == null || !this.badge.equals("0")) {
            GameApp.blackFont.drawString(g, this.badge, x + 32, y - 2, 20);
        }
        if (selected) {
            g.drawImage(ImageCache2.getInstance().getImage(7), x + (width >> 1), y + (height >> 1), 3);
        }
    }

    public final int getId() {
        return this.itemId;
    }

    public final String getName() {
        return this.itemName;
    }
}
