package bigone.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Table answers: join (12), watch (41), quick-join (10), create (16), who sits at a table (51),
 * a player's info (37), leave a table (3), invitations (55 list, 7 invite, 8 cancel, 9 answer),
 * the host's stake (89) and kick (90). All run under the World lock.
 */
final class TableHandlers {

    static final Random RANDOM = new Random();

    /** An invitation (7) waiting for the invitee's answer (9); the inviter's wait ends with it. */
    static final class Invite {
        final Account from;
        final int counter;
        final int stake;
        final int gameId;
        final int seats;

        Invite(Account from, int counter, int stake, int gameId, int seats) {
            this.from = from;
            this.counter = counter;
            this.stake = stake;
            this.gameId = gameId;
            this.seats = seats;
        }
    }

    private TableHandlers() {
    }

    /** A table by its id, or the table a user (by id) sits at or watches. */
    static Table findTable(World world, int id) {
        Room room = world.findRoom(id / 100);
        Table t = room == null ? null : room.findTable(id);
        if (t == null) {
            Account a = world.findById(id);
            t = a == null ? null : a.table;
        }
        return t;
    }

    /** 12 (int tableId or a seated user's id, UTF password, byte gameId): 4128, 4127 to the table. */
    static void join(ClientConnection c, Packet p) throws IOException {
        Table t = findTable(c.world, p.readInt());
        String password = p.readUTF();
        Account me = c.account;
        String refusal = t == null ? "B\u00e0n kh\u00f4ng t\u1ed3n t\u1ea1i" : t.players.contains(me) ? null
                : t.playing ? "B\u00e0n \u0111ang ch\u01a1i"
                : t.players.size() >= t.maxSeats ? "B\u00e0n \u0111\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi"
                : t.hasPassword() && !t.password.equals(password) ? "Sai m\u1eadt kh\u1ea9u" : null;
        if (refusal != null) {
            c.error(p, refusal);
            return;
        }
        seat(c, p, t);
    }

    /** 41 (int tableId or a seated user's id, byte gameId): 4128; a running game follows as 4151 and its moves. */
    static void watch(ClientConnection c, Packet p) throws IOException {
        Table t = findTable(c.world, p.readInt());
        if (t == null) {
            c.error(p, "B\u00e0n kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        Account me = c.account;
        c.world.enterRoom(me, t.room);
        me.table = t;
        t.watchers.add(me);
        c.reply(p, joined(t));
        if (t.game != null) {
            c.push(GameHandlers.dealt(t, t.game, null));
            for (int i = 0; i < t.game.moves.size(); i++) {
                c.push(t.game.moves.get(i));
            }
        }
    }

    /** 10 (byte gameId, short stake, -1 any): the fullest free table without password, the user's room first. */
    static void quickJoin(ClientConnection c, Packet p) throws IOException {
        int gameId = p.readByte();
        int stake = p.readShort();
        Account me = c.account;
        List<Room> rooms = c.world.roomsOf(gameId);
        if (rooms.remove(me.room)) {
            rooms.add(0, me.room);
        }
        Table best = null;
        for (int r = 0; r < rooms.size() && best == null; r++) {
            List<Table> tables = rooms.get(r).tables;
            for (int i = 0; i < tables.size(); i++) {
                Table t = tables.get(i);
                if (!t.playing && !t.hasPassword() && t.players.size() < t.maxSeats && (stake <= 0 || t.stake <= stake)
                        && (best == null || t.players.size() > best.players.size())) {
                    best = t;
                }
            }
        }
        if (best == null) {
            c.error(p, "Kh\u00f4ng t\u00ecm \u0111\u01b0\u1ee3c b\u00e0n ph\u00f9 h\u1ee3p");
            return;
        }
        seat(c, p, best);
    }

    /** Seats the requester at t: 4128 to him, 4127 to the others unless he sat there already. */
    private static void seat(ClientConnection c, Packet p, Table t) {
        boolean seated = t.players.contains(c.account);
        sit(c.world, t, c.account);
        c.reply(p, joined(t));
        if (!seated) {
            toTable(t, member(t, c.account), c.account);
        }
    }

    /** 16 (int stake, UTF password, byte seats): an empty table of the user's room, with him as host; 4128. */
    static void create(ClientConnection c, Packet p) throws IOException {
        int stake = p.readInt();
        String password = p.readUTF();
        int seats = p.readByte();
        Account me = c.account;
        Table t = me.room == null ? null : emptyTable(c.world, me.room, me.room.gameId);
        if (t == null || t.room != me.room) {
            c.error(p, "Ph\u00f2ng \u0111\u00e3 h\u1ebft b\u00e0n tr\u1ed1ng");
            return;
        }
        setUp(t, stake, seats);
        t.password = password;
        sit(c.world, t, me);
        c.reply(p, joined(t));
    }

    /** 51 (int tableId): its players, 4104. */
    static void tablePlayers(ClientConnection c, Packet p) throws IOException {
        Table t = findTable(c.world, p.readInt());
        c.reply(p, LobbyHandlers.users(t == null ? new ArrayList<Account>() : t.players, 0, c.server));
    }

    /** 37 (int userId, byte gameId): a player's info at the table, as a plain popup (4097). */
    static void playerInfo(ClientConnection c, Packet p) throws IOException {
        Account a = c.world.findById(p.readInt());
        if (a == null) {
            c.error(p, "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        c.error(p, a.nick + "\nC\u1ea5p: " + a.rank + "\nTi\u1ec1n: " + a.coins + "$");
    }

    /** 55 (empty): online players not at a table, 4104. */
    static void inviteList(ClientConnection c, Packet p) {
        c.reply(p, LobbyHandlers.users(freePlayers(c.world, c.account), 0, c.server));
    }

    /**
     * 7 (int targetId, -1 anyone; int stake, byte gameId, byte seats): 4109 pushed to the invitee.
     * The inviter's wait ends with the answer (9), or now when the invitee cannot be asked.
     */
    static void invite(ClientConnection c, Packet p) throws IOException {
        int targetId = p.readInt();
        int stake = p.readInt();
        int gameId = p.readByte();
        int seats = p.readByte();
        Account me = c.account;
        Account target;
        if (targetId == -1) {
            List<Account> free = freePlayers(c.world, me);
            target = free.isEmpty() ? null : free.get(RANDOM.nextInt(free.size()));
        } else {
            target = c.world.findById(targetId);
        }
        if (target == null || !target.isOnline() || target == me) {
            c.error(p, "Kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i n\u00e0o");
            return;
        }
        if (gameId < 1 || gameId > World.GAME_COUNT) {
            gameId = me.table != null ? me.table.room.gameId : me.gameId;
        }
        if (stake <= 0) {
            stake = me.table != null ? me.table.stake : 100;
        }
        c.world.invites.put(Integer.valueOf(target.userId), new Invite(me, p.counter, stake, gameId, seats));
        target.conn.push(new Message(4109).writeInt(me.userId).writeUTF(me.nick).writeInt(stake)
                .writeByte(gameId).writeByte(0));
    }

    /** 8 (int targetId): the inviter withdraws. */
    static void cancelInvite(ClientConnection c, Packet p) throws IOException {
        Integer key = Integer.valueOf(p.readInt());
        Invite invite = c.world.invites.get(key);
        if (invite != null && invite.from == c.account) {
            c.world.invites.remove(key);
        }
        c.ack(p);
    }

    /**
     * 9 (int inviterId, byte 1 accept / 0 decline). Accepted: both sit at the inviter's table, or at
     * an empty one with the inviter as host; each gets 4128 (4127 to the others). Declined: the
     * inviter is told by a plain popup (4097; a 7683 text would log him out).
     */
    static void answerInvite(ClientConnection c, Packet p) throws IOException {
        p.readInt();
        boolean accept = p.readByte() == 1;
        Account me = c.account;
        Invite invite = c.world.invites.remove(Integer.valueOf(me.userId));
        if (invite == null || !invite.from.isOnline()) {
            if (accept) {
                c.error(p, "L\u1eddi m\u1eddi kh\u00f4ng c\u00f2n hi\u1ec7u l\u1ef1c");
            } else {
                c.ack(p);
            }
            return;
        }
        Account from = invite.from;
        if (!accept) {
            from.conn.send(new Message(4097).writeShort(-1).writeByte(-1)
                    .writeUTF(me.nick + " t\u1eeb ch\u1ed1i l\u1eddi m\u1eddi").writeShort(0), invite.counter, 0);
            c.ack(p);
            return;
        }
        Table t = from.table;
        boolean fresh = t == null || !t.players.contains(from) || t.room.gameId != invite.gameId || t.playing
                || t.players.size() >= t.maxSeats;
        if (fresh) {
            t = emptyTable(c.world, from.room, invite.gameId);
            if (t == null) {
                c.error(p, "Ph\u00f2ng \u0111\u00e3 h\u1ebft b\u00e0n tr\u1ed1ng");
                return;
            }
            setUp(t, invite.stake, invite.seats);
            sit(c.world, t, from);
        }
        sit(c.world, t, me);
        c.reply(p, joined(t));
        if (fresh) {
            from.conn.send(joined(t), invite.counter, 0);
        } else {
            Message m = member(t, me);
            for (int i = 0; i < t.players.size(); i++) {
                Account a = t.players.get(i);
                if (a != me && a != from && a.conn != null) {
                    a.conn.push(m);
                }
            }
            for (int i = 0; i < t.watchers.size(); i++) {
                if (t.watchers.get(i).conn != null) {
                    t.watchers.get(i).conn.push(m);
                }
            }
            from.conn.send(m, invite.counter, 0);
        }
    }

    /** 3 (short roomId) from a table: back to its room (4104, 4110, 4149); the others get 4114. */
    static void leave(ClientConnection c, Packet p) throws IOException {
        p.readShort();
        Room room = c.account.table.room;
        c.world.enterRoom(c.account, room);
        c.replyPart(p, LobbyHandlers.users(room.members, 0, c.server));
        c.replyPart(p, LobbyHandlers.tables(room));
        c.reply(p, LobbyHandlers.roomEntered(room));
    }

    /** 89 (int stake): the host changes the stake before a game; 4111 to the table. */
    static void setStake(ClientConnection c, Packet p) throws IOException {
        int stake = p.readInt();
        Account me = c.account;
        Table t = me.table;
        if (t == null || t.host != me || t.playing || stake <= 0) {
            c.error(p, "Ch\u1ec9 ch\u1ee7 b\u00e0n \u0111\u01b0\u1ee3c \u0111\u1ed5i ti\u1ec1n c\u01b0\u1ee3c khi ch\u01b0a ch\u01a1i");
            return;
        }
        t.stake = stake;
        t.ready.clear();
        Message m = new Message(4111).writeInt(stake);
        toTable(t, m, me);
        c.reply(p, m);
    }

    /** 90 (int userId): the host (or a moderator, flag 8) sends a player back to the room; 4123 to him. */
    static void kick(ClientConnection c, Packet p) throws IOException {
        Account target = c.world.findById(p.readInt());
        Account me = c.account;
        Table t = me.table;
        if (t == null || (t.host != me && (me.flags & 8) == 0) || target == null || target == me
                || !t.players.contains(target) || t.playing) {
            c.error(p, "Kh\u00f4ng th\u1ec3 m\u1eddi ng\u01b0\u1eddi ch\u01a1i n\u00e0y ra");
            return;
        }
        c.world.leaveTable(target);
        if (target.conn != null) {
            target.conn.push(LobbyHandlers.tables(t.room));
            target.conn.push(new Message(4123));
            target.conn.push(new Message(4097).writeShort(-1).writeByte(-1)
                    .writeUTF("B\u1ea1n \u0111\u00e3 b\u1ecb ch\u1ee7 b\u00e0n m\u1eddi ra kh\u1ecfi b\u00e0n").writeShort(0));
        }
        c.ack(p);
    }

    /**
     * Called by World.leaveTable once a is off the table: frees his seat, passes the host on and
     * tells the others with 4114 (leaverId, hostId, bytes(s) int hostId: the games that keep a
     * banker read it from the data); a game left with one player ends.
     */
    static void left(World world, Table t, Account a) {
        if (t.watchers.remove(a)) {
            return;
        }
        int position = t.positionOf(a);
        if (position > 0) {
            t.seats[position - 1] = null;
        }
        t.players.remove(a);
        t.ready.remove(a);
        if (t.host == a) {
            t.host = null;
            for (int i = 0; i < t.seats.length && t.host == null; i++) {
                t.host = t.seats[i];
            }
        }
        if (t.players.isEmpty()) {
            t.password = "";
            t.maxSeats = (byte) t.seats.length;
        }
        int hostId = t.host == null ? -1 : t.host.userId;
        toTable(t, new Message(4114).writeInt(a.userId).writeInt(hostId)
                .writeShortBytes(GameHandlers.leaveData(t, a, hostId)), null);
        GameHandlers.playerLeft(t, a);
    }

    /** Puts me at t (into its room first, out of any other table), in the first free seat. */
    static void sit(World world, Table t, Account me) {
        if (me.table == t && t.players.contains(me)) {
            return;
        }
        world.enterRoom(me, t.room);
        me.table = t;
        me.gameId = t.room.gameId;
        t.players.add(me);
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] == null) {
                t.seats[i] = me;
                break;
            }
        }
        if (t.host == null) {
            t.host = me;
        }
        t.ready.clear();
    }

    /** An empty table of the game, in the given room first. */
    static Table emptyTable(World world, Room first, int gameId) {
        List<Room> rooms = world.roomsOf(gameId);
        if (rooms.remove(first)) {
            rooms.add(0, first);
        }
        for (int r = 0; r < rooms.size(); r++) {
            List<Table> tables = rooms.get(r).tables;
            for (int i = 0; i < tables.size(); i++) {
                if (tables.get(i).players.isEmpty() && tables.get(i).watchers.isEmpty()) {
                    return tables.get(i);
                }
            }
        }
        return null;
    }

    private static void setUp(Table t, int stake, int seats) {
        if (stake > 0) {
            t.stake = stake;
        }
        t.maxSeats = (byte) (seats >= 2 && seats <= t.seats.length ? seats : t.seats.length);
    }

    static List<Account> freePlayers(World world, Account me) {
        List<Account> list = world.online();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == me || list.get(i).table != null) {
                list.remove(i);
            }
        }
        return list;
    }

    /** Sends m to everybody at t, players and watchers, but one. */
    static void toTable(Table t, Message m, Account except) {
        List<Account> all = new ArrayList<Account>(t.players);
        all.addAll(t.watchers);
        for (int i = 0; i < all.size(); i++) {
            Account a = all.get(i);
            if (a != except && a.conn != null) {
                a.conn.push(m);
            }
        }
    }

    /**
     * 4128, as handleRoomEnter reads it: byte gameId, short roomId, short tableNo, int hostId,
     * short tableNo (the board's header), int stake, byte hasPassword, byte 0, int turnUserId,
     * byte phase (0: waiting), bytes(s) board state, short n, n x player, byte phase.
     */
    static Message joined(Table t) {
        Message m = new Message(4128).writeByte(t.room.gameId).writeShort(t.room.id).writeShort(t.number)
                .writeInt(t.host == null ? -1 : t.host.userId).writeShort(t.number).writeInt(t.stake)
                .writeByte(t.hasPassword() ? 1 : 0).writeByte(0).writeInt(-1).writeByte(0)
                .writeShortBytes(GameHandlers.idleState(t)).writeShort(t.players.size());
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] != null) {
                player(m, t, t.seats[i]).writeShort(0);
            }
        }
        return m.writeByte(0);
    }

    /**
     * 4127: one player who sat down, in the player layout of 4128; its data is the host's id, whom
     * the banker games (ba cây, xì dách, bầu cua) take as the next game's banker.
     */
    static Message member(Table t, Account a) {
        return player(new Message(4127), t, a).writeShort(4).writeInt(t.host.userId);
    }

    /**
     * Player of 4127/4128: int userId, UTF name, byte gender, byte rank, int coins, int avatarId,
     * byte seat position, byte ready (1), byte finish order; then the caller's bytes(s) data.
     */
    private static Message player(Message m, Table t, Account a) {
        return m.writeInt(a.userId).writeUTF(a.nick).writeByte(a.gender).writeByte(a.rank).writeInt(a.coins)
                .writeInt(-1).writeByte(t.positionOf(a)).writeByte(t.ready.contains(a) ? 1 : 0).writeByte(0);
    }
}
