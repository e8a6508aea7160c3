/*
 * Exercises the social hub of the phone client in a fixed alphabetical test order, sharing one
 * phone session and one server world. The setup writes a small PNG onto an emulated memory card,
 * registers socialone and has a second raw user leave a friend request and a mail. Only then does
 * the phone log in. The tests walk through the hub's walls, albums, lucky wheel, portal pages,
 * guild form and photo contest, and each leaves server state (posts, albums, photos, tickets) that
 * later tests count on. Assertions compare what the phone shows with what the server's social
 * store holds, read by reflection through LobbyTest.get. The helpers at the end wrap key presses
 * in loops with fixed upper bounds and follow each step with waits for the screen to accept keys.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.screen;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MultiTapTextField;

/** The social hub: walls, albums, guilds, portal pages and the lucky wheel, against the stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialHubTest {
    /**
     * The second user, open for the whole class; it sends the friend request, the mail and the
     * wall post the phone must react to.
     */
    static LobbyTest.Raw other;
    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @BeforeClass
    public static void logIn() throws Exception {
        System.setProperty("fileconn.dir.memorycard", "file:///card/");
        File root = new File("target/phone-social/card");
        root.mkdirs();
        // anh1.jpg is removed so that the save in c_albumsAndPhotos writes a fresh file, and the
        // byte comparison there reads only this run's output.
        new File(root, "anh1.jpg").delete();
        // pic.png holds exactly the bytes of PNG, so every upload from the card can be compared
        // with the constant byte for byte.
        java.nio.file.Files.write(new File(root, "pic.png").toPath(), PNG);
        // startAndRegister receives the card's parent folder and returns the login screen, which
        // is reused below once the server has been prepared.
        LoginScreen login = LobbyTest.startAndRegister(root.getParentFile(), "socialone", "secret1");
        other = new LobbyTest.Raw("socialtwo", "secret2");
        // Activated, with the photo features and guild creation.
        LobbyTest.set(account(), "flags", 0x4005);
        // Waiting for the phone's user: a friend request and a mail, counted on the hub.
        other.send(72, 1002, 1001);
        // Reading the 4097 reply after each request means the server has handled that request
        // before the next one is sent and before the phone logs in.
        other.read(4097);
        // A mail from 1002 to 1001 with a subject and a body; 1001 is the phone user's id, as the
        // wall test asserts for the user's own wall.
        other.send(84, 1001, "chao", "noi dung");
        other.read(4097);
        // The phone logs in only now, so the hub's counters already include the request and the
        // mail.
        login.setNick("socialone");
        ((MultiTapTextField) get(login, "passwordInput")).onTextInput("secret1");
        AccountTest.focus("bt_login");
        Phone.press(Phone.FIRE);
        screen(MainMenuScreen2.class);
    }

    @Test
    public void a_hubCounters() throws Exception {
        // Main-menu grid entry 2 opens the hub.
        pick(MainMenuScreen2.getInstance(), "menuList", 2);
        unnamed.MainMenuScreen hub = screen(unnamed.MainMenuScreen.class);
        // The counts arrive after the screen appears, so the test waits on one counter and reads
        // the others only once it is set.
        until("counters", new LobbyTest.Check() { public boolean ok() throws Exception {
            return hub.getItem(2).getCount() == 1; } });
        assertEquals(1, hub.getItem(3).getCount());
        assertEquals(0, hub.getItem(1).getCount());
    }

    @Test
    public void b_wallPostsCommentsLikes() throws Exception {
        // Hub entry 0 opens the user's own wall, tagged with the user's id.
        pick(unnamed.MainMenuScreen.getInstance(), "menuList", 0);
        final unnamed.ProfileScreen wall = screen(unnamed.ProfileScreen.class);
        assertEquals(1001, wall.tag);
        // The typed text goes into the composer before composer(wall, 2) moves the selection to
        // its send widget.
        Phone.type("xin chao");
        composer(wall, 2);
        Phone.press(Phone.FIRE);
        // items holds the composer row at index 0 and the posts after it, newest first, so two
        // items mean one post.
        until("text posted", new LobbyTest.Check() { public boolean ok() throws Exception {
            return posts(wall).size() == 2; } });
        // A picture from the phone's files.
        composer(wall, 1);
        Phone.press(Phone.FIRE);
        // Choice 1 goes to the file browser; choice 0 further down is the camera.
        choose(1);
        pickFile();
        screen(unnamed.ProfileScreen.class);
        composer(wall, 2);
        Phone.press(Phone.FIRE);
        until("picture posted", new LobbyTest.Check() { public boolean ok() throws Exception {
            return posts(wall).size() == 3; } });
        // The camera: this phone has none, and the client says so.
        composer(wall, 1);
        Phone.press(Phone.FIRE);
        choose(0);
        popup("\u0110i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng h\u1ed7 tr\u1ee3 t\u00ednh n\u0103ng n\u00e0y");
        ((unnamed.ScrollList) get(wall, "list")).setSelectedIndex(1);
        // Index 1 is the newest post, the picture, because index 0 is the composer. The server
        // stores the uploaded bytes unchanged.
        final unnamed.WallPost picture = (unnamed.WallPost) posts(wall).elementAt(1);
        assertArrayEquals(PNG, photo(picture.imageId));
        // Like it, then comment on it.
        Phone.press(Phone.FIRE);
        // FIRE on a post opens its choice list: id 1 likes it, and id 0 below opens its comments.
        choose(1);
        until("liked", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((Short) get(posts(wall).elementAt(1), "likeCount")).shortValue() == 1; } });
        Phone.press(Phone.FIRE);
        choose(0);
        final unnamed.DialogManager comments = screen(unnamed.DialogManager.class);
        final java.util.Vector rows = posts(comments);
        unnamed.ScrollList list = (unnamed.ScrollList) get(comments, "list");
        // Moves to the last row of the comment screen, at most five presses. The text is typed
        // there, then DOWN and FIRE send it.
        for (int i = 0; i < 5 && list.getSelectedIndex() != rows.size() - 1; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.type("dep qua");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        until("commented", new LobbyTest.Check() { public boolean ok() { return rows.size() == 3; } });
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.ProfileScreen.class);
        // Delete the text post.
        ((unnamed.ScrollList) get(wall, "list")).setSelectedIndex(2);
        // Index 2 now holds the text post, the older of the two; choice 6 deletes it and SOFT_LEFT
        // confirms.
        Phone.press(Phone.FIRE);
        choose(6);
        Phone.press(Phone.SOFT_LEFT);
        // Checked in the server's social store, whose posts list must be down to the picture.
        until("deleted", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((java.util.List) get(get(LobbyTest.server.getWorld(), "social"), "posts")).size() == 1; } });
        // The other user writes on this wall; from the post, his own wall.
        other.send(62, 1001, 1002, (byte) 1, "chao ban", 0, (byte) 1);
        // The 4164 reply is read so the post exists on the server before the phone's menu item 1
        // is followed by the wait for three items: composer, picture and the new post.
        other.read(4164);
        menu(1);
        until("his post", new LobbyTest.Check() { public boolean ok() throws Exception { return posts(wall).size() == 3; } });
        ((unnamed.ScrollList) get(wall, "list")).setSelectedIndex(1);
        // Index 1 is the newest post, the other user's; choice 3 on it opens its author's wall,
        // seen when the wall's tag becomes 1002.
        Phone.press(Phone.FIRE);
        choose(3);
        until("his wall", new LobbyTest.Check() { public boolean ok() { return wall.tag == 1002; } });
    }

    @Test
    public void c_albumsAndPhotos() throws Exception {
        hub(7);
        unnamed.AlbumListScreen albums = screen(unnamed.AlbumListScreen.class);
        // SOFT_LEFT starts a new album, and the typed name lands in the album screen that opens.
        Phone.press(Phone.SOFT_LEFT);
        Phone.type("Du lich");
        final unnamed.AlbumScreen album = screen(unnamed.AlbumScreen.class);
        assertEquals("Du lich", album.getAlbumName());
        Phone.press(Phone.SOFT_LEFT);
        choose(1);
        pickFile();
        until("uploaded", new LobbyTest.Check() { public boolean ok() { return album.getItemCount() == 1; } });
        assertArrayEquals(PNG, photo(album.getItem(0).getImageId()));
        // One of two photos deleted: the album's menu keeps the photo contest's search and ranking hidden.
        menu(1);
        // Menu item 1 adds a second photo through the same picker; afterwards menu item 0 and
        // SOFT_LEFT take the count back to one.
        choose(1);
        pickFile();
        until("a second photo", new LobbyTest.Check() { public boolean ok() { return album.getItemCount() == 2; } });
        menu(0);
        Phone.press(Phone.SOFT_LEFT);
        until("one deleted", new LobbyTest.Check() { public boolean ok() { return album.getItemCount() == 1; } });
        // Collects the ids of the checked menu entries into a string. With entries 0 to 4 checked
        // and the search (5) and ranking (6) entries used by the contest test unchecked, the
        // string reads 01234.
        String entries = "";
        for (Object entry : (java.util.Vector) get(get(album, "menu"), "items")) {
            entries += ((unnamed.ListItem3) entry).checked ? ((unnamed.ListItem3) entry).id : "";
        }
        assertEquals("01234", entries);
        // View it, zoom, like it, make it the avatar, save it to the memory card.
        Phone.press(Phone.FIRE);
        // FIRE opens the remaining photo in the viewer, and FIRE there opens the zoomed image.
        final unnamed.ChapterViewScreen view = screen(unnamed.ChapterViewScreen.class);
        until("photo shown", new LobbyTest.Check() { public boolean ok() throws Exception { return get(view, "thumbnail") != null; } });
        Phone.press(Phone.FIRE);
        final unnamed.ImageViewScreen zoom = screen(unnamed.ImageViewScreen.class);
        until("zoomed", new LobbyTest.Check() { public boolean ok() throws Exception { Phone.pixels(); return get(zoom, "image") != null; } });
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.ChapterViewScreen.class);
        menu(1);
        // The server's likes list is fetched before the like, so the same list object can be
        // checked after the popup.
        final Object liked = get(photos().get(Integer.valueOf(album.getItem(0).getImageId())), "likes");
        popup("B\u1ea1n \u0111\u00e3 th\u00edch \u1ea3nh n\u00e0y");
        assertEquals(1, ((java.util.List) liked).size());
        menu(2);
        popup("\u0110\u00e3 thay \u1ea3nh \u0111\u1ea1i di\u1ec7n");
        menu(4);
        Phone.type("anh1");
        popup("L\u01b0u \u1ea3nh th\u00e0nh c\u00f4ng: file:///card/anh1.jpg");
        // The viewer's data carries 13 bytes ahead of what is saved: the card file must equal the
        // rest of the array.
        byte[] shown = (byte[]) get(get(view, "fileInfo"), "data");
        assertArrayEquals(java.util.Arrays.copyOfRange(shown, 13, shown.length),
                java.nio.file.Files.readAllBytes(new File("target/phone-social/card/anh1.jpg").toPath()));
        // Back in the list: rename, the hot albums, delete.
        Phone.press(Phone.SOFT_RIGHT);
        // Two Back presses return to the album list, which must show one album, the user's own;
        // menu item 2 renames the selected album.
        screen(unnamed.AlbumScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        screen(unnamed.AlbumListScreen.class);
        final unnamed.ScrollList list = albums.getAlbumList();
        until("his albums", new LobbyTest.Check() { public boolean ok() { return list.getItems().size() == 1; } });
        menu(2);
        Phone.type("Da Lat");
        until("renamed", new LobbyTest.Check() { public boolean ok() throws Exception {
            return "Da Lat".equals(((unnamed.ListItem2) list.getSelectedItem()).getTitle()); } });
        // Hub icon 8 reuses the same list screen for the hot albums and sets its tag to -2.
        hub(8);
        until("hot albums, his and the photo contest", new LobbyTest.Check() { public boolean ok() throws Exception {
            return albums.tag == -2 && list.getItems().size() == 2; } });
        // Icon 7 brings back the user's own list, tagged 1001. Menu item 1 and SOFT_LEFT delete
        // the selected album, leaving a single album in the server's store.
        hub(7);
        until("his albums again", new LobbyTest.Check() { public boolean ok() throws Exception { return albums.tag == 1001; } });
        menu(1);
        Phone.press(Phone.SOFT_LEFT);
        until("deleted", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((java.util.List) get(get(LobbyTest.server.getWorld(), "social"), "albums")).size() == 1; } });
    }

    @Test
    public void d_luckyWheel() throws Exception {
        // The ticket is granted on the server before the wheel opens, so the screen starts with a
        // count of 1.
        LobbyTest.set(get(account(), "profile"), "tickets", 1);
        back(MainMenuScreen2.class);
        menu(16);
        final unnamed.LuckyWheelScreen wheel = screen(unnamed.LuckyWheelScreen.class);
        assertEquals(1, get(wheel, "ticketCount"));
        // Spins (a drawn extra ticket gives one more) until none is left; the prize is the stand-in's draw.
        while (tickets() > 0) {
            // The loop runs on the server's count, not the screen's, because a drawn extra ticket
            // raises it again. A spin has started once that count drops or the screen marks a spin
            // as pending.
            final int before = tickets();
            Phone.press(Phone.FIRE);
            LobbyTest.waitUntil("spun", new LobbyTest.Check() { public boolean ok() throws Exception { return tickets() < before || (Boolean) get(wheel, "pendingSpin"); } });
            // Waits up to 20 seconds for the reel to settle, meaning spinning is set, no spins are
            // left and nothing is pending. Each round must end with the screen's count equal to
            // the server's.
            for (long end = System.currentTimeMillis() + 20000; !((Boolean) get(wheel, "spinning") && (Integer) get(wheel, "spinsLeft") <= 0
                    && !(Boolean) get(wheel, "pendingSpin")); Thread.sleep(100)) {
                assertTrue("prize shown", System.currentTimeMillis() < end);
            }
            assertEquals(tickets(), get(wheel, "ticketCount"));
        }
        // With no ticket left, FIRE must send nothing, so the client's request counter stays where
        // it was.
        int sent = unnamed.PacketWriter.requestCount;
        Phone.press(Phone.FIRE);
        assertEquals("refused on the phone", sent, unnamed.PacketWriter.requestCount);
        assertEquals(0, get(wheel, "ticketCount"));
        // A ticket shown but none left on the server: its answer stops the reel at once, with its counts.
        LobbyTest.set(get(account(), "profile"), "tickets", 1);
        // The reopened screen shows the new ticket. After that the server's count is set back to
        // 0, so the spin request meets an empty stock.
        back(MainMenuScreen2.class);
        menu(16);
        screen(unnamed.LuckyWheelScreen.class);
        LobbyTest.waitUntil("a ticket shown", new LobbyTest.Check() { public boolean ok() throws Exception { return get(wheel, "ticketCount").equals(1); } });
        LobbyTest.set(get(account(), "profile"), "tickets", 0);
        Phone.press(Phone.FIRE);
        LobbyTest.waitUntil("answered", new LobbyTest.Check() { public boolean ok() throws Exception { return (Boolean) get(wheel, "spinning"); } });
        assertEquals("the reel stops where it is", 0, get(wheel, "spinsLeft"));
        // The server's answer names the empty prize and resets the shown count to 0.
        LobbyTest.waitUntil("no ticket", new LobbyTest.Check() { public boolean ok() throws Exception {
            return "H\u1ebft v\u00e9!".equals(get(wheel, "prizeName")) && get(wheel, "ticketCount").equals(0); } });
    }

    @Test
    public void e_portalPages() throws Exception {
        // One's blog, from the hub: the picture post opens on the server's command (7681).
        pick(back(MainMenuScreen2.class), "menuList", 2);
        // back returns the main-menu screen itself so pick can read its grid: entry 2 opens the
        // hub, and icon 10 opens the user's page list.
        hub(10);
        final unnamed.PageListScreen pages = screen(unnamed.PageListScreen.class);
        until("the blog", new LobbyTest.Check() { public boolean ok() { return pages.pageList.getItems().size() == 1; } });
        Phone.press(Phone.FIRE);
        unnamed.ChapterViewScreen view = screen(unnamed.ChapterViewScreen.class);
        // The opened view is tagged with the first page's image id, which ties it to the picture
        // post.
        assertEquals(get(pages.pageList.getItems().elementAt(0), "imageId"), view.tag);
        // Entertainment: its sections, then one section's items.
        pick(back(MainMenuScreen2.class), "menuList", 3);
        // Main-menu entry 3 reuses the same page-list object: first tag -1 with two sections, then
        // FIRE on the selected section changes the tag to 11.
        until("the sections", new LobbyTest.Check() { public boolean ok() { return pages.tag == -1 && pages.pageList.getItems().size() == 2; } });
        Phone.press(Phone.FIRE);
        until("a section's items", new LobbyTest.Check() { public boolean ok() { return pages.tag == 11; } });
        assertTrue(pages.pageList.getItems().size() > 0);
    }

    @Test
    public void f_guildCreatedWithLogo() throws Exception {
        pick(back(MainMenuScreen2.class), "menuList", 2);
        // Icon 4 opens the guild screen, and menu item 4 opens its creation form.
        hub(4);
        screen(unnamed.GuildScreen2.class);
        menu(4);
        screen(unnamed.GuildFormScreen.class);
        // Nothing filled in: caught on the phone.
        AccountTest.focus("btSend");
        // The empty form is refused with a popup; the popup helper closes it before the fields are
        // filled.
        Phone.press(Phone.FIRE);
        popup("Y\u00eau c\u1ea7u nh\u1eadp \u0111\u1ea7y \u0111\u1ee7 t\u00ean, kh\u1ea9u hi\u1ec7u v\u00e0 t\u00ean vi\u1ebft t\u1eaft c\u1ee7a bang");
        unnamed.Form2 form = (unnamed.Form2) get(GameApp.currentScreen, "form");
        // Moves focus up to the name field, at most ten presses; DOWN from there reaches the
        // slogan.
        for (int i = 0; i < 10 && !"tbName".equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.UP);
        }
        Phone.type("Bang Rong Vang");
        Phone.press(Phone.DOWN);
        Phone.type("doan ket la suc manh");
        AccountTest.focus("tbShortName");
        Phone.type("BRV");
        AccountTest.focus("btAttachImage");
        Phone.press(Phone.FIRE);
        choose(1);
        pickFile();
        screen(unnamed.GuildFormScreen.class);
        AccountTest.focus("btSend");
        Phone.press(Phone.FIRE);
        popup("T\u1ea1o bang Bang Rong Vang th\u00e0nh c\u00f4ng");
        // The first guild in the server's store is read back, and its short name and logo bytes
        // are compared.
        Object guild = ((java.util.List) get(get(LobbyTest.server.getWorld(), "social"), "guilds")).get(0);
        assertEquals("BRV", get(guild, "shortName"));
        assertArrayEquals(PNG, photo((Integer) get(guild, "logoId")));
    }

    @Test
    public void g_photoContestEntrySearchAndRank() throws Exception {
        // The photo contest (album of account 41676) is a hot album: anyone adds a photo, searches the entries, ranks them.
        pick(back(MainMenuScreen2.class), "menuList", 2);
        // The hot list now holds one album, because c_albumsAndPhotos deleted the user's own
        // album.
        hub(8);
        final unnamed.AlbumListScreen albums = screen(unnamed.AlbumListScreen.class);
        until("the contest", new LobbyTest.Check() { public boolean ok() throws Exception {
            return albums.tag == -2 && albums.getAlbumList().getItems().size() == 1; } });
        Phone.press(Phone.FIRE);
        final unnamed.AlbumScreen contest = screen(unnamed.AlbumScreen.class);
        until("its first entry", new LobbyTest.Check() { public boolean ok() { return contest.getItemCount() == 1; } });
        // The contest's only entry before the phone adds its own; afterwards the new entry is
        // first in the album.
        final int first = contest.getItem(0).getImageId();
        menu(1);
        choose(1);
        pickFile();
        until("the phone's entry", new LobbyTest.Check() { public boolean ok() { return contest.getItemCount() == 2; } });
        final int mine = contest.getItem(0).getImageId();
        assertEquals("socialone", get(get(photos().get(Integer.valueOf(mine)), "owner"), "nick"));
        // Ranked by likes: the first entry has one.
        ((java.util.List) get(photos().get(Integer.valueOf(first)), "likes")).add(Integer.valueOf(1002));
        // The like from 1002 is put straight into the server's list for the first entry, so
        // ranking (menu item 6) must move that entry to the top.
        menu(6);
        until("ranked", new LobbyTest.Check() { public boolean ok() { return contest.getItem(0).getImageId() == first; } });
        // Searched by the entrant's nick.
        menu(5);
        // Menu item 5 opens the search dialog, which ProfileShopTest.dialog fills and sends.
        ProfileShopTest.dialog(contest, "socialone");
        until("found", new LobbyTest.Check() { public boolean ok() {
            return contest.getItemCount() == 1 && contest.getItem(0).getImageId() == mine; } });
    }

    // ---- helpers

    /** The phone user's account on the stand-in. */
    static Object account() throws Exception {
        // Looked up by nick on each call, so it returns the object the server holds at that
        // moment.
        return ProfileExtraTest.find("socialone");
    }

    static int tickets() throws Exception {
        // Read from the server's profile, not from the screen, so it is the count the server will
        // spend.
        return (Integer) get(get(account(), "profile"), "tickets");
    }

    /** Back to the social hub, and the icon there. */
    static void hub(int icon) throws Exception {
        // Goes back to the hub screen first, then presses through its grid.
        pick(back(unnamed.MainMenuScreen.class), "menuList", icon);
    }

    /** Presses Back until the screen is of this class. */
    static <T> T back(Class<T> type) throws Exception {
        // At most eight SOFT_RIGHT presses, each followed by a wait for a screen that takes keys;
        // the final screen(type) call then requires the target class.
        for (int i = 0; i < 8 && !type.isInstance(GameApp.currentScreen); i++) {
            Phone.press(Phone.SOFT_RIGHT);
            screen(BaseScreen.class);
        }
        return screen(type);
    }

    /** Waits for the popup, and closes it. */
    static void popup(String text) throws Exception {
        // After the text appears and a short pause, SOFT_RIGHT is pressed until the popup stack is
        // empty, so stacked popups are all dismissed before the next step.
        AccountTest.waitPopup(text);
        Thread.sleep(300);
        while (!GameApp.popupStack.empty()) {
            Phone.press(Phone.SOFT_RIGHT);
        }
        screen(BaseScreen.class);
    }

    /** Waits for the check, then for the request to be over and the screen to take keys. */
    static void until(String what, LobbyTest.Check check) throws Exception {
        LobbyTest.waitUntil(what, check);
        screen(BaseScreen.class);
    }

    static java.util.Vector posts(Object screen) throws Exception {
        // The items vector of any screen; on walls it also includes the composer row at index 0.
        return (java.util.Vector) get(screen, "items");
    }

    static java.util.Map photos() throws Exception {
        // The server's photo map, keyed by Integer image id; photo() reads the stored bytes from
        // it.
        return (java.util.Map) get(get(LobbyTest.server.getWorld(), "social"), "photos");
    }

    static byte[] photo(int id) throws Exception {
        return (byte[]) get(photos().get(Integer.valueOf(id)), "data");
    }

    /** Moves the selection on the wall to the composer's widget (0 text, 1 picture, 2 send). */
    static void composer(Object wall, int focus) throws Exception {
        unnamed.ScrollList list = (unnamed.ScrollList) get(wall, "list");
        // Stops once row 0 is selected and its widget index equals focus. Off row 0, or past that
        // widget, it presses UP, otherwise DOWN. For example, on row 0 at widget 0 with focus 2,
        // two DOWN presses end the loop.
        for (int i = 0; i < 12 && (list.getSelectedIndex() != 0 || ((unnamed.ListItem5) list.getSelectedItem()).getIndex() != focus); i++) {
            Phone.press(list.getSelectedIndex() != 0 || ((unnamed.ListItem5) list.getSelectedItem()).getIndex() > focus ? Phone.UP : Phone.DOWN);
        }
    }

    /** Picks the item of the open choice list (InputPage) with this id. */
    static void choose(int id) throws Exception {
        // Presses DOWN at most 12 times, then fires on whatever is selected at that point.
        unnamed.InputPage list = (unnamed.InputPage) get(GameApp.currentScreen, "listBox");
        for (int i = 0; i < 12 && list.getSelectedId() != id; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Opens the screen's Menu and picks its item with this id. */
    static void menu(int id) throws Exception {
        // SOFT_LEFT opens the Menu, and the pause lets it appear before its list is read from the
        // current screen's menu field.
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        unnamed.MenuList list = (unnamed.MenuList) get(GameApp.currentScreen, "menu");
        for (int i = 0; i < 15 && list.getSelectedId() != id; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** In the phone's file browser (it stays in the folder of the last pick): the picture on the card. */
    static void pickFile() throws Exception {
        // At the root the list has one entry: FIRE enters the card, and the wait is for its two
        // entries. In any other case the list is already showing a folder. DOWN then moves to the
        // second entry before FIRE picks it.
        screen(unnamed.FileBrowserScreen.class);
        final unnamed.ScrollList list = (unnamed.ScrollList) get(GameApp.currentScreen, "list");
        until("the files", new LobbyTest.Check() { public boolean ok() { return list.getItems().size() > 0; } });
        if (list.getItems().size() == 1) {
            Phone.press(Phone.FIRE);
            until("the card's files", new LobbyTest.Check() { public boolean ok() { return list.getItems().size() == 2; } });
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    /** Moves the selection of the screen's grid to this index and presses fire. */
    static void pick(Object screen, String grid, int index) throws Exception {
        // Presses only RIGHT, at most 20 times, so the index is reached only by moving forward
        // through the grid.
        unnamed.ListBox box = (unnamed.ListBox) get(screen, grid);
        for (int i = 0; i < 20 && box.getSelectedIndex() != index; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }
}
