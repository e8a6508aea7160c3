package bigone.server;

import java.io.IOException;
import java.util.List;

/**
 * Lobby answers: room list of a game (2), entering a room or leaving a table (3), the room's
 * players (4), its tables (11), its lobby chat (29). All run under the World lock.
 */
final class LobbyHandlers {

    static final int PAGE_SIZE = 10;

    private LobbyHandlers() {
    }

    /**
     * 2 (byte gameId): leaves the room the user is in and answers 4101, as handleBoardLayout reads
     * it: short n, n x {short roomId, short roomNo, short users, short capacity, byte roomType,
     * byte load}, byte gameId. Rooms come sorted by type, which the client groups under headers.
     */
    static void roomList(ClientConnection c, Packet p) throws IOException {
        int gameId = p.readByte();
        Account me = c.account;
        if (gameId < 1 || gameId > World.GAME_COUNT) {
            gameId = me.room != null ? me.room.gameId : (me.gameId >= 1 && me.gameId <= World.GAME_COUNT ? me.gameId : 1);
        }
        me.gameId = gameId;
        c.world.leaveRoom(me);
        List<Room> rooms = c.world.roomsOf(gameId);
        Message m = new Message(4101).writeShort(rooms.size());
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            m.writeShort(room.id).writeShort(room.number).writeShort(room.members.size())
                    .writeShort(room.capacity).writeByte(room.type).writeByte(room.load());
        }
        m.writeByte(gameId);
        c.reply(p, m);
    }

    /**
     * 3 (short roomId): enter that room (from the room list), or leave the table back to it.
     * Answer: 4104 players (part), 4110 tables (part), then 4149, which opens the room screen.
     */
    static void enterRoom(ClientConnection c, Packet p) throws IOException {
        int roomId = p.readShort();
        Account me = c.account;
        Room room = c.world.findRoom(roomId);
        if (room == null) {
            c.error(p, "Ph\u00f2ng kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        if (me.room != room && room.members.size() >= room.capacity) {
            c.error(p, "Ph\u00f2ng \u0111\u00e3 \u0111\u1ea7y");
            return;
        }
        c.world.enterRoom(me, room);
        me.gameId = room.gameId;
        c.replyPart(p, users(room.members, 0, c.server));
        c.replyPart(p, tables(room));
        c.reply(p, roomEntered(room));
    }

    /** 4 (int page): a page of the room's players, 4104. */
    static void roomPlayers(ClientConnection c, Packet p) throws IOException {
        int page = p.readInt();
        Room room = c.account.room;
        if (room == null) {
            c.reply(p, new Message(4104).writeInt(PAGE_SIZE).writeInt(0).writeShort(0).writeShort(0));
            return;
        }
        c.reply(p, users(room.members, page < 0 ? 0 : page, c.server));
    }

    /** 11 (empty): the room's tables, 4110. */
    static void tableList(ClientConnection c, Packet p) {
        Room room = c.account.room;
        if (room == null) {
            c.error(p, "Ph\u00f2ng kh\u00f4ng t\u1ed3n t\u1ea1i");
            return;
        }
        c.reply(p, tables(room));
    }

    /** 29 (UTF text): a line of the room's lobby chat, kept and sent as 4129 to everyone in the room. */
    static void chat(ClientConnection c, Packet p) throws IOException {
        String text = p.readUTF();
        Room room = c.account.room;
        if (room == null) {
            c.ack(p);
            return;
        }
        ChatLine line = new ChatLine(c.account, text);
        room.addChat(line);
        Message m = new Message(4129).writeInt(line.userId).writeUTF(line.name).writeByte(line.gender)
                .writeUTF(line.text).writeByte(line.hour).writeByte(line.minute);
        for (int i = 0; i < room.members.size(); i++) {
            Account a = room.members.get(i);
            if (a != c.account && a.conn != null) {
                a.conn.push(m);
            }
        }
        c.reply(p, m);
    }

    /**
     * 4149, as handleRoomModeOld reads it: short tableId (0: not at a table), short roomId,
     * byte phase, short n, n x {int userId, UTF name, byte gender, UTF text, byte hh, byte mm}
     * (the room's chat so far).
     */
    static Message roomEntered(Room room) {
        Message m = new Message(4149).writeShort(0).writeShort(room.id).writeByte(0)
                .writeShort(room.chat.size());
        for (int i = 0; i < room.chat.size(); i++) {
            ChatLine line = room.chat.get(i);
            m.writeInt(line.userId).writeUTF(line.name).writeByte(line.gender).writeUTF(line.text)
                    .writeByte(line.hour).writeByte(line.minute);
        }
        return m;
    }

    /**
     * 4110, as handlePlayerLayout reads it: short n, n x {int tableId, short tableNo, int stake,
     * short players, byte hasPassword (1 = yes), byte seats, byte playing}.
     */
    static Message tables(Room room) {
        Message m = new Message(4110).writeShort(room.tables.size());
        for (int i = 0; i < room.tables.size(); i++) {
            Table t = room.tables.get(i);
            m.writeInt(t.id).writeShort(t.number).writeInt(t.stake).writeShort(t.players.size())
                    .writeByte(t.hasPassword() ? 1 : 0).writeByte(t.maxSeats).writeByte(t.playing ? 1 : 0);
        }
        return m;
    }

    /**
     * 4104, as handleRoomState reads it: int pageSize, int page, short n, n x user record,
     * short total: a page of list (room members, table players, rankings, contacts).
     */
    static Message users(List<Account> list, int page, GameServerStandIn here) {
        int from = Math.min(page * PAGE_SIZE, list.size());
        int to = Math.min(from + PAGE_SIZE, list.size());
        Message m = new Message(4104).writeInt(PAGE_SIZE).writeInt(page).writeShort(to - from);
        for (int i = from; i < to; i++) {
            writeUser(m, list.get(i), here);
        }
        return m.writeShort(list.size());
    }

    /**
     * User record of the 4104 lists: int id, UTF name, byte gender,
     * byte state (0x80 online | 1 free, 2 at a table, 3 playing, 5 on another server than here), byte rank,
     * int coins, int avatarId (-1 none), UTF status text, byte gameId, byte flags.
     */
    static void writeUser(Message m, Account a, GameServerStandIn here) {
        int state = a.conn != null && a.conn.server != here ? 5 : a.table == null ? 1 : a.table.playing ? 3 : 2;
        m.writeInt(a.userId).writeUTF(a.nick).writeByte(a.gender)
                .writeByte((a.isOnline() ? 0x80 : 0) | state).writeByte(a.rank).writeInt(a.coins).writeInt(-1)
                .writeUTF("").writeByte(a.gameId).writeByte(0);
    }
}
