/*
 * A singleton registration form with nick, password and confirm fields and a register button,
 * placed on a scrollable form. The select key opens a native MessageBox on a focused text field;
 * on the button, it validates the input, stores it in GameApp.userInfo and starts screen 1. The
 * menu key switches to the login screen and carries the nick over. The back key only erases
 * characters.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends BaseScreen
{
    private static RegisterScreen instance;
    private unnamed.TextLabel nickLabel;
    private unnamed.MultiTapTextField nickField;
    private unnamed.TextLabel passwordLabel;
    private unnamed.MultiTapTextField passwordField;
    private unnamed.TextLabel confirmLabel;
    private unnamed.MultiTapTextField confirmField;
    private unnamed.CheckBox registerButton;
    private unnamed.Form2 form;

    public RegisterScreen()
    {
        this.screenId = 10;
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        int y = 0;
        int x = 0;
        // Left edge: screens at least 150 wide center a 148-px block, e.g. 176 gives (176-148)>>1
        // = 14; narrower screens use sw-128, so 140 gives 12 and 128 gives 0, which is raised to
        // 1.
        if (sw >= 150) {
            x = (sw - 148) >> 1;
        } else {
            x = sw - 128;
            if (x <= 0) {
                x = 1;
            }
        }
        this.form = new unnamed.Form2(sw, sh - 45, GameApp.gameCanvas);
        this.nickLabel = new unnamed.TextLabel("Nick:", GameApp.blackFont);
        this.nickLabel.setPosition(x, y + 4);
        this.form.add(this.nickLabel);
        this.nickField = new unnamed.MultiTapTextField(90, 18, GameApp.blackFont);
        this.nickField.setMaxLength(20);
        this.nickField.setPosition(x + 45, y + 4);
        this.form.add(this.nickField);
        this.passwordLabel = new unnamed.TextLabel("M.khẩu:", GameApp.blackFont);
        this.passwordLabel.setPosition(x, y + 29);
        this.form.add(this.passwordLabel);
        this.passwordField = new unnamed.MultiTapTextField(90, 18, GameApp.blackFont);
        this.passwordField.addMode(65536);
        this.passwordField.setMaxLength(50);
        this.passwordField.setPosition(x + 45, y + 29);
        this.form.add(this.passwordField);
        this.confirmLabel = new unnamed.TextLabel("Nhập lại mật khẩu:", GameApp.blackFont);
        this.confirmLabel.setPosition(x, y + 54);
        this.form.add(this.confirmLabel);
        this.confirmField = new unnamed.MultiTapTextField(90, 18, GameApp.blackFont);
        this.confirmField.addMode(65536);
        this.confirmField.setMaxLength(50);
        // The confirm field sits 20 px under its label rather than beside it like the other two
        // rows.
        this.confirmField.setPosition(x + 45, y + 74);
        this.form.add(this.confirmField);
        this.registerButton = new unnamed.CheckBox(90, 22);
        this.registerButton.setTag("bt_register");
        this.registerButton.setLabel("Đăng ký");
        this.registerButton.setPosition(x + 45, y + 104);
        this.form.add(this.registerButton);
        // A minimum scroll of 126 covers the button at y+104 plus its 22 px height.
        this.form.setMinScroll(126);
        // The vertical offset centers a 146-px block but is never less than 55; e.g. sh 208 gives
        // 31, which is raised to 55, so the form height is 208-20-55 = 133.
        y = (sh - 146) >> 1;
        if (y < 55) {
            y = 55;
        }
        this.form.setPosition(0, y);
        this.form.setHeight(sh - 20 - y);
        this.form.layout();
        this.setHandler(this.form);
    }

    public static RegisterScreen getInstance()
    {
        if (instance == null) {
            instance = new RegisterScreen();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    public final void paintContent(Graphics g)
    {
        int sw = getScreenWidth();
        paintBackgroundBottom(g);
        // The image is anchored bottom-center (HCENTER|BOTTOM = 33) just above the form's top
        // edge.
        g.drawImage(ImageCache2.getInstance().getImage(1), sw >> 1, this.form.getY() - 1, 33);
        if (this.form != null) {
            this.form.paint(g);
        }
        paintAll(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onSoftKey(int keyCode)
    {
        super.onSoftKey(keyCode);
        if (!hasActiveOverlay()) {
            switch (keyCode) {
                case 0:
                case 1:
                    // After the base handling, soft keys 0 and 1 re-derive the labels from the
                    // focused widget and restart the repaint timer, unless an overlay is active.
                    refreshSoftKeys();
                    GameApp.resetRepaintTimer();
            }
        }
    }

    protected final void onSelect()
    {
        unnamed.Widget focused = this.form.getFocused();
        // The box is created with mode -1 and this field as its target, so OK writes the text back
        // into the field.
        if (focused instanceof unnamed.MultiTapTextField) {
            unnamed.MultiTapTextField field = (unnamed.MultiTapTextField) this.form.getFocused();
            MessageBox msgBox = new MessageBox(this, field, -1);
            GameApp.showDisplayable(msgBox);
        } else if (focused.getTag().equals("bt_register")) {
            RegisterScreen screen = this;
            String nick = screen.nickField.getInputText();
            String password = screen.passwordField.getInputText();
            String confirm = screen.confirmField.getInputText();
            // Checks run in this order and stop at the first failure with a popup: name rule,
            // password of at least 4 characters, non-empty confirm, exact match. For example,
            // password "abc" fails the length check even when confirm also reads "abc".
            if (!unnamed.ByteUtils.isValidName(nick)) {
                GameApp.showPopup(-1, "Tên đăng nhập không hợp lệ, phải có độ dài từ 4 đến 20 ký tự, không chứa ký tự đặc biệt.", screen);
                return;
            }
            if (password.length() < 4) {
                GameApp.showPopup(-1, "Vui lòng nhập mật khẩu có ít nhất 4 ký tự", screen);
                return;
            }
            if (confirm.length() == 0) {
                GameApp.showPopup(-1, "Vui lòng nhập lại mật khẩu", screen);
                return;
            }
            if (!password.equals(confirm)) {
                GameApp.showPopup(-1, "Mật khẩu nhập lại không trùng", screen);
                return;
            }
            // On success, the credentials go into the shared userInfo with loginType 2, and the
            // password is kept in the description field.
            GameApp.userInfo.name = nick;
            GameApp.userInfo.description = password;
            GameApp.userInfo.loginType = 2;
            GameApp.startScreenWithArgs(screen, 1, true, null);
        }
    }

    protected final void onMenuKey()
    {
        LoginScreen loginScreen = LoginScreen.getInstance();
        loginScreen.setNick(this.nickField.getInputText().trim());
        GameApp.changeScreen(loginScreen, 2);
    }

    protected final void onBackKey()
    {
        // Back only deletes a character in a focused text field; with the button focused, it does
        // nothing.
        unnamed.Widget focused = this.form.getFocused();
        if (focused instanceof unnamed.MultiTapTextField) {
            ((unnamed.MultiTapTextField) focused).backspace();
        }
    }

    public final void refreshSoftKeys()
    {
        if (!hasActiveOverlay()) {
            unnamed.Widget focused = this.form.getFocused();
            if (!(focused instanceof unnamed.MultiTapTextField)) {
                setSoftKeysWithCenter(1, -1, 1, "Trở về", "", "Chọn");
            } else {
                setSoftKeysWithCenter(1, 1, 1, "Trở về", "Xóa", "Sửa");
            }
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void setNick(String nick)
    {
        this.nickField.onTextInput(nick);
    }
}
