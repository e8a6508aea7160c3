/*
 * The main menu: a four-column grid of 50×50 cells holding eleven items with ids 0 to 10. Moving
 * focus sets the title to the focused item's title. Selecting a cell pushes a back target and then
 * starts a screen with request arguments chosen by the item's icon index. openScreen shows this
 * screen and sets MainMenuScreen2 as its only back target. popScreen sends a server message,
 * clears the stack and returns to MainMenuScreen2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.MainMenuScreen2;
import vn.com.garvador.bigone.SearchScreen;
import vn.com.garvador.bigone.ServerConnection;

public final class MainMenuScreen extends BaseScreen implements Listener {
    private static MainMenuScreen instance;
    private Vector items;
    private ListBox menuList;

    public MainMenuScreen() {
        super();
        this.screenId = 23;
        // Starts true, so the first openScreen sends the user id to the server once.
        this.needsRefresh = true;
        this.screenId = 23;
        this.menuList = new ListBox(this.getScreenWidth(), this.getScreenHeight() - 44, 50, 50, GameApp.gameCanvas);
        this.menuList.setColumnCount(4);
        this.menuList.setPosition(0, 21);
        // Registering as listener is what makes the grid call handleKey with the focused item
        // index.
        this.menuList.setListener(this);
        this.items = new Vector();
        // The items are added in id order, so a position in items equals the item's id.
        // setItemValues and getItem rely on that.
        this.items.addElement(new MessageItem(0, ""));
        this.items.addElement(new MessageItem(1, ""));
        this.items.addElement(new MessageItem(2, ""));
        this.items.addElement(new MessageItem(3, ""));
        this.items.addElement(new MessageItem(4, ""));
        this.items.addElement(new MessageItem(5, ""));
        this.items.addElement(new MessageItem(6, ""));
        this.items.addElement(new MessageItem(7, ""));
        this.items.addElement(new MessageItem(8, "Hot albums"));
        this.items.addElement(new MessageItem(9, ""));
        this.items.addElement(new MessageItem(10, "Blog c\u00e1 nh\u00e2n"));
        this.menuList.setItems(this.items);
        this.menuList.layout();
        this.setTitle("");
        this.setHandler(this.menuList);
    }

    public static MainMenuScreen getInstance() {
        if (instance == null) {
            instance = new MainMenuScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public final void resetState() {
        super.resetState();
    }

    @Override
    public final void paintContent(Graphics g) {
        this.paintBackgroundCentered(g);
        this.paintTitle(g);
        this.menuList.paint(g);
        this.paintAll(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    @Override
    public final void onSelect() {
        // The action follows the item's icon index, not its grid position. The two match only
        // because of the constructor's ordering.
        MessageItem msgItem = (MessageItem)this.items.elementAt(this.menuList.getSelectedIndex());
        switch (msgItem.getIconIndex()) {
            case 0: {
                ProfileScreen prof = ProfileScreen.getInstance();
                prof.pushScreen(this);
                ProfileScreen.getInstance().tab = 1;
                Object[] profArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(0), new Byte((byte) 1), new Integer(-1)};
                GameApp.startScreenWithArgs(this, 61, true, profArgs);
                return;
            }
            case 1: {
                NotificationScreen flist = NotificationScreen.getInstance();
                flist.pushScreen(this);
                Object[] flistArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(0)};
                GameApp.startScreenWithArgs(this, 103, true, flistArgs);
                return;
            }
            case 2: {
                MessageScreen mscreen = MessageScreen.getInstance();
                mscreen.pushScreen(this);
                Object[] mscreenArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(0)};
                GameApp.startScreenWithArgs(this, 82, true, mscreenArgs);
                return;
            }
            case 3: {
                FriendRequestScreen reqScreen = FriendRequestScreen.getInstance();
                // Pushes the singleton instead of this. That is the same object only while this is
                // the current singleton.
                reqScreen.pushScreen(MainMenuScreen.getInstance());
                Object[] reqArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(0)};
                GameApp.startScreenWithArgs(this, 73, true, reqArgs);
                return;
            }
            case 4: {
                GuildScreen2 gscreen = GuildScreen2.getInstance();
                gscreen.pushScreen(this);
                Object[] gscreenArgs = new Object[]{new Integer(0), new Byte((byte) 3), new Byte((byte) 1), new Byte((byte) 1), "", new Integer(-1)};
                GameApp.startScreenWithArgs(this, 115, true, gscreenArgs);
                return;
            }
            case 5: {
                UserMenuScreen umenu = UserMenuScreen.getInstance();
                umenu.pushScreen(this);
                Object[] umenuArgs = new Object[]{new Integer(GameApp.userInfo.id)};
                GameApp.startScreenWithArgs(this, 69, true, umenuArgs);
                return;
            }
            case 6: {
                FriendListScreen screen = FriendListScreen.getInstance();
                // Pushes whatever screen is current as the back target for the friend list.
                screen.pushScreen(GameApp.currentScreen);
                Object[] screenArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(0)};
                GameApp.startScreenWithArgs(this, 71, true, screenArgs);
                return;
            }
            case 7: {
                AlbumListScreen als = AlbumListScreen.getInstance();
                als.pushScreen(this);
                Object[] alsArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(0), ""};
                GameApp.startScreenWithArgs(this, 79, true, alsArgs);
                return;
            }
            case 8: {
                AlbumListScreen albumList = AlbumListScreen.getInstance();
                albumList.pushScreen(this);
                // Clears any previous search before requesting the album list with owner -2.
                AlbumListScreen.getInstance().resetSearch();
                Object[] albumListArgs = new Object[]{new Integer(-2), new Integer(0), ""};
                GameApp.startScreenWithArgs(this, 79, true, albumListArgs);
                return;
            }
            case 9: {
                SearchScreen search = SearchScreen.getInstance();
                search.pushScreen(this);
                // Switches screens directly, with no server request.
                GameApp.changeScreen(search, 1);
                return;
            }
            case 10: {
                // Starts screen 132 with owner -3 and pushes no back target first.
                Object[] blogArgs = new Object[]{new Integer(-3), new Integer(0), new Byte((byte) 0), "", new Integer(-1), new Byte((byte) -1)};
                GameApp.startScreenWithArgs(this, 132, true, blogArgs);
            }
        }
    }

    @Override
    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            this.setSoftKeys(-1, 1, "", "");
        } else {
            super.refreshSoftKeys();
        }
    }

    @Override
    public final void popScreen() {
        // Sends command57 to the server before clearing the back stack, then shows
        // MainMenuScreen2.
        ServerConnection conn = GameApp.gameSession;
        conn.sendMessage(CharMetrics.command57());
        BaseScreen.screenStack.removeAllElements();
        GameApp.changeScreen(MainMenuScreen2.getInstance(), 2);
    }

    @Override
    public final void handleKey(int itemIdx) {
        // Uses the grid's item index to title the screen after the focused item.
        MessageItem msgItem = (MessageItem)this.items.elementAt(itemIdx);
        this.setTitle(msgItem.getTitle());
    }

    /**
     * The counts are assigned out of argument order: val3 goes to item 1, val1 to item 2 and val2
     * to item 3.
     */
    public final void setItemValues(short val1, short val2, short val3) {
        MessageItem item1 = (MessageItem)this.items.elementAt(1);
        item1.setCount(val3);
        item1 = (MessageItem)this.items.elementAt(2);
        item1.setCount(val1);
        item1 = (MessageItem)this.items.elementAt(3);
        item1.setCount(val2);
    }

    public final MessageItem getItem(int idx) {
        return (MessageItem)this.items.elementAt(idx);
    }

    @Override
    public final void render(Graphics g) {
    }

    /**
     * The argument is passed straight to GameApp.changeScreen. The back stack is then reset so
     * that leaving this screen returns to MainMenuScreen2.
     */
    public final void openScreen(int screenId) {
        GameApp.changeScreen(MainMenuScreen.getInstance(), screenId, true);
        if (this.needsRefresh) {
            GameApp.gameSession.sendIntC(GameApp.userInfo.id);
            this.needsRefresh = false;
        }
        BaseScreen.screenStack.removeAllElements();
        this.pushScreen(MainMenuScreen2.getInstance());
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
}
