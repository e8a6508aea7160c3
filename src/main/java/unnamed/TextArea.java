/*
 * Text widget that word-wraps input into lines and paints them over a tiled background.
 * onTextInput rebuilds the line list and sets the modified flag, which isChanged reports until
 * clearChanged resets it. paintText draws the stored lines clipped inside the box. In masked mode
 * each word is converted with toIconText and measured and drawn with the icon-aware font methods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.ImageCache2;

public final class TextArea extends Widget implements ListCallback
{
	private Vector lines;
	private String text;
	private BitmapFont font;
	private int padding, lineSpacing;
	private int alpha;
	private boolean modified;
	private boolean masked;
	
	public TextArea(int w, int h, BitmapFont font)
	{
		padding = 3;
		lineSpacing = 1;
		width = w;
		height = h;
		alpha = 0xff;
		this.font = font;
		enabled = true;
		finished = true;
		lines = new Vector();
		text = "";
		modified = false;
		masked = false;
	}
	
	public int getCount()
	{
		return alpha;
	}
	
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	public void paintText(Graphics g, int x, int y, boolean focused)
	{
		if (!active)
			return;
		if (!focused)
			ByteUtils.drawTiled(g, x, y, 
					ImageCache2.getInstance().getImage(28), width, 3, 3);
		else
			ByteUtils.drawTiled(g, x, y, 
					ImageCache2.getInstance().getImage(29), width, 3, 3);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Lines start one lineSpacing below the top, and the clip trims lineSpacing from both top
		// and bottom, so text taller than the box is cut off.
		int ly = y + lineSpacing;
		g.clipRect(x, ly, width, height-(lineSpacing<<1));
		for (int n = lines.size(),i = 0; i < n; i++)
		{
			TextEntry e = (TextEntry) lines.elementAt(i);
			if (masked)
				font.drawStringWithIcons(g, e.text, x + padding, ly, 
					Graphics.TOP | Graphics.LEFT);
			else
				font.drawString(g, e.text, x + padding, ly, 
					Graphics.TOP | Graphics.LEFT);
			// Each line advances by the font height plus one pixel.
			ly += this.font.getHeight();
			ly += 1;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public void paint(Graphics g)
	{
		paintText(g, this.x, this.y, visible);
	}

	public void paint(Graphics g, int x, int y)
	{
		paintText(g, this.x+x, this.y+y, visible);
	}

	public void onTextInput(String text)
	{
		lines.removeAllElements();
		this.text = text;
		StringBuffer buffer = new StringBuffer();
		StringBuffer line = new StringBuffer();
		int dx = 0;
		int n = text.length();
		// Words split on spaces and newlines; a newline only separates words and does not start a
		// new line.
		for (int i = 0; i < n; i++)
		{
			buffer.setLength(0);
			for (; i < text.length() && text.charAt(i) != ' ' && text.charAt(i) != '\n'; i++)
				buffer.append(text.charAt(i));
			if (buffer.length() > 0)
			{
				// Each word keeps a trailing space, which counts toward its width.
				buffer.append(" ");
				String str;
				int cx;
				if (!masked)
				{
					str = buffer.toString();
					cx = font.stringWidth(str);
				}
				else
				{
					str = ByteUtils.toIconText(buffer.toString());
					cx = font.iconStringWidth(str);
				}
				// A word fits while the line stays under the inner width plus one; e.g. width 100
				// and padding 3 allow up to 94 pixels, so a 90-pixel line followed by a 6-pixel
				// word wraps.
				if (dx + cx < width - (padding<<1) + 1)
				{
					dx += cx;
					line.append(str);
				}
				else
				{
					lines.addElement(new TextEntry(line.toString(), font, masked));
					line.setLength(0);
					line.append(str);
					dx = cx;
				}
			}
		}
		// Adds the last partial line.
		if (line.length() > 0)
			lines.addElement(new TextEntry(line.toString(), font, masked));
		buffer.setLength(0);
		modified = true;
	}
	
	public String getInputText()
	{
		return text;
	}
	
	public int getSelectedIndex()
	{
		return 0;
	}

	public void setActive(boolean flag)
	{
		active = flag;
		enabled = flag;
		finished = flag;
	}

	public void clearChanged(boolean forwardEvents)
	{
		modified = false;
	}

	public boolean isChanged()
	{
		return modified;
	}

	public void setState(int state)
	{
	
	}

	public boolean isActive()
	{
		return masked;
	}
	
	public void setMasked(boolean flag)
	{
		masked = flag;
	}
}
