/*
 * Builds the app's root menu screen: a tile list of feature entries, an options menu, a one-line
 * text field for feedback, and an optional server list. Choosing a tile goes to onSelect, which
 * dispatches on the entry's kind code; choosing an options item goes to onMenuItem, which
 * dispatches on its numeric id. Most branches either push this screen onto the target before
 * switching to it, or hand a numeric screen id and argument array to GameApp.startScreenWithArgs.
 * showSelectionList must run before onListSelect can act, because it sets the list offset and the
 * PlayerInfo array that onListSelect reads back. One instance is kept by getInstance until
 * clearInstance drops it.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.ChatLoginScreen;
import unnamed.InputPage;
import unnamed.Listener;
import unnamed.ListBox;
import unnamed.MainMenuScreen;
import unnamed.MenuList;
import unnamed.MultiTapTextField;
import unnamed.PlayerInfo;

public final class MainMenuScreen2 extends BaseScreen implements Listener {

    private static MainMenuScreen2 instance;
    private ListBox menuList;
    private Vector menuItems;

    public MainMenuScreen2() {
        // Empties the inherited screen stack so this screen starts with nothing beneath it.
        screenStack.removeAllElements();
        screenId = 5;
        // The tile area leaves 44 pixels of screen height free and starts at y 21, below the title
        // row.
        menuList = new ListBox(getScreenWidth(),getScreenHeight() - 44,50,50,GameApp.gameCanvas);
        menuList.setGapX(4);
        menuList.setPosition(0,21);
        menuList.setListener(this);
        menuItems = new Vector();
        menuItems.addElement(new MenuEntry(this,0,"Trò chơi"));
        menuItems.addElement(new MenuEntry(this,1,"Chat"));
        menuItems.addElement(new MenuEntry(this,2,"Mạng xã hội"));
        menuItems.addElement(new MenuEntry(this,3,"Giải trí"));
        menuItems.addElement(new MenuEntry(this, 4, "Thông tin cá nhân"));
        menuItems.addElement(new MenuEntry(this,5,"Nạp tiền"));
        menuItems.addElement(new MenuEntry(this,6,"Cửa hàng"));
        menuItems.addElement(new MenuEntry(this,7,"Xếp hạng"));
        // The hot-events tile shows a count taken from GameApp.lastIndex; resetState refreshes it
        // later.
        MenuEntry entry;
        (entry = new MenuEntry(this,8,"Sự kiện hot")).setCount(GameApp.lastIndex);
        menuItems.addElement(entry);
        menuItems.addElement(new MenuEntry(this,9,"Hướng dẫn"));
        // Search has kind 18 yet sits last, so a tile's position and its kind code differ from
        // here on; onSelect always switches on the kind.
        menuItems.addElement(new MenuEntry(this, 18, "Tìm kiếm"));
        menuList.setItems(menuItems);
        menuList.layout();
        menu = new MenuList(GameApp.whiteFont,5,GameApp.gameCanvas);
        
        menu.addItem(16, "Vòng quay may mắn",false);
        menu.addItem(10,"Tặng bạn bè",false);
        menu.addItem(11,"Mua VIP BigOne",false);
        menu.addItem(12,"Góp ý",false);
        menu.addItem(13,"Cập nhật phiên bản",false);
        menu.addItem(19,"Chuyển đến forum",false);
        menu.addItem(20,"Gọi tổng đài Bigone",false);
        menu.addItem(14, "Cấu hình", false);
        // Account activation is offered only while bit value 4 of the user's flags is clear.
        if((GameApp.userInfo.flags & 4) == 0) {
            menu.addItem(15,"Kích hoạt tài khoản",false);
        }
        // Server switching is offered only while bit value 32 of the user's flags is set.
        if((GameApp.userInfo.flags & 32) > 0) {
            menu.addItem(17, "Chuyển server",false);
        }

        menu.layout();
        setTitle("Trò chơi");
        // Feedback input field, three pixels narrower than the screen on each side and capped at
        // 100 characters.
        dialog = new MultiTapTextField(getScreenWidth() - 6,17,GameApp.smallFont);
        dialog.setCanvas(GameApp.gameCanvas);
        dialog.setMaxLength(100);
        setHandler(menuList);
    }

    public static MainMenuScreen2 getInstance() {
        if (instance == null) {
            instance = new MainMenuScreen2();
        }

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Zeroes the user's coins, gold and points, re-reads the hot-events count into the first entry
     * of kind 8, then lets the base class finish its own reset.
     */
    public final void resetState() {
        int i;

        GameApp.userInfo.coins = 0;
        GameApp.userInfo.gold = 0;
        GameApp.userInfo.points = 0;

        int size = menuItems.size();
        for (i = 0; i < size; i++) {
            MenuEntry entry;

            if (MenuEntry.kindOf(entry = (MenuEntry)menuItems.elementAt(i)) == 8) {
                entry.setCount(GameApp.lastIndex);
                break;
            }
        }
        super.resetState();
    }

    public final void render(Graphics g) { }

    /**
     * Layers are drawn back to front, so the menu, any overlay and the soft keys end up over the
     * tiles.
     */
    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        menuList.paint(g);
        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onSelect() {
        MenuEntry entry;
        // The selected index addresses menuItems directly because the same Vector was given to the
        // list through setItems.
        switch ((entry = (MenuEntry) menuItems.elementAt(menuList.getSelectedIndex())).getKind()) {
            case 0: {
                GamesScreen games;
                games = GamesScreen.getInstance();
                games.pushScreen(this);
                GameApp.changeScreen(games,1);
                break;
            }
            case 18: {
                SearchScreen search = SearchScreen.getInstance();
                search.pushScreen(this);
                GameApp.changeScreen(search,1);
                break;
            }
            case 1: {
                ChatLoginScreen cls;
                cls = ChatLoginScreen.getInstance();
                cls.pushScreen(this);
                GameApp.changeScreen(cls,1);
                break;
            }
            case 2:
                // Delegates to the other main menu singleton rather than opening a screen from
                // here.
                MainMenuScreen.getInstance().openScreen(1);
                break;
            case 3:
                // Screen 132 gets the same six arguments as the hot-events tile except for the
                // first integer, -1 here and -4 there.
                GameApp.startScreenWithArgs(this,132,true,new Object[]{new Integer(-1),new Integer(0),new Byte((byte) 0),"",new Integer(-1),new Byte((byte) -1)});
                break;
            case 4: {
                ProfileScreen profile = ProfileScreen.getInstance();
                profile.pushScreen(this);
                // The profile opens on its first tab; the current user's id is passed as the only
                // argument.
                profile.resetTab(0);
                GameApp.startScreenWithArgs(this,18,true,new Object[]{new Integer(GameApp.userInfo.id)});
                break;
            }
            // Top-up and shop both open screen 5 through MenuScreen; they differ only in the tab
            // selected, 0 here and 1 below, and the selection is cleared to -1 first.
            case 5: {
                MenuScreen shop = MenuScreen.getInstance();
                shop.setSelectedIndex(-1);
                shop.pushScreen(this);
                shop.selectTab(0);
                GameApp.startScreenWithArgs(this,5,true,null);
                break;
            }
            case 6: {
                MenuScreen shop = MenuScreen.getInstance();
                shop.setSelectedIndex(-1);
                shop.pushScreen(this);
                shop.selectTab(1);
                GameApp.startScreenWithArgs(this,5,true,null);
                break;
            }
            case 7: {
                OnlineListScreen ranking;
                ranking = OnlineListScreen.getInstance();
                // Both paging states of the ranking list go back to the first page with show-all
                // off before it opens on tab 0.
                ranking.page = 0;
                ranking.showAll = false;
                ranking.secondPage = 0;
                ranking.secondShowAll = false;
                ranking.selectTab(0);
                GameApp.startScreenWithArgs(this, 54, true, null);
                break;
            }
            case 8:
                GameApp.startScreenWithArgs(this,132,true,new Object[]{new Integer(-4),new Integer(0),new Byte((byte) 0),"",new Integer(-1),new Byte((byte) -1)});
                break;
            case 9:
                // Unlike the other tiles, help is switched to without this screen being pushed
                // onto it.
                GameApp.changeScreen(HelpScreen.getInstance(),1);
                break;
        }
    }

    public final void onMenuItem(int value) {
        switch (value) {
            case 16:
                GameApp.startScreenWithArgs(this,130,true,null);
                break;
            case 17:
                GameApp.startScreenWithArgs(this,135,true,null);
                break;
            case 20:
                // Dials the number held in GameApp.bannerText through the MIDlet.
                GameApp.midlet.makeACall(GameApp.bannerText);
                break;
            case 10:
                GameApp.showDisplayable(new PhoneNumberForm(this,"Tặng bạn bè"));
                break;
            case 12:
                // Opens the text dialog under id mode5; onTextSubmit then sends the text and
                // onEvent clears the field.
                showDialog(0,"Nội dung góp ý:",MessageBox.mode5);
                break;
            case 11:
                // Purchase confirmation popup 29; the Integer 80 travels with it as its argument.
                GameApp.showPopup(29,"Bạn có muốn mua bảo bối này không?",this).setArgs(new Object[]{new Integer(80)});
                break;
            case 13:
                GameApp.startScreenWithArgs(this,52,true,null);
                break;
            case 14: {
                SettingsScreen settings = SettingsScreen.getInstance();
                settings.pushScreen(this);
                GameApp.changeScreen(settings,1);
                break;
            }
            case 19:
                GameApp.startScreenWithArgs(this,152,true,new Object[]{new Short((short)1)});
                break;
            case 15:
                GameApp.startScreenWithArgs(this,127,true,null);
                break;
        }
    }

    protected final void onBackKey() {
        // The back key does not leave the screen; it only raises popup 3 with this screen as
        // listener.
        GameApp.showPopup(3,"Cập nhật các bản hỗ trợ tại \n www.support-site.example ", this);
    }

    protected final void onTextSubmit(String s) {
        // Only text from the feedback dialog is acted on; it becomes the single argument of screen
        // 25.
        if(dialogId == MessageBox.mode5) {
            GameApp.startScreenWithArgs(this,25,true,new Object[]{s});
        }
    }

    public final void onListSelect(int value) {
        int selected;
        super.onListSelect(value);
        // An offset of 1 is the mark set by showSelectionList, so only the server list reaches the
        // code below.
        if((selected = listBox.getOffset()) == 1) {
            listOpen = false;

            // The value passed in is the chosen item's id, matched against the PlayerInfo ids that
            // showSelectionList used as item ids.
            PlayerInfo[] playerInfo = (PlayerInfo[])listBox.getUserData();
            for (int j = 0; j < playerInfo.length; j++) {
                if(playerInfo[j].id == value) {
                    // switch to the chosen server and log in again
                    GameApp.serverHost = playerInfo[j].title;
                    GameApp.serverPort = playerInfo[j].level;
                    // The old session is kept in a local so it can still be closed after the
                    // global field has been cleared.
                    ServerConnection session = GameApp.gameSession;
                    GameApp.gameSession = null;
                    session.closeAfter(-1);
                    // Auto-login is switched off and the login type reset to 0 before screen 1 is
                    // started for the new server.
                    GameApp.autoLogin = false;
                    GameApp.userInfo.loginType = 0;
                    GameApp.startScreenWithArgs(this,1,true,null);
                }
            }
            GameApp.resetRepaintTimer();
        }
    }

    public final void onEvent(int id,Object value) {
        if (id == MessageBox.mode5) {
            // The feedback itself went out through onTextSubmit, which the TextBox calls first.
            dialog.clear();
            dialogOpen = false;
        } else if (id == MessageBox.mode6) {
            String phone;

            // Blank input such as three spaces trims to an empty string and gets the
            // missing-number prompt, not the invalid-number one.
            if ((phone = ((String)value).trim()).length() == 0) {
                GameApp.showPopup(-1, "Vui lòng nhập số điện thoại người nhận", this);
                return;
            }

            if (!ByteUtils.isPhoneNumber(phone)) {
                GameApp.showPopup(-1, "Số điện thoại không hợp lệ", this);
                return;
            }
            // Only a non-empty string accepted by ByteUtils.isPhoneNumber reaches screen 40.
            GameApp.startScreenWithArgs(this, 40, true, new Object[]{phone});
        }
    }

    public final void refreshSoftKeys() {
        // With no overlay open the soft keys show Menu and exit; any overlay gets the base class's
        // keys.
        if (!hasActiveOverlay()) {
            setSoftKeys(1, 1, "Menu", "Thoát");
        } else {
            super.refreshSoftKeys();
        }
    }

    /**
     * The selected tile's label is the title.
     */
    public final void handleKey(int index) {
        MenuEntry entry;

        setTitle((entry = (MenuEntry)menuItems.elementAt(index)).getLabel());
    }

    public final void showSelectionList(PlayerInfo[] playerInfo) {
        // A new page is built on each call, with one item per PlayerInfo keyed by its id and all
        // using image 41.
        listBox = new InputPage("Lựa chọn",GameApp.whiteFont,131,5,GameApp.gameCanvas);
        for (int i = 0; i < playerInfo.length; i++) {
            listBox.addItem(playerInfo[i].id, playerInfo[i].name, ImageCache2.getInstance().getImage(41), false);
            listBox.setUserData(playerInfo);
        }
        listBox.layout();
        // The offset and listOpen mark this page as the open server list so onListSelect will
        // handle its choice.
        listBox.setOffset(1);
        listOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

}
