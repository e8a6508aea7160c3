/*
 * Runs the client side of a Chắn card table. It keeps the local hand sorted into groups, keeps
 * per-seat eaten pairs and discard piles, and paints them. It turns key and pointer input into a
 * cursor and a lifted card, checks discards and eats against local rules, and sends action bytes
 * through GameApp.gameSession. Server moves arrive in onMoveReceived, which updates turnState,
 * claimStep and the seat vectors and then rebuilds the soft keys. Per-seat vectors must exist,
 * from onEnterGame, onRoundSetup or addSeatWithData, before any move indexes them. arrangeHand
 * must run after every hand change, because its group counts drive drawing, cursor columns,
 * pointer hits and the claim checks.
 */
package vn.com.garvador.bigone.chan;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FrameInfo;
import unnamed.ImageCache;
import unnamed.ByteUtils;

import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.GameApp;

// Board screen for the card game "Chắn".
public class CardChanBoardScreen extends GameBoardScreen {

    // ---- Constants ---------------------------------------------------

    private static final int SCROLL_DEFAULT = 0;
    /**
     * By value, CONFIRM_DISCARD is turnState 1 (may take or eat) and POSITION_SELECT is turnState
     * 2 (must discard); the code writes turnState 3 as POSITION_SELECT + 1.
     */
    private static final int CONFIRM_DISCARD = 1;
    private static final int POSITION_SELECT = 2;

    /**
     * Zero, used both as the scroll offset of the unscrolled view and as the hand index the cursor
     * jumps to when toggleScroll returns to the start.
     */
    private static final int SNAP_TO_START = 0;

    /**
     * Also used as the bottom margin: the own hand's lower row is placed relative to
     * getScreenHeight() minus this value, and pointer hits use the same band.
     */
    private static final int CHOW_ROW_OFFSET_TOP = 20;              // pixels reserved at the top of the board

    /**
     * Marks that no seat bubble should get the end-of-round text; onUpdate checks it before
     * calling setSeatBubble.
     */
    private static final int EMPTY_INDEX = -1;
    /**
     * Used only to zero revealedCount when the round result is a single byte, so paintBoard skips
     * the revealed hand.
     */
    private static final int NO_EXTRA_PAIRS = 0;

    // Action ids sent to the server.
    private static final int ACTION_DISCARD = 1;
    /**
     * Sent for Nhận and on a turnState 1 timeout; other action ids appear as literals: 2 eats the
     * previous seat's discard, 4 eats the own drawn card, 5 is Dưới, 6 answers a Chíu offer and 7
     * discards after a Chíu.
     */
    private static final int ACTION_SKIP_DRAW = 3;

    /**
     * Step 1 is set by onMoveReceived when a card arrives with bit 0x10; claimPending becomes true
     * only if checkChiu finds the hand qualifies.
     */
    private static final int CLAIM_MODE_CHOICE = 1;        // player picks Chíu or not
    /**
     * Step 2 is set once a Chíu is accepted and the Chíu player still has to discard; that discard
     * goes out as action 7.
     */
    private static final int CLAIM_MODE_DISCARD = 2;        // player discards after Chíu

    // Action id for answering a Chíu offer.
    private static final int CLAIM_TYPE = 6;

    /**
     * Decremented by the frame delta in onUpdate; the result text appears once it drops below
     * zero.
     */
    private static final int ENDING_COUNTDOWN_MS = 4000;    // duration of the end-round display

    /**
     * Pixel gap between the eaten pairs and the hand; paintOwnHand adds it, and pointer, scroll
     * and visibility math subtract or add the same 3.
     */
    private static final int SCROLL_START_OFFSET = 3;        // first tile x offset within scrolled row

    // ---- Turn state --------------------------------------------------

    private Vector handTiles;             // current player's hand
    /**
     * Must stay within 0..handTiles.size()-1 whenever the hand is non-empty, because onSoftKey and
     * onPointerPressed index handTiles with it directly.
     */
    private int cursorIndex;              // keyboard cursor index into handTiles

    // 0 idle, 1 may take or eat, 2 must discard, 3 may eat the drawn card, 4 result shown
    private int turnState;

    /**
     * Indexed by position in seats, like playerDiscards; both lists must keep the same length as
     * seats, which is why removeSeatById and addSeatWithData change them in step.
     */
    private Vector playerMelds;           // per seat: eaten pairs
    /**
     * Each pile is newest-last; eating removes the last element, and clearDiscardHighlights strips
     * bit 4 so only the newest discard keeps it.
     */
    private Vector playerDiscards;        // per seat: discarded cards
    /**
     * Holds 20 cards from the result bytes: revealedCount stacked pairs, then the cards that fill
     * the row up to 18, then two final cards at indices 18 and 19.
     */
    private Vector revealedTiles;                // cards shown in the round result
    private int revealedCount;
    // Hand composition after arranging: identical pairs, pairs of one row with
    // different cols, three-card groups and single cards.
    private int chowTriples;
    private int pungTriples;
    private int pairTriples;
    /**
     * Whatever no group took; for a 10-card hand with 2 identical pairs, 1 mixed pair and 1 group,
     * this is 10 - 2*3 - 3 = 1.
     */
    private int singleCount;
    /**
     * Counts screen columns taken by own eaten pairs: takeDiscard adds 1 per eat and a Chíu adds
     * 2, because its four cards are drawn as two stacked columns.
     */
    private int lockedTriples;        // number of eaten pairs of the current player
    private boolean scrollable;         // true when the hand is wider than the screen
    /**
     * Pixel shift of the own hand to the left; it is either 0 or the value toggleScroll computes
     * so that the last column meets the right edge.
     */
    private int scrollOffset;
    /**
     * True while the view shows the start of the row (offset 0); toggleScroll sets it false when
     * it jumps to the far end, and arrangeHand uses it to choose where the cursor lands.
     */
    private boolean scrollAtEnd;
    // Player-owned collections
    private Vector playerOwnedTiles;     // cards the current player passed on
    /**
     * Filled by move types 1 and 7 when the local player discards; canPlay and claimDiscard read
     * it to apply the row rules.
     */
    private Vector discardedTiles;       // tiles discarded by current player
    // --- Claim flow -------------------------------------------------
    private Cell lastDiscard;              // card that may be taken with Chíu
    /**
     * Only checkChiu sets this true, and only when the local hand can take lastDiscard; while
     * true, onSelect and onBackKey answer the offer instead of playing normally.
     */
    private boolean claimPending;               // true while the current player may Chíu
    private int claimStep;                // see CLAIM_MODE_CHOICE / CLAIM_MODE_DISCARD
    /**
     * Chooses the pile the claimed card is taken from in types 6 and 7: the seat before turnSeat
     * when true, turnSeat's own pile when false.
     */
    private boolean claimeFromPrevious;                 // true when the card came from the previous seat
    /**
     * Holds a seat index, not a turn state: the seat whose turn is restored after a Chíu
     * temporarily moves turnSeat to the Chíu player.
     */
    private int previousTurnState;                 // turnSeat to restore after a Chíu
    /**
     * Set by removeSeatById when the server flags it for the local next player; it hides Ăn in
     * turnState 1 and stops the previous discard from being recorded as passed on.
     */
    private boolean declinedClaim;                // true when eating is not offered

    // -- Ending display -----------------------------------
    private int endingTimeout;                // ms remaining
    /**
     * Read from the UTF string after byte 26 of the result; it stays empty if reading fails.
     */
    private String endingMessage;              // result text shown in the winner's bubble
    /**
     * Holds the player id read from the result, since findSeat and setSeatBubble are given this
     * value.
     */
    private int chatBubbleSeat;                  // winner whose bubble shows the message
    /**
     * -1 until a result arrives; onUpdate appends it after endingMessage, followed by the word
     * cước.
     */
    private int score;

    // ---- Constructor -------------------------------------------------

    public CardChanBoardScreen() {
        gameType = 12;
        autoSkip = false;
        turnTimeMs = 25000;
        warningThreshold = 7000;
        handTiles = new Vector();
        playerMelds = new Vector();
        playerDiscards = new Vector();
        revealedTiles = new Vector();

        playerOwnedTiles = new Vector();
        discardedTiles = new Vector();
    }

    // ---- Round lifecycle ---------------------------------------------

    public final void resetState() {
        // The base reset runs first, and only the cursor is cleared here; hand and pile vectors
        // are left for onRoundSetup and onEnterGame.
        super.resetState();
        cursorIndex = 0;

        // Disable menu items 5, 6 and 7.
        lobbyMenu.setItemEnabled(5, false);
        lobbyMenu.setItemEnabled(6, false);
        lobbyMenu.setItemEnabled(7, false);
    }

    /**
     * Reset state between rounds — does NOT reset persistent hand tiles.
     */
    public final void onRoundSetup() {
        // Unlike onEnterGame, this rebuilds playerMelds and playerDiscards from scratch with one
        // empty Vector per current seat, so every seat-indexed lookup stays in range for the next
        // round.
        super.resetRound();
        cursorIndex = 0;
        playerMelds = new Vector();
        playerDiscards = new Vector();
        int n = seats.size();
        for (int i = 0; i < n; i++) {
            playerMelds.addElement(new Vector());
            playerDiscards.addElement(new Vector());
        }
        revealedTiles = new Vector();
        revealedCount = 0;
        lockedTriples = 0;
        scrollOffset = SNAP_TO_START;
        // With the view at the start, the next arrangeHand puts the cursor at index 0 and the
        // scroll offset at 0.
        scrollAtEnd = true;
        playerOwnedTiles = new Vector();
        discardedTiles = new Vector();
        lastDiscard = null;
        claimPending = false;
        claimStep = SCROLL_DEFAULT;
        declinedClaim = false;
        claimeFromPrevious = false;
        // Seeds the restore seat with the current turn so a later type 7 move has a valid seat
        // even if no Chíu offer ran.
        previousTurnState = turnSeat;
        endingMessage = "";
        // score -1 and bubble seat -1 mean no result is pending, so onUpdate writes no bubble
        // until onListClose sets them.
        score = -1;
        chatBubbleSeat = EMPTY_INDEX;
    }

    /**
     * Releases the shared card images.
     */
    public static void clearInstance() {
        // The images are static and shared by every board instance; once both are null, the next
        // initLayout loads pieceImage again and rebuilds the rotated copy.
        Cell.pieceImage = null;
        Cell.pieceImageAlt = null;
    }

    // ---- Server → client ---------------------------------------------

    /**
     * Shows the round result. resultData[4] is the score, [5] the revealed
     * count, [6..25] the revealed cards; a UTF string follows from byte 26.
     */
    public final void onListClose() {
        // A one-byte result closes the round through the base class at once, without the
        // four-second ending display and without reading any revealed cards.
        if (resultData.length == 1) {
            turnState = SCROLL_DEFAULT;
            revealedCount = NO_EXTRA_PAIRS;
            super.onListClose();
            return;
        }
        // Block all input until the ending display completes.
        actionPending = true;
        timerRunning = false;
        // turnState 4 is what makes onUpdate count endingTimeout down; the bubble text is set only
        // after the countdown ends.
        turnState = 4;
        endingTimeout = ENDING_COUNTDOWN_MS;
        // ByteUtils.readInt is given only the array, and its value is used as the winner's player
        // id for both findSeat and the bubble written later in onUpdate.
        chatBubbleSeat = ByteUtils.readInt(resultData);

        PlayerSlot winnerSlot = findSeat(chatBubbleSeat);
        refreshSoftKeys();

        // Show "<winner> đã Ù" in the winner's bubble.
        if (winnerSlot != null) {
            String msg = winnerSlot.name + " " + "đã Ù";
            showSeatBubble(winnerSlot, msg);
            statusText = msg;
        }

        // Both values are single signed bytes; revealedCount decides whether paintBoard draws the
        // revealed hand in phase 2.
        score = resultData[4];
        revealedCount = resultData[5];

        // Exactly 20 cards are taken from bytes 6 to 25 when any pair is revealed, which matches
        // the highest index 19 read by paintRevealedWinnerHand.
        if (revealedCount > 0) {
            for (int q = 6; q < 26; q++) {
                revealedTiles.addElement(new Cell(resultData[q]));
            }
        }

        // DataInputStream.readUTF reads a two-byte length and then that many modified UTF-8 bytes
        // from offset 26; any exception, including running out of bytes, leaves the message empty.
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(resultData, 26, resultData.length - 25));
        try {
            endingMessage = in.readUTF();
        } catch (Exception ex) {
            endingMessage = "";
        }
    }

    // ---- Timer / drawing ---------------------------------------------

    /**
     * Counts down the result display, then shows the result text and closes it.
     */
    public final void onUpdate(long dt) {
        // The countdown only runs in turnState 4, so the base update always runs and normal play
        // is unaffected.
        if (turnState == 4) {
            // The check is >= 0, so one extra call happens after reaching zero: with dt 100, 40
            // calls bring 4000 to 0, the 41st makes it -100, and the 42nd shows the text and
            // closes the result.
            if (endingTimeout >= 0) {
                endingTimeout -= dt;
            } else {
                // Show the result text and score in the winner's bubble, then close the result.
                if (chatBubbleSeat != EMPTY_INDEX) {
                    setSeatBubble(chatBubbleSeat, endingMessage + "\n" + score + " " + "cước");
                }
                actionPending = false;
                // Returning to idle stops further countdown calls, so the bubble is written once
                // and super.onListClose runs once per result.
                turnState = SCROLL_DEFAULT;
                super.onListClose();
            }
        }
        super.onUpdate(dt);
    }

    public final void onTimeout() {
        // A Chíu answer takes priority over turnState. turnState 0 and 4 send nothing, so fired
        // stays false and input is not blocked.
        boolean fired = false;
        if (claimPending) {
            if (claimStep == CLAIM_MODE_CHOICE) {
                // Timeout while choosing Chíu  →  decline it.
                fired = true;
                GameApp.gameSession.sendBytesWithIndex(CLAIM_TYPE, new byte[]{(byte) 0}, lastSeat);
            } else if (claimStep == CLAIM_MODE_DISCARD) {
                // Timeout while discarding after Chíu  →  discard the last playable tile.
                fired = true;
                Cell pick = findPlayableTile();
                // A card goes over the wire as row * 3 + col; row 4 col 2 becomes 14, and
                // onMoveReceived decodes it back with 14 / 3 = 4 and 14 % 3 = 2.
                int flat = pick.row * 3 + pick.col;
                GameApp.gameSession.sendBytesWithIndex(7, new byte[]{(byte) flat}, lastSeat);
            }
        } else if (turnState == CONFIRM_DISCARD) {
            // Same as choosing Nhận.
            fired = true;
            GameApp.gameSession.sendBytesWithIndex(ACTION_SKIP_DRAW, new byte[]{}, lastSeat);
        } else if (turnState == POSITION_SELECT) {
            // Auto-discard the rightmost legal tile.
            fired = true;
            Cell pick = findPlayableTile();
            int flat = pick.row * 3 + pick.col;
            GameApp.gameSession.sendBytesWithIndex(ACTION_DISCARD, new byte[]{(byte) flat}, lastSeat);
        } else if (turnState == POSITION_SELECT + 1) {
            // Same as choosing Dưới.
            fired = true;
            GameApp.gameSession.sendBytesWithIndex(5, new byte[]{}, lastSeat);
        }
        if (fired) {
            // Once an automatic answer is sent, input stays blocked and the timer stays stopped
            // until the server's reply clears them in onMoveReceived.
            actionPending = true;
            timerRunning = false;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    public final void paintBoard(Graphics g) {
        int w = getScreenWidth();
        int h = getScreenHeight();

        // The clip leaves out the top 20-pixel band for the whole board drawing and is reset to
        // the full screen at the end.
        g.setClip(0, CHOW_ROW_OFFSET_TOP, w, h - CHOW_ROW_OFFSET_TOP);

        g.setColor(0x808080);
        // The two grey lines split the board into the four quadrants that paintDiscards places
        // seat piles in by seat position.
        g.drawLine(w >> 1, CHOW_ROW_OFFSET_TOP, w >> 1, h - CHOW_ROW_OFFSET_TOP);
        g.drawLine(0, h >> 1, w, h >> 1);

        paintSeats(g, false);

        // In phase 1 the table is drawn live: all piles first, then other seats' eaten pairs, then
        // the own row so it is drawn over the rest.
        if (phase == 1) {
            // Discard piles of every seat, then the eaten pairs.
            int n = seats.size();
            for (int slot = 0; slot < n; slot++) {
                PlayerSlot s = (PlayerSlot) seats.elementAt(slot);
                Vector discards = (Vector) playerDiscards.elementAt(slot);
                // Discards blink in step with countdownTimer, switching on even seconds.
                paintDiscards(g, discards, s.position, (countdownTimer % 2) == 0);
            }
            for (int slot = 0; slot < n; slot++) {
                PlayerSlot s = (PlayerSlot) seats.elementAt(slot);
                Vector melds = (Vector) playerMelds.elementAt(slot);

                // Own eaten pairs are drawn together with the hand when freshRound is set.
                if (slot > 0 || !freshRound) {
                    paintMelds(g, melds, s.position);
                }
            }

            // Own hand, scrolled by scrollOffset.
            if (freshRound) {
                // The y passed is the lower card row; with a 320-pixel screen, card height 65 and
                // counter 20 it is 320 - 20 - 65 + 20 = 255, and the upper cards start at 235, the
                // same top that onPointerPressed hit-tests.
                paintOwnHand(g, -scrollOffset, getScreenHeight() - CHOW_ROW_OFFSET_TOP - Cell.cellHeight + Cell.cellCounter);
            }

        } else if (phase == 2 && revealedCount != 0) {
            paintRevealedWinnerHand(g);
        }

        g.setClip(0, 0, w, h);
    }

    /**
     * Positions 1 to 4 map to the bottom-right, top-right, top-left and bottom-left quadrants,
     * each anchored 1 or 2 pixels off the centre lines. The newest card sits at the anchor, and
     * older cards step away from the centre by cellWidth - 1, so neighbours overlap by one pixel.
     * With 3 cards and dir 1, card 0 is at x + 2*(cellWidth-1) and card 2 is at x. Any other
     * position value draws from (0, 0) going right.
     */
    private void paintDiscards(Graphics g, Vector discards, byte position, boolean blink) {
        int count = discards.size();
        if (count != 0) {
            int width = GameApp.gameCanvas.getWidth();
            int height = GameApp.gameCanvas.getHeight();
            int x = 0;
            int y = 0;
            int dir = 1;
            if (position == 1) {
                x = (width >> 1) + 2;
                y = (height >> 1) + 2;
                dir = 1;
            } else if (position == 2) {
                x = (width >> 1) + 2;
                y = (height >> 1) - 2 - Cell.cellHeight;
                dir = 1;
            } else if (position == 3) {
                x = (width >> 1) - 1 - Cell.cellWidth;
                y = (height >> 1) - 2 - Cell.cellHeight;
                dir = -1;
            } else if (position == 4) {
                x = (width >> 1) - 1 - Cell.cellWidth;
                y = (height >> 1) + 2;
                dir = -1;
            }
            for (int k = 0; k < count; k++) {
                Cell cell = (Cell) discards.elementAt(k);
                cell.draw(g, x + dir * (count - 1 - k) * (Cell.cellWidth - 1), y, true, false, blink);
            }
        }
    }

    /**
     * Draws pairs two per column: each even index starts a new column, and the odd index that
     * follows is offset by cellCounter within the same column. Positions 1 and 3 run along the
     * bottom and top edges, and positions 2 and 4 run up the right and left edges with false as
     * the fourth draw argument. The row is centred on count >> 1 columns.
     */
    private void paintMelds(Graphics g, Vector melds, byte position) {
        int count = melds.size();
        if (count != 0) {
            int width = GameApp.gameCanvas.getWidth();
            int height = GameApp.gameCanvas.getHeight();
            if (position == 1) {
                // Shift binds looser than minus, so this is ((width - cellWidth*cols) >> 1) -
                // cellWidth; with width 240, cellWidth 16 and 4 cards this gives 88, and the first
                // even card moves it to 104, so two columns span 104 to 136 around 120.
                int x = (width - Cell.cellWidth * (count >> 1) >> 1) - Cell.cellWidth;
                int y = height - 20 - Cell.cellHeight + Cell.cellCounter;
                for (int k = 0; k < count; k++) {
                    Cell cell = (Cell) melds.elementAt(k);
                    int cy;
                    if (k % 2 == 1) {
                        cy = y;
                    } else {
                        cy = y - Cell.cellCounter;
                        x += Cell.cellWidth;
                    }
                    cell.draw(g, x, cy, true, false, false);
                }
            } else if (position == 2) {
                int x = width - Cell.cellHeight + Cell.cellCounter;
                // Evaluated as (height + cellWidth*cols) >> 1; each even card then moves y up one
                // card width, so the columns stack upward and are centred on the middle of the
                // side.
                int y = height + Cell.cellWidth * (count >> 1) >> 1;
                for (int k = 0; k < count; k++) {
                    Cell cell = (Cell) melds.elementAt(k);
                    int cx;
                    if (k % 2 == 1) {
                        cx = x;
                    } else {
                        cx = x - Cell.cellCounter;
                        y -= Cell.cellWidth;
                    }
                    cell.draw(g, cx, y, false, false, false);
                }
            } else if (position == 3) {
                int x = width + Cell.cellWidth * (count >> 1) >> 1;
                // The top seat hangs above the board edge: the upper card sits at y and the card
                // that starts each column is drawn cellCounter lower, at 20.
                int y = 20 - Cell.cellCounter;
                for (int k = 0; k < count; k++) {
                    Cell cell = (Cell) melds.elementAt(k);
                    int cy;
                    if (k % 2 == 1) {
                        cy = y;
                    } else {
                        cy = y + Cell.cellCounter;
                        x -= Cell.cellWidth;
                    }
                    cell.draw(g, x, cy, true, false, false);
                }
            } else if (position == 4) {
                // The left seat starts cellCounter off-screen, so only the lower part of the outer
                // card of each pair shows, mirroring the right seat.
                int x = -Cell.cellCounter;
                int y = height + Cell.cellWidth * (count >> 1) >> 1;
                for (int k = 0; k < count; k++) {
                    Cell cell = (Cell) melds.elementAt(k);
                    int cx;
                    if (k % 2 == 1) {
                        cx = x;
                    } else {
                        cx = x + Cell.cellCounter;
                        y -= Cell.cellWidth;
                    }
                    cell.draw(g, cx, y, false, false, false);
                }
            }
        }
    }

    /**
     * Builds the own row left to right. Own eaten pairs come first as stacked columns, then a
     * 3-pixel gap. Each identical or mixed pair then takes one column of two stacked cards, each
     * three-card group takes two columns (two stacked cards plus a third beside them on the lower
     * row), and each single card takes one column on the lower row. columnOf and onPointerPressed
     * follow the same layout.
     */
    private void paintOwnHand(Graphics g, int startX, int y) {
        int cy = 0;
        int groupsDone = 0;
        int step = 0;
        Vector melds = (Vector) playerMelds.elementAt(0);
        int meldCount = melds.size();
        // Starts one column to the left because every new column adds cellWidth before drawing, so
        // the first card lands exactly at startX.
        int x = startX - Cell.cellWidth;
        for (int k = 0; k < meldCount; k++) {
            Cell cell = (Cell) melds.elementAt(k);
            if (k % 2 == 1) {
                cy = y;
            } else {
                cy = y - Cell.cellCounter;
                x += Cell.cellWidth;
            }
            cell.draw(g, x, cy, true, false, false);
        }
        x += 3;
        int handCount = handTiles.size();
        for (int k = 0; k < handCount; k++) {
            Cell cell = (Cell) handTiles.elementAt(k);
            if (k < 2 * (chowTriples + pungTriples)) {
                if (k % 2 == 1) {
                    cy = y;
                } else {
                    cy = y - Cell.cellCounter;
                    x += Cell.cellWidth;
                }
            } else if (groupsDone < pairTriples) {
                // Three-card groups: two cards in one column, the third beside them.
                if (step == 3) {
                    step = 0;
                }
                if (step == 0) {
                    x += Cell.cellWidth;
                    cy = y - Cell.cellCounter;
                } else if (step == 1) {
                    cy = y;
                } else if (step == 2) {
                    cy = y;
                    x += Cell.cellWidth;
                    groupsDone++;
                }
                step++;
            } else {
                cy = y;
                x += Cell.cellWidth;
            }
            // Passes true as the fifth argument only for the card under the cursor; the last
            // argument alternates with countdownTimer, as for the discard piles.
            cell.draw(g, x, cy, true, k == cursorIndex, countdownTimer % 2 == 0);
        }
    }

    /**
     * Lays out the 20 revealed cards in three bands around the vertical centre. revealedCount
     * stacked pairs go above it, the next cards up to index 17 go in a single row at the centre,
     * and indices 18 and 19 go below. The second of these is drawn with the cursor-style flag.
     * With revealedCount 3, indices 0 to 5 form three stacked columns, 12 cards (indices 6 to 17)
     * fill the middle row, then 18 and 19 follow.
     */
    private void paintRevealedWinnerHand(Graphics g) {
        int width = getScreenWidth();
        int height = getScreenHeight();
        int y = (height - Cell.cellHeight >> 1) - Cell.cellHeight - Cell.cellCounter - 1;
        int x = width - revealedCount * Cell.cellWidth >> 1;
        // Both this limit and the 18-card limit below keep reads inside the first 18 entries
        // whatever revealedCount the server sent.
        for (int k = 0; k < revealedCount && k < 9; k++) {
            Cell top = (Cell) revealedTiles.elementAt(k * 2);
            top.draw(g, x + k * Cell.cellWidth, y, true, false, false);
            Cell bottom = (Cell) revealedTiles.elementAt(k * 2 + 1);
            bottom.draw(g, x + k * Cell.cellWidth, y + Cell.cellCounter, true, false, false);
        }
        int rest = 9 - revealedCount;
        int restY = height - Cell.cellHeight >> 1;
        int restX = width - rest * 2 * Cell.cellWidth >> 1;
        for (int k = 0; k < rest * 2 && 2 * revealedCount + k < 18; k++) {
            Cell cell = (Cell) revealedTiles.elementAt(2 * revealedCount + k);
            cell.draw(g, restX + k * Cell.cellWidth, restY, true, false, false);
        }
        int lastX = (width >> 1) - Cell.cellWidth;
        int lastY = (height - Cell.cellHeight >> 1) + Cell.cellHeight + 1;
        Cell first = (Cell) revealedTiles.elementAt(18);
        first.draw(g, lastX, lastY, true, false, false);
        Cell second = (Cell) revealedTiles.elementAt(19);
        second.draw(g, lastX + Cell.cellWidth, lastY, true, true, false);
    }

    // ---- Cursor / selection -----------------------------------------

    private void pasteUserGameBoard(int targetIndex) {
        int handSize = handTiles.size();
        // An out-of-range target, including any target in an empty hand, leaves both the cursor
        // and the flags unchanged.
        if (targetIndex < 0 || targetIndex >= handSize) return;
        // Bit 1 of a card's flags marks it as lifted; the cursor moves only after every lift is
        // cleared, so at most one card stays lifted.
        for (int i = 0; i < handSize; i++) ((Cell) handTiles.elementAt(i)).flags &= ~1;
        cursorIndex = targetIndex;
    }

    public final void onSoftKey(int key) {
        super.onSoftKey(key);
        // The base class handles the key first; hand keys work only with no overlay open, a
        // non-empty hand, a started turn and no request in flight.
        if (!hasActiveOverlay()) {
            if (handTiles == null || handTiles.size() == 0) {
                return;
            }
            switch (key) {
                case 0:
                    if (turnStarted && !actionPending) {
                        Cell cell = (Cell) handTiles.elementAt(cursorIndex);
                        // Key 0 lifts the card under the cursor on the first press; on a second
                        // press it lowers the card and, if the cursor was on the lower card of a
                        // stacked pair or group column, moves the cursor to the upper card.
                        if ((cell.flags & 1) == 0) {
                            cell.flags |= 1;
                        } else {
                            cell.flags &= ~1;
                            if (cursorIndex < 2 * (chowTriples + pungTriples)) {
                                if (cursorIndex % 2 == 1) {
                                    cursorIndex--;
                                }
                            } else {
                                int offset = cursorIndex - 2 * (chowTriples + pungTriples);
                                // Inside the groups, offset % 3 == 1 is the lower card of the
                                // stacked column, and offset 2 (the card beside it) stays put.
                                if (offset < 3 * pairTriples && offset % 3 == 1) {
                                    cursorIndex--;
                                }
                            }
                        }
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        return;
                    }
                    break;
                case 1:
                    if (turnStarted && !actionPending) {
                        Cell cell = (Cell) handTiles.elementAt(cursorIndex);
                        // Key 1 lowers a lifted card; otherwise it moves the cursor from the upper
                        // card of a stacked column to the card below it (even index in pairs,
                        // offset % 3 == 0 in groups).
                        if ((cell.flags & 1) > 0) {
                            cell.flags &= ~1;
                        } else {
                            cell.flags &= ~1;
                            if (cursorIndex < 2 * (chowTriples + pungTriples)) {
                                if (cursorIndex % 2 == 0) {
                                    cursorIndex++;
                                }
                            } else {
                                int offset = cursorIndex - 2 * (chowTriples + pungTriples);
                                if (offset < 3 * pairTriples && offset % 3 == 0) {
                                    cursorIndex++;
                                }
                            }
                        }
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        return;
                    }
                    break;
                case 2:
                    if (turnStarted && !actionPending) {
                        int size = handTiles.size();
                        // Keys 2 and 3 move the cursor one index back or forward and drop any
                        // lifted card first, so a lifted card never follows the cursor.
                        for (int i = 0; i < size; i++) {
                            ((Cell) handTiles.elementAt(i)).flags &= ~1;
                        }
                        if (cursorIndex > 0) {
                            cursorIndex--;
                            int column = columnOf(cursorIndex);
                            // The left edge of the cursor's column in pixels is
                            // lockedTriples*cellWidth + 3 + column*cellWidth - scrollOffset; with
                            // cellWidth 20, one locked column, column 2 and offset 80 that is 20 +
                            // 3 + 40 - 80 = -17, off-screen, so the view flips back to the start.
                            if (lockedTriples * Cell.cellWidth + 3 - scrollOffset + column * Cell.cellWidth < 0) {
                                toggleScroll(false);
                            }
                        } else if (scrollable) {
                            // At the first card of a scrollable hand, toggleScroll(true) flips the
                            // view: from the start it jumps to the end and puts the cursor on the
                            // last card.
                            toggleScroll(true);
                        } else {
                            // Without scrolling, moving back from the first card wraps to the last
                            // card.
                            cursorIndex = size - 1;
                        }
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        return;
                    }
                    break;
                case 3:
                    if (turnStarted && !actionPending) {
                        int size = handTiles.size();
                        for (int i = 0; i < size; i++) {
                            ((Cell) handTiles.elementAt(i)).flags &= ~1;
                        }
                        if (cursorIndex < handTiles.size() - 1) {
                            cursorIndex++;
                            int column = columnOf(cursorIndex);
                            // Uses the column's right edge, (column + 1) * cellWidth, so the view
                            // flips once the card's right side passes the screen width.
                            if (lockedTriples * Cell.cellWidth + 3 - scrollOffset + (column + 1) * Cell.cellWidth > getScreenWidth()) {
                                toggleScroll(false);
                            }
                        } else if (scrollable) {
                            // Going forward from the last card of a scrollable hand flips the view
                            // too; from the end it returns to the start with the cursor on card 0.
                            toggleScroll(true);
                        } else {
                            cursorIndex = 0;
                        }
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Screen column of the card at the given hand index.
     */
    private int columnOf(int index) {
        // Returns a column counted from the first hand column, leaving out locked columns. With
        // one identical pair, one mixed pair and one group: index 3 gives 1, indices 4 and 5 give
        // 2, index 6 gives 3, and the single at index 7 gives 4.
        if (index < 2 * (chowTriples + pungTriples)) {
            return index / 2;
        }
        int offset = index - 2 * (chowTriples + pungTriples);
        if (offset < 3 * pairTriples) {
            if (offset % 3 != 2) {
                return chowTriples + pungTriples + 2 * (offset / 3);
            }
            return chowTriples + pungTriples + 2 * (offset / 3) + 1;
        }
        int rest = offset - 3 * pairTriples;
        return chowTriples + pungTriples + 2 * pairTriples + rest;
    }

    public final void onPointerPressed(int px, int py) {
        if (!hasActiveOverlay() && turnStarted && handTiles != null && handTiles.size() > 0) {
            // top is where the upper cards start; the first cellCounter pixels below it hit the
            // upper card (row 1), and the rest of a card height hits the lower card (row 0).
            int top = getScreenHeight() - 20 - Cell.cellHeight;
            int row = -1;
            if (py >= top) {
                if (py < top + Cell.cellCounter) {
                    row = 1;
                } else if (py < top + Cell.cellHeight) {
                    row = 0;
                }
            }
            // The column is taken in whole card widths after undoing the scroll and the 3-pixel
            // gap, minus the locked columns; with cellWidth 20, one locked column, no scroll and
            // px 70 it is 67 / 20 - 1 = 2. A tap on the eaten pairs gives a negative column and
            // selects nothing.
            int column = (px + scrollOffset - 3) / Cell.cellWidth - lockedTriples;
            int index = -1;
            if (row == 0) {
                if (column >= 0) {
                    if (column < chowTriples + pungTriples) {
                        // A lower-row tap in a pair column maps to the odd index, the lower card
                        // of that pair.
                        index = column * 2 + 1;
                    } else if (column < chowTriples + pungTriples + 2 * pairTriples) {
                        int offset = column - (chowTriples + pungTriples);
                        // In a group, an even column offset is the stacked column and maps to its
                        // lower card; an odd offset is the card beside it, the last card of the
                        // group.
                        index = 2 * (chowTriples + pungTriples) + 3 * (offset / 2) + offset % 2 + 1;
                    } else if (column < chowTriples + pungTriples + 2 * pairTriples + singleCount) {
                        int offset = column - (chowTriples + pungTriples) - 2 * pairTriples;
                        index = 2 * (chowTriples + pungTriples) + 3 * pairTriples + offset;
                    }
                }
            } else if (row == 1 && column >= 0) {
                if (column < chowTriples + pungTriples) {
                    index = column * 2;
                } else {
                    int offset;
                    if (column < chowTriples + pungTriples + 2 * pairTriples
                            && (offset = column - (chowTriples + pungTriples)) % 2 == 0) {
                        // Only the first column of a group has an upper card; upper-row taps on
                        // singles or on the side card of a group select nothing.
                        index = 2 * (chowTriples + pungTriples) + 3 * (offset / 2);
                    }
                }
            }
            if (index != -1 && index < handTiles.size()) {
                // Tapping a different card moves the cursor and drops the old card's lift; tapping
                // the cursor's own card toggles its lift, like key 0.
                if (index != cursorIndex) {
                    ((Cell) handTiles.elementAt(cursorIndex)).flags &= ~1;
                    cursorIndex = index;
                } else {
                    Cell cell = (Cell) handTiles.elementAt(cursorIndex);
                    if ((cell.flags & 1) == 1) {
                        cell.flags &= ~1;
                    } else {
                        cell.flags |= 1;
                    }
                }
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
        // The base class gets every press, including ones that hit no card.
        super.onPointerPressed(px, py);
    }

    /**
     * Choose the "best" tile to discard automatically (used on timeout). Picks
     * the rightmost tile that {@link #canPlay} accepts.
     */
    private Cell findPlayableTile() {
        // Walks from the last card backward and stops at the first card canPlay accepts. If none
        // passes, the loop ends on the card at index 0 and that card is returned.
        Cell pick = null;
        int n = handTiles.size();
        for (int i = n - 1; i >= 0; i--) {
            pick = (Cell) handTiles.elementAt(i);
            if (canPlay(pick)) break;
        }
        return pick;
    }

    /**
     * True if the given card may be discarded.
     */
    private boolean canPlay(Cell c) {
        // A card is refused if the same row and col appear among the passed-on cards, the own
        // discards or the own eaten cards.
        boolean ok = true;
        if (containsTile(playerOwnedTiles, c)) ok = false;
        if (ok && containsTile(discardedTiles, c)) ok = false;
        if (ok && containsTile((Vector) playerMelds.elementAt(0), c)) ok = false;
        if (ok) {
            // After eating a pair with different cols, no card sharing the row of
            // an own discard (without flag 2) may be played.
            Vector melds = (Vector) playerMelds.elementAt(0);
            // Pairs are read two cards at a time, so a Chíu's four identical cards count as two
            // pairs with equal cols and never trigger the row rule below.
            int mc = melds.size() >> 1;
            boolean needChow = false;
            for (int i = 0; i < mc; i++) {
                Cell m1 = (Cell) melds.elementAt(i * 2);
                Cell m2 = (Cell) melds.elementAt(i * 2 + 1);
                if (m1.col != m2.col) {
                    needChow = true;
                    break;
                }
            }
            if (needChow) {
                int n = discardedTiles.size();
                for (int i = 0; i < n; i++) {
                    Cell mt = (Cell) discardedTiles.elementAt(i);
                    // Discards with bit 2 in their flags are skipped by this rule.
                    if ((mt.flags & 2) != 0) continue;
                    if (mt.row == c.row) return false;
                }
            }
        }
        return ok;
    }

    /**
     * Linear scan: does `v` contain a tile with the same (row, col) pair?
     */
    private static boolean containsTile(Vector v, Cell c) {
        // Matches on row and col only, not on identity or flags, so any copy of the same card
        // counts; an empty vector gives false.
        int n = v.size();
        for (int i = 0; i < n; i++) {
            Cell t = (Cell) v.elementAt(i);
            if (c.row == t.row && c.col == t.col) return true;
        }
        return false;
    }

    /**
     * Handles the command labelled Tiếp, Bỏ chíu, Nhận or Dưới.
     */
    protected final synchronized void onBackKey() {
        // After the base handling, the command acts only in phase 1, with friendIndex -1 and no
        // request in flight.
        super.onBackKey();
        if (phase != 1 || friendIndex != -1 || actionPending) return;
        // In the states where buildGameMenu labels this key Tiếp and the hand is wider than the
        // screen, the key scrolls the hand and sends nothing.
        if (scrollable
                && (turnState == SCROLL_DEFAULT
                || turnState == POSITION_SELECT
                || (claimPending && claimStep == CLAIM_MODE_DISCARD))) {
            toggleScroll(true);
            return;
        }
        if (claimPending) {
            if (claimStep == CLAIM_MODE_CHOICE) {
                // Decline Chíu.
                actionPending = true;
                timerRunning = false;
                GameApp.gameSession.sendBytesWithIndex(CLAIM_TYPE, new byte[]{(byte) 0}, lastSeat);
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        } else if (turnState == CONFIRM_DISCARD) {
            // Nhận.
            actionPending = true;
            timerRunning = false;
            GameApp.gameSession.sendBytesWithIndex(ACTION_SKIP_DRAW, new byte[]{}, lastSeat);
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        } else if (turnState == POSITION_SELECT + 1) {
            // Dưới.
            actionPending = true;
            timerRunning = false;
            GameApp.gameSession.sendBytesWithIndex(5, new byte[]{}, lastSeat);
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    private void toggleScroll(boolean showKeyboard) {
        // Switches between two fixed positions. The end position puts the last column's right edge
        // at the screen edge: with 16 columns of 16 pixels on a 240-pixel screen the offset is 3 +
        // 256 - 240 = 19. When showKeyboard is set, the cursor follows to the last or first card.
        if (scrollAtEnd) {
            scrollOffset = SCROLL_START_OFFSET + (lockedTriples + chowTriples + pungTriples + 2 * pairTriples + singleCount) * Cell.cellWidth - getScreenWidth();
            scrollAtEnd = false;
            if (showKeyboard) pasteUserGameBoard(handTiles.size() - 1);
        } else {
            scrollOffset = SNAP_TO_START;
            scrollAtEnd = true;
            if (showKeyboard) pasteUserGameBoard(SNAP_TO_START);
        }
        GameApp.resetRepaintTimer();
    }

    /**
     * Handles the command labelled Chíu, Đánh or Ăn.
     */
    protected final synchronized void onSelect() {
        // The base class handles the command first, and nothing is sent while a request is in
        // flight or outside phase 1.
        super.onSelect();

        if (friendIndex != -1 || actionPending || phase != 1) {
            return;
        }
        // Out-of-turn guards.
        if (claimStep == SCROLL_DEFAULT && turnSeat != 0) return;
        if (claimStep > 0 && !claimPending) return;
        // ready 2 is the same value nextActiveSeat and prevActiveSeat treat as an active seat.
        if (((PlayerSlot) seats.elementAt(0)).ready != 2) return;

        if (claimPending) {
            if (claimStep == CLAIM_MODE_CHOICE) {
                // Accept Chíu.
                actionPending = true;
                timerRunning = false;
                // Byte 1 accepts the offer; the server's type 6 reply then moves the cards and
                // clears actionPending.
                GameApp.gameSession.sendBytesWithIndex(CLAIM_TYPE, new byte[]{(byte) 1}, lastSeat);
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            } else if (claimStep == CLAIM_MODE_DISCARD) {
                // Find the flagged tile and validate it can legally be a discard.
                int n = handTiles.size();
                Cell flagged = null;
                for (int i = 0; i < n; i++) {
                    // The first lifted card is the one played; key and pointer handling keep at
                    // most one card lifted.
                    if ((((Cell) handTiles.elementAt(i)).flags & 1) > 0) {
                        flagged = (Cell) handTiles.elementAt(i);
                        break;
                    }
                }
                if (flagged == null) {
                    showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT),
                            "Vui lòng chọn cây bài để đánh");
                } else if (canPlay(flagged)) {
                    actionPending = true;
                    timerRunning = false;
                    GameApp.gameSession.sendBytesWithIndex(7,
                            new byte[]{(byte) (flagged.row * 3 + flagged.col)}, lastSeat);
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                } else {
                    showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Đánh bài không hợp lệ!");
                }
            }
            return;
        }
        switch (turnState) {
            case CONFIRM_DISCARD: {
                // Eat the previous seat's last discard.
                if (!declinedClaim) {
                    claimDiscard(true);
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
                break;
            }
            case POSITION_SELECT: {
                // Discard the user-flagged tile.
                int n = handTiles.size();
                Cell flagged = null;
                for (int i = 0; i < n; i++) {
                    if ((((Cell) handTiles.elementAt(i)).flags & 1) > 0) {
                        flagged = (Cell) handTiles.elementAt(i);
                        break;
                    }
                }
                if (flagged == null) {
                    showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT),
                            "Vui lòng chọn cây bài để đánh");
                } else if (canPlay(flagged)) {
                    actionPending = true;
                    timerRunning = false;
                    GameApp.gameSession.sendBytesWithIndex(ACTION_DISCARD,
                            new byte[]{(byte) (flagged.row * 3 + flagged.col)}, lastSeat);
                } else {
                    showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Đánh bài không hợp lệ!");
                }
                // The soft keys are refreshed here even when the discard is refused, so a bubble
                // error leaves the same commands in place.
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
                break;
            }
            case POSITION_SELECT + 1: {
                // In turnState 3 the lifted card is checked against the top of the local seat's
                // own pile, where the drawn card was placed.
                claimDiscard(false);
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
                break;
            }
        }
    }

    // ---- Claim logic -------------------------------------------------

    /**
     * Checks whether the flagged card may eat the last discard and, if so,
     * sends the request to the server.
     */
    private void claimDiscard(boolean isChow) {
        // Runs the eating checks in order and stops at the first failure, showing its own bubble.
        // Passing all of them sends action 2 when eating from the previous seat, or 4 for the own
        // drawn card, with the lifted card encoded as row * 3 + col.
        int n = handTiles.size();
        Cell flagged = null;
        for (int i = 0; i < n; i++) {
            if ((((Cell) handTiles.elementAt(i)).flags & 1) > 0) {
                flagged = (Cell) handTiles.elementAt(i);
                break;
            }
        }
        if (flagged == null) {
            showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Nhấc một cây bài để ăn");
            return;
        }

        boolean ok = true;
        // When eating from the previous seat, the target is the top of the nearest ready seat
        // before turnSeat; otherwise it is the top of the local seat's own pile.
        int discardSeat = isChow ? prevActiveSeat(turnSeat) : SCROLL_DEFAULT;
        Vector previousDiscards = (Vector) playerDiscards.elementAt(discardSeat);
        // Reads the last card of that pile, so the pile must hold at least one card when this
        // runs.
        Cell discardedPrevious = (Cell) previousDiscards.elementAt(previousDiscards.size() - 1);

        // The discard must have the flagged card's row.
        if (discardedPrevious.row != flagged.row) {
            ok = false;
            showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Không phải chắn hoặc cạ");
        } else {
            // Cards passed on or discarded by this player may not be eaten.
            Vector pool = new Vector();
            int n1 = playerOwnedTiles.size();
            for (int i = 0; i < n1; i++) pool.addElement(playerOwnedTiles.elementAt(i));
            int n2 = discardedTiles.size();
            for (int i = 0; i < n2; i++) pool.addElement(discardedTiles.elementAt(i));
            // The pool combines passed-on cards, which come first, and own discards; a target
            // matching any of them is refused.
            if (containsTile(pool, discardedPrevious)) ok = false;
            if (!ok) {
                showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Không thể ăn");
            } else {
                if (discardedPrevious.col != flagged.col) {
                    // This loop covers pool indices below the count of passed-on cards, which come
                    // first in the pool.
                    for (int i = 0; i < n1; i++) {
                        Cell m = (Cell) pool.elementAt(i);
                        if (m.row == flagged.row) {
                            ok = false;
                            break;
                        }
                    }
                }
                if (!ok) {
                    showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Không thể ăn");
                } else {
                    // A mixed-col eat is refused when the hand already holds an exact copy of the
                    // target.
                    if (discardedPrevious.col != flagged.col && containsTile(handTiles, discardedPrevious)) {
                        ok = false;
                    }
                    if (!ok) {
                        showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Không thể ăn treo tranh");
                    } else {
                        if (discardedPrevious.col != flagged.col) {
                            // Mixed pairs sit at hand indices 2*chowTriples onward, so pair i here
                            // reads indices 2i and 2i+1; a mixed pair of the target's row with
                            // neither card in the target's col refuses a mixed-col eat.
                            for (int i = chowTriples; i < chowTriples + pungTriples; i++) {
                                Cell hc1 = (Cell) handTiles.elementAt(i * 2);
                                Cell hc2 = (Cell) handTiles.elementAt(i * 2 + 1);
                                if (hc1.row != discardedPrevious.row) continue;
                                if (hc1.col != discardedPrevious.col && hc2.col != discardedPrevious.col) {
                                    ok = false;
                                    break;
                                }
                            }
                        }
                        if (!ok) {
                            showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Không thể ăn");
                        } else {
                            // Two own discards of the same row.
                            boolean quadConflict = false;
                            int nc = discardedTiles.size();
                            // Stops at the first two own discards that share a row; only a
                            // mixed-col eat is refused on that basis.
                            for (int i = 0; i < nc - 1 && !quadConflict; i++) {
                                Cell first = (Cell) discardedTiles.elementAt(i);
                                for (int j = i + 1; j < nc; j++) {
                                    Cell second = (Cell) discardedTiles.elementAt(j);
                                    if (first.row == second.row) {
                                        quadConflict = true;
                                        break;
                                    }
                                }
                            }
                            if (quadConflict && discardedPrevious.col != flagged.col) {
                                ok = false;
                            }

                            if (!ok) {
                                showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT), "Không thể ăn");
                            } else {
                                int[] meldInfo = findMeldCounts();
                                // Example: 3 identical pairs in hand plus a Chíu's two eaten pairs
                                // give 5, and 4 mixed pairs give 4; then a mixed-col eat that uses
                                // the last card of the hand and has that card's row is refused.
                                if (meldInfo[0] == 5 && meldInfo[1] == 4) {
                                    Cell last = (Cell) handTiles.elementAt(handTiles.size() - 1);
                                    if (last.row == flagged.row && last.col == flagged.col) {
                                        if (discardedPrevious.row == last.row && discardedPrevious.col != last.col) {
                                            ok = false;
                                            showSeatBubble((PlayerSlot) seats.elementAt(SCROLL_DEFAULT),
                                                    "Không được ăn cạ đổi chờ");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (ok) {
            actionPending = true;
            timerRunning = false;
            int action = isChow ? 2 : 4;
            GameApp.gameSession.sendBytesWithIndex(action, new byte[]{(byte) (flagged.row * 3 + flagged.col)}, lastSeat);
        }
    }

    // ---- Hand helpers ------------------------------------------------

    /**
     * Returns the number of pairs with equal cols (eaten and in the hand), of
     * pairs with different cols (eaten and in the hand) and of three-card groups.
     */
    private int[] findMeldCounts() {
        // Eaten pairs are read two cards at a time and split by whether their cols match; the hand
        // counts from arrangeHand are added on. For example, one Chíu (two equal pairs) plus
        // chowTriples 3 gives 5 as the first value.
        Vector melds = (Vector) playerMelds.elementAt(0);
        int pairs = melds.size() >> 1;
        int samePairs = 0;
        int mixedPairs = 0;

        for (int slot = 0; slot < pairs; slot++) {
            Cell t1 = (Cell) melds.elementAt(slot * 2);
            Cell t2 = (Cell) melds.elementAt(slot * 2 + 1);
            if (t1.col == t2.col) samePairs++;
            else mixedPairs++;
        }
        return new int[]{samePairs + chowTriples, mixedPairs + pungTriples, pairTriples};
    }

    // ---- Server → client ---------------------------------------------

    public final void onMoveReceived(int playerId, int action, byte[] data, int lastSeat) {
        // Every move stores lastSeat, which all outgoing sends pass back. The low four bits select
        // the move type. Bit 0x10 means the card just placed can be taken with Chíu, 0x20 blocks
        // input after the move, and 0x40 marks an eat shown as Ăn bòn.
        if (data == null) {
            return;
        }
        this.lastSeat = lastSeat;
        int type = action & 0xf;
        if (type == 1) {
            // A card was discarded.
            if (data.length <= 0) {
                return;
            }
            declinedClaim = false;
            // Highlights on older discards are cleared first, so this card, created with bit 4, is
            // the only highlighted one in any pile.
            Cell card = new Cell((byte) (data[0] / 3), (byte) (data[0] % 3), (byte) 4);
            int seat = indexOfSeat(playerId);
            Vector discards = (Vector) playerDiscards.elementAt(seat);
            clearDiscardHighlights();
            discards.addElement(card);
            // Each move restarts the turn clock at turnTimeMs, 25 seconds and 25000 ms with the
            // constructor values.
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            // The turn moves on to the next ready seat before the checks below, so turnSeat 0 here
            // means the local player is next to take or eat.
            turnSeat = nextActiveSeat(turnSeat);
            if (GameApp.userInfo.id == playerId) {
                // The local discard is also recorded for the row rules and removed from the hand,
                // and the hand is regrouped so the counts match again.
                discardedTiles.addElement(card);
                Cell.removeCell(card, handTiles);
                arrangeHand();
                turnState = 0;
                timerRunning = true;
                actionPending = false;
            } else if (turnSeat == 0) {
                turnState = 1;
                if (friendIndex == -1) {
                    GameApp.gameSession.sendIntB(lastSeat);
                }
            }
            if ((action & 0x10) == 16) {
                timerRunning = false;
                actionPending = true;
                lastDiscard = card;
                // The discarder is the seat before the new turnSeat, so the claimed card is looked
                // up in the previous seat's pile.
                claimeFromPrevious = true;
                claimStep = 1;
                checkChiu();
            }
        } else if (type == 2) {
            if (data.length <= 0) {
                return;
            }
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            // The card in the move is the eater's own card; takeDiscard pairs it with the top of
            // the previous seat's pile.
            takeDiscard(playerId, new Cell((byte) (data[0] / 3), (byte) (data[0] % 3), (byte) 0), true);
            if ((action & 0x40) == 64) {
                setSeatBubble(playerId, "Ăn bòn");
            }
        } else if (type == 3) {
            if (data.length <= 0) {
                return;
            }
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            // The drawn card goes into the drawer's own pile with flags 6, which is bit 4 for the
            // highlight plus bit 2, the bit canPlay skips.
            Cell card = new Cell((byte) (data[0] / 3), (byte) (data[0] % 3), (byte) 6);
            int seat = indexOfSeat(playerId);
            Vector discards = (Vector) playerDiscards.elementAt(seat);
            clearDiscardHighlights();
            discards.addElement(card);
            if (GameApp.userInfo.id == playerId) {
                // Drawing instead of eating passes on the previous seat's top discard, unless
                // eating was not offered.
                if (!declinedClaim) {
                    int previousSeat = prevActiveSeat(turnSeat);
                    Vector previousDiscards = (Vector) playerDiscards.elementAt(previousSeat);
                    if (previousDiscards.size() > 0) {
                        Cell passed = (Cell) previousDiscards.elementAt(previousDiscards.size() - 1);
                        playerOwnedTiles.addElement(passed);
                    }
                }
                // turnState 3 lets the local player eat the drawn card or pass it with Dưới.
                turnState = 3;
                timerRunning = true;
                actionPending = false;
            }
            declinedClaim = false;
            if ((action & 0x10) == 16) {
                timerRunning = false;
                actionPending = true;
                lastDiscard = card;
                // This card sits in the current turn seat's own pile, so a later Chíu takes it
                // from turnSeat rather than the seat before.
                claimeFromPrevious = false;
                claimStep = 1;
                checkChiu();
            }
        } else if (type == 4) {
            if (data.length <= 0) {
                return;
            }
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            // For an eat with the drawn card, takeDiscard takes the top of the eater's own pile.
            takeDiscard(playerId, new Cell(data[0]), false);
            if ((action & 0x40) == 64) {
                setSeatBubble(playerId, "Ăn bòn");
            }
        } else if (type == 5) {
            declinedClaim = false;
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            // Dưới passes the turn on; for the local player the drawn card, the last in the own
            // pile, joins the passed-on cards.
            turnSeat = nextActiveSeat(turnSeat);
            if (GameApp.userInfo.id == playerId) {
                Vector ownDiscards = (Vector) playerDiscards.elementAt(0);
                if (ownDiscards.size() > 0) {
                    Cell passed = (Cell) ownDiscards.elementAt(ownDiscards.size() - 1);
                    playerOwnedTiles.addElement(passed);
                }
                turnState = 0;
                actionPending = false;
                timerRunning = true;
            } else if (turnSeat == 0) {
                turnState = 1;
                if (friendIndex == -1) {
                    GameApp.gameSession.sendIntB(lastSeat);
                }
            }
        } else if (type == 6) {
            // Answer to a Chíu offer.
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            actionPending = false;
            timerRunning = true;
            // Whether declined or accepted, a turn moved by checkChiu goes back to the saved seat
            // first.
            if (data[0] == 0) {
                if (claimPending) {
                    turnSeat = previousTurnState;
                }
                claimStep = 0;
                claimPending = false;
            } else {
                if (claimPending) {
                    turnSeat = previousTurnState;
                }
                int sourceSeat;
                if (claimeFromPrevious) {
                    // With the turn restored, the previous seat is the one that made the claimed
                    // discard when it came from a type 1 or 7 move.
                    sourceSeat = prevActiveSeat(turnSeat);
                } else {
                    sourceSeat = turnSeat;
                }
                Vector sourceDiscards = (Vector) playerDiscards.elementAt(sourceSeat);
                Cell.removeCell(lastDiscard, sourceDiscards);
                int seat = indexOfSeat(playerId);
                Vector melds = (Vector) playerMelds.elementAt(seat);
                // All four copies go into the eater's pairs, so paintMelds and findMeldCounts see
                // two pairs with equal cols.
                melds.addElement(lastDiscard);
                melds.addElement(lastDiscard);
                melds.addElement(lastDiscard);
                melds.addElement(lastDiscard);
                showSeatBubble((PlayerSlot) seats.elementAt(seat), "Chíu");
                if (claimPending) {
                    // The local Chíu player gives up the identical pair and the further copy,
                    // three cards in all; the four eaten cards take two locked columns.
                    Cell.removeCell(lastDiscard, handTiles);
                    Cell.removeCell(lastDiscard, handTiles);
                    Cell.removeCell(lastDiscard, handTiles);
                    lockedTriples += 2;
                    arrangeHand();
                }
                // If the Chíu player already holds the turn, the flow ends and the local Chíu
                // player must discard (state 2). Otherwise the turn moves to the Chíu player for
                // the action 7 discard, and the restore seat is saved here unless checkChiu
                // already saved it.
                if (turnSeat == seat) {
                    claimStep = 0;
                    lastDiscard = null;
                    if (claimPending) {
                        turnState = 2;
                    } else {
                        turnState = 0;
                    }
                    claimPending = false;
                } else {
                    claimStep = 2;
                    if (!claimPending) {
                        previousTurnState = turnSeat;
                    }
                    turnSeat = seat;
                }
            }
        } else if (type == 7) {
            // Discard after a Chíu.
            if (data.length <= 0) {
                return;
            }
            declinedClaim = false;
            countdownTimer = turnTimeMs / 1000;
            countdownMs = turnTimeMs;
            Cell card = new Cell(data[0]);
            // The turn goes back to the seat saved before the Chíu, and the discard joins the same
            // pile the claimed card was taken from.
            turnSeat = previousTurnState;
            int sourceSeat;
            if (claimeFromPrevious) {
                sourceSeat = prevActiveSeat(turnSeat);
            } else {
                sourceSeat = turnSeat;
            }
            Vector discards = (Vector) playerDiscards.elementAt(sourceSeat);
            clearDiscardHighlights();
            discards.addElement(card);
            if (GameApp.userInfo.id == playerId) {
                discardedTiles.addElement(card);
                Cell.removeCell(card, handTiles);
                arrangeHand();
                actionPending = false;
                timerRunning = true;
            }
            claimStep = 0;
            lastDiscard = null;
            claimPending = false;
            // The new discard can itself be taken with Chíu; claimeFromPrevious is kept so the
            // next lookup uses the same pile.
            if ((action & 0x10) == 16) {
                actionPending = true;
                timerRunning = false;
                lastDiscard = card;
                checkChiu();
            } else {
                claimeFromPrevious = false;
            }
        }
        if ((action & 0x20) == 32) {
            // Applied after every type, so the server can block input even after a move that would
            // otherwise reopen it.
            actionPending = true;
            timerRunning = false;
        }
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Offers Chíu when the hand holds an identical pair of lastDiscard and a
     * further copy of it.
     */
    private void checkChiu() {
        // Offers Chíu only if lastDiscard matches an identical pair (the even indices below
        // 2*chowTriples) and another copy lies past all identical pairs. For example, a pair of
        // the card at indices 0 and 1 plus a copy among the singles qualifies. On success, the
        // turn moves to seat 0 and the old turn seat is saved. Otherwise claimPending stays false
        // and input stays blocked until the server's type 6 reply.
        if (lastDiscard == null) {
            return;
        }
        int size = handTiles.size();
        for (int i = 0; i < chowTriples; i++) {
            Cell pairCard = (Cell) handTiles.elementAt(i * 2);
            if (pairCard.row == lastDiscard.row && pairCard.col == lastDiscard.col) {
                for (int k = 2 * chowTriples; k < size; k++) {
                    Cell other = (Cell) handTiles.elementAt(k);
                    if (other.row == pairCard.row && other.col == pairCard.col) {
                        claimPending = true;
                        claimStep = 1;
                        actionPending = false;
                        timerRunning = true;
                        previousTurnState = turnSeat;
                        turnSeat = 0;
                        refreshSoftKeys();
                        GameApp.resetRepaintTimer();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Drops bit 4 from every card in every pile; onMoveReceived calls it before adding a new
     * discard so only that card stays highlighted.
     */
    private void clearDiscardHighlights() {
        int n = seats.size();
        for (int i = 0; i < n; i++) {
            Vector discards = (Vector) playerDiscards.elementAt(i);
            int count = discards.size();
            for (int k = 0; k < count; k++) {
                Cell cell = (Cell) discards.elementAt(k);
                cell.flags &= ~4;
            }
        }
    }

    /**
     * Moves the last discard of the source seat, together with the card used
     * to eat it, to the eating player's pairs.
     */
    private void takeDiscard(int playerId, Cell card, boolean fromPrevious) {
        // When fromPrevious is set, turnSeat already points at the eater after the discard move,
        // so the seat before it is the discarder.
        int seat = indexOfSeat(playerId);
        int sourceSeat;
        if (fromPrevious) {
            sourceSeat = prevActiveSeat(turnSeat);
        } else {
            sourceSeat = seat;
        }
        Vector melds = (Vector) playerMelds.elementAt(seat);
        Vector discards = (Vector) playerDiscards.elementAt(sourceSeat);
        if (GameApp.userInfo.id == playerId) {
            // The local eater gains one locked column, loses the eating card from the hand, and
            // must then discard (state 2).
            lockedTriples++;
            Cell.removeCell(card, handTiles);
            arrangeHand();
            turnState = 2;
            timerRunning = true;
            actionPending = false;
        }
        Cell taken = (Cell) discards.elementAt(discards.size() - 1);
        // The taken card's flags are reset so no highlight or lift bit carries over into the
        // pairs.
        taken.flags = 0;
        discards.removeElementAt(discards.size() - 1);
        // The own card goes first and the taken card second, keeping pairs at even and odd indices
        // as paintMelds and canPlay read them.
        melds.addElement(card);
        melds.addElement(taken);
    }

    /**
     * Steps forward with wrap-around and stops at the first seat whose ready is 2; with four
     * seats, starting from 3 checks 0 first. If no seat is ready, n steps bring it back to the
     * starting seat.
     */
    private int nextActiveSeat(int seat) {
        int n = seats.size();
        for (int k = 0; k < n; k++) {
            if (++seat == n) {
                seat = 0;
            }
            PlayerSlot slot = (PlayerSlot) seats.elementAt(seat);
            if (slot.ready == 2) {
                break;
            }
        }
        return seat;
    }

    /**
     * Mirror of nextActiveSeat, stepping backward and wrapping from 0 to the last seat.
     */
    private int prevActiveSeat(int seat) {
        int n = seats.size();
        for (int k = 0; k < n; k++) {
            if (--seat < 0) {
                seat = n - 1;
            }
            PlayerSlot slot = (PlayerSlot) seats.elementAt(seat);
            if (slot.ready == 2) {
                break;
            }
        }
        return seat;
    }

    public final void onRoundEnd() {
        super.prepareNextRound();
        if (friendIndex == -1) {
            // When the local seat holds the turn after the base setup it must discard first;
            // otherwise it waits.
            turnState = turnSeat == 0 ? 2 : 0;
        }
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void buildGameMenu() {
        // With no hand or friendIndex other than -1, only Menu is offered. Otherwise the checks
        // run in priority order: request in flight, local Chíu offer, another player's Chíu, then
        // turnState. A -1 argument goes with an empty label.
        if (friendIndex == -1 && handTiles.size() != 0) {
            if (actionPending) {
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
                return;
            }
            if (claimPending) {
                if (claimStep == 1) {
                    setSoftKeysWithCenter(1, 1, 1, "Menu", "Bỏ chíu", "Chíu");
                    return;
                }
                if (claimStep == 2) {
                    setSoftKeysWithCenter(1, scrollable ? 1 : -1, 1, "Menu", scrollable ? "Tiếp" : "", "Đánh");
                    return;
                }
            } else {
                // While another player's Chíu is in progress, the local player gets no action
                // command, only the scroll key when the hand is wider than the screen.
                if (claimStep > 0) {
                    setSoftKeys(1, scrollable ? 1 : -1, "Menu", scrollable ? "Tiếp" : "");
                    return;
                }
                switch (turnState) {
                    case 0:
                        setSoftKeys(1, scrollable ? 1 : -1, "Menu", scrollable ? "Tiếp" : "");
                        return;
                    case 1:
                        // Ăn is dropped when declinedClaim is set, leaving Nhận as the only play
                        // command.
                        setSoftKeysWithCenter(1, 1, declinedClaim ? -1 : 1, "Menu", "Nhận", declinedClaim ? "" : "Ăn");
                        return;
                    case 2:
                        setSoftKeysWithCenter(1, scrollable ? 1 : -1, 1, "Menu", scrollable ? "Tiếp" : "", "Đánh");
                        return;
                    case 3:
                        setSoftKeysWithCenter(1, 1, 1, "Menu", "Dưới", "Ăn");
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        setSoftKeys(3, -1, "Menu", "");
    }

    public final void onEnterGame() {
        // startGame sets phase 1: the branches below read the phase the table had before it
        int before = phase;
        super.startGame();
        if (before == 1) {
            cursorIndex = 0;
            turnState = 0;
            int n = seats.size();
            for (int i = 0; i < n; i++) {
                PlayerSlot slot = (PlayerSlot) seats.elementAt(i);
                Vector melds = new Vector();
                Vector discards = new Vector();
                if (slot.data.length > 0) {
                    // data: meld count, meld cards, discard count, discard cards
                    byte meldCount = slot.data[0];
                    for (int k = 0; k < meldCount; k++) {
                        melds.addElement(new Cell(slot.data[k + 1]));
                    }
                    int pos = meldCount + 1;
                    byte discardCount = slot.data[pos];
                    pos++;
                    for (int k = 0; k < discardCount; k++) {
                        discards.addElement(new Cell(slot.data[k + pos]));
                    }
                }
                playerMelds.addElement(melds);
                playerDiscards.addElement(discards);
            }
        } else if (before == 0) {
            int n = seats.size();
            for (int i = 0; i < n; i++) {
                playerMelds.addElement(new Vector());
                playerDiscards.addElement(new Vector());
            }
            playerOwnedTiles.removeAllElements();
            discardedTiles.removeAllElements();
        }
        if (friendIndex == -1 && before == 0) {
            // Only a fresh start with friendIndex -1 parses a hand from seat 0's data; every other
            // case empties the hand and turns scrolling off.
            handTiles = Cell.parseCells(((PlayerSlot) seats.elementAt(0)).data, 10);
            arrangeHand();
            return;
        }
        handTiles.removeAllElements();
        scrollable = false;
    }

    /**
     * Sorts the hand, groups it into identical pairs, same-row pairs and
     * three-card groups, and updates the layout and scroll state.
     */
    private void arrangeHand() {
        // Sorts by exchange on key 3*row + col, with key 24 moved to 0 and every other key raised
        // by 3 so none ties with it. Groups are then taken out in order: identical pairs, then
        // mixed pairs, then three-card groups, with leftovers as singles. Finally lifts, counts
        // and scroll state are reset.
        Vector hand = handTiles;
        int size = hand.size();
        for (int i = 0; i < size - 1; i++) {
            for (int k = i + 1; k < size; k++) {
                Cell first = (Cell) hand.elementAt(i);
                Cell second = (Cell) hand.elementAt(k);
                int firstKey = 3 * first.row + first.col;
                int secondKey = 3 * second.row + second.col;
                // Sort by 3 * row + col, with code 24 placed first.
                if (firstKey == 24) {
                    firstKey = 0;
                } else {
                    firstKey += 3;
                }
                if (secondKey == 24) {
                    secondKey = 0;
                } else {
                    secondKey += 3;
                }
                if (firstKey > secondKey) {
                    hand.setElementAt(second, i);
                    hand.setElementAt(first, k);
                }
            }
        }
        Vector grouped = new Vector();
        int[] groupTypes = {1, 2, 3};
        int[] groupCounts = {0, 0, 0};
        for (int i = 0; i < groupTypes.length; i++) {
            boolean done = false;
            while (!done) {
                int[] indices = findGroup(groupTypes[i], hand);
                if (indices == null) {
                    done = true;
                    continue;
                }
                groupCounts[groupTypes[i] - 1]++;
                for (int k = 0; k < indices.length; k++) {
                    grouped.addElement(hand.elementAt(indices[k]));
                }
                for (int k = 0; k < indices.length; k++) {
                    // Each removal shifts later cards left by one, so the k-th index is reduced by
                    // k; indices {4, 5} remove position 4 twice.
                    hand.removeElementAt(indices[k] - k);
                }
            }
        }
        int rest = hand.size();
        for (int i = 0; i < rest; i++) {
            grouped.addElement(hand.elementAt(i));
        }
        int total = grouped.size();
        hand.removeAllElements();
        for (int i = 0; i < total; i++) {
            hand.addElement(grouped.elementAt(i));
        }
        int handSize = handTiles.size();
        for (int i = 0; i < handSize; i++) {
            ((Cell) handTiles.elementAt(i)).flags &= ~1;
        }
        chowTriples = groupCounts[0];
        pungTriples = groupCounts[1];
        pairTriples = groupCounts[2];
        singleCount = handTiles.size() - 2 * (chowTriples + pungTriples) - 3 * pairTriples;
        // Total screen columns, including locked ones; the row scrolls when 3 plus this many card
        // widths is wider than the screen.
        int columns = lockedTriples + chowTriples + pungTriples + 2 * pairTriples + singleCount;
        if (SCROLL_START_OFFSET + columns * Cell.cellWidth > getScreenWidth()) {
            scrollable = true;
        } else {
            scrollable = false;
            scrollOffset = 0;
        }
        // With the view at the start, the cursor goes to the first card; otherwise it goes to the
        // last card and the view stays scrolled to the end.
        if (scrollAtEnd) {
            cursorIndex = 0;
            scrollOffset = 0;
            return;
        }
        // handSize was read after regrouping, which keeps the card count, so this is the last
        // valid index.
        cursorIndex = handSize - 1;
        if (scrollable) {
            scrollOffset = SCROLL_START_OFFSET + columns * Cell.cellWidth - getScreenWidth();
        }
    }

    /**
     * Finds the first group of the given type in a sorted hand: 1 identical
     * pair, 2 pair of one row with different cols, 3 three cards of one row.
     */
    private static int[] findGroup(int type, Vector cards) {
        // Only neighbours in the sorted order are compared, so same-row cards must sit next to
        // each other.
        int size = cards.size();
        switch (type) {
            case 1:
                for (int i = 0; i < size - 1; i++) {
                    Cell first = (Cell) cards.elementAt(i);
                    Cell second = (Cell) cards.elementAt(i + 1);
                    if (first.row == second.row && first.col == second.col) {
                        return new int[]{i, i + 1};
                    }
                }
                break;
            case 2:
                for (int i = 0; i < size - 1; i++) {
                    Cell first = (Cell) cards.elementAt(i);
                    Cell second = (Cell) cards.elementAt(i + 1);
                    // A mixed pair is taken only when neither neighbour shares its row. Three
                    // cards of one row with cols 0, 1 and 2 fail this at both positions and are
                    // left for the three-card search.
                    if (first.row == second.row && first.col != second.col) {
                        Cell before = null;
                        Cell after = null;
                        boolean free = true;
                        if (i > 0) {
                            before = (Cell) cards.elementAt(i - 1);
                        }
                        if (i < size - 2) {
                            after = (Cell) cards.elementAt(i + 2);
                        }
                        if (before != null && before.row == first.row) {
                            free = false;
                        }
                        if (after != null && after.row == second.row) {
                            free = false;
                        }
                        if (free) {
                            return new int[]{i, i + 1};
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < size - 2; i++) {
                    Cell first = (Cell) cards.elementAt(i);
                    Cell second = (Cell) cards.elementAt(i + 1);
                    Cell third = (Cell) cards.elementAt(i + 2);
                    if (first.row == third.row && first.col != second.col && first.row == third.row
                            && second.col != third.col) {
                        return new int[]{i, i + 1, i + 2};
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    public final void removeSeatById(int playerId, int code, byte[] data) {
        // The int from the start of data is the next player's id, or -1. Bytes 4, 5 and 6 are
        // flags read below.
        int nextPlayer = ByteUtils.readInt(data);
        int seat = indexOfSeat(playerId);
        // The per-seat vectors are trimmed before the base removal, while indexOfSeat can still
        // find the leaving player.
        playerMelds.removeElementAt(seat);
        playerDiscards.removeElementAt(seat);
        super.removeSeatById(playerId, code, data);
        if (phase == 1) {
            // With no next player, the turn seat is cleared and input stays blocked.
            if (nextPlayer == -1) {
                turnSeat = -1;
                actionPending = true;
                timerRunning = false;
            } else {
                turnSeat = indexOfSeat(nextPlayer);
                previousTurnState = turnSeat;
                // Flag byte 6 cancels any Chíu in progress and reopens input.
                if (claimStep > 0 && data[6] == 1) {
                    claimStep = 0;
                    lastDiscard = null;
                    claimPending = false;
                    claimeFromPrevious = false;
                    actionPending = false;
                    timerRunning = true;
                }
                if (data[4] == 1 && nextPlayer == GameApp.userInfo.id) {
                    declinedClaim = true;
                }
                // Flag byte 5 restarts the turn clock with the same 25 seconds as turnTimeMs.
                if (data[5] == 1) {
                    countdownTimer = 25;
                    countdownMs = 25000;
                }
                // If the turn passes to the local player while idle, it becomes a take-or-eat
                // turn.
                if (GameApp.userInfo.id == nextPlayer && turnState == 0) {
                    turnState = 1;
                }
            }
        }
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void addSeatWithData(PlayerSlot slot, byte[] data) {
        // Every added seat gets its own empty pairs and pile, keeping both lists the same length
        // as seats.
        super.addSeatWithData(slot, data);
        playerMelds.addElement(new Vector());
        playerDiscards.addElement(new Vector());
    }

    public final void initLayout() {
        // Screens at least 300 by 300 get 20x65 cards; smaller ones get 16x52. cellCounter equals
        // cellWidth, so stacked cards are offset by one card width.
        int width = GameApp.gameCanvas.getWidth();
        int height = GameApp.gameCanvas.getHeight();
        int small;
        if (width >= 300 && height >= 300) {
            small = 0;
        } else {
            small = 1;
        }
        Vector frames = GameApp.filterItems(15);
        int imageId = -1;
        for (int i = 0; i < frames.size(); i++) {
            FrameInfo frame = (FrameInfo) frames.elementAt(i);
            // Takes the first frame whose data[0] is 0 for the large layout and non-zero for the
            // small one; imageId stays -1 if none matches.
            if ((frame.data[0] == 0) == (small == 0)) {
                imageId = frame.imageId;
                break;
            }
        }
        Cell.cellWidth = small != 0 ? 16 : 20;
        Cell.cellHeight = small != 0 ? 52 : 65;
        Cell.cellCounter = Cell.cellWidth;
        boolean loaded = false;
        // The base image is loaded once and kept until clearInstance, while the rotated copy is
        // rebuilt on every call.
        if (Cell.pieceImage == null) {
            Cell.pieceImage = ImageCache.getInstance().getImage(imageId, (byte) 9);
        }
        if (Cell.pieceImage != null) {
            // Rotated copy for the side seats.
            Cell.pieceImageAlt = Image.createImage(Cell.pieceImage, 0, 0, Cell.pieceImage.getWidth(),
                    Cell.pieceImage.getHeight(), 5);
            loaded = true;
        }
        // The layout counts as ready only when the card image loaded.
        layoutReady = loaded;
    }
}
