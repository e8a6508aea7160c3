/*
 * A list row holding a name, a status string, a mode, a counter and a Vector. paintItem draws the
 * row only inside its own band and then puts back the caller's clip. An "OFFLINE" status draws
 * frame (0, 6) of image 52; any other status draws image 63. getId returns the counter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class EmotionImages implements ListItem {
    public EmotionImages(){
        ImageCache2.getInstance().getImage(63);
        this.items = new Vector();
        this.mode = 1;
        this.unread = 0;
    }

    /**
     * status starts null and is dereferenced here, so setStatus must run before the first paint.
     */
    public final void paintItem(Graphics g, int w, int currentY, int totalWidth, int itemHeight, boolean isSelected) {
        // The clip is saved so the clipRect intersection below can be undone at the end; without
        // this, later drawing by the caller would stay confined to this row.
        int c1 = g.getClipX();
        int c2 = g.getClipY();
        int c3 = g.getClipWidth();
        int c4 = g.getClipHeight();
        g.clipRect(0, currentY, totalWidth, itemHeight);
        if(isSelected){
            g.setColor(0x34b2bf);
            g.fillRect(0, currentY, totalWidth, itemHeight);
        }
        if(this.status.equals("OFFLINE")){
            ByteUtils.drawFrame(g, 3, currentY + (itemHeight >> 1), 6, ImageCache2.getInstance().getImage(52), 0, 6);
        }else{
            g.drawImage(ImageCache2.getInstance().getImage(63), 2, currentY + (itemHeight >> 1), 6);
        }
        // Anchor 6 is VCENTER|LEFT, so the text is centred on the row's middle line: with currentY
        // 40 and itemHeight 24, it is drawn at y 52.
        GameApp.blackFont.drawString(g,name,22,currentY + (itemHeight >> 1),6);
        g.setClip(c1, c2, c3 ,c4);
    }

    public final boolean isSelectable() {
        return true;
    }

    /**
     * Returns the unread counter set by setUnread, not a separate identifier.
     */
    public final int getId() {
        return this.unread;
    }

    public final void onHide() {
    }

    public final void onTick(long dt) {
        
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = 1;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setUnread(int unread) {
        this.unread = unread;
    }
    public final Vector getItems(){
        return this.items;
    }
    
    private Vector items;
    private String name;
    private int unread;


    private int mode;
    private String status;

}
