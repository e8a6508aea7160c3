/*
 * Provides a list row with an optional icon, a title line and optional wrapped body text, and
 * sizes the row once in the constructor. paintItem fetches the icon the first time it paints. The
 * other ListItem5 methods return fixed values: the row is selectable, ignores keys and matches no
 * pointer position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

/**
 * This is a list item style, which shows a sub text,
 * an image and a normal text.
 *
 */
public final class ItemRow implements ListItem5 
{
	/**
	 * Image id for the icon; -1 means no icon is loaded or drawn.
	 */
	private int flag;
	private ImageFrame icon;
	private String title;
	private TextBox2 body;
	private int height;
	
	public ItemRow(String title, String text, int flag)
	{
		this.title = title;
		icon = new ImageFrame(AppResources.topMargin, AppResources.topMargin, null);
		// text must not be null, and an empty string leaves body null so no text box is built.
		if (text.equals(""))
			body = null;
		else
		{
			// The body takes the screen width left after topPercent, minus 4; e.g. a 240-pixel
			// screen with topPercent 20 gives 240*80/100-4 = 188.
			int width = GameApp.gameCanvas.getWidth()*(100-AppResources.topPercent)/100 
			- 4;
			body = new TextBox2(width, 0, 20, GameApp.blackFont);
			body.setEncodedText(true);
			body.setText(text);
			body.setPadding(0, 0);
		}
		this.flag = flag;
		height = AppResources.padding + AppResources.tinyGap 
			+ (body == null ? 0 : body.getHeight()) 
			+ AppResources.mediumGap;
		// The row is never shorter than the icon margin plus a tiny gap, even when there is no
		// body.
		int dh = AppResources.topMargin + AppResources.tinyGap;
		if (height < dh)
			height = dh;
	}
	
	public void paintItem(Graphics g, int x, int y, int w, int h, boolean focused)
	{
		if (focused)
		{
			g.setColor(AppResources.highlightColor);
			g.fillRect(0, y, w, h);
		}
		if (flag != -1)
		{
			// The icon is fetched from the cache with type 3 on first paint and reused after that.
			if (icon.getImage() == null)
				icon.setImage(ImageCache.getInstance().getImage(flag, (byte)3));
			icon.paintFrame(g, 0, y, focused);
		}
		GameApp.blackFont.drawString(g, title, 0 
				+ AppResources.topMargin + AppResources.smallGap, y,
				Graphics.LEFT|Graphics.TOP);
		if (body != null)
			body.paint(g, 0 
					+ AppResources.topMargin + AppResources.smallGap, 
					y + AppResources.padding + AppResources.tinyGap);
		g.setColor(AppResources.separatorColor);
		// The separator sits on the last pixel row of the computed height, not of the h passed in.
		g.drawLine(0, y + height - 1, 
				0 + GameApp.gameCanvas.getWidth(), y + height - 1);
	}

	public boolean isSelectable() 
	{
		return true;
	}

	public int getId() 
	{
		return 0;
	}

	public void onTick(long dt) 
	{
		
	}

	public void onHide() 
	{
		
	}

	public int getHeight() 
	{
		return height;
	}

	public boolean handleKey(boolean pressed, boolean repeated) 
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

	public int findPosition(int x, int y, int l, int t, int modalId)
	{
		return -1;
	}

	public ImageFrame getIconView() 
	{
		return icon;
	}
}
