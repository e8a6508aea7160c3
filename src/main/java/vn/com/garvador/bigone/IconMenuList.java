/*
 * Draws the seat decorations of a game board for up to six seats, each placed by its slot's
 * position (1 bottom-left, 2 bottom-right, 3 right-middle, 4 top-right, 5 top-left, 6
 * left-middle). It reads shared board state: the seats vector of PlayerSlot, phase, turnSeat and
 * countdownTimer. paintSeats loads each seat's avatar image into its slot on first use. The other
 * methods reuse it or draw from the same rows. Left-side seats anchor their drawing at the left
 * edge. Right-side seats use right anchors at sw - 1 so their content ends at the screen edge.
 * getSeatLayout returns the same boxes that paintSeats frames, and paintCountdownBadge draws a
 * shrinking timer bar above the bottom row.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ImageCache;

public class IconMenuList extends GameBoardScreen {

    /**
     * Paint countdown timer badge at bottom-left.
     */
    protected final void paintCountdownBadge(Graphics g) {
        // Needs at least one seat, since elementAt(0) throws on an empty vector; the bar height
        // follows seat 0's loaded avatar, or leftMargin if none is loaded yet.
        PlayerSlot slot = (PlayerSlot) this.seats.elementAt(0);
        int avatarSize = AppResources.leftMargin;

        if (slot.avatar != null) {
            avatarSize = slot.avatar.getHeight();
        }

        int sh = getScreenHeight();
        // Places the bar 45 px above the top of the bottom avatar box, so it sits just above the
        // bottom-row seats.
        int progressBarY = sh - avatarSize - 45;
        int badgeSize = ImageCache2.getInstance().getImage(59).getWidth();
        int badgeHeight = ImageCache2.getInstance().getImage(59).getHeight();

        // Draw timer icon
        g.drawImage(ImageCache2.getInstance().getImage(59), 4, progressBarY, 20);

        // Draw progress bar border (white rectangle)
        g.setColor(0xFFFFFF);
        g.drawRect(3, progressBarY - 1, badgeSize + 1, badgeHeight + 1);

        // Draw filled portion (progress) - black filled area
        g.setColor(0);
        // The black cover has width badgeSize * (25 - countdownTimer) / 25 and is pinned to the
        // icon's right edge, so it grows leftwards as the timer falls; e.g. badgeSize 20 and
        // countdownTimer 5 give width 16 starting at x 8. At 25 nothing is covered, and at 0 the
        // whole icon is. Multiplying before dividing keeps integer precision, and a timer above 25
        // gives a negative width, which fillRect draws as nothing.
        g.fillRect(4 + badgeSize - badgeSize * (25 - this.countdownTimer) / 25,
                   progressBarY,
                   badgeSize * (25 - this.countdownTimer) / 25,
                   badgeHeight);
    }

    /**
     * Returns {x, y, side} for a seat's info column. Side 0 means a left seat (1, 5, 6) with x
     * just right of the avatar. Side 1 means a right seat (2, 3, 4) with x at the avatar's left
     * edge. Rows are bottom sh - avatarH - 35, middle (sh - avatarH - 15) >> 1 and top 21; e.g. sh
     * 208 and leftMargin 24 give 149 and 84. An unknown position yields all zeros.
     */
    protected final int[] getSeatLayout(int seatIndex) {
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        int avatarW = AppResources.leftMargin;
        int avatarH = AppResources.leftMargin;
        
        PlayerSlot slot = (PlayerSlot) this.seats.elementAt(seatIndex);
        if (slot.position == 1) {
            return new int[]{avatarW + 1, sh - avatarH - 35, 0};
        } else if (slot.position == 2) {
            return new int[]{sw - avatarW - 1, sh - avatarH - 35, 1};
        } else if (slot.position == 3) {
            return new int[]{sw - avatarW - 1, (sh - avatarH - 15) >> 1, 1};
        } else if (slot.position == 4) {
            return new int[]{sw - avatarW - 1, 21, 1};
        } else if (slot.position == 5) {
            return new int[]{avatarW + 1, 21, 0};
        } else if (slot.position == 6) {
            return new int[]{avatarW + 1, (sh - avatarH - 15) >> 1, 0};
        }
        return new int[]{0, 0, 0};
    }
    
    /**
     * Draws every seat's avatar, turn frame and name, plus, when drawAvatars is true, its ready
     * mark, level frame, balance text and host badge. The avatar box is always leftMargin square,
     * whatever the loaded image's size; images are centred in that box, either horizontally or on
     * the box's left edge.
     */
    protected final void paintSeats(Graphics g, boolean drawAvatars) {
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        int count = this.seats.size();
        
        for (int i = 0; i < count; i++) {
            PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
            int avatarW = AppResources.leftMargin;
            int avatarH = AppResources.leftMargin;
            
            // A seat with avatarId -1 never loads an image, and a cache miss is retried on the
            // next paint.
            if (slot.avatarId != -1 && slot.avatar == null) {
                slot.avatar = ImageCache.getInstance().getImage(slot.avatarId, (byte) 1);
            }
            
            if (slot.position == 1) {
                // Position 1: bottom-left
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, 1, sh - 35 - (avatarH >> 1), 6);
                }
                
                // Blinking frame around the selected seat
                if (GameBoardScreen.friendIndex != -1 && this.phase == 1 && this.turnSeat == i) {
                    // The frame colour alternates with the countdown's parity, red on odd values
                    // and white on even, so it blinks as the timer ticks.
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawRect(1, sh - avatarH - 35, avatarW, avatarH);
                }
                
                if (drawAvatars) {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), 1, sh - avatarH - 35, 20);
                    }
                    // Draws frame index level - 1 from image 12 beside the avatar, so a level of 1
                    // selects the first frame.
                    ByteUtils.drawFrame(g, avatarW + 1, sh - avatarH - 35, 20, 
                        ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    GameApp.blackFont.drawString(g, slot.balanceText, avatarW + 1, sh - avatarH - 15, 20);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), avatarW - 15, sh - avatarH - 35, 20);
                    }
                }
                // Names are clipped to avatarW + 24 px and drawn under the avatar box; right-side
                // seats anchor them at sw - 1 with RIGHT|TOP (24).
                GameApp.blackFont.drawStringClipped(g, slot.name, 1, sh - 35, avatarW + 24, 20);
            } else if (slot.position == 2) {
                // Position 2: bottom-right
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, sw - avatarW - 1, sh - avatarH - 35, 20);
                }
                
                if (this.phase == 1 && this.turnSeat == i) {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawRect(sw - avatarW - 1, sh - avatarH - 35, avatarW, avatarH);
                }
                
                if (drawAvatars) {
                    if (slot.ready == 1) {
                        // Right-side seats anchor the ready mark at sw - 1 with RIGHT|TOP, so it
                        // lands over the avatar's right edge, mirroring the left-side seats.
                        g.drawImage(ImageCache2.getInstance().getImage(54), sw - 1, sh - avatarH - 35, 24);
                    }
                    // On right seats the level frame's left edge sits 24 px left of the avatar
                    // box. The balance below it ends at the box's left edge.
                    ByteUtils.drawFrame(g, sw - avatarW - 25, sh - avatarH - 35, 20, 
                        ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    GameApp.blackFont.drawString(g, slot.balanceText, sw - avatarW - 1, sh - avatarH - 15, 24);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), sw - avatarW + 15, sh - avatarH - 35, 24);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, sw - 1, sh - 35, avatarW + 24, 24);
            } else if (slot.position == 3) {
                // Position 3: right-middle
                if (slot.avatar != null) {
                    // Anchor 3 (HCENTER|VCENTER) centres the image on the middle-row box, whose
                    // centre is (sh - 15) >> 1, matching the frame's top at (sh - avatarH - 15) >>
                    // 1.
                    g.drawImage(slot.avatar, sw - 1 - (avatarW >> 1), (sh - 15) >> 1, 3);
                }
                
                if (this.phase == 1 && this.turnSeat == i) {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawRect(sw - avatarW - 1, (sh - avatarH - 15) >> 1, avatarW, avatarH);
                }
                
                if (drawAvatars) {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), sw - 1, (sh - avatarH - 15) >> 1, 24);
                    }
                    ByteUtils.drawFrame(g, sw - avatarW - 25, (sh - avatarH - 15) >> 1, 20,
                        ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    // The balance row is 15 px below the middle box's top: (sh - avatarH + 15) >>
                    // 1 equals the top plus 15 after halving.
                    GameApp.blackFont.drawString(g, slot.balanceText, sw - avatarW - 1, (sh - avatarH + 15) >> 1, 24);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), sw - avatarW + 15, (sh - avatarH - 15) >> 1, 24);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, sw - 1, (sh + avatarH - 15) >> 1, avatarW + 24, 24);
            } else if (slot.position == 4) {
                // Position 4: top-right
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, sw - 1 - (avatarW >> 1), 21 + (avatarH >> 1), 3);
                }
                
                if (this.phase == 1 && this.turnSeat == i) {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawRect(sw - avatarW - 1, 21, avatarW, avatarH);
                }
                
                if (drawAvatars) {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), sw - 1, 21, 24);
                    }
                    ByteUtils.drawFrame(g, sw - avatarW - 25, 21, 20,
                        ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    // 41 is the top row's 21 plus the same 20 px gap used for the balance on the
                    // bottom row.
                    GameApp.blackFont.drawString(g, slot.balanceText, sw - avatarW - 1, 41, 24);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), sw - avatarW + 15, 21, 24);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, sw - 1, avatarH + 21, avatarW + 24, 24);
            } else if (slot.position == 5) {
                // Position 5: top-left
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, 1, 21 + (avatarH >> 1), 6);
                }
                
                if (this.phase == 1 && this.turnSeat == i) {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawRect(1, 21, avatarW, avatarH);
                }
                
                if (drawAvatars) {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), 1, 21, 20);
                    }
                    ByteUtils.drawFrame(g, avatarW + 1, 21, 20,
                        ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    GameApp.blackFont.drawString(g, slot.balanceText, avatarW + 1, 41, 20);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), avatarW - 15, 21, 20);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, 1, avatarH + 21, avatarW + 24, 20);
            } else if (slot.position == 6) {
                // Position 6: left-middle
                if (slot.avatar != null) {
                    g.drawImage(slot.avatar, 1, (sh - 15) >> 1, 6);
                }
                
                if (this.phase == 1 && this.turnSeat == i) {
                    if (this.countdownTimer % 2 == 1) {
                        g.setColor(0xFF0000);
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    g.drawRect(1, (sh - avatarH - 15) >> 1, avatarW, avatarH);
                }
                
                if (drawAvatars) {
                    if (slot.ready == 1) {
                        g.drawImage(ImageCache2.getInstance().getImage(54), 1, (sh - avatarH - 15) >> 1, 20);
                    }
                    ByteUtils.drawFrame(g, avatarW + 1, (sh - avatarH - 15) >> 1, 20,
                        ImageCache2.getInstance().getImage(12), slot.level - 1, 9);
                    // The left-middle balance uses +25 where the right-middle one uses +15, so it
                    // sits about 5 px lower.
                    GameApp.blackFont.drawString(g, slot.balanceText, avatarW + 1, (sh - avatarH + 25) >> 1, 20);
                    if (slot.host) {
                        g.drawImage(ImageCache2.getInstance().getImage(55), avatarW - 15, (sh - avatarH - 15) >> 1, 20);
                    }
                }
                GameApp.blackFont.drawStringClipped(g, slot.name, 1, (sh + avatarH - 15) >> 1, avatarW + 24, 20);
            }
        }
    }

    /**
     * Paint each seat's panel at its seat position:
     *   - seat 1 (bottom-left): (50, sh - 40, HCENTER | BOTTOM)
     *   - seat 2 (bottom-right): (sw - 50, sh - 40, HCENTER | BOTTOM)
     *   - seat 3 (right-middle): (sw - 50, sh/2 - 20, HCENTER | VCENTER)
     *   - seat 4 (top-right): (sw - 50, 30, HCENTER | TOP)
     *   - seat 5 (top-left): (50, 30, HCENTER | TOP)
     *   - seat 6 (left-middle): (50, sh/2 - 20, HCENTER | VCENTER)
     */
    protected void paintPlayerAvatars(Graphics g) {
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        int count = this.seats.size();

        for (int i = 0; i < count; i++) {
            PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);

            // Each panel is anchored 50 px in from its side, so its distance from the edge does
            // not depend on screen width; positions outside 1 to 6 paint no panel.
            if (slot.position == 1) {
                slot.panel.paintLines(g, 50, sh - 40, 33);
            } else if (slot.position == 2) {
                slot.panel.paintLines(g, sw - 50, sh - 40, 33);
            } else if (slot.position == 3) {
                slot.panel.paintLines(g, sw - 50, (sh >> 1) - 20, 3);
            } else if (slot.position == 4) {
                slot.panel.paintLines(g, sw - 50, 30, 17);
            } else if (slot.position == 5) {
                slot.panel.paintLines(g, 50, 30, 17);
            } else if (slot.position == 6) {
                slot.panel.paintLines(g, 50, (sh >> 1) - 20, 3);
            }
        }
    }
}
