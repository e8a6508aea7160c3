/*
 * Singleton screen that lists incoming friend requests one page at a time. showRequests loads a
 * page: its first argument, stored as requestCount, gates selection and soft keys, alongside the
 * total pages and the current page. Paging by soft key or by tapping a top corner starts action 73
 * with the user id and new page index. Selecting a row opens choiceMenu, and onListSelect turns
 * its first two entries into actions 74 and 75 for the chosen request.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;

public final class FriendRequestScreen extends BaseScreen {

    private static FriendRequestScreen instance;

    private ScrollList friendList;

    /**
     * Built by AppResources.buildAnswerMenu with offset 1. onListSelect uses that offset to tell
     * this menu apart.
     */
    private InputPage choiceMenu;

    private Vector requests;

    /**
     * Set from showRequests' first argument. Above 0, it lets the select key open choiceMenu and
     * shows the "Chọn" soft key.
     */
    private int requestCount;

    private int currentIndex;

    private int totalRequests;

    public FriendRequestScreen() {
        screenId = 26;

        friendList = new ScrollList(getScreenWidth(), getScreenHeight() - 41,
                GameApp.gameCanvas);
        friendList.setPosition(0, 20);
        requests = new Vector();

        choiceMenu = new InputPage("Lựa chọn", GameApp.whiteFont,
                131, 5, GameApp.gameCanvas);
        AppResources.buildAnswerMenu(choiceMenu);
        choiceMenu.setOffset(1);

        setHandler(friendList);
    }

    public static FriendRequestScreen getInstance() {
        if (instance == null) {
            instance = new FriendRequestScreen();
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

        if (currentIndex > 0) {
            g.drawImage(ImageCache2.getInstance().getImage(37), 5, 9, 
                        Graphics.VCENTER | Graphics.LEFT);
        }

        // Without the totalRequests check, an empty list (currentIndex 0, total 0) would still
        // show the next arrow.
        if (currentIndex != totalRequests - 1 && totalRequests != 0) {
            g.drawImage(ImageCache2.getInstance().getImage(36), w - 5, 9, 
                        Graphics.RIGHT | Graphics.VCENTER);
        }

        paintAll(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    private void updateTitle() {
        if (totalRequests > 0) {
            if (totalRequests == 1) {
                this.setTitle("Yêu cầu kết bạn");
            } else {
                setTitle("Yêu cầu kết bạn " + (currentIndex + 1) + "/" + totalRequests);
            }
        } else {
            setTitle("Yêu cầu kết bạn (0)");
        }
    }

    public final void onSoftKey(int softKey) {
        super.onSoftKey(softKey);

        if (hasActiveOverlay()) {
            return;
        }

        moveSelection(softKey);
    }

    /**
     * Key 2 goes back and key 3 forward, only within 0 to totalRequests-1. Each move updates the
     * title and then requests the page with action 73 and the user's id.
     */
    private void moveSelection(int softKey) {

        switch (softKey) {
            case 2:
                
                if (currentIndex > 0) {
                    currentIndex--;
                    updateTitle();
                    
                    GameApp.startScreenWithArgs(this,
                            73, true,
                            new Object[] { new Integer(GameApp.userInfo.id),
                                    new Integer(currentIndex) });
                }
                
                break;
  

            case 3:
                
                if (currentIndex < totalRequests - 1) {
                    currentIndex++;
                    updateTitle();

                    GameApp.startScreenWithArgs(this,
                            73, true,
                            new Object[] { new Integer(GameApp.userInfo.id),
                                    new Integer(currentIndex) });
                }
        }
    }

    public final void resetState() {
        refreshSoftKeys();
    }

    /**
     * Does nothing when requestCount is 0 or less. Otherwise it opens choiceMenu as the active
     * list box and refreshes soft keys to match.
     */
    protected final void onSelect() {
        if (requestCount > 0) {
            listBox = choiceMenu;
            listOpen = true;
            refreshSoftKeys();
            GameApp.resetRepaintTimer();
        }
    }

    protected final void onMenuKey() {
        onSelect();
    }

    public final void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            if (requestCount > 0) {
                setSoftKeys(1, 1, "Chọn", "Trở về");
            } else {
                setSoftKeys(-1, 1, "", "Trở về");
            }
        } else {
            super.refreshSoftKeys();
        }
    }

    /**
     * Marks MainMenuScreen for refresh and rebuilds the list from the array. The first row is
     * selected only when the first argument is above 0.
     */
    public final void showRequests(int userId, FriendRequestItem[] newRequests,
            int totalRequests, int currentIndex) {

        MainMenuScreen.getInstance().needsRefresh = true;

        requests.removeAllElements();
        this.requestCount = userId;
        this.totalRequests = totalRequests;
        this.currentIndex = currentIndex;
        updateTitle();

        for (int i = 0; i < newRequests.length; i++) {
            requests.addElement(newRequests[i]);
        }

        friendList.setItems(requests);

        if (userId > 0) {
            friendList.setSelectedIndex(0);
        }

        friendList.layout();
    }

    /**
     * After the base class runs, only a list box with offset 1 is handled. Entry 0 starts action
     * 74 and entry 1 starts action 75, each with the user's id and the selected request's id. Any
     * entry then closes the list.
     */
    public final void onListSelect(int selectedIndex) {
        super.onListSelect(selectedIndex);

        if (listBox.getOffset() != 1) {
            return;
        }

        FriendRequestItem request = (FriendRequestItem) friendList.getSelectedItem();

        if (selectedIndex == 0) {
            GameApp.startScreenWithArgs(this,
                    74, true,
                    new Object[] { new Integer(GameApp.userInfo.id),
                            new Integer(request.getId()) });
        } else if (selectedIndex == 1) {
            GameApp.startScreenWithArgs(this,
                    75, true,
                    new Object[] { new Integer(GameApp.userInfo.id),
                            new Integer(request.getId()) });
        }

        listOpen = false;
        refreshSoftKeys();
        GameApp.resetRepaintTimer();
    }

    /**
     * Clears every request's avatar by setting it to null.
     */
    public final void onEnter() {
        int size = requests.size();

        for (int i = 0; i < size; i++) {
            FriendRequestItem request = (FriendRequestItem) requests
                    .elementAt(i);
            request.setAvatar(null);
        }
    }

    /**
     * Holds the same user id and page index as the paging requests, so restoreState can resend
     * action 73.
     */
    public final Object[] getStateArgs() {
        return new Object[] { new Integer(GameApp.userInfo.id),
                new Integer(currentIndex) };
    }

    public final void restoreState(Object[] states) {
        AppResources.loggedIn = true;
        GameApp.startScreenWithArgs(this,
                73, true, states);
    }

    /**
     * Taps in the top 20-pixel band near either edge page like keys 2 and 3, matching where the
     * arrows are drawn.
     */
    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);

        if (x > getScreenWidth() - 15 && y < 20) {
            moveSelection(3);
        } else if (x < 15 && y < 20) {
            moveSelection(2);
        }
    }
}
