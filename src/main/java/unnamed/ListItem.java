package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a list: draws itself in the given slot and reports whether it can be selected.
 */
public interface ListItem {
    /**
     * The row draws in the slot from y to y + height. selected asks for the highlighted look.
     */
    public void paintItem(Graphics g, int x, int y, int width, int height, boolean selected);

    public boolean isSelectable();

    public int getId();

    public void onTick(long elapsed);

    public void onHide();
}
