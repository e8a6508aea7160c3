/*
 * Drives the phone through the main menu, the games grid, a game's rooms and a room's lobby,
 * against a test server started in setup. It also holds the helpers that other test classes
 * import. Setup starts the phone and the server, registers lobbyone on a raw socket and logs the
 * phone in. Tests run in name order and share state: a_ enters room 201, b_ adds raw users there
 * and works in that lobby, and c_ backs out of it. get and set reach private fields by reflection,
 * while screen, waitUntil and checkLog pace each key so it lands on a settled screen and fail the
 * test on any exception the phone printed.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import bigone.server.GameServerStandIn;
import unnamed.MultiTapTextField;

/** Main menu, games grid, per-game menu, rooms and the room lobby, against the game-server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest {
    /**
     * Set by startAndRegister; Raw takes its port from here, so no Raw may be made before that.
     */
    static GameServerStandIn server;

    @BeforeClass
    public static void logIn() throws Exception {
        LoginScreen login = startAndRegister(new File("target/phone-lobby"), "lobbyone", "secret1");
        // The nick goes in by setter and the password straight into its field's input, skipping
        // the text box; focus then moves down at most six times to reach bt_login.
        login.setNick("lobbyone");
        ((MultiTapTextField) get(login, "passwordInput")).onTextInput("secret1");
        unnamed.Form2 form = (unnamed.Form2) get(login, "form");
        for (int i = 0; i < 6 && !"bt_login".equals(form.getFocused().getTag()); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        screen(MainMenuScreen2.class);
    }

    @Test
    public void a_gamesGridGameMenuRoomsAndRoom() throws Exception {
        // Fire opens the games grid; right and then fire pick game index 2 and open its menu,
        // where fire opens the rooms.
        Phone.press(Phone.FIRE);
        screen(GamesScreen.class);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        screen(MainMenuScreen.class);
        assertEquals(2, GameApp.selectedIndex);
        Phone.press(Phone.FIRE);
        screen(RoomScreen.class);
        // firstRoom reads the room at index 1, whose state differs by game: 201 here, 301 after
        // moving right to game 3.
        assertEquals(201, firstRoom());
        Phone.press(Phone.RIGHT);
        waitUntil("next game's rooms", new Check() { public boolean ok() throws Exception { return firstRoom() == 301; } });
        screen(RoomScreen.class);
        assertEquals(3, GameApp.selectedIndex);
        Phone.press(Phone.LEFT);
        waitUntil("previous game's rooms", new Check() { public boolean ok() throws Exception { return firstRoom() == 201; } });
        screen(RoomScreen.class);
        // Entering the room makes it the user's current room, and the lobby then holds eight
        // tables.
        Phone.press(Phone.FIRE);
        MainScreen lobby = screen(MainScreen.class);
        assertEquals(201, GameApp.userInfo.currentRoom);
        assertEquals(8, ((Vector) get(lobby, "tables")).size());
    }

    @Test
    public void b_refreshTablesPagePlayersAndChat() throws Exception {
        // Another user locks a table of the room; ten more fill it past a page of players.
        other = new Raw("lobbytwo", "secret2");
        // other joins room 201 and locks a table with a password; the phone's refresh must then
        // show the first table highlighted.
        other.send(3, (short) 201);
        other.read(4149);
        other.send(16, 500, "pw", (byte) 2);
        other.read(4128);
        // Ten more users join, so the room holds twelve players: ten on the first page and two on
        // the second.
        for (int i = 0; i < 10; i++) {
            pagers.addElement(new Raw("pager" + i, "secret"));
            ((Raw) pagers.lastElement()).send(3, (short) 201);
        }
        final MainScreen lobby = MainScreen.getInstance();
        menuItem(3);
        waitUntil("table list refreshed", new Check() { public boolean ok() throws Exception {
            return ((TableInfo) ((Vector) get(lobby, "tables")).elementAt(0)).highlighted; } });

        tab(1);
        menuItem(0);
        waitUntil("first page of players", new Check() { public boolean ok() { return lobby.getItems().size() == 10; } });
        menuItem(1);
        waitUntil("second page of players", new Check() { public boolean ok() { return lobby.getItems().size() == 2; } });

        tab(2);
        // Fire opens the chat input; the text goes straight into the dialog's field, and the
        // second fire sends it.
        Phone.press(Phone.FIRE);
        ((MultiTapTextField) get(lobby, "dialog")).onTextInput("xin chao");
        Phone.press(Phone.FIRE);
        // The line that other receives carries an int, the sender's nick, a byte and the text,
        // read in that order; only the nick and the text are checked.
        DataInputStream line = other.read(4129);
        line.readInt();
        assertEquals("lobbyone", line.readUTF());
        line.readByte();
        assertEquals("xin chao", line.readUTF());
        // The reply from other joins the phone's own line, so the chat panel shows two items.
        other.send(29, "chao ban");
        final Vector chat = (Vector) get(get(lobby, "chatPanel"), "items");
        waitUntil("the other's line shown", new Check() { public boolean ok() { return chat.size() == 2; } });
        tab(0);
    }

    @Test
    public void c_topPlayersAndGuide() throws Exception {
        // Two soft rights leave the lobby for the rooms and then the game menu; four downs reach
        // top players, which shows a full page of ten, and one more down from there reaches the
        // guide, a TwoOptionScreen in mode 2.
        Phone.press(Phone.SOFT_RIGHT);
        screen(RoomScreen.class);
        Phone.press(Phone.SOFT_RIGHT);
        screen(MainMenuScreen.class);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        PlayerListScreen top = screen(PlayerListScreen.class);
        assertEquals("a full page of players", 10, top.getItems().size());
        Phone.press(Phone.SOFT_RIGHT);
        screen(MainMenuScreen.class);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        TwoOptionScreen guide = screen(TwoOptionScreen.class);
        assertEquals(2, get(guide, "mode"));
    }

    // ---- helpers

    static Raw other;
    /**
     * Holds the ten raw users that b_ adds to the room.
     */
    static Vector pagers = new Vector();

    static int firstRoom() throws Exception {
        return ((RoomItem) ((Vector) get(RoomScreen.getInstance(), "rooms")).elementAt(1)).state;
    }

    /** Waits for the screen and its slide-in, so the next key reaches it. */
    static <T> T screen(Class<T> type) throws Exception {
        // Waits for the class, then for any request to end, then 300 ms more, so the next key
        // pressed is not lost to the slide-in.
        T screen = Phone.waitFor(type, 8000);
        waitUntil("request done", new Check() { public boolean ok() { return !GameApp.transitioning; } });
        Thread.sleep(300);
        return screen;
    }

    /** Taps the lobby's tab header. */
    static void tab(final int index) throws Exception {
        final MainScreen lobby = screen(MainScreen.class);
        Vector tabs = (Vector) get(get(lobby, "tabs"), "items");
        // Aims at the middle of the tab: half its own width plus the widths of the tabs before it;
        // with tabs 60 and 80 wide, tab 1 is tapped at x 100.
        int x = ((unnamed.ListEntry) tabs.elementAt(index)).getWidth() / 2;
        for (int i = 0; i < index; i++) {
            x += ((unnamed.ListEntry) tabs.elementAt(i)).getWidth();
        }
        Phone.tap(x, 10);
        waitUntil("tab " + index, new Check() { public boolean ok() throws Exception {
            return ((unnamed.TabPanel) get(lobby, "tabs")).getSelectedIndex() == index; } });
    }

    /** Opens the screen's Menu and picks its item at this position. */
    static void menuItem(int position) throws Exception {
        screen(BaseScreen.class);
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < position; i++) {
            Phone.press(Phone.DOWN);
        }
        Thread.sleep(200);
        Phone.press(Phone.FIRE);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitUntil(String what, Check check) throws Exception {
        waitUntil(what, 5000, check);
    }

    public static void waitUntil(String what, long ms, Check check) throws Exception {
        // Checks first and sleeps 50 ms between tries; once the deadline passes, the assert fails
        // with the message in what. A passing check is followed by checkLog, so an exception the
        // phone printed meanwhile still fails the wait.
        for (long end = System.currentTimeMillis() + ms; !check.ok(); Thread.sleep(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
        Phone.checkLog();
    }

    /** Waits for a popup that a message shows; its handler sets the popup's arguments just after showing it. */
    public static void waitPopupArgs(String what) throws Exception {
        waitUntil(what, new Check() { public boolean ok() throws Exception {
            // All three must hold: no slide-in, a popup on the stack, and its actionArgs set,
            // since those arguments are set only after the popup shows.
            return !GameApp.transitioning && !GameApp.popupStack.empty() && get(GameApp.popupStack.peek(), "actionArgs") != null; } });
    }

    public static Object get(Object owner, String name) throws Exception {
        // Walks up from the object's own class and returns the first field of this name, so a
        // subclass field hides one of the same name in a parent. A name that no class declares
        // runs past Object, where the class becomes null and the lookup throws.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        // Same walk as get, but it writes the value instead of reading it.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(owner, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
    }

    /** Starts the phone with its files under root and the stand-in, and registers nick there; the phone waits at login. */
    static LoginScreen startAndRegister(File root, String nick, String password) throws Exception {
        // The server starts only after the phone, because Phone.server overwrites the port that
        // the client's start sets.
        Phone.start(root);
        LoginScreen login = Phone.waitFor(LoginScreen.class, 15000);
        server = Phone.server();
        // Creating a Raw registers and logs in the nick; the socket is closed at once, leaving the
        // account for the phone to log into.
        new Raw(nick, password).socket.close();
        return login;
    }

    /** A second user on a raw socket, at the test's stand-in: registers and logs in on creation. */
    static final class Raw extends RawPlayer {
        Raw(String nick, String password) throws IOException {
            // Connects to the port of the server field.
            super(server.getPort(), nick, password);
        }
    }
}
