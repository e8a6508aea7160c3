/*
 * Screen showing two tabbed room lists, a public list under tab id 3 and a player-created list
 * under tab id 8, which turns selections and menu picks into server messages or screen launches
 * through GameApp. getInstance creates one shared instance on first use, and clearInstance drops
 * it. Each tab change goes through onItemSelected: it reports the tab with message 3072, swaps the
 * soft-key menu between userMenu and roomMenu, and may start request 149. Room data arrives
 * through setListItems, keyed by tab id, and id lookups walk the same Vectors. Entering a created
 * room may first show a fee popup or a password prompt, whose text comes back in onTextSubmit
 * keyed by dialogId.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ListProvider;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerListItem;
import vn.com.garvador.bigone.RoomConfigScreen;

public final class ChatRoomScreen extends BaseScreen implements SelectionListener2, ContactListener, ListProvider {
    /**
     * Built by getInstance on first use; after clearInstance the next call builds a fresh screen.
     */
    private static ChatRoomScreen instance;
    private TabPanel tabs;
    private ScrollList2 roomList;
    private ScrollList2 ownRoomList;
    private boolean ready = false;
    /**
     * Only setJoined changes this; until it has been called, every switch to tab 8 starts request
     * 149.
     */
    private boolean joined = false;
    /**
     * Last tab id sent to the server; starts at 3, the public tab id, and is re-read from the tab
     * panel before each 3072 message.
     */
    private byte tabIndex = 3;
    /**
     * Menu shown while tab 8 is active; its item 15 is checked only when the selected created
     * room's albumId equals the current user's id.
     */
    private MenuList roomMenu;
    /**
     * Menu shown while tab 3 is active, and the one installed at construction.
     */
    private MenuList userMenu;

    public ChatRoomScreen() {
        this.screenId = 49;
        // The tab panel is 20 pixels shorter than the screen; each list is 41 pixels shorter and
        // placed at y 22, below the tab strip.
        this.tabs = new TabPanel(this.getScreenWidth(), this.getScreenHeight() - 20, GameApp.gameCanvas);
        this.tabs.setListener(this);
        this.roomList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 41, 40, GameApp.gameCanvas);
        // The selected public row is leftMargin + 2 tall but never under 50; e.g. leftMargin 40
        // gives 50, leftMargin 60 gives 62.
        this.roomList.setSelectedHeight(AppResources.leftMargin + 2 < 50 ? 50 : AppResources.leftMargin + 2);
        this.roomList.setPosition(0, 22);
        // The last argument is the id that the switches below compare getSelectedItemIndex
        // against, 3 here and 8 for the created-room tab.
        this.tabs.addItem("Phòng chat bigone", this.roomList, 3);
        this.ownRoomList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 41, 20, GameApp.gameCanvas);
        this.ownRoomList.setSelectedHeight(25);
        this.ownRoomList.setPosition(0, 22);
        // Only the created-room list reports selection changes here, through onSelectionChanged,
        // which keeps roomMenu item 15 in step with ownership.
        this.ownRoomList.setListener(this);
        this.tabs.addItem("Phòng chat tự tạo", this.ownRoomList, 8);
        // The item ids added here are the values onMenuItem switches on: 11 to 15 for roomMenu,
        // and 1, 9 and 4 for userMenu.
        this.roomMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.roomMenu.addItem(13, "Tạo phòng chat", false);
        this.roomMenu.addItem(11, "Danh sách người chơi", false);
        this.roomMenu.addItem(15, "Xóa phòng", false);
        this.roomMenu.addItem(12, "Cập nhật danh sách", false);
        this.roomMenu.addItem(14, "Tìm phòng", false);
        this.userMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.userMenu.addItem(1, "Danh sách người chơi", false);
        this.userMenu.addItem(9, "Cập nhật danh sách", false);
        this.userMenu.addItem(4, "Tìm phòng", false);
        this.menu = this.userMenu;
        PlayerListItem.addTitleBar(this);
        // Key input goes to the tab panel, which forwards moves to the active list.
        this.setHandler(this.tabs);
    }

    public static ChatRoomScreen getInstance() {
        if (instance == null) {
            instance = new ChatRoomScreen();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void resetState() {
        // The tab is re-read first so the message names the tab currently shown.
        this.tabIndex = (byte)this.tabs.getSelectedItemIndex();
        // Message 3072 carries the current tab id; the byte 1 here and in onItemSelected differs
        // from the 0 sent by onEnter.
        GameApp.gameSession.sendObjects((short)3072, new Object[]{new Integer(1), new Byte((byte)1), new Byte(this.tabIndex)});
        super.resetState();
    }

    public final void onEnter() {
        this.tabIndex = (byte)this.tabs.getSelectedItemIndex();
        // The same message as resetState, but with 0 in the second field.
        GameApp.gameSession.sendObjects((short)3072, new Object[]{new Integer(1), new Byte((byte)0), new Byte(this.tabIndex)});
    }

    public final void paintContent(Graphics graphics) {
        // Paint order sets stacking: background, title and tabs first, then list, editor and menu
        // layers, with soft keys drawn last on top.
        this.paintBackgroundCentered(graphics);
        this.paintTitle(graphics);
        this.tabs.paint(graphics);
        this.paintList(graphics);
        this.paintEditor(graphics);
        this.paintMenu(graphics);
        this.paintAll(graphics);
        this.paintActiveOverlay(graphics);
        this.paintSoftKeys(graphics);
    }

    public final void setListItems(Vector items, int tab) {
        // Tab ids other than 3 and 8 are ignored; layout after setItems selects the first row and
        // recomputes the scroll range.
        switch(tab) {
            case 3:
                this.roomList.setItems(items);
                this.roomList.layout();
                break;
            case 8:
                this.ownRoomList.setItems(items);
                this.ownRoomList.layout();
        }

    }

    /**
     * Returns null for any tab id other than 3 or 8.
     */
    public final ScrollList2 getListForTab(int tab) {
        switch(tab) {
            case 3:
                return this.roomList;
            case 8:
                return this.ownRoomList;
            default:
                return null;
        }
    }

    /**
     * For tabs 3 and 8 this never returns null, because ScrollList2.getItems creates an empty
     * Vector on demand; other ids give null.
     */
    public final Vector getItemsForTab(int tab) {
        switch(tab) {
            case 3:
                return this.roomList.getItems();
            case 8:
                return this.ownRoomList.getItems();
            default:
                return null;
        }
    }

    /**
     * Matches on getRoomId, not getId, and returns the first matching title, or null if nothing
     * matches.
     */
    public final String getItemNameById(byte tab, short id) {
        int index;
        switch(tab) {
            case 3:
                for(index = 0; index < this.roomList.getItems().size(); ++index) {
                    TopRoomEntry row;
                    if ((row = (TopRoomEntry)this.roomList.getItems().elementAt(index)).getRoomId() == id) {
                        return row.getTitle();
                    }
                }
            case 8:
                for(index = 0; index < this.ownRoomList.getItems().size(); ++index) {
                    AlbumItem room;
                    if ((room = (AlbumItem)this.ownRoomList.getItems().elementAt(index)).getRoomId() == id) {
                        return room.getTitle();
                    }
                }
                break;
            default:
                break;
        }

        return null;
    }

    public final void onBackKey() {
        // Back always returns to the chat login screen with transition argument 2.
        GameApp.changeScreen(ChatLoginScreen.getInstance(), 2);
    }

    public final void onTextSubmit(String text) {
        // dialogId tells which prompt produced the text: mode16 is the password prompt opened by
        // onSelect, and mode17 is the room-name prompt opened by menu items 4 and 14.
        if (this.dialogId == MessageBox.mode16) {
            // Reads the created-list selection at submit time, so it must still be the room the
            // password prompt was opened for.
            AlbumItem room = (AlbumItem)this.ownRoomList.getItems().elementAt(this.ownRoomList.getSelectedIndex());
            int roomId = room.getId();
            // Sends the typed password, user id and room getId with request 148, the same request
            // onSelect sends with an empty string for rooms that need no password.
            GameApp.startScreenWithArgs(this, 148, false, new Object[]{text, new Integer(GameApp.userInfo.id), new Integer(roomId)});
        } else if (this.dialogId == MessageBox.mode17) {
            byte tab = (byte)this.tabs.getSelectedItemIndex();
            // The search text goes out with the current tab id, so it applies to whichever list is
            // shown.
            GameApp.startScreenWithArgs(this, 142, false, new Object[]{text, new Byte(tab)});
        }

    }

    public final void onSelect() {
        int tab;
        switch(tab = this.tabs.getSelectedItemIndex()) {
            case 3:
                TopRoomEntry row = (TopRoomEntry)this.roomList.getSelectedItem();
                // Nothing is entered while the public list has no selection.
                if (row != null) {
                    // Sends the tab id, the row's getId narrowed to a short, and a fixed byte 1
                    // with request 3841.
                    GameApp.startScreenWithArgs(this, 3841, true, new Object[]{new Byte((byte)tab), new Short((short)row.getId()), new Byte((byte)1)});
                }
                break;
            case 8:
                AlbumItem room = (AlbumItem)this.ownRoomList.getSelectedItem();
                if (room == null) {
                    break;
                }
                // albumId is compared with the current user's id here, in onItemSelected and in
                // onSelectionChanged.
                int ownerId = room.albumId;
                // rooms created by other players may charge an entry fee
                if (room.photoCount > 0 && GameApp.userInfo.id != ownerId) {
                    // The room is passed as the popup's args, and the return skips the password
                    // check; a paid private room of another player shows only popup 60 here.
                    GameApp.showPopup(60, "Phòng chat này mất phí. Bạn có thực sự muốn vào? Phí " + room.photoCount + "$", this).setArgs(new Object[]{room});
                    return;
                }

                // Password prompt; the typed text returns through onTextSubmit under mode16.
                if (room.privacy != 0 && GameApp.userInfo.id != ownerId) {
                    this.showDialog(0, "Mật khẩu:", MessageBox.mode16);
                    break;
                }

                // Reached for the user's own rooms and for free rooms with privacy 0; the owner of
                // a paid private room also lands here, because both checks exclude the owner.
                GameApp.startScreenWithArgs(this, 148, true, new Object[]{"", new Integer(GameApp.userInfo.id), new Integer(room.getId())});
        }

    }

    public final void onMenuItem(int itemId) {
        AlbumItem room;
        TopRoomEntry row;
        switch(itemId) {
            // Items 1 and 11 both start request 150 with a list id (3 or 8), the selected room's
            // getRoomId and 0; with no selection they do nothing.
            case 1:
                if ((row = (TopRoomEntry)this.roomList.getSelectedItem()) != null) {
                    GameApp.startScreenWithArgs(this, 150, true, new Object[]{new Byte((byte)3), new Short(row.getRoomId()), new Short((short)0)});
                }
                break;
            case 4:
            // Item 4 in userMenu and item 14 in roomMenu share the room-name prompt, whose text
            // returns through onTextSubmit under mode17.
            case 14:
                this.showDialog(0, "Tên phòng:", MessageBox.mode17);
                return;
            case 9:
                GameApp.startScreenWithArgs(this, 3328, true, (Object[])null);
                return;
            case 11:
                if ((room = (AlbumItem)this.ownRoomList.getSelectedItem()) != null) {
                    GameApp.startScreenWithArgs(this, 150, true, new Object[]{new Byte((byte)8), new Short(room.getRoomId()), new Short((short)0)});
                }
                break;
            case 12:
                // Closes the menu, then starts request 149 with the same argument onItemSelected
                // uses while not joined.
                this.menuOpen = false;
                GameApp.startScreenWithArgs(this, 149, true, new Object[]{new Integer(0)});
                break;
            case 13:
                RoomConfigScreen configScreen;
                (configScreen = RoomConfigScreen.getInstance()).pushScreen(this);
                GameApp.changeScreen(configScreen, 1);
                return;
            case 15:
                // Popup 61 carries an empty args array, so no room is attached to the delete
                // confirmation here.
                GameApp.showPopup(61, "Bạn thực sự muốn xóa phòng này?", this).setArgs(new Object[0]);
        }

    }

    public final void onListSelect(int index) {
        super.onListSelect(index);
        // Offset 100 is checked after the base handling; only then does an avatar screen open for
        // the index, close the list overlay and refresh the soft keys.
        if (this.listBox.getOffset() == 100) {
            PlayerListItem.openAvatarScreen(index);
            this.listOpen = false;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }

    }

    public final void refreshSoftKeys() {
        // With no active overlay the screen sets its own three soft keys; otherwise the base class
        // decides.
        if (!this.hasActiveOverlay()) {
            this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Vào phòng");
        } else {
            super.refreshSoftKeys();
        }

    }

    public final void onItemSelected(int index) {
        // Every tab change is reported with message 3072 and byte 1, the same as resetState.
        byte tab = (byte)this.tabs.getSelectedItemIndex();
        this.tabIndex = tab;
        GameApp.gameSession.sendObjects((short)3072, new Object[]{new Integer(1), new Byte((byte)1), new Byte(this.tabIndex)});
        switch(tab) {
            case 3:
                this.menu = this.userMenu;
                break;
            case 8:
                // Any exception during the tab-8 setup is printed and swallowed, so the repaint
                // reset below still runs.
                try {
                    this.menu = this.roomMenu;
                    if (!this.joined) {
                        GameApp.startScreenWithArgs(this, 149, true, new Object[]{new Integer(0)});
                    }

                    AlbumItem room;
                    // only the room owner may delete the room
                    if ((room = (AlbumItem)this.ownRoomList.getSelectedItem()) != null && room.albumId == GameApp.userInfo.id) {
                        // The break skips the unchecking below, so item 15 stays checked for the
                        // owner.
                        this.roomMenu.setItemChecked(15, true);
                        break;
                    }

                    this.roomMenu.setItemChecked(15, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        GameApp.resetRepaintTimer();
    }

    public final TabPanel getTabs() {
        return this.tabs;
    }

    public final void updateTitleScroll() {
    }

    public final ScrollList2 getMenu() {
        switch(this.tabs.getSelectedItemIndex()) {
            case 2:
                return this.roomList;
            default:
                return null;
        }
    }

    public final void onSelectionChanged(int index) {
        // A row that is not an AlbumItem, or a room created by someone else, unchecks item 15;
        // only the user's own room checks it.
        if (this.ownRoomList.getItem(index) instanceof AlbumItem) {
            AlbumItem room;
            if ((room = (AlbumItem)this.ownRoomList.getItem(index)).albumId != GameApp.userInfo.id) {
                this.roomMenu.setItemChecked(15, false);
            } else {
                this.roomMenu.setItemChecked(15, true);
            }
        } else {
            this.roomMenu.setItemChecked(15, false);
        }
    }

    /**
     * Linear search of the created-room list by getRoomId; returns null when no room matches,
     * including when the list is empty.
     */
    public final AlbumItem findRoomById(int roomId) {
        Vector rooms = this.ownRoomList.getItems();
        int size = rooms.size();

        for(int index = 0; index < size; ++index) {
            AlbumItem room;
            if ((room = (AlbumItem)rooms.elementAt(index)).getRoomId() == roomId) {
                return room;
            }
        }

        return null;
    }

    public final Vector getItems() {
        // Returns a new empty Vector on every call, independent of both lists.
        return new Vector();
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady(boolean ready) {
        this.ready = true;
    }

    public final void setJoined(boolean joined) {
        this.joined = true;
    }
}
