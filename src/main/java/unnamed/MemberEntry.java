/*
 * Holds one guild member's data and draws it as a list row. The score is kept only as formatted
 * text, made in setScore with '.' as the separator. The avatar is fetched from ImageCache as type
 * 1 on paint unless imageId is -1, and setImage can supply it directly. The row height is fixed
 * and does not depend on the name or score.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

/**
 * One row of GuildMemberScreen: avatar, name and score. flagA is the member's standing in the
 * guild (1 member, 2 removed, 3 waiting for approval, 5 deputy) and status is 0 when offline.
 */
public final class MemberEntry implements ListItem5 {
    public int id;
    public String name;
    private int imageId;
    public byte info;
    private String scoreText;
    public byte flagA;
    public byte status;
    /**
     * Stays null until the first paint fetches it or setImage sets it.
     */
    private Image image = null;

    public MemberEntry(int id, String name, int imageId, byte info, int score, byte flagA, byte status) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
        this.info = info;
        setScore(score);
        this.flagA = flagA;
        this.status = status;
    }

    public final void setScore(int score) {
        // The number itself is not kept; later reads see only this text.
        scoreText = ByteUtils.formatNumber(score, '.');
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void paintItem(Graphics g, int x, int y, int width, int height, boolean selected) {
        if (selected) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(0, y, width, height);
        }
        if (imageId != -1) {
            if (image == null) {
                // If the cache returns null, the field stays null and the next paint asks again.
                image = ImageCache.getInstance().getImage(imageId, (byte) 1);
            }
            if (image != null) {
                g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Name and score start right of the avatar column, at leftMargin plus smallGap.
        int textX = AppResources.leftMargin + AppResources.smallGap;
        GameApp.boldBlackFont.drawString(g, name, textX, y, Graphics.TOP | Graphics.LEFT);
        // The score line sits one padding plus tinyGap below the top of the name.
        GameApp.blackFont.drawString(g, scoreText, textX, y + AppResources.padding + AppResources.tinyGap,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(AppResources.separatorColor);
        // The separator sits on the last pixel line of the given height and spans the whole canvas
        // width.
        g.drawLine(0, y + height - 1, GameApp.gameCanvas.getWidth(), y + height - 1);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getId() {
        return id;
    }

    public final void onTick(long elapsed) {
    }

    public final void onHide() {
    }

    public final int getHeight() {
        // Only leftMargin plus tinyGap, so the name and score lines must fit within that.
        return AppResources.leftMargin + AppResources.tinyGap;
    }

    public final boolean handleKey(boolean pressed, boolean repeated) {
        return false;
    }

    public final int getIndex() {
        return -1;
    }

    public final Widget getChild() {
        return null;
    }

    public final int findPosition(int x, int y, int width, int height, int offset) {
        return -1;
    }
}
