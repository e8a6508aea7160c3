/*
 * Keeps the open conversations as ChatContact rows in a ScrollList2 held by one shared instance,
 * which lives until clearInstance drops it along with every row. Other code adds, looks up,
 * renames and removes rows by chat kind and id, and each add or remove lays the list out again.
 * Selecting a row clears its flag, sets the chat screen's back target and picks the matching entry
 * in that screen's room list before switching to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.ChatList;
import vn.com.garvador.bigone.GameApp;

/**
 * The open chats: one ChatContact row per conversation of the chat screen; FIRE shows that
 * conversation.
 */
public final class ChatListScreen extends BaseScreen {

    private static ChatListScreen instance;

    private ScrollList2 chatList;

    public ChatListScreen() {
        screenId = 50;
        // The list starts at y 21, below the title, and takes the screen height less 41 pixels.
        chatList = new ScrollList2(getScreenWidth(), getScreenHeight() - 41, 20, GameApp.gameCanvas);
        // The selected row is leftMargin + 2 high but never less than 50: a leftMargin of 30 gives
        // 50, one of 60 gives 62.
        chatList.setSelectedHeight(AppResources.leftMargin + 2 < 50 ? 50 : AppResources.leftMargin + 2);
        chatList.setPosition(0, 21);
        setTitle("Danh s\u00e1ch chat");
        setHandler(chatList);
    }

    /**
     * Built on first use; after clearInstance the next call makes a fresh, empty list.
     */
    public static ChatListScreen getInstance() {
        if (instance == null) {
            instance = new ChatListScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * The list is painted before paintAll, the overlay and the soft keys, so those stay on top of
     * it.
     */
    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        chatList.paint(g);
        paintAll(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            setSoftKeysWithCenter(-1, 1, 1, "", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void onSelect() {
        ChatContact contact = (ChatContact) chatList.getSelectedItem();
        if (contact == null) {
            return;
        }
        // The row's flag is cleared as its conversation is opened.
        contact.setFlagged(0);
        ChatScreen chatScreen = ChatScreen.getInstance();
        // Back from the chat returns here, unless this list was opened from the chat itself.
        if (currentScreen() != chatScreen) {
            chatScreen.pushScreen(this);
        } else {
            chatScreen.pushScreen(ChatLoginScreen.getInstance());
        }
        // The chat screen shows the room-list entry with the row's kind and id, so the chosen
        // conversation is the one displayed.
        chatScreen.getRoomList().selectEntry(contact.getKind(), contact.getId());
        GameApp.changeScreen(chatScreen, 1);
    }

    public final ScrollList2 getChatList() {
        return chatList;
    }

    public final void addChat(ChatList chat) {
        // No duplicate check: adding the same chat twice gives two rows, and find then only ever
        // reaches the first.
        chatList.getItems().addElement(new ChatContact(chat));
        chatList.layout();
    }

    /**
     * The row of a conversation: same chat type and id.
     */
    public final ChatContact findChat(ChatList chat) {
        if (chat == null) {
            return null;
        }
        return find(chat.getType(), chat.getId());
    }

    public final void removeChat(ChatList chat) {
        ChatContact contact = findChat(chat);
        // A chat with no row, or a null chat, leaves the list untouched.
        if (contact != null) {
            chatList.getItems().removeElement(contact);
            chatList.layout();
        }
    }

    /**
     * A room chat that moved to another room keeps its row: the row found under the old id takes
     * the chat's new id and name.
     */
    public final void updateChat(byte type, int oldId, String oldName, ChatList chat) {
        ChatContact contact = find(type, oldId);
        if (contact != null) {
            contact.setId(chat.getId());
            contact.setDisplayName(chat.getName());
        }
    }

    /**
     * Linear search that returns the first row whose kind and id both match, or null.
     */
    private ChatContact find(int type, int id) {
        int size = chatList.getItems().size();
        for (int i = 0; i < size; i++) {
            ChatContact contact = (ChatContact) chatList.getItems().elementAt(i);
            if (contact.getKind() == type && contact.getId() == id) {
                return contact;
            }
        }
        return null;
    }
}
