/*
 * Builds a four-tab help screen once, in the constructor: a feedback tab with a prompt, a text
 * area and a send check box, followed by three read-only text tabs. The instance is a lazily
 * created singleton that clearInstance drops so the next getInstance rebuilds it. Key presses
 * reach onSelect, which on the feedback tab either opens an editing MessageBox for the focused
 * text widget or validates and submits the comment. refreshSoftKeys picks the soft-key labels from
 * the focused widget's type and is re-run on tab changes through onItemSelected and on soft keys 0
 * and 1.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Form2;
import unnamed.CheckBox;
import unnamed.ContactListener;
import unnamed.ListCallback;
import unnamed.MultiTapTextField;
import unnamed.TabPanel;
import unnamed.TextArea;
import unnamed.TextBox2;
import unnamed.Widget;

/**
 * Màn hình trợ giúp gồm các tab góp ý, câu hỏi thường gặp, đặt cược và thành tích.
 */
public final class HelpScreen extends BaseScreen
        implements ContactListener {
    /**
     * Shared instance, created on the first getInstance call and reset to null by clearInstance.
     */
    private static HelpScreen instance;
    /**
     * Holds all four tab panels and is registered as the screen handler at the end of the
     * constructor.
     */
    private TabPanel tabs;
    /**
     * Feedback tab panel, kept as a field because onSelect reads its focused widget.
     */
    private Form2 contentPanel;
    /**
     * Feedback input whose trimmed text is submitted and which onListClose empties.
     */
    private TextArea commentField;
    private TextBox2 messageBox;

    public static HelpScreen getInstance() {
        if (instance == null) {
            instance = new HelpScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Widget sizes come from the screen size. For example, a width of 128 gives a button width fw
     * of 80 and an input width iw of 108, while a width of 240 gives fw 90 and iw 220, capped to
     * 200.
     */
    public HelpScreen() {
        screenId = 12;

        int sw = getScreenWidth();
        int sh = getScreenHeight();

        int fw;

        if (sw < 140) {
            fw = 80;
        } else {
            fw = 90;
        }

        int iw = sw - 20;
        if (iw > 200) {
            iw = 200;
        }

        // The tab panel is 20 pixels shorter than the screen, and each content panel is 42 pixels
        // shorter and placed at y 22, below the tab strip.
        tabs = new TabPanel(sw, sh - 20, GameApp.gameCanvas);
        tabs.setListener(this);

        // Góp ý.
        contentPanel = new Form2(sw,
                sh - 42, GameApp.gameCanvas);
        contentPanel.setPosition(0, 22);


        messageBox = new TextBox2(sw, 0, 20, GameApp.blackFont);
        messageBox.setText(
                "Vui lòng viết góp ý. Chúng tôi sẽ đọc và nâng cấp chương trình tốt hơn. Cảm ơn!");
        messageBox.setPosition(2, 2);
        contentPanel.add(messageBox);

        commentField = new TextArea(iw, 40, GameApp.blackFont);
        commentField.setAlpha(255);
        // Positions on this tab are derived from messageBox.getHeight(), which is read after
        // setText, so the layout follows the prompt's height.
        commentField.setPosition(4, messageBox.getHeight() + 4);
        contentPanel.add(commentField);

        CheckBox aCheckBox = new CheckBox(fw, 22);
        aCheckBox.setTag("bt_comment");
        aCheckBox.setLabel("Gửi");
        // The text area starts at prompt height + 4 and is 40 tall, so it ends at +44; the check
        // box at +45 sits just below it.
        aCheckBox.setPosition(4, messageBox.getHeight() + 45);
        contentPanel.add(aCheckBox);

        // +45 for the check box plus its height of 22 gives +67, enough scroll range to reach the
        // bottom of the send control.
        contentPanel.setMinScroll(messageBox.getHeight() + 67);
        contentPanel.layout();
        tabs.addItem("Góp ý", contentPanel);

        // Câu hỏi thường gặp.
        Form2 faqPanel = new Form2(sw,
                sh - 42, GameApp.gameCanvas);
        faqPanel.setPosition(0, 22);

        TextBox2 faqText = new TextBox2(sw,
                0, 20, GameApp.blackFont);
        faqText.setText("Câu hỏi thường gặp:\n" +
                "1. Làm thế nào để nạp tiền?\n" +
                "Trong mục Tài khoản nhấn nút Nạp tiền. Hoặc bạn có thể vào mục Cửa hàng từ màn hình chính. Có thể nạp tiền bằng tin nhắn hoặc qua các loại thẻ mà hệ thống hỗ trợ.\n" +
                "2. Giới thiệu cho bạn bè tham gia chơi cùng BigOne như thế nào?\n" +
                "Trong mục Tài khoản, phần Mời chơi, nhập số điện thoại người muốn mời và nhấn Gửi.Bạn sẽ nhận được phần thưởng tùy theo chế độ khuyến mãi hiện tại của BigOne.\n" +
                "3. Làm thế nào để đổi Avatar?\n" +
                "Trong mục Tài khoản nhấn nút Chọn Ảnh.\n" +
                "4. Có những cách kiếm tiền gì khi chơi BigOne?\n" +
                "- Đặt cược tiền khi chơi và giành chiến thắng.\n" +
                "- Giới thiệu cho bạn bè tham gia vào trò chơi.\n" +
                "5. Làm thế nào để thay đổi mật khẩu?\n" +
                "Vào mục thông tin cá nhân, nhập mật khẩu mới. Bạn nên đặt mật khẩu khó để bảo vệ tài khoản của mình.");
        faqText.setPosition(2, 2);
        faqPanel.add(faqText);
        // Each text-only tab scrolls exactly as far as the height of its single text box.
        faqPanel.setMinScroll(faqText.getHeight());
        faqPanel.layout();
        tabs.addItem("FAQ", faqPanel);

        // Đặt cược.
        Form2 betPanel = new Form2(sw,
                sh - 42, GameApp.gameCanvas);
        betPanel.setPosition(0, 22);

        TextBox2 betText = new TextBox2(getScreenWidth(),
                0, 20, GameApp.blackFont);
        betText.setText(
                "Bạn có thể đặt cược cho ván chơi tại màn hình cấu hình bàn chơi khi người chơi tạo bàn chơi mới.\n" +
                        "Hệ thống sẽ chỉ thu phí theo ván chơi, số tiền bạn thắng do đối phương cháy 2, tứ quý, đôi thông sẽ không bị tính phí.");
        betText.setPosition(2, 2);
        betPanel.add(betText);
        betPanel.setMinScroll(betText.getHeight());
        betPanel.layout();
        tabs.addItem("Đặt cược", betPanel);

        // Thành tích của người chơi.
        Form2 scorePanel = new Form2(sw,
                sh - 42, GameApp.gameCanvas);
        scorePanel.setPosition(0, 22);

        TextBox2 scoreText = new TextBox2(sw, 0, 20, GameApp.blackFont);
        scoreText.setText(
                "Chơi với máy không tính điểm.\n" +
                        "Khi chơi với đối thủ bạn sẽ được cộng điểm sau mỗi ván chơi theo nguyên tắc sau:\n" +
                        "- Caro: Thắng 3, Hòa 1, Thua 0.\n" +
                        "- Cờ Tướng: Thắng 10, Hòa 4, Thua 0.\n" +
                        "- Cờ Vua: Thắng 10, Hòa 4, Thua 0.\n" +
                        "- TLMB: Thắng 5, Thua 0.\n" +
                        "- TLMN: Thắng 5, Thua 0.\n" +
                        "- Phỏm: Thắng 5, Thua 0.\n" +
                        "- 3 Cây: Thắng 1, Thua 0.\n" +
                        "- Xì dách: Thắng 1, Thua 0.\n" +
                        "- Liêng: Thắng 1, Thua 0.\n" +
                        "- Xì tố: Thắng 2, Thua 0.\n" +
                        "- Binh: Thắng 2, Hòa 1, Thua 0.\n" +
                        "- Chắn: Thắng 5, Hòa 2, Thua 0.\n" +
                        "- Tấn: Thắng 5, Thua 0.\n" +
                        "- Cờ cá ngựa: Thắng 5, Thua 0.\n" +
                        "- Tàu chiến: Thắng 3, Thua 0");
        scoreText.setPosition(2, 2);
        scorePanel.add(scoreText);
        scorePanel.setMinScroll(scoreText.getHeight());
        scorePanel.layout();
        tabs.addItem("Thành tích",
                scorePanel);

        // Registers the tab panel as the handler, so it receives input after all four tabs have
        // been added.
        setHandler(tabs);
    }

    /**
     * Drawing order matters: background, tabs, other widgets, the active overlay and the soft
     * keys, with each layer drawn over the previous one.
     */
    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);

        tabs.paint(g);
        paintAll(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    /**
     * Acts only on tab 0; on the other tabs, selecting does nothing.
     */
    public final void onSelect() {
        int tabId = tabs.getSelectedIndex();
        if (tabId == 0) {
            // Tab góp ý.
            Widget focusedItem =
                    contentPanel.getFocused();
            if (focusedItem instanceof MultiTapTextField
                    || focusedItem instanceof TextArea) {
                // Reads the focused widget again and casts it to ListCallback, which works only
                // because both text-widget types pass the instanceof check above.
                ListCallback e = (ListCallback) contentPanel.getFocused();
                GameApp.showDisplayable(new MessageBox(this, e,
                        -1));
            }

            // The send control is found by its tag "bt_comment" rather than by reference.
            if (focusedItem.getTag().equals("bt_comment")) {
                // Gửi nội dung góp ý.
                String comment = commentField.getInputText().trim();
                // Input that is empty or only whitespace shows a popup and returns before anything
                // is submitted.
                if (comment.length() == 0) {
                    GameApp.showPopup(-1,
                            "Vui lòng nhập nội dung góp ý",
                            this);
                    return;
                }

                // Passes the trimmed comment as the single argument to screen 25.
                GameApp.startScreenWithArgs(this,
                        25,
                        true,
                        new Object[]{comment});
            }
        }
    }

    /**
     * The menu key behaves exactly like select.
     */
    public final void onMenuKey() {
        onSelect();
    }

    public final void onBackKey() {
        GameApp.changeScreen(MainMenuScreen2.getInstance(),
                2);
    }

    public final void onSoftKey(int id) {
        // The base class handles the key first; while an overlay is active, the soft-key labels
        // are left to it.
        super.onSoftKey(id);
        if (hasActiveOverlay()) {
            return;
        }

        switch (id) {
            case 0:
            case 1:
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
                break;
            default:
                break;
        }
    }

    /**
     * An active overlay takes the base labels. Otherwise, text widgets get "Sửa", a check box gets
     * "Chọn", and any other focus leaves the left key empty with id -1; the right key is always
     * "Trở về".
     */
    public final void refreshSoftKeys() {
        if (hasActiveOverlay()) {
            super.refreshSoftKeys();
            return;
        }

        Object currTab = tabs.getSelectedContent();
        if (currTab instanceof Form2) {
            Widget w = ((Form2) tabs.getSelectedContent()).getFocused();
            if (w instanceof MultiTapTextField
                    || w instanceof TextArea) {
                setSoftKeys(1, 1, "Sửa", "Trở về");
            } else if (w instanceof CheckBox) {
                setSoftKeys(1, 1, "Chọn", "Trở về");
            } else {
                setSoftKeys(-1, 1, "", "Trở về");
            }
            return;
        }

        setSoftKeys(-1, 1, "", "Trở về");
    }

    /**
     * Empties the comment text area by passing an empty string to onTextInput.
     */
    public final void onListClose() {
        commentField.onTextInput("");
    }

    /**
     * Called when the tab selection changes, so the soft keys match the new tab's focus.
     */
    public final void onItemSelected(int updateId) {
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }
}
