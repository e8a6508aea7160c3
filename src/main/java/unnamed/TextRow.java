/*
 * List row with a header at the top left, a timestamp near the right edge and wrapped body text
 * below them, plus a separator line at the bottom. Its height is the body height plus 16 pixels
 * for the header line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

final class TextRow implements ListItem5
{
	private TextBox2 body;
	public String subtitle, timestamp, header;
	public int id, flags;
	public byte status;
	
	public TextRow(String text, int w)
	{
		this.body = new TextBox2(w, 0, 4, GameApp.blackFont);
		body.setEncodedText(true);
		body.setText(text);
		body.setEncodedText(true);
		id = -1;
	}
	
	public int getHeight()
	{
		return body.getHeight() + 16;
	}

	public boolean handleKey(boolean code, boolean longPressed)
	{
		return false;
	}

	public int getIndex()
	{
		return -1;
	}

	public Widget getChild()
	{
		return null;
	}

	public int findPosition(int x, int y, int w, int h, int m)
	{
		return -1;
	}

	public void paintItem(Graphics g, int x, int y, int w, int h,
			boolean focused)
	{
		if (focused)
		{
			g.setColor(0x34b2bf);
			g.fillRect(0, y, w, h);
		}
		GameApp.blackFont.drawString(g, header, 2, y, Graphics.LEFT|Graphics.TOP);
		
		// The timestamp's left edge is placed its own width plus 5 pixels in from w, so the text
		// ends 5 pixels before the right edge.
		int offset = 5 + GameApp.blackFont.stringWidth(timestamp);
		GameApp.blackFont.drawString(g, timestamp, w - offset, y, 
				Graphics.LEFT|Graphics.TOP);
		// The body starts 4+12 pixels down, which matches the 16 pixels added in getHeight.
		body.paint(g, 0, y + 4 + 12);
		g.setColor(0x9c4e30);
    	g.drawLine(0, y + h, w + 0, y + h);
	}

	public boolean isSelectable()
	{
		return true;
	}

	public int getId()
	{
		return id;
	}

	public void onHide()
	{
		
	}

	public void onTick(long dt)
	{
		
	}
}
