/*
 * Drives the phone client through name-ordered tests against an in-process game server that share
 * one phone session and one server world. The setup writes a 3000-byte file into the phone's
 * photos folder, starts the phone and adjusts the member2 account through a raw socket session. It
 * then logs the phone in as member2. Each test presses keys and waits on screens, popups and
 * server state, and later tests depend on what earlier ones leave behind: the bought packages, the
 * current screen and the open connection. The helpers at the end use reflection to reach into the
 * server's world, finding accounts by nick and pushing questions to the phone.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import bigone.server.GameServerStandIn;
import unnamed.Form2;
import unnamed.ListBox;

/** The main menu's other services and the avatar from the phone's files, against the game-server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileExtraTest {

    /**
     * Runs once before all tests. The photo file is written before the phone starts so that
     * a_avatarFromPhoneFile finds it under photos. The server is put in LobbyTest.server before
     * account() runs, because account() reads it from there.
     */
    @BeforeClass
    public static void logIn() throws Exception {
        File files = new File("target/phone-profile-extra");
        new File(files, "photos").mkdirs();
        FileOutputStream png = new FileOutputStream(new File(files, "photos/me.png"));
        // The 3000 zero bytes matter only for their count: the progress text that
        // a_avatarFromPhoneFile asserts is derived from this size.
        png.write(new byte[3000]);
        png.close();
        Phone.start(files);
        Phone.waitFor(LoginScreen.class, 15000);
        LobbyTest.server = Phone.server();
        // The account, not yet activated and given money in the stand-in's world, buys the VIP package (flag 32).
        LobbyTest.Raw raw = new LobbyTest.Raw("member2", "pass2");
        // The server's account object is changed in place, so the purchase request sent next
        // starts from 0 flags and 60000 coins.
        Object account = account();
        LobbyTest.set(account, "flags", 0);
        LobbyTest.set(account, "coins", 60000);
        raw.send(94, 80);
        // Messages are skipped until 4100 arrives, so the purchase has been applied before the
        // socket closes and the phone logs in.
        raw.read(4100);
        raw.socket.close();
        // The phone logs in as the same account through its own login screen, and so starts with
        // the flags and coins the purchase left.
        AccountTest.logIn("member2", "pass2");
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void a_avatarFromPhoneFile() throws Exception {
        // The photo package (flag 1) is bought in the shop's third tab.
        ProfileShopTest.open(6);
        // The shop screen is fetched here so its icon strip can be read after the tab changes
        // below.
        MenuScreen shop = LobbyTest.screen(MenuScreen.class);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        ListBox packages = (ListBox) LobbyTest.get(shop, "iconStrip");
        // The two RIGHT presses above come before the strip is read; these two move its selection
        // to index 2. The assertion pins that index, so a layout change fails here instead of
        // buying a different package.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, packages.getSelectedIndex());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        ProfileShopTest.close("Bạn đã mua gói Ảnh");
        // The mask keeps only bit 1, so flags set by the VIP purchase in the setup do not affect
        // this check.
        assertEquals(1, GameApp.userInfo.flags & 1);
        Phone.press(Phone.SOFT_RIGHT);
        ProfileShopTest.open(4);
        ProfileScreen profile = LobbyTest.screen(ProfileScreen.class);
        Form2 form = (Form2) LobbyTest.get(profile, "infoList");
        // Presses DOWN at most 30 times until the avatar button has focus, so a missing button
        // cannot loop forever.
        for (int i = 0; i < 30 && !"bt_avatar".equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.DOWN);
        }
        // No camera on this phone.
        Phone.press(Phone.FIRE);
        // Choice id 2 is the camera entry; id 3 below is the file browser.
        ProfileShopTest.pick(2);
        ProfileShopTest.close("Điện thoại của bạn không hỗ trợ tính năng này");
        // A PNG from the file browser: root, folder, file.
        Phone.press(Phone.FIRE);
        ProfileShopTest.pick(3);
        LobbyTest.screen(unnamed.FileBrowserScreen.class);
        // Each pause gives the browser's list time to load before the next press: FIRE opens the
        // root entry, then DOWN and FIRE pick the file in the photos folder.
        Thread.sleep(300);
        Phone.press(Phone.FIRE);
        Thread.sleep(300);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The profile's avatar list gains exactly one entry once the upload has finished, and the
        // wait keys on that.
        final Vector avatars = (Vector) LobbyTest.get(profile, "avatarItems");
        ProfileShopTest.waitUntil("the photo", new LobbyTest.Check() { public boolean ok() { return avatars.size() == 1; } });
        // The progress line (4175): 3005 bytes received of the 3000 + overhead announced.
        assertEquals("99%(22", LobbyTest.get(GameApp.transition, "text"));
        Thread.sleep(500);
        LobbyTest.screen(ProfileScreen.class);
        // Leaving the profile asks whether to save; close() waits for that popup and dismisses it
        // with the right soft key.
        Phone.press(Phone.SOFT_RIGHT);
        ProfileShopTest.close("Bạn có muốn lưu thông tin?");
    }

    @Test
    public void b_forumLink() throws Exception {
        LobbyTest.screen(MainMenuScreen2.class);
        // Main-menu item 5 must make the phone issue a platform request for the forum address,
        // which Phone records and the wait looks for.
        LobbyTest.menuItem(5);
        ProfileShopTest.waitUntil("the forum", new LobbyTest.Check() { public boolean ok() {
            return Phone.platformRequests.contains("http://127.0.0.1/forum"); } });
    }

    @Test
    public void c_activateBySms() throws Exception {
        LobbyTest.menuItem(8);
        // The popup appears because the account is not activated. SOFT_LEFT accepts, and the
        // emulated SMS connection records each message as a pair of number and text.
        AccountTest.waitPopup("Tài khoản của bạn chưa được kích hoạt. Hãy kích hoạt nó. Đồng ý?");
        Phone.press(Phone.SOFT_LEFT);
        ProfileShopTest.waitUntil("the SMS", new LobbyTest.Check() { public boolean ok() {
            return org.microemu.cldc.sms.Connection.sent.size() > 0; } });
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.get(0);
        assertEquals("8077", sms[0]);
        assertEquals("BIGONE KH member2", sms[1]);
        ProfileShopTest.close("Bạn đã gửi yêu cầu kích hoạt thành công. Vui lòng đợi trong giây lát");
    }

    @Test
    public void d_switchServer() throws Exception {
        // The connection object is captured first, so the wait below can tell a new login from the
        // old one by identity.
        final Object session = LobbyTest.get(account(), "conn");
        LobbyTest.menuItem(9);
        // Item 9 opens a choice list on the main menu; after a short pause, FIRE picks the entry
        // selected when it opens.
        ProfileShopTest.waitList(MainMenuScreen2.getInstance());
        Thread.sleep(300);
        Phone.press(Phone.FIRE);
        ProfileShopTest.waitUntil("a new login", new LobbyTest.Check() { public boolean ok() throws Exception {
            Object now = LobbyTest.get(account(), "conn");
            return now != null && now != session; } });
        LobbyTest.screen(MainMenuScreen2.class);
        // After switching, the phone is logged in again on this server's own port.
        assertEquals(LobbyTest.server.getPort(), GameApp.serverPort);
    }

    @Test
    public void e_serverQuestionAndPoll() throws Exception {
        // A question with id 7 and no choices. SOFT_LEFT answers it, and the server records that
        // answer as choice 1 on the returned object, which the wait polls.
        final Object question = ask(7, "Ban thich BigOne?");
        AccountTest.waitPopup("Ban thich BigOne?");
        Phone.press(Phone.SOFT_LEFT);
        ProfileShopTest.waitUntil("yes", new LobbyTest.Check() { public boolean ok() throws Exception {
            return LobbyTest.get(question, "choice").equals(1); } });
        // A poll (4158): fire opens its choices, the second one is sent (129).
        final Object poll = ask(8, "Game nao hay?", "Tien len", "Co tuong");
        AccountTest.waitPopup("Game nao hay?");
        // The poll's popup must be able to take keys before FIRE opens its list of choices.
        ProfileShopTest.idle();
        Phone.press(Phone.FIRE);
        ProfileShopTest.waitList(GameApp.currentScreen);
        ProfileShopTest.pick(1);
        ProfileShopTest.waitUntil("the second choice", new LobbyTest.Check() { public boolean ok() throws Exception {
            return LobbyTest.get(poll, "choice").equals(1); } });
    }

    @Test
    public void f_goToPlayersServer() throws Exception {
        // A second server of the same world, with a player on it: state 5 in the lists, and 147 takes the phone there.
        final GameServerStandIn other = Phone.listen(LobbyTest.server);
        RawPlayer away = new RawPlayer(other.getPort(), "away1", "pass3");
        ProfileShopTest.open(7);
        final OnlineListScreen ranking = LobbyTest.screen(OnlineListScreen.class);
        ProfileShopTest.waitUntil("players", new LobbyTest.Check() { public boolean ok() { return ranking.getItems().size() == 2; } });
        // Moves down at most three rows until the selected row is away1.
        for (int i = 0; i < 3 && !"away1".equals(ProfileShopTest.selected(ranking).name); i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(5, ProfileShopTest.selected(ranking).status);
        // Player-menu item 13 asks to follow that player to his server.
        ProfileShopTest.playerMenu(13);
        ProfileShopTest.waitUntil("a login there", new LobbyTest.Check() { public boolean ok() throws Exception {
            Object conn = LobbyTest.get(account(), "conn");
            // The check compares the connection's server object with the second server, because
            // port numbers alone do not show which server object holds the session.
            return conn != null && LobbyTest.get(conn, "server") == other; } });
        assertEquals(other.getPort(), GameApp.serverPort);
        // Closing the raw socket ends away1's session before later tests run.
        away.socket.close();
    }

    /** Puts a question to the player through the stand-in's world. */
    static Object ask(int id, String text, String... choices) throws Exception {
        // Builds a ProfileHandlers Question by reflection from id, text and choices, and passes it
        // with member2's account to ProfileHandlers.ask. The invocation holds the world object's
        // monitor, so it cannot interleave with other code synchronized on the world. The question
        // object is returned so tests can poll its choice field.
        java.lang.reflect.Constructor<?> make = Class.forName("bigone.server.ProfileHandlers$Question")
                .getDeclaredConstructor(int.class, String.class, String[].class);
        make.setAccessible(true);
        Object question = make.newInstance(id, text, choices);
        // The parameter types come from the runtime classes of the account and the question, so
        // the lookup matches only those exact classes.
        java.lang.reflect.Method ask = Class.forName("bigone.server.ProfileHandlers")
                .getDeclaredMethod("ask", account().getClass(), question.getClass());
        ask.setAccessible(true);
        synchronized (LobbyTest.server.getWorld()) {
            ask.invoke(null, account(), question);
        }
        return question;
    }

    /**
     * Always member2's account, so ask() and the setup work only once that nick exists on the
     * server.
     */
    static Object account() throws Exception {
        return find("member2");
    }

    /** The stand-in's account of this nick. */
    static Object find(String nick) throws Exception {
        // findByNick is looked up by reflection and made accessible; whatever it returns for a
        // nick is passed back as is.
        java.lang.reflect.Method find = LobbyTest.server.getWorld().getClass().getDeclaredMethod("findByNick", String.class);
        find.setAccessible(true);
        return find.invoke(LobbyTest.server.getWorld(), nick);
    }
}
