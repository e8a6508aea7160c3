/*
 * Draws one icon cell. When it is the current cell, a filled highlight rectangle one pixel larger
 * on every side goes down first. Frame number icon of cached image 60 is then drawn over it,
 * centred in the cell.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.Paintable;

public final class HighlightIcon implements Paintable
{
    private int icon;

    public HighlightIcon()
    {
        this.icon = -1;
    }

    public HighlightIcon(int icon, String text)
    {
        this.icon = icon;
    }

    public final void paint(Graphics g, int x, int y, int width, int height, boolean current)
    {
        if (current)
        {
            g.setColor(0x34B2BF);
            g.fillRect(x - 1, y - 1, width + 2, height + 2);
        }
        // The centre is found with shifts, so x=10 and width=42 put the frame's anchor at x=31.
        ByteUtils.drawFrame(g, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, ImageCache2.getInstance().getImage(60), this.icon, 25);
    }
}
