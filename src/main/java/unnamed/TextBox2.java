/*
 * Word-wraps a string into lines that fit the box width and paints them clipped to the box,
 * aligned left, centred or right. setText rebuilds lines and sets height from the line count, so
 * line breaks reflect the font, padding and encodedText in force when setText last ran. With
 * encodedText set, words pass through ByteUtils.toIconText and are measured and drawn with the
 * font's icon-aware methods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextBox2
extends Widget {
    public Vector lines;
    protected BitmapFont font;
    private int align;
    protected int padding;
    public int topMargin;
    protected int lineSpacing;
    protected boolean encodedText;

    public TextBox2(int width, int height, int align, BitmapFont font) {
        this.width = width;
        this.height = height;
        this.align = align;
        this.font = font;
        this.lines = new Vector<Object>();
        this.padding = 4;
        this.lineSpacing = 2;
        // Top and bottom margins default to the line spacing; setPadding can change them.
        this.topMargin = this.lineSpacing;
        this.finished = true;
        this.encodedText = false;
    }

    public final void setEncodedText(boolean encodedText) {
        this.encodedText = encodedText;
    }

    /**
     * Anchor bits follow the Graphics constants: 1 (HCENTER) shifts the box left by half its width
     * and 8 (RIGHT) by the full width, while 2 (VCENTER) and 32 (BOTTOM) shift it up in the same
     * way.
     */
    public void paintLines(Graphics g, int x, int y, int anchor) {
        int left = x;
        int top = y;
        if ((anchor & 1) > 0) {
            left -= this.width >> 1;
        } else if ((anchor & 8) > 0) {
            left -= this.width;
        }
        if ((anchor & 2) > 0) {
            top -= this.height >> 1;
        } else if ((anchor & 32) > 0) {
            top -= this.height;
        }
        int lineY = top + this.topMargin;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip and trims topMargin from both the top and
        // bottom of the box; the original clip is restored at the end.
        g.clipRect(left, lineY, this.width, this.height - 2 * this.topMargin);
        int count = this.lines.size();
        for (int i = 0; i < count; ++i) {
            // Only lines intersecting the clip area are drawn
            if (lineY + this.font.getHeight() >= g.getClipY()) {
                // Lines above the clip are skipped but still advance lineY, and the first line
                // starting below the clip ends the loop since every later line is lower.
                if (lineY > g.getClipY() + g.getClipHeight()) break;
                TextEntry entry = (TextEntry)this.lines.elementAt(i);
                if (!this.encodedText) {
                    // Anchor 17 (TOP | HCENTER) centres text on the box's middle, 24 (TOP | RIGHT)
                    // ends it padding pixels before the right edge, and 20 (TOP | LEFT) starts it
                    // padding pixels in.
                    if ((this.align & 1) > 0) {
                        this.font.drawString(g, entry.text, left + (this.width >> 1), lineY, 17);
                    } else if ((this.align & 8) > 0) {
                        this.font.drawString(g, entry.text, left + this.width - this.padding, lineY, 24);
                    } else {
                        this.font.drawString(g, entry.text, left + this.padding, lineY, 20);
                    }
                } else if ((this.align & 1) > 0) {
                    this.font.drawStringWithIcons(g, entry.text, left + (this.width >> 1), lineY, 17);
                } else if ((this.align & 8) > 0) {
                    this.font.drawStringWithIcons(g, entry.text, left + this.width - this.padding, lineY, 24);
                } else {
                    this.font.drawStringWithIcons(g, entry.text, left + this.padding, lineY, 20);
                }
            }
            lineY += this.font.getHeight() + this.lineSpacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void paint(Graphics g) {
        this.paintLines(g, this.x, this.y, this.anchor);
    }

    public final void paint(Graphics g, int dx, int dy) {
        this.paintLines(g, this.x + dx, this.y + dy, this.anchor);
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * With 3 lines, a 10-pixel font and the default spacing of 2 this gives 2 + 3 × 12 = 38.
     */
    public final int computeHeight() {
        return this.lineSpacing + this.lines.size() * (this.font.getHeight() + this.lineSpacing);
    }

    /**
     * Each run of characters up to a space or newline becomes a word with one trailing space;
     * consecutive separators yield no word, so blank lines in the text are dropped.
     */
    public final void setText(String text) {
        this.lines.removeAllElements();
        int wordWidth = 0;
        StringBuffer buffer = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();
        int lineWidth = 0;
        int length = text.length();
        for (int pos = 0; pos < length; ++pos) {
            buffer.setLength(0);
            while (pos < text.length() && text.charAt(pos) != ' ' && text.charAt(pos) != '\n') {
                buffer.append(text.charAt(pos));
                ++pos;
            }
            if (buffer.length() <= 0) continue;
            buffer.append(" ");
            String word;
            if (!this.encodedText) {
                word = buffer.toString();
                wordWidth = this.font.stringWidth(word);
            } else {
                word = ByteUtils.toIconText(buffer.toString());
                wordWidth = this.font.iconStringWidth(word);
            }
            boolean breakLine = false;
            boolean wrapped = false;
            boolean newline = false;
            // A word fits only if the line stays below the inner width: with width 60 and padding
            // 4 the limit is 53, so three 20-pixel words put two on the first line (40) and move
            // the third to a new one (60).
            if (lineWidth + wordWidth < this.width - 2 * this.padding + 1) {
                lineWidth += wordWidth;
                buffer2.append(word);
            } else {
                wrapped = true;
                breakLine = true;
            }
            // pos now points at the separator that ended the word, and the loop's ++pos steps past
            // it.
            if (pos < length && text.charAt(pos) == '\n') {
                breakLine = true;
                newline = true;
            }
            if (breakLine) {
                if (buffer2.length() > 0) {
                    this.lines.addElement(new TextEntry(buffer2.toString(), this.font, this.encodedText));
                }
                lineWidth = 0;
                buffer2.setLength(0);
                // The word that overflowed starts the next line, so a word wider than the box
                // still gets a line of its own; if a newline also followed it, that one-word line
                // is stored at once.
                if (wrapped) {
                    buffer2.append(word);
                    lineWidth = 0 + wordWidth;
                    if (newline) {
                        if (buffer2.length() > 0) {
                            this.lines.addElement(new TextEntry(buffer2.toString(), this.font, this.encodedText));
                        }
                        lineWidth = 0;
                        buffer2.setLength(0);
                    }
                }
            }
        }
        if (buffer2.length() > 0) {
            this.lines.addElement(new TextEntry(buffer2.toString(), this.font, this.encodedText));
        }
        buffer.setLength(0);
        // Empty text leaves no lines and a height of 0, instead of the bare spacing computeHeight
        // would return.
        if (this.lines.isEmpty()) {
            this.height = 0;
            return;
        }
        this.height = this.computeHeight();
    }

    public final void setAlignment(int alignment) {
        this.align = alignment;
    }

    public final void setPadding(int padding, int margin) {
        this.padding = padding;
        this.topMargin = margin;
    }

    public final void setFont(BitmapFont arialBoldFnt) {
        this.font = arialBoldFnt;
    }

    /**
     * Joins the stored lines with a newline after each, so the result ends with one and its breaks
     * are those chosen by setText.
     */
    public final String getText() {
        String text = "";
        int count = this.lines.size();
        for (int i = 0; i < count; ++i) {
            TextEntry entry = (TextEntry)this.lines.elementAt(i);
            text = text + entry.text + "\n";
        }
        return text;
    }
}
