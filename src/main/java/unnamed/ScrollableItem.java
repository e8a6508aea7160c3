/*
 * Serves as the base widget for content taller than its box. scrollPos is the target offset and
 * scrollStart the drawn offset, which update moves toward scrollPos over 300 ms. needsScroll is
 * true only when the box height is below minScroll, which acts as the content height. Touch moves
 * drag the target by the pointer's vertical change, clamped to the content, and startScroll brings
 * a given offset into view.
 */
package unnamed;

import vn.com.garvador.bigone.GameApp;

public class ScrollableItem extends Widget {

    protected int minScroll;
    protected boolean needsScroll;
    protected int scrollStart;
    protected int scrollFrom;
    protected int scrollPos;
    protected int dragOrigin;
    protected int dragStart;
    protected boolean dragging = false;
    protected int animTime;

    protected ScrollableItem(int w, int h) {
        width = w;
        height = h;
        needsScroll = false;
        scrollStart = 0;
        scrollPos = 0;
        scrollFrom = 0;
        dragOrigin = 0;
        dragStart = 0;
    }

    public final void setHeight(int h) {
        height = h;
        // needsScroll is recomputed here and in setMinScroll, so either may be called first.
        if (height < minScroll) {
            needsScroll = true;
        } else {
            needsScroll = false;
        }
    }

    public int getHeight() {
        return height;
    }

    public final void setMinScroll(int h) {
        minScroll = h;
        if (height < minScroll) {
            needsScroll = true;
        } else {
            needsScroll = false;
        }
    }

    /**
     * For example, with height 100, scrollStart 0 and offsetY 130, scrollPos becomes -30, which
     * puts offset 130 at the bottom edge. dragging is set only when the view reaches the end of
     * the content, and then only if the target is 0 or nearer 0 than the current offset.
     */
    public final void startScroll(int offsetY) {
        if (height < offsetY + scrollStart) {
            scrollPos = height - offsetY;
        } else if (offsetY + scrollStart < 0) {
            scrollPos = -offsetY;
        }
        scrollFrom = scrollStart;
        if (height - scrollStart >= minScroll) {
            if (Math.abs(scrollFrom) <= Math.abs(scrollPos) && scrollPos != 0) {
                dragging = false;
            } else {
                dragging = true;
            }
        } else {
            dragging = false;
        }
        animTime = 300;
    }

    protected final void dragBy(int dy) {
        scrollFrom = scrollStart;
        scrollPos += dy;
        // scrollPos is kept within [height - minScroll, 0]; for example, height 100 and minScroll
        // 250 allow -150 to 0.
        if (scrollPos > 0) {
            scrollPos = 0;
        }
        if (scrollPos < -minScroll + height) {
            scrollPos = -minScroll + height;
        }
        if (height - scrollStart >= minScroll) {
            if (Math.abs(scrollFrom) <= Math.abs(scrollPos)) {
                dragging = true;
            } else {
                dragging = false;
            }
        } else {
            dragging = false;
        }
        animTime = 300;
    }

    public void layout() {
    }

    public void update(long v) {
        super.update(v);
        // The easing runs only when needsScroll is true and a 300 ms animation is under way.
        if (needsScroll && animTime > 0) {
            animTime -= v;
            if (animTime < 0) {
                animTime = 0;
            }
            // This is a straight-line ease; for example, with scrollFrom 0, scrollPos -60 and 150
            // ms left, scrollStart = -60 + 60*150/300 = -30.
            scrollStart = scrollPos + ((scrollFrom - scrollPos) * animTime) / 300;
            GameApp.resetRepaintTimer();
        }
    }

    public int findItemAt(int wx, int wy) {
        return ((ByteUtils.pointInRect(wx, wy, x, y, width, height)) ? 0 : -1);
    }

    public void onTouch(int px, int py) {
        if (ByteUtils.pointInRect(px, py, x, y, width, height) && needsScroll) {
            // GameApp.lastY still holds the previous pointer position here (GameCanvas sets it
            // after this call), so each move scrolls by its own distance.
            dragBy(py - GameApp.lastY);
            GameApp.resetRepaintTimer();
        }
    }

    public final boolean isDragging() {
        return dragging;
    }

    /**
     * The argument is ignored, and the flag is always cleared.
     */
    public final void cancelDrag(boolean value) {
        dragging = false;
    }
}
