package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;

/**
 * Camera viewfinder: plays capture://video on the whole canvas. "Chụp ảnh" takes a snapshot on a
 * SnapshotTask, which hands the picture back through deliverPhoto to parent.onEvent(eventId,
 * bytes); "Trở về" goes back with no picture. Without a camera, or once a snapshot has failed,
 * open shows the no-support popup instead.
 */
public final class VideoCaptureCanvas extends Canvas implements CommandListener {
    /**
     * Static, so once it is false, open shows the popup for the rest of the run without trying the
     * camera.
     */
    private static boolean supported = true;

    final BaseScreen parent;
    private final int eventId;
    private Player player;
    private VideoControl videoControl;
    private final Command captureCommand = new Command("Chụp ảnh", Command.OK, 1);
    private final Command backCommand = new Command("Trở về", Command.BACK, 2);

    /**
     * Any failure during player set-up is thrown out of the constructor. open treats it as no
     * camera.
     */
    private VideoCaptureCanvas(int eventId, BaseScreen parent) throws Exception {
        this.eventId = eventId;
        this.parent = parent;
        player = Manager.createPlayer("capture://video");
        player.realize();
        videoControl = (VideoControl) player.getControl("VideoControl");
        // The video is drawn directly on this canvas, so the display mode is set before the player
        // starts.
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
        videoControl.setVisible(true);
        player.start();
        addCommand(captureCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Opens the viewfinder for the screen; the picture comes back to it as event eventId.
     */
    public static void open(int eventId, BaseScreen screen) {
        VideoCaptureCanvas canvas = null;
        // An exception of any kind while building the canvas leaves canvas null, which shows the
        // popup.
        if (supported) {
            try {
                canvas = new VideoCaptureCanvas(eventId, screen);
            } catch (Exception e) {
                canvas = null;
            }
        }
        if (canvas == null) {
            GameApp.showPopup(-1, "Điện thoại của bạn không hỗ trợ tính năng này", screen);
            return;
        }
        GameApp.showDisplayable(canvas);
    }

    static Player getPlayer(VideoCaptureCanvas canvas) {
        return canvas.player;
    }

    static VideoControl getVideoControl(VideoCaptureCanvas canvas) {
        return canvas.videoControl;
    }

    /**
     * The value is stored as the flag. Passing false stops every later open from trying the
     * camera.
     */
    static void disableSupport(boolean enabled) {
        supported = enabled;
    }

    protected void paint(Graphics g) {
        // Only clears to black. The player draws the video itself.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void commandAction(Command c, Displayable d) {
        if (c == captureCommand) {
            new SnapshotTask(this).start();
        } else if (c == backCommand) {
            close();
            BaseScreen.enterFullScreen();
        }
    }

    /**
     * Called by SnapshotTask with the captured picture.
     */
    void deliverPhoto(byte[] image) {
        // The player is closed before the parent sees the picture, so the camera is released
        // first.
        close();
        parent.onEvent(eventId, image);
    }

    private void close() {
        // The null check lets close run more than once without harm.
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
