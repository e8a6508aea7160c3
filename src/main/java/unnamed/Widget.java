/*
 * Base class for UI elements, holding position, size, anchor and state flags, with empty hooks for
 * painting, keys and touch that subclasses override. update and flush work as a pair: update
 * counts down a repaint period and sets repaintPending, then flush asks the canvas to repaint only
 * the widget's rectangle, shifted by the given origin.
 */
package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;

public class Widget {
    protected boolean visible;
    protected boolean enabled;
    protected boolean finished;
    protected int x = 0;
    protected int y = 0;
    protected int width;
    protected int height;
    /**
     * 20 is TOP | LEFT in the Graphics anchor constants.
     */
    protected int anchor = 20;
    protected boolean active = true;
    protected boolean focusable = true;
    private String tag = "";
    protected CanvasPlus canvas = null;
    private int countdown = 0;
    /**
     * Interval between repaint requests, in the units of update's elapsed argument; 0 turns the
     * timer off.
     */
    protected int period = 0;
    protected boolean repaintPending = false;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setPositionAnchor(int x, int y, int anchor) {
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void paint(Graphics g) {
    }

    public void paint(Graphics g, int x, int y) {
    }

    public void update(long elapsed) {
        if (this.period == 0) {
            return;
        }
        // The countdown may go negative, and the next call then restarts it: with period 500 and
        // 200 per call it reads 500, 300, 100, -100 and flags a repaint on every fourth call.
        if (this.countdown > 0) {
            this.countdown = (int)((long)this.countdown - elapsed);
            return;
        }
        this.countdown = this.period;
        this.repaintPending = true;
    }

    public boolean onKey(int key) {
        return false;
    }

    public void hide() {
    }

    public boolean isChanged() {
        return false;
    }

    public void clearChanged(boolean flag) {
    }

    public void onTouch(int x, int y) {
    }

    public int findItemAt(int x, int y) {
        return -1;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void flush(int ox, int oy) {
        if (this.repaintPending) {
            // A canvas must be set before a pending repaint is flushed; the offset moves only the
            // position, not the size.
            this.canvas.repaint(this.x + ox, this.y + oy, this.width, this.height);
            this.repaintPending = false;
        }
    }

    public final void setCanvas(CanvasPlus canvas) {
        this.canvas = canvas;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void finish() {
        this.finished = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Making a widget focusable also enables it, and clearing it disables it.
     */
    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
        this.enabled = focusable;
    }
}
