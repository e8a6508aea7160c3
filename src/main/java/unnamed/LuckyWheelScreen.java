/*
 * Runs a lucky-wheel screen: five cells cut from one strip image are shifted sideways, and the
 * middle cell ends on the prize the server chose. setup fills the reel with weighted random cells,
 * and resetState sizes the cells and readies the screen. onSelect sends the spin request and
 * starts a constant-speed scroll, and setPrize delivers the result. onUpdate then slows the reel,
 * queues the result cell and stops it in the middle before showing the prize message. The flags
 * stopping, pendingSpin and spinning, together with spinsLeft and delayTimer, form one state
 * machine that onUpdate, onSelect and refreshSoftKeys all read.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.ImageCache2;
import vn.com.garvador.bigone.NotificationPanel;
import vn.com.garvador.bigone.ServerConnection;

public final class LuckyWheelScreen extends BaseScreen {

    /**
     * This is the shared instance. clearInstance drops it and its image, so the next getInstance
     * builds a new screen and loads the image again.
     */
    private static LuckyWheelScreen instance;
    private NotificationPanel messageBox;
    private Image wheelImage;
    private boolean loaded;
    private int ticketCount;
    private int maxNumber;        // max number based on rates
    private int[] weights;          // cumulative threshold of each prize
    private int segmentCount;       // number of prizes / segments
    private Vector reels;
    private int spinsLeft;        // number of remaining rotations
    private int pauseTimer;     // time left before the highlight toggles
    private int delayTimer;
    private int segmentWidth;
    private int scrollOffset;
    private boolean spinning;
    private boolean highlight;
    private boolean pendingSpin;
    private boolean stopping;
    private byte lastResult;   // result of latest spin
    private String prizeName;
    private int prizeTickets;
    private int prizeId;
    private Random random = new Random();

    public LuckyWheelScreen() {
        screenId = 43;
        messageBox = new NotificationPanel(120);
        loadWheel();
    }

    public static LuckyWheelScreen getInstance() {
        if (instance == null) {
            instance = new LuckyWheelScreen();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.wheelImage = null;
        }
        instance = null;
    }

    private void loadWheel() {
        loaded = false;
        // The wheel uses the image id of the first item from filterItems(100), or -1 if there is
        // none. loaded stays false if the cache returns no image.
        Vector items = GameApp.filterItems(100);
        int imgId = -1;
        if (items != null && items.size() > 0) {
            FrameInfo item = (FrameInfo) items.elementAt(0);
            imgId = item.imageId;
        }
        if (wheelImage == null) {
            wheelImage = ImageCache.getInstance().getImage(imgId, (byte) 9);
        }
        if (wheelImage != null) {
            loaded = true;
        }
    }

    public void paintContent(Graphics g) {
        if (!loaded) {
            return;
        }
        paintBackgroundCentered(g);
        int canvasWidth = getScreenWidth();
        int canvasHeight = getScreenHeight();
        int reelWidth;
        // The window shows three cells plus 20 pixels, capped at the screen width minus 2; for
        // example, 40-pixel cells on a 176-wide screen give 140.
        if ((reelWidth = 3 * segmentWidth + 20) > getScreenWidth() - 2) {
            reelWidth = getScreenWidth() - 2;
        }
        int reelHeight = wheelImage.getHeight() - 2;
        int reelX = canvasWidth - reelWidth >> 1;
        int reelY = canvasHeight - reelHeight >> 1;
        int cx = canvasWidth >> 1;
        int cy = 10;
        GameApp.boldBlackFont.drawString(g, "Vòng quay may mắn", cx, cy, 17);
        GameApp.blackFont.drawString(g, new StringBuffer().append("Số vé: ").append(ticketCount).toString(), 4, canvasHeight - 24, 36);
        GameApp.blackFont.drawString(g, new StringBuffer().append(ByteUtils.formatNumber(GameApp.userInfo.ticketBalance, '.')).append("$").toString(), canvasWidth - 4, canvasHeight - 24, 40);
        g.setColor(0xff0000);
        g.drawRect(reelX - 1, reelY - 1, reelWidth + 1, reelHeight + 1);
        g.drawRect(reelX, reelY, reelWidth - 1, reelHeight - 1);
        g.setClip(reelX, reelY, reelWidth, reelHeight);
        // The five cells are centred on the canvas, so the window hides the outer two, and index 2
        // covers the centre line where the pointer image is drawn.
        int reelStartX = canvasWidth - 5 * segmentWidth >> 1;
        for (int index = 0; index < reels.size(); index++) {
            ByteUtils.drawFrame(g, reelStartX + index * segmentWidth, reelY, 20, wheelImage, ((Integer) reels.elementAt(index)).intValue(), segmentCount);
        }
        // The clip is reset to the whole canvas, not to the previous clip, before the pointer,
        // messages and overlays are drawn.
        g.setClip(0, 0, canvasWidth, canvasHeight);
        // highlight alternates the pointer between 5 and 10 pixels above the reel.
        int imgY = highlight ? reelY - 5 : reelY - 10;
        g.drawImage(ImageCache2.getInstance().getImage(66), canvasWidth >> 1, imgY, 17);
        messageBox.paintLines(g, canvasWidth >> 1, 10, 17);
        paintAll(g);
        paintMenu(g);
        paintActiveOverlay(g);
        paintSoftKeys(g);
    }

    public void resetState() {
        if (!loaded) {
            loadWheel();
        }
        // If the image still cannot be loaded, the screen, the caches and the image cache are
        // reset, and an error popup is shown instead.
        if (!loaded) {
            GameApp.changeScreen(getInstance(), 0);
            clearInstance();
            GameApp.clearCache();
            ImageCache.resetInstance();
            ImageCache.getInstance();
            GameApp.showPopup(-1, "Có lỗi không rõ nguyên nhân xảy ra. Vui lòng đăng nhập lại.", getInstance());
            return;
        }
        // Each prize gets an equal slice of the strip. setup must run first, because segmentCount
        // 0 would cause an integer division by zero.
        segmentWidth = wheelImage.getWidth() / segmentCount;
        pendingSpin = false;
        // spinning true with spinsLeft 0 is the idle state, in which a spin may start.
        spinning = true;
        highlight = false;
        stopping = false;
        messageBox.clearMessages();
        delayTimer = 0;
        super.resetState();
    }

    public void setup(int tickets, int maxValue, int[] rates) {
        ticketCount = tickets;
        maxNumber = maxValue;
        weights = rates;
        // Each rate is one segment. The reel starts with five weighted random cells and no shifts
        // pending.
        segmentCount = rates.length;
        LuckyWheelScreen screen = this;
        int i = 5;
        screen.reels = new Vector();
        for (; i > 0; i--) {
            screen.reels.addElement(new Integer(screen.pickSegment()));
        }
        screen.spinsLeft = 0;
    }

    private int pickSegment() {
        // maxNumber must be positive. The draw lies in [0, maxNumber) and picks the first segment
        // whose cumulative threshold is above it; for example, with weights {50, 80, 100}, a draw
        // of 63 picks segment 1. If no threshold is above the draw, the last segment is picked.
        int randomValue = Math.abs(random.nextInt() % maxNumber);
        for (int i = 0; i < weights.length; i++) {
            if (randomValue < weights[i]) {
                return i;
            }
        }
        return weights.length - 1;
    }

    public void refreshSoftKeys() {
        if (!hasActiveOverlay()) {
            // "Quay" is offered only while idle, which is the same check onSelect makes.
            boolean enabled = spinning && spinsLeft == 0;
            setSoftKeysWithCenter(-1, 1, enabled ? 1 : -1, "", "Trở về", enabled ? "Quay" : "");
        } else {
            super.refreshSoftKeys();
        }
    }

    public void onSelect() {
        if (!spinning || spinsLeft > 0) {
            return;
        }
        // With no tickets only a message is shown. Otherwise the request is sent, and the reel
        // scrolls at full speed (stopping) until setPrize answers.
        if (ticketCount <= 0) {
            messageBox.addMessage("Hết vé!", 1);
        } else {
            ServerConnection connection = GameApp.gameSession;
            connection.sendMessage(CharMetrics.command131());
            stopping = true;
            scrollOffset = 0;
            spinsLeft = 0;
            pendingSpin = true;
            spinning = false;
            refreshSoftKeys();
        }
        GameApp.resetRepaintTimer();
    }

    public void onUpdate(long v) {
        boolean repaint = false;
        // This branch runs when there is no wait on the server, no slowdown and no shifts left. It
        // either queues the server's result or finishes a spin that has no prize.
        if (!stopping && delayTimer <= 0 && spinsLeft <= 0) {
            if (pendingSpin && !spinning) {
                // The result is added at index 4, and the two later shifts carry it to index 2,
                // the middle cell.
                reels.removeElementAt(0);
                reels.addElement(new Integer(lastResult));
                spinning = true;
                spinsLeft = 2;
                pendingSpin = false;
            } else if (spinsLeft < 0) {
                // No prize: the reel stops where it is, with the answer's message and counts.
                spinsLeft = 0;
                spinning = true;
                messageBox.addMessage(prizeName, 1);
                ticketCount = prizeTickets;
                GameApp.userInfo.ticketBalance = prizeId;
                highlight = false;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
        } else {
            delayTimer -= v;
            if (delayTimer < 0) {
                delayTimer = 0;
            }
            if (stopping) {
                // While waiting for the answer, the reel moves at a steady 55 pixels per 50 ms.
                scrollOffset += (55 * v) / 50L;
            } else {
                // Speed falls in a straight line with delayTimer: 55 pixels per 50 ms at 10000, 30
                // at 5000 and 5 at 0.
                scrollOffset += ((5 + (50 * delayTimer) / 10000) * v) / 50L;
            }
            // Each full cell of travel shifts the reel by one random cell. spinsLeft counts down
            // only after the result has been queued, when spinning is true.
            for (; scrollOffset >= segmentWidth && spinsLeft >= 0; scrollOffset -= segmentWidth) {
                reels.removeElementAt(0);
                reels.addElement(new Integer((byte) pickSegment()));
                repaint = true;
                if (spinsLeft >= 0 && spinning) {
                    spinsLeft--;
                }
            }

            // Once the queued result reaches the middle, the prize message is shown and the counts
            // from setPrize are applied. On the next tick the idle branch then finds nothing to
            // do.
            if (spinsLeft <= 0 && spinning) {
                messageBox.addMessage(prizeName, 1);
                ticketCount = prizeTickets;
                GameApp.userInfo.ticketBalance = prizeId;
                highlight = false;
                refreshSoftKeys();
                GameApp.resetRepaintTimer();
            }
            // While the reel moves, the pointer changes height about every 200 ms.
            if (pauseTimer >= 0) {
                pauseTimer -= v;
            } else {
                pauseTimer = 200;
                repaint = true;
                highlight = !highlight;
            }
            if (repaint) {
                GameApp.resetRepaintTimer();
            }
        }
        messageBox.update(v);
    }

    public void setPrize(byte result, String name, int tickets, int balance) {
        // Clearing stopping ends the constant-speed phase that onSelect started.
        stopping = false;
        prizeName = name;
        prizeTickets = tickets;
        prizeId = balance;
        // A result of -1 means there is no prize to land on: spinsLeft -1 ends the scroll loop
        // right away, and onUpdate stops the reel where it is.
        if (result == -1) {
            delayTimer = 0;
            spinsLeft = -1;
            pendingSpin = false;
        } else {
            // Otherwise a 10-second slowdown starts. When delayTimer reaches 0, the idle branch in
            // onUpdate queues lastResult.
            delayTimer = 10000;
            lastResult = result;
        }
        GameApp.resetRepaintTimer();
    }
}
