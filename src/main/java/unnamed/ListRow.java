/*
 * Parses server packets and applies them to the client. A `ListRow` is one fixed-height selectable
 * list row that draws a label, an optional icon frame and a bottom separator. The static handlers
 * each read one packet from a `DataReader` strictly in wire order, because the reader is
 * sequential and every field must be consumed, even ignored ones. They push the decoded values
 * into `GameApp` statics and singleton screens, and most finish by repainting or switching
 * screens. Many handlers pick transition 2 when `AppResources.loggedIn` is set and 1 otherwise,
 * then clear the flag, so it affects only the next screen change.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.BonusRow;
import vn.com.garvador.bigone.ChatList;
import vn.com.garvador.bigone.ContactEntry;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.GiftEntry;
import vn.com.garvador.bigone.IconItem;
import vn.com.garvador.bigone.IconListItem;
import vn.com.garvador.bigone.ListProvider;
import unnamed.MainMenuScreen;
import vn.com.garvador.bigone.MainMenuScreen2;
import vn.com.garvador.bigone.MainScreen;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.OnlineListScreen;
import vn.com.garvador.bigone.OptionItem;
import vn.com.garvador.bigone.PendingAction;
import vn.com.garvador.bigone.PlayerListItem;
import vn.com.garvador.bigone.PlayerListScreen;
import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.Popup;
import vn.com.garvador.bigone.ProfileScreen;
import vn.com.garvador.bigone.RoomItem;
import vn.com.garvador.bigone.ServerConnection;
import vn.com.garvador.bigone.RechargeItem;
import vn.com.garvador.bigone.MenuScreen;
import vn.com.garvador.bigone.SmsSender;
import vn.com.garvador.bigone.ImageLabelItem;
import vn.com.garvador.bigone.TableInfo;
import vn.com.garvador.bigone.TypedIndex;
import vn.com.garvador.bigone.TwoOptionScreen;

/**
 * Selectable list row that paints its label beside an icon frame and a separator line. It reports
 * its constructor index as its id, and it has no child widget, key handling or per-tick behaviour.
 */
public class ListRow implements ListItem5 {
    /**
     * Set to 24 by the three-argument constructor. The no-argument constructor leaves it 0, so
     * such a row reports height 0 and draws its separator at y - 1.
     */
    private int rowHeight;

    private int index;
    private String label;
    /**
     * Passed to `ByteUtils.drawFrame` together with `AppResources.fileTypeImage` to choose what is
     * drawn at the left edge of the row.
     */
    private byte iconType;
    /**
     * Stores the id returned by `getId`, the text drawn and returned by `getLabel`, and the icon
     * selector. The height is fixed at 24 here rather than measured from the font.
     */
    public ListRow(int index, String label, byte iconType) {
        this.index = index;
        this.label = label;
        this.iconType = iconType;

        rowHeight = 24;
    }
    /**
     * The highlight fill spans `rowWidth` across and `colWidth` down from the row top, while the
     * separator spans the full canvas width regardless of `rowWidth`. The `col` argument is not
     * used.
     */
    public final void paintItem(Graphics g, int col, int y, int rowWidth, int colWidth, boolean isSelected) {
        if (isSelected) {
            g.setColor(AppResources.highlightColor);
            g.fillRect(0, y, rowWidth, colWidth);
        }
        // The text starts 24 pixels plus `AppResources.smallGap` from the left, leaving room for
        // the icon drawn at x 0. It is top-aligned to the row's y.
        GameApp.blackFont.drawString(g, label,
                24 + AppResources.smallGap, y,
                Graphics.TOP | Graphics.LEFT);
        // The icon step is skipped when the shared image is not loaded, so the row still paints
        // its text and separator.
        if (AppResources.fileTypeImage != null) {
            ByteUtils.drawFrame(g, 0, y,
                    Graphics.TOP | Graphics.LEFT,
                    AppResources.fileTypeImage, iconType,
                    AppResources.baseSpacing);
        }
        // The separator is drawn on the last pixel row of the item: for y 48 and height 24 it lies
        // at y 71, just above where the next row would start.
        g.setColor(AppResources.separatorColor);
        g.drawLine(0, y + rowHeight - 1, 0 + GameApp.gameCanvas.getWidth(), y + rowHeight - 1);
    }

    /**
     * Each row of this type can take the selection highlight.
     */
    public final boolean isSelectable() {
        return true;
    }
    public final int getId() {
        return index;
    }

    public final void onTick(long l) {
    }
    public final void onHide() {
    }
    /**
     * Returns the fixed height set by the constructor, which `paintItem` also uses to place the
     * separator.
     */
    public final int getHeight() {
        return rowHeight;
    }
    /**
     * Always false; the row has no key handling of its own.
     */
    public final boolean handleKey(boolean a, boolean b) {
        return false;
    }
    /**
     * Always -1; the row has no inner index of its own.
     */
    public final int getIndex() {
        return -1;
    }
    public final Widget getChild() {
        return null;
    }
    /**
     * Always -1; no hit position inside the row is ever reported.
     */
    public final int findPosition(int col, int x, int y, int colWidth, int rowWidth) {
        return -1;
    }

    public final String getLabel() {
            return label;
    }
    /**
     * Leaves the label null and both index and `rowHeight` at 0.
     */
    public ListRow() {
    }
	/**
	 * Reads a service id, a source byte, an action text and a short-length-prefixed payload. It
	 * optionally shows the action text as a popup, then applies the side effect selected by the
	 * service id. Only case 30 looks at the payload.
	 */
	public static void handleSystemAction(DataReader in) {
		short serviceId = in.readShort();
		byte source = in.readByte();
		String action = in.readString();
		byte[] data = in.readBytes(in.readShort());
		// The popup appears only for non-empty text, and only when the source is -1 or equals the
		// current screen's tag. For example, source 5 shows it only while the current screen's tag
		// is 5.
		if ((action.length() > 0)
				&& ((source == -1) || (GameApp.currentScreen.tag == source))) {
			GameApp.showPopup(serviceId, action, GameApp.currentScreen);
		}
		// Unlisted service ids change nothing beyond the optional popup above.
		switch (serviceId) {
		case 19:
			if (GameApp.currentScreen instanceof ListProvider) {
				// Applies only when the current screen implements `ListProvider`; other screens
				// ignore service 19.
				GameApp.currentScreen.showDialog(0, "", MessageBox.mode2);
			}
			break;
		case 20:
			AlbumScreen.getInstance().deleteSelected();
			break;
		case 30:
			// The coin balance comes from the payload bytes through `ByteUtils.readInt`, not from
			// a separate field in the stream.
			GameApp.userInfo.coins = ByteUtils.readInt(data);
			break;
		case 33: {
			// The main-menu items at indexes 3, 2 and 1 serve as counters for services 33, 34 and
			// 40. Each one grows by one, and the short cast means 32767 plus one wraps to -32768.
			MessageItem msgItem = MainMenuScreen.getInstance().getItem(3);
			msgItem.setCount((short) (msgItem.getCount() + 1));
			break;
		}
		case 34: {
			MessageItem msgItem = MainMenuScreen.getInstance().getItem(2);
			msgItem.setCount((short) (msgItem.getCount() + 1));
			break;
		}
		case 36:
			// The decrement is skipped when no file info is loaded in the chapter view.
			if (ChapterViewScreen.getInstance().fileInfo != null) {
				ChapterViewScreen.getInstance().fileInfo.width--;
			}
			break;
		case 37:
			// Pops the top entry of the shared screen stack. If the current screen points at that
			// entry, it is moved to the entry below, or to null when only one existed. With size
			// 3, element 2 is removed and `currentEntry` becomes element 1.
			if (BaseScreen.screenStack != null) {
				int size = BaseScreen.screenStack.size();
				if (size > 0) {
					if (GameApp.currentScreen.currentEntry == (PendingAction) BaseScreen.screenStack
							.elementAt(size - 1)) {
						GameApp.currentScreen.currentEntry = size > 1 ? (PendingAction) BaseScreen.screenStack
								.elementAt(size - 2) : null;
					}
					BaseScreen.screenStack.removeElementAt(size - 1);
				}
			}
			break;
		case 38:
			if (GameApp.currentScreen != null) {
				// Guarded so a packet arriving before any screen exists changes nothing.
				GameApp.currentScreen.popScreen();
			}
			break;
		case 40: {
			MessageItem msgItem = MainMenuScreen.getInstance().getItem(1);
			msgItem.setCount((short) (msgItem.getCount() + 1));
			break;
		}
		case 42:
			GameApp.pendingMode = 1;
			break;
		case 53:
			// Clears the note of the page list singleton.
			PageListScreen.getInstance().note = "";
			break;
		case 55:
			ProfileScreen.getInstance().incrementCounter(false);
			break;
		case 56:
			ProfileScreen.getInstance().incrementCounter(true);
			break;
		case 58:
			ChatScreen.getInstance().sendPending();
			break;
		case 59:
			// Drops the pending chat transfer and ends the transition. It then refreshes soft keys
			// and restarts the repaint timer, so the screen redraws without the pending state.
			ChatScreen.pendingPath = null;
			ChatScreen.pendingData = null;
			ChatScreen.pendingId = -1;
			GameApp.transitioning = false;
			GameApp.currentScreen.refreshSoftKeys();
			GameApp.resetRepaintTimer();
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the logged-in user's profile in a fixed wire order: ids and flags, name, gender, a
	 * string, coins, mode id, the item table, and then a tail of counters and texts. It then saves
	 * settings, opens the second main menu and resets the chat-related screen singletons.
	 */
	public static void handleUserProfile(DataReader in) {
    	GameApp.userInfo.id = in.readInt();
    	GameApp.userInfo.flags = in.readInt();
    	GameApp.userInfo.name = in.readString();
    	GameApp.userInfo.gender = in.readByte();
    	String avatarUrl = in.readString();
    	// The string read just above is not stored as read. The description holds the result of
    	// `ByteUtils.encrypt` with `GameApp.cursorDelay` and that string, and `handleAck` and
    	// `handleSessionInfo` set `cursorDelay`.
    	GameApp.userInfo.description = ByteUtils.encrypt(GameApp.cursorDelay, avatarUrl);
    	GameApp.userInfo.coins = in.readInt();
    	// Premium is derived from bit value 2 of the flags just read. Flags 0x203, for example,
    	// give premium true.
    	GameApp.userInfo.premium = (GameApp.userInfo.flags & 2) == 2;
    	GameApp.modeId = in.readInt();
    	// A short count followed by that many entries, each a short type id, an int image id and a
    	// short-length-prefixed byte block. The old `itemList` is replaced, not merged.
    	short week_num = in.readShort();
    	GameApp.itemList = new FrameInfo[week_num];
    	for (int i = 0; i < week_num; i++) {
    		GameApp.itemList[i] = new FrameInfo();
    		GameApp.itemList[i].typeId = in.readShort();
    		GameApp.itemList[i].imageId = in.readInt();
    		short week_range = in.readShort();
    		GameApp.itemList[i].data = in.readBytes(week_range);
    	}
		// Each test masks a single bit and compares it with the same bit value (0x200 is 512,
		// 0x400 is 1024, 0x800 is 2048), so the action runs only when that bit is set. Flags 0x600
		// run both `init` and `clearCache`.
		if ((GameApp.userInfo.flags & 0x200) == 512) {
			GameApp.init();
		}
		if ((GameApp.userInfo.flags & 0x400) == 1024) {
			GameApp.clearCache();
		}
		if ((GameApp.userInfo.flags & 0x800) == 2048) {
			GameApp.loadSounds();
		}

        // `frameCounter` becomes 1 when bit 0x1000 (4096) is set and 0 otherwise, so a cleared bit
        // resets any earlier value.
        if ((GameApp.userInfo.flags & 0x1000) == 4096) {
            GameApp.frameCounter = 1;
        }
        else {
            GameApp.frameCounter = 0;
        }

    	// These fields follow the variable-length item table, so they can only be read after every
    	// entry above has been consumed.
    	GameApp.userInfo.rank = in.readInt();
		GameApp.newsCounter = in.readInt();
		GameApp.pendingFlags = in.readInt();
		GameApp.pendingMode = in.readByte();
		GameApp.bannerText = in.readString();
		GameApp.chatText = in.readString();
		GameApp.selectedIndex = in.readShort();

		// Settings are saved after every profile field has been read and before the menu screen is
		// shown.
		GameApp.saveSettings();
		MainMenuScreen2 menuScreen = MainMenuScreen2.getInstance();
		GameApp.autoLogin = true;
		GameApp.autoLogin = true;
		// The banner duration scales with the text's pixel width: `bannerTimer` is 20 times that
		// width plus 2000, so a 150-pixel text gives 5000. An empty text leaves both values
		// unchanged.
		if (GameApp.chatText.length() > 0) {
			GameApp.noticeScroll = GameApp.blackFont.stringWidth(GameApp.chatText);
			GameApp.bannerTimer = 20 * GameApp.noticeScroll + 2000;
		}
		GameApp.changeScreen(menuScreen, 1);
		// Keeps only the low 20 bits of `pendingFlags`; 0x12345678 becomes 0x45678. This runs
		// after the screen change.
		GameApp.pendingFlags &= 0xfffff;
        // The chat room, contact, chat login and chat list singletons are cleared after each
        // profile load.
        ChatRoomScreen.clearInstance();
        ContactListScreen.clearInstance();
        ChatLoginScreen.clearInstance();
        ChatListScreen.clearInstance();
    }
	/**
	 * Replaces the user flags. When `turnState.x` is 94 it also closes the action menu's list.
	 */
	public static void handleStatusUpdate(DataReader in) {
        GameApp.userInfo.flags = in.readInt();
        if (GameApp.turnState.x == 94) {
            MenuScreen.getInstance().onListClose();
        }
    }
	/**
	 * Reads a short count of room records of six fields each, and resets the user's cell sizes and
	 * turn phase to 0. It hands the rooms to the room screen, then chooses between refreshing soft
	 * keys and switching screens based on the current screen id.
	 */
	public static void handleBoardLayout(DataReader in) {
        short roomCount = in.readShort();
        RoomItem[] gameRooms = new RoomItem[roomCount];
        for (int i = 0; i < roomCount; i++) {
            short modeId = in.readShort();
            short typeId = in.readShort();
            short width = in.readShort();
            short height = in.readShort();
            byte r256 = in.readByte();
            byte r512 = in.readByte();
            gameRooms[i] = new RoomItem(modeId, typeId, width, height, r256, r512);
        }
        vn.com.garvador.bigone.RoomScreen boardScreen = vn.com.garvador.bigone.RoomScreen.getInstance();
        // The byte read after the room records becomes `GameApp.selectedIndex`, so it must follow
        // them in the stream.
        GameApp.selectedIndex = in.readByte();
        GameApp.userInfo.cellX = 0;
        GameApp.userInfo.cellY = 0;
        GameApp.userInfo.turnPhase = 0;
        boardScreen.setRooms(gameRooms);
        // A current screen with id 2 only refreshes its soft keys. A screen with id 7 switches
        // with transition 1, and any other screen switches with transition 2.
        if (GameApp.currentScreen.screenId == 2) {
            boardScreen.refreshSoftKeys();
        } else {
            if (GameApp.currentScreen.screenId == 7) {
                GameApp.changeScreen(boardScreen, 1);
            } else {
                GameApp.changeScreen(boardScreen, 2);
            }
        }
    }
    /**
     * Reads a packet id, a packet type and a count. For type 1 it reads that many member records
     * and, for packet id 1, appends them to the room screen's list. For type 0 it reads that many
     * ids and, for packet id 1, removes matching `ContactEntry` rows. Other types read only the
     * header. A repaint follows in every case.
     */
    public static void handleRoomCreate(DataReader in) {
        short packetId = in.readShort();
        byte packetType = in.readByte();
        short count = in.readShort();
        Vector dest = RoomScreen.getInstance().getItemListView().getItems();
        if (packetType == 1) {
            // Member records are read whenever the type is 1, even for packet ids other than 1, so
            // the stream is consumed before the switch ignores them.
            GuildMember[] guildMembers = new GuildMember[count];
            for (int i = 0; i < count; i++) {
                guildMembers[i] = new GuildMember();
                guildMembers[i].guildId = in.readInt();
                guildMembers[i].name = in.readString();
                guildMembers[i].role = in.readByte();
                guildMembers[i].level = in.readByte();
                guildMembers[i].status = in.readByte();
                guildMembers[i].contribution = in.readInt();
                guildMembers[i].joinTime = in.readInt();
                guildMembers[i].nickname = in.readString();
                guildMembers[i].online = in.readByte();
                guildMembers[i].flag = in.readByte();
            }
            switch (packetId) {
                case 1: {
                    // The list vector is created and attached to the view on first use, so later
                    // appends go into the same vector the view displays.
                    if (dest == null) {
                        dest = new Vector();
                        RoomScreen.getInstance().getItemListView().setItems(dest);
                    }
                    ContactListScreen.getInstance();
                    // `ContactListScreen.toItems` turns the member array into display rows.
                    // Exactly `count` of them are copied in order after the existing rows.
                    Vector buffer = ContactListScreen.toItems(guildMembers);
                    for (int i = 0; i < count; i++) {
                        dest.addElement(buffer.elementAt(i));
                    }
                    RoomScreen.getInstance().getItemListView().layout();
                    break;
                }
                default:
                    break;
            }
        } else if (packetType == 0) {
            // The ids are boxed as `Integer` so `Vector.contains` can match them by `equals`
            // against each row's id, boxed the same way.
            Vector players = new Vector();
            switch (packetId) {
                case 1: {
                    for (int i = 0; i < count; i++) {
                        players.addElement(new Integer(in.readInt()));
                    }
                    int size = dest.size();
                    // walk backwards so removals do not shift entries still to be checked
                    for (int i = size - 1; i >= 0; i--) {
                        ContactEntry contactEntry = (ContactEntry) dest.elementAt(i);
                        if (players.contains(new Integer(contactEntry.id))) {
                            dest.removeElementAt(i);
                        }
                    }
                    RoomScreen.getInstance().getItemListView().layout();
                    break;
                }
                default:
                    break;
            }
        }
        GameApp.resetRepaintTimer();
    }
    /**
     * Reads a paging header, a short-counted list of member records and a trailing total. It then
     * sends the list to the screen that `turnState.x` selects. Some cases switch screens and
     * return; others only fill the list.
     */
    public static void handleRoomState(DataReader in) {
    	// Field order on the wire is items per page, page index, the member count and records,
    	// then the total. Case 150 reads two more fields after these.
    	int itemsPerPage = in.readInt();
		int pageIndex = in.readInt();
		short listSize = in.readShort();
		GuildMember[] pendingPlayers = new GuildMember[listSize];
		for (int i = 0; i < listSize; i++) {
			pendingPlayers[i] = new GuildMember();
			pendingPlayers[i].guildId = in.readInt();
			pendingPlayers[i].name = in.readString();
			pendingPlayers[i].role = in.readByte();
			pendingPlayers[i].level = in.readByte();
			pendingPlayers[i].status = in.readByte();
			pendingPlayers[i].contribution = in.readInt();
			pendingPlayers[i].joinTime = in.readInt();
			pendingPlayers[i].nickname = in.readString();
			pendingPlayers[i].online = in.readByte();
			pendingPlayers[i].flag = in.readByte();
		}
        short totalCount = in.readShort();
		// Values of `turnState.x` with no case leave the parsed list unused.
		switch (GameApp.turnState.x) {
		case 3:
		case 4: {
			MainScreen mainScreen = MainScreen.getInstance();
			// Tab 1 of the main screen is selected before the list is filled and the page is set.
			mainScreen.selectTab(1);
			PlayerListItem.populateList(mainScreen, pendingPlayers, true);
			mainScreen.setPage(pageIndex);
			return;
		}
		case 21:
		case 22: {
			OnlineListScreen onlineScreen = OnlineListScreen.getInstance();
			// The third argument is true only when `turnState.x` is 22. For 21 the rank list is
			// shown afterwards, and for 22 the method leaves the screen as it is.
			PlayerListItem.populateList(onlineScreen, pendingPlayers,
				GameApp.turnState.x == 22);
			onlineScreen.setPage(pageIndex);
			if (GameApp.turnState.x == 21) {
				onlineScreen.showRankList();
				return;
			}
			break;
		}
		case 27: {
			ContactListScreen contactListScreen = ContactListScreen
					.getInstance();
			// The shared contacts vector is created once and registered with the contact screen
			// under list 2. Later pages append to the same vector.
			if (GameApp.userInfo.contacts == null) {
				GameApp.userInfo.contacts = new Vector();
				contactListScreen.setItems(
					GameApp.userInfo.contacts, 2);
			}
			// A page is taken only when it is beyond the last one counted. `contactPage` grows by
			// one per accepted page, so from 0 a packet for page 1 is accepted, while a repeated
			// page 1 is ignored.
			if (GameApp.userInfo.contactPage < pageIndex) {
				GameApp.userInfo.contactPage++;
				// The size before appending is the index of the first new contact, which the list
				// then selects and scrolls to.
				int pendingCount = GameApp.userInfo.contacts.size();
				if (pendingPlayers.length != 0) {
					for (int i = 0; i < pendingPlayers.length; i++) {
						ContactEntry contact = new ContactEntry(
								pendingPlayers[i].guildId,
								pendingPlayers[i].name,
								pendingPlayers[i].role,
								pendingPlayers[i].level,
								pendingPlayers[i].status,
								pendingPlayers[i].contribution,
								pendingPlayers[i].joinTime,
								pendingPlayers[i].nickname,
								pendingPlayers[i].online,
								pendingPlayers[i].flag,
								true);
						GameApp.userInfo.contacts.addElement(contact);
					}
				}
				contactListScreen.getContactList().layout();
				contactListScreen.getContactList().setSelectedIndex(pendingCount);
				contactListScreen.getContactList().scrollToSelected(true);
				GameApp.userInfo.contactTotal = totalCount;
				// The end flag is set when total divided by page size equals this page index. With
				// 45 contacts and 20 per page, the quotient is 2, so page 2 marks the list as
				// complete.
				int rowIndex = GameApp.userInfo.contactTotal / itemsPerPage;
				if ((rowIndex >= pageIndex)
						&& (rowIndex < pageIndex + 1)) {
					contactListScreen.setEndReached((byte) 1);
				}
				contactListScreen.setListPosition((short) pageIndex);
				contactListScreen.setItemHeight((short) itemsPerPage);
				contactListScreen.getTabs().setSelectedIndex(0);
				// The back target is the screen that was current. If the contact screen is already
				// current and the stack top is empty or the contact screen itself, the chat login
				// screen is pushed instead.
				if (GameApp.currentScreen != contactListScreen) {
					contactListScreen
							.pushScreen(GameApp.currentScreen);
				} else if ((BaseScreen.currentScreen() == null)
						|| (BaseScreen.currentScreen() == contactListScreen)) {
					contactListScreen.pushScreen(ChatLoginScreen
							.getInstance());
				}
				GameApp.changeScreen(contactListScreen, 1);
				return;
			}
			break;
		}
        case 28: {
            vn.com.garvador.bigone.ChatScreen chatScreen = vn.com.garvador.bigone.ChatScreen.getInstance();
            PlayerListItem.populateList(chatScreen, pendingPlayers, true);
            GameApp.changeScreen(chatScreen, 1);
        	break;
        }
        case 45: {
            PlayerListScreen listScreen = PlayerListScreen.getInstance();
            PlayerListItem.populateList(listScreen, pendingPlayers, true);
            listScreen.offset = pageIndex;
            GameApp.changeScreen(listScreen, 1);
            return;
        }
        case 51:
        	MainScreen.getInstance().showOptions(pendingPlayers);
        	return;
		case 54: {
			OnlineListScreen onlineScreen = OnlineListScreen.getInstance();
			PlayerListItem
					.populateList(onlineScreen, pendingPlayers, true);
			if (onlineScreen.getMenuIndex() == 0) {
				onlineScreen.selectTab(1);
				return;
			}
			break;
		}
		case 55:
			PlayerListItem.showChoiceList(GameApp.currentScreen, pendingPlayers);
			return;
		case 150: {
			// The room type byte and index short are read only when the list is non-empty, so an
			// empty list ends the packet after the total.
			if (pendingPlayers.length > 0) {
				byte roomType = in.readByte();
				short selectedIdx = in.readShort();
				ChatScreen chatScreen = ChatScreen.getInstance();
				chatScreen.getRoomList().selectEntry(roomType);
				RoomScreen msgSender = RoomScreen.getInstance();
				// The title comes from the chat room screen's name lookup for the same room type
				// and index used to select the entry.
				msgSender.setTitle(ChatRoomScreen.getInstance().getItemNameById(roomType, selectedIdx));
				Vector friendList = new Vector();
				if (pendingPlayers.length != 0) {
					for (int i = 0; i < pendingPlayers.length; i++) {
						friendList.addElement(new ContactEntry(
								pendingPlayers[i].guildId, pendingPlayers[i].name,
								pendingPlayers[i].role, pendingPlayers[i].level,
								pendingPlayers[i].status, pendingPlayers[i].contribution,
								pendingPlayers[i].joinTime, pendingPlayers[i].nickname,
								pendingPlayers[i].online, pendingPlayers[i].flag,
								true));
					}
				}
				msgSender.setData(friendList, roomType, selectedIdx);
				msgSender.setPageOffset((short) pageIndex);
				msgSender.pushScreen(GameApp.currentScreen);
				if (GameApp.currentScreen != msgSender) {
					msgSender.pushScreen(GameApp.currentScreen);
				}
				else if ((BaseScreen.currentScreen() == null)
						|| (BaseScreen.currentScreen() == msgSender)) {
					msgSender.pushScreen(ChatRoomScreen.getInstance());
				}
				GameApp.changeScreen(msgSender, 1);
				return;
			}
			// With no players, a popup is shown over the current screen and the screen stays as it
			// was.
			GameApp.showPopup(-1, "Kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i n\u00e0o", GameApp.currentScreen);
			GameApp.resetRepaintTimer();
			return;
		}
		default:
			break;
		}
	}
	/**
	 * Reads five count-prefixed sections in order: recharge entries, tab items, icon items, bot
	 * entries and server entries. It passes them all to the action menu in one call, then switches
	 * to it.
	 */
	public static void handleMenuList(DataReader in) {
    	short serviceCount = in.readShort();
    	RechargeItem[] services = new RechargeItem[serviceCount];
    	for (int i = 0; i < serviceCount; i++) {
    		short id = in.readShort();
    		short price = in.readShort();
    		int serverHost = in.readInt();
    		String label = in.readString();
    		// Each recharge record is short id, short price, int and string, passed to the
    		// constructor in that same order.
    		services[i] = new RechargeItem(id, price, serverHost, label);
    	}
    	short tabCount = in.readShort();
    	ImageLabelItem[] tabs = new ImageLabelItem[tabCount];
    	for (int i = 0; i < tabCount; i++) {
    		int serviceId = in.readInt();
    		int price = in.readInt();
    		int flags = in.readInt();
    		String label = in.readString();
    		int serverHost = in.readInt();
    		// On the wire the label follows price and flags, but the constructor takes it second,
    		// right after the service id.
    		tabs[i] = new ImageLabelItem(serviceId, label, price, flags, serverHost);
    	}
    	short icon_num = in.readShort();
    	IconListItem[] icons = new IconListItem[icon_num];
    	for (int i = 0; i < icon_num; i++) {
    		int serviceId = in.readInt();
    		int price = in.readInt();
    		int flags = in.readInt();
    		String label = in.readString();
    		int serverHost = in.readInt();
    		icons[i] = new IconListItem(serviceId, label, price, flags, serverHost);
    	}
    	short botCount = in.readShort();
    	PlayerListItem[] bots = new PlayerListItem[botCount];
    	for (int i = 0; i < botCount; i++) {
    		int botId = in.readInt();
    		int minValue = in.readInt();
    		int maxValue = in.readInt();
    		String name = in.readString();
    		String description = in.readString();
    		byte type = in.readByte();
    		// Name and description are read after the two int bounds but passed before them.
    		bots[i] = new PlayerListItem(botId, name, description, minValue, maxValue, type);
    	}
    	short ca_num = in.readShort();
    	// Each server entry is short code, three strings and a short level, filled field by field.
    	ServerEntry[] gameButtons = new ServerEntry[ca_num];
    	for (int i = 0; i < ca_num; i++) {
    		gameButtons[i] = new ServerEntry();
    		gameButtons[i].code = in.readShort();
    		gameButtons[i].title = in.readString();
    		gameButtons[i].text = in.readString();
    		gameButtons[i].url = in.readString();
    		gameButtons[i].level = in.readShort();
    	}
		MenuScreen actionMenu = MenuScreen.getInstance();
		actionMenu.setData(services, tabs, icons, bots, gameButtons);
		GameApp.changeScreen(actionMenu, 1);
    }
    /**
     * Uses the same record layout as the tab section of `handleMenuList`, but only replaces the
     * menu's units and repaints, without changing screens.
     */
    public static void handleTabList(DataReader in) {
    	short tabCount = in.readShort();
    	ImageLabelItem[] tabs = new ImageLabelItem[tabCount];
    	for (int i = 0; i < tabCount; i++) {
    		int serviceId = in.readInt();
    		int price = in.readInt();
    		int flags = in.readInt();
    		String label = in.readString();
    		int serverHost = in.readInt();
    		tabs[i] = new ImageLabelItem(serviceId, label, price, flags, serverHost);
    	}
		MenuScreen actionMenu = MenuScreen.getInstance();
		actionMenu.setUnits(tabs);
		GameApp.resetRepaintTimer();
    }
	/**
	 * Uses the same layout as the icon section of `handleMenuList`, but only replaces the menu's
	 * party list and repaints.
	 */
	public static void handleSeatStatus(DataReader in) {
    	short icon_num = in.readShort();
    	IconListItem[] icons = new IconListItem[icon_num];
    	for (int i = 0; i < icon_num; i++) {
    		int serviceId = in.readInt();
    		int price = in.readInt();
    		int flags = in.readInt();
    		String label = in.readString();
    		int serverHost = in.readInt();
    		icons[i] = new IconListItem(serviceId, label, price, flags, serverHost);
    	}
		MenuScreen actionMenu = MenuScreen.getInstance();
		actionMenu.setParty(icons);
		GameApp.resetRepaintTimer();
	}
    /**
     * Each row is an int count followed by a string. The batch replaces the action menu's data
     * without a screen change.
     */
    public static void handleMultiTextMessage(DataReader in) {
    	short row_num = in.readShort();
    	LabelledValue[] messages = new LabelledValue[row_num];
    	for (int i = 0; i < row_num; i++) {
    		messages[i] = new LabelledValue();
    		messages[i].count = in.readInt();
    		messages[i].text = in.readString();
    	}
    	MenuScreen.getInstance().setBatch(messages);
    }
    /**
     * Reads a stake, a user name, an amount and a title selector, and skips one byte. It plays
     * sound 1 and shows popup type 4 with the stake and selector attached as arguments.
     */
    public static void handleNotice(DataReader in) {
		int stakeAmount = in.readInt();
		String username = in.readString();
		int exp = in.readInt();
		byte r256 = in.readByte();
		in.readByte();
		BaseScreen screen = GameApp.currentScreen;
		GameApp.restartSound(1);
		// The title text comes from `GameBoardScreen.getFullTitle` for the byte read just above.
		String title = GameBoardScreen.getFullTitle(r256);
		// The message joins the user name, the title and the amount formatted by
		// `ByteUtils.formatNumber` with '.' as separator, ending in "$ ?".
		Popup currentPopup = GameApp.showPopup(4,
				"" + username + ". " + title + ". " + "" + " "
				+ ByteUtils.formatNumber(exp, '.') + "$ ?", screen);
		currentPopup.setArgs(new Object[] { new Integer(stakeAmount),
				new Integer(r256) });
    }
	/**
	 * Reads a short count of table records and shows them on tab 0 of the main screen. Tab 0 is
	 * selected before the tables are set.
	 */
	public static void handlePlayerLayout(DataReader in) {
    	short numRows = in.readShort();
    	TableInfo[] tables = new TableInfo[numRows];
    	for (int i = 0; i < numRows; i++) {
    		int tableId = in.readInt();
    		short tableType = in.readShort();
    		int tableCode = in.readInt();
    		short botCount = in.readShort();
    		byte playerCount = in.readByte();
    		byte k = in.readByte();
    		byte roomCode = in.readByte();
    		// The player-count byte becomes a boolean that is true only for the value 1; 0, 2 or
    		// any other value give false.
    		tables[i] = new TableInfo(tableId, tableType, tableCode, botCount, playerCount == 1, k, roomCode);
    	}
    	MainScreen gameList = MainScreen.getInstance();
    	gameList.selectTab(0);
    	gameList.setTables(tables);
    }
	/**
	 * The int is applied as the board's stake only while the current screen id is 19. Otherwise it
	 * is read and dropped.
	 */
	public static void handleTimeMessage(DataReader in) {
        int duration = in.readInt();
        if (GameApp.currentScreen.screenId == 19) {
            GameBoardScreen.currentScreen2().setStake(duration);
        }
	}
	public static void handleChatText(DataReader in) {
    	int userId = in.readInt();
    	String text = in.readString();
    	// The cast relies on id 19 belonging to a `GameBoardScreen`; on any other screen the text
    	// is consumed and ignored.
    	if (GameApp.currentScreen.screenId == 19) {
    		((GameBoardScreen) GameApp.currentScreen).setSeatChat(userId, text);
    	}
    }
	public static void handleKick(DataReader in) {
    	int t = in.readInt();
    	// The id is read even when the board is not showing, so the packet is fully consumed
    	// either way.
    	if (GameApp.currentScreen.screenId == 19) {
    		((GameBoardScreen) GameApp.currentScreen).markSeatInactive(t);
    	}
    }
    public static void handleBinaryData(DataReader in) {
    	int userId = in.readInt();
		int moveType = in.readInt();
		// The move payload is short-length-prefixed and is consumed even when the board is not
		// current.
		byte[] data = in.readBytes(in.readShort());
		if (GameApp.currentScreen.screenId == 19) {
			((GameBoardScreen) GameApp.currentScreen).removeSeatById(userId, moveType, data);
		}
    }
    /**
     * Reads cell sizes, table id, coins, a flag byte and balance into the user and board state. It
     * resets the static friend index to -1 and turns single-player mode off, then runs round setup
     * before showing the board.
     */
    public static void handleRoomState2(DataReader in) {
    	GameBoardScreen gameBoardScreen = GameBoardScreen
				.currentScreen2();
		GameApp.userInfo.cellX = in.readShort();
		GameApp.userInfo.cellY = in.readShort();
		gameBoardScreen.tableId = in.readShort();
		GameApp.userInfo.coins = in.readInt();
		GameApp.userInfo.flagByte = in.readByte();
		GameApp.userInfo.balance = in.readInt();
		GameBoardScreen.friendIndex = -1;
		GameBoardScreen.isSinglePlayer = false;
		gameBoardScreen.setSinglePlayer(false);
		gameBoardScreen.onRoundSetup();
		GameApp.changeScreen(gameBoardScreen, 1);
    }
	/**
	 * Reads 25 profile fields and passes them all to the profile screen. The status text, read
	 * near the end, becomes the third argument. The screen is switched only when `turnState.x` is
	 * 18 or 59; otherwise the profile is filled in place.
	 */
	public static void handleChatLine(DataReader in) {
		int userId = in.readInt();
		String username = in.readString();
		byte gender = in.readByte();
		int level = in.readInt();
		byte vipLevel = in.readByte();
		int exp = in.readInt();
		byte rankLevel = in.readByte();
		int money = in.readInt();
		int wins = in.readInt();
		String fullName = in.readString();
		byte birthDay = in.readByte();
		byte birthMonth = in.readByte();
		byte birthYear = in.readByte();
		String address = in.readString();
		String phone = in.readString();
		String email = in.readString();
		String job = in.readString();
		byte online = in.readByte();
		String statusText = in.readString();
		int friendCount = in.readInt();
		int photoCount = in.readInt();
		byte relation = in.readByte();
		String avatarName = in.readString();
		int postCount = in.readInt();
		String signature = in.readString();

    	ProfileScreen.getInstance().fillProfile(userId, username, statusText, gender, level, vipLevel, exp,
    			rankLevel, money, wins, fullName, birthDay, birthMonth, birthYear, address,
    			phone, email, job, online, friendCount, photoCount, relation, avatarName,
    			postCount, signature);

		if (GameApp.turnState.x == 18 || GameApp.turnState.x == 59) {
			GameApp.changeScreen(ProfileScreen.getInstance(), 1);
		}
	}
	/**
	 * Each record is type byte, grade byte, int and flag byte, in the same order the constructor
	 * takes them.
	 */
	public static void handleSeatUpdateList(DataReader in) {
    	short item_count = in.readShort();
    	BonusRow[] rows = new BonusRow[item_count];
    	for (int i = 0; i < item_count; i++) {
    		byte type = in.readByte();
    		byte grade = in.readByte();
    		int exp = in.readInt();
    		byte flag = in.readByte();
    		rows[i] = new BonusRow(type, grade, exp, flag);
    	}
		ProfileScreen.getInstance().setAchievements(rows);
    }
	/**
	 * Each gift record is read as id, name, type byte, sender and message. The constructor takes
	 * the sender before the type.
	 */
	public static void handleGameInfo(DataReader in) {
    	short pageIndex = in.readShort();
    	short itemCount = in.readShort();
    	GiftEntry[] items = new GiftEntry[itemCount];
    	for (int i = 0; i < itemCount; i++) {
    		int giftId = in.readInt();
    		String giftName = in.readString();
    		byte itemType = in.readByte();
    		String sender = in.readString();
    		String message = in.readString();
    		items[i] = new GiftEntry(giftId, giftName, sender, itemType, message);
    	}
		ProfileScreen.getInstance().setGifts(pageIndex, items);
    }
    /**
     * The third string of each record is read only to advance the stream.
     */
    public static void handleTournament(DataReader in) {
    	short pageIndex = in.readShort();
    	short itemCount = in.readShort();
    	IconItem[] items = new IconItem[itemCount];
    	for (int i = 0; i < itemCount; i++) {
    		int avatarId = in.readInt();
    		String avatarName = in.readString();
    		in.readString();
    		items[i] = new IconItem(avatarId, avatarName);
    	}
    	ProfileScreen.getInstance().setAvatars(pageIndex, items);
    }
	/**
	 * Replaces the whole range table. Java evaluates constructor arguments left to right, so each
	 * entry's int is read before its byte.
	 */
	public static void handleVoteInfo(DataReader in) {
    	short slotCount = in.readShort();
    	GameApp.rangeTable = new TypedIndex[slotCount];
    	for (int i = 0; i < slotCount; i++) {
    		GameApp.rangeTable[i] = new TypedIndex(in.readInt(), in.readByte());
    	}
    }
	/**
	 * Adds an incoming chat line to the chat list item for that chat id, creating the item if
	 * needed. It alerts unless that chat is open, flags the matching contact chat and shows popup
	 * type 7.
	 */
	public static void handleFriendGroup(DataReader in) {
        int chatId = in.readInt();
        String username = in.readString();
        in.readByte();
        String msg = in.readString();
        byte hh = in.readByte();
        byte mm = in.readByte();
        byte ss = in.readByte();
        int chatMode = in.readInt();
        // Each of the three bytes is padded to two characters by `ByteUtils.padLeft`, and the
        // parts are joined with colons.
        String time = ByteUtils.padLeft(hh, 2) + ":" + ByteUtils.padLeft(mm, 2) + ":" + ByteUtils.padLeft(ss, 2);
        boolean doAlert = true;
        ChatScreen chatScreen = ChatScreen.getInstance();
        // No alert is raised when screen 47 is current and its selected item carries this chat id.
        // The message is still stored.
        if ((GameApp.currentScreen.screenId == 47)
                && (chatScreen.getSelectedItem().getId() == chatId)) {
            doAlert = false;
        }
        ChatList item = chatScreen.findItem(1, chatId, username);
        // A missing item is created with type 1, this chat id and user name, so the next line from
        // the same chat finds it.
        if (item == null) {
            item = chatScreen.addItem(1, chatId, username, 1, chatMode);
        }
        item.addMessage(username, msg, time);
        if (doAlert) {
            ChatContact contactChat = ChatListScreen.getInstance().findChat(item);
            if (contactChat != null) {
                contactChat.setFlagged(1);
            }
            // The name is truncated to the canvas width minus 16 and minus the pixel width of
            // "[chat]". On a 240-pixel canvas with a 30-pixel tag, the name gets 194 pixels.
            int maxWidth = GameApp.gameCanvas.getWidth() - 16 - GameApp.blackFont.stringWidth("[chat]");
            String nick = GameApp.blackFont.truncate(username, maxWidth);
            StringBuffer buffer = new StringBuffer("");
            buffer.append(nick);
            buffer.append(" ").append(time).append("\n").append("[chat]").append(" ").append(msg);
            Popup popup = GameApp.showPopup(7, buffer.toString(), GameApp.currentScreen);
            popup.setArgs(new Object[]{new Integer(chatId)});
            if (popup != null) {
                popup.setArgs(new Object[]{new Integer(chatId), username});
            }
        }
        GameApp.resetRepaintTimer();
    }
	/**
	 * Adds one joining player to the current board. It reads the player's fields, renumbers the
	 * seat relative to the board's reference seat, and attaches the trailing length-prefixed seat
	 * data.
	 */
	public static void handleMemberJoin(DataReader in) {
		GameBoardScreen gameScreen = GameBoardScreen.currentScreen2();

		int userId = in.readInt();
		String username = in.readString();
		byte gender = in.readByte();
		byte level = in.readByte();
		int balance = in.readInt();
		int exp = in.readInt();
		byte position = in.readByte();
		byte status = in.readByte();
		byte turnState = in.readByte();
		PlayerSlot player = new PlayerSlot(userId,
				username, gender, level, balance, exp,
				position, false);
		// rotate seat numbers so the local player is at seat 1
		int slotCount = GameBoardScreen.getMaxSeats(GameApp.selectedIndex);
		// With 4 seats, reference seat 2 and server position 3: (4 + 3 - 2) % 4 = 1, plus 1 gives
		// 2. A player at the reference seat always lands on 1.
		byte delta = (byte) (1 + ((((slotCount + position)
				- gameScreen.auxValue) % slotCount)));
		// With two seats, the second seat is renumbered to 3, so a two-player table uses seats 1
		// and 3.
		if ((slotCount == 2) && (delta == 2)) {
			delta = 3;
		}
		player.position = delta;
        player.ready = status;
		player.slot = turnState;
		gameScreen.addSeatWithData(player, in.readBytes(in.readShort()));
    }
	/**
	 * Reads the room header, the board state and every occupied slot. It finds the reference seat
	 * (the friend being watched when `turnState.x` is 41, otherwise the local user), rotates all
	 * positions against it and repopulates the board.
	 */
	public static void handleRoomEnter(DataReader in) {
    	byte gameKind = in.readByte();
		short columns = in.readShort();
		short rows = in.readShort();
		int hostId = in.readInt();
		short roomIndex = in.readShort();
		int valuePerCellDisplay = in.readInt();
		byte hasPendingInvite = in.readByte();
		in.readByte();
		int turnUserId = in.readInt();
		byte boardType = in.readByte();
		byte[] boardMask = in.readBytes(in.readShort());
		short slotCount = in.readShort();
    	// `selectedIndex` is set before `getMaxSeats` is called further down, because that call
    	// reads it to size the rotation.
    	GameApp.selectedIndex = gameKind;
    	GameBoardScreen gameScreen = GameBoardScreen.currentScreen2();
    	gameScreen.clearSeats();
    	GameApp.userInfo.cellX = columns;
    	GameApp.userInfo.cellY = rows;
		gameScreen.tableId = roomIndex;
		GameBoardScreen.stake = valuePerCellDisplay;
		GameBoardScreen.inviteActive = hasPendingInvite == 1;
		GameBoardScreen.isSinglePlayer = false;
		gameScreen.setSinglePlayer(false);
		gameScreen.setState(boardType, boardMask);
        PlayerSlot[] players = new PlayerSlot[slotCount];
        // Stays 1 when the reference player is missing from the slots, and rotating by 1 leaves
        // every position unchanged: 1 + ((max + p - 1) % max) equals p for p from 1 to max.
        byte delta = 1;
        for (int i = 0; i < slotCount; i++) {
        	int userId = in.readInt();
        	String username = in.readString();
        	byte gender = in.readByte();
        	byte level = in.readByte();
        	int balance = in.readInt();
        	int exp = in.readInt();
        	byte position = in.readByte();
        	byte status = in.readByte();
        	byte turnState = in.readByte();
        	// The last constructor flag is true only for the slot whose id equals the host id read
        	// in the header.
        	players[i] = new PlayerSlot(userId, username, gender,
        								level, balance, exp, position, userId == hostId);
            players[i].ready = status;
            players[i].slot = turnState;
            short boardLength = in.readShort();
            players[i].data = in.readBytes(boardLength);
            // When `turnState.x` is 41 the rotation is anchored on the seat of
            // `GameBoardScreen.friendIndex`. In every other state that index is cleared to -1 and
            // the local user's seat is used.
            if (GameApp.turnState.x == 41) {
				if (players[i].id == GameBoardScreen.friendIndex) {
					delta = players[i].position;
				}
			}
			else {
				GameBoardScreen.friendIndex = -1;
				if (players[i].id == GameApp.userInfo.id) {
					delta = players[i].position;
				}
			}
        }
		byte phase = in.readByte();
		GameApp.userInfo.turnPhase = phase;
        // The reference seat is stored so that later joins in `handleMemberJoin` and reseats in
        // `handleRoomCreate2` rotate the same way.
        gameScreen.auxValue = delta;
		int maxSeats = GameBoardScreen.getMaxSeats(GameApp.selectedIndex);
		// Seats are cleared again just before the rotated players are added, so only this packet's
		// players end up on the board.
		gameScreen.clearSeats();
		// rotate seat numbers so the local player is at seat 1
		for (int i = 0; i < slotCount; i++) {
			// With 4 seats and reference seat 3, server positions 3, 4, 1 and 2 become 1, 2, 3 and
			// 4.
			players[i].position = (byte) (1 + ((((maxSeats + players[i].position) - delta) % maxSeats)));
			if ((maxSeats == 2) && (players[i].position == 2)) {
				players[i].position = 3;
			}
			gameScreen.addSeat(players[i]);
		}
		// Seats are sorted only after all adds, then the seat of the user whose turn it is gets
		// selected.
		gameScreen.sortSeats();
		gameScreen.selectSeat(turnUserId);
		gameScreen.onRoundEnd();
		GameApp.changeScreen(gameScreen, 1);
    }
	/**
	 * Reads a message with its sender and a two-byte time, and shows it on the main screen. Each
	 * time part below 10 gets a leading "0", so 9 and 5 become "09:05".
	 */
	public static void handleMessageCount(DataReader in) {
		int senderId = in.readInt();
		String username = in.readString();
		byte gender = in.readByte();
		String message = in.readString();
		byte hourValue = in.readByte();
		byte minuteValue = in.readByte();
		String hour;
		if (hourValue < 10) {
			hour = "0" + hourValue;
		} else {
			hour = "" + hourValue;
		}
		String minute;
		if (minuteValue < 10) {
			minute = "0" + minuteValue;
		} else {
			minute = "" + minuteValue;
		}
		String formatedTime = hour + ":" + minute;

		MainScreen mainScreen = MainScreen.getInstance();
		mainScreen.showMessage(message, senderId, username, gender,
				formatedTime);
	}
	/**
	 * Reads board status data, then one result record per player. Each record updates balance
	 * text, seat data, turn position and score of the matching seat. Records for unknown users are
	 * still fully read, so later records stay aligned.
	 */
	public static void handleMemberRefreshOld(DataReader in) {
		GameBoardScreen gameScreen = GameBoardScreen
				.currentScreen2();
		gameScreen.setStatusData(in.readByte(), in.readBytes(in.readShort()));
		short itemCount = in.readShort();
		// Result announcements and balance bubbles only happen when `hasChatSupport` is true for
		// the selected game; otherwise the seats are updated silently.
		boolean isMinda = GameBoardScreen.hasChatSupport(GameApp.selectedIndex);
		for (int i = 0; i < itemCount; i++) {
			int userId = in.readInt();
			int balance = in.readInt();
			int pendingBalanceChange = in.readInt();
			PlayerSlot player = gameScreen
					.findSeat(userId);
			byte turnPosition = in.readByte();
			byte[] seatData = in.readBytes(in.readShort());
			if (player != null) {
				player.balanceText = balance + "$";
                player.data = seatData;
				player.slot = turnPosition;
                player.score = pendingBalanceChange;
                if (isMinda) {
					gameScreen.announceResult(player);
					if (!GameBoardScreen.isSinglePlayer) {
						// The bubble text gets a "+" for zero or positive changes, so 50 shows
						// "+50$", 0 shows "+0$" and -20 shows "-20$". It is skipped in
						// single-player mode.
						GameBoardScreen.showSeatBubble(
								player,
								(pendingBalanceChange >= 0) ? "+" + pendingBalanceChange + "$"
										: pendingBalanceChange + "$");
					}
				}
			}
		}
		// Runs once after every record has been applied.
		gameScreen.onListClose();
	}
	/**
	 * The move payload here is prefixed by a single byte length rather than a short. The board
	 * screen gets the payload whether or not it is current.
	 */
	public static void handleSeatBubble(DataReader in) {
    	int userId = in.readInt();
    	byte action = in.readByte();
    	byte[] message = in.readBytes(in.readByte());
    	int index = in.readInt();
    	GameBoardScreen gameScreen = GameBoardScreen.currentScreen2();
    	gameScreen.onMoveReceived(userId, action, message, index);
    }
	/**
	 * Puts the current board into single-player mode and selects the local user's seat when the
	 * mode byte is 0 (-1 otherwise). It then turns the seat with id -1 into an unnamed seat with
	 * image 53 and the received board mask, and enters the game.
	 */
	public static void handleSeatReady(DataReader in) {
    	byte mode = in.readByte();
    	byte[] boardMask = in.readBytes(in.readByte());
    	GameBoardScreen gameBoardScreen = GameBoardScreen.currentScreen2();
		GameBoardScreen.inviteActive = false;
		GameBoardScreen.friendIndex = -1;
		GameBoardScreen.isSinglePlayer = true;
		gameBoardScreen.setSinglePlayer(true);
		gameBoardScreen.selectSeat(mode == 0 ? GameApp.userInfo.id : -1);
		// A seat with id -1 must already be on the board, since its fields are set directly.
		PlayerSlot seat = gameBoardScreen.findSeat(-1);
		seat.selected = true;
		seat.avatar = ImageCache2.getInstance().getImage(53);
		seat.name = "";
		seat.data = boardMask;
		gameBoardScreen.onRoundEnd();
		gameBoardScreen.onEnterGame();
		GameApp.changeScreen(gameBoardScreen, 1);
    }
	/**
	 * On the board (screen id 19), popup type 13 is shown only when no friend is being watched and
	 * the order byte is 2. That user's bubble is then cleared in every case.
	 */
	public static void handleSeatOrder(DataReader in) {
		int userId = in.readInt();
		byte playerOrder = in.readByte();
		if (GameApp.currentScreen.screenId == 19) {
			if ((GameBoardScreen.friendIndex == -1) && (playerOrder == 2)) {
				Popup confirmPopup = GameApp.showPopup(13,
						"",
						GameApp.currentScreen);
				confirmPopup.setArgs(new Object[] { new Integer(playerOrder) });
			}
			GameBoardScreen.currentScreen2().setSeatBubble(userId, "");
		}
    }
	/**
	 * Shows popup type 14. When the forced byte is non-zero, the message starts with a fixed
	 * prefix; otherwise it starts with the name alone. The version string and forced flag go along
	 * as the popup's arguments.
	 */
	public static void handleInviteNotice(DataReader in) {
    	String username = in.readString();
    	String currentVersion = in.readString();
    	String msg;
    	byte forced = in.readByte();
    	if (forced == 0) {
    		msg = "";
    		msg += username + ". ";
    		msg += "";
    	}
    	else {
    		msg = "\u0110\u1ec3 ti\u1ebfp t\u1ee5c s\u1eed d\u1ee5ng ch\u01b0\u01a1ng tr\u00ecnh b\u1ea1n ph\u1ea3i t\u1ea3i phi\u00ean b\u1ea3n m\u1edbi ";
    		msg += username + ". ";
    		msg += "";
    	}
        Popup rangePopup = GameApp.showPopup(14,
                msg, GameApp.currentScreen);
        rangePopup.setArgs(new Object[]{currentVersion, new Integer(forced)});
    }
	/**
	 * The text is shown as the user's seat bubble only while the board (screen id 19) is current.
	 */
	public static void handleUpdateNotice(DataReader in) {
		int userId = in.readInt();
		String text = in.readString();
		if (GameApp.currentScreen.screenId == 19) {
			((GameBoardScreen) GameApp.currentScreen).setSeatBubble(userId, text);
		}
	}
	/**
	 * Builds a fixed text that ends with the first string read and sends it by SMS to the second
	 * string, without blocking. The success and failure notices both start with the destination.
	 */
	public static void handleAnnouncement(DataReader in) {
		String cost = in.readString();
		String dest = in.readString();
		String text =
			"BigOne-Su ket hop Hoan Hao MXH va GAME ONLINE tren DTDD: chia se anh, blog, choi co tuong, caro, co vua, tien len, phom, chan,.. DK MIEN PHI: "
				+ cost;
		String success = "" + dest
				+ " " + "th\u00e0nh c\u00f4ng";
		String fail = "" + dest
			+ " " + "";
		SmsSender sender = new SmsSender(dest, text, GameApp.currentScreen,
			success, fail);
		sender.sendAsync();
    }
	/**
	 * Passes the two strings read as values to the two-option screen, with empty labels and mode
	 * 2, and switches to it.
	 */
	public static void handleDialogOpen(DataReader in) {
    	String callback_number = in.readString();
    	String call_to_number = in.readString();
    	TwoOptionScreen cachedNewsScreen = TwoOptionScreen.getInstance();
		cachedNewsScreen.showOptions(2, new String[]{"",""},
									new String[]{callback_number, call_to_number});
		GameApp.changeScreen(cachedNewsScreen, 1);
    }
	public static void handleActivationPrompt(DataReader in) {
    	String arg1 = in.readString();
    	String arg2 = in.readString();
    	String msg = in.readString();
    	// An empty text from the server is replaced by a built-in default before popup type 35
    	// shows it.
    	if (msg.equals("")) {
			msg = "T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n ch\u01b0a \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t. H\u00e3y k\u00edch ho\u1ea1t n\u00f3. \u0110\u1ed3ng \u00fd?";
    	}
    	Popup activatePopup = GameApp.showPopup(35, msg,
                GameApp.currentScreen);
    	activatePopup.setArgs(new Object[]{arg1, arg2});
    }
	/**
	 * Popup type 47 keeps the two strings as arguments; its own text is empty.
	 */
	public static void handleRequestAlert(DataReader in) {
    	String arg1 = in.readString();
    	String arg2 = in.readString();
    	Popup msgPopup = GameApp.showPopup(47,
				"",
                GameApp.currentScreen);
		msgPopup.setArgs(new Object[] { arg1, arg2 });
    }
	/**
	 * Reads a service id, a skipped string and a short count of records, each with a trailing int
	 * that is skipped. Then come one skipped int and a parser type. The matching room's unread
	 * count and last time are reset before the chat screen applies the records.
	 */
	public static void handleTableLayout(DataReader in) {
		short serviceId = in.readShort();
		in.readString();
		short dataLength = in.readShort();
		Record[] rows = new Record[dataLength];
		for (int i = 0; i < dataLength; i++) {
			rows[i] = new Record();
			rows[i].id = in.readInt();
			rows[i].title = in.readString();
			rows[i].type = in.readByte();
			rows[i].body = in.readString();
			rows[i].flags = in.readByte();
			rows[i].level = in.readByte();
			rows[i].status = in.readByte();
			in.readInt();
		}
		in.readInt();
		byte parserType = in.readByte();
		// Only parser type 8 records the service id as `GameApp.chatRoomId`.
		switch (parserType) {
		case 8:
			GameApp.chatRoomId = serviceId;
			break;
		default:
			break;
		}

		ChatScreen chatScreen = ChatScreen.getInstance();
		ChatRoomScreen chatRoomScreen = ChatRoomScreen
			.getInstance();
		AlbumItem destItem = chatRoomScreen.findRoomById(serviceId);
		if (destItem != null) {
			destItem.unreadCount = 0;
			destItem.lastMessageTime = 0;
		}
		chatScreen.applyMessages(rows, parserType);
	}
	/**
	 * Reads chat rooms, noting the user's own room id along the way, and replaces list 8 of the
	 * chat room screen. It marks the screen joined and switches to it. An empty list shows a popup
	 * but still installs the empty list and switches.
	 */
	public static void handleChatRoomList(DataReader in) {
    	Vector roomList = new Vector();
    	ChatRoomScreen chatScreen = ChatRoomScreen.getInstance();
    	short roomCount = in.readShort();
    	if (roomCount > 0) {
	    	for (int i = 0; i < roomCount; i++) {
	    		short roomId = in.readShort();
	    		int ownerId = in.readInt();
	    		// The last room whose owner id equals the user's id becomes `GameApp.ownRoomId`.
	    		// If no room matches, the earlier value stays.
	    		if (ownerId == GameApp.userInfo.id) {
	    			GameApp.ownRoomId = roomId;
	    		}
	    		int memberCount = in.readInt();
	    		int maxMembers = in.readInt();
	    		String roomName = in.readString();
	    		byte roomType = in.readByte();
	    		int roomFlags = in.readInt();
	    		roomList.addElement(new AlbumItem(roomId, ownerId, memberCount, maxMembers,
	    				roomName, roomType, roomFlags));
	    	}
	    	// If reading the trailing total throws, the exception is swallowed and `roomListTotal`
	    	// keeps its previous value.
	    	try {
	    		GameApp.roomListTotal = in.readInt();
	    	} catch (Exception e) {
	    	}
    	} else {
    		GameApp.showPopup(-1, "Kh\u00f4ng c\u00f2n ph\u00f2ng chat n\u00e0o",
                   GameApp.currentScreen);
    	}
		chatScreen.setListItems(roomList, 8);
		chatScreen.setJoined(true);
    	chatScreen.getTabs().selectEntry(8);
		GameApp.changeScreen(chatScreen, 1);
    }
	public static void handleTabListRoom(DataReader in) {
		short rowCount = in.readShort();
		Vector rows = new Vector();
		for (int i = 0; i < rowCount; i++) {
			// Arguments are evaluated left to right, so each record is read as short, string,
			// short, int, string.
			rows.addElement(new TopRoomEntry(
				in.readShort(),
				in.readString(),
				in.readShort(),
				in.readInt(),
				in.readString()
			));
		}
		ChatRoomScreen chatScreen = ChatRoomScreen.getInstance();
		// Replaces list 3 of the chat room screen and marks it ready before switching to it.
		chatScreen.setListItems(rows, 3);
		chatScreen.setReady(true);
		GameApp.changeScreen(chatScreen, 1);
	}
	/**
	 * Only op code 1 is handled. It reads an int byte length and a room type, then updates user
	 * counts in list 3 (for type 3) or list 8 (for other types). The loop runs `length_1` / 2
	 * times, so a length of 6 gives 3 pairs.
	 */
	public static void handleSeatUpdateOld(DataReader in) {
		short op_code = in.readShort();
		switch (op_code) {
		case 1: {
			int length_1 = in.readInt();
			ChatRoomScreen roomScreen2 = ChatRoomScreen
				.getInstance();
			byte room_type = in.readByte();
			if (room_type == 3) {
				Vector rows = roomScreen2.getItemsForTab(3);
				for (int i = 0; i < (length_1 / 2); i++) {
					short roomId = in.readShort();
					// The count arrives as an int and is cast to short, so values above 32767 wrap
					// to negative.
					short userCount = (short) in.readInt();
					TopRoomEntry row = null;
					for (int i2 = 0, size = rows.size(); i2 < size; ++i2) {
						TopRoomEntry entry = (TopRoomEntry) rows.elementAt(i2);
						if (entry.getRoomId() == roomId) {
							row = entry;
							break;
						}
					}
					// A room id not found in the list still has its pair consumed, and its count
					// is dropped.
					if (row != null) {
						row.setUserCount(userCount);
					}
				}
				return;
			}
			Vector rows = roomScreen2.getItemsForTab(8);
			for (int i = 0; i < (length_1 / 2); i++) {
				short roomId = in.readShort();
				short userCount = (short) in.readInt();
				AlbumItem row = null;
				for (int i2 = 0, size = rows.size(); i2 < size; ++i2) {
					AlbumItem entry = (AlbumItem) rows.elementAt(i2);
					if (entry.getRoomId() == roomId) {
						row = entry;
						break;
					}
				}
				if (row != null) {
					row.setUserCount(userCount);
				}
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Reads cell sizes (here with Y before X), the turn phase and six-field records. It puts the
	 * records on main-screen tab 0 and switches there.
	 */
	public static void handleRoomModeOld(DataReader in) {
    	GameApp.userInfo.cellY = in.readShort();
    	GameApp.userInfo.cellX = in.readShort();
		GameApp.userInfo.turnPhase = in.readByte();
		short num_row = in.readShort();
		Record[] messages = new Record[num_row];
		for (int i = 0; i < num_row; i++) {
			messages[i] = new Record();
			messages[i].id = in.readInt();
			messages[i].title = in.readString();
			messages[i].type = in.readByte();
			messages[i].body = in.readString();
			messages[i].flags = in.readByte();
			messages[i].level = in.readByte();
		}
		MainScreen printScreen = MainScreen.getInstance();
		printScreen.updateSchedule(messages);
		printScreen.selectTab(0);
		// When leaving a game board, the board statics are reset first and transition 2 is used;
		// any other screen uses transition 1.
		if (GameApp.currentScreen instanceof GameBoardScreen) {
			GameBoardScreen.initStatics();
			GameApp.changeScreen(printScreen, 2);
		} else {
			GameApp.changeScreen(printScreen, 1);
		}
    }
	/**
	 * Adds a line to the chat list item found by the type byte at the end of the record, looked up
	 * with id -1 and an empty name. The line is dropped when no such item exists. One short before
	 * that byte is skipped.
	 */
	public static void handleChatLine2(DataReader in) {
		int userId = in.readInt();
		String username = in.readString();
		byte gender = in.readByte();
		String func = in.readString();
		byte hh = in.readByte();
		byte mm = in.readByte();
		byte ss = in.readByte();
		in.readShort();
		byte r256 = in.readByte();
		String time = ByteUtils.padLeft(hh, 2) + ":" + ByteUtils.padLeft(mm, 2) + ":" +
			ByteUtils.padLeft(ss, 2);
		ChatScreen chatScreen = ChatScreen.getInstance();
		ChatList item = chatScreen.findItem(r256, -1, "");
		if (item != null) {
			item.addMessage(func, userId, username, gender, time);
		}
	}
	/**
	 * Reads the first int and passes it to `selectSeat`, then reads new positions and data for
	 * each listed player, rotated against the board's reference seat as in `handleMemberJoin`. An
	 * optional short-prefixed state block follows. Sorting, selection and round hooks run at the
	 * end.
	 */
	public static void handleRoomCreate2(DataReader in) {
		GameBoardScreen gameScreen = GameBoardScreen
				.currentScreen2();
		int valuePerCell = in.readInt();
        short numPlayers = in.readShort();
        for (int i = 0; i < numPlayers; i++) {
        	PlayerSlot player = gameScreen.findSeat(in.readInt());
        	byte position = in.readByte();
        	int maxSeats = GameBoardScreen.getMaxSeats(GameApp.selectedIndex);
        	// Rotation and seat data are computed and read even when the seat is not found, so the
        	// next record starts at the right offset.
        	byte delta = (byte) (1 + ((((maxSeats + position) - gameScreen.auxValue) % maxSeats)));
			if ((maxSeats == 2) && (delta == 2)) {
				delta = 3;
			}
        	byte[] data = in.readBytes(in.readShort());
        	if (player != null) {
				player.position = delta;
                player.data = data;
			}
        }
        short entryCount = in.readShort();
        // A zero length means no state block follows and the board's state data is left as it was.
        if (entryCount > 0) {
        	gameScreen.setStateData(in.readBytes(entryCount));
        }
		gameScreen.sortSeats();
		gameScreen.selectSeat(valuePerCell);
		gameScreen.onRoundEnd();
		gameScreen.onEnterGame();
    }
    /**
     * The int is used as the popup argument and as the seat id whose bubble is cleared, and only
     * while screen 19 is current. The popup appears only when no friend is being watched.
     */
    public static void handleRoomOpenOld(DataReader in) {
		int gameType = in.readInt();
		if (GameApp.currentScreen.screenId == 19) {
			if (GameBoardScreen.friendIndex == -1) {
				Popup confirmPopup = GameApp.showPopup(18,
						"",
                        GameApp.currentScreen);
				confirmPopup.setArgs(new Object[] { new Integer(gameType) });
			}
			GameBoardScreen.currentScreen2().setSeatBubble(gameType, "");
		}
    }
	/**
	 * Passes the result to the board and clears the user's bubble. Both the zero and non-zero
	 * branches clear it the same way.
	 */
	public static void handleSeatMode(DataReader in) {
		int userId = in.readInt();
		byte gameType = in.readByte();
		if (GameApp.currentScreen.screenId == 19) {
			GameBoardScreen gameScreen = GameBoardScreen.currentScreen2();
			gameScreen.onActionResult(userId, gameType);
			if (gameType == 0) {
				gameScreen.setSeatBubble(userId, "");
				return;
			}
			gameScreen.setSeatBubble(userId, "");
		}
    }
	/**
	 * Handles the server's acknowledgement under `GameApp.lockObject`, the same lock
	 * `handleSessionInfo` takes. Result 0 replays history newer than the acknowledged sequence.
	 * Result 2 resets the session state and logs in again. Every result clears `loggingIn` and
	 * resets `waitTicks`.
	 */
	public static void handleAck(ServerConnection serverConnection, DataReader in) {
		int lastSequence = in.readInt();
		byte result = in.readByte();
		synchronized (GameApp.lockObject) {
			if (result == 0) {
				// resend everything the server has not seen yet
				int s = GameApp.historyList.size();
				for (int i = 0; i < s; i++) {
					TimedBuffer buffer = (TimedBuffer) GameApp.historyList
							.elementAt(i);
					// Only buffers with a sequence above the acknowledged one are resent, and one
					// flush follows the loop. With history 5, 6, 7 and acknowledgement 5, buffers
					// 6 and 7 are written.
					if (buffer.y > lastSequence) {
						GameApp.gameSession.writeRaw(buffer.getData());
					}
				}
				GameApp.gameSession.flushOutput();
			} else if (result == 2) {
				GameApp.userInfo.loginType = 0;
				GameApp.historyList.removeAllElements();
				GameApp.requestId = 0;
				PacketWriter.requestCount = 0;
				GameApp.savedIndex = -1;
				GameApp.waitTicks = 20000;
				GameApp.keepAliveTimer = 10000;
				GameApp.idleTicks = 200000;
				GameApp.autoLogin = false;
                // The connection's code, set by `handleSessionInfo`, becomes the new `cursorDelay`
                // before the login is sent.
                GameApp.cursorDelay = serverConnection.code;
				ServerConnection.clearTasks();
				serverConnection.sendLogin();
			}
            GameApp.loggingIn = false;
			GameApp.waitTicks = 20000;
		}
	}
	/**
	 * Stores the session code on the connection. When not auto-logging in, it also makes the code
	 * the new `cursorDelay`. If connected, it resets the request counters, sends a request chosen
	 * by `turnState.x` (a login for most states, dedicated commands for 124 and 125), and resets
	 * `turnState` with the new request id.
	 */
	public static void handleSessionInfo(ServerConnection serverConnection, DataReader in) {
		short sessionId = in.readShort();
        serverConnection.code = sessionId;
		if (!GameApp.autoLogin) {
			GameApp.cursorDelay = sessionId;
		}
		synchronized (GameApp.lockObject) {
			if (GameApp.gameSession.connected
					&& !GameApp.autoLogin) {
				PacketWriter.requestCount = 0;
				GameApp.savedIndex = -1;
				// States 1, 147 and any state without its own case send the same login built from
				// the user's name, description, screen size, platform and device info.
				switch (GameApp.turnState.x) {
				case 1:
				case 147:
					GameApp.gameSession
					.writeRaw(CharMetrics.login(
							(byte) GameApp.userInfo.loginType,
							(byte) 34, (short) GameApp.selectedIndex,
							GameApp.stateFlags, GameApp.userInfo.name,
							GameApp.userInfo.description,
							"",
							(short) GameApp.gameCanvas.getWidth(),
							(short) GameApp.gameCanvas.getHeight(),
							GameApp.getPlatform(),
							GameApp.buildDeviceInfo(),
							GameApp.newsCounter));
					GameApp.gameSession.flushOutput();
					break;
				case 124:
					GameApp.gameSession.writeRaw(CharMetrics.command124());
					GameApp.gameSession.flushOutput();
					break;
				case 125:
					GameApp.gameSession.writeRaw(CharMetrics
							.command125(GameApp.userInfo.name));
					GameApp.gameSession.flushOutput();
					break;
				default:
					GameApp.gameSession
						.writeRaw(CharMetrics.login(
										(byte) GameApp.userInfo.loginType,
										(byte) 34, (short) GameApp.selectedIndex,
										GameApp.stateFlags, GameApp.userInfo.name,
										GameApp.userInfo.description,
										"",
										(short) GameApp.gameCanvas.getWidth(),
										(short) GameApp.gameCanvas.getHeight(),
										GameApp.getPlatform(),
										GameApp.buildDeviceInfo(),
										GameApp.newsCounter));
					GameApp.gameSession.flushOutput();
					break;
				}
				// The request id is taken from `PacketWriter.requestCount` after the request is
				// written, starting from the zero set above.
				GameApp.requestId = PacketWriter.requestCount;
				GameApp.turnState
					.reset(GameApp.turnState.x, GameApp.requestId, GameApp.savedIndex, 0);
			}
		}
	}
	public static void handlePrompt(DataReader in) {
		int arg1 = in.readInt();
		String prompt = in.readString();
		Popup popup = GameApp.showPopup(49, prompt, GameApp.currentScreen);
		// The int read first is kept as the popup's only argument.
		popup.setArgs(new Object[] { new Integer(arg1) });
	}
	public static void handleOptionPrompt(DataReader in) {
		int arg1 = in.readInt();
		String prompt = in.readString();
		short option_count = in.readShort();
		// The array holds the id, the receive time in milliseconds and then each option. Three
		// options give an array of five, with the options at indexes 2 to 4.
		Object[] args = new Object[option_count + 2];
		args[0] = new Integer(arg1);
		args[1] = new Long(System.currentTimeMillis());
		for (int i = 0; i < option_count; i++)
		{
			args[i + 2] = in.readString();
		}
		Popup popup = GameApp.showPopup(50, prompt, GameApp.currentScreen);
		popup.setArgs(args);
	}
	/**
	 * Stores the balance on the user, hands the level, score and score list to the lucky wheel
	 * screen, and switches to it.
	 */
	public static void handleRankInfo(DataReader in) {
		int title_level = in.readInt();
		GameApp.userInfo.balance = in.readInt();
		int current_score = in.readInt();
		short score_list_size = in.readShort();
		int[] score_list = new int[score_list_size];
		for (int i = 0; i < score_list_size; i++) {
			score_list[i] = in.readInt();
		}

		LuckyWheelScreen rangeScreen = LuckyWheelScreen.getInstance();
		rangeScreen.setup(title_level, current_score,
				score_list);
		GameApp.changeScreen(rangeScreen, 1);
	}
	public static void handleRankNotice(DataReader in) {
    	byte arg1 = in.readByte();
    	// The second byte is skipped; the first byte, text and two ints become the wheel's prize.
    	in.readByte();
    	String prompt = in.readString();
    	int arg3 = in.readInt();
    	int arg4 = in.readInt();
    	LuckyWheelScreen.getInstance().setPrize(arg1, prompt, arg3, arg4);
	}
	/**
	 * Stores the new host and port and closes the current session. It clears `autoLogin` so the
	 * new connection's `handleSessionInfo` sends a fresh login, then runs a new `ServerConnection`
	 * on its own thread.
	 */
	public static void handleRedirect(DataReader in) {
		GameApp.serverHost = in.readString();
		GameApp.serverPort = in.readShort();
		GameApp.gameSession.closeAfter(-1);
		GameApp.autoLogin = false;
		GameApp.gameSession = new ServerConnection();
		Thread serverThread = new Thread(GameApp.gameSession);
		serverThread.start();
	}
	/**
	 * Each entry is id, name, title and a short level, shown as a selection list on the second
	 * main menu.
	 */
	public static void handleMenuItems(DataReader in) {
		short itemCount = in.readShort();
		PlayerInfo[] items = new PlayerInfo[itemCount];
		for (int i = 0; i < itemCount; i++) {
			items[i] = new PlayerInfo();
			items[i].id = in.readInt();
			items[i].name = in.readString();
			items[i].title = in.readString();
			items[i].level = in.readShort();
		}
		MainMenuScreen2.getInstance().showSelectionList(items);
	}
	public static void handleInviteOptions(DataReader in) {
    	short optionCount = in.readShort();
    	OptionItem[] options = new OptionItem[optionCount];
    	for (int i = 0; i < optionCount; i++) {
    		short len = in.readShort();
    		String title = in.readString();
    		options[i] = new OptionItem(len, title);
    	}
    	OnlineListScreen assistScreen = OnlineListScreen
				.getInstance();
    	assistScreen.setRankItems(options);
    	assistScreen.selectTab(0);
    	// Both show-all flags are cleared when new options arrive, after tab 0 is selected.
    	assistScreen.showAll = false;
    	assistScreen.secondShowAll = false;
		GameApp.changeScreen(assistScreen, 1);
    }
    /**
     * Reads a header, a short count of wall posts and three trailing bytes, and fills this
     * package's `ProfileScreen`. When screen 44 is current it is pushed as the back target.
     */
    public static void handleDetailList(DataReader in) {
    	int deviceId = in.readInt();
    	String deviceName = in.readString();
    	int itemCount1 = in.readInt();
    	int itemCount2 = in.readInt();
    	short itemCount = in.readShort();
    	WallPost[] items = new WallPost[itemCount];
    	for (int i = 0; i < itemCount; i++) {
    		int mainId = in.readInt();
    		int subId = in.readInt();
    		int serverHost = in.readInt();
    		String mainTitle = in.readString();
    		int port = in.readInt();
    		in.readByte();
    		int idPrefix = in.readInt();
    		String d = in.readString();
    		short firstCount = in.readShort();
    		short deviceCount = in.readShort();
    		String subTitle = in.readString();
    		int version = in.readInt();
    		byte numDevices = in.readByte();
    		// Several wire fields are passed in a different order than read: the string read after
    		// `idPrefix` goes fourth, and `port` comes after the two short counts. The byte after
    		// `port` is skipped.
    		items[i] = new WallPost(mainId, subId, serverHost,
    				mainTitle, d, idPrefix,
				firstCount, deviceCount, port,
				subTitle, version, numDevices);
    	}
    	byte type = in.readByte();
    	byte iconType = in.readByte();
		byte startIndex = in.readByte();
		unnamed.ProfileScreen cacheScreen = unnamed.ProfileScreen.getInstance();
		cacheScreen.setContent(deviceId, deviceName, itemCount1,
				itemCount2, items, startIndex, type, iconType);
		if (GameApp.currentScreen.screenId == 44) {
			cacheScreen.pushScreen(GameApp.currentScreen);
		}
		// Transition 2 is used when `AppResources.loggedIn` is set, and the flag is cleared
		// straight after, so only this one change uses it.
		GameApp.changeScreen(cacheScreen, AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
    /**
     * Takes the raw packet as well as the reader. The header fields are read here, one int is
     * skipped, and the whole packet is stored under them in the image cache before a repaint.
     */
    public static void handleCacheChunk(DataReader in, byte[] packet) {
		int objectId = in.readInt();
		byte state = in.readByte();
		short itemId = in.readShort();
		short countId = in.readShort();
		in.readInt();
		ImageCache.getInstance().storeEntry(objectId, state, itemId, countId, packet);
		GameApp.resetRepaintTimer();
    }
    public static void handleTournamentList(DataReader in) {
    	int tournamentId = in.readInt();
    	int pageIndex = in.readInt();
    	int totalCount = in.readInt();
    	short itemCount = in.readShort();

    	CountItem[] items = new CountItem[itemCount];
    	for (int i = 0; i < itemCount; i++) {
    		int itemId = in.readInt();
    		int ownerId = in.readInt();
    		String title = in.readString();
    		int value = in.readInt();
    		String description = in.readString();
    		short kind = in.readShort();
    		byte state = in.readByte();
    		// Each item is read as ids, title, value, description, kind and state, but the
    		// constructor takes the description before the kind and the value.
    		items[i] = new CountItem(itemId, ownerId,
    				title, description, kind, value, state);
    	}

    	byte style = in.readByte();

		DialogManager runningScreen = DialogManager.getInstance();
		runningScreen.setComments(tournamentId, pageIndex, totalCount,
				items, style);
		GameApp.changeScreen(runningScreen, AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	public static void handleAccountInfo(DataReader in) {
    	int accountId = in.readInt();
    	String accountName = in.readString();
    	int amount = in.readInt();
    	in.readString();
    	// The note string is present only when this byte is 1; otherwise the note stays empty and
    	// nothing more is read. The string before it is skipped.
    	byte hasNote = in.readByte();
    	String note = "";
	 	if (hasNote == 1) {
    		note = in.readString();
    	}
		UserMenuScreen accScreen = UserMenuScreen.getInstance();
		accScreen.setUser(accountId, accountName, amount, note);
		if (GameApp.currentScreen.screenId == 44) {
			accScreen.pushScreen(GameApp.currentScreen);
		}
		GameApp.changeScreen(accScreen, AppResources.loggedIn ? 2
				: 1);
		AppResources.loggedIn = false;
    }
	public static void handleCounters(DataReader in) {
		// The first int is skipped; the three shorts become the main menu item values, followed by
		// a repaint.
		in.readInt();
		short first = in.readShort();
		short second = in.readShort();
		short third = in.readShort();
		MainMenuScreen.getInstance().setItemValues(first, second, third);
		GameApp.resetRepaintTimer();
    }
    public static void handleFriendRequests(DataReader in) {
		int pageIndex = in.readInt();
		int count = in.readInt();
		short lengthS = in.readShort();
		FriendRequestItem[] items = new FriendRequestItem[lengthS];
		for (int i = 0; i < lengthS; i++) {
			int userId = in.readInt();
		    // The second int of each request is skipped.
		    in.readInt();
			String username = in.readString();
			int gameCode = in.readInt();
			items[i] = new FriendRequestItem(userId, username, gameCode);
		}
		FriendRequestScreen friendScreen = FriendRequestScreen
				.getInstance();
		friendScreen.showRequests(lengthS, items, pageIndex,
				count);
		GameApp.changeScreen(friendScreen, AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	public static void handleAlbum(DataReader in) {
		int userId = in.readInt();
		int balance = in.readInt();
		String username = in.readString();
		short lengthS = in.readShort();
		// The list is a short count of int ids passed as they arrive.
		int[] avatarList = new int[lengthS];
		for (int i = 0; i < lengthS; i++) {
			avatarList[i] = in.readInt();
		}
		AlbumScreen albumScreen = AlbumScreen.getInstance();
		albumScreen.setAlbum(userId, balance, username, avatarList);
		GameApp.changeScreen(albumScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	public static void handleAlbumList(DataReader in) {
		int srcUserId = in.readInt();
		int dstUserId = in.readInt();
		int balance = in.readInt();
		short lengthS = in.readShort();
		// Records arrive in two passes: every entry's four fields first, then one status byte per
		// entry in the same order. Two entries mean eight fields, then two bytes. The status
		// starts as -1 until the second pass fills it.
		ListItem2[] items = new ListItem2[lengthS];
		for (int i = 0; i < lengthS; i++) {
			int userId = in.readInt();
			String username = in.readString();
			short avatarId = in.readShort();
			int localBlockId = in.readInt();
			items[i] = new ListItem2(userId, username, avatarId,
					localBlockId, (byte) -1);
		}
		for (int i = 0; i < lengthS; i++) {
			byte bb = in.readByte();
			items[i].status = bb;
		}
		AlbumListScreen friendList = AlbumListScreen
				.getInstance();
		friendList.showAlbums(srcUserId, items, dstUserId, balance);
		GameApp.changeScreen(friendList,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
	}
    public static void handleMailList(DataReader in) {
    	short folder = in.readShort();
    	int pageIndex = in.readInt();
    	int totalCount = in.readInt();
    	short mailCount = in.readShort();

    	MailItem[] mails = new MailItem[mailCount];
    	for (int i = 0; i < mailCount; i++) {
    		int mailId = in.readInt();
    		int senderId = in.readInt();
    		String senderName = in.readString();
    		int sentTime = in.readInt();
    		String subject = in.readString();
    		String preview = in.readString();
    		byte state = in.readByte();
    		// The constructor takes the preview before the sent time and the subject, while the
    		// wire order is time, subject, preview.
    		mails[i] = new MailItem(mailId, senderId,
    				senderName, preview, sentTime, subject, state);
    	}
    	byte mailType = in.readByte();
		MessageScreen msgScreen = MessageScreen
				.getInstance();
		msgScreen.setMessages(mails, folder, pageIndex, totalCount,
				mailType);
		GameApp.changeScreen(msgScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	/**
	 * The header goes in as a `MailItem` while the body, read separately, is set as the answer
	 * text before the question.
	 */
	public static void handleMail(DataReader in) {
		int mailId = in.readInt();
		int senderId = in.readInt();
		String senderName = in.readString();
		int sentTime = in.readInt();
		String subject = in.readString();
		String preview = in.readString();
		String body = in.readString();
		byte state = in.readByte();
		MailItem msg = new MailItem(mailId, senderId, senderName,
				preview, sentTime, subject, state);
		QuestionScreen mailScreen = QuestionScreen.getInstance();
		mailScreen.setAnswer(body);
		mailScreen.setQuestion(msg);
		GameApp.changeScreen(mailScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	public static void handleGiftList(DataReader in) {
    	int ownerId = in.readInt();
    	String ownerName = in.readString();
    	int pageIndex = in.readInt();
    	int totalCount = in.readInt();
    	short giftCount = in.readShort();

    	// Each gift record is id, name, price and three bytes, in constructor order.
    	PhotoRow[] gifts = new PhotoRow[giftCount];
    	for (int i = 0; i < giftCount; i++) {
    		int giftId = in.readInt();
    		String giftName = in.readString();
    		int price = in.readInt();
    		byte type = in.readByte();
    		byte state = in.readByte();
    		byte flag = in.readByte();
    		gifts[i] = new PhotoRow(giftId, giftName,
    				price, type, state, flag);
    	}
		FriendListScreen giftScreen = FriendListScreen.getInstance();
		giftScreen.setFriends(ownerId, ownerName, gifts, pageIndex,
				totalCount);
		GameApp.changeScreen(giftScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }

	/**
	 * Turns the received byte count into a percentage of the download size known to the file
	 * browser. 51200 of 204800 gives 25, and the kilobyte figures are 50 and 200. A received
	 * figure under 1024 is shown as 1 KB rather than 0.
	 */
	public static void handleDownloadProgress(DataReader in) {
		int received = in.readInt();
        int cacheSize = FileBrowserScreen.getInstance().getDownloadSize();
		byte percent = (byte) ((received * 100) / cacheSize);
		int receivedKb = received / 1024;
		int totalKb = cacheSize / 1024;
		if (receivedKb == 0) {
			receivedKb = 1;
		}
		GameApp.transition.setText("" + String.valueOf(percent) + "%" + "(" + receivedKb + "" + totalKb
				+ "");
		GameApp.resetRepaintTimer();
    }
	public static void handleRankList(DataReader in) {
    	short rankType = in.readShort();
    	int pageIndex = in.readInt();
    	int totalCount = in.readInt();
    	short entryCount = in.readShort();

    	// The second constructor argument is always true for these rank entries.
    	LabeledItem[] entries = new LabeledItem[entryCount];
    	for (int i = 0; i < entryCount; i++) {
    		String username = in.readString();
    		int score = in.readInt();
    		byte gender = in.readByte();
    		byte level = in.readByte();
    		int userId = in.readInt();
    		byte online = in.readByte();
    		String note = in.readString();
    		entries[i] = new LabeledItem(username, true, score, gender, level,
    				userId, online, note);
    	}
		NotificationScreen rankScreen = NotificationScreen.getInstance();
		rankScreen.setNotifications(entries, rankType, pageIndex, totalCount);
		GameApp.changeScreen(rankScreen, AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
    /**
     * Reads one page of buddy entries, sizing the page from the totals. It appends the entries to
     * the shared buddy list and, for a page beyond the last counted one, updates paging, selection
     * and navigation. Any exception is printed and the rest of the packet is abandoned.
     */
    public static void handleYahooList(DataReader in) {
    	try {
    		int itemPerPage = in.readInt();
    		int pageIndex = in.readInt();
    		short totalSize = in.readShort();
    		Vector buffer = new Vector();

            // Full pages hold `itemPerPage` entries, and the page equal to the quotient holds the
            // remainder. With 45 entries and 20 per page, page 2 reads 5 entries; with exactly 40,
            // page 2 reads none.
            int last_view = totalSize / itemPerPage;
            int itemCount = itemPerPage;
            if (pageIndex == last_view) {
            	itemCount = totalSize - (itemPerPage * last_view);
            }

    		ContactListScreen parent = ContactListScreen.getInstance();
    		if (GameApp.userInfo.yahooContacts == null) {
				GameApp.userInfo.yahooContacts = new Vector();
				parent.setItems(
					GameApp.userInfo.yahooContacts, 3);
			}
			int pendingCount = GameApp.userInfo.yahooContacts.size();

			// When page 0 arrives with a larger total than an earlier non-zero one, the list and
			// its paging state are reset so entries are rebuilt from the start.
			if ((GameApp.userInfo.yahooTotal < totalSize) && (pageIndex == 0) && (GameApp.userInfo.yahooTotal > 0))
			{
				GameApp.userInfo.yahooContacts.removeAllElements();
				GameApp.userInfo.yahooPageIndex = -1;
				parent.setYahooEndReached((byte) 0);
				parent.setYahooPosition((short) -1);
			}
    		for (int i = 0; i < itemCount; i++) {
    			EmotionImages yahooBuddy = new EmotionImages();
    			// Each buddy gets its position within this page, starting at 0 on every page.
    			yahooBuddy.setUnread(i);
    			yahooBuddy.setMode(1);
    	    	yahooBuddy.setName(in.readString());
    	    	yahooBuddy.setStatus(in.readString());
				// Each buddy's tag list is an int count followed by that many strings.
				int groupCount = in.readInt();
    	    	Vector buddyTags = yahooBuddy.getItems();
    	    	for (int j = 0; j < groupCount; j++) {
    	    		buddyTags.addElement(in.readString());
    	    	}
    	    	buffer.addElement(yahooBuddy);
    	    	// Entries are appended on every packet; only the layout, selection, end flag and
    	    	// screen switch depend on the page check below.
    	    	GameApp.userInfo.yahooContacts.addElement(yahooBuddy);
    		}
			if (GameApp.userInfo.yahooPageIndex < pageIndex) {
				++GameApp.userInfo.yahooPageIndex;
				parent.getYahooList().layout();
				parent.getYahooList().setSelectedIndex(pendingCount);
				// Scrolling to the first new entry is skipped when the list was empty before this
				// page.
				if (pendingCount > 0) {
					parent.getYahooList().scrollToSelected(true);
				}
				GameApp.userInfo.yahooTotal = totalSize;
				if ((last_view >= pageIndex)
						&& (last_view < pageIndex + 1)) {
					parent.setYahooEndReached((byte) 1);
				}
				parent.setYahooPosition((short) pageIndex);
				parent.setYahooItemHeight((short) itemPerPage);
				parent.getTabs().selectEntry(3);
				GameApp.userInfo.yahooMode = 1;
				parent.applyCommands(3);
				if (GameApp.currentScreen != parent) {
					parent.pushScreen(GameApp.currentScreen);
				} else if ((BaseScreen.currentScreen() == null)
						|| (BaseScreen.currentScreen() == parent)) {
					parent.pushScreen(ChatLoginScreen
							.getInstance());
				}
				GameApp.changeScreen(parent, 1);
			}
    	} catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    /**
     * Handles buddy-service events by op code: 2 closes the login popup on success, 4 delivers a
     * message, and 7 and 8 report errors. Every exception is swallowed, so a short packet ends the
     * handler silently.
     */
    public static void handleYahooEvent(DataReader in) {
		try {
			short opCode = in.readShort();
			switch (opCode) {
			case 1:
				return;
			case 2: {
				byte result = in.readByte();
				if (result == 1) {
					GameApp.transitioning = false;
					ChatLoginScreen.getInstance().getLoginForm().closePopup();
					GameApp.resetRepaintTimer();
					return;
				}
				break;
			}
			case 4: {
					String sender = in.readString();
					String message = in.readString();
					Date d = new Date();
					String time = ByteUtils.formatDate(d, 1);
					// The sender's string hash is used as the chat id for both lookup and
					// creation, and it is also the popup argument.
					int hashCode = sender.hashCode();
					ChatScreen chatScreen = ChatScreen
							.getInstance();
					ChatList item = chatScreen.findItem(5, hashCode,
							sender);
					if (item == null) {
						item = chatScreen.addItem(5, hashCode,
								sender, 1, -1);
					}
					item.addMessage(sender, message, time);
					boolean doAlert = true;
					// The alert is suppressed when screen 47 is current and its selected chat's
					// name equals the sender.
					if ((GameApp.currentScreen.screenId == 47)
							&& (chatScreen.getSelectedItem()
									.getName().equals(sender))) {
						doAlert = false;
					}
					if (doAlert) {
						ChatContact contact = ChatListScreen.getInstance()
								.findChat(item);
						if (contact != null) {
							contact.setFlagged(1);
						}
						// Here the name budget subtracts the width of the time string rather than
						// a tag.
						int maxWidth = GameApp.gameCanvas
								.getWidth()
								- 16
								- GameApp.blackFont
										.stringWidth(time);
						String nick = GameApp.blackFont
								.truncate(sender, maxWidth);
						StringBuffer text = new StringBuffer("");
						text.append(nick);
						text.append(" ").append(time).append("\n");
						text.append("").append(" ").append(message);
						Popup popup = GameApp.showPopup(
								62, text.toString(),
								GameApp.currentScreen);
						popup.setArgs(new Object[] { new Integer(hashCode), sender });
					}
					break;
				}
			case 7: {
					String error = in.readString();
					ChatLoginScreen.getInstance().getLoginForm().closePopup();
					GameApp.transitioning = false;
					// A non-empty error is shown as a popup; an empty one just ends the
					// transition.
					if (!error.equals("")) {
						GameApp.showPopup(-1, error,
								GameApp.currentScreen);
						return;
					}
					break;
				}
			case 8: {
				String error = in.readString();
				GameApp.transitioning = false;
				if (!error.equals("")) {
					GameApp.showPopup(-1, error,
							GameApp.currentScreen);
					return;
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
		}
    }
    public static void handleFriendProfile(DataReader in) {
    	int userId = in.readInt();
    	String username = in.readString();
    	String fullName = in.readString();
    	// Four ints, two strings and one more int are skipped; only the id, names, display mode
    	// byte and status text are kept.
    	in.readInt();
    	in.readInt();
    	in.readInt();
    	in.readInt();
    	byte displayMode = in.readByte();
    	in.readString();
    	in.readString();
		in.readInt();
		String statusText = in.readString();
		GuildFormScreen serviceScreen = GuildFormScreen.getInstance();
		serviceScreen.populate(userId, username, fullName, displayMode, statusText);
		GameApp.changeScreen(serviceScreen, AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	/**
	 * Reads a header and then three passes over the same number of members. The first pass builds
	 * entries with zeros, the second adds win, loss, fund and bonus values, and the third adds
	 * player counts before each entry's labels are refreshed.
	 */
	public static void handleGuildMembers(DataReader in) {
    	byte subOpcode = in.readByte();
    	byte roomType = in.readByte();
    	byte listType = in.readByte();

    	int pageIndex = in.readInt();
    	int totalCount = in.readInt();

    	short itemCount = in.readShort();
    	TableItem[] items = new TableItem[itemCount];
    	for (int i = 0; i < itemCount; i++) {
    		int userId = in.readInt();
    		String username = in.readString();
    		String guildTitle = in.readString();
    		int contribution = in.readInt();
    		int donation = in.readInt();
    		int pendingBalanceChange = in.readInt();
    		// One int and one byte of each first-pass record are skipped.
    		in.readInt();
    		in.readByte();
    		String loginTime = in.readString();
    		String playTime = in.readString();
    		byte role = in.readByte();
    		items[i] = new TableItem(userId, username, guildTitle, contribution, donation,
    				pendingBalanceChange, loginTime, playTime, role, 0, 0, 0, (short) 0, (short) 0, 0);
    	}

    	for (int i = 0; i < itemCount; i++) {
    		items[i].winCount = in.readInt();
    		items[i].lossCount = in.readInt();
    		items[i].setFundAmount(in.readInt());
    		items[i].bonusIndex = in.readShort();
    		items[i].setBonusPercent(in.readShort());
    	}

    	for (int i = 0; i < itemCount; i++) {
			items[i].playerCount = in.readInt();
    		// Labels are refreshed only after the last pass, so they reflect every field filled in
    		// all three passes.
    		items[i].refreshLabels();
    	}

		GuildScreen2 contactScreen = GuildScreen2
				.getInstance();
		contactScreen
				.setData(subOpcode, roomType, listType, pageIndex, totalCount, items);
		GameApp.changeScreen(contactScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
    public static void handleContactList(DataReader in) {
    	int ownerId = in.readInt();
    	String ownerName = in.readString();
    	int pageIndex = in.readInt();
    	int totalCount = in.readInt();
    	int onlineCount = in.readInt();
    	byte listType = in.readByte();
    	short lengthS = in.readShort();
    	MessageRow[] items = new MessageRow[lengthS];
    	for (int i = 0; i < lengthS; i++) {
    		int contactId = in.readInt();
    		int userId = in.readInt();
    		String username = in.readString();
    		int score = in.readInt();
    		String statusText = in.readString();
    		short level = in.readShort();
    		short avatarId = in.readShort();
    		String note = in.readString();
    		// The constructor takes the status text, level and avatar before the score, which was
    		// read earlier.
    		items[i] = new MessageRow(contactId, userId, username,
    				statusText, level, avatarId, score,
    				note);
    	}
		GuildScreen contactScreen = GuildScreen.getInstance();
		contactScreen
				.setData(ownerId, ownerName, pageIndex, totalCount, onlineCount, items, listType);
		GameApp.changeScreen(contactScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
	/**
	 * Reads a group header and then three passes over the members. The score given to the
	 * constructor is overwritten by the second pass, and the third pass sets a flag byte and a
	 * status byte for each member.
	 */
	public static void handleMemberList(DataReader in) {
		int groupId = in.readInt();
		int ownerId = in.readInt();
		String groupName = in.readString();
		byte groupType = in.readByte();
		byte memberRole = in.readByte();
		byte listMode = in.readByte();
		int pageIndex = in.readInt();
		int totalCount = in.readInt();

		short memberCount = in.readShort();
		MemberEntry[] members = new MemberEntry[memberCount];
		for (int i = 0; i < memberCount; i++) {
			int userId = in.readInt();
			String username = in.readString();
			int score = in.readInt();
			byte gender = in.readByte();
			members[i] = new MemberEntry(
					userId, username, score,
					gender, 0, (byte) 0, (byte) 0);
		}
		for (int i = 0; i < memberCount; i++) {
			members[i].setScore(in.readInt());
		}
		for (int i = 0; i < memberCount; i++) {
			members[i].flagA = in.readByte();
			members[i].status = in.readByte();
		}
		GuildMemberScreen memberScreen = GuildMemberScreen
				.getInstance();
		memberScreen.loadMembers(groupId, ownerId, groupName,
				groupType, memberRole, members, listMode,
				pageIndex, totalCount);
		GameApp.changeScreen(memberScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
    }
    /**
     * Reads a page header, a short-counted list of rows and three trailing fields, then opens the
     * page list screen. A `fileIndex` of 0 pushes the current screen as the back target first.
     */
    public static void handlePageList(DataReader in) {
		int groupId = in.readInt();
		int pageTotal = in.readInt();
		int serviceId = in.readInt();
		byte fileIndex = in.readByte();
		String kind = in.readString();
		String flagB = in.readString();

		short vCount = in.readShort();
        Vector chapterList = new Vector();

		for (int i = 0; i < vCount; i++) {
			int chapterId = in.readInt();
			byte metadata = in.readByte();
			int lastview = in.readInt();
			String chapterName = in.readString();
			String date = in.readString();
			int fileId = in.readInt();
			byte one = in.readByte();
			chapterList.addElement(new ListItem4(chapterId,
					metadata, lastview, chapterName, date,
					fileId, one));
		}
		int fileCount = in.readInt();
		byte pageType = in.readByte();
		byte status = in.readByte();

		PageListScreen pageScreen = PageListScreen
				.getInstance();
		if (fileIndex == 0) {
			// A group id other than -1 also stores a snapshot of the page screen's current items,
			// paging, path, title, selection and kind, added to `PageListScreen.pendingPages`,
			// which is created on first use.
			if (groupId != -1) {
				if (PageListScreen.pendingPages == null) {
					PageListScreen.pendingPages = new Vector();
				}
				// remember the current page so it can be restored later
				PageListScreen.pendingPages.addElement(new AlbumData(pageScreen.tag,
						pageScreen.pageList.getItems(), pageScreen.pageTotal,
						pageScreen.currentPage, (byte) 0,
						pageScreen.textPath, pageScreen.title2,
						pageScreen.pageList.getSelectedIndex(),
						pageScreen.fileIndex, pageScreen.kind, pageScreen.flagB));
			}
			pageScreen.pushScreen(GameApp.currentScreen);
		}
		pageScreen.open(groupId, chapterList, pageTotal, serviceId, fileIndex,
				kind, flagB, 0, fileCount, pageType, status);
		GameApp.changeScreen(pageScreen,
				AppResources.loggedIn ? 2 : 1);
		AppResources.loggedIn = false;
	}
	/**
	 * Runs one client action chosen by the action byte, using the int and the string as arguments.
	 * Action 0 does nothing, and unknown actions do nothing.
	 */
	public static void handleServerCommand(DataReader in) {
		int d1 = in.readInt();
		byte action = in.readByte();
		String data = in.readString();
		switch (action) {
		case 0:
			return;
		case 1:
			// Action 1 opens the chapter view for the given id and the local user, with no
			// selection, after pushing the current screen.
			ChapterViewScreen.getInstance().pushScreen(GameApp.currentScreen);
			ChapterViewScreen.getInstance().open(
				d1,
				GameApp.userInfo.id,
				null, (byte) 0,
				false, null,
				(byte) 1,
				(byte) 1, true);
			return;
		case 2: {
			// Action 2 with empty data pushes the current screen onto the album screen and starts
			// screen 77 with the user id, the given id, a zero byte and an empty string.
			if (data.equals("")) {
				AlbumScreen.getInstance().pushScreen(GameApp.currentScreen);
				GameApp.startScreenWithArgs(GameApp.currentScreen,
					77, true,
					new Object[] { new Integer(GameApp.userInfo.id),
							new Integer(d1), new Byte((byte) 0), "" });
				return;
			}
			// The split parts are read as type, length and index, then every further part as an
			// int check. Four parts give one check, and a non-numeric part throws from
			// `Integer.parseInt`.
			String[] arr = ByteUtils.split(data, "");
			int type = Integer.parseInt(arr[0]);
			int length = Integer.parseInt(arr[1]);
			int idx = Integer.parseInt(arr[2]);
			int checkCount = arr.length - 3;
			int[] checks = new int[checkCount];
			for (int i = 0; i < checkCount; i++) {
				checks[i] = Integer.parseInt(arr[i + 3]);
			}
			ChapterViewScreen.getInstance().pushScreen(GameApp.currentScreen);
			ChapterViewScreen.getInstance().open(
				d1,
				GameApp.userInfo.id,
				new PhotoSelection(type, checks,
						length, idx), (byte) 0,
				false, null,
				(byte) 1,
				(byte) 1, true);
			return;
		}
		case 3:
			try {
				// Action 3 asks the platform to handle the string. If the request throws, a popup
				// is shown instead.
				GameApp.midlet.platformRequest(data);
				return;
			} catch (Exception e) {
				GameApp.showPopup(-1, "",
						GameApp.currentScreen);
				return;
			}
		case 4: {
			// Action 4 takes four split parts as the SMS code, text, success notice and failure
			// notice.
			String[] buses = ByteUtils.split(data, "");
			String refCode = buses[0];
			String ref1 = buses[1];
			String ref2 = buses[2];
			String refUrl = buses[3];
			new SmsSender(refCode, ref1, GameApp.currentScreen,
				ref2, refUrl).sendAsync();
			return;
		}
		case 6: {
			MessageBox box = new MessageBox(
				GameApp.currentScreen,
				null, MessageBox.mode10, true);
			// Action 6 opens a text box of up to 5000 characters over the current screen.
			box.setMaxSize(5000);
			GameApp.showDisplayable(box);
			return;
		}
		case 7: {
			// Actions 7 and 9 replace the subtitle or title of the selected page row, then
			// recompute its height so the list can account for the new text.
			ListItem4 row1 = (ListItem4) PageListScreen.getInstance().pageList.getSelectedItem();
			row1.subtitleLabel.setText(data);
			row1.updateHeight();
			return;
		}
		case 8: {
			ListItem4 row1 = (ListItem4) PageListScreen.getInstance().pageList.getSelectedItem();
			String[] meanings = ByteUtils.split(data, "");
			String digits;
			MessageBox box;
			// When the first part is "text", the title and mode 11 are used; otherwise the
			// subtitle and mode 12. A second part overrides the label's current text as the box
			// content.
			if ("text".equals(meanings[0])) {
				if (meanings.length > 1) {
					digits = meanings[1];
				} else {
					digits = row1.titleLabel.getText();
				}
				box = new MessageBox(GameApp.currentScreen, null,
					MessageBox.mode11, true);
			} else {
				if (meanings.length > 1) {
					digits = meanings[1];
				} else {
					digits = row1.subtitleLabel.getText();
				}
				box = new MessageBox(GameApp.currentScreen, null,
					MessageBox.mode12, true);
			}
			box.setString(digits);
			GameApp.showDisplayable(box);
			return;
		}
		case 9: {
			ListItem4 row1 = (ListItem4) PageListScreen.getInstance().pageList.getSelectedItem();
			row1.titleLabel.setText(data);
			row1.updateHeight();
			return;
		}
		case 10:
			GuildScreen.getInstance().addMember(d1, data);
			return;
		case 11:
			PageListScreen.getInstance().onListClose();
			break;
		default:
			break;
		}
    }
	public static void handleServerMessage(DataReader in) {
		String data = in.readString();
		// An empty string shows nothing.
		if (data.length() > 0) {
			GameApp.showMessage(data);
		}
    }
}
