/*
 * Runs the board screen for a 13-card arranging game. Each player orders their cards into a 3-card
 * front group (positions 0-2), a 5-card middle group (3-7) and a 5-card back group (8-12), and a
 * three-step reveal then shows each group's outcome. The hands vector holds one card Vector per
 * seat, and onRoundEnd, addSeatWithData, removeSeatById and resetPlayers keep it parallel to
 * seats. While revealStep is -1, seat 0's player moves cards with soft keys or taps, swaps two
 * marked cards, checks the arrangement locally with evaluateHand and compareHands, and submits the
 * card order through updateMenuItems. onListClose starts the reveal at step 0, and returnToLobby
 * advances it on select or when roundTimer runs out in onUpdate, handing back to the base class
 * after step 2.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;
import unnamed.FrameInfo;
import unnamed.ImageCache;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.PlayerSlot;

public class CardBinhBoardScreen extends GameBoardScreen {
    /**
     * One card Vector per seat, at the same index as that seat in seats. Element 0 is the hand
     * that the input handlers, onSelect and updateMenuItems read and reorder.
     */
    private Vector hands;

    private Image cardBackImage;
    /**
     * Index into seat 0's hand of the focused card. It wraps at both ends when moved without a
     * picked-up card, and it follows a picked-up card when that card moves.
     */
    private int cursorIndex;
    /**
     * Index of the card picked up for moving (flag bit 2), or -1 when there is none. While it is
     * set, the left and right keys swap that card with its neighbour instead of only moving the
     * cursor.
     */
    private int movingIndex;
    /**
     * Set when a second card gets flag bit 1. Select then exchanges the two marked cards, and the
     * centre soft key reads "Đổi" instead of "Kiểm tra".
     */
    private boolean swapReady;
    /**
     * Holds -1 while arranging, and 0, 1 or 2 while the front, middle or back group is revealed.
     * It also selects which bytes resetTurnTimer reads from each seat's data.
     */
    private int revealStep;
    /**
     * Special hand code read from seat 0's data[14] at game start. It is -1 for an ordinary hand,
     * and any positive value is announced through specialHandName instead of checking the groups.
     */
    private int specialType;

    public CardBinhBoardScreen() {
        autoSkip = false;
        gameType = 11;
        turnTimeMs = 90000;
        warningThreshold = 10000;
    }

    public final void resetState() {
        super.resetState();
        cursorIndex = 0;
        movingIndex = -1;
        // Menu items 5 to 7 are switched off for this game every time the state resets.
        lobbyMenu.setItemEnabled(5, false);
        lobbyMenu.setItemEnabled(6, false);
        lobbyMenu.setItemEnabled(7, false);
    }

    public final void onRoundSetup() {
        // Puts the cursor back on the first card and clears the picked-up card, the pending swap,
        // the reveal step and the special hand, so a new round starts from a plain arranging
        // state.
        super.resetRound();
        cursorIndex = 0;
        movingIndex = -1;
        swapReady = false;
        revealStep = -1;
        specialType = -1;
    }

    public static void clearInstance() {
    }

    /**
     * Starts the reveal. Step 0 shows each seat's front group, roundTimer gives it 6000 ms before
     * onUpdate moves on, and resetTurnTimer fills the seat bubbles and shown hands for that step.
     * Clearing actionPending ends the wait that began when the hand was submitted.
     */
    public final void onListClose() {

        actionPending = false;
        timerRunning = false;
        revealStep = 0;
        statusText = "Chi đầu";
        roundTimer = 6000;
        resetTurnTimer();
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Milliseconds left for the current reveal step. onUpdate counts it down only while revealStep
     * is not -1.
     */
    private int roundTimer;

    public final void onUpdate(long elapsed) {
        // Each reveal step lasts about 6000 ms. Once the countdown has gone below zero, it is
        // refilled and returnToLobby advances the step. With an elapsed of 100 each time, the
        // value goes 6000 to 0 in 60 updates, then to -100 on the 61st, and the 62nd update
        // advances the step.
        if (revealStep != -1) {
            if (roundTimer >= 0) {
                roundTimer = (int) (roundTimer - elapsed);
            } else {
                roundTimer = 6000;
                returnToLobby();
            }
        }
        super.onUpdate(elapsed);
    }

    /**
     * Shows the current reveal step for every seat that has data. During the reveal, a seat's data
     * holds the result of step s at index s (1 win, 0 loss, anything else a draw) and the group
     * type at 3+s. It holds the cards from index 6: front at 6-8, middle at 9-13 and back at
     * 14-18.
     */
    private void resetTurnTimer() {
        int size = seats.size();

        for (int i = 0; i < size; i++) {
            PlayerSlot slot;
            if ((slot = (PlayerSlot) seats.elementAt(i)).data != null && slot.data.length > 0) {
                // Old bubbles are cleared first, so each seat shows only this step's text.
                slot.panel.clearMessages();
                byte result = slot.data[revealStep];

                byte special;
                String label;
                // A type of -1 gets the same "Binh lũng" label that onSelect gives an out-of-order
                // arrangement; other types go through typeName.
                if ((special = slot.data[3 + revealStep]) == -1) {
                    label = "Binh lũng";
                } else {
                    label = typeName(special);
                }

                String text = label + "\n";
                if (result == 1) {
                    text = text + "Thắng";
                } else if (result == 0) {
                    text = text + "Thua";
                } else {
                    text = text + "Hòa";
                }

                showSeatBubble((PlayerSlot) seats.elementAt(i), text);
                // Ordinary types, including -1, replace the seat's shown hand with only this
                // step's group; for example, step 1 copies 5 cards from index 9. A type of 100 or
                // more shows all 13 cards from index 6 at step 0 and keeps them through steps 1
                // and 2.
                if (special < 100) {
                    int from = 0;
                    int count = 0;
                    if (revealStep == 0) {
                        from = 6;
                        count = 3;
                    } else if (revealStep == 1) {
                        from = 9;
                        count = 5;
                    } else if (revealStep == 2) {
                        from = 14;
                        count = 5;
                    }

                    hands.setElementAt(Card.fromBytesRange(slot.data, from, count), i);
                } else if (revealStep == 0) {
                    hands.setElementAt(Card.fromBytesRange(slot.data, 6, 13), i);
                }
            }
        }
    }

    public final void paintBoard(Graphics g) {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // Clips off the top 20 pixels so seats and cards stay below that strip; the full clip is
        // restored at the end of the method.
        g.setClip(0, 20, screenWidth, screenHeight - 20);
        paintSeats(g, false);
        int size = seats.size();

        // Phase 1 first draws each seat's arranging status icon, then draws the hands.
        if (phase == 1) {
            int i;
            for (i = 0; i < size; i++) {
                int[] layout = getSeatLayout(i);
                PlayerSlot slot;
                if ((slot = (PlayerSlot) seats.elementAt(i)).data != null && slot.data.length > 0) {
                    // Anchors are MIDP Graphics constants: 20 is TOP|LEFT for seats whose
                    // layout[2] is 0, and 24 is TOP|RIGHT otherwise. The icon therefore sits 2 px
                    // inside the seat's x, on the seat's own side.
                    int x = layout[2] == 0 ? layout[0] + 2 : layout[0] - 2;
                    int y;
                    if (layout[2] == 0) {
                        y = 20;
                    } else {
                        y = 24;
                    }

                    int top = layout[1];
                    // A data[0] value of 0 means the seat is still arranging, so the animated
                    // frame is shown. Any other value shows the card back. onMoveReceived sets
                    // this byte to 1.
                    if (slot.data[0] == 0) {
                        // The frame index cycles 0, 1, 2 as countdownTimer changes, across the 3
                        // frames of image 56.
                        ByteUtils.drawFrame(g, x, top, y, ImageCache2.getInstance().getImage(56), countdownTimer % 3, 3);
                    } else {
                        g.drawImage(cardBackImage, x, top, y);
                    }
                }
            }

            for (i = 0; i < size; i++) {
                Vector cards;
                // Only hands that hold cards are drawn. While arranging, these are the hands
                // onRoundEnd filled; during the reveal, they are the groups resetTurnTimer set.
                if ((cards = (Vector) hands.elementAt(i)) != null && !cards.isEmpty()) {
                    PlayerSlot slot = (PlayerSlot) seats.elementAt(i);
                    int round = revealStep;
                    int cursor = cursorIndex;
                    Vector cardList = cards;
                    PlayerSlot seat = slot;
                    Graphics graphics = g;
                    CardBinhBoardScreen screen = this;
                    int width = GameApp.gameCanvas.getWidth();
                    int height = GameApp.gameCanvas.getHeight();
                    int cardCount = cardList.size();
                    // While arranging, the hand is fanned across the lower part of the screen in
                    // three groups.
                    if (round == -1) {
                        int top;
                        // If three card heights fit in the height minus 40, the row sits 20 px
                        // above the bottom; otherwise it goes just below the middle. The shift
                        // binds after the addition, so the value is (height + cardHeight) / 2 + 5.
                        if (height - 40 > 3 * Card.cardHeight) {
                            top = height - 20 - Card.cardHeight;
                        } else {
                            top = (height + Card.cardHeight >> 1) + 5;
                        }

                        // The spacing spreads the cards over the width minus one card and two 8 px
                        // group gaps, then is kept between 12 and 14 px. Example: width 240,
                        // cardWidth 30 and 13 cards give (240-16-30)/12 = 16, which is capped to
                        // 14 with startX (240-30-16-168)/2 = 13. The division expects more than
                        // one card.
                        int step = (width - 16 - Card.cardWidth) / (cardCount - 1);
                        int startX = (width - Card.cardWidth - 16 - step * (cardCount - 1)) / 2;
                        if (step < 12) {
                            // When the cards would sit closer than 12 px, the spacing is
                            // recomputed from a 30 px margin and the row starts at x 1 instead of
                            // being centred.
                            step = (width - 30) / (cardCount - 1);
                            startX = 1;
                        } else if (step > 14) {
                            step = 14;
                            startX = (width - Card.cardWidth - 16 - 14 * (cardCount - 1)) / 2;
                        }

                        for (int j = 0; j < cardCount; ++j) {
                            int group;
                            // Positions 0-2 form the front group, 3-7 the middle and 8-12 the
                            // back, and each later group is shifted a further 8 px right. With
                            // step 14 and startX 13, card 8 lands at 13+112+16 = 141.
                            if (j < 3) {
                                group = 0;
                            } else if (j < 8) {
                                group = 1;
                            } else {
                                group = 2;
                            }

                            Card card = (Card) cardList.elementAt(j);
                            int x = startX + j * step + group * 8;
                            boolean focused = j == cursor;
                            card.draw(graphics, x, top, focused);
                        }

                        for (int j = 0; j < cardCount; ++j) {
                            // Arrows are drawn only around the picked-up card. A left arrow ends 1
                            // px before the card when it can still move left, and a right arrow
                            // starts one step plus 1 px to the right when it can still move right.
                            // The x value repeats the group offset used above.
                            if (j == screen.movingIndex) {
                                int x = (j < 3) ? startX + j * step : (j < 8) ? startX + j * step + 8 : startX + j * step + 16;
                                int y = top + 20;
                                if (screen.movingIndex > 0) {
                                    graphics.drawImage(ImageCache2.getInstance().getImage(65), x - 1, y, 24);
                                }

                                if (screen.movingIndex < cardCount - 1) {
                                    graphics.drawImage(ImageCache2.getInstance().getImage(64), x + step + 1, y, 20);
                                }
                            }
                        }
                    } else {
                        // During the reveal, each seat's current group is drawn at its seat
                        // position.
                        Card.drawSide(graphics, seat.position, cardList, -1);
                    }
                }
            }
        } else if (phase == 2) {
            for (int i = 0; i < size; i++) {
                int[] layout = getSeatLayout(i);
                PlayerSlot slot;
                // In phase 2, a two-frame marker is drawn for seats whose slot value is above 0:
                // frame 1 when slot is 1, frame 0 otherwise. Seats with layout[2] not 0 shift it
                // 30 px further left.
                if ((slot = (PlayerSlot) seats.elementAt(i)).slot > 0) {
                    ByteUtils.drawFrame(g, layout[2] == 0 ? layout[0] + 2 : layout[0] - 2 - 30, layout[1] + 16, 20, ImageCache2.getInstance().getImage(58), slot.slot == 1 ? 1 : 0, 2);
                }
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    protected final synchronized void onSelect() {
        super.onSelect();
        // Acts during the reveal, or while arranging when friendIndex is -1, nothing has been
        // submitted and phase is 1. Outside the reveal, seat 0 must also have ready equal to 2.
        if (revealStep != -1 || friendIndex == -1 && !actionPending && phase == 1) {
            if (revealStep != -1 || ((PlayerSlot) seats.elementAt(0)).ready == 2) {
                Vector<Card> cards = (Vector<Card>) hands.elementAt(0);
                if (revealStep != -1) {
                    // Select skips the rest of the current reveal step and refills the countdown
                    // for the next one.
                    roundTimer = 6000;
                    returnToLobby();
                } else {
                    int size;
                    // With two marked cards, their rank and suit values are exchanged through set,
                    // while the Card objects keep their places in the Vector. The scan stops at a
                    // third marked card, but the input handlers mark a card only while fewer than
                    // two are marked.
                    if (swapReady) {
                        size = cards.size();
                        int count = 0;
                        Card first = null;
                        Card second = null;

                        Card card;
                        for (int k = 0; k < size; ++k) {
                            if (((card = cards.elementAt(k)).flags & 1) == 1) {
                                ++count;
                                if (count == 1) {
                                    first = card;
                                } else {
                                    if (count != 2) {
                                        break;
                                    }

                                    second = card;
                                }
                            }
                        }

                        if (first != null && second != null) {
                            byte rank = first.rank;
                            byte suit = first.suit;
                            first.set(second.rank, second.suit, (byte) 0);
                            second.set(rank, suit, (byte) 0);
                            swapReady = false;
                            refreshSoftKeys();
                            GameApp.resetRepaintTimer();
                        }

                    } else if (specialType > 0) {
                        // A special hand skips the group check and shows its name again.
                        showSeatBubble((PlayerSlot) seats.elementAt(0), specialHandName(this.specialType));
                    } else {
                        // Encodes each group as rank*4+suit bytes, the form rankOf and suitOrder
                        // read. Positions 0-2 give the front, 3-7 the middle and 8-12 the back.
                        byte[] front = new byte[3];

                        int i;
                        Card card;
                        for (i = 0; i < 3; ++i) {
                            card = (Card) cards.elementAt(i);
                            front[i] = (byte) (card.rank * 4 + card.suit);
                        }

                        byte[] middle = new byte[5];

                        for (i = 0; i < 5; ++i) {
                            card = (Card) cards.elementAt(i + 3);
                            middle[i] = (byte) (card.rank * 4 + card.suit);
                        }

                        byte[] back = new byte[5];

                        for (i = 0; i < 5; ++i) {
                            card = (Card) cards.elementAt(i + 8);
                            back[i] = (byte) (card.rank * 4 + card.suit);
                        }

                        sortCards(front);
                        sortCards(middle);
                        sortCards(back);
                        // compareHands returns 1 when its first hand does not beat the second. The
                        // arrangement is accepted only if the front is weaker than the middle and
                        // the middle is weaker than the back; the bubble then lists each group's
                        // type name, separated by commas. Any other order shows "Binh lũng".
                        if (compareHands(front, middle) == 1 && compareHands(middle, back) == 1) {
                            String text = typeName(evaluateHand(front)[0]) + ", " + typeName(evaluateHand(middle)[0]) + ", " + typeName(evaluateHand(back)[0]);
                            showSeatBubble((PlayerSlot) seats.elementAt(0), text);
                        } else {
                            showSeatBubble((PlayerSlot) seats.elementAt(0), "Binh lũng");
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a two-line label: a fixed first line, then the name for codes 1 to 10. Any other code
     * leaves only the first line. typeName passes codes above 100 here after subtracting 100.
     */
    private static String specialHandName(int type) {
        String name = "Mậu binh\n";
        switch (type) {
            case 1:
                name = name + "13 đỏ";
                break;
            case 2:
                name = name + "13 đen";
                break;
            case 3:
                name = name + "12 đỏ, 1 đen";
                break;
            case 4:
                name = name + "12 đen, 1 đỏ";
                break;
            case 5:
                name = name + "6 đôi";
                break;
            case 6:
                name = name + "3 sảnh";
                break;
            case 7:
                name = name + "3 thùng";
                break;
            case 8:
                name = name + "Thùng phá sảnh";
                break;
            case 9:
                name = name + "Tứ quý";
                break;
            case 10:
                name = name + "5 đôi thông";
        }

        return name;
    }

    /**
     * Advances the reveal by one step. Steps 1 and 2 change the status text and redraw the groups
     * through resetTurnTimer. After step 2 the reveal ends: revealStep returns to -1, each seat
     * with data is announced with a score bubble, and control passes to the base class
     * onListClose.
     */
    private void returnToLobby() {
        ++revealStep;
        int size;
        if (revealStep == 1) {
            statusText = "Chi giữa";
        } else if (revealStep == 2) {
            statusText = "Chi cuối";
        } else {
            size = seats.size();

            // Bubbles from the last group are cleared before the score bubbles are shown.
            for (int i = 0; i < size; ++i) {
                ((PlayerSlot) seats.elementAt(i)).panel.clearMessages();
            }

            statusText = "";
        }

        // resetTurnTimer reads data at index revealStep, so it runs only for steps 0 to 2, before
        // the step is set back to -1 below.
        if (revealStep <= 2) {
            resetTurnTimer();
        }

        if (revealStep > 2) {
            revealStep = -1;
            size = seats.size();
            for (int i = 0; i < size; ++i) {
                PlayerSlot slot;
                if ((slot = (PlayerSlot) seats.elementAt(i)).data != null && slot.data.length > 0) {
                    announceResult(slot);
                    // Scores of zero or more get a leading plus sign: 5 becomes "+5$", 0 becomes
                    // "+0$" and -3 becomes "-3$".
                    String text = slot.score >= 0 ? "+" + slot.score + "$" : slot.score + "$";
                    showSeatBubble(slot, text);
                }
            }

            // The base class onListClose runs only after the final step, whereas this class's own
            // onListClose is what starts the reveal.
            super.onListClose();
        } else {
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }

    }

    protected final synchronized void onBackKey() {
        super.onBackKey();
        // The confirmation popup opens only while an unsubmitted hand is being arranged in a fresh
        // round and no reveal is running; id 41 and this screen are passed to GameApp.showPopup.
        if (phase == 1 && friendIndex == -1 && !actionPending && revealStep == -1 && freshRound) {
            GameApp.showPopup(41, "Bạn có chắc đã xếp bài xong?", this);
        }

    }

    /**
     * Submits the arrangement by sending seat 0's card indexes in their current order, so
     * positions 0-2, 3-7 and 8-12 carry the three groups. Flags are cleared and movingIndex is
     * reset before sending. actionPending then blocks the edit keys and shows the wait label until
     * onListClose clears it.
     */
    public final void updateMenuItems() {

        if (friendIndex != -1 || actionPending || phase != 1) {
            return;
        }
        Vector listCards = (Vector) hands.elementAt(0);
        int size = listCards.size();
        byte[] payload = new byte[size];
        for (int i = 0; i < size; i++) {
            Card card = (Card) listCards.elementAt(i);
            card.flags = 0;
            payload[i] = (byte) card.getIndex();
        }
        movingIndex = -1;
        actionPending = true;
        GameApp.gameSession.sendBytesWithIndex(1, payload, 1);
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Key 0 marks a card for swapping or drops a picked-up card, and key 1 picks a card up or
     * unmarks it. Keys 2 and 3 move left and right. They all act on seat 0's hand only in a fresh
     * round with no overlay, and each one also needs turnStarted and no pending submit.
     */
    public final void onSoftKey(int key) {
        super.onSoftKey(key);
        if (!hasActiveOverlay()) {
            if (!freshRound) {
                return;
            }
            Vector cards = (Vector) hands.elementAt(0);
            Card card;
            switch (key) {
                case 0:
                    if (!turnStarted || actionPending) {
                        return;
                    }
                    card = (Card) cards.elementAt(cursorIndex);
                    int frontCount = countFrontSelected();
                    // Flag bit 1 marks a card for the swap, and bit 2 marks a picked-up card. A
                    // card with neither bit can be marked only while fewer than two are marked,
                    // and marking the second card sets swapReady. -3 is ~2, so the else branch
                    // clears only bit 2.
                    if ((card.flags & 3) == 0 && frontCount < 2) {
                        card.flags |= 1;
                        if (frontCount == 1) {
                            swapReady = true;
                        }
                    } else if ((card.flags & 2) == 2) {
                        card.flags &= -3;
                        movingIndex = -1;
                    }

                    refreshSoftKeys();
                    break;
                case 1:
                    if (!turnStarted || actionPending) {
                        return;
                    }
                    card = (Card) cards.elementAt(cursorIndex);
                    if ((card.flags & 3) == 0) {
                        card.flags |= 2;
                        movingIndex = cursorIndex;
                    } else if ((card.flags & 1) == 1) {
                        // -2 is ~1, so only the swap mark is cleared. With one mark gone, the
                        // pending swap is cancelled.
                        card.flags &= -2;
                        swapReady = false;
                        movingIndex = -1;
                    }

                    refreshSoftKeys();
                    break;
                case 2:
                    if (!turnStarted || actionPending) {
                        return;
                    }
                    // A picked-up card trades places with its left neighbour and the cursor
                    // follows it; at position 0 nothing moves. Groups are defined only by
                    // position, so crossing between 2 and 3 or between 7 and 8 moves the card into
                    // another group. Without a picked-up card, the cursor moves left and wraps to
                    // the last card.
                    if (movingIndex != -1) {
                        if (movingIndex > 0) {
                            card = (Card) cards.elementAt(movingIndex);
                            cards.setElementAt((Card) cards.elementAt(movingIndex - 1), movingIndex);
                            cards.setElementAt(card, movingIndex - 1);
                            --movingIndex;
                            --cursorIndex;
                        }
                    } else {
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            cursorIndex = cards.size() - 1;
                        }
                    }

                    // Returns here after its own repaint, so the shared repaint after the switch
                    // does not run a second time.
                    GameApp.resetRepaintTimer();
                    return;
                case 3:
                    if (!turnStarted || actionPending) {
                        return;
                    }
                    // Mirrors the left key: a picked-up card swaps with its right neighbour and
                    // stops at the last position, and otherwise the cursor wraps from the last
                    // card to 0.
                    if (movingIndex != -1) {
                        if (movingIndex < cards.size() - 1) {
                            card = (Card) cards.elementAt(movingIndex);
                            cards.setElementAt((Card) cards.elementAt(movingIndex + 1), movingIndex);
                            cards.setElementAt(card, movingIndex + 1);
                            ++movingIndex;
                            ++cursorIndex;
                        }
                    } else {
                        ++cursorIndex;
                        if (cursorIndex > cards.size() - 1) {
                            cursorIndex = 0;
                        }
                    }
                    break;
                default:
                    return;
            }
            GameApp.resetRepaintTimer();
        }

    }

    /**
     * Counts the cards in seat 0's hand that carry flag bit 1, which are the cards marked for the
     * swap. Given how the handlers mark cards, the count is between 0 and 2.
     */
    private int countFrontSelected() {
        Vector cards = (Vector) hands.elementAt(0);
        int size = cards.size();
        int count = 0;
        for (int k = 0; k < size; ++k) {
            Card card;
            if (((card = (Card) cards.elementAt(k)).flags & 1) == 1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Rebuilds the row position and spacing with the same formulas as paintBoard, but from
     * getScreenHeight and getScreenWidth instead of the canvas size.
     */
    public final void onPointerPressed(int x, int y) {
        if (!hasActiveOverlay()) {
            Vector listCards = (Vector) hands.elementAt(0);
            int top = getScreenHeight();
            int width = getScreenWidth();
            int size = listCards.size();
            int y0;
            if (top - 40 > 3 * Card.cardHeight) {
                y0 = top - 20 - Card.cardHeight;
            } else {
                y0 = (top + Card.cardHeight >> 1) + 5;
            }
            int step = (width - 16 - Card.cardWidth) / (size - 1);
            int x0 = (width - Card.cardWidth - 16 - step * (size - 1)) / 2;
            if (step < 12) {
                step = (width - 30) / (size - 1);
                x0 = 1;
            } else if (step > 14) {
                step = 14;
                x0 = (width - Card.cardWidth - 16 - step * (size - 1)) / 2;
            }
            boolean hit = false;
            // pos holds each card's left edge, plus one extra entry for the right edge of the last
            // card. A tap belongs to card i when it lies in [pos[i], pos[i+1]), so overlapped
            // cards are hit on their visible strip, and the 8 px gap after a group counts toward
            // that group's last card.
            int[] pos = new int[size + 1];
            // Taps count only after the turn has started, within the card row's height, and no
            // lower than 20 px above the screen bottom.
            if (turnStarted && y >= y0 && y <= y0 + Card.cardHeight && y <= top - 20) {
                int selected = -1;
                int i;
                int group;
                for (i = 0; i < size; ++i) {
                    if (i < 3) {
                        group = 0;
                    } else if (i < 8) {
                        group = 1;
                    } else {
                        group = 2;
                    }

                    pos[i] = x0 + i * step + group * 8;
                }

                pos[size] = pos[size - 1] + Card.cardWidth;

                for (i = 0; i < size; ++i) {
                    if (x >= pos[i] && x < pos[i + 1]) {
                        hit = true;
                        selected = i;
                        break;
                    }
                }

                // The decision uses the card that was focused before the tap. Tapping a marked
                // card again unmarks it, and a picked-up previous card is dropped. Otherwise the
                // tapped card is marked if fewer than two are marked, which sets swapReady on the
                // second mark.
                Card card = (Card) listCards.elementAt(cursorIndex);
                i = cursorIndex;
                if (hit) {
                    cursorIndex = selected;
                    if ((card.flags & 1) == 1 && i == cursorIndex) {
                        card.flags &= -2;
                        movingIndex = -1;
                        swapReady = false;
                    } else if ((card.flags & 2) == 2) {
                        card.flags &= -3;
                        movingIndex = -1;
                    } else if ((group = countFrontSelected()) < 2) {
                        if (group == 1) {
                            swapReady = true;
                        }

                        card = (Card) listCards.elementAt(cursorIndex);
                        card.flags |= 1;
                        movingIndex = -1;
                    }

                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
            }
        }

        // The base class receives every tap, whether or not it hit a card.
        super.onPointerPressed(x, y);
    }

    /**
     * Any message with data stores remaining in lastSeat. Only subType 1 changes a seat, the one
     * findSeat returns for msgType.
     */
    public final void onMoveReceived(int msgType, int subType, byte[] data, int remaining) {
        if (data != null) {
            lastSeat = remaining;
            if (subType == 1) {
                PlayerSlot slot = findSeat(msgType);
                slot.data[0] = 1;
            }

        }
    }

    /**
     * For this player (friendIndex -1) with an ordinary hand (specialType -1), the 13 cards are
     * sorted once with the same key suitOrder uses. The raw rank 12 cards go first, then by
     * 4*(rank+1)+suit. data[14] is read as the special hand code.
     */
    public final void onEnterGame() {
        super.startGame();
        turnSeat = -1;

        if (friendIndex == -1) {
            specialType = ((PlayerSlot) seats.elementAt(0)).data[14];
            if (specialType == -1) {
                Vector cards;
                int size = (cards = (Vector) hands.elementAt(0)).size();

                // Exchange sort: each pair i < j is swapped when out of order, which for 13 cards
                // means 78 comparisons. Example: raw rank 12 suit 3 gets key 3 and sorts before
                // raw rank 0 suit 0, whose key is 4.
                for (int i = 0; i < size - 1; ++i) {
                    for (int j = i + 1; j < size; ++j) {
                        Card c1 = (Card) cards.elementAt(i);
                        Card c2 = (Card) cards.elementAt(j);
                        int key1;
                        if (c1.rank == 12) {
                            key1 = c1.suit;
                        } else {
                            key1 = 4 * (c1.rank + 1) + c1.suit;
                        }

                        int key2;
                        if (c2.rank == 12) {
                            key2 = c2.suit;
                        } else {
                            key2 = 4 * (c2.rank + 1) + c2.suit;
                        }

                        if (key1 > key2) {
                            cards.setElementAt(c2, i);
                            cards.setElementAt(c1, j);
                        }
                    }
                }
            }
        }

        // Special hands are announced as soon as the game starts, and onSelect repeats the same
        // bubble later.
        if (specialType > 0) {
            showSeatBubble((PlayerSlot) seats.elementAt(0), specialHandName(this.specialType));
        }

        statusText = "Xếp bài";
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void buildGameMenu() { // doi softkey
        // Only seat 0's player in a fresh round gets the action keys. The centre label reads "Đợi
        // ..." while a submit is pending, then "Tiếp tục" during the reveal, then "Đổi" or "Kiểm
        // tra" depending on swapReady, in that order of priority. Everyone else gets "Tiếp tục"
        // only during the reveal.
        if (GameBoardScreen.friendIndex == -1 && freshRound) {
            if (actionPending) {
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
            } else if (revealStep != -1) {
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Tiếp tục");
            } else if (swapReady) {
                setSoftKeysWithCenter(1, 1, 1, "Menu", "Xong", "Đổi");
            } else {
                setSoftKeysWithCenter(1, 1, 1, "Menu", "Xong", "Kiểm tra");
            }
        } else if (revealStep != -1) {
            setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Tiếp tục");
        } else {
            setSoftKeys(3, -1, "Menu", "");
        }
    }

    /**
     * Rebuilds one hand per seat from data[1] to data[13] for seats whose data is longer than 14
     * bytes. Other seats get an empty Vector, so hands stays index-aligned with seats.
     */
    public final void onRoundEnd() {
        super.prepareNextRound();
        if (phase == 1) {
            turnSeat = -1;
            statusText = "Xếp bài";
        }
        hands = new Vector();

        int size = seats.size();

        for (int i = 0; i < size; ++i) {
            PlayerSlot slot;
            Vector<Card> cards = new Vector();

            if ((slot = (PlayerSlot) seats.elementAt(i)).data.length > 14) {
                for (int j = 1; j < 14; ++j) {
                    cards.addElement(new Card(slot.data[j]));
                }
            }

            hands.addElement(cards);
        }
    }

    public final void removeSeatById(int seatId, int playerSeat, byte[] playerName) {
        // The hand is removed here, before the base class changes seats, so both vectors keep the
        // same order.
        int seatIndex = indexOfSeat(seatId);
        hands.removeElementAt(seatIndex);
        super.removeSeatById(seatId, playerSeat, playerName);
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void addSeatWithData(PlayerSlot slot, byte[] data) {
        super.addSeatWithData(slot, data);
        // Adds an empty hand for the new seat, so hands keeps one entry per seat.
        hands.addElement(new Vector());
    }

    public final void resetPlayers() {
        super.resetPlayers();
        // Starts over with a single empty hand at index 0, the entry the input handlers and paint
        // read.
        hands = new Vector();
        hands.addElement(new Vector());
    }

    /**
     * Sorts in place, ascending by suitOrder, which equals 4*rankOf+suit, so cards of equal rank
     * end up next to each other; evaluateHand depends on this. Example: bytes 48 and 0 get keys 0
     * and 4, so 48 comes first.
     */
    private void sortCards(byte[] hand) {
        int length = hand.length;
        for (int i = 0; i < length - 1; i++) {
            for (int j = i + 1; j < length; j++) {
                if (suitOrder(hand[i]) > suitOrder(hand[j])) {
                    byte temp = hand[i];
                    hand[i] = hand[j];
                    hand[j] = temp;
                }
            }
        }
    }

    /**
     * Classifies a sorted 3-card or 5-card hand into [type, detail]. The types are 0 high card, 1
     * pair, 2 two pairs, 3 three of a kind, 4 straight, 5 flush and 6 full house. The detail is a
     * rank, an index or a combined rank and suit key, depending on the type; 3-card hands can only
     * be 0, 1 or 3.
     */
    private int[] evaluateHand(byte[] hand) {
        int[] result = new int[2];
        byte[] ranks = new byte[hand.length];
        for (int i = 0; i < hand.length; i++) {
            ranks[i] = (byte) rankOf(hand[i]);
        }
        if (hand.length == 3) {
            // In a sorted 3-card hand, ranks[0] == ranks[2] means all three cards match. For a
            // pair, the detail is the index of the pair's first card, 0 or 1.
            if (ranks[0] == ranks[2]) {
                result[0] = 3;
                result[1] = ranks[2];
                return result;
            }
            if (ranks[0] == (ranks[1])) {
                result[0] = 1;
                result[1] = 0;
                return result;
            }
            if (ranks[1] == (ranks[2])) {
                result[0] = 1;
                result[1] = 1;
                return result;
            }
        } else if (hand.length == 5) {
            //CU LU
            if (ranks[0] == ranks[2] && ranks[3] == ranks[4] || ranks[0] == ranks[1] && ranks[2] == ranks[4]) {
                result[0] = 6;
                result[1] = ranks[2];
                return result;
            } else if (hand[0] % 4 == hand[1] % 4 && hand[1] % 4 == hand[2] % 4 && hand[2] % 4 == hand[3] % 4 && hand[3] % 4 == hand[4] % 4) {
                result[0] = 5;
                result[1] = -1;
                return result;
            } //SANH
            else if (ranks[0] == ranks[1] - 1 && ranks[1] == ranks[2] - 1 && ranks[2] == ranks[3] - 1 && ranks[3] == ranks[4] - 1) {
                result[0] = 4;
                result[1] = (ranks[4] << 2) + hand[4] % 4;
                return result;
            } else if (ranks[0] == ranks[1] - 1 && ranks[1] == ranks[2] - 1 && ranks[2] == ranks[3] - 1 && ranks[4] == 12 && ranks[0] == 0) {
                result[0] = 4;
                result[1] = (ranks[3] << 2) + hand[3] % 4;
                return result;
            } //XAM CHI
            else if (ranks[0] == ranks[2] || ranks[1] == ranks[3] || ranks[2] == ranks[4]) {
                result[0] = 3;
                result[1] = ranks[2];
                return result;
            } // THU
            else if (ranks[0] == ranks[1] && ranks[2] == ranks[3]) {
                result[0] = 2;
                result[1] = 4;
                return result;
            } else if (ranks[0] == ranks[1] && ranks[3] == ranks[4]) {
                result[0] = 2;
                result[1] = 2;
                return result;
            } else if (ranks[1] == ranks[2] && ranks[3] == ranks[4]) {
                result[0] = 2;
                result[1] = 0;
                return result;
            } // DOI
            else {
                // For one pair, the detail is the index of the pair's first card.
                for (int i = 0; i < hand.length - 1; i++) {
                    if (ranks[i] == ranks[i + 1]) {
                        result[0] = 1;
                        result[1] = i;
                        return result;
                    }
                }
            }
        }
        // No pattern matched, so the hand is high card with a detail of -1.
        result[0] = 0;
        result[1] = -1;
        return result;
    }

    /**
     * Returns 0 when handA beats handB and 1 otherwise; exact ties give 1 in the tie-breaks below.
     * A null handA gives 1 and a null handB gives 0. Types are compared first and the higher type
     * wins. Equal types of the same length go to the switch, while a 3-card hand against a 5-card
     * hand goes to the branches after it.
     */
    private int compareHands(byte[] handA, byte[] handB) {
        if (handA == null) {
            return 1;
        }
        if (handB == null) {
            return 0;
        }
        int[] kqA = evaluateHand(handA);
        int[] kqB = evaluateHand(handB);
        int typeA = kqA[0],
                rankA = kqA[1],
                typeB = kqB[0],
                rankB = kqB[1];
        if (typeA > typeB) {
            return 0;
        }
        if (typeA < typeB) {
            return 1;
        }
        if (handA.length == handB.length) {
            switch (typeA) {
                case 0: // rac
                    return compareHighCards(handA, handB);
                case 1: //doi
                    // handA[rankA] is a card of the pair, because the pair detail is the index of
                    // its first card. If the pair ranks are equal, the remaining cards are
                    // compared from the top.
                    int rankDA = rankOf(handA[rankA]),
                            rankDB = rankOf(handB[rankB]);
                    if (rankDA != rankDB) {
                        return (rankDA > rankDB) ? 0 : 1;
                    } else {
                        byte[] remainA = new byte[handA.length - 2],
                                remainB = new byte[handB.length - 2];
                        int index = 0;
                        for (int i = 0; i < handA.length; i++) {
                            if (i != rankA && i != rankA + 1) {
                                remainA[index++] = handA[i];
                            }
                        }
                        index = 0;
                        for (int i = 0; i < handB.length; i++) {
                            if (i != rankB && i != rankB + 1) {
                                remainB[index++] = handB[i];
                            }
                        }
                        if ((rankDA = compareHighCards(remainA, remainB)) != -1) {
                            return rankDA;
                        } else {
                            return (handA[rankA + 1] > handB[rankB + 1]) ? 0 : 1;
                        }
                    }
                case 2://thu
                    int rankEA, rankEB;
                    int rankDA_suit;
                    // The detail (kicker index 0, 2 or 4) shows where the pairs sit: rankDA is the
                    // lower pair, rankEA the higher pair and rankA the single card. The comparison
                    // goes higher pair, lower pair, single card, then the suitOrder of the higher
                    // pair's top card. For example, pairs at 1-2 and 3-4 read hand[1], hand[4] and
                    // hand[0].
                    if (kqA[1] == 0) {
                        rankDA = rankOf(handA[1]);
                        rankEA = rankOf(handA[4]);
                        rankA = rankOf(handA[0]);
                        rankDA_suit = suitOrder(handA[4]);
                    } else if (kqA[1] == 2) {
                        rankDA = rankOf(handA[0]);
                        rankEA = rankOf(handA[4]);
                        rankA = rankOf(handA[2]);
                        rankDA_suit = suitOrder(handA[4]);
                    } else {
                        rankDA = rankOf(handA[0]);
                        rankEA = rankOf(handA[3]);
                        rankA = rankOf(handA[4]);
                        rankDA_suit = suitOrder(handA[3]);
                    }
                    int rankDB_suit;
                    if (kqB[1] == 0) {
                        rankDB = rankOf(handB[1]);
                        rankEB = rankOf(handB[4]);
                        rankB = rankOf(handB[0]);
                        rankDB_suit = suitOrder(handB[4]);
                    } else if (kqB[1] == 2) {
                        rankDB = rankOf(handB[0]);
                        rankEB = rankOf(handB[4]);
                        rankB = rankOf(handB[2]);
                        rankDB_suit = suitOrder(handB[4]);
                    } else {
                        rankDB = rankOf(handB[0]);
                        rankEB = rankOf(handB[3]);
                        rankB = rankOf(handB[4]);
                        rankDB_suit = suitOrder(handB[3]);
                    }
                    if (rankEA != rankEB) {
                        return (rankEA > rankEB) ? 0 : 1;
                    } else {
                        if (rankDA != rankDB) {
                            return (rankDA > rankDB) ? 0 : 1;
                        } else {
                            if (rankA != rankB) {
                                return (rankA > rankB) ? 0 : 1;
                            } else {
                                return (rankDA_suit > rankDB_suit) ? 0 : 1;
                            }
                        }
                    }
                case 3://xam chi
                case 4://sanh
                case 6://cu lu 
                case 7://tu quy 
                case 8://thung pha sanh
                    // These types carry a rank-based detail, so the larger detail wins, and an
                    // equal detail gives 1.
                    return (rankA > rankB) ? 0 : 1;
                case 5://thung
                    // Flushes are compared by their highest cards.
                    return compareHighCards(handA, handB);
                default:
                    return 0;
            }
        } else if (typeA == 1) //Hand with three cards <-> Hand with five cards
        {
            int rankDA = rankOf(handA[rankA]),
                    rankDB = rankOf(handB[rankB]);
            if (rankDA != rankDB) {
                return (rankDA > rankDB) ? 0 : 1;
            } else {
                byte[] remainA = new byte[handA.length - 2],
                        remainB = new byte[handB.length - 2];
                int index = 0;
                for (int i = 0; i < handA.length; i++) {
                    if (i != rankA && i != rankA + 1) {
                        remainA[index++] = handA[i];
                    }
                }
                index = 0;
                for (int i = 0; i < handB.length; i++) {
                    if (i != rankB && i != rankB + 1) {
                        remainB[index++] = handB[i];
                    }
                }
                return compareHandsPadded(remainA, remainB);
            }
        } else if (typeA == 3) {
            // Three of a kind compares the ranks in the details directly.
            return (rankA > rankB) ? 0 : 1;
        } else {
            // High-card hands compare the 3 cards against the top 3 of the 5, after padding.
            return compareHandsPadded(handA, handB);
        }
    }

    /**
     * Maps a card byte to a comparison rank: card/4 is the raw rank, raw rank 12 becomes 0, and
     * any other raw rank r becomes r+1, so raw rank 12 sorts lowest. Example: 49 gives 0 and 20
     * gives 6. The padding value -1 stays -1, below every card.
     */
    private static int rankOf(int card) {
        if (card == -1) {
            return -1;
        }
        int suit = card / 4;
        if (suit == 12) {
            return 0;
        }
        return (suit + 1);
    }

    /**
     * Returns an ordering key equal to 4*rankOf(card) + suit. Bytes 48 and above (raw rank 12)
     * give only the suit, 0 to 3, and every other byte is shifted up by 4; for example, 47 gives
     * 51. -1 stays -1.
     */
    private static int suitOrder(int card) {
        if (card == -1) {
            return -1;
        }
        if (card >= 48) {
            return (card % 4);
        } else {
            return (card + 4);
        }
    }

    /**
     * Names evaluateHand types 0 to 6, and special hands sent as 100 plus their code. Any other
     * value, such as -1, 7 or 100, gives an empty string.
     */
    private String typeName(int type) {
        String text = "";
        switch (type) {
            case 0:
                text = "Rác";
                break;
            case 1:
                text = "Dách";
                break;
            case 2:
                text = "Thú";
                break;
            case 3:
                text = "Xám chi";
                break;
            case 4:
                text = "Sảnh";
                break;
            case 5:
                text = "Thùng";
                break;
            case 6:
                text = "Cù lũ";
                break;
            default:
                if (type > 100) {
                    text = specialHandName(type - 100);
                }
        }

        return text;
    }

    /**
     * Loads the card images, and loads the card back once from the image id of the first FrameInfo
     * in filterItems(14), cached with type 9. layoutReady becomes true only when both are
     * available, so a failed load leaves it false until a later call succeeds.
     */
    public final void initLayout() {
        boolean imagesLoaded = Card.loadImages();
        FrameInfo frameInfo = (FrameInfo) GameApp.filterItems(14).elementAt(0);
        int imageId = frameInfo.imageId;
        Image image;
        if (cardBackImage == null) {
            image = ImageCache.getInstance().getImage(imageId, (byte) 9);
            cardBackImage = image;
        }

        if (imagesLoaded && cardBackImage != null) {
            layoutReady = true;
        } else {
            layoutReady = false;
        }
    }

    /**
     * Compares from the last, highest card down by rankOf and returns 0 at the first position
     * where hand1 is higher. If every rank matches, the top bytes differ only by suit and decide
     * the result, with equal bytes giving 1. hand2 must be at least as long as hand1.
     */
    private int compareHighCards(byte[] hand1, byte[] hand2) {
        int size = hand1.length;

        for (int i = size - 1; i >= 0; --i) {
            int rank1 = rankOf(hand1[i]);
            int rank2 = rankOf(hand2[i]);
            if (rank1 > rank2) {
                return 0;
            }

            if (rank1 < rank2) {
                return 1;
            }
        }

        return hand1[size - 1] > hand2[size - 1] ? 0 : 1;
    }

    /**
     * Left-pads the shorter hand with -1 so both hands line up at their highest cards, then
     * compares from the top like compareHighCards. Example: a front of {a,b,c} against a 5-card
     * middle becomes {-1,-1,a,b,c}, and the padding rank -1 loses to any card. In this class it is
     * only called with arrays of different lengths.
     */
    private int compareHandsPadded(byte[] handA, byte[] handB) {
        byte[] compareA = null;
        byte[] compareB = null;

        int i;
        int size = 0;
        if (handA.length < handB.length) {
            size = handB.length - handA.length;
            byte[] paddedA = new byte[handB.length];

            for (i = 0; i < size; ++i) {
                paddedA[i] = -1;
            }

            for (i = size; i < handB.length; ++i) {
                paddedA[i] = handA[i - size];
            }

            compareA = paddedA;
            compareB = handB;
            size = handB.length;
        } else if (handA.length > handB.length) {
            size = handA.length - handB.length;
            byte[] paddedB = new byte[handA.length];

            for (i = 0; i < size; ++i) {
                paddedB[i] = -1;
            }

            for (i = size; i < handA.length; ++i) {
                paddedB[i] = handB[i - size];
            }

            compareA = handA;
            compareB = paddedB;
            size = handA.length;
        }

        for (i = size - 1; i >= 0; --i) {
            int rank1 = rankOf(compareA[i]);
            int rank2 = rankOf(compareB[i]);
            if (rank1 > rank2) {
                return 0;
            }

            if (rank1 < rank2) {
                return 1;
            }
        }

        return compareA[size - 1] > compareB[size - 1] ? 0 : 1;
    }
}
