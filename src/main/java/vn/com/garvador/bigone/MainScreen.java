/*
 * Runs the lobby as one screen: a tab panel switches between a table list, a player list and a
 * chat panel, and the options menu is swapped to match the visible tab. Key, menu and list
 * callbacks from the base screen read the selected row of the visible list and hand off to other
 * screens through GameApp.startScreenWithArgs, passing values such as the table slot, a password
 * and GameApp.selectedIndex. setTables fills the tables vector behind tableList, while players is
 * exposed with playerList through getItems and getMenu, and the selected row of each list is used
 * directly as an index into its vector. Text typed into a dialog returns through onTextSubmit,
 * which picks its action from the dialogId set before the dialog opened.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.MenuList;
import unnamed.Record;
import unnamed.GuildMember;
import unnamed.AppResources;
import unnamed.TabPanel;
import unnamed.ContactListener;
import unnamed.ScrollList2;
import unnamed.ListBox;
import unnamed.InputPage;

/**
 * Lobby screen with three tabs: tables, players and chat. One shared instance is created lazily by
 * getInstance and dropped by clearInstance.
 */
public final class MainScreen extends BaseScreen implements ContactListener, ListProvider {
	private static MainScreen instance;
	private Vector players;
	private ScrollList2 playerList;
	private Vector tables;
	private ListBox tableList;
	private ChatList chatPanel;
	private MenuList tableMenu;
	private MenuList lobbyMenu;
	private InputPage chooseDialog;
	private TabPanel tabs;
	/**
	 * Player page number: menu item 5 requests this page and item 8 requests page + 1, and setPage
	 * is the only other place it changes.
	 */
	private int page;

	public MainScreen() {
		super();
		this.screenId = 3;
		this.players = new Vector();
		this.tables = new Vector();
		// The panel takes the height minus 20, and each view added to it is 42 pixels shorter and
		// placed at y 22, so the three views share one area inside the panel.
		this.tabs = new TabPanel(this.getScreenWidth(), this.getScreenHeight() - 20, GameApp.gameCanvas);
		this.tabs.setListener(this);
		this.tableList = new ListBox(this.getScreenWidth(), this.getScreenHeight() - 30 - 12, 48, 48, GameApp.gameCanvas);
		this.tableList.setFocusable(false);
		this.tableList.setPosition(0, 20 + 2);
		this.playerList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 30 - 12, 20, GameApp.gameCanvas);
		// Selected player rows are leftMargin + 2 high with a floor of 50: leftMargin 40 gives 42,
		// raised to 50, while leftMargin 60 gives 62.
		int rowHeight = AppResources.leftMargin + 2;
		if(rowHeight < 50) {
			rowHeight = 50;
		}

		this.playerList.setSelectedHeight(rowHeight);
		this.playerList.setPosition(0, 20 + 2);
		this.chatPanel = new ChatList(this.getScreenWidth(), this.getScreenHeight() - 30 - 12);
		this.chatPanel.setPosition(0, 20 + 2);
		this.tabs.addItem("Bàn chơi", this.tableList);
		this.tabs.addItem("Người chơi", this.playerList);
		this.tabs.addItem("Chat", this.chatPanel);
		// the chat tab is disabled when bit 0 of the user flags is set
		boolean chatDisabled = (GameApp.userInfo.flags & 1) == 1;
		// Tab indexes follow the addItem order (0 tables, 1 players, 2 chat), and refreshSoftKeys,
		// onSelect and onItemSelected all branch on these indexes.
		this.tabs.setItemEnabled(2, !chatDisabled);
		// The first argument of each addItem is the id that onMenuItem switches on, so ids can
		// repeat across both menus (6 and 7) and need not follow the display order.
		this.tableMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.tableMenu.addItem(1, "Thông tin đối thủ", false);
		this.tableMenu.addItem(2, "Xem bàn", false);
		this.tableMenu.addItem(3, "Tạo bàn mới", false);
		this.tableMenu.addItem(4, "Cập nhật danh sách", false);
		this.tableMenu.addItem(6, "Chọn ngẫu nhiên", false);
		this.tableMenu.addItem(7, "Mời người chơi", false);
		this.tableMenu.layout();
		this.lobbyMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.lobbyMenu.addItem(5, "Cập nhật danh sách", false);
		this.lobbyMenu.addItem(8, "Xem thêm", false);
		this.lobbyMenu.addItem(6, "Chọn ngẫu nhiên", false);
		this.lobbyMenu.addItem(7, "Mời người chơi", false);
		this.lobbyMenu.layout();
		// The table menu is the starting menu because tab 0 is shown first. onItemSelected changes
		// this.menu whenever the tab changes.
		this.menu = this.tableMenu;
		// One player action picker is reused for every player row; onSelect refills it for the
		// chosen entry each time before opening it.
		this.chooseDialog = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		PlayerListItem.buildMenu(this.chooseDialog);
		PlayerListItem.addTitleBar(this);
		this.page = 0;
		this.setHandler(this.tabs);
	}

	public static MainScreen getInstance() {
		if(instance == null) {
			instance = new MainScreen();
		}

		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * A selectedIndex of -1 means nothing is chosen, so the last remembered index is restored; any
	 * other value is stored in lastIndex for a later return.
	 */
	public final void resetState() {
		if(GameApp.selectedIndex == -1) {
			GameApp.selectedIndex = GameApp.lastIndex;
		} else {
			GameApp.lastIndex = GameApp.selectedIndex;
		}

		super.resetState();
	}

	public final void paintContent(Graphics g) {
		this.paintBackgroundCentered(g);
		this.tabs.paint(g);
		this.paintAll(g);
		this.paintMenu(g);
		this.paintActiveOverlay(g);
		this.paintSoftKeys(g);
	}

	/**
	 * Replaces the table rows with the array in order, so an empty array leaves an empty list. It
	 * then selects the first row, puts the table menu back on its first item and lays out again
	 * before refreshing soft keys and scheduling a repaint.
	 */
	public final void setTables(TableInfo[] cards) {
		this.tables.removeAllElements();

		for(int i = 0; i < cards.length; ++i) {
			this.tables.addElement(cards[i]);
		}

		this.tableList.setItems(this.tables);
		this.tableList.selectFirst(0);
		this.tableMenu.selectedIndex = 0;
		this.tableList.layout();
		this.tableMenu.startScroll(0);
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void onSoftKey(int key) {
		super.onSoftKey(key);
		this.hasActiveOverlay();
	}

	/**
	 * While an overlay is active the base class picks the soft keys; otherwise they follow the
	 * tab, and only the chat tab labels its left and center keys differently.
	 */
	public final void refreshSoftKeys() {
		if(this.hasActiveOverlay()) {
			super.refreshSoftKeys();
		} else {
			int tab = this.tabs.getSelectedIndex();
			if(tab == 0) {
				this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
			} else if(tab == 1) {
				this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
			} else if(tab == 2) {
				this.setSoftKeysWithCenter(1, 1, 1, "Cảm xúc", "Trở về", "Chat");
			}
		}

	}

	public final void showMessage(String body, int id, String title, byte type, String time) {
		this.chatPanel.addMessage(body, id, title, type, time);
	}

	public final void selectTab(int tab) {
		this.tabs.setSelectedIndex(tab);
	}

	public final void updateTitleScroll() {
		MainScreen screen = this;
		ContactEntry entry = (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex());
		PlayerListItem.openAvatarScreen(entry.id);
	}

	public final ScrollList2 getMenu() {
		return this.playerList;
	}

	public final Vector getItems() {
		return this.players;
	}

	/**
	 * Handles the select key for the visible tab: tab 0 joins the selected table, tab 1 opens the
	 * player picker, and tab 2 opens the text dialog with id 37.
	 */
	public final void onSelect() {
		int tab = this.tabs.getSelectedIndex();
		MainScreen screen;
		int index;
		ContactEntry entry;
		if(tab == 0) {
			screen = this;
			this.menuOpen = false;
			// -1 means no table row is selected, so a popup is shown and nothing starts.
			if((index = screen.tableList.getSelectedIndex()) == -1) {
				GameApp.showPopup(-1, "Vui lòng chọn bàn chơi", screen);
			} else {
				TableInfo table = (TableInfo)screen.tables.elementAt(index);
				// A highlighted table needs a password: the dialog opens under MessageBox.mode2,
				// and onTextSubmit later starts the same join with the typed text in place of the
				// empty string.
				if(table.highlighted) {
					screen.showDialog(0, "Mật khẩu:", MessageBox.mode2);
					return;
				}

				GameBoardScreen.friendIndex = -1;
				// Arguments are the table slot, an empty password and the selected index narrowed
				// to a byte; friendIndex is reset to -1 on both join paths.
				GameApp.startScreenWithArgs(screen, 12, false, new Object[]{new Integer(table.slot), "", new Byte((byte)GameApp.selectedIndex)});
			}
		} else if(tab == 1) {
			index = this.playerList.getSelectedIndex();
			// An index of -1 or past the end of players returns before the picker is touched.
			if(index < 0 || index >= this.players.size()) {
				return;
			}

			entry = (ContactEntry)this.players.elementAt(index);
			this.listBox = this.chooseDialog;
			PlayerListItem.updateMenuItems(this.listBox, entry);
			this.listOpen = true;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		} else if(tab == 2) {
			// Dialog id 37 is the one onTextSubmit sends through sendTextAlt as a chat line.
			this.dialog.setReadOnly(true);
			this.dialog.setState(0);
			this.dialogText = "";
			this.dialogId = 37;
			this.dialogOpen = true;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}

	}

	/**
	 * Opens the emoticon picker on its first entry; the chosen entry is handled later in onOption.
	 */
	public final void onMenuKey() {
		GameApp.emoticonPicker.selectFirst(0);
		this.editorOpen = true;
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void onBackKey() {
		MainScreen screen = this;
		this.menuOpen = false;
		GameApp.startScreenWithArgs(screen, 2, true, new Object[]{new Integer(GameApp.selectedIndex)});
	}

	/**
	 * Items 1 and 2 need a selected table and stop with a popup when none is selected. Item 2
	 * stores the viewed slot in GameBoardScreen.friendIndex, while the join paths set it to -1.
	 * Item 8 falls into an empty default, so it behaves like the other cases.
	 */
	public final void onMenuItem(int item) {
		switch(item) {
		case 1:
			this.menuOpen = false;
			int index;
			if((index = this.tableList.getSelectedIndex()) == -1) {
				GameApp.showPopup(-1, "Vui lòng chọn bàn chơi", this);
				return;
			}

			TableInfo table = (TableInfo)this.tables.elementAt(index);
			GameApp.startScreenWithArgs(this, 51, true, new Object[]{new Integer(table.slot)});
			return;
		case 2:
			this.menuOpen = false;
			if((index = this.tableList.getSelectedIndex()) == -1) {
				GameApp.showPopup(-1, "Vui lòng chọn bàn chơi", this);
				return;
			}

			TableInfo viewed = (TableInfo)this.tables.elementAt(index);
			GameBoardScreen.friendIndex = viewed.slot;
			GameApp.startScreenWithArgs(this, 41, false, new Object[]{new Integer(viewed.slot), new Byte((byte)GameApp.selectedIndex)});
			return;
		case 3:
			MainScreen caller = this;
			this.menuOpen = false;
			ShopScreen shop;
			(shop = ShopScreen.getInstance()).setTableId(-1);
			shop.setPasswordMode(true);
			shop.onListClose();
			shop.pushScreen(caller);
			GameApp.changeScreen(shop, 1);
			return;
		case 4:
			this.menuOpen = false;
			GameApp.startScreenWithArgs(this, 11, true, (Object[])null);
			return;
		case 5:
			this.menuOpen = false;
			GameApp.startScreenWithArgs(this, 4, true, new Object[]{new Integer(this.page)});
			return;
		case 6:
			this.menuOpen = false;
			GameApp.startScreenWithArgs(this, 10, false, new Object[]{new Integer(GameApp.selectedIndex), new Integer(GameApp.userInfo.balance)});
			return;
		case 7:
			this.menuOpen = false;
			GameApp.startScreenWithArgs(this, 55, true, (Object[])null);
			return;
		case 8:
			this.menuOpen = false;
			GameApp.startScreenWithArgs(this, 4, true, new Object[]{new Integer(this.page + 1)});
		default:
		}
	}

	/**
	 * The value from listBox.getOffset picks the handler: 102 uses the selected player entry, 2
	 * opens the profile screen with the chosen item, and 100 opens the avatar screen for the item;
	 * any other value only runs the base handling.
	 */
	public final void onListSelect(int item) {
		super.onListSelect(item);
		int type;
		if((type = this.listBox.getOffset()) == 102) {
			PlayerListItem.handleMenuAction(this, item, (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex()));
			this.listOpen = false;
			this.refreshSoftKeys();
		} else if(type == 2) {
			ProfileScreen profile;
			(profile = ProfileScreen.getInstance()).pushScreen(this);
			profile.resetTab(0);
			this.listOpen = false;
			GameApp.startScreenWithArgs(profile, 18, true, new Object[]{new Integer(item)});
		} else if(type == 100) {
			PlayerListItem.openAvatarScreen(item);
			this.listOpen = false;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}

	}

	/**
	 * The emoticon code at the chosen index is sent only when no input is pending; otherwise the
	 * editor stays open.
	 */
	protected final void onOption(int index) {
		super.onOption(index);
		if(this.pendingInput == null) {
			GameApp.gameSession.sendTextAlt(GameApp.emoticonCodes[index]);
			this.editorOpen = false;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}

	}

	/**
	 * mode1 and mode3 pass the text with the selected player, mode2 joins the selected table with
	 * the text as password, and 37 sends it as chat; any other id does nothing.
	 */
	public final void onTextSubmit(String text) {
		if(this.dialogId == MessageBox.mode1) {
			PlayerListItem.transferMoney(this, (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex()), text);
		} else if(this.dialogId == MessageBox.mode2) {
			TableInfo table = (TableInfo)this.tables.elementAt(this.tableList.getSelectedIndex());
			GameBoardScreen.friendIndex = -1;
			GameApp.startScreenWithArgs(this, 12, false, new Object[]{new Integer(table.slot), text, new Byte((byte)GameApp.selectedIndex)});
		} else if(this.dialogId == MessageBox.mode3) {
			PlayerListItem.sendMessage(this, (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex()), text);
		} else if(this.dialogId == 37) {
			GameApp.gameSession.sendTextAlt(text);
		}

	}

	/**
	 * Rebuilds the chat panel from the records in order. The time label comes from the flags and
	 * level fields, so flags 9 with level 5 gives "09:05" and flags 14 with level 30 gives
	 * "14:30".
	 */
	public final void updateSchedule(Record[] records) {
		this.chatPanel.clearMessages();
		int count = records.length;
		this.chatPanel.layout();

		for(int i = 0; i < count; ++i) {
			// both parts are zero-padded to two digits and joined as "xx:yy"
			String time;
			if(records[i].flags < 10) {
				time = "0" + records[i].flags;
			} else {
				time = "" + records[i].flags;
			}

			String minutes;
			if(records[i].level < 10) {
				minutes = "0" + records[i].level;
			} else {
				minutes = "" + records[i].level;
			}

			time = time + ":" + minutes;
			this.chatPanel.addMessage(records[i].body, records[i].id, records[i].title, records[i].type, time);
		}

	}

	/**
	 * Builds a new picker with one row per member, keyed by guildId and showing the name, with
	 * role + 1 passed along. It then selects the item with id 2 and opens the picker.
	 */
	public final void showOptions(GuildMember[] members) {
		this.listBox = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);

		for(int i = 0; i < members.length; ++i) {
			this.listBox.addItemFull(members[i].guildId, members[i].name, ImageCache2.getInstance().getImage(10), members[i].role + 1, 3, false);
		}

		this.listBox.layout();
		this.listBox.selectById(2);
		this.listOpen = true;
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * The tab panel calls this as its listener. The chat tab gets no options menu, and the player
	 * tab only activates its selected row while this screen is current.
	 */
	public final void onItemSelected(int view) {
		switch(view) {
		case 0:
			this.menu = this.tableMenu;
			break;
		case 1:
			this.menu = this.lobbyMenu;
			if(GameApp.currentScreen == this) {
				this.playerList.activateSelected();
			}
			break;
		case 2:
			this.menu = null;
		}

		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Clears mainline on every player entry each time the screen is entered.
	 */
	public final void onEnter() {
		int count = this.players.size();

		for(int i = 0; i < count; ++i) {
			ContactEntry entry;
			(entry = (ContactEntry)this.players.elementAt(i)).mainline = null;
		}

	}

	public final void setPage(int page) {
		this.page = page;
	}
}
