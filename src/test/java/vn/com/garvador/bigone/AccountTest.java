/*
 * Drives the emulated phone through one account's life against the in-process game server. JUnit
 * runs the tests by name, a to i, and each one starts from the screen and login state the one
 * before it leaves. The register test creates member1, which the log-in tests use, and the exit
 * test relaunches to check what the remembered log-in saved. Shared helpers move focus, open
 * menus, log in and out, and poll for popups; the other test classes reuse them.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import bigone.server.GameServerStandIn;
import unnamed.Form2;
import unnamed.MultiTapTextField;
import unnamed.PacketWriter;

/** Connection and account: register, log in and out, refusals, keep-alive, reconnect, the login screen's menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    static GameServerStandIn server;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Each test class gets its own phone directory, so record stores from other classes don't
        // leak in.
        Phone.start(new File("target/phone-account"));
        Phone.waitFor(LoginScreen.class, 15000);
        server = Phone.server();
    }

    /**
     * Runs first and leaves member1 logged in on MainMenuScreen2. Later tests rely on that.
     */
    @Test
    public void a_registerOpensMainMenu() throws Exception {
        // Moves focus to the login form's register button. The register form then takes nick,
        // password and its repeat, one field per DOWN.
        focus("bt_register");
        Phone.press(Phone.FIRE);
        Phone.waitFor(RegisterScreen.class, 3000);
        Phone.type("member1");
        Phone.press(Phone.DOWN);
        Phone.type("pass1");
        Phone.press(Phone.DOWN);
        Phone.type("pass1");
        focus("bt_register");
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuScreen2.class, 10000);
        assertEquals(1, server.getWorld().accountCount());
        // The phone holds the id the server gave this first and only account.
        assertEquals(1001, GameApp.userInfo.id);
        // The login's notice line scrolls across the top of the main menu for a while, then goes.
        int[] notice = Arrays.copyOf(Phone.pixels(), 240 * 13);
        // Polls every 100 ms until bannerTimer reaches 0, and fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; GameApp.bannerTimer > 0; Thread.sleep(100)) {
            assertTrue("the notice ends", System.currentTimeMillis() < end);
        }
        // The band must have changed, so the earlier copy really held the notice.
        assertFalse("the notice drawn over the menu", Arrays.equals(notice, Arrays.copyOf(Phone.pixels(), 240 * 13)));
    }

    @Test
    public void b_keepAliveWhileIdle() throws Exception {
        ServerConnection session = GameApp.gameSession;
        // Snapshot of the request counter. Any rise while the phone sits idle can only come from
        // the keep-alive.
        int sent = PacketWriter.requestCount;
        for (long end = System.currentTimeMillis() + 13000; PacketWriter.requestCount == sent; Thread.sleep(50)) {
            assertTrue("keep-alive sent", System.currentTimeMillis() < end);
        }
        // An empty history list within 2 s is taken as the server's answer arriving.
        for (long end = System.currentTimeMillis() + 2000; GameApp.historyList.size() > 0; Thread.sleep(50)) {
            assertTrue("keep-alive answered", System.currentTimeMillis() < end);
        }
        // The same session object shows the keep-alive ran on the open connection, with no
        // reconnect.
        assertSame(session, GameApp.gameSession);
    }

    @Test
    public void c_reconnectAfterDrop() throws Exception {
        ServerConnection session = GameApp.gameSession;
        server.dropConnections();
        // Waits up to 5 s for GameApp to replace the dropped session with a new one.
        for (long end = System.currentTimeMillis() + 5000; GameApp.gameSession == session; Thread.sleep(50)) {
            assertTrue("reconnected", System.currentTimeMillis() < end);
        }
        // Still logged in: the room list (it needs the session) comes on the new socket.
        Phone.press(Phone.FIRE);
        Phone.waitFor(GamesScreen.class, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainMenuScreen.class, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(RoomScreen.class, 5000);
        // Three right soft keys undo the three FIRE steps, leaving MainMenuScreen2 for the log-out
        // test.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(MainMenuScreen.class, 3000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(GamesScreen.class, 3000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(MainMenuScreen2.class, 3000);
    }

    @Test
    public void d_logOutBackToLogin() throws Exception {
        logOut();
    }

    @Test
    public void e_refusalsAndEmptyPassword() throws Exception {
        // An empty password is caught on the phone (CoreUiTest has the empty nick): nothing sent.
        logIn("member1", "");
        assertEquals("Vui lòng nhập mật khẩu", Phone.popupText());
        Phone.press(Phone.SOFT_RIGHT);
        assertNull(GameApp.gameSession);
        // The server's refusals come back as its message.
        logIn("member1", "wrong");
        // The server answers asynchronously, so the popup is polled here instead of read at once.
        waitPopup("Sai mật khẩu");
        Phone.press(Phone.SOFT_RIGHT);
        logIn("nobody9", "pass1");
        waitPopup("Nick nobody9 không tồn tại");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(LoginScreen.class, 3000);
    }

    @Test
    public void f_forgotPasswordAndRules() throws Exception {
        // Item 0 asks for a nick and sends a password-reset request.
        menu(0);
        Phone.type("member1");
        waitPopup("Yêu cầu lấy lại mật khẩu cho nick member1 đã được ghi nhận.");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(LoginScreen.class, 3000);
        menu(1);
        waitPopup("Quy định: mỗi người chơi dùng một nick; không dùng lời lẽ thô tục khi chat; không gian lận khi chơi.");
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(LoginScreen.class, 3000);
    }

    @Test
    public void g_logInWithRememberOpensMainMenu() throws Exception {
        // "Nhớ tài khoản" starts checked while nothing is saved on the phone.
        logIn("member1", "pass1");
        Phone.waitFor(MainMenuScreen2.class, 10000);
        assertEquals(1001, GameApp.userInfo.id);
        logOut();
    }

    @Test
    public void h_clearLocalData() throws Exception {
        // The news store exists before the clear. Item 2 must remove it but keep BIGONE, which
        // holds the remembered account.
        assertTrue(stores().contains("BIGONE_NEWS"));
        menu(2);
        assertEquals("Dữ liệu trong máy đã được xóa", Phone.popupText());
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(stores().contains("BIGONE_NEWS"));
        assertTrue("the account stays", stores().contains("BIGONE"));
    }

    @Test
    public void i_exitThenRestartShowsRememberedAccount() throws Exception {
        // Item 3 exits. GameApp drops its midlet, and the emulator no longer runs BigOneMidlet.
        menu(3);
        assertNull(GameApp.midlet);
        assertFalse("destroyed", MIDletBridge.getCurrentMIDlet() instanceof BigOneMidlet);
        Phone.relaunch();
        LoginScreen login = Phone.waitFor(LoginScreen.class, 15000);
        // The fields come back filled from the account remembered in the remember-me test.
        assertEquals("member1", ((MultiTapTextField) LobbyTest.get(login, "nickInput")).getInputText());
        assertEquals("pass1", ((MultiTapTextField) LobbyTest.get(login, "passwordInput")).getInputText());
    }

    // ---- helpers

    /** Main menu → log out: the login screen, no session, and no connection error from the closed one's reader. */
    static void logOut() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        // The right soft key opens the main menu's confirm, and the left one confirms it.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(LoginScreen.class, 3000);
        assertNull(GameApp.gameSession);
        // Gives the closed connection's reader 500 ms to raise any error popup before checking
        // that none appeared.
        Thread.sleep(500);
        assertNull(Phone.popupText());
    }

    static void logIn(String nick, String password) throws Exception {
        Form2 form = (Form2) LobbyTest.get(GameApp.currentScreen, "form");
        // Steps focus up at most 8 times to reach the nick field, wherever the form's focus was
        // left.
        for (int i = 0; i < 8 && form.getFocused() != LobbyTest.get(GameApp.currentScreen, "nickInput"); i++) {
            Phone.press(Phone.UP);
        }
        Phone.type(nick);
        Phone.press(Phone.DOWN);
        Phone.type(password);
        focus("bt_login");
        Phone.press(Phone.FIRE);
    }

    /** Moves the focus on the screen's form down to the button with this tag. */
    static void focus(String tag) throws Exception {
        Form2 form = (Form2) LobbyTest.get(GameApp.currentScreen, "form");
        // Gives up after 8 presses without failing if no item has the tag.
        for (int i = 0; i < 8 && !tag.equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.DOWN);
        }
    }

    /** Opens the screen's menu (left soft key) and picks the item at this position. */
    static void menu(int index) throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        // Pauses 300 ms for the menu to open before the DOWN presses reach it.
        Thread.sleep(300);
        for (int i = 0; i < index; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Waits until the popup shows text over a settled screen, with no request's wait screen or slide over it. */
    static void waitPopup(String text) throws Exception {
        // Keeps waiting while the text differs, a screen slide is running, no screen is current,
        // or the transition timer is still counting. Fails after 5 s with the text that was shown.
        for (long end = System.currentTimeMillis() + 5000; !text.equals(Phone.popupText()) || GameApp.transitioning
                || GameApp.currentScreen == null || GameApp.transitionTimer > 0; Thread.sleep(50)) {
            assertTrue("popup '" + text + "', not '" + Phone.popupText() + "'", System.currentTimeMillis() < end);
        }
    }

    static List<String> stores() {
        String[] names = RecordStore.listRecordStores();
        // RecordStore.listRecordStores returns null when the phone has no stores, so that case
        // becomes an empty list.
        return names == null ? Arrays.<String>asList() : Arrays.asList(names);
    }
}
