/*
 * Holds a string and its pixel width in a font, using the icon-aware width when withIcons is set.
 */
package unnamed;

public final class TextEntry {

    public String text;
    public int resolvedId;

    public TextEntry(String text, BitmapFont font, boolean withIcons) {
        this.text = text;
        if (!withIcons) {
            this.resolvedId = font.stringWidth(text);
        } else {
            this.resolvedId = font.iconStringWidth(text);
        }
    }
}
