/*
 * Shows a vertical list of CheckLabel rows spaced 20 pixels apart below an 8-pixel inset. It keeps
 * two separate states: cursor, the highlighted row index, and selectedValue, the value of the
 * chosen row. Painting and findItemAt turn the anchor point into a top-left corner the same way.
 * onKey moves the cursor with codes 221 and 222 and chooses the cursor row with -203, and
 * findItemAt reuses that path for touches.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

public final class OptionList extends Widget
{

	private Vector items;
	/**
	 * Holds an item value, not an index; -1 until something is chosen.
	 */
	private int selectedValue;
	private int cursor;

	public OptionList(int w)
	{
		width = w;
		height = 0;
		enabled = true;
		finished = true;

		selectedValue = -1;

		items = new Vector();

		cursor = -1;
	}

	public void setSelectedValue( int value )
	{
		selectedValue = value;
	}

	public int getSelectedValue()
	{
		return selectedValue;
	}

	public void addItem(int value, String label)
	{
		CheckLabel it = new CheckLabel ( this, label, value );
		items.addElement(it);
		this.height += 20;
	}

	private void paintItems( Graphics g, int x, int y, int anchor, boolean focus )
	{
		if ( !active  )
		{
			return;
		}

		int dx = x;
		int dy = y;


		// Example: with HCENTER, x 60 and width 100, the rows start at x 10.
		if ((anchor & Graphics.HCENTER) > 0)
		{
			dx = x - (width >> 1);
		}
		else if ((anchor & Graphics.RIGHT) > 0)
		{
			dx = x - width;
		}

		if ((anchor & Graphics.VCENTER) > 0)
		{
			dy = y - (height >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) > 0)
		{
			dy = y - height;
		}

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.clipRect(dx, dy, width, height);

		int count = items.size();

		dy += 8;

		for ( int i = 0; i < count; i++ )
		{
			CheckLabel it = (CheckLabel) items.elementAt(i);

			// A row is highlighted only when focus is true and it is under the cursor, and checked
			// when its value equals selectedValue.
			it.paint(g, dx, dy + i * 20, focus & cursor == i, selectedValue == it.getValue());
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}


	public void paint(Graphics g)
	{
		paintItems(g, x, y, anchor, visible);
	}

	public void paint(Graphics g, int offsetX, int offsetY)
	{
		paintItems(g, x + offsetX, y + offsetY, anchor, visible);
	}

	public void selectFirst()
	{
		if (!items.isEmpty())
		{
			cursor = 0;
			selectedValue = ((CheckLabel) items.elementAt(0)).getValue();
		}
	}

	public boolean onKey(int param)
	{
		boolean consumed = true;

		// At either end the cursor is clamped and the key is reported unconsumed, leaving it to
		// the caller.
		if (param == 221)
		{
			cursor--;
			if (cursor < 0)
			{
				cursor = 0;

				consumed = false;
			}
		}
		else if (param == 222)
		{
			cursor++;

			if (cursor > items.size() - 1)
			{
				cursor = items.size() - 1;

				consumed = false;
			}
		}
		else if (param == -203)
		{
			selectedValue = ((CheckLabel) items.elementAt(cursor)).getValue();
		}
		else
		{
			consumed = false;
		}

		if (consumed)
		{
			GameApp.resetRepaintTimer();
		}

		return consumed;
	}

	public int findItemAt(int x, int y)
	{
		if (!active)
		{
			return -1;
		}

		int dx = this.x;
		int dy = this.y;

		if ((anchor & Graphics.HCENTER) > 0)
		{
			dx = this.x - (width >> 1);
		}
		else if ((anchor & Graphics.RIGHT) > 0)
		{
			dx = this.x - width;
		}

		if ((anchor & Graphics.VCENTER) > 0)
		{
			dy = this.y - (height >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) > 0)
		{
			dy = this.y - height;
		}

		int n = items.size();

		dy += 8;

		for (int i = 0; i < n; i++)
		{
			// Each hit box is 14 pixels tall inside a 20-pixel row, so points in the 6-pixel gaps
			// hit no row.
			if (ByteUtils.pointInRect(x, y, dx, dy + i * 20, width, 14))
			{
				cursor = i;
				onKey(-203);

				return i;
			}
		}

		// On a miss, the value under the cursor is chosen again.
		if (cursor >= 0)
		{
			onKey(-203);
		}
		return -1;
	}

	public int getHeight()
	{
		return height;
	}
}
