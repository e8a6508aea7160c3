/*
 * Tab strip widget that keeps an ordered list of named entries and tracks which one is selected;
 * each entry owns a content item. paint draws the enabled tabs left to right, shifted by a
 * horizontal scroll offset, then draws only the selected entry's content. Key events go to that
 * content first, while taps check the tab strip first. The selection changes through two keys,
 * taps on a tab or the setters; each change is reported to the listener and adjusts the scroll so
 * the chosen tab stays in view. Most methods read the selected element directly, so the list must
 * not be empty.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class TabPanel extends Widget implements ScrollListener {
	private Vector items;
	/**
	 * A position in items, not the entry's stored index.
	 */
	private int selectedIndex;
	private ContactListener listener;
	/**
	 * Horizontal shift applied to every tab; it is zero or negative.
	 */
	private int scrollX;
	/**
	 * Summed width of the tabs before the selected one, recomputed on each selection change.
	 */
	private int selectedOffset;

	public TabPanel(int w, int h, CanvasPlus canvasPlus) {
		width = w;
		height = h;
		canvas = canvasPlus;
		items = new Vector();
		selectedIndex = 0;
		scrollX = 0;
		selectedOffset = 0;
	}

	public final void setListener(ContactListener l) {
		listener = l;
	}

	public final void addItem(String s, ScrollableItem w) {
		items.addElement(new ListEntry(this, s, w));
	}

	public final void addItem(String s, ScrollableItem w, int i) {
		ListEntry o;
		ListEntry.setIndex(o = new ListEntry(this, s, w), i);
		items.addElement(o);
	}

	/**
	 * The new entry always goes to position 0, so the selection is moved up by one to keep
	 * pointing at the same entry.
	 */
	public final void insertItem(int i1, int i, String s,
			ScrollableItem w, int i2) {
		ListEntry o;
		ListEntry.setIndex(o = new ListEntry(this, s, w), i2);
		ListEntry.setSlot(o, i);
		items.insertElementAt(o, 0);
		if (selectedIndex >= 0) {
			selectedIndex++;
		}
	}

	public final void removeItem(int i) {
		items.removeElementAt(i);
		// Removing the selected entry moves the selection one step left, clamped to 0. The
		// listener is null-checked here, like the other callers.
		if (selectedIndex >= i) {
			selectedIndex--;
		}

		if (selectedIndex < 0) {
			selectedIndex = 0;
		}

		// E.g. removing position 2 while 2 is selected leaves 1 selected and notifies the
		// listener. Removing position 0 while 0 is selected keeps 0 and does not notify.
		if (i != selectedIndex && listener != null) {
			listener.onItemSelected(selectedIndex);
		}
	}

	public final void paint(Graphics g) {
		int i = items.size();
		int j = x;
		int k = y + 1;
		// A fixed-colour rule is drawn at y 20 across the widget, under the tabs.
		g.setColor(0xe95711);
		g.drawLine(0, 20, width, 20);
		for (int l = 0; l < i; l++) {
			ListEntry k1;
			if ((k1 = (ListEntry) items.elementAt(l)).isEnabled()) {
				// The tab background is the name's text width plus 14; image 31 backs the selected
				// tab and image 30 the others. The x advance uses the entry's own width.
				int i1 = GameApp.whiteFont.stringWidth(ListEntry.getName(k1)) + 14;
				if (selectedIndex == l) {
					ByteUtils.drawTiled(g, j + scrollX, k,
							ImageCache2.getInstance().getImage(31), i1, 4, 4);
				} else {
					ByteUtils.drawTiled(g, j + scrollX, k,
							ImageCache2.getInstance().getImage(30), i1, 4, 4);
				}
				GameApp.whiteFont.drawString(g, k1.getName(),
						j + scrollX + (k1.getWidth() >> 1), k + 2, 17);
				j += k1.getWidth();
			}
		}

		// Only the selected entry's content is painted.
		ListEntry i2;
		(i2 = (ListEntry) items.elementAt(selectedIndex)).getHandler().paint(g);
	}

	/**
	 * The content gets the key first. Only if it declines do codes 223 and 224 step the selection
	 * left or right.
	 */
	public final boolean onKey(int i) {
		ListEntry k;
		if ((k = (ListEntry) items.elementAt(selectedIndex)).getHandler()
				.onKey(i)) {
			return true;
		}
		switch (i) {
		case 223:
			navigate(2);
			break;
		case 224:
			navigate(3);
			break;
		default:
			return false;
		}
		return true;
	}

	public final int findItemAt(int i, int j) {
		int k = items.size();
		int l = x;
		int i1 = y + 1;
		for (int j1 = 0; j1 < k; j1++) {
			ListEntry l1;
			if ((l1 = (ListEntry) items.elementAt(j1)).isEnabled()) {
				// Each enabled tab is hit-tested as a box of text width plus 14 by 22 pixels at
				// its scrolled x. A hit on the current tab returns -1 with no change; a hit on
				// another tab selects it, notifies the listener and also returns -1.
				int k1 = GameApp.blackFont.stringWidth(ListEntry
						.getName(l1)) + 14;
				if (ByteUtils.pointInRect(i, j, l + scrollX, i1, k1, 22)) {
					if (selectedIndex != j1) {
						selectedIndex = j1;
						if (listener != null) {
							listener.onItemSelected(selectedIndex);
						}

						selectedOffset = 0;
						for (int k2 = 0; k2 < k; k2++) {
							ListEntry view3;
							if (selectedIndex == k2) {
								break;
							}

							view3 = (ListEntry) items
									.elementAt(k2);
							selectedOffset += view3.getWidth();
						}

						// scroll the tab strip so the selected tab stays visible
						ListEntry view4;
						// E.g. width 240, offset 200, tab width 50: 250 > 220, so scrollX becomes
						// 240-50-200-20 = -30, which puts the tab's right edge 20 pixels from the
						// end.
						if (selectedOffset
								+ (view4 = (ListEntry) items
										.elementAt(selectedIndex)).getWidth() > width - 20) {
							scrollX = width
									- view4.getWidth()
									- selectedOffset - 20;
						} else if (selectedOffset + scrollX <= 0) {
							scrollX = 0;
						}
						GameApp.resetRepaintTimer();
						return -1;
					}
					return -1;
				}
				l += l1.getWidth();
			}
		}

		// Points outside every tab go to the selected content's own hit test.
		ListEntry widget;
		return (widget = (ListEntry) items.elementAt(selectedIndex)).getHandler()
				.findItemAt(i, j);
	}

	public final void onTouch(int i, int j) {
		ListEntry widget;
		(widget = (ListEntry) items.elementAt(selectedIndex)).getHandler().onTouch(i,
				j);
	}

	private void navigate(int i) {
		switch (i) {
		case 2: {
			moveSelection(false);
			return;
		}
		case 3: {
			moveSelection(true);
			break;
		}
		}
	}

	/**
	 * b true scans right and false scans left, skipping disabled entries; reaching an end without
	 * finding an enabled entry leaves the selection unchanged. E.g. with four entries, selection 1
	 * and entry 2 disabled, a forward scan tries 2, then 3, and selects 3 if it is enabled.
	 */
	private void moveSelection(boolean b) {
		int i = selectedIndex;
		int i1 = items.size();
		boolean flag = false;
		if (b) {
			while (!flag) {
				if (++i == i1) {
					i = i1 - 1;
				}
				ListEntry o;
				if ((o = (ListEntry) items.elementAt(i))
						.isEnabled()) {
					flag = true;
				}
				if (!flag && i == i1 - 1) {
					i = selectedIndex;
					flag = true;
				}
			}
		} else {
			while (!flag) {
				if (--i < 0) {
					i = 0;
				}
				ListEntry o;
				if ((o = (ListEntry) items.elementAt(i))
						.isEnabled()) {
					flag = true;
				}
				if (!flag && i == 0) {
					i = selectedIndex;
					flag = true;
				}
			}
		}
		if (i == selectedIndex) {
			return;
		}
		selectedIndex = i;
		if (listener != null) {
			listener.onItemSelected(i);
		}
		selectedOffset = 0;
		// The offset sums the enabled entries before the selection. The tab is then kept 5 pixels
		// from the right edge, and scrollX returns to 0 if the tab would start left of the view.
		for (int j1 = 0; j1 < i1; j1++) {
			ListEntry model4;
			if (selectedIndex == j1) {
				break;
			}

			if (ListEntry
					.isEnabled(model4 = (ListEntry) items
							.elementAt(j1))) {
				selectedOffset += model4.getWidth();
			}
		}

		ListEntry model5;
		if (selectedOffset
				+ (model5 = (ListEntry) items.elementAt(selectedIndex))
						.getWidth() > width - 5) {
			scrollX = width - model5.getWidth() - selectedOffset - 5;
		} else if (selectedOffset + scrollX < 0) {
			scrollX = 0;
		}
		canvas.repaint(x, y, width, height);
	}

	public final void update(long l) {
		ListEntry widget;
		(widget = (ListEntry) items.elementAt(selectedIndex)).getHandler().update(l);
	}

	public final ScrollableItem getSelectedContent() {
		return ((ListEntry) items.elementAt(selectedIndex)).getHandler();
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Resets to position 0 and scroll 0, then steps forward i times over enabled entries, so with
	 * disabled entries the result can land past position i. Each step may notify the listener, and
	 * a final call passes i itself when it differs from the old selection.
	 */
	public final void setSelectedIndex(int i) {
		int j = selectedIndex;
		selectedIndex = 0;
		scrollX = 0;
		selectedOffset = 0;
		for (int k = 0; k < i; k++) {
			moveSelection(true);
		}
		if (j != i && listener != null) {
			listener.onItemSelected(i);
		}
	}

	public final void setItemEnabled(int i, boolean b) {
		((ListEntry) items.elementAt(i)).setEnabled(b);
	}

	public final void setItemName(int i, String s) {
		((ListEntry) items.elementAt(i)).setName(s);
	}

	public final ListEntry getItem(int i) {
		return (ListEntry) items.elementAt(i);
	}

	/**
	 * Selects the first entry whose stored index equals k; nothing happens if none matches.
	 */
	public final void selectEntry(int k) {
		int j = items.size();
		for (int i = 0; i < j; i++) {
			ListEntry c;
			if (ListEntry.getIndex(c = (ListEntry) items
					.elementAt(i)) == k) {
				setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Same search, but the entry's slot must also match, as set by insertItem.
	 */
	public final void selectEntry(int k, int slot) {
		int j = items.size();
		for (int i = 0; i < j; i++) {
			ListEntry c;
			if (ListEntry.getIndex(c = (ListEntry) items
					.elementAt(i)) == k
					&& ListEntry.getSlot(c) == slot) {
				setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Returns the position of that entry, or -1 if none matches.
	 */
	public final int findPosition(int k, int slot) {
		int j = items.size();
		for (int i = 0; i < j; i++) {
			ListEntry c;
			if (ListEntry.getIndex(c = (ListEntry) items
					.elementAt(i)) == k
					&& ListEntry.getSlot(c) == slot) {
				return i;
			}
		}
		return -1;
	}

	public final int findPositionByIndex(int k) {
		int j = items.size();
		for (int i = 0; i < j; i++) {
			ListEntry c;
			if (ListEntry.getIndex(c = (ListEntry) items
					.elementAt(i)) == k) {
				return i;
			}
		}
		return -1;
	}

	public final int getCount() {
		return items.size();
	}

	/**
	 * Returns the stored index of the selected entry, not its position.
	 */
	public final int getSelectedItemIndex() {
		return ListEntry.getIndex((ListEntry) items
				.elementAt(selectedIndex));
	}
}
