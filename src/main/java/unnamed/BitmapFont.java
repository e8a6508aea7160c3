/*
 * Draws and measures text in a proportional font cut from one glyph strip image. The per-glyph
 * widths, strip offsets, line height, spacing and sorted character table all come from a
 * CharMetrics. Each draw method finds a character with glyphIndex and clips the Graphics to that
 * glyph's cell. It then draws the whole strip shifted left by the glyph's offset, so only that
 * glyph shows, and puts the caller's clip back at the end. Anchors use the MIDP Graphics bits: 1
 * and 8 centre or right-align horizontally, 2 and 32 centre or bottom-align vertically. The icon
 * variants draw any text matching one of GameApp.emoticonCodes as a 16 pixel icon.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class BitmapFont {
   private Image image;
   private CharMetrics metrics;

   public BitmapFont(String imagePath, CharMetrics metrics) throws IOException {
      this.image = Image.createImage(imagePath);
      this.metrics = metrics;
   }

   public final int charWidth(char ch) {
      return this.metrics.charWidth(ch);
   }

   public final int stringWidth(String text) {
      return this.metrics.stringWidth(text);
   }

   /**
    * Adds width plus spacing for each char in [start, end) of the buffer; e.g. two 5 pixel chars
    * with spacing 1 give 12.
    */
   public final int stringWidth(StringBuffer buffer, int start, int end) {
      CharMetrics metrics = this.metrics;
      int total = 0;

      for(int pos = start; pos < end; ++pos) {
         total += metrics.charWidth(buffer.charAt(pos)) + metrics.spacing;
      }

      return total;
   }

   /**
    * Measures text the same way drawStringWithIcons advances. At each position all 25 emoticon
    * codes are tried, empty ones skipped, and the last code starting exactly there wins. A match
    * adds 16 and skips the code's length; otherwise the char adds its width plus spacing.
    */
   public final int iconStringWidth(String text) {
      int pos = 0;
      int length = text.length();
      int total = 0;

      while(pos < length) {
         int emoticon = -1;

         for(int k = 0; k < 25; ++k) {
            if(GameApp.emoticonCodes[k].length() > 0 && text.indexOf(GameApp.emoticonCodes[k], pos) == pos) {
               emoticon = k;
            }
         }

         if(emoticon != -1) {
            // emoticons are 16 pixels wide
            total += 16;
            pos += GameApp.emoticonCodes[emoticon].length();
            continue;
         }

         total += this.metrics.charWidth(text.charAt(pos)) + this.metrics.spacing;
         ++pos;
      }

      return total;
   }

   /**
    * Unlike the StringBuffer overload, this adds only glyph widths, with no spacing between chars.
    */
   public final int stringWidth(String text, int start, int end) {
      CharMetrics metrics = this.metrics;
      int total = 0;

      for(int pos = start; pos < end; ++pos) {
         total += metrics.charWidth(text.charAt(pos));
      }

      return total;
   }

   /**
    * Horizontal anchoring subtracts all or half of stringWidth(text, 0, end); e.g. a 40 pixel
    * string centred at x = 100 starts at 80. Vertical anchoring uses lineHeight the same way.
    * Chars from index 0 up to end are drawn.
    */
   private void drawStringInternal(Graphics g, String text, int start, int end, int x, int y, int anchor) {
      int drawX = x;
      int drawY = y;
      if((anchor & 1) == 1) {
         drawX = x - (this.stringWidth(text, 0, end + 0) >> 1);
      } else if((anchor & 8) == 8) {
         drawX = x - this.stringWidth(text, 0, end + 0);
      }

      if((anchor & 2) == 2) {
         drawY = y - (this.metrics.lineHeight >> 1);
      } else if((anchor & 32) == 32) {
         drawY = y - this.metrics.lineHeight;
      }

      // The caller's clip is saved so that each glyph can start from it and it can be restored
      // after the loop.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      for(int pos = 0; pos < end; ++pos) {
         char ch = text.charAt(pos);
         int glyph;
         // Chars missing from the table use glyph 0 and count as a space, so they move the pen on
         // but draw nothing.
         if((glyph = this.glyphIndex(ch)) == -1) {
            ch = ' ';
            glyph = 0;
         }

         byte glyphWidth = this.metrics.widths[glyph];
         short glyphOffset = this.metrics.offsets[glyph];
         if(ch != ' ') {
            // Going back to the saved clip before clipRect stops each glyph's cell from being
            // intersected with the previous glyph's cell.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.clipRect(drawX, drawY, glyphWidth, this.metrics.lineHeight);
            // Shifting the strip left by the glyph's offset places that glyph at drawX inside the
            // cell.
            g.drawImage(this.image, drawX - glyphOffset, drawY, 0);
         }

         drawX += glyphWidth + this.metrics.spacing;
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void drawString(Graphics g, String text, int x, int y, int anchor) {
      if(text != null) {
         this.drawStringInternal(g, text, 0, text.length(), x, y, anchor);
      }
   }

   /**
    * Bold is faked by drawing the text twice, one pixel apart.
    */
   public final void drawStringBold(Graphics g, String text, int x, int y, int anchor) {
      this.drawString(g, text, x, y, anchor);
      this.drawString(g, text, x + 1, y, anchor);
   }

   public final void drawStringClipped(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
      if(text != null) {
         int length = text.length();
         int count = 0;
         int glyph;

         // Counts the leading chars to draw: a char is taken while the width used before it is at
         // most maxWidth. With maxWidth 10, 6 pixel glyphs and spacing 1, the used widths are 0
         // and 7, so the count is 2, spanning 14 pixels.
         for(int usedWidth = 0; count < length && usedWidth <= maxWidth; usedWidth += this.metrics.widths[glyph] + this.metrics.spacing, ++count) {
            if((glyph = this.glyphIndex(text.charAt(count))) == -1) {
               glyph = 0;
            }
         }

         if(count > 0) {
            this.drawStringInternal(g, text, 0, count, x, y, anchor);
         }

      }
   }

   /**
    * Text is drawn left-aligned from x, with y as the vertical centre of the line; only chars in
    * [start, end) are drawn.
    */
   public final void drawString(Graphics g, StringBuffer buffer, int start, int end, int x, int y, int anchor) {
      if(buffer != null) {
         int drawX = x;
         int drawY = y - (this.metrics.lineHeight >> 1);
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();

         for(int pos = start; pos < end; ++pos) {
            char ch = buffer.charAt(pos);
            int glyph;
            if((glyph = this.glyphIndex(ch)) == -1) {
               ch = ' ';
               glyph = 0;
            }

            byte glyphWidth = this.metrics.widths[glyph];
            short glyphOffset = this.metrics.offsets[glyph];
            if(ch != ' ') {
               g.setClip(clipX, clipY, clipWidth, clipHeight);
               g.clipRect(drawX, drawY, glyphWidth, this.metrics.lineHeight);
               g.drawImage(this.image, drawX - glyphOffset, drawY, 0);
            }

            drawX += glyphWidth + this.metrics.spacing;
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   public final void drawStringWithIcons(Graphics g, String text, int x, int y, int anchor) {
      if(text != null) {
         int drawX = x;
         int drawY = y;
         if((anchor & 1) == 1) {
            // Anchoring uses iconStringWidth so it matches how far the loop below advances for
            // icons and glyphs.
            drawX = x - (this.iconStringWidth(text) >> 1);
         } else if((anchor & 8) == 8) {
            drawX = x - this.iconStringWidth(text);
         }

         if((anchor & 2) == 2) {
            drawY = y - (this.metrics.lineHeight >> 1);
         } else if((anchor & 32) == 32) {
            drawY = y - this.metrics.lineHeight;
         }

         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         int length = text.length();
         int pos = 0;

         while(pos < length) {
            char ch = text.charAt(pos);
            int glyph;
            if((glyph = this.glyphIndex(ch)) == -1) {
               ch = ' ';
               glyph = 0;
            }

            byte glyphWidth = this.metrics.widths[glyph];
            short glyphOffset = this.metrics.offsets[glyph];
            int emoticon = -1;
            if(ch != ' ') {
               // Emoticon codes are looked for only at non-space positions, and the last of the 25
               // codes that matches at pos is used.
               for(int k = 0; k < 25; ++k) {
                  if(GameApp.emoticonCodes[k].length() > 0 && text.indexOf(GameApp.emoticonCodes[k], pos) == pos) {
                     emoticon = k;
                  }
               }

               if(emoticon == -1) {
                  g.setClip(clipX, clipY, clipWidth, clipHeight);
                  g.clipRect(drawX, drawY, glyphWidth, this.metrics.lineHeight);
                  g.drawImage(this.image, drawX - glyphOffset, drawY, 0);
               } else {
                  g.setClip(clipX, clipY, clipWidth, clipHeight);
                  // The icon comes from image 60 of ImageCache2 and is drawn through
                  // ByteUtils.drawFrame with the emoticon's index as an argument, under the
                  // caller's clip rather than a glyph cell.
                  ByteUtils.drawFrame(g, drawX, drawY, 20, ImageCache2.getInstance().getImage(60), emoticon, 25);
               }
            }

            if(emoticon == -1) {
               ++pos;
               drawX += glyphWidth + this.metrics.spacing;
               continue;
            }

            // an emoticon code is replaced by a 16 pixel wide icon
            pos += GameApp.emoticonCodes[emoticon].length();
            drawX += 16;
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   // binary search in the sorted character table
   private int glyphIndex(char ch) {
      // Narrows low and high around ch. E.g. with chars {a, c, f} and ch 'f': low 0, high 3, mid 1
      // is 'c', so low becomes 1; mid 2 hits 'f' and indices[2] is returned. The first glyphCount
      // entries of chars must be ascending; -1 means the char is absent.
      int low = 0;
      int high = this.metrics.glyphCount;

      while(low < high - 1) {
         int mid = (high + low) / 2;
         if(this.metrics.chars[mid] > ch) {
            high = mid;
            continue;
         }

         if(this.metrics.chars[mid] >= ch) {
            return this.metrics.indices[mid];
         }

         low = mid;
      }

      if(this.metrics.chars[low] == ch) {
         return this.metrics.indices[low];
      }

      return -1;
   }

   /**
    * Drops one trailing char per pass until metrics.stringWidth fits maxWidth; text that already
    * fits is returned unchanged.
    */
   public final String truncate(String text, int maxWidth) {
      CharMetrics metrics = this.metrics;

      String result;
      for(result = text; metrics.stringWidth(result) > maxWidth; result = result.substring(0, result.length() - 1)) {
         ;
      }

      return result;
   }

   public final int getHeight() {
      return this.metrics.lineHeight;
   }
}
