/*
 * Shows a user profile as a five-tab screen (account details, achievements, gifts, avatars and
 * invites) and turns key presses on it into requests to other screens. fillProfile rebuilds the
 * account and invite forms, either as an editable form for the logged-in user or as a read-only
 * layout for anyone else, and the set* methods fill the three list tabs. Key handling goes from
 * onSelect, onMenuKey, onListSelect and onMenuItem to the selected tab and the focused widget's
 * type or tag, and each of these reads the isOwnProfile flag and the inherited tag field that
 * fillProfile sets. onListClose checks the edited fields and sends them on, and the popup menus
 * reuse one listBox whose offset tells the menus apart.
 */
package vn.com.garvador.bigone;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.SwitchBar;
import unnamed.ContactListener;
import unnamed.FileBrowserScreen;
import unnamed.Form2;
import unnamed.ImageCache;
import unnamed.ImageFrame;
import unnamed.InputPage;
import unnamed.LabelBox;
import unnamed.ListCallback;
import unnamed.MenuList;
import unnamed.MultiTapTextField;
import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ChapterViewScreen;
import unnamed.CheckBox;
import unnamed.TabPanel;
import unnamed.TextArea;
import unnamed.TextBox2;
import unnamed.TextLabel;
import unnamed.UserMenuScreen;
import unnamed.VideoCaptureCanvas;
import unnamed.Widget;
import unnamed.ScrollList2;

public final class ProfileScreen extends BaseScreen implements ContactListener {
	/**
	 * Tab indices; they follow the order in which the constructor adds the tabs, so the two must
	 * change together.
	 */
	public static final int TAB_PROFILE = 0;
	public static final int TAB_ACHIEVEMENT = 1;
	public static final int TAB_GIFT = 2;
	public static final int TAB_AVATAR = 3;
	public static final int TAB_INVITE = 4;

	/**
	 * Single shared screen, created lazily by getInstance and dropped by clearInstance.
	 */
	private static ProfileScreen instance = null;

	private TabPanel tabMenu;

	private Form2 infoList;
	private ImageFrame avatarImage;
	private TextLabel questionLabel;
	private TextArea statusField;
	private CheckBox avatarButton;
	private SwitchBar genderChoice;
	private TextLabel genderLabel;
	private TextLabel nickLabel;
	private MultiTapTextField nickField;
	private TextLabel nickValue;
	private ImageFrame likeIcon;
	private ImageFrame dislikeIcon;
	private TextLabel likeCount;
	private TextLabel dislikeCount;
	private TextLabel phoneLabel;
	private TextLabel phoneValue;
	private MultiTapTextField phoneField;
	private LabelBox rateLink;
	private ImageFrame coinIcon;
	private TextLabel balanceValue;
	private LabelBox balanceLink;
	private CheckBox encashButton;
	private TextLabel nameLabel;
	private TextLabel nameValue;
	private MultiTapTextField nameField;
	private TextLabel birthLabel;
	private MultiTapTextField dayField;
	private MultiTapTextField monthField;
	private MultiTapTextField yearField;
	private TextLabel emailLabel;
	private TextLabel emailValue;
	private MultiTapTextField emailField;
	private TextLabel addressLabel;
	private TextBox2 addressArea;
	private TextArea addressField;
	private TextLabel introLabel;
	private TextBox2 introArea;
	private TextArea introField;
	private TextLabel passwordLabel;
	private MultiTapTextField passwordField;
	private TextLabel repeatPasswordLabel;
	private MultiTapTextField repeatPasswordField;
	private CheckBox saveButton;

	/**
	 * Backing vectors are created once and then refilled in place by the set* methods, so each
	 * list keeps holding the same Vector.
	 */
	private Vector achievements;
	private ScrollList2 achievementList;

	private Vector giftItems;
	private ScrollList2 giftList;

	private TextBox2 inviteText;
	private Form2 inviteList;
	private MultiTapTextField phoneInviteField;
	private CheckBox inviteButton;

	private Vector avatarItems;
	private ScrollList2 avatarList;

	/**
	 * Both popup menus are shown through the inherited listBox, and onListSelect tells them apart
	 * by their offset: 1 for the avatar menu, 2 for the gift view menu.
	 */
	private InputPage avatarMenu;
	private InputPage viewMenu;

	/**
	 * True when the shown user id matches the logged-in user's id; set by fillProfile and read by
	 * most handlers to choose between editable and read-only behaviour.
	 */
	private boolean isOwnProfile = false;
	/**
	 * Photo id of the shown avatar; -1 means there is none, so paintContent skips loading it.
	 */
	private int avatarImageId;

	/**
	 * Totals reported with the gift and avatar lists, kept apart from the list sizes; the menu
	 * handlers pass the total + 1 on to the next screen.
	 */
	public int giftCount = 0;
	public int avatarCount = 0;

	/**
	 * moreMenu serves the gift tab and ownerMenu the avatar tab; their item ids match the action
	 * numbers handled in onMenuItem.
	 */
	private MenuList moreMenu;
	private MenuList ownerMenu;

	private TextLabel statusLabel;
	private LabelBox loverLink;
	/**
	 * User id of the linked partner, sent to screen 69 when the lover link is chosen.
	 */
	private int loverId;

	/**
	 * Builds the tab container and the five tab bodies, each 42 pixels shorter than the screen to
	 * leave room for the tab strip and soft keys. The account form and the invite form stay empty
	 * until fillProfile fills them.
	 */
	public ProfileScreen() {
		screenId = 11;

		tabMenu = new TabPanel(getScreenWidth(), getScreenHeight() - 20, GameApp.gameCanvas);
		tabMenu.setListener(this);

		infoList = new Form2(getScreenWidth(), getScreenHeight() - 42, GameApp.gameCanvas);
		tabMenu.addItem("Tài khoản", infoList);

		achievementList = new ScrollList2(getScreenWidth(), getScreenHeight() - 42, 30, GameApp.gameCanvas);
		tabMenu.addItem("Thành tích", achievementList);

		giftList = new ScrollList2(getScreenWidth(), getScreenHeight() - 42, AppResources.iconSize + 2, GameApp.gameCanvas);
		tabMenu.addItem("Quà tặng", giftList);

		avatarList = new ScrollList2(getScreenWidth(), getScreenHeight() - 42, AppResources.leftMargin + 2, GameApp.gameCanvas);
		tabMenu.addItem("Ảnh đại diện", avatarList);

		inviteList = new Form2(getScreenWidth(), getScreenHeight() - 42, GameApp.gameCanvas);
		tabMenu.addItem("Tặng bạn bè", inviteList);

		achievements = new Vector();
		giftItems = new Vector();
		avatarItems = new Vector();

		// Offset 1 marks this as the avatar-source menu in onListSelect; its item ids 1 to 4 are
		// the cases handled there.
		avatarMenu = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		avatarMenu.setOffset(1);
		avatarMenu.addItemFull(1, "Từ cửa hàng", ImageCache2.getInstance().getImage(11), 0, 4, false);
		avatarMenu.addItemFull(2, "Chụp ảnh", ImageCache2.getInstance().getImage(11), 1, 4, false);
		avatarMenu.addItemFull(3, "Lấy từ điện thoại", ImageCache2.getInstance().getImage(11), 2, 4, false);
		avatarMenu.addItemFull(4, "Lấy từ kho ảnh", ImageCache2.getInstance().getImage(11), 3, 4, false);
		avatarMenu.layout();

		// Offset 2 marks the gift view menu; item 1 opens the gift image and item 2 shows its
		// message.
		viewMenu = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
		viewMenu.setOffset(2);
		viewMenu.addItem(1, "Xem ảnh", ImageCache2.getInstance().getImage(41), false);
		viewMenu.addItem(2, "Lời nhắn", ImageCache2.getInstance().getImage(41), false);
		viewMenu.layout();

		moreMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		// The first label is left empty here and set in resetState, once it is known whose profile
		// is shown.
		moreMenu.addItem(1, "", false);
		moreMenu.addItem(2, "Xem thêm", false);
		moreMenu.addItem(3, "Xóa", false);
		moreMenu.layout();

		ownerMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
		ownerMenu.addItem(1, "Đổi avatar", false);
		ownerMenu.addItem(2, "Mua thêm", false);
		ownerMenu.addItem(3, "Xem thêm", false);
		ownerMenu.addItem(4, "Xóa", false);
		ownerMenu.layout();

		// The tab panel gets key input first and reports tab changes back through onItemSelected.
		setHandler(tabMenu);
	}

	/**
	 * Lazy singleton accessor; after clearInstance the next call builds a new screen with empty
	 * forms.
	 */
	public static ProfileScreen getInstance() {
		if (instance == null) {
			instance = new ProfileScreen();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Labels the first gift-menu entry by ownership and allows the first two avatar-menu entries
	 * only on the user's own profile, then lays out the menu again so the changes show.
	 */
	public final void resetState() {
		moreMenu.setItemLabel(1, (isOwnProfile) ? "Mua thêm" : "Tặng");
		ownerMenu.setItemEnabled(1, isOwnProfile);
		ownerMenu.setItemEnabled(2, isOwnProfile);
		ownerMenu.layout();
		super.resetState();
	}

	/**
	 * Loads the avatar lazily: while the frame has no image and the id is set, each repaint asks
	 * the cache again, and the image is set once the cache returns it. onEnter clears the image,
	 * so it is fetched again later.
	 */
	public final void paintContent(Graphics g) {
		if (avatarImageId != -1 && avatarImage.getImage() == null) {
			Image img = ImageCache.getInstance().getImage(avatarImageId, (byte) 1);
			if (img != null) {
				avatarImage.setImage(img);
			}
		}
		// Paint order sets the layering: background, tabs, popup, menu, other widgets, the active
		// overlay, and soft keys last, on top.
		paintBackgroundCentered(g);
		tabMenu.paint(g);
		paintPopup(g);
		paintMenu(g);
		paintAll(g);
		paintActiveOverlay(g);
		paintSoftKeys(g);
	}

	/**
	 * Centre-key handler. It acts on the selected tab, and on the list tabs it does nothing when
	 * the list has no selected row (index -1) except show a message.
	 */
	public final void onSelect() {
		int tab = tabMenu.getSelectedIndex();
		if (tab == TAB_PROFILE) {
			handleMainAction();
		} else if (tab == TAB_GIFT) {
			int index = giftList.getSelectedIndex();
			if (index == -1) {
				GameApp.showPopup(-1, "Không có quà tặng nào", this);
			} else {
				// Opens the gift view menu; the choice made in it comes back through onListSelect.
				listBox = viewMenu;
				listBox.layout();
				listOpen = true;
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
			}
		} else if (tab == TAB_AVATAR) {
			int index = avatarList.getSelectedIndex();
			if (index == -1) {
				GameApp.showPopup(-1, "Không có ảnh đại diện nào", this);
			} else {
				// Avatars whose id equals GameApp.modeId are not opened.
				int id = ((IconItem) avatarItems.elementAt(index)).getId();
				if (id != GameApp.modeId) {
					ChapterViewScreen.getInstance().pushScreen(this);
					ChapterViewScreen.getInstance().open(id, -1, null, (byte) 0, false, null, (byte) 0, (byte) 1, true);
				}
			}
		} else if (tab == TAB_INVITE) {
			handleInviteAction();
		}
	}

	/**
	 * Handles a choice in one of the popup menus. The base handler runs first, then the menu's
	 * offset picks the branch, and the list is closed and the soft keys refreshed whatever was
	 * chosen.
	 */
	public final void onListSelect(int index) {
		super.onListSelect(index);
		int mode = listBox.getOffset();
		switch (mode) {
		// Avatar-source menu: 1 shop, 2 camera, 3 phone file, 4 jump to the avatar tab.
		case 1:
			switch (index) {
			case 1:
				MenuScreen mainScreen = MenuScreen.getInstance();
				mainScreen.setOnCancel(true);
				mainScreen.pushScreen(this);
				mainScreen.selectTab(2);
				GameApp.startScreenWithArgs(this, 5, true, null);
				break;
			case 2:
				// Bit 1 of the user flags gates camera and file upload; without it the user is
				// offered popup 28 instead.
				if ((GameApp.userInfo.flags & 1) > 0) {
					// The capture result comes back to onEvent with type 22.
					VideoCaptureCanvas.open(22, this);
				} else {
					GameApp.showPopup(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", this);
				}
				break;
			case 3:
				if ((GameApp.userInfo.flags & 1) > 0) {
					// The picked path comes back to onEvent with type 32.
					FileBrowserScreen.getInstance().requestFilePick(32, this);
				} else {
					GameApp.showPopup(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", this);
				}
				break;
			case 4:
				tabMenu.setSelectedIndex(3);
				break;
			}
			break;
		case 2:
			// Read before the inner switch because both gift actions work on the currently
			// selected gift row.
			int giftIndex = giftList.getSelectedIndex();
			switch (index) {
			case 1:
				ChapterViewScreen.getInstance().pushScreen(this);
				ChapterViewScreen.getInstance().open(((GiftEntry) giftItems.elementAt(giftIndex)).getId(), -1, null, (byte) 0, false, null, (byte) 0, (byte) 1, true);
				break;
			case 2:
				// A gift's message is kept in its tag; an empty one gets a fixed message instead.
				String text = ((GiftEntry) giftItems.elementAt(giftIndex)).tag;
				if (text.length() > 0) {
					GameApp.showPopup(-1, text, this);
				} else {
					GameApp.showPopup(-1, "Không có lời nhắn", this);
				}
				break;
			}
		}
		listOpen = false;
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Acts on the focused widget of the account form, checking widget type first and then the
	 * widget tag set in fillProfile, so a new tagged widget needs its own branch here.
	 */
	private void handleMainAction() {
		Widget focus = infoList.getFocused();
		// Text inputs are edited in a MessageBox dialog; the last constructor flag asks for
		// multi-line editing when the widget is a TextArea.
		if (focus instanceof MultiTapTextField || focus instanceof TextArea) {
			MessageBox dialog = new MessageBox(this, (ListCallback) focus, -1, (focus instanceof TextArea));
			// The dialog is remembered as pendingInput only for an active field.
			if (((ListCallback) focus).isActive()) {
				pendingInput = dialog;
			}
			GameApp.showDisplayable(dialog);
		} else if (focus instanceof SwitchBar) {
			((SwitchBar) focus).next();
			GameApp.resetRepaintTimer();
		} else if (focus.getTag().equals("bt_avatar")) {
			listBox = avatarMenu;
			listBox.layout();
			listOpen = true;
			refreshSoftKeys();
			GameApp.resetRepaintTimer();
		} else if (focus.getTag().equals("bt_encash")) {
			MenuScreen mainScreen = MenuScreen.getInstance();
			mainScreen.setSelectedIndex(-1);
			mainScreen.pushScreen(this);
			mainScreen.selectTab(0);
			GameApp.startScreenWithArgs(this, 5, true, null);
		} else if (focus.getTag().equals("bt_save")) {
			onListClose();
		} else if (focus.getTag().equals("ic_photo")) {
			// Tapping the photo opens it in the chapter viewer, except when its id equals
			// GameApp.modeId.
			if (avatarImageId != GameApp.modeId) {
				ChapterViewScreen.getInstance().pushScreen(this);
				ChapterViewScreen.getInstance().open(avatarImageId, tag, null, (byte) 0, false, null, (byte) 1, (byte) 1, true);
			}
		} else if (focus.getTag().equals("fl_rate")) {
			GameApp.startScreenWithArgs(this, 92, true, new Object[] { new Integer(-1), new Integer(tag) });
		} else if (focus.getTag().equals("fl_bal")) {
			GameApp.startScreenWithArgs(this, 92, true, new Object[] { new Integer(-2), new Integer(tag) });
		} else if (focus.getTag().equals("like")) {
			GameApp.startScreenWithArgs(this, 137, true, new Object[] { new Integer(tag), new Byte((byte) 0) });
		} else if (focus.getTag().equals("dlik")) {
			GameApp.startScreenWithArgs(this, 137, true, new Object[] { new Integer(tag), new Byte((byte) 1) });
		} else if (focus.getTag().equals("fl_lover")) {
			UserMenuScreen.getInstance().pushScreen(this);
			GameApp.startScreenWithArgs(this, 69, true, new Object[] { new Integer(loverId) });
		}
	}

	/**
	 * Acts on the invite form's focused widget. A text field opens an edit dialog, and the send
	 * button checks the phone number before starting screen 40 with it.
	 */
	private void handleInviteAction() {
		Widget focus = inviteList.getFocused();
		if (focus instanceof MultiTapTextField || focus instanceof TextArea) {
			MessageBox dialog = new MessageBox(this, (ListCallback) focus, -1);
			GameApp.showDisplayable(dialog);
		}
		// This check runs even after the dialog branch above; only the send button carries the
		// bt_invite tag.
		if (focus.getTag().equals("bt_invite")) {
			// Whitespace is trimmed, so a field holding only spaces counts as empty.
			String phone = phoneInviteField.getInputText().trim();
			if (phone.length() == 0) {
				GameApp.showPopup(-1, "Vui lòng nhập số điện thoại người nhận", this);
			} else if (!ByteUtils.isPhoneNumber(phone)) {
				GameApp.showPopup(-1, "Số điện thoại không hợp lệ", this);
			} else {
				GameApp.startScreenWithArgs(this, 40, true, new Object[] { phone });
			}
		}
	}

	/**
	 * Left-soft-key handler. On the achievement tab it opens screen 92 with the selected
	 * achievement id and the shown user id; the gift and avatar tabs are left to their menus.
	 */
	public final void onMenuKey() {
		int tab = tabMenu.getSelectedIndex();
		if (tab == TAB_PROFILE) {
			handleMainAction();
		} else if (tab == TAB_ACHIEVEMENT) {
			int index = achievementList.getSelectedIndex();
			if (index != -1) {
				GameApp.startScreenWithArgs(this, 92, true, new Object[] { new Integer(((BonusRow) achievements.elementAt(index)).getId()), new Integer(
						tag) });
			}
		} else if (tab == TAB_INVITE) {
			handleInviteAction();
		}
	}

	/**
	 * Back on the user's own profile with unsaved edits asks first through popup 5; otherwise the
	 * screen closes as usual.
	 */
	public final void onBackKey() {
		if (isOwnProfile && infoList.hasChanges()) {
			GameApp.showPopup(5, "Bạn có muốn lưu thông tin?", this);
		} else {
			super.onBackKey();
		}
	}

	/**
	 * After the base handling, soft keys 0 and 1 redraw the labels unless an overlay is still
	 * open, because the focus may have moved.
	 */
	public final void onSoftKey(int action) {
		super.onSoftKey(action);
		if (!hasActiveOverlay()) {
			switch (action) {
			case 0:
			case 1:
				refreshSoftKeys();
				GameApp.resetRepaintTimer();
				break;
			}
		}
	}

	/**
	 * Called on a tab change; picks the options menu for the new tab. Only the gift tab (2) and
	 * the avatar tab (3) have one.
	 */
	public final void onItemSelected(int index) {
		switch (index) {
		case 0:
		case 1:
		case 4:
			menu = null;
			break;
		case 2:
			menu = moreMenu;
			break;
		case 3:
			menu = ownerMenu;
			break;
		}
		refreshSoftKeys();
		GameApp.resetRepaintTimer();
	}

	/**
	 * Checks the own-profile form and sends it as screen 19. It needs the editable fields that
	 * only the own-profile branch of fillProfile builds, and it is reached through the save
	 * button, which only that branch adds.
	 */
	public final void onListClose() {
		String phone = phoneField.getInputText().trim();
		String nickname = "";
		// nickField exists only when the name is editable, so otherwise the nickname stays "".
		if (nickField != null) {
			nickname = nickField.getInputText().trim();
		}
		String newPass = passwordField.getInputText();
		String newPass2 = repeatPasswordField.getInputText();
		// The nickname is checked only when the user may edit it. Each check shows one message and
		// returns, so only the first problem found is reported.
		if (GameApp.userInfo.nameEditable && !ByteUtils.isValidName(nickname)) {
			GameApp.showPopup(-1, "Tên đăng nhập không hợp lệ, phải có độ dài từ 4 đến 20 ký tự, không chứa ký tự đặc biệt.", this);
			return;
		}
		// An empty phone number is accepted; only a non-empty one must pass the format check.
		if (phone.length() > 0 && !ByteUtils.isPhoneNumber(phone)) {
			GameApp.showPopup(-1, "Số điện thoại không hợp lệ", this);
			return;
		}
		// The raw, untrimmed date parts are checked together here, before they are parsed below.
		if (!ByteUtils.isValidDate(dayField.getInputText(), monthField.getInputText(), yearField.getInputText())) {
			GameApp.showPopup(-1, "Ngày sinh không hợp lệ", this);
			return;
		}
		// A blank password means no change, so the length and repeat checks apply only when one
		// was typed; for example "abc" fails the 4-character minimum.
		if (newPass.length() > 0 && newPass.length() < 4) {
			GameApp.showPopup(-1, "Vui lòng nhập mật khẩu có ít nhất 4 ký tự", this);
			return;
		}
		if (newPass.length() > 0 && newPass2.length() == 0) {
			GameApp.showPopup(-1, "Vui lòng nhập lại mật khẩu", this);
			return;
		}
		if (newPass.length() > 0 && !newPass.equals(newPass2)) {
			GameApp.showPopup(-1, "Mật khẩu nhập lại không trùng", this);
			return;
		}
		int sex = genderChoice.getSelectedId();
		// Each date part falls back to -1 when it does not parse, e.g. an empty day field gives
		// -1.
		Integer day = new Integer(-1);
		try {
			day = Integer.valueOf(dayField.getInputText());
		} catch (Exception e) {
		}
		Integer month = new Integer(-1);
		try {
			month = Integer.valueOf(monthField.getInputText());
		} catch (Exception e) {
		}
		Integer year = new Integer(-1);
		try {
			year = Integer.valueOf(yearField.getInputText());
		} catch (Exception e) {
		}
		// The 12 arguments go in a fixed order that the receiving screen depends on. The status is
		// converted with ByteUtils.toIconText, and the password is sent untrimmed, as it was
		// checked.
		GameApp.startScreenWithArgs(this, 19, true,
				new Object[] { nickname, ByteUtils.toIconText(statusField.getInputText().trim()), new Integer(sex), phone, nameField.getInputText().trim(), day, month, year,
						emailField.getInputText().trim(), addressField.getInputText().trim(), introField.getInputText().trim(), passwordField.getInputText() });
		// Clearing the change flags after sending stops onBackKey from asking to save the same
		// edits again.
		infoList.clearChanges();
	}

	/**
	 * Sets the soft-key labels for the current tab and focus; while an overlay is open the base
	 * class labels the keys instead.
	 */
	public final void refreshSoftKeys() {
		if (!hasActiveOverlay()) {
			int tab = tabMenu.getSelectedIndex();
			switch (tab) {
			case TAB_PROFILE:
			case TAB_INVITE:
				// Both form tabs hold a Form2, so this cast only runs for tab 0 or 4.
				Form2 currentForm = (Form2) tabMenu.getSelectedContent();
				Widget focus = currentForm.getFocused();
				// Every text or choice widget shows the edit label, whichever of the three types
				// it is.
				if (focus instanceof MultiTapTextField || focus instanceof TextArea || focus instanceof SwitchBar) {
					setSoftKeys(1, 1, "Sửa", "Trở về");
				} else if (focus instanceof CheckBox) {
					setSoftKeys(1, 1, "Chọn", "Trở về");
				} else if (focus instanceof ImageFrame) {
					setSoftKeys(1, 1, "Xem ảnh", "Trở về");
				} else if (focus instanceof LabelBox) {
					if (focus.getTag().equals("fl_lover")) {
						setSoftKeys(1, 1, "Tài khoản", "Trở về");
					} else {
						setSoftKeys(1, 1, "Vị trí", "Trở về");
					}
				} else {
					// Any other focus, such as a plain label, turns off the left key (-1) and
					// leaves only back.
					setSoftKeys(-1, 1, "", "Trở về");
				}
				break;
			case TAB_ACHIEVEMENT:
				setSoftKeys(1, 1, "Vị trí", "Trở về");
				break;
			case TAB_GIFT:
				setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Xem");
				break;
			case TAB_AVATAR:
				setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Xem");
				break;
			}
		} else {
			super.refreshSoftKeys();
		}
	}

	/**
	 * Handles the options menu of the gift tab (moreMenu) and the avatar tab (ownerMenu). Each
	 * action closes the menu before starting the next screen.
	 */
	public final void onMenuItem(int action) {
		int tab = tabMenu.getSelectedIndex();
		MenuScreen mainScreen;
		switch (tab) {
		case TAB_GIFT:
			switch (action) {
			// When viewing someone else, the shown user id is passed to the menu screen as its
			// selection; on the user's own profile -1 is passed.
			case 1:
				menuOpen = false;
				mainScreen = MenuScreen.getInstance();
				if (isOwnProfile) {
					mainScreen.setSelectedIndex(-1);
				} else {
					mainScreen.setSelectedIndex(tag);
				}
				mainScreen.pushScreen(this);
				mainScreen.selectTab(1);
				GameApp.startScreenWithArgs(this, 5, true, null);
				return;
			case 2:
				menuOpen = false;
				// Asks screen 95 for more gifts, passing the user id and the total + 1; e.g. a
				// total of 10 sends 11.
				GameApp.startScreenWithArgs(this, 95, true, new Object[] { new Integer(tag), new Integer(giftCount + 1) });
				return;
			case 3:
				menuOpen = false;
				int dex = giftList.getSelectedIndex();
				if (dex != -1) {
					GameApp.startScreenWithArgs(this, 97, true, new Object[] { new Integer(((GiftEntry) giftItems.elementAt(dex)).getId()) });
				} else {
					GameApp.showPopup(-1, "Không có quà tặng nào", this);
				}
				return;
			}
			break;
		case TAB_AVATAR:
			switch (action) {
			case 1:
				menuOpen = false;
				// Setting the avatar and buying more are ignored unless this is the user's own
				// profile; resetState also turns those two items off for other users.
				if (isOwnProfile) {
					int indx = avatarList.getSelectedIndex();
					if (indx == -1) {
						GameApp.showPopup(-1, "Không có ảnh đại diện nào", this);
					} else {
						GameApp.startScreenWithArgs(this, 20, true, new Object[] { new Integer(((IconItem) avatarItems.elementAt(indx)).getId()) });
					}
				}
				return;
			case 2:
				menuOpen = false;
				if (isOwnProfile) {
					mainScreen = MenuScreen.getInstance();
					mainScreen.setSelectedIndex(-1);
					mainScreen.pushScreen(this);
					mainScreen.selectTab(2);
					GameApp.startScreenWithArgs(this, 5, true, null);
				}
				return;
			case 3:
				menuOpen = false;
				// Same pattern as the gifts: user id and avatar total + 1 go to screen 96.
				GameApp.startScreenWithArgs(this, 96, true, new Object[] { new Integer(tag), new Integer(avatarCount + 1) });
				return;
			case 4:
				menuOpen = false;
				int idx = avatarList.getSelectedIndex();
				if (idx != -1) {
					GameApp.startScreenWithArgs(this, 98, true, new Object[] { new Integer(((IconItem) avatarItems.elementAt(idx)).getId()) });
				} else {
					GameApp.showPopup(-1, "Không có ảnh đại diện nào", this);
				}
				return;
			}
			break;
		}
	}

	/**
	 * Rebuilds the account and invite forms from one profile record. Widgets are created anew on
	 * each call, so references from an earlier call are replaced. The own profile gets fixed
	 * coordinates shifted by adjustY, while another user's profile is laid out further down with a
	 * running y, dy, that grows only for fields that have values.
	 */
	public final void fillProfile(int userId, String nick, String ownNick, int gender, int mainPhoto, int coin, int credit, int bonus, int balance, int gold, String name, int dd, int mm, int yy,
			String phone, String email, String address, String intro, int lockedNick, int like, int dislike, byte marriage, String loverNick, int loverFid, String text) {
		// The shown user id is kept in the inherited tag and later sent with most requests and
		// state saves.
		tag = userId;
		if (GameApp.userInfo.id == userId) {
			isOwnProfile = true;
			// Text area width: screen width minus 20, capped at 200; e.g. 176 gives 156 and 320
			// gives 200.
			int w1 = getScreenWidth() - 20;
			int adjustY;
			if (w1 > 200) {
				w1 = 200;
			}
			// Rows below the photo move down by however much the photo exceeds 48 pixels, e.g.
			// leftMargin 64 gives adjustY 16, so the nick row sits at 99.
			if ((AppResources.leftMargin < 48)) {
				adjustY = 0;
			} else {
				adjustY = AppResources.leftMargin - 48;
			}
			infoList.clear();
			infoList.setPosition(0, 22);

			// The frame starts empty; paintContent loads the picture from avatarImageId.
			avatarImage = new ImageFrame(AppResources.leftMargin, AppResources.leftMargin, null);
			avatarImage.setTag("ic_photo");
			avatarImage.setPosition(8, 4);
			infoList.add(avatarImage);

			questionLabel = new TextLabel("Bạn đang nghĩ gì?", GameApp.blackFont);
			questionLabel.setPosition(8 + AppResources.leftMargin + 3, 3);
			infoList.add(questionLabel);

			// Status width is whatever space is left beside the square photo, capped at 200; e.g.
			// width 240 and leftMargin 48 give 176.
			int w2 = getScreenWidth() - 8 - AppResources.leftMargin - 8;
			if (w2 > 200) w2 = 200;
			statusField = new TextArea(w2, 32, GameApp.blackFont);
			statusField.setMasked(true);
			statusField.setAlpha(100);
			statusField.setPosition(8 + AppResources.leftMargin + 3, 20);
			infoList.add(statusField);

			avatarButton = new CheckBox(90, 22);
			avatarButton.setTag("bt_avatar");
			avatarButton.setLabel("Thay ảnh");
			avatarButton.setPosition(8, 57 + adjustY);
			infoList.add(avatarButton);

			nickLabel = new TextLabel("Nick:", GameApp.blackFont);
			nickLabel.setPosition(8, 83 + adjustY);
			infoList.add(nickLabel);

			// Only one of nickField and nickValue is built, so code that reads them must check
			// which one exists.
			if (GameApp.userInfo.nameEditable) {
				nickField = new MultiTapTextField(90, 18, GameApp.blackFont);
				nickField.setMaxLength(20);
				nickField.setPosition(40, 83 + adjustY);
				nickField.onTextInput(GameApp.userInfo.name);
				infoList.add(nickField);
			} else {
				nickValue = new TextLabel("", GameApp.blackFont);
				nickValue.setPosition(40, 83 + adjustY);
				infoList.add(nickValue);
			}

			genderLabel = new TextLabel("Giới tính", GameApp.blackFont);
			genderLabel.setPosition(8, 108 + adjustY);
			infoList.add(genderLabel);

			genderChoice = new SwitchBar(45, 18);
			genderChoice.setTag("sp_sex");
			genderChoice.setPosition(58, 108 + adjustY);
			genderChoice.clear();
			// Option ids -1, 0 and 1 sit at indices 0, 1 and 2, so the gender value + 1 is its
			// index below; e.g. gender 1 selects index 2.
			genderChoice.addOption(-1, "");
			genderChoice.addOption(0, "Nam");
			genderChoice.addOption(1, "Nữ");
			genderChoice.setSelectedIndex(0);
			infoList.add(genderChoice);

			// statusLabel and loverLink share a row; the lover link is moved right of the label's
			// text at the end of this method.
			statusLabel = new TextLabel("", GameApp.blackFont, true);
			statusLabel.setPosition(8, 133 + adjustY);
			infoList.add(statusLabel);

			loverLink = new LabelBox("", GameApp.blackFont);
			loverLink.setPosition(8, 133 + adjustY);
			loverLink.setTag("fl_lover");
			infoList.add(loverLink);

			likeIcon = new ImageFrame(24, 16, ImageCache2.getInstance().getImage(13));
			likeIcon.setPosition(8, 153 + adjustY);
			likeIcon.setTag("like");
			infoList.add(likeIcon);
			likeCount = new TextLabel("", GameApp.blackFont, true);
			likeCount.setPosition(36, 153 + adjustY);
			infoList.add(likeCount);

			dislikeIcon = new ImageFrame(24, 16, ImageCache2.getInstance().getImage(14));
			dislikeIcon.setPosition(8, 178 + adjustY);
			dislikeIcon.setTag("dlik");
			infoList.add(dislikeIcon);
			dislikeCount = new TextLabel("", GameApp.blackFont, true);
			dislikeCount.setPosition(36, 178 + adjustY);
			infoList.add(dislikeCount);

			phoneLabel = new TextLabel("Điện thoại:", GameApp.blackFont);
			phoneLabel.setPosition(8, 203 + adjustY);
			infoList.add(phoneLabel);

			phoneField = new MultiTapTextField(90, 18, GameApp.blackFont);
			phoneField.setMaxLength(15);
			phoneField.addMode(3);
			phoneField.setPosition(8, 223 + adjustY);
			infoList.add(phoneField);

			rateLink = new LabelBox("", GameApp.blackFont);
			rateLink.setTag("fl_rate");
			rateLink.setPosition(8, 248 + adjustY);
			infoList.add(rateLink);

			// The coin image is set later from the coin value; the icon is turned off so focus
			// does not stop on it.
			coinIcon = new ImageFrame(24, 16, null);
			coinIcon.setBorderColors(-1, -1);
			coinIcon.setPosition(8, 248 + adjustY);
			coinIcon.setEnabled(false);
			infoList.add(coinIcon);

			balanceValue = new TextLabel("", GameApp.blackFont, true);
			balanceValue.setPosition(8, 248 + adjustY);
			infoList.add(balanceValue);

			balanceLink = new LabelBox("", GameApp.blackFont);
			balanceLink.setTag("fl_bal");
			balanceLink.setPosition(8, 273 + adjustY);
			infoList.add(balanceLink);

			encashButton = new CheckBox(90, 22);
			encashButton.setTag("bt_encash");
			encashButton.setLabel("Nạp tiền");
			encashButton.setPosition(8, 295 + adjustY);
			infoList.add(encashButton);

			nameLabel = new TextLabel("Họ tên:", GameApp.blackFont);
			nameLabel.setPosition(8, 323 + adjustY);
			infoList.add(nameLabel);

			nameField = new MultiTapTextField(90, 18, GameApp.blackFont);
			nameField.setMaxLength(50);
			nameField.setPosition(8, 343 + adjustY);
			infoList.add(nameField);

			birthLabel = new TextLabel("Ngày sinh (dd/mm/yy):", GameApp.blackFont);
			birthLabel.setPosition(8, 368 + adjustY);
			infoList.add(birthLabel);

			dayField = new MultiTapTextField(25, 18, GameApp.blackFont);
			dayField.setMaxLength(2);
			dayField.addMode(2);
			dayField.setPosition(8, 388 + adjustY);
			infoList.add(dayField);

			monthField = new MultiTapTextField(26, 18, GameApp.blackFont);
			monthField.setMaxLength(2);
			monthField.addMode(2);
			monthField.setPosition(44, 388 + adjustY);
			infoList.add(monthField);

			yearField = new MultiTapTextField(26, 18, GameApp.blackFont);
			yearField.setMaxLength(2);
			yearField.addMode(2);
			yearField.setPosition(80, 388 + adjustY);
			infoList.add(yearField);

			emailLabel = new TextLabel("Email:", GameApp.blackFont);
			emailLabel.setPosition(8, 413 + adjustY);
			infoList.add(emailLabel);

			emailField = new MultiTapTextField(90, 18, GameApp.blackFont);
			emailField.setMaxLength(100);
			emailField.setPosition(8, 433 + adjustY);
			infoList.add(emailField);

			addressLabel = new TextLabel("Địa chỉ:", GameApp.blackFont);
			addressLabel.setPosition(8, 458 + adjustY);
			infoList.add(addressLabel);

			addressField = new TextArea(w1, 32, GameApp.blackFont);
			addressField.setAlpha(100);
			addressField.setPosition(8, 478 + adjustY);
			infoList.add(addressField);

			introLabel = new TextLabel("Giới thiệu bản thân:", GameApp.blackFont);
			introLabel.setPosition(8, 517 + adjustY);
			infoList.add(introLabel);

			introField = new TextArea(w1, 32, GameApp.blackFont);
			introField.setAlpha(100);
			introField.setPosition(8, 537 + adjustY);
			infoList.add(introField);

			passwordLabel = new TextLabel("M.khẩu:", GameApp.blackFont);
			passwordLabel.setPosition(8, 575 + adjustY);
			infoList.add(passwordLabel);

			passwordField = new MultiTapTextField(90, 18, GameApp.blackFont);
			passwordField.addMode(65536);
			passwordField.setMaxLength(50);
			passwordField.setPosition(8, 595 + adjustY);
			infoList.add(passwordField);

			repeatPasswordLabel = new TextLabel("Nhập lại mật khẩu:", GameApp.blackFont);
			repeatPasswordLabel.setPosition(8, 620 + adjustY);
			infoList.add(repeatPasswordLabel);

			repeatPasswordField = new MultiTapTextField(90, 18, GameApp.blackFont);
			repeatPasswordField.addMode(65536);
			repeatPasswordField.setMaxLength(50);
			repeatPasswordField.setPosition(8, 640 + adjustY);
			infoList.add(repeatPasswordField);

			saveButton = new CheckBox(90, 22);
			saveButton.setTag("bt_save");
			saveButton.setLabel("Lưu");
			saveButton.setPosition(8, 665 + adjustY);
			infoList.add(saveButton);

			// The scroll limit is the bottom of the save button: 665 + 22 = 687, plus adjustY.
			infoList.setMinScroll(687 + adjustY);

			// The invite form is the same in both branches: an explanation, a phone field filled
			// with the user's own phone, and a send button placed by the text's height.
			inviteList.clear();
			inviteList.setPosition(0, 22);
			inviteText = new TextBox2(getScreenWidth(), 80, 20, GameApp.blackFont);
			inviteText.setText("Mời bạn bè tham gia chơi BigOne để nhận tiền thưởng. Nhập số điện thoại của người muốn mời và nhấn Gửi.");
			inviteText.setPosition(2, 2);
			inviteList.add(inviteText);
			phoneInviteField = new MultiTapTextField(90, 18, GameApp.blackFont);
			phoneInviteField.setMaxLength(15);
			phoneInviteField.addMode(3);
			phoneInviteField.setPosition(4, inviteText.getHeight() + 4);
			phoneInviteField.onTextInput(GameApp.userInfo.ownPhone);
			inviteList.add(phoneInviteField);
			inviteButton = new CheckBox(90, 22);
			inviteButton.setTag("bt_invite");
			inviteButton.setLabel("Gửi");
			inviteButton.setPosition(4, inviteText.getHeight() + 29);
			inviteList.add(inviteButton);
			inviteList.setMinScroll(inviteText.getHeight() + 51);
			inviteList.layout();
			// Focus starts on index 1, the phone field, not on the text above it.
			inviteList.setFocusIndex(1);
		} else {
			isOwnProfile = false;
			// Full width here, used for the two wrapping text boxes.
			int w1 = getScreenWidth();
			infoList.clear();
			infoList.setPosition(0, 23);
			// Widgets for another user are added without positions; the code below places them by
			// the running dy, and optional rows stay inactive until they have a value.
			avatarImage = new ImageFrame(AppResources.leftMargin, AppResources.leftMargin, null);
			avatarImage.setTag("ic_photo");
			avatarImage.setPosition(8, 4);
			infoList.add(avatarImage);
			nickValue = new TextLabel("", GameApp.blackFont);
			nickValue.setPosition(8 + AppResources.leftMargin + 3, 4);
			infoList.add(nickValue);
			genderLabel = new TextLabel("", GameApp.blackFont);
			infoList.add(genderLabel);
			statusLabel = new TextLabel("", GameApp.blackFont, true);
			infoList.add(statusLabel);
			loverLink = new LabelBox("", GameApp.blackFont);
			loverLink.setTag("fl_lover");
			infoList.add(loverLink);

			likeIcon = new ImageFrame(24, 16, ImageCache2.getInstance().getImage(13));
			likeIcon.setTag("like");
			infoList.add(likeIcon);
			likeCount = new TextLabel("", GameApp.blackFont, true);
			infoList.add(likeCount);
			dislikeIcon = new ImageFrame(24, 16, ImageCache2.getInstance().getImage(14));
			dislikeIcon.setTag("dlik");
			infoList.add(dislikeIcon);
			dislikeCount = new TextLabel("", GameApp.blackFont, true);
			infoList.add(dislikeCount);
			phoneLabel = new TextLabel("Điện thoại:", GameApp.blackFont);
			phoneLabel.setActive(false);
			infoList.add(phoneLabel);
			phoneValue = new TextLabel("", GameApp.blackFont);
			phoneValue.setActive(false);
			infoList.add(phoneValue);
			rateLink = new LabelBox("", GameApp.blackFont);
			rateLink.setTag("fl_rate");
			infoList.add(rateLink);
			coinIcon = new ImageFrame(24, 16, null);
			coinIcon.setBorderColors(-1, -1);
			coinIcon.setEnabled(false);
			infoList.add(coinIcon);
			balanceValue = new TextLabel("", GameApp.blackFont, true);
			infoList.add(balanceValue);
			balanceLink = new LabelBox("", GameApp.blackFont);
			balanceLink.setTag("fl_bal");
			infoList.add(balanceLink);
			nameLabel = new TextLabel("Họ tên:", GameApp.blackFont);
			nameLabel.setActive(false);
			infoList.add(nameLabel);
			nameValue = new TextLabel("", GameApp.blackFont);
			nameValue.setActive(false);
			infoList.add(nameValue);
			birthLabel = new TextLabel("", GameApp.blackFont);
			birthLabel.setActive(false);
			infoList.add(birthLabel);
			emailLabel = new TextLabel("Email:", GameApp.blackFont);
			emailLabel.setActive(false);
			infoList.add(emailLabel);
			emailValue = new TextLabel("", GameApp.blackFont);
			emailValue.setActive(false);
			infoList.add(emailValue);
			addressLabel = new TextLabel("Địa chỉ:", GameApp.blackFont);
			addressLabel.setActive(false);
			infoList.add(addressLabel);
			addressArea = new TextBox2(w1 - 6, 20, 20, GameApp.blackFont);
			addressArea.setActive(false);
			infoList.add(addressArea);
			introLabel = new TextLabel("Giới thiệu bản thân:", GameApp.blackFont);
			introLabel.setActive(false);
			infoList.add(introLabel);
			introArea = new TextBox2(w1 - 6, 20, 20, GameApp.blackFont);
			introArea.setActive(false);
			infoList.add(introArea);

			inviteList.clear();
			inviteList.setPosition(0, 23);
			inviteText = new TextBox2(getScreenWidth(), 80, 20, GameApp.blackFont);
			inviteText.setText("Mời bạn bè tham gia chơi BigOne để nhận tiền thưởng. Nhập số điện thoại của người muốn mời và nhấn Gửi.");
			inviteText.setPosition(2, 2);
			inviteList.add(inviteText);
			phoneInviteField = new MultiTapTextField(90, 18, GameApp.blackFont);
			phoneInviteField.setMaxLength(15);
			phoneInviteField.addMode(3);
			phoneInviteField.setPosition(4, inviteText.getHeight() + 4);
			phoneInviteField.onTextInput(GameApp.userInfo.ownPhone);
			inviteList.add(phoneInviteField);
			inviteButton = new CheckBox(90, 22);
			inviteButton.setTag("bt_invite");
			inviteButton.setLabel("Gửi");
			inviteButton.setPosition(4, inviteText.getHeight() + 29);
			inviteList.add(inviteButton);
			inviteList.setMinScroll(inviteText.getHeight() + 51);
			inviteList.layout();
			inviteList.setFocusIndex(1);
		}

		// For the own profile a lockedNick of 1 puts the nick into the editable field; otherwise
		// it goes to the read-only label.
		if (isOwnProfile) {
			if (lockedNick == 1) {
				nickField.onTextInput(nick);
			} else {
				nickValue.setText(nick);
			}
		} else {
			nickValue.setText(nick);
		}

		// A new id takes effect on the next paint, since paintContent loads the image only while
		// the frame has none.
		avatarImageId = mainPhoto;

		if (isOwnProfile) {
			// The status text area is filled from ownNick.
			statusField.onTextInput(ownNick);
		}

		String genderStr = "Giới tính: ";
		if (gender == -1) {
			genderStr += "Không nêu";
		} else if (gender == 0) {
			genderStr += "Nam";
		} else {
			genderStr += "Nữ";
		}

		// Starting y for another user's details: 60 plus however much the photo exceeds 48; e.g.
		// leftMargin 48 gives 60 and 64 gives 76.
		int dy;
		if ((AppResources.leftMargin < 0)) {
			dy = 60;
		} else {
			dy = 60 + (AppResources.leftMargin - 48);
		}
		// Set before the lover link is placed at the end, since that position uses the label's
		// width.
		statusLabel.setText(text);
		if (isOwnProfile) {
			// The own profile uses the switch bar instead of the gender text; e.g. gender -1
			// selects the blank option at index 0.
			genderChoice.setSelectedIndex(gender + 1);
		} else {
			genderLabel.setText(genderStr);
			genderLabel.setPosition(8, dy);
			dy += 20;
			statusLabel.setPosition(8, dy);
			loverLink.setPosition(8, dy);
		}

		// Counts are stored as text; incrementCounter parses them back.
		likeCount.setText(like + "");
		dislikeCount.setText(dislike + "");
		// Rows follow the status row, e.g. with dy 80: like at 105, dislike at 130, and dy becomes
		// 130.
		if (!isOwnProfile) {
			likeIcon.setPosition(8, 25 + dy);
			likeCount.setPosition(36, 25 + dy);
			dislikeIcon.setPosition(8, 50 + dy);
			dislikeCount.setPosition(36, 50 + dy);
		}
		dy += 50;

		if (isOwnProfile) {
			phoneField.onTextInput(phone);
		} else {
			// Each optional field of another user takes 45 pixels (label at dy + 25, value at dy +
			// 45) and only when non-empty; e.g. dy 130 puts the phone label at 155 and its value
			// at 175.
			if (phone.length() > 0) {
				phoneLabel.setActive(true);
				phoneLabel.setPosition(8, dy + 25);
				phoneValue.setText(phone);
				phoneValue.setActive(true);
				phoneValue.setPosition(11, dy + 45);
				phoneValue.finish();
				dy += 45;
			}
		}
		rateLink.setLabel("Điểm: " + credit);
		// Cuts the coin-th 24 by 16 frame from a strip image, e.g. coin 1 gives x 0 and coin 3
		// gives x 48. coin must be at least 1 and the strip wide enough, since createImage rejects
		// a region outside the source.
		Image activeImg = Image.createImage(ImageCache2.getInstance().getImage(12), 24 * (coin - 1), 0, 24, 16, 0);
		coinIcon.setImage(activeImg);
		balanceValue.setText("(+" + bonus + "%" + ")");
		// Only the logged-in user's own balance updates the shared user info.
		if (isOwnProfile) {
			GameApp.userInfo.balance = balance;
		}
		balanceLink.setLabel("Tiền: " + balance + "$, " + gold + "G");

		// For another user the rate and balance rows are moved below the details so far; the own
		// layout already has them in place.
		if (!isOwnProfile) {
			rateLink.setPosition(8, dy + 25);
			balanceLink.setPosition(8, dy + 50);
			dy += 50;
		}
		// The coin icon and bonus text line up to the right of the rate label, so this must run
		// after rateLink's last move.
		coinIcon.setPosition(rateLink.getX() + rateLink.getWidth(), rateLink.getY());
		balanceValue.setPosition(rateLink.getX() + rateLink.getWidth() + coinIcon.getWidth(), rateLink.getY());

		if (isOwnProfile) {
			nameField.onTextInput(name);
		} else {
			if (name.length() > 0) {
				nameLabel.setActive(true);
				nameLabel.setPosition(8, dy + 25);
				nameValue.setText(name);
				nameValue.setActive(true);
				nameValue.setPosition(11, dy + 45);
				nameValue.finish();
				dy += 45;
			}
		}

		// The own profile fills the three date fields; another user sees one line only when all
		// three parts are known.
		String birthStr = "";
		if (isOwnProfile) {
			// birthStr is reset before each of the three fields, so a part that is -1 leaves its
			// field empty.
			if (dd != -1) {
				birthStr = dd + "";
			}
			dayField.onTextInput(birthStr);
			birthStr = "";
			if (mm != -1) {
				birthStr = mm + "";
			}
			monthField.onTextInput(birthStr);
			birthStr = "";
			if (yy != -1) {
				birthStr = yy + "";
			}
			yearField.onTextInput(birthStr);
		} else {
			// The year is printed with "19" in front of it, e.g. dd 5, mm 7, yy 90 gives 5-7-1990.
			if (dd != -1 && mm != -1 && yy != -1) {
				birthLabel.setText("Ngày sinh: " + dd + "-" + mm + "-" + "19" + yy);
				birthLabel.setActive(true);
				birthLabel.setPosition(8, dy + 25);
				birthLabel.finish();
				dy += 25;
			}
		}

		if (isOwnProfile) {
			emailField.onTextInput(email);
		} else {
			if (email.length() > 0) {
				emailLabel.setActive(true);
				emailLabel.setPosition(8, dy + 25);
				emailValue.setText(email);
				emailValue.setActive(true);
				emailValue.setPosition(11, dy + 45);
				emailValue.finish();
				dy += 45;
			}
		}

		if (isOwnProfile) {
			addressField.onTextInput(address);
		} else {
			// Address and intro boxes wrap, so dy grows by their computed height rather than a
			// fixed row.
			if (address.length() > 0) {
				addressLabel.setActive(true);
				addressLabel.setPosition(8, dy + 25);
				addressArea.setText(address);
				addressArea.setActive(true);
				addressArea.setPosition(8, dy + 42);
				dy += 42 + addressArea.computeHeight();
			}
		}

		if (isOwnProfile) {
			introField.onTextInput(intro);
		} else {
			// The intro block starts 12 pixels below the current dy, not 25 like the other rows.
			if (intro.length() > 0) {
				introLabel.setActive(true);
				introLabel.setPosition(8, dy + 12);
				introArea.setText(intro);
				introArea.setActive(true);
				introArea.setPosition(8, dy + 29);
				dy += 29 + introArea.computeHeight();
			}
		}
		// Another user's scroll limit is the final dy; the own form set a fixed limit earlier.
		if (!isOwnProfile) {
			infoList.setMinScroll(dy);
		}
		infoList.layout();
		infoList.setFocusIndex(0);

		loverId = loverFid;
		// Marriage 0 hides the lover link and turns it off; any other value shows the lover's nick
		// right after the status text on the same row.
		switch (marriage) {
		case 0:
			loverLink.setEnabled(false);
			loverLink.setActive(false);
			break;
		default:
			loverLink.setActive(true);
			loverLink.setEnabled(true);
			loverLink.setLabel(loverNick);
			loverLink.setPosition(statusLabel.getX() + statusLabel.getWidth(), statusLabel.getY());
			loverLink.clearChanged(false);
			break;
		}
	}

	/**
	 * Replaces the achievement rows with the given array in its order and lays the list out again;
	 * an empty array leaves an empty list.
	 */
	public final void setAchievements(BonusRow[] list) {
		achievements.removeAllElements();
		int c = list.length;
		for (int i = 0; i < c; i++) {
			achievements.addElement(list[i]);
		}
		achievementList.setItems(achievements);
		achievementList.setPosition(0, 22);
		achievementList.layout();
	}

	/**
	 * Stores the reported total separately from the rows shown, refills the shared vector and
	 * selects the first row.
	 */
	public final void setGifts(int total, GiftEntry[] list) {
		giftCount = total;
		giftItems.removeAllElements();
		int c = list.length;
		for (int i = 0; i < c; i++) {
			giftItems.addElement(list[i]);
		}
		giftList.setItems(giftItems);
		giftList.setPosition(0, 22);
		giftList.layout();
		giftList.setSelectedIndex(0);
	}

	/**
	 * Same refill as setGifts, for the avatar list and its total.
	 */
	public final void setAvatars(int total, IconItem[] list) {
		avatarCount = total;
		avatarItems.removeAllElements();
		int c = list.length;
		for (int i = 0; i < c; i++) {
			avatarItems.addElement(list[i]);
		}
		avatarList.setItems(avatarItems);
		avatarList.setPosition(0, 22);
		avatarList.layout();
		avatarList.setSelectedIndex(0);
	}

	// Always returns to the profile tab; the argument is ignored.
	public final void resetTab(int tabIndex) {
		tabMenu.setSelectedIndex(0);
	}

	/**
	 * Receives the result of the two upload sources started in onListSelect: type 32 is a picked
	 * file path, type 22 captured image bytes.
	 */
	public final void onEvent(int type, Object value) {
		if (type == 32) {
			try {
				FileConnection fc = (FileConnection) Connector.open((String) value, Connector.READ);
				// The file size is cast to int, and it serves as both the upload length and the
				// basis of the progress total.
				int length = (int) fc.fileSize();
				InputStream is = fc.openInputStream();
				// Progress total is the byte count plus AppResources.maxItems plus 5; e.g. 10000
				// bytes with maxItems 20 gives 10025.
				FileBrowserScreen.getInstance().setDownloadProgress(length + AppResources.maxItems + 5);
				GameApp.startScreenWithArgs(this, 59, false, new Object[] { new Byte((byte) 0), new Integer(length) });
				FileBrowserScreen.getInstance().readStream(is, length);
				is.close();
				fc.close();
			} catch (IOException e) {
				e.printStackTrace();
				GameApp.showPopup(-1, "Không thể đọc ảnh", this);
			}
		}
		// Camera bytes are already in memory, so they are written straight to the session before
		// the screen changes.
		if (type == 22) {
			enterFullScreen();
			byte[] data = (byte[]) value;
			FileBrowserScreen.getInstance().setDownloadProgress(data.length + AppResources.maxItems + 5);
			GameApp.startScreenWithArgs(this, 59, false, new Object[] { new Byte((byte) 0), new Integer(data.length) });
			GameApp.gameSession.writeRaw(data);
			GameApp.changeScreen(this, 2);
		}
	}

	/**
	 * Frees image memory: the avatar frame and every gift and avatar icon are released, then a GC
	 * is requested. paintContent loads the avatar again once it is painted.
	 */
	public final void onEnter() {
		avatarImage.setImage((Image) null);
		int c = giftItems.size();
		for (int i = 0; i < c; i++) {
			GiftEntry item = (GiftEntry) giftItems.elementAt(i);
			item.clearIcon();
		}
		c = avatarItems.size();
		for (int i = 0; i < c; i++) {
			IconItem item = (IconItem) avatarItems.elementAt(i);
			item.releaseIcon();
		}
		System.gc();
	}

	/**
	 * Only the shown user id is saved; restoreState reloads everything else.
	 */
	public final Object[] getStateArgs() {
		return new Object[] { new Integer(tag) };
	}

	/**
	 * Rebuilds the screen from saved state: it marks the session as logged in, returns to the
	 * profile tab and asks screen 18 again with the saved user id.
	 */
	public final void restoreState(Object[] args) {
		AppResources.loggedIn = true;

		ProfileScreen screen = ProfileScreen.getInstance();
		screen.resetTab(ProfileScreen.TAB_PROFILE);
		GameApp.startScreenWithArgs(this, 18, true, args);
	}

	/**
	 * Adds one to the like count, or to the dislike count when dl is true, by parsing the shown
	 * text; text that does not parse counts as 0, so it becomes 1.
	 */
	public final void incrementCounter(boolean dl) {
		if (!dl) {
			String str = likeCount.getText();
			int num = 0;
			try {
				num = Integer.parseInt(str);
			} catch (Exception ex) {
			}
			likeCount.setText("" + (num + 1));
		} else {
			String str = dislikeCount.getText();
			int num = 0;
			try {
				num = Integer.parseInt(str);
			} catch (Exception ex) {
			}
			dislikeCount.setText("" + (num + 1));
		}
	}
}
