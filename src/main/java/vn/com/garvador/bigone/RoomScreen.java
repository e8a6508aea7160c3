/*
 * Shows the rooms for the current GameApp.selectedIndex, grouped under header rows by room type.
 * From here the user can switch to a neighbouring index, enter a room, or pick one of five menu
 * actions. setRooms fills the list. onSelect writes the chosen room into GameApp.userInfo and
 * starts screen 3. The left and right arrows, reachable by tap or soft key, restart screen 2, the
 * same id this screen sets as screenId, with the nearest index whose bit is set in
 * GameApp.pendingFlags.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.MenuList;
import unnamed.ScrollList2;

public final class RoomScreen extends BaseScreen {
    private static RoomScreen instance;
    private Vector rooms;
    private ScrollList2 roomList;

    public RoomScreen() {
        screenId = 2;
        rooms = new Vector();
        // The list starts at y 21, below the title row, and is 41 pixels shorter than the screen,
        // so it ends 20 pixels above the bottom edge.
        roomList = new ScrollList2(getScreenWidth(), getScreenHeight() - 41, 20, GameApp.gameCanvas);
        roomList.setPosition(0, 21);
        menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        // Item ids 2 to 6 are the cases that onMenuItem handles.
        menu.addItem(2, "Chọn bàn ngẫu nhiên", false);
        menu.addItem(3, "Mời người chơi", false);
        menu.addItem(4, "Bảng xếp hạng", false);
        menu.addItem(5, "Hướng dẫn", false);
        menu.addItem(6, "Cấu hình", false);
        menu.layout();
        setHandler(roomList);
        setTitle(new StringBuffer().append("Phòng ").append(GameBoardScreen.getFullTitle(GameApp.selectedIndex)).toString());
    }

    public static RoomScreen getInstance() {
        if (instance == null) {
            instance = new RoomScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void resetState() {
        // On -1 the index is restored from lastIndex; otherwise lastIndex is updated. This way the
        // title below is built from -1 only when lastIndex is also -1.
        if (GameApp.selectedIndex == -1) {
            GameApp.selectedIndex = GameApp.lastIndex;
        } else {
            GameApp.lastIndex = GameApp.selectedIndex;
        }
        setTitle(new StringBuffer().append("Phòng ").append(GameBoardScreen.getFullTitle(GameApp.selectedIndex)).toString());
        super.resetState();
    }

    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        // Arrow 37, the header arrow turned 180 degrees, is anchored by its left edge at x 5.
        // Arrow 36 is anchored by its right edge at width minus 5. Both are centred vertically on
        // y 9, since anchors 6 and 10 combine Graphics.VCENTER with LEFT or RIGHT. These spots
        // match the tap zones in onPointerPressed.
        g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
        g.drawImage(ImageCache2.getInstance().getImage(36), getScreenWidth() - 5, 9, 10);
        roomList.paint(g);
        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        // A tap above y 20 in the right 15 pixels steps forward, and one in the left 15 pixels
        // steps back, matching where the arrows are drawn.
        if (x > getScreenWidth() - 15 && y < 20) {
            onListClose();
        } else if (x < 15 && y < 20) {
            joinPrevRoom();
        }
    }

    public final void onSoftKey(int item) {
        super.onSoftKey(item);
        if (!hasActiveOverlay()) {
            // Soft keys 2 and 3 do the same as the left and right arrow taps, and they are ignored
            // while an overlay is open.
            switch (item) {
                case 2:
                    joinPrevRoom();
                    break;
                case 3:
                    onListClose();
            }
        }
    }

    /**
     * Moves to the next index in 1 to 20 whose pendingFlags bit is set and restarts screen 2 with
     * it. Example: from 19 with only bits 0 and 4 set, 20 is skipped because bit 19 is clear, then
     * 21 wraps to 1, and bit 0 ends the search at 1. If no bit is set, the 20 steps come back
     * round to the starting index.
     */
    private void onListClose() {
        int nextRoomId = r_currentRoom();

        // Step forward (wrapping 20 -> 1) to the next room whose bit is set
        for (int i = 0; i < 20; i++) {
            if (++nextRoomId > 20) {
                nextRoomId = 1;
            }

            // Index n is tested against bit n minus 1, so index 1 uses bit 0 and index 20 uses bit
            // 19.
            if ((GameApp.pendingFlags & 1 << nextRoomId - 1) > 0) {
                break;
            }
        }

        // lastIndex keeps the index being left before the new screen starts.
        GameApp.lastIndex = GameApp.selectedIndex;
        Object[] args = new Object[]{new Integer(nextRoomId)};
        GameApp.startScreenWithArgs(this, 2, true, args);
    }

    /**
     * Gives onListClose its starting point; it reads the same GameApp.selectedIndex that
     * joinPrevRoom reads directly.
     */
    private static int r_currentRoom() {
        return GameApp.selectedIndex;
    }

    /**
     * Steps downward in the same way as onListClose, wrapping from 1 to 20. Example: from 2 with
     * only bit 19 set, 1 is skipped, then 0 wraps to 20, whose bit matches, giving 20.
     */
    private void joinPrevRoom() {
        int prevRoomId = GameApp.selectedIndex;
        // Step backward (wrapping 1 -> 20) to the previous room whose bit is set
        for (int i = 0; i < 20; i++) {
            if (--prevRoomId <= 0) {
                prevRoomId = 20;
            }

            if ((GameApp.pendingFlags & 1 << prevRoomId - 1) > 0) {
                break;
            }
        }

        GameApp.lastIndex = GameApp.selectedIndex;
        Object[] args = new Object[]{new Integer(prevRoomId)};
        GameApp.startScreenWithArgs(this, 2, true, args);
    }

    /**
     * Rebuilds rooms from list, inserting a header RoomItem with state -1 before each run of a new
     * roomType. Example: types 1, 1, 2 become header 1, room, room, header 2, room. Because
     * lastRoomType starts at 0, a leading run of type 0 gets no header. Index 1, the first room
     * after a leading header, is then selected.
     */
    public final void setRooms(RoomItem[] list) {
        rooms.removeAllElements();
        int lastRoomType = 0;
        int listLen = list.length;

        for (int i = 0; i < listLen; i++) {
            // Insert a header entry whenever the room type changes
            if (lastRoomType != list[i].roomType) {
                RoomItem headerItem = new RoomItem(-1, 0, 0, 0, list[i].roomType, -1);
                rooms.addElement(headerItem);
            }

            rooms.addElement(list[i]);
            lastRoomType = list[i].roomType;
        }

        roomList.setItems(rooms);
        roomList.layout();
        roomList.setSelectedIndex(1);
    }

    public final void onSelect() {
        RoomScreen self = this;
        RoomItem selected = (RoomItem) self.rooms.elementAt(self.roomList.getSelectedIndex());

        // Header rows carry state -1, so selecting one does nothing.
        if (selected.state != -1) {
            // Entering a room of type 3 needs bit 0x20 of userInfo.flags. Without it, popup 28 is
            // shown and the room is not entered.
            if (selected.roomType == 3) {
                if ((GameApp.userInfo.flags & 0x20) == 0) {
                    GameApp.showPopup(28, "Bạn phải kích hoạt mới có thể vào phòng VIP. Bạn có muốn kích hoạt nó?", self);
                    return;
                }
            }

            // The room's state value becomes the current room and is also passed to screen 3; tab
            // 0 of the main screen is selected first.
            GameApp.userInfo.currentRoom = selected.state;
            GameApp.userInfo.currentRoomType = selected.roomType;
            MainScreen mainScreen = MainScreen.getInstance();
            mainScreen.selectTab(0);
            Object[] args = new Object[]{new Integer(selected.state)};
            GameApp.startScreenWithArgs(self, 3, true, args);
        }
    }

    public final void onBackKey() {
        GameApp.changeScreen(MainMenuScreen.getInstance(), 2);
    }

    public final void onListSelect(int item) {
        super.onListSelect(item);
        int value;
        // The picked item opens the avatar screen only when the list box reports offset 100. After
        // that the list is closed and the soft keys and repaint timer are reset.
        if ((value = listBox.getOffset()) == 100) {
            PlayerListItem.openAvatarScreen(item);
            listOpen = false;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    public final void onMenuItem(int id) {
        // Every case closes the menu before leaving. Cases 4 to 6 also register this screen on the
        // target with pushScreen first.
        switch (id) {
            case 2:
                menuOpen = false;
                // Screen 10 receives the current index and -1 as its arguments, and the false flag
                // differs from the other cases.
                Object[] args = new Object[]{new Integer(GameApp.selectedIndex), new Integer(-1)};
                GameApp.startScreenWithArgs(this, 10, false, args);
                return;
            case 3:
                menuOpen = false;
                GameApp.startScreenWithArgs(this, 55, true, null);
                return;
            case 4:
                menuOpen = false;
                PlayerListScreen screen = PlayerListScreen.getInstance();
                screen.offset = 0;
                screen.showAll = false;
                screen.pushScreen(this);
                GameApp.startScreenWithArgs(this, 45, true,
                        new Object[]{new Integer(0), new Boolean(false), new Integer(GameApp.selectedIndex)});
                return;
            case 5:
                menuOpen = false;
                TwoOptionScreen guide = TwoOptionScreen.getInstance();
                guide.pushScreen(this);
                GameApp.startScreenWithArgs(this, 46, true, new Object[]{new Integer(GameApp.selectedIndex)});
                return;
            case 6:
                menuOpen = false;
                SettingsScreen settings = SettingsScreen.getInstance();
                settings.pushScreen(this);
                GameApp.changeScreen(settings, 1);
        }
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            // With no overlay, the soft keys read Menu, Trở về and Chọn; otherwise the base class
            // sets them.
            this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
        } else {
            super.refreshSoftKeys();
        }
    }
}
