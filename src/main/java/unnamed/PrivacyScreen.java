/*
 * Singleton screen for choosing one of four access levels: only me, my friends, friends of my
 * friends, everyone. setup must run before the screen is shown; it sets the target id, current
 * level, texts and a mode. When the user leaves with the back key and the choice differs from the
 * starting level, the level is applied to the screen chosen by mode. It is then passed, with the
 * id and mode, to GameApp.startScreenWithArgs with code 101.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;

// ###############################################################################
// privacy settings screen
public final class PrivacyScreen extends BaseScreen {
    private static PrivacyScreen instance;
    private int targetId;
    private byte selectedLevel;
    private Form2 frame;
    private OptionList optionMenu;
    private TextBox2 titleBar;
    private byte mode;

    public PrivacyScreen() {
        this.screenId = 34;
        // The frame starts at y 21 and is 41 pixels shorter than the screen.
        this.frame = new Form2(this.getScreenWidth(), this.getScreenHeight() - 41, GameApp.gameCanvas);
        this.frame.setPosition(0, 21);
        this.titleBar = new TextBox2(this.getScreenWidth(), 0, 20, GameApp.smallFont);
        this.titleBar.setEncodedText(false);
        this.titleBar.setPadding(0, 0);
        this.frame.add(this.titleBar);
        this.optionMenu = new OptionList(this.getScreenWidth());
        this.optionMenu.addItem(1, "Chỉ mình tôi");
        this.optionMenu.addItem(2, "Bạn bè của tôi");
        this.optionMenu.addItem(3, "Bạn của bạn tôi");
        this.optionMenu.addItem(4, "Tât cả mọi người");
        // Option values 1 to 4 are the levels kept in selectedLevel. Level 4 stays selected until
        // setup picks another.
        this.optionMenu.selectFirst();
        this.optionMenu.setSelectedValue(4);
        this.frame.add(this.optionMenu);
        this.setHandler(this.frame);
    }

    public final void setup(int targetId, byte level, String title, String text, byte mode) {
        this.titleBar.setText(text);
        this.setTitle(title);
        this.targetId = targetId;
        this.selectedLevel = level;
        this.mode = mode;
        // The list goes directly under the title bar. The bar's height is read only after the new
        // text is set.
        this.optionMenu.setPosition(0, this.titleBar.getHeight());
        this.optionMenu.setSelectedValue(level);
    }

    public static PrivacyScreen getInstance() {
        if (instance == null) {
            instance = new PrivacyScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void refreshSoftKeys() {
        if (!this.hasActiveOverlay()) {
            this.setSoftKeysWithCenter(-1, 1, 1, "", "Trở về", "Chọn");
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void onBackKey() {
        super.onBackKey();
        // If the choice is unchanged, the key only goes back. Otherwise the new level is saved
        // first, so the next back press compares against it.
        if (this.selectedLevel != (byte) this.optionMenu.getSelectedValue()) {
            this.selectedLevel = (byte) this.optionMenu.getSelectedValue();
            switch (this.mode) {
                case 1:
                    // Mode 1 writes the level into the status of the album selected on
                    // AlbumListScreen, if there is one. Modes 2 and 3 set the profile's post and
                    // view permissions, and mode 4 sets the message permission. Other modes skip
                    // the local update but still send.
                    if (AlbumListScreen.getInstance().getAlbumList() != null && AlbumListScreen.getInstance().getAlbumList().getSelectedItem() != null) {
                        ListItem2 album = (ListItem2) AlbumListScreen.getInstance().getAlbumList().getSelectedItem();
                        byte level = this.selectedLevel;
                        ListItem2 target = album;
                        album.status = level;
                    }
                    break;
                case 2:
                    ProfileScreen.getInstance().setPostPermission(this.selectedLevel);
                    break;
                case 3:
                    ProfileScreen.getInstance().setViewPermission(this.selectedLevel);
                    break;
                case 4:
                    MessageScreen.getInstance().setPermission(this.selectedLevel);
                    break;
                default:
                    break;
            }

            // The argument array holds the target id, the new level and the mode, in that order.
            GameApp.startScreenWithArgs(this, 101, true, new Object[]{new Integer(this.targetId), new Byte(this.selectedLevel), new Byte(this.mode)});
        }
    }

    protected final void onSelect() {
    }

    public final void paintContent(Graphics graphics) {
        this.paintBackgroundCentered(graphics);
        this.frame.paint(graphics);
        this.paintTitle(graphics);
        this.paintActiveOverlay(graphics);
        this.paintSoftKeys(graphics);
    }

    public final void onMenuKey() {
    }
}
