/*
 * Paints one frame of a sprite strip centred in its cell, clipped to that cell, and overlays
 * highlight image 7 when selected; the label is only stored and returned, never drawn here.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.Paintable;

/**
 * Holds a label and an icon index; paints the icon frame,
 * with a highlight when selected.
 */
final class IconLabelItem implements Paintable
{
	private String label = "";
	private int iconIndex = -1;

	public IconLabelItem()
	{
	}

	public IconLabelItem(String label, int iconIndex)
	{
		this.label = label;
		this.iconIndex = iconIndex;
	}

	public final void paint(Graphics g, int x, int y, int width, int height, boolean selected)
	{
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();

		g.clipRect(x, y, width, height);
		// iconIndex - 1 is passed, so index 1 gives 0; the caller's clip is restored afterwards.
		ByteUtils.drawFrame(g, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER,
				ImageCache2.getInstance().getImage(17), iconIndex - 1, 20);
		if (selected)
			g.drawImage(ImageCache2.getInstance().getImage(7), x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	public final int getIconIndex()
	{
		return iconIndex;
	}

	public final String getLabel()
	{
		return label;
	}
}
