/*
 * Runs a turn-based card game table on a MIDP screen. It keeps the local hand and lets the player
 * select, reorder and play cards by keys or touch. It updates the trick and the turn order from
 * moves the server reports. seatIds holds the player ids still in the current trick: nextSeatIndex
 * walks it, showPlayerMenu removes from it and resetTurnTimer rebuilds it. A trick ends when the
 * turn comes back to turnPlayerId or seatIds empties. Card flags bit 0 marks a selected card and
 * bit 1 the card raised for reordering, while game rules come from protected hooks that here do
 * nothing or return fixed values.
 */
package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;

import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.GameApp;

public class CardGameTable extends GameBoardScreen {
  /**
   * The local player's cards in display order; painting, touch hit tests and cursorIndex all index
   * into it.
   */
  protected Vector hand;
  /**
   * Index into hand of the highlighted card; it stays equal to raisedIndex while a card is raised,
   * since both move together.
   */
  private int cursorIndex;
  /**
   * Is -1 when no trick is open; a pass drops the passer from seatIds only while it is not -1.
   */
  protected int trickIndex;
  /**
   * Player id at which the trick closes: when the next seat in the rotation holds this id, played
   * cards are cleared and the rotation is rebuilt.
   */
  protected int turnPlayerId;
  /**
   * Cards on the table in the current trick; when the local player's move is echoed, these are
   * removed from hand.
   */
  protected Vector playedCards;
  /**
   * Index of the card raised for reordering, or -1; while set, the left and right keys swap it
   * with a neighbour instead of moving the cursor.
   */
  private int raisedIndex;
  private boolean sortAscending;
  private Vector seatIds;
  protected boolean hideBadges = false;
  

  public CardGameTable() {
    super();
    this.autoSkip = false;
    this.gameType = 4;
    // The 20 000 ms limit matches the 20 s / 20 000 ms countdown that onMoveReceived restores for
    // each move.
    this.turnTimeMs = 20000;
    this.warningThreshold = 7000;
    this.hand = new Vector();
  }

  public final void resetState() {
    super.resetState();
    this.cursorIndex = 0;
    this.raisedIndex = -1;
    this.sortAscending = true;
    this.lobbyMenu.setItemEnabled(5, false);
    this.lobbyMenu.setItemEnabled(6, false);
    this.lobbyMenu.setItemEnabled(7, false);
    // During a round (phase 1) the rotation is kept so the open trick survives the reset.
    if (this.phase != 1) this.seatIds = new Vector();
  }

  public final void onRoundSetup() {
    super.resetRound();
    this.cursorIndex = 0;
    this.trickIndex = -1;
    this.turnPlayerId = -1;
    this.playedCards = new Vector();
    this.raisedIndex = -1;
    this.sortAscending = true;
  }

  protected void arrangeHand(Vector hand, boolean asc) {
  }

  protected int chooseAutoPlay(Vector hand) {
    return -1;
  }

  public final void onListClose() {
    // When statusCode is 3 the winning seat, if there is one, gets a bubble.
    if (this.statusCode == 3) {
      PlayerSlot winner = getWinnerSeat();
      if (winner != null) showSeatBubble(winner, "T\u1edbi tr\u1eafng!");
    }

    // Each seat's card bytes are decoded, put in ascending order by arrangeHand and re-encoded
    // before the base class shows the list.
    int count = this.seats.size();
    for (int i = 0; i < count; i++) {
      PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
      if (slot.data != null && slot.data.length > 0) {
        Vector cards = Card.fromBytes(slot.data);
        this.arrangeHand(cards, true);
        slot.data = Card.toBytes(cards);
      }
    }

    super.onListClose();
  }

  public final void onTimeout() {
    this.updateMenuItems();
  }

  public final void paintBoard(Graphics g) {
    int w = this.getScreenWidth();
    int h = this.getScreenHeight();
    // The top 20 pixels stay outside the clip for the whole board; the full clip is restored at
    // the end.
    g.setClip(0, 20, w, h - 20);
    
    this.paintSeats(g, false);
    
    int n = this.seats.size();

    for (int i = 0; i < n; i++) {
      int[] s = this.getSeatLayout(i);
      PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
      // A one-byte data array is a card count, not cards; seat 0 gets a badge only when friendIndex
      // is not -1, i.e. when the local user is not seated there.
      if (!this.hideBadges && (i > 0 || GameBoardScreen.friendIndex != -1) && slot.ready == 2 && slot.data != null && slot.data.length == 1) {
        // The badge sits 4 px right of the seat anchor when s[2] is 0, otherwise 20 px left so the
        // 16 px circle ends 4 px before it.
        int gx = s[2] == 0 ? s[0] + 4 : s[0] - 20;
        int gy = s[1];
        g.setColor(16031663);
        g.fillArc(gx, gy, 16, 16, 0, 360);
        g.setColor(2105376);
        g.drawArc(gx, gy, 16, 16, 0, 360);
        GameApp.blackFont.drawString(g,String.valueOf(slot.data[0]) ,gx + 8,gy + 10, 3);
      }

      if (slot.slot > 0) {
        int bX = s[2] == 0 ? s[0] + 2 : s[0] - 2 - 30;
        ByteUtils.drawFrame(g, bX, s[1], 20, ImageCache2.getInstance().getImage(57), slot.slot - 1, 4);
      }

      // In phase 2 the other seats' cards are drawn at their positions, with -1 meaning no cursor.
      if (this.phase == 2 && (i > 0 || GameBoardScreen.friendIndex != -1) && slot.data != null && slot.data.length > 0) {
        Vector cards = Card.fromBytes(slot.data);
        Card.drawSide(g, slot.position, cards, -1);
      }
    }

    int count = this.playedCards.size();
    // horizontalLayout gives the step between cards in [0] and the first card's x in [1]; the
    // shift binds after the subtraction, so played cards are centred vertically.
    int[] val = Card.horizontalLayout(count);

    int i;
    Card card;
    for (i = 0; i < count; i++) {
      card = (Card) this.playedCards.elementAt(i);
      card.draw(g, val[1] + i * val[0], h - Card.cardHeight >> 1, false);
    }

    Card.drawSide(g, 1, this.hand, this.cursorIndex);
    if (this.raisedIndex != -1) {
      // This equals the hand's top from onPointerPressed plus 20 in both branches, e.g. screenH -
      // cardHeight = (screenH - 20 - cardHeight) + 20.
      int y = h - 40 > 3 * Card.cardHeight ? h - Card.cardHeight : (h + Card.cardHeight >> 1) + 25;
      count = this.hand.size();
      val = Card.horizontalLayout(count);
      // Anchor 24 is TOP|RIGHT, so the left arrow ends one pixel before the raised card and only
      // appears when a left swap is possible.
      if (this.raisedIndex > 0)
        g.drawImage(ImageCache2.getInstance().getImage(65), val[1] + this.raisedIndex * val[0] - 1, y, 24);

      // Anchor 20 is TOP|LEFT, so the right arrow starts one pixel past the next card's x.
      if (this.raisedIndex < count - 1)
        g.drawImage(ImageCache2.getInstance().getImage(64), val[1] + this.raisedIndex * val[0] + val[0] + 1, y, 20);
    }

    if (this.phase == 1 && this.turnSeat == 0 && GameBoardScreen.friendIndex == -1) paintSpinner(g);

    g.setClip(0, 0, w, h);
  }

  // Drops the player from the turn rotation
  private void showPlayerMenu(int playerId) {
    int count = this.seatIds.size();

    // Only the first matching id is removed; an absent id leaves the rotation unchanged.
    for (int i = 0; i < count; i++) {
      if (((Integer) this.seatIds.elementAt(i)).intValue() == playerId) {
        this.seatIds.removeElementAt(i);
        return;
      }
    }
  }

   protected boolean canStartRound() {
	   return false;
		}

public final void onSoftKey(int action) {
	super.onSoftKey(action);
    Card card;		
    // The base class sees every key first; overlays and an empty hand stop handling here.
    if(this.hasActiveOverlay()) return ;
		{
			if ((this.hand == null) || (this.hand.size() == 0)) {
				return;
			}
			
			switch (action) {
			case 0:
	       // Action 0 selects a free card or lowers the raised one, and leaves a selected card as
	       // it is.
	       if(!turnStarted || this.actionPending) return;
	       card = (Card) this.hand.elementAt(this.cursorIndex);
	       if((card.flags & 0x3) == 0) card.flags |= 1;
	       else if((card.flags & 0x2) == 2) {
	              card.flags &= -3;
	              this.raisedIndex = -1;
	              }
	       
	       this.refreshSoftKeys();
	       GameApp.resetRepaintTimer();
			break;
			case 1:
			if(!turnStarted || this.actionPending) return;
	       card = (Card) this.hand.elementAt(this.cursorIndex);
	       if((card.flags & 0x3) == 0) {
	              // Raising needs no card selected and at least two cards, so reordering and
	              // selecting never mix.
	              if(!this.hasSelectedCards() && (this.hand.size() > 1)) {
	                     card.flags |= 2;
	                     this.raisedIndex = this.cursorIndex;
	                     }
	              }
	       else if((card.flags & 0x1) == 1) card.flags &= -2;
	       
	       this.refreshSoftKeys();
	       GameApp.resetRepaintTimer();
			break;
			case 2:
			if(!turnStarted || this.actionPending) return;
	       // A raised card swaps with its left neighbour, with nothing happening at index 0;
	       // otherwise the cursor moves left and wraps from 0 to size - 1.
	       if(this.raisedIndex != -1) {
	              if(this.raisedIndex > 0) {
	                     Card card1 = (Card) this.hand.elementAt(this.raisedIndex);
	                     Card card2 = (Card) this.hand.elementAt(this.raisedIndex - 1);
	                     this.hand.setElementAt(card2, this.raisedIndex);
	                     this.hand.setElementAt(card1, this.raisedIndex - 1);
	                     this.raisedIndex -= 1;
	                     this.cursorIndex -= 1;
	                     }
	              }
	       else {
	              this.cursorIndex -= 1;
	              if(this.cursorIndex < 0) this.cursorIndex = (this.hand.size() - 1);
	              
	              }
	       GameApp.resetRepaintTimer();
			break;
			case 3: {
				 if(!turnStarted || this.actionPending) return;
	       // This mirrors action 2: it swaps rightward up to the last card or wraps the cursor
	       // from size - 1 to 0.
	       if(this.raisedIndex != -1) {
	              if(this.raisedIndex < (this.hand.size() - 1)) {
	                     Card card1 = (Card) this.hand.elementAt(this.raisedIndex);
	                     Card card2 = (Card) this.hand.elementAt(this.raisedIndex + 1);
	                     this.hand.setElementAt(card2, this.raisedIndex);
	                     this.hand.setElementAt(card1, this.raisedIndex + 1);
	                     this.raisedIndex += 1;
	                     this.cursorIndex += 1;
	                     }
	              }
	       else {
	              this.cursorIndex += 1;
	              if(this.cursorIndex > (this.hand.size() - 1)) this.cursorIndex = 0;
	              
	              }
	       }
	       GameApp.resetRepaintTimer();
			break;
			}
		}
}

  public final void onPointerPressed(int pX, int pY) {
    if (!this.hasActiveOverlay()) {
      Card card = null;
      int screenH = this.getScreenHeight();
      int handSize = this.hand.size();

      // Must match the hand position used by Card.drawSide; touches in the bottom 20 pixels are
      // ignored.
      int handY = screenH - 40 > 3 * Card.cardHeight ? screenH - 20 - Card.cardHeight : (screenH + Card.cardHeight >> 1) + 5;
      int[] layout = Card.horizontalLayout(handSize);

      if (this.turnStarted && handSize > 0 && pY >= handY && pY <= handY + Card.cardHeight && pY <= screenH - 20) {
        int id = 0;
        boolean flag = false;

        // A zero step means only the area from layout[1] to layout[1] + cardWidth counts, as index
        // 0.
        if (layout[0] == 0) {
          if (pX >= layout[1] && pX <= layout[1] + Card.cardWidth) {
            id = 0;
            flag = true;
          }
        } else {
          // Each card owns one step except the last, which owns its full width; e.g. with step 20,
          // start 10 and 5 cards, pX 75 gives 65 / 20 = 3, while pX 100 gives 4 and hits only
          // within 10 + 80 + cardWidth.
          id = (pX - layout[1]) / layout[0];
          if (id >= 0 && id < handSize - 1) flag = true;
          else if (id >= handSize - 1 && pX <= layout[1] + (handSize - 1) * layout[0] + Card.cardWidth) {
            id = handSize - 1;
            flag = true;
          }
        }

        // The card under the old cursor decides: tapping a selected card again deselects it and a
        // raised card is lowered; otherwise the tapped card joins the selection.
        card = (Card) this.hand.elementAt(this.cursorIndex);
        int oldCursor = this.cursorIndex;
        if (flag) {
          this.cursorIndex = id;
          if ((card.flags & 1) == 1 && oldCursor == this.cursorIndex) {
            card.flags = (byte) (card.flags & -2);
          } else if ((card.flags & 2) == 2) {
            card.flags = (byte) (card.flags & -3);
            this.raisedIndex = -1;
          } else {
            card = (Card) this.hand.elementAt(this.cursorIndex);
            card.flags |= 1;
          }

          this.refreshSoftKeys();
          GameApp.resetRepaintTimer();
        }
      }
    }

    super.onPointerPressed(pX, pY);
  }

protected final synchronized void onSelect() {
	super.onSelect();
   // Only the seated local player may play, on their own turn in phase 1 with no move awaiting the
   // server.
   if((GameBoardScreen.friendIndex != -1) || this.actionPending || (this.turnSeat != 0) || (this.phase != 1)) return;
   Vector selected = new Vector();
   int count = this.hand.size();
   for(int i = 0; i < count; i++) {
          Card selCard = (Card) this.hand.elementAt(i);
          if((selCard.flags & 1) == 1) selected.addElement(selCard);
          }
   // With a card raised, the key only ends reordering.
   if(this.raisedIndex != -1) {
          Card card = (Card) this.hand.elementAt(this.raisedIndex);
          card.flags &= -3;
          this.raisedIndex = -1;
          GameApp.resetRepaintTimer();
          }
   else if(selected.size() == 0) GameApp.showPopup(16, "Bạn muốn bỏ lượt?", this);
   else {
          // sortCards returns flag-free copies, so the hand keeps its flags until the server's
          // echo removes the played cards.
          selected = sortCards(selected);
          int play = this.chooseAutoPlay(selected);
          if(this.isValidPlay(play, selected)) {
                 // actionPending blocks further input until the server echoes the move in
                 // onMoveReceived.
                 this.actionPending = true;
                 this.timerRunning = false;
                 this.onHandUpdate(play, selected);
                 this.refreshSoftKeys();
                 GameApp.resetRepaintTimer();
                 }
          else this.showSeatBubble((PlayerSlot) this.seats.elementAt(0), "Đánh bài không hợp lệ!");
          }
}

protected final synchronized void onBackKey() {
	super.onBackKey();
  if((this.phase == 1) && (GameBoardScreen.friendIndex == -1)) {
         // Each press flips between ascending and descending order through arrangeHand.
         this.sortAscending = !this.sortAscending;
         this.arrangeHand(this.hand, this.sortAscending);
         this.refreshSoftKeys();
         GameApp.resetRepaintTimer();
         }
}

  private boolean hasSelectedCards() {
    int count = this.hand.size();

    for (int i = 0; i < count; i++) {
      Card card = (Card) this.hand.elementAt(i);
      if ((card.flags & 1) == 1) return true;
    }

    return false;
  }

  protected boolean isValidPlay(int index, Vector cards) {
    return true;
  }

public final void onMoveReceived(int playerId, int flags, byte[] data, int seatIndex) {
  // A null payload is dropped before any state or the base class is touched.
  if (data == null) return;

  this.lastSeat = seatIndex;
  this.countdownTimer = 20;
  this.countdownMs = 20000;

  PlayerSlot slot;
  int nextSeatIndex;
  if ((flags & 1) == 1) {
    this.setSeatBubble(playerId, "B\u1ecf l\u01b0\u1ee3t");
    if (this.turnSeat == 0) {
      this.actionPending = false;
      this.timerRunning = true;
    }

    // The next seat must be found before the passer leaves seatIds, because nextSeatIndex looks up
    // the current id there and starts from position 0 when it is absent.
    nextSeatIndex = this.nextSeatIndex();
    if (this.trickIndex != -1) this.showPlayerMenu(((PlayerSlot) this.seats.elementAt(this.turnSeat)).id);

    this.turnSeat = nextSeatIndex;
    // resetTurnTimer refills seatIds and moves turnSeat to turnPlayerId's seat when the trick
    // closes.
    if (this.turnPlayerId == ((PlayerSlot) this.seats.elementAt(nextSeatIndex)).id || this.seatIds.size() <= 0) {
      this.playedCards.removeAllElements();
      this.trickIndex = -1;
      this.resetTurnTimer();
    }
  } else {
    // The hook handles the move first; playedCount is read afterwards from whatever it leaves in
    // playedCards.
    this.onDataReceived(playerId, data);
    slot = this.findSeat(playerId);
    boolean isLastCard = false;
    int playedCount = this.playedCards.size();

    if (playerId == GameApp.userInfo.id) {
      this.cursorIndex = 0;

      // The local player's cards leave the hand only when the server echoes the move, not when it
      // is sent.
      for (int i = 0; i < playedCount; i++) {
        Card card = (Card) this.playedCards.elementAt(i);
        Card.removeCard(card, this.hand);
      }

      this.actionPending = false;
      this.timerRunning = true;
    }

    nextSeatIndex = this.nextSeatIndex();
    if (this.turnPlayerId == ((PlayerSlot) this.seats.elementAt(nextSeatIndex)).id || this.seatIds.size() <= 0) {
      this.playedCards.removeAllElements();
      this.trickIndex = -1;
      this.resetTurnTimer();
    }

    if (slot != null) {
      if (playerId == GameApp.userInfo.id) isLastCard = this.hand.size() == 0;
      else {
        // For other seats data[0] is a card count, e.g. 5 minus 2 played gives 3; a count of 0
        // means the seat has run out.
        slot.data[0] -= playedCount;
        isLastCard = slot.data[0] == 0;
      }

      // A player who runs out leaves the rotation, is marked finished with flags bit 2, and
      // turnPlayerId moves to the next seat whose ready value is 2.
      if (isLastCard) {
        this.showPlayerMenu(playerId);
        this.markSeatFinished(this.turnSeat, (flags & 4) == 4);
        this.advanceTurn(playerId);
      }
    }

    this.onSeatAction(slot, flags);
    this.turnSeat = nextSeatIndex;

    // When the turn reaches the seated local player, lastSeat is sent unless flags bit 2 is set.
    if (this.turnSeat == 0 && GameBoardScreen.friendIndex == -1 && (flags & 4) != 4)
      GameApp.gameSession.sendIntB(this.lastSeat);
  }

  this.refreshSoftKeys();
  GameApp.resetRepaintTimer();
  super.onMoveReceived(playerId, flags, data, seatIndex);
}

// Seat index of the next player still in the rotation, wrapping around
private int nextSeatIndex() {
		// With one or no ids left, the turn stays on the current seat.
		int n = this.turnSeat;
		int currentId = ((PlayerSlot) this.seats.elementAt(this.turnSeat)).id;
		int count = this.seatIds.size();
		int pos;
		if (count > 1) {
			pos = 0;
			int i = 0;
			while (i < count) {
				if (((Integer) this.seatIds.elementAt(i)).intValue() == currentId) {
					pos = i;
					break;
				}
				i++;
			}
			// For example, seatIds [5, 8, 9] with current id 9 gives position 2, then 3, which
			// wraps to 0 and returns the seat of player 5.
			pos++;
			if (pos == count) {
				pos = 0;
			}
			n = indexOfSeat(((Integer) this.seatIds.elementAt(pos)).intValue());
		}

		return n;
	}

  private void advanceTurn(int playerId) {
		int currentSlot = this.indexOfSeat(playerId);
		int i = this.seats.size();

		// The seats after playerId's seat are checked with wrap-around, so the player's own seat
		// comes last; if no seat has ready 2, turnPlayerId is unchanged.
		for (int j = 0; j < i; j++) {
			currentSlot++;
			if (currentSlot == i) {
				currentSlot = 0;
			}

			PlayerSlot s = (PlayerSlot) this.seats.elementAt(currentSlot);
			if (s.ready == 2) {
				this.turnPlayerId = ((PlayerSlot) this.seats.elementAt(currentSlot)).id;
				return;
			}
		}
	}

public final void onEnterGame() {
	super.startGame();
    this.resetTurnTimer();
    this.turnPlayerId = ((PlayerSlot) this.seats.elementAt(this.turnSeat)).id;
    // When a subclass allows it, the start request is sent and input is blocked until the server
    // answers.
    if(this.canStartRound()) {
           this.countdownTimer = 0;
           this.timerRunning = false;
           this.countdownMs = 0;
           this.actionPending = true;
           GameApp.gameSession.sendBytesPair(1, 3, new byte[0]);
           }
}

public final void buildGameMenu() {
  // The first else pairs with the inner actionPending test and the next else with
  // hasSelectedCards, so the centre play or pass key is live only when turnSeat is 0.
  if(this.hand.size() == 0) this.setSoftKeys(1, -1, "Menu", "");
  else if(this.hasSelectedCards()) if(!this.actionPending) this.setSoftKeysWithCenter(1, 1, this.turnSeat == 0? 1 : -1, "Menu", "Xếp bài", this.turnSeat == 0? "Đánh" : "");
  else this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
  else if(this.raisedIndex != -1) this.setSoftKeys(1, 1, "Menu", "Xếp bài");
  else if(this.actionPending) this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
  else this.setSoftKeysWithCenter(1, 1, this.turnSeat == 0? 1 : -1, "Menu", "Xếp bài", this.turnSeat == 0? "Bỏ lượt" : "");
}

public final synchronized void updateMenuItems() {
  // It is called from onTimeout with the same guard as onSelect and sends an empty move for
  // lastSeat when the local turn runs out.
  if((GameBoardScreen.friendIndex != -1)||this.actionPending||(this.turnSeat != 0) || (this.phase != 1)) return;
  this.actionPending = true;
  this.timerRunning = false;
  GameApp.gameSession.sendBytesWithIndex(1, new byte[0], this.lastSeat);
  this.refreshSoftKeys();
  GameApp.resetRepaintTimer();
}

  public static Vector sortCards(Vector input) {
    int count = input.size();
    Vector result = new Vector();

    for (int i = 0; i < count; i++) {
      Card card = (Card) input.elementAt(i);
      // The copies carry flags 0, so neither the input nor its cards change.
      result.addElement(new Card(card.rank, card.suit, (byte) 0));
    }

    for (int i = 0; i < count - 1; i++) {
      for (int k = i + 1; k < count; k++) {
        Card a = (Card) result.elementAt(i);
        Card b = (Card) result.elementAt(k);
        // The key rank * 4 + suit orders by rank, then suit, e.g. rank 3 suit 2 gives 14, below
        // rank 4 suit 0 at 16.
        int valA = a.rank * 4 + a.suit;
        int valB = b.rank * 4 + b.suit;

        if (valA > valB) {
          result.setElementAt(b, i);
          result.setElementAt(a, k);
        }
      }
    }

    return result;
  }

public final void onRoundEnd() {
  super.prepareNextRound();
  int n = this.seats.size();

  if(this.phase == 1) {
         // The rotation is taken from seats whose ready byte has bit 0x80, so this must run before
         // the loop below clears that bit.
         this.seatIds = new Vector();
         for(int i = 0; i < n; i++) {
                PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
                if((slot.ready & 0x80) == 0x80) this.seatIds.addElement(new Integer(slot.id));
                }

         this.playedCards = new Vector();
         // Saved table state, when present, goes to onBroadcast; otherwise no trick is open.
         if(this.stateData.length > 0) this.onBroadcast(this.stateData);
         else this.trickIndex = -1;
         }

  for(int i = 0; i < n; i++) {
         PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
         slot.ready &= 0xf;
         }

  // The hand is loaded from seat 0 only for a seated user in phase 0; in every other case it is
  // emptied.
  if((GameBoardScreen.friendIndex == -1) && (this.phase == 0)) {
         this.hand = Card.fromBytes(((PlayerSlot) this.seats.elementAt(0)).data);
         this.arrangeHand(this.hand, true);
         }
  else this.hand.removeAllElements();
}

  private void resetTurnTimer() {
    // Every seat whose ready is not 3 rejoins, in seat order.
    this.seatIds.removeAllElements();
    int count = this.seats.size();

    for (int i = 0; i < count; i++) {
      PlayerSlot slot = (PlayerSlot) this.seats.elementAt(i);
      if (slot.ready != 3) this.seatIds.addElement(new Integer(slot.id));
    }

    if (this.turnPlayerId != -1) this.turnSeat = this.indexOfSeat(this.turnPlayerId);
  }

  public final void removeSeatById(int playerId, int seatIndex, byte[] data) {
    int selectedId = 0;

    // Before the seat is removed, the current player's id is saved so turnSeat can be found
    // again after seat indices shift.
    if (this.phase == 1) {
        selectedId = ((PlayerSlot) this.seats.elementAt(this.turnSeat)).id;
      int nextIndex = this.nextSeatIndex();

      // If the leaver holds the turn, the turn passes to the next seat with a fresh 20 s
      // countdown.
      if (selectedId == playerId) {
        selectedId = ((PlayerSlot) this.seats.elementAt(nextIndex)).id;
        this.countdownTimer = 20;
        this.countdownMs = 20000;

        if (selectedId == GameApp.userInfo.id) GameApp.gameSession.sendIntB(this.lastSeat);
        // The leaver is still in seatIds here, so a size of 1 means nobody else is left.
        if (this.turnPlayerId == ((PlayerSlot) this.seats.elementAt(nextIndex)).id || this.seatIds.size() <= 1) {
          this.trickIndex = -1;
          this.playedCards.removeAllElements();
          this.resetTurnTimer();
        }
      }

      if (this.turnPlayerId == playerId) this.advanceTurn(playerId);
      this.showPlayerMenu(playerId);
    }

    super.removeSeatById(playerId, seatIndex, data);

    if (this.phase == 1) {
      // The saved id is looked up again after the seat indices shift; with fewer than two active
      // seats the turn and timer stop.
      this.turnSeat = this.indexOfSeat(selectedId);
      if (this.countActiveSeats() < 2) {
        this.turnStarted = false;
        this.timerRunning = false;
      }
    }

    this.refreshSoftKeys();
    GameApp.resetRepaintTimer();
  }

  protected void onDataReceived(int playerId, byte[] data) {
  }

  protected void onBroadcast(byte[] data) {
  }

  protected void onHandUpdate(int index, Vector cards) {
  }

  protected void onSeatAction(PlayerSlot slot, int flags) {
  }

public final void initLayout() {
	this.layoutReady = Card.loadImages();
    }
}
