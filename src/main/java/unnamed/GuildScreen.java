/*
 * Shows one page of a guild's member list, with a compose row at the top. The page number, page
 * total and rows arrive through setData. The screen then pages by sending a new request for screen
 * 118 carrying the guild id and page index. Selecting a member opens an action menu whose items
 * are enabled by comparing ids with the user's. The chosen action starts another screen or a
 * money-transfer dialog, which onTextSubmit completes. Local edits (addMember, onListClose) change
 * entries directly and re-lay the list.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.ContactEntry;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.MessageBox;
import vn.com.garvador.bigone.PlayerListItem;

public final class GuildScreen extends BaseScreen {
    private String guildName;
    private static GuildScreen instance;
    private ScrollList memberList;
    /**
     * Layout relied on by onEnter, onListClose and addMember: index 0 is always the ComposeItem
     * and every later element is a MessageRow.
     */
    private Vector entries;
    /**
     * Holds an id, not a level. onSelect compares it with the user's id to enable action items 2
     * and 5.
     */
    private int requiredLevel;
    /**
     * Current page index, zero-based. It is sent with each screen-118 request and shown one-based
     * in the title.
     */
    private int selectedIndex;
    /**
     * Used as the page total. The title shows selectedIndex+1 of this, and paging stops at this
     * minus one.
     */
    private int memberCount;
    /**
     * Member action menu, tagged with offset 102 so onListSelect can tell its selections apart.
     */
    private InputPage actionMenu;
    /**
     * Row picked in onSelect. The action handlers, onListClose and onTextSubmit read it later, so
     * they need onSelect to have run first.
     */
    private unnamed.MessageRow selectedMember;

    public GuildScreen() {
        super();
        this.screenId = 41;
        // The list starts at y 20, below the title band, and is 41 px shorter than the screen so
        // the title and soft-key areas stay clear.
        this.memberList = new ScrollList(this.getScreenWidth(), this.getScreenHeight() - 41, GameApp.gameCanvas);
        this.memberList.setPosition(0, 20);
        this.entries = new Vector();
        this.actionMenu = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        unnamed.AppResources.buildDeletePostMenu(this.actionMenu);
        this.actionMenu.setOffset(102);
        this.tag = 0;
        this.guildName = "";
        this.setHandler(this.memberList);
        // Item ids 0 to 2 are the cases handled in onMenuItem.
        this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.menu.addItem(0, "", false);
        this.menu.addItem(1, "Chuy\u1ec3n ti\u1ec1n", false);
        this.menu.addItem(2, "", false);
        this.menu.layout();
        this.dialog = new MultiTapTextField(this.getScreenWidth() - 6, 17, GameApp.boldBlackFont);
        this.dialog.setCanvas(GameApp.gameCanvas);
        this.dialog.setMaxLength(100);
    }

    public static GuildScreen getInstance() {
        if (instance == null) {
            instance = new GuildScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public final void paintContent(Graphics g) {
        int screenW = this.getScreenWidth();
        this.paintBackgroundCentered(g);
        this.memberList.paint(g);
        this.paintTitle(g);
        // Left arrow (anchor 6 = LEFT|VCENTER) only when an earlier page exists.
        if (this.selectedIndex > 0) {
            g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 6);
        }
        // Right arrow (anchor 10 = RIGHT|VCENTER) only when a later page exists. Example:
        // memberCount 3 and selectedIndex 2 hide it.
        if (this.selectedIndex != this.memberCount - 1 && this.memberCount != 0) {
            g.drawImage(ImageCache2.getInstance().getImage(36), screenW - 5, 9, 10);
        }
        this.paintAll(g);
        this.paintMenu(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    /**
     * Example: guild "A", memberCount 3, selectedIndex 0 gives "Bang:A 1/3". A count of 1 drops
     * the page part, and a count of 0 gives "Bang:A (0)".
     */
    private void updateTitle() {
        if (this.memberCount > 0) {
            if (this.memberCount == 1) {
                this.setTitle("Bang:" + this.guildName);
            } else {
                this.setTitle("Bang:" + this.guildName + " " + (this.selectedIndex + 1) + "/" + this.memberCount);
            }
        } else {
            this.setTitle("Bang:" + this.guildName + " (0)");
        }
    }

    @Override
    protected final void onSelect() {
        MessageBox msgBox;
        int selected = this.memberList.getSelectedIndex();
        ListItem5 move;
        // Row 0 is the compose row. Its getIndex picks between opening the child prompt in a
        // message box and sending the typed text.
        if (selected == 0) {
            move = (ListItem5)this.memberList.getSelectedItem();
            switch (move.getIndex()) {
                case 0: {
                    ListCallback prompt = (ListCallback)move.getChild();
                    msgBox = new MessageBox(this, prompt, MessageBox.mode18, true);
                    // The box is remembered as pending input only when the prompt is active.
                    if (prompt.isActive()) {
                        this.pendingInput = msgBox;
                    }
                    GameApp.showDisplayable(msgBox);
                    break;
                }
                case 1: {
                    ComposeItem ci = (ComposeItem)this.memberList.getSelectedItem();
                    String text = ci.getTextArea().getInputText().trim();
                    // Whitespace-only text counts as empty: a popup is shown and nothing is sent.
                    if (text.length() == 0) {
                        GameApp.showPopup(-1, "", this);
                        break;
                    }
                    // The text box is cleared before sending. Screen 119 gets the guild id and the
                    // trimmed text.
                    ci.getTextArea().onTextInput("");
                    Object[] args = new Object[]{new Integer(this.tag), text};
                    GameApp.startScreenWithArgs(this, 119, true, args);
                }
            }
        }
        if (selected > 0) {
            this.selectedMember = (unnamed.MessageRow)this.memberList.getItem(selected);
            // A row's rank field is compared with the user's id. Items 4, 6, 7 and 8 are enabled
            // only for other players' rows.
            boolean canChat = this.selectedMember.rank != GameApp.userInfo.id;
            this.actionMenu.setItemChecked(4, canChat);
            // Item 2 is enabled for the user's own row or when the user's id equals requiredLevel.
            // The non-short-circuit operators on booleans give the same result as || and &&.
            canChat = this.selectedMember.rank == GameApp.userInfo.id | this.requiredLevel == GameApp.userInfo.id;
            this.actionMenu.setItemChecked(2, canChat);
            // Item 5 needs both conditions: the row is another player's and the user's id equals
            // requiredLevel.
            canChat = this.selectedMember.rank != GameApp.userInfo.id & this.requiredLevel == GameApp.userInfo.id;
            this.actionMenu.setItemChecked(5, canChat);
            canChat = this.selectedMember.rank != GameApp.userInfo.id;
            this.actionMenu.setItemChecked(6, canChat);
            canChat = this.selectedMember.rank != GameApp.userInfo.id;
            this.actionMenu.setItemChecked(7, canChat);
            canChat = this.selectedMember.rank != GameApp.userInfo.id;
            this.actionMenu.setItemChecked(8, canChat);
            this.actionMenu.layout();
            // The action menu becomes the open list box, and its choice arrives later in
            // onListSelect.
            this.listBox = this.actionMenu;
            this.listOpen = true;
            this.refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    @Override
    public final void onEvent(int event, Object value) {
        // Every event, whatever its type or value, just clears and closes the text dialog.
        this.dialog.clear();
        this.dialogOpen = false;
    }

    @Override
    public final Object[] getStateArgs() {
        // Same shape as the screen-118 request, so restoreState can replay it to reload the same
        // guild page.
        return new Object[]{new Integer(this.tag), new Integer(this.selectedIndex), new Integer(-1)};
    }

    @Override
    public final void restoreState(Object[] state) {
        unnamed.AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this, 118, true, state);
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        // Taps in the top 20 px within 15 px of either edge hit the page arrows painted in
        // paintContent: 3 goes forward, 2 goes back.
        if (x > this.getScreenWidth() - 15 && y < 20) {
            this.moveSelection(3);
        } else if (x < 15 && y < 20) {
            this.moveSelection(2);
        }
    }

    /**
     * The rows are rebuilt as the compose row followed by members. Selection is set to mode+1 to
     * skip the compose row, so mode 0 selects the first member.
     */
    public final void setData(int guildId, String guildName, int level, int total, int current, MessageRow[] members, byte mode) {
        this.tag = guildId;
        this.guildName = guildName;
        this.requiredLevel = level;
        this.memberCount = total;
        this.selectedIndex = current;
        this.updateTitle();
        this.entries.removeAllElements();
        this.entries.addElement(new ComposeItem(0, GameApp.modeId));
        for (int i = 0; i < members.length; ++i) {
            this.entries.addElement(members[i]);
        }
        this.memberList.setItems(this.entries);
        this.memberList.layout();
        this.memberList.setSelectedIndex(mode + 1);
    }

    @Override
    public final void onListSelect(int selection) {
        super.onListSelect(selection);
        // Only selections from the member action menu (offset 102) trigger actions. Any other list
        // is just closed below.
        int menuAction = this.listBox.getOffset();
        if (menuAction == 102) {
            if (selection == 2) {
                GameApp.showPopup(43, "", this);
            } else if (selection == 3) {
                UserMenuScreen menu = UserMenuScreen.getInstance();
                menu.pushScreen(this);
                // The member's rank field is passed as the player id to screen 69, as it also is
                // for screens 61, 117 and 72.
                Object[] menuArgs = new Object[]{new Integer(this.selectedMember.rank)};
                GameApp.startScreenWithArgs(this, 69, true, menuArgs);
            } else if (selection == 4) {
                ProfileScreen prof = ProfileScreen.getInstance();
                prof.pushScreen(this);
                ProfileScreen.getInstance().tab = 1;
                Object[] profArgs = new Object[]{new Integer(this.selectedMember.rank), new Integer(0), new Byte((byte) 1), new Integer(-1)};
                GameApp.startScreenWithArgs(this, 61, true, profArgs);
            } else if (selection == 5) {
                Object[] changeRankArgs = new Object[]{new Integer(this.selectedMember.rank), new Integer(this.tag), new Byte((byte) 2)};
                GameApp.startScreenWithArgs(this, 117, true, changeRankArgs);
            } else if (selection == 6) {
                Object[] addFriendArgs = new Object[]{new Integer(GameApp.userInfo.id), new Integer(this.selectedMember.rank)};
                GameApp.startScreenWithArgs(instance, 72, true, addFriendArgs);
            } else if (selection == 7) {
                // Opens the amount dialog. onTextSubmit later sends that amount to the selected
                // member.
                this.showDialog(2, "S\u1ed1 ti\u1ec1n chuy\u1ec3n:", MessageBox.mode19);
            } else if (selection == 8) {
                Hashtable pendingData = new Hashtable();
                pendingData.put("playerid", new Integer(this.selectedMember.rank));
                pendingData.put("playerName", this.selectedMember.sender);
                // The player id and name travel to message box type 36 through its extra data.
                MessageBox dialog = new MessageBox(instance, null, 36, true);
                dialog.setExtraData(pendingData);
                GameApp.showDisplayable(dialog);
            }
        }
        // Runs for every selection, so the menu always closes and the soft keys fall back.
        this.listOpen = false;
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    @Override
    public final void onEnter() {
        // Clears the image on the compose row and the icon on every member row. It depends on the
        // entries layout that setData builds.
        ComposeItem composeItem = (ComposeItem)this.entries.elementAt(0);
        composeItem.setImage(null);
        for (int i = 1; i < this.entries.size(); ++i) {
            unnamed.MessageRow msg = (unnamed.MessageRow)this.entries.elementAt(i);
            msg.setIcon(null);
        }
    }

    @Override
    protected final void onMenuItem(int id) {
        switch (id) {
            case 0: {
                // Reloads page 0 of the current guild.
                Object[] reloadArgs = new Object[]{new Integer(this.tag), new Integer(0), new Integer(-1)};
                GameApp.startScreenWithArgs(this, 118, true, reloadArgs);
                break;
            }
            case 1: {
                // The amount entered here goes to the guild through sendTransfer in onTextSubmit.
                this.showDialog(2, "S\u1ed1 ti\u1ec1n b\u1ea1n mu\u1ed1n chuy\u1ec3n cho Bang: :", MessageBox.mode20);
                break;
            }
            case 2: {
                MainMenuScreen.getInstance().openScreen(2);
            }
        }
    }

    public final void onListClose() {
        // The request for screen 68 uses the row's id field rather than rank, together with the
        // guild id and type byte 15.
        int userId = this.selectedMember.id;
        int guildId = this.tag;
        Object[] removeArgs = new Object[]{new Integer(userId), new Integer(guildId), new Byte((byte) 15)};
        GameApp.startScreenWithArgs(this, 68, true, removeArgs);
        // The list is updated without waiting for a reply. Example: removing row 3 leaves row 2
        // selected; removing row 0 leaves row 0 selected.
        int selected = this.memberList.getSelectedIndex();
        this.entries.removeElementAt(selected);
        this.memberList.setItems(this.entries);
        this.memberList.layout();
        this.memberList.setSelectedIndex(selected > 0 ? selected - 1 : 0);
    }

    @Override
    protected final void onTextSubmit(String input) {
        // dialogId tells which amount dialog was submitted: mode20 is the guild transfer from
        // onMenuItem, and mode19 is the member transfer from onListSelect.
        if (this.dialogId == MessageBox.mode20) {
            unnamed.AppResources.sendTransfer(instance, this.tag, input, (byte)0);
        }
        if (this.dialogId == MessageBox.mode19) {
            GuildScreen screen = this;
            // The member's rank and sender become the recipient's id and name for
            // PlayerListItem.transferMoney.
            ContactEntry entry = new ContactEntry();
            entry.id = screen.selectedMember.rank;
            entry.name = screen.selectedMember.sender;
            PlayerListItem.transferMoney(this, entry, input);
        }
    }

    public final void addMember(int guildId, String data) {
        // New members are only shown when the data is for this guild and page 0 is showing.
        if (guildId == this.tag && this.selectedIndex == 0) {
            String[] parts = ByteUtils.split(data, "");
            // Expects at least five fields. A non-numeric id, rank or last field throws
            // NumberFormatException before the list is touched.
            int memberId = Integer.parseInt(parts[0]);
            int rank = Integer.parseInt(parts[1]);
            String name = parts[2];
            String status = parts[3];
            int status2 = Integer.parseInt(parts[4]);
            unnamed.MessageRow msg = new unnamed.MessageRow(memberId, rank, name, status, (short) 0, (short) 0, status2, "");
            // The new row goes right after the compose row. The last row is then dropped so the
            // page keeps the same number of rows.
            this.entries.insertElementAt(msg, 1);
            this.entries.removeElementAt(this.entries.size() - 1);
            this.memberList.setItems(this.entries);
            this.memberList.layout();
            GameApp.resetRepaintTimer();
        }
    }

    /**
     * Key 2 moves to the previous page and key 3 to the next. Out-of-range moves do nothing.
     * Otherwise the title is updated first and then the new page is requested from screen 118.
     */
    private void moveSelection(int key) {
        switch (key) {
            case 2: {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    this.updateTitle();
                    Object[] prevArgs = new Object[]{new Integer(this.tag), new Integer(this.selectedIndex), new Integer(-1)};
                    GameApp.startScreenWithArgs(this, 118, true, prevArgs);
                    break;
                }
                break;
            }
            case 3: {
                if (this.selectedIndex < this.memberCount - 1) {
                    ++this.selectedIndex;
                    this.updateTitle();
                    Object[] nextArgs = new Object[]{new Integer(this.tag), new Integer(this.selectedIndex), new Integer(-1)};
                    GameApp.startScreenWithArgs(this, 118, true, nextArgs);
                }
            }
        }
    }

    @Override
    public final void handleCommand(int commandId) {
        if (!this.hasActiveOverlay()) {
            switch (commandId) {
                case 223: 
                case 224: {
                    // commands 223/224 become page directions 2/3
                    int canHandle = commandId + 2;
                    int converted = canHandle - 223;
                    // The list gets first use of the direction. Paging happens only when the list
                    // does not consume it.
                    boolean handled = this.memberList.canHandleKey(converted);
                    if (!handled) {
                        this.moveSelection(converted);
                    }
                }
            }
        }
        // Runs for every command, including while an overlay is active.
        super.handleCommand(commandId);
    }

    @Override
    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            // With no overlay showing, the soft keys offer only "Menu".
            this.setSoftKeysWithCenter(1, 1, 1, "Menu", "", "");
        } else {
            super.refreshSoftKeys();
        }
    }
}
