/*
 * Drives a tabbed screen. It has a contact list tab (type 2), a second friend list tab (type 3)
 * that is added only when GameApp.frameCounter is 1, and a search tab (type 4) that jumps straight
 * to SearchScreen. Switching tabs calls applyCommands, which shows only the menu commands for that
 * tab type. Both lists page through shared vectors in GameApp.userInfo. The page position, item
 * height and end flag are set from outside through the setters, and are read by the "more"
 * commands, by scrollTo and by the drag handlers to either request the next page or scroll to one
 * already loaded. The Yahoo login form is borrowed from ChatLoginScreen as this screen's popup,
 * and onResume acts on whichever of its widgets has focus.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.ContactEntry;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ListProvider;
import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerListItem;
import vn.com.garvador.bigone.SearchScreen;

public final class ContactListScreen
      extends BaseScreen
      implements ContactListener, ListProvider {

   /**
    * One shared screen; clearInstance empties the shared vectors before dropping it, so the next
    * getInstance starts with no loaded pages.
    */
   private static ContactListScreen instance = null;
   private TabPanel tabs;
   private ScrollList2 contactList;
   private ScrollList2 yahooList;
   private MenuList commandMenu;
   private InputPage selectMenu;

   /**
    * -1 means no contact page has been loaded yet; clearContacts puts it back to -1, which sends
    * the "more" command down the first-request branch.
    */
   private short listPosition = -1;
   /**
    * Multiplied by a page index in scrollTo to get the row to select, e.g. page 2 with 10 selects
    * row 20.
    */
   private short itemHeight = -1;
   private short yahooPosition = -1;
   private short yahooItemHeight = -1;
   /**
    * Nonzero stops any further contact page requests from the "more" command and the drag
    * handlers.
    */
   private byte endReached = 0;
   private byte yahooEndReached = 0;

   /**
    * Creates the screen on the first call and returns that same object on every later call.
    */
   public static ContactListScreen getInstance() {
      if (instance == null) {
         instance = new ContactListScreen();
      }
      return instance;
   }

   /**
    * Clears the second list and then the contacts; both reset their GameApp.userInfo fields as
    * well as this screen's paging state.
    */
   public static void clearInstance() {
      if (instance != null) {
         instance.clearYahooFriends();
         instance.clearContacts();
         instance = null;
      }
   }

   /**
    * Tabs take the screen height minus 20. Lists take 41 less and sit at y 22, under the tab
    * strip. The third addItem argument is the tab type that onItemSelected reads back through
    * getIndex.
    */
   public ContactListScreen() {
      this.selectMenu = null;
      this.screenId = 46;
      this.tabs = new TabPanel(this.getScreenWidth(), this.getScreenHeight() - 20, GameApp.gameCanvas);
      this.tabs.setListener(this);
      this.contactList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 41, 20, GameApp.gameCanvas);
      // Selected row height is the larger of leftMargin + 2 and 50, e.g. leftMargin 40 gives 50
      // and leftMargin 60 gives 62.
      this.contactList.setSelectedHeight(AppResources.leftMargin + 2 < 50 ? 50 : AppResources.leftMargin + 2);
      this.contactList.setPosition(0, 22);
      this.tabs.addItem("Sổ liên hệ", this.contactList, 2);
      // Without this tab yahooList stays null; the drag handlers and clearYahooFriends check for
      // null before using it.
      if (GameApp.frameCounter == 1) {
         this.yahooList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 41, 20, GameApp.gameCanvas);
         this.yahooList.setSelectedHeight(30);
         this.yahooList.setPosition(0, 22);
         this.tabs.addItem("Bạn bè yahoo", this.yahooList, 3);
      }

      // The search tab is an empty form; selecting it opens SearchScreen and jumps back to tab 0
      // (see onItemSelected).
      this.tabs.addItem("Tìm bạn chat", new Form2(0, 0, null), 4);
      // The ids passed here are the ones matched in onMenuItem; applyCommands later turns each
      // group on or off with setItemChecked.
      this.commandMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
      this.commandMenu.addItem(1, "Cập nhật danh sách", false);
      this.commandMenu.addItem(2, "Xem thêm", false);
      this.commandMenu.addItem(19, "Xóa liên hệ", false);
      this.commandMenu.addItem(5, "Tìm kiếm", false);
      this.commandMenu.addItem(7, "Xem thêm", false);
      this.commandMenu.addItem(6, "Cập nhật danh sách", false);
      this.commandMenu.addItem(15, "Đăng nhập yahoo", false);
      this.commandMenu.addItem(16, "Thoát yahoo", false);
      this.menu = this.commandMenu;
      this.menu.layout();
      new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
      // Filled by PlayerListItem.buildMenu and shown as listBox when a contact is selected;
      // updateMenuItems adapts it to that contact first.
      this.selectMenu = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
      PlayerListItem.buildMenu(this.selectMenu);
      PlayerListItem.addTitleBar(this);
      // The login form is shared with ChatLoginScreen, so resetState points its owner back at this
      // screen.
      this.popup = ChatLoginScreen.getInstance().getLoginForm();
      this.setHandler(this.tabs);
   }

   /**
    * Restores the menu commands for the current tab before the base reset, then takes ownership of
    * the shared popup again.
    */
   public void resetState() {
      this.applyCommands(this.tabs.getSelectedItemIndex());
      super.resetState();
      this.popup.setOwner(this);
   }

   public void onEnter() {
   }

   /**
    * Later calls draw on top, so the popup and the soft keys always end up above the tabs and the
    * lists.
    */
   public void paintContent(Graphics g) {
      this.paintBackgroundCentered(g);
      this.tabs.paint(g);
      this.paintDialog(g);
      this.paintList(g);
      this.paintEditor(g);
      this.paintMenu(g);
      this.paintActiveOverlay(g);
      this.paintPopup(g);
      this.paintSoftKeys(g);
   }

   /**
    * The type picks the target list: 2 is the contacts and 3 is the second list. Each list is laid
    * out again after its items are replaced.
    */
   public void setItems(Vector items, int type) {
      switch (type) {
         case 1:
            ((ScrollList2) null).setItems(items);
            ((ScrollList2) null).layout();
            break;
         case 2:
            this.contactList.setItems(items);
            this.contactList.layout();
            break;
         case 3:
            this.yahooList.setItems(items);
            this.yahooList.layout();
      }

   }

   /**
    * On the contact tab, opens the option list for the selected entry. On the second-list tab,
    * opens a chat room entry for the selected friend and pushes this screen so the chat screen can
    * return here.
    */
   public void onSelect() {
      int tabIndex = this.tabs.getSelectedItemIndex();
      ChatScreen chatScreen = ChatScreen.getInstance();
      ChatScreen chatRoom = chatScreen;
      switch (tabIndex) {
         case 1:
            ContactEntry item = (ContactEntry) ((ScrollList2) null).getSelectedItem();
            if (item.id == GameApp.userInfo.id) {
               chatRoom.getRoomList().selectEntry(3);
            } else {
               if (item.mainline != null) {
                  chatRoom.addImageItem(1, item.id, item.name, item.status, item.mainline);
               } else {
                  chatRoom.addItem(1, item.id, item.name, item.status, item.mailThumbnailId);
               }
               chatRoom.getRoomList().selectEntry(1, item.id);
            }

            chatRoom.pushScreen(this);
            GameApp.changeScreen(chatRoom, 1);
            break;
         case 2:
            ContactEntry ce = (ContactEntry) this.contactList.getSelectedItem();
            PlayerListItem.updateMenuItems(this.selectMenu, ce);
            this.listBox = this.selectMenu;
            this.listOpen = true;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
            break;
         case 3:
            EmotionImages yl = (EmotionImages) this.yahooList.getSelectedItem();
            String title = yl.getName();
            // Any status other than "OFFLINE" counts as online (1).
            int status = yl.getStatus().equals("OFFLINE") ? 0 : 1;
            // The room key is the hash of the name, so selecting the same friend again finds the
            // same entry through selectEntry.
            chatRoom.addItem(5, title.hashCode(), title, status, -1);
            chatRoom.getRoomList().selectEntry(5, title.hashCode());
            chatRoom.pushScreen(this);
            GameApp.changeScreen(chatRoom, 1);
         case 4:
      }

   }

   /**
    * The menu is closed first; the repaint timer reset at the end runs for every id.
    */
   public void onMenuItem(int itemId) {
      this.menuOpen = false;
      switch (itemId) {
         case 1:
            // Refresh discards every loaded contact and asks for page 0 again.
            this.clearContacts();
            GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(0)});
            break;
         case 2:
            // With an empty list the paging state goes back to -1, so the branch below requests
            // the first page.
            if (this.contactList.getItems().isEmpty()) {
               this.clearContacts();
            }

            // Trace: with listPosition 2 and contactPage 2, 3 > 2 requests page 3, or scrolls back
            // to the top once the end is reached. With listPosition 0 and contactPage 2, it only
            // scrolls to page 1, which is already loaded.
            if (this.listPosition + 1 > GameApp.userInfo.contactPage && this.listPosition != -1) {
               if (this.endReached == 0) {
                  GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(this.listPosition + 1)});
               } else {
                  this.scrollTo((short) 0);
               }
            } else if (this.listPosition == -1) {
               GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(-1)});
            } else {
               this.scrollTo((short) (this.listPosition + 1));
            }
            break;
         case 4:
            ContactEntry item = (ContactEntry) this.contactList.getItems().elementAt(this.contactList.getSelectedIndex());
            PlayerListItem.updateMenuItems(this.selectMenu, item);
            this.listBox = this.selectMenu;
            this.listOpen = true;
            this.refreshSoftKeys();
            break;
         case 5:
            SearchScreen searchScreen = SearchScreen.getInstance();
            searchScreen.pushScreen(this);
            GameApp.changeScreen(searchScreen, 1);
            // Tab 0 is selected after the switch, so the screen comes back on the first tab rather
            // than the search tab.
            this.tabs.setSelectedIndex(0);
            break;
         case 6:
            // Clears the second list, which also drops yahooMode to 0, before requesting with
            // arguments 5 and 0.
            this.clearYahooFriends();
            GameApp.startScreenWithArgs(this, 3585, true, new Object[]{new Short((short) 5), new Integer(0)});
            break;
         case 7:
            // Same paging rule as the contact "more" command, using yahooPosition and
            // yahooPageIndex; each request passes 3 and the page number.
            if (this.yahooPosition + 1 > GameApp.userInfo.yahooPageIndex && this.yahooPosition != -1) {
               if (this.yahooEndReached == 0) {
                  GameApp.startScreenWithArgs(this, 3585, true, new Object[]{new Short((short) 3), new Integer(this.yahooPosition + 1)});
               } else {
                  this.scrollTo((short) 0);
               }
            } else if (this.yahooPosition == -1) {
               GameApp.startScreenWithArgs(this, 3585, true, new Object[]{new Short((short) 3), new Integer(this.yahooPosition)});
            } else {
               this.scrollTo((short) (this.yahooPosition + 1));
            }
            break;
         case 15:
            this.popup.openPopup();
            break;
         case 16:
            GameApp.startScreenWithArgs(this, 3585, true, new Object[]{new Short((short) 2)});
            break;
         case 19:
            this.menuOpen = false;
            ContactEntry ce = (ContactEntry) this.contactList.getSelectedItem();
            // Sends the selected contact's id to screen 31.
            GameApp.startScreenWithArgs(this, 31, true, new Object[]{new Integer(ce.id)});
      }

      GameApp.resetRepaintTimer();
   }

   /**
    * The dialog mode set when the text box was opened decides the action: mode1 transfers money,
    * mode2 joins the player's table via screen 12, mode3 sends a message.
    */
   public void onTextSubmit(String text) {
      // The entry is looked up by selected index in the contact list, whatever tab is showing.
      ContactEntry ce = (ContactEntry) this.contactList.getItems().elementAt(this.contactList.getSelectedIndex());
      if (dialogId == MessageBox.mode1) {
         PlayerListItem.transferMoney(this, ce, text);
      } else if (dialogId == MessageBox.mode2) {
         GameBoardScreen.friendIndex = -1;
         // Arguments are the contact id, the typed text and the entry's playerId, in that order.
         GameApp.startScreenWithArgs(this, 12, false, new Object[]{new Integer(ce.id), text, new Byte(ce.playerId)});
      } else if (dialogId == MessageBox.mode3) {
         PlayerListItem.sendMessage(this, ce, text);
      }

   }

   /**
    * Empties the shared contact vector before nulling it, then relayouts so the list drops its
    * rows; a null contactItems later triggers a reload in onItemSelected.
    */
   private void clearContacts() {
      // Any exception, such as a null GameApp.userInfo, is caught and printed, so clearing never
      // throws to the caller.
      try {
      if (GameApp.userInfo.contacts != null && !GameApp.userInfo.contacts.isEmpty()) {
          GameApp.userInfo.contacts.removeAllElements();
      }

      if (this.contactList != null) {
          this.contactList.layout();
      }

      GameApp.userInfo.contacts = null;
		// The -1 values mark the totals and page as unknown until a new page arrives.
		GameApp.userInfo.contactPage = -1;
		GameApp.userInfo.contactTotal = -1;
      this.endReached = 0;
      this.listPosition = -1;
      this.itemHeight = -1;
      } catch (Exception e) {
          e.printStackTrace();
      }
   }

   public void clearYahooFriends() {
      try {
      // yahooMode is set to 0 first, so the applyCommands(3) at the end shows only the login
      // command.
      GameApp.userInfo.yahooMode = 0;
      if (GameApp.userInfo.yahooContacts != null && !GameApp.userInfo.yahooContacts.isEmpty()) {
          GameApp.userInfo.yahooContacts.removeAllElements();
      }

      if (this.yahooList != null) {
          this.yahooList.layout();
      }

      GameApp.userInfo.yahooContacts = null;
		GameApp.userInfo.yahooPageIndex = -1;
		GameApp.userInfo.yahooTotal = -1;
		this.yahooEndReached = 0;
      this.yahooPosition = -1;
      this.yahooItemHeight = -1;
      this.applyCommands(3);
      } catch (Exception e) {
          e.printStackTrace();
      }
   }

   /**
    * index is the option picked in selectMenu; it is applied to the selected contact before the
    * list closes and the soft keys are rebuilt.
    */
   public void onListSelect(int index) {
      ContactEntry ce = (ContactEntry) this.contactList.getItems().elementAt(this.contactList.getSelectedIndex());
      PlayerListItem.handleMenuAction(this, index, ce);
      this.listOpen = false;
      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
   }

   /**
    * Opens the avatar screen for the contact at the selected index.
    */
   public void updateTitleScroll() {
      ContactEntry ce = (ContactEntry) this.contactList.getItems().elementAt(this.contactList.getSelectedIndex());
      PlayerListItem.openAvatarScreen(ce.id);
   }

   /**
    * When an overlay is open, its soft keys win; otherwise both list tabs get the same three
    * labels and the search tab gets none.
    */
   public void refreshSoftKeys() {
      if (this.hasActiveOverlay()) {
         super.refreshSoftKeys();
      } else {
         int index = this.tabs.getSelectedItemIndex();
         switch (index) {
            case 2:
            case 3:
               this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
            case 4:
         }
         GameApp.resetRepaintTimer();
      }
   }

   /**
    * child is a page index. Zero or less selects row 0 without smooth scrolling; a positive page
    * selects child * itemHeight cast to short, e.g. 3 * 10 = row 30, with scrolling. The page is
    * stored either way.
    */
   private void scrollTo(short child) {
      int tabIndex = this.tabs.getSelectedItemIndex();
      switch (tabIndex) {
         case 2:
            if (child <= 0) {
               this.listPosition = child;
               this.contactList.setSelectedIndex(0);
               this.contactList.scrollToSelected(false);
            } else {
               this.listPosition = child;
               int index = child * this.itemHeight;
               this.contactList.setSelectedIndex((short) index);
               this.contactList.scrollToSelected(true);
            }
            break;
         case 3:
            if (child <= 0) {
               this.yahooPosition = child;
               this.yahooList.setSelectedIndex(0);
               this.yahooList.scrollToSelected(false);
            } else {
               this.yahooPosition = child;
               int index = child * this.yahooItemHeight;
               this.yahooList.setSelectedIndex((short) index);
               this.yahooList.scrollToSelected(true);
            }

         case 4:
      }

   }

   /**
    * In yahooMode 1, logout, more and refresh follow enabled and login is hidden. Otherwise login
    * follows enabled and those three are hidden.
    */
   private void setContactCommands(boolean enabled) {
      if (GameApp.userInfo.yahooMode == 1) {
         this.commandMenu.setItemChecked(16, enabled);
         this.commandMenu.setItemChecked(7, enabled);
         this.commandMenu.setItemChecked(6, enabled);
         this.commandMenu.setItemChecked(15, false);
      } else {
         this.commandMenu.setItemChecked(15, enabled);
         this.commandMenu.setItemChecked(8, false);
         this.commandMenu.setItemChecked(9, false);
         this.commandMenu.setItemChecked(7, false);
         this.commandMenu.setItemChecked(6, false);
         this.commandMenu.setItemChecked(16, false);
      }
   }

   /**
    * Turns on or off all the contact tab commands together.
    */
   private void setListCommands(boolean enabled) {
      this.commandMenu.setItemChecked(2, enabled);
      this.commandMenu.setItemChecked(5, enabled);
      this.commandMenu.setItemChecked(1, enabled);
      this.commandMenu.setItemChecked(19, enabled);
      this.commandMenu.setItemChecked(4, enabled);
   }

   /**
    * Types 1 and 2 show the contact commands and hide the second-list ones; type 3 does the
    * reverse. Any other type leaves the items as they are. The menu is laid out again in every
    * case.
    */
   public void applyCommands(int type) {
      switch (type) {
         case 1:
         case 2:
            this.setListCommands(true);
            this.setContactCommands(false);
            break;
         case 3:
            this.setContactCommands(true);
            this.setListCommands(false);
      }

      this.menu.layout();
   }

   /**
    * newTab is a position in the tab panel; the type stored with that tab decides what happens.
    */
   public void onItemSelected(int newTab) {
      ListEntry list = this.tabs.getItem(newTab);
      int tabType = list.getIndex();
      this.applyCommands(tabType);
      switch (tabType) {
         case 2:                    // contacts
            // Contacts are fetched only when the shared vector is null, i.e. on first use or after
            // clearContacts.
            if (GameApp.userInfo.contacts == null) {
               GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(0)});
            }
            break;
         case 3:                    // yahoo
            // Opens the login form unless the second list is already logged in (yahooMode 1).
            if (GameApp.userInfo.yahooMode != 1) {
               this.popup.openPopup();
               GameApp.resetRepaintTimer();
            }
            break;
         case 4:                    // search
            SearchScreen searchScreen = SearchScreen.getInstance();
            searchScreen.pushScreen(this);
            GameApp.changeScreen(searchScreen, 1);
            this.tabs.setSelectedIndex(0);
            return;
      }

   }

   /**
    * Acts on the popup widget that has focus. A text field opens a MessageBox editor tagged 34.
    * "OK" checks the two fields. "Hủy" only clears the inputs.
    */
   protected void onResume() {
      Widget target = this.popup.getFocused();
      if (target instanceof MultiTapTextField) {
         MultiTapTextField edit = (MultiTapTextField) this.popup.getFocused();
         MessageBox box = new MessageBox(this, edit, 34);
         GameApp.showDisplayable(box);
      } else if (target.getTag().equals("OK")) {
         boolean close = true;
         String yahooId = ((MultiTapTextField) this.popup.findWidgetByTag("YahooID")).getInputText().trim();
         String pass = ((MultiTapTextField) this.popup.findWidgetByTag("Pass")).getInputText().trim();
         String text = "";
         // The nick is checked before the password, so with both empty only the nick message is
         // shown.
         if (yahooId != null && !yahooId.trim().equals("")) {
            if (pass != null && !pass.trim().equals("")) {
               close = true;
            } else {
               text = "Hãy nhập mật khẩu yahoo";
               close = false;
            }
         } else {
            text = "Hãy nhập nick yahoo";
            close = false;
         }

         if (close) {
            // Both fields are filled: the trimmed nick and password go to screen 3586 and the form
            // is cleared. On a missing field the inputs are kept and a message is shown.
            GameApp.startScreenWithArgs(this, 3586, false, new Object[]{yahooId, pass});
            this.popup.resetInputs();
         } else {
            GameApp.showPopup(-1, text, this);
         }
      } else if (target.getTag().equals("Hủy")) {
         this.popup.resetInputs();
      }

      GameApp.resetRepaintTimer();
   }

   public TabPanel getTabs() {
      return this.tabs;
   }

   /**
    * 34 is the id given to the MessageBox in onResume; that event marks the popup as open again.
    */
   public void onEvent(int eventId, Object arg1) {
      switch (eventId) {
         case 34:
            this.popupOpen = true;
         default:
      }
   }

   public ScrollList2 getYahooList() {
      return this.yahooList;
   }

   public ScrollList2 getContactList() {
      return this.contactList;
   }

   /**
    * Returns the list of the current tab, or null on the search tab.
    */
   public ScrollList2 getMenu() {
      int tabIndex = this.tabs.getSelectedItemIndex();
      switch (tabIndex) {
         case 2:
            return this.contactList;
         case 3:
            return this.yahooList;
         default:
            return null;
      }
   }

   /**
    * Builds one ContactEntry per member, each with a trailing true flag; an empty array gives an
    * empty Vector, and a null array throws NullPointerException at members.length.
    */
   public static Vector toItems(GuildMember[] members) {
      Vector result = new Vector();
      if (members.length != 0) {
         for (int i = 0; i < members.length; ++i) {
            result.addElement(new ContactEntry(members[i].guildId, members[i].name, members[i].role, members[i].level, members[i].status, members[i].contribution, members[i].joinTime, members[i].nickname, members[i].online, members[i].flag, true));
         }
      }

      return result;
   }

   /**
    * A new empty Vector on each call.
    */
   public Vector getItems() {
      return new Vector();
   }

   /**
    * This setter and the next two store contact paging state; scrollTo, the "more" command and the
    * drag handlers read it.
    */
   public void setListPosition(short listPosition) {
      this.listPosition = listPosition;
   }

   public void setItemHeight(short itemHeight) {
      this.itemHeight = itemHeight;
   }

   public void setEndReached(byte endReached) {
      this.endReached = endReached;
   }

   /**
    * After the base drag handling, each list that is dragging and has not reached its end requests
    * its next page. The drag is then cancelled right after the request. The two lists are checked
    * independently.
    */
   public void onPointerDragged(int x, int y) {
      super.onPointerDragged(x, y);
      if (this.contactList != null && this.contactList.isDragging() && this.endReached == 0) {
         GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(this.listPosition + 1)});
         this.contactList.cancelDrag(false);
      }

      if (this.yahooList != null && this.yahooList.isDragging() && this.yahooEndReached == 0) {
         GameApp.startScreenWithArgs(this, 3585, true, new Object[]{new Short((short) 3), new Integer(this.yahooPosition + 1)});
         this.yahooList.cancelDrag(false);
      }

   }

   /**
    * Applies the same next-page check as onPointerDragged, here after a command is handled.
    */
   public void handleCommand(int id) {
      super.handleCommand(id);
      if (this.contactList != null && this.contactList.isDragging() && this.endReached == 0) {
         GameApp.startScreenWithArgs(this, 27, true, new Object[]{new Integer(this.listPosition + 1)});
         this.contactList.cancelDrag(false);
      }

      if (this.yahooList != null && this.yahooList.isDragging() && this.yahooEndReached == 0) {
         GameApp.startScreenWithArgs(this, 3585, true, new Object[]{new Short((short) 3), new Integer(this.yahooPosition + 1)});
         this.yahooList.cancelDrag(false);
      }

   }

   /**
    * This setter and the next two store the second list's paging state, the counterpart of the
    * contact setters.
    */
   public void setYahooEndReached(byte yahooEndReached) {
      this.yahooEndReached = yahooEndReached;
   }

   public void setYahooPosition(short yahooPosition) {
      this.yahooPosition = yahooPosition;
   }

   public void setYahooItemHeight(short yahooItemHeight) {
      this.yahooItemHeight = yahooItemHeight;
   }
}
