/*
 * Stores a room's id, title and user count, and paints them as a fixed 20-pixel row. Image 47 from
 * ImageCache2 sits at the left and the count is right-aligned. The title is clipped so it cannot
 * run into the count. The protected constructor only sets iconIndex to -1 and leaves the other
 * fields for subclasses to fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

/**
 * One chat room of the chat room lists: the room id, its title, and on the right the number of
 * users in it. The public rooms are plain entries; the rooms made by players are AlbumItem rows.
 */
public class TopRoomEntry implements ListItem5 {

    /**
     * The room id; getId returns it widened to int and getRoomId returns it as is.
     */
    protected short code;

    protected String title;

    protected String valueText;

    /** Where the title starts. */
    protected int textWidth = 24;

    private int iconIndex;

    private Image icon;

    protected TopRoomEntry() {
        iconIndex = -1;
    }

    public TopRoomEntry(short roomId, String title, short userCount, int iconIndex, String text) {
        this.code = roomId;
        this.title = title;
        // The count is kept only as text; setUserCount replaces it the same way.
        this.valueText = String.valueOf(userCount);
        this.iconIndex = iconIndex;
    }

    public void paintItem(Graphics g, int x, int y, int width, int height, boolean selected) {
        // The clip is saved because the row narrows it twice, and later rows would stay clipped
        // without the setClip at the end.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so nothing drawn for this row can leave its
        // slot.
        g.clipRect(0, y, width, height);
        if (selected) {
            g.setColor(0x34B2BF);
            g.fillRect(0, y, width, height);
        }
        // The icon and count are centered on half the row height: 20 >> 1 gives 10.
        g.drawImage(ImageCache2.getInstance().getImage(47), 3, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
        GameApp.blackFont.drawString(g, valueText, width - 2, y + (height >> 1), Graphics.VCENTER | Graphics.RIGHT);
        // Narrows the clip to the title strip. With width 176 the strip starts at textWidth 24 and
        // is 132 wide, so it ends at 156 and leaves the last 20 pixels for the count.
        g.clipRect(textWidth, y, width - 44, height);
        GameApp.blackFont.drawString(g, title, textWidth, y + 3, Graphics.TOP | Graphics.LEFT);
        // Restores the clip saved at the start.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public boolean isSelectable() {
        return true;
    }

    public int getId() {
        return code;
    }

    public void onTick(long elapsed) {
    }

    public void onHide() {
    }

    public int getHeight() {
        // A fixed height that does not depend on the font.
        return 20;
    }

    public boolean handleKey(boolean down, boolean repeated) {
        return false;
    }

    public int getIndex() {
        return -1;
    }

    public Widget getChild() {
        return null;
    }

    public int findPosition(int x, int y, int width, int height, int offset) {
        return -1;
    }

    public final short getRoomId() {
        return code;
    }

    public final String getTitle() {
        return title;
    }

    public final void setUserCount(short userCount) {
        valueText = String.valueOf(userCount);
    }

    public final Image getIcon() {
        return icon;
    }

    public final int getIconIndex() {
        return iconIndex;
    }
}
