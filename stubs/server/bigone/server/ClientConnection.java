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
    /**
     * Pause before answering, as a phone network takes: the client arms its wait for the answer
     * (turnState) only after its request has gone out, so an instant answer would find no wait to end.
     */
    private static final int REPLY_DELAY_MS = 30;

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
                try {
                    Thread.sleep(REPLY_DELAY_MS);
                } catch (InterruptedException e) {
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
                        } else if (p.opcode == 71) {
                            SocialHandlers.friendList(this, p);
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
                        if (account.table != null) {
                            TableHandlers.leave(this, p);
                        } else {
                            LobbyHandlers.enterRoom(this, p);
                        }
                        break;
                    case 4:
                        LobbyHandlers.roomPlayers(this, p);
                        break;
                    case 11:
                        LobbyHandlers.tableList(this, p);
                        break;
                    case 29:
                        LobbyHandlers.chat(this, p);
                        break;
                    // tables: join, watch, create, invite, host commands
                    case 12:
                        TableHandlers.join(this, p);
                        break;
                    case 41:
                        TableHandlers.watch(this, p);
                        break;
                    case 10:
                        TableHandlers.quickJoin(this, p);
                        break;
                    case 16:
                        TableHandlers.create(this, p);
                        break;
                    case 51:
                        TableHandlers.tablePlayers(this, p);
                        break;
                    case 37:
                        TableHandlers.playerInfo(this, p);
                        break;
                    case 55:
                        TableHandlers.inviteList(this, p);
                        break;
                    case 7:
                        TableHandlers.invite(this, p);
                        break;
                    case 8:
                        TableHandlers.cancelInvite(this, p);
                        break;
                    case 9:
                        TableHandlers.answerInvite(this, p);
                        break;
                    case 89:
                        TableHandlers.setStake(this, p);
                        break;
                    case 90:
                        TableHandlers.kick(this, p);
                        break;
                    // games: ready and deal, moves, chat, the end, offers, against the computer, lists
                    case 13:
                        GameHandlers.ready(this, p);
                        break;
                    case 34:
                        GameHandlers.move(this, p);
                        break;
                    case 86:
                    case 53:
                        ack(p);
                        break;
                    case 15:
                        GameHandlers.chat(this, p);
                        break;
                    case 35:
                        GameHandlers.result(this, p);
                        break;
                    case 38:
                        GameHandlers.resignOrOffer(this, p);
                        break;
                    case 39:
                        GameHandlers.acceptDraw(this, p);
                        break;
                    case 43:
                        GameHandlers.askTakeBack(this, p);
                        break;
                    case 44:
                        GameHandlers.answerTakeBack(this, p);
                        break;
                    case 36:
                        GameHandlers.vsComputer(this, p);
                        break;
                    case 56:
                        GameHandlers.leaveComputer(this, p);
                        break;
                    case 45:
                        GameHandlers.topPlayers(this, p);
                        break;
                    case 21:
                    case 22:
                        GameHandlers.rankPage(this, p);
                        break;
                    case 54:
                        GameHandlers.rankings(this, p);
                        break;
                    case 92:
                        GameHandlers.whereAmI(this, p);
                        break;
                    case 46:
                        GameHandlers.guide(this, p);
                        break;
                    case 28:
                        GameHandlers.search(this, p);
                        break;
                    // profile, shop, money and services
                    case 18:
                        ProfileHandlers.profile(this, p);
                        break;
                    case 19:
                        ProfileHandlers.saveProfile(this, p);
                        break;
                    case 95:
                        ProfileHandlers.giftPage(this, p);
                        break;
                    case 96:
                        ProfileHandlers.avatarPage(this, p);
                        break;
                    case 97:
                        ProfileHandlers.deleteGift(this, p);
                        break;
                    case 98:
                        ProfileHandlers.deleteAvatar(this, p);
                        break;
                    case 20:
                    case 93:
                        ProfileHandlers.setAvatar(this, p);
                        break;
                    case 59:
                        ProfileHandlers.uploadAvatar(this, p);
                        break;
                    case 137:
                        ProfileHandlers.rate(this, p);
                        break;
                    case 5:
                        ProfileHandlers.shop(this, p);
                        break;
                    case 91:
                        ProfileHandlers.shopGroup(this, p);
                        break;
                    case 106:
                        ProfileHandlers.topUpInfo(this, p);
                        break;
                    case 112:
                        ProfileHandlers.cardTopUp(this, p);
                        break;
                    case 23:
                        ProfileHandlers.buyGift(this, p);
                        break;
                    case 24:
                        ProfileHandlers.buyAvatar(this, p);
                        break;
                    case 94:
                        ProfileHandlers.buyPackage(this, p);
                        break;
                    case 58:
                        ProfileHandlers.transfer(this, p);
                        break;
                    case 100:
                        ProfileHandlers.report(this, p);
                        break;
                    case 25:
                        ProfileHandlers.feedback(this, p);
                        break;
                    case 32:
                        ProfileHandlers.settings(this, p);
                        break;
                    case 52:
                        ProfileHandlers.update(this, p);
                        break;
                    case 135:
                        ProfileHandlers.servers(this, p);
                        break;
                    case 147:
                        ProfileHandlers.goToServer(this, p);
                        break;
                    case 152:
                        ProfileHandlers.forum(this, p);
                        break;
                    case 127:
                        ProfileHandlers.activate(this, p);
                        break;
                    case 40:
                        ProfileHandlers.invite(this, p);
                        break;
                    case 128:
                    case 129:
                        ProfileHandlers.answer(this, p);
                        break;
                    case 63:
                        ProfileHandlers.image(this, p);
                        break;
                    case 130:
                        ProfileHandlers.wheel(this, p);
                        break;
                    case 131:
                        ProfileHandlers.spin(this, p);
                        break;
                    // chat
                    case 26:
                        SocialHandlers.privateChat(this, p);
                        break;
                    case 122:
                        SocialHandlers.request122(this, p);
                        break;
                    case 138:
                        SocialHandlers.chatPicture(this, p);
                        break;
                    case 3328:
                        SocialHandlers.publicRoomList(this, p);
                        break;
                    case 149:
                        SocialHandlers.ownRoomList(this, p);
                        break;
                    case 142:
                        SocialHandlers.searchRooms(this, p);
                        break;
                    case 3841:
                        SocialHandlers.joinPublic(this, p);
                        break;
                    case 148:
                        SocialHandlers.joinOwn(this, p);
                        break;
                    case 48:
                    case 151:
                        SocialHandlers.roomTalk(this, p);
                        break;
                    case 150:
                        SocialHandlers.roomMembers(this, p);
                        break;
                    case 3842:
                    case 3072:
                        SocialHandlers.leaveRoom(this, p);
                        break;
                    case 139:
                        SocialHandlers.createRoom(this, p);
                        break;
                    case 143:
                        SocialHandlers.deleteRoom(this, p);
                        break;
                    case 141:
                        SocialHandlers.kick(this, p);
                        break;
                    case 3586:
                        SocialHandlers.gatewayLogin(this, p);
                        break;
                    case 3585:
                        SocialHandlers.gateway(this, p);
                        break;
                    // contacts, friends, mail, notifications, privacy
                    case 30:
                    case 31:
                        SocialHandlers.contact(this, p);
                        break;
                    case 27:
                        SocialHandlers.contacts(this, p);
                        break;
                    case 72:
                        SocialHandlers.askFriend(this, p);
                        break;
                    case 73:
                        SocialHandlers.friendRequests(this, p);
                        break;
                    case 74:
                    case 75:
                        SocialHandlers.answerFriend(this, p);
                        break;
                    case 69:
                        SocialHandlers.accountMenu(this, p);
                        break;
                    case 84:
                        SocialHandlers.mail(this, p);
                        break;
                    case 121:
                        SocialHandlers.guildMail(this, p);
                        break;
                    case 82:
                        SocialHandlers.inbox(this, p);
                        break;
                    case 83:
                        SocialHandlers.openMail(this, p);
                        break;
                    case 103:
                        SocialHandlers.notifications(this, p);
                        break;
                    case 104:
                        SocialHandlers.notification(this, p);
                        break;
                    case 101:
                        SocialHandlers.privacy(this, p);
                        break;
                    // walls, albums, guilds, portal pages
                    case 61:
                        SocialHandlers.wall(this, p);
                        break;
                    case 62:
                        SocialHandlers.post(this, p);
                        break;
                    case 64:
                        SocialHandlers.commentList(this, p);
                        break;
                    case 65:
                        SocialHandlers.comment(this, p);
                        break;
                    case 67:
                        SocialHandlers.like(this, p);
                        break;
                    case 68:
                        SocialHandlers.delete(this, p);
                        break;
                    case 79:
                        SocialHandlers.albumList(this, p);
                        break;
                    case 80:
                    case 81:
                        SocialHandlers.saveAlbum(this, p);
                        break;
                    case 77:
                        SocialHandlers.openAlbum(this, p);
                        break;
                    case 78:
                        SocialHandlers.uploadPhoto(this, p);
                        break;
                    case 115:
                        SocialHandlers.guildList(this, p);
                        break;
                    case 113:
                        SocialHandlers.saveGuild(this, p);
                        break;
                    case 114:
                        SocialHandlers.guildForm(this, p);
                        break;
                    case 117:
                        SocialHandlers.guildAction(this, p);
                        break;
                    case 118:
                        SocialHandlers.guildWall(this, p);
                        break;
                    case 119:
                        SocialHandlers.guildPost(this, p);
                        break;
                    case 120:
                        SocialHandlers.guildMembers(this, p);
                        break;
                    case 126:
                        SocialHandlers.guildFund(this, p);
                        break;
                    case 153:
                        SocialHandlers.guildLeader(this, p);
                        break;
                    case 123:
                        SocialHandlers.deleteGuild(this, p);
                        break;
                    case 132:
                        SocialHandlers.portal(this, p);
                        break;
                    case 145:
                        SocialHandlers.portalPhoto(this, p);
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
