/*
 * Shows player rankings in three tabs. Tab 0 lists contacts in firstList, tab 1 lists ranking
 * categories, and tab 2, disabled at first, lists the contacts of the category picked on tab 1.
 * Choosing a category stores its code and label and calls GameApp.startScreenWithArgs with code
 * 21. showRankList then names and opens tab 2 and disables tab 1, and onBackKey reverses that.
 * Menu items page, refresh or toggle the online filter through codes 21 and 22. Selecting a
 * contact opens a choice list whose actions, text dialogs and avatar view go through
 * PlayerListItem helpers.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.ContactListener;
import unnamed.InputPage;
import unnamed.MenuList;
import unnamed.ScrollList2;
import unnamed.TabPanel;

public final class OnlineListScreen extends BaseScreen implements ContactListener, ListProvider {
   private static OnlineListScreen instance;
   private TabPanel tabPanel;
   private MenuList onlineMenu;
   private MenuList rankMenu;
   /**
    * Per-contact action list: onSelect fills it for the chosen entry and shows it as the list
    * overlay.
    */
   private InputPage choiceMenu;
   /**
    * Page and filter sent with code 21; secondPage and secondShowAll play the same role for code
    * 22.
    */
   public int page;
   public boolean showAll;
   private Vector firstItems;
   private Vector secondItems;
   private ScrollList2 firstList;
   private ScrollList2 secondList;
   /**
    * Code and text of the ranking row last chosen on tab 1. The code goes with every code 21 call
    * and, negated, with menu item 8; the text becomes tab 2's name.
    */
   private short selectedType;
   private String selectedLabel;
   private Vector rankItems;
   private ScrollList2 rankList;
   public int secondPage;
   public boolean secondShowAll;

   public OnlineListScreen() {
      this.screenId = 9;
      this.tabPanel = new TabPanel(this.getScreenWidth(), this.getScreenHeight() - 20, GameApp.gameCanvas);
      this.tabPanel.setListener(this);
      this.secondItems = new Vector();
      this.secondList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 42, 20, GameApp.gameCanvas);
      // Selected rows are at least 50 px tall: a leftMargin of 40 gives 42, so 50 is used, while
      // 60 gives 62.
      this.secondList.setSelectedHeight(2 + AppResources.leftMargin < 50 ? 50 : 2 + AppResources.leftMargin);
      this.secondList.setPosition(0, 22);
      this.firstItems = new Vector();
      this.firstList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 42, 20, GameApp.gameCanvas);
      this.firstList.setSelectedHeight(2 + AppResources.leftMargin < 50 ? 50 : 2 + AppResources.leftMargin);
      this.firstList.setPosition(0, 22);
      this.rankItems = new Vector();
      this.rankList = new ScrollList2(this.getScreenWidth(), this.getScreenHeight() - 42, 30, GameApp.gameCanvas);
      this.rankList.setPosition(0, 22);
      this.tabPanel.addItem("Đại gia", this.firstList);
      this.tabPanel.addItem("Xếp hạng khác", this.rankList);
      this.tabPanel.addItem("", this.secondList);
      // Tab 2 stays disabled until showRankList enables it.
      this.tabPanel.setItemEnabled(2, false);
      this.onlineMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
      this.onlineMenu.addItem(1, "Cập nhật danh sách", false);
      this.onlineMenu.addItem(2, "Xem thêm", false);
      this.onlineMenu.addItem(8, "Tôi đang ở đâu", false);
      this.onlineMenu.addItem(3, "Hiển thị online", false);
      this.onlineMenu.addItem(4, "Tìm kiếm", false);
      this.onlineMenu.layout();
      this.rankMenu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
      this.rankMenu.addItem(5, "Cập nhật danh sách", false);
      this.rankMenu.addItem(6, "Xem thêm", false);
      this.rankMenu.addItem(9, "Tôi đang ở đâu", false);
      this.rankMenu.addItem(7, "Hiển thị online", false);
      this.rankMenu.addItem(4, "Tìm kiếm", false);
      this.rankMenu.layout();
      // The menu field follows the selected tab; onItemSelected and showRankList swap it, and tab 1
      // has no menu.
      this.menu = this.onlineMenu;
      this.choiceMenu = new InputPage("Lựa chọn", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
      PlayerListItem.buildMenu(this.choiceMenu);
      PlayerListItem.addTitleBar(this);
      this.page = 0;
      this.secondPage = 0;
      this.showAll = false;
      this.secondShowAll = false;
      this.selectTab(0);
      this.setHandler(this.tabPanel);
   }

   /**
    * Lazily creates one shared screen. Its pages, filters and selected category persist across
    * visits until clearInstance drops it.
    */
   public static OnlineListScreen getInstance() {
      if (instance == null) {
         instance = new OnlineListScreen();
      }

      return instance;
   }

   public static void clearInstance() {
      instance = null;
   }

   @Override
   public void resetState() {
      // Labels are re-synced with the flags, so a reused instance shows the current filter state.
      this.onlineMenu.setItemLabel(3, this.showAll ? "Hiển thị toàn bộ" : "Hiển thị online");
      this.rankMenu.setItemLabel(7, this.secondShowAll ? "Hiển thị toàn bộ" : "Hiển thị online");
      GameApp.lastSelection = -1;
      super.resetState();
   }

   @Override
   public void paintContent(Graphics g) {
      this.paintBackgroundCentered(g);
      this.tabPanel.paint(g);
      this.paintAll(g);
      this.paintMenu(g);
      this.paintActiveOverlay(g);
      this.paintSoftKeys(g);
   }

   @Override
   public void updateTitleScroll() {
      // Opens the avatar view for the selected contact, taken from firstList on tab 0 and from
      // secondList on any other tab.
      ContactEntry selected = this.getSelectedItem();
      PlayerListItem.openAvatarScreen(selected.id);
   }

   @Override
   public ScrollList2 getMenu() {
      // Tab 0 maps to the first list and any other tab to the second, so on tab 1 these return the
      // tab 2 data.
      return this.tabPanel.getSelectedIndex() == 0 ? this.firstList : this.secondList;
   }

   @Override
   public Vector getItems() {
      return this.tabPanel.getSelectedIndex() == 0 ? this.firstItems : this.secondItems;
   }

   @Override
   public void onSelect() {
      // On tab 1 a choice restarts that category at page 0 with the filter off. On the other tabs
      // the contact's action list opens over the screen.
      if (this.tabPanel.getSelectedIndex() == 1) {
         OptionItem row = (OptionItem)this.rankList.getSelectedItem();
         this.selectedType = row.code;
         this.selectedLabel = row.text;
         this.page = 0;
         this.showAll = false;
         GameApp.startScreenWithArgs(this, 21, true, new Object[]{new Integer(this.page), new Boolean(this.showAll), new Short(this.selectedType)});
      } else {
         PlayerListItem.updateMenuItems(this.choiceMenu, this.getSelectedItem());
         this.listBox = this.choiceMenu;
         this.listOpen = true;
         // Soft keys are refreshed after listOpen is set, so they match the open list.
         this.refreshSoftKeys();
         GameApp.resetRepaintTimer();
      }
   }

   @Override
   public void onBackKey() {
      // Tab 1 is re-enabled and selected in both cases. From tab 2 the screen stays open; from tab
      // 0 or 1 it hands over to the main menu.
      this.tabPanel.setItemEnabled(1, true);
      this.tabPanel.setItemEnabled(2, false);
      if (this.tabPanel.getSelectedIndex() != 2) {
         this.tabPanel.setSelectedIndex(1);
         GameApp.changeScreen(MainMenuScreen2.getInstance(), 2);
      } else {
         this.tabPanel.setSelectedIndex(1);
      }
   }

   @Override
   public void onMenuItem(int itemId) {
      // Items 1 to 3 use code 21 with page, showAll and selectedType; items 5 to 7 use code 22
      // with secondPage and secondShowAll. "Xem thêm" asks for the next page (page 2 sends 3)
      // without changing the field, and toggling the filter restarts at page 0.
      switch(itemId) {
         case 1:
            this.menuOpen = false;
            GameApp.startScreenWithArgs(this, 21, true, new Object[]{new Integer(this.page), new Boolean(this.showAll), new Short(this.selectedType)});
            return;
         case 2:
            this.menuOpen = false;
            GameApp.startScreenWithArgs(this, 21, true, new Object[]{new Integer(this.page + 1), new Boolean(this.showAll), new Short(this.selectedType)});
            return;
         case 3:
            this.menuOpen = false;
            this.showAll = !this.showAll;
            if (this.showAll) {
               this.menu.setItemLabel(3, "Hiển thị toàn bộ");
            } else {
               this.menu.setItemLabel(3, "Hiển thị online");
            }

            GameApp.startScreenWithArgs(this, 21, true, new Object[]{new Integer(0), new Boolean(this.showAll), new Short(this.selectedType)});
            return;
         case 4:
            this.menuOpen = false;
            SearchScreen search = SearchScreen.getInstance();
            search.pushScreen(this);
            GameApp.changeScreen(search, 1);
            return;
         case 5:
            this.menuOpen = false;
            GameApp.startScreenWithArgs(this, 22, true, new Object[]{new Integer(this.secondPage), new Boolean(this.secondShowAll)});
            return;
         case 6:
            this.menuOpen = false;
            GameApp.startScreenWithArgs(this, 22, true, new Object[]{new Integer(this.secondPage + 1), new Boolean(this.secondShowAll)});
            return;
         case 7:
            this.menuOpen = false;
            this.secondShowAll = !this.secondShowAll;
            if (this.secondShowAll) {
               this.menu.setItemLabel(7, "Hiển thị toàn bộ");
            } else {
               this.menu.setItemLabel(7, "Hiển thị online");
            }

            GameApp.startScreenWithArgs(this, 22, true, new Object[]{new Integer(0), new Boolean(this.secondShowAll)});
            break;
         case 8:
            this.menuOpen = false;
            // Item 8 sends the negated category code and the user's id; item 9 sends -2 in the
            // same slot.
            GameApp.startScreenWithArgs(this, 92, true, new Object[]{new Integer(-this.selectedType), new Integer(GameApp.userInfo.id)});
            return;
         case 9:
            this.menuOpen = false;
            GameApp.startScreenWithArgs(this, 92, true, new Object[]{new Integer(-2), new Integer(GameApp.userInfo.id)});
            return;
         default:
      }
   }

   @Override
   public void onListSelect(int action) {
      super.onListSelect(action);
      // The chosen action runs on the selected contact before the list overlay is closed.
      PlayerListItem.handleMenuAction(this, action, this.getSelectedItem());
      this.listOpen = false;
      this.refreshSoftKeys();
      GameApp.resetRepaintTimer();
   }

   @Override
   public void onTextSubmit(String text) {
      // dialogId decides what the entered text is for: a money transfer, a code 12 call with the
      // contact's id, the text and playerId, or a message. Any other id is ignored.
      if (this.dialogId == MessageBox.mode1) {
         PlayerListItem.transferMoney(this, this.getSelectedItem(), text);
      } else if (this.dialogId == MessageBox.mode2) {
         GameBoardScreen.friendIndex = -1;
         ContactEntry contact = this.getSelectedItem();
         GameApp.startScreenWithArgs(this, 12, false, new Object[]{new Integer(contact.id), text, new Byte(contact.playerId)});
      } else if (this.dialogId == MessageBox.mode3) {
         PlayerListItem.sendMessage(this, this.getSelectedItem(), text);
      }
   }

   private ContactEntry getSelectedItem() {
      ContactEntry item;
      // Uses the same tab rule as getItems. Vector.elementAt throws ArrayIndexOutOfBoundsException
      // if the list's selected index lies outside the vector, for example on an empty list.
      if (this.tabPanel.getSelectedIndex() == 0) {
         item = (ContactEntry)this.firstItems.elementAt(this.firstList.getSelectedIndex());
      } else {
         item = (ContactEntry)this.secondItems.elementAt(this.secondList.getSelectedIndex());
      }

      return item;
   }

   @Override
   public void refreshSoftKeys() {
      // With an overlay open, the base class sets the keys. Otherwise tab 1 gets no left key
      // because it has no menu, and tab 2 labels the right key "Đóng".
      if (!this.hasActiveOverlay()) {
         switch(this.tabPanel.getSelectedIndex()) {
            case 0:
               this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Chọn");
               return;
            case 1:
               this.setSoftKeysWithCenter(-1, 1, 1, "", "Trở về", "Chọn");
               return;
            case 2:
               this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Đóng", "Chọn");
               return;
            default:
         }
      } else {
         super.refreshSoftKeys();
      }
   }

   public void selectTab(int tab) {
      this.tabPanel.setSelectedIndex(tab);
   }

   public int getMenuIndex() {
      return this.tabPanel.getSelectedIndex();
   }

   @Override
   public void onSoftKey(int key) {
      super.onSoftKey(key);
      this.hasActiveOverlay();
   }

   /**
    * Sets the menu for the given tab: tab 0 gets rankMenu, tab 1 none, and tab 2 onlineMenu. The
    * tab's list re-activates its selection and the menu is laid out again.
    */
   public void onItemSelected(int tab) {
      this.refreshSoftKeys();
      switch(tab) {
         case 0:
            this.menu = this.rankMenu;
            this.firstList.activateSelected();
            this.menu.layout();
            break;
         case 1:
            this.menu = null;
            break;
         case 2:
            this.menu = this.onlineMenu;
            this.secondList.activateSelected();
            this.menu.layout();
      }

      GameApp.resetRepaintTimer();
   }

   @Override
   public void onEnter() {
      // Clear the cached data of every entry in both lists.
      int count = this.secondItems.size();

      for(int index = 0; index < count; ++index) {
         ContactEntry entry = (ContactEntry)this.secondItems.elementAt(index);
         // Only the cached field is dropped; the entries stay in the lists.
         entry.mainline = null;
      }

      count = this.firstItems.size();

      for(int index = 0; index < count; ++index) {
         ContactEntry entry = (ContactEntry)this.firstItems.elementAt(index);
         entry.mainline = null;
      }

   }

   public void setPage(int value) {
      // While tab 0 is selected the value goes to secondPage; on any other tab it goes to page.
      if (this.tabPanel.getSelectedIndex() == 0) {
         this.secondPage = value;
      } else {
         this.page = value;
      }
   }

   public void setRankItems(OptionItem[] rows) {
      // Replaces the category rows in array order and moves the selection back to the first row.
      this.rankItems.removeAllElements();
      int count = rows.length;

      for(int index = 0; index < count; ++index) {
         this.rankItems.addElement(rows[index]);
      }

      this.rankList.setItems(this.rankItems);
      this.rankList.setPosition(0, 22);
      this.rankList.layout();
      this.rankList.setSelectedIndex(0);
   }

   public void showRankList() {
      // Tab 2 takes the label saved by onSelect, and tab 1 stays disabled until onBackKey.
      // onlineMenu becomes the active menu.
      this.tabPanel.setItemName(2, this.selectedLabel);
      this.tabPanel.setItemEnabled(1, false);
      this.tabPanel.setItemEnabled(2, true);
      this.tabPanel.setSelectedIndex(2);
      this.menu = this.onlineMenu;
      this.secondList.activateSelected();
      this.menu.layout();
   }
}
