/*
 * A read-only list row showing an optional left image, a title in the small font and a subtitle in
 * the black font, with an optional right arrow icon and separator line. It has no focusable
 * children: key, index, child and position queries all report nothing, so the host list handles it
 * as a whole row. The constructor computes the height through updateHeight, which must be called
 * again if the labels change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class ListItem4 implements ListItem5 {

   private int height;
   public int tag;
   public byte kind;

   private int imageId;
   public Image image;
   public TextBox2 titleLabel;
   public TextBox2 subtitleLabel;
   public byte hasIcon;

   private int indent;
   private boolean selectable;

   public ListItem4(int tag, byte kind, int imageId, String title, String subtitle,
                    int padding, byte hasIcon) {
      this.image = null;
      this.titleLabel = null;
      this.subtitleLabel = null;
      this.indent = 0;
      this.selectable = true;
      this.tag = tag;
      this.kind = kind;
      this.imageId = imageId;

      int availableWidth = GameApp.gameCanvas.getWidth();
      // With an image, the text is indented by leftMargin and wrapped to the right-hand share left
      // after leftPercent; without one, it spans the full canvas.
      this.indent = imageId != -1 ? AppResources.leftMargin : 0;

      if (imageId != -1) {
         availableWidth =
            (100 - AppResources.leftPercent) * GameApp.gameCanvas.getWidth() / 100;
      }

      // An empty string leaves the label null, which paintItem skips and updateHeight counts as
      // zero height.
      if (!title.equals("")) {
         this.titleLabel = new TextBox2(availableWidth, 0, 20, GameApp.smallFont);
         this.titleLabel.setText(title);
         this.titleLabel.setEncodedText(true);
         this.titleLabel.setPadding(0, 0);
      }

      if (!subtitle.equals("")) {
         this.subtitleLabel = new TextBox2(availableWidth, 0, 20, GameApp.blackFont);
         this.subtitleLabel.setText(subtitle);
         this.subtitleLabel.setEncodedText(true);
         this.subtitleLabel.setPadding(0, 0);
      }

      // A row cannot be selected when it has no title, a subtitle that is empty after trimming and
      // no image. The title must be exactly empty, while a whitespace-only subtitle also counts as
      // empty.
      if (title.equals("") && subtitle.trim().equals("") && imageId == -1) {
         this.selectable = false;
      }
      this.hasIcon = hasIcon;
      this.updateHeight();
   }

   public final void paintItem(Graphics graphics, int x, int y, int width, int height, boolean selected) {
      byte smallGap = AppResources.smallGap;
      byte mediumGap = AppResources.mediumGap;

      // Rows with a negative tag always get a fixed background fill; other rows are highlighted
      // only when selected.
      if (this.tag >= 0) {
         if (selected) {
            graphics.setColor(AppResources.highlightColor);
            graphics.fillRect(0, y, width, height);
         }
      } else {
         graphics.setColor(16772764);
         graphics.fillRect(0, y, width, height);
      }

      int y1 = y + mediumGap;

      if (this.hasIcon == 1) {
         // Anchor 10 is RIGHT | VCENTER, which places the icon 2 pixels in from the right edge at
         // the row's vertical middle.
         graphics.drawImage(ImageCache2.getInstance().getImage(40), width + 0 - 2, y + (height >> 1), 10);
      }

      if (this.imageId != -1) {
         if (this.image == null) {
            this.image = ImageCache.getInstance().getImage(this.imageId, (byte) 16);
         }

         if (this.image != null) {
            graphics.drawImage(this.image, 0, y, 20);
         }
      }

      if (this.titleLabel != null) {
         this.titleLabel.paint(graphics, this.indent + smallGap, y1);
         y1 += this.titleLabel.getHeight();
      }

      if (subtitleLabel != null) {
         subtitleLabel.paint(graphics, this.indent + smallGap, y1);
      }

      // For kind 1, a frame is drawn at indent + 115 on the line below the title, the same y the
      // subtitle uses.
      switch (this.kind) {
         case 1:
            ByteUtils.drawFrame(graphics, this.indent + 115, y1, 20, AppResources.fileTypeImage, 2,
               AppResources.baseSpacing);
            break;
      }

      // The separator is drawn only for rows that also show the arrow icon.
      if (this.hasIcon == 1) {
         graphics.setColor(AppResources.separatorColor);
         graphics
            .drawLine(0, y + this.height - 1, 0 + GameApp.gameCanvas.getWidth(), y + this.height - 1);
      }
   }

   public final int getId() {
      return this.tag;
   }

   public final void onTick(long frame) {
   }

   public final void onHide() {
   }

   public final int getHeight() {
      return this.height;
   }

   public final boolean handleKey(boolean isDown, boolean keyState) {
      return false;
   }

   public final int getIndex() {
      return -1;
   }

   public final Widget getChild() {
      return null;
   }

   public final int findPosition(int x, int y, int state, int itemX, int itemY) {
      return -1;
   }

   public final boolean isSelectable() {
      return this.selectable;
   }

   public final void updateHeight() {
      int textHeight = (this.titleLabel == null ? 0 : this.titleLabel.getHeight()) +
         (this.subtitleLabel == null ? 0 : this.subtitleLabel.getHeight());

      // innerHeight is 1 only when an image exists and leftMargin is taller than the text. For
      // example, leftMargin 40 with 30 pixels of text gives 40 pixels of content; without an image
      // the text height is used even when it is smaller.
      int innerHeight = (this.imageId != -1 ? 1 : 0) & (AppResources.leftMargin > textHeight ? 1 : 0);

      int contentHeight = innerHeight != 0 ? AppResources.leftMargin : textHeight;

      this.height = AppResources.tinyGap + contentHeight + AppResources.mediumGap;
   }
}
