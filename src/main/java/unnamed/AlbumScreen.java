/*
 * Shows one album as a two-column grid of image slots and runs the actions on it. setAlbum loads
 * image ids into albumItems, rebuilds or clears the options menu and lays the grid out again. The
 * screen is a lazily created singleton reused for every album, so every field holds the album last
 * set. Choosing a source in chooseMenu hands off to a capture canvas or a file picker, and onEvent
 * uploads what comes back. Search and rank requests go through setState, which records albumState
 * and pendingData so getStateArgs can replay the same request later.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

public final class AlbumScreen extends vn.com.garvador.bigone.BaseScreen{

    public AlbumScreen() {
        this.screenId = 31;
        
        // Grid cells take the thumbnail size for class 8, with index 0 as width and index 1 as
        // height, so each cell fits one thumbnail.
        short[] thumbSize = ImageCache.getThumbnailSize((byte) 8);
        // The grid leaves 22*2 pixels for the title bar and soft keys, so a 320-pixel-high screen
        // gives a 276-pixel list that starts at y 21 (see setPosition below).
        this.listView = new ListBox (getScreenWidth(),    // width
                getScreenHeight() - 22*2,  // height
                thumbSize[0], thumbSize[1], vn.com.garvador.bigone.GameApp.gameCanvas);
        listView.setColumnCount(2);
        listView.setGapX(2);
        listView.setGapY(4);
        listView.disableWrap(true);
        listView.setPosition(0, 21);
        
        this.albumItems = new Vector();
        // The list shares this same Vector, so setAlbum and deleteSelected change it in place and
        // then call setItems and layout again.
        listView.setItems(this.albumItems);
        listView.layout();
        
        // Default title, replaced by setAlbum before the screen is normally shown.
        albumName = "Trò chơi";
        
        
        // choose photos menu
        chooseMenu  = new InputPage("Lựa chọn", vn.com.garvador.bigone.GameApp.whiteFont, 131, 5, vn.com.garvador.bigone.GameApp.gameCanvas);
         // pictures source items
        AppResources.buildPhotoSourceMenu(chooseMenu);
        // onListSelect checks getOffset() == 1 to tell that the choices came from this menu.
        chooseMenu.setOffset(1);
        
        // At construction itemCount is 0 and isOwnAlbum is false, so only the back key is set.
        this.refreshSoftKeys();

        setHandler(listView);
        
        
        // dialog
        dialog = new MultiTapTextField(getScreenWidth() - 6, 17, vn.com.garvador.bigone.GameApp.blackFont);
        
        dialog.setCanvas(vn.com.garvador.bigone.GameApp.gameCanvas);
        dialog.setMaxLength(100);
        
    }
    
    /**
     * One shared instance lives until clearInstance, and the next call then builds a fresh one
     * with default fields.
     */
    public static AlbumScreen getInstance()
    {
        if (instance == null)
            instance = new AlbumScreen();
        return instance;
    }
    
    public static void clearInstance() {
        instance = null;
    }
    
    
    public void resetState() {
        super.resetState();
        setTitle(albumName);
        // The owner of an empty album is taken straight to chooseMenu when turnState.x is 80, and
        // AlbumListScreen is flagged to reload.
        if (vn.com.garvador.bigone.GameApp.turnState.x == 80 && isOwnAlbum & itemCount == 0) {
            // open choose menu
            this.listBox = chooseMenu;
            this.listOpen = true;
            
            AlbumListScreen.getInstance().needsRefresh = true;
            
            this.refreshSoftKeys();
            vn.com.garvador.bigone.GameApp.resetRepaintTimer();
            
        }
    }
    
    /**
     * Background, title and grid are painted first, while the overlay and soft keys come last so
     * they draw on top.
     */
    public void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        listView.paint(g);
        paintAll(g);
        
        // menu is null for an empty album (see setAlbum and deleteSelected), so it is painted only
        // when items exist.
        if (itemCount > 0)
            paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
        
    }
    
    
    /**
     * Opens the selected image in ChapterViewScreen, pushing this screen first so the viewer can
     * return here.
     */
    public void onSelect() {
        int index = listView.getSelectedIndex();
        if (index >= 0) {
            ImageSlot slot = (ImageSlot)albumItems.elementAt(index);
            int imageId = slot.getImageId();
            
            ChapterViewScreen.getInstance().pushScreen(this);

            // The fourth argument is 1 when tag is not -1 and 0 otherwise, and the other arguments
            // are the same in both calls.
            if (this.tag != -1) {
                ChapterViewScreen.getInstance().open(imageId, albumType, new PhotoSelection(this), (byte) 1, 
                        false, null, (byte) 1, (byte) 1, true);
                return;
            }
            ChapterViewScreen.getInstance().open(imageId, albumType, new PhotoSelection(this), (byte) 0, 
                    false, null, (byte) 1, (byte) 1, true);
            
        }
    }
    
    /**
     * With items present, this method takes no action in either branch. For an empty album, only
     * the owner gets chooseMenu opened as the list overlay.
     */
    protected void onMenuKey() {
        if (itemCount > 0) {
            if (!isOwnAlbum && this.tag != -1) {
                return;
            }
        }
        else { // empty album
            if (isOwnAlbum) {
                this.listBox = chooseMenu;
                this.listOpen = true;
    
                this.refreshSoftKeys();
                vn.com.garvador.bigone.GameApp.resetRepaintTimer();
            }
        }
    }
    
    /**
     * While an overlay is active, the base class chooses the keys. Otherwise the right key is
     * always the back key, and the left key shows Menu when items exist and the user owns the
     * album or tag is not -1. An empty album owned by the user shows the add-photo label, and in
     * every other case the left key is hidden with -1.
     */
    public void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            if (itemCount > 0) {
                if (isOwnAlbum)
                    setSoftKeys(1, 1, "Menu", "Trở về");
                else {
                    if (this.tag != -1)
                        setSoftKeys(1, 1, "Menu", "Trở về");
                    else
                        setSoftKeys(-1, 1, "", "Trở về");
                }
            }
            else {
                if (isOwnAlbum)
                    setSoftKeys(1, 1, "Thêm ảnh", "Trở về");
                else
                    setSoftKeys(-1, 1, "", "Trở về");
            }
        }
        else {
            super.refreshSoftKeys();
        }
    }
    
    
    /**
     * ownerId is stored as albumType and compared with the logged-in user's id, and albumId is
     * stored in tag. items must not be null, and an empty array leaves menu null and the grid
     * empty.
     */
    public void setAlbum(int ownerId, int albumId, String albumName, int[] items) {
        this.itemCount = items.length;
        this.albumType = ownerId;
        this.isOwnAlbum = (ownerId == vn.com.garvador.bigone.GameApp.userInfo.id);
        this.tag = albumId;
        this.albumName = albumName;
        
        if (itemCount > 0) {
            buildMenu();
        }
        else menu = null;
        // When tag is -1, menu item 2 (comments) is set unchecked, and the menu is laid out again.
        if (this.tag == -1 && menu != null) {
            menu.setItemChecked(2, false);
            menu.layout();
        }
        
        // The vector is cleared before refilling so no slots from the previous album remain. Items
        // {7, 9} become the slots (0, 7) and (1, 9).
        this.albumItems.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            this.albumItems.addElement(new ImageSlot(i, items[i]));
        }
        this.listView.setItems(albumItems);
        this.listView.layout();
    }
    
    public int getItemCount() {
        return itemCount;
    }
    
    
    /**
     * index is the id given to addItem in buildMenu, not the row position. Rows are added with ids
     * 0, 1, 2, 5, 6, 3, 4.
     */
    protected void onMenuItem(int index) {
        switch(index) {
            case 0: // delete photo
                this.menuOpen = false;
                AlbumListScreen.getInstance().needsRefresh = true;
                
                vn.com.garvador.bigone.GameApp.showPopup(25,
                        "Bạn có đồng ý xóa ảnh này?",
                        this);
                break;
            case 1: // add photo
                this.menuOpen = false;
                // If bit 4 of the user flags is clear, screen 127 is started instead of the photo
                // picker.
                if ((vn.com.garvador.bigone.GameApp.userInfo.flags & 4) == 0) {
                    vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 127, true, null);
                }
                else {
                    AlbumListScreen.getInstance().needsRefresh = true;
                    
                    
                    // The cap is 100 photos, or 500 when albumType is 41676. A normal album with
                    // 100 items shows the limit in a popup instead of opening chooseMenu.
                    int INPUT_LIMIT = 100;
                    if (albumType == 41676)
                        INPUT_LIMIT = 500;
                    
                    if (this.itemCount < INPUT_LIMIT) {
                        
                        this.listBox = chooseMenu;
                        this.listOpen = true;
                    }      
                    else {
                        vn.com.garvador.bigone.GameApp.showPopup(-1, "Số lượng ảnh tối đa trong album là: " + INPUT_LIMIT, this);
                    }
                    
                    this.refreshSoftKeys();
                    vn.com.garvador.bigone.GameApp.resetRepaintTimer();
                }
                break;
            case 2: // view comment thread
                
                this.menuOpen = false;
                
                DialogManager mng = DialogManager.getInstance();
                // The activity thread is used when the album's owner is the current user.
                boolean showActivityThread = (albumType == vn.com.garvador.bigone.GameApp.userInfo.id);
                
                ListEntryItem userItem = new ListEntryItem(false, this);
                // setHeader runs before getId is read, so targetUserId is taken after the dialog has
                // filled the item.
                mng.setHeader(userItem, showActivityThread);
                int targetUserId = userItem.getId();
                
                DialogManager.getInstance().pushScreen(this);

                vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 64, 
                        true, new Object[] {new Integer(targetUserId), new Integer(0), 
                        new Byte((byte) 5)});

                break;
            // Cases 3 and 4 leave menuOpen as it is, and they pass the static instance rather than
            // this.
            case 3:
                UserMenuScreen.getInstance().pushScreen(instance);

                vn.com.garvador.bigone.GameApp.startScreenWithArgs(instance, 69, true, new Object[] {new Integer(this.albumType)});
                break;
            case 4:
                MainMenuScreen.getInstance().openScreen(2);
                break;
            case 5:
                this.menuOpen = false;
                // onTextSubmit handles the text only when dialogId equals this mode30.
                showDialog(0, "Vui lòng nhập tên thí sinh hoặc mã số::", vn.com.garvador.bigone.MessageBox.mode30);
                break;
            case 6:
                this.menuOpen = false;
                // A rank request carries no text, so pendingData becomes empty.
                this.setState(SEARCH_RANK, "");
                break;
        }
    }
    
    /**
     * After base handling, only a list with offset 1 (chooseMenu) is acted on. Row 0 opens capture
     * with id 23 and row 1 opens the file picker with id 31, and the list closes in either case.
     */
    public void onListSelect(int listBoxId) {
        super.onListSelect(listBoxId);
        
        if (listBox.getOffset() == 1) {
            if (listBoxId == 0) {
                VideoCaptureCanvas.open(23, this);
            }
            else if (listBoxId == 1) {
                FileBrowserScreen.getInstance().requestFilePick(31, this);
            }
            
            this.listOpen = false;
            this.refreshSoftKeys();
            vn.com.garvador.bigone.GameApp.resetRepaintTimer();
        }
    }
    
    
    public ImageSlot getSelectedItem() {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException when the selection is not a valid
        // index, for example on an empty grid.
        return (ImageSlot)albumItems.elementAt(listView.getSelectedIndex());
    }
    
    
    public ImageSlot getItem(int index) {
        return (ImageSlot)albumItems.elementAt(index);
    }
    
    public String getAlbumName() {
        return this.albumName;
    }
    
    /**
     * Builds a new MenuList on each call, so the checked flags follow the current isOwnAlbum and
     * albumType. Ids 0 and 1 are checked for the owner, id 1 also for albumType 41676, and 5 and 6
     * only for 41676.
     */
    private void buildMenu() {
        this.menu = new MenuList(vn.com.garvador.bigone.GameApp.whiteFont, 5, vn.com.garvador.bigone.GameApp.gameCanvas);
        this.menu.addItem(0, "Xóa ảnh", false);
        this.menu.addItem(1, "Thêm ảnh", false);
        this.menu.addItem(2, "Bình luận", false);
        this.menu.addItem(5, "Tìm kiếm", false);
        this.menu.addItem(6, "Xếp hạng", false);
        this.menu.addItem(3, "Tài khoản", false);
        this.menu.addItem(4, "Màn hình chính", false);
        this.menu.setItemChecked(0, isOwnAlbum);
        this.menu.setItemChecked(1, isOwnAlbum | (albumType == 41676));
        this.menu.setItemChecked(5, albumType == 41676);
        this.menu.setItemChecked(6, albumType == 41676);
        this.menu.layout();
        
    }

    /**
     * onListSelect opens the capture canvas with id 23 and the file picker with id 31, and those
     * are the events handled here. Event 23 carries image bytes and event 31 a file path.
     */
    public void onEvent(int event, Object data) {
        if (event == 23) {
            this.enterFullScreen();
            byte[] imgData = (byte[])data;

            // Expected transfer size is the image bytes plus the upload header and 8 more bytes,
            // e.g. 10000 bytes and the 17-byte header (maxItems) give 10025.
            FileBrowserScreen.getInstance().setDownloadProgress(imgData.length + AppResources.maxItems + 8);
            // Request 78 with the album id (tag) and byte count is announced before the bytes are
            // written, so the count goes out ahead of the data.
            vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 78, false, new Object[] {new Integer(tag), new Integer(imgData.length)});

            vn.com.garvador.bigone.GameApp.gameSession.writeRaw(imgData);

            vn.com.garvador.bigone.GameApp.changeScreen(this, 2);
        }
        else if (event == 31) {
            try {
                // data is a file URL opened read-only, and its size is narrowed to int.
                FileConnection fc = (FileConnection)Connector.open((String)data, Connector.READ);
                int size = (int)fc.fileSize();
                // Opened before 78 is announced, so a file that can't be read announces nothing.
                InputStream in = fc.openInputStream();

                FileBrowserScreen.getInstance().setDownloadProgress(size + AppResources.maxItems + 8);
                // The announcement for a file upload is sent on behalf of AlbumListScreen, unlike
                // the byte upload above, which uses this.
                vn.com.garvador.bigone.GameApp.startScreenWithArgs(AlbumListScreen.getInstance(), 78, false, new Object[] {new Integer(tag), new Integer(size)});

                FileBrowserScreen.getInstance();
                // readStream is static and reads size bytes from the stream.
                FileBrowserScreen.readStream(in, size);

                in.close();
                // Stream and connection are closed only on success; on IOException a popup is
                // shown.
                fc.close();
            }catch(IOException ex) {
                // error
                vn.com.garvador.bigone.GameApp.showPopup(-1, "Không thể đọc ảnh", this);
            }
        }
    }

    /**
     * Only the mode30 dialog is handled. Input that is empty after trim shows a popup on the
     * current screen and starts no search.
     */
    protected void onTextSubmit(String text) {
        if (this.dialogId == vn.com.garvador.bigone.MessageBox.mode30) {
            if (text.trim().equals("")) {
                vn.com.garvador.bigone.GameApp.showPopup(-1, "Vui lòng nhập tên album", vn.com.garvador.bigone.GameApp.currentScreen);
                return;
            }
            setState(SEARCH, text);
        }
    }
    
    // releases the images held by the album items
    public void onEnter() {
        // Slots stay in the list, and only their images are set to null.
        int cnt = albumItems.size();
        for (int i = 0; i < cnt; i++) {
            ((ImageSlot)albumItems.elementAt(i)).setImage(null);
        }
    }
    
    /**
     * With at least one item, starts screen 68 with the selected image id, tag and byte 2. An
     * empty album does nothing here.
     */
    public void onListClose() {
        if (albumItems.size() > 0) {
            int imageId = getItem(listView.getSelectedIndex()).getImageId();
            
            int type = this.tag;
            vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 68, true, new Object[] {new Integer(imageId), new Integer(type), new Byte((byte) 2)});
        }
    }
    
    /**
     * Removes the selected slot and then repeats setAlbum's menu rebuild and layout. The remaining
     * ImageSlots keep the position numbers they were created with.
     */
    public void deleteSelected() {
        int idx = this.listView.getSelectedIndex();
        
        this.albumItems.removeElementAt(idx);
        
        itemCount = albumItems.size();
        
        if (itemCount > 0) {
            buildMenu();
        }
        else menu = null;
        if (this.tag == -1 && menu != null) {
            menu.setItemChecked(2, false);
            menu.layout();
        }
        this.listView.setItems(albumItems);
        this.listView.layout();
        this.refreshSoftKeys();
        vn.com.garvador.bigone.GameApp.resetRepaintTimer();
    }
    
    /**
     * Same four values, in the same order, that setState sends, so restoreState can replay them
     * through screen 77.
     */
    public Object[] getStateArgs() {
        return new Object[] {new Integer(albumType), new Integer(tag), new Byte(albumState), pendingData};
    }

    public void restoreState(Object[] args) {
        // The logged-in flag is set before the saved request is sent again.
        AppResources.loggedIn = true;
        vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 77, true, args);
    }
    
    public Vector getItems() {
        return this.albumItems;
    }
    
    /**
     * Stores the request so getStateArgs can rebuild it, then sends it at once.
     */
    private void setState(byte state, String data) {
        albumState = state;
        pendingData = data;
        vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 77, true, new Object[] {new Integer(albumType), new Integer(tag), new Byte(albumState), pendingData});
    }


    /**
     * Holds the ownerId passed to setAlbum, which is compared with user ids and with 41676.
     */
    private int albumType;
    private boolean isOwnAlbum;
    
    private static AlbumScreen instance;
    
    private Vector albumItems;
    
    private ListBox listView;
    
    private String albumName;
    
    /**
     * Kept equal to albumItems.size() by setAlbum and deleteSelected, and read by the menu and
     * soft-key logic.
     */
    private int itemCount;
    
    private InputPage chooseMenu;

    /**
     * Starts as WAIT until setState records a search or rank request.
     */
    private byte albumState = WAIT;
    private String pendingData = "";

    private static final byte WAIT = 0;
    private static final byte SEARCH_RANK = 1;
    private static final byte SEARCH = 2;
}
