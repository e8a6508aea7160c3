/*
 * Keeps a list row's type id, level and two pre-formatted strings, and paints them as one row. The
 * constructor turns both numbers into text once, so paintItem only draws. paintItem narrows the
 * clip to the row, draws an optional highlight, the game title, a sprite frame and the two
 * strings, then restores the caller's clip.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.ListItem;

/**
 * A list row showing a game title, a level sprite, a bonus percentage
 * and a number.
 */
public final class BonusRow implements ListItem
{
	private int typeId;
	private int proficiencyLevel;
	private String experienceGained;
	private String bonusPercentage;

	public BonusRow(int typeId, int proficiencyLevel, int experienceGained, byte bonusPercentage)
	{
		this.typeId = typeId;
		this.proficiencyLevel = proficiencyLevel;
		// The number is turned into text once here, so painting builds no strings; for example 150
		// becomes "150".
		this.experienceGained = new StringBuffer().append("").append(experienceGained).toString();
		// For example, a bonus of 5 becomes "+5%".
		this.bonusPercentage = new StringBuffer().append("+").append(bonusPercentage).append("%").toString();
	}

	public final void paintItem(Graphics g, int x, int y, int width, int height, boolean selected)
	{
		// The caller's clip is saved because clipRect only narrows it, and it must be put back
		// before returning.
		int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		g.clipRect(0, y, width, height);
		
		if (selected)
		{
			g.setColor(0x34B2BF);
			g.fillRect(0, y, width, height);
		}
		GameApp.smallFont.drawString(g, GameBoardScreen.getGameTitle(this.typeId), 2, y + 7, Graphics.LEFT | Graphics.TOP);
		// proficiencyLevel - 1 is passed, so level 1 gives 0; the sprite is centred vertically on
		// the row.
		ByteUtils.drawFrame(g, 53, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER, ImageCache2.getInstance().getImage(12), this.proficiencyLevel - 1, 9);
		
		GameApp.blackFont.drawString(g, this.bonusPercentage, 78, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
		GameApp.blackFont.drawString(g, this.experienceGained, 117, y + (height >> 1), Graphics.LEFT | Graphics.VCENTER);
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	public final boolean isSelectable()
	{
		return true;
	}

	public final int getId()
	{
		return this.typeId;
	}

	/**
	 * The row has no animation, so the tick and hide callbacks are empty.
	 */
	public final void onTick(long deltaMs)
	{
	}

	public final void onHide()
	{
	}
}
