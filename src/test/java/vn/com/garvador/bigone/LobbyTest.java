package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Random;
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
    static GameServerStandIn server;

    @BeforeClass
    public static void logIn() throws Exception {
        // GameApp.serverPort is a short: the stand-in takes a free port below 32768.
        for (int port = 20000 + new Random().nextInt(10000); server == null; port++) {
            try {
                GameServerStandIn s = new GameServerStandIn(port);
                s.start();
                server = s;
            } catch (IOException e) {
            }
        }
        new Raw("lobbyone", "secret1").socket.close();
        Phone.start(new File("target/phone-lobby"));
        LoginScreen login = Phone.waitFor(LoginScreen.class, 15000);
        ServerConfig.gameJars = new String[] {"127.0.0.1"};
        GameApp.serverPort = (short) server.getPort();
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
        Phone.press(Phone.FIRE);
        screen(GamesScreen.class);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        screen(MainMenuScreen.class);
        assertEquals(2, GameApp.selectedIndex);
        Phone.press(Phone.FIRE);
        screen(RoomScreen.class);
        assertEquals(201, firstRoom());
        Phone.press(Phone.RIGHT);
        waitUntil("next game's rooms", new Check() { public boolean ok() throws Exception { return firstRoom() == 301; } });
        screen(RoomScreen.class);
        assertEquals(3, GameApp.selectedIndex);
        Phone.press(Phone.LEFT);
        waitUntil("previous game's rooms", new Check() { public boolean ok() throws Exception { return firstRoom() == 201; } });
        screen(RoomScreen.class);
        Phone.press(Phone.FIRE);
        MainScreen lobby = screen(MainScreen.class);
        assertEquals(201, GameApp.userInfo.currentRoom);
        assertEquals(8, ((Vector) get(lobby, "tables")).size());
    }

    @Test
    public void b_refreshTablesPagePlayersAndChat() throws Exception {
        // Another user locks a table of the room; ten more fill it past a page of players.
        other = new Raw("lobbytwo", "secret2");
        other.send(3, (short) 201);
        other.read(4149);
        other.send(16, 500, "pw", (byte) 2);
        other.read(4128);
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
        Phone.press(Phone.FIRE);
        ((MultiTapTextField) get(lobby, "dialog")).onTextInput("xin chao");
        Phone.press(Phone.FIRE);
        DataInputStream line = other.read(4129);
        line.readInt();
        assertEquals("lobbyone", line.readUTF());
        line.readByte();
        assertEquals("xin chao", line.readUTF());
        other.send(29, "chao ban");
        final Vector chat = (Vector) get(get(lobby, "chatPanel"), "items");
        waitUntil("the other's line shown", new Check() { public boolean ok() { return chat.size() == 2; } });
        tab(0);
    }

    @Test
    public void c_topPlayersAndGuide() throws Exception {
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
    static Vector pagers = new Vector();

    static int firstRoom() throws Exception {
        return ((RoomItem) ((Vector) get(RoomScreen.getInstance(), "rooms")).elementAt(1)).state;
    }

    /** Waits for the screen and its slide-in, so the next key reaches it. */
    static <T> T screen(Class<T> type) throws Exception {
        T screen = Phone.waitFor(type, 8000);
        waitUntil("request done", new Check() { public boolean ok() { return !GameApp.transitioning; } });
        Thread.sleep(300);
        return screen;
    }

    /** Taps the lobby's tab header. */
    static void tab(final int index) throws Exception {
        final MainScreen lobby = screen(MainScreen.class);
        Vector tabs = (Vector) get(get(lobby, "tabs"), "items");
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

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitUntil(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !check.ok(); Thread.sleep(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
            }
        }
    }

    /** A second user on a raw socket, speaking the client's protocol: registers and logs in on creation. */
    static final class Raw {
        final Socket socket = new Socket("127.0.0.1", server.getPort());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        int counter;

        Raw(String nick, String password) throws IOException {
            socket.setSoTimeout(5000);
            short key = read(4156).readShort();
            char[] secret = password.toCharArray();
            for (int i = 0; i < secret.length; i++) {
                secret[i] ^= (key + i) & 0x1F;
            }
            send(1, (byte) 2, (byte) 0, (short) 0, 0, nick, new String(secret));
            read(4098);
        }

        void send(int opcode, Object... fields) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream body = new DataOutputStream(bytes);
            for (Object f : fields) {
                if (f instanceof Byte) body.writeByte((Byte) f);
                else if (f instanceof Short) body.writeShort((Short) f);
                else if (f instanceof Integer) body.writeInt((Integer) f);
                else body.writeUTF((String) f);
            }
            out.writeInt(17 + bytes.size());
            out.writeShort(opcode);
            out.writeByte(0);
            out.writeInt(++counter);
            out.writeInt(0);
            out.writeShort(0);
            out.write(bytes.toByteArray());
            out.flush();
        }

        /** Skips messages up to the next one with this id, and returns its body. */
        DataInputStream read(int id) throws IOException {
            while (true) {
                byte[] body = new byte[in.readInt() - 15];
                int msg = in.readShort();
                in.skipBytes(9);
                in.readFully(body);
                if (msg == id) {
                    return new DataInputStream(new java.io.ByteArrayInputStream(body));
                }
            }
        }
    }
}
