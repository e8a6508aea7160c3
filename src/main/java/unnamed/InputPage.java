/*
 * Vertical popup list of ListItem3 rows, each 26 pixels tall. A row's checked flag decides whether
 * it is shown: only checked rows are painted, hit-tested, selectable and counted by offsetOf.
 * minScroll accumulates the content height and height is that value capped at maxScroll. layout
 * centres the list and sets needsScroll when the content is taller than the visible height, so
 * moveSelection then scrolls to keep the selection in view. offset is a caller-defined tag and
 * userData an opaque payload.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class InputPage extends ScrollableItem {
	public InputPage(final String title, final BitmapFont textRenderer, final int width, final int spacing, final CanvasPlus canvas) {
		super(0, 0);
		this.items = new Vector();
		this.selectedIndex = 0;
		this.title = title;
		this.textRenderer = textRenderer;
		this.minScroll = 0;
		this.height = 0;
		// The visible height cap is the canvas height minus 50; with a 320-pixel canvas, the list
		// stops growing at 270.
		this.maxScroll = GameApp.gameCanvas.getHeight() - 50;
		this.startOffset = 2;
		this.gap = 2;
		this.spacing = 5;
		this.width = width;
		this.canvas = canvas;
	}

	public final void clear() {
		this.items.removeAllElements();
		this.height = 0;
		this.minScroll = 0;
	}

	public final void addItem(final int id, final String label, final Image icon, final boolean enabled) {
		// Passing iconX -1 makes paint draw the icon as a whole image rather than a frame.
		this.addItemFull(id, label, icon, -1, 0, false);
	}

	public final void addItemFull(final int id, final String label, final Image icon, final int iconX, final int iconY, final boolean checked) {
		// The row's top is the content height before this row plus startOffset, so rows stack in
		// insertion order.
		this.items.addElement(new ListItem3(id, label, icon, iconX, iconY, !checked, checked, this.width - 3, 26, this.spacing, this.minScroll + this.startOffset, 20));
		// Every added row grows the content by 26 whatever its checked flag. For example, twelve
		// rows give minScroll 312; with maxScroll 270, height is clamped to 270.
		this.height = this.minScroll += 26;
		if (this.height > this.maxScroll) {
			this.height = this.maxScroll;
		}

	}

	public final void setItemText(final int id, final String text) {
		ListItem3 item;
		if ((item = this.findItem(id)) != null) {
			item.label = text;
		}

	}

	public final boolean isItemChecked(final int id) {
		ListItem3 item = this.findItem(id);
		if (item == null) {
			return false;
		} else {
			return item.checked;
		}
	}

	public final void setItemChecked(final int id, final boolean state) {
		final ListItem3 item;
		// findItem returns null for an unknown id, so the id must already be in the list.
		if ((item = this.findItem(id)).checked != state) {
			ListItem3 currentItem;
			item.checked = state;
			// If the selected row is being hidden, selection moves forward first. The checked flag
			// is already false at this point, so the search skips this row.
			if (!state && this.selectedIndex >= 0 && (currentItem = (ListItem3)this.items.elementAt(this.selectedIndex)) == item) {
				this.moveSelection(true);
			}

			if (state) {
				// Content height follows the number of shown rows, and height is re-derived from
				// it and clamped again.
				this.height = this.minScroll += 26;
			} else {
				this.height = this.minScroll -= 26;
			}

			if (this.height > this.maxScroll) {
				this.height = this.maxScroll;
			}
		}

	}

	public final ListItem3 findItem(final int id) {
		for (int i = 0; i < this.items.size(); ++i) {
			final ListItem3 item;
			if ((item = (ListItem3)this.items.elementAt(i)).id == id) {
				return item;
			}
		}

		return null;
	}

	public final int getSelectedId() {
		if (this.selectedIndex >= 0) {
			ListItem3 item;
			return (item = (ListItem3)this.items.elementAt(this.selectedIndex)).id;
		} else {
			return -1;
		}
	}

	public final void selectById(final int id) {
		for (int i = 0; i < this.items.size(); ++i) {
			final ListItem3 item;
			if ((item = (ListItem3)this.items.elementAt(i)).id == id) {
				this.selectedIndex = i;
				return;
			}
		}

		// Falls back to the first row when no row has the id.
		this.selectedIndex = 0;
	}

	public final void selectFirstChecked() {
		for (int i = 0; i < this.items.size(); ++i) {
			final ListItem3 item;
			// Only rows that are both checked and enabled qualify; otherwise the first row is
			// selected.
			if ((item = (ListItem3)this.items.elementAt(i)).checked && item.enabled) {
				this.selectedIndex = i;
				return;
			}
		}

		this.selectedIndex = 0;
	}

	public final void paint(final Graphics g) {
		final int n;
		if ((n = this.items.size()) <= 0) {
			return;
		}

		int y = this.y;
		if (this.title.length() > 0) {
			g.setColor(738951);
			// The title bar sits in the 20 pixels above the list's y, outside the list's own clip.
			g.fillRect(this.x, this.y - 20, this.width, 20);
			g.setColor(16777215);
			g.drawRect(this.x, this.y - 20, this.width, 20);
			GameApp.whiteFont.drawString(g, this.title, this.x + (this.width >> 1), this.y - 10, 3);
		}

		g.setColor(9555925);
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		g.setClip(this.x, this.y, this.width + 1, this.height + 1);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(16777215);
		g.drawRect(this.x, this.y, this.width, this.height - 1);
		// Rows are clipped 2 pixels inside the top and bottom border so scrolled rows don't
		// overdraw it.
		g.setClip(this.x, this.y + 2, this.width, this.height - 4);
		final int size = this.items.size();

		for (int i = 0; i < size; ++i) {
			final ListItem3 item;
			if ((item = (ListItem3)this.items.elementAt(i)) != null && item.checked) {
				final int itemX = this.x + 1;
				// y advances only for shown rows, so hidden rows leave no gap; scrollStart shifts
				// every row by the same amount.
				final int itemY = y + this.scrollStart;
				if (i >= 0 && i < this.items.size()) {
					final String label = item.label;
					final int rowWidth = item.width;
					final boolean selected;
					if (selected = (i == this.selectedIndex)) {
						g.setColor(16761378);
						g.fillRect(itemX + 1, itemY, rowWidth, 26);
					}

					if (item.checked) {
						if (item.icon != null) {
							if (item.iconX == -1) {
								// itemY + 13 with anchor 6 centres the icon vertically in the
								// 26-pixel row. The label starts 28 pixels further right when an
								// icon is present.
								g.drawImage(item.icon, itemX + item.padding, itemY + 13, 6);
							} else {
								ByteUtils.drawFrame(g, itemX + item.padding, itemY + 13, 6, item.icon, item.iconX, item.iconY);
							}

							this.textRenderer.drawString(g, label, itemX + item.padding + 28, itemY + 13, 6);
						} else {
							this.textRenderer.drawString(g, label, itemX + item.padding, itemY + 13, 6);
						}
					}
				}

				y += 26;
			}
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Uses the same row geometry as paint and returns the Vector index of the hit row, not its id,
	 * or -1 when no shown row contains the point.
	 */
	public final int findItemAt(final int x, final int y) {
		final int n;
		if ((n = this.items.size()) <= 0) {
			return -1;
		} else {
			int y2 = this.y;
			final int size = this.items.size();

			for (int i = 0; i < size; ++i) {
				final ListItem3 listItem3;
				if ((listItem3 = (ListItem3)this.items.elementAt(i)) != null && listItem3.checked) {
					int n2 = y2 + this.scrollStart;
					y2 += 26;
					if (ByteUtils.pointInRect(x, y, this.x, n2, this.width, 26)) {
						GameApp.resetRepaintTimer();
						return i;
					}
				}
			}

			return -1;
		}
	}

	/**
	 * Key 0 moves back and key 1 moves forward; any other key returns false so the caller can
	 * handle it.
	 */
	public final boolean onKey(final int key) {
		switch (key) {
		case 0:
			this.moveSelection(false);
			break;
		case 1:
			this.moveSelection(true);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Walks with wrap-around until it reaches a checked row, so at least one row must be checked.
	 * For example, with four rows and index 3 selected, moving forward lands on 0. When scrolling
	 * is needed, a downward move scrolls to the target's bottom edge (offset + 26) and an upward
	 * move to its top.
	 */
	private void moveSelection(boolean forward) {
		boolean foundEnabled = false;

		int nextIndex = this.selectedIndex;
		while (!foundEnabled) {
			if (forward) {
				++nextIndex;
				if (nextIndex == this.items.size()) {
					nextIndex = 0;
				}
			} else if (--nextIndex < 0) {
				nextIndex = this.items.size() - 1;
			}

			ListItem3 item;
			if ((item = (ListItem3)this.items.elementAt(nextIndex)).checked) {
				int positionOffset;
				if (this.needsScroll) {
					if (forward = (this.selectedIndex < nextIndex)) {
						positionOffset = this.offsetOf(nextIndex) + 26;
						this.startScroll(positionOffset);
					} else {
						positionOffset = this.offsetOf(nextIndex);
						this.startScroll(positionOffset);
					}
				}

				this.selectedIndex = nextIndex;
				GameApp.resetRepaintTimer();
				foundEnabled = true;
			}
		}

	}

	public final void layout() {
		// Centres on the canvas because subtraction binds tighter than the shift: canvas width 240
		// and width 131 give x 54.
		this.setPosition(this.canvas.getWidth() - this.width >> 1, this.canvas.getHeight() - this.height >> 1);

		for (int i = 0; i < this.items.size(); ++i) {
			if (((ListItem3)this.items.elementAt(i)).checked) {
				this.selectedIndex = i;
				break;
			}
		}

		this.scrollStart = 0;
		// Scrolling is needed only when the content height exceeds the clamped visible height.
		if (this.height < this.minScroll) {
			this.needsScroll = true;
		} else {
			this.needsScroll = false;
		}

	}

	/**
	 * NotificationScreen reads this tag to tell which popup list reported a selection.
	 */
	public final void setOffset(final int offset) {
		this.offset = offset;
	}

	public final int getOffset() {
		return this.offset;
	}

	/**
	 * Pixel offset of a row within the shown content. With rows 0 and 2 checked, target 3 gives
	 * 52.
	 */
	private int offsetOf(final int targetIndex) {
		int totalHeight = 0;

		for (int i = 0; i < targetIndex; ++i) {
			ListItem3 item;
			if ((item = (ListItem3)this.items.elementAt(i)).checked) {
				totalHeight += 26;
			}
		}

		return totalHeight;
	}

	public final void setUserData(Object[] data) {
		userData = data;
	}

	public final Object[] getUserData() {
		return userData;
	}

	private String title;
	private int spacing;
	private int startOffset;
	private int gap;
	private int maxScroll;
	private int offset;
    public int selectedIndex;
	private Vector items;
	private BitmapFont textRenderer;
	private Object[] userData;
}
