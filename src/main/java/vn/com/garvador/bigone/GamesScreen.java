/*
 * The constructor scans game ids 1 to 20 against GameApp.pendingFlags and lists one IconLabelItem
 * per enabled id, in id order, in a 50-by-50 grid between the title and the soft keys. handleKey
 * and onSelect both index the games vector, and the list gets that same vector, so list positions
 * and vector indexes match. The instance is reused until clearInstance.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ListBox;
import unnamed.Listener;

/**
 * Grid of the games the server enables (bit gameId - 1 of GameApp.pendingFlags), one games.png
 * icon each. Choosing a game makes it the current game and opens its menu (MainMenuScreen).
 */
public final class GamesScreen extends BaseScreen implements Listener {

    /**
     * Once it is cleared, the next getInstance builds a new screen and rescans the flags.
     */
    private static GamesScreen instance;
    private ListBox gameList;
    private Vector games;

    public GamesScreen() {
        // The grid is 44 pixels shorter than the screen and is placed at y 21.
        gameList = new ListBox(getScreenWidth(), getScreenHeight() - 44, 50, 50, GameApp.gameCanvas);
        gameList.setPosition(0, 21);
        gameList.setListener(this);
        games = new Vector();
        for (int id = 1; id <= 20; id++) {
            // Shift binds looser than minus, so this tests bit id - 1. For example, flags 5 enable
            // ids 1 and 3.
            if ((GameApp.pendingFlags & 1 << id - 1) > 0) {
                games.addElement(new IconLabelItem(GameBoardScreen.getFullTitle(id), id));
            }
        }
        gameList.setItems(games);
        gameList.layout();
        setTitle("Trò chơi");
        setHandler(gameList);
    }

    public static GamesScreen getInstance() {
        if (instance == null) {
            instance = new GamesScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void render(Graphics g) { }

    /**
     * The selected game's name is the title.
     */
    public final void handleKey(int index) {
        setTitle(((IconLabelItem) games.elementAt(index)).getLabel());
    }

    public final void paintContent(Graphics g) {
        paintBackgroundCentered(g);
        paintTitle(g);
        gameList.paint(g);
        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public final void onSelect() {
        // The icon index of the chosen item is the game id given at construction; it is stored as
        // a short.
        GameApp.selectedIndex = (short) ((IconLabelItem) games.elementAt(gameList.getSelectedIndex())).getIconIndex();
        GameApp.changeScreen(MainMenuScreen.getInstance(), 1);
    }

    public final void refreshSoftKeys() {
        // The screen's own soft keys are set only while no overlay is active.
        if (!hasActiveOverlay()) {
            setSoftKeys(1, 1, "Chọn", "Trở về");
        } else {
            super.refreshSoftKeys();
        }
    }
}
