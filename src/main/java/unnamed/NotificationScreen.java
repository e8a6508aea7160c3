/*
 * Screen 35, showing one page of notifications in a ScrollList placed below a 20-pixel header.
 * Header arrows, soft keys 2 and 3 and taps in the header corners move between pages, each move
 * requesting action 103 with the user id and page index. setNotifications fills the page. onSelect
 * routes the chosen item by its align category and style to another screen, then reports it and
 * marks it with state 1. A popup "Lựa chọn" list, tagged with offset 1, serves category 11, and
 * the delete menu leads through a confirmation to onListClose, which drops the item and sends
 * action 104. One shared instance is kept through getInstance and clearInstance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class NotificationScreen extends BaseScreen {
	public NotificationScreen() {
		this.screenId = 35;
		// The list height leaves room for the 20-pixel header and the soft-key bar.
		this.itemList = new ScrollList(this.getScreenWidth(), this.getScreenHeight() - 41, GameApp.gameCanvas);
		this.itemList.setPosition(0, 20);
		this.notifications = new Vector();
		this.selectMenu = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		AppResources.buildReplyMenu(this.selectMenu);
		// Tag 1 is what onListSelect checks to recognise this popup.
		this.selectMenu.setOffset(1);
		this.deleteCommand = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		this.deleteCommand.addItem(0, "Xóa", false);
		this.deleteCommand.layout();
		// The scroll list receives input until an overlay takes over.
		this.setHandler(this.itemList);
	}

	public final void paintContent(Graphics g) {
		int width = this.getScreenWidth();
		this.paintBackgroundCentered(g);
		this.paintTitle(g);
		// page arrows in the header
		if (this.currentIndex > 0) {
			g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
		}
		// The right arrow appears only when a later page exists; a count of zero hides both
		// arrows.
		if (this.currentIndex != this.totalCount - 1 && this.totalCount != 0) {
			g.drawImage(ImageCache2.getInstance().getImage(36), width - 5, 9, 10);
		}
		// Later draws land on top, so the menu, popup list and active overlay cover the list and
		// soft keys.
		this.itemList.paint(g);
		this.paintSoftKeys(g);
		this.paintMenu(g);
		this.paintList(g);
		this.paintActiveOverlay(g);
	}

	private void showCountTitle() {
		// Two counts are shown: notificationCount for new items and, for multi-page results, a
		// one-based page fraction. With notificationCount 3, currentIndex 1 and totalCount 4, the
		// title ends "(3) 2/4".
		if (this.totalCount > 0) {
			if (this.totalCount == 1) {
				this.setTitle("Thông báo mới (" + this.notificationCount + ")");
			} else {
				this.setTitle("Thông báo mới (" + this.notificationCount + ")" + " " + (this.currentIndex + 1) + "/" + this.totalCount);
			}
		} else {
			this.setTitle("Thông báo mới (0)");
		}

	}

	public final void onSoftKey(int code) {
		super.onSoftKey(code);
		// The base class handles the key first, and paging only happens when no popup or overlay
		// is open.
		if (!this.hasActiveOverlay()) {
			this.navigate(code);
		}
	}

	// 2 = previous page, 3 = next page
	private void navigate(int code) {
		switch (code) {
		case 2:
			// The bounds check stops requests before the first page; the title is updated before
			// the page request goes out.
			if (this.currentIndex > 0) {
				--this.currentIndex;
				this.showCountTitle();
				GameApp.startScreenWithArgs(this, 103, true, new Object[]{new Integer(GameApp.userInfo.id), new Integer(this.currentIndex)});
				return;
			}
			break;
		case 3:
			if (this.currentIndex < this.totalCount - 1) {
				++this.currentIndex;
				this.showCountTitle();
				GameApp.startScreenWithArgs(this, 103, true, new Object[]{new Integer(GameApp.userInfo.id), new Integer(this.currentIndex)});
			}
		}

	}

	protected final void onSelect() {
		// pendingCount is the number of items on this page, so an empty page only closes the popup
		// flag.
		if (this.pendingCount > 0) {
			LabeledItem selectedItem = (LabeledItem)this.itemList.getSelectedItem();
			byte state = selectedItem.getStyle();

			// align picks the notification category and style picks the action within it.
			// Categories 2, 4 and 5 differ only in which user id is passed to sendReply.
			switch (selectedItem.getAlign()) {
			case 1:
				this.sendRequest((byte)0, GameApp.userInfo.id, -1);
				break;
			case 2:
				switch (state) {
				case 1:
					this.sendRequest((byte)1, selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 2:
                    this.sendReply(selectedItem.getIndex2(),GameApp.userInfo.id);
					break;
				case 5:
					this.sendCommand(selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 15:
					this.sendAck(selectedItem.getOffset(), selectedItem.getIndex2());
				}
				break;
			case 3:
				switch (state) {
				case 1:
					this.sendRequest((byte)0, selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 15:
					this.sendAck(selectedItem.getOffset(), selectedItem.getIndex2());
				}
				break;
			case 4:
				switch (state) {
				case 1:
					this.sendRequest((byte)1, selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 2:
					this.sendReply(selectedItem.getIndex2(), selectedItem.getOffset());
					break;
				case 5:
					this.sendCommand(selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 15:
					this.sendAck(selectedItem.getOffset(), selectedItem.getIndex2());
				}
				break;
			case 5:
				switch (state) {
				case 1:
					this.sendRequest((byte)1, selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 2:
					this.sendReply(selectedItem.getIndex2(), selectedItem.getOffset());
					break;
				case 5:
					this.sendCommand(selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 15:
					this.sendAck(selectedItem.getOffset(), selectedItem.getIndex2());
				}
				break;
			case 6:
				switch (state) {
				case 1:
					this.sendRequest((byte)1, selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 2:
					this.sendReply(selectedItem.getIndex2(),GameApp.userInfo.id);
					break;
				case 15:
					this.sendAck(selectedItem.getOffset(), selectedItem.getIndex2());
				}
				break;
			case 7:
				switch (state) {
				case 1:
					this.sendRequest((byte)1, selectedItem.getOffset(), selectedItem.getIndex2());
					break;
				case 15:
					this.sendAck(selectedItem.getOffset(), selectedItem.getIndex2());
				}
				break;
			case 10:
				int uid = selectedItem.getIndex2();
				UserMenuScreen display = UserMenuScreen.getInstance();
				display.pushScreen(instance);
				GameApp.startScreenWithArgs(instance, 69, true, new Object[]{new Integer(uid)});
				break;
			case 11:
				this.listBox = this.selectMenu;
				this.listBox.layout();
				this.listOpen = true;
				this.refreshSoftKeys();
				GameApp.resetRepaintTimer();
				break;
			case 12:
				this.sendAck(selectedItem.getIndex2(), -1);
			default:
			}

			// Runs after every category, including unmatched ones. Setting state 1 matters because
			// onListClose lowers the new-notification count only for items still at state 0.
			GameApp.gameSession.sendBytePair(selectedItem.getIndex2(), selectedItem.getAlign(), (byte)0);
			selectedItem.setState((byte)1);
			selectedItem.updateFont();
		} else {
			this.listOpen = false;
		}

	}

	private void sendRequest(final byte type, final int uid, final int lid) {
		// The target screen is given this screen through pushScreen before action 61 starts, and
		// its tab is set to the request type.
		ProfileScreen.getInstance().pushScreen(this);
		ProfileScreen.getInstance().tab = type;
		GameApp.startScreenWithArgs(this, 61, true, new Object[]{new Integer(uid), new Integer(0), new Byte(type), new Integer(lid)});
	}

	private void sendCommand(final int uid, final int gid) {
		final AlbumScreen albumScreen;
		(albumScreen = AlbumScreen.getInstance()).pushScreen(this);
		GameApp.startScreenWithArgs(this, 77, true, new Object[]{new Integer(uid), new Integer(gid), new Byte((byte)0), ""});
	}

	/**
	 * Some callers pass the current user's id as toComment instead of the item's offset.
	 */
	private void sendReply(final int lid,final int toComment) {
		ChapterViewScreen.getInstance().pushScreen(this);
		ChapterViewScreen.getInstance().open(lid, toComment, null, (byte)0, false, null, (byte)1, (byte)1, true);
	}

	/**
	 * Action 118 receives the group id, a 0, then the user id.
	 */
	private void sendAck(final int gid, final int uid) {
		GuildScreen.getInstance().pushScreen(this);
		GameApp.startScreenWithArgs(this, 118, true, new Object[]{new Integer(gid), new Integer(0), new Integer(uid)});
	}

	public final void onListSelect(int index) {
		super.onListSelect(index);
		int offset;
		// Acts only when the open popup carries tag 1; index 0 requests action 117 for the
		// selected item with byte 7.
		if (this.pendingCount > 0 && (offset = this.listBox.getOffset()) == 1) {
			LabeledItem selectedItem = (LabeledItem)this.itemList.getSelectedItem();
			switch (index) {
			case 0:
				GameApp.startScreenWithArgs(this, 117, true, new Object[]{new Integer(GameApp.userInfo.id), new Integer(selectedItem.getIndex2()), new Byte((byte)7)});
				break;
			}

			this.listOpen = false;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}

	}

	public final void refreshSoftKeys() {
		if (!this.hasActiveOverlay()) {
			// With items on the page, a centre "Chọn" key is added; otherwise only the back key
			// remains.
			if (this.pendingCount > 0) {
				this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
			} else {
				this.setSoftKeys(-1, 1, "", "Trở về");
			}
		} else {
			super.refreshSoftKeys();
		}

	}

	/**
	 * Replaces the whole page. The delete menu is attached only when the page is non-empty, and
	 * the list is re-laid out and reset to the first item.
	 */
	public final void setNotifications(final LabeledItem[] notifications, final short notificationCount, final int totalCount, final int currentIndex) {
		// Flags the main menu so it refreshes its own view of the counts.
		MainMenuScreen.getInstance().needsRefresh = true;
		this.notificationCount = notificationCount;
		this.pendingCount = (short)notifications.length;
		this.totalCount = totalCount;
		this.currentIndex = currentIndex;
		if (this.pendingCount > 0) {
			this.menu = this.deleteCommand;
		} else {
			this.menu = null;
		}

		this.showCountTitle();
		// The same Vector is refilled and handed back to the list, so the list and this screen
		// share one collection.
		this.notifications.removeAllElements();

		for (int i = 0; i < notifications.length; ++i) {
			this.notifications.addElement(notifications[i]);
		}

		this.itemList.setItems(this.notifications);
		this.itemList.layout();
		this.itemList.setSelectedIndex(0);
	}

	/**
	 * Returns the same argument shape as navigate's action-103 request, so restoreState can replay
	 * it to reload the current page.
	 */
	public final Object[] getStateArgs() {
		return new Object[]{new Integer(GameApp.userInfo.id), new Integer(this.currentIndex)};
	}

	public final void restoreState(Object[] state) {
		AppResources.loggedIn = true;
		GameApp.startScreenWithArgs(this, 103, true, state);
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		// taps on the header arrows switch pages
		if (x > this.getScreenWidth() - 15 && y < 20) {
			this.navigate(3);
		} else if (x < 15 && y < 20) {
			this.navigate(2);
		}

	}

	protected final void onMenuItem(int id) {
		if (this.notifications.size() > 0) {
			switch (id) {
			case 0:
				// Deletion only shows confirmation popup 39; the removal itself happens in
				// onListClose.
				GameApp.showPopup(39, "Bạn có đồng ý xóa thông báo?", this);
			default:
			}
        }
	}

	/**
	 * Removes the selected item from this page and tells the server through action 104 with its
	 * group id, category and 1. Selection then steps back one row: removing index 2 selects 1, and
	 * removing index 0 keeps 0.
	 */
	public final void onListClose() {
		LabeledItem selectedItem = (LabeledItem)this.itemList.getSelectedItem();
		--this.pendingCount;
		if (selectedItem.getState() == 0) {
			--this.notificationCount;
			this.showCountTitle();
		}

		// Once the page is empty, the delete menu and centre key are removed.
		if (this.pendingCount == 0) {
			this.menu = null;
			this.refreshSoftKeys();
			GameApp.resetRepaintTimer();
		}

		int gid = selectedItem.getIndex2();
		byte englishCount = selectedItem.getAlign();
		GameApp.startScreenWithArgs(this, 104, true, new Object[]{new Integer(gid), new Byte(englishCount), new Byte((byte)1)});
		int currentIndex = this.itemList.getSelectedIndex();
		this.notifications.removeElementAt(currentIndex);
		this.itemList.setItems(this.notifications);
		this.itemList.layout();
		this.itemList.setSelectedIndex(currentIndex > 0 ? currentIndex - 1 : 0);
	}

    private static NotificationScreen instance;
	/**
	 * New-notification count shown in the title; it can differ from the number of items on this
	 * page.
	 */
	private short notificationCount;
	/**
	 * Number of items on the current page.
	 */
	private short pendingCount;
	private Vector notifications;
	private ScrollList itemList;
	private InputPage selectMenu;
	/**
	 * Zero-based page index, paired with totalCount, the number of pages.
	 */
	private int currentIndex;
	private int totalCount;
	private MenuList deleteCommand;


    public static NotificationScreen getInstance() {
		if (instance == null) {
			instance = new NotificationScreen();
		}

		return instance;
	}

    public static void clearInstance() {
		instance = null;
	}
}
