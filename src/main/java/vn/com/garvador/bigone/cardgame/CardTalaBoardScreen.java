/*
 * Runs the local client's side of a card game in which players form three-of-a-rank sets and
 * same-suit runs. It keeps the local hand and, for each seat, a pile of played cards, a list of
 * taken or attached cards and a list of laid groups. Key and pointer input lift, reorder and act
 * on hand cards; onSelect, onBackKey and the timeout path send requests through
 * GameApp.gameSession. onMoveReceived applies incoming moves to the same lists, advances turnSeat
 * and sets phase4, which buildGameMenu and onSelect read. Seat 0 is the local player, and the
 * three per-seat lists must match seats in length and order.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.PlayerSlot;

/**
 * Overrides the round, input, paint and move callbacks of GameBoardScreen and works directly on
 * its fields seats, turnSeat, phase, friendIndex, actionPending, lastSeat and the countdown
 * fields.
 */
public class CardTalaBoardScreen extends GameBoardScreen {
	/**
	 * Values of phase4, the local player's step while a game runs: waiting, discarding after a
	 * draw or a take, deciding whether to take the previous seat's top card, laying groups, and
	 * attaching cards to groups already on the table.
	 */
	private static final int PHASE_WAIT = 0;
	private static final int PHASE_DISCARD = 1;
	private static final int PHASE_TAKE = 2;
	private static final int PHASE_MELD = 3;
	private static final int PHASE_SEND = 4;
	/**
	 * Local player's cards. Flag bit 1 marks a lifted card and bit 2 a card grabbed for
	 * reordering. Bit 4 marks a card taken from another seat, and 4 << k tags the cards of the
	 * k-th taken group, so the first group uses 8 and the second 16.
	 */
	private Vector hand;
	/**
	 * Index of the highlighted hand card. Keys 2 and 3 wrap it around the ends, and most hand
	 * updates reset it to the last card.
	 */
	private int cursor;
	/**
	 * Played cards per seat, in seats order. The last element is the card the next seat may take.
	 * When a seat reaches four cards, play moves on to laying groups.
	 */
	private Vector seatCards;
	/**
	 * Index of the card grabbed with flag bit 2, or -1. While it is set, keys 2 and 3 swap that
	 * card with its neighbour instead of moving the cursor.
	 */
	private int selectedIndex;
	/**
	 * Which of arrangeHand's two search orders the back key last applied. When both orders find
	 * the same number of groups, this value decides which arrangement is used.
	 */
	private boolean sortAscending;
	private int phase4;
	/**
	 * Set by updateMenuItems when the turn times out. While it is true, the later steps of the
	 * turn (discard, meld, attach) are sent without waiting for input.
	 */
	private boolean autoPlay;
	/**
	 * Number of groups built around a taken card since the last own meld result. arrangeHand keeps
	 * these groups together first, and the next take tags its cards with 4 << (meldCount + 1).
	 */
	private int meldCount;
	/**
	 * Counts successful takes and is reset only in onRoundSetup and onRoundEnd. A second take
	 * re-tags the first taken group, and a third sends the finish request.
	 */
	private int meldsThisTurn;
	/**
	 * Counts takes. onSelect uses it to pick the take code. removeSeatById clears it when the
	 * local seat becomes next after a departing seat.
	 */
	private int bonusCount;
	/**
	 * Laid groups per seat; each element is a Vector of groups and each group is a Vector of
	 * Cards.
	 */
	private Vector seatMelds;
	/**
	 * Per-seat list that receives the card another seat took and is cleared when that seat's
	 * groups arrive. paintBoard shows it together with the seat's groups.
	 */
	private Vector seatDiscards;
	/**
	 * When true during PHASE_TAKE, the take key is blanked and onSelect does nothing, leaving only
	 * the back key's request 2.
	 */
	private boolean skipped;

	/**
	 * Sets a 30000 ms turn with a warning at 10000 ms. The per-seat lists are not created here, so
	 * onRoundSetup or onRoundEnd must run before paintBoard, the move handlers or addSeatWithData
	 * touch them.
	 */
	public CardTalaBoardScreen() {
		autoSkip = false;
		gameType = 6;
		turnTimeMs = 30000;
		warningThreshold = 10000;
		hand = new Vector();
	}

	public final void resetState() {
		super.resetState();
		cursor = 0;
		selectedIndex = -1;
		sortAscending = true;
		lobbyMenu.setItemEnabled(5, false);
		lobbyMenu.setItemEnabled(6, false);
		lobbyMenu.setItemEnabled(7, false);
	}

	/**
	 * Creates one empty played pile, group list and attached list per current seat. Seats that
	 * join later get their lists from addSeatWithData, which keeps all three in step with seats.
	 */
	public final void onRoundSetup() {
		super.resetRound();
		cursor = 0;
		selectedIndex = -1;
		sortAscending = true;
		phase4 = PHASE_WAIT;
		autoPlay = false;
		meldCount = 0;
		meldsThisTurn = 0;
		bonusCount = 0;
		seatCards = new Vector();
		seatMelds = new Vector();
		seatDiscards = new Vector();
		int size = seats.size();
		for (int i = 0; i < size; i++) {
			seatCards.addElement(new Vector());
			seatMelds.addElement(new Vector());
			seatDiscards.addElement(new Vector());
		}
		skipped = false;
		autoPlay = false;
	}

	public static void clearInstance() {
	}

	public final void onListClose() {
		PlayerSlot ak;
		// Status 3 or 5 puts one of two labels on the winning seat before the per-seat results are
		// shown.
		if (statusCode == 3 || statusCode == 5) {
			ak = getWinnerSeat();
			if (ak != null) {
				if (statusCode == 3) {
					showSeatBubble(ak, "Ù!");
				} else {
					showSeatBubble(ak, "Ù khan!");
				}
			}
		}
		// Each seat's data holds a score byte followed by card bytes. A score of -1 shows no score
		// bubble.
		int size = seats.size();
		for (int ia = 0; ia < size; ia++) {
			PlayerSlot ak2;
			if ((ak2 = (PlayerSlot) seats.elementAt(ia)).data != null && ak2.data.length > 0) {
				byte score;
				if ((score = ak2.data[0]) != -1) {
					showSeatBubble((PlayerSlot) seats.elementAt(ia), new StringBuffer().append("Điểm: ").append(score).toString());
				}
				// For seat 0 the remaining bytes replace the hand and its played pile is emptied.
				// For other seats they replace the played pile, so their cards become visible.
				if (ia == 0) {
					hand = Card.fromBytesRange(ak2.data, 1, ak2.data.length - 1);
					((Vector) seatCards.elementAt(ia)).removeAllElements();
				} else {
					seatCards.setElementAt(Card.fromBytesRange(ak2.data, 1, ak2.data.length - 1), ia);
				}
			}
		}
		super.onListClose();
	}

	public final void onTimeout() {
		updateMenuItems();
	}

	/**
	 * Draws everything below a 20-pixel top band. The order is: seats, own groups, every played
	 * pile, other seats' taken cards merged with their groups, the hand with its cursor, then
	 * markers beside a grabbed card and the countdown badge.
	 */
	public final void paintBoard(Graphics graphics) {
		int width = getScreenWidth();
		int height = getScreenHeight();
		// The clip excludes the top 20 pixels and is restored to the full screen at the end of the
		// method.
		graphics.setClip(0, 20, width, height - 20);
		paintSeats(graphics, false);
		Vector vec = (Vector) seatMelds.elementAt(0);
		// Own laid groups are drawn with style 2 only while playing (friendIndex -1). When
		// watching, seat 0 is drawn by the loop below like any other seat.
		if (friendIndex == -1 && vec.size() > 0) {
			Card.drawSeat(graphics, ((PlayerSlot) seats.elementAt(0)).position, 2, flattenMelds(vec), -1);
		}
		int size = seats.size();
		for (int d = 0; d < size; d++) {
			PlayerSlot ak = (PlayerSlot) seats.elementAt(d);
			Vector cards = (Vector) seatCards.elementAt(d);
			Card.drawSeat(graphics, ak.position, 1, cards, -1);
		}
		for (int d = 0; d < size; d++) {
			if (d > 0 || friendIndex != -1) {
				Vector vec2 = (Vector) seatMelds.elementAt(d);
				Vector vec3 = (Vector) seatDiscards.elementAt(d);
				if (vec2.size() > 0) {
					Vector vector4 = flattenMelds(vec2);
					Vector vector3 = vec3;
					// Builds a fresh list of taken cards followed by flattened groups, so the
					// stored per-seat lists are never changed by painting.
					Vector dest = new Vector();
					int j, k = vector3.size();
					for (j = 0; j < k; j++) {
						dest.addElement(vector3.elementAt(j));
					}
					k = vector4.size();
					for (j = 0; j < k; j++) {
						dest.addElement(vector4.elementAt(j));
					}
					vec3 = dest;
				}
				if (vec3.size() > 0) {
					Card.drawSeat(graphics, ((PlayerSlot) seats.elementAt(d)).position, 0, vec3, -1);
				}
			}
		}
		Card.drawSeat(graphics, 1, 0, hand, cursor);
		if (selectedIndex != -1) {
			// Marker row: if the space below the top band holds more than three card heights, the
			// markers sit one card height above the bottom; otherwise they sit near mid-screen.
			// Example: height 320 and cardHeight 60 give 280 > 180, so y = 260.
			int y = height - 40 > 3 * Card.cardHeight ? height - Card.cardHeight : (height + Card.cardHeight >> 1) + 25;
			// horizontalLayout gives the card step in [0] and the left x in [1]. Image 65 is
			// right-anchored (TOP|RIGHT) at the grabbed card's left edge when a card lies to its
			// left. Image 64 is left-anchored past its right edge when a card lies to its right.
			int[] params = Card.horizontalLayout(hand.size());
			if (selectedIndex > 0) {
				graphics.drawImage(ImageCache2.getInstance().getImage(65), params[1] + selectedIndex * params[0] - 1, y, 24);
			}
			if (selectedIndex < hand.size() - 1) {
				graphics.drawImage(ImageCache2.getInstance().getImage(64), params[1] + selectedIndex * params[0] + params[0] + 1, y, 20);
			}
		}
		if (timerRunning) {
			paintCountdownBadge(graphics);
		}
		graphics.setClip(0, 0, width, height);
	}

	/**
	 * Reorders cards in place: groups come first, leftovers last. It returns up to three group
	 * sizes, where a zero ends the list. Example: three 7s plus a same-suit 8-9-10, searched sets
	 * first, give {3, 3, 0} with those six cards in front.
	 */
	private int[] arrangeHand(Vector cards, boolean ascending, boolean updateFlags) {
		// Works on a sorted copy; cards is emptied and refilled from it, so the caller's Vector
		// ends up holding the new order.
		Vector vector = sortCards(cards);
		int count = 0;
		cards.removeAllElements();
		int[] result = new int[3];
		int[] tmp2 = result;
		tmp2[0] = tmp2[1] = tmp2[2] = 0;
		// Ascending tries runs (type 3) before sets (type 2); descending tries sets first. Both
		// arrangements are compared by callers that choose melds.
		int[] tryOrder = ascending ? new int[]{3, 2} : new int[]{2, 3};
		// melds already formed by eating keep their cards together
		for (int i = 0; i < meldCount; i++) {
			Vector candidate = vector;
			// Tag for the i-th taken group: 8 when i is 0, 16 when i is 1. Up to three cards
			// carrying it are collected, and bonusIdx keeps the one that also has bit 4.
			int meldFlag = i + 1;
			CardTalaBoardScreen self = this;
			int candidateCount = candidate.size();
			int[] meldIndices = new int[3];
			int flag = 4 << meldFlag;
			int j = 0;
			int bonusIdx = 0;
			int tempIndex;
			for (tempIndex = 0; tempIndex < candidateCount; tempIndex++) {
				Card tempCard = (Card) candidate.elementAt(tempIndex);
				if ((tempCard.flags & flag) == flag) {
					if ((tempCard.flags & 4) == 4) {
						bonusIdx = tempIndex;
					}
					meldIndices[j] = tempIndex;
					if (++j > 2) {
						break;
					}
				}
			}
			// With fewer than three tagged cards left, the tag is stripped from the group's cards
			// that were not taken and moved to the first group that findCandidateMelds builds
			// around the taken card.
			if (j < 3) {
				Vector candidateMelds = self.findCandidateMelds(candidate, bonusIdx);
				for (tempIndex = 0; tempIndex < candidateCount; tempIndex++) {
					Card tempCard = (Card) candidate.elementAt(tempIndex);
					if ((tempCard.flags & flag) == flag && (tempCard.flags & 4) == 0) {
						tempCard.flags &= ~flag;
					}
				}
				if (candidateMelds.size() > 0) {
					Vector selectedMeld = (Vector) candidateMelds.elementAt(0);
					for (tempIndex = 0; tempIndex < 3; tempIndex++) {
						Card tempCard = (Card) selectedMeld.elementAt(tempIndex);
						tempCard.flags |= flag;
						meldIndices[tempIndex] = candidate.indexOf(tempCard);
					}
				}
			}
			int[] indices = meldIndices;
			Vector meldCards = new Vector();
			for (int idx = 0; idx < indices.length; idx++) {
				Card cardToAdd = (Card) vector.elementAt(indices[idx]);
				cards.addElement(cardToAdd);
				meldCards.addElement(cardToAdd);
			}
			for (int idx = 0; idx < indices.length; idx++) {
				vector.removeElement(meldCards.elementAt(idx));
			}
			// Taken groups are counted with size 3; extending them happens in the branches below.
			result[count] = 3;
			count++;
		}
		// Repeatedly removes the first group of each type from the sorted remainder until findMeld
		// returns null, then moves on to the next type.
		for (int rankIndex = 0; rankIndex < tryOrder.length; rankIndex++) {
			boolean found = false;
			while (!found) {
				int[] meld = findMeld(tryOrder[rankIndex], vector);
				if (meld == null) {
					found = true;
				} else {
					Vector meldCards = new Vector();
					for (int idx = 0; idx < meld.length; idx++) {
						Card cardToAdd = (Card) vector.elementAt(meld[idx]);
						cards.addElement(cardToAdd);
						meldCards.addElement(cardToAdd);
					}
					for (int idx = 0; idx < meld.length; idx++) {
						vector.removeElement(meldCards.elementAt(idx));
					}
					result[count] = 3;
					count++;
				}
			}
		}
		// When no group exists, equal-rank pairs are moved together so they sit side by side. They
		// are not counted in the result.
		if (count == 0) {
			boolean done = false;
			while (! done) {
				int[] meld = findMeld(1, vector);
				if (meld == null) {
					done = true;
				} else {
					Vector meldCards = new Vector();
					for (int idx = 0; idx < meld.length; idx++) {
						Card cardToAdd = (Card) vector.elementAt(meld[idx]);
						cards.addElement(cardToAdd);
						meldCards.addElement(cardToAdd);
					}
					for (int idx = 0; idx < meld.length; idx++) {
						vector.removeElement(meldCards.elementAt(idx));
					}
				}
			}
		} else if (count == 1) {
			int added = 0;
			while (added != -1) {
				if ((added = extendMeld(cards, vector)) != -1) {
					result[0]++;
				}
			}
		} else if (count == 2) {
			Vector firstMeld = new Vector();
			Vector secondMeld = new Vector();
			for (int i = 0; i < 3; i++) {
				firstMeld.addElement(cards.elementAt(i));
				secondMeld.addElement(cards.elementAt(i + 3));
			}
			int added = 0;
			while (added != -1) {
				if ((added = extendMeld(firstMeld, vector)) != -1) {
					result[0]++;
				}
			}
			int addedSecond = 0;
			while (addedSecond != -1) {
				if ((addedSecond = extendMeld(secondMeld, vector)) != -1) {
					result[1]++;
				}
			}
			cards.removeAllElements();
			int firstMeldSize = firstMeld.size();
			for (int i = 0; i < firstMeldSize; i++) {
				cards.addElement(firstMeld.elementAt(i));
			}
			int secondMeldSize = secondMeld.size();
			for (int i = 0; i < secondMeldSize; i++) {
				cards.addElement(secondMeld.elementAt(i));
			}
		}
		// Cards left in no group go to the end, still in sorted order.
		int remainingCount = vector.size();
		for (int i = 0; i < remainingCount; i++) {
			cards.addElement(vector.elementAt(i));
		}
		return result;
	}

	/**
	 * Scans cards, expected in sortCards order, and returns the indices of the first match for the
	 * given type, or null. An unknown type returns null.
	 */
	private static int[] findMeld(int type, Vector cards) {
		int count = cards.size();
		Card card1, card2;
		int i, j;
		switch (type) {
		case 1:
			for (i = 0; i < count - 1; i++) {
				card1 = (Card) cards.elementAt(i);
				card2 = (Card) cards.elementAt(i + 1);
				if (card1.rank == card2.rank) {
					return new int[]{i, i + 1};
				}
			}
			return null;
		// Three positions whose outer cards share a rank; in sorted order the middle card has the
		// same rank too, so this finds three of a kind.
		case 2:
			for (i = 0; i < count - 2; i++) {
				card1 = (Card) cards.elementAt(i);
				card2 = (Card) cards.elementAt(i + 2);
				if (card1.rank == card2.rank) {
					return new int[]{i, i + 1, i + 2};
				}
			}
			return null;
		// Ranks are rotated with (rank + 2) mod 13, matching sortCards. From card i it follows
		// same-suit cards whose rotated rank is exactly one higher, and gives up at the first card
		// two or more ranks above the last match. Example: rotated 5♠, 5♥, 6♠, 7♠ returns the
		// three ♠ positions; rotated 12 never links to 0.
		case 3:
			Vector indices = new Vector();
			for (i = 0; i < count - 2; i++) {
				card1 = (Card) cards.elementAt(i);
				int prevRank = card1.rank + 2;
				if (prevRank > 12) {
					prevRank -= 13;
				}
				int prevPrevRank = prevRank;
				indices.removeAllElements();
				indices.addElement(new Integer(i));
				for (j = i + 1; j < count; j++) {
					card2 = (Card) cards.elementAt(j);
					int currRank = card2.rank + 2;
					if (currRank > 12) {
						currRank -= 13;
					}
					if (card1.suit == card2.suit) {
						if (currRank > prevRank + 1) {
							break;
						}
						if (currRank > prevPrevRank + 2) {
							break;
						}
						prevRank++;
						indices.addElement(new Integer(j));
					} else if (currRank > prevRank + 1) {
						break;
					}
				}
				if (prevRank - prevPrevRank == 2) {
					int[] result = new int[3];
					for (j = 0; j < 3; j++) {
						result[j] = ((Integer) indices.elementAt(j)).intValue();
					}
					return result;
				}
			}
			return null;
		// Succeeds when some card has a same-suit card at most two rotated ranks above it before
		// any card more than two ranks higher. onEnterGame uses it only as a null check for a
		// near-run.
		case 4:
			for (i = 0; i < count - 1; i++) {
				card1 = (Card) cards.elementAt(i);
				int r1 = card1.rank + 2;
				if (r1 > 12) {
					r1 -= 13;
				}
				for (j = i + 1; j < count; j++) {
					card2 = (Card) cards.elementAt(j);
					int r2 = card2.rank + 2;
					if (r2 > 12) {
						r2 -= 13;
					}
					if (card1.suit == card2.suit) {
						if (r2 <= r1 + 2) {
							return new int[]{i, i + 1};
						}
						break;
					}
					if (r2 > r1 + 2) {
						break;
					}
				}
			}
			return null;
		default:
			return null;
		}
	}

	/**
	 * Key 0 lifts the highlighted card or releases a grabbed one, key 1 grabs it or drops a lift,
	 * and keys 2 and 3 move left and right. All are ignored under an overlay, with an empty hand,
	 * before the turn has started, or while a request is pending.
	 */
	public final void onSoftKey(int i) {
		int d;
		super.onSoftKey(i);
		if (hasActiveOverlay()) {
			return;
		}
		if (hand == null || hand.size() == 0) {
			return;
		}
		Card card;
		switch (i) {
		// A card with neither bit 1 nor bit 2 is lifted. If it is grabbed, the grab is released
		// and selectedIndex cleared.
		case 0:
			if (!turnStarted || actionPending) {
				return;
			}
			card = (Card) hand.elementAt(cursor);
			if ((card.flags & 3) == 0) {
				card.flags |= 1;
			} else if ((card.flags & 2) == 2) {
				// -3 is ~2, so this clears only the grab bit.
				card.flags &= -3;
				selectedIndex = -1;
			}
			refreshSoftKeys();
			break;
		// A card can be grabbed only if no card in the hand is lifted and the hand has more than
		// one card. Otherwise, a lifted highlighted card is put back down.
		case 1:
			if (!turnStarted || actionPending) {
				return;
			}
			card = (Card) hand.elementAt(cursor);
			if ((card.flags & 3) == 0) {
				boolean isSelected = false;
				int size = hand.size();
				for (d = 0; d < size; d++) {
					Card c = (Card) hand.elementAt(d);
					if ((c.flags & 1) == 1) {
						isSelected = true;
						break;
					}
				}
				if (!isSelected && hand.size() > 1) {
					card.flags |= 2;
					selectedIndex = cursor;
				}
			} else if ((card.flags & 1) == 1) {
				// -2 is ~1, so this clears only the lift bit.
				card.flags &= -2;
			}
			refreshSoftKeys();
			break;
		// With a grabbed card not already at the left end, it swaps with its left neighbour and
		// the cursor follows. Without one, the cursor steps left and wraps from 0 to the last
		// card.
		case 2:
			if (!turnStarted || actionPending) {
				return;
			}
			if (selectedIndex != -1) {
				if (selectedIndex > 0) {
					Card tmp2 = (Card) hand.elementAt(selectedIndex);
					Card card1 = (Card) hand.elementAt(selectedIndex - 1);
					hand.setElementAt(card1, selectedIndex);
					hand.setElementAt(tmp2, selectedIndex - 1);
					selectedIndex--;
					cursor--;
				}
			} else {
				cursor--;
				if (cursor < 0) {
					cursor = hand.size() - 1;
				}
			}
			GameApp.resetRepaintTimer();
			return;
		// Mirror of key 2: swaps the grabbed card right, or steps the cursor right with a wrap
		// back to 0.
		case 3:
			if (!turnStarted || actionPending) {
				return;
			}
			if (selectedIndex != -1) {
				if (selectedIndex < hand.size() - 1) {
					Card tmp3 = (Card) hand.elementAt(selectedIndex);
					card = (Card) hand.elementAt(selectedIndex + 1);
					hand.setElementAt(card, selectedIndex);
					hand.setElementAt(tmp3, selectedIndex + 1);
					selectedIndex++;
					cursor++;
				}
			} else {
				cursor++;
				if (cursor > hand.size() - 1) {
					cursor = 0;
				}
			}
			break;
		default:
			return;
		}
		GameApp.resetRepaintTimer();
	}

	/**
	 * Taps in the hand row pick a card. The row runs from half a card height above the bottom band
	 * to the lesser of one card height below that and height - 20. The base handler always runs
	 * afterwards.
	 */
	public final void onPointerPressed(int i, int i1) {
		if (!hasActiveOverlay()) {
			int height = getScreenHeight();
			int size = hand.size();
			int top = height - 20 - (Card.cardHeight >> 1);
			int[] params = Card.horizontalLayout(size);
			if (turnStarted && size > 0 && i1 >= top && i1 <= top + Card.cardHeight && i1 <= height - 20) {
				boolean hit = false;
				int index;
				// Every card but the last covers one step of width, and the last card covers its
				// full width. Example: left 10, step 20, five cards, width 40: x 50 gives index 2,
				// and x 95 or 125 gives index 4.
				if ((index = (i - params[1]) / params[0]) >= 0 && index < size - 1) {
					hit = true;
				} else if (index >= size - 1 && i <= params[1] + (size - 1) * params[0] + Card.cardWidth) {
					hit = true;
					index = size - 1;
				}
				int previous = cursor;
				// The card is read at the old cursor. Tapping the same lifted card again puts it
				// down, and tapping while the previous card is grabbed releases the grab.
				// Otherwise the tapped card is lifted.
				Card card = (Card) hand.elementAt(cursor);
				if (hit) {
					cursor = index;
					if ((card.flags & 1) == 1 && previous == cursor) {
						card.flags &= ~1;
					} else if ((card.flags & 2) == 2) {
						card.flags &= ~2;
						selectedIndex = -1;
					} else {
						Card touched = (Card) hand.elementAt(cursor);
						touched.flags |= 1;
					}
					refreshSoftKeys();
					GameApp.resetRepaintTimer();
				}
			}
		}
		super.onPointerPressed(i, i1);
	}

	/**
	 * Acts on the fire key only on the local turn of a running game, while playing and ready
	 * (state 2), with no request pending and not in auto play. A grabbed card is released first
	 * and nothing else happens on that press.
	 */
	protected final synchronized void onSelect() {
		super.onSelect();
		if (friendIndex == -1 && !actionPending && turnSeat == 0 && phase == 1) {
			if (((PlayerSlot) seats.elementAt(0)).ready != 2) {
				return;
			}
			if (autoPlay) {
				return;
			}
			Vector selected = selectedCards();
			Card c;
			if (selectedIndex != -1) {
				c = (Card) hand.elementAt(selectedIndex);
				c.flags &= -3;
				selectedIndex = -1;
				GameApp.resetRepaintTimer();
				return;
			}
			switch (phase4) {
			// Discarding needs exactly one lifted card; discardCard checks it and sends the
			// request.
			case PHASE_DISCARD:
				if (selected.size() != 1) {
					showSeatBubble((PlayerSlot) seats.elementAt(0), "Vui lòng chọn cây bài để đánh");
				}
				else {
					c = (Card) selected.elementAt(0);
					discardCard(c);
				}
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			// Taking needs two lifted cards that form a set or run with the top card of the
			// previous active seat's pile. Neither lifted card may itself be a taken card.
			case PHASE_TAKE:
				if (skipped) {
					break;
				}
				if (hand.size() >= 3 && selected.size() == 2) {
					Card c1 = (Card) selected.elementAt(0);
					Card c2 = (Card) selected.elementAt(1);
					int nextDrawSelected = prevActiveSeat(turnSeat);
					Vector stack = (Vector) seatCards.elementAt(nextDrawSelected);
					Card nextSelected = (Card) stack.elementAt(stack.size() - 1);
					boolean canMeld = false;
					// Same rank for all three is a set. Otherwise all three must share a suit with
					// rotated ranks in a row.
					if ((c1.flags & 4) == 0 && (c2.flags & 4) == 0) {
						Card np = nextSelected;
						Card pr = c2;
						Card r = c1;
						if (c1.rank == pr.rank && r.rank == np.rank) {
							canMeld = true;
						} else if (r.suit == pr.suit && r.suit == np.suit) {
							int rt = r.rank + 2;
							if (rt > 12) {
								rt -= 13;
							}
							int pt = pr.rank + 2;
							if (pt > 12) {
								pt -= 13;
							}
							int nt = np.rank + 2;
							if (nt > 12) {
								nt -= 13;
							}
							// The product of the offsets from c1 is 2 when c1 is an end of the run
							// and -1 when it is the middle. Examples: c1 5, c2 6, top 7 gives 1*2
							// = 2; c1 6, c2 5, top 7 gives -1*1 = -1; c1 5, c2 6, top 8 gives 3,
							// which is refused.
							int diff = (pt - rt) * (nt - rt);
							if (diff == 2 || diff == -1) {
								canMeld = true;
							}
						}
					}
					if (canMeld) {
						Vector tempCards = copyCards(hand);
						tempCards.removeElement(c1);
						tempCards.removeElement(c2);
						// If a lifted card belongs to an earlier taken group, the rest of the hand
						// must still cover every remaining taken card, as canDiscardSafely checks.
						if ((c1.flags & 8) != 0 || (c1.flags & 16) != 0 || (c2.flags & 8) != 0 || (c2.flags & 16) != 0) {
							canMeld = canDiscardSafely(tempCards);
						}
					}
					if (canMeld) {
						// The take counts as the fourth kind when every seat has at least three
						// played cards or ready state 3, and fewer than two takes happened.
						// Otherwise the kind is bonusCount + 1.
						boolean knocked = true;
						Vector seatsTmp = seats;
						int countTmp = seatsTmp.size();
						for (int k = 0; k < countTmp; k++) {
							PlayerSlot slot = (PlayerSlot) seatsTmp.elementAt(k);
							Vector cardsTmp = (Vector) seatCards.elementAt(k);
							if (cardsTmp.size() < 3 && slot.ready != 3) {
								knocked = false;
								break;
							}
						}
						int eatRes;
						if (knocked && bonusCount < 2) {
							eatRes = 4;
						}
						else {
							eatRes = bonusCount + 1;
						}
						actionPending = true;
						// The kind 1 to 4 is shifted into bits 4-6 (16, 32, 48 or 64), and the
						// payload is the top card as 4 * rank + suit. Example: rank 5 suit 2 sends
						// 22. onMoveReceived reads (action >> 4) & 7 as the take result.
						GameApp.gameSession.sendBytesWithIndex(eatRes << 4, new byte[]{(byte) (4 * nextSelected.rank + nextSelected.suit)}, lastSeat);
					}
					else {
						showSeatBubble((PlayerSlot) seats.elementAt(0), "Không thể ăn");
					}
					refreshSoftKeys();
					GameApp.resetRepaintTimer();
					return;
				}
				showSeatBubble((PlayerSlot) seats.elementAt(0), "Nhấc 2 quân bài để ăn");
				return;
			// Laying groups: every taken card left in the hand must be among the lifted cards.
			// canFormAll must split the lifted cards into groups (collected in airborne), each
			// holding at most one taken card. Nothing lifted sends an empty meld request.
			case PHASE_MELD:
				if (meldCount > 0 && selected.size() == 0) {
					showSeatBubble((PlayerSlot) seats.elementAt(0), "Vui lòng chọn bài để hạ");
					return;
				}
				Vector airborne = new Vector();
				Vector sorted = sortCards(selected);
				boolean validMeld = true;
				for (int h = 0; h < hand.size(); h++) {
					Card hc = (Card) hand.elementAt(h);
					if (sorted.indexOf(hc) == -1 && (hc.flags & 4) == 4) {
						validMeld = false;
						break;
					}
				}
				if (sorted.size() > 0 && (! validMeld || !canFormAll(airborne, sorted))) {
					showSeatBubble((PlayerSlot) seats.elementAt(0), "Chọn bài không hợp lệ!");
					break;
				}
				validMeld = true;
				for (int h2 = 0; h2 < airborne.size(); h2++) {
					Vector aSet = (Vector) airborne.elementAt(h2);
					int qCount = 0;
					for (int j = 0; j < aSet.size(); j++) {
						Card qa = (Card) aSet.elementAt(j);
						if ((qa.flags & 4) == 4) {
							qCount++;
						}
					}
					if (qCount > 1) {
						validMeld = false;
						break;
					}
				}
				if (!validMeld) {
					showSeatBubble((PlayerSlot) seats.elementAt(0), "Chọn bài không hợp lệ!");
				}
				else {
					Vector remainHand = copyCards(hand);
					for (int g = 0; g < sorted.size(); g++) {
						Card g2 = (Card) sorted.elementAt(g);
						Card.removeCard(g2, remainHand);
					}
					// Code 80 gains bit 128 when no own group is laid and nothing is lifted, or
					// when no remaining hand card can attach to any group on the table.
					int requestCode = 80;
					boolean mustMeldAll = ((Vector) seatMelds.elementAt(0)).size() == 0 && sorted.size() == 0;
					boolean noGuessBonus = mustMeldAll || unmatchedCards(remainHand).size() == 0;
					if (noGuessBonus) {
						requestCode += 128;
					}
					if (sorted.size() > 0) {
						// Payload: group count, then each group's size followed by its card bytes.
						// Two groups of three give 1 + 2 + 6 = 9 bytes, which equals lifted cards
						// + 1 + groups.
						byte[] newMelds = new byte[sorted.size() + 1 + airborne.size()];
						newMelds[0] = (byte) airborne.size();
						int index = 1;
						for (int s = 0; s < airborne.size(); s++) {
							Vector aSet = (Vector) airborne.elementAt(s);
							newMelds[index] = (byte) aSet.size();
							index++;
							for (int k = 0; k < aSet.size(); k++) {
								Card ac = (Card) aSet.elementAt(k);
								newMelds[index] = (byte) (4 * ac.rank + ac.suit);
								index++;
							}
						}
						actionPending = true;
						GameApp.gameSession.sendBytesWithIndex(requestCode, newMelds, lastSeat);
					}
					else {
						actionPending = true;
						GameApp.gameSession.sendBytesWithIndex(requestCode, new byte[0], lastSeat);
					}
				}
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
				return;
			// Attaching: nothing lifted sends an empty 96. Otherwise every lifted card must attach
			// to some group on the table; unmatchedCards returns the ones that can.
			case PHASE_SEND:
				if (selected.size() == 0) {
					actionPending = true;
					GameApp.gameSession.sendBytesWithIndex(96, new byte[0], lastSeat);
				}
				else {
					Vector noMeldable = unmatchedCards(selected);
					if (noMeldable.size() < selected.size()) {
						showSeatBubble((PlayerSlot) seats.elementAt(0), "Chọn bài không hợp lệ!");
					}
					else {
						// Attaches the lifted cards locally first, starting from seat 0's groups,
						// so findSeatHolding below finds each card inside a group.
						drawFromDiscards(copyCards(selected), 0);
						// Six bytes per card: the card byte, the holder seat's id as four
						// big-endian bytes, then the second value from findSeatHolding.
						byte[] drawData = new byte[6 * selected.size()];
						for (int d = 0; d < selected.size(); d++) {
							Card dc = (Card) selected.elementAt(d);
							int cidx = 4 * dc.rank + dc.suit;
							drawData[d * 6] = (byte) cidx;
							int[] holder = findSeatHolding(cidx);
							int pid = ((PlayerSlot) seats.elementAt(holder[0])).id;
							drawData[d * 6 + 1] = (byte) (pid >>> 24);
							drawData[d * 6 + 2] = (byte) (pid >> 16);
							drawData[d * 6 + 3] = (byte) (pid >> 8);
							drawData[d * 6 + 4] = (byte) pid;
							drawData[d * 6 + 5] = (byte) holder[1];
						}
						actionPending = true;
						GameApp.gameSession.sendBytesWithIndex(96, drawData, lastSeat);
					}
				}
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
				break;
			default:
				break;
			}
			return;
		}
	}

	/**
	 * True when the next active seat after turnSeat already has exactly four played cards.
	 */
	private boolean isSeatFull() {
		int lastCardSeat = nextActiveSeat(turnSeat);
		Vector vec = (Vector) seatCards.elementAt(lastCardSeat);
		if (vec.size() == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the cards of the argument that extendMeld can attach to any seat's group, working on
	 * copies so the table is unchanged. A card already attached is not tried against later groups,
	 * and attachments chain: group 4-5-6 takes a 7, then an 8.
	 */
	private Vector unmatchedCards(Vector cards) {
		Vector checkCards = copyCards(cards);
		for (int i = 0; i < seatMelds.size(); i++) {
			Vector seatMeldList = (Vector) seatMelds.elementAt(i);
			int groupCount = seatMeldList.size();
			for (int j = 0; j < groupCount; j++) {
				Vector meldGroup = copyCards((Vector) seatMeldList.elementAt(j));
				while (extendMeld(meldGroup, checkCards) != -1) {
				}
			}
		}
		Vector result = new Vector();
		if (checkCards.size() < cards.size()) {
			for (int i = 0; i < cards.size(); i++) {
				Card card = (Card) cards.elementAt(i);
				if (checkCards.indexOf(card) == -1) {
					result.addElement(card);
				}
			}
		}
		return result;
	}

	/**
	 * During waiting or discarding it flips the sort order, drops every lift and re-arranges the
	 * hand. During PHASE_TAKE on the local turn with nothing pending, it sends request 2 instead
	 * of taking.
	 */
	protected final synchronized void onBackKey() {
		super.onBackKey();
		if (phase == 1 && friendIndex == -1) {
			if (phase4 == PHASE_WAIT || phase4 == PHASE_DISCARD) {
				sortAscending = !sortAscending;
				for (int i = 0; i < hand.size(); i++) {
					Card c = (Card) hand.elementAt(i);
					c.flags &= -2;
				}
				arrangeHand(hand, sortAscending, true);
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
			} else if (phase4 == PHASE_TAKE && !actionPending && turnSeat == 0) {
				actionPending = true;
				GameApp.gameSession.sendBytesWithIndex(2, new byte[0], lastSeat);
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
			}
		}
	}

	/**
	 * Lifted cards (bit 1) in hand order.
	 */
	private Vector selectedCards() {
		Vector result = new Vector();
		int size = hand.size();
		for (int h = 0; h < size; h++) {
			Card c = (Card) hand.elementAt(h);
			if ((c.flags & 1) == 1) {
				result.addElement(c);
			}
		}
		return result;
	}

	/**
	 * Applies one move. lastSeat takes seq before any reply, so replies sent here carry it. The
	 * player's own moves are handled first and return before the base call. Other players' moves
	 * update the per-seat lists and then reach the base handler unless bit 2 is set.
	 */
	public final void onMoveReceived(int playerId, int action, byte[] data, int seq) {
		if (data == null) {
			return;
		}
		Vector vec;
		Card card;
		this.lastSeat = seq;
		if (GameApp.userInfo.id == playerId) {
			// Our own move
			if ((action & 1) == 1) {
				Vector stack = (Vector) seatCards.elementAt(0);
				actionPending = false;
				timerRunning = true;
				((Card) hand.elementAt(cursor)).flags = 0;
				Card newCard = new Card(data[0]);
				Card.removeCard(newCard, hand);
				stack.addElement(newCard);
				if (stack.size() < 4) {
					countdownTimer = turnTimeMs / 1000;
					countdownMs = turnTimeMs;
					turnSeat = nextActiveSeat(turnSeat);
					phase4 = PHASE_WAIT;
				} else {
					phase4 = PHASE_MELD;
				}
				// If the whole hand splits into groups, the finish request (1, 3) is sent and the
				// timer stopped.
				if (canFormAll(new Vector(), sortCards(hand))) {
					GameApp.gameSession.sendBytesPair(1, 3, new byte[0]);
					countdownTimer = 0;
					actionPending = true;
					timerRunning = false;
					countdownMs = 0;
				}
				else if (stack.size() >= 4) {
					if (autoPlay) {
						submitMelds(hand);
					}
					else {
						// Both orders are tried on copies that share Card objects. The arrangement
						// with more groups wins, and a tie goes to ascending only when
						// sortAscending is set. Its group cards are then lifted in the real hand.
						// Example: {3, 4, 0} lifts the first seven cards.
						Vector hand1 = copyCards(hand);
						Vector hand2 = copyCards(hand);
						int count1 = 0;
						int count2 = 0;
						int[] result1 = arrangeHand(hand1, true, true);
						for (int k = 0; k < result1.length; k++) {
							if (result1[k] <= 0) {
								break;
							}
							count1++;
						}
						int[] result2 = arrangeHand(hand2, false, true);
						for (int k = 0; k < result2.length; k++) {
							if (result2[k] <= 0) {
								break;
							}
							count2++;
						}
						int runCount;
						int[] result;
						Vector handCopy;
						if (count1 >= count2 && (count1 != count2 || sortAscending)) {
							runCount = count1;
							result = result1;
							handCopy = hand1;
						}
						else {
							runCount = count2;
							result = result2;
							handCopy = hand2;
						}
						// With no group in either arrangement, an empty meld request 80 is sent at
						// once.
						if (runCount > 0) {
							int ptr = 0;
							for (int k = 0; k < runCount; k++) {
								for (int m = 0; m < result[k]; m++) {
									Card gc = (Card) handCopy.elementAt(ptr);
									gc.flags |= 1;
									ptr++;
								}
							}
							phase4 = PHASE_MELD;
						}
						else {
							actionPending = true;
							GameApp.gameSession.sendBytesWithIndex(80, new byte[0], seq);
						}
					}
				}
				else {
					autoPlay = false;
				}
				cursor = hand.size() - 1;
			}
			else if ((action & 0x50) == 80) {
				actionPending = false;
				timerRunning = true;
				phase4 = PHASE_SEND;
				meldCount = 0;
				vec = (Vector) seatMelds.elementAt(0);
				if (data.length > 0) {
					int i1 = data[0];
					int off = 1;
					for (int i = 0; i < i1; i++) {
						int len = data[off];
						off++;
						Vector cards = new Vector();
						for (int k = 0; k < len; k++) {
							// Card bytes are 4 * rank + suit, split back with / 4 and % 4.
							Card pc = new Card((byte) (data[off] / 4), (byte) (data[off] % 4), (byte) 0);
							cards.addElement(pc);
							Card.removeCard(pc, hand);
							off++;
						}
						vec.addElement(cards);
					}
				}
				if (hand.size() == 0) {
					GameApp.gameSession.sendBytesPair(1, 3, new byte[0]);
					countdownTimer = 0;
					actionPending = true;
					timerRunning = false;
					countdownMs = 0;
				}
				else if ((action & 0x80) != 128) {
					if (vec.size() == 0) {
						actionPending = true;
						showSeatBubble((PlayerSlot) seats.elementAt(0), "Móm");
						GameApp.gameSession.sendBytesWithIndex(96, new byte[0], seq);
					}
					else if (autoPlay) {
						actionPending = true;
						GameApp.gameSession.sendBytesWithIndex(96, new byte[0], seq);
					}
					else {
						Vector attachable = unmatchedCards(hand);
						if (attachable.size() == 0) {
							actionPending = true;
							GameApp.gameSession.sendBytesWithIndex(96, new byte[0], seq);
						}
						else {
							for (int i = 0; i < attachable.size(); i++) {
								Card c = (Card) attachable.elementAt(i);
								c.flags |= 1;
							}
						}
					}
				}
				cursor = hand.size() - 1;
			}
			else if ((action & 0x60) == 96) {
				if (data.length > 0) {
					int i1 = data.length / 6;
					vec = new Vector();
					for (int i = 0; i < i1; i++) {
						card = new Card((byte) (data[i * 6] / 4), (byte) (data[i * 6] % 4), (byte) 0);
						vec.addElement(card);
						Card.removeCard(card, hand);
					}
					drawFromDiscards(vec, indexOfSeat(playerId));
				}
				cursor = hand.size() - 1;
				if (hand.size() == 0) {
					GameApp.gameSession.sendBytesPair(1, 3, new byte[0]);
					countdownTimer = 0;
					actionPending = true;
					timerRunning = false;
					countdownMs = 0;
				}
				else {
					countdownTimer = turnTimeMs / 1000;
					countdownMs = turnTimeMs;
					actionPending = false;
					timerRunning = true;
					timerPaused = false;
					phase4 = PHASE_WAIT;
					turnSeat = nextActiveSeat(turnSeat);
				}
				autoPlay = false;
			}
			else if ((action & 8) == 8) {
				actionPending = false;
				timerRunning = true;
				Card newCard = new Card(data[0]);
				hand.addElement(newCard);
				if (autoPlay) {
					int len = hand.size();
					for (int k = 0; k < len; k++) {
						Card ac = (Card) hand.elementAt(len - k - 1);
						if ((ac.flags & 8) == 0 && (ac.flags & 16) == 0) {
							discardCard(ac);
							break;
						}
					}
				}
				else {
					phase4 = PHASE_DISCARD;
				}
				cursor = hand.size() - 1;
			}
			else {
				// Take confirmed (kinds 1-4). It relies on the two cards still lifted from the
				// take request. The top card of the previous active seat's pile moves into the
				// hand with bit 4 and the new group tag, and the two lifted cards get the same
				// tag.
				int actionType = action >> 4 & 7;
				if (actionType == 1 || actionType == 2 || actionType == 3 || actionType == 4) {
					actionPending = false;
					timerRunning = true;
					timerPaused = false;
					Vector selected = selectedCards();
					if (selected.size() != 2) {
						return;
					}
					Card selectedCard1 = (Card) selected.elementAt(0);
					Card selectedCard2 = (Card) selected.elementAt(1);
					int lastCardPos = prevActiveSeat(turnSeat);
					Vector top = (Vector) seatCards.elementAt(lastCardPos);
					Card lastCard = (Card) top.elementAt(top.size() - 1);
					lastCard.flags = 4;
					meldCount++;
					meldsThisTurn++;
					bonusCount++;
					// Records, before the new tag is added, whether a lifted card already belonged
					// to the first taken group (tag 8).
					boolean bonus = (selectedCard1.flags & 8) == 8 || (selectedCard2.flags & 8) == 8;
					selectedCard1.flags |= 4 << meldCount;
					selectedCard2.flags |= 4 << meldCount;
					lastCard.flags |= 4 << meldCount;
					selectedCard1.flags &= ~1;
					selectedCard2.flags &= ~1;
					hand.addElement(lastCard);
					top.removeElementAt(top.size() - 1);
					// The robbed pile is topped up from the next active seat holding more played
					// cards.
					showPlayerMenu(lastCardPos);
					if (actionType == 4) {
						showSeatBubble((PlayerSlot) seats.elementAt(0), "Ăn chốt");
						showSeatBubble((PlayerSlot) seats.elementAt(lastCardPos), "Bị ăn chốt");
					}
					else if (actionType == 3) {
						showSeatBubble((PlayerSlot) seats.elementAt(0), "Ăn 3 cây");
						showSeatBubble((PlayerSlot) seats.elementAt(lastCardPos), "Bị ăn 3 cây");
					}
					else {
						showSeatBubble((PlayerSlot) seats.elementAt(0), "Ăn");
						showSeatBubble((PlayerSlot) seats.elementAt(lastCardPos), "Bị ăn");
					}
					phase4 = PHASE_DISCARD;
					// A hand of three after the take, or a third take, sends the finish request
					// (1, 3).
					if (hand.size() == 3) {
						countdownTimer = 0;
						actionPending = true;
						timerRunning = false;
						countdownMs = 0;
						phase4 = PHASE_WAIT;
						GameApp.gameSession.sendBytesPair(1, 3, new byte[0]);
					}
					else if (meldsThisTurn == 2) {
						int bonusIdx = 0;
						if (bonus) {
							for (int h = 0; h < hand.size(); h++) {
								Card hc = (Card) hand.elementAt(h);
								if ((hc.flags & 4) == 4 && (hc.flags & 8) == 8) {
									bonusIdx = h;
								}
								if ((hc.flags & 8) == 8) {
									hc.flags &= ~8;
								}
							}
							Vector validMelds = findCandidateMelds(hand, bonusIdx);
							for (int m = 0; m < validMelds.size(); m++) {
								boolean otherBonus = false;
								Vector validMeld = (Vector) validMelds.elementAt(m);
								for (int n = 0; n < validMeld.size(); n++) {
									Card mc = (Card) validMeld.elementAt(n);
									if ((mc.flags & 16) == 16) {
										otherBonus = true;
										break;
									}
								}
								if (! otherBonus) {
									for (int q = 0; q < validMeld.size(); q++) {
										Card qc = (Card) validMeld.elementAt(q);
										qc.flags |= 8;
									}
									break;
								}
							}
						}
					}
					else if (meldsThisTurn == 3) {
						countdownTimer = 0;
						actionPending = true;
						timerRunning = false;
						countdownMs = 0;
						phase4 = PHASE_WAIT;
						GameApp.gameSession.sendBytesPair(1, 3, new byte[0]);
					}
					// Re-arranges ascending so taken groups come first, and records that order.
					arrangeHand(hand, true, true);
					sortAscending = true;
					cursor = hand.size() - 1;
				}
			}
			refreshSoftKeys();
			GameApp.resetRepaintTimer();
			return;
		}
		// Other player's move
		if ((action & 1) == 1) {
			if (data.length <= 0) {
				return;
			}
			card = new Card((byte) (data[0] / 4), (byte) (data[0] % 4), (byte) 0);
			int j = indexOfSeat(playerId);
			vec = (Vector) seatCards.elementAt(j);
			vec.addElement(card);
			if (vec.size() < 4) {
				countdownTimer = 30;
				countdownMs = 30000;
				turnSeat = nextActiveSeat(turnSeat);
				if (turnSeat == 0) {
					skipped = false;
					phase4 = PHASE_TAKE;
					if (friendIndex == -1) {
						autoPlay = false;
						GameApp.gameSession.sendIntB(seq);
					}
				}
			}
		} else if ((action & 2) != 2) {
			// With bit 2 clear, bits 4-6 give the kind of move: 1-4 a take, 5 laid groups, 6
			// attached cards.
			int mode = action >> 4 & 7;
			if (mode != 1 && mode != 2 && mode != 3 && mode != 4) {
				// Another seat's groups: an empty payload with no earlier groups only shows a
				// label. Otherwise that seat's taken list is cleared and the groups are parsed
				// like own ones.
				if (mode == 5) {
					// Meld
					int j = indexOfSeat(playerId);
					vec = (Vector) seatMelds.elementAt(j);
					if (data.length == 0) {
						if (vec.size() == 0) {
							setSeatBubble(playerId, "Móm");
						}
					} else {
						Vector drawn = (Vector) seatDiscards.elementAt(j);
						drawn.removeAllElements();
						int i = data[0];
						int off = 1;
						for (int k = 0; k < i; k++) {
							int len = data[off];
							off++;
							Vector meld = new Vector();
							for (int m = 0; m < len; m++) {
								meld.addElement(new Card((byte) (data[off] / 4), (byte) (data[off] % 4), (byte) 0));
								off++;
							}
							vec.addElement(meld);
						}
					}
				} else if (mode == 6) {
					if (data.length > 0) {
						int i1 = data.length / 6;
						Vector cs = new Vector();
						for (int j = 0; j < i1; j++) {
							cs.addElement(new Card((byte) (data[j * 6] / 4), (byte) (data[j * 6] % 4), (byte) 0));
						}
						drawFromDiscards(cs, indexOfSeat(playerId));
					}
					if (! isSeatFull()) {
						countdownTimer = 30;
						countdownMs = 30000;
						turnSeat = nextActiveSeat(turnSeat);
						if (turnSeat == 0) {
							skipped = false;
							phase4 = PHASE_TAKE;
							if (friendIndex == -1) {
								GameApp.gameSession.sendIntB(seq);
							}
						}
					}
					else {
						actionPending = true;
						timerRunning = false;
						countdownMs = 0;
						countdownTimer = 0;
					}
				}
			} else {
				int j = indexOfSeat(playerId);
				int discardPos = prevActiveSeat(j);
				vec = (Vector) seatCards.elementAt(discardPos);
				card = (Card) vec.elementAt(vec.size() - 1);
				card.flags = 0;
				vec.removeElementAt(vec.size() - 1);
				Vector discards = (Vector) seatDiscards.elementAt(j);
				discards.addElement(card);
				showPlayerMenu(discardPos);
				if (mode == 4) {
					showSeatBubble((PlayerSlot) seats.elementAt(j), "Ăn chốt");
					showSeatBubble((PlayerSlot) seats.elementAt(discardPos), "Bị ăn chốt");
				} else if (mode == 3) {
					showSeatBubble((PlayerSlot) seats.elementAt(j), "Ăn 3 cây");
					showSeatBubble((PlayerSlot) seats.elementAt(discardPos), "Bị ăn 3 cây");
				} else {
					showSeatBubble((PlayerSlot) seats.elementAt(j), "Ăn");
					showSeatBubble((PlayerSlot) seats.elementAt(discardPos), "Bị ăn");
				}
			}
		}
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
		this.lastSeat = seq;
		// The base handler gets the action with bit 4 cleared, and only for moves without bit 2.
		if ((action & 2) != 2) {
			super.onMoveReceived(playerId, action & ~4, data, seq);
		}
	}

	/**
	 * After the base start, a local player who starts (turnSeat 0) begins by discarding. The hand
	 * is arranged ascending, and two instant outcomes are checked, each sent as a finish request.
	 */
	public final void onEnterGame() {
		super.startGame();
		if (friendIndex == -1) {
			phase4 = turnSeat == 0 ? PHASE_DISCARD : PHASE_WAIT;
			int[] result = arrangeHand(hand, true, true);
			int runCount = 0;
			for (int k = 0; k < result.length; k++) {
				if (result[k] <= 0) {
					break;
				}
				runCount++;
			}
			cursor = hand.size() - 1;
			int finish = -1;
			Vector cards = sortCards(hand);
			if (runCount == 0) {
				// No group, no pair and no near-run in the hand sends finish code 5.
				if (findMeld(1, cards) == null && findMeld(4, cards) == null) {
					finish = 0;
				}
			}
			else if (hand.size() == 9 && canFormAll(new Vector(), cards)) {
				finish = 1;
			}
			if (finish >= 0) {
				countdownTimer = 0;
				actionPending = true;
				timerRunning = false;
				countdownMs = 0;
				GameApp.gameSession.sendBytesPair(1, finish == 0 ? 5 : 3, new byte[0]);
			}
		}
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Chooses soft-key labels from phase4. A pending request shows a wait label, and PHASE_TAKE
	 * blanks the center key when skipped. Watchers and players with an empty hand get only the
	 * menu key.
	 */
	public final void buildGameMenu() {
		if (friendIndex == -1 && hand.size() != 0) {
			if (actionPending) {
				setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
				return;
			}
			switch (phase4) {
			case PHASE_WAIT:
				setSoftKeys(1, 1, "Menu", "Xếp bài");
				return;
			case PHASE_DISCARD:
				setSoftKeysWithCenter(1, 1, 1, "Menu", "Xếp bài", "Đánh");
				return;
			case PHASE_TAKE:
				setSoftKeysWithCenter(1, 1, skipped ? -1 : 1, "Menu", "Nhận", skipped ? "" : "Ăn");
				return;
			case PHASE_MELD:
				setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Hạ bài");
				return;
			case PHASE_SEND:
				setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Gửi");
				return;
			case 5:
				setSoftKeys(1, 1, "Menu", "Vui lòng đợi ...");
				break;
			default:
				break;
			}
			return;
		}
		setSoftKeys(3, -1, "Menu", "");
	}

	/**
	 * Timeout handler: unless a request is pending, it switches on auto play, drops every lift and
	 * performs the current step. It discards the last card outside taken groups, sends request 2
	 * in PHASE_TAKE, submits melds, or sends an empty 96.
	 */
	private synchronized void updateMenuItems() {
		Card card;
		if (actionPending) {
			return;
		}
		autoPlay = true;
		int size = hand.size();
		for (int h = 0; h < size; h++) {
			card = (Card) hand.elementAt(h);
			card.flags &= ~1;
		}
		if (phase4 == PHASE_DISCARD) {
			// With four cards already played, no discard is made.
			if (((Vector) seatCards.elementAt(0)).size() == 4) {
				return;
			}
			for (int k = 0; k < size; k++) {
				card = (Card) hand.elementAt(size - k - 1);
				if ((card.flags & 8) == 0 && (card.flags & 16) == 0) {
					discardCard(card);
					break;
				}
			}
			refreshSoftKeys();
			GameApp.resetRepaintTimer();
			return;
		}
		if (phase4 == PHASE_TAKE) {
			GameApp.gameSession.sendBytesWithIndex(2, new byte[0], lastSeat);
			actionPending = true;
			return;
		}
		if (phase4 == PHASE_MELD) {
			submitMelds(hand);
			return;
		}
		if (phase4 == PHASE_SEND) {
			actionPending = true;
			GameApp.gameSession.sendBytesWithIndex(96, new byte[0], lastSeat);
			refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}
	}

	/**
	 * Returns a sorted copy; the argument is left as it was. The key is rotated rank * 4 + suit,
	 * where ranks 11 and 12 become -2 and -1 and ranks 0-10 become 2-12. Example: rank 12 suit 0
	 * has key -4 and sorts before rank 0 suit 3 with key 11.
	 */
	private Vector sortCards(Vector cards) {
		Card c1, c2;
		int size = cards.size();
		Vector copy = copyCards(cards);
		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				c1 = (Card) copy.elementAt(i);
				c2 = (Card) copy.elementAt(j);
				int r1;
				if ((r1 = c1.rank + 2) > 12) {
					r1 = c1.rank - 13;
				}
				int r2;
				if ((r2 = c2.rank + 2) > 12) {
					r2 = c2.rank - 13;
				}
				int idx1 = r1 * 4 + c1.suit;
				int idx2 = r2 * 4 + c2.suit;
				if (idx1 > idx2) {
					copy.setElementAt(c2, i);
					copy.setElementAt(c1, j);
				}
			}
		}
		return copy;
	}

	/**
	 * Adds one card from vector2 to the group in vector (at least three cards) and removes it from
	 * vector2. It returns -1 when nothing fits; every caller only tests for -1 and loops until it
	 * is returned.
	 */
	private int extendMeld(Vector vector, Vector vector2) {
		int vectorSize;
		if ((vectorSize = vector.size()) < 3) {
			return -1;
		}
		Card card1 = (Card) vector.elementAt(0);
		Card card2 = (Card) vector.elementAt(1);
		// Set branch: a full set of four accepts nothing more.
		if (card1.rank == card2.rank) {
			if (vectorSize == 4) {
				return -1;
			}
			int n;
			Card card3 = (Card) vector.elementAt(2);
			// The three suits are assumed in order, and n is both the missing suit and its insert
			// position. Example: suits 0, 2, 3 have a gap of 2 between the first two, so suit 1
			// goes in at index 1.
			if (card1.suit == 1) {
				n = 0;
			} else if (((card2.suit - card1.suit) == 2)) {
				n = 1;
			} else if (((card3.suit - card2.suit) == 2)) {
				n = 2;
			} else {
				n = 3;
			}
			int n2;
			Card card6;
			// A taken card (bit 4) joins only a set holding no taken card.
			if ((n2 = indexOfCard(4 * card1.rank + n, vector2)) != -1 && (((card6 = (Card) vector2.elementAt(n2)).flags & 4) == 0 || (card1.flags & 4) == 0
					&& (card2.flags & 4) == 0 && (card3.flags & 4) == 0)) {
				vector.insertElementAt(card6, n);
				vector2.removeElementAt(n2);
				return 4 * card1.rank + n;
			}
		} else {
			// Run branch: the low end looks one rank below, wrapping 0 to 12, and the high end one
			// rank above.
			Card card4 = (Card) vector.elementAt(0);
			Card card5 = (Card) vector.elementAt(vectorSize - 1);
			int n3;
			if ((n3 = card4.rank - 1) < 0) {
				n3 += 13;
			}
			int n4 = card5.rank + 1;
			int n2;
			// Rank 10 is never added below rank 11, since 11 is the lowest in the rotated order.
			// At the low end, a taken card is refused if the run already holds one.
			if (n3 != 10 && (n2 = indexOfCard(n3 * 4 + card4.suit, vector2)) != -1) {
				boolean b = false;
				for (int n5 = 0; n5 < vector.size(); n5++) {
					if ((((Card) vector.elementAt(n5)).flags & 4) == 4) {
						b = true;
						break;
					}
				}
				if (!b || (((Card) vector2.elementAt(n2)).flags & 4) == 0) {
					vector.insertElementAt((Card) vector2.elementAt(n2), 0);
					vector2.removeElementAt(n2);
					return n3 * 4 + card4.suit;
				}
			}
			// Rank 11 is never added above rank 10, the highest in the rotated order.
			if (n4 != 11 && (n2 = indexOfCard(n4 * 4 + card5.suit, vector2)) != -1) {
				vector.addElement((Card) vector2.elementAt(n2));
				vector2.removeElementAt(n2);
				return n3 * 4 + card5.suit;
			}
		}
		return -1;
	}

	/**
	 * Attaches as many cards from vector as extendMeld allows to every seat's groups, starting at
	 * seat n and wrapping. Both the groups in seatMelds and vector are changed.
	 */
	private void drawFromDiscards(Vector vector, int n) {
		int n2 = seatMelds.size();
		for (int i = 0; i < n2; i++) {
			Vector vector2;
			int size = (vector2 = (Vector) seatMelds.elementAt((i + n) % n2)).size();
			for (int j = 0; j < size; j++) {
				Vector vector5 = (Vector) vector2.elementAt(j);
				while (extendMeld(vector5, vector) != -1) {
				}
			}
		}
	}

	/**
	 * Returns the seat index of the first group holding card byte n, and the getIndex() of the
	 * group's first card whose value differs from n, or n if none differs. Returns {-1, -1} when
	 * no group holds it.
	 */
	private int[] findSeatHolding(int n) {
		for (int i = 0; i < seatMelds.size(); i++) {
			Vector vector = (Vector) seatMelds.elementAt(i);
			int size = vector.size();
			for (int j = 0; j < size; j++) {
				Vector vector2 = (Vector) vector.elementAt(j);
				if (indexOfCard(n, vector2) != -1) {
					int k = 0;
					for (int n2 = 0; n2 < vector2.size() && (k = ((Card) vector2.elementAt(n2)).getIndex()) == n; ++n2) {
					}
					return new int[]{i, k};
				}
			}
		}
		return new int[]{-1, -1};
	}

	/**
	 * Position of the first card whose 4 * rank + suit equals n, or -1.
	 */
	private static int indexOfCard(int n, Vector vector) {
		int size = vector.size();
		for (int i = 0; i < size; i++) {
			Card card = (Card) vector.elementAt(i);
			if (4 * card.rank + card.suit == n) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Tries to split the sorted cards in vector into groups, possibly extending the groups already
	 * in vector0; on true, vector0 holds the groups. It first tries attaching the first card and
	 * solving the rest, then each candidateRuns group with the rest solved recursively, restoring
	 * vector0 after each failure. Last, it accepts when all cards attach to vector0's groups. An
	 * empty vector succeeds.
	 */
	private boolean canFormAll(Vector vector0, Vector vector) {
		int size;
		Vector vector2;
		if ((size = vector.size()) == 0) {
			return true;
		}
		// copyCards copies each inner group, so attaching here leaves vector0's groups untouched
		// until success.
		Vector discarded = copyCards(vector0);
		(vector2 = copyCards(vector)).removeElementAt(0);
		Vector meld2 = new Vector();
		meld2.addElement(vector.elementAt(0));
		for (int i = 0; i < discarded.size(); i++) {
			Vector v = (Vector) discarded.elementAt(i);
			while (extendMeld(v, meld2) != -1) {
			}
		}
		if (meld2.size() != 0 || !canFormAll(discarded, vector2)) {
			Vector candidateCarts = candidateRuns(vector);
			for (int i = 0; i < candidateCarts.size(); i++) {
				Vector tmpDiscarded = new Vector();
				Vector candidates = (Vector) candidateCarts.elementAt(i);
				Vector cards = copyCards(vector0);
				vector0.addElement(candidates);
				for (int k = 0; k < vector.size(); k++) {
					if (!candidates.contains(vector.elementAt(k)))
						tmpDiscarded.addElement(vector.elementAt(k));
				}
				if (canFormAll(vector0, tmpDiscarded)) {
					return true;
				}
				vector0.removeAllElements();
				for (int k = 0; k < discarded.size(); k++) {
					vector0.addElement(cards.elementAt(k));
				}
			}
			Vector copyVector = copyCards(vector);

			int n = vector0.size();
			for (int j = 0; j < n; j++) {
				Vector v = copyCards((Vector) vector0.elementAt(j));
				while (extendMeld(v, copyVector) != -1) {
				}
			}
			if (copyVector.size() == 0) {
				copyVector = copyCards(vector);
				for (int n3 = 0; n3 < n; n3++) {
					Vector v = (Vector) vector0.elementAt(n3);
					while (extendMeld(v, copyVector) != -1) {
					}
				}
				return true;
			}
			return false;
		}
		vector0.removeAllElements();
		for (int i = 0; i < discarded.size(); i++)
			vector0.addElement(discarded.elementAt(i));
		return true;
	}

	/**
	 * Proposes three-card groups from the front of a sorted list. Sets come from the first three,
	 * or all 3-card subsets of the first four positions when they share a rank. A same-suit run
	 * starts at the first card.
	 */
	private Vector candidateRuns(Vector vector) {
		Vector completed = new Vector();
		int size = vector.size();
		if (size < 3) {
			return completed;
		}
		Card card = (Card) vector.elementAt(0);
		Card card2 = (Card) vector.elementAt(2);
		if (card.rank == card2.rank) {
			Vector vector8 = new Vector();
			vector8.addElement(card);
			vector8.addElement(vector.elementAt(1));
			vector8.addElement(card2);
			completed.addElement(vector8);
			if (size > 3) {
				Card card3 = (Card) vector.elementAt(3);
				if (card.rank == card3.rank) {
					Vector vector10 = new Vector();
					vector10.addElement(card);
					vector10.addElement(vector.elementAt(1));
					vector10.addElement(card3);
					completed.addElement(vector10);
					Vector vector9 = new Vector();
					vector9.addElement(card);
					vector9.addElement(card2);
					vector9.addElement(card3);
					completed.addElement(vector9);
					Vector vector11 = new Vector();
					vector11.addElement(vector.elementAt(1));
					vector11.addElement(card2);
					vector11.addElement(card3);
					completed.addElement(vector11);
				}
			}
		}
		// Ranks 9 and 10 cannot start a run, because rank+1 or rank+2 would cross from rotated 12
		// to 0.
		if (card.rank != 9 && card.rank != 10) {
			int nextRank1;
			if ((nextRank1 = card.rank + 1) > 12) {
				nextRank1 -= 13;
			}
			int nextRank2;
			if ((nextRank2 = card.rank + 2) > 12) {
				nextRank2 -= 13;
			}
			int next1 = indexOfCard(nextRank1 * 4 + card.suit, vector);
			int next2 = indexOfCard(nextRank2 * 4 + card.suit, vector);
			if (next1 != -1 && next2 != -1) {
				Vector vector7;
				(vector7 = new Vector()).addElement(card);
				vector7.addElement(vector.elementAt(next1));
				vector7.addElement(vector.elementAt(next2));
				completed.addElement(vector7);
			}
		}
		// a group may hold at most one eaten card
		for (int i = 0; i < completed.size(); i++) {
			Vector aSet = (Vector) completed.elementAt(i);
			int j, k = 0;
			for (j = 0; j < 3; j++) {
				if ((((Card) aSet.elementAt(j)).flags & 4) == 4) {
					k++;
				}
			}
			if (k > 1) {
				completed.removeElement(aSet);
			}
		}
		return completed;
	}

	/**
	 * Lists every three-card group containing the card at index n whose cards all appear in vector
	 * and hold at most one taken card. An index past the end gives an empty list.
	 */
	private Vector findCandidateMelds(Vector vector, int n) {
		Vector pendingSets = new Vector();
		if (n >= vector.size()) {
			return pendingSets;
		}
		Card card = (Card) vector.elementAt(n);
		Vector candidates = new Vector();
		// The three same-rank groups that include this card's suit, written as 4 * rank + suit
		// bytes.
		if (card.suit == 0) {
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 1), (byte) (4 * card.rank + 2)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 1), (byte) (4 * card.rank + 3)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 2), (byte) (4 * card.rank + 3)});
		} else if (card.suit == 1) {
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 1), (byte) (4 * card.rank + 2)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 1), (byte) (4 * card.rank + 3)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank + 1), (byte) (4 * card.rank + 2), (byte) (4 * card.rank + 3)});
		} else if (card.suit == 2) {
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 1), (byte) (4 * card.rank + 2)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 2), (byte) (4 * card.rank + 3)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank + 1), (byte) (4 * card.rank + 2), (byte) (4 * card.rank + 3)});
		} else {
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 1), (byte) (4 * card.rank + 3)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank), (byte) (4 * card.rank + 2), (byte) (4 * card.rank + 3)});
			candidates.addElement(new byte[]{(byte) (4 * card.rank + 1), (byte) (4 * card.rank + 2), (byte) (4 * card.rank + 3)});
		}
		int nextRank1;
		if ((nextRank1 = card.rank + 1) > 12) {
			nextRank1 -= 13;
		}
		int nextRank2;
		if ((nextRank2 = card.rank + 2) > 12) {
			nextRank2 -= 13;
		}
		int prevRank1;
		if ((prevRank1 = card.rank - 1) < 0) {
			prevRank1 += 13;
		}
		int prevRank2;
		if ((prevRank2 = card.rank - 2) < 0) {
			prevRank2 += 13;
		}
		// Runs with the card at the top, middle and bottom. Each is skipped when its lowest rank
		// is 9 or 10, which would cross from rank 10 to 11.
		if (prevRank2 != 9 && prevRank2 != 10)
			candidates.addElement(new byte[]{(byte) (prevRank2 * 4 + card.suit), (byte) (prevRank1 * 4 + card.suit), (byte) (4 * card.rank + card.suit)});
		if (prevRank1 != 9 && prevRank1 != 10)
			candidates.addElement(new byte[]{(byte) (prevRank1 * 4 + card.suit), (byte) (4 * card.rank + card.suit), (byte) (nextRank1 * 4 + card.suit)});
		if (card.rank != 9 && card.rank != 10)
			candidates.addElement(new byte[]{(byte) (4 * card.rank + card.suit), (byte) (nextRank1 * 4 + card.suit), (byte) (nextRank2 * 4 + card.suit)});
		for (int i = 0; i < candidates.size(); i++) {
			byte[] cd = (byte[]) candidates.elementAt(i);
			Vector var = pickCards(vector, cd);
			if (var != null) {
				pendingSets.addElement(var);
			}
		}
		return pendingSets;
	}

	/**
	 * Looks up each card byte in deck. It returns null if any is missing or two or more are taken
	 * cards.
	 */
	private Vector pickCards(Vector deck, byte[] indices) {
		int count = 0;
		Vector result = new Vector();
		for (int i = 0; i < indices.length; i++) {
			int j = indexOfCard(indices[i], deck);
			if (j == -1) {
				return null;
			}
			Card card = (Card) deck.elementAt(j);
			result.addElement(card);
			if ((card.flags & 4) == 4) {
				count++;
			}
		}
		if (count < 2) {
			return result;
		}
		return null;
	}

	/**
	 * True when the cards hold no taken card, or when the last taken card can be put in a group
	 * whose leftovers again satisfy this test. Each level removes three cards, so the recursion
	 * ends.
	 */
	private boolean canDiscardSafely(Vector vector) {
		boolean bonus = false;
		int size = vector.size();
		int idx = 0;
		for (int i = 0; i < size; i++) {
			Card card = (Card) vector.elementAt(i);
			if ((card.flags & 4) == 4) {
				bonus = true;
				idx = i;
			}
		}
		if (!bonus) {
			return true;
		}

		Vector candidateCards = findCandidateMelds(vector, idx);
		for (int i = 0; i < candidateCards.size(); i++) {
			Vector copy = new Vector();
			Vector c = (Vector) candidateCards.elementAt(i);
			for (int j = 0; j < vector.size(); j++) {
				if (!c.contains(vector.elementAt(j)))
					copy.addElement(vector.elementAt(j));
			}
			if (canDiscardSafely(copy)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Validates the chosen discard and sends it, setting actionPending. A taken card can never be
	 * discarded. A card from taken group 8 or 16 needs the rest to cover all taken cards, except
	 * in auto play.
	 */
	private void discardCard(Card card) {
		Vector copy = copyCards(hand);
		copy.removeElement(card);
		boolean valid = false;
		if ((card.flags & 4) == 4) {
			showSeatBubble((PlayerSlot) seats.elementAt(0), "Đánh bài không hợp lệ!");
			return;
		}
		if (autoPlay) {
			valid = true;
		} else if ((card.flags & 8) == 0 && (card.flags & 16) == 0) {
			valid = true;
		}
		if (!valid) {
			valid = canDiscardSafely(copy);
		}
		if (!valid) {
			showSeatBubble((PlayerSlot) seats.elementAt(0), "Đánh bài không hợp lệ!");
		} else {
			actionPending = true;
			Vector melds = (Vector) seatCards.elementAt(0);
			int action = 1;
			// When this is the fourth played card and the rest of the hand forms no group, code 5
			// is sent instead of 1. It gains bit 128 when no own group is laid or no hand card
			// attaches to the table.
			if (melds.size() >= 3) {
				int[] result = arrangeHand(copy, true, true);
				if (result[0] == 0) {
					action = 5;
					boolean firstTurn = ((Vector) seatMelds.elementAt(0)).size() == 0;
					if (firstTurn || unmatchedCards(hand).size() == 0) {
						action += 128;
					}
				}
			}
			byte[] data = new byte[]{(byte) (4 * card.rank + card.suit)};
			GameApp.gameSession.sendBytesWithIndex(action, data, lastSeat);
		}
	}

	/**
	 * Lays the best groups from the given cards without asking. Both search orders are tried, ties
	 * going by sortAscending, and the chosen groups are sent after seat 0's existing ones as code
	 * 80. No group sends an empty payload.
	 */
	private void submitMelds(Vector vector) {
		int r2;
		int[] result2;
		Vector hand1;
		int r1;
		int[] result1;
		int n3;
		Vector hand3 = copyCards(vector);
		Vector h2 = copyCards(vector);
		r1 = 0;
		result1 = arrangeHand(hand3, true, true);
		for (int i = 0; i < result1.length; i++) {
			if (result1[i] > 0) {
				r1++;
			}
			else
				break;
		}
		r2 = 0;
		result2 = arrangeHand(h2, false, true);
		for (int i = 0; i < result2.length; i++) {
			if (result2[i] > 0) {
				r2++;
			}
			else break;
		}
		if (r1 >= r2 && (r1 != r2 || sortAscending)) {
			n3 = r1;
			hand1 = hand3;
		} else {
			n3 = r2;
			result1 = result2;
			hand1 = h2;
		}
		byte[] data;
		int index = 0;
		if (n3 > 0) {
			Vector meldsCopy = copyCards((Vector) seatMelds.elementAt(0));
			for (int i = 0; i < n3; i++) {
				Vector meld = new Vector();
				for (int j = 0; j < result1[i]; j++) {
					meld.addElement(hand1.elementAt(index));
					index++;
				}
				meldsCopy.addElement(meld);
			}
			// Example with no earlier groups and two new groups of three: index is 6, so 6 + 1 + 2
			// = 9 bytes.
			data = new byte[index + 1 + meldsCopy.size()];
			data[0] = (byte) meldsCopy.size();
			index = 1;
			for (int i = 0; i < meldsCopy.size(); i++) {
				Vector meld = (Vector) meldsCopy.elementAt(i);
				data[index] = (byte) meld.size();
				index++;
				for (int j = 0; j < meld.size(); j++) {
					Card card = (Card) meld.elementAt(j);
					data[index] = (byte) (4 * card.rank + card.suit);
					index++;
				}
			}
		}
		else {
			data = new byte[0];
		}
		actionPending = true;
		GameApp.gameSession.sendBytesWithIndex(80, data, lastSeat);
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Copies the outer Vector and, one level down, any nested group Vectors. The Card objects are
	 * shared, so flag changes made through a copy show in the original hand.
	 */
	private static Vector copyCards(Vector vector) {
		Vector vector2 = new Vector();
		int n = vector.size();
		for (int i = 0; i < n; i++) {
			if (vector.elementAt(i) instanceof Vector) {
				Vector cards = new Vector();
				Vector vector5 = (Vector) vector.elementAt(i);
				for (int j = 0; j < vector5.size(); j++) {
					cards.addElement(vector5.elementAt(j));
				}
				vector2.addElement(cards);
			} else {
				vector2.addElement(vector.elementAt(i));
			}
		}
		return vector2;
	}

	/**
	 * Rebuilds the per-seat lists for the next round. In a running game (phase 1), each seat's
	 * data is parsed; in phase 0, empty lists are created. The hand is loaded from seat 0 only
	 * when phase is 0 and the viewer is playing.
	 */
	public final void onRoundEnd() {
		super.prepareNextRound();
		seatCards = new Vector();
		seatMelds = new Vector();
		seatDiscards = new Vector();
		cursor = 0;
		selectedIndex = -1;
		sortAscending = true;
		autoPlay = false;
		meldCount = 0;
		meldsThisTurn = 0;
		bonusCount = 0;
		skipped = false;
		if (phase == 1) {
			phase4 = PHASE_WAIT;
			int size = seats.size();
			for (int k = 0; k < size; k++) {
				PlayerSlot ak1 = (PlayerSlot) seats.elementAt(k);
				Vector vec = new Vector();
				Vector vec2 = new Vector();
				Vector vec3 = new Vector();
				// Layout: played count and cards, taken count and cards, group count, then each
				// group's size and cards. Example: 2, a, b, 0, 1, 3, x, y, z gives two played
				// cards, no taken cards and one group of three.
				if (ak1.data.length > 0) {
					byte b = ak1.data[0];
					int j;
					for (j = 0; j < b; j++) {
						vec.addElement(new Card(ak1.data[j + 1]));
					}
					j = b + 1;
					b = ak1.data[j];
					j++;
					int j2;
					for (j2 = 0; j2 < b; j2++) {
						vec2.addElement(new Card(ak1.data[j2 + j]));
					}
					j2 = j + b;
					b = ak1.data[j2];
					j2++;
					for (int j3 = 0; j3 < b; j3++) {
						Vector vec4 = new Vector();
						byte b2 = ak1.data[j2];
						j2++;
						for (int j4 = 0; j4 < b2; j4++) {
							vec4.addElement(new Card(ak1.data[j2]));
							j2++;
						}
						vec3.addElement(vec4);
					}
				}
				seatCards.addElement(vec);
				seatDiscards.addElement(vec2);
				seatMelds.addElement(vec3);
			}
		} else if (phase == 0) {
			int size = seats.size();
			for (int k = 0; k < size; k++) {
				seatCards.addElement(new Vector());
				seatMelds.addElement(new Vector());
				seatDiscards.addElement(new Vector());
			}
		}
		if (friendIndex == -1 && phase == 0) {
			hand = Card.fromBytes(((PlayerSlot) seats.elementAt(0)).data);
		} else {
			hand.removeAllElements();
		}
	}

	/**
	 * Steps forward with wrap to the next seat in ready state 2. After a full lap with no such
	 * seat, it returns the starting position. Example: four seats, pos 3 and seat 0 ready gives 0.
	 */
	private int nextActiveSeat(int pos) {
		int seatCount = seats.size();
		for (int i = 0; i < seatCount; i++) {
			pos++;
			if (pos == seatCount) {
				pos = 0;
			}
			PlayerSlot ak1 = (PlayerSlot) seats.elementAt(pos);
			if (ak1.ready == 2) {
				break;
			}
		}
		return pos;
	}

	/**
	 * Same search as nextActiveSeat, stepping backward and wrapping from 0 to the last seat.
	 */
	private int prevActiveSeat(int n) {
		int n2 = seats.size();
		for (int i = 0; i < n2; i++) {
			if (--n < 0) {
				n = n2 - 1;
			}
			PlayerSlot ak1 = (PlayerSlot) seats.elementAt(n);
			if (ak1.ready == 2) {
				break;
			}
		}
		return n;
	}

	/**
	 * After a seat's top played card is taken, walks the following seats and moves the last played
	 * card of the first ready seat that has more played cards onto that seat's pile. At most one
	 * card moves.
	 */
	private void showPlayerMenu(int prevActiveIndex) {
		int size = seats.size();
		Vector discards = (Vector) seatCards.elementAt(prevActiveIndex);
		int j = prevActiveIndex;
		for (int i = 0; i < size - 1; i++) {
			if (++j == size) {
				j = 0;
			}
			PlayerSlot ak = (PlayerSlot) seats.elementAt(j);
			if (ak.ready == 2) {
				Vector cards = (Vector) seatCards.elementAt(j);
				if (discards.size() < cards.size()) {
					discards.addElement(cards.elementAt(cards.size() - 1));
					cards.removeElementAt(cards.size() - 1);
					break;
				}
			}
		}
	}

	/**
	 * Concatenates a list of groups into one list of cards, group by group.
	 */
	private static Vector flattenMelds(Vector vector) {
		Vector vector2 = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			Vector vector5 = (Vector) vector.elementAt(i);
			for (int j = 0; j < vector5.size(); j++) {
				vector2.addElement(vector5.elementAt(j));
			}
		}
		return vector2;
	}

	/**
	 * The current turn holder's id is read before removal because seat indices shift. After the
	 * base class removes the seat, turnSeat is found again by that id. The three per-seat
	 * lists must lose the same index as seats.
	 */
	public final void removeSeatById(int n, int n2, byte[] array) {
		int n4 = 0;
		int index = indexOfSeat(n);
		// The per-seat lists lose the index before the base removes the seat, while indexOfSeat
		// can still find it.
		seatCards.removeElementAt(index);
		seatMelds.removeElementAt(index);
		seatDiscards.removeElementAt(index);
		if (phase == 1) {
			// The turn holder's id is read while turnSeat still points at the old index.
			PlayerSlot ak = (PlayerSlot) seats.elementAt(turnSeat);
			n4 = ak.id;
			ak = (PlayerSlot) seats.elementAt(index);
			if (ak.ready == 2) {
				int playerId = n4;
				int nextSeat = nextActiveSeat(turnSeat);
				// If the departing seat held the turn, the timer restarts. When the next seat is
				// the local player, the local player enters PHASE_TAKE with skipped set, so only
				// request 2 is offered.
				if (n4 == n) {
					countdownTimer = 30;
					countdownMs = 30000;
					ak = (PlayerSlot) seats.elementAt(nextSeat);
					n4 = ak.id;
					if (n4 == GameApp.userInfo.id) {
						phase4 = PHASE_TAKE;
						if (playerId == n) {
							skipped = true;
						}
					}
				}
				// When the local seat comes next after the departing one, the take counter
				// restarts.
				if ((nextSeat = nextActiveSeat(index)) == 0) {
					bonusCount = 0;
				}
				if (nextSeat == turnSeat && turnSeat == 0 && phase4 == PHASE_TAKE) {
					skipped = true;
				}
			}
		}
		super.removeSeatById(n, n2, array);
		if (phase == 1) {
			// turnSeat is found again by id. When the departing seat held the turn and the local
			// player is next, that id is the local player's.
			turnSeat = indexOfSeat(n4);
		}
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Adds empty lists for the new seat so all three per-seat lists stay aligned with seats.
	 */
	public final void addSeatWithData(PlayerSlot ak, byte[] array) {
		super.addSeatWithData(ak, array);
		seatCards.addElement(new Vector());
		seatMelds.addElement(new Vector());
		seatDiscards.addElement(new Vector());
	}

	public final void initLayout() {
		layoutReady = Card.loadImages();
	}
}
