/*
 * A text label with a one-pixel border. It is 18 px tall and as wide as its text plus 6 px.
 * Painting does nothing while the widget is inactive. Otherwise it narrows the clip to the box,
 * draws the border in a colour chosen by visibility and the text, then restores the caller's clip.
 * setLabel resizes the box and sets a changed flag that stays until clearChanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelBox extends Widget {
    private String label;
    private BitmapFont textMeasurer;
    private boolean changed;

    public LabelBox(String label, BitmapFont textMeasurer) {
        this.label = label;
        this.textMeasurer = textMeasurer;
        this.enabled = true;
        this.finished = true;
        this.height = 18;
        // Example: text 40 px wide gives a 46 px box, leaving room for the 4 px left text inset.
        this.width = textMeasurer.stringWidth(label) + 6;
        this.changed = false;
    }

    private void drawBox(Graphics g, int x, int y, int anchor, boolean visible) {
        if (!this.active) {
            return;
        }
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        // clipRect intersects with the current clip, so overlong text is cut at the box edge.
        g.clipRect(x, y, this.width, this.height);
        if (!visible) {
            g.setColor(6250335);
            // The border is drawn at width-1 and height-1 so it stays inside the clip.
            g.drawRect(x, y, this.width - 1, this.height - 1);
        } else {
            g.setColor(15292177);
            g.drawRect(x, y, this.width - 1, this.height - 1);
        }
        this.textMeasurer.drawString(g, this.label, x + 4, y + 1, anchor);
        // Restoring the saved clip keeps the narrowed box clip from affecting later drawing.
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    @Override
    public final void paint(Graphics g) {
        this.drawBox(g, this.x, this.y, this.anchor, this.visible);
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        this.drawBox(g, this.x + offsetX, this.y + offsetY, this.anchor, this.visible);
    }

    public final void setLabel(String label) {
        this.label = label;
        this.width = this.textMeasurer.stringWidth(label) + 6;
        this.changed = true;
    }

    @Override
    public final void clearChanged(boolean recursive) {
        this.changed = false;
    }

    @Override
    public final boolean isChanged() {
        return this.changed;
    }
}
