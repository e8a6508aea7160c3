/*
 * Shows a logo and a progress bar while startup loading runs as a chain of steps, one per onUpdate
 * call, then switches to the login screen. Loading only happens after resetState arms it together
 * with a 2000 ms minimum display time. Each step runs when progress equals its value and then adds
 * 10, so the bar fills as settings, the news count, the app id, sounds and fonts load. Once the
 * step at 100 succeeds, later updates sleep until the minimum time has passed.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppResources;
import unnamed.BitmapFont;
import unnamed.ByteUtils;
import unnamed.CharMetrics;

public final class SplashScreen extends BaseScreen {
   private int remainingMillis;
   private int progress;
   private boolean loadingData = false;
   /**
    * busy keeps onUpdate from re-entering while a step or a sleep is still running.
    */
   private boolean busy = false;
   private Image logo;

   public SplashScreen() {
      try {
         this.logo = Image.createImage("/images/s_logo.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void resetState() {
      this.loadingData = true;
      this.busy = false;
      this.remainingMillis = 2000;
      this.progress = 0;
   }

   private void advanceProgress(int step) {
      // Always adds 10, which matches the case values in onUpdate.
      this.progress += 10;
      GameApp.resetRepaintTimer();
   }

   @Override
   public void onUpdate(long elapsed) {
      if (!this.busy) {
         this.busy = true;
         if (this.remainingMillis > 0) {
            // The countdown also runs during loading, so slow steps count toward the 2000 ms
            // minimum.
            this.remainingMillis = (int)((long)this.remainingMillis - elapsed);
         }

         if (this.loadingData) {
            // Each progress value runs one loading step per update.
            switch(this.progress) {
               case 0:
                  GameApp.loadSettings();
                  this.advanceProgress(10);
                  break;
               case 10:
                  GameApp.pendingCount = GameApp.readNewsCount();
                  // An empty cp property falls back to the default app id.
                  if ((GameApp.appId = ByteUtils.getAppProperty("cp")).length() == 0) {
                     GameApp.appId = "acme";
                  }

                  this.advanceProgress(10);
                  break;
               case 20:
                  if (GameApp.soundEnabled) {
                     GameApp.loadSounds();
                  }

                  this.advanceProgress(10);
                  break;
               case 30:
                  this.advanceProgress(10);
                  break;
               case 40:
                  this.advanceProgress(10);
                  break;
               case 50:
                  // A font failure is swallowed, and the next step still runs.
                  try {
                     CharMetrics regularMetrics = new CharMetrics("/fonts/tahoma12px.dat");
                     GameApp.whiteFont = new BitmapFont("/fonts/tahoma12pxwhite.png", regularMetrics);
                     GameApp.blackFont = new BitmapFont("/fonts/tahoma12pxblack.png", regularMetrics);
                     CharMetrics smallMetrics = new CharMetrics("/fonts/tahomaNo10px.dat");
                     GameApp.smallFont = new BitmapFont("/fonts/tahomaNo10pxwhite.png", smallMetrics);
                     GameApp.smallRedFont = new BitmapFont("/fonts/tahomaNo10pxred.png", smallMetrics);
                     CharMetrics boldMetrics = new CharMetrics("/fonts/segoeb12px.dat");
                     GameApp.boldFont = new BitmapFont("/fonts/segoeb12pxwhite.png", boldMetrics);
                     GameApp.boldBlackFont = new BitmapFont("/fonts/segoeb12pxblack.png", boldMetrics);
                  } catch (Exception e) {
                  }

                  this.advanceProgress(10);
                  break;
               case 60:
                  this.advanceProgress(10);
                  break;
               case 70:
                  this.advanceProgress(10);
                  break;
               case 80:
                  this.advanceProgress(10);
                  break;
               case 90:
                  this.advanceProgress(10);
                  break;
               case 100:
                  // If AppResources.getInstance throws, loadingData stays true and progress stays
                  // at 100, so the step is retried on the next update.
                  try {
                     AppResources.getInstance();
                     this.loadingData = false;
                  } catch (Exception e) {
                  }
            }

            this.busy = false;
         } else if (this.remainingMillis > 0) {
            try {
               // Sleeping 100 ms per update waits out the minimum time. busy is cleared on both
               // paths so the next update runs.
               Thread.sleep(100L);
               this.busy = false;
            } catch (Exception e) {
               this.busy = false;
            }
         } else {
            GameApp.changeScreen(LoginScreen.getInstance(), 1);
         }

      }
   }

   @Override
   public void paintContent(Graphics g) {
      int width = this.getScreenWidth();
      int height = this.getScreenHeight();
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      // Anchor 3 centres the logo on the screen.
      g.drawImage(this.logo, width >> 1, height >> 1, 3);
      g.setColor(0);
      g.fillRect((width >> 1) - 50, height - 30, 100, 6);
      g.setColor(16777215);
      g.drawRect((width >> 1) - 50, height - 30, 100, 6);
      g.setColor(4491519);
      // The fill is progress - 1 pixels wide inside the 100 px frame: 50 gives 49 px and 100 gives
      // 99. At 0 the width is -1, and MIDP draws nothing.
      g.fillRect((width >> 1) - 49, height - 29, this.progress - 1, 5);
   }

   @Override
   protected void onSelect() {
   }

   @Override
   protected void onBackKey() {
   }

   @Override
   protected void onMenuKey() {
   }
}
