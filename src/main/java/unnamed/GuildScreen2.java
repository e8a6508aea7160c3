/*
 * Shows one page of guild entries that can be filtered, sorted and searched, and acts on the
 * selected entry. Entries arrive through setData. Page, filter, sort and search changes all go
 * through sendState, which asks screen 115 for the page matching the current state. Selecting an
 * entry opens menuMain, and the sort command opens menuSort. onListSelect tells the two menus
 * apart by their offsets, 1 and 2. Text prompts share one dialog, and onTextSubmit routes each
 * answer by dialogId.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.GuildMessages;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;

public final class GuildScreen2 extends BaseScreen {
   /**
    * Single shared screen: getInstance creates it on first use, and clearInstance drops it so the
    * next call builds a fresh one.
    */
   private static GuildScreen2 instance;
   private ScrollList memberList;
   /**
    * Backs memberList: setData refills it, and onListClose removes the selected element.
    */
   private Vector items;
   /**
    * Zero-based page shown, always kept within 0 to pageCount - 1 by changePage.
    */
   private int pageIndex;
   /**
    * Total pages; 0 means there is nothing to show.
    */
   private int pageCount;
   /**
    * Filter sent to the server: 0 is a name search, 1 is all entries, 2 is the user's own guild,
    * as set by onMenuItem and onTextSubmit.
    */
   private byte mode = 1;
   private String guildName = "";
   private byte selectedTab = 0;
   /**
    * Sort direction, 1 or -1; repeating the same sort column negates it.
    */
   private byte sortOrder = 1;
   /**
    * Per-entry actions; offset 1 lets onListSelect recognise it.
    */
   private InputPage menuMain;
   /**
    * Sort column choices; offset 2 lets onListSelect recognise it.
    */
   private InputPage menuSort;

   public GuildScreen2() {
      this.screenId = 40;
      // The list starts at y = 20 and is 41 px shorter than the screen, leaving a 20 px top strip
      // for the title and page arrows that onPointerPressed also uses.
      this.memberList = new ScrollList(this.getScreenWidth(), this.getScreenHeight() - 41, GameApp.gameCanvas);
      this.memberList.setPosition(0, 20);
      this.items = new Vector();
      this.menuMain = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
      AppResources.buildGuildMenu(this.menuMain);
      this.menuMain.setOffset(1);
      this.menuSort = new InputPage("Sắp xếp theo", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
      AppResources.buildGuildInfoMenu(this.menuSort);
      this.menuSort.setOffset(2);
      this.tag = -1;
      this.setHandler(this.memberList);
      this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
      // Item ids 0 to 9 are the case values handled in onMenuItem.
      this.menu.addItem(0, "Tìm kiếm", false);
      this.menu.addItem(1, "Toàn bộ", false);
      this.menu.addItem(2, "Bang của bạn", false);
      this.menu.addItem(3, "Sắp xếp>>", false);
      this.menu.addItem(4, "Tạo mới", false);
      this.menu.addItem(5, "Giới thiệu", false);
      this.menu.addItem(6, "Cách tính level", false);
      this.menu.addItem(7, "Góp ý", false);
      this.menu.addItem(8, "Chuyển tiền", false);
      this.menu.addItem(9, "Màn hình chính", false);
      this.menu.layout();
      // A single text field, capped at 100 characters, serves every prompt opened with showDialog.
      this.dialog = new MultiTapTextField(this.getScreenWidth() - 6, 17, GameApp.blackFont);
      this.dialog.setCanvas(GameApp.gameCanvas);
      this.dialog.setMaxLength(100);
   }

   public static GuildScreen2 getInstance() {
      if (instance == null) {
         instance = new GuildScreen2();
      }

      return instance;
   }

   public static void clearInstance() {
      instance = null;
   }

   public final void paintContent(Graphics g) {
      int w = this.getScreenWidth();
      this.paintBackgroundCentered(g);
      this.memberList.paint(g);
      this.paintTitle(g);
      // The left arrow appears past the first page, and the right arrow appears before the last
      // one. With pageCount 3 and pageIndex 2, only the left arrow is drawn.
      if (this.pageIndex > 0) {
         g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
      }

      if (this.pageIndex != this.pageCount - 1 && this.pageCount != 0) {
         g.drawImage(ImageCache2.getInstance().getImage(36), w - 5, 9, 10);
      }

      this.paintAll(g);
      this.paintMenu(g);
      this.paintActiveOverlay(g);
      this.paintSoftKeys(g);
   }

   /**
    * For pageIndex 1 of 3 pages this gives "Bang hội 2/3"; a single page shows no counter, and
    * zero pages shows "(0)".
    */
   private void updateTitle() {
      if (this.pageCount > 0) {
         if (this.pageCount == 1) {
            this.setTitle("Bang hội");
         } else {
            this.setTitle("Bang hội " + (this.pageIndex + 1) + "/" + this.pageCount);
         }
      } else {
         this.setTitle("Bang hội (0)");
      }
   }

   /**
    * Does nothing on an empty list. The menu items are flagged by comparing the user's id with the
    * entry's minBet. Items 1 and 2 also depend on levelCode being 0 or 1, so at most one of them
    * is flagged. Items 3 and 7 are flagged only when the ids match.
    */
   protected final void onSelect() {
      if (this.items.size() > 0) {
         TableItem selected = (TableItem)this.memberList.getSelectedItem();
         int myId = GameApp.userInfo.id;
         this.menuMain.setItemChecked(0, true);
         this.menuMain.setItemChecked(1, myId != selected.minBet & selected.levelCode == 0);
         this.menuMain.setItemChecked(2, myId != selected.minBet & selected.levelCode == 1);
         this.menuMain.setItemChecked(3, myId == selected.minBet);
         // Item 5 depends on bit 30 of the user's flags.
         this.menuMain.setItemChecked(5, (GameApp.userInfo.flags & 1073741824) > 0);
         this.menuMain.setItemChecked(7, myId == selected.minBet);
         this.menuMain.layout();
         this.listBox = this.menuMain;
         this.listOpen = true;
         this.refreshSoftKeys();
         GameApp.resetRepaintTimer();
      }
   }

   protected final void onMenuKey() {
   }

   /**
    * Without an active overlay the screen sets its own Menu, back and select labels; otherwise the
    * base class chooses them.
    */
   public final void refreshSoftKeys() {
      if (!this.hasActiveOverlay()) {
         this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
      } else {
         super.refreshSoftKeys();
      }

   }

   /**
    * The base class handles the key first, and page keys 2 and 3 act only while no overlay is
    * open.
    */
   public final void onSoftKey(int key) {
      super.onSoftKey(key);
      if (!this.hasActiveOverlay()) {
         this.changePage(key);
      }

   }

   /**
    * Key 2 moves back and key 3 moves forward. Moves past either end are ignored, so key 2 on page
    * 0 does nothing. Each real move re-requests data through sendState.
    */
   private void changePage(int key) {
      switch(key) {
      case 2:
         if (this.pageIndex > 0) {
            --this.pageIndex;
            this.updateTitle();
            this.sendState();
         }
         break;
      case 3:
         if (this.pageIndex < this.pageCount - 1) {
            ++this.pageIndex;
            this.updateTitle();
            this.sendState();
         }
      }

   }

   /**
    * Replaces all state with a server reply and expects a non-null array. The selection resets to
    * the first row, and menu items 1 and 2 are flagged by whether the mode differs from theirs.
    */
   public final void setData(byte selectedTab, byte sortOrder, byte mode, int pageCount, int pageIndex, TableItem[] tableItems) {
      this.selectedTab = selectedTab;
      this.sortOrder = sortOrder;
      this.mode = mode;
      this.pageCount = pageCount;
      this.pageIndex = pageIndex;
      this.updateTitle();
      this.menu.setItemChecked(1, this.mode != 1);
      this.menu.setItemChecked(2, this.mode != 2);
      this.items.removeAllElements();

      for(int i = 0; i < tableItems.length; ++i) {
         this.items.addElement(tableItems[i]);
      }

      this.memberList.setItems(this.items);
      this.memberList.layout();
      this.memberList.setSelectedIndex(0);
   }

   /**
    * The offset of the open list decides which menu was used. Whatever the choice, the list is
    * closed afterwards and the soft keys are refreshed.
    */
   public final void onListSelect(int index) {
      super.onListSelect(index);
      int listType;
      if ((listType = this.listBox.getOffset()) == 1) {
         TableItem selected = (TableItem)this.memberList.getSelectedItem();
         switch(index) {
         case 0:
            GuildScreen.getInstance().pushScreen(this);
            GameApp.startScreenWithArgs(this, 118, true, new Object[]{new Integer(selected.tableId), new Integer(0), new Integer(-1)});
            break;
         case 1:
            GameApp.startScreenWithArgs(this, 117, true, new Object[]{new Integer(GameApp.userInfo.id), new Integer(selected.tableId), new Byte((byte)0)});
            // Set locally right after the 117 request with byte 0; markAsRead sends byte 1 and
            // sets it back to 0.
            selected.levelCode = 1;
            break;
         case 2:
            // Popup 48 and popup 45 below only ask for confirmation; their answers are handled
            // outside this method.
            GameApp.showPopup(48, "Bạn có đồng ý rời bang?", this);
            break;
         case 3:
            GuildFormScreen.getInstance().pushScreen(this);
            GameApp.startScreenWithArgs(this, 114, true, new Object[]{new Integer(selected.tableId)});
            break;
         case 4:
            GuildMemberScreen.getInstance().pushScreen(this);
            GameApp.startScreenWithArgs(this, 120, true, new Object[]{new Integer(selected.tableId), new Integer(0), new Byte((byte)1), ""});
            break;
         case 5:
            GameApp.showPopup(45, "Bạn có đồng ý xóa?", this);
            break;
         case 6:
            UserMenuScreen userMenu = UserMenuScreen.getInstance();
            userMenu.pushScreen(instance);
            GameApp.startScreenWithArgs(instance, 69, true, new Object[]{new Integer(selected.minBet)});
            break;
         case 7:
            // Needs a selected entry; on an empty list the menu just closes.
            if (this.items != null && this.items.size() > 0) {
               this.showDialog(0, GuildMessages.newLeaderPrompt + ":", MessageBox.mode21);
            } else {
               this.menuOpen = false;
               GameApp.resetRepaintTimer();
            }
            break;
         case 8:
            ChapterViewScreen.getInstance().pushScreen(this);
            ChapterViewScreen.getInstance().open(selected.imageId, -1, (PhotoSelection)null, (byte)1, false, (ListItem5)null, (byte)1, (byte)1, true);
         }
      } else if (listType == 2) {
         // Choosing the current sort column again flips the direction
         switch(index) {
         // Sort indices map to columns 0→3, 1→0, 2→1 and 3→2. With column 0 ascending, picking
         // index 1 gives order -1, while picking index 0 gives column 3 with order 1.
         case 0:
            if (this.selectedTab == 3) {
               this.sortOrder = (byte)(-this.sortOrder);
            } else {
               this.sortOrder = 1;
               this.selectedTab = 3;
            }
            break;
         case 1:
            if (this.selectedTab == 0) {
               this.sortOrder = (byte)(-this.sortOrder);
            } else {
               this.sortOrder = 1;
               this.selectedTab = 0;
            }
            break;
         case 2:
            if (this.selectedTab == 1) {
               this.sortOrder = (byte)(-this.sortOrder);
            } else {
               this.sortOrder = 1;
               this.selectedTab = 1;
            }
            break;
         case 3:
            if (this.selectedTab == 2) {
               this.sortOrder = (byte)(-this.sortOrder);
            } else {
               this.sortOrder = 1;
               this.selectedTab = 2;
            }
         }

         // The new sort order is requested for any index, including one that changed nothing.
         this.sendState();
      }

      this.listOpen = false;
      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
   }

   public final void onEnter() {
   }

   /**
    * Items 1 and 2 switch the filter and refetch at once. Item 0 first asks for a name, and item 3
    * opens the sort menu.
    */
   protected final void onMenuItem(int index) {
      switch(index) {
      case 0:
         this.menuOpen = false;
         this.showDialog(0, "Vui lòng nhập tên bang hội:", MessageBox.mode22);
         break;
      case 1:
         this.mode = 1;
         this.sendState();
         break;
      case 2:
         this.mode = 2;
         this.sendState();
         break;
      case 3:
         this.listBox = this.menuSort;
         this.listOpen = true;
         this.refreshSoftKeys();
         GameApp.resetRepaintTimer();
         break;
      case 4:
         // A pending mode of 1 blocks creation. Otherwise creation needs bit 14 of the user's
         // flags; without it, popup 28 offers to enable the feature.
         if (GameApp.pendingMode == 1) {
            GameApp.showPopup(-1, "Mỗi nick chỉ được phép tạo 1 bang hội", this);
         } else if ((GameApp.userInfo.flags & 16384) > 0) {
            GuildFormScreen form = GuildFormScreen.getInstance();
            form.pushScreen(this);
            // An id of -1 and empty fields open the form blank, for a new guild.
            form.populate(-1, "", "", (byte)1, "");
            GameApp.changeScreen(form, 1);
         } else {
            GameApp.showPopup(28, "Bạn chưa kích hoạt chức năng này. Bạn có muốn kích hoạt nó?", this);
         }
         break;
      case 5:
         // Both info items open screen 122, differing only in the short value: 1 for item 5 and 2
         // for item 6.
         GameApp.startScreenWithArgs(this, 122, true, new Object[]{new Short((short)1), new Integer(0), new byte[0]});
         break;
      case 6:
         GameApp.startScreenWithArgs(this, 122, true, new Object[]{new Short((short)2), new Integer(0), new byte[0]});
         break;
      case 7:
         this.showDialog(0, "Nội dung góp ý:", MessageBox.mode5);
         break;
      case 8:
         // A transfer needs a selected entry, so on an empty list the menu just closes.
         if (this.items != null && this.items.size() > 0) {
            this.showDialog(2, "Số tiền bạn muốn chuyển cho Bang: :", MessageBox.mode20);
         } else {
            this.menuOpen = false;
            GameApp.resetRepaintTimer();
         }
         break;
      case 9:
         MainMenuScreen.getInstance().openScreen(2);
      }

   }

   /**
    * Taps in the 20 px top strip within 15 px of either edge act like the page keys, matching the
    * arrows drawn in paintContent.
    */
   public final void onPointerPressed(int x, int y) {
      super.onPointerPressed(x, y);
      if (x > this.getScreenWidth() - 15 && y < 20) {
         this.changePage(3);
      } else if (x < 15 && y < 20) {
         this.changePage(2);
      }

   }

   /**
    * Each dialog id is checked on its own. A blank guild name is refused with a popup and leaves
    * mode and name unchanged.
    */
   protected final void onTextSubmit(String text) {
      if (this.dialogId == MessageBox.mode22) {
         if (text.trim().equals("")) {
            GameApp.showPopup(-1, "Vui lòng nhập tên bang hội", GameApp.currentScreen);
            return;
         }

         // Mode 0 is what keeps guildName from being cleared in sendState.
         this.mode = 0;
         this.guildName = text;
         this.sendState();
      }

      if (this.dialogId == MessageBox.mode5) {
         GameApp.startScreenWithArgs(this, 25, true, new Object[]{text});
      }

      if (this.dialogId == MessageBox.mode20) {
         TableItem selected = (TableItem)this.memberList.getSelectedItem();
         // The amount text goes out as typed, together with the selected entry's tableId.
         AppResources.sendTransfer(instance, selected.tableId, text, (byte)0);
      }

      if (this.dialogId == MessageBox.mode21) {
         TableItem selected = (TableItem)this.memberList.getSelectedItem();
         AppResources.sendNameRequest(instance, selected.tableId, text);
      }

   }

   // Requests the current page with the active filter, sort column and direction
   private void sendState() {
      // Only a name search carries the name, so switching to mode 1 or 2 drops an earlier search
      // term.
      if (this.mode != 0) {
         this.guildName = "";
      }

      GameApp.startScreenWithArgs(this, 115, true, new Object[]{new Integer(this.pageIndex), new Byte(this.selectedTab), new Byte(this.sortOrder), new Byte(this.mode), this.guildName, new Integer(-1)});
   }

   /**
    * Asks screen 123 to act on the selected entry, then removes it from the local list without
    * waiting for a reply. The selection moves up one row, so removing row 3 selects row 2 and
    * removing row 0 stays at 0.
    */
   public final void onListClose() {
      TableItem selected = (TableItem)this.memberList.getSelectedItem();
      GameApp.startScreenWithArgs(this, 123, true, new Object[]{new Integer(selected.tableId)});
      int selectedIndex = this.memberList.getSelectedIndex();
      this.items.removeElementAt(selectedIndex);
      this.memberList.setItems(this.items);
      this.memberList.layout();
      this.memberList.setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : 0);
   }

   /**
    * Undoes the local mark set by action 1 in onListSelect, sending byte 1 instead of 0.
    */
   public final void markAsRead() {
      TableItem selected = (TableItem)this.memberList.getSelectedItem();
      GameApp.startScreenWithArgs(this, 117, true, new Object[]{new Integer(GameApp.userInfo.id), new Integer(selected.tableId), new Byte((byte)1)});
      selected.levelCode = 0;
   }
}
