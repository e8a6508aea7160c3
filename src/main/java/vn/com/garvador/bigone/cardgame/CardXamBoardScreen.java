/*
 * Runs the client side of a Xam card table: it keeps the local hand, lets the player select,
 * reorder and play cards, validates combos, and applies moves the server reports for every seat. A
 * move starts in onSelect, which copies and sorts the chosen cards, then runs classifyCombo,
 * sortStraight and canPlay before sendPlay encodes it. Incoming moves reach onMoveReceived, which
 * updates pendingType, pendingSeat, pendingCards and the activeSeats ring that nextSeat walks to
 * find the next turn. The phase6 field splits an opening stage, answered through onSelect,
 * onTimeout or declareXam, from normal play. Rounds are rebuilt from server bytes in onRoundEnd
 * and reset by onRoundSetup.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;

import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.GameApp;

public class CardXamBoardScreen extends GameBoardScreen {
    /**
     * Cards of the local player, in display order; each Card's flags use bit 1 for selected and
     * bit 2 for raised (being moved).
     */
    private Vector hand;
    /**
     * Cursor position in hand, kept between 0 and hand.size() - 1 by the left/right soft keys,
     * which wrap around.
     */
    private int selectedIndex;
    /**
     * Combo type currently on the table as returned by classifyCombo (0 single, 1 pair, 2 triple,
     * 3 four of a rank, 4 run), or -1 when the table is empty and any valid combo may lead.
     */
    private int pendingType;
    /**
     * Id of the seat whose play is on the table; when the turn comes back to this seat, the table
     * is cleared.
     */
    private int pendingSeat;
    /**
     * Cards currently on the table, in the order the server sent them; canPlay compares against
     * the last one.
     */
    private Vector pendingCards;
    /**
     * Index in hand of the card being moved with the left/right keys, or -1 when no card is
     * raised.
     */
    private int raisedIndex;
    private boolean sortAscending;
    /**
     * Integer seat ids still in the current trick, walked cyclically by nextSeat; a seat that
     * passes is removed until returnToLobby rebuilds the ring.
     */
    private Vector activeSeats;
    /**
     * Seat id drawn with a marker in paintBoard; read from the first four bytes of server data and
     * cleared when that seat leaves.
     */
    private int highlightSeat;
    private int phase6; // 0 = not started, 1 = opening stage after the game starts, 2 = play in progress

    public CardXamBoardScreen() {
        this.autoSkip = false;
        this.gameType = 20;
        this.turnTimeMs = 20000;
        this.warningThreshold = 7000;
        this.hand = new Vector();
    }

    /**
     * Rebuilds hand in place: first a sorted copy is made, then groups listed in runs are pulled
     * out and appended first, and the remaining sorted cards are appended after them.
     */
    private void arrangeCards(Vector hand, boolean canFourReinforce) {
        // copySorted gives fresh Card objects with cleared flags, so any selection or raised marks
        // on the old cards are dropped.
        Vector sorted = copySorted(hand);
        hand.removeAllElements();

        int[] runs;
        if (canFourReinforce) {
            runs = new int[] {};
        } else {
            runs = new int[] {};
        }

        // Each entry of runs is extracted repeatedly until no more groups of that kind remain, so
        // a hand can yield several groups of the same kind.
        for (int i = 0; i < runs.length; ++i) {
            boolean unsorted = true;
            while (unsorted) {
                int[] run = null;
                switch (runs[i]) {
                    case 3:
                        // four cards of the same rank
                        for (int j = 0; j < sorted.size() - 3; ++j) {
                            Card c1 = (Card) sorted.elementAt(j);
                            Card c2 = (Card) sorted.elementAt(j + 3);
                            if (c1.rank != c2.rank) continue;
                            run = new int[] {j, j + 1, j + 2, j + 3};
                            break;
                        }
                        break;
                    case 4:
                        run = findStraight(sorted);
                        if (run == null) run = findConsecutive(sorted);
                        break;
                }
                if (run == null) {
                    unsorted = false;
                    continue;
                }
                for (int k = 0; k < run.length; ++k) {
                    hand.addElement(sorted.elementAt(run[k]));
                }
                // The run indices are sorted ascending so the removals below can shift each later
                // index down by the number already removed.
                for (int i2 = 0; i2 < run.length - 1; ++i2) {
                    for (int j = i2 + 1; j < run.length; ++j) {
                        int tmp;
                        if (run[i2] <= run[j]) continue;
                        tmp = run[i2];
                        run[i2] = run[j];
                        run[j] = tmp;
                    }
                }
                for (int i3 = 0; i3 < run.length; ++i3) {
                    // Removing run[i3] - i3 compensates for the i3 earlier removals; for indices
                    // {2, 5, 7} it removes positions 2, 4 and 5.
                    sorted.removeElementAt(run[i3] - i3);
                }
            }
        }
        int size = sorted.size();
        for (int i = 0; i < size; ++i) {
            hand.addElement(sorted.elementAt(i));
        }
    }

    /**
     * Returns the combo type of a selection that must already be sorted by rank (as copySorted
     * produces), or -1 when it is no valid combo.
     */
    private int classifyCombo(Vector hand) {
        int nbCards = hand.size();
        if (nbCards == 1) {
            return 0;
        }
        if (nbCards == 2) {
            Card c0 = (Card) hand.elementAt(0);
            Card c0again = (Card) hand.elementAt(1);
            if (c0.rank == c0again.rank) return 1;
            return -1;
        }
        if (nbCards == 3) {
            Card c0 = (Card) hand.elementAt(0);
            Card c0again = (Card) hand.elementAt(2);
            // With rank-sorted input, equal first and last ranks mean all three cards share a
            // rank.
            if (c0.rank == c0again.rank) return 2;
            else if (findStraight(hand) != null) return 4;
            else if (findConsecutive(hand) != null) return 4;
            return -1;
        }
        if (nbCards == 4) {
            Card c0 = (Card) hand.elementAt(0);
            Card c0again = (Card) hand.elementAt(3);
            if (c0.rank == c0again.rank) return 3;
            int[] straight = findStraight(hand);
            // A four-card run must use every selected card; a run of three inside four cards (such
            // as a duplicate rank) is rejected.
            if (straight != null && straight.length == hand.size()) return 4;
            int[] consec = findConsecutive(hand);
            if (consec != null && consec.length == hand.size()) return 4;
            return -1;
        }
        // Five or more cards can only be a run, and it must span the whole selection.
        int[] straight = findStraight(hand);
        if (straight != null && straight.length == hand.size()) return 4;
        int[] consec = findConsecutive(hand);
        if (consec != null && consec.length == hand.size()) return 4;
        return -1;
    }

    /**
     * Looks for three or more rising ranks in a rank-sorted vector, returning the indices of the
     * first card of each rank in the run, or null; rank 12 always ends a run.
     */
    private static int[] findStraight(Vector sorted) {
        int nbCards = sorted.size();
        // A run needs three cards, so start positions stop two before the end.
        for (int i = 0; i < nbCards - 2; ++i) {
            int length = 1;
            byte value = ((Card) sorted.elementAt(i)).rank;
            for (int j = i + 1; j < nbCards; ++j) {
                Card temp1 = (Card) sorted.elementAt(j);
                // Counts a card only if its rank is exactly one above the last counted rank.
                if (temp1.rank != 12 && temp1.rank == value + 1) {
                    length++;
                    value = (byte) temp1.rank;
                    continue;
                }
                // Cards of a rank already counted are skipped without ending the run; a gap or a
                // rank-12 card ends it. For ranks 3, 3, 4, 5 from i = 0 the run is indices {0, 2,
                // 3}.
                if (temp1.rank != 12 && temp1.rank <= value + 1) continue;
                break;
            }
            if (length > 2) {
                int[] index = new int[length];
                index[0] = i;
                int c = 1;
                // The second pass repeats the same scan to fill the index array now that its
                // length is known.
                byte value2 = ((Card) sorted.elementAt(i)).rank;
                for (int j = i + 1; j < nbCards; ++j) {
                    Card temp2 = (Card) sorted.elementAt(j);
                    if (temp2.rank != 12 && temp2.rank == value2 + 1) {
                        index[c++] = j;
                        value2 = (byte) temp2.rank;
                        continue;
                    }
                    if (temp2.rank != 12 && temp2.rank <= value2 + 1) continue;
                    return index;
                }
                return index;
            }
        }
        return null;
    }

    /**
     * Maps rank 11 to 0, rank 12 to 1 and every lower rank r to r + 2, so ranks 11 and 12 can
     * begin a run before rank 0.
     */
    private static int rankValue(Card temp) {
        return temp.rank >= 11 ? temp.rank - 11 : temp.rank + 2;
    }

    /**
     * Finds a run that starts at rank 11 or 12 under the rankValue order, returning positions in
     * the caller's vector, or null.
     */
    private int[] findConsecutive(Vector hand) {
        int nbCards = hand.size();
        // Works on a copy so the caller's order is left as it was; the copy holds the same Card
        // objects, which lets indexOf map back below.
        Vector tempHand = new Vector();
        int i = 0;
        while (i < nbCards) {
            tempHand.addElement((Card) hand.elementAt(i));
            ++i;
        }
        i = 0;
        // Exchange sort of the copy by rankValue ascending.
        while (i < nbCards - 1) {
            for (int j = i + 1; j < nbCards; ++j) {
                Card rank_i = (Card) tempHand.elementAt(i);
                Card rank_j = (Card) tempHand.elementAt(j);
                if (rankValue(rank_i) <= rankValue(rank_j)) continue;
                tempHand.setElementAt(rank_j, i);
                tempHand.setElementAt(rank_i, j);
            }
            ++i;
        }
        nbCards = tempHand.size();
        for (i = 0; i < nbCards - 2; ++i) {
            int nbNewCards = 1;
            int value = rankValue((Card) tempHand.elementAt(i));
            // Since the copy is sorted ascending, once the start value passes 1 no later start can
            // be rank 11 or 12, so the search ends.
            if (value > 1) return null;
            for (int j = i + 1; j < nbCards; ++j) {
                Card temp1 = (Card) tempHand.elementAt(j);
                if (rankValue(temp1) == value + 1) {
                    ++nbNewCards;
                    value = rankValue(temp1);
                    continue;
                }
                if (rankValue(temp1) <= value + 1) continue;
                break;
            }
            // For ranks 11, 12, 0 the values are 0, 1, 2, giving a run of three.
            if (nbNewCards > 2) {
                int indexNewCards = nbNewCards;
                int[] newIndex = new int[indexNewCards];
                // Positions are looked up with indexOf in the caller's vector, so they index the
                // original order rather than the sorted copy.
                newIndex[0] = hand.indexOf(tempHand.elementAt(i));
                int c = 1;
                value = rankValue((Card) tempHand.elementAt(i));
                for (int j = i + 1; j < nbCards; ++j) {
                    Card temp2 = (Card) tempHand.elementAt(j);
                    if (rankValue(temp2) == value + 1) {
                        newIndex[c++] = hand.indexOf(tempHand.elementAt(j));
                        value = rankValue(temp2);
                        continue;
                    }
                    if (rankValue(temp2) <= value + 1) continue;
                    break;
                }
                return newIndex;
            }
        }
        return null;
    }

    /**
     * Reorders a run that only findConsecutive accepts so its highest card is last; for ranks 0,
     * 11, 12 the result is 11, 12, 0, and canPlay then compares rank 0 as the top card.
     */
    private void sortStraight(int combo, Vector hand) {
        if (combo == -1) return;
        if (combo == 4 && findStraight(hand) == null) {
            int nbCards = hand.size();
            int i = 0;
            while (i < nbCards - 1) {
                for (int j = i + 1; j < nbCards; ++j) {
                    Card rank_i = (Card) hand.elementAt(i);
                    Card rank_j = (Card) hand.elementAt(j);
                    if (rankValue(rank_i) <= rankValue(rank_j)) continue;
                    hand.setElementAt(rank_j, i);
                    hand.setElementAt(rank_i, j);
                }
                ++i;
            }
        }
    }

    /**
     * Decides whether the selection may be played: any valid combo leads on an empty table, the
     * same type and count with a higher top rank beats the table, and four of a rank beats a
     * single rank-12 card.
     */
    private boolean canPlay(int combo, Vector hand) {
        boolean canPlay = false;
        if (combo == -1) return false;
        if (this.pendingType == -1) {
            canPlay = true;
        } else {
            // Both vectors are rank-sorted (runs reordered by sortStraight), so their last
            // elements are the highest cards.
            Card temp1 = (Card) hand.elementAt(hand.size() - 1);
            int nbPendingCards = this.pendingCards.size();
            Card temp2 = (Card) this.pendingCards.elementAt(nbPendingCards - 1);
            if (combo == this.pendingType && nbPendingCards == hand.size() && temp1.rank > temp2.rank) {
                canPlay = true;
            } else if (this.pendingType == 0 && temp2.rank == 12 && combo == 3) {
                canPlay = true;
            }
        }
        if (canPlay) {
            // refused only when every card left in the hand would be rank 12
            int nbCards = this.hand.size();
            canPlay = true;
            if (nbCards == 0) {
                canPlay = false;
            } else if (hand.size() != nbCards) {
                // A card that is in the selection or is rank 12 does not count; for a hand of 5,
                // 9, 12 playing 5, the leftover 9 allows the play while a leftover of only 12 does
                // not.
                for (int i = 0; i < nbCards; ++i) {
                    Card temp3 = (Card) this.hand.elementAt(i);
                    if (Card.indexOf(temp3, hand) != -1 || temp3.rank == 12) continue;
                    canPlay = false;
                    break;
                }
            } else {
                // Playing the whole hand at once ends up allowed, because the check below turns
                // false into true.
                canPlay = false;
            }
            if (!canPlay) return true;
        }
        return false;
    }

    /**
     * Encodes a play as one combo byte followed by rank * 4 + suit per card, for example rank 5
     * suit 2 as 22; onMoveReceived decodes the same layout.
     */
    private void sendPlay(int combo, Vector tempSelect) {
        int flags = 0;
        int nbCards = tempSelect.size();
        // Flag 2 marks a single rank-12 card and flag 64 marks four of a rank; both make receivers
        // show a seat bubble.
        if (combo == 0 && ((Card) tempSelect.elementAt(0)).rank == 12) {
            flags = 2;
        } else if (combo == 3) {
            flags = 64;
        }
        byte[] cards = new byte[nbCards + 1];
        cards[0] = (byte) combo;
        for (int i = 0; i < nbCards; ++i) {
            Card cardTemp = (Card) tempSelect.elementAt(i);
            cards[i + 1] = (byte) (cardTemp.rank * 4 + cardTemp.suit);
        }
        // Flag 4 marks a play that empties the hand, which receivers treat as the seat finishing
        // with that play.
        if (this.hand.size() - nbCards == 0) {
            flags |= 4;
        }
        GameApp.gameSession.sendBytesWithIndex(flags, cards, this.lastSeat);
    }

    @Override
    public final void resetState() {
        super.resetState();
        this.selectedIndex = 0;
        this.raisedIndex = -1;
        this.sortAscending = true;
        // Menu items 5 to 7 start disabled for every new state.
        this.lobbyMenu.setItemEnabled(5, false);
        this.lobbyMenu.setItemEnabled(6, false);
        this.lobbyMenu.setItemEnabled(7, false);
        // In phase 1 the existing activeSeats ring is kept rather than replaced.
        if (this.phase != 1) {
            this.activeSeats = new Vector();
        }
    }

    @Override
    public final void onRoundSetup() {
        super.resetRound();
        this.selectedIndex = 0;
        // A new round starts with an empty table, so any valid combo can lead.
        this.pendingType = -1;
        this.pendingSeat = -1;
        this.pendingCards = new Vector();
        this.raisedIndex = -1;
        this.sortAscending = true;
        this.highlightSeat = -1;
    }

    /**
     * Reorders every seat's card bytes with arrangeCards before the base class handles the list
     * closing.
     */
    @Override
    public final void onListClose() {
        Vector tempHand;
        int nbSeats = this.seats.size();
        for (int i = 0; i < nbSeats; ++i) {
            PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
            // Seats with no card data are left as they are.
            if (player.data == null || player.data.length <= 0) continue;
            tempHand = Card.fromBytes(player.data);
            this.arrangeCards(tempHand, true);
            player.data = Card.toBytes(tempHand);
        }
        super.onListClose();
    }

    /**
     * On a turn timeout the opening stage sends the same reply as onSelect; in play it sends a
     * pass through updateMenuItems.
     */
    public final void onTimeout() {
        if (this.phase6 == 1) {
            this.actionPending = true;
            GameApp.gameSession.sendBytesWithIndex(8, new byte[] {0}, 0);
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        } else {
            this.updateMenuItems();
        }
    }

    /**
     * Draws seats, card-count badges, frames, face-down hands, the cards on the table and the
     * local hand, clipping out the top 20 pixels.
     */
    public final void paintBoard(Graphics g) {
        int rightJustifiedX = 0;
        int iconY = 0;
        int w = this.getScreenWidth();
        int h = this.getScreenHeight();
        g.setClip(0, 20, w, h - 20);
        this.paintSeats(g, false);
        int nbSeats = this.seats.size();
        for (int i = 0; i < nbSeats; ++i) {
            int sPosY;
            int sPosX;
            int[] seatPos = this.getSeatLayout(i);
            PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
            // Seat 0 is the local player, so its badge is only drawn when viewing another seat.
            if ((i > 0 || GameBoardScreen.friendIndex != -1) && seat.ready == 2) {
                // For other seats data holds one byte with the number of cards left; a badge
                // appears when one card remains or the seat is highlightSeat.
                if (seat.data != null && seat.data.length == 1) {
                    sPosX = seatPos[2];
                    // seatPos[2] tells which side the seat sits on; 0 puts the badge to the right
                    // of seatPos[0], otherwise 20 pixels to its left.
                    if (sPosX == 0) {
                        rightJustifiedX = seatPos[0] + 4;
                    } else {
                        rightJustifiedX = seatPos[0] - 20;
                    }
                    iconY = seatPos[1];
                    if (seat.data[0] == 1 || seat.id == this.highlightSeat) {
                        g.setColor(0xF49FAF);
                        g.fillArc(rightJustifiedX, iconY, 16, 16, 0, 360);
                        g.setColor(0x202020);
                        g.drawArc(rightJustifiedX, iconY, 16, 16, 0, 360);
                        if (seat.id == this.highlightSeat) {
                            GameApp.blackFont.drawString(g, "", rightJustifiedX + 8, iconY + 8, 3);
                        } else {
                            GameApp.smallRedFont.drawString(g, "1", rightJustifiedX + 8, iconY + 10, 3);
                        }
                    }
                }
            }
            if (seat.slot > 0) {
                sPosX = seatPos[2];
                if (sPosX == 0) {
                    rightJustifiedX = seatPos[0] + 2;
                } else {
                    rightJustifiedX = seatPos[0] - 2 - 30;
                }
                sPosY = seatPos[1] + 16;
                ByteUtils.drawFrame(g, rightJustifiedX, sPosY, 20, ImageCache2.getInstance().getImage(58), seat.slot == 1 ? 1 : 0, 2);
            }
            // Card backs of other seats are only drawn in phase 2 and only when the seat has card
            // data.
            if (this.phase != 2 || i <= 0 && GameBoardScreen.friendIndex == -1 || seat.data == null || seat.data.length <= 0) continue;
            Vector cards = Card.fromBytes(seat.data);
            Card.drawSide(g, seat.position, cards, -1);
        }
        int nbPendingCards = this.pendingCards.size();
        int[] cardPos = Card.horizontalLayout(nbPendingCards);
        for (int i = 0; i < nbPendingCards; ++i) {
            Card tmpCard = (Card) this.pendingCards.elementAt(i);
            // Table cards are centered vertically, spaced by the step from horizontalLayout.
            tmpCard.draw(g, cardPos[1] + i * cardPos[0], (h - Card.cardHeight) >> 1, false);
        }
        Card.drawSide(g, 1, this.hand, selectedIndex);
        if (this.raisedIndex != -1) {
            int y = h - 40;
            // The arrow row is placed at the bottom on tall screens, otherwise 25 pixels below the
            // vertical center plus half a card.
            if (y > Card.cardHeight * 3) {
                y = h - Card.cardHeight;
            } else {
                y = (h + Card.cardHeight >> 1) + 25;
            }
            int[] posArray = Card.horizontalLayout(this.hand.size());
            // Left and right arrows show only when the raised card can still move in that
            // direction.
            if (this.raisedIndex > 0) {
                g.drawImage(ImageCache2.getInstance().getImage(65), posArray[1] + this.raisedIndex * posArray[0] - 1, y, 24);
            }
            if (this.raisedIndex < this.hand.size() - 1) {
                g.drawImage(ImageCache2.getInstance().getImage(64), posArray[1] + this.raisedIndex * posArray[0] + posArray[0] + 1, y, 20);
            }
        }
        // The spinner shows while the local player is on turn in phase 1.
        if (this.phase == 1 && this.turnSeat == 0 && GameBoardScreen.friendIndex == -1) {
            this.paintSpinner(g);
        }

        g.setClip(0, 0, w, h);
    }

    /**
     * Removes seatID from the activeSeats ring, so nextSeat skips it for the rest of the trick;
     * only the first match is removed.
     */
    private void showPlayerMenu(int seatID) {
        int nbPlayers = this.activeSeats.size();
        for (int i = 0; i < nbPlayers; ++i) {
            if (((Integer) this.activeSeats.elementAt(i)).intValue() != seatID) continue;
            this.activeSeats.removeElementAt(i);
            break;
        }
    }

    @Override
    public final void onSoftKey(int screenY) {
        super.onSoftKey(screenY);
        if (this.hasActiveOverlay()) {
            return;
        }
        if (this.hand != null && this.hand.size() != 0) {
            Card card;
            switch (screenY) {
                case 0: {
                    if (!this.turnStarted || this.actionPending) return;
                    card = (Card) this.hand.elementAt(this.selectedIndex);
                    // Key 0 selects an unmarked card or lowers a raised one; a selected card stays
                    // selected.
                    if ((card.flags & 3) == 0) {
                        card.flags = (byte) (card.flags | 1);
                    } else if ((card.flags & 2) == 2) {
                        // Masking with -3 clears bit 2 and leaves the others.
                        card.flags = (byte) (card.flags & -3);
                        this.raisedIndex = -1;
                    }
                    refreshSoftKeys();
                    break;
                }
                case 1: {
                    if (!this.turnStarted || this.actionPending) return;
                    card = (Card) this.hand.elementAt(this.selectedIndex);
                    if ((card.flags & 3) == 0) {
                        // A card can only be raised when nothing is selected and the hand holds
                        // more than one card, so at most one card is raised at a time.
                        if (!this.hasSelected() && this.hand.size() > 1) {
                            card.flags = (byte) (card.flags | 2);
                            this.raisedIndex = this.selectedIndex;
                        }
                    } else if ((card.flags & 1) == 1) {
                        // Masking with -2 clears the selected bit.
                        card.flags = (byte) (card.flags & -2);
                    }
                    refreshSoftKeys();
                    break;
                }
                case 2: {
                    if (!this.turnStarted || this.actionPending) return;
                    // With a raised card, left swaps it with its left neighbour and moves the
                    // cursor with it; at index 0 nothing happens.
                    if (this.raisedIndex != -1) {
                        if (this.raisedIndex > 0) {
                            Card rank_i = (Card) this.hand.elementAt(this.raisedIndex);
                            Card rank_justlessthani = (Card) this.hand.elementAt(this.raisedIndex - 1);
                            this.hand.setElementAt(rank_justlessthani, this.raisedIndex);
                            this.hand.setElementAt(rank_i, this.raisedIndex - 1);
                            --this.raisedIndex;
                            --this.selectedIndex;
                        }
                    } else {
                        // Without a raised card the cursor wraps from the first card to the last.
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.hand.size() - 1;
                        }
                    }
                    GameApp.resetRepaintTimer();
                    return;
                }
                case 3: {
                    if (!this.turnStarted || this.actionPending) return;
                    if (this.raisedIndex != -1) {
                        // Right mirrors left: the raised card swaps with its right neighbour, and
                        // the free cursor wraps from the last card to the first.
                        if (this.raisedIndex < this.hand.size() - 1) {
                            Card rank_i = (Card) this.hand.elementAt(this.raisedIndex);
                            Card rank_justlessthani = (Card) this.hand.elementAt(this.raisedIndex + 1);
                            this.hand.setElementAt(rank_justlessthani, this.raisedIndex);
                            this.hand.setElementAt(rank_i, this.raisedIndex + 1);
                            ++this.raisedIndex;
                            ++this.selectedIndex;
                        }
                    } else {
                        ++this.selectedIndex;
                        if (this.selectedIndex > this.hand.size() - 1) {
                            this.selectedIndex = 0;
                        }
                    }
                    GameApp.resetRepaintTimer();
                    return;
                }
                default:
                    return;
            }
            GameApp.resetRepaintTimer();
            return;
        }
    }

    /**
     * Maps a tap in the hand row to a card: the same selected card is unselected, a raised card is
     * lowered, otherwise the tapped card is selected.
     */
    @Override
    public final void onPointerPressed(int x, int y) {
        if (!this.hasActiveOverlay()) {
            int h = this.getScreenHeight();
            int handSize = this.hand.size();
            int y1 = h - 40;
            // The row top follows the same tall-screen test as the arrows in paintBoard, 20 pixels
            // higher on tall screens and 20 lower on short ones.
            if (y1 > Card.cardHeight * 3) {
                y1 = h - 20 - Card.cardHeight;
            } else {
                y1 = (h + Card.cardHeight >> 1) + 5;
            }
            int[] posArray = Card.horizontalLayout(handSize);
            if (this.turnStarted && handSize > 0 && y >= y1 && y <= y1 + Card.cardHeight) {
                // Taps in the bottom 20 pixels go to the base class only.
                if (y > h - 20) {
                    super.onPointerPressed(x, y);
                    return;
                }
                int cardPos = 0;
                boolean isPress = false;
                // A zero step from horizontalLayout means only one card position can be hit.
                if (posArray[0] == 0) {
                    if (x >= posArray[1] && x <= posArray[1] + Card.cardWidth) {
                        cardPos = 0;
                        isPress = true;
                    }
                } else {
                    // Each card owns step pixels except the last, which owns a full card width;
                    // with start 10, step 15 and 4 cards, x = 40 gives card 2 and x = 70 gives
                    // card 3.
                    cardPos = (x - posArray[1]) / posArray[0];
                    if (cardPos >= 0 && cardPos < handSize - 1) {
                        isPress = true;
                    } else if (cardPos >= handSize - 1 && x <= posArray[1] + (handSize - 1) * posArray[0] + Card.cardWidth) {
                        cardPos = handSize - 1;
                        isPress = true;
                    }
                }
                Card oldCard = (Card) this.hand.elementAt(this.selectedIndex);
                int oldSelected = this.selectedIndex;
                if (isPress) {
                    this.selectedIndex = cardPos;
                    // The unselect and lower cases test the previously selected card, not the
                    // tapped one.
                    if ((oldCard.flags & 1) == 1 && oldSelected == this.selectedIndex) {
                        oldCard.flags = (byte) (oldCard.flags & -2);
                    } else if ((oldCard.flags & 2) == 2) {
                        oldCard.flags = (byte) (oldCard.flags & -3);
                        this.raisedIndex = -1;
                    } else {
                        Card card = (Card) this.hand.elementAt(this.selectedIndex);
                        card.flags = (byte) (card.flags | 1);
                    }
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
            }
        }
        super.onPointerPressed(x, y);
    }

    /**
     * Confirms the current action: in the opening stage it sends the opening reply, otherwise on
     * the local turn it lowers a raised card or validates and sends the selected cards.
     */
    @Override
    protected final synchronized void onSelect() {
        super.onSelect();
        if (GameBoardScreen.friendIndex != -1) return;
        if (this.actionPending) return;
        if (this.phase != 1) return;
        if (this.phase6 == 1) {
            this.actionPending = true;
            GameApp.gameSession.sendBytesWithIndex(8, new byte[] {0}, 0);
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
            return;
        }
        if (this.turnSeat != 0) return;
        Vector selectedCards = new Vector();
        int nbCards = this.hand.size();
        for (int i = 0; i < nbCards; ++i) {
            Card card = (Card) this.hand.elementAt(i);
            if ((card.flags & 1) != 1) continue;
            selectedCards.addElement(card);
        }
        // Confirming while a card is raised only drops it back into the hand; the selection is
        // checked on the next confirm.
        if (this.raisedIndex != -1) {
            Card raisedCard = (Card) this.hand.elementAt(this.raisedIndex);
            raisedCard.flags = (byte) (raisedCard.flags & -3);
            this.raisedIndex = -1;
            GameApp.resetRepaintTimer();
            return;
        }
        if (selectedCards.size() == 0) {
            GameApp.showPopup(16, "", this);
        } else {
            // Validation runs on a sorted copy so the on-screen order of hand stays as the player
            // arranged it.
            Vector tmpHand = CardXamBoardScreen.copySorted(selectedCards);
            int nbCardsSelected = this.classifyCombo(tmpHand);
            this.sortStraight(nbCardsSelected, tmpHand);
            if (this.canPlay(nbCardsSelected, tmpHand)) {
                // actionPending blocks further input until the server reports the move back to
                // onMoveReceived.
                this.actionPending = true;
                this.timerRunning = false;
                this.sendPlay(nbCardsSelected, tmpHand);
                this.refreshSoftKeys();
                GameApp.resetRepaintTimer();
            } else {
                PlayerSlot mineSlot = (PlayerSlot) this.seats.elementAt(0);
                // The bubble tells the local player the play is not valid.
                this.showSeatBubble(mineSlot, "\u0110\u00e1nh b\u00e0i kh\u00f4ng h\u1ee3p l\u1ec7!");
            }
        }
    }

    @Override
    protected final synchronized void onBackKey() {
        super.onBackKey();
        // Back opens popup 65 during the opening stage and otherwise flips the sort flag and
        // rearranges the hand.
        if (this.phase != 1 || GameBoardScreen.friendIndex != -1) return;
        if (this.phase6 == 1) {
            GameApp.showPopup(65, "", this);
        } else {
            this.sortAscending = !this.sortAscending;
            this.arrangeCards(this.hand, this.sortAscending);
        }
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * True when any card in hand has the selected bit set.
     */
    private boolean hasSelected() {
        int nbCard = this.hand.size();
        for (int i = 0; i < nbCard; ++i) {
            Card card = (Card) this.hand.elementAt(i);
            if ((card.flags & 1) != 1) continue;
            return true;
        }
        return false;
    }

    /**
     * Applies a message from the server: flag 8 ends the opening stage, flag 1 is a pass, and
     * anything else is a play of the cards in data.
     */
    @Override
    public final void onMoveReceived(int seatID, int flags, byte[] data, int slot) {
        if (data == null) return;
        // During the opening stage only flag-8 messages are handled, and after it flag-8 messages
        // are dropped.
        if (this.phase6 == 1 && (flags & 8) == 0) return;
        if (this.phase6 == 2 && (flags & 8) == 8) return;
        // Every handled message restarts the 20-second turn countdown.
        this.countdownTimer = 20;
        this.countdownMs = 20000;
        if ((flags & 8) == 8) {
            this.actionPending = false;
            this.timerRunning = true;
            this.phase6 = 2;
            this.statusText = "";
            // An 8-byte payload holds highlightSeat in bytes 0 to 3 and the seat to select in
            // bytes 4 to 7.
            if (data.length == 8) {
                this.highlightSeat = ByteUtils.readInt(data, 0);
                this.selectSeat(ByteUtils.readInt(data, 4));
            }
        } else {
            this.lastSeat = slot;
            if ((flags & 1) == 1) {
                this.setSeatBubble(seatID, "");
                if (this.turnSeat == 0) {
                    this.actionPending = false;
                    this.timerRunning = true;
                }
                // The next seat is found before the passing seat is removed from activeSeats,
                // because nextSeat looks up the current seat's id in that ring.
                int nextSeat = this.nextSeat();
                if (this.pendingType != -1) {
                    PlayerSlot p = (PlayerSlot) this.seats.elementAt(this.turnSeat);
                    this.showPlayerMenu(p.id);
                }
                this.turnSeat = nextSeat;
                // When the turn returns to the seat whose cards are on the table, or no active
                // seats remain, the table is cleared and the ring rebuilt.
                if (this.pendingSeat == ((PlayerSlot) this.seats.elementAt(nextSeat)).id || this.activeSeats.size() <= 0) {
                    this.pendingCards.removeAllElements();
                    this.pendingType = -1;
                    this.returnToLobby();
                }
            } else {
                this.pendingType = data[0];
                this.pendingSeat = seatID;
                this.pendingCards.removeAllElements();
                for (int i = 1; i < data.length; ++i) {
                    // Each byte decodes as rank = b / 4 and suit = b % 4, the reverse of sendPlay.
                    byte tempCard = (byte) (data[i] / 4);
                    byte tempSuit = (byte) (data[i] % 4);
                    this.pendingCards.addElement(new Card(tempCard, tempSuit, (byte) 0));
                }
                PlayerSlot player = this.findSeat(seatID);
                int length = this.pendingCards.size();
                if (seatID == GameApp.userInfo.id) {
                    this.selectedIndex = 0;
                    for (int i = 0; i < length; ++i) {
                        // The local hand only loses cards once the server confirms the play.
                        Card.removeCard((Card) this.pendingCards.elementAt(i), this.hand);
                    }
                    this.actionPending = false;
                    this.timerRunning = true;
                }
                int nextSeat = this.nextSeat();
                if (this.pendingSeat == ((PlayerSlot) this.seats.elementAt(nextSeat)).id || this.activeSeats.size() <= 0) {
                    this.pendingCards.removeAllElements();
                    this.pendingType = -1;
                    this.returnToLobby();
                }
                if (player != null) {
                    boolean hasDone = false;
                    if (seatID == GameApp.userInfo.id) {
                        hasDone = this.hand.size() == 0;
                    } else {
                        // For other seats data[0] counts cards left, so it is reduced by the
                        // number played; zero means that seat is out.
                        player.data[0] = (byte) (player.data[0] - length);
                        hasDone = player.data[0] == 0;
                    }
                    if (hasDone) {
                        this.showPlayerMenu(seatID);
                        // A finished seat leaves the ring and pendingSeat moves to the next ready
                        // seat, so the trick still ends when play comes back around.
                        this.markSeatFinished(this.turnSeat, (flags & 4) == 4);
                        this.setNextWaitSeat(seatID);
                    }
                }
                if ((flags & 2) == 2) {
                    this.showSeatBubble(player, "");
                }
                if ((flags & 0x40) == 64) {
                    this.showSeatBubble(player, "");
                }
                this.turnSeat = nextSeat;
                // When the turn passes to the local player, sendIntB is sent unless the move ended
                // the sender's hand.
                if (this.turnSeat == 0 && GameBoardScreen.friendIndex == -1 && (flags & 4) != 4) {
                    GameApp.gameSession.sendIntB(this.lastSeat);
                }
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
        // Opening-stage messages are not forwarded to the base class.
        if ((flags & 8) == 0) {
            super.onMoveReceived(seatID, flags, data, slot);
        }
    }

    /**
     * Returns the seat index that follows turnSeat in activeSeats; with ids [7, 3, 9] and current
     * id 9 the next is 7, and with one or no active seat turnSeat itself is returned.
     */
    private int nextSeat() {
        int oldSelected = this.turnSeat;
        PlayerSlot p = (PlayerSlot) this.seats.elementAt(this.turnSeat);
        int id = p.id;
        int count = this.activeSeats.size();
        if (count > 1) {
            int pos = 0;
            for (int i = 0; i < count; ++i) {
                // If the current id is not in the ring, pos stays 0 and the second entry is
                // chosen.
                if (((Integer) this.activeSeats.elementAt(i)).intValue() != id) continue;
                pos = i;
                break;
            }
            ++pos;
            if (pos == count) {
                pos = 0;
            }
            id = ((Integer) this.activeSeats.elementAt(pos)).intValue();
            return this.indexOfSeat(id);
        }
        return oldSelected;
    }

    /**
     * Walks the seats cyclically after id and makes the first seat with ready == 2 the new
     * pendingSeat; id's own seat is checked last.
     */
    private void setNextWaitSeat(int id) {
        int pos = this.indexOfSeat(id);
        int count = this.seats.size();
        for (int i = 0; i < count; ++i) {
            ++pos;
            if (pos == count) {
                pos = 0;
            }
            PlayerSlot q = (PlayerSlot) this.seats.elementAt(pos);
            if (q.ready != 2) continue;
            this.pendingSeat = ((PlayerSlot) this.seats.elementAt(pos)).id;
            return;
        }
    }

    @Override
    public final void onEnterGame() {
        super.startGame();
        this.returnToLobby();
        this.pendingSeat = ((PlayerSlot) this.seats.elementAt(this.turnSeat)).id;
        this.turnSeat = -1;
        this.phase6 = 1;
        this.statusText = "";
        refreshSoftKeys();
    }

    @Override
    public final void buildGameMenu() {
        if (this.phase6 == 0) {
            setSoftKeys(1, -1, "Menu", "");
            return;
        }
        if (this.phase6 == 1) {
            if (this.actionPending) {
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "");
                return;
            }
            if (this.hand.size() == 0) {
                setSoftKeys(1, -1, "Menu", "");
                return;
            }
            setSoftKeysWithCenter(1, 1, 1, "Menu", "", "");
            return;
        }
        if (this.hand.size() == 0) {
            setSoftKeys(1, -1, "Menu", "");
            return;
        }

        if (this.hasSelected()) {
            if (!this.actionPending) {
                setSoftKeysWithCenter(1, 1, this.turnSeat == 0 ? 1 : -1, "Menu", "", this.turnSeat == 0 ? "" : "");
            } else {
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "");
            }
        } else if (this.raisedIndex != -1) {
            setSoftKeys(1, 1, "Menu", "");
        } else {
            if (this.actionPending) {
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "");
            } else {
                setSoftKeysWithCenter(1, 1, this.turnSeat == 0 ? 1 : -1, "Menu", "", this.turnSeat == 0 ? "" : "");
            }
        }
    }

    /**
     * Sends a pass (flag 1 with an empty payload) when it is the local turn and nothing is
     * pending; onMoveReceived then removes this seat from the trick.
     */
    public final synchronized void updateMenuItems() {
        if (GameBoardScreen.friendIndex != -1) return;
        if (this.actionPending) return;
        if (this.turnSeat != 0) return;
        if (this.phase != 1) return;
        this.actionPending = true;
        this.timerRunning = false;
        GameApp.gameSession.sendBytesWithIndex(1, new byte[0], this.lastSeat);
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Sends the opening-stage message with flags 136, which includes bit 8, and payload {1},
     * instead of the {0} payload sent by onSelect and onTimeout.
     */
    public final synchronized void declareXam() {
        if (GameBoardScreen.friendIndex != -1) return;
        if (this.actionPending) return;
        if (this.phase6 != 1) return;
        if (this.phase != 1) return;
        this.actionPending = true;
        this.timerRunning = false;
        GameApp.gameSession.sendBytesWithIndex(136, new byte[] {1}, 0);
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Returns new Card objects with flags cleared, exchange-sorted by rank * 4 + suit, so equal
     * ranks end up ordered by suit.
     */
    private static Vector copySorted(Vector hand) {
        Vector tempHand = new Vector();
        int nbCards = hand.size();
        for (int i = 0; i < nbCards; ++i) {
            Card tempCard1 = (Card) hand.elementAt(i);
            tempHand.addElement(new Card(tempCard1.rank, tempCard1.suit, (byte) 0));
        }
        for (int i = 0; i < nbCards - 1; ++i) {
            for (int j2 = i + 1; j2 < nbCards; ++j2) {
                Card tempCard1 = (Card) tempHand.elementAt(i);
                Card killTempSuit = (Card) tempHand.elementAt(j2);
                if (tempCard1.rank * 4 + tempCard1.suit > killTempSuit.rank * 4 + killTempSuit.suit) {
                    tempHand.setElementAt(killTempSuit, i);
                    tempHand.setElementAt(tempCard1, j2);
                }
            }
        }
        return tempHand;
    }

    /**
     * Restores the round from stateData: bytes 0 to 3 give highlightSeat, byte 4 phase6, bytes 5
     * to 8 pendingSeat big-endian, byte 9 pendingType and each later byte one table card.
     */
    @Override
    public final void onRoundEnd() {
        super.prepareNextRound();
        if (this.phase == 1 && this.stateData != null && this.stateData.length > 4) {
            this.highlightSeat = ByteUtils.readInt(this.stateData);
            this.phase6 = this.stateData[4];
            if (this.phase6 == 1) {
                this.turnSeat = -1;
                this.statusText = "";
            } else {
                this.statusText = "";
            }
        }
        int nbSeats = this.seats.size();
        if (this.phase == 1) {
            this.activeSeats = new Vector();
            for (int i = 0; i < nbSeats; ++i) {
                PlayerSlot seat = (PlayerSlot) this.seats.elementAt(i);
                // Seats with bit 0x80 of ready set form the active ring.
                if ((seat.ready & 0x80) != 128) continue;
                this.activeSeats.addElement(new Integer(seat.id));
            }
            this.pendingCards = new Vector();
            if (this.stateData != null && this.stateData.length > 9) {
                this.pendingSeat = (this.stateData[5] & 0xFF) << 24 | (this.stateData[6] & 0xFF) << 16 | (this.stateData[7] & 0xFF) << 8 | this.stateData[8] & 0xFF;
                this.pendingType = this.stateData[9];
                for (int i = 10; i < this.stateData.length; ++i) {
                    this.pendingCards.addElement(new Card((byte) (this.stateData[i] / 4), (byte) (this.stateData[i] % 4), (byte) 0));
                }
            } else {
                this.pendingType = -1;
            }
        }
        for (int i = 0; i < nbSeats; ++i) {
            PlayerSlot p = (PlayerSlot) this.seats.elementAt(i);
            // The high bits of ready are cleared after the ring is built so later checks see only
            // the low four bits.
            p.ready = (byte) (p.ready & 0xF);
        }
        if (GameBoardScreen.friendIndex == -1 && this.phase == 0) {
            // In phase 0 the local hand comes from seat 0's data and is rearranged; otherwise it
            // is emptied.
            this.hand = Card.fromBytes(((PlayerSlot) this.seats.elementAt(0)).data);
            this.arrangeCards(this.hand, true);
        } else {
            this.hand.removeAllElements();
        }
    }

    /**
     * Refills activeSeats with every seat whose ready value is not 3 and moves turnSeat to
     * pendingSeat's index when one is set.
     */
    private void returnToLobby() {
        this.activeSeats.removeAllElements();
        int nbSeats = this.seats.size();
        for (int i = 0; i < nbSeats; ++i) {
            PlayerSlot player = (PlayerSlot) this.seats.elementAt(i);
            if (player.ready == 3) continue;
            this.activeSeats.addElement(new Integer(player.id));
        }
        if (this.pendingSeat != -1) {
            this.turnSeat = this.indexOfSeat(this.pendingSeat);
        }
    }

    @Override
    public final void removeSeatById(int seatID, int buyIn, byte[] data) {
        PlayerSlot seat;
        int pending = 0;
        if (seatID == this.highlightSeat) {
            this.highlightSeat = -1;
        }
        if (this.phase == 1 && this.phase6 > 1) {
            seat = (PlayerSlot) this.seats.elementAt(this.turnSeat);
            pending = seat.id;
            int nextSlot = this.nextSeat();
            PlayerSlot nextSeat = (PlayerSlot) this.seats.elementAt(nextSlot);
            // When the leaving seat is on turn, the next seat gets a fresh 20-second countdown and
            // the local client sends sendIntB if that seat is its own.
            if (pending == seatID) {
                pending = nextSeat.id;
                this.countdownTimer = 20;
                this.countdownMs = 20000;
                if (pending == GameApp.userInfo.id) {
                    GameApp.gameSession.sendIntB(this.lastSeat);
                }
                // With one or no seats left in the ring the trick ends and the table is cleared.
                if (this.pendingSeat == ((PlayerSlot) this.seats.elementAt(nextSlot)).id || this.activeSeats.size() <= 1) {
                    this.pendingType = -1;
                    this.pendingCards.removeAllElements();
                    this.returnToLobby();
                }
            }
            if (this.pendingSeat == seatID) {
                this.setNextWaitSeat(seatID);
            }
            this.showPlayerMenu(seatID);
        }
        super.removeSeatById(seatID, buyIn, data);
        if (this.phase == 1 && this.phase6 > 1) {
            this.turnSeat = this.indexOfSeat(pending);
            // Fewer than two active seats stops the turn and the timer.
            if (this.countActiveSeats() < 2) {
                this.turnStarted = false;
                this.timerRunning = false;
            }
        }
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    @Override
    public final void initLayout() {
        this.layoutReady = Card.loadImages();
    }

}
