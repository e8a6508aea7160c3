/*
 * Draws a fixed-size widget as a tiled background image with a centred label, choosing one of two
 * images by a boolean. Both paint overloads route to paintCheckBox and pass the widget's visible
 * flag as that boolean. setActive switches active, enabled and finished together, and painting
 * does nothing while the widget is inactive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class CheckBox extends Widget
{
	private String label;

	public CheckBox(int w, int h)
	{
		width = w;
		height = h;
		enabled = true;
		finished = true;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}

	public void paintCheckBox(Graphics g, int x, int y, int anchor, boolean check)
	{	
		if (!active)
			return;
		
		// xx and yy move the anchor point to the top-left corner, e.g. HCENTER with width 40 and x
		// 100 gives xx 80; only the label position uses them.
		int xx = x, yy = y;
		if ((anchor & Graphics.HCENTER) > 0)
			xx = x - (width >> 1);
		else if ((anchor & Graphics.RIGHT) > 0)
			xx = x - width;
		
		if ((anchor & Graphics.VCENTER) > 0)
			yy = y - (height >> 1);
		else if ((anchor & Graphics.BOTTOM) > 0)
			yy = y - height;
		
		// The caller's clip is saved here and restored at the end, so the narrowed clip does not
		// carry over into later drawing.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, width, height);

		if (!check)
			ByteUtils.drawTiled(g, x, y, 
					ImageCache2.getInstance().getImage(23), width, 7, 7);
		else
			ByteUtils.drawTiled(g, x, y, 
					ImageCache2.getInstance().getImage(24), width, 7, 7);
		
		GameApp.blackFont.drawString(g, label, (width >> 1) + xx, (height >> 1) + yy, 
				Graphics.HCENTER|Graphics.VCENTER);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void paint(Graphics g)
	{
		paintCheckBox(g, this.x, this.y, anchor, visible);
	}

	public void paint(Graphics g, int x, int y)
	{
		paintCheckBox(g, this.x+x, this.y+y, anchor, visible);
	}

	public void setActive(boolean flag)
	{
		active = flag;
		enabled = flag;
		finished = flag;
	}
}
