/*
 * Runs a four-tab screen. Tab 0 lists recharge items followed by recipe entries, tab 1 lists
 * units, tab 2 lists party members, and tab 3 is an icon strip of player slots under a text
 * header. setData fills every tab and builds one PopupForm per recipe, so it must run before any
 * selection handler indexes into the entry vectors. onSelect and onMenuKey dispatch on the current
 * tab. The command menu (list offset 1) and batch menu (offset 2) come back through onListSelect,
 * which routes on that offset. onResume checks a recipe popup's fields and sends them, and
 * onUpdate animates the tab-3 detail text sideways.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AppResources;
import unnamed.ByteUtils;
import unnamed.ChapterViewScreen;
import unnamed.CharMetrics;
import unnamed.CheckBox;
import unnamed.ContactListener;
import unnamed.LabelledValue;
import unnamed.ListBox;
import unnamed.Listener;
import unnamed.MultiTapTextField;
import unnamed.InputPage;
import unnamed.ScrollList2;
import unnamed.ServerEntry;
import unnamed.TabPanel;
import unnamed.TextLabel;
import unnamed.Widget;

public final class MenuScreen extends BaseScreen implements ContactListener, Listener
{
    /**
     * Single shared instance, built lazily by getInstance and dropped by clearInstance.
     */
    private static MenuScreen instance;
    /**
     * The order of addItem calls in the constructor fixes the tab indices 0 to 3 that every switch
     * on getSelectedIndex uses.
     */
    private TabPanel form;
    private ScrollList2 itemList;
    private ScrollList2 unitList;
    private ScrollList2 partyList;
    private ListBox iconStrip;
    /**
     * Plain items first, then one type-1 entry per recipe whose id is that recipe's index in
     * recipeDefs and in screens.
     */
    private Vector itemEntries;
    private Vector recipeDefs;    // detail data for recipe pop-up screens
    private Vector unitEntries;
    private Vector partyEntries;
    private Vector slotEntries;
    private String itemName = "";
    private String description = "";
    private String detailText = "";

    /**
     * Chosen from a bit of GameApp.userInfo.flags for the current slot; while it is non-empty, tab
     * 3 hides the centre soft key and onSelect ignores the slot.
     */
    private String statusText = "";
    /**
     * -1 means no value has been set through setSelectedIndex; setOnCancel puts it back to -1.
     */
    private int selectedIndex;
    private boolean cancelled;
    /**
     * Its items have ids 1 and 2, which arrive as index in onListSelect when listBox offset is 1.
     */
    private InputPage commandMenu;
    /**
     * Offset 2 lets onListSelect tell this list apart from commandMenu.
     */
    private InputPage batchMenu;
    /**
     * One PopupForm per recipe, kept in the same order as recipeDefs.
     */
    private Vector screens;
    /**
     * Milliseconds accumulated by onUpdate, wrapped back to 0 each time it reaches 1000.
     */
    private int elapsed;
    /**
     * Pixel shift of the detail text, 0 or negative; render adds it to the text's x.
     */
    private int scrollX;
    private int pauseTimer;
    private int waitTimer;
    private int textWidth;
    /**
     * Last third-of-a-second step seen by onUpdate; the text moves only when the step changes.
     */
    private int animFrame;
    private boolean pausing;
    private boolean returning;
    private boolean scrolling;

    public MenuScreen()
    {
        screenId = 13;
        // The three lists and the strip are children of this panel and share the GameApp canvas.
        form = new TabPanel(getScreenWidth(), getScreenHeight() - 20, GameApp.gameCanvas);
        form.setListener(this);
        // The lists start at y=22 and are 42 px shorter than the screen; they differ only in row
        // height.
        itemList = new ScrollList2(getScreenWidth(), getScreenHeight() - 42, 26, GameApp.gameCanvas);
        itemList.setPosition(0, 22);
        form.addItem("", itemList);
        unitList = new ScrollList2(getScreenWidth(), getScreenHeight() - 42, AppResources.iconSize + 2, GameApp.gameCanvas);
        unitList.setPosition(0, 22);
        form.addItem("", unitList);
        partyList = new ScrollList2(getScreenWidth(), getScreenHeight() - 42, AppResources.leftMargin + 2, GameApp.gameCanvas);
        partyList.setPosition(0, 22);
        form.addItem("", partyList);
        // Placed at y=75, just below the separator line that render draws at y=73.
        iconStrip = new ListBox(getScreenWidth(), getScreenHeight() - 95, 42, 42, GameApp.gameCanvas);
        iconStrip.disableNav(true);
        iconStrip.setPosition(0, 75);
        iconStrip.setListener(this);
        form.addItem("", iconStrip);
        itemEntries = new Vector();
        recipeDefs = new Vector();
        unitEntries = new Vector();
        partyEntries = new Vector();
        slotEntries = new Vector();
        selectedIndex = -1;
        cancelled = false;
        // Both menu items get the same image 41; layout is called after the items are added.
        this.commandMenu = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        this.commandMenu.setOffset(1);
        this.commandMenu.addItem(1, "", ImageCache2.getInstance().getImage(41), false);
        this.commandMenu.addItem(2, "", ImageCache2.getInstance().getImage(41), false);
        this.commandMenu.layout();
        this.batchMenu = new InputPage("", GameApp.whiteFont, 131, 5, GameApp.gameCanvas);
        this.batchMenu.setOffset(2);
        // Text input used by showDialog with MessageBox.mode7; the entered text comes back through
        // onTextSubmit, capped at 100 characters.
        this.dialog = new MultiTapTextField(getScreenWidth() - 6, 17, GameApp.blackFont);
        this.dialog.setCanvas(GameApp.gameCanvas);
        this.dialog.setMaxLength(100);
        this.screens = new Vector();
        // The tab panel handles input for the screen.
        setHandler(this.form);
    }

    public static MenuScreen getInstance()
    {
        if (instance == null)
            instance = new MenuScreen();
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    public final void paintContent(Graphics g)
    {
        // Later calls draw over earlier ones, so soft keys end up above the popup, overlays and
        // tabs.
        paintBackgroundCentered(g);
        this.form.paint(g);
        paintAll(g);
        paintActiveOverlay(g);
        paintPopup(g);
        paintSoftKeys(g);
    }

    public final void onSelect()
    {
        switch (form.getSelectedIndex())
        {
            case 0:
                int index = itemList.getSelectedIndex();
                if (index != -1)
                {
                    switch (((RechargeItem) itemEntries.elementAt(index)).getType())
                    {
                        case 0:
                        {
                            // The title must contain a space. The part before the first space
                            // becomes the number, and the rest plus the user's name becomes the
                            // message, e.g. "1234 TOP UP" sends "TOP UP" followed by the name to
                            // "1234".
                            String name = ((RechargeItem) itemEntries.elementAt(index)).getTitle();
                            index = name.indexOf(" ");
                            String msg = name.substring(index).trim() + " " + GameApp.userInfo.name;
                            String number = name.substring(0, index).trim();
                            new SmsSender(number, msg, this, "", "", true).sendAsync();
                        }
                        break;
                        case 1:
                        {
                            // For recipe entries the id is the recipe index set up in setData, so
                            // it selects the matching PopupForm.
                            int recipeIndex = ((RechargeItem) itemEntries.elementAt(index)).getId();
                            this.popup = (PopupForm)this.screens.elementAt(recipeIndex);
                            this.popup.openPopup();
                            this.popup.setScrollRange(2);
                            popup.focusFirst();
                            GameApp.resetRepaintTimer();
                            break;
                        }
                    }
                }
                break;
            case 1:
                if (unitList.getSelectedIndex() != -1)
                {
                    commandMenu.setItemText(1, selectedIndex == -1 ? "" : "");
                    // Makes the command menu the open list of the base screen; the choice returns
                    // through onListSelect.
                    listBox = commandMenu;
                    listOpen = true;
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
                break;
            case 2:
                int i = partyList.getSelectedIndex();
                if (i != -1)
                {
                    commandMenu.setItemText(1, "");
                    listBox = commandMenu;
                    listOpen = true;
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                }
                break;
            case 3:
                int slotIndex = iconStrip.getSelectedIndex();
                // Slots can only be opened while statusText is empty, matching the centre soft key
                // that refreshSoftKeys shows.
                if (slotIndex != -1 && statusText.length() == 0)
                {
                    PlayerListItem slot = (PlayerListItem)slotEntries.elementAt(slotIndex);
                    GameApp.showPopup(29, "", this).setArgs(new Object[]
                    {
                        new Integer(slot.getPlayerId())
                    });
                }
                break;
        }
    }

    public final void onMenuKey()
    {
        switch (this.form.getSelectedIndex())
        {
            case 0:
                if (this.itemList.getSelectedIndex() == -1)
                    break;
                // Builds a (type, id) pair for screen 106: type 0 sends the item's own id, type 1
                // sends the recipe's code, and any other type sends 0.
                byte type = (byte) ((RechargeItem) itemEntries.elementAt(this.itemList.getSelectedIndex())).getType();
                short id = 0;
                if (type == 0)
                    id = (short)(((RechargeItem) itemEntries.elementAt(this.itemList.getSelectedIndex())).getId());
                else if (type == 1)
                {
                    int recipeIndex = ((RechargeItem) itemEntries.elementAt(this.itemList.getSelectedIndex())).getId();
                    id = ((ServerEntry) this.recipeDefs.elementAt(recipeIndex)).code;
                }
                GameApp.startScreenWithArgs(this, 106, true, new Object[]{new Byte(type), new Short(id)});
                break;
            case 1:
                // Tabs 1 and 2 open the same screen 91, told apart by the argument 1 or 2; tab 3
                // does nothing.
                GameApp.startScreenWithArgs(this, 91, true, new Object[]{new Integer(1)});
                break;
            case 2:
                GameApp.startScreenWithArgs(this, 91, true, new Object[]{new Integer(2)});
                break;
        }
    }

    public final void onListSelect(int index)
    {
        super.onListSelect(index);
        // Offset 1 means the command menu was open, and index is the chosen item id, 1 or 2.
        if (listBox.getOffset() == 1)
        {
            switch (this.form.getSelectedIndex())
            {
                case 1:
                    int i = this.unitList.getSelectedIndex();
                    if (index == 1)
                    {
                        // With no selectedIndex, screen 23 opens at once with a third argument;
                        // otherwise the text dialog asks first and onTextSubmit opens screen 23
                        // with the entered text.
                        if (this.selectedIndex == -1)
                            GameApp.startScreenWithArgs(this, 23, true, new Object[]
                        {
                            new Integer((((ImageLabelItem)unitEntries.elementAt(i)).getId())),
                            new Integer(this.selectedIndex),
                            ""
                        });
                        else
                            showDialog(0, "", MessageBox.mode7);
                    }
                    else if (index == 2)
                    {
                        // Pushing this screen first lets the chapter view return here.
                        ChapterViewScreen.getInstance().pushScreen(this);
                        ChapterViewScreen.getInstance().open(((ImageLabelItem)unitEntries.elementAt(i)).getId(), -1, null, (byte)0, false, null, (byte)0, (byte)1, true);
                    }
                    break;
                case 2:
                    int j = this.partyList.getSelectedIndex();
                    if (index == 1)
                        GameApp.startScreenWithArgs(this, 24, true, new Object[]
                    {
                        new Integer((((IconListItem)partyEntries.elementAt(j)).getId())),
                        new Integer(-1),
                        new Boolean(this.cancelled)
                    });
                    else if (index == 2)
                    {
                        int id = ((IconListItem)partyEntries.elementAt(j)).getId();
                        // Members whose id equals GameApp.modeId are not opened in the chapter
                        // view.
                        if (id != GameApp.modeId)
                        {
                            ChapterViewScreen.getInstance().pushScreen(this);
                            ChapterViewScreen.getInstance().open(id, -1, null, (byte)0, false, null, (byte)0, (byte)1, true);
                        }
                    }
            }
        }
        else if (listBox.getOffset() == 2)
        {
            // Batch menu choices pass the chosen item id, a count from setBatch, to screen 91, but
            // only on tabs 1 and 2.
            int tab = form.getSelectedIndex();
            if (tab == 1 || tab == 2)
                GameApp.startScreenWithArgs(this, 91, true, new Object[]
            {
                new Integer(index)
            });
        }
        // Whatever was chosen, the list closes and the soft keys follow the tab again.
        this.listOpen = false;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    protected final void onResume()
    {
        // Reads the focused widget of the open recipe popup, so this.popup must already be set by
        // onSelect.
        Widget widget = this.popup.getFocused();
        if (widget instanceof MultiTapTextField)
        {
            MultiTapTextField inputField;
            inputField = (MultiTapTextField)this.popup.getFocused();
            // Edits the field in a MessageBox; its mode8 event reaches onEvent, which reopens the
            // popup.
            GameApp.showDisplayable(new MessageBox(this, inputField, MessageBox.mode8));
        }
        else if (widget.getTag().equals(""))
        {
            // The popup's index, set in setData, maps it back to its recipe.
            int recipeIndex = popup.getIndex();
            ServerEntry recipe = (ServerEntry) recipeDefs.elementAt(recipeIndex);
            String[] fields = ByteUtils.split(recipe.text, "");
            String[] patterns = ByteUtils.split(recipe.url, "");
            String[] values = new String[fields.length];
            boolean isValid = true;
            // Fields are checked in order and the first failure shows a popup naming that field
            // and stops. With zero fields the loop never runs, isValid stays true, and an empty
            // value list is sent.
            for (int i = 0; i < values.length; ++i)
            {
                MultiTapTextField tb = (MultiTapTextField) popup.findWidgetByTag(fields[i]);
                values[i] = tb.getInputText().trim();
                isValid = values[i] != null && !values[i].trim().equals("");
                if (!isValid)
                {
                    GameApp.showPopup( -1, "" + fields[i], this);
                    break;
                }
                else if (recipe.level == 0)
                {
                    String pattern = patterns[i];
                    String value = values[i];
                    isValid = isValidText(pattern, value);
                    if (!isValid)
                    {
                        GameApp.showPopup( -1, "" + fields[i], this);
                        break;
                    }
                }
            }
            if (isValid)
            {
                // Values go out in the same order as the captions that built the popup, together
                // with the recipe's code.
                GameApp.gameSession.sendMessage(CharMetrics.command112(recipe.code, values));
                GameApp.showPopup( -1, "", this);
                this.popup.resetInputs();
            }
        }
        else if (widget.getTag().equals(""))
        {
            this.popup.resetInputs();
        }
        GameApp.resetRepaintTimer();
    }

    // Pattern parts: [1] allowed characters (0 letters/digits, 1 letters, 2 digits), [2] min length, [3] max length
    private static boolean isValidText(String pattern, String value)
    {
        String[] parts = ByteUtils.split(pattern, "");
        // Patterns with fewer than four parts accept any value. The numeric parts go through
        // Integer.parseInt, so a non-numeric part throws NumberFormatException.
        if (parts.length < 4)
            return true;
        int charClass = Integer.parseInt(parts[1]);
        int minLength = Integer.parseInt(parts[2]);
        int maxLength = Integer.parseInt(parts[3]);
        // Both bounds are inclusive. With min 3 and max 5, "12" fails and "1234" passes the length
        // test.
        if (minLength > value.length() || maxLength < value.length())
            return false;
        // Only ASCII ranges are accepted. Under class 2, "12a" fails on 'a'; an unknown class
        // checks only the length.
        switch (charClass)
        {
            case 0:
                for (int i = 0; i < value.length(); ++i)
                {
                    char ch = value.charAt(i);
                    if ((ch < '0' || ch > '9') && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z'))
                        return false;
                }
                return true;
            case 1:
                for (int i = 0; i < value.length(); ++i)
                {
                    char ch = value.charAt(i);
                    if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z'))
                        return false;
                }
                return true;
            case 2:
                for (int i = 0; i < value.length(); ++i)
                {
                    char ch = value.charAt(i);
                    if (ch < '0' || ch > '9')
                        return false;
                }
                return true;
            default:
                return true;
        }
    }

    protected final void onTextSubmit(String value)
    {
        // Only the answer to the mode7 dialog raised in onListSelect is handled; it becomes the
        // third argument for screen 23.
        if (dialogId == MessageBox.mode7)
        {
            int index = unitList.getSelectedIndex();
            GameApp.startScreenWithArgs(this, 23, true, new Object[]
            {
                new Integer((((ImageLabelItem)this.unitEntries.elementAt(index)).getId())),
                new Integer(this.selectedIndex),
                value
            });
        }
    }

    public final void onSoftKey(int type)
    {
        super.onSoftKey(type);
        if (!hasActiveOverlay())
        {
            switch (type)
            {
                // Case 0 is empty and falls through, so types 0 and 1 both refresh the keys and
                // repaint.
                case 0:
                    ;
                case 1:
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
            }
        }
    }

    public final void refreshSoftKeys()
    {
        // While an overlay is active the base screen chooses the keys.
        if (!hasActiveOverlay())
        {
            int tab = this.form.getSelectedIndex();
            switch (tab)
            {
                case 0:
                    setSoftKeysWithCenter(1, 1, 1, "", "", "");
                    break;
                case 1:
                    setSoftKeysWithCenter(1, 1, 1, "", "", "");
                    break;
                case 2:
                    setSoftKeysWithCenter(1, 1, 1, "", "", "");
                    break;
                case 3:
                    // On tab 3 the left key is hidden (-1) and the centre key appears only when
                    // statusText is empty.
                    setSoftKeysWithCenter(-1, 1, statusText.length() == 0 ? 1 : -1, "", "", statusText.length() == 0 ? "" : "");
            }
        }
        else
        {
            super.refreshSoftKeys();
        }
    }

    public final void setData(RechargeItem[] items, ImageLabelItem[] units, IconListItem[] teammates, PlayerListItem[] slots, ServerEntry[] recipes)
    {
        this.itemEntries.removeAllElements();
        // Rebuilds the list from scratch, so calling setData twice never duplicates entries.
        for (int i = 0, l = items.length; i < l; ++i)
            this.itemEntries.addElement(items[i]);
        this.recipeDefs.removeAllElements();
        for (int i = 0; i < recipes.length; ++i)
        {
            // Recipe entries get type 1 and their recipe index as id. A call with 2 items and 3
            // recipes gives list rows 2 to 4 the ids 0 to 2.
            this.itemEntries.addElement(new RechargeItem(i, 1, recipes[i].title));
            this.recipeDefs.addElement(recipes[i]);
        }
        this.itemList.setItems(this.itemEntries);
        int j = this.recipeDefs.size();
        // Old popups are thrown away and rebuilt, keeping screens index-aligned with recipeDefs.
        this.screens.removeAllElements();
        for (int i = 0; i < j; ++i)
        {
            ServerEntry recipe = (ServerEntry) this.recipeDefs.elementAt(i);
            PopupForm menu = new PopupForm(0, 0, this.getScreenWidth(), this.getScreenHeight(), GameApp.gameCanvas, this);
            String[] captions = ByteUtils.split(recipe.text, "");
            String[] patterns = ByteUtils.split(recipe.url, "");
            int size = captions.length;
            for (int k = 0; k < size; ++k)
            {
                menu.add(new TextLabel(captions[k] + "", GameApp.blackFont));
                // patterns needs at least as many parts as captions. The first component of each
                // pattern sets the field's input mode, and the rest is read later by isValidText.
                String[] comps = ByteUtils.split(patterns[k], "");
                int mode = Integer.parseInt(comps[0]);
                MultiTapTextField tb = new MultiTapTextField(60, 20, GameApp.blackFont);
                tb.addMode(mode);
                // Tagging each field with its caption lets onResume find it with findWidgetByTag.
                tb.setTag(captions[k]);
                menu.add(tb);
            }
            // Two check boxes are added after the fields; onResume decides what to do by the
            // focused widget's tag.
            CheckBox sendBox = new CheckBox(60, 24);
            sendBox.setTag("");
            sendBox.setLabel("");
            menu.add(sendBox);
            CheckBox closeBox = new CheckBox(60, 24);
            closeBox.setTag("");
            closeBox.setLabel("");
            menu.add(closeBox);
            menu.configure(20, 0, 24, 0, 5, 8);
            menu.layoutRows(getScreenHeight(), getScreenWidth(), (byte)size, (byte)1);
            menu.setTitle(recipe.title);
            // The index ties the popup back to its recipe for onResume.
            menu.setIndex(i);
            menu.setTag(recipe.title);
            menu.setScrollRange(2);
            this.screens.addElement(menu);
        }
        // The first row is selected when any row exists; -1 marks an empty list, and onSelect and
        // onMenuKey test for that.
        if (items.length + recipes.length > 0)
            this.itemList.setSelectedIndex(0);
        else
            this.itemList.setSelectedIndex(-1);
        this.itemList.layout();
        setUnits(units);
        this.setParty(teammates);
        this.setSlots(slots);
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void setUnits(ImageLabelItem[] items)
    {
        this.unitEntries.removeAllElements();
        for (int i = 0, l = items.length; i < l; ++i)
        {
            this.unitEntries.addElement(items[i]);
        }
        this.unitList.setItems(this.unitEntries);
        // -1 when empty makes onSelect and onListSelect skip the tab.
        if (items.length > 0)
            this.unitList.setSelectedIndex(0);
        else
            this.unitList.setSelectedIndex(-1);
        this.unitList.layout();
    }

    public final void setParty(IconListItem[] items)
    {
        this.partyEntries.removeAllElements();
        for (int i = 0, l = items.length; i < l; ++i)
            this.partyEntries.addElement(items[i]);
        this.partyList.setItems(this.partyEntries);
        if (items.length > 0)
            this.partyList.setSelectedIndex(0);
        else
            this.partyList.setSelectedIndex(-1);
        this.partyList.layout();
    }

    public final void onEvent(int id, Object object)
    {
        // Reopens the recipe popup after the mode8 MessageBox from onResume finishes.
        if (id == MessageBox.mode8)
        {
            popupOpen = true;
        }
    }

    private void setSlots(PlayerListItem[] items)
    {
        this.slotEntries.removeAllElements();
        for (int i = 0, l = items.length; i < l; ++i)
            this.slotEntries.addElement(items[i]);
        this.iconStrip.setItems(this.slotEntries);
        this.iconStrip.selectFirst(0);
        this.iconStrip.layout();
    }

    public final void setBatch(LabelledValue[] batch)
    {
        // Item ids are the batch counts, and they come back as index in onListSelect's offset-2
        // branch.
        this.batchMenu.clear();
        for (int i = 0, l = batch.length; i < l; ++i)
            this.batchMenu.addItem(batch[i].count, batch[i].text, ImageCache2.getInstance().getImage(41), false);
        this.batchMenu.layout();
        // Opening the batch menu right away replaces any other open list.
        this.listBox = this.batchMenu;
        this.listBox.layout();
        this.listOpen = true;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void selectTab(int tabIndex)
    {
        this.form.setSelectedIndex(tabIndex);
    }

    public final void setSelectedIndex(int index)
    {
        // Setting a value also clears the cancel flag that screen 24 receives.
        this.selectedIndex = index;
        this.cancelled = false;
    }

    public final void setOnCancel(boolean cancelled)
    {
        // Clearing selectedIndex makes the next unit choice open screen 23 without the text
        // dialog.
        this.selectedIndex = -1;
        this.cancelled = true;
        this.commandMenu.setItemText(1, "");
    }

    public final void onItemSelected(int index)
    {
        this.refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    public final void onEnter()
    {
        // Frees the images held by every unit, party and slot entry while keeping the entries,
        // then asks the VM to collect garbage.
        ImageLabelItem unitItem;
        for (int i = 0, size = unitEntries.size(); i < size; ++i)
        {
            unitItem = (ImageLabelItem) unitEntries.elementAt(i);
            unitItem.releaseIcon();
        }
        IconListItem co_mercItem;
        for (int i = 0, size = partyEntries.size(); i < size; ++i)
        {
            co_mercItem = (IconListItem) partyEntries.elementAt(i);
            co_mercItem.clearIcon();
        }
        PlayerListItem slot;
        for (int i = 0, size = slotEntries.size(); i < size; ++i)
        {
            slot = (PlayerListItem) slotEntries.elementAt(i);
            slot.clearAvatarImage();
        }
        System.gc();
    }

    public final void handleKey(int index)
    {
        // Fills the tab-3 header from the slot at index; index must be a valid position in
        // slotEntries.
        PlayerListItem slot = (PlayerListItem) slotEntries.elementAt(index);
        itemName = slot.playerName;
        description = slot.chipsText + "" + slot.goldText;
        detailText = slot.status;
        // Tests bit slot.state of the user flags, e.g. state 3 tests mask 8.
        statusText = (GameApp.userInfo.flags & (1 << slot.state)) > 0 ? "" : "";
        elapsed = 0;
        textWidth = GameApp.blackFont.stringWidth(detailText);
        // Text wider than the canvas minus 4 px starts the scroll cycle with a 1000 ms pause
        // before the first step.
        if (textWidth > GameApp.gameCanvas.getWidth() - 4)
        {
            scrolling = true;
            pauseTimer = 1000;
            waitTimer = 0;
            pausing = true;
            returning = false;
        }
        else
        {
            scrolling = false;
        }
        scrollX = 0;
        refreshSoftKeys();
    }

    public final void onListClose()
    {
        // Only tab 3 has a slot status to recompute.
        if (form.getSelectedIndex() != 3)
            return;
        int index = iconStrip.getSelectedIndex();
        PlayerListItem slot = (PlayerListItem) this.slotEntries.elementAt(index);
        this.statusText = (GameApp.userInfo.flags & (1 << slot.state)) > 0 ? "" : "";
        refreshSoftKeys();
    }

    public final void render(Graphics g)
    {
        // The header rows sit at y 21 to 22, 38 to 39 and 55. The line at y 73 separates them from
        // the icon strip at y 75.
        GameApp.blackFont.drawString(g, "", 2, 22, Graphics.TOP | Graphics.LEFT);
        GameApp.blackFont.drawString(g, itemName, 28, 21, Graphics.TOP | Graphics.LEFT);
        GameApp.blackFont.drawString(g, "", 2, 39, Graphics.TOP | Graphics.LEFT);
        GameApp.blackFont.drawString(g, statusText, this.getScreenWidth() - 1, 39, Graphics.TOP | Graphics.RIGHT);
        GameApp.blackFont.drawString(g, description, 28, 38, Graphics.TOP | Graphics.LEFT);
        GameApp.blackFont.drawString(g, detailText, 2 + scrollX, 55, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x505050);
        g.drawLine(0, 73, getScreenWidth(), 73);
    }

    public final void onUpdate(long t)
    {
        super.onUpdate(t);
        // Animation runs only while tab 3 is shown.
        if (form.getSelectedIndex() != 3)
            return;
        elapsed = (int)(elapsed + t);
        if (elapsed >= 1000)
            elapsed = 0;
        int charWidth = GameApp.gameCanvas.getWidth();
        if (scrolling)
        {
            // elapsed runs from 0 to 999, so this step is 0, 1 or 2 and changes about every third
            // of a second; e.g. elapsed 400 gives 1.
            int index = elapsed * 3 / 1000;
            if (index != animFrame)
            {
                animFrame = index;
                if ((!pausing) && (!returning))
                {
                    scrollX -= 8;
                    // With width 176 and textWidth 300, scrollX -128 gives 172, which is not below
                    // 172, but -136 gives 164, so the text stops and waits.
                    if (scrollX + textWidth < charWidth - 4)
                    {
                        waitTimer = 1000;
                        returning = true;
                    }
                    // Only the 16-px detail row is repainted.
                    GameApp.repaintRegion(0, 55, charWidth, 16);
                }
            }

            if (pausing)
            {
                // The timer may dip below zero for one tick before the next tick clamps it and
                // ends the pause.
                if (pauseTimer > 0)
                    pauseTimer = (int)(pauseTimer - t);
                else
                {
                    pauseTimer = 0;
                    pausing = false;
                }
            }
            if (returning)
            {
                if (waitTimer > 0)
                    waitTimer = (int)(waitTimer - t);
                else
                {
                    // After the 1000 ms wait the text snaps back to the start and pauses 5000 ms
                    // before scrolling again.
                    scrollX = 0;
                    waitTimer = 0;
                    returning = false;
                    pausing = true;
                    pauseTimer = 5000;
                    GameApp.repaintRegion(0, 55, charWidth, 16);
                }
            }
        }
    }
}
