/*
 * Single shared screen for composing a reply: a scrollable form shows the recipient, a read-only
 * subject field, a body area and a send button, with a one-item menu back to the main menu.
 * setReply fills the fields for a given tag, recipient, subject and mode. onSelect opens an
 * editing box for the focused text field or, on the send button, checks the body and starts the
 * next screen with the tag, subject and body. getStateArgs and restoreState carry the reply
 * parameters so the screen can be rebuilt through the shared instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.MessageBox;

public final class MessageComposeScreen extends vn.com.garvador.bigone.BaseScreen {
    /**
     * Created lazily by getInstance and dropped by clearInstance.
     */
    private static MessageComposeScreen instance;
    /**
     * Reply mode: 2 sends through screen 121, any other value through 84, and 0 also adds the
     * reply prefix to the subject.
     */
    private byte mode;
    private Form2 form;
    private String recipient;
    /**
     * Stored as passed to setReply, before any prefix, so saved state keeps the original subject.
     */
    private String subject;
    private CheckBox sendButton;
    private TextLabel sendLabel;
    private TextLabel recipientField;
    private TextLabel subjectField;
    private TextLabel contentLabel;
    private MultiTapTextField subjectInput;
    private TextArea bodyInput;

    public MessageComposeScreen() {
        this.mode = 0;
        this.screenId = 22;
        int screenWidth = getScreenWidth();
        int screenHeight = this.getScreenHeight();
        // The form starts below a 21-pixel title strip and ends 20 pixels above the screen bottom.
        this.form = new Form2(screenWidth, screenHeight - 41, GameApp.gameCanvas);
        this.form.setPosition(0, 21);
        byte smallGap = AppResources.smallGap;
        this.sendLabel = new TextLabel("G\u1eedi", GameApp.blackFont, true);
        this.sendLabel.setPosition(smallGap, 10);
        this.recipientField = new TextLabel("", GameApp.blackFont, true);
        this.recipientField.setPosition(smallGap + 55, 10);
        // contentX tracks the vertical position of each row; each row below adds 10 plus the
        // shared padding.
        int contentX = 10 + 10 + AppResources.padding;
        this.subjectField = new TextLabel("Ti\u00eau \u0111\u1ec1", GameApp.blackFont, true);
        this.subjectField.setPosition(smallGap, contentX);
        int subjectInputX = GameApp.gameCanvas.getWidth() - 55 - 12;
        this.subjectInput = new MultiTapTextField(subjectInputX, 18, GameApp.blackFont);
        this.subjectInput.setMaxLength(255);
        this.subjectInput.setPosition(smallGap + 55, contentX);
        this.subjectInput.setReadOnly(true);
        contentX += 10 + AppResources.padding;
        this.contentLabel = new TextLabel("N\u1ed9i dung", GameApp.blackFont, true);
        this.contentLabel.setPosition(smallGap, contentX);
        contentX += 10 + AppResources.padding;
        this.bodyInput = new TextArea(GameApp.gameCanvas.getWidth() - 12, 32, GameApp.blackFont);
        this.bodyInput.setPosition(smallGap, contentX);
        this.bodyInput.setMasked(true);
        contentX += this.bodyInput.getHeight() + AppResources.tinyGap;
        this.sendButton = new CheckBox(50, 22);
        this.sendButton.setLabel("G\u1eedi");
        // Right-aligned 12 pixels from the screen edge, below the body area.
        this.sendButton.setPosition(GameApp.gameCanvas.getWidth() - 12 - this.sendButton.getWidth(), contentX);
        // onSelect and refreshSoftKeys recognise the send button by this tag.
        this.sendButton.setTag("btSend");
        this.form.add(this.sendLabel);
        this.form.add(this.recipientField);
        this.form.add(this.subjectField);
        this.form.add(this.contentLabel);
        this.form.add(this.subjectInput);
        this.form.add(this.bodyInput);
        this.form.add(this.sendButton);
        // Scroll extent runs to 10 pixels past the send button's bottom.
        this.form.setMinScroll(contentX + this.sendButton.getHeight() + 10);
        this.setHandler(this.form);
        this.menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        this.menu.addItem(0, "M\u00e0n h\u00ecnh ch\u00ednh", false);
        this.menu.layout();
        this.setTitle("G\u1eedi tin nh\u1eafn");
    }

    public static MessageComposeScreen getInstance() {
        if (instance == null) {
            instance = new MessageComposeScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void updateTitle() {
        this.setTitle("G\u1eedi tin nh\u1eafn");
    }

    public final void paintContent(Graphics g) {
        this.paintBackgroundCentered(g);
        this.form.paint(g);
        this.paintTitle(g);
        this.paintAll(g);
        this.paintMenu(g);
        this.paintActiveOverlay(g);
        this.paintSoftKeys(g);
    }

    public final void onMenuKey() {
    }

    public final void onSelect() {
        Widget focusedWidget = this.form.getFocused();
        // Text fields are edited in a MessageBox with a mode per field type; the box is kept in
        // pendingInput only when the field reports itself active.
        if (focusedWidget instanceof MultiTapTextField) {
            ListCallback inputHolder = (ListCallback)this.form.getFocused();
            MessageBox msgBox = new MessageBox(this, inputHolder, MessageBox.mode26);
            if (inputHolder.isActive()) {
                this.pendingInput = msgBox;
            }
            GameApp.showDisplayable(msgBox);
        }
        if (focusedWidget instanceof TextArea) {
            ListCallback inputHolder = (ListCallback)this.form.getFocused();
            MessageBox msgBox = new MessageBox(this, inputHolder, MessageBox.mode27);
            if (inputHolder.isActive()) {
                this.pendingInput = msgBox;
            }
            GameApp.showDisplayable(msgBox);
        }
        if (focusedWidget.getTag().equals("btSend")) {
            String newSubject = this.subjectInput.getInputText().trim();
            String body = this.bodyInput.getInputText().trim();
            // The body must be non-empty after trimming; the subject may be empty.
            if (body.equals("")) {
                GameApp.showPopup(-1, "Nhập nội dung tin nhắn trước khi gửi", this);
                return;
            }
            this.updateTitle();
            // Both targets receive the tag, trimmed subject and trimmed body, in that order.
            if (this.mode == 2) {
                GameApp.startScreenWithArgs(this, 121, true, new Object[]
                        {new Integer(this.tag), newSubject, body});
            } else {
                GameApp.startScreenWithArgs(this, 84, true, new Object[]
                        {new Integer(this.tag), newSubject, body});
            }
        }
    }

    public final void onSoftKey(int key) {
        super.onSoftKey(key);
        // Soft keys 0 and 1 refresh the labels only when no overlay is active.
        if (!this.hasActiveOverlay()) {
            switch (key) {
                case 0:
                case 1: {
                    this.refreshSoftKeys();
                    GameApp.resetRepaintTimer();
                    break;
                }
            }
        }
    }

    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            Widget focusedWidget = this.form.getFocused();
            // The centre soft key label depends on whether a text field or the send button has
            // focus.
            if (focusedWidget instanceof MultiTapTextField | focusedWidget instanceof TextArea) {
                this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Sửa");
            }
            if (focusedWidget.getTag().equals("btSend")) {
                this.setSoftKeysWithCenter(1, 1, 1, "Menu", "Trở về", "Gửi");
            }
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void setReply(int tag, String recipient, String subject, byte mode) {
        this.tag = tag;
        this.recipient = recipient;
        this.recipientField.setText(recipient);
        this.subject = subject;
        this.mode = mode;
        // Mode 0 adds Re: once, so Hello shows as Re:Hello while an empty or already prefixed
        // subject is left as is; in this mode subject must not be null.
        if (mode == 0 && !subject.equals("") && !subject.startsWith("Re:")) {
            subject = "Re:" + subject;
        }
        this.subjectInput.onTextInput(subject);
        this.bodyInput.onTextInput("");
        // Lays out the form again after the field texts change.
        this.form.layout();
    }

    protected final void onMenuItem(int itemId) {
        switch (itemId) {
            case 0: {
                MainMenuScreen.getInstance().openScreen(2);
                break;
            }
        }
    }

    /**
     * Order must match restoreState: tag, recipient, subject, then mode as a Byte.
     */
    public final Object[] getStateArgs() {
        return new Object[]
                {new Integer(this.tag), this.recipient, this.subject, new Byte(this.mode)};
    }

    public final void restoreState(Object[] restoredState) {
        // Restoring marks the session logged in and applies the saved reply to the shared instance
        // rather than to this object.
        AppResources.loggedIn = true;
        MessageComposeScreen screen = getInstance();
        screen.setReply(((Integer) restoredState[0]).intValue(), (String) restoredState[1], (String) restoredState[2], ((Byte) restoredState[3]).byteValue());
    }
}
