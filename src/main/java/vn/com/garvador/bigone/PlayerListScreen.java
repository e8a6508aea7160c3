/*
 * Shows one player list whose reloads all go through startScreenWithArgs with the page offset, the
 * showAll flag and the rank. rank is taken from GameApp.selectedIndex in resetState, which also
 * rebuilds the title. Selecting a row fills the shared picker for that entry through
 * PlayerListItem. Picker choices and dialog text are then handled against the entry at the
 * selected row.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.MenuList;
import unnamed.AppResources;
import unnamed.ScrollList2;
import unnamed.InputPage;

public final class PlayerListScreen extends BaseScreen implements ListProvider {
	private static PlayerListScreen instance;
	private Vector players = new Vector();
	private ScrollList2 playerList;
	/**
	 * Page offset for list requests: item 2 increments it before requesting, item 4 resets it to
	 * 0, and item 1 reloads the current offset.
	 */
	public int offset;
	/**
	 * Sent with every list request. Item 4 flips it and relabels itself to match, and resetState
	 * applies the same label again.
	 */
	public boolean showAll;
	private int rank;
	private InputPage chooseDialog;

	public PlayerListScreen() {
		super();
		this.screenId = 9;
		this.playerList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 30 - 11, 20, GameApp.gameCanvas);
		// The same rule as the lobby list: leftMargin + 2, but never less than 50.
		int rowHeight = AppResources.leftMargin + 2;
		if(rowHeight < 50) {
			rowHeight = 50;
		}

		this.playerList.setSelectedHeight(rowHeight);
		this.playerList.setPosition(0, 21);
		this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.menu.addItem(1, "Cập nhật danh sách", false);
		this.menu.addItem(2, "Xem thêm", false);
		this.menu.addItem(3, "Tôi đang ở đâu", false);
		this.menu.addItem(4, "Hiển thị online", false);
		this.menu.addItem(5, "Tìm kiếm", false);
		this.menu.layout();
		this.chooseDialog = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		PlayerListItem.buildMenu(this.chooseDialog);
		PlayerListItem.addTitleBar(this);
		this.offset = 0;
		this.showAll = false;
		this.setHandler(this.playerList);
		// rank is still 0 here. resetState sets it from GameApp.selectedIndex and rebuilds the title.
		this.setTitle("Cao thủ " + GameBoardScreen.getFullTitle(this.rank));
	}

	public static PlayerListScreen getInstance() {
		if(instance == null) {
			instance = new PlayerListScreen();
		}

		return instance;
	}

	/**
	 * Runs before the screen shows again. It matches the item 4 label to showAll, copies the rank
	 * from GameApp.selectedIndex, rebuilds the title and activates the selected row.
	 */
	public final void resetState() {
		this.menu.setItemLabel(4, this.showAll ? "Hiển thị toàn bộ" : "Hiển thị online");
		this.rank = GameApp.selectedIndex;
		this.setTitle("Cao thủ " + GameBoardScreen.getFullTitle(this.rank));
		this.playerList.activateSelected();
		super.resetState();
	}

	public final void paintContent(Graphics g) {
		this.paintBackgroundCentered(g);
		this.paintTitle(g);
		this.playerList.paint(g);
		this.paintAll(g);
		this.paintMenu(g);
		this.paintActiveOverlay(g);
		this.paintSoftKeys(g);
	}

	public final void updateTitleScroll() {
		ContactEntry entry = (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex());
		PlayerListScreen screen = this;
		PlayerListItem.openAvatarScreen(entry.id);
	}

	public final ScrollList2 getMenu() {
		return this.playerList;
	}

	public final Vector getItems() {
		return this.players;
	}

	/**
	 * Expects a selected row inside players, because the index goes straight to elementAt without
	 * a range check.
	 */
	public final void onSelect() {
		ContactEntry entry = (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex());
		PlayerListItem.updateMenuItems(this.chooseDialog, entry);
		this.listBox = this.chooseDialog;
		this.listOpen = true;
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void onMenuItem(int item) {
		switch(item) {
		case 1:
			this.menuOpen = false;
			GameApp.startScreenWithArgs(this, 45, true, new Object[]{new Integer(this.offset), new Boolean(this.showAll), new Integer(this.rank)});
			return;
		case 2:
			this.menuOpen = false;
			++this.offset;
			GameApp.startScreenWithArgs(this, 45, true, new Object[]{new Integer(this.offset), new Boolean(this.showAll), new Integer(this.rank)});
			return;
		case 3:
			this.menuOpen = false;
			// Item 3 sends the rank together with the user's own id.
			GameApp.startScreenWithArgs(this, 92, true, new Object[]{new Integer(this.rank), new Integer(GameApp.userInfo.id)});
			return;
		case 4:
			this.menuOpen = false;
			this.showAll = !this.showAll;
			if(this.showAll) {
				this.menu.setItemLabel(4, "Hiển thị toàn bộ");
			} else {
				this.menu.setItemLabel(4, "Hiển thị online");
			}

			// Toggling the filter restarts from offset 0, so the new request begins at the first
			// page.
			this.offset = 0;
			GameApp.startScreenWithArgs(this, 45, true, new Object[]{new Integer(this.offset), new Boolean(this.showAll), new Integer(this.rank)});
			return;
		case 5:
			this.menuOpen = false;
			SearchScreen search;
			(search = SearchScreen.getInstance()).pushScreen(this);
			GameApp.changeScreen(search, 1);
			return;
		default:
		}
	}

	/**
	 * Every picker choice goes to handleMenuAction with the selected entry, and then the picker
	 * closes.
	 */
	public final void onListSelect(int item) {
		super.onListSelect(item);
		PlayerListItem.handleMenuAction(this, item, (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex()));
		this.listOpen = false;
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	public final void onTextSubmit(String text) {
		ContactEntry entry = (ContactEntry)this.players.elementAt(this.playerList.getSelectedIndex());
		if(this.dialogId == MessageBox.mode1) {
			PlayerListItem.transferMoney(this, entry, text);
		} else if(this.dialogId == MessageBox.mode2) {
			GameBoardScreen.friendIndex = -1;
			GameApp.startScreenWithArgs(this, 12, false, new Object[]{new Integer(entry.id), text, new Byte(entry.status)});
		} else if(this.dialogId == MessageBox.mode3) {
			PlayerListItem.sendMessage(this, entry, text);
		}

	}

	public final void refreshSoftKeys() {
		if(!this.hasActiveOverlay()) {
			this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
		} else {
			super.refreshSoftKeys();
		}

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
}
