/*
 * Drives the phone client through the guild screens and checks each result twice: on screen, and
 * in the test server's world, which it reads by reflection. Setup logs in through SocialHubTest,
 * has the second and third users each create a guild, and opens the guild list. That list screen
 * is kept in guilds for every test and helper. Tests run in name order and each starts where the
 * last one stopped: the phone's user joins, leads, manages members and the fund, hands over and
 * leaves, so no test runs alone. Helpers find guilds on the server by name and read roles by user
 * id, where 1001 is the phone's user.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.screen;
import static vn.com.garvador.bigone.SocialHubTest.choose;
import static vn.com.garvador.bigone.SocialHubTest.hub;
import static vn.com.garvador.bigone.SocialHubTest.menu;
import static vn.com.garvador.bigone.SocialHubTest.other;
import static vn.com.garvador.bigone.SocialHubTest.pick;
import static vn.com.garvador.bigone.SocialHubTest.popup;
import static vn.com.garvador.bigone.SocialHubTest.until;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Guilds (the list, joining, the wall, the members, the fund, the leader, leaving, deleting) and the portal
 * items that take a text or a photo, against the stand-in; a raw second and third user are the other members.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest {
    /**
     * The guild list screen found at setup; select, rows and name all read it, so it must be set
     * before any test runs.
     */
    static unnamed.GuildScreen2 guilds;
    /**
     * The third user, on a raw socket; it owns one guild here and later asks to join the other.
     */
    static LobbyTest.Raw third;

    @BeforeClass
    public static void logIn() throws Exception {
        // Must come first: it starts the phone, logs it in and creates the second user, other,
        // which is used just below.
        SocialHubTest.logIn();
        // Two guilds of other players, letting in without asking; the second user's short name is "BH".
        other.send(113, -1, "Bang Hai", "vui ve", (byte) 1, 0, 0, 2, (short) ('B' << 8 | 'H'));
        other.read(4097);
        third = new LobbyTest.Raw("socialthree", "secret3");
        third.send(113, -1, "Anh Em", "mot nha", (byte) 1, 0);
        third.read(4097);
        // Main menu entry 2 and then hub entry 4 lead to the guild list; both guilds already exist
        // on the server when the list is first asked for, so it can show two rows.
        pick(MainMenuScreen2.getInstance(), "menuList", 2);
        hub(4);
        guilds = screen(unnamed.GuildScreen2.class);
    }

    @Test
    public void a_listSearchSort() throws Exception {
        // Both guilds must be loaded before sorting; the same sort entry pressed twice flips the
        // order, from Bang Hai first to Anh Em first.
        until("the guilds", new LobbyTest.Check() { public boolean ok() throws Exception { return rows().size() == 2; } });
        // By name (sort entry 1), then the other way round.
        menu(3);
        choose(1);
        until("by name", new LobbyTest.Check() { public boolean ok() throws Exception { return name(0).equals("Bang Hai"); } });
        menu(3);
        choose(1);
        until("by name, upwards", new LobbyTest.Check() { public boolean ok() throws Exception { return name(0).equals("Anh Em"); } });
        // Menu entry 0 searches; typing hai leaves one of the two rows.
        menu(0);
        Phone.type("hai");
        until("found", new LobbyTest.Check() { public boolean ok() throws Exception { return rows().size() == 1; } });
        assertEquals("Bang Hai", name(0));
    }

    @Test
    public void b_joinAndWall() throws Exception {
        // Fire on the one row found opens its options, and entry 1 joins; because this guild lets
        // players in without asking, the role becomes 2, member, at once.
        Phone.press(Phone.FIRE);
        choose(1);
        popup("B\u1ea1n \u0111\u00e3 v\u00e0o bang Bang Hai");
        assertEquals(2, role("Bang Hai"));
        // The wall: a post from the guild's new member.
        Phone.press(Phone.FIRE);
        // Entry 0 of the same options opens the wall, which holds one entry before the post and
        // two after it; the newest post on the server carries the typed text.
        choose(0);
        final unnamed.GuildScreen wall = screen(unnamed.GuildScreen.class);
        until("the wall", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(wall, "entries")).size() == 1; } });
        Phone.type("chao ca bang");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        until("posted", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(wall, "entries")).size() == 2; } });
        java.util.List posts = (java.util.List) get(get(LobbyTest.server.getWorld(), "social"), "posts");
        assertEquals("chao ca bang", get(posts.get(posts.size() - 1), "text"));
        // Soft right goes back to the guild list, so the next test starts there.
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.GuildScreen2.class);
    }

    @Test
    public void c_editOnesGuild() throws Exception {
        // The second user hands his guild to the phone's user.
        other.send(153, guild("Bang Hai"), "socialone");
        other.read(4097);
        // Menu entry 1 brings the list back with both guilds before Bang Hai is picked; entry 3 of
        // its options opens the edit form.
        menu(1);
        select("Bang Hai");
        Phone.press(Phone.FIRE);
        choose(3);
        screen(unnamed.GuildFormScreen.class);
        // A motto too short is caught on the phone; then a longer one, and members asked for.
        AccountTest.focus("btSend");
        Phone.press(Phone.FIRE);
        popup("Kh\u1ea9u hi\u1ec7u bang ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 10 k\u00fd t\u1ef1");
        unnamed.Form2 form = (unnamed.Form2) get(GameApp.currentScreen, "form");
        // After the refused send, focus goes back to the first field, the motto, before the longer
        // text is typed.
        form.focusFirst();
        Phone.type("ca nha vui ve moi ngay");
        // Moving the sp_role spinner left is what turns approval to 0, which the last line checks.
        AccountTest.focus("sp_role");
        Phone.press(Phone.LEFT);
        AccountTest.focus("btSend");
        Phone.press(Phone.FIRE);
        popup("\u0110\u00e3 c\u1eadp nh\u1eadt bang Bang Hai");
        assertEquals("ca nha vui ve moi ngay", get(server("Bang Hai"), "motto"));
        assertEquals((byte) 0, get(server("Bang Hai"), "approval"));
    }

    @Test
    public void d_membersApproveAndPutOut() throws Exception {
        // The third user asks to join Bang Hai; with approval now 0 he waits as one asking, not as
        // a member.
        third.send(117, 0, guild("Bang Hai"), (byte) 0);
        third.read(4097);
        select("Bang Hai");
        Phone.press(Phone.FIRE);
        // Entry 4 of the guild's options lists the members: the phone's user and socialtwo, so two
        // rows.
        choose(4);
        final unnamed.GuildMemberScreen members = screen(unnamed.GuildMemberScreen.class);
        until("the members", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(members, "members")).size() == 2; } });
        // Menu entry 2 shows only those asking, here socialthree; fire and entry 1 approve him,
        // and menu entry 1 then goes back to all members, now three.
        menu(2);
        until("the one asking", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(members, "members")).size() == 1; } });
        Phone.press(Phone.FIRE);
        choose(1);
        popup("socialthree l\u00e0 th\u00e0nh vi\u00ean bang");
        menu(1);
        until("three members", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(members, "members")).size() == 3; } });
        unnamed.ScrollList list = (unnamed.ScrollList) get(members, "memberList");
        // Moves down at most three times until socialtwo is selected, so the test does not rely on
        // where his row sits.
        for (int i = 0; i < 3 && !"socialtwo".equals(((unnamed.MemberEntry) list.getSelectedItem()).name); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        // Entry 0 puts him out: the role of user 1002 drops to 0, while socialthree, user 1003,
        // stays at 2.
        choose(0);
        popup("\u0110\u00e3 m\u1eddi socialtwo ra kh\u1ecfi bang");
        assertEquals(0, role("Bang Hai", 1002));
        assertEquals(2, role("Bang Hai", 1003));
        // Refusing the only one asking empties the list; fire on the empty list then opens nothing.
        LobbyTest.Raw fourth = new LobbyTest.Raw("socialfour", "secret4");
        fourth.send(117, 0, guild("Bang Hai"), (byte) 0);
        fourth.read(4097);
        menu(2);
        until("the new one asking", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(members, "members")).size() == 1; } });
        Phone.press(Phone.FIRE);
        choose(3);
        popup("\u0110\u00e3 t\u1eeb ch\u1ed1i socialfour");
        // With no row left, fire must open no options list and log no exception; checkLog fails on
        // any exception the phone printed.
        Phone.press(Phone.FIRE);
        Phone.checkLog();
        assertEquals(false, members.listOpen);
    }

    @Test
    public void e_donateAndWithdraw() throws Exception {
        // Back from the members to the guild list; the coin count is read before the fund changes.
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.GuildScreen2.class);
        select("Bang Hai");
        int coins = (Integer) get(SocialHubTest.account(), "coins");
        // Menu entry 8 on the guild list gives 1000 to the fund, and menu entry 8 on the members
        // screen takes 400 out, leaving 600. The account pays 1000 and gets 400 back, so it ends
        // 600 coins down.
        menu(8);
        Phone.type("1000");
        popup("Qu\u1ef9 bang: 1000$");
        Phone.press(Phone.FIRE);
        choose(4);
        final unnamed.GuildMemberScreen members = screen(unnamed.GuildMemberScreen.class);
        // Two members remain: the phone's user and socialthree.
        until("the members", new LobbyTest.Check() { public boolean ok() throws Exception { return ((Vector) get(members, "members")).size() == 2; } });
        menu(8);
        Phone.type("400");
        popup("Qu\u1ef9 bang: 600$");
        assertEquals(coins - 600, get(SocialHubTest.account(), "coins"));
    }

    @Test
    public void f_changeLeaderLeaveDelete() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.GuildScreen2.class);
        select("Bang Hai");
        Phone.press(Phone.FIRE);
        // Entry 7 hands the lead to the typed name; the server's leaderId becomes 1003, the id of
        // socialthree.
        choose(7);
        Phone.type("socialthree");
        popup("socialthree l\u00e0 bang ch\u1ee7 m\u1edbi");
        assertEquals(1003, get(server("Bang Hai"), "leaderId"));
        // A plain member now: he may leave (the list asked again, by name).
        menu(3);
        choose(1);
        select("Bang Hai");
        Phone.press(Phone.FIRE);
        // Entry 2 leaves the guild and soft left confirms; the phone's role then drops to 0.
        choose(2);
        Phone.press(Phone.SOFT_LEFT);
        popup("B\u1ea1n \u0111\u00e3 r\u1eddi bang Bang Hai");
        assertEquals(0, role("Bang Hai"));
        // An administrator (bit 30 of the account's flags, as the login gives them) deletes a guild.
        LobbyTest.set(SocialHubTest.account(), "flags", 0x40004005);
        // The client keeps its own copy of the flags, so bit 30 is set there as well as on the
        // server's account.
        GameApp.userInfo.flags |= 0x40000000;
        select("Anh Em");
        Phone.press(Phone.FIRE);
        // Entry 5 deletes Anh Em and soft left confirms; the server no longer has the guild and
        // the list is down to one row.
        choose(5);
        Phone.press(Phone.SOFT_LEFT);
        popup("\u0110\u00e3 x\u00f3a bang Anh Em");
        assertEquals(null, server("Anh Em"));
        assertEquals(1, rows().size());
    }

    @Test
    public void g_portalTextAndPhoto() throws Exception {
        // A text post on one's wall; in one's blog it takes a comment (7681 action 6).
        hub(0);
        final unnamed.ProfileScreen wall = screen(unnamed.ProfileScreen.class);
        Phone.type("xin chao");
        SocialHubTest.composer(wall, 2);
        Phone.press(Phone.FIRE);
        until("posted", new LobbyTest.Check() { public boolean ok() throws Exception { return SocialHubTest.posts(wall).size() == 2; } });
        // Hub entry 10 lists one blog page; typing there comments on the selected row, whose
        // subtitle then starts with a count of one, and the server's first comment holds the text.
        hub(10);
        final unnamed.PageListScreen pages = screen(unnamed.PageListScreen.class);
        until("the blog", new LobbyTest.Check() { public boolean ok() { return pages.pageList.getItems().size() == 1; } });
        Phone.type("hay qua");
        final unnamed.ListItem4 row = (unnamed.ListItem4) pages.pageList.getSelectedItem();
        until("commented", new LobbyTest.Check() { public boolean ok() throws Exception { return row.subtitleLabel.getText().startsWith("1 b\u00ecnh lu\u1eadn"); } });
        java.util.List comments = (java.util.List) get(get(LobbyTest.server.getWorld(), "social"), "comments");
        assertEquals("hay qua", get(comments.get(0), "text"));
        // Entertainment: a section's item takes a photo from the phone's files (7681 action 11, 145).
        pick(SocialHubTest.back(MainMenuScreen2.class), "menuList", 3);
        until("the sections", new LobbyTest.Check() { public boolean ok() { return pages.tag == -1 && pages.pageList.getItems().size() == 2; } });
        Phone.press(Phone.FIRE);
        until("a section's items", new LobbyTest.Check() { public boolean ok() { return pages.tag == 11; } });
        // Fire on an item opens a list of photo sources, and entry 1 takes a file; the photo that
        // the view's tag names must hold exactly the PNG bytes picked.
        Phone.press(Phone.FIRE);
        until("the photo's source", new LobbyTest.Check() { public boolean ok() throws Exception { return (Boolean) get(pages, "listOpen"); } });
        choose(1);
        SocialHubTest.pickFile();
        final unnamed.ChapterViewScreen view = screen(unnamed.ChapterViewScreen.class);
        org.junit.Assert.assertArrayEquals(SocialHubTest.PNG, SocialHubTest.photo(view.tag));
    }

    /** The guild's id on the stand-in. */
    static int guild(String name) throws Exception {
        // Throws if no guild has this name, because server then returns null and get cannot read
        // from it.
        return (Integer) get(server(name), "id");
    }

    static Object server(String name) throws Exception {
        // Searches the server world's guild list by exact name and returns the first match, or
        // null when no guild has the name; f_ relies on that null after the deletion.
        java.util.List list = (java.util.List) get(get(LobbyTest.server.getWorld(), "social"), "guilds");
        for (Object g : list) {
            if (name.equals(get(g, "name"))) {
                return g;
            }
        }
        return null;
    }

    /** Waits for the list, and selects the guild's row. */
    static void select(final String name) throws Exception {
        // Waits for two rows, so it works only while both guilds are listed; it picks row 0 when
        // that row's title matches, and row 1 otherwise.
        until(name, new LobbyTest.Check() { public boolean ok() throws Exception { return rows().size() == 2; } });
        unnamed.ScrollList list = (unnamed.ScrollList) get(guilds, "memberList");
        list.setSelectedIndex(name(0).equals(name) ? 0 : 1);
    }

    /** The phone user's role in the stand-in's guild of this name (0 none, 2 member). */
    static int role(String name) throws Exception {
        return role(name, 1001);
    }

    static int role(String name, int userId) throws Exception {
        // Roles are keyed by user id; no entry counts as 0, as after leaving or being put out.
        Object r = ((java.util.Map) get(server(name), "roles")).get(Integer.valueOf(userId));
        return r == null ? 0 : (Integer) r;
    }

    static Vector rows() throws Exception {
        // The guild screen's rows, as shown; name reads the title of one of them.
        return (Vector) get(guilds, "items");
    }

    static String name(int row) throws Exception {
        return (String) get(rows().elementAt(row), "title");
    }
}
