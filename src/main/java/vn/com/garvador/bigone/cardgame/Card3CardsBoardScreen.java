/*
 * Runs a three-card betting table on top of the shared menu-list game screen. One player is the
 * active id; that player places no bet, and their seat shows a marker image and the sum of
 * everyone else's bets. phase3 moves from 1 (betting) to 2 (turning cards) to 3 (results, held for
 * ten seconds) and back to 0. onRoundEnd and the seat join and leave handlers keep handValues and
 * playerHands index-aligned with seats. The local player's own cards wait in hiddenCards, face
 * down, until onSelect or onBackKey turns them over, while server moves reported through
 * onMoveReceived update bets and other players' cards and start the turning phase.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;

import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.IconMenuList;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerSlot;

public class Card3CardsBoardScreen extends IconMenuList 
{
    /**
     * The local player's three card bytes, held back while their Card objects show face down.
     * onRoundEnd fills them in phase 0, and a type-8 move fills them when it carries exactly three
     * bytes in a fresh round; -1 marks an empty slot.
     */
    private byte[] hiddenCards;
    /**
     * Number of the local player's cards already turned, from 0 to 3; it is also the index of the
     * next hiddenCards byte to reveal.
     */
    private int revealedCount;
    /**
     * Seat id that gets marker image 61 and the summed total instead of its own bet, and that is
     * never offered the bet dialog.
     */
    private int activeId;
    /**
     * One Integer bet per seat index, aligned with seats; -1 means no bet has been received.
     */
    private Vector handValues;
    /**
     * One Vector of Card per seat index, aligned with seats; an empty vector means nothing is
     * drawn for that seat.
     */
    private Vector playerHands;
    /**
     * Sum of the bets of every seat except the active one; it is drawn beside the active seat.
     */
    private int totalScore;
    /**
     * 0 idle, 1 betting, 2 turning cards, 3 showing results while remainingTime counts down.
     */
    private int phase3;
    private int remainingTime;
    
    public Card3CardsBoardScreen() 
    {
        autoSkip = false;
        gameType = 7;
        turnTimeMs = 20000;
        warningThreshold = 0;
        // -1 in every slot until a round supplies the real card bytes.
        hiddenCards = new byte[] { -1, -1, -1 };
        revealedCount = 0;
    }
    
    public final void resetState() 
    {
        super.resetState();
        // Disables lobby menu items 5 to 7 after the base reset.
        this.lobbyMenu.setItemEnabled(5, false);
        this.lobbyMenu.setItemEnabled(6, false);
        this.lobbyMenu.setItemEnabled(7, false);
    }
    
    public final void onUpdate(final long elapsedMs) 
    {
        // Counts down only in the results phase. From 10000 with 100 ms ticks the value reaches 0
        // after 100 ticks, goes negative on tick 101, and tick 102 returns to phase 0.
        if (this.phase3 == 3) 
        {
            if (this.remainingTime >= 0) {
                this.remainingTime = (int)(this.remainingTime - elapsedMs);
            }
            else {
                this.phase3 = 0;
            }
        }
        super.onUpdate(elapsedMs);
    }
    
    /**
     * Clears the reveal count so the next hand starts with all three own cards face down.
     */
    public final void onRoundSetup() 
    {
        super.resetRound();
        this.phase3 = 0;
        this.revealedCount = 0;
    }
    
    public static void clearInstance() {
    }
    
    /**
     * Opens the results phase. The first four bytes of resultData give the new active id. In each
     * seat's data, byte 0 is a score shown as a bubble unless it is -1, and the remaining bytes
     * replace that seat's hand. The base class runs last.
     */
    public final void onListClose() 
    {
        this.phase3 = 3;
        if (this.resultData != null) {
            this.activeId = ByteUtils.readInt(this.resultData);
        }
        this.remainingTime = 10000;
        final int size = this.seats.size();
        for (int i = 0; i < size; ++i) 
        {
            final PlayerSlot ps;
            if ((ps = (PlayerSlot)this.seats.elementAt(i)).data != null && ps.data.length > 0) 
            {
                final byte n;
                if ((n = ps.data[0]) != -1) {
                    this.showSeatBubble((PlayerSlot)this.seats.elementAt(i), new StringBuffer().append(n).append(" ").append("Nước").toString());
                }
                this.playerHands.setElementAt(Card.fromBytesRange(ps.data, 1, ps.data.length - 1), i);
            }
        }
        super.onListClose();
    }
    
    /**
     * A seat with layout[2] == 0 sits on the left: it is drawn 2 px to the right with anchor 20
     * (TOP|LEFT). Any other seat is drawn 2 px to the left with anchor 24 (TOP|RIGHT).
     */
    public final void paintTiles(final Graphics g) 
    {
        for (int size = this.seats.size(), i = 0; i < size; ++i) 
        {
            final int[] array = this.getSeatLayout(i);
            final PlayerSlot ps = (PlayerSlot)this.seats.elementAt(i);
            final int x = (array[2] == 0) ? (array[0] + 2) : (array[0] - 2);
            final int n;
            if (array[2] == 0) {
                n = 20;
            }
            else {
                n = 24;
            }
            final int y = array[1];
            if (ps.id == this.activeId) {
                g.drawImage(ImageCache2.getInstance().getImage(61), x, y, n);
            }
        }
    }
    
    public final void paintBoard(final Graphics g) 
    {
        final int screenWidth = getScreenWidth();
        final int screenHeight = getScreenHeight();
        // Clips off the top 20 px; the full clip is restored at the end of the method.
        g.setClip(0, 20, screenWidth, screenHeight - 20);
        this.paintSeats(g, false);
        final int size = this.seats.size();
        for (int i = 0; i < size; ++i) {
            final int[] layout = this.getSeatLayout(i);
            final PlayerSlot ps;
            if ((ps = (PlayerSlot)this.seats.elementAt(i)).data != null && ps.data.length > 0) 
            {
                final int x;
                final int n = (x = ((layout[2] == 0) ? (layout[0] + 2) : (layout[0] - 2)));
                final int n2;
                if (layout[2] == 0) {
                    n2 = 20;
                }
                else {
                    n2 = 24;
                }
                final int y = layout[1];
                // Other seats show their own bet. The active seat shows the bracketed total with
                // the marker image 16 px below it.
                if (ps.id != this.activeId) {
                    GameApp.blackFont.drawString(g, new StringBuffer().append(((Integer)this.handValues.elementAt(i)).intValue()).append("$").toString(), x, y, n2);
                }
                else {
                    GameApp.blackFont.drawString(g, new StringBuffer().append("[").append(this.totalScore).append("$]").toString(), n, y, n2);
                    g.drawImage(ImageCache2.getInstance().getImage(61), n, y + 16, n2);
                }
            }
        }
        if (this.phase == 2) {
            for (int j = 0; j < size; ++j) {
                final int[] layout2 = this.getSeatLayout(j);
                final PlayerSlot ps2;
                // While phase is 2, seats with slot > 0 get a frame from image 58. On right-hand
                // seats the frame moves a further 30 px left, and slot 1 selects frame index 1.
                if ((ps2 = (PlayerSlot)this.seats.elementAt(j)).slot > 0) {
                    ByteUtils.drawFrame(g, ((layout2[2] == 0) ? (layout2[0] + 2) : (layout2[0] - 2 - 30)), layout2[1] + 16, 20, ImageCache2.getInstance().getImage(58), (ps2.slot == 1) ? 1 : 0, 2);
                }
            }
        }
        // Cards are drawn only while turning cards and during results.
        if (this.phase3 == 2 || this.phase3 == 3) {
            for (int k = 0; k < size; ++k) {
                final Vector vector;
                if ((vector = (Vector)this.playerHands.elementAt(k)) != null && !vector.isEmpty()) {
                    Card.drawPile(g, ((PlayerSlot)this.seats.elementAt(k)).position, vector);
                }
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    protected final synchronized void onSelect() 
    {
        super.onSelect();
        // Acts only on the player's own table, with no request outstanding, in phase 1, and when
        // seat 0 has ready state 2.
        if (friendIndex != -1 || this.actionPending || this.phase != 1) {
            return;
        }
        final PlayerSlot ps;
        if ((ps = (PlayerSlot)this.seats.elementAt(0)).ready != 2) {
            return;
        }
        switch (this.phase3) {
            case 1: {
                if (this.activeId != GameApp.userInfo.id) {
                    this.dialog.addMode(2);
                    this.dialog.setReadOnly(false);
                    this.dialog.onTextInput(String.valueOf(this.stake));
                    // The bet dialog is prefilled with the stake and allows up to five times it;
                    // for a stake of 100 the prompt reads 100 -> 500.
                    final int n = this.stake * 5;
                    this.dialogText = "Cược (" + this.stake + " -> " + n + "):";
                    this.dialogId = MessageBox.mode7;
                    this.dialogOpen = true;
                    break;
                }
                return;
            }
            case 2: {
                final Vector vector = (Vector)this.playerHands.elementAt(0);
                if (this.revealedCount < 3) {
                    // Reveal the next hidden card; a card byte encodes rank * 4 + suit
                    ++this.revealedCount;
                    final Card card = (Card)vector.elementAt(this.revealedCount - 1);
                    final byte b = this.hiddenCards[this.revealedCount - 1];
                    // For example, byte 45 becomes rank 11 and suit 1.
                    card.set((byte)(b / 4), (byte)(b % 4), (byte)0);
                    if (this.revealedCount == 3) {
                        // The score bubble appears only after the third card is turned.
                        this.showHandScore(vector);
                    }
                    break;
                }
                // Once all three cards show, the next press sends a type-2 message with no payload
                // and blocks further input until a reply arrives.
                GameApp.gameSession.sendBytesWithIndex(2, new byte[0], 2);
                this.actionPending = true;
                break;
            }
            default: {
                return;
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    /**
     * Turns every remaining card at once, shows the score, and refreshes the soft keys.
     */
    protected final synchronized void onBackKey() {
        super.onBackKey();
        if (this.phase == 1 && friendIndex == -1 && this.phase3 == 2 && this.revealedCount < 3) {
            final Vector vector = (Vector)this.playerHands.elementAt(0);
            for (int i = this.revealedCount; i < 3; ++i) {
                final byte b = this.hiddenCards[i];
                ((Card)vector.elementAt(i)).set((byte)(b / 4), (byte)(b % 4), (byte)0);
            }
            this.revealedCount = 3;
            this.showHandScore(vector);
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }
    
    // Sums the card points (rank 12 -> 2, rank 11 -> 1, others rank + 3); the score is the sum mod 10, 0 counting as 10
    private void showHandScore(final Vector vector) {
        // Ranks 12, 11 and 4 give 2 + 1 + 7 = 10, which is 0 mod 10 and so scores 10. Ranks 0, 1
        // and 2 give 3 + 4 + 5 = 12, which scores 2.
        int n = 0;
        for (int i = 0; i < 3; ++i) {
            final byte b;
            if ((b = (byte)((byte)((Card)vector.elementAt(i)).getIndex() / 4)) == 12) {
                n += 2;
            }
            else if (b == 11) {
                ++n;
            }
            else {
                n += b + 3;
            }
        }
        int n2;
        if ((n2 = n % 10) == 0) {
            n2 = 10;
        }
        String text;
        if (n2 == 10) {
            text = "Mười nước";
        }
        else if (n2 == 1) {
            text = "Tịt..";
        }
        else if (n2 == 2) {
            text = "Nái..";
        }
        else if (n2 == 5) {
            text = "Nửa đời";
        }
        else {
            text = new StringBuffer().append(n2).append(" ").append("Nước").toString();
        }
        // The bubble always goes on seat 0, the seat whose hand was just scored.
        this.showSeatBubble((PlayerSlot)this.seats.elementAt(0), text);
    }
    
    /**
     * n is the seat id and n2 the move type: type 1 is a bet, type 2 is a seat's three cards, and
     * type 8 starts the turning phase. A null payload ignores the move.
     */
    public final void onMoveReceived(final int n, final int n2, final byte[] array, final int lastSeat) {
        if (array == null) {
            return;
        }
        this.lastSeat = lastSeat;
        if (n2 == 1) {
            final int int1 = ByteUtils.readInt(array);
            final int indexOfSeat = this.indexOfSeat(n);
            // The total changes by the difference between the new bet and the old one; a total of
            // 1000 with a bet changed from 200 to 300 becomes 1100.
            this.totalScore = this.totalScore + int1 - ((Integer)this.handValues.elementAt(indexOfSeat)).intValue();
            this.handValues.setElementAt(new Integer(int1), indexOfSeat);
            this.setSeatBubble(n, new StringBuffer().append("Cược: ").append(int1).append("$").toString());
        }
        else if (n2 == 2) {
            final Vector vector = (Vector)this.playerHands.elementAt(this.indexOfSeat(n));
            for (int i = 0; i < 3; ++i) {
                ((Card)vector.elementAt(i)).set((byte)(array[i] / 4), (byte)(array[i] % 4), (byte)0);
            }
            GameApp.resetRepaintTimer();
        }
        else if (n2 == 8) {
            // Hidden cards are replaced only by a three-byte payload in a fresh round; otherwise
            // the bytes from onRoundEnd stay.
            if (array.length == 3 && this.freshRound) {
                for (int j = 0; j < 3; ++j) {
                    this.hiddenCards[j] = array[j];
                }
            }
            this.phase3 = 2;
            this.statusText = "Nặn bài";
            // With the default 20000 ms turn time, the countdown starts at 20 seconds.
            this.countdownTimer = this.turnTimeMs / 1000;
            this.countdownMs = this.turnTimeMs;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }
    
    /**
     * Starts the betting phase with no seat holding the turn.
     */
    public final void onEnterGame() 
    {
        super.startGame();
        this.turnSeat = -1;
        this.phase3 = 1;
        this.statusText = "Đặt cược";
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    public final void buildGameMenu() {
        // Soft keys depend on the phase only on the player's own table in a fresh round; a pending
        // request shows a waiting centre key instead.
        if (friendIndex == -1 && this.freshRound) {
            if (this.actionPending) {
                this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
                return;
            }
            switch (this.phase3) {
                case 1: {
                    if (this.activeId != GameApp.userInfo.id) {
                        this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Cược");
                        break;
                    }
                    this.setSoftKeys(1, -1, "Menu", "");
                    break;
                }
                case 2: {
                    // Before all cards are turned, the right key reveals all of them (onBackKey)
                    // and the centre key reveals one (onSelect).
                    if (this.revealedCount < 3) {
                        this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Lật cả", "Lật");
                        break;
                    }
                    this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Hạ bài");
                    break;
                }
                case 0: {
                    this.setSoftKeys(1, -1, "Menu", "");
                    break;
                }
            }
        }
        else {
            this.setSoftKeys(3, -1, "Menu", "");
        }
    }
    
    /**
     * Rebuilds the round from server data. The first four bytes of stateData give the active id
     * and byte 4 gives phase3. In each seat's data, bytes 0 to 3 hold the bet, byte 4 set to 1
     * marks the active seat, and bytes 5 to 7 hold the three cards.
     */
    public final void onRoundEnd() 
    {
        super.prepareNextRound();
        if (this.phase == 1) {
            this.phase3 = 0;
            this.turnSeat = -1;
        }
        if (this.stateData != null) {
            this.activeId = ByteUtils.readInt(this.stateData);
            this.phase3 = this.stateData[4];
            if (this.phase3 == 1) {
                this.statusText = "Đặt cược";
            }
            else if (this.phase3 == 2) {
                this.statusText = "Nặn bài";
            }
        }
        this.handValues = new Vector();
        this.playerHands = new Vector();
        final int size = this.seats.size();
        this.totalScore = 0;
        for (int i = 0; i < size; ++i) {
            final PlayerSlot ps = (PlayerSlot)this.seats.elementAt(i);
            final Vector vector = new Vector();
            int int1 = -1;
            // A seat with empty data keeps bet -1 and an empty hand; non-empty data must be at
            // least 8 bytes long.
            if (ps.data.length > 0) {
                int1 = ByteUtils.readInt(ps.data, 0);
                if (ps.data[4] == 1) {
                    this.activeId = ps.id;
                }
                else {
                    this.totalScore += int1;
                }
                for (int j = 0; j < 3; ++j) {
                    vector.addElement(new Card(ps.data[j + 5]));
                }
            }
            this.handValues.addElement(new Integer(int1));
            this.playerHands.addElement(vector);
        }
        // At phase 0 on the player's own table, the real card bytes move into hiddenCards and the
        // Card objects become face down (-1, -1).
        if (friendIndex == -1 && this.phase == 0) {
            final Vector vector3;
            if ((vector3 = (Vector)this.playerHands.elementAt(0)).size() > 0) {
                for (int k = 0; k < 3; ++k) {
                    final Card card;
                    this.hiddenCards[k] = (byte)(card = (Card)vector3.elementAt(k)).getIndex();
                    card.set((byte)(-1), (byte)(-1), (byte)0);
                }
            }
        }
    }
    
    public final void removeSeatById(final int n, final int n2, final byte[] array) {
        // The parallel entries are removed before the base call, while the index still matches the
        // seat being removed.
        final int indexOfSeat = this.indexOfSeat(n);
        this.playerHands.removeElementAt(indexOfSeat);
        this.handValues.removeElementAt(indexOfSeat);
        super.removeSeatById(n, n2, array);
        // The payload carries the new active id. If that id is no longer seated during phase 1,
        // input stays blocked through actionPending.
        this.activeId = ByteUtils.readInt(array);
        if (this.phase == 1) {
            boolean b = false;
            for (int i = 0, size = this.seats.size(); i < size; ++i) {
                if (((PlayerSlot)this.seats.elementAt(i)).id == this.activeId) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                this.actionPending = true;
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    public final void addSeatWithData(final PlayerSlot ps, final byte[] array) {
        super.addSeatWithData(ps, array);
        this.activeId = ByteUtils.readInt(array);
        // An empty hand and a -1 bet are added at the end of the parallel vectors.
        this.playerHands.addElement(new Vector());
        this.handValues.addElement(new Integer(-1));
    }
    
    public final void onTextSubmit(final String s) {
        if (this.dialogId == MessageBox.mode7) {
            if (this.actionPending) {
                return;
            }
            // With a stake of 100: "700" is capped to 500 and sent, "abc" becomes 100 and is sent,
            // and "50" is below the stake, so nothing is sent.
            int n;
            try {
                n = Integer.parseInt(s.trim());
            }
            catch (Exception ex) {
                n = this.stake;
            }
            if (n > 5 * this.stake) {
                n = 5 * this.stake;
            }
            if (n >= this.stake && n <= 5 * this.stake) {
                GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(n), 1);
            }
        }
        else {
            super.onTextSubmit(s);
        }
    }
    
    /**
     * Only seat 0 remains, and the local player is made the active id with an empty hand and no
     * bet.
     */
    public final void resetPlayers() {
        super.resetPlayers();
        this.activeId = GameApp.userInfo.id;
        this.playerHands = new Vector();
        this.playerHands.addElement(new Vector());
        this.handValues = new Vector();
        this.handValues.addElement(new Integer(-1));
    }
    
    public final void initLayout() {
        // layoutReady reports whether the card images loaded.
        this.layoutReady = Card.loadImages();
    }
}
