/*
 * A fixed-height list row that cannot be interacted with: an optional thumbnail at the left, a
 * bold title clipped to the row, and an icon frame at the right edge above a separator line. It
 * has no child widgets, so handleKey always returns false, findPosition always returns -1 and
 * getChild always returns null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoRow implements ListItem5{
    public PhotoRow(int itemId, String text, int savedImageId, byte type, byte iconType, byte iconState) {
        this.itemId = itemId;
        title = text;
        imageId = savedImageId;
        this.kind = type;
        // Height is fixed at leftMargin for every row.
        height = AppResources.leftMargin;
        this.iconType = iconType;
        this.iconState = iconState;
    }

    public void paintItem(Graphics g, int x, int y, int w, int h, boolean focused) {
        if (focused) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(0, y, w, h);
        }
        
        if (imageId != -1) {
            // The thumbnail is fetched lazily and kept, and a null result is retried on the next
            // paint.
            if (thumbnail == null)
                thumbnail = ImageCache.getInstance().getImage(imageId, (byte) 1);
            if (thumbnail != null) {
                g.drawImage(thumbnail, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // The title is clipped to w - leftMargin - 27, so a 240-pixel row with leftMargin 40 gives
        // 173 pixels.
        vn.com.garvador.bigone.GameApp.boldBlackFont.drawStringClipped(g, title, AppResources.leftMargin + AppResources.smallGap, y, w - AppResources.leftMargin - 27,
                Graphics.TOP | Graphics.LEFT);
        
        // icon
        ByteUtils.drawFrame(g, w - 18, y + 2, Graphics.TOP | Graphics.LEFT, vn.com.garvador.bigone.ImageCache2.getInstance().getImage(52),
                iconType, 6);

        // separator
        g.setColor(AppResources.separatorColor);
        g.drawLine(0, y + height - 1, vn.com.garvador.bigone.GameApp.gameCanvas.getWidth(), y + height - 1);
        
    }
    
    public int getHeight() {
        return height;
    }
    
    /**
     * Returns the itemId given to the constructor.
     */
    public int getId() {
        return itemId;
    }
    
    public boolean isSelectable() {
        return true;
    }
    
    
    public void onTick(long t) {
        
    }
    
    public boolean handleKey(boolean down, boolean doChange) {
        return false;
    }
    
    public int getIndex() {
        return -1;
    }
    
    public Widget getChild() {
        return null;
    }
    
    // return id of hit widget; -1 if no hit
    public int findPosition(int px, int py, int panelX, int itemY, int panelW )
    {
        return -1;
    }
    
    public void onHide() {
    }
    
    public void setThumbnail(Image img) {
        this.thumbnail = img;
    }

    public byte getKind() {
        return kind;
    }
    
    public String title;
    public byte iconType;
    public byte iconState;
    
    public int itemId;
    /**
     * Set once in the constructor and never changed.
     */
    private int height;
    private Image thumbnail = null;
    private int imageId;
    
    private byte kind;
}
