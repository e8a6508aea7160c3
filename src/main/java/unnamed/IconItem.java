/*
 * Paints one fixed header row: the highlight when selected, the picture fetched from ImageCache on
 * demand, the count line with its icon, then a separator. Its height comes from the thumbnail size
 * of its image type, and its input methods turn down every key and touch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

/**
 * Header row of a photo's comment list (the page source of ChapterViewScreen): the picture, of
 * the given ImageCache type, and its comment count. getId is the photo id.
 */
public final class IconItem implements ListItem5 {
    private boolean selectable;
    private byte imageType;
    private int id;
    /**
     * Kept once a lookup succeeds; while still null, each paint asks ImageCache again, so the
     * picture appears when it has loaded.
     */
    private Image image = null;
    /**
     * Zero or less hides the count line.
     */
    private short state = 0;

    public IconItem(boolean selectable, byte imageType, int id) {
        this.selectable = selectable;
        this.imageType = imageType;
        this.id = id;
    }

    public final void paintItem(Graphics g, int x, int y, int width, int height, boolean selected) {
        if (selected) {
            g.setColor(AppResources.highlightColor);
            // The highlight starts at x 0 and uses width, not the x argument.
            g.fillRect(0, y, width, height);
        }
        if (image == null) {
            image = ImageCache.getInstance().getImage(id, imageType);
        }
        if (image != null) {
            // Centred across the row width, tinyGap below the row's top.
            g.drawImage(image, width >> 1, y + AppResources.tinyGap, Graphics.TOP | Graphics.HCENTER);
        }
        if (state > 0) {
            // Row bottom less padding and tinyGap: y 100, height 80, padding 16 and tinyGap 2 give
            // 162.
            int countY = y + height - AppResources.padding - AppResources.tinyGap;
            if (AppResources.blogIcon16 != null) {
                // Draws frame typeLabel of a strip of tabIndex frames; without that strip only the
                // number is drawn.
                ByteUtils.drawFrame(g, 0, countY, Graphics.TOP | Graphics.LEFT,
                        AppResources.blogIcon16, AppResources.typeLabel, AppResources.tabIndex);
            }
            GameApp.blackFont.drawString(g, String.valueOf(state), AppResources.largeGap, countY,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(AppResources.separatorColor);
        // The separator runs along the row's last pixel line across the whole canvas.
        g.drawLine(0, y + height - 1, GameApp.gameCanvas.getWidth(), y + height - 1);
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final int getId() {
        return id;
    }

    public final void onTick(long elapsed) {
    }

    public final void onHide() {
    }

    public final int getHeight() {
        // Thumbnail height plus padding plus three tinyGaps: 60, 16 and 2 give 82.
        return ImageCache.getThumbnailSize(imageType)[1] + AppResources.padding + 3 * AppResources.tinyGap;
    }

    /**
     * Handles no key, so the list keeps its own navigation.
     */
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

    /** The comment count. */
    public final short getState() {
        return state;
    }

    public final void setState(short state) {
        this.state = state;
    }
}
