/*
 * Lays out and paints player seats around a game board, choosing a place from each PlayerSlot's
 * position: 1 at the bottom centre, 2 and 5 at mid-height on the right and left, 3 and 4 at the
 * top right and left. Each seat is a square whose side is AppResources.leftMargin. paintSeats
 * draws the avatar, a blinking frame on the seat whose turn it is, optional ready, level, balance
 * and host marks, and the name. paintSeatChips draws each seat's notification lines near it, and
 * getSeatLayout exposes the square's inner edge. Slots with any other position are not drawn.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ImageCache;

public class RoomSeatPanel extends GameBoardScreen
{
    // Returns {x, y, side flag} of the area next to the seat's avatar
    protected final int[] getSeatLayout(int slotIndex)
    {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int chipWidth = AppResources.leftMargin;
        int chipHeight = AppResources.leftMargin;
        PlayerSlot slot = (PlayerSlot)this.seats.elementAt(slotIndex);
        // The bottom square starts at x = (w - side - 24) >> 1, so this x is its right edge; with
        // w = 240 and side 40 it is (240 + 40 - 24) >> 1 = 128. y is the square's top.
        if (slot.position == 1) {
            return new int[] { (screenWidth + chipWidth - 24) >> 1, screenHeight - chipHeight - 35, 0 };
        }
        if (slot.position == 2) {
            // Shift binds looser than minus, so the y is (h - side - 15) >> 1, the top of the
            // mid-height square; x is the right-hand square's left edge.
            return new int[] { screenWidth - chipWidth - 1, screenHeight - chipHeight - 15 >> 1, 1 };
        }
        if (slot.position == 3) {
            return new int[] { screenWidth - chipWidth - 1, 21, 1 };
        }
        if (slot.position == 4) {
            return new int[] { chipWidth + 1, 21, 0 };
        }
        if (slot.position == 5) {
            return new int[] { chipWidth + 1, screenHeight - chipHeight - 15 >> 1, 0 };
        }
        // Positions outside 1 to 5 get a zero origin and side flag 0.
        return new int[] { 0, 0, 0 };
    }
    
    /**
     * For each seat, picks the geometry by position and draws the avatar, the turn frame, the
     * optional labels and the clipped name, in that order; with drawLabels false only avatar,
     * frame and name appear.
     */
    protected final void paintSeats(Graphics g, boolean drawLabels)
    {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int seatCount = this.seats.size();
        for (int i = 0; i < seatCount; i++)
        {
            PlayerSlot slot = (PlayerSlot)this.seats.elementAt(i);
            int slotWidth = AppResources.leftMargin;
            int slotHeight = AppResources.leftMargin;
            // Avatars load lazily on first paint and then stay in the slot; with an avatarId of -1
            // no image is fetched and the avatar is skipped.
            if ((slot.avatarId != -1) && (slot.avatar == null)) {
                slot.avatar = ImageCache.getInstance().getImage(slot.avatarId, (byte)1);
            }
            if (slot.position == 1)
            {
                if (slot.avatar != null) {
                    // Anchor 3 is HCENTER | VCENTER, so the avatar is centred in the square that
                    // drawRect outlines below: ((w - 24) >> 1, h - 35 - side / 2) is that square's
                    // middle.
                    g.drawImage(slot.avatar, screenWidth - 24 >> 1, screenHeight - 35 - (slotHeight >> 1), 3);
                }
                // Only the bottom seat also requires friendIndex != -1 before the turn frame is
                // shown. The other seats check only phase and turnSeat.
                if ((GameBoardScreen.friendIndex != -1) && (this.phase == 1) && (this.turnSeat == i))
                {
                    // The frame follows countdownTimer parity, red (0xFF0000) on odd ticks and
                    // white otherwise; Java's % keeps the sign, so a negative odd timer gives -1
                    // and shows white.
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawRect(screenWidth - slotWidth - 24 >> 1, screenHeight - slotHeight - 35, slotWidth, slotHeight);
                }
                if (drawLabels)
                {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), screenWidth - slotWidth - 24 >> 1, screenHeight - slotHeight - 35, 20);
                    }
                    // level - 1 is passed as the frame index, so level 1 becomes 0; the marks
                    // start at the square's right edge, the x that getSeatLayout returns for this
                    // seat.
                    ByteUtils.drawFrame(g, screenWidth + slotWidth - 24 >> 1, screenHeight - slotHeight - 35, 20, ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    // The y is h - side - 15, which is the square's top plus 20.
                    GameApp.blackFont.drawString(g, slot.balanceText, screenWidth + slotWidth - 24 >> 1, screenHeight - slotHeight - 15, 20);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), (screenWidth + slotWidth - 24 >> 1) - 16, screenHeight - slotHeight - 35, 20);
                    }
                }
                // The name is drawn whether or not drawLabels is set, at y = h - 35 (the square's
                // bottom edge), and is clipped to side + 24 pixels.
                GameApp.blackFont.drawStringClipped(g, slot.name, screenWidth >> 1, screenHeight - 35, slotWidth + 24, 17);
            }
            else if (slot.position == 2)
            {
                if (slot.avatar != null) {
                    // Right seats are centred at x = w - 1 - side / 2, so the square runs from w -
                    // side - 1 to w - 1.
                    g.drawImage(slot.avatar, screenWidth - 1 - (slotWidth >> 1), screenHeight - 15 >> 1, 3);
                }
                if ((this.phase == 1) && (this.turnSeat == i))
                {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawRect(screenWidth - slotWidth - 1, screenHeight - slotHeight - 15 >> 1, slotWidth, slotHeight);
                }
                if (drawLabels)
                {
                    if (slot.ready == 1) {
                        // Anchor 24 is TOP | RIGHT, so on the right-hand seats the marks are
                        // right-aligned against the screen edge or the square.
                        g.drawImage(ImageCache2.getInstance().getImage(54), screenWidth - 1, screenHeight - slotHeight - 15 >> 1, 24);
                    }
                    ByteUtils.drawFrame(g, screenWidth - slotWidth - 25, screenHeight - slotHeight - 15 >> 1, 20, ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    // (h - side + 15) >> 1 is the square's top plus 15, give or take rounding;
                    // with h = 320 and side 40 the top is 132 and the balance y is 147.
                    GameApp.blackFont.drawString(g, slot.balanceText, screenWidth - slotWidth - 1, screenHeight - slotHeight + 15 >> 1, 24);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), screenWidth - slotWidth + 15, screenHeight - slotHeight - 15 >> 1, 24);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, screenWidth - 1, screenHeight + slotHeight - 15 >> 1, slotWidth + 24, 24);
            }
            else if (slot.position == 3)
            {
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, screenWidth - 1 - (slotWidth >> 1), 21 + (slotHeight >> 1), 3);
                }
                if ((this.phase == 1) && (this.turnSeat == i))
                {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawRect(screenWidth - slotWidth - 1, 21, slotWidth, slotHeight);
                }
                if (drawLabels)
                {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), screenWidth - 1, 21, 24);
                    }
                    ByteUtils.drawFrame(g, screenWidth - slotWidth - 25, 21, 20, ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    GameApp.blackFont.drawString(g, slot.balanceText, screenWidth - slotWidth - 1, 41, 24);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), screenWidth - slotWidth + 15, 21, 24);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, screenWidth - 1, slotHeight + 21, slotWidth + 24, 24);
            }
            else if (slot.position == 4)
            {
                if (slot.avatar != null) {
                    // Anchor 6 is LEFT | VCENTER, so left avatars start at x = 1 and are centred
                    // vertically in the square.
                    g.drawImage(slot.avatar, 1, 21 + (slotHeight >> 1), 6);
                }
                if ((this.phase == 1) && (this.turnSeat == i))
                {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawRect(1, 21, slotWidth, slotHeight);
                }
                if (drawLabels)
                {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), 1, 21, 20);
                    }
                    ByteUtils.drawFrame(g, slotWidth + 1, 21, 20, ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    GameApp.blackFont.drawString(g, slot.balanceText, slotWidth + 1, 41, 20);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), slotWidth - 15, 21, 20);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, 1, slotHeight + 21, slotWidth + 24, 20);
            }
            else if (slot.position == 5)
            {
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, 1, screenHeight - 15 >> 1, 6);
                }
                if ((this.phase == 1) && (this.turnSeat == i))
                {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawRect(1, screenHeight - slotHeight - 15 >> 1, slotWidth, slotHeight);
                }
                if (drawLabels)
                {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), 1, screenHeight - slotHeight - 15 >> 1, 20);
                    }
                    ByteUtils.drawFrame(g, slotWidth + 1, screenHeight - slotHeight - 15 >> 1, 20, ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    // Here the offset is (h - side + 25) >> 1, which puts the balance 20 below the
                    // square's top, as on the top-left seat.
                    GameApp.blackFont.drawString(g, slot.balanceText, slotWidth + 1, screenHeight - slotHeight + 25 >> 1, 20);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), slotWidth - 15, screenHeight - slotHeight - 15 >> 1, 20);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, 1, screenHeight + slotHeight - 15 >> 1, slotWidth + 24, 20);
            }
        }
    }
    
    /**
     * Draws each seat's NotificationPanel lines at a fixed point near its square, chosen by
     * position; slots with other positions get nothing. The third argument (33, 3 or 17) is passed
     * straight to paintLines.
     */
    protected final void paintSeatChips(Graphics g)
    {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int i = this.seats.size();
        for (int idx = 0; idx < i; idx++)
        {
            PlayerSlot seat = (PlayerSlot)this.seats.elementAt(idx);
            if (seat.position == 1) {
                // This point is 5 pixels above the bottom of the bottom seat's square, which ends
                // at h - 35.
                seat.panel.paintLines(g, screenWidth >> 1, screenHeight - 40, 33);
            } else if (seat.position == 2) {
                seat.panel.paintLines(g, screenWidth - 50, (screenHeight >> 1) - 20, 3);
            } else if (seat.position == 3) {
                seat.panel.paintLines(g, screenWidth - 50, 30, 17);
            } else if (seat.position == 4) {
                seat.panel.paintLines(g, 50, 30, 17);
            } else if (seat.position == 5) {
                seat.panel.paintLines(g, 50, (screenHeight >> 1) - 20, 3);
            }
        }
    }
}
