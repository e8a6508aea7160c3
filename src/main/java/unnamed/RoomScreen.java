/*
 * Shows a paged list of contacts (ContactEntry) in a ScrollList2, with a soft-key menu and a
 * per-player option list (menu2). Paging and refresh go through GameApp.startScreenWithArgs with
 * the current mode, page number and offset, and the result comes back through setData. Selecting a
 * row rebuilds menu2 for that entry and opens it. Choices from menu2 and text typed into dialogs
 * are passed to PlayerListItem helpers, and the chosen entry goes along with them. Almost every
 * action reads the list's current selection again, so the handlers act on whichever row is
 * highlighted at that moment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.ContactEntry;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.ListProvider;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerListItem;

public final class RoomScreen extends BaseScreen implements ListProvider {
	private static RoomScreen instance;
	private MenuList softKeys;
	private InputPage menu2;
	private ScrollList2 listView;

	/**
	 * Page sent with refresh requests; -1 until setData supplies one.
	 */
	private short pageNo;
	/**
	 * Only 3 or 8; mode 8 is the one where kicking can be offered.
	 */
	private byte mode;
	/**
	 * Counts "Xem thêm" presses; each press requests the next offset.
	 */
	private short pageOffset;

	public RoomScreen() {
		this.mode = 3;
		this.pageNo = -1;
		this.menu2 = null;
		this.pageOffset = 0;
		this.screenId = 48;
		this.listView = new ScrollList2(this.getScreenWidth(),
				this.getScreenHeight() - 41, 20, GameApp.gameCanvas);
		// Row height is leftMargin + 2 but never below 50, e.g. margin 30 gives 50 and margin 60
		// gives 62.
		this.listView.setSelectedHeight((AppResources.leftMargin + 2 < 50) ? 50
				: (AppResources.leftMargin + 2));
		this.listView.setPosition(0, 22);
		this.softKeys = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.softKeys.addItem(3, "Xem thêm", false);
		this.softKeys.addItem(1, "Cập nhật danh sách", false);
		this.softKeys.addItem(2, "Chat", false);

		// add menu
		this.menu = this.softKeys;
		super.menu.layout();

		// title "Lựa chọn"
		this.menu2 = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5,
				GameApp.gameCanvas);

		PlayerListItem.buildMenu(this.menu2);
		this.menu2.addItem(12, "Kick người chơi", ImageCache2.getInstance()
				.getImage(14), false);

		PlayerListItem.addTitleBar(this);

		// The list view handles input, so this runs last, after the list is fully set up.
		this.setHandler(this.listView);
	}

	public static RoomScreen getInstance() {
		// Lazy singleton; after clearInstance the next call builds a new screen with fresh state.
		if (instance == null) {
			instance = new RoomScreen();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public final void resetState() {
		this.refreshSoftKeys();
		this.updateMenu(); // active các menu chức năng
		super.resetState();
	}

	public final void onEnter() {
	}

	public final void paintContent(Graphics g) {
		this.paintBackgroundCentered(g);
		this.paintTitle(g);
		this.listView.paint(g);
		this.paintDialog(g);
		this.paintList(g);
		this.paintEditor(g);
		this.paintMenu(g);
		this.paintActiveOverlay(g);
		this.paintSoftKeys(g);

	}

	public final void setData(final Vector itemList, final byte b,
			final short pageNo2) {
		// Only 3 and 8 change mode; any other value keeps the previous mode, e.g. b = 5 leaves a
		// mode of 8 as it is.
		switch (b) {
		case 3: {
			this.mode = 3;
			break;
		}
		case 8: {
			this.mode = 8;
			break;
		}
		}
		this.pageNo = pageNo2;
		this.listView.setItems(itemList);
		this.listView.layout();
	}

	public final void onSelect() {
		final ContactEntry item;
		// With no row selected nothing opens.
		if ((item = this.getSelectedItem()) == null) {
			return;
		}

		PlayerListItem.updateMenuItems(this.menu2, item);
		this.updateMenu();
		// menu2 is shown as the base screen's list box, and the soft keys are then redrawn for it.
		super.listBox = this.menu2;// show menu
		super.listOpen = true;
		this.refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	private ContactEntry getSelectedItem() {
		ContactEntry contactEntry = null;
		final int selectedIndex;
		// Index -1 means no selection, so null is returned and callers must check for it.
		if ((selectedIndex = this.listView.getSelectedIndex()) != -1) {
			contactEntry = (ContactEntry) this.listView.getItems()
					.elementAt(selectedIndex);
		}
		return contactEntry;
	}

	public final void onMenuItem(final int id) {
		super.menuOpen = false;
		switch (id) {
		// Refresh always asks for offset 0, whatever pageOffset holds.
		case 1: {// câp nhật lại
			GameApp.startScreenWithArgs(this, 150, true, new Object[] {
					new Byte(this.mode), new Short(this.pageNo),
					new Short((short) 0) });
			break;
		}
		case 3: { // xem thêm
			// Incremented before the request, so the first press from 0 asks for offset 1.
			++this.pageOffset;
			GameApp.startScreenWithArgs(this, 150, true, new Object[] {
					new Byte(this.mode), new Short(this.pageNo),
					new Short(this.pageOffset) });
			break;
		}
		case 2: { // chat
			final ChatScreen instance = ChatScreen.getInstance();
			ContactEntry contactEntry;
			// Chatting with yourself or with nothing selected falls back to selecting entry 3 in
			// the chat room list.
			if ((contactEntry = this.getSelectedItem()) != null
					&& contactEntry.id != GameApp.userInfo.id) {
				// Entries with a mainline are added as image items; otherwise the thumbnail id is
				// used.
				if (contactEntry.mainline != null) {
					instance.addImageItem(1, contactEntry.id,
							contactEntry.name, contactEntry.status,
							contactEntry.mainline);
				} else {
					instance.addItem(1, contactEntry.id,
							contactEntry.name, contactEntry.status,
							contactEntry.mailThumbnailId);
				}
				instance.getRoomList().selectEntry(1, contactEntry.id);
			} else {
				instance.getRoomList().selectEntry(3);
			}
			// Pushing this screen first lets the chat screen return here.
			instance.pushScreen(this);
			GameApp.changeScreen(instance, 1);
			break;
		}
		default:
			break;
		}
		GameApp.resetRepaintTimer();
	}

	public final void onListSelect(final int n) {
		super.onListSelect(n);
		final ContactEntry selectedItem;
		// The list closes only when a row is selected; otherwise it stays open.
		if ((selectedItem = this.getSelectedItem()) != null) {
			PlayerListItem.handleMenuAction(this, n, selectedItem);
			super.listOpen = false;
			this.refreshSoftKeys();
		}
		GameApp.resetRepaintTimer();
	}

	public final void updateTitleScroll() {
		// Requires a valid selection, since the index is used directly.
		PlayerListItem.openAvatarScreen(((ContactEntry) this.listView
				.getItems().elementAt(this.listView.getSelectedIndex())).id);
	}

	public final void refreshSoftKeys() {
		// An open overlay takes over the soft keys entirely.
		if (this.hasActiveOverlay()) {
			super.refreshSoftKeys();
			return;
		}
		if (super.dialogOpen) {
			this.setSoftKeysWithCenter(1, 1, 1, "Chọn", "Đóng", "OK");
		} else {
			this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
		}
	}

	private void updateMenu() {
		final ContactEntry selectedItem = this.getSelectedItem();
		// Cleared first so a tick left from an earlier selection does not stay on.
		this.menu2.setItemChecked(12, false);
		// kicking is only offered for another player while in mode 8, in the user's own room
		if (selectedItem != null && this.mode == 8
				&& selectedItem.id != GameApp.userInfo.id
				&& GameApp.chatRoomId == GameApp.ownRoomId) {
			this.menu2.setItemChecked(12, true);
		}
		this.menu2.layout();
	}

	public final void onTextSubmit(final String s) {
		final ContactEntry contactEntry = (ContactEntry) this.listView
				.getItems().elementAt(this.listView.getSelectedIndex());
		// The open dialog decides what the typed text means: a transfer, a screen-12 request or a
		// message.
		if (super.dialogId == MessageBox.mode1) {
			PlayerListItem.transferMoney(this, contactEntry, s);
		} else {
			if (super.dialogId == MessageBox.mode2) {
				// friendIndex is reset before the new screen starts, and the method returns at
				// once.
				GameBoardScreen.friendIndex = -1;
				GameApp.startScreenWithArgs(this, 12, false, new Object[] {
						new Integer(contactEntry.id), s,
						new Byte(contactEntry.playerId) });
				return;
			}
			if (super.dialogId == MessageBox.mode3) {
				PlayerListItem.sendMessage(this, contactEntry, s);
			}
		}
	}

	public final Vector getItems() {
		return this.listView.getItems();
	}

	public final void setPageOffset(final short pageOffset) {
		this.pageOffset = pageOffset;
	}

	public final ScrollList2 getItemListView() {
		return this.listView;
	}

	/**
	 * Returns the same list view as getItemListView.
	 */
	public final ScrollList2 getMenu() {
		return this.listView;
	}

	public final short getPageNo() {
		return this.pageNo;
	}

	public final byte getMode() {
		return this.mode;
	}
}
