package bigone.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Random;

/**
 * One client socket: reads its packets, answers them through the dispatch switch, and writes
 * server messages with the 15-byte header the client's read loop parses:
 * int totalLength (header included), short messageId, byte flag (0 = last or only message of a
 * reply, 1 = more follow), int connectId (the request counter answered, -1 for a push), int seqId.
 *
 * Rules kept here, from the client's read loop: seqIds only ever grow (one counter for the whole
 * server, so they keep growing for a user across reconnects); a reply carries the counter of the
 * request it answers and the last part of it flag 0, which drops the request from the client's
 * resend list and releases its wait screen; pushes to users who did not ask carry -1.
 */
final class ClientConnection implements Runnable {

    private static final Random KEYS = new Random();
    private static final int MAX_PACKET = 8 * 1024 * 1024;

    final GameServerStandIn server;
    final World world;
    private final Socket socket;
    private final Object writeLock = new Object();
    private OutputStream out;
    private volatile boolean open = true;

    /** Session key sent in 4156; the client encrypts the password of its login with it. */
    final short key;
    /** The account logged in on this socket, or null. Guarded by world. */
    Account account;

    ClientConnection(GameServerStandIn server, World world, Socket socket) {
        this.server = server;
        this.world = world;
        this.socket = socket;
        synchronized (KEYS) {
            this.key = (short) (1 + KEYS.nextInt(0x7FFE));
        }
    }

    public void run() {
        try {
            socket.setTcpNoDelay(true);
            out = new BufferedOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            server.log(this + " connected");
            // Handshake: the hello comes first on every connection; on it the client sends its
            // pending pre-login request (login 1, rules 124 or forgot password 125).
            send(new Message(4156).writeShort(key), -1, 0);
            while (open) {
                Packet packet = readPacket(in);
                if (packet == null) {
                    break;
                }
                dispatch(packet);
            }
        } catch (IOException e) {
            if (open) {
                server.log(this + " " + e);
            }
        } finally {
            close();
            synchronized (world) {
                world.connectionClosed(this);
            }
            server.removeConnection(this);
            server.log(this + " closed");
        }
    }

    private Packet readPacket(DataInputStream in) throws IOException {
        int length;
        try {
            length = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (length < Packet.HEADER_SIZE || length > MAX_PACKET) {
            throw new IOException("bad packet length " + length);
        }
        int opcode = in.readShort() & 0xFFFF;
        int flag = in.readByte();
        int counter = in.readInt();
        int x = in.readInt();
        short check = in.readShort();
        byte[] body = new byte[length - Packet.HEADER_SIZE];
        in.readFully(body);
        return new Packet(opcode, flag, counter, x, check, body);
    }

    /** The one switch on the request opcode; later issues add their cases here. */
    private void dispatch(Packet p) {
        server.log(this + " <- " + p);
        synchronized (world) {
            try {
                if (account == null && !AccountHandlers.allowedBeforeLogin(p.opcode)) {
                    // No session on this socket: the client goes back to its login screen.
                    send(new Message(4124), p.counter, 0);
                    return;
                }
                if (account != null) {
                    account.lastCounter = p.counter;
                }
                switch (p.opcode) {
                    // session and account
                    case 1:
                        AccountHandlers.login(this, p);
                        break;
                    case 71:
                    case 87:
                        if (account == null) {
                            AccountHandlers.reconnect(this, p);
                        } else {
                            ack(p);
                        }
                        break;
                    case 88:
                        AccountHandlers.keepAlive(this, p);
                        break;
                    case 124:
                        AccountHandlers.rules(this, p);
                        break;
                    case 125:
                        AccountHandlers.forgotPassword(this, p);
                        break;
                    case 70:
                        AccountHandlers.counters(this, p);
                        break;
                    // lobby: rooms, tables, players
                    case 2:
                        LobbyHandlers.roomList(this, p);
                        break;
                    case 3:
                        LobbyHandlers.enterRoom(this, p);
                        break;
                    case 4:
                        LobbyHandlers.roomPlayers(this, p);
                        break;
                    case 11:
                        LobbyHandlers.tableList(this, p);
                        break;
                    default:
                        server.log(this + " no answer written yet for opcode " + p.opcode);
                        ack(p);
                        break;
                }
            } catch (IOException e) {
                // A body shorter than its builder writes: answer it anyway so the client's resend
                // list and wait screen move on.
                server.log(this + " malformed " + p + ": " + e);
                ack(p);
            }
        }
    }

    /** Sends one message; seq comes from the server-wide counter, taken under this socket's lock. */
    void send(Message message, int connectId, int flag) {
        byte[] payload = message.payload();
        synchronized (writeLock) {
            if (!open || out == null) {
                return;
            }
            int seq = world.nextSeq();
            int length = 15 + payload.length;
            byte[] header = new byte[15];
            putInt(header, 0, length);
            header[4] = (byte) (message.id >> 8);
            header[5] = (byte) message.id;
            header[6] = (byte) flag;
            putInt(header, 7, connectId);
            putInt(header, 11, seq);
            try {
                out.write(header);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                server.log(this + " write failed: " + e);
                close();
                return;
            }
            server.log(this + " -> " + message.id + " cid " + connectId + " f " + flag + " seq " + seq
                    + " (" + payload.length + " bytes)");
        }
    }

    /** The last (or only) message answering p. */
    void reply(Packet p, Message message) {
        send(message, p.counter, 0);
    }

    /** A message answering p that more messages follow. */
    void replyPart(Packet p, Message message) {
        send(message, p.counter, 1);
    }

    /** A message nobody on this socket asked for. */
    void push(Message message) {
        send(message, -1, 0);
    }

    /** Plain popup text (4097 with code -1, any screen, no data), closing the reply to p. */
    void error(Packet p, String text) {
        reply(p, new Message(4097).writeShort(-1).writeByte(-1).writeUTF(text).writeShort(0));
    }

    /**
     * Answer for a request with nothing to say: 7683 with an empty text shows nothing, but being
     * an ordinary message with connectId = the counter, it takes the request off the client's
     * resend list and releases its wait screen (4154 does only the latter).
     */
    void ack(Packet p) {
        reply(p, new Message(7683).writeUTF(""));
    }

    void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    boolean isOpen() {
        return open;
    }

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    public String toString() {
        return "client:" + socket.getPort() + (account == null ? "" : "(" + account.nick + ")");
    }
}
