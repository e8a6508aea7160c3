/*
 * Holds the client's global session, user and UI state, mostly in static fields, and drives screen
 * switching, popups, timers, persistence and sound. start builds the canvas, default server
 * settings, popup stack and emoticon picker, installs a splash screen and only then starts the
 * canvas loop. changeScreen swaps currentScreen, hands open popups to the new screen and can
 * prepare a 150 ms transition that update counts down. Each update call advances the transition,
 * repaint, banner, cursor and keep-alive timers. Settings, the server list and the news count live
 * in record stores, and only record 1 of each is used.
 */
package vn.com.garvador.bigone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import unnamed.AlbumListScreen;
import unnamed.AlbumScreen;
import unnamed.AppResources;
import unnamed.BitmapFont;
import unnamed.ByteUtils;
import unnamed.ChapterViewScreen;
import unnamed.ChatListScreen;
import unnamed.ChatLoginScreen;
import unnamed.ContactListScreen;
import unnamed.DialogManager;
import unnamed.FileBrowserScreen;
import unnamed.FrameInfo;
import unnamed.FriendRequestScreen;
import unnamed.GuildFormScreen;
import unnamed.GuildMemberScreen;
import unnamed.GuildScreen;
import unnamed.GuildScreen2;
import unnamed.ImageCache;
import unnamed.ImageViewScreen;
import unnamed.LuckyWheelScreen;
import unnamed.ListBox;
import unnamed.MessageComposeScreen;
import unnamed.MessageScreen;
import unnamed.PacketWriter;
import unnamed.PageListScreen;
import unnamed.PrivacyScreen;
import unnamed.QuestionScreen;
import unnamed.FriendListScreen;
import unnamed.TimedBuffer;
import unnamed.UserMenuScreen;

import vn.com.garvador.bigone.battleship.BattleShipBoardScreen;
import vn.com.garvador.bigone.cangua.CaNguaBoardScreen;
import vn.com.garvador.bigone.cardgame.Card3CardsBoardScreen;
import vn.com.garvador.bigone.cardgame.CardBinhBoardScreen;
import vn.com.garvador.bigone.cardgame.CardLiengBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMBBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMNDemlaBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMNNewBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTLMNNormalBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTalaBoardScreen;
import vn.com.garvador.bigone.cardgame.CardTanBoardScreen;
import vn.com.garvador.bigone.cardgame.CardXidachBoardScreen;
import vn.com.garvador.bigone.cardgame.CardXitoBoardScreen;
import vn.com.garvador.bigone.caro.CaroBoardScreen;
import vn.com.garvador.bigone.cchess.CChessBoardScreen;
import vn.com.garvador.bigone.chan.CardChanBoardScreen;
import vn.com.garvador.bigone.kingchess.KChessBoardScreen;

public final class GameApp {

    public static String serverHost;
    public static short serverPort;
    public static int newsCounter;
    public static int pendingFlags;
    public static String bannerText;
    public static RoomData userInfo;
    public static BaseScreen currentScreen;
    public static BigOneMidlet midlet;
    public static final Object lockObject = new Object();
    public static final Object saveLock = new Object();
    public static GameCanvas gameCanvas;
    public static ServerConnection gameSession;
    /**
     * Holds Slot entries; clearScreens calls closeAfter(-1) on each target and then empties the
     * vector.
     */
    public static Vector tasks;
    public static int pendingCount;
    public static RequestWaitScreen transition;
    /**
     * Open popups, newest last; showPopup pushes onto it, and changeScreen points every entry at
     * the incoming screen so popups survive a screen switch.
     */
    public static Stack popupStack;
    public static ListBox emoticonPicker;
    /**
     * Set by startScreenWithArgs while a request is pending and cleared by changeScreen and
     * showMessage; while it is true, update skips the keep-alive countdown.
     */
    public static boolean transitioning;
    /**
     * Searched by filterItems, which reads its length, so it must be assigned before that call.
     */
    public static FrameInfo[] itemList;
    public static int modeId;
    public static BitmapFont whiteFont;
    public static BitmapFont blackFont;
    public static BitmapFont smallFont;
    public static BitmapFont smallRedFont;
    public static BitmapFont boldFont;
    public static BitmapFont boldBlackFont;
    public static int frameCounter = 0;
    public static int pendingSelection;
    public static int loadState;
    public static int lastSelection;
    /**
     * Read by getRange in pairs: a matching entry supplies min and the entry after it supplies
     * max.
     */
    public static TypedIndex[] rangeTable;
    /**
     * Bit 0 records whether loadSettings read saved settings successfully.
     */
    public static int stateFlags;
    public static boolean soundEnabled;
    public static boolean remindFlag;
    public static TimedBuffer turnState;
    public static int requestId;
    public static int savedIndex;
    public static short cursorDelay;
    public static Vector historyList;
    /**
     * Milliseconds since the last forced full repaint; update repaints once it passes 4000, and
     * resetRepaintTimer sets it back to zero.
     */
    private static int repaintTimer;
    /**
     * Remaining milliseconds of a screen transition: changeScreen sets 150 for a non-zero type,
     * and update counts it down without calling the screen's onUpdate.
     */
    public static int transitionTimer;
    public static int menuTimer;
    /**
     * While positive, update subtracts elapsed and repaints the top 20-pixel strip; it is not
     * clamped at zero.
     */
    public static int bannerTimer;
    public static String chatText;
    public static String versionText = "";
    public static Image backBuffer;
    public static int transitionType;
    public static int pendingAction;
    public static int pendingCode;
    public static boolean paused;
    /**
     * While positive, update counts it down to zero and repaints the 14x14 square centred on
     * cursorX, cursorY.
     */
    public static int cursorTimer;
    public static int cursorX;
    public static int cursorY;
    public static int lastX;
    public static int lastY;
    public static boolean dragged;
    public static int noticeScroll;
    public static int retryCount;
    public static int titleWidth;
    public static int titleOffset;
    public static boolean titleScrolling;
    public static int scrollPause;
    public static int scrollWait;
    public static boolean scrollHold;
    public static boolean scrollRunning;
    public static int animFrame;
    public static int lastFrame;
    /**
     * Index 0 plays turn.wav and index 1 plays message.wav, as created by loadSounds; it is null
     * before that and after releaseSounds.
     */
    private static Player[] soundPlayers;
    public static int idleTicks;
    public static int pendingTicks;
    /**
     * Counted down by update while connected; once it is below zero, update calls sendReset on
     * each call instead of counting.
     */
    public static int keepAliveTimer;
    public static boolean suspended;
    public static boolean exiting;
    public static byte pendingMode = 0;
    public static int tickCounter;
    public static int frameTick;
    public static int waitTicks;
    public static boolean redrawPending;
    public static int pollTimer;
    public static int pollCount;
    public static int lastPoll;
    public static boolean loggingIn;
    public static boolean autoLogin;
    public static int uiTick;
    public static String appId;
    /**
     * Text codes for emoticon ids 0 to 24; initEmoticons reads exactly 25 entries, so the array
     * needs at least that many.
     */
    public static final String[] emoticonCodes = {
            "", "8->", ";))", ":)", ":\"", ":(", "0.0", "", "", "", "", "", ":>", "", "-.-", "(*)", "", "<3", "@--", "", "", "@.@", "", "-@-", "(#)"
    };
    public static int sessionCount = 0;
    public static short selectedIndex = -1;
    public static short lastIndex = 0;
    // Chat rooms: the player-made room the user is in (4144), the room the user owns (4146) and
    // the number of player-made rooms (4146).
    public static short chatRoomId = -1;
    public static short ownRoomId = -1;
    public static int roomListTotal;

    /**
     * Order matters here: gameCanvas must exist before initEmoticons and backBuffer read its size,
     * and popupStack must exist before changeScreen walks it. The canvas is made current and its
     * loop started last, after the splash screen is installed.
     */
    public static void start(BigOneMidlet app) {
        midlet = app;
        userInfo = new RoomData();
        currentScreen = null;
        gameCanvas = new GameCanvas();
        serverHost = ServerConfig.defaultJar;
        // 23456 fits in a short, whose maximum is 32767.
        serverPort = 23456;
        gameSession = null;
        bannerText = "";
        tasks = new Vector();
        pendingSelection = -1;
        transition = null;
        popupStack = new Stack();
        initEmoticons();
        transitioning = false;
        pendingCount = 0;
        stateFlags = 0;
        soundEnabled = true;
        remindFlag = false;
        turnState = new TimedBuffer(-1, -1, -1, -1);
        historyList = new Vector();
        repaintTimer = 0;
        lastSelection = -1;
        pendingAction = 0;
        pendingCode = 0;
        paused = false;
        cursorTimer = 0;
        cursorX = 0;
        cursorY = 0;
        savedIndex = -1;
        cursorDelay = 0;
        suspended = false;
        exiting = false;
        ServerConnection.reconnectCount = 0;
        // Off-screen image the size of the canvas; changeScreen paints an incoming screen into it
        // when a transition type is given.
        backBuffer = Image.createImage(gameCanvas.getWidth(), gameCanvas.getHeight());
        uiTick = 0;
        bannerTimer = 0;
        menuTimer = 0;
        chatText = "";
        // Type 0 means no transition, so the splash screen is installed without painting into
        // backBuffer.
        changeScreen(new SplashScreen(), 0);
        Display.getDisplay(midlet).setCurrent(gameCanvas);
        gameCanvas.startLoop();
    }

    /**
     * Resets cursor and session flags and asks each screen class, plus the image cache and
     * resource holder, to drop its instance; exitApp runs it before stopping the loop.
     */
    public static void init() {
        pendingSelection = -1;
        savedIndex = -1;
        cursorDelay = 0;
        suspended = false;
        exiting = false;
        uiTick = 0;

        LoginScreen.clearInstance();
        RegisterScreen.clearInstance();
        MainMenuScreen2.clearInstance();
        GamesScreen.clearInstance();
        MainMenuScreen.clearInstance();
        RoomScreen.clearInstance();
        MainScreen.clearInstance();
        SearchScreen.clearInstance();
        ChatScreen.clearInstance();
        ProfileScreen.clearInstance();
        MenuScreen.clearInstance();
        HelpScreen.clearInstance();
        OnlineListScreen.clearInstance();
        ShopScreen.clearInstance();
        SettingsScreen.clearInstance();
        TwoOptionScreen.clearInstance();
        RoomConfigScreen.clearInstance();

        CaroBoardScreen.clearInstance();
        CChessBoardScreen.clearInstance();
        KChessBoardScreen.clearInstance();
        CaNguaBoardScreen.clearInstance();
        BattleShipBoardScreen.clearInstance();
        CardChanBoardScreen.clearInstance();
        CardTLMBBoardScreen.clearInstance();
        CardTLMNNormalBoardScreen.clearInstance();
        CardTalaBoardScreen.clearInstance();
        Card3CardsBoardScreen.clearInstance();
        CardTLMNNewBoardScreen.clearInstance();
        CardTLMNDemlaBoardScreen.clearInstance();
        CardXidachBoardScreen.clearInstance();
        CardBinhBoardScreen.clearInstance();
        CardTanBoardScreen.clearInstance();
        CardLiengBoardScreen.clearInstance();
        CardXitoBoardScreen.clearInstance();

        unnamed.MainMenuScreen.clearInstance();
        DialogManager.clearInstance();
        FriendListScreen.clearInstance();
        FriendRequestScreen.clearInstance();
        UserMenuScreen.clearInstance();
        unnamed.ProfileScreen.clearInstance();
        AlbumListScreen.clearInstance();
        AlbumScreen.clearInstance();
        MessageScreen.clearInstance();
        MessageComposeScreen.clearInstance();
        QuestionScreen.clearInstance();
        GuildScreen.clearInstance();
        GuildScreen.clearInstance();
        GuildMemberScreen.clearInstance();
        GuildFormScreen.clearInstance();
        PageListScreen.clearInstance();
        unnamed.ProfileScreen.clearInstance();
        PrivacyScreen.clearInstance();
        ImageViewScreen.clearInstance();
        GuildScreen2.clearInstance();
        ChapterViewScreen.clearInstance();
        FileBrowserScreen.clearInstance();
        ImageCache.resetInstance();
        AppResources.resetInstance();
        LuckyWheelScreen.clearInstance();

        ContactListScreen.clearInstance();
        unnamed.ChatRoomScreen.clearInstance();
        ChatListScreen.clearInstance();
        ChatLoginScreen.clearInstance();
        unnamed.ChatScreen.clearInstance();
        unnamed.RoomScreen.clearInstance();
    }

    /**
     * Teardown runs in this order: clear instances, stop the canvas loop, disconnect any session,
     * clear pending connection tasks, then tell the platform the MIDlet is finished. midlet is
     * null afterwards, so nothing that needs it may run after this.
     */
    public static void exitApp() {
        init();
        gameCanvas.stopLoop();
        if (gameSession != null) {
            gameSession.disconnect();
        }
        ServerConnection.clearTasks();
        midlet.notifyDestroyed();
        midlet = null;
    }

    public static void changeScreen(BaseScreen screen, int type) {
        changeScreen(screen, type, false);
    }

    /**
     * Switching to the screen already shown only re-runs resetState (unless skipReset) and leaves
     * popups and the transition untouched. Otherwise the outgoing screen gets onEnter and is
     * dropped before a garbage-collection hint. Open popups are then handed to the new screen, and
     * a non-zero type renders the new screen into backBuffer and starts a 150 ms transition.
     */
    public static void changeScreen(BaseScreen screen, int type, boolean skipReset) {
        if (currentScreen == screen) {
            if (!skipReset) {
                currentScreen.resetState();
            }
            return;
        }
        if (currentScreen != null) {
            currentScreen.onEnter();
            currentScreen = null;
            // Runs after currentScreen is cleared, so the old screen is no longer reachable
            // through that field; System.gc is only a request.
            System.gc();
        }
        for (int i = 0; i < popupStack.size(); i++) {
            ((Popup) popupStack.elementAt(i)).setOwner(screen);
        }
        transitionType = type;
        transitioning = false;
        if (transitionType != 0) {
            // The incoming screen is drawn before it becomes current, so backBuffer holds its
            // first frame for the transition.
            screen.paintContent(backBuffer.getGraphics());
            transitionTimer = 150;
        } else {
            transitionTimer = 0;
        }
        currentScreen = screen;
        if (!skipReset) {
            currentScreen.resetState();
        }
    }

    public static void showDisplayable(Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    /**
     * Clears transitioning, which lets update resume keep-alive handling, then opens a type 2
     * popup on the current screen; currentScreen must not be null.
     */
    public static void showMessage(String message) {
        transitioning = false;
        showPopup(2, message, currentScreen);
    }

    /**
     * No exception escapes update, because the whole body is caught. During a transition the
     * screen gets no onUpdate and the canvas is repainted on each call; for example, elapsed 50
     * takes a 150 ms transition to zero in three calls.
     */
    public static void update(long elapsed) {
        try {
            if (transitionTimer > 0) {
                transitionTimer -= elapsed;
                if (transitionTimer < 0) {
                    transitionTimer = 0;
                }
                resetRepaintTimer();
            } else {
                repaintTimer += elapsed;
                if (repaintTimer > 4000) {
                    gameCanvas.repaint();
                    repaintTimer = 0;
                }
                if (currentScreen != null) {
                    currentScreen.onUpdate(elapsed);
                }
            }
            if (bannerTimer > 0) {
                bannerTimer -= elapsed;
                repaintRegion(0, 0, gameCanvas.getWidth(), 20);
            }
            if (cursorTimer > 0) {
                cursorTimer -= elapsed;
                if (cursorTimer < 0) {
                    cursorTimer = 0;
                }
                repaintRegion(cursorX - 7, cursorY - 7, 14, 14);
            }
            // Keep-alive handling needs a connected session and no pending request or suspension.
            if (gameSession == null || !gameSession.connected
                    || transitioning || suspended) {
                return;
            }
            // A negative timer triggers sendReset and returns without decrementing, so this
            // repeats on every call until the timer is set again.
            if (keepAliveTimer < 0) {
                gameSession.sendReset();
                return;
            }
            keepAliveTimer -= elapsed;
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns record 1 of the named store, or null when the store is missing or empty or any read
     * fails; the store is not created here, and an opened store is always closed.
     */
    private static byte[] readRecord(String name, int index) {
        RecordStore store = null;
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            if (store == null || store.getNumRecords() <= 0) {
                // Routes the empty case into the catch so it returns null like the other failures.
                throw new NullPointerException();
            }
            data = store.getRecord(1);
        } catch (Exception ignored) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Creates the store if needed and overwrites record 1; failures are silently dropped, so
     * callers cannot tell whether the data was saved.
     */
    private static void writeRecord(byte[] data, String name, int index) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            int count = store.getNumRecords();
            // Record ids start at 1, so an empty store first gets one blank record to make
            // setRecord(1, ...) valid; the loop adds exactly one because count starts at 0.
            if (count <= 0) {
                while (count <= 0) {
                    store.addRecord(null, 0, 0);
                    count++;
                }
            }
            store.setRecord(1, data, 0, data.length);
        } catch (Exception ignored) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Missing stores and other failures are ignored.
     */
    private static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ignored) {
        }
    }

    /**
     * Field order must match saveSettings exactly. Any failure, including a missing store
     * (readRecord returns null, which the stream constructor rejects) or a short record, falls
     * into the defaults branch and clears bit 0 of stateFlags.
     */
    public static void loadSettings() {
        try {
            byte[] data = readRecord("BIGONE", 1);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            userInfo.id = dataIn.readInt();
            userInfo.name = dataIn.readUTF();
            userInfo.description = dataIn.readUTF();
            userInfo.enabled = dataIn.readByte() == 1;
            soundEnabled = dataIn.readByte() == 1;
            remindFlag = dataIn.readByte() == 1;
            short saveVersion = dataIn.readShort();
            userInfo.count = dataIn.readInt();
            newsCounter = dataIn.readInt();
            bannerText = dataIn.readUTF();
            // data saved by another format version: drop the old stores
            if (saveVersion != 34) {
                deleteOldStores();
                deleteRecord("BIGONE_NEWS");
                clearCache();
            }
            // Set only after every field was read; values read under another version number are
            // kept even though the old stores were removed.
            stateFlags |= 1;
        } catch (Exception ignored) {
            userInfo.id = -1;
            userInfo.name = "";
            userInfo.description = "";
            userInfo.enabled = false;
            stateFlags &= ~1;
            soundEnabled = true;
            // Without saved settings, remindFlag starts on when the canvas reports a limited
            // keypad.
            remindFlag = gameCanvas.isLimitedKeypad();
            userInfo.count = -1;
            newsCounter = 0;
            bannerText = "";
        }
    }

    /**
     * Writes the layout that loadSettings reads, stamped with format version 34. Name and
     * description are stored only when enabled is set; otherwise blanks keep the field order
     * intact. Failures are ignored.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(userInfo.id);
            if (userInfo.enabled) {
                dataOut.writeUTF(userInfo.name);
                dataOut.writeUTF(userInfo.description);
            } else {
                dataOut.writeUTF("");
                dataOut.writeUTF("");
            }
            dataOut.writeByte(userInfo.enabled ? 1 : 0);
            dataOut.writeByte(soundEnabled ? 1 : 0);
            dataOut.writeByte(remindFlag ? 1 : 0);
            dataOut.writeShort(34);
            dataOut.writeInt(userInfo.count);
            dataOut.writeInt(newsCounter);
            dataOut.writeUTF(bannerText);
            writeRecord(byteOut.toByteArray(), "BIGONE", 1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Encodes with the platform default charset, matching how loadIpList decodes.
     */
    public static void saveIpList(String ipList) {
        writeRecord(ipList.getBytes(), "BIGONE_IPLIST", 1);
    }

    /**
     * The record text is split once: the second part, if present, replaces ServerConfig.serverUrl,
     * and the first part is split again into the address list. Returns null when nothing is stored
     * or the first part is empty, though serverUrl may still have changed in that case.
     */
    public static String[] loadIpList() {
        byte[] data = readRecord("BIGONE_IPLIST", 1);
        if (data == null || data.length == 0) {
            return null;
        }
        String text = new String(data);
        String[] parts = ByteUtils.split(text, "");
        if (parts.length >= 2) {
            ServerConfig.serverUrl = parts[1];
        }
        String ips = parts[0];
        if (ips.length() > 0) {
            return ByteUtils.split(ips, "");
        }
        return null;
    }

    /**
     * Removes the four ONEONE stores; loadSettings calls this when saved settings carry a version
     * other than 34.
     */
    public static void deleteOldStores() {
        deleteRecord("ONEONE");
        deleteRecord("ONEONE_AVATARS");
        deleteRecord("ONEONE_GIFTS");
        deleteRecord("ONEONE_NEWS");
    }

    public static void deleteSaveStore() {
        deleteRecord("BIGONE");
    }

    public static void deleteNewsStore() {
        deleteRecord("BIGONE_NEWS");
    }

    /**
     * Clears the ImageCache instance and deletes the BIGONE_CACHE store; loadSettings calls this
     * on a version mismatch.
     */
    public static void clearCache() {
        ImageCache.getInstance().clear();
        deleteRecord("BIGONE_CACHE");
    }

    /**
     * Opens BIGONE_NEWS, creating it if absent, and returns the int at the start of record 1; an
     * empty store or any failure gives 0. The finally block closes the store even after the early
     * returns.
     */
    public static int readNewsCount() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("BIGONE_NEWS", true);
            if (store.getNumRecords() == 0) {
                return 0;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
            DataInputStream dataIn = new DataInputStream(byteIn);
            return dataIn.readInt();
        } catch (Exception ignored) {
            return 0;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forces a full repaint and restarts the 4000 ms countdown, so the periodic repaint in update
     * waits a full interval after any explicit one.
     */
    public static void resetRepaintTimer() {
        repaintTimer = 0;
        gameCanvas.repaint();
    }

    public static void repaintRegion(int x, int y, int width, int height) {
        gameCanvas.repaint(x, y, width, height);
    }

    /**
     * Puts the shared RequestWaitScreen in front of screen and sets transitioning, which pauses
     * keep-alive handling in update until changeScreen or showMessage clears it. When a session
     * exists, PacketWriter.requestCount becomes requestId, and turnState is reset with the
     * timeout, that id and savedIndex.
     */
    public static void startScreenWithArgs(BaseScreen screen, int timeout, boolean interruptible, Object[] extra) {
        transitioning = true;
        transition = RequestWaitScreen.getInstance();
        transition.start2(timeout, interruptible);
        transition.setOwner(screen);
        if (extra != null) {
            transition.setArgs(extra);
        }
        transition.perform();
        if (gameSession != null) {
            requestId = PacketWriter.requestCount;
            turnState.reset(timeout, requestId, savedIndex, 0);
        }
    }

    /**
     * Popups are 120 wide unless the screen is under 160 high, where the width is the height minus
     * 40; for example, 128 gives 88. The popup is centred on the screen, pushed onto popupStack
     * and laid out, and the owner's soft keys are refreshed before a full repaint.
     */
    public static Popup showPopup(int type, String content, BaseScreen owner) {
        int width = 120;
        if (BaseScreen.getScreenHeight() < 160) {
            width = BaseScreen.getScreenHeight() - 40;
        }
        Popup popup =
                new Popup(type, width, content, owner);
        popup.setPositionAnchor(BaseScreen.getScreenWidth() >> 1, BaseScreen.getScreenHeight() >> 1,
                3);
        popupStack.push(popup);
        popup.layout();
        owner.refreshSoftKeys();
        resetRepaintTimer();
        return popup;
    }

    /**
     * Performs the same steps for a ready-made popup, without changing its size or position.
     */
    public static Popup showPopup(Popup popup, BaseScreen owner) {
        popupStack.push(popup);
        popup.layout();
        owner.refreshSoftKeys();
        resetRepaintTimer();
        return popup;
    }

    /**
     * Builds the four-column picker from start, with one HighlightIcon per id 0 to 24.
     */
    private static void initEmoticons() {
        emoticonPicker = new ListBox(94, 94, 15, 15, gameCanvas);
        emoticonPicker.setColumnCount(4);
        emoticonPicker.setGapY(4);
        emoticonPicker.setPosition(
                gameCanvas.getWidth() - 92 >> 1, gameCanvas.getHeight() - 92 >> 1);
        Vector icons = new Vector();
        for (int i = 0; i < 25; i++) {
            icons.addElement(new HighlightIcon(i, emoticonCodes[i]));
        }
        emoticonPicker.setItems(icons);
        emoticonPicker.layout();
    }

    /**
     * Does nothing when sound is off; a missing player array, an out-of-range id or a player error
     * is caught and ignored. Id 0 is the turn sound and id 1 the message sound.
     */
    public static void restartSound(int id) {
        if (!soundEnabled) {
            return;
        }
        try {
            soundPlayers[id].stop();
            soundPlayers[id].start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a new Vector of the itemList entries whose typeId equals type, in array order; it is
     * empty when none match.
     */
    public static Vector filterItems(int type) {
        Vector result = new Vector();
        for (int i = 0; i < itemList.length; i++) {
            if (itemList[i].typeId == type) {
                result.addElement(itemList[i]);
            }
        }
        return result;
    }

    /**
     * Returns to the login screen without a transition, closes every pending task's target with
     * -1, empties tasks, then disconnects and forgets the session.
     */
    public static void clearScreens() {
        BaseScreen screen = LoginScreen.getInstance();
        changeScreen(screen, 0);
        for (int i = 0; i < tasks.size(); i++) {
            ((Slot) tasks.elementAt(i)).target.closeAfter(-1);
        }
        tasks.removeAllElements();
        if (gameSession != null) {
            gameSession.disconnect();
            gameSession = null;
        }
    }

    /**
     * Returns empty text only when the lookup throws; an undefined property still gives null.
     */
    public static String getPlatform() {
        String platform;
        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception ignored) {
            platform = "";
        }
        return platform;
    }

    /**
     * Joins encoding, configuration, profiles, total and free memory, the app id, an IMEI, the env
     * tag, the constant 7, the jar size and 1 into one string, in that order. Each property lookup
     * that throws is replaced with empty text.
     */
    public static String buildDeviceInfo() {
        String encoding;
        try {
            encoding = System.getProperty("microedition.encoding");
        } catch (Exception ignored) {
            encoding = "";
        }
        String configuration;
        try {
            configuration = System.getProperty("microedition.configuration");
        } catch (Exception ignored) {
            configuration = "";
        }
        String profiles;
        try {
            profiles = System.getProperty("microedition.profiles");
        } catch (Exception ignored) {
            profiles = "";
        }
        String imeiValue = null;
        String[] keys = {
                "com.siemens.IMEI", "com.samsung.imei", "com.sonyericsson.imei",
                "com.motorola.IMEI", "com.nokia.mid.imei", "com.nokia.imei",
                "phone.imei", "IMEI", ""
        };
        // Vendor keys are tried in order, and the first value longer than six characters ends the
        // search; shorter values are kept only until a later lookup overwrites them, and a final
        // null becomes empty text.
        for (int i = 0; i < keys.length; i++) {
            // A desktop Java host throws on the empty key where a phone returns null.
            try {
            imeiValue = System.getProperty(keys[i]);
            } catch (IllegalArgumentException ignored) {
            }
            if (imeiValue != null && imeiValue.length() > 6) {
                break;
            }
        }
        if (imeiValue == null) {
            imeiValue = "";
        }
        int jarSize;
        try {
            // A missing or non-numeric MIDlet-Jar-Size attribute gives 0.
            jarSize = Integer.parseInt(midlet.getAppProperty("MIDlet-Jar-Size"));
        } catch (Exception ignored) {
            jarSize = 0;
        }
        Runtime rt = Runtime.getRuntime();
        StringBuffer sb = new StringBuffer();
        sb.append(encoding).append(";");
        sb.append(configuration).append(";");
        sb.append(profiles).append("");
        sb.append(rt.totalMemory()).append(""); //total mem
        sb.append(rt.freeMemory()).append(";"); //free mem
        sb.append("APPID:").append(appId).append(";"); //appId
        sb.append("imei:").append(imeiValue).append(";"); //imei
        sb.append("env:").append("java").append("");
        sb.append("");
        sb.append(7).append("");
        sb.append(jarSize).append("");
        sb.append(1);
        return sb.toString();
    }

    /**
     * Finds the first rangeTable entry whose kind equals userInfo.rank and returns its index as
     * min and the next entry's index as max; with no match the result is {0, 0}. A matching entry
     * must have a successor.
     */
    public static int[] getRange() {
        int count = rangeTable.length;
        int min = 0, max = 0;
        for (int i = 0; i < count; i++) {
            if (rangeTable[i].kind == userInfo.rank) {
                min = rangeTable[i].index;
                max = rangeTable[i + 1].index;
                break;
            }
        }
        return new int[]{min, max};
    }

    /**
     * Creates one WAV player per resource under /sounds and prefetches it so restartSound can
     * start it with less delay; a failure stops the loop and leaves later slots null.
     */
    public static void loadSounds() {
        try {
            soundPlayers = new Player[2];
            String[] files = {"turn.wav", "message.wav"};
            for (int i = 0; i < 2; i++) {
                InputStream input = midlet.getClass().getResourceAsStream("/sounds/" + files[i]);
                soundPlayers[i] = Manager.createPlayer(input, "audio/x-wav");
                soundPlayers[i].prefetch();
                soundPlayers[i].realize();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Frees and closes both players, then drops the array; if either step throws, the array is
     * left in place.
     */
    public static void releaseSounds() {
        if (soundPlayers == null) {
            return;
        }
        try {
            for (int i = 0; i < 2; i++) {
                soundPlayers[i].deallocate();
                soundPlayers[i].close();
            }
            soundPlayers = null;
        } catch (Exception ignored) {
        }
    }
}
