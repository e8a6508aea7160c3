/*
 * Shows one page of a guild's member list and the actions the current user may take on a member.
 * loadMembers receives a page together with the owner id, paging position, filter role and
 * permission flags. It fills the list, works out whether the user is a deputy and sets which menu
 * items apply. Paging keys, taps on the title corners and the filter menu items all call
 * sendState, which requests a fresh page through screen 120 with the tag, position, role and
 * search text. Choosing a row opens the action list menu4, whose picks start requests through
 * screen 117 or open message, profile and transfer screens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GuildMemberScreen extends vn.com.garvador.bigone.BaseScreen {
	private static GuildMemberScreen instance;
	private ScrollList memberList;
	private Vector members;
	/**
	 * Id of the guild owner; it is compared with the user's id to allow owner-only actions.
	 */
	private int ownerId;
	private String guildName;
	/**
	 * canPromote must be 1 to enable menu item 2, and canKick must be 1 to enable item 3.
	 */
	private byte canKick;
	private byte canPromote;
	/**
	 * Current page position out of memberCount; the title shows it as selectedIndex+1, and every
	 * request sends it.
	 */
	private int selectedIndex;
	private int memberCount;
	/**
	 * Number of rows in the last load; a first row is selected only when this is above zero.
	 */
	private int itemCount;
	/**
	 * Set only when page 0 loads; other pages keep the last value.
	 */
	private boolean isDeputy;
	/**
	 * Current filter: 1 to 4 from menu items 1 to 4, or 0 for a name search. It starts at 1.
	 */
	private byte role;
	/**
	 * Searched name; it is sent only while role is 0.
	 */
	private String inputText;
	/**
	 * Per-member action list; offset 102 lets onListSelect tell it apart from other lists.
	 */
	private InputPage menu4;

	public GuildMemberScreen() {
		this.isDeputy = false;
		this.role = 1;
		this.inputText = "";
		screenId = 42;
		this.memberList = new ScrollList(getScreenWidth(),
				getScreenHeight() - 41, vn.com.garvador.bigone.GameApp.gameCanvas);
		this.memberList.setPosition(0, 20);
		this.members = new Vector();
		this.menu4 = new InputPage("Lựa chọn", vn.com.garvador.bigone.GameApp.whiteFont, 131, 5,
				vn.com.garvador.bigone.GameApp.gameCanvas);
		AppResources.buildGroupMemberMenu(this.menu4);
		this.menu4.setOffset(102);
		setHandler(this.memberList);
		super.menu = new MenuList(vn.com.garvador.bigone.GameApp.whiteFont, 5, vn.com.garvador.bigone.GameApp.gameCanvas);
		super.menu.addItem(0, "Tìm kiếm", false);
		super.menu.addItem(1, "TV chính thức", false);
		super.menu.addItem(2, "Chờ phê duyệt", false);
		super.menu.addItem(3, "Bị cấm tham gia", false);
		super.menu.addItem(4, "Hiển thị online", false);
		super.menu.addItem(5, "Gửi toàn bang", false);
		super.menu.addItem(6, "Mời theo nick", false);
		super.menu.addItem(7, "Mời toàn server", false);
		super.menu.addItem(8, "Trích quỹ bang", false);
		super.menu.addItem(9, "Màn hình chính", false);
		super.menu.layout();
		super.dialog = new MultiTapTextField(this.getScreenWidth() - 6, 17,
				vn.com.garvador.bigone.GameApp.blackFont);
		super.dialog.setCanvas(vn.com.garvador.bigone.GameApp.gameCanvas);
		// Typed text is capped at 100 characters.
		super.dialog.setMaxLength(100);
	}

	public static GuildMemberScreen getInstance() {
		if (instance == null) {
			instance = new GuildMemberScreen();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public final void resetState() {
		// Clears the shared last selection before the base reset runs.
		vn.com.garvador.bigone.GameApp.lastSelection = -1;
		super.resetState();
	}

	public final void paintContent(final Graphics graphics) {
		final int screenWidth = this.getScreenWidth();
		this.paintBackgroundCentered(graphics);
		this.paintTitle(graphics);
		// Corner images appear only where paging can move: left when past the first page, right
		// when before the last page and the count is not zero. Anchors 6 and 10 centre each image
		// vertically at y 9, aligned left and right.
		if (this.selectedIndex > 0) {
			graphics.drawImage(
					vn.com.garvador.bigone.ImageCache2.getInstance().getImage(37), 5, 9,
					6);
		}
		if (this.selectedIndex != this.memberCount - 1 && this.memberCount != 0) {
			graphics.drawImage(
					vn.com.garvador.bigone.ImageCache2.getInstance().getImage(36), screenWidth - 5, 9,
					10);
		}
		this.memberList.paint(graphics);
		this.paintAll(graphics);
		this.paintMenu(graphics);
		this.paintActiveOverlay(graphics);
		this.paintSoftKeys(graphics);
	}

	private void onListClose() {
		// Title example: guild "X" at position 1 of 3 gives "Thành viên:X 2/3". A single page
		// shows no counter, and zero pages show " (0)".
		if (this.memberCount > 0) {
			if (this.memberCount == 1) {
				this.setTitle(new StringBuffer().append("Thành viên:")
						.append(this.guildName).toString());
			} else {
				this.setTitle(new StringBuffer().append("Thành viên:")
						.append(this.guildName).append(" ").append(this.selectedIndex + 1)
						.append("/").append(this.memberCount).toString());
			}
		} else {
			this.setTitle(new StringBuffer().append("Thành viên:")
					.append(this.guildName).append(" (0)").toString());
		}
	}

	public final void onSoftKey(final int n) {
		super.onSoftKey(n);
		if (!this.hasActiveOverlay()) {
			// Keys 2 and 3 page back and forward only while hasActiveOverlay is false.
			this.moveSelection(n);
		}
	}

	private void moveSelection(final int n) {
		switch (n) {
		case 2: {
			// The checks keep the position within 0..memberCount-1; each move updates the title
			// and requests the new page.
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
				this.onListClose();
				this.sendState();
				break;
			}
			break;
		}
		case 3: {
			if (this.selectedIndex < this.memberCount - 1) {
				++this.selectedIndex;
				this.onListClose();
				this.sendState();
				break;
			}
			break;
		}
		}
	}

	protected final void onSelect() {
		final MemberEntry scoreItem = (MemberEntry) this.memberList.getSelectedItem();
		// members holds the rows shown now. With none, the action list stays closed
		// and the null selection is never read.
		if (this.members.size() > 0) {
			final MemberEntry member = scoreItem;
			// Owner or deputy rights unlock most actions, and items 2, 7 and 8 need the owner
			// alone. Several items also depend on the member's flagA. Items 4, 6, 8, 9 and 10 are
			// off on the user's own row, and item 10 also needs a non-zero status. Item 5 is not
			// changed here.
			final boolean isOwner = vn.com.garvador.bigone.GameApp.userInfo.id == this.ownerId;
			this.menu4.setItemChecked(0, (isOwner | this.isDeputy) & member.flagA == 1);
			this.menu4.setItemChecked(1, (isOwner | this.isDeputy) & member.flagA == 3);
			this.menu4.setItemChecked(2, isOwner & member.flagA == 2);
			this.menu4.setItemChecked(3, (isOwner | this.isDeputy) & member.flagA == 3);
			this.menu4.setItemChecked(4, (isOwner | this.isDeputy) & vn.com.garvador.bigone.GameApp.userInfo.id != member.id);
			this.menu4.setItemChecked(6, vn.com.garvador.bigone.GameApp.userInfo.id != member.id);
			this.menu4.setItemChecked(7, isOwner & member.flagA == 1);
			this.menu4.setItemChecked(8, isOwner & member.flagA == 5
					& vn.com.garvador.bigone.GameApp.userInfo.id != member.id);
			this.menu4.setItemChecked(9, vn.com.garvador.bigone.GameApp.userInfo.id != member.id);
			this.menu4.setItemChecked(10, vn.com.garvador.bigone.GameApp.userInfo.id != member.id && member.status != 0);
			this.menu4.layout();
			// Makes menu4 the open list, then refreshes the soft keys and the repaint timer.
			super.listBox = this.menu4;
			super.listOpen = true;
			this.refreshSoftKeys();
			vn.com.garvador.bigone.GameApp.resetRepaintTimer();
		} else {
			super.listOpen = false;
		}
	}

	protected final void onMenuKey() {
	}

	public final void refreshSoftKeys() {
		if (!this.hasActiveOverlay()) {
			if (this.members.size() > 0) {
				this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
			} else {
				this.setSoftKeys(1, 1, "Menu", "Trở về");
			}
		} else {
			super.refreshSoftKeys();
		}
	}

	public final void onListSelect(final int n) {
		super.onListSelect(n);
		// Reacts only to menu4 (offset 102) and only while rows exist.
		if (super.listBox.getOffset() == 102 && this.members.size() > 0) {
			final MemberEntry scoreItem = (MemberEntry) this.memberList.getSelectedItem();
			// Copies status, id, name and info of the selected row; items 9 and 10 pass it on.
			vn.com.garvador.bigone.ContactEntry buildMemberInfo = this.buildMemberInfo();
			switch (n) {
			case 0: {
				// Each request through 117 sends the member id, the guild tag and an action code.
				// flagA is changed locally at once, so the next action list opened by onSelect
				// already reflects the change.
				scoreItem.flagA = 2;
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(scoreItem.id),
								new Integer(super.tag), new Byte((byte) 2) });
				break;
			}
			case 1: {
				scoreItem.flagA = 1;
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(scoreItem.id),
								new Integer(super.tag), new Byte((byte) 3) });
				break;
			}
			case 2: {
				scoreItem.flagA = 1;
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(scoreItem.id),
								new Integer(super.tag), new Byte((byte) 4) });
				break;
			}
			case 3: {
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(scoreItem.id),
								new Integer(super.tag), new Byte((byte) 5) });
				// The removed member leaves the list and the selection moves up one, e.g. from row
				// 4 to row 3; from row 0 it stays at 0.
				final int selected = this.memberList.getSelectedIndex();
				this.members.removeElementAt(selected);
				this.memberList.setItems(this.members);
				this.memberList.layout();
				this.memberList.setSelectedIndex((selected > 0) ? (selected - 1) : 0);
				break;
			}
			case 4: {
				// Composes a message to this member with a header naming the guild; this screen is
				// pushed onto the compose screen before switching.
				final MessageComposeScreen instance = MessageComposeScreen
						.getInstance();
				instance.setReply(
						scoreItem.id,
						scoreItem.name,
						new StringBuffer()
								.append("Thông báo từ bang chủ bang: ")
								.append(this.guildName).toString(), (byte) 1);
				instance.pushScreen(this);
				vn.com.garvador.bigone.GameApp.changeScreen(instance, super.screenId);
				break;
			}
			case 5: {
				final UserMenuScreen instance2 = UserMenuScreen.getInstance();
				instance2.pushScreen(GuildMemberScreen.instance);
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(GuildMemberScreen.instance,
						69, true, new Object[] { new Integer(scoreItem.id) });
				break;
			}
			case 6: {
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(GuildMemberScreen.instance,
						72, true, new Object[] {
								new Integer(vn.com.garvador.bigone.GameApp.userInfo.id),
								new Integer(scoreItem.id) });
				break;
			}
			case 7: {
				scoreItem.flagA = 5;
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(scoreItem.id),
								new Integer(super.tag), new Byte((byte) 9) });
				break;
			}
			case 8: {
				scoreItem.flagA = 1;
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(scoreItem.id),
								new Integer(super.tag), new Byte((byte) 10) });
				break;
			}
			case 9: {
				vn.com.garvador.bigone.PlayerListItem.handleMenuAction(this, 9,
						buildMemberInfo);
				break;
			}
			case 10: {
				vn.com.garvador.bigone.PlayerListItem.handleMenuAction(this, 2,
						buildMemberInfo);
				break;
			}
			}
			// Every pick closes the action list.
			super.listOpen = false;
			this.refreshSoftKeys();
			vn.com.garvador.bigone.GameApp.resetRepaintTimer();
		}
	}

	public final void onEnter() {
		// Drops each row's image while keeping the rows themselves.
		for (int size = this.members.size(), i = 0; i < size; ++i) {
			((MemberEntry) this.members.elementAt(i)).setImage(null);
		}
	}

	public final void loadMembers(final int ownerId, final int tag,
			final String guildName, final byte canKick,
			final byte canPromote, final MemberEntry[] array,
			final byte role, final int memberCount,
			final int selectedIndex) {
		this.ownerId = ownerId;
		super.tag = tag;
		this.guildName = guildName;
		this.canKick = canKick;
		this.canPromote = canPromote;
		this.role = role;
		this.memberCount = memberCount;
		this.selectedIndex = selectedIndex;
		this.itemCount = array.length;
		// The title needs only guildName and paging values, so it can be set before the rows are
		// replaced.
		this.onListClose();
		// A new page replaces the earlier rows instead of adding to them.
		this.members.removeAllElements();
		for (int i = 0; i < array.length; ++i) {
			this.members.addElement(array[i]);
		}
		// Deputy status is worked out only on page 0.
		if (selectedIndex == 0) {
			final int id = vn.com.garvador.bigone.GameApp.userInfo.id;
			final GuildMemberScreen guildMemberScreen = this;
			// The current user is a deputy when listed on the first page with flag 5
			boolean deputy;
			findDeputy: {
				if (guildMemberScreen.members != null
						&& guildMemberScreen.members.size() > 0) {
					for (int j = 0; j < guildMemberScreen.members.size(); ++j) {
						final MemberEntry scoreItem;
						if ((scoreItem = (MemberEntry) guildMemberScreen.members
								.elementAt(j)).id == id && scoreItem.flagA == 5) {
							deputy = true;
							break findDeputy;
						}
					}
				}
				deputy = false;
			}
			guildMemberScreen.isDeputy = deputy;
		}
		final GuildMemberScreen guildMemberScreen2 = this;
		final boolean isOwner = vn.com.garvador.bigone.GameApp.userInfo.id == guildMemberScreen2.ownerId;
		// Each filter item is off while that filter is active. The pending and banned views also
		// need canPromote or canKick to be 1. Items 5 and 6 need owner or deputy rights, and items
		// 7 and 8 need the owner. Items 0 and 9 are not changed.
		guildMemberScreen2.menu.setItemChecked(1, guildMemberScreen2.role != 1);
		guildMemberScreen2.menu.setItemChecked(2,
				guildMemberScreen2.role != 2 & guildMemberScreen2.canPromote == 1);
		guildMemberScreen2.menu.setItemChecked(3,
				guildMemberScreen2.role != 3 & guildMemberScreen2.canKick == 1);
		guildMemberScreen2.menu.setItemChecked(4, guildMemberScreen2.role != 4);
		guildMemberScreen2.menu.setItemChecked(5, isOwner | guildMemberScreen2.isDeputy);
		guildMemberScreen2.menu.setItemChecked(6, isOwner | guildMemberScreen2.isDeputy);
		guildMemberScreen2.menu.setItemChecked(7, isOwner);
		guildMemberScreen2.menu.setItemChecked(8, isOwner);
		this.memberList.setItems(this.members);
		// With no rows, nothing is selected before layout.
		if (this.itemCount > 0) {
			this.memberList.setSelectedIndex(0);
		}
		this.memberList.layout();
	}

	protected final void onMenuItem(final int n) {
		switch (n) {
		case 0: {
			// Closes the menu before the name search dialog opens.
			super.menuOpen = false;
			this.showDialog(0, "Vui lòng nhập tên thành viên:",
					vn.com.garvador.bigone.MessageBox.mode23);
			break;
		}
		case 1: {
			// Changing the filter keeps the current position and requests the page again.
			this.role = 1;
			this.sendState();
			break;
		}
		case 2: {
			this.role = 2;
			this.sendState();
			break;
		}
		case 3: {
			this.role = 3;
			this.sendState();
			break;
		}
		case 4: {
			this.role = 4;
			this.sendState();
			break;
		}
		case 5: {
			// 1 when the user owns the guild; it picks the owner or deputy header for a guild-wide
			// message.
			final int guildId = (vn.com.garvador.bigone.GameApp.userInfo.id == this.ownerId) ? 1 : 0;
			final MessageComposeScreen instance = MessageComposeScreen
					.getInstance();
			// The guild tag is passed as the recipient with a guild-wide label and type 2, where a
			// single member uses type 1.
			instance.setReply(super.tag, new StringBuffer().append("Toàn bang: ")
					.append(this.guildName).toString(), new StringBuffer().append(""
					+ ((guildId != 0) ? "Thông báo từ bang chủ bang: "
							: "Thông báo từ bang phó bang: "))
					.append(this.guildName).toString(), (byte) 2);
			instance.pushScreen(this);
			vn.com.garvador.bigone.GameApp.changeScreen(instance, super.screenId);
			break;
		}
		case 6: {
			final vn.com.garvador.bigone.SearchScreen instance2 = vn.com.garvador.bigone.SearchScreen
					.getInstance();
			instance2.pushScreen(this);
			vn.com.garvador.bigone.GameApp.changeScreen(instance2, 1);
			break;
		}
		case 7: {
			// Bit 0x8000 of the user flags must be set; otherwise popup 28 asks whether to
			// activate the feature.
			if ((vn.com.garvador.bigone.GameApp.userInfo.flags & 0x8000) > 0) {
				vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 117, true,
						new Object[] { new Integer(-1),
								new Integer(super.tag), new Byte((byte) 8) });
			} else {
				vn.com.garvador.bigone.GameApp.showPopup(28,
						"Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?",
						this);
			}
			break;
		}
		case 8: {
			this.showDialog(2, "Số tiền bạn muốn trích từ quỹ :",
					vn.com.garvador.bigone.MessageBox.mode24);
			break;
		}
		case 9: {
			MainMenuScreen.getInstance().openScreen(2);
			break;
		}
		}
	}

	protected final void onTextSubmit(final String s) {
		// Blank or whitespace-only input is dropped, and only the name search shows a warning.
		if (s.trim().equals("")) {
			if (super.dialogId == vn.com.garvador.bigone.MessageBox.mode23) {
				vn.com.garvador.bigone.GameApp.showPopup(-1, "Vui lòng nhập tên thành viên",
						vn.com.garvador.bigone.GameApp.currentScreen);
			}
			return;
		}
		if (super.dialogId == vn.com.garvador.bigone.MessageBox.mode23) {
			// Role 0 marks a search, so sendState keeps the typed name.
			this.role = 0;
			this.inputText = s;
			this.sendState();
		}
		if (super.dialogId == vn.com.garvador.bigone.MessageBox.mode20) {
			// Sends the typed value as a transfer to the selected row.
			vn.com.garvador.bigone.PlayerListItem.transferMoney(this, this.buildMemberInfo(), s);
		}
		if (super.dialogId == vn.com.garvador.bigone.MessageBox.mode24) {
			// Sends the typed amount with the guild tag and type 1.
			AppResources.sendTransfer(GuildMemberScreen.instance, super.tag, s,
					(byte) 1);
		}
	}

	public final Object[] getStateArgs() {
		// Returns the same four values that sendState sends, so restoreState can repeat the
		// request.
		return new Object[] { new Integer(super.tag), new Integer(this.selectedIndex),
				new Byte(this.role), this.inputText };
	}

	public final void restoreState(final Object[] array) {
		// Sets AppResources.loggedIn, then repeats the page request with the saved values.
		AppResources.loggedIn = true;
		vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 120, true, array);
	}

	public final void onPointerPressed(final int x, final int y) {
		super.onPointerPressed(x, y);
		// Taps in the top 20 pixels within 15 pixels of either edge page the list, matching the
		// corner images.
		if (x > this.getScreenWidth() - 15 && y < 20) {
			this.moveSelection(3);
		} else if (x < 15 && y < 20) {
			this.moveSelection(2);
		}
	}

	private void sendState() {
		// Search text is sent only with role 0, and any other filter clears it; e.g. moving from a
		// search to filter 1 sends "".
		if (this.role != 0) {
			this.inputText = "";
		}
		vn.com.garvador.bigone.GameApp.startScreenWithArgs(this, 120, true, new Object[] {
				new Integer(super.tag), new Integer(this.selectedIndex),
				new Byte(this.role), this.inputText });
	}

	private vn.com.garvador.bigone.ContactEntry buildMemberInfo() {
		// Reads the selected row, so callers must have a non-empty list.
		final MemberEntry scoreItem = (MemberEntry) this.memberList.getSelectedItem();
		final vn.com.garvador.bigone.ContactEntry contactEntry = new vn.com.garvador.bigone.ContactEntry();
		contactEntry.status = scoreItem.status;
		contactEntry.id = scoreItem.id;
		contactEntry.name = scoreItem.name;
		contactEntry.playerId = scoreItem.info;
		return contactEntry;
	}
}
