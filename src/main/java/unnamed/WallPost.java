/*
 * Builds a wall post row. The text goes into a TextBox2 wrapped to the width right of the avatar
 * column. setCount computes the row height from that text, the optional picture and the counter
 * column. The avatar (type 1) and the picture (type 3) are fetched from ImageCache on paint, or
 * set through setIcon and setBadge. The like and comment counters stack under the avatar, and the
 * date is right-aligned at the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

/**
 * One post on a wall: author avatar with like and comment counts under it, author name, wrapped
 * text, the attached picture when imageId is set, and the date. albumId is -1 unless the post
 * announces photos added to an album.
 */
public final class WallPost implements ListItem5 {
    public int id;
    public int userId;
    public int ownerId;
    public int imageId;
    public int albumId;
    private String name;
    /**
     * Built once with a fixed width; its height feeds the height computed in setCount.
     */
    private TextBox2 body;
    private short count;
    private String countText;
    private short likeCount;
    private String likeText;
    private int avatarId;
    private Image icon = null;
    private Image badge = null;
    private String date;
    private byte status;
    /**
     * Cached row height. It is recomputed only in setCount, and getHeight returns it.
     */
    private int height;

    public WallPost(int id, int userId, int ownerId, String name, String text, int imageId,
                    short count, short likeCount, int avatarId, String date, int albumId, byte status) {
        this.id = id;
        this.userId = userId;
        this.ownerId = ownerId;
        this.name = name;
        // Takes the share of the canvas width outside leftPercent, minus 4. With width 240 and
        // leftPercent 25 that is 240 * 75 / 100 - 4 = 176, using integer division.
        int width = GameApp.gameCanvas.getWidth() * (100 - AppResources.leftPercent) / 100 - 4;
        body = new TextBox2(width, 0, Graphics.TOP | Graphics.LEFT, GameApp.blackFont);
        body.setEncodedText(true);
        body.setText(text);
        body.setPadding(0, 0);
        this.imageId = imageId;
        this.likeCount = likeCount;
        likeText = String.valueOf(likeCount);
        this.avatarId = avatarId;
        this.date = date;
        this.albumId = albumId;
        this.status = status;
        // Must run last because it reads body, imageId and likeCount. Run before imageId is set,
        // imageId would still be 0 instead of -1 and the picture height would be added.
        setCount(count);
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean selected) {
        if (selected) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(0, y, w, h);
        }
        if (avatarId != -1) {
            if (icon == null) {
                // A null from the cache leaves icon null, so each paint asks again.
                icon = ImageCache.getInstance().getImage(avatarId, (byte) 1);
            }
            if (icon != null) {
                g.drawImage(icon, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The counters start just below the avatar area, at leftMargin plus tinyGap.
        int countY = y + AppResources.leftMargin + AppResources.tinyGap;
        if (likeCount > 0) {
            if (AppResources.blogIcon16 != null) {
                ByteUtils.drawFrame(g, 0, countY, Graphics.TOP | Graphics.LEFT,
                        AppResources.blogIcon16, AppResources.typeButton, AppResources.tabIndex);
            }
            GameApp.blackFont.drawString(g, likeText, AppResources.largeGap, countY, Graphics.TOP | Graphics.LEFT);
            // The comment count moves down one largeGap only when likes are shown; otherwise it
            // takes the like line's place.
            countY += AppResources.largeGap;
        }
        if (count > 0) {
            if (AppResources.blogIcon16 != null) {
                ByteUtils.drawFrame(g, 0, countY, Graphics.TOP | Graphics.LEFT,
                        AppResources.blogIcon16, AppResources.typeLabel, AppResources.tabIndex);
            }
            GameApp.blackFont.drawString(g, countText, AppResources.largeGap, countY, Graphics.TOP | Graphics.LEFT);
        }
        // The name, text and picture all start right of the avatar column.
        int textX = AppResources.leftMargin + AppResources.smallGap;
        GameApp.boldBlackFont.drawString(g, name, textX, y, Graphics.TOP | Graphics.LEFT);
        int textY = y + AppResources.padding + AppResources.tinyGap;
        body.paint(g, textX, textY);
        if (imageId != -1) {
            if (badge == null) {
                badge = ImageCache.getInstance().getImage(imageId, (byte) 3);
            }
            if (badge != null) {
                // The picture sits one tinyGap below the wrapped text, matching the space setCount
                // reserves.
                g.drawImage(badge, textX, textY + body.getHeight() + AppResources.tinyGap, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Drawn padding plus mediumGap above the row's bottom, which is the last line of space
        // setCount adds.
        GameApp.blackFont.drawString(g, date, w, y + height - AppResources.padding - AppResources.mediumGap,
                Graphics.TOP | Graphics.RIGHT);
        g.setColor(AppResources.separatorColor);
        // The separator uses the cached height, not the h argument.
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
        return height;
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

    public final byte getStatus() {
        return status;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    public final void setBadge(Image badge) {
        this.badge = badge;
    }

    public final short getCount() {
        return count;
    }

    /**
     * Sets the comment count; the height follows, as the count line shows only above zero.
     */
    public final void setCount(short count) {
        this.count = count;
        countText = String.valueOf(count);
        // The height counts the name line (padding), a tinyGap, the wrapped text, a tinyGap, then
        // padding plus mediumGap for the date.
        height = AppResources.padding + AppResources.tinyGap + body.getHeight() + AppResources.tinyGap
                + AppResources.padding + AppResources.mediumGap;
        if (imageId != -1) {
            // Adds the type 3 thumbnail height (element 1 of the size pair) and a gap when a
            // picture is attached.
            height += ImageCache.getThumbnailSize((byte) 3)[1] + AppResources.tinyGap;
        }
        // The left column is the avatar area plus largeGap and tinyGap for each positive counter.
        // With leftMargin 40, tinyGap 2, largeGap 16 and both counts positive, that is 42 + 18 +
        // 18 = 78.
        int left = AppResources.leftMargin + AppResources.tinyGap;
        if (likeCount > 0) {
            left += AppResources.largeGap + AppResources.tinyGap;
        }
        if (count > 0) {
            left += AppResources.largeGap + AppResources.tinyGap;
        }
        // The row is never shorter than the left column, so the counters stay inside it.
        if (height < left) {
            height = left;
        }
    }
}
