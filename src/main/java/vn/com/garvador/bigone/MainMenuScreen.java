/*
 * Shows the per-game main menu as a lazily built singleton screen. The constructor builds six list
 * entries and makes the menu the key handler. onSelect maps the selected entry's id to a screen
 * start or a helper call, passing the game index held in GameApp.selectedIndex. resetState
 * re-evaluates entry 4 against the current game. Both the select key and the menu key route to
 * onSelect.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends BaseScreen
{
    /**
     * The shared instance is built on the first getInstance call; clearInstance drops it, so the
     * next call rebuilds the menu from scratch.
     */
    private static MainMenuScreen instance;
    private unnamed.ListMenu menu;

    public MainMenuScreen()
    {
        screenId = 7;
        menu = new unnamed.ListMenu(GameApp.whiteFont, 121, 5, GameApp.gameCanvas);
        menu.addItem(1, "Vào phòng", ImageCache2.getInstance().getImage(21), 0, 6, false);
        menu.addItem(2, "Tự tìm bàn", ImageCache2.getInstance().getImage(21), 1, 6, false);
        menu.addItem(3, "Mời ngẫu nhiên", ImageCache2.getInstance().getImage(21), 2, 6, false);
        menu.addItem(4, "Chơi với máy", ImageCache2.getInstance().getImage(21), 3, 6, false);
        menu.addItem(5, "D.sách cao thủ", ImageCache2.getInstance().getImage(21), 4, 6, false);
        menu.addItem(6, "Hướng dẫn", ImageCache2.getInstance().getImage(21), 5, 6, false);
        // layout runs after the last addItem, and again in resetState after entry 4's checked
        // state is updated.
        menu.layout();
        menu.selectFirst(0);
        setHandler(menu);
    }

    public static MainMenuScreen getInstance()
    {
        if (instance == null) {
            instance = new MainMenuScreen();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    public final void resetState()
    {
        // Entry 4's checked state follows isTwoPlayerGame for the current game index; onSelect
        // guards entry 4 with the same test.
        menu.setItemChecked(4, GameBoardScreen.isTwoPlayerGame(GameApp.selectedIndex));
        menu.layout();
        super.resetState();
    }

    public final void paintContent(Graphics g)
    {
        paintBackgroundCentered(g);
        menu.paint(g);
        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onSelect()
    {
        // Each case returns right after its action, and an id outside 1..6 does nothing.
        switch (menu.getSelectedId()) {
            case 1:
                GameApp.startScreenWithArgs(this, 2, true, new Object[]
                {
                    new Integer(GameApp.selectedIndex)
                });
                return;
            case 2:
                GameApp.startScreenWithArgs(this, 10, false, new Object[]
                {
                    new Integer(GameApp.selectedIndex), new Integer(-1)
                });
                return;
            case 3:
                PlayerListItem.openAvatarScreen(-1);
                return;
            case 4:
                // When the test fails, entry 4 does nothing.
                if (GameBoardScreen.isTwoPlayerGame(GameApp.selectedIndex)) {
                    GameApp.startScreenWithArgs(this, 36, true, new Object[]
                    {
                        new Integer(GameApp.selectedIndex)
                    });
                }
                return;
            case 5: {
                // The player list singleton is reset to offset 0 with showAll off, and this screen
                // is pushed as its return target before screen 45 starts.
                PlayerListScreen plScreen = PlayerListScreen.getInstance();
                plScreen.offset = 0;
                plScreen.showAll = false;
                plScreen.pushScreen(this);
                GameApp.startScreenWithArgs(this, 45, true, new Object[]
                {
                    new Integer(0), new Boolean(false), new Integer(GameApp.selectedIndex)
                });
                return;
            }
            case 6:
                TwoOptionScreen twoScreen = TwoOptionScreen.getInstance();
                twoScreen.pushScreen(this);
                GameApp.startScreenWithArgs(this, 46, true, new Object[]
                {
                    new Integer(GameApp.selectedIndex)
                });
                return;
        }
    }

    protected final void onMenuKey()
    {
        onSelect();
    }

    protected final void onBackKey()
    {
        GameApp.changeScreen(GamesScreen.getInstance(), 2);
    }

    public final void refreshSoftKeys()
    {
        if (!hasActiveOverlay()) {
            // With no overlay, the soft keys are fixed to the select and back labels; while an
            // overlay is active, the base class sets them.
            setSoftKeys(1, 1, "Chọn", "Trở về");
        } else {
            super.refreshSoftKeys();
        }
    }
}
