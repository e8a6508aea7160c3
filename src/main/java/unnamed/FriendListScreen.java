/*
 * Shows one page of a user's friends as PhotoRow items in a ScrollList. setFriends replaces the
 * page and stores the owner, the zero-based page index and the page count; the title and the
 * corner arrows follow them. Soft keys 2 and 3, or a touch in the top corners, ask request 71 for
 * the neighbouring page with the owner id and the new index, and this screen's state stays as it
 * is until setFriends is called again. getStateArgs and restoreState save and replay that same
 * request.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

/**
 * Pages through a user's friends (request 71); selecting a friend opens that user's account menu.
 * tag holds the user whose friends are shown.
 */
public final class FriendListScreen extends BaseScreen {

    private static FriendListScreen instance;

    private ScrollList friendList;

    private Vector friends;

    /**
     * The owner's name; "" until setFriends is called.
     */
    private String name = "";

    /**
     * Zero-based index of the shown page; total is the number of pages.
     */
    private int currentIndex;

    private int total;

    public FriendListScreen() {
        screenId = 52;
        friendList = new ScrollList(getScreenWidth(), getScreenHeight() - 41, GameApp.gameCanvas);
        friendList.setPosition(0, 20);
        friends = new Vector();
        setHandler(friendList);
    }

    public static FriendListScreen getInstance() {
        if (instance == null) {
            instance = new FriendListScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public final void paintContent(Graphics g) {
        int w = getScreenWidth();
        paintBackgroundCentered(g);
        friendList.paint(g);
        paintTitle(g);
        // The left arrow (image 37) appears only when a previous page exists.
        if (currentIndex > 0) {
            g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, Graphics.VCENTER | Graphics.LEFT);
        }
        // The right arrow (image 36) needs a next page; with total 3 it shows on index 0 and 1 but
        // not 2, and total 0 shows no arrow at all.
        if (currentIndex != total - 1 && total != 0) {
            g.drawImage(ImageCache2.getInstance().getImage(36), w - 5, 9, Graphics.RIGHT | Graphics.VCENTER);
        }
        paintAll(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    /**
     * Replaces the shown page with the friends of user ownerId.
     */
    public final void setFriends(int ownerId, String ownerName, PhotoRow[] newFriends, int total, int currentIndex) {
        this.tag = ownerId;
        this.name = ownerName;
        this.total = total;
        this.currentIndex = currentIndex;
        // Index 1 of 3 pages gives "Bạn bè 2/3"; with one page or none the count is left off.
        if (total > 1) {
            setTitle("B\u1ea1n b\u00e8 " + (currentIndex + 1) + "/" + total);
        } else {
            setTitle("B\u1ea1n b\u00e8");
        }
        // The same Vector is cleared, refilled and given to the list on every call.
        friends.removeAllElements();
        for (int i = 0; i < newFriends.length; i++) {
            friends.addElement(newFriends[i]);
        }
        friendList.setItems(friends);
        friendList.layout();
    }

    public final String getName() {
        return name;
    }

    public final void onSoftKey(int softKey) {
        // The base class handles the key first; paging is skipped while an overlay is open.
        super.onSoftKey(softKey);
        if (hasActiveOverlay()) {
            return;
        }
        moveSelection(softKey);
    }

    private void moveSelection(int softKey) {
        // Key 2 asks for the previous page and key 3 for the next, each only when that page
        // exists, so the first and last pages ignore them.
        if (softKey == 2 && currentIndex > 0) {
            GameApp.startScreenWithArgs(this, 71, true, new Object[]{new Integer(tag), new Integer(currentIndex - 1)});
        } else if (softKey == 3 && currentIndex < total - 1) {
            GameApp.startScreenWithArgs(this, 71, true, new Object[]{new Integer(tag), new Integer(currentIndex + 1)});
        }
    }

    protected final void onSelect() {
        PhotoRow friend = (PhotoRow) friendList.getSelectedItem();
        if (friend != null) {
            // The account menu gets this list as its back target before request 69 is started with
            // the friend's id.
            UserMenuScreen.getInstance().pushScreen(this);
            GameApp.startScreenWithArgs(this, 69, true, new Object[]{new Integer(friend.getId())});
        }
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            // An empty page offers only back, with no select key.
            if (friends.isEmpty()) {
                setSoftKeys(-1, 1, "", "Tr\u1edf v\u1ec1");
            } else {
                setSoftKeysWithCenter(-1, 1, 1, "", "Tr\u1edf v\u1ec1", "Ch\u1ecdn");
            }
        } else {
            super.refreshSoftKeys();
        }
    }

    public final void resetState() {
        refreshSoftKeys();
    }

    /**
     * Same shape as the paging request: owner id, then page index.
     */
    public final Object[] getStateArgs() {
        return new Object[]{new Integer(tag), new Integer(currentIndex)};
    }

    public final void restoreState(Object[] states) {
        // Sets the logged-in flag, then replays request 71 with the saved owner and page.
        AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this, 71, true, states);
    }

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        // The top 20-pixel strip pages: its rightmost 15 pixels go forward, its leftmost 15 back,
        // with the same bounds as the soft keys.
        if (x > getScreenWidth() - 15 && y < 20) {
            moveSelection(3);
        } else if (x < 15 && y < 20) {
            moveSelection(2);
        }
    }
}
