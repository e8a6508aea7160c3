/*
 * Singleton screen that lists albums one page at a time. showAlbums loads a page: tag is the owner
 * id, or -2 for hot albums, along with the page count and the current page. Paging by soft key or
 * by tapping a top corner calls sendState, which passes action 79 with tag, page and search name
 * to GameApp.startScreenWithArgs. Menu choices and the text dialogs (told apart by dialogId) lead
 * to actions 77, 80, 81, 68 or 127. Deleting goes through popup 24 and onListClose. Another screen
 * can rebuild the page request from getStateArgs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GuildMessages;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;

public final class AlbumListScreen extends BaseScreen
        implements SelectionListener2 {

    /**
     * Created lazily by getInstance and dropped by clearInstance, so the next getInstance builds a
     * fresh screen.
     */
    private static AlbumListScreen instance;

    private ScrollList albumList;

    /**
     * Backing Vector handed to albumList.setItems; showAlbums refills it and onListClose removes
     * from it.
     */
    private Vector albums;

    private MenuList albumMenu;
    
    private MenuList hotMenu;

    /**
     * True when tag equals the logged-in user's id. It picks albumMenu over hotMenu and allows
     * creating an album from an empty list.
     */
    private boolean isOwnAlbums;

    /**
     * Zero-based page shown; the title and paging requests use it, and the title displays it plus
     * one.
     */
    private int currentIndex;

    /**
     * Rows on the current page. It decides soft keys and menu choice, and onListClose lowers it by
     * one per removed album.
     */
    private int albumCount;

    private int pageCount;

    /**
     * Read once, when the screen is built, from bit 0x20000000 of the user's flags. It sets the
     * flags of hotMenu's delete and hot-album items.
     */
    private boolean canDelete = (GameApp.userInfo.flags & 0x20000000) > 0;

    /**
     * 1 requests every album; 0 requests albums matching pendingName. sendState clears the name
     * unless this is 0.
     */
    private byte filterMode = 1;

    private String pendingName = "";

    public AlbumListScreen() {

        screenId = 30;

        this.albumList = new ScrollList(getScreenWidth(), getScreenHeight() - 41,
                GameApp.gameCanvas);
        albumList.setPosition(0, 20);
        this.albums = new Vector();

        dialog = new MultiTapTextField(getScreenWidth() - 6,
                17, GameApp.blackFont);
        dialog.setCanvas(GameApp.gameCanvas);
        dialog.setMaxLength(100);

        // The two menus share ids 5 and 6. onMenuItem dispatches only on id, so those entries act
        // the same in both menus.
        albumMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        albumMenu.addItem(0, "Xem", false);
        albumMenu.addItem(1, "Xóa album", false);
        albumMenu.addItem(2, "Thay tên", false);
        albumMenu.addItem(3, "Tạo album", false);
        albumMenu.addItem(4, "Quyền xem", false);
        albumMenu.addItem(6, "Lên hot album", false);
        albumMenu.addItem(5, "Màn hình chính", false);
        albumMenu.layout();

        hotMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        hotMenu.addItem(9, "Xóa album", false);
        hotMenu.addItem(6, "Lên hot album", false);
        hotMenu.addItem(7, "Tìm kiếm", false);
        hotMenu.addItem(8, "Toàn bộ", false);
        hotMenu.addItem(5, "Màn hình chính", false);
        hotMenu.layout();

        setHandler(albumList);
        albumList.setListener(this);
        
    }

    public static AlbumListScreen getInstance() {
        if (instance == null) {
            instance = new AlbumListScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paintContent(Graphics g) {
        int w = getScreenWidth();

        paintBackgroundCentered(g);

        albumList.paint(g);
        paintTitle(g);

        if (currentIndex > 0) {
            g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 
                        Graphics.VCENTER | Graphics.LEFT);
        }

        // The pageCount check is needed because with 0 pages, currentIndex 0 differs from
        // pageCount-1 (-1) and the arrow would still show. With 3 pages, page index 2 shows no
        // right arrow.
        if (currentIndex != pageCount - 1 && pageCount != 0) {
            g.drawImage(ImageCache2.getInstance().getImage(36), w - 5, 9, 
                        Graphics.RIGHT | Graphics.VCENTER);
        }

        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    /**
     * With currentIndex 1 and pageCount 3 this gives "Ảnh, album 2/3". A single page shows no
     * counter.
     */
    private void updateTitle() {
        // tag -2 lists the hot albums
        if (tag != -2) {
            if (pageCount > 0) {
                if (pageCount == 1) {
                    this.setTitle("Ảnh, album");
                } else {
                    setTitle("Ảnh, album " + (currentIndex + 1) + "/" + pageCount);
                }
            } else {
                setTitle("Ảnh, album (0)");
            }
        } else {
            setTitle("Hot albums");
        }
    }

    /**
     * The base class handles the key first. Paging is then skipped while a popup, menu or dialog
     * is open.
     */
    public final void onSoftKey(int softKey) {
        super.onSoftKey(softKey);

        if (hasActiveOverlay()) {
            return;
        }

        moveSelection(softKey);
    }

    /**
     * Key 2 moves to the previous page and key 3 to the next; other keys do nothing. The bounds
     * checks keep currentIndex between 0 and pageCount-1, and each move requests the new page
     * through sendState.
     */
    private void moveSelection(int softKey) {
        switch (softKey) {
            case 2:
                if (currentIndex > 0) {
                    currentIndex--;
                    sendState();
                    updateTitle();
                }
                break;

            case 3:
                if (currentIndex < pageCount - 1) {
                    currentIndex++;
                    sendState();
                    updateTitle();
                }
                break;
        }
    }

    /**
     * Opens the selected album as action 77 with the list tag, the album id, byte 0 and an empty
     * string. AlbumScreen receives this screen through pushScreen first.
     */
    protected final void onSelect() {
        if (albums.size() > 0) {
            ListItem2 item = (ListItem2) albumList.getSelectedItem();
            AlbumScreen.getInstance().pushScreen(this);
            Object[] args = new Object[4];
            args[0] = new Integer(tag);
            args[1] = new Integer(item.getId());
            args[2] = new Byte((byte) 0);
            args[3] = "";
            GameApp.startScreenWithArgs(this, 77, true, args);
        }
    }

    /**
     * Acts only when the user's own list is empty. That is the case where refreshSoftKeys labels
     * the key "Tạo album"; every other case returns without doing anything.
     */
    protected final void onMenuKey() {
        if (albumCount > 0) {
            if (isOwnAlbums) {
                return;
            }
        } else {
            if (isOwnAlbums) {
                promptAlbumName();
                return;
            }
        }
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            if (albumCount > 0) {
                setSoftKeys(1, 1, "Menu", "Trở về");
            } else if (isOwnAlbums) {
                setSoftKeys(1, 1, "Tạo album", "Trở về");
            } else {
                setSoftKeys(-1, 1, "", "Trở về");
            }
        } else {
            super.refreshSoftKeys();
        }
    }

    /**
     * Resets the list to row 0 on each call. The menu is albumMenu for the user's own non-empty
     * list, hotMenu for anyone else's non-empty list, and null when the page is empty.
     */
    public final void showAlbums(int tag, ListItem2[] newAlbums,
            int total, int selectedIndex) {

        getInstance().needsRefresh = false;

        this.tag = tag;
        this.albumCount = newAlbums.length;
        this.pageCount = total;
        this.currentIndex = selectedIndex;

        updateTitle();

        this.isOwnAlbums = (tag == GameApp.userInfo.id);

        if (isOwnAlbums & this.albumCount > 0) {
            menu = albumMenu;
        } else {
            if (albumCount > 0) {
                hotMenu.setItemChecked(9, canDelete);
                hotMenu.setItemChecked(6, canDelete);
                // "Toàn bộ" (show all) is flagged only while a name search is active (filterMode
                // 0).
                hotMenu.setItemChecked(8, filterMode != 1);

                menu = hotMenu;
            } else {
                menu = null;
            }
        }

        albums.removeAllElements();

        for (int i = 0; i < newAlbums.length; i++) {
            albums.addElement(newAlbums[i]);
        }

        albumList.setItems(albums);
        albumList.layout();
        albumList.setSelectedIndex(0);
    }

    /**
     * The selected row is read before the switch, but only case 4 checks it for null. Cases 1 and
     * 9 share confirmation popup 24. Case 8 drops the search, returns to page 0 and requests it
     * again.
     */
    protected final void onMenuItem(int id) {

        ListItem2 item = (ListItem2) albumList.getSelectedItem();

        switch (id) {
            default:
                return;

            case 0:
                menuOpen = false;
                onSelect();
                return;

            case 1:
            case 9:
                menuOpen = false;
                GameApp.showPopup(24, "Bạn có đồng ý xóa album?", this);
                return;

            case 2:
                menuOpen = false;
                showDialog(0, "Nhập tên mới của album:", MessageBox.mode31);
                return;

            case 3:
                menuOpen = false;
                promptAlbumName();
                return;
                
            case 4:
                if (item != null) {
                    PrivacyScreen.getInstance().pushScreen(this);
                    PrivacyScreen.getInstance().setup(item.getId(), item.status,
                            "Quyền xem album:" + item.getTitle(),
                            "Những ai có quyền xem và bình luận album này:",
                            (byte) 1);
                    GameApp.changeScreen(PrivacyScreen.getInstance(), 1);
                    GameApp.resetRepaintTimer();
                }
                return;

            case 5:
                MainMenuScreen.getInstance().openScreen(2);
                return;

            case 6:
                menuOpen = false;
                GameApp.showPopup(63, GuildMessages.albumTopWarning, this);
                return;

            case 7:
                menuOpen = false;
                showDialog(0, "Vui lòng nhập tên album:", MessageBox.mode32);
                return;

            case 8:
                this.filterMode = 1;
                currentIndex = 0;
                sendState();
        }
    }

    /**
     * Blank or all-space text is rejected with a popup and nothing is sent. Otherwise dialogId
     * picks the action: mode32 searches, mode33 creates an album (action 80), and mode31 renames
     * the selected album (action 81).
     */
    protected final void onTextSubmit(String text) {

        if (text.trim().equals("")) {
            GameApp.showPopup(-1, "Vui lòng nhập tên album",
                    GameApp.currentScreen);
            return;
        }

        // filterMode is set to 0 before sendState, so the typed name survives sendState and is
        // sent with page 0.
        if (dialogId == MessageBox.mode32) {
            this.filterMode = 0;
            this.pendingName = text;
            currentIndex = 0;
            sendState();
        }

        if (dialogId == MessageBox.mode33) {
            String albumName = text;
            AlbumScreen albumScreen = AlbumScreen.getInstance();
            albumScreen.pushScreen(this);
            GameApp.startScreenWithArgs(this, 80, true,
                    new Object[] { albumName });
        }

        if (dialogId == MessageBox.mode31) {
            String newAlbumName = text;

            ListItem2 item = (ListItem2) albumList.getSelectedItem();
            // The row's title changes locally before action 81 is started with the album id and
            // new name.
            item.setTitle(newAlbumName);

            int albumId = item.getId();
            GameApp.startScreenWithArgs(this, 81, true,
                    new Object[] { new Integer(albumId), newAlbumName });
        }
    }

    /**
     * When the first row has id -1, menu items 1 and 2 (delete and rename) are flagged false. Any
     * other selection flags them true.
     */
    public final void onSelectionChanged(int selectedIndex) {
        if (menu != null) {
            boolean isFirstAlbum = selectedIndex == 0;
            boolean isPlaceholder = ((ListItem2) albumList.getSelectedItem())
                    .getId() == -1;

            if (isFirstAlbum & isPlaceholder) {
                menu.setItemChecked(1, false);
                menu.setItemChecked(2, false);
            } else {
                menu.setItemChecked(1, true);
                menu.setItemChecked(2, true);
            }
        }
    }

    public final void onEnter() {
        int size = albums.size();

        for (int i = 0; i < size; i++) {
            ListItem2 item = (ListItem2) albums.elementAt(i);
            item.setIcon((Image) null);
        }
    }

    public final ScrollList getAlbumList() {
        return albumList;
    }

    /**
     * Removes the selected album locally and then starts action 68 with its id, the tag and byte
     * 5. The id and tag are read before removal. Selection moves back one row, so removing row 3
     * selects row 2 and removing row 0 keeps row 0. An emptied list also loses its menu.
     */
    public final void onListClose() {

        ListItem2 item = (ListItem2) albumList.getSelectedItem();
        int albumId = item.getId();
        int tag = this.tag;
        int selectedIndex = albumList.getSelectedIndex();
        albums.removeElementAt(selectedIndex);
        albumCount--;
        albumList.setItems(albums);
        albumList.layout();

        if (albums.size() > 0) {
            albumList.setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : 0);
        } else {
            refreshSoftKeys();
            menu = null;
        }

        GameApp.resetRepaintTimer();
        GameApp.startScreenWithArgs(this, 68, true,
                new Object[] { new Integer(albumId), new Integer(tag),
                        new Byte((byte) 5) });
    }

    /**
     * Holds the same three values sendState sends, so restoreState can repeat the page request as
     * action 79.
     */
    public final Object[] getStateArgs() {
        return new Object[] { new Integer(tag), new Integer(currentIndex),
                pendingName };
    }

    public final void restoreState(Object[] states) {
        AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this, 79, true,
                states);
    }

    /**
     * Taps in the top 20-pixel band within 15 pixels of either edge page like keys 2 and 3. These
     * are where the arrows are drawn, at x 5 and width-5.
     */
    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);

        if (x > getScreenWidth() - 15 && y < 20) {
            moveSelection(3);
        } else if (x < 15 && y < 20) {
            moveSelection(2);
        }
    }

    /**
     * When filterMode is not 0 the name is cleared first, so paging through all albums sends an
     * empty string.
     */
    private void sendState() {
        if (this.filterMode != 0) {
            pendingName = "";
        }
        GameApp.startScreenWithArgs(this, 79, true,
                new Object[] { new Integer(tag), new Integer(currentIndex),
                        pendingName });
    }

    public final void resetSearch() {
        filterMode = 1;
        pendingName = "";
    }

    /**
     * If bit 0x4 of the user's flags is clear, action 127 starts with no arguments instead of the
     * name dialog.
     */
    private void promptAlbumName() {
        if ((GameApp.userInfo.flags & 0x4) == 0) {
            GameApp.startScreenWithArgs(this, 127, true, null);
        } else {
            showDialog(0, "Nhập tên của album:", MessageBox.mode33);
        }
    }
}
