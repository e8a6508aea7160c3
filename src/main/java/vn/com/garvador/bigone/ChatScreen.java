/*
 * Shows a scrollable list backed by the contacts vector of ContactEntry objects, using one shared
 * instance that clearInstance discards. Selecting a row fills an action page for that entry and
 * opens it as an overlay. Picking an action or submitting text then goes to PlayerListItem helpers
 * or starts another screen. Every lookup indexes contacts by the list's selected index, so the
 * vector's order must match the rows; this class only reads the vector, through getItems.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.InputPage;
import unnamed.MenuList;
import unnamed.ScrollList2;

/**
 * Screen listing the results of a player search.
 */
public final class ChatScreen
        extends BaseScreen
        implements ListProvider {
    /**
     * Built on first getInstance; after clearInstance the next call builds a fresh screen.
     */
    private static ChatScreen instance;

    private ScrollList2 contactList;
    private Vector contacts = new Vector();
    /**
     * Its items are rebuilt for each entry by PlayerListItem.updateMenuItems before it is shown.
     */
    private InputPage inputPage;

    public ChatScreen() {
        screenId = 16;

        // Result list
        contactList = new ScrollList2(getScreenWidth(), getScreenHeight() - 41, 20, GameApp.gameCanvas);
        // Row height is leftMargin + 2 but never below 50: leftMargin 40 gives 50, leftMargin 60
        // gives 62.
        contactList.setSelectedHeight(AppResources.leftMargin + 2 < 50 ? 50 : AppResources.leftMargin + 2);
        // Placed at y 21 with height screen minus 41, which leaves 20 pixels free below the list.
        contactList.setPosition(0, 21);

        menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        // Action id 1 is the only id onMenuItem acts on.
        menu.addItem(1, "T\u00ecm ki\u1ebfm", false);
        menu.layout();

        inputPage = new InputPage("L\u1ef1a ch\u1ecdn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        PlayerListItem.buildMenu(inputPage);
        PlayerListItem.addTitleBar(this);

        // Screen title
        setTitle("K\u1ebft qu\u1ea3 t\u00ecm ki\u1ebfm");

        setHandler(contactList);
    }

    public static ChatScreen getInstance() {
        if (instance == null)
            instance = new ChatScreen();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void resetState() {
        // Re-activates the current row before the base class resets its own state.
        contactList.activateSelected();
        super.resetState();
    }

    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        contactList.paint(g);
        paintAll(g);
        paintMenu(g);

        // Overlay and soft keys are drawn last so they sit on top of the list and menu.
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void updateTitleScroll() {
        // Requires contacts to hold an entry at the selected index; Vector.elementAt throws
        // otherwise, for example when the vector is empty.
        ContactEntry contact = (ContactEntry) contacts.elementAt(contactList.getSelectedIndex());
        ChatScreen self = this;
        PlayerListItem.openAvatarScreen(contact.id);
    }

    public final ScrollList2 getMenu() {
        return contactList;
    }

    public final Vector getItems() {
        return contacts;
    }

    public final void onSelect() {
        ContactEntry selectedItem = (ContactEntry) contacts.elementAt(contactList.getSelectedIndex());
        PlayerListItem.updateMenuItems(inputPage, selectedItem);
        // Setting listBox and listOpen makes the base screen show the page; soft keys are
        // refreshed afterwards so they match the open overlay.
        listBox = inputPage;
        listOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    protected final void onBackKey() {
        SearchScreen.getInstance().popScreen();
    }

    public final void onMenuItem(int action) {
        switch (action) {
            case 1:
                menuOpen = false;
                // The menu is closed before switching so it is not still open when this screen
                // returns.
                GameApp.changeScreen(SearchScreen.getInstance(), 1);
                break;
        }
    }

    public final void onListSelect(int value) {
        super.onListSelect(value);
        // The base class handles the value first; then the action runs on the selected entry, and
        // the page is closed.
        PlayerListItem.handleMenuAction(this, value, (ContactEntry) contacts.elementAt(contactList.getSelectedIndex()));
        listOpen = false;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void onTextSubmit(String text) {
        ContactEntry selectedItem = (ContactEntry) contacts.elementAt(contactList.getSelectedIndex());
        // dialogId picks one of three MessageBox modes; the other modes do nothing with the text.
        if (dialogId == MessageBox.mode1) {
            PlayerListItem.transferMoney(this, selectedItem, text);
            return;
        }
        if (dialogId == MessageBox.mode2) {
            // Resetting the board's game type before screen 12 starts; the game id goes along
            // as a Byte.
            GameBoardScreen.friendIndex = -1;
            GameApp.startScreenWithArgs(
                    this, 12, false, new Object[]{
                            new Integer(selectedItem.id),
                            text, new Byte(selectedItem.playerId)});
            return;
        }
        if (dialogId == MessageBox.mode3)
            PlayerListItem.sendMessage(this, selectedItem, text);
    }

    public final void refreshSoftKeys() {
        // With no overlay, three fixed soft-key labels are set; otherwise the base class chooses
        // them.
        if (!hasActiveOverlay()) {
            setSoftKeysWithCenter(1, 1, 1, "Menu", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void onEnter() {
        int count = contacts.size();
        // Clears mainline on every entry each time the screen is entered.
        for (int i = 0; i < count; ++i) {
            ((ContactEntry) contacts.elementAt(i)).mainline = null;
        }
    }
}
