/*
 * Renders one recharge option as a list row with an icon and a label. The id, title and type are
 * exposed through getters; type is 0 for price rows and 1 for rows built from a ready label.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ListItem;

public final class RechargeItem implements ListItem {
   private int type = 0;
   private int id;
   private String label;
   private String title;

   public RechargeItem() {
      this.id = 0;
      this.label = "";
   }

   public RechargeItem(int id, int thousands, int dollars, String title) {
      this.id = id;
      this.title = title;
      // For 5 dollars and 100 thousands, the label reads "Nạp 5$ (100 K)".
      this.label = "Nạp " + dollars + "$ (" + thousands + " K)";
   }

   public RechargeItem(int id, int unused, String label) {
      this.id = id;
      this.type = 1;
      this.label = label;
   }

   @Override
   public void paintItem(Graphics g, int x, int y, int width, int height, boolean selected) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // The clip is narrowed to the row and restored afterwards, so drawing stays inside the row
      // and no clip carries over into later painting. Anchor 6 centres the icon and text
      // vertically on the row.
      g.clipRect(0, y, width, height);
      if (selected) {
         g.setColor(3453631);
         g.fillRect(0, y, width, height);
      }

      g.drawImage(ImageCache2.getInstance().getImage(18), 3, y + (height >> 1), 6);
      GameApp.whiteFont.drawString(g, this.label, 22, y + (height >> 1), 6);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   @Override
   public boolean isSelectable() {
      return true;
   }

   @Override
   public void onTick(long elapsed) {
   }

   @Override
   public void onHide() {
   }

   public String getTitle() {
      return this.title;
   }

   @Override
   public int getId() {
      return this.id;
   }

   public int getType() {
      return this.type;
   }
}
