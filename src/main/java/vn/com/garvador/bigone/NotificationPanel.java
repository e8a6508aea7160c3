/*
 * Shows short timed messages in a filled speech bubble with a border and a pointer tail.
 * addMessage appends a message and rebuildText joins all messages, one per line, into the base
 * text box, after which updateSize sets the bubble's height and width from the wrapped lines.
 * update counts durations down and drops expired messages, while removeMarked and clearMessages
 * remove them on demand; each path rebuilds the text so the drawn lines match the list.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.TextBox2;
import unnamed.TextEntry;

public final class NotificationPanel extends TextBox2 {
    private int width2;
    private int borderColor;
    private int fillColor;
    private Vector messages;

    public NotificationPanel(int style) {
        super(120, 20, 17, GameApp.blackFont);
        // Both colours are passed to Graphics.setColor as packed RGB values.
        borderColor = 3158064;
        fillColor = 14725248;
        padding = 4;
        topMargin = 1;
        width2 = 0;
        messages = new Vector();
    }

    public final void paintLines(Graphics g, int x, int y, int anchor) {
        int x2;
        int top;

        if (lines.size() == 0) {
            return;
        }

        // Bits 2 and 32 are the VCENTER and BOTTOM anchors of MIDP Graphics, so y is moved to the
        // bubble's top; x is always treated as its horizontal centre.
        if ((anchor & 2) > 0) {
            y -= height >> 1;
        } else if ((anchor & 32) > 0) {
            y -= height;
        }

        top = y;
        x2 = x - (width2 >> 1);
        g.setColor(fillColor);
        g.fillRect(x2, y, width2, height);
        y += topMargin;

        for (anchor = 0; anchor < lines.size(); ++anchor) {
            TextEntry l = (TextEntry)lines.elementAt(anchor);
            y += (font.getHeight() >> 1);
            if (!encodedText) {
                // Addition binds before the shift, so the text centre is x2 + (padding + width2) /
                // 2; with width2 60 and padding 4 that is x2 + 32.
                font.drawString(g, l.text, x2 + (padding + width2 >> 1), y, 3);
            } else {
                font.drawStringWithIcons(g, l.text, x2 + (padding + width2 >> 1), y, 3);
            }
            y += (font.getHeight() >> 1);
            y += lineSpacing;
        }

        g.setColor(borderColor);
        g.drawRect(x2, top, width2 - 1, height - 1);
        g.setColor(fillColor);
        // After the loop y sits just below the last line plus its spacing; the tail starts two
        // pixels higher so it overlaps the bubble's edge.
        y -= 2;
        if (width2 > 10) {
            x2 = x - 5;
        } else {
            x2 += 5;
        }

        // pointer tail below the bubble
        g.fillTriangle(x2, y, x2 + 6, y, x2, y + 8);
        g.setColor(borderColor);
        g.drawLine(x2, y + 1, x2, y + 8);
        g.drawLine(x2 + 6, y + 1, x2, y + 8);
    }

    private void updateSize() {
        int i;
        TextEntry l;

        if ((i = lines.size()) > 0) {
            // Height is kept unchanged when there are no lines; with 2 lines, font height 12,
            // spacing 2 and top margin 1 it is 1 + 2 × 14 = 29.
            this.height = topMargin + i * (lineSpacing + font.getHeight());
        }

        // Width starts at a 20-pixel minimum and grows to the widest line's resolvedId plus
        // padding.
        width2 = 20;
        for (i = 0; i < lines.size(); i += 1) {
            if (width2 < padding + (l = (TextEntry)lines.elementAt(i)).resolvedId) {
                width2 = padding + l.resolvedId;
            }
        }

    }

    public final void addMessage(String message, int duration) {
        messages.addElement(new MessageEntry(this, message, duration));
        rebuildText();
    }

    private void rebuildText() {
        String s;
        int i;

        // Each message is followed by a newline, and an empty list yields an empty string.
        for (s = "", i = 0; i < messages.size(); i += 1)
            s += ((MessageEntry)messages.elementAt(i)).text + "\n";

        setText(s);
        updateSize();
    }

    public final void removeMarked(int mark) {
        MessageEntry message;

        // The index advances only when a message is kept, because removal shifts the later ones
        // down; messages of type 1 are removed.
        for (int i = 0; i < messages.size();)
            if ((message = (MessageEntry)messages
                .elementAt(i)).type == 1)
                messages.removeElement(message);
            else
                i += 1;

        rebuildText();
    }

    public final void clearMessages() {
        messages.removeAllElements();
        rebuildText();
    }

    /**
     * Counts down each message's duration by dt. A message is dropped on the first update after
     * its time reaches zero or below, and the text is rebuilt only when something was removed.
     */
    public final void update(long dt) {
        boolean shouldUpdate;

        shouldUpdate = false;
        int i = 0;
        MessageEntry message;

        while (i < messages.size()) {
            if ((message = (MessageEntry)messages
                .elementAt(i)).duration > 0) {
                // The countdown comes before the check, so a 100 ms message updated with dt 60
                // holds 40 and then -20, and goes on the third update.
                message.duration = (int)(message.duration - dt);
                i += 1;
            } else {
                messages.removeElementAt(i);
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            rebuildText();
        }
    }
}
