package vn.com.garvador.bigone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The second seat of a game test, played over the client's protocol on a raw socket: it registers
 * or logs in on creation, then sends requests and reads the server's messages by id.
 */
public class RawPlayer {
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;
    public final int id;
    int counter;
    /** The first player on turn of the last deal. */
    public int firstTurn;
    /** The id of the last message read. */
    public int lastId;

    /** Logs in at the stand-in on this port (an unknown nick registers), and reads the user id of 4098. */
    public RawPlayer(int port, String nick, String password) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // A blocking read that waits more than 5 s throws SocketTimeoutException instead of
        // hanging. The limit is per read, not per read(id).
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        short key = read(4156).readShort();
        char[] secret = password.toCharArray();
        for (int i = 0; i < secret.length; i++) {
            // Each char keeps its high bits and has its low 5 bits XORed with key + i. For
            // example, key 3 flips char 0 by 3, and key 30 at i = 2 flips nothing (32 & 0x1F = 0).
            secret[i] ^= (key + i) & 0x1F;
        }
        send(1, (byte) 2, (byte) 0, (short) 0, 0, nick, new String(secret));
        id = read(4098).readInt();
    }

    /** One request: each field a Byte, Short, Integer, String (UTF) or byte[] (as is). */
    public void send(int opcode, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        // Any field type other than these four casts to String. A Long fails with
        // ClassCastException, and a null String fails in writeUTF.
        for (Object f : fields) {
            if (f instanceof Byte) body.writeByte((Byte) f);
            else if (f instanceof Short) body.writeShort((Short) f);
            else if (f instanceof Integer) body.writeInt((Integer) f);
            else if (f instanceof byte[]) body.write((byte[]) f);
            else body.writeUTF((String) f);
        }
        // The length counts itself (4) plus a 13-byte header. A 5-byte body is sent as 22.
        out.writeInt(17 + bytes.size());
        out.writeShort(opcode);
        out.writeByte(0);
        // Requests are numbered from 1.
        out.writeInt(++counter);
        out.writeInt(0);
        out.writeShort(0);
        out.write(bytes.toByteArray());
        out.flush();
    }

    /** A move (34): flags, the move's bytes, the last move index seen. */
    public void move(int flags, byte[] data, int index) throws IOException {
        send(34, (byte) flags, (byte) data.length, data, index);
    }

    /** Skips messages up to the next one with this id (0: any), and returns its body. */
    public DataInputStream read(int id) throws IOException {
        while (true) {
            // Server frames have an 11-byte header after the length. A length of 20 means 5 body
            // bytes.
            byte[] body = new byte[in.readInt() - 15];
            int msg = in.readShort();
            in.skipBytes(9);
            in.readFully(body);
            // lastId changes only for the message returned, not for those skipped.
            if (msg == id || id == 0) {
                lastId = msg;
                return new DataInputStream(new ByteArrayInputStream(body));
            }
        }
    }

    /** The phone logs in through its login screen (the nick registered before) and reaches the main menu. */
    public static void phoneLogIn(String nick, String password) throws Exception {
        AccountTest.logIn(nick, password);
        LobbyTest.screen(MainMenuScreen2.class);
    }

    /** Invites the phone to a new two-seat table of the game at stake 100; the phone accepts. Returns its board. */
    public <T> T seatPhone(int game, Class<T> board) throws Exception {
        send(7, GameApp.userInfo.id, 100, (byte) game, (byte) 2);
        LobbyTest.waitPopupArgs("invitation");
        Phone.press(Phone.SOFT_LEFT);
        read(4128);
        return LobbyTest.screen(board);
    }

    /** The phone gets ready by its right soft key, then this seat: the deal. Returns this seat's data of 4151. */
    public byte[] readyAndDeal() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        read(4113);
        send(13);
        DataInputStream deal = read(4151);
        firstTurn = deal.readInt();
        byte[] mine = null;
        for (int n = deal.readShort(); n > 0; n--) {
            int user = deal.readInt();
            deal.readByte();
            byte[] data = new byte[deal.readShort()];
            deal.readFully(data);
            // Stays null when this seat's id is not in the deal.
            mine = user == id ? data : mine;
        }
        final GameBoardScreen board = GameBoardScreen.currentScreen2();
        // The deal has reached the phone only once the board's phase leaves 0.
        LobbyTest.waitUntil("the game started", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((Integer) LobbyTest.get(board, "phase")).intValue() != 0; } });
        return mine;
    }

    /** A field of the object, whatever its access (the boards keep their state in protected fields). */
    public static Object field(Object owner, String name) throws Exception {
        return LobbyTest.get(owner, name);
    }

    public void close() throws IOException {
        socket.close();
    }
}
