/*
 * Shows a vertical list of ListItem5 rows of differing heights, using the scroll and selection
 * state inherited from ScrollList2. layout must run after the items change: it totals the heights
 * for setMinScroll and resets the visible range. paint and findItemAt both call updateVisibleRange
 * first, then walk row heights from the top, offset by scrollStart. Key directions 0 and 1 move
 * the selection between selectable rows, scrolling 30 pixels at a time when the next row is partly
 * hidden. Directions 2 and 3 go to the selected row's handleKey.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

public class ScrollList extends ScrollList2 {
   public ScrollList(int x, int y, CanvasPlus canvas) {
      super(x, y, -1, canvas);
   }

   public final void layout() {
      if(this.items != null && this.items.size() != 0) {
         // Selection starts at the first row, and when no scrolling is needed every row is
         // visible. A null or empty list instead clears the selection and all scroll values.
         this.selectedIndex = 0;
         int size = this.items.size();
         int total = 0;

         for(int idx = 0; idx < size; ++idx) {
            total += ((ListItem5)this.items.elementAt(idx)).getHeight();
         }

         this.setMinScroll(total);
         if(!this.needsScroll) {
            this.firstVisible = 0;
            this.visibleCount = this.items.size();
         }

         return;
      }

      this.firstVisible = 0;
      this.visibleCount = 0;
      this.selectedIndex = -1;
      this.setMinScroll(0);
      this.needsScroll = false;
      this.scrollStart = 0;
      this.scrollFrom = 0;
   }

   public final void paint(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(this.x, this.y, this.width, this.height);
      // Rows above firstVisible push itemY down to the first drawn row, and their heights also
      // count toward selectedOffset, which places the marker.
      int itemY = this.y + this.scrollStart;
      this.updateVisibleRange();
      int selectedOffset = 0;

      for(int idx = 0; idx < this.firstVisible; ++idx) {
         int itemHeight = ((ListItem5)this.items.elementAt(idx)).getHeight();
         itemY += itemHeight;
         selectedOffset += itemHeight;
      }

      for(int idx = 0; idx < this.visibleCount && this.items.size() > idx + this.firstVisible; ++idx) {
         ListItem5 item = (ListItem5)this.items.elementAt(idx + this.firstVisible);
         item.paintItem(g, 0, itemY, this.width, item.getHeight(), this.selectedIndex == idx + this.firstVisible);
         int itemHeight = item.getHeight();
         itemY += itemHeight;
         if(idx + this.firstVisible < this.selectedIndex) {
            selectedOffset += itemHeight;
         }
      }

      // scroll position marker
      if(this.needsScroll && this.animTime > 0) {
         g.setColor(16777215);
         // The marker's y is proportional to the selected row's offset. With height 200,
         // selectedOffset 300 and minScroll 600 it sits 100 pixels down, as a 6 by 6 square 8
         // pixels in from the right.
         int markerY = this.height * selectedOffset / this.minScroll;
         g.fillRect(this.width - 8, this.y + markerY - 3, 6, 6);
         g.setColor(16711680);
         g.drawRect(this.width - 8, this.y + markerY - 3, 6, 6);
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Keys 221 to 224 map to directions 0 to 3, and moves in directions 0 and 1 always report the
    * key as used.
    */
   public final boolean onKey(int key) {
      switch(key) {
         case 221:
            this.moveByDirection(0);
            return true;
         case 222:
            this.moveByDirection(1);
            return true;
         case 223:
            return this.moveByDirection(2);
         case 224:
            return this.moveByDirection(3);
         default:
            return false;
      }
   }

   /**
    * Only a tap on the row that is already selected returns its index, after passing the point to
    * that row's findPosition. A tap on another selectable row selects it, restarts the repaint
    * timer and returns -1. Taps on non-selectable rows or outside the list also return -1.
    */
   public final int findItemAt(int px, int py) {
      if(!ByteUtils.pointInRect(px, py, this.x, this.y, this.width, this.height)) {
         return -1;
      }

      int itemY = this.y + this.scrollStart;
      this.updateVisibleRange();

      for(int idx = 0; idx < this.firstVisible; ++idx) {
         itemY += ((ListItem5)this.items.elementAt(idx)).getHeight();
      }

      for(int idx = 0; idx < this.visibleCount; ++idx) {
         ListItem5 item = (ListItem5)this.items.elementAt(idx + this.firstVisible);
         if(ByteUtils.pointInRect(px, py, 0, itemY, this.width, item.getHeight()) && item.isSelectable()) {
            int previous = this.selectedIndex;
            this.setSelectedIndex(idx + this.firstVisible);
            if(previous == idx + this.firstVisible) {
               item.findPosition(px, py, 0, itemY, this.width);
               return idx + this.firstVisible;
            }

            GameApp.resetRepaintTimer();
            return -1;
         }

         itemY += item.getHeight();
      }

      return -1;
   }

   public final boolean moveByDirection(int direction) {
      switch(direction) {
         case 0:
            this.moveSelection(false);
            return true;
         case 1:
            this.moveSelection(true);
            return true;
         default:
            // The selected row gets forward = true only for direction 3, and true comes back only
            // if the row used the key.
            if(this.items != null && this.items.size() > 0 && ((ListItem5)this.items.elementAt(this.selectedIndex)).handleKey(direction == 3, true)) {
               return true;
            }

            return false;
      }
   }

   public final boolean canHandleKey(int direction) {
      switch(direction) {
         case 0:
         case 1:
            return true;
         default:
            // Same test as moveByDirection, but apply is false, so the row only says whether it
            // would use the key.
            if(this.items != null && this.items.size() > 0 && ((ListItem5)this.items.elementAt(this.selectedIndex)).handleKey(direction == 3, false)) {
               return true;
            }

            return false;
      }
   }

   public final void moveSelection(boolean forward) {
      if(this.items != null && this.items.size() != 0) {
         ListItem5 current = (ListItem5)this.items.elementAt(this.selectedIndex);
         // The selected row gets the key first; the list scrolls or moves only if the row declines
         // it.
         if(!current.handleKey(forward, true)) {
            // getItemBounds clamps the index, so past either end this gives the end row's own
            // bounds. The visible content runs from -scrollPos to height - scrollPos. E.g. with
            // height 200 and scrollPos -100 that is 100 to 300, so a next row at 280 to 340 makes
            // a forward move drag by -30.
            int[] target = forward ? this.getItemBounds(this.selectedIndex + 1) : this.getItemBounds(this.selectedIndex - 1);
            // scroll first when the neighbouring item is not fully visible
            if(target[0] < -this.scrollPos || target[1] > this.height - this.scrollPos) {
               if(forward) {
                  this.dragBy(-30);
               } else {
                  this.dragBy(30);
               }
            }

            // The selection stays put while the current row covers the whole view, so a tall row
            // is scrolled through first. It also stays put while the target row lies wholly
            // outside the view.
            int[] currentBounds = this.getItemBounds(this.selectedIndex);
            boolean canMove = true;
            if(currentBounds[0] <= -this.scrollPos && currentBounds[1] >= this.height - this.scrollPos) {
               canMove = false;
            }

            if(target[0] >= this.height - this.scrollPos || target[1] <= -this.scrollPos) {
               canMove = false;
            }

            if(canMove && (forward && this.selectedIndex < this.items.size() - 1 || !forward && this.selectedIndex > 0)) {
               int size = this.items.size();
               int candidate = this.selectedIndex;
               boolean found = false;
               // Rows that are not selectable are skipped. Running off the end breaks out and
               // leaves selectedIndex unchanged, though listeners are still notified below.
               search: {
                  if(forward) {
                     while(!found) {
                        if(++candidate == size) {
                           break search;
                        }

                        if(((ListItem)this.items.elementAt(candidate)).isSelectable()) {
                           found = true;
                        }
                     }
                  } else {
                     while(!found) {
                        if(--candidate < 0) {
                           break search;
                        }

                        if(((ListItem)this.items.elementAt(candidate)).isSelectable()) {
                           found = true;
                        }
                     }
                  }

                  this.selectedIndex = candidate;
               }

               this.notifySelectionChanged();
               if(this.listener != null) {
                  this.listener.onSelectionChanged(this.getSelectedIndex());
               }

               GameApp.resetRepaintTimer();
            }
         }
      }
   }

   public final void focusFirst(boolean flag) {
      // This calls ScrollList2's moveSelection, not the override above.
      super.moveSelection(true);
   }

   public final void scrollToSelected(boolean alignBottom) {
      if(this.needsScroll) {
         // offset is the content y of the selected row's top. With alignBottom the target is the
         // row's bottom, with its height capped at the view height. Otherwise a row taller than
         // the view targets offset + itemHeight - height, and any other row targets its top. E.g.
         // offset 120 and height 50 give 170 when aligned to the bottom, else 120.
         int offset = 0;

         for(int idx = 0; idx < this.selectedIndex; ++idx) {
            offset += ((ListItem5)this.items.elementAt(idx)).getHeight();
         }

         int itemHeight = ((ListItem5)this.items.elementAt(this.selectedIndex)).getHeight();
         if(alignBottom) {
            if(itemHeight > this.height) {
               itemHeight = this.height;
            }

            this.startScroll(offset + itemHeight);
         } else if(itemHeight > this.height) {
            this.startScroll(offset + itemHeight - this.height);
         } else {
            this.startScroll(offset);
         }
      }

      this.notifySelectionChanged();
   }

   /**
    * Returns a row's top and bottom measured from the first row. The index is clamped into
    * 0..size-1, so items must not be empty.
    */
   private int[] getItemBounds(int index) {
      if(index < 0) {
         index = 0;
      }

      if(index > this.items.size() - 1) {
         index = this.items.size() - 1;
      }

      int[] bounds = new int[2];
      int top = 0;

      for(int idx = 0; idx < index; ++idx) {
         top += ((ListItem5)this.items.elementAt(idx)).getHeight();
      }

      bounds[0] = top;
      bounds[1] = top + ((ListItem5)this.items.elementAt(index)).getHeight();
      return bounds;
   }

   /**
    * hidden is how many pixels of content are scrolled above the top, and firstVisible is the
    * first row whose bottom passes it. E.g. rows of 40, 40 and 40 with scrollStart -50 reach 40,
    * then 80 > 50, so row 1. visibleCount counts the rows after it, including the one whose
    * heights first exceed the view height, then is cut to the rows left. With height 60 it ends as
    * 2.
    */
   protected final void updateVisibleRange() {
      if(this.needsScroll) {
         int size = this.items.size();
         int hidden = -this.scrollStart;
         int accumulated = 0;
         this.firstVisible = 0;
         if(hidden >= 0) {
            for(int idx = 0; idx < size; ++idx) {
               if((accumulated += ((ListItem5)this.items.elementAt(idx)).getHeight()) > hidden) {
                  this.firstVisible = idx;
                  break;
               }
            }

            if(this.firstVisible < 0) {
               this.firstVisible = 0;
            }
         }

         int shown = 0;
         this.visibleCount = this.items.size();

         for(int idx = this.firstVisible + 1; idx < size; ++idx) {
            if((shown += ((ListItem5)this.items.elementAt(idx)).getHeight()) > this.height) {
               this.visibleCount = idx - this.firstVisible + 1;
               break;
            }
         }

         if(this.firstVisible + this.visibleCount > this.items.size()) {
            this.visibleCount = this.items.size() - this.firstVisible;
         }

         return;
      }

      this.firstVisible = 0;
      if(this.items != null) {
         this.visibleCount = this.items.size();
      }
   }

   public final void setSelectedIndex(int index) {
      // An index of -1, or a null or empty list, clears the selection. An index at or past the end
      // changes nothing. onHide is called on the newly selected row.
      if(index != -1 && this.items != null && this.items.size() != 0) {
         if(index < this.items.size()) {
            int previous = this.selectedIndex;
            this.selectedIndex = index;
            ((ListItem)this.items.elementAt(this.selectedIndex)).onHide();
            if(this.listener != null) {
               this.listener.onSelectionChanged(index);
            }

            if(this.needsScroll) {
               int offset = 0;

               for(int idx = 0; idx < index; ++idx) {
                  offset += ((ListItem5)this.items.elementAt(idx)).getHeight();
               }

               int itemHeight = ((ListItem5)this.items.elementAt(index)).getHeight();
               if(itemHeight > this.height) {
                  itemHeight = this.height;
               }

               // Moving down or staying put targets the row's bottom edge, with its height capped
               // at the view height; moving up targets its top. E.g. 30 pixels of rows above and a
               // 50 row give 80 or 30.
               if(previous <= this.selectedIndex) {
                  offset += itemHeight;
               }

               this.startScroll(offset);
            }
         }

         return;
      }

      this.selectedIndex = -1;
   }

   /**
    * The selected row gets onTick on every update, so selectedIndex must be valid whenever items
    * is not empty.
    */
   public final void update(long time) {
      super.update(time);
      if(this.items != null && this.items.size() != 0) {
         ((ListItem)this.items.elementAt(this.selectedIndex)).onTick(time);
      }

   }
}
