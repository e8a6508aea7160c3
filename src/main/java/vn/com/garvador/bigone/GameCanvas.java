/*
 * Drives the game from a MIDP canvas: startLoop spawns a thread whose run loop passes elapsed
 * milliseconds to GameApp.update about every 50 ms until stopLoop clears the running flag. paint
 * draws from state held in GameApp statics: either the sliding back buffer during a transition or
 * the current screen's own content, then the scrolling chat banner and the touch ring on top. Key
 * and pointer callbacks map input and forward it to GameApp.currentScreen, and they share press
 * and drag coordinates with paint through GameApp fields.
 */
package vn.com.garvador.bigone;

import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.KeyMapper;

public final class GameCanvas extends CanvasPlus implements Runnable {
   private boolean running;

   public GameCanvas() {
      this.setFullScreenMode(true);
      this.running = false;
   }

   public void startLoop() {
      this.running = true;
      Thread thread = new Thread(this);
      thread.start();
   }

   public void stopLoop() {
      this.running = false;
   }

   public void paint(Graphics g) {
      if (GameApp.currentScreen != null) {
         // While a transition runs, the screen itself is not painted. Instead the saved back
         // buffer slides by an offset proportional to transitionTimer: a width of 240 and a timer
         // of 75 give 120 px, a timer of 150 gives a full width, and 0 gives none. Type 1 shifts
         // it right, type 2 left, and any other type leaves it at x 0.
         if (GameApp.transitionTimer > 0) {
            int slideX = 0;
            if (GameApp.transitionType == 1) {
               slideX = this.getWidth() * GameApp.transitionTimer / 150;
            } else if (GameApp.transitionType == 2) {
               slideX = -this.getWidth() * GameApp.transitionTimer / 150;
            }

            g.drawImage(GameApp.backBuffer, slideX, 0, 20);
         } else {
            try {
               GameApp.currentScreen.paintContent(g);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         if (GameApp.bannerTimer > 0) {
            String text;
            if ((text = GameApp.chatText).length() > 0) {
               ByteUtils.drawTiled(g, 0, 0, ImageCache2.getInstance().getImage(22), this.getWidth(), 13, 13);
               int scrollX;
               // The banner text starts at x 2 and scrolls left as noticeScroll grows past
               // bannerTimer/20. A timer of 400 and a scroll of 30 give -10, so the text is drawn
               // at x -8; a positive result is clamped to 0.
               if ((scrollX = GameApp.bannerTimer / 20 - GameApp.noticeScroll) > 0) {
                  scrollX = 0;
               }

               GameApp.blackFont.drawString(g, text, 2 + scrollX, 9, 6);
            }
         }

         if (GameApp.cursorTimer > 0) {
            g.setColor(11530240);
            // The ring shrinks with cursorTimer: 200 right after a press gives a 14 px diameter
            // and 100 gives 7. Subtracting half the diameter centres it on the press point.
            int diameter = 14 * GameApp.cursorTimer / 200;
            g.drawArc(GameApp.cursorX - (diameter >> 1), GameApp.cursorY - (diameter >> 1), diameter, diameter, 0, 360);
         }
      }

   }

   public void keyPressee(int keyCode) {
      // Keys are ignored during a transition, and a screen exception is logged rather than ending
      // the event callback.
      if (GameApp.currentScreen != null && GameApp.transitionTimer <= 0) {
         try {
            GameApp.currentScreen.handleCommand(KeyMapper.getInstance().map(keyCode));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public void keyRepeatee(int keyCode) {
      try {
         // Only the mapped codes 221 to 224 act on repeat; other keys and any exception, including
         // one from a null screen, are dropped silently.
         switch(KeyMapper.getInstance().map(keyCode)) {
            case 221:
               GameApp.currentScreen.handleCommand(221);
               break;
            case 222:
               GameApp.currentScreen.handleCommand(222);
               break;
            case 223:
               GameApp.currentScreen.handleCommand(223);
               break;
            case 224:
               GameApp.currentScreen.handleCommand(224);
         }
      } catch (Exception e) {
      }

   }

   @Override
   public void run() {
      long last = System.currentTimeMillis();

      try {
         long now;
         long elapsed;
         // elapsed covers the 50 ms sleep plus the time update took, so GameApp.update gets real
         // wall time. Any exception, including an interrupt during sleep, ends the loop.
         for(; this.running; Thread.sleep(50L)) {
            elapsed = (now = System.currentTimeMillis()) - last;
            last = now;
            GameApp.update(elapsed);
         }
      } catch (Exception e) {
      }
   }

   @Override
   public void pointerDragged(int x, int y) {
      // Only lastX/lastY follow the drag; cursorX/cursorY keep the press point for the tap test in
      // pointerReleased.
      GameApp.dragged = true;
      GameApp.currentScreen.onPointerDragged(x, y);
      GameApp.lastX = x;
      GameApp.lastY = y;
   }

   @Override
   public void pointerPressed(int x, int y) {
      GameApp.cursorX = x;
      GameApp.cursorY = y;
      GameApp.lastX = x;
      GameApp.lastY = y;
      // Restarting cursorTimer at 200 makes paint draw the full-size ring at the press point.
      GameApp.cursorTimer = 200;
   }

   @Override
   public void pointerReleased(int x, int y) {
      // A release close to the press point counts as a tap, not a drag.
      if (Math.abs(GameApp.cursorX - GameApp.lastX) < 4 && Math.abs(GameApp.cursorY - GameApp.lastY) < 4) {
         GameApp.dragged = false;
      }

      // The tap test compares the press point with the last drag point, not the release point. A
      // press at 100,100 dragged to 102,103 is a tap; a drag to 110,100 skips onPointerPressed.
      if (!GameApp.dragged) {
         try {
            GameApp.currentScreen.onPointerPressed(x, y);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Cleared on every release, so the next gesture starts as a tap.
      GameApp.dragged = false;
   }

   // True when the digit keys have no game action, or when A/D/W/Z act as the arrow keys.
   public boolean isLimitedKeypad() {
      try {
         return this.getGameAction(48) == 0 && this.getGameAction(49) == 0 && this.getGameAction(50) == 0 && this.getGameAction(51) == 0 && this.getGameAction(52) == 0 && this.getGameAction(53) == 0 && this.getGameAction(54) == 0 && this.getGameAction(55) == 0 && this.getGameAction(56) == 0 && this.getGameAction(57) == 0 ? true : this.getGameAction(65) == 2 && this.getGameAction(68) == 5 && this.getGameAction(87) == 1 && this.getGameAction(90) == 6;
      } catch (IllegalArgumentException e) {
         // getGameAction throws IllegalArgumentException for a key code the device rejects, and
         // that case counts as a full keypad.
         return false;
      }
   }
}
