/*
 * Runs a card-betting table screen. When a round starts it builds three per-seat vectors (scores,
 * shown cards and full cards). It then deals cards one at a time over successive onUpdate ticks
 * and paints chips, seat cards and a central row of shared cards. Server moves arrive through
 * onMoveReceived, which adds bets to seat scores and the running total, resets a seat's cards when
 * flag 2 is set, and queues new shared cards before restarting the deal animation through
 * updateMenuItems. The local player, seat 0, bets through a text dialog opened by onSelect and
 * answered by onTextSubmit, or sends an empty type-2 action through onBackKey or onTimeout.
 * addSeatWithData, removeSeatById and resetPlayers each add or remove one entry in every per-seat
 * vector, keeping them parallel to seats.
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
import vn.com.garvador.bigone.IconMenuList;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerSlot;

/**
 * Paint, update and move code index scores, boardCards and seatCards by seat position, so all
 * three must stay the same length as seats.
 */
public class CardPokerBoardScreen extends IconMenuList {

   /**
    * One Integer per seat, -1 for a seat without data; bets received in onMoveReceived are added
    * to it.
    */
   private Vector scores;
   /**
    * Per-seat vector of cards currently drawn; while dealing it grows toward the matching
    * seatCards entry one card at a time.
    */
   private Vector boardCards;
   private Vector seatCards;
   /**
    * Shared cards received so far; handCards is the prefix of these already revealed.
    */
   private Vector pendingCards;
   private int totalBet;
   private String totalText;
   /**
    * Chooses the centre soft-key label and, in onTextSubmit, whether the typed amount is sent or a
    * computed call amount; it is true when flag 16 is absent from the last move.
    */
   private boolean betIsTotal;
   private Image cardBackImage;
   /**
    * Zero makes onUpdate deal seat cards; any other value makes it reveal shared cards. It is set
    * to pendingCards' size when shared cards arrive and to handCards' size when a deal ends.
    */
   private int handSize;
   /**
    * Seat index where the round-robin search for the next seat card starts.
    */
   private int dealCursor;
   private boolean dealing;
   /**
    * Milliseconds left before the next card is dealt; onUpdate counts it down by the elapsed time.
    */
   private int dealDelay;
   private Vector handCards;
   /**
    * Holds a player id, not a seat index, and is compared with PlayerSlot.id.
    */
   private int activeSeat;

   public CardPokerBoardScreen() {
      this.autoSkip = false;
      this.gameType = 17;
      this.turnTimeMs = 20000;
      this.warningThreshold = 7000;
   }

   public final void resetState() {
      super.resetState();
      // Lobby items 5, 6 and 7 are disabled on every reset of this screen.
      this.lobbyMenu.setItemEnabled(5, false);
      this.lobbyMenu.setItemEnabled(6, false);
      this.lobbyMenu.setItemEnabled(7, false);
   }

   public final void onRoundSetup() {
      super.resetRound();
      this.betIsTotal = true;
      this.dealCursor = 0;
      this.dealDelay = 0;
      // Clears the existing vectors in place; new ones are created only when none exist yet.
      if (this.handCards != null) {
         this.handCards.removeAllElements();
      } else {
         this.handCards = new Vector();
      }

      if (this.pendingCards != null) {
         this.pendingCards.removeAllElements();
      } else {
         this.pendingCards = new Vector();
      }

   }

   public final void onUpdate(long elapsed) {
      if (this.dealing) {
         if (this.dealDelay > 0) {
            // The delay may go below zero; the next tick then deals, because only a positive value
            // waits.
            this.dealDelay = (int)((long)this.dealDelay - elapsed);
         } else {
            int seatCount = this.seats.size();
            int dealt = 0;
            if (this.handSize == 0) {
               // deal the next seat card, going round the table from the cursor
               for(int step = 0; step < seatCount; ++step) {
                  // Example: with 3 seats and dealCursor 2, seats are tried in the order 2, 0, 1.
                  // The first seat showing fewer cards than it holds gets its next card.
                  int seat = (step + this.dealCursor) % seatCount;
                  Vector shown = (Vector)this.boardCards.elementAt(seat);
                  Vector full = (Vector)this.seatCards.elementAt(seat);
                  if (shown.size() < full.size()) {
                     shown.addElement(full.elementAt(shown.size()));
                     // May equal seatCount; the modulo above wraps it back to seat 0 on the next
                     // tick.
                     this.dealCursor = seat + 1;
                     this.dealDelay = this.handSize < 3 ? 150 : 400;
                     dealt = 1;
                     GameApp.resetRepaintTimer();
                     break;
                  }
               }
            } else if (this.handCards.size() < this.pendingCards.size()) {
               // Shared cards are revealed in arrival order, one every 400 ms.
               this.handCards.addElement(this.pendingCards.elementAt(this.handCards.size()));
               this.dealDelay = 400;
               dealt = 1;
               GameApp.resetRepaintTimer();
            }

            // Nothing was left to deal, so the animation stops and handSize records the revealed
            // count. actionPending is cleared so seat 0 can act again.
            if (dealt == 0) {
               this.handSize = this.handCards.size();
               this.dealing = false;
               this.actionPending = false;
               this.refreshSoftKeys();
               GameApp.resetRepaintTimer();
            }
         }
      }

      super.onUpdate(elapsed);
   }

   public final void onListClose() {
      int seatCount = this.seats.size();

      for(int seat = 0; seat < seatCount; ++seat) {
         PlayerSlot slot;
         // Seat 0's cards are replaced only when friendIndex is not -1; otherwise the local player's
         // own cards already shown are kept. data[1..2] hold the two revealed seat cards.
         if ((slot = (PlayerSlot)this.seats.elementAt(seat)).data != null && slot.data.length > 0 && (seat != 0 || friendIndex != -1)) {
            this.boardCards.setElementAt(Card.fromBytesRange(slot.data, 1, 2), seat);
         }
      }

      String label;
      for(int seat = 0; seat < seatCount; ++seat) {
         PlayerSlot slot;
         byte rank;
         // data[0] is a rank byte; -1 skips the seat. Values 0 to 8 select a fixed label and any
         // other value gives an empty label.
         if ((slot = (PlayerSlot)this.seats.elementAt(seat)).data != null && slot.data.length > 0 && (rank = slot.data[0]) != -1) {
            switch(rank) {
            case 0:
               label = "Mậu";
               break;
            case 1:
               label = "Đôi";
               break;
            case 2:
               label = "Thú";
               break;
            case 3:
               label = "Xám cô";
               break;
            case 4:
               label = "Sảnh";
               break;
            case 5:
               label = "Thùng";
               break;
            case 6:
               label = "Cù lũ";
               break;
            case 7:
               label = "Tứ quý";
               break;
            case 8:
               label = "Thùng phá sảnh";
               break;
            default:
               label = "";
            }

            showSeatBubble(slot, label);
            Vector cards;
            // mark the seat cards that belong to the winning hand
            if ((cards = (Vector)this.boardCards.elementAt(seat)) != null && cards.size() == 2 && this.resultData != null && this.resultData.length == 5 && this.handCards.size() == 5) {
               for (int i = 0; i < 2; ++i) {
                  Card card = (Card)cards.elementAt(i);
                  for (int j = 0; j < 5; ++j) {
                     if (card.getIndex() == this.resultData[j]) {
                        // OR-ing the bit leaves it set if the same card matches again or the
                        // method runs twice.
                        card.flags |= 128;
                     }
                  }
               }
            }
         }
      }

      // mark the shared cards that belong to the winning hand
      if (this.resultData != null && this.resultData.length == 5 && this.handCards.size() == 5) {
         for (int i = 0; i < 5; ++i) {
            Card card = (Card)this.handCards.elementAt(i);
            for (int j = 0; j < 5; ++j) {
               if (card.getIndex() == this.resultData[j]) {
                  card.flags |= 128;
               }
            }
         }
      }

      // The base close runs only after all seat and shared cards have been flagged.
      super.onListClose();
   }

   public final void paintTiles(Graphics g) {
      PlayerSlot slot;
      int[] layout;
      int seatCount = this.seats.size();

      for(int seat = 0; seat < seatCount; ++seat) {
         layout = this.getSeatLayout(seat);
         slot = (PlayerSlot)this.seats.elementAt(seat);
         // layout[2] == 0 anchors the image TOP|LEFT (20), 2 px right of the seat point; otherwise
         // it is anchored TOP|RIGHT (24), 2 px to its left.
         int x = layout[2] == 0 ? layout[0] + 2 : layout[0] - 2;
         int anchor = layout[2] == 0 ? 20 : 24;
         int y = layout[1];
         if (slot.id == this.activeSeat) {
            g.drawImage(ImageCache2.getInstance().getImage(16), x, y, anchor);
         }
      }

   }

   public final void paintBoard(Graphics g) {
      int seat;
      int width = this.getScreenWidth();
      int height = this.getScreenHeight();
      PlayerSlot slot;
      int[] layout;
      // The clip leaves out the top 20 pixels while seats and cards are painted; the full-screen
      // clip is restored at the end.
      g.setClip(0, 20, width, height - 20);
      this.paintSeats(g, false);
      int seatCount = this.seats.size();

      for(seat = 0; seat < seatCount; ++seat) {
         layout = this.getSeatLayout(seat);
         // Only seats whose data is longer than 8 bytes and whose data[4] is non-zero show their
         // score as "N$". The marker image is drawn 16 px below it.
         if ((slot = (PlayerSlot)this.seats.elementAt(seat)).data != null && slot.data.length > 8 && slot.data[4] != 0) {
            int x = layout[2] == 0 ? layout[0] + 2 : layout[0] - 2;
            int anchor = layout[2] == 0 ? 20 : 24;
            int y = layout[1];
            if (slot.id == this.activeSeat) {
               g.drawImage(ImageCache2.getInstance().getImage(16), x, y + 16, anchor);
            }

            GameApp.smallFont.drawString(g, ((Integer)this.scores.elementAt(seat)).intValue() + "$", x, y, anchor);
         }
      }

      if (this.phase == 2) {
         for(seat = 0; seat < seatCount; ++seat) {
            layout = this.getSeatLayout(seat);
            if ((slot = (PlayerSlot)this.seats.elementAt(seat)).slot > 0) {
               // For right-side seats the frame is moved a further 30 px left. The value passed is
               // 1 when slot.slot is 1 and 0 otherwise.
               ByteUtils.drawFrame(g, layout[2] == 0 ? layout[0] + 2 : layout[0] - 2 - 30, layout[1] + 16, 20, ImageCache2.getInstance().getImage(58), slot.slot == 1 ? 1 : 0, 2);
            }
         }
      }

      Vector cards;
      for(seat = 0; seat < seatCount; ++seat) {
         if ((cards = (Vector)this.boardCards.elementAt(seat)) != null && !cards.isEmpty()) {
            slot = (PlayerSlot)this.seats.elementAt(seat);
            Card.drawPile(g, slot.position, cards);
            // A seat whose data[4] is 0 gets cardBackImage drawn over its pile at the score
            // position.
            if (slot.data != null && slot.data.length > 8 && slot.data[4] == 0) {
               int[] foldLayout = this.getSeatLayout(seat);
               int x = foldLayout[2] == 0 ? foldLayout[0] + 2 : foldLayout[0] - 2;
               int anchor = foldLayout[2] == 0 ? 20 : 24;
               int y = foldLayout[1];
               g.drawImage(this.cardBackImage, x, y, anchor);
            }
         }
      }

      if (this.phase == 1 || this.phase == 2) {
         this.paintHand(g);
         // The y value is (height - cardHeight - 16) >> 1. Example: height 200 and cardHeight 40
         // give 72, above the centred row of shared cards.
         GameApp.blackFont.drawString(g, this.totalText, width >> 1, height - Card.cardHeight - 16 >> 1, 3);
      }

      g.setClip(0, 0, width, height);
   }

   private void paintHand(Graphics g) {
      int count;
      if ((count = this.handCards.size()) != 0) {
         int width = this.getScreenWidth();
         int height = this.getScreenHeight();
         // Centres a row of overlapping cards with a 14 px step. Example: width 176, 5 cards and
         // cardWidth 30 give (176 - 56 - 30) >> 1 = 45.
         int left = width - 14 * (count - 1) - Card.cardWidth >> 1;
         int top = height - Card.cardHeight >> 1;

         for(int i = 0; i < count; ++i) {
            Card card;
            (card = (Card)this.handCards.elementAt(i)).draw(g, left + i * 14, top, false);
         }

      }
   }

   protected final synchronized void onSelect() {
      super.onSelect();
      // Opens only for a seated player (friendIndex -1) whose turn it is in phase 1 with nothing
      // pending.
      if (friendIndex == -1 && !this.actionPending && this.turnSeat == 0 && this.phase == 1) {
         this.dialog.addMode(2);
         this.dialog.setReadOnly(false);
         int minBet;
         // The minimum is the highest in-play score minus seat 0's score, floored at 0, and the
         // maximum adds stake * 10. Example: highest 50, own 20, stake 5 gives a range of 30 to
         // 80.
         if ((minBet = this.maxScore() - ((Integer)this.scores.elementAt(0)).intValue()) < 0) {
            minBet = 0;
         }

         this.dialog.onTextInput(String.valueOf(minBet));
         int maxBet = minBet + this.stake * 10;
         this.dialogText = "Cược (" + minBet + "-> " + String.valueOf(maxBet) + "):";
         this.dialogId = MessageBox.mode7;
         this.dialogOpen = true;
         this.refreshSoftKeys();
         GameApp.resetRepaintTimer();
      }
   }

   protected final synchronized void onBackKey() {
      super.onBackKey();
      // Pressing back on the player's own turn sends the type-2 action through resetTurnTimer.
      if (this.phase == 1 && this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
         this.resetTurnTimer();
      }
   }

   public final void onTimeout() {
      this.resetTurnTimer();
   }

   /**
    * Counts only seats whose data[4] is 1, and returns 0 when none qualify.
    */
   private int maxScore() {
      int max = 0;
      int seatCount = this.seats.size();

      for(int seat = 0; seat < seatCount; ++seat) {
         PlayerSlot slot;
         if ((slot = (PlayerSlot)this.seats.elementAt(seat)) != null && slot.data != null && slot.data.length > 0 && slot.data[4] == 1) {
            int score = ((Integer)this.scores.elementAt(seat)).intValue();
            if (max < score) {
               max = score;
            }
         }
      }

      return max;
   }

   public final void onMoveReceived(int playerId, int flags, byte[] data, int lastSeat) {
      // A move without a payload changes nothing, not even the countdown.
      if (data == null) {
         return;
      }

      this.lastSeat = lastSeat;
      // Every accepted move restarts the turn countdown at turnTimeMs.
      this.countdownTimer = this.turnTimeMs / 1000;
      this.countdownMs = this.turnTimeMs;
      if (playerId == GameApp.userInfo.id) {
         this.actionPending = false;
         this.timerRunning = true;
      }

      // Flag 1 payload: bytes 0-3 hold the amount and bytes 4-7 the next player id. A next id of
      // -1 blocks input and stops the timer.
      if ((flags & 1) > 0) {
         int amount = ByteUtils.readInt(data);
         int seat = this.indexOfSeat(playerId);
         this.totalBet += amount;
         this.totalText = this.totalBet + "$";
         int current = ((Integer)this.scores.elementAt(seat)).intValue();
         this.scores.setElementAt(new Integer(amount + current), seat);
         // Flag 32 chooses between the two labels; flag 8 replaces either label with a third one.
         if ((flags & 32) == 0) {
            this.setSeatBubble(playerId, ((flags & 8) == 0 ? "Tố" : "Tố hết") + ": " + amount + "$");
         } else {
            this.setSeatBubble(playerId, ((flags & 8) == 0 ? "Theo" : "Tố hết") + ": " + amount + "$");
         }

         if ((flags & 16) > 0) {
            this.betIsTotal = false;
         } else {
            this.betIsTotal = true;
         }

         int nextPlayer;
         if ((nextPlayer = ByteUtils.readInt(data, 4)) == -1) {
            this.actionPending = true;
            this.timerRunning = false;
         } else {
            this.selectSeat(nextPlayer);
         }
      } else if ((flags & 2) > 0) {
         int seat = this.indexOfSeat(playerId);
         this.setSeatBubble(playerId, "Úp bỏ");
         ((PlayerSlot)this.seats.elementAt(seat)).data[4] = 0;
         Vector cards = (Vector)this.boardCards.elementAt(seat);

         for(int i = 0; i < cards.size(); ++i) {
            ((Card)cards.elementAt(i)).set((byte)-1, (byte)-1, (byte)0);
         }

         if ((flags & 16) > 0) {
            this.betIsTotal = false;
         } else {
            this.betIsTotal = true;
         }

         int nextPlayer;
         if ((nextPlayer = ByteUtils.readInt(data)) == -1) {
            this.actionPending = true;
            this.timerRunning = false;
         } else {
            this.selectSeat(nextPlayer);
         }
      }

      // new shared cards follow the action payload
      if ((flags & 64) > 0) {
         int offset;
         if ((flags & 1) > 0) {
            // A flag-1 payload takes 8 bytes before the cards and a flag-2 payload takes 4. Each
            // remaining byte is one card; for example, flags 1|64 with 11 bytes queue cards from
            // data[8..10].
            offset = 8;
         } else {
            offset = 4;
         }

         int count = data.length - offset;
         for(int i = 0; i < count; ++i) {
            this.pendingCards.addElement(new Card(data[offset + i]));
         }

         this.handSize = this.pendingCards.size();
         this.updateMenuItems();
      }

      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
      // Once the move is applied, if it is now seat 0's turn and input is free, lastSeat is sent
      // with sendIntB.
      if (this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
         GameApp.gameSession.sendIntB(this.lastSeat);
      }

   }

   /**
    * Starts the deal animation after 100 ms and blocks input until onUpdate finishes dealing.
    */
   private void updateMenuItems() {
      this.dealing = true;
      this.dealDelay = 100;
      this.actionPending = true;
   }

   public final void onEnterGame() {
      super.startGame();
      this.updateMenuItems();
      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
   }

   public final void buildGameMenu() {
      // Only a seated player in a fresh round gets action keys. They show a waiting label while an
      // action is pending, otherwise the fold and bet labels on their own turn.
      if (friendIndex == -1 && this.freshRound) {
         if (this.actionPending) {
            this.setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Đợi ...");
         } else if (this.turnSeat == 0) {
            this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Úp bỏ", this.betIsTotal ? "Tố" : "Theo");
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
      this.boardCards = new Vector();
      this.seatCards = new Vector();
      this.handCards = new Vector();
      this.pendingCards = new Vector();
      // The first 4 bytes of stateData give the active player id. Each following byte is a shared
      // card placed in both pendingCards and handCards, so it shows without animation.
      if (this.stateData != null) {
         this.activeSeat = ByteUtils.readInt(this.stateData);

         for(int i = 0; i < this.stateData.length - 4; ++i) {
            Card card = new Card(this.stateData[i + 4]);
            this.pendingCards.addElement(card);
            this.handCards.addElement(card);
         }
      }

      Vector cards;
      PlayerSlot slot;
      int seatCount = this.seats.size();
      this.totalBet = 0;
      this.handSize = 0;

      for(int seat = 0; seat < seatCount; ++seat) {
         slot = (PlayerSlot)this.seats.elementAt(seat);
         cards = new Vector();
         int score = -1;
         // Seat data layout: bytes 0-3 hold the score, which is added to totalBet; byte 9 set to 1
         // marks the active player; bytes 10 and 11 hold the two seat cards.
         if (slot.data.length > 0) {
            score = ByteUtils.readInt(slot.data, 0);
            this.totalBet += score;
            if (slot.data[9] == 1) {
               this.activeSeat = slot.id;
            }

            for(int i = 0; i < 2; ++i) {
               Card card = new Card(slot.data[i + 10]);
               cards.addElement(card);
            }
         }

         this.scores.addElement(new Integer(score));
         // Outside phase 1 each seat starts with nothing shown, and the deal animation copies the
         // cards from seatCards later.
         if (this.phase != 1) {
            this.boardCards.addElement(new Vector());
         } else {
            this.boardCards.addElement(cards);
         }

         this.seatCards.addElement(cards);
      }

      // Dealing starts at the active player's seat, or at seat 0 if that player is not seated.
      this.dealCursor = this.indexOfSeat(this.activeSeat);
      if (this.dealCursor == -1) {
         this.dealCursor = 0;
      }

      this.totalText = this.totalBet + "$";
      this.refreshSoftKeys();
   }

   public final void removeSeatById(int playerId, int flags, byte[] data) {
      int seat = this.indexOfSeat(playerId);
      // Per-seat entries are removed before the base call so they stay aligned with seats.
      this.boardCards.removeElementAt(seat);
      this.seatCards.removeElementAt(seat);
      this.scores.removeElementAt(seat);
      int nextPlayer = ByteUtils.readInt(data);
      int turnPlayer = -1;
      if (this.phase == 1 && this.turnSeat >= 0) {
         // The turn holder's id is read before the base call, because seat indices shift when a
         // seat is removed.
         turnPlayer = ((PlayerSlot)this.seats.elementAt(this.turnSeat)).id;
      }

      super.removeSeatById(playerId, flags, data);
      // Bytes 0-3 give the next player id and bytes 4-7 the new active player id.
      this.activeSeat = ByteUtils.readInt(data, 4);
      if (this.phase == 1) {
         boolean heldTurn = playerId == turnPlayer;
         if (heldTurn) {
            turnPlayer = nextPlayer;
         }

         // The turn seat is found again by player id because removal shifts indices; it becomes -1
         // if that player is gone.
         this.turnSeat = this.indexOfSeat(turnPlayer);
         // This holds when the leaving player held the turn before the reassignment above and
         // the server named a next player.
         if (heldTurn && nextPlayer != -1) {
            this.countdownTimer = 20;
            this.countdownMs = 20000;
            if (this.turnSeat == 0 && friendIndex == -1 && !this.actionPending) {
               GameApp.gameSession.sendIntB(this.lastSeat);
            }
         } else if (nextPlayer == -1) {
            this.turnSeat = -1;
            this.actionPending = true;
            this.timerRunning = false;
         }
      }

      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
   }

   public final void addSeatWithData(PlayerSlot slot, byte[] data) {
      super.addSeatWithData(slot, data);
      this.boardCards.addElement(new Vector());
      this.seatCards.addElement(new Vector());
      this.scores.addElement(new Integer(-1));
   }

   public final void onTextSubmit(String text) {
      if (this.dialogId == MessageBox.mode7) {
         if (friendIndex == -1 && this.turnSeat == 0 && this.phase == 1) {
            if (!this.actionPending) {
               if (this.betIsTotal) {
                  int amount;
                  try {
                     // Unparsable input counts as 0, and a negative amount sends nothing and
                     // leaves input enabled.
                     amount = Integer.parseInt(text.trim());
                  } catch (Exception e) {
                     amount = 0;
                  }

                  if (amount >= 0) {
                     this.actionPending = true;
                     this.timerRunning = false;
                     GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(amount), this.lastSeat);
                  }
               } else {
                  this.actionPending = true;
                  this.timerRunning = false;
                  // In call mode the typed text is ignored and the amount sent is the highest
                  // in-play score minus seat 0's score.
                  int callAmount = this.maxScore() - ((Integer)this.scores.elementAt(0)).intValue();
                  GameApp.gameSession.sendBytesWithIndex(1, ByteUtils.intToBytes(callAmount), this.lastSeat);
               }
            }
         }
      } else {
         super.onTextSubmit(text);
      }
   }

   private synchronized void resetTurnTimer() {
      // The guard ensures that repeated back presses or timeouts send only one action until input
      // is enabled again.
      if (this.actionPending) {
         return;
      }
      this.actionPending = true;
      this.timerRunning = false;
      GameApp.gameSession.sendBytesWithIndex(2, new byte[0], this.lastSeat);
      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
   }

   public final void resetPlayers() {
      super.resetPlayers();
      // Each per-seat vector starts with one entry for the local seat.
      this.boardCards = new Vector();
      this.boardCards.addElement(new Vector());
      this.seatCards = new Vector();
      this.seatCards.addElement(new Vector());
      this.scores = new Vector();
      this.scores.addElement(new Integer(-1));
      this.handCards = new Vector();
      this.pendingCards = new Vector();
   }

   public final void initLayout() {
      boolean imagesLoaded = Card.loadImages();
      FrameInfo frame = (FrameInfo)GameApp.filterItems(13).elementAt(0);
      int imageId = frame.imageId;
      // The card-back image comes from the first frame of filterItems(13) and is loaded only once.
      if (this.cardBackImage == null) {
         this.cardBackImage = ImageCache.getInstance().getImage(imageId, (byte)9);
      }

      // The layout counts as ready only when the card images loaded and the back image was found.
      if (imagesLoaded && this.cardBackImage != null) {
         this.layoutReady = true;
      } else {
         this.layoutReady = false;
      }
   }
}
