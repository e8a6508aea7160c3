package vn.com.garvador.bigone;

import java.util.Vector;

import unnamed.ScrollList;

/**
 * ChatList - Chat message list widget.
 *
 * Extends ScrollList. Each chat message is stored as a MenuItem whose text is
 * the truncated content + 2 spaces + the time string.
 * 100 max items, auto-removes oldest on overflow.
 */
public final class ChatList extends ScrollList {

    public ChatList(int x, int y) {
        super(x, y, GameApp.gameCanvas);
        // The list begins with no selection (-1). addMessage selects index 0 on the first message.
        this.items = new Vector();
        this.selectedIndex = -1;
        this.displayCount = 20;
        this.topIndex = 0;
        this.scrollOffsetK = 0;
    }

    /**
     * Add chat message to list.
     * @param context Text passed to the MenuItem
     * @param color Value stored as the item's id
     * @param content Text shown before the time, truncated to fit
     * @param pos Unused
     * @param time Text appended after two spaces
     */
    public final void addMessage(String context, int color, String content, byte pos, String time) {
        MenuItem item = new MenuItem(context, GameApp.gameCanvas.getWidth() - 2);
        item.id = color;

        // Format: truncated content + "  " (2 spaces) + time
        int maxNameWidth = GameApp.gameCanvas.getWidth() - 2 - 8 - GameApp.blackFont.stringWidth(time);
        String truncatedSender = GameApp.blackFont.truncate(content, maxNameWidth);
        item.text = new StringBuffer().append(truncatedSender).append("  ").append(time).toString();

        this.items.addElement(item);

        // Update total height
        this.totalHeight += item.getHeight();
        this.updateHeight(this.totalHeight);

        // Auto-remove oldest if exceeding 100 messages
        if (this.items.size() > 100) {
            MenuItem oldItem = (MenuItem) this.items.elementAt(0);
            int oldHeight = oldItem.getHeight();
            this.totalHeight -= oldHeight;
            this.scrollOffset += oldHeight;
            this.updateHeight(this.totalHeight);
            this.items.removeElementAt(0);
            // Shift selected index to follow the removal
            this.selectedIndex--;
            if (this.selectedIndex > this.items.size() - 1) {
                this.selectedIndex = this.items.size() - 1;
            }
        }

        // Initialize selection on first message
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        } else if (this.selectedIndex == this.items.size() - 2) {
            // Selection was on the previous last item: follow the new one
            this.focusFirst(true);
        }

        // Reset repaint timer to trigger refresh
        GameApp.resetRepaintTimer();
    }

    /**
     * Clear all chat messages.
     */
    public final void clearMessages() {
        this.items.removeAllElements();
        // scrollPosition is reset here, but scrollOffset is not.
        this.scrollPosition = 0;
        this.totalHeight = 0;
        this.selectedIndex = -1;
    }
}
