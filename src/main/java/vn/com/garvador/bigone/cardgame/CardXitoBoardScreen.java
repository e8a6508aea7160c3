/*
 * Runs a card betting table on top of the shared seat panel, keeping three per-seat Vectors (bet
 * amounts, cards shown and cards received) that share the index of the seats Vector and stay
 * aligned as seats come and go. Server moves reach onMoveReceived, which applies bets and
 * drop-outs, updates the pot text, queues newly dealt cards in pendingCards and starts a timed
 * deal. onUpdate then copies queued cards into tableCards one at a time, and paintBoard draws
 * them. The local player's bets leave through onTextSubmit after onSelect opens the bet dialog,
 * and action code 2 leaves through resetTurnTimer; actionPending blocks further sends until the
 * server answers.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;
import unnamed.FrameInfo;
import unnamed.ImageCache;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.RoomSeatPanel;

public class CardXitoBoardScreen extends RoomSeatPanel {
    /**
     * Per-seat Integer bet amounts; -1 marks a seat with no amount yet, as set on join and when
     * seat data is empty.
     */
    private Vector scores;
    /**
     * Per-seat Vectors of Card that are actually drawn; they grow toward pendingCards one card at
     * a time while dealing.
     */
    private Vector tableCards;
    /**
     * Per-seat Vectors of every Card received for the hand, including ones not yet shown by the
     * deal animation.
     */
    private Vector pendingCards;
    /**
     * Sum of all seat amounts plus every later bet; scoreText holds its display form with a "$"
     * suffix.
     */
    private int totalScore;
    private String scoreText;
    /**
     * True when the current turn opens the betting (the bet dialog accepts a typed amount); false
     * when the local player can only match the highest bet.
     */
    private boolean openBet;
    private Image cardBackImage;
    /**
     * Number of cards seat 0 showed after the last finished deal; below 3 it selects the shorter
     * 150 deal delay instead of 400.
     */
    private int roundCount2;
    /**
     * Seat index where the next round-robin deal scan starts, so cards go around the table in turn
     * order.
     */
    private int turnStart;
    private boolean dealingActive;
    /**
     * Remaining time before the next dealt card, lowered by each onUpdate deltaTime.
     */
    private int delayTicks;

    public CardXitoBoardScreen() {
        this.autoSkip = false;
        this.gameType = 10;
        // 20000 ms per turn; removeSeatById resets the countdown to the same 20 s / 20000 ms by
        // hand.
        this.turnTimeMs = 20000;
        this.warningThreshold = 7000;
    }

    public final void resetState() {
        super.resetState();
        this.lobbyMenu.setItemEnabled(5, false);
        this.lobbyMenu.setItemEnabled(6, false);
        this.lobbyMenu.setItemEnabled(7, false);
    }

    public final void onRoundSetup() {
        super.resetRound();
        this.openBet = true;
        this.turnStart = 0;
        this.delayTicks = 0;
    }

    public static void clearInstance() {
    }

    public final void onUpdate(long deltaTime) {
        if (this.dealingActive) {
            // Once the delay has run out, a deal step is due; otherwise the else branch only
            // counts the delay down.
            if (this.delayTicks <= 0) {
                // Deal one pending card at a time, round-robin over the seats
                int playerCount = this.seats.size();
                boolean dealt = false;
                for (int i = 0; i < playerCount; i++) {
                    // The scan begins at turnStart and wraps. Example with 3 seats and turnStart
                    // 2: seats 2, 0, 1 are checked, and the first one showing fewer cards than it
                    // has queued gets the next one.
                    int seatIndex = (i + this.turnStart) % playerCount;
                    Vector currentCards = (Vector) this.tableCards.elementAt(seatIndex);
                    Vector pending = (Vector) this.pendingCards.elementAt(seatIndex);
                    if (currentCards.size() < pending.size()) {
                        currentCards.addElement(pending.elementAt(currentCards.size()));
                        // turnStart can become playerCount here; the modulo on the next scan wraps
                        // it back to seat 0.
                        this.turnStart = seatIndex + 1;
                        this.delayTicks = this.roundCount2 < 3 ? 150 : 400;
                        dealt = true;
                        GameApp.resetRepaintTimer();
                        break;
                    }
                }
                // No seat is behind its queue, so the deal is finished: the shown count of seat 0
                // is recorded and input is unblocked.
                if (!dealt) {
                    Vector firstPlayerCards = (Vector) this.tableCards.elementAt(0);
                    this.roundCount2 = firstPlayerCards.size();
                    this.dealingActive = false;
                    this.actionPending = false;
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
            } else {
                // The cast lets the delay go negative; any value at or below zero triggers the
                // next step.
                this.delayTicks = (int) (this.delayTicks - deltaTime);
            }
        }
        super.onUpdate(deltaTime);
    }

    public final void onListClose() {
        int seatCount = this.seats.size();
        for (int i = 0; i < seatCount; i++) {
            PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
            // The seat's byte data is read as a hand type at index 0, a card count at index 1 and
            // card bytes from index 2.
            if (seat.data != null && seat.data.length > 0) {
                byte seatType = seat.data[0];
                // A hand type of -1 means no bubble; types 0 to 8 each select a fixed label, and
                // any other value shows an empty bubble.
                if (seatType != -1) {
                    PlayerSlot currentSeat = (PlayerSlot) this.seats.elementAt(i);
                    String bubble = "";
                    switch (seatType) {
                        case 0:
                            bubble = "M\u1eadu";
                            break;
                        case 1:
                            bubble = "\u0110\u00f4i";
                            break;
                        case 2:
                            bubble = "Th\u00fa";
                            break;
                        case 3:
                            bubble = "X\u00e1m c\u00f4";
                            break;
                        case 4:
                            bubble = "S\u1ea3nh";
                            break;
                        case 5:
                            bubble = "Th\u00f9ng";
                            break;
                        case 6:
                            bubble = "C\u00f9 l\u0169";
                            break;
                        case 7:
                            bubble = "T\u1ee9 qu\u00fd";
                            break;
                        case 8:
                            bubble = "Th\u00f9ng ph\u00e1 s\u1ea3nh";
                            break;
                        default:
                            break;
                    }
                    showSeatBubble(currentSeat, bubble);
                }
                // Seat 0's cards are replaced only when friendIndex is not -1; otherwise seat 0 keeps
                // the cards it already shows.
                if (i != 0 || friendIndex != -1) {
                    byte cardCount = seat.data[1];
                    // Replaces the seat's shown cards outright with the revealed ones, so
                    // pendingCards is no longer mirrored for that seat.
                    this.tableCards.setElementAt(Card.fromBytesRange(seat.data, 2, cardCount), i);
                }
            }
        }
        super.onListClose();
    }

    public final void paintBoard(Graphics g) {
        int screenWidth = this.getScreenWidth();
        int screenHeight = this.getScreenHeight();
        // Clips off the top 20-pixel strip so the board never paints over it; the full clip is
        // restored at the end.
        g.setClip(0, 20, screenWidth, screenHeight - 20);
        this.paintSeats(g, false);
        int seatCount = this.seats.size();
        for (int i = 0; i < seatCount; i++) {
            int[] layout = this.getSeatLayout(i);
            PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
            // data[4] is the in-hand flag used throughout: non-zero shows the seat's bet amount
            // beside it, and zero shows the card-back image in the same spot, drawn by the loop
            // below.
            if (seat.data != null && seat.data.length > 8 && seat.data[4] != 0) {
                // layout[2] picks the side: 0 puts the text 2 px right of the anchor point,
                // anything else puts it 2 px left of it.
                int textX = (layout[2] == 0 ? layout[0] + 2 : layout[0] - 2);
                // 0x14 and 0x18 are the MIDP TOP|LEFT and TOP|RIGHT anchors, matching the side
                // chosen above.
                int anchor = (layout[2] == 0 ? 0x14 : 0x18);
                int textY = layout[1];
                String score = String.valueOf(((Integer) this.scores.elementAt(i)).intValue()) + "$";
                GameApp.smallFont.drawString(g, score, textX, textY, anchor);
            }
        }
        if (this.phase == 2) {
            for (int i = 0; i < seatCount; i++) {
                int[] layout = this.getSeatLayout(i);
                PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
                // In phase 2, each seat with a positive slot gets a frame from image 58; slot 1
                // uses frame 1, and any other positive slot uses frame 0.
                if (seat.slot > 0) {
                    int textX = (layout[2] == 0 ? layout[0] + 2 : layout[0] - 2 - 30);
                    int btnY = layout[1] + 16;
                    ByteUtils.drawFrame(g, textX, btnY, 20, 
                        ImageCache2.getInstance().getImage(58), 
                        seat.slot == 1 ? 1 : 0, 2);
                }
            }
        }
        for (int i = 0; i < seatCount; i++) {
            Vector cards = (Vector) this.tableCards.elementAt(i);
            if (cards != null && !cards.isEmpty()) {
                PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
                Card.drawFan(g, seat.position, cards, 0);
                if (seat.data != null && seat.data.length > 8 && seat.data[4] == 0) {
                    int[] layout = this.getSeatLayout(i);
                    int textX = (layout[2] == 0 ? layout[0] + 2 : layout[0] - 2);
                    int anchor = (layout[2] == 0 ? 0x14 : 0x18);
                    int textY = layout[1];
                    g.drawImage(this.cardBackImage, textX, textY, anchor);
                }
            }
        }
        if (this.phase == 1) {
            // In phase 1 the pot total is centred on screen; anchor 3 is HCENTER|VCENTER.
            GameApp.boldBlackFont.drawString(g, this.scoreText, screenWidth >> 1, screenHeight >> 1, 3);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    protected final synchronized void onSelect() {
        super.onSelect();
        // Only the local player (seat 0, friendIndex -1) can open the bet editor, on their own turn
        // in phase 1 while no action is waiting on the server.
        if (friendIndex == -1 && !this.actionPending && this.turnSeat == 0 && this.phase == 1) {
            this.dialog.addMode(2);
            this.dialog.setReadOnly(false);
            // Worked example: highest active bet 500, own bet 300 and stake 20 give minBet 200 and
            // maxBet 200 + 20*10 = 400, and the field is pre-filled with 200.
            int currentScore = this.maxScore();
            int myScore = ((Integer) this.scores.elementAt(0)).intValue();
            int minBet = currentScore - myScore;
            // If the local player already holds the highest bet, the difference is negative and is
            // clamped to 0.
            if (minBet < 0) {
                minBet = 0;
            }
            this.dialog.onTextInput(String.valueOf(minBet));
            int maxBet = minBet + this.stake * 10;
            this.dialogText = "C\u01b0\u1ee3c (" + minBet + "-> " + String.valueOf(maxBet) + "):";
            this.dialogId = MessageBox.mode7;
            this.dialogOpen = true;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    protected final synchronized void onBackKey() {
        super.onBackKey();
        // Pressing back on the local player's own unanswered turn in phase 1 sends action code 2
        // through resetTurnTimer.
        if (this.phase == 1 && this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
            this.resetTurnTimer();
        }
    }

    public final void onTimeout() {
        this.resetTurnTimer();
    }

    /**
     * Returns the largest bet among seats whose data[4] is 1 (still in the hand), or 0 when none
     * qualify; dropped-out seats are ignored even if they bet more.
     */
    private int maxScore() {
        int highest = 0;
        int seatCount = this.seats.size();
        for (int i = 0; i < seatCount; i++) {
            PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
            if (seat != null && seat.data != null && seat.data.length > 0 && seat.data[4] == 1) {
                int score = ((Integer) this.scores.elementAt(i)).intValue();
                if (highest < score) {
                    highest = score;
                }
            }
        }
        return highest;
    }

    public final void onMoveReceived(int playerId, int flags, byte[] data, int nextTurnId) {
        if (data == null) {
            return;
        }
        // Every move restarts the countdown and stores nextTurnId, which later sends echo back as
        // their index.
        this.lastSeat = nextTurnId;
        this.countdownTimer = this.turnTimeMs / 1000;
        this.countdownMs = this.turnTimeMs;
        // The local player's own move being echoed clears the wait set when it was sent.
        if (playerId == GameApp.userInfo.id) {
            this.actionPending = false;
            this.timerRunning = true;
        }
        // Bit 1 is a bet: the amount is the int at offset 0, and the next seat to act is the int
        // at offset 4.
        if ((flags & 1) > 0) {
            int betAmount = ByteUtils.readInt(data);
            int seatIndex = this.indexOfSeat(playerId);
            this.totalScore += betAmount;
            this.scoreText = String.valueOf(this.totalScore) + "$";
            int oldScore = ((Integer) this.scores.elementAt(seatIndex)).intValue();
            this.scores.setElementAt(new Integer(oldScore + betAmount), seatIndex);
            String actionText;
            // Bit 8 forces the same label in both branches; without it, bit 32 chooses between the
            // two other labels.
            if ((flags & 32) == 0) {
                actionText = ((flags & 8) == 0 ? "T\u1ed1" : "T\u1ed1 h\u1ebft") + ": " + betAmount + "$";
            } else {
                actionText = ((flags & 8) == 0 ? "Theo" : "T\u1ed1 h\u1ebft") + ": " + betAmount + "$";
            }
            this.setSeatBubble(playerId, actionText);
            // Bit 16 switches the next turn to matching only; without it the next turn opens the
            // betting again.
            if ((flags & 16) > 0) {
                this.openBet = false;
            } else {
                this.openBet = true;
            }
            int value;
            // A next-seat value of -1 means nobody acts next, so input stays blocked and the timer
            // stops.
            if ((value = ByteUtils.readInt(data, 4)) == -1) {
                this.actionPending = true;
                this.timerRunning = false;
            } else {
                this.selectSeat(value);
            }
        } else if ((flags & 2) > 0) {
            int seatIndex = this.indexOfSeat(playerId);
            this.setSeatBubble(playerId, "\u00dap b\u1ecf");
            ((PlayerSlot) this.seats.elementAt(seatIndex)).data[4] = 0;
            Vector handCards = (Vector) this.tableCards.elementAt(seatIndex);
            for (int i = 0; i < handCards.size(); i++) {
                ((Card) handCards.elementAt(i)).set((byte) -1, (byte) -1, (byte) 0);
            }
            if ((flags & 16) > 0) {
                this.openBet = false;
            } else {
                this.openBet = true;
            }
            int value;
            // Here the next-seat int is at offset 0, since no amount comes first.
            if ((value = ByteUtils.readInt(data)) == -1) {
                this.actionPending = true;
                this.timerRunning = false;
            } else {
                this.selectSeat(value);
            }
        }
        int nextSeat;
        // Bit 64 deals one new card to each seat still in the hand, in turn order from turnSeat;
        // the card bytes follow the ints read above, at offset 8 after a bet and offset 4
        // otherwise.
        if ((flags & 64) > 0) {
            // A new card is dealt to every player still in the hand
            this.roundCount2++;
            int seatCount = this.seats.size();
            int dataIndex = 0;
            // Starting the deal scan at the current turn seat makes the animation follow the same
            // order as the bytes.
            this.turnStart = this.turnSeat;
            for (int i = 0; i < seatCount; i++) {
                nextSeat = (i + this.turnSeat) % seatCount;
                PlayerSlot seat = (PlayerSlot) this.seats.elementAt(nextSeat);
                Vector pending = (Vector) this.pendingCards.elementAt(nextSeat);
                if (seat.data != null && seat.data.length > 4 && seat.data[4] == 1) {
                    int cardOffset = (flags & 1) > 0 ? 8 : 4;
                    pending.addElement(new Card(data[cardOffset + dataIndex]));
                    dataIndex++;
                }
            }
            this.startDealing();
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
        // After applying the move, if the turn is now the local player's and nothing is pending,
        // the stored index is sent back to the server.
        if (this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
            GameApp.gameSession.sendIntB(this.lastSeat);
        }
    }

    private void startDealing() {
        this.dealingActive = true;
        // Dealing waits 100 before the first card; actionPending keeps the bet controls locked
        // until onUpdate finishes the deal.
        this.delayTicks = 100;
        this.actionPending = true;
    }

    public final void onEnterGame() {
        super.startGame();
        this.startDealing();
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void buildGameMenu() {
        // Bet controls show only for the local player in a fresh round: a waiting label while
        // blocked, two actions on their own turn, and just the menu otherwise.
        if (friendIndex == -1 && this.freshRound) {
            if (this.actionPending) {
                this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "\u0110\u1ee3i ...");
            } else if (this.turnSeat == 0) {
                this.setSoftKeysWithCenter(1, 1, 1, "Menu", "\u00dap b\u1ecf", this.openBet ? "T\u1ed1" : "Theo");
            } else {
                this.setSoftKeys(3, -1, "Menu", "");
            }
        } else {
            this.setSoftKeys(3, -1, "Menu", "");
        }
    }

    public final void onRoundEnd() {
        super.prepareNextRound();
        this.scores = new Vector();
        this.tableCards = new Vector();
        this.pendingCards = new Vector();
        int seatCount = this.seats.size();
        this.totalScore = 0;
        this.roundCount2 = 0;
        for (int i = 0; i < seatCount; i++) {
            PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
            Vector cards = new Vector();
            int playerScore = -1;
            // Seat data here is laid out as an int amount at offset 0, a card count at index 9 and
            // card bytes from index 10.
            if (seat.data.length > 0) {
                playerScore = ByteUtils.readInt(seat.data, 0);
                this.totalScore += playerScore;
                int cardCount = seat.data[9];
                for (int c = 0; c < cardCount; c++) {
                    cards.addElement(new Card(seat.data[c + 10]));
                }
            }
            this.scores.addElement(new Integer(playerScore));
            // Outside phase 1, shown cards start empty so the deal animates them from
            // pendingCards. In phase 1 both lists hold the same Vector, so the cards appear at
            // once and there is nothing left to deal.
            if (this.phase != 1) {
                this.tableCards.addElement(new Vector());
            } else {
                this.tableCards.addElement(cards);
            }
            this.pendingCards.addElement(cards);
        }
        this.turnStart = 0;
        this.scoreText = String.valueOf(this.totalScore) + "$";
        this.refreshSoftKeys();
    }

    public final void removeSeatById(int playerId, int flags, byte[] data) {
        // The per-seat lists are trimmed before the base class removes the seat, so all lists keep
        // the same indices.
        int seatIndex = this.indexOfSeat(playerId);
        this.tableCards.removeElementAt(seatIndex);
        this.pendingCards.removeElementAt(seatIndex);
        this.scores.removeElementAt(seatIndex);
        int nextTurnId = ByteUtils.readInt(data);
        int currentTurnId = -1;
        // The id of the seat whose turn it is must be read before super shifts the seats, because
        // turnSeat is only an index.
        if (this.phase == 1 && this.turnSeat >= 0) {
            currentTurnId = ((PlayerSlot) this.seats.elementAt(this.turnSeat)).id;
        }
        super.removeSeatById(playerId, flags, data);
        if (this.phase == 1) {
            // If the leaving player held the turn and the server named a next player, the turn
            // moves to that player with a full countdown. If the server sent -1, nobody acts and
            // input is blocked.
            boolean turnMoved = playerId == currentTurnId && nextTurnId != -1;
            if (playerId == currentTurnId) {
                currentTurnId = nextTurnId;
            }
            // Re-maps the turn by id, since removal may have shifted every later seat's index down
            // by one.
            this.turnSeat = this.indexOfSeat(currentTurnId);
            if (turnMoved) {
                this.countdownTimer = 20;
                this.countdownMs = 20000;
                if (this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
                    GameApp.gameSession.sendIntB(this.lastSeat);
                }
            } else if (nextTurnId == -1) {
                this.turnSeat = -1;
                this.actionPending = true;
                this.timerRunning = false;
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void addSeatWithData(PlayerSlot seat, byte[] data) {
        // Each new seat gets an empty shown list, an empty queue and a -1 amount, keeping it
        // aligned with the seats Vector.
        super.addSeatWithData(seat, data);
        this.tableCards.addElement(new Vector());
        this.pendingCards.addElement(new Vector());
        this.scores.addElement(new Integer(-1));
    }

    public final void onTextSubmit(String inputText) {
        if (this.dialogId == MessageBox.mode7) {
            if (friendIndex == -1 && this.turnSeat == 0 && this.phase == 1) {
                if (!this.actionPending) {
                    // When the betting is open, the typed amount is sent as-is. Text that does not
                    // parse becomes 0, and a negative number sends nothing and leaves the dialog
                    // state unchanged.
                    if (this.openBet) {
                        int betAmount;
                        try {
                            betAmount = Integer.parseInt(inputText.trim());
                        } catch (Exception e) {
                            betAmount = 0;
                        }
                        if (betAmount >= 0) {
                            this.actionPending = true;
                            this.timerRunning = false;
                            GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(betAmount), this.lastSeat);
                        }
                    } else {
                        this.actionPending = true;
                        this.timerRunning = false;
                        // When only matching is allowed, the typed text is ignored and the gap to
                        // the highest bet is sent; for example 500 - 300 = 200.
                        int maxScoreVal = this.maxScore();
                        int myScore = ((Integer) this.scores.elementAt(0)).intValue();
                        int diff = maxScoreVal - myScore;
                        GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(diff), this.lastSeat);
                    }
                }
            }
        } else {
            super.onTextSubmit(inputText);
        }
    }

    /**
     * Sends action code 2 with an empty payload at most once per turn; the actionPending check
     * blocks repeats until the server answers. Both back-key handling and onTimeout use this path.
     */
    private synchronized void resetTurnTimer() {
        if (!this.actionPending) {
            this.actionPending = true;
            this.timerRunning = false;
            GameApp.gameSession.sendBytesWithIndex(2, new byte[0], this.lastSeat);
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    public final void resetPlayers() {
        super.resetPlayers();
        // Resets to a single entry each, for the one seat left after the base class reset.
        this.tableCards = new Vector();
        this.tableCards.addElement(new Vector());
        this.pendingCards = new Vector();
        this.pendingCards.addElement(new Vector());
        this.scores = new Vector();
        this.scores.addElement(new Integer(-1));
    }

    public final void initLayout() {
        boolean hasPlayer = Card.loadImages();
        int backId = ((FrameInfo) GameApp.filterItems(13).elementAt(0)).imageId;
        if (this.cardBackImage == null) {
            this.cardBackImage = ImageCache.getInstance().getImage(backId, (byte) 9);
        }
        // The layout counts as ready only when the card images loaded and the card-back image (the
        // first FrameInfo returned by filterItems(13)) was found; the image is fetched once and
        // reused afterward.
        if (hasPlayer && this.cardBackImage != null) {
            this.layoutReady = true;
        } else {
            this.layoutReady = false;
        }
    }
}
