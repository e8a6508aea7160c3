/*
 * A list row for writing a new post: a masked text area above a send button, with an optional
 * image on the left and a fixed heading. The row keeps its own focus index, 0 for the text area
 * and 1 for the button, and key presses and taps move it. paintItem passes the row's selected flag
 * only to the focused child. The host list reads which widget is active through getIndex and
 * getChild.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;

public final class ComposeItem implements ListItem5 {

   private TextArea textArea;
   private CheckBox sendButton;
   private int focusIndex;
   private int height;
   private int pageTag;

   private int imageId;
   private Image image;

   public ComposeItem(int itemId, int imageId) {
      this.image = null;
      this.pageTag = 0;
      // Text area width is the right-hand share of the canvas left after leftPercent, less a 12
      // pixel margin and smallGap. For a 240 pixel canvas and leftPercent 25, that is 180 - 12 -
      // smallGap.
      int width =
         (100 - AppResources.leftPercent) * GameApp.gameCanvas.getWidth() / 100 - 12 - AppResources.smallGap;
      this.textArea =
         new TextArea(width, 32, GameApp.blackFont);
      this.textArea.setTag("textarea");
      this.textArea.setMasked(true);
      this.sendButton = new CheckBox(50, 22);
      this.sendButton.setLabel("G\u1eedi");
      this.sendButton.setTag("btPost");
      this.imageId = imageId;
      // Height stacks the heading padding, two tiny gaps, the text area and the button. It is then
      // raised to at least leftMargin + smallGap so that a left image fits.
      this.height =
         AppResources.padding + 2 * AppResources.tinyGap + this.textArea.getHeight() +
            this.sendButton.getHeight() + AppResources.mediumGap;

      if (this.height < AppResources.leftMargin + AppResources.smallGap) {
         this.height = AppResources.leftMargin + AppResources.smallGap;
      }
      this.focusIndex = 0;
   }

   public final void paintItem(Graphics graphics, int x, int y, int width, int height, boolean selected) {
      if (selected) {
         graphics.setColor(AppResources.highlightColor);
         graphics.fillRect(0, y, width, height);
      }

      if (this.imageId != -1) {
         // The image is fetched once and cached; setImage(null) makes the next paint fetch it
         // again.
         if (image == null) {
            image = ImageCache.getInstance().getImage(this.imageId, (byte) 1);
         }
         if (image != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(image, 0, y, 20);
         }
      }

      GameApp.blackFont.drawString(graphics,
         "N\u1ed9i dung \u0111\u0103ng",
         0 + AppResources.leftMargin + AppResources.smallGap, y, 20);

      textArea.paintText(graphics, 0 + AppResources.leftMargin + AppResources.smallGap,
         y + AppResources.padding + AppResources.tinyGap, this.focusIndex == 0 ? selected : false);

      // The button's right edge lines up with the text area's right edge, and it sits mediumGap
      // above the row's bottom.
      sendButton.paintCheckBox(graphics,
         0
            + AppResources.leftMargin + AppResources.smallGap + this.textArea.getWidth()
            - this.sendButton.getWidth(),
         y + this.height - this.sendButton.getHeight() - AppResources.mediumGap, 20,
         this.focusIndex == 1 ? selected : false);

      graphics.setColor(AppResources.separatorColor);
      graphics.drawLine(0, y + this.height - 1, 0 + GameApp.gameCanvas.getWidth(),
         y + this.height - 1);
   }

   public final boolean isSelectable() {
      return true;
   }

   public final int getId() {
      return this.pageTag;
   }

   public final int getHeight() {
      return this.height;
   }

   /**
    * Returns false when focus would leave the row (down from the button, up from the text area) so
    * the list can move to the next row. Otherwise focus moves only when processKey is set, so
    * focusIndex stays within 0..1.
    */
   public final boolean handleKey(boolean isDown, boolean processKey) {
      if (isDown) {
         if (this.focusIndex == 1) {
            return false;
         }
      } else if (this.focusIndex == 0) {
         return false;
      }

      if (processKey) {
         if (isDown) {
            ++this.focusIndex;
         } else {
            --this.focusIndex;
         }
         GameApp.resetRepaintTimer();
      }
      return true;
   }

   public final int getIndex() {
      return this.focusIndex;
   }

   public final Widget getChild() {
      Widget widget = null;
      if (this.focusIndex == 0) {
         widget = this.textArea;
      } else if (this.focusIndex == 1) {
         widget = this.sendButton;
      }
      return widget;
   }

   public final TextArea getTextArea() {
      return this.textArea;
   }

   /**
    * Hit-tests the text area first, then the send button, using itemX as the row's top. A hit
    * moves focus there and returns its index; a miss returns -1 and leaves focus unchanged. The
    * button rectangle starts at itemWidth minus the button width minus 12.
    */
   public final int findPosition(int x, int y, int actionId, int itemX, int itemWidth) {
      if (ByteUtils.pointInRect(x, y, 0 + AppResources.leftMargin + AppResources.smallGap,
         itemX + AppResources.padding + AppResources.tinyGap, this.textArea.getWidth(),
         this.textArea.getHeight())) {
         this.focusIndex = 0;
         return 0;
      }

      if (ByteUtils.pointInRect(x, y, itemWidth - this.sendButton.getWidth() - 12,
         itemX + this.height - this.sendButton.getHeight() - AppResources.mediumGap,
         this.sendButton.getWidth(), this.sendButton.getHeight())) {
         this.focusIndex = 1;
         return 1;
      }
      return -1;
   }

   public final void setImage(Image image) {
      this.image = image;
   }

   public final void onTick(long frame) {
   }

   public final void onHide() {
   }
}
