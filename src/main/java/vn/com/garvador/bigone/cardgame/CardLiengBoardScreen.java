/*
 * Runs the client table for a three-card betting game whose hand labels include "Sáp" and "Liêng",
 * on top of the generic seat and menu screen it extends. Two vectors, betAmounts and playerCards,
 * run parallel to seats: each index holds that seat's total bet and its hand, and index 0 is the
 * local player. onRoundEnd fills them from each seat's data bytes, onMoveReceived applies bet and
 * fold moves from the server, and onSelect, onTextSubmit and sendFold send the local player's
 * actions. actionPending blocks a second send until the server's reply arrives, and paintBoard
 * draws the resulting state.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FrameInfo;
import unnamed.ImageCache;
import unnamed.ByteUtils;

import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.IconMenuList;

public class CardLiengBoardScreen extends IconMenuList {
    /**
     * Per-seat running bet as Integer, in the same order as seats; -1 marks a seat with no round
     * data.
     */
    private Vector betAmounts;
    /**
     * Per-seat Vector of Card in the same order as seats; an empty Vector means no hand to draw.
     */
    private Vector playerCards;
    private int totalBet;
    private String totalBetText;
    /**
     * Chooses between the raise dialog and a fixed call; cleared when a move arrives with bit 0x10
     * set.
     */
    private boolean raiseAllowed;
    private Image cardBackImage;

    public CardLiengBoardScreen() {
        autoSkip = false;
        // Turn lasts 20 s and the warning starts at 7 s; both are in milliseconds, as
        // onMoveReceived divides by 1000 for the seconds counter.
        gameType = 9;
        turnTimeMs = 20000;
        warningThreshold = 7000;
    }

    public final void resetState() {
        super.resetState();
        lobbyMenu.setItemChecked(5, false);
        lobbyMenu.setItemChecked(6, false);
        lobbyMenu.setItemChecked(7, false);
    }

    public final void onRoundSetup() {
        super.resetRound();
        raiseAllowed = true;
    }

    public static void clearInstance() {
    }

    public final void onListClose() {
        // Reveals each seat's round result: data[0] is a score byte for describeScore, where -1
        // means none, and the cards are rebuilt from the bytes after it.
        int n = seats.size();
        for (int i = 0; i < n; ++i) {
            PlayerSlot player;
            if ((player = (PlayerSlot) seats.elementAt(i)).data != null && player.data.length > 0) {
                byte b;
                if ((b = player.data[0]) != -1) {
                    showSeatBubble((PlayerSlot) seats.elementAt(i), describeScore(b));
                }
                // While friendIndex is -1, seat 0's cards are left as they were dealt; only other
                // seats get the revealed hand.
                if (i != 0 || friendIndex != -1) {
                    playerCards.setElementAt(Card.fromBytesRange(player.data, 1, player.data.length - 1), i);
                }
            }
        }
        super.onListClose();
    }

    public final void paintBoard(Graphics g) {
        int w = getScreenWidth();
        int h = getScreenHeight();
        // The clip leaves out the top 20 pixels so board drawing stays below that strip; it is
        // widened back to the full screen at the end.
        g.setClip(0, 20, w, h - 20);
        paintSeats(g, false);
        int n = seats.size();
        for (int i = 0; i < n; ++i) {
            int[] pos = getSeatLayout(i);
            PlayerSlot player;
            // Bets are drawn only for seats whose data[4] is non-zero, and onMoveReceived clears
            // data[4] on a fold. pos[2] picks the side: 0 draws 2 px right of the seat with
            // TOP|LEFT (20), anything else draws 2 px left with TOP|RIGHT (24).
            if ((player = (PlayerSlot) seats.elementAt(i)).data != null && player.data.length > 8 && player.data[4] != 0) {
                int x = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
                int anchor = (pos[2] == 0) ? 20 : 24;
                int y = pos[1];
                GameApp.smallFont.drawString(g, new StringBuffer().append(((Integer) betAmounts.elementAt(i)).intValue()).append("$").toString(), x, y, anchor);
            }
        }
        // In phase 2, seats with slot > 0 get a frame from image 58: frame 1 when slot is 1, else
        // frame 0. Right-side seats shift a further 30 px left.
        if (phase == 2) {
            for (int i = 0; i < n; ++i) {
                int[] pos = getSeatLayout(i);
                PlayerSlot player;
                if ((player = (PlayerSlot) seats.elementAt(i)).slot > 0) {
                    ByteUtils.drawFrame(g, (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2 - 30), pos[1] + 16, 20, ImageCache2.getInstance().getImage(58), (player.slot == 1) ? 1 : 0, 2);
                }
            }
        }
        for (int i = 0; i < n; ++i) {
            Vector vector;
            if ((vector = (Vector) playerCards.elementAt(i)) != null && !vector.isEmpty()) {
                PlayerSlot player = (PlayerSlot) seats.elementAt(i);
                Card.drawPile(g, player.position, vector);
                // A folded seat (data[4] == 0) still has its pile drawn, with the card-back image
                // painted over it at the same anchor as the bet text.
                if (player.data != null && player.data.length > 8 && player.data[4] == 0) {
                    int[] pos = getSeatLayout(i);
                    int n2 = (pos[2] == 0) ? (pos[0] + 2) : (pos[0] - 2);
                    int anchor = (pos[2] == 0) ? 20 : 24;
                    int n3 = pos[1];
                    g.drawImage(this.cardBackImage, n2, n3, anchor);
                }
            }
        }
        if (phase == 1) {
            // Anchor 3 is HCENTER|VCENTER, so the pot total is centred on the screen during
            // betting.
            GameApp.blackFont.drawString(g, totalBetText, w >> 1, h >> 1, 3);
        }
        g.setClip(0, 0, w, h);
    }

    protected final synchronized void onSelect() {
        super.onSelect();
        // The bet dialog opens only for a playing (not spectating) local player in phase 1, on
        // turn (turnSeat 0), with no send in flight.
        if (friendIndex != -1 || this.actionPending || this.turnSeat != 0 || this.phase != 1) {
            return;
        }
        this.dialog.addMode(2);
        this.dialog.setReadOnly(false);
        int callAmount;
        // The call amount is the highest active bet minus our own, clamped at 0. Example: max 300,
        // own 100 gives 200; with stake 50 the prompt reads "Cược (200-> 700):", as the upper
        // bound adds stake * 10.
        if ((callAmount = this.maxBetAmount() - ((Integer) this.betAmounts.elementAt(0)).intValue()) < 0) {
            callAmount = 0;
        }
        this.dialog.onTextInput(String.valueOf(callAmount));
        int n = callAmount + this.stake * 10;
        this.dialogText = new StringBuffer().append("C\u01b0\u1ee3c (").append(callAmount).append("-> ").append(String.valueOf(n)).append("):").toString();
        this.dialogId = MessageBox.mode7;
        this.dialogOpen = true;
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    protected final synchronized void onBackKey() {
        super.onBackKey();
        // Folding by the back key has the same guards as opening the bet dialog.
        if (phase != 1 || turnSeat != 0 || friendIndex != -1 || actionPending) return;
        sendFold();
    }

    public final void onTimeout() {
        // No guards here beyond sendFold's own actionPending check, so an expired turn always
        // folds unless a send is already waiting.
        sendFold();
    }

    private static String describeScore(int score) {
        String s;
        // Thresholds match the scores from onEnterGame: 100 and up is three of a kind, 50 to 99 a
        // straight, exactly 20 the all-8-to-10 hand, and anything else prints as points.
        if (score >= 100) {
            s = "Sáp";
        } else if (score >= 50) {
            s = "Liêng";
        } else if (score == 20) {
            s = "Đĩ";
        } else {
            s = new StringBuffer().append(score).append(" ").append("Nước").toString();
        }
        return s;
    }

    private int maxBetAmount() {
        int m = 0;
        int n = seats.size();
        for (int i = 0; i < n; ++i) {
            PlayerSlot player;
            // Only seats with data[4] == 1 count, so folded seats never raise the amount to call;
            // with no such seat the result is 0.
            if ((player = (PlayerSlot) seats.elementAt(i)) != null && player.data != null && player.data.length > 0 && player.data[4] == 1) {
                int n2 = ((Integer) betAmounts.elementAt(i)).intValue();
                if (m < n2) {
                    m = n2;
                }
            }
        }
        return m;
    }

    public final void onMoveReceived(int userId, int action, byte[] payload, int min) {
        if (payload == null) {
            return;
        }
        // The last argument is stored and echoed back with each outgoing action and
        // acknowledgement.
        this.lastSeat = min;
        // Any incoming move restarts the turn clock at the full turn time. A move from the local
        // user also clears actionPending, which re-enables input.
        this.countdownTimer = this.turnTimeMs / 1000;
        this.countdownMs = this.turnTimeMs;
        if (userId == GameApp.userInfo.id) {
            this.actionPending = false;
            this.timerRunning = true;
        }
        // 0x1: bet or call, 0x2: fold
        if ((action & 0x1) > 0) {
            // Bet payload: int at offset 0 is the amount and int at offset 4 is the next seat, or
            // -1 when no one is left to act.
            int value = ByteUtils.readInt(payload);
            int seatIndex = indexOfSeat(userId);
            this.totalBet += value;
            this.totalBetText = new StringBuffer().append(this.totalBet).append("$").toString();
            int intValue = (Integer) this.betAmounts.elementAt(seatIndex);
            this.betAmounts.setElementAt(new Integer(value + intValue), seatIndex);
            // Bit 0x20 marks a call ("Theo") rather than a raise ("Tố"), and bit 0x8 overrides
            // either with "Tố hết". Example: 0x21 shows "Theo: 200$", 0x29 shows "Tố hết: 200$".
            if ((action & 0x20) == 0) {
                this.setSeatBubble(userId, new StringBuffer().append(((action & 0x8) == 0x0) ? "Tố" : "Tố hết").append(": ").append(value).append("$").toString());
            } else {
                this.setSeatBubble(userId, new StringBuffer().append(((action & 0x8) == 0x0) ? "Theo" : "Tố hết").append(": ").append(value).append("$").toString());
            }
            if ((action & 0x10) > 0) {
                this.raiseAllowed = false;
            } else {
                this.raiseAllowed = true;
            }
            int n;
            // With next seat -1, input stays blocked and the timer stops until the server sends
            // something else.
            if ((n = ByteUtils.readInt(payload, 4)) == -1) {
                this.actionPending = true;
                this.timerRunning = false;
            } else {
                this.selectSeat(n);
            }
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        } else if ((action & 0x2) > 0) {
            final int indexOfSeat = this.indexOfSeat(userId);
            this.setSeatBubble(userId, "Úp bỏ");
            ((PlayerSlot) this.seats.elementAt(indexOfSeat)).data[4] = 0;
            if ((action & 0x10) > 0) {
                this.raiseAllowed = false;
            } else {
                this.raiseAllowed = true;
            }
            int n2;
            // For a fold, the next seat is the only int and sits at offset 0.
            if ((n2 = ByteUtils.readInt(payload)) == -1) {
                this.actionPending = true;
                this.timerRunning = false;
            } else {
                this.selectSeat(n2);
            }
            // When the local player folds, the first three cards of seat 0 are overwritten with -1
            // values. This assumes the hand holds at least three cards.
            if (userId == GameApp.userInfo.id) {
                Vector vector = (Vector) playerCards.elementAt(0);
                for (int i = 0; i < 3; ++i) {
                    ((Card) vector.elementAt(i)).set((byte) -1, (byte) -1, (byte) 0);
                }
            }
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
        // When the turn has passed to the local player, the server is acknowledged with lastSeat.
        if (this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
            GameApp.gameSession.sendIntB(this.lastSeat);
        }
    }

    public final void onEnterGame() {
        super.startGame();
        if (friendIndex == -1) {
            Vector vector;
            int n;
            if ((vector = (Vector) this.playerCards.elementAt(0)) != null && vector.size() >= 3) {
                int[] array = new int[3];
                // Dividing the card index by 4 gives its rank, 0 to 12, so suits are ignored; the
                // next loop sorts the three ranks ascending.
                for (int i = 0; i < 3; ++i)
                    array[i] = ((Card) vector.elementAt(i)).getIndex() / 4;
                for (int j = 0; j < 2; ++j)
                    for (int k = j + 1; k < 3; ++k) {
                        if (array[j] > array[k]) {
                            int n2 = array[j];
                            array[j] = array[k];
                            array[k] = n2;
                        }
                    }
                // Hand score: three of a kind 100+, straights 50+, three face cards 20, else points mod 10
                if (array[0] == array[1] && array[1] == array[2]) {
                    int n2;
                    // Among trips, rank 12 scores lowest (100) and the others score rank + 1 +
                    // 100, so rank 11 trips give 112.
                    if ((n2 = array[0]) == 12) {
                        n2 = 0;
                    } else {
                        ++n2;
                    }
                    n = n2 + 100;
                } else if (array[0] + 1 == array[1] && array[1] + 1 == array[2] && array[2] < 12) {
                    n = 52 + array[0];
                } else if (array[0] == 0 && array[1] == 11 && array[2] == 12) {
                    n = 50;
                } else if (array[0] == 0 && array[1] == 1 && array[2] == 12) {
                    n = 51;
                } else if (array[0] >= 8 && array[2] <= 10) {
                    n = 20;
                } else {
                    // Points: rank 11 adds 1, rank 12 adds 2, ranks below 7 add rank + 3, and
                    // ranks 7 to 10 add nothing. Example: ranks 2,5,12 give 5 + 8 + 2 = 15, so the
                    // score is 5.
                    n = 0;
                    for (int l = 0; l < 3; ++l) {
                        if (array[l] == 11) {
                            ++n;
                        } else if (array[l] == 12) {
                            n += 2;
                        } else if (array[l] < 7) {
                            n += array[l] + 3;
                        }
                    }
                    n %= 10;
                }
            } else {
                // With fewer than three cards in hand, -1 goes to describeScore.
                n = -1;
            }
            int n3 = n;
            this.showSeatBubble((PlayerSlot) this.seats.elementAt(0), describeScore(n3));
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void buildGameMenu() {
        // Action keys appear only for a playing local user in a fresh round; the centre key reads
        // "Tố" or "Theo" to match raiseAllowed.
        if (friendIndex == -1 && this.freshRound) {
            if (this.actionPending) {
                this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
            } else if (this.turnSeat == 0) {
                this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Úp bỏ", this.raiseAllowed ? "Tố" : "Theo");
            } else {
                this.setSoftKeys(3, -1, "Menu", "");
            }
        } else {
            this.setSoftKeys(3, -1, "Menu", "");
        }
    }

    public final void onRoundEnd() {
        super.prepareNextRound();
        // Rebuilds both parallel vectors from scratch. Each seat's data holds its bet as an int at
        // offset 0, added into the pot, and three card bytes at offsets 9 to 11.
        this.betAmounts = new Vector();
        this.playerCards = new Vector();
        int n = this.seats.size();
        this.totalBet = 0;
        for (int i = 0; i < n; ++i) {
            PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
            Vector vector = new Vector();
            int n2 = -1;
            if (player.data.length > 0) {
                n2 = ByteUtils.readInt(player.data, 0);
                this.totalBet += n2;
                for (int j = 0; j < 3; ++j) {
                    vector.addElement(new Card(player.data[j + 9]));
                }
            }
            // Seats with empty data get bet -1 and an empty hand, so every index still lines up
            // with seats.
            this.betAmounts.addElement(new Integer(n2));
            this.playerCards.addElement(vector);
        }
        this.totalBetText = new StringBuffer().append(this.totalBet).append("$").toString();
    }

    public final void removeSeatById(int userId, int seat, byte[] cards) {
        final int indexOfSeat;
        // The vector entries are removed before super drops the seat, while the leaver's index is
        // still valid.
        this.playerCards.removeElementAt(indexOfSeat = this.indexOfSeat(userId));
        this.betAmounts.removeElementAt(indexOfSeat);
        // The int at offset 0 of the payload is the user id of whoever acts next, or -1.
        int value = ByteUtils.readInt(cards);
        int id = -1;
        // The on-turn player's id is saved first, because removing a seat shifts indices and
        // turnSeat must be found again by id.
        if (this.phase == 1 && this.turnSeat >= 0) {
            id = ((PlayerSlot) this.seats.elementAt(this.turnSeat)).id;
        }
        super.removeSeatById(userId, seat, cards);
        if (this.phase == 1) {
            boolean leaverOnTurn = userId == id;
            if (leaverOnTurn) {
                id = value;
            }
            this.turnSeat = this.indexOfSeat(id);
            // If the leaver held the turn, it moves to the id from the payload and the clock
            // restarts at 20 s. A -1 id instead leaves no seat on turn and blocks input.
            if (leaverOnTurn && value != -1) {
                this.countdownTimer = 20;
                this.countdownMs = 20000;
                if (this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
                    GameApp.gameSession.sendIntB(this.lastSeat);
                }
            } else if (value == -1) {
                this.turnSeat = -1;
                this.actionPending = true;
                this.timerRunning = false;
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void addSeatWithData(PlayerSlot player, byte[] cards) {
        super.addSeatWithData(player, cards);
        // Keeps playerCards and betAmounts the same length as seats: empty hand and bet -1 until
        // the next round's data.
        this.playerCards.addElement(new Vector());
        this.betAmounts.addElement(new Integer(-1));
    }

    public final void onTextSubmit(String s) {
        if (this.dialogId == MessageBox.mode7) {
            if (friendIndex != -1 || this.turnSeat != 0 || this.phase != 1) {
                return;
            }
            if (this.actionPending) return;
            // When raising is allowed, the typed amount is sent. Text that won't parse becomes 0,
            // and a negative number sends nothing and leaves input open.
            if (this.raiseAllowed) {
                int parseInt;
                try {
                    parseInt = Integer.parseInt(s.trim());
                } catch (Exception ex) {
                    parseInt = 0;
                }
                if (parseInt >= 0) {
                    this.actionPending = true;
                    this.timerRunning = false;
                    GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(parseInt), this.lastSeat);
                }
                return;
            }
            // In call-only mode the typed text is ignored and the exact call difference is sent,
            // e.g. max 300, own 100 sends 200.
            this.actionPending = true;
            this.timerRunning = false;
            final int n = this.maxBetAmount() - ((Integer) this.betAmounts.elementAt(0)).intValue();
            GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(n), this.lastSeat);
        } else {
            super.onTextSubmit(s);
        }
    }

    private synchronized void sendFold() {
        // actionPending stops a second fold when timeout and back key both fire; action 2 goes
        // with an empty payload.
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
        // Starts with a single entry each for seat 0, so index 0 exists before any round data
        // arrives.
        this.playerCards = new Vector();
        this.playerCards.addElement(new Vector());
        this.betAmounts = new Vector();
        this.betAmounts.addElement(new Integer(-1));
    }

    public final void initLayout() {
        boolean imagesLoaded = Card.loadImages();
        int imageIndex;
        // The card-back image id comes from the first item filterItems(13) returns, and the image
        // is loaded once and kept.
        imageIndex = ((FrameInfo) GameApp.filterItems(13)
                .elementAt(0)).imageId;
        if (this.cardBackImage == null) {
            this.cardBackImage = ImageCache.getInstance().getImage(imageIndex, (byte) 9);
        }
        // The layout counts as ready only when card images loaded and the card back is available.
        if (imagesLoaded && this.cardBackImage != null) {
            this.layoutReady = true;
        } else {
            this.layoutReady = false;
        }
    }
}
