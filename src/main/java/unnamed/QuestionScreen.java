/*
 * Shows a question taken from a mail item, in a scrolling form that holds one text field, with a
 * menu to reply or return to the main screen. setQuestion copies the mail's fields into the screen
 * and sets the form's scroll range from the field's height at that moment. So text set later with
 * setAnswer is not counted until layout runs again. Replying passes the stored question id,
 * content and subject to the compose screen. getStateArgs and restoreState save the mail id and
 * type and reopen the screen from them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;

public final class QuestionScreen extends BaseScreen {

    private static QuestionScreen instance;

    private Form2 answerList;
    private TextBox2 answerField;
    private String replyKind;
    private int questionId;
    private String questionContent;
    private byte questionType;
    private int mailId;

    public QuestionScreen() {
        screenId = 21;
        int canvasWidth = getScreenWidth();
        // The form covers the area from y 21 down to 20 pixels above the bottom edge.
        answerList = new Form2(canvasWidth, getScreenHeight() - 41, GameApp.gameCanvas);
        answerList.setPosition(0, 21);
        answerField = new TextBox2(getScreenWidth(), 0, 20, GameApp.blackFont);
        answerField.setPosition(2, 2);
        answerField.setEncodedText(true);
        answerList.add(answerField);
        setHandler(answerList);
        // Menu ids 0 and 1 match the cases in onMenuItem.
        menu = new MenuList(GameApp.whiteFont, 5, GameApp.gameCanvas);
        menu.addItem(0, "Trả lời", false);
        menu.addItem(1, "Màn hình chính", false);
        menu.layout();
    }

    public static QuestionScreen getInstance() {
        if (instance == null) {
            instance = new QuestionScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        if (answerList != null) {
            answerList.paint(g);
        }
        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    @Override
    public void onMenuKey() {
    }

    public void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            setSoftKeys(1, 1, "Menu", "Trở về");
        } else {
            super.refreshSoftKeys();
        }
    }

    public void setQuestion(MailItem mail) {
        replyKind = mail.subject;
        setTitle(replyKind);
        // The fields are used by their role here: order becomes the question id, sender the
        // content, and readState the type. The mail id is also stored as tag.
        questionId = mail.order;
        questionContent = mail.sender;
        tag = mail.id;
        questionType = mail.readState;
        mailId = mail.id;
        // The scroll range is the text field's height, which lets the form scroll when the text is
        // taller than the form.
        answerList.setMinScroll(answerField.getHeight());
        answerList.layout();
    }

    public void setAnswer(String text) {
        answerField.setText(text);
    }

    protected void onMenuItem(int id) {
        switch (id) {
            case 0:
                MessageComposeScreen compose = MessageComposeScreen.getInstance();
                // This screen is pushed onto the compose screen before the switch, so the compose
                // screen has a screen to return to.
                compose.setReply(questionId, questionContent, replyKind, (byte) 0);
                compose.pushScreen(this);
                GameApp.changeScreen(compose, screenId);
                break;
            case 1:
                MainMenuScreen.getInstance().openScreen(2);
                break;
            default:
                break;
        }
    }

    public Object[] getStateArgs() {
        // The saved pair is the mail id and the type; restoreState passes this array back to
        // startScreenWithArgs.
        return new Object[]{new Integer(mailId), new Byte(questionType)};
    }

    public void restoreState(Object[] args) {
        // The session is marked as logged in before the screen is reopened with code 83 and the
        // saved arguments.
        AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this, 83, true, args);
    }
}
