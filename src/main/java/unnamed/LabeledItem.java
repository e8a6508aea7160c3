/*
 * A list row showing wrapped text in a TextBox2, with a caption right-aligned beneath it and a
 * separator line on its bottom edge. Its height is fixed when the row is built. The font follows
 * state through updateFont: 0 picks the black font, any other value the bold one. The row handles
 * no pointer or key input; it only reports its size, id and stored settings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

public final class LabeledItem implements ListItem5 {
   private int index;
   private TextBox2 label;
   private int height;
   private boolean selectable;
   private byte align;
   private byte style;
   private int offset;
   private byte state;
   private String caption;

   public LabeledItem(String text, boolean flag, int index, byte align, byte style, int offset, byte state, String caption) {
      this.index = index;
      this.align = align;
      this.style = style;
      this.offset = offset;
      this.state = state;
      this.caption = caption;
      this.selectable = true;
      // The label is as wide as the canvas less 4 pixels. updateFont dereferences the label, so it
      // must run after the TextBox2 is created.
      byte topGap = AppResources.tinyGap;
      int labelWidth = GameApp.gameCanvas.getWidth() - 4;
      this.label = new TextBox2(labelWidth, 0, 20, GameApp.boldFont);
      this.updateFont();
      this.label.setEncodedText(true);
      this.label.setText(text);
      this.label.setPadding(5, 0);
      // extra 12 pixels leave room for the caption line
      this.height = topGap + (this.label == null?0:this.label.getHeight()) + 12 + AppResources.mediumGap;
   }

   @Override
   public final void paintItem(Graphics g, int x, int y, int itemWidth, int itemHeight, boolean selected) {
      byte left = AppResources.smallGap;
      byte top = AppResources.mediumGap;
      if(selected) {
         g.setColor(AppResources.highlightColor);
         g.fillRect(0, y, itemWidth, itemHeight);
      }

      if(this.label != null) {
         this.label.paint(g, left + 0, y + top);
      }

      // Anchor 24 is TOP | RIGHT, so the caption ends at the item's right edge, with its top
      // padding plus mediumGap above the row's bottom.
      GameApp.boldFont.drawString(g, this.caption, itemWidth + 0, y + this.height - AppResources.padding - AppResources.mediumGap, 24);
      g.setColor(AppResources.separatorColor);
      // The separator spans the full canvas width on the row's last pixel line.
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
      // getIndex reports -1; the index given at construction is read through getId or getIndex2.
      return -1;
   }

   @Override
   public final Widget getChild() {
      return null;
   }

   public final byte getAlign() {
      return this.align;
   }

   public final int getIndex2() {
      return this.index;
   }

   public final byte getStyle() {
      return this.style;
   }

   public final int getOffset() {
      return this.offset;
   }

   public final byte getState() {
      return this.state;
   }

   public final void setState(byte newState) {
      // The font is not touched here; updateFont must be called afterwards for the font to follow
      // the state.
      this.state = 1;
   }

   public final void updateFont() {
      BitmapFont font;
      if(this.state == 0) {
         font = GameApp.blackFont;
      } else {
         font = GameApp.boldFont;
      }

      this.label.setFont(font);
   }
}
