/*
 * A paged wall screen. Row 0 of its scroll list is a CommentComposer for writing a post, and the
 * remaining rows are WallPost entries supplied by setContent. Selecting the composer edits the
 * text, picks a photo source or submits the post; selecting a post opens a post menu whose choices
 * send requests through GameApp.startScreenWithArgs. The two option menus share the listBox slot
 * and are told apart by their offset (1 for posts, 2 for photo source). Paging and tab switching
 * reissue request 0x3d with wall tag, page index, tab and -1, the layout getStateArgs returns and
 * restoreState replays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;

public final class ProfileScreen extends BaseScreen {

    /**
     * Selects which of two wall views is requested. Value 1 gives the first title prefix, and the
     * value is sent as the final byte of every post upload.
     */
    public byte tab;
    private String title3;

    /**
     * Shared instance, created lazily by getInstance and dropped by clearInstance.
     */
    private static ProfileScreen instance;

    private ScrollList list;
    private Vector items;

    /**
     * Zero-based current page and total page count, both set through setContent and changed
     * locally by movePage.
     */
    private int pageIndex;
    private int pageCount;

    /**
     * Post action menu, recognised by offset 1 in onListSelect; altMenu is the photo source menu
     * with offset 2.
     */
    private InputPage menu5;
    private InputPage altMenu;
    /**
     * Privacy levels handed to PrivacyScreen when the user edits who may view or post on the wall.
     */
    private byte viewPermission;
    private byte postPermission;

    public ProfileScreen() {
        tab = 1;
        this.screenId = 29;
        // The list starts below a 20 pixel title strip, and its height leaves 41 pixels of the
        // screen for the title and soft keys.
        list =
                new ScrollList(getScreenWidth(), getScreenHeight() - 41, GameApp.gameCanvas);
        list.setPosition(0, 20);
        items = new Vector();

        menu5 =
                new InputPage("L\u1ef1a ch\u1ecdn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        AppResources.buildPostMenu(menu5);
        menu5.setOffset(1);

        altMenu =
                new InputPage("L\u1ef1a ch\u1ecdn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        AppResources.buildPhotoSourceMenu(altMenu);
        altMenu.setOffset(2);

        // tag holds the user id of the wall being shown; it is compared with GameApp.userInfo.id
        // to tell the user's own wall.
        this.tag = 0;
        title3 = "";
        this.setHandler(this.list);
        menu =
                new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        menu.addItem(0, "Trang ch\u1ee7", false);
        menu.addItem(1, "Trang c\u00e1 nh\u00e2n", false);
        menu.addItem(2, "Quy\u1ec1n xem", false);
        menu.addItem(3, "Quy\u1ec1n vi\u1ebft", false);
        menu.addItem(4, "M\u00e0n h\u00ecnh ch\u00ednh", false);
        menu.layout();
    }

    public static ProfileScreen getInstance() {
        if (instance == null) {
            instance = new ProfileScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paintContent(Graphics graphics) {
        int screenWidth = getScreenWidth();

        paintBackgroundCentered(graphics);
        list.paint(graphics);
        paintTitle(graphics);

        // A left arrow appears when an earlier page exists. A right arrow appears when a later
        // page exists and the page count is not zero. Anchors 6 and 10 are LEFT | VCENTER and
        // RIGHT | VCENTER.
        if (pageIndex > 0) {
            graphics.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
        }

        if (pageIndex != pageCount - 1 && pageCount != 0) {
            graphics.drawImage(ImageCache2.getInstance().getImage(36), screenWidth - 5, 9,
                    10);
        }

        paintAll(graphics);
        paintMenu(graphics);
        paintActiveOverlay(graphics);
        paintSoftKeys(graphics);
    }

    private void updateTitle() {
        String prefix;
        // Only the user's own wall gets a view prefix. Paging is shown as, for example, " 2/5" for
        // pageIndex 1 of 5; it is omitted for a single page and becomes " (0)" when there are no
        // pages.
        if (this.tag == GameApp.userInfo.id) {
            if (tab == 1) {
                prefix = "Trang ch\u1ee7: ";
            } else {
                prefix = "Trang c\u00e1 nh\u00e2n: ";
            }
        } else {
            prefix = "";
        }

        if (pageCount > 0) {
            if (pageCount == 1) {
                this.setTitle(prefix + title3);
                return;
            }
            this.setTitle(prefix + title3 + " " + (pageIndex + 1) + "/" + pageCount);
        } else {
            this.setTitle(prefix + title3 + " (0)");
        }
    }

    protected final void onSelect() {
        int selectedIndex = list.getSelectedIndex();
        // Row 0 is the composer, and its focused part decides the action.
        if (selectedIndex == 0) {
            ListItem5 item = (ListItem5) this.list.getSelectedItem();
            int focusIndex = item.getIndex();

            if (focusIndex == 0) {
                // Focus 0 edits the text in a MessageBox, which is kept as pendingInput while the
                // callback reports active.
                ListCallback callback = (ListCallback) item.getChild();
                MessageBox messageBox = new MessageBox(this, callback, MessageBox.mode28, true);

                if (callback.isActive()) {
                    this.pendingInput = messageBox;
                }
                GameApp.showDisplayable(messageBox);
            } else if (focusIndex == 1) {
                // Focus 1 opens the photo source menu, whose choice is handled by onListSelect
                // under offset 2.
                listBox = this.altMenu;
                listOpen = true;
                this.refreshSoftKeys();
                GameApp.resetRepaintTimer();
            } else if (focusIndex == 2) {
                CommentComposer composer = (CommentComposer) this.list.getSelectedItem();
                String text = composer.getTextArea().getInputText().trim();
                byte[] imageData = composer.getImageData();
                String caption = composer.getCaption();

                // Submitting needs typed text, captured image bytes or a picked file path.
                if (text.length() == 0 && imageData == null && caption == null) {
                    GameApp.showPopup(-1, "Y\u00eau c\u1ea7u nh\u1eadp n\u1ed9i dung", this);
                    return;
                }

                // Type 1 is a text-only post and type 2 carries an image. In every branch the
                // request header goes first, then any image bytes, then the tab byte.
                boolean isPost = (imageData == null) & (caption == null);
                byte postType = isPost ? (byte) 1 : (byte) 2;
                int currentUserId = GameApp.userInfo.id;
                // Captured bytes are sent inline, with a progress total of 13 + image length +
                // maxItems + text length + 1.
                if (imageData != null) {
                    int fileSize = imageData.length;
                    int totalSize = 13 + fileSize + AppResources.maxItems + text.length() + 1;
                    FileBrowserScreen.getInstance().setDownloadProgress(totalSize);
                    GameApp.startScreenWithArgs(this, 0x3e, false,
                            new Object[]{new Integer(this.tag), new Integer(currentUserId),
                                    new Byte(postType), text, new Integer(fileSize)});
                    GameApp.gameSession.writeRaw(imageData);
                    GameApp.gameSession.writeRaw(new byte[]{this.tab});
                } else if (caption != null) {
                    // A file path is handed to FileUploadTask, which runs the same header, bytes
                    // and tab sequence on a separate thread.
                    new Thread(new FileUploadTask(this, caption, text, currentUserId, postType)).start();
                } else {
                    GameApp.startScreenWithArgs(this, 0x3e, true,
                            new Object[]{new Integer(this.tag), new Integer(currentUserId),
                                    new Byte(postType), text, new Integer(0)});
                    GameApp.gameSession.writeRaw(new byte[]{this.tab});
                }
            }
        }

        // Any post row opens the post menu, flagging each entry by the post's fields. Entries 0
        // and 1 are flagged for posts outside an album. Entry 3 is flagged when the poster is
        // neither the viewer nor the wall owner. Entry 4 needs an image, and entry 5 needs an
        // album. Entry 6 is for the viewer's own non-album posts, and entry 7 is for others' posts
        // whose status is not 1.
        if (selectedIndex > 0) {
            WallPost post =
                    (WallPost) this.list.getItem(selectedIndex);
            int currentUserId = GameApp.userInfo.id;
            menu5.setItemChecked(0, post.albumId == -1);
            menu5.setItemChecked(1, post.albumId == -1);
            menu5.setItemChecked(3,
                    (post.userId != GameApp.userInfo.id) & (post.userId !=
                            this.tag));
            menu5.setItemChecked(4, post.imageId != -1);
            menu5.setItemChecked(5, post.albumId != -1);
            menu5.setItemChecked(6,
                    (post.ownerId == currentUserId | post.userId == currentUserId) &
                            post.albumId == -1);
            menu5.setItemChecked(7,
                    (post.getStatus() != 1) & (post.userId != GameApp.userInfo.id));
            menu5.layout();
            listBox = menu5;
            listOpen = true;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    public final void handleCommand(int keyCode) {
        if (!hasActiveOverlay()) {
            switch (keyCode) {
                // 223 turns to the previous page, 224 to the next one
                case 223:
                case 224:
                    // Key 223 maps to direction 2 and 224 to direction 3. The page changes only
                    // when the list itself cannot use that direction, and the key is always passed
                    // on to the base class afterwards.
                    int direction = keyCode + 2 - 223;
                    if (!list.canHandleKey(direction)) {
                        movePage(direction);
                        break;
                    }
                    break;
            }
        }

        super.handleCommand(keyCode);
    }

    /**
     * Direction 2 steps back and 3 steps forward; a move past either end is ignored. The title is
     * updated before the new page is requested.
     */
    private void movePage(int direction) {
        switch (direction) {
            case 2:
                if (pageIndex > 0) {
                    --this.pageIndex;
                    this.updateTitle();
                    GameApp.startScreenWithArgs(this, 0x3d, true,
                            new Object[]{new Integer(this.tag), new Integer(this.pageIndex),
                                    new Byte(this.tab), new Integer(-1)});
                    return;
                }
                break;
            case 3:
                if (pageIndex < pageCount - 1) {
                    ++this.pageIndex;
                    this.updateTitle();
                    GameApp.startScreenWithArgs(this, 0x3d, true,
                            new Object[]{new Integer(this.tag), new Integer(this.pageIndex),
                                    new Byte(this.tab), new Integer(-1)});
                    return;
                }
                break;
        }
    }

    public final void onEvent(int event, Object data) {
        // Both events assume the composer row is selected. Event 21 delivers captured image bytes
        // and 33 a picked file path, matching the codes given to VideoCaptureCanvas and the file
        // picker in onListSelect.
        CommentComposer composer =
                (CommentComposer) this.list.getSelectedItem();
        if (event == 21) {
            enterFullScreen();
            composer.setImageData((byte[]) data);
        }

        if (event == 33) {
            composer.setCaption((String) data);
        }

        // After either event, the screen is shown again with the selected row scrolled into view.
        this.list.scrollToSelected(true);
        GameApp.changeScreen(this, 1);
        GameApp.resetRepaintTimer();
    }

    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            this.setSoftKeysWithCenter(1, 1, 1, "Menu",
                    "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
        } else {
            super.refreshSoftKeys();
        }
    }

    protected final void onMenuKey() {
    }

    /**
     * Rebuilds the rows with a fresh composer first, so the caller's selectedIndex maps to list
     * row selectedIndex + 1.
     */
    public final void setContent(int tag, String title, int pageCount, int pageIndex,
                                 WallPost[] items, byte selectedIndex, byte viewPermission, byte postPermission) {
        this.tag = tag;
        title3 = title;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.setViewPermission(viewPermission);
        this.setPostPermission(postPermission);
        updateTitle();

        // Main menu entries 0 to 3 are flagged only on the user's own wall; entries 0 and 1 also
        // depend on the current tab.
        menu.setItemChecked(0, (GameApp.userInfo.id == tag) & tab == 0);
        menu.setItemChecked(1, (GameApp.userInfo.id == tag) & tab == 1);
        menu.setItemChecked(2, GameApp.userInfo.id == tag);
        menu.setItemChecked(3, GameApp.userInfo.id == tag);

        this.items.removeAllElements();
        this.items.addElement(new CommentComposer(0, GameApp.modeId));

        for (int i = 0; i < items.length; ++i) {
            this.items.addElement(items[i]);
        }

        this.list.setItems(this.items);
        list.layout();
        list.setSelectedIndex(selectedIndex + 1);
    }

    public final void onListSelect(int index) {
        super.onListSelect(index);
        // The offset of the open menu tells which of the two menus produced the choice.
        int menuState = listBox.getOffset();
        if (menuState == 1) {
            WallPost item = (WallPost) this.list.getSelectedItem();

            if (index == 0) {
                // Entry 0 opens the post's details, flagging whether the viewer owns it; the other
                // entries each send their own request or open a screen for the selected post.
                DialogManager.getInstance().setHeader(item,
                        item.ownerId == GameApp.userInfo.id);
                DialogManager.getInstance().pushScreen(this);
                int postId = item.id;
                GameApp.startScreenWithArgs(this, 64, true,
                        new Object[]{new Integer(postId), new Integer(0), new Byte((byte) 1)});

            } else if (index == 1) {
                int postId = item.id;
                int currentUserId = GameApp.userInfo.id;
                int wallUserId = this.tag;
                GameApp.startScreenWithArgs(this, 67, true,
                        new Object[]{new Integer(postId), new Integer(currentUserId), new Integer(wallUserId),
                                new Byte(this.tab), new Integer(this.pageIndex), new Byte((byte) 1)});

            } else if (index == 2) {
                UserMenuScreen userMenuScreen = UserMenuScreen.getInstance();
                userMenuScreen.pushScreen(this);
                GameApp.startScreenWithArgs(this, 69, true,
                        new Object[]{new Integer(item.userId)});
            } else if (index == 3) {
                ProfileScreen profileScreen = ProfileScreen.getInstance();
                // Entry 3 pushes this screen as the return target, sets tab 1 and requests page 0
                // of the poster's wall.
                profileScreen.pushScreen(this);
                tab = (byte) 1;
                GameApp.startScreenWithArgs(this, 0x3d, true,
                        new Object[]{new Integer(item.userId), new Integer(0), new Byte((byte) 1),
                                new Integer(-1)});

            } else if (index == 4) {
                ChapterViewScreen.getInstance().pushScreen(this);
                ChapterViewScreen.getInstance().open(item.imageId, item.ownerId, null,
                        (byte) 0, false, item, (byte) 1, (byte) 1, true);
            } else if (index == 5) {
                AlbumScreen.getInstance().pushScreen(this);
                GameApp.startScreenWithArgs(this, 0x4d, true,
                        new Object[]{new Integer(item.userId), new Integer(item.albumId),
                                new Byte((byte) 0), ""});
            } else if (index == 6) {
                // Entry 6 only raises confirmation popup 22; no request is sent here.
                GameApp.showPopup(22,
                        "B\u1ea1n c\u00f3 \u0111\u1ed3ng \u00fd x\u00f3a b\u00e0i vi\u1ebft n\u00e0y?", this);

            } else if (index == 7) {
                GameApp.startScreenWithArgs(instance, 0x48, true,
                        new Object[]{new Integer(GameApp.userInfo.id), new Integer(item.userId)});
            }

        } else if (menuState == 2) {
            // Photo source entry 0 opens capture with event 21; any other entry opens the file
            // picker with event 33. Both answer through onEvent.
            if (index == 0) {
                VideoCaptureCanvas.open(0x15, this);
            } else {
                FileBrowserScreen.getInstance().requestFilePick(33, this);
            }
        }

        // Every choice closes the menu and restores this screen's soft keys.
        listOpen = false;
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void onEnter() {
        // Drops the composer's thumbnail and each post's icon and badge images. This relies on row
        // 0 being the composer and every later row being a WallPost.
        CommentComposer composer = (CommentComposer) items.elementAt(0);

        composer.setThumbnail((Image) null);

        for (int i = 1; i < items.size(); ++i) {
            WallPost item = (WallPost) items.elementAt(i);

            item.setIcon(null);
            item.setBadge(null);
        }
    }

    public final void onListClose() {
        WallPost item =
                (WallPost) this.list.getSelectedItem();
        // Sends delete request 68 for the selected post, then removes its row locally and moves
        // the selection up one row, or to row 0.
        int postId = item.id;
        int wallUserId = this.tag;
        GameApp.startScreenWithArgs(this, 68, true,
                new Object[]{new Integer(postId), new Integer(wallUserId), new Byte((byte) 1)});
        int i = list.getSelectedIndex();
        items.removeElementAt(i);
        list.setItems(items);
        list.layout();
        list.setSelectedIndex(i > 0 ? i - 1 : 0);
    }

    protected final void onMenuItem(int index) {
        // Entries 0 and 1 set tab to 1 and 0 respectively and reload page 0. Entries 2 and 3 open
        // PrivacyScreen with the stored view or post permission. Entry 4 returns to the main menu.
        switch (index) {
            case 0:
                tab = (byte) 1;
                GameApp.startScreenWithArgs(this, 0x3d, true,
                        new Object[]{new Integer(this.tag), new Integer(0), new Byte(tab),
                                new Integer(-1)});
                return;
            case 1:
                tab = (byte) 0;
                GameApp.startScreenWithArgs(this, 0x3d, true,
                        new Object[]{new Integer(this.tag), new Integer(0), new Byte(tab),
                                new Integer(-1)});
                return;
            case 2:
                PrivacyScreen.getInstance().pushScreen(this);
                PrivacyScreen.getInstance().setup(-1, viewPermission,
                        "Quy\u1ec1n xem t\u01b0\u1eddng c\u1ee7a b\u1ea1n",
                        "Nh\u1eefng ai c\u00f3 quy\u1ec1n xem t\u01b0\u1eddng, xem b\u00ecnh lu\u1eadn c\u1ee7a b\u1ea1n:",
                        (byte) 3);
                GameApp.changeScreen(PrivacyScreen.getInstance(), 1);
                GameApp.resetRepaintTimer();
                return;

            case 3:
                PrivacyScreen.getInstance().pushScreen(this);
                PrivacyScreen.getInstance().setup(-1, postPermission,
                        "Quy\u1ec1n \u0111\u0103ng b\u00e0i l\u00ean t\u01b0\u1eddng",
                        "Nh\u1eefng ai c\u00f3 quy\u1ec1n vi\u1ebft b\u00e0i l\u00ean t\u01b0\u1eddng, vi\u1ebft b\u00ecnh lu\u1eadn cho b\u1ea1n:",
                        (byte) 2);
                GameApp.changeScreen(PrivacyScreen.getInstance(), 1);
                GameApp.resetRepaintTimer();
                return;

            case 4:
                MainMenuScreen.getInstance().openScreen(2);
                return;
        }
    }

    public final Object[] getStateArgs() {
        // Same argument layout that movePage and onMenuItem send with request 0x3d.
        return new Object[]{new Integer(this.tag), new Integer(this.pageIndex),
                new Byte(this.tab), new Integer(-1)};
    }

    public final void restoreState(Object[] attachment) {
        // Marks the session as logged in before replaying the saved request arguments.
        AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this, 0x3d, true,
                attachment);
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);

        // Taps within 15 pixels of the right or left edge, inside the top 20 pixel strip, page
        // forward or back respectively.
        if (x > getScreenWidth() - 15 && y < 20) {
            movePage(3);
        } else if (x < 15 && y < 20) {
            movePage(2);
        }
    }

    public final void setViewPermission(byte permission) {
        this.viewPermission = permission;
    }

    public final void setPostPermission(byte permission) {
        this.postPermission = permission;
    }
}
