/*
 * Draws a check-style label: a 13-pixel box cut from a sprite strip, chosen by selected and
 * focused state, then the text; getValue hands back the stored integer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class CheckLabel {
	private String text;
	private int value;

	public CheckLabel(OptionList view, String s, int i) {
		text = s;
		value = i;
	}

	public final void paint(Graphics g, int x, int y, boolean isSelected,
			boolean isFocused) {
		// Frame in the strip: 0 plain, 1 selected, 2 focused, 3 both. For frame 3 the image is
		// drawn 39 pixels to the left, so the clip shows its fourth 13-pixel cell.
		int clipX = 0;
		if (!isSelected) {
			if (!isFocused) {
				clipX = 0;
			} else {
				clipX = 2;
			}
		} else if (!isFocused) {
			clipX = 1;
		} else {
			clipX = 3;
		}
		int j1 = g.getClipX();
		int k1 = g.getClipY();
		int l1 = g.getClipWidth();
		int i2 = g.getClipHeight();
		g.clipRect(x, y - 6, 13, 13);
		g.drawImage(ImageCache2.getInstance()
				.getImage(32), x - clipX * 13, y, Graphics.VCENTER
				| Graphics.LEFT);
		g.setClip(j1, k1, l1, i2);
		GameApp.blackFont.drawString(g, text, x + 20, y, Graphics.VCENTER
				| Graphics.LEFT);
	}

	public final int getValue() {
		return value;
	}
}
