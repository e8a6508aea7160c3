/*
 * A one-line selector that steps through labelled options, each a TaggedValue holding an id and a
 * label. Key 223 steps back and keys 224 and -203 step forward, both wrapping at the ends. A touch
 * in the left third of the bar steps back, and a touch in the middle or right third steps forward.
 * Every step sets changed, which stays set until clearChanged, so callers poll isChanged. Drawing
 * shows the background, the current label and both arrows, and only while the bar is active.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

/** Thanh chuyển qua lại giữa các giá trị khác nhau. */
public final class SwitchBar extends Widget
{
    private Vector options;
    private int selected;

    /** Có đổi giá trị không. */
    private boolean changed;

    public SwitchBar(int width, int dummy)
    {
        this.width = width;
        height = 18;
        enabled = true;
        finished = true;
        // selected starts at -1, so an index must be set (or next called) before painting or
        // getSelectedId reads the option.
        selected = -1;
        options = new Vector();
        changed = false;
    }

    public void clear()
    {
        options.removeAllElements();
    }

    public void addOption(int id, String label)
    {
        TaggedValue opt = new TaggedValue(this, id, label);
        options.addElement(opt);
    }

    public void setSelectedIndex(int index)
    {
        selected = index;
    }

    public void next()
    {
        // Wraps: with 3 options, 2 becomes 0; from the initial -1 it becomes 0.
        selected++;
        if (selected == options.size())
            selected = 0;
        changed = true;
    }

    public int getSelectedIndex()
    {
        return selected;
    }

    public int getSelectedId()
    {
        return TaggedValue.getId((TaggedValue)options.elementAt(selected));
    }

    public int getCount()
    {
        return options.size();
    }

    private void drawBar(Graphics g, int cx, int y, int anchor, boolean disabled)
    {
        if (!active) return;
        int dx = cx;
        int dy = y;

        // These are the MIDP Graphics anchor bits: HCENTER 1, RIGHT 8, VCENTER 2 and BOTTOM 32.
        // The adjusted dx and dy place the label and the arrows' vertical position, while the
        // background and the arrows' x come from cx and y.
        if ((anchor & 0x1) > 0)
            dx = cx - (width >> 1);
        else if ((anchor & 0x8) > 0)
            dx = cx - width;

        if ((anchor & 0x2) > 0)
            dy = y - (height >> 1);
        else if ((anchor & 0x20) > 0)
            dy = y - height;

        // The last parameter picks one of two background images; both paint methods pass the
        // visible flag.
        if (!disabled)
            ByteUtils.drawTiled(g, cx, y, ImageCache2.getInstance().getImage(25), width, 3, 3);
        else
            ByteUtils.drawTiled(g, cx, y, ImageCache2.getInstance().getImage(27), width, 3, 3);

        GameApp.blackFont.drawString(g, TaggedValue.getLabel((TaggedValue)options.elementAt(selected)),
            dx + (width >> 1), dy + (height >> 1), 3);
        g.drawImage(ImageCache2.getInstance().getImage(35), cx + 1, dy + (height >> 1), 6);
        g.drawImage(ImageCache2.getInstance().getImage(34), cx + width - 1, dy + (height >> 1), 10);
    }

    public void paint(Graphics g)
    {
        drawBar(g, x, y, anchor, visible);
    }

    public void paint(Graphics g, int paddingX, int paddingY)
    {
        drawBar(g, x + paddingX, y + paddingY, anchor, visible);
    }

    public void setActive(boolean active)
    {
        this.active = active;
        // Activity, enabled and finished move together, and an inactive bar draws nothing.
        super.enabled = active;
        super.finished = active;
    }

    public boolean onKey(int key)
    {
        if (key == 223)
        {
            // Key 223 -> previous option
            selected--;
            // With 3 options, stepping back from 0 gives 2.
            if (selected < 0)
                selected = options.size() - 1;
            changed = true;
            GameApp.resetRepaintTimer();
            return true;
        }
        if (key == -203 || key == 224)
        {
            // Key 224 / -203 -> next option
            next();
            GameApp.resetRepaintTimer();
            return true;
        }
        return false;
    }

    public int findItemAt(int ptX, int ptY)
    {
        // The bar is split into three equal widths starting at x, with the top at y + anchor; a
        // hit returns 0 and a miss returns -1.
        int regionW = width / 3;
        int regionH = height;
        int cy = y + anchor;
        if (ByteUtils.pointInRect(ptX, ptY, x, cy, regionW, regionH))
        {
            // Touch in region 1 -> previous option
            onKey(223);
            return 0;
        }
        if (ByteUtils.pointInRect(ptX, ptY, x + width / 3, cy, width / 3, regionH))
        {
            // Touch in region 2 -> next option
            onKey(-203);
            return 0;
        }
        if (ByteUtils.pointInRect(ptX, ptY, x + width * 2 / 3, cy, width / 3, regionH))
        {
            // Touch in region 3 -> next option
            onKey(224);
            return 0;
        }
        return -1;
    }

    public void clearChanged(boolean flag)
    {
        // The argument is ignored; the flag is always cleared.
        changed = false;
    }

    public boolean isChanged()
    {
        return changed;
    }

    public void selectIndex(int index)
    {
        selected = index;
    }
}
