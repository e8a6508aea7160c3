/*
 * Shows an account menu for one user: a header row, then rows for personal info, wall, albums,
 * friends and blog, plus a send-message row when the user is not the logged-in one. A single
 * shared instance is created on demand by getInstance and dropped by clearInstance. setUser must
 * run before the screen is shown, because it fills the rows and records the user's tag, name and
 * relation value. onSelect maps the selected row to a target screen, registers this screen with it
 * through pushScreen, and starts it with argument arrays built from the tag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;

public final class UserMenuScreen
extends BaseScreen {
    /**
     * Scrolling list whose selected index equals the row position used in onSelect.
     */
    private ScrollList menu6;
    private String userName;
    private static UserMenuScreen instance;
    private Vector items;
    /**
     * Records every screen passed to pushScreen.
     */
    private Vector subScreens;
    /**
     * Third value given to setUser. It is shown in the header row and passed to ChapterViewScreen
     * when the header is chosen.
     */
    private int relation;

    public UserMenuScreen() {
        this.screenId = 27;
        // The list fills the screen width and the height less 41 pixels, placed 20 pixels down.
        this.menu6 = new ScrollList(this.getScreenWidth(), this.getScreenHeight() - 41, GameApp.gameCanvas);
        this.menu6.setPosition(0, 20);
        this.items = new Vector();
        this.subScreens = new Vector();
        this.setHandler(this.menu6);
        // The soft menu has one entry, labelled Main screen with id 0, which onMenuItem handles.
        this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.menu.addItem(0, "M\u00e0n h\u00ecnh ch\u00ednh", false);
        this.menu.layout();
        this.setTitle("T\u00e0i kho\u1ea3n");
    }

    public static UserMenuScreen getInstance() {
        if (instance == null) {
            instance = new UserMenuScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public final void paintContent(Graphics graphics) {
        this.paintBackgroundCentered(graphics);
        this.menu6.paint(graphics);
        this.paintTitle(graphics);
        this.paintAll(graphics);
        this.paintMenu(graphics);
        this.paintActiveOverlay(graphics);
        this.paintSoftKeys(graphics);
    }

    /**
     * Row indexes match the TextItem ids given in setUser, so each case is one row. Case 6 exists
     * only when that row was added for another user.
     */
    @Override
    protected final void onSelect() {
        Object[] objectArray;
        int n = this.menu6.getSelectedIndex();
        switch (n) {
            case 0: {
                // The header row does nothing when relation equals GameApp.modeId. Otherwise it
                // opens ChapterViewScreen for that value and the user's tag.
                if (this.relation == GameApp.modeId) break;
                ChapterViewScreen.getInstance().pushScreen(this);
                ChapterViewScreen chapterViewScreen = ChapterViewScreen.getInstance();
                int n2 = this.relation;
                chapterViewScreen.open(n2, this.tag, null, (byte)0, false, null, (byte)1, (byte)1, true);
                break;
            }
            case 1: {
                // Personal info uses the ProfileScreen from the bigone package, reset to its first
                // tab, and starts screen 18 with the tag.
                vn.com.garvador.bigone.ProfileScreen personalInfoScreen = vn.com.garvador.bigone.ProfileScreen.getInstance();
                personalInfoScreen.pushScreen(instance);
                personalInfoScreen.resetTab(0);
                objectArray = new Object[]{new Integer(this.tag)};
                GameApp.startScreenWithArgs(this, 18, true, objectArray);
                break;
            }
            case 2: {
                // The wall row uses this package's ProfileScreen, set to tab 1, before screen 61
                // starts.
                ProfileScreen.getInstance().pushScreen(this);
                ProfileScreen.getInstance().tab = 1;
                objectArray = new Object[]{new Integer(this.tag), new Integer(0), new Byte((byte)1), new Integer(-1)};
                GameApp.startScreenWithArgs(this, 61, true, objectArray);
                break;
            }
            case 3: {
                AlbumListScreen.getInstance().pushScreen(this);
                objectArray = new Object[]{new Integer(this.tag), new Integer(0), ""};
                GameApp.startScreenWithArgs(this, 79, true, objectArray);
                break;
            }
            case 4: {
                FriendListScreen.getInstance().pushScreen(this);
                objectArray = new Object[]{new Integer(this.tag), new Integer(0)};
                GameApp.startScreenWithArgs(this, 71, true, objectArray);
                break;
            }
            case 5: {
                // The blog row registers with no screen before starting screen 132.
                objectArray = new Object[]{new Integer(-2), new Integer(0), new Byte((byte)0), "", new Integer(this.tag), new Byte((byte)-1)};
                GameApp.startScreenWithArgs(this, 132, true, objectArray);
                break;
            }
            case 6: {
                // The message row prefills a reply to this user and switches to the compose screen
                // directly rather than through a screen id.
                MessageComposeScreen messageComposeScreen = MessageComposeScreen.getInstance();
                messageComposeScreen.setReply(this.tag, this.userName, "", (byte)0);
                messageComposeScreen.pushScreen(this);
                GameApp.changeScreen(messageComposeScreen, this.screenId);
            }
        }
    }

    @Override
    protected final void onMenuKey() {
    }

    @Override
    public final void refreshSoftKeys() {
        // Without an overlay, the soft keys read Menu, Back and Select; with one, the base class
        // sets them.
        if (!this.hasActiveOverlay()) {
            this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
            return;
        }
        super.refreshSoftKeys();
    }

    /**
     * Rebuilds the rows from scratch and selects the header. n is stored as tag and compared with
     * the logged-in user's id to decide whether the message row appears.
     */
    public final void setUser(int n, String string2, int n2, String string3) {
        this.tag = n;
        this.userName = string2;
        this.relation = n2;
        this.items.removeAllElements();
        this.items.addElement(new ItemRow(string2, string3, n2));
        this.items.addElement(new TextItem("Th\u00f4ng tin c\u00e1 nh\u00e2n", GameApp.blackFont, 1, true));
        this.items.addElement(new TextItem("Xem t\u01b0\u1eddng", GameApp.blackFont, 2, true));
        this.items.addElement(new TextItem("Xem album", GameApp.blackFont, 3, true));
        this.items.addElement(new TextItem("B\u1ea1n b\u00e8", GameApp.blackFont, 4, true));
        this.items.addElement(new TextItem("Blog c\u00e1 nh\u00e2n", GameApp.blackFont, 5, true));
        if (n != GameApp.userInfo.id) {
            this.items.addElement(new TextItem(new StringBuffer().append("G\u1eedi tin nh\u1eafn t\u1edbi ").append(string2).toString(), GameApp.blackFont, 6, true));
        }
        this.menu6.setItems(this.items);
        this.menu6.setSelectedIndex(0);
        this.menu6.layout();
    }

    /**
     * Clears the header row's icon each time the screen is entered. setUser must have filled items
     * first, or elementAt(0) throws.
     */
    @Override
    public final void onEnter() {
        ItemRow itemRow = (ItemRow)this.items.elementAt(0);
        itemRow.getIconView().setImage((Image)null);
    }

    @Override
    public final void pushScreen(BaseScreen baseScreen) {
        super.pushScreen(baseScreen);
        if (baseScreen instanceof FriendListScreen) {
            FriendListScreen screen = (FriendListScreen)baseScreen;
            // Friend lists are kept as a small holder with only their tag and name; other
            // screens are stored as they are.
            this.subScreens.addElement(new EmptyHolder(this, screen.tag, screen.getName()));
        } else {
            this.subScreens.addElement(baseScreen);
        }
    }

    /**
     * Menu id 0 asks MainMenuScreen to open its screen 2.
     */
    @Override
    protected final void onMenuItem(int n) {
        switch (n) {
            case 0: {
                MainMenuScreen.getInstance().openScreen(2);
                break;
            }
        }
    }

    /**
     * Saves only the user tag; restoreState hands the same array on to screen 69.
     */
    @Override
    public final Object[] getStateArgs() {
        return new Object[]{new Integer(this.tag)};
    }

    /**
     * Marks the session logged in before starting screen 69 with the saved arguments.
     */
    @Override
    public final void restoreState(Object[] objectArray) {
        AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this, 69, true, objectArray);
    }

}
