/*
 * List row showing a bold label, a wrapped value text box, an optional cached icon and, when the
 * count is positive, a badge frame with the count number. The constructor fixes the row height
 * once from the text box height and the spacing constants. paintItem draws everything relative to
 * the given y and ends with a separator at the row's bottom. Input hooks do nothing: keys are not
 * consumed and findPosition always reports -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class CountItem implements ListItem5 {
	public int id;
	private int itemHeight;
	private int imageId;
	private Image image = null;
	private String label;
	private String countText = "";
	private byte kind;
	public int order;
	private int count = 0;
	private TextBox2 valueBox;

	public CountItem(int id, int order, String label, String value,
			int count, int iconId, byte kind) {
		this.id = id;
		this.order = order;
		this.label = label;
		// The text box takes the share of the canvas width right of the left column, less 4
		// pixels; e.g. leftPercent 20 on a 240-wide canvas gives 80*240/100-4 = 188.
		int boxWidth = (100 - AppResources.leftPercent)
				* GameApp.gameCanvas.getWidth() / 100 - 4;
		valueBox = new TextBox2(boxWidth, 0, Graphics.TOP | Graphics.LEFT,
				GameApp.blackFont);
		valueBox.setEncodedText(true);
		valueBox.setText(value);
		valueBox.setPadding(0, 0);
		imageId = iconId;
		this.count = count;
		countText = String.valueOf(count);
		this.kind = kind;
		itemHeight = AppResources.padding + AppResources.tinyGap
				+ valueBox.getHeight() + AppResources.mediumGap;
		// Minimum height needed by the left column, with extra room for the badge when count is
		// positive; the row keeps the larger of this and the text-based height.
		int y = AppResources.leftMargin + AppResources.tinyGap;
		if (this.count > 0) {
			y += AppResources.largeGap + AppResources.tinyGap;
		}
		if (itemHeight < y) {
			itemHeight = y;
		}
	}

	public final void paintItem(Graphics g, int offsetY, int y, int width,
			int height, boolean highlighted) {
		if (highlighted) {
			g.setColor(AppResources.highlightColor);
			g.fillRect(0, y, width, height);
		}
		if (imageId != -1) {
			// The icon is fetched on first paint and kept; if the cache returns null it is asked
			// again on the next paint. setIcon can supply it directly.
			if (image == null) {
				image = ImageCache.getInstance().getImage(imageId,
						(byte) 1);
			}
			if (image != null) {
				g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (count > 0) {
			if (AppResources.blogIcon16 != null) {
				ByteUtils.drawFrame(g, 0, y
						+ AppResources.leftMargin
						+ AppResources.tinyGap, Graphics.TOP
						| Graphics.LEFT, AppResources.blogIcon16,
						AppResources.typeButton,
						AppResources.tabIndex);
			}
			GameApp.blackFont
					.drawString(
							g,
							countText,
							0 + AppResources.largeGap,
							y + AppResources.leftMargin
									+ AppResources.tinyGap,
							Graphics.TOP | Graphics.LEFT);
		}
		GameApp.boldBlackFont.drawString(g, label,
				0 + AppResources.leftMargin
						+ AppResources.smallGap,
				y, Graphics.TOP | Graphics.LEFT);
		valueBox.paint(g, 0 + AppResources.leftMargin
				+ AppResources.smallGap, y + AppResources.padding
				+ AppResources.tinyGap);
		g.setColor(AppResources.separatorColor);
		// The separator spans the full canvas width, not the width argument.
		g.drawLine(0, y + itemHeight - 1, 0
				+ GameApp.gameCanvas.getWidth(), y + itemHeight - 1);
	}

	public final boolean isSelectable() {
		return true;
	}

	public final int getId() {
		return id;
	}

	public final int findPosition(int pointerEvent, int screenY, int width,
			int i11, int i2) {
		return -1;
	}

	public final int getHeight() {
		return itemHeight;
	}

	public final void onTick(long currentTime) {
	}

	public final void setIcon(Image img) {
		image = img;
	}

	public final void onHide() {
	}

	public final byte getKind() {
		return kind;
	}

	public final boolean handleKey(boolean press, boolean drag) {
		return false;
	}

	public final Widget getChild() {
		return null;
	}

	public final int getIndex() {
		return -1;
	}
}
