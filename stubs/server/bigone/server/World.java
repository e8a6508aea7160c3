package bigone.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared state of the stand-in, all in memory: accounts, who is online, the rooms of every
 * game with their tables. Handlers run while holding this object's lock (ClientConnection.dispatch),
 * so its members need no locking of their own.
 */
public final class World {

    /** Game ids the client knows (1 Caro .. 20 Xam). */
    static final int GAME_COUNT = 20;
    static final int ROOMS_PER_TYPE = 3;
    static final int TABLES_PER_ROOM = 8;
    static final short ROOM_CAPACITY = 50;
    static final int START_COINS = 10000;
    /** How long a dropped user keeps its room and table, waiting for a reconnect. */
    static final long RECONNECT_GRACE_MS = 30000;

    private final Map<String, Account> accountsByNick = new HashMap<String, Account>();
    private final Map<Integer, Account> accountsById = new HashMap<Integer, Account>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    private final AtomicInteger seq = new AtomicInteger();
    private final Timer timer = new Timer("stand-in-timer", true);
    private int nextUserId = 1001;
    /** Walls, photos, albums, guilds, chat rooms (SocialHandlers). */
    final SocialHandlers.Network social = new SocialHandlers.Network();
    /** Invitations to play not yet answered, by the invitee's user id. */
    final Map<Integer, TableHandlers.Invite> invites = new HashMap<Integer, TableHandlers.Invite>();
    /** Games against the computer, by player. */
    final Map<Account, GameHandlers.Game> solo = new HashMap<Account, GameHandlers.Game>();

    World() {
        for (int game = 1; game <= GAME_COUNT; game++) {
            short number = 1;
            for (int type = Room.ORDINARY; type <= Room.HIGH; type++) {
                for (int i = 0; i < ROOMS_PER_TYPE; i++) {
                    short roomId = (short) (game * 100 + number);
                    Room room = new Room(roomId, (byte) game, number, (byte) type, ROOM_CAPACITY);
                    int baseStake = type == Room.ORDINARY ? 100 : 1000;
                    for (int t = 1; t <= TABLES_PER_ROOM; t++) {
                        int stake = baseStake * (1 + (t - 1) / 2);
                        room.tables.add(new Table(roomId * 100 + t, room, (short) t, stake,
                                (byte) maxSeats(game)));
                    }
                    rooms.put(Integer.valueOf(roomId), room);
                    number++;
                }
            }
        }
    }

    /** Seats per table by game id, as the client's board screens lay them out. */
    static int maxSeats(int gameId) {
        switch (gameId) {
            case 1: case 2: case 3: case 15:
                return 2;
            case 7: case 9: case 16: case 17:
                return 6;
            case 8: case 10:
                return 5;
            default:
                return gameId >= 1 && gameId <= GAME_COUNT ? 4 : 0;
        }
    }

    int nextSeq() {
        return seq.getAndIncrement();
    }

    // ---- accounts

    public synchronized int accountCount() {
        return accountsById.size();
    }

    Account findByNick(String nick) {
        return accountsByNick.get(nick.toLowerCase());
    }

    Account findById(int userId) {
        return accountsById.get(Integer.valueOf(userId));
    }

    Account register(String nick, String password) {
        Account account = new Account(nextUserId++, nick, password);
        account.coins = START_COINS;
        account.flags = 0x4;
        accountsByNick.put(nick.toLowerCase(), account);
        accountsById.put(Integer.valueOf(account.userId), account);
        return account;
    }

    List<Account> accounts() {
        return new ArrayList<Account>(accountsById.values());
    }

    /** Runs task after delay ms; the task takes the World lock itself. */
    void schedule(TimerTask task, long delay) {
        try {
            timer.schedule(task, delay);
        } catch (IllegalStateException e) {
            // timer stopped with the server
        }
    }

    List<Account> online() {
        List<Account> list = new ArrayList<Account>();
        for (Account account : accountsById.values()) {
            if (account.isOnline()) {
                list.add(account);
            }
        }
        return list;
    }

    /** Puts the account on this socket; an older socket of the same account is closed. */
    void attach(Account account, ClientConnection conn, boolean kickOld) {
        if (conn.account != null && conn.account != account) {
            detach(conn.account);
        }
        ClientConnection old = account.conn;
        if (old != null && old != conn) {
            old.account = null;
            if (kickOld) {
                old.push(new Message(4124));
            }
            old.close();
        }
        if (account.dropTask != null) {
            account.dropTask.cancel();
            account.dropTask = null;
        }
        account.conn = conn;
        conn.account = account;
    }

    /** Logs the account off at once: out of its table and room. */
    void detach(Account account) {
        if (account.conn != null) {
            account.conn.account = null;
            account.conn = null;
        }
        leaveRoom(account);
    }

    /** The socket closed: keep the user's place for a reconnect, then drop it. */
    void connectionClosed(ClientConnection conn) {
        final Account account = conn.account;
        if (account == null || account.conn != conn) {
            return;
        }
        conn.account = null;
        account.conn = null;
        if (account.dropTask != null) {
            account.dropTask.cancel();
        }
        account.dropTask = new TimerTask() {
            public void run() {
                synchronized (World.this) {
                    if (account.dropTask == this && account.conn == null) {
                        account.dropTask = null;
                        leaveRoom(account);
                    }
                }
            }
        };
        try {
            timer.schedule(account.dropTask, RECONNECT_GRACE_MS);
        } catch (IllegalStateException e) {
            // timer stopped with the server
        }
    }

    void shutdown() {
        timer.cancel();
    }

    // ---- rooms and tables

    Room findRoom(int roomId) {
        return rooms.get(Integer.valueOf(roomId));
    }

    List<Room> roomsOf(int gameId) {
        List<Room> list = new ArrayList<Room>();
        for (Room room : rooms.values()) {
            if (room.gameId == gameId) {
                list.add(room);
            }
        }
        return list;
    }

    void enterRoom(Account account, Room room) {
        if (account.room != room) {
            leaveRoom(account);
            account.room = room;
            room.members.add(account);
        } else {
            leaveTable(account);
        }
    }

    void leaveRoom(Account account) {
        leaveTable(account);
        if (account.room != null) {
            account.room.members.remove(account);
            account.room = null;
        }
    }

    /** Out of the table he sits at or watches (the others are told), or out of a game against the computer. */
    void leaveTable(Account account) {
        Table table = account.table;
        solo.remove(account);
        if (table != null) {
            account.table = null;
            TableHandlers.left(this, table, account);
        }
    }
}
