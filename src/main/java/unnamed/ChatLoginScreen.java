/*
 * Builds a four-column ListBox of four IconListItem cells with ids 0 to 3, and listens to it so
 * the title follows the focused cell. onSelect maps the selected position back through items to a
 * cell id, pushes this screen as the back target of the chosen screen and then either switches to
 * it or starts a server request when its data is not there yet. The constructor also lays out the
 * yahoo login PopupForm once; getLoginForm hands that same form to whoever shows it.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.PopupForm;
import vn.com.garvador.bigone.SearchScreen;

/**
 * The chat hub: a grid of IconListItem cells (chat list, chat rooms, contacts, search). It also
 * keeps the yahoo login form that the contacts screen opens.
 */
public final class ChatLoginScreen extends BaseScreen implements Listener {

    /** The hub icons, a horizontal strip of menuIndex frames. */
    public static Image chatIcons;

    /**
     * Four, one frame per hub cell built in the constructor.
     */
    public static int menuIndex = 4;

    private static ChatLoginScreen instance;

    private Vector items;

    private ListBox menuList;

    private PopupForm loginForm;

    public ChatLoginScreen() {
        this.screenId = 51;
        try {
            // chatIcons is static, so every construction loads it again; a failed load leaves it
            // null instead of throwing, and construction goes on.
            chatIcons = Image.createImage("/images/chat_mainmenu.png");
        } catch (IOException e) {
            chatIcons = null;
        }
        // Cells are 50 by 50 pixels; the grid starts at y 21 and takes the screen height less 44.
        this.menuList = new ListBox(this.getScreenWidth(), this.getScreenHeight() - 44, 50, 50, GameApp.gameCanvas);
        this.menuList.setColumnCount(4);
        this.menuList.setPosition(0, 21);
        // As listener, this screen gets handleKey with the cell index when the focus moves.
        this.menuList.setListener(this);
        this.items = new Vector();
        this.items.addElement(new IconListItem(0, "Danh s\u00e1ch chat"));
        this.items.addElement(new IconListItem(1, "Danh s\u00e1ch ph\u00f2ng chat"));
        this.items.addElement(new IconListItem(2, "S\u1ed5 li\u00ean h\u1ec7"));
        this.items.addElement(new IconListItem(3, "T\u00ecm b\u1ea1n chat"));
        // The Vector's order is the cell order, so an index from the ListBox can be looked up in
        // items directly.
        this.menuList.setItems(this.items);
        this.menuList.layout();
        this.setTitle("Danh s\u00e1ch chat");
        this.setHandler(this.menuList);

        // Yahoo login form: two fields tagged YahooID and Pass, then the OK and cancel buttons
        // (ContactListScreen.onResume reads them by tag).
        this.loginForm = new PopupForm(0, 0, this.getScreenWidth(), this.getScreenHeight(), GameApp.gameCanvas, this);
        this.loginForm.add(new TextLabel("YahooID", GameApp.blackFont));
        MultiTapTextField idField = new MultiTapTextField(60, 20, GameApp.blackFont);
        idField.setTag("YahooID");
        this.loginForm.add(idField);
        this.loginForm.add(new TextLabel("Pass", GameApp.blackFont));
        MultiTapTextField passField = new MultiTapTextField(60, 20, GameApp.blackFont);
        passField.addMode(0x10000);
        passField.setTag("Pass");
        this.loginForm.add(passField);
        CheckBox okBox = new CheckBox(60, 24);
        okBox.setTag("OK");
        okBox.setLabel("OK");
        this.loginForm.add(okBox);
        CheckBox cancelBox = new CheckBox(60, 24);
        cancelBox.setTag("H\u1ee7y");
        cancelBox.setLabel("H\u1ee7y");
        this.loginForm.add(cancelBox);
        this.loginForm.configure(20, 0, 24, 0, 5, 8);
        this.loginForm.layoutRows(getScreenHeight(), getScreenWidth(), (byte) 2, (byte) 1);
        this.loginForm.setTitle("\u0110\u0103ng nh\u1eadp yahoo");
    }

    /**
     * Built on first use; clearInstance drops it, and the next call builds the icons, grid and
     * login form again.
     */
    public static ChatLoginScreen getInstance() {
        if (instance == null) {
            instance = new ChatLoginScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final PopupForm getLoginForm() {
        return this.loginForm;
    }

    public final void paintContent(Graphics g) {
        this.paintBackgroundCentered(g);
        this.paintTitle(g);
        this.menuList.paint(g);
        this.paintAll(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    /**
     * Left empty: all drawing goes through paintContent.
     */
    public final void render(Graphics g) {
    }

    public final void handleKey(int itemIdx) {
        // Replaces the title set in the constructor with the focused cell's name; itemIdx must be
        // a valid index into items.
        this.setTitle(((IconListItem) this.items.elementAt(itemIdx)).getName());
    }

    /**
     * Without an overlay the soft keys are back and select; with one, the overlay's keys come from
     * the base class.
     */
    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            this.setSoftKeysWithCenter(-1, 1, 1, "", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void onSelect() {
        IconListItem item = (IconListItem) this.items.elementAt(this.menuList.getSelectedIndex());
        // The switch is on the item id, not its position, so reordering items keeps each cell's
        // action.
        switch (item.getId()) {
            case 0: {
                ChatListScreen chatList = ChatListScreen.getInstance();
                // Every case pushes this screen first, so back on the chosen screen returns to the
                // hub.
                chatList.pushScreen(this);
                GameApp.changeScreen(chatList, 1);
                break;
            }
            case 1: {
                ChatRoomScreen rooms = ChatRoomScreen.getInstance();
                rooms.pushScreen(this);
                // Rooms already loaded open at once; otherwise request 3328 is started from this
                // screen with no arguments.
                if (rooms.isReady()) {
                    GameApp.changeScreen(rooms, 1);
                } else {
                    GameApp.startScreenWithArgs(this, 3328, true, null);
                }
                break;
            }
            case 2: {
                ContactListScreen contacts = ContactListScreen.getInstance();
                contacts.pushScreen(this);
                // The contacts screen's tab 2 is selected before it is shown, on either path
                // below.
                contacts.getTabs().selectEntry(2);
                // A null contacts list means it has not been fetched: request 27 is started with
                // the argument 0 instead of switching.
                if (GameApp.userInfo.contacts == null) {
                    GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(0)});
                } else {
                    GameApp.changeScreen(contacts, 1);
                }
                break;
            }
            case 3: {
                // Search needs no data first, so it always opens at once.
                SearchScreen search = SearchScreen.getInstance();
                search.pushScreen(this);
                GameApp.changeScreen(search, 1);
                break;
            }
        }
    }
}
