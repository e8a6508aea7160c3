package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.Paintable;

/**
 * A tile of the main menu grid (MainMenuScreen2): the icon of its kind with an optional count
 * badge. The label is shown as the screen title while the tile is selected.
 */
final class MenuEntry implements Paintable
{
    private int kind;
    private String label;
    private String countText;

    public MenuEntry(MainMenuScreen2 screen, int kind, String label)
    {
        this.kind = kind;
        this.label = label;
    }

    public final void paint(Graphics g, int x, int y, int width, int height, boolean selected)
    {
        // main.png holds one icon per kind, kinds 0 to 18.
        ByteUtils.drawFrame(g, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER,
                ImageCache2.getInstance().getImage(6), kind, 19);
        // Badge is hidden when empty or "0".
        if (countText != null && countText.length() > 0 && !countText.equals("0"))
            GameApp.blackFont.drawString(g, countText, x + 32, y - 2, Graphics.LEFT | Graphics.TOP);
        // The selection frame is drawn last, so it lies over both the icon and the badge.
        if (selected)
            g.drawImage(ImageCache2.getInstance().getImage(7), x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void setCount(short count)
    {
        // A count of 0 becomes "0", which hides the badge, so setting zero clears it.
        countText = String.valueOf(count);
    }

    public final int getKind()
    {
        return kind;
    }

    public final String getLabel()
    {
        return label;
    }

    /**
     * Same value as getKind, but static.
     */
    static int kindOf(MenuEntry entry)
    {
        return entry.kind;
    }
}
