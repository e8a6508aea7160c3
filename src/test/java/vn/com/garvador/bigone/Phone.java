package vn.com.garvador.bigone;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import bigone.server.GameServerStandIn;

/**
 * The phone for headless tests: MicroEmulator with no window, a 240x320 screen, record stores in memory and
 * the phone's files under a folder of the test. It starts BigOneMidlet as the emulator does.
 */
public final class Phone {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static NoUiDisplayComponent display;
    private static Common common;
    public static final List<String> platformRequests = new ArrayList<String>();
    /** Every exception that the phone printed (a run that logs one is no working run); the next key or wait fails on it. */
    static final List<Object> logged = new ArrayList<Object>();

    /** Starts the client once per JVM (each test class runs in its own JVM). */
    public static synchronized void start(File files) throws Exception {
        if (display != null) {
            return;
        }
        System.setOut(watch(System.out));
        System.setErr(watch(System.err));
        display = new NoUiDisplayComponent();
        final J2SEInputMethod input = new J2SEInputMethod();
        final J2SEFontManager fonts = new J2SEFontManager();
        final J2SEDeviceDisplay[] screen = new J2SEDeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return screen[0]; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
        };
        screen[0] = new J2SEDeviceDisplay(context);
        common = new Common(context);
        files.mkdirs();
        Map<String, String> fsRoot = new HashMap<String, String>();
        fsRoot.put("fsRoot", files.getAbsolutePath() + "/");
        common.registerImplementation("org.microemu.cldc.file.FileSystem", fsRoot, true);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--resizableDevice", "240", "320", BigOneMidlet.class.getName()));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
    }

    private static java.io.PrintStream watch(java.io.PrintStream out) {
        return new java.io.PrintStream(out, true) {
            public void println(Object x) {
                if (x instanceof Throwable) {
                    logged.add(x);
                }
                super.println(x);
            }
        };
    }

    static void checkLog() {
        if (!logged.isEmpty()) {
            String what = logged.toString();
            logged.clear();
            throw new AssertionError("the phone logged " + what);
        }
    }

    private static DisplayAccess access() {
        checkLog();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void press(int keyCode) throws InterruptedException {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        Thread.sleep(120);
    }

    public static void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** The screen as the user sees it, as ARGB pixels, row by row. */
    public static int[] pixels() throws InterruptedException {
        access().repaint();
        Thread.sleep(150);
        MutableImage image = display.getDisplayImage();
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Waits up to ms for the current screen to be of the class (its slide-in over), and returns it. */
    public static <T> T waitFor(Class<T> type, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            checkLog();
            if (type.isInstance(GameApp.currentScreen) && GameApp.transitionTimer <= 0) {
                return type.cast(GameApp.currentScreen);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("screen is " + GameApp.currentScreen + ", not a " + type.getSimpleName());
    }

    /** Starts BigOneMidlet again after it destroyed itself, as a user relaunching it; record stores stay. */
    public static void relaunch() {
        common.initMIDlet(true);
    }

    /**
     * Starts the game-server stand-in and points the client at it. GameApp.serverPort is a short, so
     * the port is a free one below 32768. Call after start (GameApp.start sets the default port).
     */
    public static GameServerStandIn server() {
        GameServerStandIn server = listen(null);
        ServerConfig.gameJars = new String[] {"127.0.0.1"};
        GameApp.serverPort = (short) server.getPort();
        return server;
    }

    /** A stand-in listening on a free port below 32768; a second server of sameWorld's world when that is given. */
    static GameServerStandIn listen(GameServerStandIn sameWorld) {
        for (int port = 20000 + new java.util.Random().nextInt(10000); ; port++) {
            GameServerStandIn server = sameWorld == null ? new GameServerStandIn(port) : new GameServerStandIn(port, sameWorld);
            try {
                server.start();
                return server;
            } catch (IOException e) {
            }
        }
    }

    /** Fire on the focused text field: types text into the phone's TextBox it opens and sends its OK command. */
    public static void type(String text) throws InterruptedException {
        press(FIRE);
        shown(TextBox.class).setString(text);
        command(Command.OK, 1);
        Thread.sleep(200);
    }

    /** Waits up to 3 s for the phone to show a displayable of the class, and returns it. */
    public static <T> T shown(Class<T> type) throws InterruptedException {
        Displayable shown = null;
        for (long end = System.currentTimeMillis() + 3000; !type.isInstance(shown); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + type.getSimpleName() + " but " + shown);
            }
            shown = access().getCurrent();
        }
        return type.cast(shown);
    }

    /** Runs the shown displayable's command of this type and priority, as its soft key would. */
    public static void command(int type, int priority) throws InterruptedException {
        Displayable shown = access().getCurrent();
        java.util.Vector commands = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == type && command.getPriority() == priority) {
                access().commandAction(command, shown);
            }
        }
        Thread.sleep(120);
    }

    /** The text of the popup on top, or null when none shows. */
    public static String popupText() throws Exception {
        if (GameApp.popupStack.empty()) {
            return null;
        }
        java.lang.reflect.Field field = Popup.class.getDeclaredField("textBox");
        field.setAccessible(true);
        return ((unnamed.TextBox2) field.get(GameApp.popupStack.peek())).getText().replaceAll("\\s+", " ").trim();
    }
}
