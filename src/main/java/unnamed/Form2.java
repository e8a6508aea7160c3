package unnamed;

import com.alcatelonetouchx.CanvasPlus;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;

/**
 * Scrolling form of widgets placed relative to its top-left corner. One enabled widget at a time
 * holds the focus (its visible flag); keys go to it first, and 221/222 move the focus up and down.
 */
public class Form2 extends ScrollableItem implements ScrollListener {
    protected Vector widgets = new Vector();
    /**
     * -1 means no widget has the focus.
     */
    private int focusIndex = -1;

    public Form2(int w, int h, CanvasPlus canvas) {
        super(w, h);
        this.canvas = canvas;
    }

    public final void add(Widget widget) {
        widgets.addElement(widget);
    }

    public final void clear() {
        widgets.removeAllElements();
        focusIndex = -1;
    }

    /**
     * Scrolls back to the top and focuses the first enabled widget.
     */
    public void layout() {
        scrollStart = 0;
        scrollFrom = 0;
        scrollPos = 0;
        focusFirst();
    }

    public final void focusFirst() {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            // Disabled widgets never take the focus. When none is enabled, the focus is cleared.
            if (((Widget) widgets.elementAt(i)).enabled) {
                setFocusIndex(i);
                return;
            }
        }
        setFocusIndex(-1);
    }

    public final void setFocus(Widget widget) {
        setFocusIndex(widgets.indexOf(widget));
    }

    /**
     * -1 leaves no widget focused; the new one is scrolled into view.
     */
    public final void setFocusIndex(int index) {
        // The old widget's flag is cleared first, so only one widget holds it.
        Widget widget = getFocused();
        if (widget != null) {
            widget.visible = false;
        }
        focusIndex = index;
        if ((widget = getFocused()) != null) {
            widget.visible = true;
            if (needsScroll) {
                // scrollStart is 0 or negative while scrolled. A widget above the view scrolls to
                // its top edge, any other to its bottom edge.
                startScroll(widget.y + scrollStart < 0 ? widget.y : widget.y + widget.height);
            }
        }
    }

    public final Widget getFocused() {
        return focusIndex < 0 || focusIndex >= widgets.size() ? null : (Widget) widgets.elementAt(focusIndex);
    }

    public final boolean isItemEnabled(int index) {
        return ((Widget) widgets.elementAt(index)).enabled;
    }

    public final boolean hasChanges() {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            if (((Widget) widgets.elementAt(i)).isChanged()) {
                return true;
            }
        }
        return false;
    }

    public final void clearChanges() {
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            ((Widget) widgets.elementAt(i)).clearChanged(false);
        }
    }

    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Clipping to the form's box keeps widgets that are scrolled out of it from drawing
        // outside it. The caller's clip is restored afterwards.
        g.clipRect(x, y, width, height);
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            ((Widget) widgets.elementAt(i)).paint(g, x, y + scrollStart);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The focused widget sees every key first; select (-203) toggles a check box or steps a switch
     * bar there, and the owning screen acts on it too. Past the last enabled widget in either
     * direction the content is scrolled by 30 pixels instead.
     */
    public boolean onKey(int key) {
        Widget focused = getFocused();
        if (focused != null && focused.onKey(key)) {
            return true;
        }
        // Any other key the focused widget did not take is reported as not handled.
        if (key != 221 && key != 222) {
            return false;
        }
        // 222 moves the focus down and 221 moves it up.
        int step = key == 222 ? 1 : -1;
        int count = widgets.size();
        int i = focusIndex + step;
        // Disabled widgets are skipped, as they are in focusFirst.
        while (i >= 0 && i < count && !((Widget) widgets.elementAt(i)).enabled) {
            i += step;
        }
        if (i >= 0 && i < count) {
            setFocusIndex(i);
        } else if (needsScroll) {
            // For example, 222 past the last enabled widget drags the content by -30.
            dragBy(-30 * step);
        }
        GameApp.resetRepaintTimer();
        // 221 and 222 count as handled even when nothing moved.
        return true;
    }

    /**
     * A touch on an enabled widget focuses it; only a touch on the widget already focused is
     * handed to it (a check box toggles, a switch bar steps) and returns its index. Otherwise -1.
     */
    public int findItemAt(int px, int py) {
        // A touch outside the form's box returns -1 without changing the focus.
        if (super.findItemAt(px, py) == -1) {
            return -1;
        }
        px -= x;
        // The point is moved into widget coordinates, with the same offset paint uses.
        py -= y + scrollStart;
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            Widget widget = (Widget) widgets.elementAt(i);
            if (widget.enabled && ByteUtils.pointInRect(px, py, widget.x, widget.y, widget.width, widget.height)) {
                // The first touch only focuses the widget; a second touch on it acts.
                if (i == focusIndex) {
                    widget.findItemAt(px, py);
                    return i;
                }
                setFocusIndex(i);
                GameApp.resetRepaintTimer();
                return -1;
            }
        }
        return -1;
    }

    public void update(long elapsed) {
        super.update(elapsed);
        int count = widgets.size();
        for (int i = 0; i < count; i++) {
            ((Widget) widgets.elementAt(i)).update(elapsed);
        }
    }
}
