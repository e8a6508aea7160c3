/*
 * A list row for writing a wall post: a heading, a text area, an attach button and a post button,
 * with an optional thumbnail at the left and an attachment preview. focusIndex (0 text area, 1
 * attach, 2 post) is moved by handleKey or by a tap in findPosition, and getChild returns the
 * widget it points to. An attachment is either raw bytes from setImageData or a caption from
 * setCaption, and each call clears the other. Both grow the row to fit AppResources.attachedImage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommentComposer implements ListItem5{
    public CommentComposer( int w, int savedImageId) {
        int maxW = vn.com.garvador.bigone.GameApp.gameCanvas.getWidth();
        
        top = 0;
        
        // textarea
        int textAreaW = (100 - AppResources.leftPercent)*vn.com.garvador.bigone.GameApp.gameCanvas.getWidth()/100 - 12 - AppResources.smallGap;
        textArea = new TextArea(textAreaW, 32, vn.com.garvador.bigone.GameApp.blackFont);
        textArea.setTag("textarea");
        textArea.setMasked(true);
        
        // attach button
        attachButton = new CheckBox(50, 22);
        attachButton.setLabel("Gắn ảnh");
        attachButton.setTag("btAttach");
        
        // post button
        postButton = new CheckBox(50, 22);
        postButton.setLabel("Gửi");
        postButton.setTag("btPost");
        
        imageData = null;
        // An imageId of -1 means no thumbnail is drawn (see paintItem).
        this.imageId = savedImageId;
        
        // Row height is the heading padding, two tinyGaps, the text area, one button row and a
        // mediumGap, with a floor of leftMargin + smallGap.
        this.height = AppResources.padding + 2*AppResources.tinyGap + textArea.getHeight() + attachButton.getHeight() + AppResources.mediumGap;
        // minimum height
        if (height < AppResources.leftMargin + AppResources.smallGap)
            height = AppResources.leftMargin + AppResources.smallGap;
        
        focusIndex = 0;
    }
    
    /**
     * The thumbnail is fetched from ImageCache on first paint and kept. While the cache returns
     * null, each paint tries again.
     */
    public void paintItem(Graphics g, int x, int y, int w, int h, boolean focused) {
        if (focused) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(0, y, w, h);
        }
        
        // attached image
        if (imageId != -1) {
            if (attachedImage == null)
                attachedImage = ImageCache.getInstance().getImage(imageId, (byte) 1);
            if (attachedImage != null) {
                g.drawImage(attachedImage, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        
        vn.com.garvador.bigone.GameApp.blackFont.drawString(g, "Viết lên tường", AppResources.leftMargin + AppResources.smallGap, y, 
                Graphics.TOP | Graphics.LEFT);
        
        // textarea
        textArea.paintText(g, AppResources.leftMargin + AppResources.smallGap, y + AppResources.padding + AppResources.tinyGap, (focusIndex == 0)? focused:false);
        
        // preview
        if (previewImage != null) {
            // The preview sits just under the text area, and the buttons are anchored to the row
            // bottom, so a taller row moves them below it.
            g.drawImage(previewImage, AppResources.leftMargin + AppResources.smallGap, y + AppResources.padding + textArea.getHeight() + 
                    AppResources.tinyGap, Graphics.TOP | Graphics.LEFT);
            
        }
        
        // buttons
        attachButton.paintCheckBox(g, AppResources.leftMargin + AppResources.smallGap, 
        		y + height - attachButton.getHeight() - AppResources.mediumGap, Graphics.TOP | Graphics.LEFT, (focusIndex==1)? focused:false);
        // The post button's right edge lines up with the text area's right edge.
        postButton.paintCheckBox(g, AppResources.leftMargin + AppResources.smallGap + textArea.getWidth() - postButton.getWidth(), 
        		y + height - postButton.getHeight() - AppResources.mediumGap, Graphics.TOP | Graphics.LEFT, (focusIndex==2)? focused:false);
        
        // separator
        g.setColor(AppResources.separatorColor);
        g.drawLine(0, y + height - 1, vn.com.garvador.bigone.GameApp.gameCanvas.getWidth(), y + height - 1);
        
    }
    
    public int getHeight() {
        return height;
    }
    
    public boolean isSelectable() {
        return true;
    }
    
    /**
     * top is only set to 0 in the constructor, so this always returns 0.
     */
    public int getId() {
        return top;
    }
    
    public void onTick(long t) {
        
    }
    
    // returns false when focus is already at the first or last widget
    public boolean handleKey (boolean down, boolean doChange) {
        // With doChange false, this only reports whether focus could move, without changing it.
        if (down) {
            if (focusIndex == 2)
                return false;
        } else
            if (focusIndex == 0)
                return false;
        
        if (doChange) {
            if (down)
                focusIndex++;
            else
                focusIndex--;
            vn.com.garvador.bigone.GameApp.resetRepaintTimer();
        }
        return true;
    }
    
    public int getIndex() {
        return focusIndex;
    }
    
    public Widget getChild() {
        Widget ret = null;
        if (this.focusIndex == 0) {
            ret = textArea;
        } else if (this.focusIndex == 1) {
            ret = attachButton;
        } else if (this.focusIndex == 2) {
            ret = postButton;
        }
        return ret;
    }
    
    // return id of hit widget; -1 if no hit
    public int findPosition(int px, int py, int panelX, int itemY, int panelW )
    {
        int ret = -1;
        if (ByteUtils.pointInRect(px, py, AppResources.leftMargin + AppResources.smallGap, itemY + AppResources.padding + 
                AppResources.tinyGap, textArea.getWidth(), textArea.getHeight())) {
            focusIndex = 0;
            ret = 0;
        } else  if (ByteUtils.pointInRect(px, py, AppResources.leftMargin + AppResources.smallGap, 
                itemY + this.height - attachButton.getHeight() - AppResources.mediumGap, attachButton.getWidth(), attachButton.getHeight() )) {
            focusIndex = 1;
            ret = 1;
        } else   if (ByteUtils.pointInRect(px, py, -12 + panelW - postButton.getWidth(), 
                itemY + this.height - postButton.getHeight() - AppResources.mediumGap, postButton.getWidth(), postButton.getHeight() )) {
            focusIndex = 2;
            ret = 2;
        } 
        return ret;
    }
    
    
    
    
    public void onHide() {
    }
    
    public TextArea getTextArea() {
        return textArea;
    }
    
    public byte[] getImageData() {
        return imageData;
    }
    
    /**
     * The preview comes from the shared AppResources.attachedImage, not from imgData. If that is
     * null, the height stays as it was.
     */
    public void setImageData(byte[] imgData) {
        this.imageData = imgData;
        caption = null;
        previewImage = AppResources.attachedImage;
        if (previewImage != null) {
            this.height = AppResources.padding + 2*AppResources.tinyGap + textArea.getHeight() + 
                    attachButton.getHeight() + previewImage.getHeight() + AppResources.mediumGap;
        }
    }
    
    
    /**
     * Replaces the thumbnail that paintItem would otherwise load lazily.
     */
    public void setThumbnail(Image img) {
        this.attachedImage = img;
    }
    
    public String getCaption() {
        return caption;
    }
    
    /**
     * Clears any raw bytes, so only the caption is kept as the attachment.
     */
    public void setCaption(String text) {
        caption = text;
        imageData = null;
        previewImage = AppResources.attachedImage;
        if (previewImage != null) {
            this.height = AppResources.padding + 2*AppResources.tinyGap + textArea.getHeight() + 
                    attachButton.getHeight() + previewImage.getHeight() + AppResources.mediumGap;
        }
    }
    
    
    private TextArea textArea;
    private CheckBox attachButton;
    private CheckBox postButton;
    private int height;
    
    private Image attachedImage = null;
    private int imageId;
    
    private byte[] imageData = null;
    private Image previewImage = null;
    
    private String caption = null;
    
    private int top;
    
    private int focusIndex;
}
