/*
 * Runs the client side of a card game board. It keeps the local player's sorted hand, the cards on
 * the table and the lead and partner seat indexes, draws them, and turns key and touch input into
 * moves sent through GameApp.gameSession with an action code. Server moves arrive in
 * onMoveReceived, which updates the table, the hand, the turn and the per-seat counters, then
 * recomputes card flags and soft keys. Seat index 0 stands for the local player, so a turnSeat of
 * 0 means it is this client's move. Card flag bit 0x1 marks a selected card and bit 0x4 marks a
 * card whose rank is already on the table; sortHand rebuilds cards with cleared flags, so any flag
 * must be set again after a sort.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.PlayerSlot;

// ================================================================
// Board screen for the "Tấn" card game
// ================================================================
public class CardTanBoardScreen extends GameBoardScreen {
    /**
     * The local player's cards. updateMenuItems keeps them sorted with the trump suit first, and
     * each card's flags carry selection (bit 0x1) and the table-rank match (bit 0x4).
     */
    private Vector hand;
    /**
     * Cursor into hand. Navigation wraps it within 0 to size - 1, and every
     * elementAt(selectedIndex) call assumes the hand is not empty.
     */
    private int selectedIndex;
    /**
     * True whenever partnerSeat is not 0, that is, when the local player is not the partner seat.
     * It chooses between the action 1/8 and the action 2/16 move sets in onSelect, onTimeout and
     * buildGameMenu.
     */
    private boolean isPartnerSeat;
    /**
     * Its suit decides which cards sortHand moves to the front and which cards count as trumps in
     * the beat check. sortHand reads it without a null check, so it must be set before any hand is
     * sorted.
     */
    private Card trumpCard;
    private int level;
    private String levelText = "";
    /**
     * Cards on the table in play order. An odd count means the last card is still unanswered, and
     * the beat check in onSelect relies on that.
     */
    private Vector playedCards;
    /**
     * Set by updateMenuItems when the hand, at 12 pixels per card, is wider than the screen.
     * Drawing, hit tests and paging then use scrollOffset, pageSize and pageCount.
     */
    private boolean scrollable;
    /**
     * Pixel shift of the scrolled hand, kept equal to 12 * pageSize * pageIndex.
     */
    private int scrollOffset;
    private int pageIndex;
    private int pageSize;
    private int pageCount;
    /**
     * Seat index of the partner. requestLeave sets it to the next active seat after leadSeat, and
     * a seat removal can set it from server data.
     */
    private int partnerSeat;
    private int leadSeat;
    /**
     * Move mode for the local player: 1 lets it play or pass on its turn, 2 lets it declare with
     * action 64, and 0 gives it no move.
     */
    private int phase5;
    /**
     * Set once the local player has declared, so hasDeclarable stops offering the declare key
     * until a later move clears it.
     */
    private boolean passed;

    public CardTanBoardScreen() {
        // Settings for this game type: no auto skip, and a 20-second turn with a warning threshold
        // of 7000 ms. The constructor also starts with an empty hand and table.
        this.autoSkip = false;
        this.gameType = 13;
        this.turnTimeMs = 20000;
        this.warningThreshold = 7000;
        this.hand = new Vector();
        this.playedCards = new Vector();
    }

    /**
     * Besides the base reset, moves the cursor back to the first card and disables items 5, 6 and
     * 7 of the lobby menu.
     */
    @Override
    public final void resetState() {
        super.resetState();
        this.selectedIndex = 0;
        this.lobbyMenu.setItemEnabled(5, false);
        this.lobbyMenu.setItemEnabled(6, false);
        this.lobbyMenu.setItemEnabled(7, false);
    }

    /**
     * After the base round reset, clears the table, the paging position and the declared flag.
     * Hand, trump, lead and partner are not touched here.
     */
    @Override
    public final void onRoundSetup() {
        super.resetRound();
        this.selectedIndex = 0;
        this.playedCards = new Vector();
        this.scrollOffset = 0;
        this.pageIndex = 0;
        this.passed = false;
    }

    public static void clearInstance() {
    }

    /**
     * Sorts a hand in place in two passes: an exchange sort on copies of the cards, then a move of
     * the trump-suit cards to the front that keeps their order. The copies are built with flags 0,
     * so selection and rank-match marks are dropped and the vector ends up holding new Card
     * objects.
     */
    private void sortHand(Vector vector) {
        int size = vector.size();
        Vector sorted = new Vector();
        for (int i = 0; i < size; i++) {
            Card card = (Card) vector.elementAt((int) i);
            sorted.addElement(new Card(card.rank, card.suit, (byte) 0));
        }
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                Card card2 = (Card) sorted.elementAt((int) i);
                Card card3 = (Card) sorted.elementAt((int) j);
                // Rank order is shifted by one, with rank 12 counted lowest
                int shifted2 = card2.rank + 1;
                // The key is order * 4 + suit. For example, rank 12 of suit 2 gets key 0 * 4 + 2 =
                // 2, and rank 0 of suit 1 gets key 1 * 4 + 1 = 5, so the rank-12 card sorts first.
                int order2 = ((shifted2 <= 12) ? shifted2 : 0) ^ 0;
                int shifted3 = card3.rank + 1;
                // Swapping whenever the earlier key is larger leaves the list in ascending key
                // order once the double loop ends.
                if (order2 * 4 + card2.suit > (((shifted3 <= 12) ? shifted3 : 0) ^ 0) * 4 + card3.suit) {
                    sorted.setElementAt(card3, i);
                    sorted.setElementAt(card2, j);
                }
            }
        }
        Vector remaining = sorted;
        // remaining is the same vector as sorted. The caller's vector is emptied so it can be
        // refilled in the final order.
        vector.removeAllElements();
        // Trump cards first, then the rest
        int k = 0;
        // Removing at k shifts the next card into position k, so k only advances when the card
        // stays.
        while (k < remaining.size()) {
            Card card4 = (Card) remaining.elementAt((int) k);
            if (card4.suit == this.trumpCard.suit) {
                vector.addElement(card4);
                remaining.removeElementAt(k);
            } else {
                k++;
            }
        }
        // Only non-trump cards are left here, still in key order, and they go after the trumps.
        int size2 = remaining.size();
        for (int l = 0; l < size2; l++) {
            vector.addElement((Card) remaining.elementAt((int) l));
        }
    }

    /**
     * Before the base class closes the list, shows a bubble over the winner when statusCode is 3.
     * It then re-sorts the card bytes each seat carries into the same order as the local hand.
     */
    @Override
    public final void onListClose() {
        if (this.statusCode == 3) {
            PlayerSlot winnerSeat = getWinnerSeat();
            if (winnerSeat != null) {
                showSeatBubble(winnerSeat, "Tới trắng!");
            }
        }
        int size = this.seats.size();
        for (int i = 0; i < size; i++) {
            PlayerSlot playerSlot = (PlayerSlot) this.seats.elementAt((int) i);
            // Seats with no data or an empty array are skipped. Only non-empty byte arrays are
            // decoded, sorted and written back.
            if (playerSlot.data != null && playerSlot.data.length > 0) {
                Vector<Card> vector = Card.fromBytes(playerSlot.data);
                this.sortHand(vector);
                playerSlot.data = Card.toBytes(vector);
            }
        }
        super.onListClose();
    }

    /**
     * When the clock runs out on the local player's own move, sends the default move for the
     * current mode. In mode 1 that is a pass with no card (action 8 or 16); in mode 2 it is a
     * declined declaration (action 64 with byte 0).
     */
    @Override
    public final void onTimeout() {
        // A spectator (friendIndex not -1), a move already sent, another seat's turn, or any phase
        // other than 1 makes the timeout do nothing.
        if (GameBoardScreen.friendIndex != -1 || this.actionPending || this.turnSeat != 0 || this.phase != 1) {
            return;
        }
        // actionPending blocks further input and makes buildGameMenu show the waiting label until
        // a server move clears it. Stopping the timer prevents a second timeout.
        this.actionPending = true;
        this.timerRunning = false;
        if (this.phase5 == 1) {
            if (this.isPartnerSeat) {
                GameApp.gameSession.sendBytesWithIndex(8, new byte[0], this.lastSeat);
            } else {
                GameApp.gameSession.sendBytesWithIndex(16, new byte[0], this.lastSeat);
            }
        } else if (this.phase5 == 2) {
            GameApp.gameSession.sendBytesWithIndex(64, new byte[]{0}, this.lastSeat);
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Draws the board below a 20-pixel top band: seats, per-seat counter badges, the table, a
     * level box with the trump card, the hand while freshRound is set, and a spinner on the local
     * player's turn. The clip is set back to the full screen at the end.
     */
    @Override
    public final void paintBoard(Graphics graphics) {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        graphics.setClip(0, 20, screenWidth, screenHeight - 20);
        this.paintSeats(graphics, false);
        int size = this.seats.size();
        for (int i = 0; i < size; i++) {
            int[] seatLayout = this.getSeatLayout(i);
            PlayerSlot playerSlot = (PlayerSlot) this.seats.elementAt((int) i);
            // A badge is drawn only for active seats (ready 2) whose data is the single-byte
            // counter that addScore adjusts. Seat 0 gets one only when the client is a spectator.
            if ((i > 0 || GameBoardScreen.friendIndex != -1) && playerSlot.ready == 2 && playerSlot.data != null && playerSlot.data.length == 1) {
                // layout[2] picks the side. A value of 0 puts the 16-pixel badge 4 pixels right of
                // the seat anchor; any other value puts it 20 pixels to the left.
                int x = (seatLayout[2] == 0) ? (seatLayout[0] + 4) : (seatLayout[0] - 20);
                int y = seatLayout[1];
                graphics.setColor(16031663);
                graphics.fillArc(x, y, 16, 16, 0, 360);
                graphics.setColor(2105376);
                graphics.drawArc(x, y, 16, 16, 0, 360);
                GameApp.blackFont.drawString(graphics, playerSlot.data[0] + "", x + 8, y + 10, 3);
            }
        }
        this.paintTable(graphics);
        graphics.setColor(9093375);
        graphics.fillRect(-2, 18, 30, 30);
        graphics.setColor(2105376);
        graphics.drawRect(-2, 18, 30, 30);
        GameApp.blackFont.drawString(graphics, this.levelText, 27, 37, 24);
        // The card is drawn at negative offsets, so only the part up to x 20 and y 40 falls on
        // screen, inside the level box corner.
        this.trumpCard.draw(graphics, -Card.cardWidth + 20, -Card.cardHeight + 40, false);
        if (this.freshRound) {
            this.paintHand(graphics);
        }
        if (this.phase == 1 && this.turnSeat == 0 && GameBoardScreen.friendIndex == -1) {
            this.paintSpinner(graphics);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Lays out table cards in pairs that share one column. Even indexes sit 20 pixels above odd
     * ones, and x moves 12 pixels right after each odd index.
     */
    private void paintTable(Graphics graphics) {
        int screenWidth = getScreenWidth();
        int tableY = (getScreenHeight() - Card.cardHeight >> 1);
        int size = this.playedCards.size();
        // columns is size / 2 rounded up; for example, 5 cards make 3 columns.
        int columns = size / 2;
        if (size % 2 == 1) {
            ++columns;
        }
        // When the spread fits, it is centred. For example, with screen width 240, card width 30
        // and 3 columns, the spread is 24 + 30 = 54 and the first column starts at (240 - 54) >> 1
        // = 93.
        int cardX = (12 * (columns - 1) + Card.cardWidth < screenWidth) ? (screenWidth - 12 * (columns - 1) - Card.cardWidth >> 1) : (screenWidth - (12 * (columns - 1) - Card.cardWidth));
        for (int i = 0; i < size; ++i) {
            int cardY;
            if (i % 2 == 0) {
                cardY = tableY - 20;
            } else {
                cardY = tableY;
            }
            ((Card) this.playedCards.elementAt((int) i)).draw(graphics, cardX, cardY, false);
            if (i % 2 == 1) {
                cardX += 12;
            }
        }
    }

    private void paintHand(Graphics graphics) {
        if (!this.scrollable) {
            Card.drawSide(graphics, 1, this.hand, this.selectedIndex);
            return;
        }
        // The hand's y position uses the same rule as the touch test in onPointerPressed; the two
        // must change together or taps will miss the cards.
        int screenHeight = getScreenHeight();
        int handY;
        // On tall screens (more than three card heights plus 40), the hand sits 20 pixels above
        // the bottom. On shorter screens it sits 5 pixels below the bottom edge of a vertically
        // centred card.
        if (screenHeight - 40 > 3 * Card.cardHeight) {
            handY = screenHeight - 20 - Card.cardHeight;
        } else {
            handY = (screenHeight + Card.cardHeight >> 1) + 5;
        }
        int size = this.hand.size();
        // Cards are 12 pixels apart starting at -scrollOffset, so the current page begins at x 0.
        // The card at selectedIndex is drawn with the selected argument set.
        for (int i = 0; i < size; ++i) {
            final Card card;
            (card = (Card) this.hand.elementAt(i)).draw(graphics, -this.scrollOffset + i * 12, handY, i == this.selectedIndex);
        }
    }

    /**
     * Re-sorts the hand after it changes and recomputes paging. Sorting replaces every card with a
     * flag-free copy, so no card stays selected, and the cursor moves to the first card of the
     * current page, or to 0 when the hand fits.
     */
    private void updateMenuItems() {
        this.sortHand(this.hand);
        final int size = this.hand.size();
        for (int i = 0; i < size; ++i) {
            final Card card;
            (card = (Card) this.hand.elementAt(i)).flags &= 0xFFFFFFFE;
        }
        // Example: a screen width of 176 gives pageSize 14. Twenty cards need 240 pixels, so
        // pageCount is 2, and on page 1 the cursor is 14 and scrollOffset is 168.
        if (size * 12 > getScreenWidth()) {
            this.scrollable = true;
            this.pageSize = getScreenWidth() / 12;
            if (size % this.pageSize == 0) {
                this.pageCount = size / this.pageSize;
            } else {
                this.pageCount = size / this.pageSize + 1;
            }
            // Clamping keeps the page valid after the hand shrinks. The cursor is clamped as well,
            // for a short last page.
            if (this.pageIndex >= this.pageCount) {
                this.pageIndex = this.pageCount - 1;
            }
            this.selectedIndex = this.pageSize * this.pageIndex;
            if (this.selectedIndex >= size) {
                this.selectedIndex = size - 1;
            }
            this.scrollOffset = 12 * this.pageSize * this.pageIndex;
        } else {
            this.scrollable = false;
            this.scrollOffset = 0;
            this.pageIndex = 0;
            this.selectedIndex = 0;
        }
    }

    /**
     * Handles soft-key commands after the base class, when no overlay is shown. Command 0 selects
     * the card under the cursor, 1 deselects it, and 2 and 3 move the cursor left and right with
     * wrap-around. All of them need the turn to have started and no move pending.
     */
    @Override
    public final void onSoftKey(int cmdIndex) {
        super.onSoftKey(cmdIndex);
        if (!this.hasActiveOverlay()) {
            // This check guards the elementAt(selectedIndex) calls below.
            if (this.hand == null || this.hand.size() == 0) {
                return;
            }
            switch (cmdIndex) {
                case 1: {
                    if (this.turnStarted && !this.actionPending) {
                        final Card card;
                        if (((card = (Card) this.hand.elementAt(this.selectedIndex)).flags & 0x1) == 0x1) {
                            card.flags &= 0xFFFFFFFE;
                        }
                        this.refreshSoftKeys();
                        break;
                    }
                    return;
                }
                case 0: {
                    if (this.turnStarted && !this.actionPending) {
                        final Card card;
                        if (((card = (Card) this.hand.elementAt(this.selectedIndex)).flags & 0x1) == 0x0) {
                            card.flags |= 0x1;
                        }
                        this.refreshSoftKeys();
                        break;
                    }
                    return;
                }
                case 2: {
                    if (this.turnStarted && !this.actionPending) {
                        final int size = this.hand.size();
                        // Moving clears every selection, so a card has to be selected again at its
                        // new position.
                        for (int i = 0; i < size; ++i) {
                            final Card card;
                            (card = (Card) this.hand.elementAt(i)).flags &= 0xFFFFFFFE;
                        }
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.hand.size() - 1;
                        }
                        // Example: with pageSize 14, cursor 13 is on page 0 with scrollOffset 0,
                        // while wrapping from 0 to the last of 20 cards moves to page 1 with
                        // scrollOffset 168.
                        if (this.scrollable) {
                            this.pageIndex = this.selectedIndex / this.pageSize;
                            this.scrollOffset = 12 * this.pageSize * this.pageIndex;
                        }
                        GameApp.resetRepaintTimer();
                        // This case repaints and returns by itself; cases 0, 1 and 3 break out to
                        // the shared repaint below.
                        return;
                    }
                    return;
                }
                case 3: {
                    if (this.turnStarted && !this.actionPending) {
                        final int size2 = this.hand.size();
                        for (int j = 0; j < size2; ++j) {
                            final Card card;
                            (card = (Card) this.hand.elementAt(j)).flags &= 0xFFFFFFFE;
                        }
                        ++this.selectedIndex;
                        if (this.selectedIndex > this.hand.size() - 1) {
                            this.selectedIndex = 0;
                        }
                        if (this.scrollable) {
                            this.pageIndex = this.selectedIndex / this.pageSize;
                            this.scrollOffset = 12 * this.pageSize * this.pageIndex;
                            break;
                        }
                        break;
                    }
                    return;
                }
                default:
                    return;
            }
            GameApp.resetRepaintTimer();
        }
    }

    /**
     * Turns a tap in the hand row into a cursor move and a selection. Tapping the selected card
     * again deselects it, and tapping any other card clears all selections and selects that one.
     * The base handler runs afterwards in every case.
     */
    @Override
    public final void onPointerPressed(final int x, final int y) {
        if (!this.hasActiveOverlay()) {
            final int screenHeight = this.getScreenHeight();
            final int size = this.hand.size();
            int handTop;
            if (screenHeight - 40 > 3 * Card.cardHeight) {
                handTop = screenHeight - 20 - Card.cardHeight;
            } else {
                handTop = (screenHeight + Card.cardHeight >> 1) + 5;
            }
            // Taps count only once the turn has started, within the card row's height, and above
            // the bottom 20 pixels.
            if (this.turnStarted && size > 0 && y >= handTop && y <= handTop + Card.cardHeight && y <= screenHeight - 20) {
                int hit = 0;
                int touchedIndex = 0;
                if (!this.scrollable) {
                    final int[] horizontalLayout;
                    // Card.horizontalLayout returns the step between cards in [0] and the first
                    // card's x in [1]. A step of 0 means only one card area, at [1], is tested,
                    // and the index stays 0.
                    if ((horizontalLayout = Card.horizontalLayout(size))[0] == 0) {
                        if (x >= horizontalLayout[1] && x <= horizontalLayout[1] + Card.cardWidth) {
                            hit = 1;
                        }
                    } else if ((touchedIndex = (x - horizontalLayout[1]) / horizontalLayout[0]) >= 0 && touchedIndex < size - 1) {
                        // Every card but the last is hit over one step of width. For example, step
                        // 12 and start 10 put x 40 on index (40 - 10) / 12 = 2.
                        hit = 1;
                    } else if (touchedIndex >= size - 1 && x <= horizontalLayout[1] + (size - 1) * horizontalLayout[0] + Card.cardWidth) {
                        // The last card is hit over its full card width.
                        hit = 1;
                        touchedIndex = size - 1;
                    }
                } else if ((touchedIndex = (x + this.scrollOffset) / 12) >= 0 && touchedIndex < size - 1) {
                    // In scroll mode the step is 12 and the tap is shifted by scrollOffset; with
                    // offset 168, x 30 gives index (30 + 168) / 12 = 16.
                    hit = 1;
                } else if (touchedIndex >= size - 1 && x <= -this.scrollOffset + (size - 1) * 12 + Card.cardWidth) {
                    hit = 1;
                    touchedIndex = size - 1;
                }
                // The card and the index are read before the cursor moves, so the deselect branch
                // fires only on a second tap on the same card.
                final Card card = (Card) this.hand.elementAt(this.selectedIndex);
                final int selectedIndex = this.selectedIndex;
                if (hit != 0) {
                    this.selectedIndex = touchedIndex;
                    if ((card.flags & 0x1) == 0x1 && selectedIndex == this.selectedIndex) {
                        card.flags &= 0xFFFFFFFE;
                    } else {
                        final int size2 = this.hand.size();
                        for (int i = 0; i < size2; ++i) {
                            final Card card2;
                            (card2 = (Card) this.hand.elementAt(i)).flags &= 0xFFFFFFFE;
                        }
                        final Card card3;
                        (card3 = (Card) this.hand.elementAt(this.selectedIndex)).flags |= 0x1;
                    }
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
            }
        }
        super.onPointerPressed(x, y);
    }

    /**
     * Acts on the centre key for the local player. In mode 1 it sends a play or a pass, and only
     * on its own turn; in mode 2 it sends a declaration, even out of turn. A refused play shows a
     * bubble over seat 0 and leaves the move state and soft keys unchanged.
     */
    @Override
    protected final synchronized void onSelect() {
        super.onSelect();
        if (this.centerCmd != -1 && GameBoardScreen.friendIndex == -1 && !this.actionPending && this.phase5 != 0 && this.phase == 1) {
            if (this.phase5 == 1 && this.turnSeat != 0) {
                return;
            }
            final Card selectedCard = this.getSelectedCard();
            int numFlag = 1;
            if (this.phase5 == 1) {
                // In this branch, no selected card sends action 8. A card is accepted when the
                // table is empty or the card carries bit 0x4 (its rank is already on the table),
                // and it is then sent as action 1 with its index.
                if (this.isPartnerSeat) {
                    if (selectedCard == null) {
                        this.actionPending = true;
                        this.timerRunning = false;
                        GameApp.gameSession.sendBytesWithIndex(8, new byte[0], this.lastSeat);
                    } else if (this.playedCards.size() == 0 || (selectedCard.flags & 0x4) > 0) {
                        this.actionPending = true;
                        this.timerRunning = false;
                        GameApp.gameSession.sendBytesWithIndex(1, new byte[]{(byte) selectedCard.getIndex()}, this.lastSeat);
                    } else {
                        numFlag = 0;
                        this.showSeatBubble((PlayerSlot) this.seats.elementAt(0), "Đánh bài không hợp lệ!");
                    }
                } else if (selectedCard == null) {
                    this.actionPending = true;
                    this.timerRunning = false;
                    GameApp.gameSession.sendBytesWithIndex(16, new byte[0], this.lastSeat);
                } else {
                    boolean beats = false;
                    // A card can only answer an odd-sized table, where the last card is
                    // unanswered. With an even count, beats stays false and the play is refused.
                    if (this.playedCards.size() % 2 != 0) {
                        final Card card = (Card) this.playedCards.elementAt(this.playedCards.size() - 1);
                        // Rank order is shifted by one, with rank 12 counted lowest
                        int selectedRank = selectedCard.rank + 1;
                        if (selectedRank > 12) {
                            selectedRank = 0;
                        }
                        int lastRank = card.rank + 1;
                        if (lastRank > 12) {
                            lastRank = 0;
                        }
                        // Against a trump, only a higher trump beats. Against another suit, a
                        // higher card of that suit or any trump beats. For example, a selected
                        // rank 0 (order 1) beats a same-suit rank 12 (order 0), but not the other
                        // way round.
                        if (card.suit == this.trumpCard.suit) {
                            beats = (selectedCard.suit == card.suit && selectedRank > lastRank);
                        } else {
                            beats = ((selectedCard.suit == card.suit && selectedRank > lastRank) || selectedCard.suit == this.trumpCard.suit);
                        }
                    }
                    if (beats) {
                        this.actionPending = true;
                        this.timerRunning = false;
                        GameApp.gameSession.sendBytesWithIndex(2, new byte[]{(byte) selectedCard.getIndex()}, this.lastSeat);
                    } else {
                        numFlag = 0;
                        this.showSeatBubble((PlayerSlot) this.seats.elementAt(0), "Đánh bài không hợp lệ!");
                    }
                }
            } else if (this.phase5 == 2) {
                // In mode 2, the move is locked only while it is the local player's turn, but
                // passed is set and action 64 with byte 1 is sent either way.
                if (this.turnSeat == 0) {
                    this.actionPending = true;
                    this.timerRunning = false;
                }
                this.passed = true;
                GameApp.gameSession.sendBytesWithIndex(64, new byte[]{1}, this.lastSeat);
            }
            if (numFlag != 0) {
                this.refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
    }

    /**
     * During play with a scrolling hand, steps to the next page and wraps after the last one (with
     * 2 pages: 0, 1, 0). The cursor jumps to the page's first card, clamped to the hand.
     */
    @Override
    protected final synchronized void onBackKey() {
        super.onBackKey();
        if (this.phase == 1 && GameBoardScreen.friendIndex == -1 && this.scrollable) {
            ++this.pageIndex;
            if (this.pageIndex == this.pageCount) {
                this.pageIndex = 0;
            }
            this.selectedIndex = this.pageSize * this.pageIndex;
            if (this.selectedIndex >= this.hand.size()) {
                this.selectedIndex = this.hand.size() - 1;
            }
            this.scrollOffset = 12 * this.pageSize * this.pageIndex;
            GameApp.resetRepaintTimer();
        }
    }

    /**
     * Returns the first card with selection bit 0x1, or null when none is set. onSelect and
     * buildGameMenu treat null as a pass.
     */
    private Card getSelectedCard() {
        int size = this.hand.size();
        for (int i = 0; i < size; ++i) {
            Card card;
            if (((card = (Card) this.hand.elementAt(i)).flags & 0x1) == 0x1) {
                return card;
            }
        }
        return null;
    }

    /**
     * Applies a move the server broadcast for seatId; action selects the kind and data carries its
     * payload. Every non-null move resets the clock to 20 seconds, stores lastSeat for the next
     * send, and ends by refreshing the soft keys and repainting.
     */
    @Override
    public final void onMoveReceived(int seatId, int action, byte[] data, int lastSeat) {
        if (data == null) {
            return;
        }
        this.lastSeat = lastSeat;
        this.countdownTimer = 20;
        this.countdownMs = 20000;
        this.turnTimeMs = 20000;
        // Action 1 puts the card byte data[0] on the table and passes the turn to partnerSeat.
        // Action 2 does the same but returns the turn to leadSeat.
        if (action == 1) {
            this.turnSeat = this.partnerSeat;
            final Card card = new Card(data[0]);
            this.playedCards.addElement(card);
            // The local player's own card leaves the hand and input is enabled again. For another
            // seat, that seat's badge counter drops by one.
            if (GameApp.userInfo.id == seatId) {
                Card.removeCard(card, this.hand);
                this.updateMenuItems();
                this.timerRunning = true;
                this.actionPending = false;
            } else {
                this.addScore(this.indexOfSeat(seatId), -1);
            }
            // Re-marks the hand cards whose rank is now on the table.
            this.resetTurnTimer();
            // A findFreeSeat result of 0 means the local player is the extra seat outside the
            // lead, the partner and the partner's opposite, so it switches to declaring (mode 2).
            if (this.findFreeSeat() == 0) {
                this.phase5 = 2;
            }
        } else if (action == 2) {
            this.turnSeat = this.leadSeat;
            final Card card2 = new Card(data[0]);
            this.playedCards.addElement(card2);
            if (GameApp.userInfo.id == seatId) {
                Card.removeCard(card2, this.hand);
                this.updateMenuItems();
                this.timerRunning = true;
                this.actionPending = false;
            } else {
                this.addScore(this.indexOfSeat(seatId), -1);
            }
            this.resetTurnTimer();
            if (this.findFreeSeat() == 0) {
                this.phase5 = 2;
            }
        } else if (action == 8) {
            // Action 8: data holds a 4-byte user id that becomes both the lead and the turn. If
            // that id is the local player, it enters mode 1.
            this.timerRunning = true;
            this.actionPending = false;
            this.leadSeat = this.indexOfSeat(ByteUtils.readInt(data));
            this.turnSeat = this.leadSeat;
            if (this.turnSeat == 0) {
                this.phase5 = 1;
            }
            this.passed = false;
        } else if (action == 16) {
            // Action 16 cuts the clock to 5 seconds and gives the turn to the seat whose id is in
            // data. The local player then gets mode 2; for any other seat the local mode becomes
            // 0.
            this.countdownTimer = 5;
            this.countdownMs = 5000;
            this.turnTimeMs = 5000;
            this.timerRunning = true;
            this.actionPending = false;
            this.turnSeat = this.indexOfSeat(ByteUtils.readInt(data));
            if (this.turnSeat == 0) {
                this.phase5 = 2;
            } else {
                this.phase5 = 0;
            }
        } else if (action == 32) {
            // Action 32 settles a round. data holds the result byte, the level, score deltas for
            // the lead, the partner and the extra seat, a count of new cards and then those card
            // bytes, so it needs at least 6 + count bytes.
            this.timerRunning = true;
            this.actionPending = false;
            // With result 0, and seatId being the local player, every table card goes into the
            // hand before the table is cleared.
            if (data[0] == 0 && seatId == GameApp.userInfo.id) {
                int size = this.playedCards.size();
                for (int i = 0; i < size; i++) {
                    this.hand.addElement(this.playedCards.elementAt(i));
                }
                this.updateMenuItems();
            }
            this.passed = false;
            this.playedCards.removeAllElements();
            this.resetTurnTimer();
            this.level = data[1];
            this.levelText = String.valueOf(this.level);
            byte leadDelta = data[2];
            byte partnerDelta = data[3];
            byte otherDelta = data[4];
            byte dealtCount = data[5];
            if (dealtCount > 0) {
                for (int i = 0; i < dealtCount; i++) {
                    this.hand.addElement(new Card(data[i + 6]));
                }
                this.updateMenuItems();
            }
            // The deltas use the old lead and partner, before they move below. findFreeSeat may
            // return -1, which addScore ignores.
            this.addScore(this.leadSeat, leadDelta);
            this.addScore(this.partnerSeat, partnerDelta);
            this.addScore(findFreeSeat(), otherDelta);
            // Result 1 makes the partner the new lead. Otherwise the lead moves to the next active
            // seat after the partner, and requestLeave then derives the new partner and mode from
            // that lead.
            if (data[0] == 1) {
                this.showSeatBubble((PlayerSlot) this.seats.elementAt(this.partnerSeat), "Thủ thành công");
                this.turnSeat = this.partnerSeat;
                this.leadSeat = this.partnerSeat;
                this.requestLeave();
            } else {
                this.showSeatBubble((PlayerSlot) this.seats.elementAt(this.partnerSeat), "Thủ thất bại");
                this.leadSeat = this.nextActiveSeat(this.partnerSeat);
                this.turnSeat = this.leadSeat;
                this.requestLeave();
            }
        } else if (action == 64) {
            // Action 64 with byte 1 makes the declaring seat both turn and lead and recomputes the
            // mode from the current partnerSeat; a resulting mode 2 is turned into mode 1. A byte
            // of 0 only re-enables input.
            this.timerRunning = true;
            this.actionPending = false;
            if (data[0] == 1) {
                this.turnSeat = this.indexOfSeat(seatId);
                this.leadSeat = this.turnSeat;
                this.returnToLobby();
                this.passed = false;
                if (this.phase5 == 2) {
                    this.phase5 = 1;
                }
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Adds delta to the one-byte counter of another active seat. The local player, inactive seats,
     * an index of -1 or past the list, and seats whose data is not exactly one byte are left
     * alone. The sum is cast to byte, so 5 + -1 gives 4 and 127 + 1 wraps to -128.
     */
    private void addScore(int seat, int delta) {
        if (seat == -1 || seat >= this.seats.size()) return;
        PlayerSlot playerSlot = (PlayerSlot) this.seats.elementAt(seat);
        if (playerSlot == null || playerSlot.id == GameApp.userInfo.id || playerSlot.ready != 2) {
            return;
        }
        if (playerSlot.data == null || playerSlot.data.length != 1) {
            return;
        }
        playerSlot.data[0] = (byte) (playerSlot.data[0] + delta);
    }

    /**
     * Clears bit 0x4 on every hand card. It then sets the bit again only in modes 1 or 2, with
     * isPartnerSeat set and cards on the table.
     */
    private void resetTurnTimer() {
        int size = this.hand.size();
        for (int i = 0; i < size; i++) {
            Card card;
            ((Card) (card = (Card) this.hand.elementAt(i))).flags &= 0xFFFFFFFB;
        }
        // Mark hand cards whose rank matches a card already on the table
        if (this.phase5 > 0 && this.isPartnerSeat && this.playedCards.size() > 0) {
            int size2 = this.playedCards.size();
            for (int i = 0; i < size; i++) {
                Card card2 = (Card) this.hand.elementAt(i);
                // The inner loop stops at the first matching rank, since one match is enough to
                // mark the card.
                for (int j = 0; j < size2; j++) {
                    Card card3 = (Card) this.playedCards.elementAt(j);
                    if (card2.rank == card3.rank) {
                        card2.flags |= 0x4;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks forward from seat, wrapping at seats.size(), and returns the first seat with ready 2.
     * For 4 seats starting at 3, it checks 0, 1, 2 and then 3; if none is active, the loop ends
     * back on the starting seat and returns it.
     */
    private int nextActiveSeat(int seat) {
        int nSeats = this.seats.size();
        for (int i = 0; i < nSeats; i++) {
            final PlayerSlot playerSlot;
            if (++seat == nSeats) {
                seat = 0;
            }
            if ((playerSlot = (PlayerSlot) this.seats.elementAt(seat)).ready == 2) {
                return seat;
            }
        }
        return seat;
    }

    /**
     * Finds the active seat whose position is two places across from the given seat. It returns -1
     * with fewer than 4 active seats, an index past the list, or no match. Positions above 4 wrap
     * modulo 4: 3 maps to 1 and 4 maps to 2, while 2 maps to 4 and 1 maps to 3.
     */
    private int findOppositeSeat(int seat) {
        if (this.countActiveSeats() < 4 || seat >= this.seats.size()) {
            return -1;
        }
        final PlayerSlot playerSlot;
        int oppositePosition = (playerSlot = (PlayerSlot) this.seats.elementAt(seat)).position + 2;
        if (oppositePosition > 4) {
            oppositePosition %= 4;
        }
        int nSeats = this.seats.size();
        for (int i = 0; i < nSeats; i++) {
            final PlayerSlot playerSlot2;
            if ((playerSlot2 = (PlayerSlot) this.seats.elementAt(i)).ready == 2 && playerSlot2.position == oppositePosition) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first seat that is not the lead, the partner or the partner's opposite and whose
     * ready value is not 3. It returns -1 with fewer than 3 active seats or when no seat
     * qualifies. Callers compare the result with 0 to ask whether the local player is that seat.
     */
    private int findFreeSeat() {
        final int oppositeSeat = this.findOppositeSeat(this.partnerSeat);
        int countActiveSeats;
        if ((countActiveSeats = this.countActiveSeats()) < 3) {
            return -1;
        }
        for (int i = 0; i < this.seats.size(); ++i) {
            if (i != this.leadSeat && i != this.partnerSeat && i != oppositeSeat) {
                final PlayerSlot playerSlot;
                if ((playerSlot = (PlayerSlot) this.seats.elementAt(i)).ready != 3) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * After the base start, a playing client takes the current turn seat as the lead and derives
     * the partner and the mode from it; a spectator only refreshes its keys.
     */
    @Override
    public final void onEnterGame() {
        super.startGame();
        if (GameBoardScreen.friendIndex == -1) {
            this.leadSeat = this.turnSeat;
            this.requestLeave();
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Sets the mode from partnerSeat. It is mode 0 when the local player sits opposite the
     * partner. Otherwise it is mode 1, with isPartnerSeat true unless the partner is seat 0, and
     * mode 2 when the partner is another seat and the turn is not the local player's. With fewer
     * than 4 active seats, findOppositeSeat returns -1, so mode 0 never comes from here.
     */
    private void returnToLobby() {
        if (this.findOppositeSeat(this.partnerSeat) == 0) {
            this.phase5 = 0;
            return;
        }
        this.phase5 = 1;
        if (this.partnerSeat == 0) {
            this.isPartnerSeat = false;
        } else {
            this.isPartnerSeat = true;
            if (this.turnSeat != 0) {
                this.phase5 = 2;
            }
        }
    }

    /**
     * Derives partnerSeat as the next active seat after leadSeat and then the local mode, so
     * leadSeat must be set before calling it.
     */
    private void requestLeave() {
        this.partnerSeat = this.nextActiveSeat(this.leadSeat);
        this.returnToLobby();
    }

    /**
     * Chooses the soft keys. Spectators or an empty hand get only the menu key, and a pending move
     * gets a waiting label. In mode 1 on its own turn, the centre label matches what onSelect
     * would send: with isPartnerSeat, a card means action 1 and none means action 8; otherwise
     * action 2 or 16. The declare key appears when hasDeclarable allows it, and the middle key
     * appears only when the hand scrolls.
     */
    @Override
    public final void buildGameMenu() {
        if (GameBoardScreen.friendIndex != -1 || this.hand.size() == 0) {
            super.setSoftKeys(3, -1, "Menu", "");
            return;
        }
        if (this.actionPending) {
            super.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
            return;
        }
        int centerKey = -1;
        String centerLabel = "";
        if (this.turnSeat == 0) {
            if (this.phase5 == 1) {
                centerKey = 1;
                if (this.isPartnerSeat) {
                    centerLabel = ((this.getSelectedCard() != null) ? "Tấn" : "Bỏ");
                } else {
                    centerLabel = ((this.getSelectedCard() != null) ? "Thủ" : "Ôm");
                }
            } else if (this.hasDeclarable()) {
                centerKey = 1;
                centerLabel = "ĐK Tấn";
            }
        } else if (this.hasDeclarable()) {
            centerKey = 1;
            centerLabel = "ĐK Tấn";
        }
        super.setSoftKeysWithCenter(1, this.scrollable ? 1 : -1, centerKey, "Menu", this.scrollable ? "Tiếp" : "", centerLabel);
    }

    /**
     * True only in mode 2, before the local player has declared, while some card carries the
     * rank-match bit 0x4.
     */
    private boolean hasDeclarable() {
        if (this.phase5 == 2 && !this.passed) {
            int size = this.hand.size();
            for (int i = 0; i < size; i++) {
                Card card;
                if (((card = (Card) this.hand.elementAt(i)).flags & 0x4) == 0x4) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onRoundEnd() {
        super.prepareNextRound();
        if (this.phase == 1) {
            this.selectedIndex = 0;
            // For a game in progress, stateData holds the level, the trump card byte, the lead and
            // partner user ids as 4-byte ints at offsets 2 and 6, a table card count at offset 10,
            // and the card bytes from offset 11.
            if (this.stateData != null) {
                this.playedCards = new Vector();
                if (this.stateData.length > 0) {
                    this.level = this.stateData[0];
                    this.levelText = String.valueOf(this.level);
                    this.trumpCard = new Card(this.stateData[1]);
                    this.leadSeat = this.indexOfSeat(ByteUtils.readInt(this.stateData, 2));
                    this.partnerSeat = this.indexOfSeat(ByteUtils.readInt(this.stateData, 6));
                    byte count = this.stateData[10];
                    for (int i = 0; i < count; ++i) {
                        // Each table byte packs rank * 4 + suit; for example, 27 decodes to rank 6
                        // and suit 3.
                        final Card card = new Card((byte) (this.stateData[i + 11] / 4), (byte) (this.stateData[i + 11] % 4), (byte) 0);
                        this.playedCards.addElement(card);
                    }
                }
            }
        }
        // Before play, a seated client reads the level, the trump and its hand from its own seat's
        // data, which must hold more than one byte. A spectator takes the level and the trump from
        // stateData and keeps an empty hand.
        if (this.phase == 0) {
            if (GameBoardScreen.friendIndex == -1) {
                final PlayerSlot playerSlot;
                if ((playerSlot = (PlayerSlot) this.seats.elementAt(0)).data != null && playerSlot.data.length > 1) {
                    this.level = playerSlot.data[0];
                    this.levelText = String.valueOf(this.level);
                    this.trumpCard = new Card(playerSlot.data[1]);
                    // Hand card bytes start at offset 2, after the level and trump bytes.
                    this.hand = Card.fromBytesRange(playerSlot.data, 2, playerSlot.data.length - 2);
                    this.updateMenuItems();
                }
            } else {
                this.level = this.stateData[0];
                this.levelText = String.valueOf(this.level);
                this.trumpCard = new Card(this.stateData[1]);
                this.hand.removeAllElements();
            }
        }
    }

    /**
     * Looks the seat up before the base class removes it, so its ready value is still known. When
     * an active seat leaves during phase 1, data is read as three 4-byte user ids for the turn,
     * the lead and the partner, and the local player goes back to mode 1.
     */
    @Override
    public final void removeSeatById(int seatId, int reason, byte[] data) {
        final PlayerSlot seat = this.findSeat(seatId);
        super.removeSeatById(seatId, reason, data);
        if (this.phase != 1 || seat == null || seat.ready != 2) {
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
            return;
        }
        int currentId = ByteUtils.readInt(data);
        int leadId = ByteUtils.readInt(data, 4);
        int partnerId = ByteUtils.readInt(data, 8);
        this.turnSeat = this.indexOfSeat(currentId);
        this.leadSeat = this.indexOfSeat(leadId);
        this.partnerSeat = this.indexOfSeat(partnerId);
        this.phase5 = 1;
        if (this.partnerSeat == 0) {
            this.isPartnerSeat = false;
        } else {
            this.isPartnerSeat = true;
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * layoutReady takes the result of loading the card images.
     */
    @Override
    public final void initLayout() {
        this.layoutReady = Card.loadImages();
    }
}
