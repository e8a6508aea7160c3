/*
 * Represents one chat-list row as a ListItem. The ChatList constructor copies the entry's fields,
 * and paintItem draws a left icon, the name clipped in the middle and a right-aligned kind tag.
 * Focused rows get a filled background, and for kinds without their own icon the avatar's width
 * decides where the name starts. Unfocused rows always start the name at x 25.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.ChatList;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;


public final class ChatContact implements ListItem
{

	private int id;
	private int index;
	private String displayName;
	private int kind;
	private int status;
	/**
	 * Only the value 1 adds a marker before the kind tag; any other value adds none.
	 */
	private int flagged = 0;
	private Image avatar = null;
	private int avatarId = -1;
	/**
	 * Reused on every paint and emptied with setLength(0) first, so no new buffer is made per row.
	 */
	private StringBuffer labelBuffer = new StringBuffer();

	public ChatContact()
	{
		id = 0;
	}

	public ChatContact(ChatList src)
	{
		id = src.getId();
		index = src.getIndex();
		displayName = src.getName();
		kind = src.getType();
		avatar = src.getIcon();
		status = src.getStatus();
		avatarId = src.getAvatarId();
	}

	/**
	 * Kinds 3, 5 and 8 each get their own tag; every other kind, including 0 left by the
	 * no-argument constructor, gets the default tag.
	 */
	private static String tagLabel(int kind)
	{
		String s;

		switch (kind)
		{
			case 3:
				s = "[Ph\u00f2ng]";
				break;

			case 5:
				s = "[Yahoo]";
				break;

			case 8:
				s = "[Nh\u00f3m]";
				break;

			default:
				s = "[Bigone]";
				break;
		}

		return s;
	}

	public void paintItem(Graphics g, int x, int y, int width, int height,
			boolean focused)
	{
		// The name's x position when nothing moves it; the focused default case adds 5, so a row
		// without an avatar starts the name at 30.
		int offset = 25;

		// The caller's clip is saved here and restored after drawing, so the row leaves the clip
		// as it found it.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();

		if (focused)
		{
			g.setColor(3453631);
			g.fillRect(0, y, width, height);


			// Kind 3 falls to the default avatar branch here, while unfocused rows draw kind 3
			// with the same image as kind 8.
			switch (kind)
			{
				case 5:
					if (status == 1)
					{
						g.drawImage(ImageCache2.getInstance().getImage(63),
								2, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
					}
					else
					{
						ByteUtils.drawFrame(g, 3,
								y + (height >> 1), Graphics.VCENTER | Graphics.LEFT, ImageCache2.getInstance().getImage(52),
								0, Graphics.VCENTER | Graphics.LEFT);
					}
					break;

				case 8:
					g.drawImage(ImageCache2.getInstance().getImage(47),
							3, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
					break;


				default:
					// Example: a 20-pixel-wide avatar gives offset 20 + 5 = 25. When the avatar is
					// missing but avatarId is positive, it is fetched into the field without being
					// drawn, so it appears from the next focused paint on.
					if (avatar != null)
					{
						g.drawImage(avatar, 1, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
						offset = avatar.getWidth();
					}
					else if (avatarId > 0)
					{
						avatar = ImageCache.getInstance().getImage(avatarId, (byte) 1);
					}
					offset += 5;
					break;

			}


			// The 40 pixels held back on the right keep the name clear of the tag; with width 176
			// and offset 30 the name gets 106 pixels.
			GameApp.blackFont.drawStringClipped(g, displayName, offset, y + (height >> 1),
					width - offset - 40, Graphics.VCENTER | Graphics.LEFT);
			labelBuffer.setLength(0);
			// Focused rows show the marker in parentheses; unfocused rows show a bare asterisk.
			if (flagged == 1)
			{
				labelBuffer.append("(*)");
			}
			labelBuffer.append(tagLabel(kind));
			GameApp.blackFont.drawString(g, labelBuffer.toString(),
					width - 2, y + (height >> 1), Graphics.VCENTER | Graphics.RIGHT);
		}
		else
		{
			switch (kind)
			{
				case 3:
				case 8:
					g.drawImage(ImageCache2.getInstance().getImage(47),
							3, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
					break;

				case 5:

					if (status == 1)
					{
						g.drawImage(ImageCache2.getInstance().getImage(63),
								2, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);

					}
					else
					{
						ByteUtils.drawFrame(g, 3, y + (height >> 1),
								Graphics.VCENTER | Graphics.LEFT, ImageCache2.getInstance().getImage(52), 0,
								Graphics.VCENTER | Graphics.LEFT);
					}

					break;

				default:
					// Other kinds pass status as the frame number of image 52, whereas kind 5 uses
					// frame 0 whenever status is not 1.
					ByteUtils.drawFrame(g, 3, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT,
							ImageCache2.getInstance().getImage(52), status, Graphics.VCENTER | Graphics.LEFT);
					break;

			}

			// Unfocused rows ignore the avatar width and start the name at the fixed 25-pixel
			// offset.
			GameApp.blackFont.drawStringClipped(g, displayName, 25, y + (height >> 1),
					width - 25 - 40, Graphics.VCENTER | Graphics.LEFT);
			labelBuffer.setLength(0);
			if (flagged == 1)
			{
				labelBuffer.append("*");
			}
			labelBuffer.append(tagLabel(kind));
			GameApp.blackFont.drawString(g, labelBuffer.toString(),
					width - 2, y + (height >> 1), Graphics.VCENTER | Graphics.RIGHT);
		}


		g.setClip(cx, cy, cw, ch);
	}

	public boolean isSelectable()
	{
		return true;
	}

	public void onHide()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int idx)
	{
		this.index = idx;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String name)
	{
		this.displayName = name;
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public void setFlagged(int flagged)
	{
		this.flagged = flagged;
	}

	public void onTick(long now)
	{
	}

}
