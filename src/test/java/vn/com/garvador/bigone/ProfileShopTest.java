package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import bigone.server.GameServerStandIn;
import unnamed.Form2;
import unnamed.InputPage;
import unnamed.ListBox;

/** Profile, shop, money, settings and the main menu's other items, against the game-server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileShopTest {
    static GameServerStandIn server;
    static LobbyTest.Raw friend;

    @BeforeClass
    public static void register() throws Exception {
        Phone.start(new File("target/phone-profile"));
        Phone.waitFor(LoginScreen.class, 15000);
        server = Phone.server();
        LobbyTest.server = server;
        // friend1 exists before member1 registers, and it is the reader in heard().
        friend = new LobbyTest.Raw("friend1", "secret1");
        AccountTest.focus("bt_register");
        Phone.press(Phone.FIRE);
        Phone.waitFor(RegisterScreen.class, 3000);
        // The fields in order are nick, password and password again.
        Phone.type("member1");
        Phone.press(Phone.DOWN);
        Phone.type("pass1");
        Phone.press(Phone.DOWN);
        Phone.type("pass1");
        AccountTest.focus("bt_register");
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void a_shopBuyGiveAndVip() throws Exception {
        // VIP from the main menu: too dear for a new account, the shop's top-up tab opens.
        LobbyTest.menuItem(2);
        Phone.press(Phone.SOFT_LEFT);
        AccountTest.waitPopup("Bạn không đủ tiền, hãy nạp thêm.");
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MenuScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainMenuScreen2.class);

        open(6);
        MenuScreen shop = LobbyTest.screen(MenuScreen.class);
        // The gift tab lists 4 units before a group is chosen and 2 after group 12.
        assertEquals(4, ((Vector) LobbyTest.get(shop, "unitEntries")).size());
        // A gift for oneself, then the groups (91 → 4108) and one group's gifts (4106).
        Phone.press(Phone.FIRE);
        pick(1);
        close("Đã mua Hoa hồng");
        coins(9500);
        Phone.press(Phone.SOFT_LEFT);
        waitList(shop);
        pick(12);
        waitUntil("the toys", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((Vector) LobbyTest.get(MenuScreen.getInstance(), "unitEntries")).size() == 2; } });
        idle();
        // An avatar (tab 2, 24) and its groups (4107).
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        pick(1);
        close("Đã mua Cậu bé");
        coins(7500);
        Phone.press(Phone.SOFT_LEFT);
        waitList(shop);
        pick(22);
        waitUntil("the girls", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((Vector) LobbyTest.get(MenuScreen.getInstance(), "partyEntries")).size() == 2; } });
        idle();
        // Friends send money; the transfer-money package (tab 3) is then bought: 4100 brings its flag.
        friend.send(58, GameApp.userInfo.id, 9000);
        LobbyTest.Raw other = new LobbyTest.Raw("friend2", "secret2");
        other.send(58, GameApp.userInfo.id, 9000);
        coins(25500);
        // The later transfer's popup sits on top, so friend2's is closed before friend1's.
        close("friend2 chuyển cho bạn 9000$");
        close("friend1 chuyển cho bạn 9000$");
        Phone.press(Phone.RIGHT);
        ListBox packages = (ListBox) LobbyTest.get(shop, "iconStrip");
        Phone.press(Phone.RIGHT);
        // On the package tab, one RIGHT selects index 1.
        assertEquals(1, packages.getSelectedIndex());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        coins(5500);
        waitUntil("flag 2", new LobbyTest.Check() { public boolean ok() { return (GameApp.userInfo.flags & 2) == 2; } });
        close("Bạn đã mua gói Premium");
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void b_giftTransferAndReport() throws Exception {
        open(7);
        final OnlineListScreen ranking = LobbyTest.screen(OnlineListScreen.class);
        // Three players are online: member1, friend1 and friend2.
        waitUntil("players", new LobbyTest.Check() { public boolean ok() { return ranking.getItems().size() == 3; } });
        // 1001 is the id the test expects friend1 to hold, as the messages to friend1 below show.
        for (int i = 0; i < 5 && selected(ranking).id != 1001; i++) {
            Phone.press(Phone.DOWN);
        }
        // Give a gift with a note: the shop opens for that player.
        playerMenu(8);
        MenuScreen shop = LobbyTest.screen(MenuScreen.class);
        Phone.press(Phone.FIRE);
        pick(1);
        dialog(shop, "chuc mung");
        close("Đã mua Hoa hồng");
        heard("member1 tặng bạn Hoa hồng: chuc mung");
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(OnlineListScreen.class);
        // Transfer: a bad amount is caught on the phone, a good one moves the money.
        playerMenu(9);
        // A non-numeric amount is refused on the phone, so no money moves.
        dialog(ranking, "abc");
        close("Số tiền chuyển không hợp lệ");
        playerMenu(9);
        dialog(ranking, "1000");
        close("Đã chuyển 1000$ cho friend1");
        // Coins go from 5500 to 4000: the 500 rose given, then 1000 transferred.
        coins(4000);
        heard("member1 chuyển cho bạn 1000$");
        // Report.
        playerMenu(10);
        dialog(ranking, "noi tuc");
        close("Cảm ơn bạn đã báo cáo");
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void c_profileEditGiftsAndAvatars() throws Exception {
        open(4);
        ProfileScreen profile = LobbyTest.screen(ProfileScreen.class);
        Form2 form = (Form2) LobbyTest.get(profile, "infoList");
        unnamed.MultiTapTextField name = (unnamed.MultiTapTextField) LobbyTest.get(profile, "nameField");
        for (int i = 0; i < 30 && form.getFocused() != name; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.type("Nguyen Van A");
        Phone.press(Phone.DOWN);
        Phone.type("5");
        Phone.press(Phone.DOWN);
        Phone.type("6");
        Phone.press(Phone.DOWN);
        Phone.type("85");
        for (int i = 0; i < 30 && !"bt_save".equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        close("Cập nhật thông tin thành công");
        Phone.press(Phone.SOFT_RIGHT);
        open(4);
        profile = LobbyTest.screen(ProfileScreen.class);
        // Reopening the profile checks that the saved values come back from the server.
        assertEquals("Nguyen Van A", ((unnamed.MultiTapTextField) LobbyTest.get(profile, "nameField")).getInputText());
        assertEquals("85", ((unnamed.MultiTapTextField) LobbyTest.get(profile, "yearField")).getInputText());
        // Achievements: a row per game.
        Phone.press(Phone.RIGHT);
        assertEquals(20, ((Vector) LobbyTest.get(profile, "achievements")).size());
        // Gifts: the one bought for oneself, its note, more, delete.
        Phone.press(Phone.RIGHT);
        final Vector gifts = (Vector) LobbyTest.get(profile, "giftItems");
        assertEquals(1, gifts.size());
        Phone.press(Phone.FIRE);
        pick(2);
        close("Không có lời nhắn");
        LobbyTest.menuItem(2);
        waitUntil("gift deleted", new LobbyTest.Check() { public boolean ok() { return gifts.isEmpty(); } });
        idle();
        LobbyTest.menuItem(1);
        // turnState.x holds the last request sent. 95 is the gifts' next page here, 96 the
        // avatars' below.
        waitUntil("next page", new LobbyTest.Check() { public boolean ok() { return GameApp.turnState.x == 95; } });
        // Avatars: wear the one bought, more, delete.
        idle();
        Phone.press(Phone.RIGHT);
        final Vector avatars = (Vector) LobbyTest.get(profile, "avatarItems");
        assertEquals(1, avatars.size());
        LobbyTest.menuItem(0);
        close("Đã thay ảnh đại diện");
        LobbyTest.menuItem(3);
        waitUntil("avatar deleted", new LobbyTest.Check() { public boolean ok() { return avatars.isEmpty(); } });
        idle();
        LobbyTest.menuItem(2);
        waitUntil("next page", new LobbyTest.Check() { public boolean ok() { return GameApp.turnState.x == 96; } });
        idle();
        Phone.press(Phone.SOFT_RIGHT);
        close("Bạn có muốn lưu thông tin?");
        LobbyTest.screen(MainMenuScreen2.class);
        // Another player's profile, from his account menu, leaves the phone's own money as it was.
        final int own = GameApp.userInfo.balance;
        open(7);
        final OnlineListScreen ranking = LobbyTest.screen(OnlineListScreen.class);
        waitUntil("players", new LobbyTest.Check() { public boolean ok() { return ranking.getItems().size() > 1; } });
        for (int i = 0; i < 5 && selected(ranking).id != 1001; i++) {
            Phone.press(Phone.DOWN);
        }
        playerMenu(3);
        LobbyTest.screen(unnamed.UserMenuScreen.class);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The tag check makes sure the profile shown is friend1's, not the phone's own.
        waitUntil("his profile", new LobbyTest.Check() { public boolean ok() { return GameApp.currentScreen == ProfileScreen.getInstance() && GameApp.currentScreen.tag == 1001; } });
        assertEquals(own, GameApp.userInfo.balance);
        SocialHubTest.back(MainMenuScreen2.class);
    }

    @Test
    public void d_settingsFeedbackUpdateHotlineAndInvite() throws Exception {
        // Settings: sound and chat in rooms turned over; Back saves them on the phone and sends 32. The games
        // tab shows the games the login enables, and they stay in the mask sent.
        boolean sound = GameApp.soundEnabled;
        LobbyTest.menuItem(7);
        SettingsScreen settings = LobbyTest.screen(SettingsScreen.class);
        for (unnamed.CheckBoxItem game : (unnamed.CheckBoxItem[]) LobbyTest.get(settings, "gameToggles")) {
            assertTrue(game.isChecked());
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainMenuScreen2.class);
        assertEquals(32, GameApp.turnState.x);
        assertEquals(1, GameApp.userInfo.flags & 1);
        // 0xFFFFF is the low 20 bits, one per game row. They must all stay set, since every game
        // toggle was checked.
        assertEquals(0xFFFFF, GameApp.pendingFlags & 0xFFFFF);
        java.io.DataInputStream saved = new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                javax.microedition.rms.RecordStore.openRecordStore("BIGONE", false).getRecord(1)));
        // These reads skip the fields stored before the sound byte, so they must follow the
        // record's write order.
        saved.readInt();
        saved.readUTF();
        saved.readUTF();
        saved.readByte();
        // The stored byte is 1 for sound on. After the toggle, a phone that had sound on stores 0.
        assertEquals(sound ? 0 : 1, saved.readByte());
        // Feedback (25).
        LobbyTest.menuItem(3);
        dialog(MainMenuScreen2.getInstance(), "tot lam");
        close("Cảm ơn bạn đã góp ý");
        // Update (52 → 4135): declined, the client stays.
        LobbyTest.menuItem(4);
        close("Phiên bản 1.0 là mới nhất.");
        // The declined update makes no platform request, so the hotline call below is request 0.
        assertTrue(Phone.platformRequests.isEmpty());
        // Hotline: a call to the number the login carried.
        LobbyTest.menuItem(6);
        assertTrue(GameApp.bannerText, GameApp.bannerText.matches("\\d+"));
        assertEquals("tel:" + GameApp.bannerText, Phone.platformRequests.get(0));
        // Invite a friend (40 → 4137): the invitation goes out by SMS.
        LobbyTest.menuItem(1);
        javax.microedition.lcdui.Form form = null;
        // The invitation form is an LCDUI Form, not a game screen, so the display is polled for up
        // to 3 s.
        for (long end = System.currentTimeMillis() + 3000; !(form instanceof PhoneNumberForm); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
            form = (javax.microedition.lcdui.Form) javax.microedition.lcdui.Display.getDisplay(GameApp.midlet).getCurrent();
        }
        ((javax.microedition.lcdui.TextField) form.get(0)).setString("0912345678");
        ((PhoneNumberForm) form).commandAction((javax.microedition.lcdui.Command)
                LobbyTest.get(form, "okCommand"), form);
        close("0912345678 thành công");
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.get(0);
        assertEquals("0912345678", sms[0]);
        assertTrue(sms[1].endsWith("DK MIEN PHI: member1"));
    }

    @Test
    public void e_topUpBySmsAndCard() throws Exception {
        open(5);
        MenuScreen shop = LobbyTest.screen(MenuScreen.class);
        int coins = GameApp.userInfo.coins;
        // An SMS item texts its number; the server tells of the money itself.
        int sent = org.microemu.cldc.sms.Connection.sent.size();
        Phone.press(Phone.FIRE);
        waitUntil("SMS sent", new LobbyTest.Check() { public boolean ok() {
            return org.microemu.cldc.sms.Connection.sent.size() > 0; } });
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.get(sent);
        assertEquals("8577", sms[0]);
        assertEquals("BIGONE NAP member1", sms[1]);
        assertEquals(null, Phone.popupText());
        // The card form: an empty code is refused on the phone, a code is sent (112).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // An empty card code is refused on the phone with this popup.
        close("Mã thẻ");
        Phone.press(Phone.FIRE);
        ((unnamed.MultiTapTextField) shop.popup.getFocused()).onTextInput("123456789");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        close("Thẻ không hợp lệ hoặc đã được sử dụng");
        // A refused card leaves the coins unchanged.
        assertEquals(coins, GameApp.userInfo.coins);
    }

    // ---- helpers

    /** Opens the player menu of the selected row and picks the item with this id. */
    static void playerMenu(int id) throws Exception {
        idle();
        Phone.press(Phone.FIRE);
        pick(id);
    }

    static ContactEntry selected(OnlineListScreen ranking) {
        // The menu's selected index must line up with the items vector.
        return (ContactEntry) ranking.getItems().elementAt(ranking.getMenu().getSelectedIndex());
    }

    /** Fills the screen's one-line dialog and sends it. */
    static void dialog(BaseScreen screen, String text) throws Exception {
        idle();
        screen.dialog.onTextInput(text);
        Phone.press(Phone.FIRE);
    }

    /** Skips the friend's messages up to a popup (4097) with this text. */
    static void heard(String text) throws Exception {
        // This reads at least one message and blocks until the text matches. The short and byte
        // before the text are skipped.
        for (String got = ""; !got.equals(text); ) {
            java.io.DataInputStream body = friend.read(4097);
            body.readShort();
            body.readByte();
            got = body.readUTF();
        }
    }

    /** Moves the main menu's grid to the entry at this position and opens it. */
    static void open(int index) throws Exception {
        ListBox grid = (ListBox) LobbyTest.get(LobbyTest.screen(MainMenuScreen2.class), "menuList");
        // Bounded at 12 presses, moving toward the index from either side.
        for (int i = 0; i < 12 && grid.getSelectedIndex() != index; i++) {
            Phone.press(grid.getSelectedIndex() < index ? Phone.RIGHT : Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
    }

    /** Moves the open choice list of the current screen to the item with this id and picks it. */
    static void pick(int id) throws Exception {
        InputPage list = GameApp.currentScreen.listBox;
        for (int i = 0; i < 12 && list.getSelectedId() != id; i++) {
            Phone.press(Phone.DOWN);
        }
        // Fails here with the ids when the item is not reached within 12 presses.
        assertEquals(id, list.getSelectedId());
        Phone.press(Phone.FIRE);
    }

    /** Waits for the popup with this text and the end of the request, and closes the popup. */
    static void close(String text) throws Exception {
        AccountTest.waitPopup(text);
        idle();
        Phone.press(Phone.SOFT_RIGHT);
    }

    static void idle() throws Exception {
        LobbyTest.screen(BaseScreen.class);
    }

    static void waitList(final BaseScreen screen) throws Exception {
        waitUntil("a choice list", new LobbyTest.Check() { public boolean ok() { return screen.listOpen; } });
    }

    static void coins(final int value) throws Exception {
        waitUntil("coins " + value, new LobbyTest.Check() { public boolean ok() { return GameApp.userInfo.coins == value; } });
    }

    static void waitUntil(String what, LobbyTest.Check check) throws Exception {
        LobbyTest.waitUntil(what, check);
    }
}
