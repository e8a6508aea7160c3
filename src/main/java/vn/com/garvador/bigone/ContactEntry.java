/*
 * Holds one contact or player row and paints it in two layouts: a compact line when not selected
 * and a taller block when selected. The full constructor splits a status byte into a 7-bit status
 * and an online flag, and formats the balance into a description. It also primes the inherited
 * scrolling state from the pixel width of the extra text; the selected layout draws that text at
 * the inherited posX. The thumbnail image is loaded on the first selected paint and then kept in
 * mainline.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ImageCache;

public final class ContactEntry extends BouncingSprite
{
	public int id = -1;
	public String name = "";
	private byte level = -1;
	public byte status = 0;
	public boolean online = false;
	private int rank = 1;
	public Image mainline = null;
	public int mailThumbnailId = -1;
	private String description;
	public byte playerId;
	public byte modeBG;
	private boolean isBoard;
	public String textoz;

	/**
	 * Gives a placeholder row with id -1 and isBoard true; reset is not called here.
	 */
	public ContactEntry()
	{
		this.id = -1;
		this.name = "";
		this.level = -1;
		this.status = 0;
		this.online = false;
		this.rank = 1;
		this.description = "";
		this.mailThumbnailId = -1;
		this.mainline = null;
		this.textoz = "";
		this.playerId = -1;
		this.isBoard = true;
	}

	public ContactEntry(int rowIndex, String displayName, byte level, byte status, int levelId, int balance,
			int thumbnailId, String description, byte isRoom, byte playerId, boolean isRomance)
	{
		this.id = rowIndex;
		this.name = displayName;
		this.level = level;
		// The low 7 bits hold the status and the top bit holds the online flag; for example 0x83
		// gives status 3 and online true.
		this.status = (byte)(status & 0x7F);
		this.online = (status & 0x80) == 0x80;
		this.rank = levelId;
		// With isRomance the formatted balance gets a "$" suffix, otherwise a trailing space.
		if (isRomance)
			this.description = ByteUtils.formatNumber(balance, '.') + "$";
		else
			this.description = ByteUtils.formatNumber(balance, '.') + " " + "";
		this.mailThumbnailId = thumbnailId;
		this.textoz = description;
		// The arguments are stored crosswise: isRoom goes to playerId, later used as the game
		// title id, and the playerId argument goes to modeBG, whose 8 bit marks a request.
		this.playerId = isRoom;
		this.modeBG = playerId;
		this.isBoard = isRomance;

		// Set up scrolling text
		int textWidth = GameApp.blackFont.stringWidth(description);
		// Passes the text's pixel width, the text start x and the screen width minus 4 to the
		// inherited reset.
		reset(textWidth, AppResources.leftMargin + AppResources.smallGap, GameApp.gameCanvas.getWidth() - 4);
	}

	public final void paintItem(Graphics g, int x, int y, int width, int height, boolean selected)
	{
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();

		g.clipRect(savedClipX, savedClipY, savedClipW, savedClipH);
		// A row counts as requesting only when status is non-zero and modeBG has the 8 bit set. It
		// then shows icon 15 in place of the level frame and draws the name in the small font.
		boolean isRequesting = status > 0 && (this.modeBG & 8) > 0;

		if (!selected)
		{
			if (!isRequesting)
				ByteUtils.drawFrame(g, 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER,
					ImageCache2.getInstance().getImage(10), level + 1, 3);
			ByteUtils.drawFrame(g, 3 + 18, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER,
					ImageCache2.getInstance().getImage(52), status, 6);
			if (isRequesting)
			{
				g.drawImage(ImageCache2.getInstance().getImage(15), 3, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
				// The name width leaves 28 pixels on the right for the rank frame or icon drawn at
				// width - 25 or width - 20.
				GameApp.smallFont.drawStringClipped(g, name, 3 + 18 + 20, y + (height >> 1), width - (3 + 18 + 20) - 28, Graphics.VCENTER);
			}
			else
				GameApp.blackFont.drawStringClipped(g, name, 3 + 18 + 20, y + (height >> 1), width - (3 + 18 + 20) - 28, Graphics.VCENTER);
			if (this.isBoard)
				ByteUtils.drawFrame(g, width - 25, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER,
					ImageCache2.getInstance().getImage(12), rank - 1, 9);
			else
				g.drawImage(ImageCache2.getInstance().getImage(16), width - 20, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
		}
		else
		{
			int textStartX = AppResources.leftMargin + AppResources.smallGap;
			if (selected)
			{
				g.setColor(0x34B2BF);
				g.fillRect(0, y, width, height);
			}
			if (mailThumbnailId != -1)
			{
				// The thumbnail is fetched only while mainline is null, so a null result is
				// retried on the next selected paint.
				if (mainline == null)
					mainline = ImageCache.getInstance().getImage(mailThumbnailId, (byte)1);
				if (mainline != null)
					g.drawImage(mainline, 1 + (AppResources.leftMargin >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
			}
			if (isRequesting)
				g.drawImage(ImageCache2.getInstance().getImage(15), 1, y + 1, Graphics.LEFT | Graphics.TOP);
			GameApp.smallFont.drawStringClipped(g, name, textStartX, y, width - textStartX - 28, Graphics.TOP);
			if (this.isBoard)
				ByteUtils.drawFrame(g, width - 25, y + 2, Graphics.LEFT | Graphics.TOP,
						ImageCache2.getInstance().getImage(12), rank - 1, 9);
			else
				g.drawImage(ImageCache2.getInstance().getImage(16), width - 20, y + 2, Graphics.LEFT | Graphics.TOP);

			GameApp.blackFont.drawStringClipped(g, this.description, textStartX, y + 16, width - 15 - 56, Graphics.TOP);
			GameApp.blackFont.drawString(g, GameBoardScreen.getGameTitle(this.playerId), width - 2, y + 16, Graphics.RIGHT | Graphics.TOP);
			// Narrowing the clip to the third line keeps the scrolled text at posX inside the row
			// until the saved clip is restored.
			g.clipRect(textStartX, y + 32, width - textStartX - 4, 20);
			// Scroll status text horizontally
			GameApp.blackFont.drawString(g, this.textoz, posX, y + 32, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	public final boolean isSelectable()
	{
		return true;
	}

	public final int getId()
	{
		return this.id;
	}
}
