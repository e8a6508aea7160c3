/*
 * Builds a scrolling form of search filters, checks them on request, and starts screen 28 with the
 * collected values. The constructor places labels and inputs on one Form2 in rows 25 pixels apart
 * and sets that form as the screen's handler. The select and menu keys act on the focused widget:
 * a text input opens a MessageBox editor, and the widget tagged bt_search runs onListClose. Only
 * the menu key also cycles a SwitchBar or toggles a CheckBoxItem. refreshSoftKeys uses the same
 * focus test to label the left soft key.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.CheckBox;
import unnamed.CheckBoxItem;
import unnamed.SwitchBar;
import unnamed.Form2;
import unnamed.ListCallback;
import unnamed.MultiTapTextField;
import unnamed.TextArea;
import unnamed.TextLabel;
import unnamed.Widget;

public final class SearchScreen extends BaseScreen {
    private static SearchScreen instance;

    private Form2 menuForm;
    private TextLabel nickLabel;
    private MultiTapTextField nickField;
    private TextLabel sexLabel;
    private SwitchBar sexChoice;
    private TextLabel ageFromLabel;
    private MultiTapTextField ageFromField;
    private TextLabel ageToLabel;
    private MultiTapTextField ageToField;
    private TextLabel minGoldLabel;
    private MultiTapTextField minGoldField;
    private TextLabel minLevelLabel;
    private SwitchBar levelChoice;
    private CheckBoxItem onlineCheck;
    private CheckBox searchButton;

    public SearchScreen() {
        screenId = 16;
        // The form starts at y 23 and is 44 pixels shorter than the screen, so it ends 21 pixels
        // above the bottom edge.
        int formHeight = getScreenHeight() - 44;
        this.menuForm = new Form2(getScreenWidth(), formHeight, GameApp.gameCanvas);
        this.menuForm.setPosition(0, 23);
        int screenWidth = getScreenWidth();

        int fieldWidth;
        // Screens narrower than 140 pixels get 80-pixel nick field and button widths instead of
        // 90.
        if (screenWidth < 140) {
            fieldWidth = 80;
        } else {
            fieldWidth = 90;
        }

        this.nickLabel = new TextLabel("Nick:", GameApp.blackFont);
        this.nickLabel.setPosition(8, 4);
        this.menuForm.add(nickLabel);

        this.nickField = new MultiTapTextField(fieldWidth, 18, GameApp.blackFont);
        this.nickField.setMaxLength(20);
        this.nickField.setPosition(40, 4);
        this.menuForm.add(nickField);

        this.sexLabel = new TextLabel("Giới tính:", GameApp.blackFont);
        this.sexLabel.setPosition(8, 29);
        this.menuForm.add(sexLabel);

        this.sexChoice = new SwitchBar(45, 18);
        this.sexChoice.setTag("sp_sex");
        this.sexChoice.setPosition(60, 29);
        // The option values -1 (blank label), 0 and 1 sit at indices 0, 1 and 2, and index 0, the
        // blank, starts selected.
        this.sexChoice.addOption(-1, "");
        this.sexChoice.addOption(0, "Nam");
        this.sexChoice.addOption(1, "Nữ");
        this.sexChoice.setSelectedIndex(0);
        this.menuForm.add(sexChoice);

        this.ageFromLabel = new TextLabel("Tuổi từ:", GameApp.blackFont);
        this.ageFromLabel.setPosition(8, 54);
        this.menuForm.add(ageFromLabel);

        this.ageFromField = new MultiTapTextField(25, 18, GameApp.blackFont);
        // A limit of two characters allows ages up to 99.
        this.ageFromField.setMaxLength(2);
        this.ageFromField.addMode(2);
        this.ageFromField.setPosition(60, 54);
        this.menuForm.add(ageFromField);

        this.ageToLabel = new TextLabel("đến:", GameApp.blackFont);
        this.ageToLabel.setPosition(28, 79);
        this.menuForm.add(ageToLabel);

        this.ageToField = new MultiTapTextField(25, 18, GameApp.blackFont);
        this.ageToField.setMaxLength(2);
        this.ageToField.addMode(2);
        this.ageToField.setPosition(60, 79);
        this.menuForm.add(ageToField);

        this.minGoldLabel = new TextLabel("Tiền nhỏ nhất:", GameApp.blackFont);
        this.minGoldLabel.setPosition(8, 104);
        this.menuForm.add(minGoldLabel);

        this.minGoldField = new MultiTapTextField(40, 18, GameApp.blackFont);
        // Ten digits can exceed the int range; onListClose handles that by keeping -1.
        this.minGoldField.setMaxLength(10);
        this.minGoldField.addMode(2);
        this.minGoldField.setPosition(93, 104);
        this.menuForm.add(minGoldField);

        this.minLevelLabel = new TextLabel("Hạng nhỏ nhất:", GameApp.blackFont);
        this.minLevelLabel.setPosition(8, 129);
        this.menuForm.add(minLevelLabel);

        this.levelChoice = new SwitchBar(35, 18);
        this.levelChoice.setTag("sp_lev");
        this.levelChoice.setPosition(98, 129);
        // Adds levels 1 to 9 at indices 0 to 8, so index 0, which is selected below, is level 1.
        for (int i = 1; i < 10; i++) {
            this.levelChoice.addOption(i, String.valueOf(i));
        }

        this.levelChoice.setSelectedIndex(0);
        this.menuForm.add(levelChoice);

        this.onlineCheck = new CheckBoxItem("Chỉ hiển thị online", false);
        this.onlineCheck.setPosition(8, 154);
        this.menuForm.add(onlineCheck);

        this.searchButton = new CheckBox(fieldWidth, 22);
        this.searchButton.setTag("bt_search");
        this.searchButton.setLabel("Tìm kiếm");
        this.searchButton.setPosition(8, 179);
        this.menuForm.add(searchButton);

        // 201 is the bottom edge of the search button: y 179 plus its height of 22.
        this.menuForm.setMinScroll(201);
        this.menuForm.layout();
        this.setTitle("Tìm kiếm");
        this.setHandler(menuForm);
    }

    public static SearchScreen getInstance() {
        if (instance == null) instance = new SearchScreen();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paintContent(Graphics g) {
        this.paintBackgroundCentered(g);
        this.paintTitle(g);
        this.menuForm.paint(g);
        this.paintAll(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    /**
     * A text input opens a MessageBox editor bound to that field. Otherwise only the widget tagged
     * bt_search reacts, by running the search; SwitchBar and CheckBoxItem are left to onMenuKey.
     */
    public final void onSelect() {
        Widget focused = menuForm.getFocused();
        MessageBox msgBox;
        if (!(focused instanceof MultiTapTextField) && !(focused instanceof TextArea)) {
            if (focused.getTag().equals("bt_search")) {
                onListClose();
            }
        } else {
            // This cast only succeeds because MultiTapTextField and TextArea implement
            // ListCallback.
            ListCallback list = (ListCallback) menuForm.getFocused();
            GameApp.showDisplayable(msgBox = new MessageBox(this, list, -1));
        }
    }

    /**
     * Like onSelect, but also lets the menu key act on a focused SwitchBar or toggle a
     * CheckBoxItem.
     */
    public final void onMenuKey() {
        Widget focused = menuForm.getFocused();
        MessageBox msgBox;
        if (!(focused instanceof MultiTapTextField) && !(focused instanceof TextArea)) {
            if (focused.getTag().equals("bt_search")) {
                onListClose();
            } else if (focused instanceof SwitchBar) {
                ((SwitchBar) focused).next();
                GameApp.resetRepaintTimer();
            } else if (focused instanceof CheckBoxItem) {
                ((CheckBoxItem) focused).toggle();
                GameApp.resetRepaintTimer();
            }
        } else {
            ListCallback list = (ListCallback) menuForm.getFocused();
            GameApp.showDisplayable(msgBox = new MessageBox(this, list, -1));
        }
    }

    public final void onSoftKey(int keyLabel) {
        // After the base handling, keys 0 and 1 recompute the soft-key labels for the widget that
        // now has focus and reset the repaint timer.
        super.onSoftKey(keyLabel);
        if (!hasActiveOverlay()) {
            switch (keyLabel) {
                case 0:
                case 1:
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Validates the form and starts screen 28 with seven arguments in this order: the trimmed
     * nick, sex index, age from, age to, minimum gold, level index and online flag. Sex and level
     * are sent as SwitchBar indices, not option values, so choosing Nữ sends 2 and level 1 sends
     * 0.
     */
    private void onListClose() {
        String nickStr = this.nickField.getInputText().trim();
        if (!ByteUtils.isNumeric(this.ageFromField.getInputText())
                || !ByteUtils.isNumeric(this.ageToField.getInputText())) {
            GameApp.showPopup(-1, "Tuổi không hợp lệ", this);
        } else {
            // If Integer.valueOf throws, the empty catch leaves the value at -1.
            Integer ageFrom = new Integer(-1);
            try {
                ageFrom = Integer.valueOf(this.ageFromField.getInputText());
            } catch (Exception ex) {
            }

            Integer ageTo = new Integer(-1);
            try {
                ageTo = Integer.valueOf(this.ageToField.getInputText());
            } catch (Exception ex) {
            }

            // Example: from 30 to 20 shows the invalid-age popup. If only the upper age fails to
            // parse, 25 against -1 also shows it, while two failed parses give -1 against -1,
            // which passes.
            if (ageFrom.intValue() > ageTo.intValue()) {
                GameApp.showPopup(-1, "Tuổi không hợp lệ", this);
            } else {
                int sex = this.sexChoice.getSelectedIndex();
                Integer minGold = new Integer(-1);

                try {
                    // A value above 2147483647, such as 9999999999, makes valueOf throw, so
                    // minGold stays -1.
                    minGold = Integer.valueOf(this.minGoldField.getInputText());
                } catch (Exception ex) {
                }

                int minLevel = this.levelChoice.getSelectedIndex();
                Object[] args = new Object[]{nickStr, new Integer(sex), ageFrom, ageTo, minGold, new Integer(minLevel),
                        new Boolean(this.onlineCheck.isChecked())};
                GameApp.startScreenWithArgs(this, 28, true, args);
            }
        }
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            Widget focused = this.menuForm.getFocused();
            // Editable widgets (text fields, text areas, switch bars and check-box items) get Sửa
            // on the left key. The search button, a CheckBox, gets Chọn. Any other focus sets the
            // left key to -1 with an empty label. While no overlay is open, the right key always
            // reads Trở về.
            if (!(focused instanceof MultiTapTextField) && !(focused instanceof TextArea) && !(focused instanceof SwitchBar) && !(focused instanceof CheckBoxItem)) {
                if (focused instanceof CheckBox) {
                    this.setSoftKeys(1, 1, "Chọn", "Trở về");
                } else {
                    this.setSoftKeys(-1, 1, "", "Trở về");
                }
            } else {
                this.setSoftKeys(1, 1, "Sửa", "Trở về");
            }
        } else {
            super.refreshSoftKeys();
        }
    }
}
