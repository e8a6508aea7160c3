/*
 * Draws one friend-request row in a list: an optional avatar at the left edge, a wrapped label
 * holding a fixed message plus the sender's name, and a bottom separator line. The row height is
 * fixed in the constructor. The avatar is fetched lazily from ImageCache during painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class FriendRequestItem implements ListItem5
{

	private int requestId;
	private int imageId;
	private Image avatar = null;
	private TextBox2 messageLabel;
	private int height;

	public FriendRequestItem(int requestId, String playerName, int imageId)
	{
		this.requestId = requestId;
		this.imageId = imageId;

		// Label width is (100 - leftPercent) percent of the canvas width minus 4, e.g. leftPercent
		// 30 on a 240 px canvas gives 164.
		int labelWidth = (100 - AppResources.leftPercent) * GameApp.gameCanvas.getWidth() / 100 - 4;
		this.messageLabel = new TextBox2(labelWidth, 0, 20, GameApp.blackFont);
		this.messageLabel.setEncodedText(true);
		// Encoded-text mode is switched on before the text is set; the player name is appended to
		// the fixed message.
		this.messageLabel.setText("B\u1EA1n nh\u1EADn \u0111\u01B0\u1EE3c y\u00EAu c\u1EA7u k\u1EBFt b\u1EA1n t\u1EEB " + playerName);
		this.messageLabel.setPadding(0, 0);

		// Height is the taller of the avatar column (leftMargin) and the label, plus tinyGap above
		// and mediumGap below.
		if (AppResources.leftMargin > this.messageLabel.getHeight())
		{
			this.height = AppResources.tinyGap + AppResources.leftMargin + AppResources.mediumGap;
		}
		else
		{
			this.height = AppResources.tinyGap + this.messageLabel.getHeight() + AppResources.mediumGap;
		}
	}

	@Override
	public int getId()
	{
		return this.requestId;
	}

	@Override
	public int getHeight()
	{
		return this.height;
	}

	@Override
	public void onTick(long delta)
	{
	}

	@Override
	public void paintItem(Graphics g, int left, int top, int width, int height, boolean selected)
	{
		// rows are always drawn from the left screen edge
		if (selected)
		{
			g.setColor(AppResources.highlightColor);
			g.fillRect(0, top, width, height);
		}

		// imageId -1 means no avatar. While the cache returns null, the lookup is repeated on
		// every paint.
		if (this.imageId != -1)
		{
			if (this.avatar == null)
			{
				Image img = ImageCache.getInstance().getImage(this.imageId, (byte) 1);
				this.setAvatar(img);
			}

			if (this.avatar != null)
			{
				// Anchor 20 is Graphics.TOP | Graphics.LEFT.
				g.drawImage(this.avatar, 0, top, 20);
			}
		}

		// Text starts to the right of the avatar column, whether or not an avatar is drawn.
		int textX = 0 + AppResources.leftMargin + AppResources.smallGap;
		int textY = top + AppResources.tinyGap;
		this.messageLabel.paint(g, textX, textY);

		g.setColor(AppResources.separatorColor);
		// The separator uses the stored row height rather than the height argument and spans the
		// full canvas width.
		g.drawLine(0, top + this.height - 1, 0 + GameApp.gameCanvas.getWidth(), top + this.height - 1);
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}

	@Override
	public boolean handleKey(boolean left, boolean right)
	{
		return false;
	}

	@Override
	public Widget getChild()
	{
		return null;
	}

	@Override
	public int findPosition(int x, int y, int top, int width, int height)
	{
		return -1;
	}

	@Override
	public void onHide()
	{
	}

	@Override
	public int getIndex()
	{
		return -1;
	}

	public void setAvatar(Image img)
	{
		this.avatar = img;
	}
}
