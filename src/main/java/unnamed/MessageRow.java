/*
 * Builds a message list row showing an icon, the sender, wrapped body text, optional unread and
 * count badges, and a right-aligned date. updateHeight computes the height from the body and the
 * badges present, so the constructor and setCount both call it after changing those values. The
 * icon is fetched on first paint unless setIcon supplies one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class MessageRow implements ListItem5
{
	private Image icon;
	private int iconId;
	private short count = 0;
	private String countText = "";
	private short unread = 0;
	private String unreadText = "";
	private TextBox2 body;
	private String date;
	public String sender;
	public int id;
	public int rank;
	private int height;

	public MessageRow(int id, int rank, String author, String text, short count,
			short unread, int iconId, String date)
	{
		this.id = id;
		this.rank = rank;
		this.sender = author;
		// The body takes the screen width left after leftPercent, minus 4; e.g. 240 pixels with
		// leftPercent 25 gives 176.
		int width = GameApp.gameCanvas.getWidth()*(100-AppResources.leftPercent)/100 
			- 4;
		body = new TextBox2(width, 0, 20, 
				GameApp.blackFont);
		body.setEncodedText(true);
		body.setText(text);
		body.setPadding(0, 0);
		this.iconId = iconId;
		this.count = count;
		countText = String.valueOf(count);
		this.unread = unread;
		unreadText = String.valueOf(unread);
		this.date = date;
		updateHeight();
	}
	
	public void paintItem(Graphics g, int x, int y, int w, int h, boolean focused)
	{
		if (focused)
		{
			g.setColor(AppResources.highlightColor);
			g.fillRect(0, y, w, h);
		}
		if (iconId != -1)
		{
			// A null from the cache leaves icon null, so the lookup is tried again on the next
			// paint.
			if (icon == null)
				icon = ImageCache.getInstance().getImage(iconId, (byte) 1);
			if (icon != null)
				g.drawImage(icon, 0, y,
					Graphics.LEFT|Graphics.TOP);
		}
		// Badges stack down the left column, starting leftMargin plus a tiny gap below the row
		// top.
		int curby = y + AppResources.leftMargin
				+ AppResources.tinyGap;
		if (unread > 0)
		{
			if (AppResources.blogIcon16 != null)
				ByteUtils.drawFrame(g, 0, curby, Graphics.LEFT|Graphics.TOP, 
					AppResources.blogIcon16, AppResources.typeButton, AppResources.tabIndex);
			GameApp.blackFont.drawString(g, unreadText, 0 
				+ AppResources.largeGap, curby, Graphics.LEFT|Graphics.TOP);
			// Moves the next badge down so the count badge does not overlap the unread badge.
			curby += AppResources.largeGap;
		}
		if (count > 0)
		{
			if (AppResources.blogIcon16 != null)
				ByteUtils.drawFrame(g, 0, curby, Graphics.LEFT|Graphics.TOP, 
					AppResources.blogIcon16, AppResources.typeLabel, AppResources.tabIndex);
			GameApp.blackFont.drawString(g, countText, 0 + AppResources.largeGap, 
					curby, Graphics.LEFT|Graphics.TOP);
		}
		GameApp.blackFont.drawString(g, sender, 0 
				+ AppResources.leftMargin + AppResources.smallGap, y,
				Graphics.LEFT|Graphics.TOP);
		body.paint(g, 0 
				+ AppResources.leftMargin + AppResources.smallGap, 
				y + AppResources.padding + AppResources.tinyGap);
		// The date is right-aligned at the row's right edge, above the bottom padding and medium
		// gap.
		GameApp.blackFont.drawString(g, date, 
				w + 0, 
				y + height - AppResources.padding - AppResources.mediumGap, 
				Graphics.RIGHT|Graphics.TOP);
		g.setColor(AppResources.separatorColor);
		g.drawLine(0, y + height - 1, 
				0 + GameApp.gameCanvas.getWidth(), y + height - 1);
	}

	public boolean isSelectable()
	{
		return true;
	}

	public int getId()
	{
		return id;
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
	
	public void setIcon(Image icon)
	{
		this.icon = icon;
	}

	public void setCount(short count)
	{
		this.count = count;
		countText = String.valueOf(count);
		// Whether count is above zero decides whether the count badge reserves height, so the
		// height must be recomputed.
		updateHeight();
	}

	private void updateHeight()
	{
		height = AppResources.padding + AppResources.tinyGap 
			+ body.getHeight() + AppResources.tinyGap + AppResources.padding
			+ AppResources.mediumGap;
		// The minimum height covers the badge column; with leftMargin 32, tinyGap 2 and largeGap
		// 16, both badges give 34+18+18 = 70, which replaces any shorter text-based height.
		int dh = AppResources.leftMargin + AppResources.tinyGap;
		if (unread > 0)
			dh += AppResources.largeGap + AppResources.tinyGap;
		if (count > 0)
			dh += AppResources.largeGap + AppResources.tinyGap;
		if (height < dh)
			height = dh;
	}
	
	public short getCount()
	{
		return count;
	}
}
