package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.ScrollList;

/**
 * ChatList - Chat message list widget.
 *
 * Extends ScrollList. Each chat message is stored as a MenuItem whose text is
 * the truncated content + 2 spaces + the time string.
 * 100 max items, auto-removes oldest on overflow.
 */
public final class ChatList extends ScrollList {

    // The conversation this list shows in the chat screen: its chat type (1 private, 3 and 8 rooms,
    // 5 yahoo), id, name, position, state, avatar and room subtitle.
    private int type;
    private int id;
    private String name = "";
    private int index;
    private int status;
    private int avatarId = -1;
    private Image icon;
    private String subtitle;

    public ChatList(int x, int y) {
        super(x, y, GameApp.gameCanvas);
        // The list begins with no selection (-1). addMessage selects index 0 on the first message.
        this.items = new Vector();
        this.selectedIndex = -1;
        this.visibleCount = 20;
        this.firstVisible = 0;
        this.scrollFrom = 0;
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
        item.name = content;

        // Format: truncated content + "  " (2 spaces) + time
        int maxNameWidth = GameApp.gameCanvas.getWidth() - 2 - 8 - GameApp.blackFont.stringWidth(time);
        String truncatedSender = GameApp.blackFont.truncate(content, maxNameWidth);
        item.text = new StringBuffer().append(truncatedSender).append("  ").append(time).toString();

        this.items.addElement(item);

        // Update total height
        this.setMinScroll(this.minScroll + item.getHeight());

        // Auto-remove oldest if exceeding 100 messages
        if (this.items.size() > 100) {
            MenuItem oldItem = (MenuItem) this.items.elementAt(0);
            int oldHeight = oldItem.getHeight();
            this.scrollStart += oldHeight;
            this.setMinScroll(this.minScroll - oldHeight);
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
        // The scroll target is reset here, but the shown offset is not.
        this.scrollPos = 0;
        this.minScroll = 0;
        this.selectedIndex = -1;
    }

    /**
     * Adds a line with no sender id (private and yahoo chats).
     */
    public final void addMessage(String name, String text, String time) {
        addMessage(text, -1, name, (byte) 0, time);
    }

    /**
     * The player the chat menu acts on: the other side of a private chat, or in a room the sender
     * of the selected line; null with no line selected.
     */
    public final ContactEntry getContact() {
        ContactEntry contact = new ContactEntry();
        if (this.type == 1) {
            contact.id = this.id;
            contact.name = this.name;
            contact.status = (byte) this.status;
            contact.mailThumbnailId = this.avatarId;
            return contact;
        }
        if (this.selectedIndex < 0) {
            return null;
        }
        MenuItem item = (MenuItem) this.items.elementAt(this.selectedIndex);
        contact.id = item.id;
        contact.name = item.name;
        return contact;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getAvatarId() {
        return this.avatarId;
    }

    public final void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public final Image getIcon() {
        return this.icon;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
