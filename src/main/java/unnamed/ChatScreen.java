/*
 * Keeps the open chat conversations (ChatList objects), each shown as a tab in a TabPanel, and
 * routes menu commands, typed text, picture events and popup list picks to the game server or to
 * other screens. addItem and addImageItem create a chat only when findItem finds none, then
 * register it in the items vector, the tab panel and the chat list screen; removeItem and menu id
 * 5 undo all three. onItemSelected and resetState keep selectedItem and the enabled menu items in
 * step with the chosen tab. Picture sending starts in onEvent, which stores the data in static
 * pending fields, and continues in sendPending. applyMessages fills a room chat from server
 * records and then switches to this screen.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.ChatList;
import vn.com.garvador.bigone.ContactEntry;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.ListProvider;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerListItem;
import vn.com.garvador.bigone.ServerConnection;

/**
 * Used as one lazily created object; it is the tab panel's listener, so tab changes arrive in
 * onItemSelected.
 */
public final class ChatScreen extends BaseScreen implements ContactListener, ListProvider {
   
    /**
     * Created by getInstance and dropped by clearInstance, so the next getInstance builds a fresh
     * screen with no chats.
     */
    private static ChatScreen instance;
   
    /**
     * One tab per open chat; its selected content is the ChatList that selectedItem is read back
     * from.
     */
    private TabPanel roomList;
       
    /**
     * Every open ChatList in creation order; addItem uses its size as the new chat's index, and
     * findItem searches it, so chats go into this vector and into roomList together.
     */
    private Vector items = new Vector();
    
    /**
     * Sized 41 pixels shorter than the screen and placed at y 22, below the title strip.
     */
    private ScrollList2 inputField;
 
    /**
     * Chat of the selected tab; many methods use it without a null check, so a tab must be
     * selected before menus, text submits or list picks run.
     */
    private ChatList selectedItem = null;

    private MenuList chatMenu;
    
    /**
     * Shown as listBox by menu id 6; its offset of 1 is what onListSelect tests to treat a pick as
     * a photo source.
     */
    private InputPage roomMenu;
    
    /**
     * Player action list opened by menu id 7; item 12 is added on top of the standard player items
     * and enabled per chat type and room.
     */
    private InputPage userMenu;
    
    private boolean dirty = false;
    
    /**
     * Static, so the picture bytes persist between onEvent and sendPending; sendPending clears
     * them after writing.
     */
    public static byte[] pendingData = null;
	
	/**
	 * File path chosen in the file browser; sendPending hands it to a FileLoader thread.
	 */
	public static String pendingPath = null;
	
	/**
	 * Chat id sent with the pending picture, or -1 when the selected tab value is not 1.
	 */
	public static int pendingId = -1;

    /**
     * Builds the tab panel, main menu, input list and both popup lists, then gives key input to
     * the tab panel; menu items 4, 6 and 7 start disabled until a chat of a matching type is
     * selected.
     */
    public ChatScreen() {
        screenId = 47;
        // Room/chat list panel
        this.roomList = new TabPanel(getScreenWidth(), getScreenHeight() - 20, GameApp.gameCanvas);
        this.roomList.setListener(this);
              
        // Menu items; the ids are handled in onMenuItem
        this.chatMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.chatMenu.addItem(1, "Danh sách chat", false);
        this.chatMenu.addItem(4, "Chater trong phòng", false);
        this.chatMenu.addItem(3, "Danh sách phòng chat", false);
        this.chatMenu.addItem(2, "Sổ liên hệ", false);
        this.chatMenu.addItem(6, "Gửi ảnh", false);
        this.chatMenu.addItem(7, "Người chơi", false);
        this.chatMenu.addItem(-1, "", true);
        this.chatMenu.addItem(5, "Đóng chat này", false);
        this.chatMenu.setItemChecked(4, false);
        this.chatMenu.setItemChecked(6, false);
        this.chatMenu.setItemChecked(7, false);
        this.menu = chatMenu;
              
        this.inputField = new ScrollList2(getScreenWidth(), getScreenHeight() - 41, 20, GameApp.gameCanvas);
        // Never less than 50: a leftMargin of 40 gives 50, a leftMargin of 60 gives 62.
        this.inputField.setSelectedHeight(AppResources.leftMargin + 2 < 50 ? 50 : AppResources.leftMargin + 2);
        this.inputField.setPosition(0, 22);
                        
        // Input context menu (photo capture)
        this.roomMenu = new InputPage("Lựa chọn",
                GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        AppResources.buildPhotoSourceMenu(this.roomMenu);
        // onListSelect tests the list offset for 1 to tell this list apart from the user menu.
        this.roomMenu.setOffset(1);

        // User context menu
        this.userMenu =  new InputPage("Lựa chọn",
                GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        
        // Build standard player menu and add admin kick item
        PlayerListItem.buildMenu(userMenu);
        this.userMenu.addItem(12, "Kick người chơi", ImageCache2.getInstance().getImage(14), false);
        PlayerListItem.addTitleBar(this);
          
        // Key input goes to the tab panel by default; onMenuItem restores this after the menu
        // closes.
        setHandler(roomList);
    }
     
    /**
     * Creates the screen on first call; later calls return the same object until clearInstance.
     */
    public static ChatScreen getInstance() {
        if(instance == null) {
            instance = new ChatScreen();
        }
        return instance;
    }
    
    public static void clearInstance() {
        instance = null;
    }
    
    /**
     * Runs when the screen is shown again: clears GameApp.lastSelection and the selected chat's
     * flag and recomputes the enabled menu items before the base reset.
     */
    public void resetState() {
        GameApp.lastSelection = -1;
        // Only called with a selected chat; type 8 chats rebuild the user menu so the kick item
        // (id 12) is enabled only when the user id is 0 and the room is the user's own room, and
        // disabled for any nonzero user id.
        if (selectedItem.getType() == 8) {
            if (0 != GameApp.userInfo.id) {
                userMenu.setItemChecked(12, false);
            } else if(GameApp.chatRoomId == GameApp.ownRoomId) {
                userMenu.setItemChecked(12, true);
            }
            
            // Recomputes the user menu after its item states change, as the other user menu
            // updates in this class also do.
            userMenu.layout();
        }
        // The matching entry on the chat list screen may be absent, so its flag is cleared only
        // when found.
        ChatContact c = ChatListScreen.getInstance() .findChat(selectedItem);
        Vector items = selectedItem.getItems();
        if (!items.isEmpty() && selectedItem.getSelectedIndex() >= 0) {
            // The players item needs room members and a selected one
            this.chatMenu.setItemChecked(7, true);
        } else {
            this.chatMenu.setItemChecked(7, false);
        }
        if(c != null) {
            c.setFlagged(0);
        }
        
        // Re-reads the selected tab and enables closing only for chats whose id is not 1.
        updateMenuState();
        super.resetState();
    }
    
    /**
     * Painted back to front: background, tabs, title, dialog and soft keys, then the menu, popup
     * list and overlay last so they cover the rest.
     */
    public void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        roomList.paint(g);
        paintTitle(g);
        paintDialog(g);
        paintSoftKeys(g);
        paintMenu(g);
        paintList(g);
        paintActiveOverlay(g);
    }
    
    public void onSoftKey(int keyCode) {
        super.onSoftKey(keyCode);
        if(hasActiveOverlay()) {
            return;
        }
    }
    
    // Open the text input.
    public void onSelect() {       
        dialog.setReadOnly(true);
        dialog.setState(0);
        dialogText = "";
        dialogId = MessageBox.mode4;
        dialogOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Letters, space, period and comma open the text dialog as onSelect does; digits, * and # also
     * open it unless GameApp.remindFlag is set, in which case any ASCII code from 32 to 126 does.
     * For example '@' (64) opens it only with the flag set. The key is then passed to the base
     * handler whether or not the dialog opened.
     */
    public void handleCommand(int ch) {
        boolean printable = false;
        if (!hasActiveOverlay()) {
            if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
                || ch == ' ' || ch == '.' || ch == ',') {
                printable = true;
            } else {
            	if(GameApp.remindFlag) {
                    if (ch >= 32 && ch <= 126) {
                        printable = true;
                    }
            	} else if ((ch >= '0' && ch <= '9') || ch == '*' || ch == '#') {
                    printable = true;
                }
            }
            
            if(printable) {
                dialog.setReadOnly(true);
                dialog.setState(0);
                dialogText = "";
                dialogId = MessageBox.mode4;
                dialogOpen = true;
                refreshSoftKeys();
            }
        }
        super.handleCommand(ch);
    }


    /**
     * Closes the menu, returns key input to the tab panel, then acts on the id; the soft key
     * refresh at the end runs for every id, including ones the switch does not handle.
     */
    public void onMenuItem(int id) {
        menuOpen = false;
        setHandler(roomList);

        ContactListScreen contactScreen = ContactListScreen.getInstance();

        switch (id) {
            case 1:// Chat list
            {
                // Show the chat list screen
                ChatListScreen chatscr = ChatListScreen.getInstance();
                // When the chat list is already the current screen, its back target becomes the
                // chat login screen instead of this one; the contacts and room cases below follow
                // the same pattern.
                if (currentScreen() != chatscr) {
                    chatscr.pushScreen(this);
                } else {
                    chatscr.pushScreen(ChatLoginScreen.getInstance());
                }
                
                int size = items.size();
                // The chat list screen's list is rebuilt only when it is missing, empty or its
                // count differs from this screen's chats; equal counts, such as 3 and 3, are taken
                // as already in step and skip the rebuild.
                if (chatscr.getChatList().getItems() == null || chatscr.getChatList().getItems() .isEmpty() || chatscr.getChatList().getItems() .size() != size) {
                    // Clear all item in chat list screen
                    if(chatscr.getChatList().getItems() != null) 
                        chatscr.getChatList().getItems().removeAllElements();
                    // Add chat items to Chat list
                    for (int i = 0; i < size; i++) {
                        chatscr.addChat((ChatList) items.elementAt(i));
                    }
                }

                // Go to the chat list screen now
                GameApp.changeScreen(chatscr, 1);
                break;
            }

            case 2:// Contacts
            {
                if (currentScreen() != contactScreen) {
                    contactScreen.pushScreen(this);
                } else {
                    contactScreen.pushScreen(ChatLoginScreen.getInstance());
                }
                contactScreen.getTabs().selectEntry(2);               
                // With no contacts loaded yet, goes through startScreenWithArgs with code 27 and
                // an Integer 0 instead of showing the contact screen directly.
                if (GameApp.userInfo.contacts == null) {
                    GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(0)});
                } else {
                    // User session is available then we will go to contact screen
                    GameApp.changeScreen(contactScreen, 1);
                }
                break;
            }
                
            case 3: // Chat room list
            {
                ChatRoomScreen crs = ChatRoomScreen.getInstance();
                if(currentScreen() != crs) {
                    crs.pushScreen(this);
                } else {
                    crs.pushScreen(ChatLoginScreen.getInstance());
                }
                          
                // Switches directly when the room screen reports it is ready; otherwise uses code
                // 3328 with no arguments.
                if (crs.isReady()) {
                     GameApp.changeScreen(crs, 1);
                } else {
                    GameApp.startScreenWithArgs(this, 3328, true, null);
                }
                break;
            }
            case 4:
            {
                // Enter to chat room
                byte type = (byte) selectedItem.getType();
                
            	int pageId = (int)RoomScreen.getInstance().getPageNo();
            	
                // Reuses the room screen only when its mode and page already match this chat's
                // type and id, e.g. a type 3 chat with id 12 and the room screen at mode 3, page
                // 12; otherwise code 150 is started with the type, the id as a short and a zero
                // short.
                if (type == RoomScreen.getInstance().getMode() && pageId == selectedItem.getId())  {
                    RoomScreen scr = RoomScreen .getInstance();
                    if (currentScreen() != scr) {
                        scr.pushScreen(this);
                    } else {
                        scr.pushScreen(ChatRoomScreen.getInstance());
                    }
                    GameApp.changeScreen(RoomScreen.getInstance(), 1);
                } else {
                    GameApp.startScreenWithArgs(this, 150, true,
                            new Object[]{new Byte(type), new Short((short)selectedItem.getId()), new Short((short)0)});
                }
                break;
            }
            
            case 5: // Close this chat
            {
                // Takes the chat from the tab panel rather than selectedItem, then removes it from
                // the tabs, the chat list screen and items in that order.
                ChatList item = (ChatList) roomList.getSelectedContent();
                roomList.removeItem(roomList.getSelectedIndex());
                ChatListScreen.getInstance().removeChat(item);
                items.removeElement(item);
                // Room chats (types 3 and 8) also send code 3842 with the type, disable the
                // enter-room item and empty the room screen's member list.
                if (item.getType() == 3 || item.getType() == 8) {
                    // This local vector shadows the items field only inside this block; the
                    // emptiness test below reads this screen's own chats.
                    Vector items = RoomScreen.getInstance().getItemListView().getItems();
                    GameApp.gameSession.sendObjects((short) 3842, new Object[] {new Byte((byte) item.getType()) });
                    chatMenu.setItemChecked(4, false);
                    if (items != null && !items.isEmpty()) {
                        items.removeAllElements();
                    }
                }

                // With no chats left, the chat login screen is shown; otherwise the menu and soft
                // keys follow the tab that is now selected.
                if (items.isEmpty()) {
                    GameApp.changeScreen(ChatLoginScreen.getInstance() , 1);
                } else {
                    this.updateMenuState();
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
                break;
            }
            
            case 6: // Send picture command
            {
                // Shows roomMenu as the popup list; the pick is handled in onListSelect.
                this.menuOpen = false;
                this.listOpen = true;
                this.listBox = roomMenu;
                this.refreshSoftKeys();
                GameApp.resetRepaintTimer();
                break;
            }

            case 7: // User list actions
            {
                ContactEntry cb = selectedItem.getContact();
                if(cb != null) {
                    // Item 12 is disabled first, then enabled only for type 8 chats when the
                    // contact is not the current user and the room is the user's own room.
                    PlayerListItem.updateMenuItems(userMenu, cb);
                    
                    userMenu.setItemChecked(12, false);
                    if (selectedItem.getType() == 8) {
                        ContactEntry entry = selectedItem.getContact();
                        if(entry != null && entry.id == GameApp.userInfo.id) {
                            userMenu.setItemChecked(12, false);
                        } else if (GameApp.chatRoomId == GameApp.ownRoomId) {
                            userMenu.setItemChecked(12, true);
                        }
                    }

                    // Relaid out after the item states change, before the list is shown.
                    userMenu.layout();
                    this.listOpen = true;
                    this.listBox = userMenu;
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
                break;
            }
        }
        this.refreshSoftKeys();
    }

    /**
     * Routes submitted text by the selected chat's type and dialogId: money transfers and contact
     * messages go through PlayerListItem, other text goes to the server in a form that depends on
     * the type. sendTime is the current date formatted by ByteUtils.formatDate with style 1 and is
     * used only for local echoes. Types not handled by the switch send nothing.
     */
    public void onTextSubmit(String text) {
       Date date = new Date();
       String sendTime = ByteUtils.formatDate(date, 1);
       int selectedType = selectedItem.getType();
       switch (selectedType) {
           case 1:
           {
               ContactEntry cb = selectedItem.getContact();
               if (dialogId == MessageBox.mode1 && cb != null) {
                   PlayerListItem.transferMoney(this, cb, text);
               }  else if (dialogId == MessageBox.mode3 && cb != null) { 
                   PlayerListItem.sendMessage(this, cb, text);
               } else {
                   // Type 1 chats show the text locally under a fixed sender label, then send it
                   // with the chat id.
                   selectedItem.addMessage("Tôi", text, sendTime);

                   GameApp.gameSession.sendTextWithId(selectedItem.getId(), text);
               }
               break;
           }
           case 8:
           {
               ContactEntry cb = selectedItem.getContact();
               if (dialogId == MessageBox.mode1 && cb != null) {
                   PlayerListItem.transferMoney(this, cb, text);
               } else if (dialogId == MessageBox.mode2 && cb != null) {
                   // friendIndex is reset to -1 before code 12 is started with the contact id, the
                   // text and the contact's playerId.
                   GameBoardScreen.friendIndex = -1;
                   GameApp.startScreenWithArgs(this, 12, false,
                       new Object[] {new Integer(cb.id), text, new Byte(cb.playerId)});
               } else if (dialogId == MessageBox.mode3 && cb != null) { 
                   PlayerListItem.sendMessage(this, cb, text);
               } else {
                   // Plain text in a type 8 chat goes out as code 151 with no local echo here.
                   GameApp.gameSession.sendObjects((short) 151, new Object[]{text});
               }
               break;
           }
           case 3:
           {
               ContactEntry cb = selectedItem.getContact();
               if (dialogId == MessageBox.mode1 && cb != null) { 
                   PlayerListItem.transferMoney(this, cb, text);
               } else if (dialogId == MessageBox.mode3 && cb != null) { 
                   PlayerListItem.sendMessage(this, cb, text);
               } else {
                   ServerConnection session = GameApp.gameSession;
                   String message = text;
                   ServerConnection serverConnection = session;
                   // Type 3 plain text is sent as the message built by CharMetrics.command48Name,
                   // also without a local echo.
                   serverConnection.sendMessage(CharMetrics.command48Name(message));
               }
               break;
           }
           case 4:
           {
               // Send text message to chat room 
               ServerConnection session = GameApp.gameSession;
               // Type 4 sends the dialog's own input text rather than the text parameter, together
               // with the chat id and type, while holding GameApp.lockObject.
               String message = dialog.getInputText();
               int roomId = selectedItem.getId();
               byte messageType = (byte) selectedType;
               ServerConnection serverConnection = session;
               synchronized (GameApp.lockObject) {
                   serverConnection.sendMessage(CharMetrics.command48(messageType, roomId, message));
                   // Returns from inside the lock, so nothing after the switch runs for this type.
                   return;
               }
           }
           case 5:
           {
               // Type 5 echoes locally, then sends code 3585 with sub type 4, the chat name and
               // the text.
               selectedItem.addMessage("Tôi", text, sendTime);
               GameApp.gameSession.sendObjectsWithType((short) 3585, (short)4, new Object[]{(selectedItem.getName()), text});
               break;
           }
      }
    }
             
    /**
     * While an overlay is active the base soft keys stay; otherwise the labels depend on whether
     * the text dialog is open.
     */
    public void refreshSoftKeys() {
        if (hasActiveOverlay()) {
            super.refreshSoftKeys();
        } else if (dialogOpen) {
            setSoftKeysWithCenter(1,1,1, "Chọn", "Đóng", "OK");
        } else {
            setSoftKeysWithCenter(1,1,1, "Menu", "Trở về","Chat");
        }
    }
    
    // Entry selected
    public void onItemSelected(int index) {
        // Soft keys are refreshed before selectedItem changes, since they depend only on overlay
        // and dialog state.
        refreshSoftKeys();
        selectedItem = (ChatList) roomList.getSelectedContent();
        ChatContact chatc = ChatListScreen.getInstance().findChat(selectedItem);
        if (chatc != null) {
            chatc.setFlagged(0);
        }
    
        Vector items;
        int tabIndex = roomList.getSelectedItemIndex();
        // Items 4, 6 and 7 are disabled first and then enabled by the tab value: 1 enables picture
        // and player actions; 3 and 8 enable entering the room, plus player actions only when the
        // room has members and one is selected. Any other value leaves all three disabled.
        this.chatMenu.setItemChecked(4, false);
        this.chatMenu.setItemChecked(6, false);
        this.chatMenu.setItemChecked(7, false);
        switch (tabIndex) {
            case 1:
            {
                this.chatMenu.setItemChecked(6, true);
                this.chatMenu.setItemChecked(7, true);
                break;
            }
            case 3:
            case 8:
            {
                this.chatMenu.setItemChecked(4, true);
                items = selectedItem.getItems();
                if(!items.isEmpty() && selectedItem.getSelectedIndex() >= 0) {
                    // The players item needs room members and a selected one
                    this.chatMenu.setItemChecked(7, true);
                }
                break;
            }
        }
        
        updateMenuState();
        GameApp.resetRepaintTimer();
    }
    
    /**
     * Re-reads selectedItem from the tab panel and enables closing for every chat except one with
     * id 1; it uses the selection without a check, so at least one tab must exist.
     */
    private void updateMenuState() {
        selectedItem = (ChatList) roomList.getSelectedContent();
        if (selectedItem.getId() == 1) {
            menu.setItemChecked(5 /*"Đóng chat này"*/, false);
        } else {
            menu.setItemChecked(5, true);
        }
    }
      
    /**
     * Removes a chat by value, unlike menu id 5, which removes the selected tab; it returns false
     * only for null and true otherwise, even when the chat was not found.
     */
    public boolean removeItem(ChatList item) {
        if(item == null) {
            return false;
        }
        if (item.getType() == 3 || item.getType() == 8) {
            Vector items = RoomScreen.getInstance().getItemListView().getItems();
            GameApp.gameSession.sendObjects((short) 3842, new Object[]{new Byte((byte)item.getType())});
            chatMenu.setItemChecked(4, false);
            if (items != null && !items.isEmpty()) {
                items.removeAllElements();
            }
        }
        
        // Remove the chat from the chat list screen
        ChatListScreen.getInstance().removeChat(item);
        // The tab is found by type and id; -1 means no such tab, so the panel is left as it is.
        int index = roomList.findPosition(item.getType(), item.getId());
        if(index != -1) {
            roomList.removeItem(index);
        }
        // Removes the chat from the items field, not from the block-local room list above.
        items.removeElement(item);
        // Menu and soft keys are refreshed only while chats remain; unlike menu id 5, no screen
        // change happens when the list becomes empty.
        if(!items.isEmpty()) {
            updateMenuState();
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
        
        return true;
    }
    
    /**
     * Room types 3 and 8 match on type alone, so at most one chat of each room type is ever found.
     * Other types need an equal type and either an equal name or an equal id other than -1; for
     * example, type 1 with id -1 and name "abc" matches only by name.
     */
    public ChatList findItem(int type, int id, String name) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            ChatList item = (ChatList) this.items.elementAt(i);
            if(type == 3 || type == 8) {
                if(type == item.getType()) {
                    return item;
                }
            } else if(type == item.getType() && (item.getName().equals(name) || (item.getId() == id && id != -1))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the chat findItem already has, so repeated calls never add a duplicate; otherwise
     * builds a ChatList 42 pixels shorter than the screen at y 22. The index argument is stored as
     * the status and level as the avatar id.
     */
    public ChatList addItem(int type, int id, String name, int index, int level) {
        ChatList item;

        item = findItem(type, id, name);
        if(item != null) {
            return item;
        } else {
            // Prepare a chat item
            item = new ChatList(getScreenWidth(), getScreenHeight() - 42);
            item.setPosition(0, 22);
            // The index is the position the chat takes at the end of items, e.g. 0 for the first
            // chat.
            item.setIndex(items.size());
            item.setType(type);
            item.setName(name);
            item.setId(id);
            item.setStatus(index);
            item.setAvatarId(level);
            items.addElement(item);

            String label = "";
            // Tab labels get a bracketed prefix per type and are truncated to width 100 for type 1
            // and 120 for the others; types 3 and 8 also enable the enter-room item. Other types
            // keep an empty label.
            switch(type) {
                case 1:
                    label = GameApp.blackFont.truncate("[B]" + name, 100);
                    break;
                case 3:
                    chatMenu.setItemChecked(4, true);
                    label = GameApp.blackFont.truncate("[P]" + name, 120);
                    break;
                case 5:
                    label = GameApp.blackFont.truncate("[Y]" + name, 120);
                    break;
                case 8:
                    chatMenu.setItemChecked(4, true);
                    label = GameApp.blackFont.truncate("[N]" + name, 120);
                    break;
            }

            // New chats are inserted at the top of the list
            roomList.insertItem(0, id, label, item, type);
            // The new chat is selected and becomes selectedItem only when it is the only tab;
            // otherwise the current selection stays.
            if(roomList.getCount() <= 1) {
                // If there is not a selected item then select this one
                roomList.selectEntry(type, id);
                selectedItem = item;
            }

            // update chat list
            ChatListScreen chatscr = ChatListScreen.getInstance();
            chatscr.addChat(item);
        }
        return item;
    }
    
    // Image item is added 
    public ChatList addImageItem(int type, int id, String name, int index, Image icon) {
        ChatList item;

        item = findItem(type, id, name);
        if(item != null) {
            return item;
        } else {
            // Prepare a chat item
            item = new ChatList(getScreenWidth(), getScreenHeight() - 42);
            item.setPosition(0, 22);
            item.setIndex(items.size());
            item.setType(type);
            item.setName(name);
            item.setId(id);
            item.setStatus(index);
            item.setIcon(icon);
            items.addElement(item);

            String labelText = "";
            switch(type) {
                case 1:
                    labelText = GameApp.blackFont.truncate("[B]" + name, 100);
                    break;
                case 3:
                    chatMenu.setItemChecked(4, true);
                    labelText = GameApp.blackFont.truncate("[P]" + name, 120);
                    break;
                case 5:
                    labelText = GameApp.blackFont.truncate("[Y]" + name, 120);
                    break;
                case 8:
                    chatMenu.setItemChecked(4, true);
                    labelText = GameApp.blackFont.truncate("[N]" + name, 120);
                    break;
            }

            // New chats are inserted at the top of the list
            roomList.insertItem(0, id, labelText, item, type);
            if(roomList.getCount() <= 1) {
                // If there is not a selected item then select this one
                roomList.selectEntry(type, id);
                selectedItem = item;
            }
            // update chat list
            ChatListScreen chatscr = ChatListScreen.getInstance();
            chatscr.addChat(item);
        }
        
        return item;
    }
    
    // Picture data from the camera (25) or a file path from the file browser (35)
    public void onEvent(int eventType, Object eventData) {
        if (eventType == 25 || eventType == 35) {
            selectedItem = (ChatList) roomList.getSelectedContent();
            // The chat id is attached only when the selected tab value is 1; all other chats send
            // -1.
            pendingId = -1;
            if(roomList.getSelectedItemIndex() == 1) {
                pendingId = selectedItem.getId();
            }
            
            if (eventType == 25) {
                // Only camera data switches back to full screen before the bytes are stored.
                enterFullScreen();
                pendingData = (byte[]) eventData;
            }
            if (eventType == 35) {
                pendingPath = (String) eventData;
            }
            // Returns to this screen; then, if bytes or a path are pending, code 122 is started
            // with 8, the length of the id bytes from ByteUtils.intToBytes and the id bytes
            // themselves.
            GameApp.changeScreen(this, 1);
            GameApp.resetRepaintTimer();
            if(pendingData != null || pendingPath != null) {
                byte[] cid = ByteUtils.intToBytes(pendingId);
                GameApp.startScreenWithArgs(this, 122, true, new Object[] {
                    new Short((short) 8), new Integer((int)cid.length), cid});
            }
        }
    }
    
    /**
     * Pending bytes take priority over a path. With bytes, it sets the file browser's download
     * progress to AppResources.maxItems + 8 + length (maxItems 10 and 1000 bytes give 1018),
     * starts code 138 with the id and byte count, writes the raw bytes and clears the bytes and
     * id. With only a path, loading runs on a new FileLoader thread, and pendingPath is not
     * cleared here.
     */
    public void sendPending() {
        if(pendingData != null) {
            int cid = pendingData.length;
            FileBrowserScreen.getInstance().setDownloadProgress(AppResources.maxItems + 8 + pendingData.length);
            GameApp.startScreenWithArgs(this, 138 ,false, new Object[]{new Integer(pendingId), new Integer(cid)});
            // Send file content to server
            GameApp.gameSession.writeRaw(pendingData);
            pendingData = null;
            pendingId = -1;
        } else if(pendingPath != null) {
            new Thread(new FileLoader(this)).start();
        }
    }

    public void onListSelect(int index) {
        super.onListSelect(index);

        // An offset of 1 marks the photo source list: index 0 opens the camera with event 25 and
        // any other index opens the file browser with event 35, both reporting back to onEvent.
        int type = this.listBox.getOffset();
        if (type == 1) {
            if(index == 0) {
                VideoCaptureCanvas.open(25, this);
            } else {
                FileBrowserScreen.getInstance().requestFilePick(35, this);
            }
        } else {
            // Any other list holds player actions, handled for tab values 1, 3 and 8; index 12
            // also starts code 141 with the contact id.
            int mode = roomList.getSelectedItemIndex();
            switch (mode) {
                case 1:
                case 3:
                case 8: {
                    ContactEntry cb = selectedItem.getContact();
                    if(cb != null) {
                        PlayerListItem.handleMenuAction(this, index, cb);
                        if (index == 12) { // Kick player
                            // Send kick data to server
                            GameApp.startScreenWithArgs(this, 141, true,
                                new Object[]{new Integer(cb.id)});
                        }
                    }
                    break;
                }
            }
            this.listOpen = false;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
        // The list closes and the soft keys refresh after either branch.
        this.listOpen = false;
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
    
    /**
     * Loads a room's message history. The room chat of this type is found by type alone and moved
     * to the room selected on the room screen's tab for that type if its id differs, or created
     * when missing; its messages are then replaced by the records and this screen is shown with
     * the room screen as its back target.
     */
    public void applyMessages(Record[] chats, byte type) {
        String title;
        ChatScreen chatScreen = ChatScreen.getInstance();
        ChatList chatItem = findItem(type, -1, "");
        // The room screen's list for this type must have a selected TopRoomEntry; it is used
        // without a check.
        TopRoomEntry itemRow = (TopRoomEntry) ChatRoomScreen.getInstance().getListForTab(type).getSelectedItem();
        if (chatItem != null) {
            // On an id change the same chat object is renamed in place and its tab relabeled with
            // [P] or [N], then the chat list screen receives the old id and name so it can find
            // its entry.
            if (chatItem.getId() != itemRow.getId()) {
                int oldRoomId = chatItem.getId();
                String oldName = chatItem.getName();
                chatItem.setId(itemRow.getId());
                title = itemRow.getTitle();
                chatItem.setName(title);
                chatItem.setSubtitle(itemRow.getTitle());
                chatItem.layout();
                int roomIndex = chatScreen.roomList.findPositionByIndex(type);
                if (type == 3) {
                    title =  new StringBuffer().append("[P]").append(itemRow.getTitle()).toString();
                    chatScreen.roomList.getItem(roomIndex).setName(title);
                } else if (type == 8) {
                    title =  new StringBuffer().append("[N]").append(itemRow.getTitle()).toString();
                    chatScreen.roomList.getItem(roomIndex).setName(title);
                }

                // The tab's slot is given the new room id too, so tab lookups by id match the
                // renamed chat.
                chatScreen.roomList.getItem(roomIndex).setSlot(itemRow.getId());
                // update chat list
                ChatListScreen.getInstance().updateChat(type, oldRoomId, oldName, chatItem);
                GameApp.resetRepaintTimer();
            }
        } else {
            if (itemRow.getIcon() != null) {
                // New room chats get status 1 and use the icon image when present, otherwise the
                // icon index as the avatar id.
                chatItem = chatScreen.addImageItem(type, itemRow.getId(), itemRow.getTitle(), 1, itemRow.getIcon());
            } else {
                chatItem = chatScreen.addItem(type, itemRow.getId(), itemRow.getTitle(), 1, itemRow.getIconIndex());
            }
        }
            
        chatItem.layout();
        // Old messages are cleared, so the records replace them rather than add to them.
        chatItem.clearMessages();
        // The chat's tab is selected by type, matching findItem's rule of one chat per room type.
        chatScreen.roomList.selectEntry(type);
        int chatCount = chats.length;
        for (int i = 0; i < chatCount; i++) {
            // Each record's flags, level and status bytes are written as two-digit numbers
            // joined by colons, like the hh:mm:ss times of the other chat handlers: 9, 5, 30
            // gives "09:05:30".
            title = new StringBuffer()
                    .append(ByteUtils.padLeft(chats[i].flags, 2))
                    .append(":")
                    .append(ByteUtils.padLeft(chats[i].level, 2))
                    .append(":")
                    .append(ByteUtils.padLeft(chats[i].status, 2)).toString();
            chatItem.addMessage(chats[i].body, chats[i].id, chats[i].title, chats[i].type, title);
        }
        // Go to chat view 
        chatScreen.pushScreen(ChatRoomScreen.getInstance());
        GameApp.changeScreen(chatScreen, 1);
    }
    
    public TabPanel getRoomList() {
        return roomList;
    }

    public ChatList getSelectedItem() {
        return selectedItem;
    }

    public Vector getItems2() {
        return items;
    }
    
    public boolean isDirty() {
        return dirty;
    }
    
    public void clearDirty(boolean tab) {
        this.dirty = false;
    }
    
    /**
     * Opens the avatar screen for the selected chat's contact when the tab value is 1, 3 or 8 and
     * a contact exists; otherwise does nothing.
     */
    public void updateTitleScroll() {
        ContactEntry cb = null;
        
        int mode = roomList.getSelectedItemIndex();
        switch (mode) {
            case 1:
            case 3:
            case 8: 
                cb = selectedItem.getContact();
                if(cb == null) {
                    break;
                }
                PlayerListItem.openAvatarScreen(cb.id);
                break;
        }
    }

    public ScrollList2 getMenu() {
        return null;
    }

    public Vector getItems() {
        return null;
    }

}
