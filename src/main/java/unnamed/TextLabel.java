/*
 * Single-line text widget, 18 pixels high and as wide as its text plus 6 pixels. It draws clipped
 * to those bounds, and only while active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ###############################################################################
// text label widget
public final class TextLabel extends Widget {
    private String text;
    private BitmapFont font;

    public TextLabel(String text, BitmapFont font) {
        this.text = text;
        this.font = font;
        this.height = 18;
        this.width = font.stringWidth(text) + 6;
        this.enabled = false;
    }

    public TextLabel(String text, BitmapFont font, boolean finished) {
        this(text, font);
        this.finished = true;
    }

    private void drawText(Graphics graphics, int x, int y, int anchor) {
        if (this.active) {
            // The caller's clip is saved and restored, so the label's clip does not affect later
            // drawing. Because clipRect intersects, the label also never draws outside the
            // existing clip.
            int clipX = graphics.getClipX(), clipY = graphics.getClipY(), clipWidth = graphics.getClipWidth(), clipHeight = graphics.getClipHeight();
            graphics.clipRect(x, y, this.width, this.height);
            this.font.drawString(graphics, this.text, x, y, anchor);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final void paint(Graphics graphics) {
        this.drawText(graphics, this.x, this.y, this.anchor);
    }

    public final void paint(Graphics graphics, int dx, int dy) {
        this.drawText(graphics, this.x + dx, this.y + dy, this.anchor);
    }

    /**
     * Width is recomputed so the clip in drawText matches the new text.
     */
    public final void setText(String text) {
        this.text = text;
        this.width = this.font.stringWidth(text) + 6;
    }

    public final String getText() {
        return this.text;
    }
}
