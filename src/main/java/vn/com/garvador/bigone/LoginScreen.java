package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.ByteUtils;
import unnamed.CheckBox;
import unnamed.CheckBoxItem;
import unnamed.Form2;
import unnamed.MenuList;
import unnamed.MultiTapTextField;
import unnamed.PacketWriter;
import unnamed.TextLabel;
import unnamed.Widget;

/**
 * LoginScreen - Main login screen.
 *
 * Displays login/register form with nick and password inputs.
 * Uses Form2 layout for widget positioning, with hardcoded label/input coordinates.
 */
public final class LoginScreen extends BaseScreen {

    /**
     * There is one shared screen. resetInstance drops it, and the next getInstance builds a new
     * one from the current userInfo.
     */
    private static LoginScreen instance;

    // Form widgets (separate fields + form that paints them)
    private TextLabel nickLabel;
    private MultiTapTextField nickInput;
    private TextLabel passwordLabel;
    private MultiTapTextField passwordInput;
    private CheckBox loginButton;
    private CheckBox registerButton;
    private CheckBoxItem rememberCheckBox;

    private Form2 form;
    private String versionText;

    public static LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public LoginScreen() {
        this.screenId = 6;
        int sw = getScreenWidth();
        int sh = getScreenHeight();

        // Below 150 px wide the margin is sw-128 (at least 1); from 150 up the 148 px column is
        // centred. For example, sw=176 gives (176-148)>>1 = 14.
        int xMargin = (sw >= 150) ? ((sw - 148) >> 1) : ((sw - 128) <= 0 ? 1 : (sw - 128));

        // Create form with width=sw, height=sh-45
        form = new Form2(sw, sh - 45, GameApp.gameCanvas);

        // ---- Nick label ----
        this.nickLabel = new TextLabel("Nick:", GameApp.blackFont);
        this.nickLabel.setPosition(xMargin, 4);
        form.add(this.nickLabel);

        // ---- Nick input field (maxLen=20, y=4) ----
        this.nickInput = new MultiTapTextField(90, 18, GameApp.blackFont);
        this.nickInput.setMaxLength(20);
        this.nickInput.setPosition(xMargin + 45, 4);
        // The field is filled from the stored name, so a saved nick shows up when the screen
        // opens.
        this.nickInput.onTextInput(GameApp.userInfo.name);
        form.add(this.nickInput);

        // ---- Password label ----
        this.passwordLabel = new TextLabel("M.khẩu:", GameApp.blackFont);
        this.passwordLabel.setPosition(xMargin, 29);
        form.add(this.passwordLabel);

        // ---- Password input field (maxLen=50, y=29) ----
        this.passwordInput = new MultiTapTextField(90, 18, GameApp.blackFont);
        // 0x10000 is the MIDP PASSWORD modifier, so the typed characters are masked.
        this.passwordInput.addMode(0x10000);
        this.passwordInput.setMaxLength(50);
        this.passwordInput.setPosition(xMargin + 45, 29);
        this.passwordInput.onTextInput(GameApp.userInfo.description);
        form.add(this.passwordInput);

        // ---- Remember checkbox ([ ]Nhớ tài khoản) ----
        this.rememberCheckBox = new CheckBoxItem("Nhớ tài khoản",
                GameApp.userInfo.description.length() > 0);
        // When bit 0 of stateFlags is clear, the box is checked even if no password was saved.
        if ((GameApp.stateFlags & 0x01) == 0) {
            this.rememberCheckBox.setChecked(true);
        }
        this.rememberCheckBox.setPosition(xMargin + 45, 54);
        form.add(this.rememberCheckBox);

        // ---- Login button (y=79) ----
        this.loginButton = new CheckBox(90, 22);
        this.loginButton.setTag("bt_login");
        this.loginButton.setLabel("Đăng nhập");
        this.loginButton.setPosition(xMargin + 45, 79);
        form.add(this.loginButton);

        // ---- Register button (y=104) ----
        this.registerButton = new CheckBox(90, 22);
        this.registerButton.setTag("bt_register");
        this.registerButton.setLabel("Đăng ký");
        this.registerButton.setPosition(xMargin + 45, 104);
        form.add(this.registerButton);

        // ---- Form layout and centering ----
        form.setMinScroll(126);

        // Center the form vertically, but keep its top at least 55 px down
        int visibleHeight = (sh - 20 - 126) >> 1;
        // The top is kept at 55 or more so the image drawn above it in paintContent has room. For
        // example, sh=320 gives (320-20-126)>>1 = 87; sh=208 gives 31, which is raised to 55.
        if (visibleHeight < 55) {
            visibleHeight = 55;
        }
        form.setPosition(0, visibleHeight);
        // The height is whatever remains above a 20 px bottom strip. On short screens this can be
        // smaller than the 126 px content height.
        form.setHeight(sh - 20 - visibleHeight);
        form.layout();

        // ---- Menu ----
        this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.menu.addItem(0, "Quên mật khẩu", false);
        this.menu.addItem(1, "Quy định", false);
        this.menu.addItem(2, "Xóa dữ liệu", false);
        this.menu.addItem(3, "Thoát", false);
        this.menu.layout();

        // ---- Dialog input field ----
        this.dialog = new MultiTapTextField(getScreenWidth() - 6, 17, GameApp.blackFont);
        this.dialog.setCanvas(GameApp.gameCanvas);
        // The dialog field also starts with the stored name and allows up to 100 characters, more
        // than the 20 allowed in the nick field.
        this.dialog.onTextInput(GameApp.userInfo.name);
        this.dialog.setMaxLength(100);

        // Version text display
        if (GameApp.versionText.length() > 0) {
            this.versionText = GameApp.versionText;
        } else {
            this.versionText = "";
        }

        this.setHandler(this.form);
    }

    /**
     * Reset game state for re-login.
     */
    public final void resetState() {
        // This clears the session state so the next login starts fresh. Order matters: the
        // timeouts are set before any later connect, and the old session is closed before pending
        // tasks are cleared.
        GameApp.historyList.removeAllElements();
        GameApp.requestId = 0;
        PacketWriter.requestCount = 0;
        GameApp.savedIndex = -1;
        // Timeouts in hex: 20000, 10000 and 200000.
        GameApp.waitTicks = 0x4E20;
        GameApp.keepAliveTimer = 0x2710;
        GameApp.idleTicks = 0x30D40;
        GameApp.loggingIn = false;
        GameApp.autoLogin = false;
        if (GameApp.gameSession != null) {
            // Released before it closes, so its reader thread sees no current session to report.
            ServerConnection session = GameApp.gameSession;
            GameApp.gameSession = null;
            session.closeAfter(-1);
        }
        ServerConnection.clearTasks();
        super.resetState();
    }

    /**
     * Paint background image, form and version text.
     */
    public final void paintContent(Graphics g) {
        int sw = getScreenWidth();

        paintBackgroundBottom(g);

        // Decorative image at x=sw/2, y=form.getY()-1
        g.drawImage(ImageCache2.getInstance().getImage(1),
                sw >> 1, this.form.getY() - 1, 33); // HCENTER|BOTTOM

        // Form and its widgets
        if (this.form != null) {
            this.form.paint(g);
        }

        // Version text (top-right)
        GameApp.blackFont.drawString(g, "1.3_4", sw - 2, 2, 24); // RIGHT|TOP

        // Version text (top-left)
        GameApp.blackFont.drawString(g, this.versionText, 2, 2, 20); // LEFT|TOP

        this.paintAll(g);

        // Soft keys, menu, overlay
        this.paintMenu(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    /**
     * Override onSoftKey to refresh soft keys and reset repaint timer on keys 0 and 1.
     */
    public final void onSoftKey(int key) {
        super.onSoftKey(key);

        // While an overlay is up, the soft keys belong to it, so they are not refreshed here.
        if (!hasActiveOverlay()) {
            switch (key) {
                case 0:
                case 1:
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * FIRE/Enter key handler.
     */
    protected final void onSelect() {
        // Both button paths call getTag() on the focused widget without a null check.
        Widget focused = this.form.getFocused();

        // If focused on TextField, open input dialog
        if (focused instanceof MultiTapTextField) {
            MultiTapTextField input = (MultiTapTextField) this.form.getFocused();
            MessageBox dialog = new MessageBox(this, input, -1);
            GameApp.showDisplayable(dialog);
            return;
        }

        // Login button
        if (focused.getTag().equals("bt_login")) {
            // The trimmed name is only checked here. The untrimmed field text is what gets stored
            // in userInfo.
            String username = this.nickInput.getInputText().trim();

            if (username.length() == 0) {
                GameApp.showPopup(-1, "Vui lòng nhập tên nick", this);
                // An empty or invalid nick also clears the password. A missing password leaves the
                // nick as it is.
                this.passwordInput.clear();
                return;
            }

            if (!ByteUtils.isValidName(username)) {
                GameApp.showPopup(-1, "Tên đăng nhập không hợp lệ, phải có độ dài từ 4 đến 20 ký tự, không chứa ký tự đặc biệt.", this);
                this.passwordInput.clear();
                return;
            }

            if (this.passwordInput.getInputText().length() == 0) {
                GameApp.showPopup(-1, "Vui lòng nhập mật khẩu", this);
                return;
            }

            // Set user credentials (login type=0)
            GameApp.userInfo.name = this.nickInput.getInputText();
            GameApp.userInfo.description = this.passwordInput.getInputText();
            GameApp.userInfo.loginType = 0;
            GameApp.userInfo.enabled = this.rememberCheckBox.isChecked();

            // Screen 1 uses the credentials just written to userInfo, with loginType 0.
            GameApp.startScreenWithArgs(this, 1, true, null);

        } else if (focused.getTag().equals("bt_register")) {
            // Register button — pass current nick to register page
            RegisterScreen register = RegisterScreen.getInstance();
            register.setNick(this.nickInput.getInputText().trim());
            GameApp.changeScreen(register, 1);
        }
    }

    /**
     * Menu item handling.
     */
    public final void onMenuItem(int menuItem) {
        switch (menuItem) {
            case 0: // Quên mật khẩu
                // The answer comes back through onTextSubmit with dialogId NICK_INPUT.
                showDialog(0, "Nick cần lấy lại mật khẩu:", MessageBox.mode9);
                break;
            case 1: // Quy định
                GameApp.startScreenWithArgs(this, 124, true, null);
                break;
            case 2: // Xóa dữ liệu
                GameApp.clearCache();
                GameApp.deleteNewsStore();
                GameApp.showPopup(-1, "Dữ liệu trong máy đã được xóa", this);
                break;
            case 3: // Thoát
                GameApp.exitApp();
                break;
        }
    }

    /**
     * Back key — when focused on a TextField, delete from it.
     */
    protected final void onBackKey() {
        Widget focused = this.form.getFocused();
        if (focused instanceof MultiTapTextField) {
            ((MultiTapTextField) focused).backspace();
        }
    }

    /**
     * Refresh soft key labels based on focused widget.
     */
    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            Widget focused = this.form.getFocused();
            // The middle key shows "Xóa" only on a text field, which matches onBackKey deleting a
            // character.
            if (!(focused instanceof MultiTapTextField)) {
                // Not on TextField: "Menu", "", "Chọn"
                setSoftKeysWithCenter(1, -1, 1, "Menu", "", "Chọn");
            } else {
                // On TextField: "Menu", "Xóa", "Sửa"
                setSoftKeysWithCenter(1, 1, 1, "Menu", "Xóa", "Sửa");
            }
        } else {
            super.refreshSoftKeys();
        }
    }

    /**
     * Set nick input text.
     */
    public final void setNick(String nick) {
        this.nickInput.onTextInput(nick);
    }

    /**
     * Dialog result callback.
     */
    public final void onTextSubmit(String text) {
        // Only the forgot-password dialog is handled; submits from any other dialog are ignored.
        if (dialogId == MessageBox.mode9) {
            String nick = text.trim();

            if (nick.length() == 0) {
                GameApp.showPopup(-1, "Vui lòng nhập tên nick", this);
                return;
            }

            if (!ByteUtils.isValidName(nick)) {
                GameApp.showPopup(-1, "Tên đăng nhập không hợp lệ, phải có độ dài từ 4 đến 20 ký tự, không chứa ký tự đặc biệt.", this);
                return;
            }

            // Store nick and continue with it as argument
            GameApp.userInfo.name = nick;
            GameApp.startScreenWithArgs(this, 125, true, new Object[]{GameApp.userInfo.name});
        }
    }
}
