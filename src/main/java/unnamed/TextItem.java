/*
 * A selectable list row showing text in a TextBox2 with the given font, the canvas width less 4
 * pixels wide and with no padding. Its height is fixed when built, a separator line closes it, and
 * it takes no pointer or key input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

public final class TextItem implements ListItem5 {
   private int index;
   private TextBox2 label;
   private int height;
   private boolean selectable;

   public TextItem(String text, BitmapFont font, int index, boolean flag) {
      this.index = index;
      this.selectable = true;
      byte topGap = AppResources.tinyGap;
      int labelWidth = GameApp.gameCanvas.getWidth() - 4;
      this.label = new TextBox2(labelWidth, 0, 20, font);
      this.label.setEncodedText(true);
      this.label.setText(text);
      this.label.setPadding(0, 0);
      // Height is tinyGap plus the label's height plus mediumGap, while paintItem places the label
      // mediumGap below the row's top.
      this.height = topGap + (this.label == null?0:this.label.getHeight()) + AppResources.mediumGap;
   }

   @Override
   public final void paintItem(Graphics g, int x, int y, int itemWidth, int itemHeight, boolean selected) {
      byte left = AppResources.smallGap;
      byte top = AppResources.mediumGap;
      if(selected) {
         g.setColor(AppResources.highlightColor);
         // The highlight fills the height the list passes in, which ScrollList takes from
         // getHeight.
         g.fillRect(0, y, itemWidth, itemHeight);
      }

      if(this.label != null) {
         this.label.paint(g, left + 0, y + top);
      }

      g.setColor(AppResources.separatorColor);
      // The separator is drawn on the row's last pixel line, across the full canvas width.
      int lineY = y + this.height - 1;
      g.drawLine(0, lineY, 0 + GameApp.gameCanvas.getWidth(), lineY);
   }

   @Override
   public final boolean isSelectable() {
      return this.selectable?true:false;
   }

   @Override
   public final int findPosition(int px, int py, int itemX, int itemY, int itemWidth) {
      return -1;
   }

   @Override
   public final int getId() {
      return this.index;
   }

   @Override
   public final void onTick(long time) {
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final int getHeight() {
      return this.height;
   }

   @Override
   public final boolean handleKey(boolean forward, boolean apply) {
      return false;
   }

   @Override
   public final int getIndex() {
      return -1;
   }

   @Override
   public final Widget getChild() {
      return null;
   }
}
