/*
 * Runs the client side of a 21-point card game with a banker. Server messages arrive through
 * onMoveReceived, onRoundEnd, onListClose and the seat add and remove hooks. These update per-seat
 * bets, hands, the pot, the banker id and the phase in phase7. Key handlers (onSelect, onBackKey,
 * onTextSubmit, onListSelect) send bet, draw, stay and settle requests while canDraw, canStay,
 * actionPending and bankerDone gate them. buildGameMenu turns the same flags into soft-key labels,
 * and paintBoard draws bets, the pot, turn markers and hands from the shared vectors.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.InputPage;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.RoomSeatPanel;

public class CardXidachBoardScreen extends RoomSeatPanel {

    /**
     * Milliseconds left to show round results. onListClose sets it to 10,000 and onUpdate counts
     * it down during phase 4.
     */
    private int timeLeft;
    /**
     * One Integer bet per seat, kept index-aligned with seats. -1 means no bet has been recorded.
     */
    private Vector bets;

    /**
     * One Vector of Card objects per seat, index-aligned with seats. Element 0 is the local user's
     * hand, because resetPlayers seats the user first.
     */
    private Vector hands;
    private int phase7; // 0 idle, 1 betting, 2 players' turn, 3 banker's turn, 4 showing results

    /**
     * Holds the banker's id. onRoundEnd takes it from the seat flagged at data[4], and only the
     * user with this id may act in phase 3.
     */
    private int currentTurnId;
    /**
     * Sum of the non-banker bets. It is drawn in brackets at the banker's seat.
     */
    private int pot;
    private boolean canDraw, canStay;
    /**
     * Once set, buildGameMenu shows only the menu key. It is set by a 99/100 hand in
     * updateMenuItems or by the user's own result in action 32.
     */
    private boolean bankerDone;

    /**
     * Game type 8 with a 30 s turn and a 7,000 ms warning threshold. onEnterGame and onRoundEnd
     * later change turnTimeMs per phase.
     */
    public CardXidachBoardScreen() {
        autoSkip = false;
        gameType = 8;
        turnTimeMs = 30 * 1000;
        warningThreshold = 7000;
    }

    public final void resetState()
    {
        super.resetState();

        // Items 5, 6 and 7 of the inherited lobby menu are disabled for this game.
        lobbyMenu.setItemEnabled(5, false);
        lobbyMenu.setItemEnabled(6, false);
        lobbyMenu.setItemEnabled(7, false);
    }

    public final void onUpdate(long ms)
    {
        // After results are shown, the screen returns to idle once timeLeft drops below zero. It
        // is decremented by the elapsed ms, so 10,000 ms lasts roughly ten seconds of updates.
        if(phase7 == 4)
        {
            if (timeLeft >= 0)
                timeLeft -= ms;
            else
                phase7 = 0;
        }

        super.onUpdate(ms);
    }

    public final void onRoundSetup()
    {
        super.resetRound();

        phase7 = 0;
        canDraw = canStay = false;
        bankerDone = false;
    }

    public static void clearInstance()
    {
    }

    public final void onListClose()
    {
        // The first four bytes of resultData hold the banker id, which is read before seat results
        // are shown.
        phase7 = 4;
        if (resultData != null)
            currentTurnId = ByteUtils.readInt(resultData);

        timeLeft = 10 * 1000;
        int n = seats.size();
        for (int i = 0; i < n; i++)
        {
            PlayerSlot ps;
            // Only seats with 1 to 7 bytes of data are treated as result records. Longer arrays
            // use the round-state layout read in onRoundEnd.
            if (!(
                (ps = (PlayerSlot)seats.elementAt(i)).data == null || ps.data.length <= 0 || ps.data.length >= 8
            ))
            {
                int p7;
                // data[0] is the hand value, or -1 for none, and is shown with the full point
                // count. data[1] is the card count and the cards follow from index 2.
                if ((p7 = ps.data[0]) != -1)
                    showSeatBubble((PlayerSlot)seats.elementAt(i),
                        describeValue(
                            p7, true
                        ));
                int k = ps.data[1];
                hands.setElementAt(Card.fromBytesRange(ps.data, 2, k), i);
            }
        }

        super.onListClose();
    }

    /**
     * Marks only the banker's seat with image 61, pushed 2 px inward from the seat anchor on the
     * side given by sl[2].
     */
    public final void paintTiles(Graphics g)
    {
        int n = seats.size();
        for (int i = 0; i < n; i++) {
            int[] sl = getSeatLayout(i);
            PlayerSlot ps = (PlayerSlot) seats.elementAt(i);
            int bx = (sl[2] == 0 ? (sl[0] + 2) : sl[0] - 2);
            int ba = sl[2] == 0 ? 20 : 20 | 4;
            int as = sl[1];
            if (ps.id != currentTurnId)
                continue;
            g.drawImage(
                    ImageCache2.getInstance()
                            .getImage(61), bx, as, ba);
        }
    }


    public final void paintBoard(Graphics g)
    {
        int cw = getScreenWidth();
        int ch = getScreenHeight();
        // The top 20 px are clipped off during board painting, and the full clip is restored at
        // the end.
        g.setClip(0, 20, cw, ch - 20);
        int n = seats.size();

        paintSeats(g, false);

        for (int i = 0; i < n; i++) {
            int[] sl = getSeatLayout(i);
            PlayerSlot ps;
            if ((ps = (PlayerSlot) seats.elementAt(i)).data == null || ps.data.length <= 0)
                continue;

            int bx = (sl[2] == 0 ? (sl[0] + 2) : sl[0] - 2);
            int ba = sl[2] == 0 ? 20 : 20 | 4;
            int as = sl[1];
            // Other seats show their own bet. The banker's seat shows the pot instead, with the
            // marker image 16 px below it.
            if(ps.id != currentTurnId)
                GameApp.blackFont.drawString(g, new StringBuffer().append(((Integer)bets.elementAt(i)).intValue()).append("$").toString(), bx, as, ba);
            else
            {
                GameApp.blackFont.drawString(g, new StringBuffer().append("[").append(pot).append("$]").toString(), bx, as, ba);
                g.drawImage(
                        ImageCache2.getInstance()
                                .getImage(61), bx, as + 16, ba);
            }
        }

        // When the inherited phase is 2, seats with a positive slot get a frame from image 58.
        // Slot 1 selects frame 1 and other values select frame 0.
        if(phase == 2)
        {
            for(int p = 0; p < n; p++)
            {
                int[] sl2 = getSeatLayout(p);
                PlayerSlot ps2 = (PlayerSlot)seats.elementAt(p);
                if(ps2.slot <= 0)
                    continue;

                int xs = sl2[2] == 0 ? sl2[0] + 2 : (sl2[0] - 2) - 30;
                ByteUtils.drawFrame(g, xs, sl2[1] + 16, 20, ImageCache2.getInstance().getImage(58), ps2.slot != 1 ? 0 : 1, 2);
            }
        }

        // Hands are drawn only from the players' turn through the results phase. During betting
        // they stay hidden.
        if(phase7 == 2 || phase7 == 3 || phase7 == 4)
        for (int i = 0; i < n; i++)
        {
            Vector v;
            if ((v = (Vector)hands.elementAt(i)) == null || v.isEmpty())
                continue;
            PlayerSlot ps = (PlayerSlot)seats.elementAt(i);
            Card.drawSideDefault(g, ps.position, v);
        }
        g.setClip(0, 0, cw, ch);
    }

    protected final synchronized void onSelect() {
        super.onSelect();
        // Selection is ignored while a friend entry is chosen, while a request is outstanding,
        // outside the inherited phase 1, or unless seat 0 (the user) has ready state 2.
        if (friendIndex != -1)
            return;
        if (actionPending) return;
        if (phase != 1)
            return;

        if (((PlayerSlot) seats.elementAt(0)).ready != 2)
            return;

        switch (phase7) {
            case 2:
                // During the players' turn only a non-banker may draw. The current hand size goes
                // with action 8, so an empty hand sends 0.
                if (currentTurnId == GameApp.userInfo.id)
                    return;
                if (!canDraw)
                    return;

                Vector v = (Vector) hands.elementAt(0);
                actionPending = true;

                int slot = v.size();
                GameApp.gameSession.sendBytesWithIndex(8, new byte[0], slot);
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
                break;

            case 3:
                // During the banker's turn only the banker may draw, and only while canDraw is
                // set.
                if (currentTurnId != GameApp.userInfo.id)
                    return;

                if (canDraw) {
                    Vector vv = (Vector) hands.elementAt(0);
                    actionPending = true;
                    int ss = vv.size();

                    GameApp.gameSession.sendBytesWithIndex(8,
                            new byte[0], ss);
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
                break;

            case 1:
                // The banker places no bet. Others get a numeric dialog prefilled with the room
                // stake and bounded at five times that stake, so a stake of 100 offers 100 to 500.
                if(currentTurnId == GameApp.userInfo.id)
                    return;

                dialog.addMode(2);
                dialog.setReadOnly(false);
                dialog.onTextInput(String.valueOf(stake));

                int maxStake = stake * 5;
                dialogText = new StringBuffer().append("Cược (").append(String.valueOf(stake)).append(" -> ").append(String.valueOf(maxStake)).append("):").toString();
                dialogId = MessageBox.mode7;
                dialogOpen = true;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
                break;

            default:
                return;
        }
    }

    protected final synchronized void onBackKey() {
        super.onBackKey();
        if (phase == 1 && friendIndex == -1) {
            // A non-banker stays by sending action 16 with the current hand size, and then waits
            // with actionPending set.
            if (phase7 == 2) {
                if (!canStay)
                    return;
                if (currentTurnId == GameApp.userInfo.id)
                    return;

                Vector v = (Vector) hands.elementAt(0);
                actionPending = true;
                int ss = v.size();

                GameApp.gameSession.sendBytesWithIndex(16, new byte[0], ss);
                refreshSoftKeys();
                GameApp.resetRepaintTimer();

            }
            else if (phase7 == 3 && canStay && currentTurnId == GameApp.userInfo.id)
            {
                listBox = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
                listBox.setHeight(150);
                int n = seats.size();
                // Item id -1 settles against every player at once. Each remaining player is listed
                // only if data[6] is still 0, meaning not yet settled, and the player is not the
                // banker.
                listBox.addItem(-1, "Xét cả", ImageCache2.getInstance().getImage(41), false);
                for(int i = 0; i < n; i++)
                {
                    PlayerSlot ps;
                    if((ps = (PlayerSlot)seats.elementAt(i)).data != null && ps.data.length > 6 && ps.data[6] == 0 && ps.id != currentTurnId)
                        listBox.addItemFull(ps.id, ps.name, ImageCache2.getInstance().getImage(10), ps.type + 1, 3, false);
                }
                listBox.layout();
                listOpen = true;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        }
    }

    /**
     * Maps an evaluateHand value to a label. 0 and negatives give an empty string. With fullVal
     * false, totals from 1 to 20 hide the number and 21 still shows it.
     */
    private static String describeValue(int v, boolean fullVal) {
        String sss = "";
        if (v == 1)
            sss = "Quắc";
        else if (v == 99)
            sss = "Xì dách";
        else if (v == 100)
            sss = "Xì bàng";
        else if (v > 21)
            sss = "Ngũ linh";
        else if (v > 0)
        {
            if (fullVal || v == 21)
                sss = new StringBuffer().append(v).append(" ").append("Điểm").toString();
            else
                sss = "Đủ tuổi";
        }
        return sss;
    }

    // Returns the hand value and the value with every ace counted as one;
    // 1, 99, 100 and values above 21 are special results.
    private static int[] evaluateHand(Vector v) {
        // oc becomes 100 when both cards are in the 44..47 group. It becomes 99 when one card is
        // in 44..47 and the other is in 28..43, in either order. Only two-card hands are checked
        // for these.
        int oc = 0;
        int length = v.size();
        if(length == 2)
        {
            byte b1 = (byte)((Card)v.elementAt(0)).getIndex();
            byte b2 = (byte)((Card)v.elementAt(1)).getIndex();
            if(b1 <= 47 && b1 >= 44)
            {
                if(b2 <= 47 && b2 >= 44)
                {
                    oc = 100;
                    return new int[]{
                        oc, oc
                    };
                }
                if(b2 >= 28 && b2 <= 43)
                    oc = 99;
            }
            else
            if(b2 <= 47 && b2 >= 44 && b1 >= 28 && b1 <= 43)
                oc = 99;
        }
        if(oc != 0)
            return new int[] {
                oc, oc
            };

        int fl = 0;
        int L = 0;
        // Indices 0..27 score index/4 + 3, so 0..3 score 3 and 24..27 score 9. Indices 28..43
        // score 10 and 48 upward score 2. Indices 44..47 add no points and are counted in L.
        for(int i = 0; i < length; i++)
        {
            byte b = (byte)((Card)v.elementAt(i)).getIndex();
            int point = 0;
            if(b <= 27)
            {
                byte suit = (byte)(b / 4);
                point = suit + 3;
            } else
            if(b >= 28 && b <= 43)
                point = 10;
            else
            if(b >= 48)
                point = 2;
            else
                L++;
            fl += point;
        }
        int cost = fl;
        oc = cost;
        // The bust test counts each L card as one. For example, 10 + 10 + 2 + one L card gives 23,
        // which exceeds 21 and becomes 1.
        if(fl + L > 21)
        {
            oc = cost = 1;
        } else
        if(length == 5)
            oc = cost = 98 - (cost + L);
        else
        if(cost + L * 11 < 16)
        {
            oc = cost = 0;
        } else
        if(L > 0)
        {
            oc = cost + L;
            if(length <= 3)
            {
                // With three or fewer cards, one L card adds 11 when the rest is below 10, makes
                // exactly 21 at 10 or 11, and otherwise adds 1. Extra L cards each add 1 first.
                // For example, 7 + one L card gives cost 18 and oc 8.
                if(L == 1)
                {
                    if(cost < 10)
                        cost += 11;
                    else
                    if(cost == 10 || cost == 11)
                        cost = 21;
                    else
                        cost++;
                } else
                if(L > 1)
                {
                    cost += L - 1;
                    if(cost < 10)
                        cost += 11;
                    else
                    if(cost == 10 || cost == 11)
                        cost = 21;
                    else
                        cost++;
                }
            } else {
                // With four cards every L card counts only as one.
                cost = oc;
            }
            // Totals below 16 are reported as 0 in both results, so 7 + L yields {18, 0}.
            if(cost < 16)
                cost = 0;
            if(oc < 16)
                oc = 0;
        }
        return (new int[] {
            cost, oc
        });
    }

    public final void onMoveReceived(int sid, int actionId, byte data[], int field4)
    {
        if(data == null)
            return;
        if(actionId == 1)
        {
            int rbet = ByteUtils.readInt(data);
            int slot = indexOfSeat(sid);
            // The pot moves by the difference from the seat's previous bet, so raising from 10 to
            // 30 adds 20.
            pot = pot + rbet - ((Integer)bets.elementAt(slot)).intValue();
            bets.setElementAt(new Integer(rbet), slot);
            setSeatBubble(sid, new StringBuffer().append("C\u01B0\u1EE3c: ").append(rbet).append("$").toString());
        } else
        if(actionId == 2)
        {
            // data[0] gives the new phase. A value of 1 starts the players' turn with 30 s, and
            // updateMenuItems sets the user's draw and stay options.
            if(data[0] == 1)
            {
                phase7 = 2;
                statusText = "Lượt nhà con";
                updateMenuItems();
                countdownTimer = (turnTimeMs = 30 * 1000) / 1000;
                countdownMs = turnTimeMs;
            } else
            if(data[0] == 2)
            {
                phase7 = 3;
                statusText = "Lượt nhà cái";
                countdownTimer = (turnTimeMs = 60 * 1000) / 1000;
                countdownMs = turnTimeMs;
                // When the user is the banker, drawing is always allowed and staying needs a hand
                // value above 15. Other users receive the banker's revealed cards, with the count
                // in data[1] and the cards from data[2], and wait unless already settled.
                if(GameApp.userInfo.id == currentTurnId)
                {
                    actionPending = false;
                    int ev[] = evaluateHand((Vector)hands.elementAt(0));
                    int value = ev[0];
                    canDraw = true;
                    if(value > 15)
                    {
                        canStay = true;
                    } else {
                        canStay = false;
                    }
                } else
                {
                    int slot;
                    if((slot = indexOfSeat(currentTurnId)) != -1)
                    {
                        int count = data[1];
                        Vector v;
                        (v = (Vector)hands.elementAt(slot)).removeAllElements();
                        for(int i = 0; i < count; i++)
                            v.addElement(new Card(data[i + 2]));

                    }
                    if(!bankerDone)
                        actionPending = true;
                }
            }
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        } else
        if(actionId == 8)
        {
            // Action 8 appends the one dealt card in data[0] to the hand of the seat that drew it.
            int slot = indexOfSeat(sid);
            Vector vvvv;
            (vvvv = (Vector)hands.elementAt(slot)).addElement(new Card(data[0]));
            if(sid == GameApp.userInfo.id)
            {
                actionPending = false;
                if(phase7 == 2 && currentTurnId != GameApp.userInfo.id)
                {
                    updateMenuItems();
                } else
                if(phase7 == 3 && currentTurnId == GameApp.userInfo.id)
                {
                    int ev[] = evaluateHand((Vector)hands.elementAt(0));
                    int value = ev[0];
                    int left;
                    // The banker may keep drawing unless the aces-as-one value exceeds 21. That
                    // covers 99, 100 and five-card results.
                    if((left = ev[1]) == -1 || left > 21)
                    {
                        canDraw = false;
                    } else
                    {
                        canDraw = true;
                    }
                    if(value == 1 || value > 15)
                        canStay = true;
                    else
                        canStay = false;
                    // A bust (1) or a special value above 21 locks further input by leaving
                    // actionPending set.
                    if(value > 21 || value == 1)
                        actionPending = true;
                }
            }
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        } else
        if(actionId == 32)
        {
            // Action 32 settles one player. The amount is in bytes 0..3, the outcome in data[4]
            // (1, 0 or 2), the card count in data[7] and the cards from data[8]. The seat's
            // data[5] and data[6] are set, so the banker's settle list skips it.
            int act = ByteUtils.readInt(data);
            int slot = indexOfSeat(sid);
            PlayerSlot ps;
            (ps = (PlayerSlot)seats.elementAt(slot)).data[5] = 1;
            ps.data[6] = 1;
            Vector v;
            (v = (Vector)hands.elementAt(slot)).removeAllElements();
            int count = data[7];
            for(int i = 0; i < count; i++)
                v.addElement(new Card(data[i + 8]));

            String result = "";
            if(data[4] == 1)
                result = "Thắng";
            else
            if(data[4] == 0)
                result = "Thua";
            else
            if(data[4] == 2)
                result = "Hòa";
            // Gains are shown with a leading plus sign and losses keep their minus sign, for
            // example "+50$" or "-50$".
            showSeatBubble(ps, new StringBuffer().append(result).append(", ").append(act < 0 ? new StringBuffer().append(act).append("$").toString() : (new StringBuffer()).append("+").append(act).append("$").toString()).toString());
            if(GameApp.userInfo.id == sid)
            {
                bankerDone = true;
                canStay = canDraw = false;
            }
        }
    }

    /**
     * Recomputes the user's players'-turn options from hand 0 and shows its short label at seat 0.
     */
    private void updateMenuItems() {
        int ev[] = evaluateHand((Vector)hands.elementAt(0));
        int value = ev[0];
        int left = ev[1];
        showSeatBubble((PlayerSlot)seats.elementAt(0), describeValue(value, false));
        // A 99 or 100 hand ends the user's actions at once and leaves canDraw and canStay
        // unchanged.
        if(value == 99 || value == 100)
        {
            bankerDone = true;
            return;
        }
        // Drawing is blocked when the aces-as-one total is 1 or at least 18. Staying needs a bust
        // or a value of 16 or more. For example {18, 0} allows both.
        if(left == 1 || left >= 18)
        {
            canDraw = false;
        } else
        {
            canDraw = true;
        }
        if(value == 1 || value >= 16)
        {
            canStay = true;
            return;
        } else
        {
            canStay = false;
            return;
        }
    }

    public final void onEnterGame()
    {
        // Betting gets a 10 s turn. Phase 1 starts with no seat holding the turn.
        turnTimeMs = 10 * 1000;
        super.startGame();
        turnSeat = -1;
        phase7 = 1;
        statusText = "Đặt cược";
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void buildGameMenu()
    {
        // Only the menu key is offered to a user who has a friend selected, is outside a fresh
        // round, or has already finished.
        if(friendIndex != -1 || !freshRound || bankerDone)
        {
            setSoftKeys(3, -1, "Menu", "");
            return;
        }
        if(actionPending)
        {
            setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
            return;
        }
        switch(phase7)
        {
            case 0:
                setSoftKeys(1, -1, "Menu", "");
                return;

            case 1:
                if(currentTurnId != GameApp.userInfo.id)
                    setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Cược");
                else
                    setSoftKeys(1, -1, "Menu", "");
                return;

            case 2:
                if(currentTurnId != GameApp.userInfo.id)
                    setSoftKeysWithCenter(1, canStay ? 1 : -1, canDraw ? 1 : -1, "Menu", canStay ? "Dằng" : "", canDraw ? "Rút" : "");
                else
                    setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
                return;

            case 3:
                if(currentTurnId == GameApp.userInfo.id)
                    setSoftKeysWithCenter(1, canStay ? 1 : -1, canDraw ? 1 : -1, "Menu", canStay ? "Xét" : "", canDraw ? "Rút" : "");
                else
                    setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
                return;
        }
    }

    public final void onRoundEnd() {
        // Rebuilds the whole round from server state. stateData holds the banker id in bytes 0..3
        // and the phase in byte 4, and each phase sets its own turn length and status text.
        super.prepareNextRound();
        if (phase == 1) {
            phase7 = 0;
            turnSeat = -1;
        }

        if (stateData != null) {
            currentTurnId = ByteUtils.readInt(stateData);
            phase7 = stateData[4];
            if (phase7 == 1) {
                turnTimeMs = 10 * 1000;
                statusText = "Đặt cược";
            } else if (phase7 == 2) {
                turnTimeMs = 30 * 1000;
                statusText = "Lượt nhà con";
            } else if (phase7 == 3) {
                turnTimeMs = 60 * 1000;
                statusText = "Lượt nhà cái";
            }
        }

        // Both vectors are rebuilt with one entry per seat in seat order, which keeps indices
        // aligned with seats.
        bets = new Vector();
        hands = new Vector();

        int n = seats.size();
        pot = 0;
        for (int i = 0; i < n; i++) {
            PlayerSlot ps = (PlayerSlot) seats.elementAt(i);

            Vector u = new Vector();
            int bet = -1;
            // Each seat's data holds its bet in bytes 0..3 and a banker flag at byte 4, with the
            // card count at byte 7 and cards from byte 8. Seats with empty data keep bet -1 and an
            // empty hand.
            if (ps.data.length > 0) {
                bet = ByteUtils.readInt(ps.data, 0);
                if (ps.data[4] == 1)
                    currentTurnId = ps.id;
                else
                    pot += bet;

                int cc;
                if ((cc = ps.data[7]) > 0)
                    for (int n2 = 0; n2 < cc; n2++)
                        u.addElement(new Card(ps.data[8 + n2]));
            }

            bets.addElement(new Integer(bet));
            hands.addElement(u);
        }
    }

    public final void removeSeatById(int id, int exitType, byte[] data)
    {
        // The slot index must be taken before super removes the seat. The parallel vectors are
        // trimmed at that same index.
        int slot = indexOfSeat(id);
        bets.removeElementAt(slot);
        hands.removeElementAt(slot);
        super.removeSeatById(id, exitType, data);
        // data carries the current banker id. If that id is no longer seated during play, the user
        // is left waiting.
        currentTurnId = ByteUtils.readInt(data);

        if (phase == 1) {
            int n = seats.size();
            boolean u = false;
            for (int i = 0; i < n; i++) {
                PlayerSlot ps;
                if ((ps = (PlayerSlot) seats.elementAt(i)).id == this.currentTurnId) {
                    u = true;
                    break;
                }
            }

            if (u == false)
                actionPending = true;
        }

        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void addSeatWithData(PlayerSlot ps, byte[] data)
    {
        super.addSeatWithData(ps, data);
        // The new seat's entries are appended so they line up with the seat added by super.
        currentTurnId = ByteUtils.readInt(data);

        Vector hand = new Vector();
        hands.addElement(hand);

        bets.addElement(new Integer(-1));
    }

    public final void onTextSubmit(String data)
    {
        if(dialogId == MessageBox.mode7)
        {
            if(actionPending)
                return;

            int stake;
            try
            {
                // Input that does not parse falls back to the room stake, and values above five
                // times the stake are capped. For example, with a stake of 100, 700 sends 500,
                // while 50 sends nothing.
                stake = Integer.parseInt(data.trim());
            }
            catch(Exception e)
            {
                stake = this.stake;
            }

            if(stake > 5 * this.stake)
                stake = 5 * this.stake;

            if(stake >= this.stake && stake <= 5 * this.stake)
                GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(stake), 1);
        } else
            super.onTextSubmit(data);
    }

    public final void resetPlayers()
    {
        super.resetPlayers();
        // With only the user seated, the user is the banker, and a single empty hand and bet -1
        // are created for seat 0.
        currentTurnId = GameApp.userInfo.id;
        hands = new Vector();
        hands.addElement(new Vector());
        bets = new Vector();
        bets.addElement(new Integer(-1));
    }

    public final void onListSelect(int id)
    {
        super.onListSelect(id);
        // Only the settle list opened in onBackKey has height 150. Other lists are left to super
        // alone.
        if(listBox.getHeight() == 150)
        {
            GameApp.gameSession.sendBytesWithIndex(32, ByteUtils.intToBytes(id), -1);
            if(id != -1)
            {
                PlayerSlot ps;
                (ps = (PlayerSlot)seats.elementAt(indexOfSeat(id))).data[5] = 1;
                ps.data[6] = 1;
                int n = seats.size();
                boolean flag = true;
                for(int i = 0; i < n; i++)
                {
                    if((ps = (PlayerSlot)seats.elementAt(i)).data != null && ps.data.length > 6 && ps.data[6] == 0 && ps.id != currentTurnId)
                    {
                        flag = false;
                        break;
                    }
                }

                if(flag)
                {
                    canStay = false;
                    actionPending = true;
                }
            } else
            {
                canStay = false;
                actionPending = true;
            }
            listOpen = false;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    public final void initLayout()
    {
        // layoutReady reflects whether the card images loaded.
        layoutReady = Card.loadImages();
    }
}
