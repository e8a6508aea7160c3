/*
 * Models playing cards and draws them with MIDP graphics: each card is a rank and a suit packed
 * into one byte as rank * 4 + suit, with -1 meaning a face-down card. The static helpers position
 * whole Vectors of cards around the screen (hands on four sides, piles, fans, stacked seats) by
 * computing a start point and step and then calling draw for each card in order. All drawing reads
 * the shared static card size, images and smallScreen flag, so loadImages must succeed before any
 * draw or layout call. The byte helpers convert between Vectors and the packed form.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.FrameInfo;
import unnamed.ImageCache;
import unnamed.ByteUtils;

import vn.com.garvador.bigone.GameApp;

public final class Card{
	/**
	* rank of a card
	*/
	public byte rank;
	/**
	* value of a suit
	*/
	public byte suit;
	
	/**
	* state flags: 1 raised, 2 lowered, 4 outlined, 0x80 highlighted
	*/
	public byte flags;

	/**
	 * Decodes a packed index, e.g. 29 gives rank 7 and suit 1; -1 yields the face-down card that
	 * draw renders with the back image.
	 */
	public Card(byte value) {
		if (value == -1) {
			rank = -1;
			suit = -1;
		}
		else {
			rank = (byte)(value / 4);
			suit = (byte)(value % 4);
		}
		flags = 0;
	}
	
	public Card(byte rank, byte suit, byte flags) {
		this.rank = rank;
		this.suit = suit;
		this.flags = 0;
	}
	
	public final void set(byte rank, byte suit, byte flags) {
		this.rank = rank;
		this.suit = suit;
		this.flags = 0;
	}
	
	/**
	 * Packs the card into the same rank * 4 + suit form the byte constructor decodes.
	 */
	public final int getIndex() {
		return rank * 4 + suit;
	}
	
	/**
	 * Flag 0x80 or isSelected picks the highlight fill; flags 1 and 2 shift the card up or down by
	 * a quarter of its height before anything is painted, so a raised face-down card also moves.
	 */
	public final void draw(Graphics g, int x, int y, boolean isSelected) {
		if (isSelected || (flags & 0x80) > 0)
			g.setColor(0xFFDF1C);
		else
			g.setColor(0xFFFFFF);
		if ((flags & 1) == 1)
			y -= cardHeight / 4;
		else if ((flags & 2) == 2)
			y += cardHeight / 4;
		if (rank == -1 && suit == -1) {
			g.drawImage(backImage, x, y, Graphics.LEFT | Graphics.TOP);
			return;
		}
		// The face is a filled rounded rectangle inset by one pixel, then a dark border drawn over
		// its edge.
		g.fillRoundRect(x + 1, y + 1, cardWidth - 2, cardHeight - 2, 8, 8);
		g.setColor(0x303030);
		g.drawRoundRect(x, y, cardWidth - 1, cardHeight - 1, 8, 8);
		if ((flags & 4) == 4) {
			g.setColor(0xFF3030);
			g.drawRoundRect(x, y, cardWidth - 1, cardHeight - 1, 8, 8);
		}
		// Suits 0 and 1 use the rankTop strip and suits 2 and 3 the rankTopLarge strip; each has
		// 13 frames, one per rank.
		if (suit < 2) {
			ByteUtils.drawFrame(g, x + 3, y + 3, Graphics.LEFT | Graphics.TOP, rankTop, rank, 13);
			// The bottom corner uses the 180-degree rotated strip, whose frames run in reverse
			// order, so frame 12 - rank shows the same rank upside down.
			ByteUtils.drawFrame(g, x + cardWidth - 11, y + cardHeight - 3, Graphics.LEFT | Graphics.BOTTOM, 
				rankBottom, 12 - rank, 13);
		}
		else {
			ByteUtils.drawFrame(g, x + 3, y + 3, Graphics.LEFT | Graphics.TOP, rankTopLarge, rank, 13);
			ByteUtils.drawFrame(g, x + cardWidth - 11, y + cardHeight - 3, Graphics.LEFT | Graphics.BOTTOM, 
				rankBottomLarge, 12 - rank, 13);
		}
		ByteUtils.drawFrame(g, x + 6, y + 13, Graphics.HCENTER | Graphics.TOP, cornerSuit, suit, 4);
		ByteUtils.drawFrame(g, x + cardWidth - 7, y + cardHeight - 13, Graphics.HCENTER | Graphics.BOTTOM,
			cornerSuitFlipped, 3 - suit, 4);
		// Small cards show a single centre pip; large cards place pips from the pipXs/pipYs
		// tables.
		if (smallScreen) {
			ByteUtils.drawFrame(g, x + (cardWidth >> 1), y + (cardHeight >> 1), Graphics.HCENTER | Graphics.VCENTER, 
				centerPip, suit, 4);
		}
		else {
			for (int i = 0; i < pipXs[rank].length; i++) {
				// Pips in the lower half of the card use the rotated pip strip, again indexed 3 -
				// suit to get the same suit.
				if (pipYs[rank][i] <= cardHeight >> 1) {
					ByteUtils.drawFrame(g, x + pipXs[rank][i], y + pipYs[rank][i], Graphics.HCENTER | Graphics.VCENTER, 
						centerPip, suit, 4);
				}
				else {
					ByteUtils.drawFrame(g, x + pipXs[rank][i], y + pipYs[rank][i], Graphics.HCENTER | Graphics.VCENTER, 
						dimPip, 3 - suit, 4);
				}
			}
			// Ranks 8 to 10 have no pips, so their face image is frame rank - 8, giving frames 0
			// to 2.
			if (pipXs[rank].length == 0) {
				ByteUtils.drawFrame(g, x + 9, y + 7, Graphics.LEFT | Graphics.TOP,
					faceImage, rank - 8, 3);
			}
		}
	}

	/**
	 * Side 1 is the bottom row and draws the selection, side 2 the right column, side 3 the top
	 * row laid out from the right edge leftward, side 4 the left column; any other side draws
	 * nothing.
	 */
	public static void drawSide(Graphics g, int side, Vector cards, int selectedIndex) {
		int screenWidth = GameApp.gameCanvas.getWidth();
		int screenHeight = GameApp.gameCanvas.getHeight();
		int size = cards.size();
		if (side == 1) {
			int posY;
			// With room for three card rows plus 40 px, the row sits 20 px above the bottom, e.g.
			// height 320 and card 72 gives y 228; otherwise it is placed just below the vertical
			// centre. Shift binds looser than + and -, so this halves the sum.
			if (screenHeight - 40 > 3 * cardHeight)
				posY = screenHeight - 20 - cardHeight;
			else
				posY = (screenHeight + cardHeight >> 1) + 5;
			int[] layout = horizontalLayout(size);
			Card c;
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, layout[1] + i * layout[0], posY, (i == selectedIndex));
			}
		}
		else if (side == 2) {
			int posX = screenWidth - cardWidth;
			int[] layout = verticalLayout(size);
			Card c;
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, posX, 20 + layout[1] + i * layout[0], false);
			}
		}
		else if (side == 3) {
			int posY;
			if (screenHeight - 40 > 3 * cardHeight)
				posY = 20;
			else
				posY = (screenHeight - 3 * cardHeight >> 1) - 5;
			int[] layout = horizontalLayout(size);
			Card c;
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				// Mirrors the horizontal layout so the first card is rightmost.
				c.draw(g, screenWidth - layout[1] - i * layout[0] - cardWidth, posY, false);
			}
		}
		else if (side == 4) {
			int[] layout = verticalLayout(size);
			Card c;
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, 0, 20 + layout[1] + i * layout[0], false);
			}
		}
	}
	
	/**
	 * Each position is a fixed spot with cards 14 px apart, drawn in order so later cards overlap
	 * earlier ones.
	 */
	public static void drawPile(Graphics g, int position, Vector cards) {
		int size = cards.size();
		if (size == 0) return;
		int screenWidth = GameApp.gameCanvas.getWidth();
		int screenHeight = GameApp.gameCanvas.getHeight();
		int offset = 0;
		// On short screens offset pulls the top and bottom piles toward the middle, e.g. height
		// 160 with card 44 gives (116 >> 1) - 5 - 44 = 9.
		if (screenHeight - 40 <= cardHeight * 3)
			offset = (screenHeight - cardHeight >> 1) - 5 - cardHeight;
		Card c;
		switch (position) {
		case 1:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, 1 + 14 * i, screenHeight - cardHeight - offset, false);
			}
			break;
		case 2:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				// The last card lands at the right edge and earlier cards step 14 px to the left.
				c.draw(g, screenWidth - cardWidth + 14 * (i - size + 1), screenHeight - cardHeight - offset, false);
			}
			break;
		case 3:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, screenWidth - cardWidth - 14 * i, screenHeight - cardHeight >> 1, false);
			}
			break;
		case 4:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, screenWidth - cardWidth - 14 * i, offset, false);
			}
			break;
		case 5:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				// The first card is rightmost at 1 + 14 * (size - 1) and the last card lands at x
				// 1.
				c.draw(g, 1 - 14 * (i - size + 1), offset, false);
			}
			break;
		case 6:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, 1 + 14 * i, screenHeight - cardHeight >> 1, false);
			}
			break;
		}
	}
	
	public static void drawSideDefault(Graphics g, int side, Vector cards) {
		drawFan(g, side, cards, -1);
	}
	
	/**
	 * Same spots as drawPile without its first position; only side 1 honours selectedIndex.
	 */
	public static void drawFan(Graphics g, int side, Vector cards, int selectedIndex) {
		int size = cards.size();
		if (size == 0) return;
		int screenWidth = GameApp.gameCanvas.getWidth();
		int screenHeight = GameApp.gameCanvas.getHeight();
		int offset = 0;
		if (screenHeight - 40 <= cardHeight * 3)
			offset = (screenHeight - cardHeight >> 1) - 5 - cardHeight;
		Card c;
		switch (side) {
		case 1:
			// centred fan, cards 14 px apart
			int posX = (screenWidth - cardWidth >> 1) - 7 * (size - 1);
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, posX + i * 14, screenHeight - cardHeight - offset, (i == selectedIndex));
			}
			break;
		case 2:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, screenWidth - cardWidth + 14 * (i - size + 1), screenHeight - cardHeight >> 1, false);
			}
			break;
		case 3:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, screenWidth - cardWidth - 14 * i, offset, false);
			}
			break;
		case 4:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, 1 - 14 * (i - size + 1), offset, false);
			}
			break;
		case 5:
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, 1 + 14 * i, screenHeight - cardHeight >> 1, false);
			}
			break;
		}
	}
	
	/**
	 * Seat numbers stack several hands on one side 20 px apart, each showing about half a card
	 * height from the screen edge inward.
	 */
	public static void drawSeat(Graphics g, int frame, int seat, Vector cards, int selectedIndex) {
		int size = cards.size();
		if (size == 0) return;
		int screenWidth = GameApp.gameCanvas.getWidth();
		int screenHeight = GameApp.gameCanvas.getHeight();
		Card c;
		if (frame == 1) {
			int posY = 0;
			// Seat 0 sits lowest; seats 1 and higher rise by 20 and 40 px, so every seat above 1
			// shares the third row.
			if (seat == 0) {
				posY = screenHeight - 20 - (cardHeight >> 1);
			}
			else if (seat == 1) {
				posY = screenHeight - 40 - (cardHeight >> 1);
			}
			else {
				posY = screenHeight - 60 - (cardHeight >> 1);
			}
			int[] layout = horizontalLayout(size);
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, layout[1] + i * layout[0], posY, (i == selectedIndex));
			}
		}
		else if (frame == 2) {
			int margin = 0;
			if (seat == 0) {
				margin = 0;
			}
			else {
				margin = 20;
			}
			int posX = screenWidth - cardWidth - margin;
			int[] layout = verticalLayout(size);
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, posX, 20 + layout[1] + i * layout[0], false);
			}
		}
		else if (frame == 3) {
			int posY = 0;
			if (seat == 0) {
				posY = 20 - (cardHeight >> 1);
			}
			else {
				posY = 40 - (cardHeight >> 1);
			}
			int[] layout = horizontalLayout(size);
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				c.draw(g, screenWidth - layout[1] - i * layout[0] - cardWidth, posY, false);
			}
		}
		else if (frame == 4) {
			int margin = 0;
			if (seat == 0) {
				margin = 0;
			}
			else {
				margin = 20;
			}
			int posX = 0 + margin;
			int[] layout = verticalLayout(size);
			for (int i = 0; i < size; i++) {
				c = (Card)cards.elementAt(i);
				// Frame 4 lays its column from the bottom up, the reverse of frame 2.
				c.draw(g, posX, screenHeight - 20 - cardHeight - layout[1] - i * layout[0], false);
			}
		}
	}
	
	/**
	 * returns {spacing between cards, margin}
	 */
	public static int[] horizontalLayout(int size) {
		int screenWidth = GameApp.gameCanvas.getWidth();
		int spread = 0;
		// A single card keeps step 0 and is centred, avoiding division by zero.
		if (size > 1)
			spread = (screenWidth - cardWidth) / (size - 1);
		int margin = (screenWidth - cardWidth - spread * (size - 1)) / 2;
		if (spread < 12 && size > 1) {
			// Keeps the last card's left edge at least 13 px from the right edge, e.g. width 128
			// and 13 cards gives step 9 and a last x of 109.
			spread = (screenWidth - 14) / (size - 1);
			margin = 1;
		} else if (spread > 14) {
			spread = 14;
			margin = (screenWidth - cardWidth - 14 * (size - 1)) / 2;
		}
		return new int[] {spread, margin};
	}

	/**
	 * returns {spacing between cards, margin}
	 */
	private static int[] verticalLayout(int size) {
		int screenHeight = GameApp.gameCanvas.getHeight() - 40;
		int spread = 0;
		if (size > 1)
			spread = (screenHeight - cardHeight) / (size - 1);
		int margin = (screenHeight - cardWidth - spread * (size - 1)) / 2;
		if (spread < 14 && size > 1) {
			spread = (screenHeight - 14) / (size - 1);
			margin = 1;
		} else if (spread > 18) {
			spread = 18;
			margin = (screenHeight - cardHeight - 18 * (size - 1)) / 2;
		}
		return new int[] {spread, margin};
	}

	/**
	 * Decodes every byte with the byte constructor, keeping array order.
	 */
	public static Vector fromBytes(byte[] cardIndexes) {
		Vector ret = new Vector();
		for (int i = 0; i < cardIndexes.length; i++)
			ret.addElement(new Card(cardIndexes[i]));
		return ret;
	}
	
	/**
	 * Reads length bytes starting at offset; the range must lie inside the array.
	 */
	public static Vector fromBytesRange(byte[] cardIndexes, int offset, int length) {
		Vector ret = new Vector();
		for (int i = offset; i < offset + length; i++)
			ret.addElement(new Card(cardIndexes[i]));
		return ret;
	}
	
	/**
	 * Packs each card in Vector order as rank * 4 + suit.
	 */
	public static byte[] toBytes(Vector cards) {
		int size = cards.size();
		byte[] ret = new byte[size];
		for (int i = 0; i < size; i++) {
			Card c = (Card)cards.elementAt(i);
			ret[i] = (byte)(c.rank * 4 + c.suit);
		}
		return ret;
	}

	/**
	 * width of a card (pay attention to this when drawing)
	 */
	public static int cardWidth;
	/**
	 * height of a card (pay attention to this when drawing)
	 */
	public static int cardHeight;
	/**
	 * pip, suit and rank images and their rotated copies
	 */
	private static Image centerPip, dimPip, cornerSuit, cornerSuitFlipped, rankTop, rankBottom;
	/**
	 * rank images used for suits 2 and 3
	 */
	private static Image rankTopLarge, rankBottomLarge;
	/**
	 * face card images
	 */
	private static Image faceImage;
	/**
	 * card's back
	 */
	private static Image backImage;
	/**
	 * X, Y coordinates of center pips
	 * on a large card, one row per rank (3 to 10, J, Q, K, A, 2); the face ranks have none
	 */
	private static byte[][] pipXs = {
		{27, 27, 27},
		{18, 36, 18, 36},
		{18, 36, 27, 18, 36},
		{18, 36, 18, 36, 18, 36},
		{18, 36, 27, 18, 36, 18, 36},
		{18, 36, 27, 18, 36, 27, 18, 36},
		{18, 36, 18, 36, 27, 18, 36, 18, 36},
		{18, 36, 27, 18, 36, 18, 36, 27, 18, 36},
		{}, {}, {},
		{27},
		{27, 27}
	};
	private static byte[][] pipYs = {
		{12, 36, 60},
		{12, 12, 60, 60},
		{12, 12, 36, 60, 60},
		{12, 12, 36, 36, 60, 60},
		{12, 12, 24, 36, 36, 60, 60},
		{12, 12, 24, 36, 36, 48, 60, 60},
		{12, 12, 28, 28, 36, 44, 44, 60, 60},
		{12, 12, 20, 28, 28, 44, 44, 52, 60, 60},
		{}, {}, {},
		{36},
		{12, 60}
	};
	/**
	 * whether the small card layout is used
	 */
	private static boolean smallScreen;
	
	/**
	 * Picks the card size and images for the screen and returns true only when every source image
	 * is present. Images already loaded are kept, so a later call loads only the ones still
	 * missing.
	 */
	protected static boolean loadImages() {
		// Each image id comes from the first FrameInfo that filterItems returns for that number.
		int imageCorner = ((FrameInfo)GameApp.filterItems(6).elementAt(0)).imageId;
		int imageRankLarge = ((FrameInfo)GameApp.filterItems(7).elementAt(0)).imageId;
		int imageCenter = ((FrameInfo)GameApp.filterItems(8).elementAt(0)).imageId;
		int imageSuit = ((FrameInfo)GameApp.filterItems(9).elementAt(0)).imageId;
		int imageFace = ((FrameInfo)GameApp.filterItems(10).elementAt(0)).imageId;
		int screenWidth = GameApp.gameCanvas.getWidth();
		int screenHeight = GameApp.gameCanvas.getHeight();
		
		smallScreen = false;
		// The small layout is used when the shorter side is under 200 px or the longer side is
		// under 240 px.
		if (Math.min(screenWidth, screenHeight) < 200 || Math.max(screenWidth, screenHeight) < 240)
			smallScreen = true;
				
		Vector v = GameApp.filterItems(12);
		int background = -1;
		for (int i = 0; i < v.size(); i++) {
			FrameInfo fi = (FrameInfo)v.elementAt(i);
			// The back image is the first entry whose data[0] matches the layout, 0 meaning small;
			// with no match, background stays -1 and goes to the image lookup as is.
			boolean imageSmall = (fi.data[0] == 0);
			if (imageSmall == smallScreen) {
				background = fi.imageId;
				break;
			}
		}
		
		// Small cards are 32 by 44 px and large ones 54 by 72; the pip tables assume the large
		// size.
		cardWidth = smallScreen ? 32 : 54;
		cardHeight = smallScreen ? 44 : 72;

		boolean result = false;
		if (rankTop == null)
			rankTop = ImageCache.getInstance()
				.getImage(imageCorner, (byte)9);
		if (rankTopLarge == null)
			rankTopLarge = ImageCache.getInstance()
				.getImage(imageRankLarge, (byte)9);
		if (centerPip == null) 
			centerPip = ImageCache.getInstance()
							.getImage(imageCenter, (byte)9);
		// top-left suit
		if (cornerSuit == null)
			cornerSuit = ImageCache.getInstance()
							.getImage(imageSuit, (byte)9);
		// face
		if (faceImage == null)
			faceImage = ImageCache.getInstance()
							.getImage(imageFace, (byte)9);
		// back
		if (backImage == null)
			backImage = ImageCache.getInstance()
							.getImage(background, (byte)9);
		// The rotated copies are built only once all six source images exist, and the
		// bottom-corner and lower-pip drawing depends on them.
		if (rankTop != null && rankTopLarge != null && centerPip != null && cornerSuit != null
				&& faceImage != null && backImage != null) {
			dimPip = Image.createImage(centerPip, 0, 0, centerPip.getWidth(),
					centerPip.getHeight(), Sprite.TRANS_ROT180);
			cornerSuitFlipped = Image.createImage(cornerSuit, 0, 0, cornerSuit.getWidth(), 
					cornerSuit.getHeight(), Sprite.TRANS_ROT180);
			rankBottom = Image.createImage(rankTop, 0, 0, rankTop.getWidth(), rankTop.getHeight(), Sprite.TRANS_ROT180);
			rankBottomLarge = Image.createImage(rankTopLarge, 0, 0, 
					rankTopLarge.getWidth(), rankTopLarge.getHeight(), Sprite.TRANS_ROT180);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Matches by packed index, ignoring flags, and returns the first match or -1.
	 */
	public static int indexOf(Card c, Vector cards) {
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			Card elem = (Card)cards.elementAt(i);
			if (c.rank * 4 + c.suit == elem.rank * 4 + elem.suit)
				return i;
		}
		return -1;
	}
	
	/**
	 * Removes only the first card with the same rank and suit, reporting whether one was found.
	 */
	public static boolean removeCard(Card c, Vector cards) {
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			Card elem = (Card)cards.elementAt(i);
			if (c.rank * 4 + c.suit == elem.rank * 4 + elem.suit) {
				cards.removeElementAt(i);
				return true;
			}
		}
		return false;
	}
	
}
