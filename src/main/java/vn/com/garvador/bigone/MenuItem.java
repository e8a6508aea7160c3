/*
 * A list row with a caption line and a wrapped text body below it. The caption is drawn from the
 * public text field, and the body from a text box built from the constructor's text. It consumes
 * no keys, has no child widget and no index, and reports -1 for any position query. Its id stays
 * -1 unless a caller sets it.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

final class MenuItem implements unnamed.ListItem5
{
    public String text;
    public int id;
    // The sender's name of a chat line (ChatList).
    public String name;
    private unnamed.TextBox2 label;

    public MenuItem(String text, int width)
    {
        this.label = new unnamed.TextBox2(width, 0, 4, GameApp.blackFont);
        this.label.setEncodedText(true);
        this.label.setText(text);
        this.label.setEncodedText(true);
        this.id = -1;
    }

    public final int getHeight()
    {
        return this.label.getHeight() + 16;
    }

    public final boolean handleKey(boolean isDown, boolean isUp)
    {
        return false;
    }

    public final int getIndex()
    {
        return -1;
    }

    public final unnamed.Widget getChild()
    {
        return null;
    }

    public final int findPosition(int x, int y, int w, int h, int area)
    {
        return -1;
    }

    /**
     * The row is a 16-pixel caption band with the label under it, which matches getHeight; when
     * the row is selected, the fill covers the whole height passed in.
     */
    public final void paintItem(Graphics g, int x, int y, int width, int height,
                                boolean isSelected)
    {
        if (isSelected) {
            g.setColor(3453631);
            g.fillRect(0, y, width, height);
        }
        GameApp.blackFont.drawString(g, this.text, 2, y, 20);
        this.label.paint(g, 0, y + 16);
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final int getId()
    {
        return this.id;
    }

    public final void onHide()
    {
    }

    public final void onTick(long deltaMs)
    {
    }
}
