/*
 * Draws a modal box with a header strip and a frame one borderWidth wide, and lays out its
 * children by position in the widget list. Widget 0 is always the title label, followed by
 * rowCount label/value pairs and then two CheckBox widgets. layoutRows sizes and centres the box
 * from the screen size and places children by index. paint clips to the box and draws only
 * children that overlap it after scrollStart. configure must run before layoutRows: rowHeight,
 * rowGap, extraHeight and buttonWidth stay 0 until it does. Opening and closing set the owner's
 * popup flag.
 */
package vn.com.garvador.bigone;

import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;

import unnamed.CheckBox;
import unnamed.Form2;
import unnamed.MultiTapTextField;
import unnamed.TextLabel;
import unnamed.Widget;

/**
 * Popup form with a title header, label/value rows and two buttons at the bottom.
 */
public final class PopupForm
        extends Form2 {
    private BaseScreen owner;
    private int scrollRange;
    /**
     * Passed to the owner as a soft-key argument in layout; -1 until setIndex changes it.
     */
    private int index = -1;
    private int padding = 10;
    private TextLabel titleLabel;
    private int headerColor = 0x0B4687;
    private int backgroundColor = 0xCFE1E5;
    private int frameColor = 0xFFFFFF;
    private int borderWidth = 1;
    private short headerHeight = 20;
    private short rowHeight;
    private short valueWidth;
    private short extraHeight;
    private short labelWidth;
    private short rowGap;
    private short buttonWidth;
    /**
     * Only ever grows, across every layoutRows call; a later, narrower label set keeps the earlier
     * width.
     */
    private short labelColumnWidth = 0;

    public PopupForm(int left, int top, int width, int height, CanvasPlus canvas, BaseScreen owner) {
        super(width, height, canvas);
        // The box starts at 0,0; layoutRows computes the real position.
        x = 0;
        y = 0;
        this.owner = owner;

        titleLabel = new TextLabel("", GameApp.boldBlackFont);
        // Added first so it is widget 0; the loops that start at index 1 skip it.
        add(titleLabel);
    }

    public final void layout() {
        // Layout here only pushes the popup's soft keys to the owner; children are placed by
        // layoutRows.
        owner.setSoftKeys(-1, index, "", "\u0110\u00f3ng");
    }

    public final void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);

        g.setColor(headerColor);
        g.fillRect(x, y, width, headerHeight);

        g.setColor(frameColor);
        // The four frame strips lie outside the box; the bottom strip spans width + 2 *
        // borderWidth to cover both lower corners.
        g.fillRect(x - borderWidth, y - borderWidth, borderWidth, height + borderWidth);
        g.fillRect(x - borderWidth, y - borderWidth, width + borderWidth, borderWidth);
        g.fillRect(x + width, y - borderWidth, borderWidth, borderWidth + height);
        g.fillRect(x - borderWidth, y + height, width + 2 * borderWidth, borderWidth);

        // The caller's clip is saved and restored after drawing so later drawing by the owner is
        // not confined to the box.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, width, height);

        int count = widgets.size();
        titleLabel.paint(g, x, y + scrollStart);

        for (int i = 1; i < count; i++) {
            Widget widget;
            // A child is drawn only if its top is above the box bottom and its bottom is below the
            // box top. With scrollStart -30, a child at y 20 and height 18 ends at 8 and is drawn;
            // one at y 10 ends at -2 and is skipped.
            if (((widget = (Widget) widgets.elementAt(i)).getY() + scrollStart < height) && (widget.getY() + scrollStart + widget.getHeight() > 0))
                ((Widget) widgets.elementAt(i)).paint(g, x, y + scrollStart);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void resetInputs() {
        int count = widgets.size();
        // Clears each text field after the title; other widget types are left as they are.
        for (int i = 1; i < count; i++) {
            Widget widget;
            if ((widget = (Widget) widgets.elementAt(i)) instanceof MultiTapTextField) {
                ((MultiTapTextField) widget).clear();
            }
        }
    }

    public final void setTitle(String title) {
        titleLabel.setText(title);
        // Subtraction binds before the shift, so x is (width - labelWidth) / 2: width 150 and
        // label 50 give 50. Anchor 20 is Graphics.TOP | LEFT.
        titleLabel.setPositionAnchor(width - titleLabel.getWidth() >> 1, 2, 20);
    }

    public final Widget findWidgetByTag(String tag) {
        int count = widgets.size();
        // Returns the first match, title included, or null when no tag matches.
        for (int i = 0; i < count; i++) {
            Widget widget;
            if ((widget = (Widget) widgets.elementAt(i)).getTag().equals(tag)) {
                return widget;
            }
        }
        return null;
    }

    public final void openPopup() {
        owner.setPopupOpen(true);
        owner.refreshSoftKeys();
    }

    public final void closePopup() {
        owner.setPopupOpen(false);
        owner.refreshSoftKeys();
    }

    public final boolean onKey(int key) {
        // The form gets the key first; only unhandled keys reach the two close codes. -203 calls
        // onResume instead of refreshing soft keys.
        if (super.onKey(key)) {
            return true;
        }
        switch (key) {
            case -202:
                closePopup();
                return true;
            case -203:
                owner.setPopupOpen(false);
                owner.onResume();
                return true;
            default:
                return false;
        }
    }

    public final void setOwner(BaseScreen owner) {
        this.owner = owner;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }

    public final int getScrollRange() {
        return scrollRange;
    }

    public final void setScrollRange(int range) {
        scrollRange = range;
    }

    public final void configure(int v1, int v2, int v3, int v4, int v5, int v6) {
        // Fixed metrics read by layoutRows.
        rowGap = 5;
        rowHeight = 20;
        labelWidth = 0;
        valueWidth = 0;
        extraHeight = 24;
        buttonWidth = 8;
    }

    /**
     * Expects widgets ordered as title, rowCount pairs of TextLabel and value widget, then two
     * CheckBox; another order makes the casts throw ClassCastException.
     */
    public final void layoutRows(int screenHeight, int screenWidth, byte rowCount, byte extraRows) {
        int count = widgets.size();

        int i;
        Widget child;
        for (i = 1; i < count; i++) {
            if ((child = (Widget) widgets.elementAt(i)) instanceof TextLabel)
                if (labelColumnWidth < child.getWidth())
                    labelColumnWidth = (short) child.getWidth();
        }

        short widestLabel = labelColumnWidth;
        // With rowCount 3: 20 + 20 + 60 + 24 + 2 + 8 = 134, counting one pixel for each gap
        // between rows.
        int totalHeight = headerHeight + 2 * padding + rowCount * rowHeight + 1 * extraHeight + (rowCount > 0 ? rowCount - 1 : 0) + 1 * buttonWidth;
        // Keeps 30 pixels free above and below: screen height 320 gives at most 260.
        int maxHeight = screenHeight - 2 * (20 + padding);
        int maxWidth = screenWidth - 2 * rowGap;

        height = totalHeight < maxHeight ? totalHeight : maxHeight;
        // Centred in the screen height less 20: (320 - 134 - 20) >> 1 = 83.
        y = screenHeight - height - 20 >> 1;

        // Width is 1.5 times height, capped at screen width less 2 * rowGap: 3 * 134 >> 1 = 201;
        // on a 240-wide screen the cap is 230, so x = 19.
        int preferredWidth = 3 * height >> 1;
        width = preferredWidth < maxWidth ? preferredWidth : maxWidth;
        x = screenWidth - width >> 1;

        // With width 201 and widest label 60, valueWidth = 201 - 60 - 20 = 121.
        valueWidth = (short) (width - labelColumnWidth - 2 * padding);
        // labelWidth sizes the two checkboxes: (201 - 8 - 30) / 2 = 81. It is capped at
        // valueWidth, and widened when narrower than the label column.
        labelWidth = (short) ((width - buttonWidth - 2 * (padding + rowGap)) / 2);
        if (labelWidth > valueWidth) labelWidth = valueWidth;
        if (labelWidth < labelColumnWidth)
            labelWidth = (short) ((width - buttonWidth - 2 * rowGap) / 2);

        int startY = padding + headerHeight;
        // Row i starts at y 30 + i * 25, giving 30, 55 and 80 for three rows; values start right
        // after the label column.
        for (i = 0; i < rowCount; i++) {
            (child = (TextLabel) widgets.elementAt(i * 2 + 1)).setPosition(padding, startY + i * (rowHeight + rowGap));
            child.setWidth(labelColumnWidth);

            (child = (Widget) widgets.elementAt(i * 2 + 2)).setPosition(padding + labelColumnWidth, startY + i * (rowHeight + rowGap));
            child.setWidth(valueWidth);
        }

        // Centres both checkboxes with a buttonWidth gap: (201 - 162 - 8) / 2 = 15, so they sit at
        // x 15 and 104, both at y 108 for three rows.
        int buttonStart = (width - 2 * labelWidth - buttonWidth) / 2;
        (child = (CheckBox) widgets.elementAt(rowCount * 2 + 1)).setPosition(buttonStart, startY + rowCount * (rowHeight + rowGap) + buttonWidth - rowGap);
        child.setWidth(labelWidth);

        (child = (CheckBox) widgets.elementAt(rowCount * 2 + 2)).setPosition(buttonStart + labelWidth + buttonWidth, startY + rowCount * (rowHeight + rowGap) + buttonWidth - rowGap);
        child.setWidth(labelWidth);
    }
}
