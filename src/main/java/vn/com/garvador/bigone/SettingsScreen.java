/*
 * A singleton settings screen with two tabs. One tab holds the sound, chat, chat-lock, invite and
 * keyboard options plus a data-clear button; the other holds twenty per-game invite checkboxes.
 * The constructor and resetState seed every checkbox from GameApp state and userInfo flags.
 * Toggles stay only in the checkboxes until the back key. Then, if something was toggled,
 * onBackKey writes the values back, saves them, starts screen 32 with them and pops the screen.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.TabPanel;

public final class SettingsScreen extends BaseScreen
{
    private static SettingsScreen instance;
    private unnamed.Form2 form;
    private unnamed.CheckBoxItem soundToggle;
    private unnamed.CheckBoxItem chatToggle;
    private unnamed.CheckBoxItem chatLockToggle;
    private unnamed.CheckBoxItem inviteToggle;
    private unnamed.CheckBoxItem qwertyToggle;
    private unnamed.CheckBox clearButton;
    // Tab tro choi
    private unnamed.Form2 gamesForm;
    private unnamed.TextBox2 gamesHint;
    private unnamed.CheckBoxItem[] gameToggles; // 20 game toggles
    private TabPanel tabs;
    /**
     * True while nothing has been toggled; any toggle sets it to false, and only then does
     * onBackKey write and send the settings.
     */
    private boolean dirty;

    public SettingsScreen()
    {
        this.screenId = 18;
        int sw = this.getScreenWidth();
        int sh = this.getScreenHeight();
        this.tabs = new TabPanel(sw, sh - 20,
                                 GameApp.gameCanvas);
        this.form = new unnamed.Form2(this.getScreenWidth(), this.getScreenHeight() - 42,
                                      GameApp.gameCanvas);
        this.form.setPosition(0, 22);
        this.soundToggle = new unnamed.CheckBoxItem("Bật âm thanh", GameApp.soundEnabled);
        this.soundToggle.setPosition(2, 2);
        this.form.add(this.soundToggle);
        this.chatToggle = new unnamed.CheckBoxItem("Chat trong phòng",
                (GameApp.userInfo.flags & 1) == 0);
        this.chatToggle.setPosition(2, 27);
        this.form.add(this.chatToggle);
        this.chatLockToggle = new unnamed.CheckBoxItem("Cấm chat",
                (GameApp.userInfo.flags & 8) == 8);
        this.chatLockToggle.setPosition(2, 52);
        this.form.add(this.chatLockToggle);
        this.inviteToggle = new unnamed.CheckBoxItem("Từ chối mời chơi",
                (GameApp.userInfo.flags & 16) == 16);
        this.inviteToggle.setPosition(2, 77);
        this.form.add(this.inviteToggle);
        this.qwertyToggle = new unnamed.CheckBoxItem("Bàn phím qwerty", GameApp.remindFlag);
        this.qwertyToggle.setPosition(2, 102);
        this.form.add(this.qwertyToggle);
        this.clearButton = new unnamed.CheckBox(90, 22);
        this.clearButton.setTag("bt_clr");
        this.clearButton.setLabel("Xóa dữ liệu");
        this.clearButton.setPosition(4, 127);
        this.form.add(this.clearButton);
        this.form.layout();
        // A minimum scroll of 155 leaves room past the clear button at y 127 and its 22 px height.
        this.form.setMinScroll(155);
        this.tabs.addItem("Cấu hình", this.form);
        // Tab tro choi
        this.gamesHint = new unnamed.TextBox2(sw, 0, 20, GameApp.blackFont);
        this.gamesHint.setText("Hệ thống sẽ chỉ gửi lời mời chơi những trò chơi sau:");
        this.gamesHint.setPosition(2, 2);
        this.gamesForm = new unnamed.Form2(this.getScreenWidth(), this.getScreenHeight() - 42,
                                           GameApp.gameCanvas);
        this.gamesForm.setPosition(0, 22);
        this.gamesForm.add(this.gamesHint);
        this.gameToggles = new unnamed.CheckBoxItem[20];
        // Toggle i stands for game i+1 and shows bit i of pendingFlags. Rows start under the hint
        // and are 20 px apart, so the 20 rows take the 400 px added to the minimum scroll.
        int gy = this.gamesHint.getHeight() + 2;
        for (int i = 0; i < 20; i++) {
            this.gameToggles[i] = new unnamed.CheckBoxItem(GameBoardScreen.getFullTitle(i + 1),
                    (GameApp.pendingFlags & (1 << i)) > 0);
            this.gameToggles[i].setPosition(2, gy + i * 20);
            this.gamesForm.add(this.gameToggles[i]);
        }
        this.gamesForm.setMinScroll(gy + 400);
        this.tabs.addItem("Tôi chơi", this.gamesForm);
        this.dirty = true;
        this.setHandler(this.tabs);
    }

    public static SettingsScreen getInstance()
    {
        if (instance == null) {
            instance = new SettingsScreen();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    public final void resetState()
    {
        this.soundToggle.setChecked(GameApp.soundEnabled);
        this.chatToggle.setChecked((GameApp.userInfo.flags & 1) == 0);
        this.chatLockToggle.setChecked((GameApp.userInfo.flags & 8) == 8);
        this.inviteToggle.setChecked((GameApp.userInfo.flags & 16) == 16);
        this.qwertyToggle.setChecked(GameApp.remindFlag);
        for (int i = 0; i < 20; i++) {
            this.gameToggles[i].setChecked(
                    (GameApp.pendingFlags & (1 << i)) > 0);
        }
        this.form.setFocusIndex(0);
        // The games tab focuses index 1, the first toggle, because the hint was added to that form
        // first.
        this.gamesForm.setFocusIndex(1);
        this.dirty = true;
        super.resetState();
    }

    public final void paintContent(Graphics g)
    {
        paintBackgroundCentered(g);
        this.tabs.paint(g);
        paintAll(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onSelect()
    {
        // Both tabs hold a Form2, so the cast works for either selected tab.
        unnamed.Form2 currentForm = (unnamed.Form2) this.tabs.getSelectedContent();
        unnamed.Widget focused = currentForm.getFocused();
        if (focused instanceof unnamed.CheckBoxItem) {
            // Only marks the screen changed; the box has already toggled on this key in its form.
            this.dirty = false;
        } else if (focused.getTag().equals("bt_clr")) {
            // The clear button wipes the save store, the cache and the news store without asking
            // first, then confirms in a popup.
            GameApp.deleteSaveStore();
            GameApp.clearCache();
            GameApp.deleteNewsStore();
            GameApp.showPopup(-1, "Dữ liệu trong máy đã được xóa", this);
        }
    }

    public final void onMenuKey()
    {
        unnamed.Form2 currentForm = (unnamed.Form2) this.tabs.getSelectedContent();
        unnamed.Widget focused = currentForm.getFocused();
        if (focused instanceof unnamed.CheckBoxItem) {
            ((unnamed.CheckBoxItem) focused).toggle();
            this.dirty = false;
            GameApp.resetRepaintTimer();
        } else if (focused.getTag().equals("bt_clr")) {
            GameApp.deleteSaveStore();
            GameApp.clearCache();
            GameApp.deleteNewsStore();
            GameApp.showPopup(-1, "Dữ liệu trong máy đã được xóa", this);
        }
    }

    public final void onBackKey()
    {
        if (!this.dirty) {
            SettingsScreen self = this;
            // The assignment both stores the new sound setting and decides whether sounds are
            // loaded or released.
            if (GameApp.soundEnabled = self.soundToggle.isChecked()) {
                GameApp.loadSounds();
            } else {
                GameApp.releaseSounds();
            }
            if (self.chatToggle.isChecked()) {
                // -2 clears bit 1, -9 clears bit 8 and -17 clears bit 16; the other flag bits stay
                // as they were.
                GameApp.userInfo.flags &= -2;
            } else {
                GameApp.userInfo.flags |= 1;
            }
            GameApp.remindFlag = self.qwertyToggle.isChecked();
            // pendingFlags starts as all ones, and only bits 0..19 follow the toggles; with just
            // games 1 and 3 checked, it ends as 0xFFF00005.
            GameApp.pendingFlags = 0xFFFFFFFF;
            for (int i = 0; i < 20; i++) {
                if (self.gameToggles[i].isChecked()) {
                    GameApp.pendingFlags |= (1 << i);
                } else {
                    GameApp.pendingFlags &= ~(1 << i);
                }
            }
            if (self.chatLockToggle.isChecked()) {
                GameApp.userInfo.flags |= 8;
            } else {
                GameApp.userInfo.flags &= -9;
            }
            if (self.inviteToggle.isChecked()) {
                GameApp.userInfo.flags |= 16;
            } else {
                GameApp.userInfo.flags &= -17;
            }
            // Settings are saved locally first; then screen 32 starts with the chat, game,
            // chat-lock and invite values.
            GameApp.saveSettings();
            GameApp.startScreenWithArgs(self, 32, true, new Object[]
                {
                    new Boolean(self.chatToggle.isChecked()),
                    new Integer(GameApp.pendingFlags),
                    new Boolean(self.chatLockToggle.isChecked()),
                    new Boolean(self.inviteToggle.isChecked())
                });
        }
        // popScreen runs whether or not anything was saved.
        this.popScreen();
    }

    public final void onSoftKey(int keyCode)
    {
        super.onSoftKey(keyCode);
        if (!hasActiveOverlay()) {
            // Keys 0 and 1 refresh the labels for the new focus and restart the repaint timer,
            // unless an overlay is active.
            switch (keyCode) {
                case 0:
                case 1:
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
            }
        }
    }

    public final void refreshSoftKeys()
    {
        if (!hasActiveOverlay()) {
            // Labels follow the focus in the first tab's form: edit for a checkbox, choose for the
            // clear button, and only back otherwise.
            unnamed.Widget focused = this.form.getFocused();
            if (focused instanceof unnamed.CheckBoxItem) {
                setSoftKeys(1, 1, "Sửa", "Trở về");
            } else if (focused instanceof unnamed.CheckBox) {
                setSoftKeys(1, 1, "Chọn", "Trở về");
            } else {
                setSoftKeys(-1, 1, "", "Trở về");
            }
        } else {
            super.refreshSoftKeys();
        }
    }
}
