/*
 * Grid cell that shows one cached image by id. It fetches the image lazily as type 8 and draws a
 * red frame when highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ###############################################################################
// image grid slot
public final class ImageSlot implements Paintable {
    private int index;
    private int imageId = -1;
    private Image image = null;

    public ImageSlot(int index, int imageId) {
        this.index = index;
        this.imageId = imageId;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final Image getImage() {
        return this.image;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void paint(Graphics graphics, int x, int y, int width, int height, boolean highlighted) {
        if (this.imageId != -1) {
            // The cache returns null while it waits for server bytes, so each paint retries until
            // the image arrives.
            if (this.image == null) {
                ImageCache cache = ImageCache.getInstance();
                this.image = cache.getImage(this.imageId, (byte) 8);
            }

            if (this.image != null) {
                // Anchor 20 is TOP|LEFT.
                graphics.drawImage(this.image, x, y, 20);
            }
        }

        if (highlighted) {
            // This is 0xFF0000, pure red. The two rectangles together give a two-pixel border.
            graphics.setColor(16711680);
            graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
            graphics.drawRect(x, y, width, height);
        }

    }
}
