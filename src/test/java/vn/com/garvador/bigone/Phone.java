package vn.com.garvador.bigone;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone for headless tests: MicroEmulator with no window, a 240x320 screen, record stores in memory and
 * the phone's files under a folder of the test. It starts BigOneMidlet as the emulator does.
 */
public final class Phone {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static NoUiDisplayComponent display;
    public static final List<String> platformRequests = new ArrayList<String>();

    /** Starts the client once per JVM (each test class runs in its own JVM). */
    public static synchronized void start(File files) throws Exception {
        if (display != null) {
            return;
        }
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
        Common common = new Common(context);
        files.mkdirs();
        Map<String, String> fsRoot = new HashMap<String, String>();
        fsRoot.put("fsRoot", files.getAbsolutePath() + "/");
        common.registerImplementation("org.microemu.cldc.file.FileSystem", fsRoot, true);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--resizableDevice", "240", "320", BigOneMidlet.class.getName()));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        common.initMIDlet(true);
    }

    private static DisplayAccess access() {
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

    /** Waits up to ms for the current screen to be of the class, and returns it. */
    public static <T> T waitFor(Class<T> type, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (type.isInstance(GameApp.currentScreen)) {
                return type.cast(GameApp.currentScreen);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("screen is " + GameApp.currentScreen + ", not a " + type.getSimpleName());
    }
}
