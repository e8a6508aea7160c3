/*
 * Draws a fixed-size widget with an optional image centred in its box and a rounded outline. The
 * outline uses focusColor when visible is true and borderColor otherwise, and a borderColor of -1
 * turns it off. Drawing is clipped to the widget's bounds, and the caller's clip is restored
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame extends Widget {

    private Image image = null;
    private int borderColor;
    private int focusColor;

    public ImageFrame(int w, int h, Image hinh) {
        width = w;
        height = h;
        image = hinh;
        enabled = true;
        finished = true;
        setBorderColors(6250335, 15954726);
    }

    public final void setBorderColors(int i, int j) {
        borderColor = i;
        focusColor = j;
    }

    public final void setImage(Image i) {
        image = i;
    }

    public final Image getImage() {
        return image;
    }

    public final void paintFrame(Graphics g, int x, int y, boolean visible) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (image != null) {
            // The image is centred by halving the spare space; for example, a 40-wide image in a
            // 60-wide frame starts 10 pixels in. Anchor 20 is TOP|LEFT.
            g.drawImage(image, x + (width - image.getWidth() >> 1), y + (height - image.getHeight() >> 1), 20);
        }
        if (borderColor != -1) {
            if (visible) {
                g.setColor(focusColor);
            } else {
                g.setColor(borderColor);
            }
            // The width and height are reduced by 1 so the outline's right and bottom edges fall
            // inside the clipped box.
            g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void paint(Graphics g) {
        paintFrame(g, x, y, visible);
    }

    public void paint(Graphics g, int x, int y) {
        paintFrame(g, this.x + x, this.y + y, visible);
    }
}
