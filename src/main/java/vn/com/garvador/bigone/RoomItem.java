/*
 * Draws one row of a room list, which is either a group header (state -1, from the no-argument
 * constructor) or a selectable room. Room rows show an icon, a "Phòng" label and a frame drawn
 * from image 43 with count. Header rows show the room-type name over a grey underline.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.ListItem;

public final class RoomItem implements ListItem {
	private int count;
	private String label;
	public int state;  // -1: dòng tiêu đề nhóm phòng
        public int roomType;
	private StringBuffer buff = new StringBuffer();

	public RoomItem() {
            this.state = -1;
            this.roomType = 0;
            this.count = -1;
	}

	/**
	 * The count argument only feeds the label text; the count field takes bet instead, and
	 * paintItem passes it to drawFrame.
	 */
	public RoomItem(int state, int count, int hangOcc,int hangPaid, int roomType, int bet) {
            this.state = state;
            this.roomType = roomType;
            this.count = bet;
            label = "Phòng: " + count;
	}

	public int getId() {
		return this.state;
	}

	public boolean isSelectable() {
		if (state != -1) {
                    return true;
		} else {
                    return false;
                }
	}

	public void onHide() {
	}

    public void paintItem(Graphics g, int x, int y, int w, int h, boolean focused) {
		
        // The clip is saved and restored at the end because clipRect only narrows the current
        // clip.
        int oldX = g.getClipX(), oldY = g.getClipY();
        int oldW = g.getClipWidth(), oldH = g.getClipHeight();
        g.clipRect(0, y, w, h);
		if(this.state != -1){
            if(focused) {
                g.setColor(0x34b2bf);
                g.fillRect(0, y, w, h);
            }
            // ve hinh phong
            g.drawImage(ImageCache2.getInstance().getImage(42), 3, y + (h>>1), 6);

            // Anchor 6 is LEFT | VCENTER, so the label starts at x = 23 and is centred on the row.
            GameApp.blackFont.drawString(g, label, 3+20, y + (h>>1), 6);

            ByteUtils.drawFrame(g, w - 12, y + (h>>1), 6, ImageCache2.getInstance().getImage(43), count, 3);
        } else{
            // dòng tiêu đề: gạch chân và tên loại phòng
            g.setColor( 0xa3a3a3 );
            g.drawLine(3, y + h - 1, w - 2, y + h - 1);
            String str;
            // Any roomType other than 1 or 2, including the default 0, is labelled VIP.
            if(this.roomType == 1)
                str = "Phòng bình dân";
            else if (this.roomType == 2)
                str = "Phòng cao cấp";
            else
                str = "Phòng VIP";
            GameApp.blackFont.drawString(g, str , 5, y + (h>>1), 6);
        }
        g.setClip(oldX, oldY, oldW, oldH);    
	}

    public void onTick(long elapsed) {
            
    }

	
}
