package bigone.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

import vn.com.garvador.bigone.cchess.Board;
import vn.com.garvador.bigone.cchess.Piece;
import vn.com.garvador.bigone.cchess.PositionUtil;
import vn.com.garvador.bigone.kingchess.Position;

/**
 * Game answers: ready and the deal (13), moves (34), table chat (15), the end as a client reports
 * it (35, 38 resign, 39 draw accepted), draw offer (38), take-back (43, 44), games against the
 * computer (36, 56), and the game lists: top players (45), where am I (92), guide (46), rankings
 * (54, 21, 22), search (28). The stand-in knows few game rules: it deals, relays the moves in
 * order and settles what the clients report; it rolls the dice where a table waits for the server
 * (cá ngựa, bầu cua), draws from the pile (chắn) and ranks the hands of the betting showdowns
 * (liêng, xì tố, poker). Against the computer, cờ tướng and cờ vua
 * answer by the client's own rule classes. All run under the World lock.
 */
final class GameHandlers {

    /** Betting time of a bầu cua round before the server rolls, and the roll's show before it is settled. */
    static final long BET_MS = 20000;
    static final long ROLL_SHOW_MS = 6000;

    static final String[] NAMES = {"", "Caro", "C\u1edd t\u01b0\u1edbng", "C\u1edd vua", "Ti\u1ebfn l\u00ean mi\u1ec1n B\u1eafc",
        "Ti\u1ebfn l\u00ean mi\u1ec1n Nam", "T\u00e1 l\u1ea3", "Ba c\u00e2y", "X\u00ec d\u00e1ch", "Li\u00eang", "X\u00ec t\u1ed1",
        "M\u1eadu binh", "Ch\u1eafn", "T\u1ea5n", "C\u1edd c\u00e1 ng\u1ef1a", "T\u00e0u chi\u1ebfn", "B\u1ea7u cua", "Poker",
        "Ti\u1ebfn l\u00ean mi\u1ec1n Nam m\u1edbi", "Ti\u1ebfn l\u00ean \u0111\u1ebfm l\u00e1", "X\u00e2m"};

    /** A game in progress: who was dealt in (null: the computer), the deal, the moves relayed. */
    static final class Game {
        final int gameId;
        final List<Account> round = new ArrayList<Account>();
        final List<byte[]> hands = new ArrayList<byte[]>();
        Account banker;
        int firstTurn;
        byte trump = -1;
        byte[] state = new byte[0];
        final List<Message> moves = new ArrayList<Message>();
        int moveIndex;
        /** Cá ngựa: the dice of the player on turn; each round player's home slots held (bit k: slot -k-1). */
        byte dice1;
        byte dice2;
        int[] homes = new int[4];
        /** Bầu cua: bets per round player and symbol. */
        int[][] bets;
        /** Tàu chiến: each round player's fleet (5 x {column, row, horizontal, length}) and the cells shot at it, x * 10 + y. */
        byte[][] fleets = new byte[2][];
        boolean[][] shots = new boolean[2][100];
        /** Who asked last to take a move back (43). */
        Account asker;
        /** Caro against the computer: cells taken, y * 15 + x, in order; cờ tướng and cờ vua: one entry a move. */
        final List<Integer> cells = new ArrayList<Integer>();
        /** Cờ tướng and cờ vua against the computer: the position by the client's rules, the computer's pieces at the bottom. */
        Board xiangqi;
        Position chess;
        /** Xâm: who made his call at the start, and who called xâm. */
        final List<Account> calls = new ArrayList<Account>();
        Account caller;
        /** Betting games: each round player's bets, whether he is out (folded) or done (cards shown); 4130 seat data. */
        int[] stakes;
        boolean[] out;
        byte[][] ends;
        /** Liêng, xì tố, poker: who has acted in the betting round; poker's shared cards. */
        boolean[] acted;
        byte[] shared = new byte[0];
        /** The deck dealt from and the next card to draw (xì dách, tá lả, xì tố, poker). */
        byte[] deck;
        int next;

        Game(int gameId) {
            this.gameId = gameId;
        }
    }

    private GameHandlers() {
    }

    // ---- ready, deal, moves, chat

    /** 13: ready, 4113 to the table; when every seated player (at least two) is, the game starts. */
    static void ready(ClientConnection c, Packet p) {
        Account me = c.account;
        Game solo = c.world.solo.get(me);
        if (solo != null) {
            startSolo(c, p, solo.gameId);
            return;
        }
        Table t = me.table;
        if (t == null || !t.players.contains(me) || t.playing) {
            c.ack(p);
            return;
        }
        if (!t.ready.contains(me)) {
            t.ready.add(me);
        }
        Message m = new Message(4113).writeInt(me.userId);
        TableHandlers.toTable(t, m, me);
        c.reply(p, m);
        if (t.players.size() >= 2 && t.ready.size() == t.players.size()) {
            start(c.world, t);
        }
    }

    /** Deals a shuffled deck and sends each player his 4151 (the others' cards hidden), watchers theirs. */
    static void start(final World world, final Table t) {
        final Game g = new Game(t.room.gameId);
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] != null) {
                g.round.add(t.seats[i]);
            }
        }
        g.banker = t.host;
        boolean twoSided = g.gameId <= 3 || g.gameId == 15;
        g.firstTurn = g.round.get(twoSided ? 0 : TableHandlers.RANDOM.nextInt(g.round.size())).userId;
        byte[] deck = deck(g.gameId);
        int next = 0;
        for (int i = 0; i < g.round.size(); i++) {
            byte[] hand = new byte[Math.min(handSize(g.gameId, g.round.get(i).userId == g.firstTurn), deck.length - next)];
            System.arraycopy(deck, next, hand, 0, hand.length);
            next += hand.length;
            g.hands.add(hand);
        }
        g.trump = deck[deck.length - 1];
        g.deck = deck;
        g.next = next;
        roll(g);
        g.bets = new int[g.round.size()][6];
        if (g.gameId == 7 || g.gameId == 9 || g.gameId == 10 || g.gameId == 17) {
            g.stakes = new int[g.round.size()];
            java.util.Arrays.fill(g.stakes, g.gameId == 7 ? 0 : t.stake); // liêng, xì tố, poker: each opens with the stake
            g.out = new boolean[g.round.size()];
            g.acted = new boolean[g.round.size()];
        }
        g.state = startState(g);
        t.game = g;
        t.playing = true;
        t.ready.clear();
        for (int i = 0; i < g.round.size(); i++) {
            Account a = g.round.get(i);
            if (a.conn != null) {
                a.conn.push(dealt(t, g, a));
            }
        }
        for (int i = 0; i < t.watchers.size(); i++) {
            if (t.watchers.get(i).conn != null) {
                t.watchers.get(i).conn.push(dealt(t, g, null));
            }
        }
        if (g.gameId == 16) {
            world.schedule(new TimerTask() {
                public void run() {
                    synchronized (world) {
                        if (t.game == g) {
                            rollBauCua(world, t, g);
                        }
                    }
                }
            }, BET_MS);
        }
    }

    /**
     * 4151, as handleRoomCreate2 reads it: int firstTurnUserId, short n, n x {int userId, byte seat
     * position, bytes(s) seat data}, bytes(s) game state. viewer sees his own cards (null: a watcher).
     */
    static Message dealt(Table t, Game g, Account viewer) {
        Message m = new Message(4151).writeInt(g.firstTurn).writeShort(g.round.size());
        for (int i = 0; i < g.round.size(); i++) {
            Account a = g.round.get(i);
            m.writeInt(a.userId).writeByte(t.positionOf(a)).writeShortBytes(seatData(g, i, a == viewer));
        }
        return m.writeShortBytes(g.state);
    }

    /** A shuffled deck: 52 cards (rank * 4 + suit, rank 0 = 3 .. 12 = 2); xì tố 7..A; ba cây A..9; chắn 4 x 25 tiles. */
    static byte[] deck(int gameId) {
        byte[] deck = new byte[gameId == 12 ? 100 : gameId == 10 ? 32 : gameId == 7 ? 36 : 52];
        for (int i = 0; i < deck.length; i++) {
            deck[i] = (byte) (gameId == 12 ? i / 4 : gameId == 10 ? 16 + i : gameId == 7 && i >= 28 ? i + 16 : i);
        }
        for (int i = deck.length - 1; i > 0; i--) {
            int j = TableHandlers.RANDOM.nextInt(i + 1);
            byte b = deck[i];
            deck[i] = deck[j];
            deck[j] = b;
        }
        return deck;
    }

    /** Cards dealt per hand, as each game's table reads its deal; 0 for the board and dice games. */
    static int handSize(int gameId, boolean first) {
        switch (gameId) {
            case 4: case 5: case 11: case 13: case 18: case 19:
                return 13;
            case 6:
                return first ? 10 : 9;
            case 12:
                return first ? 20 : 19;
            case 20:
                return 10;
            case 7: case 9:
                return 3;
            case 8: case 10: case 17:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Seat data of 4151, in the layout each game's onRoundEnd/onEnterGame reads; cards of the others
     * are sent as -1 (face down) or as a count, as that game shows them.
     */
    static byte[] seatData(Game g, int i, boolean own) {
        byte[] hand = g.hands.get(i);
        byte[] shown = hand.clone();
        if (!own) {
            java.util.Arrays.fill(shown, (byte) -1);
        }
        byte[] count = {(byte) hand.length};
        int banker = g.round.get(i) == g.banker ? 1 : 0;
        Message m = new Message(0);
        switch (g.gameId) {
            case 4: case 5: case 18: case 19: case 20:
                return own ? hand : count;
            case 6:
                return own ? hand : new byte[0];
            case 13:
                return own ? m.writeByte(2).writeByte(g.trump).writeBytes(hand).payload() : count;
            case 11:
                return m.writeByte(0).writeBytes(shown).writeByte(-1).payload();
            case 12:
                return m.writeBytes(new byte[10]).writeByte(own ? hand.length : 0).writeBytes(own ? hand : new byte[0]).payload();
            case 7:
                return m.writeInt(0).writeByte(banker).writeBytes(shown).payload();
            case 8:
                return m.writeInt(0).writeByte(banker).writeShort(0).writeByte(hand.length).writeBytes(shown).payload();
            case 9:
                return m.writeInt(g.stakes[i]).writeByte(1).writeInt(0).writeBytes(shown).payload();
            case 10:
                return m.writeInt(g.stakes[i]).writeByte(1).writeInt(0).writeByte(hand.length).writeBytes(shown).payload();
            case 17:
                return m.writeInt(g.stakes[i]).writeByte(1).writeInt(0).writeByte(g.round.get(i).userId == g.firstTurn ? 1 : 0)
                        .writeBytes(shown).payload();
            case 16:
                return m.writeByte(banker).writeBytes(new byte[6]).payload();
            default:
                return new byte[0];
        }
    }

    /** Board state of a waiting table (4128), for the games whose table reads one even then. */
    static byte[] idleState(Table t) {
        Message m = new Message(0);
        switch (t.room.gameId) {
            case 7: case 8: case 16:
                return m.writeInt(t.host == null ? -1 : t.host.userId).writeByte(0).payload();
            case 17:
                return m.writeInt(-1).payload();
            case 13:
                return m.writeByte(2).writeByte(-1).payload();
            default:
                return new byte[0];
        }
    }

    /** Game state of 4151: banker and betting phase; poker's first player; tấn's level and trump; cá ngựa's first dice. */
    private static byte[] startState(Game g) {
        Message m = new Message(0);
        switch (g.gameId) {
            case 7: case 8: case 16:
                return m.writeInt(g.banker.userId).writeByte(1).payload();
            case 17:
                return m.writeInt(g.firstTurn).payload();
            case 13:
                return m.writeByte(2).writeByte(g.trump).payload();
            case 14:
                return m.writeByte(g.dice1).writeByte(g.dice2).payload();
            default:
                return new byte[0];
        }
    }

    /** Cá ngựa: two dice, faces 0..5 (one to six) as the table reads them. */
    private static void roll(Game g) {
        g.dice1 = (byte) TableHandlers.RANDOM.nextInt(6);
        g.dice2 = (byte) TableHandlers.RANDOM.nextInt(6);
    }

    /**
     * 34 (byte flags, bytes(b) data, int lastMoveIndex): relayed in order as 4131 (int userId,
     * byte flags, bytes(b) data, int moveIndex) to the table, the mover's copy answering him (his
     * client takes its own move back from it). Cá ngựa: a pass (flag 1) gets the next player's
     * dice {d1, d2, 0}, a move (flag 2) {target, d1, d2, again}. Bầu cua: a bet is counted. The
     * tiến lên and xâm tables end the game on a move that empties the hand (flag 4).
     */
    static void move(ClientConnection c, Packet p) throws IOException {
        int flags = p.readByte();
        p.readByte();
        byte[] data = p.readBytes(p.remaining() - 4);
        Account me = c.account;
        Game solo = c.world.solo.get(me);
        if (solo != null) {
            moveSolo(c, p, solo, flags, data);
            return;
        }
        Table t = me.table;
        Game g = t == null ? null : t.game;
        if (g == null || !g.round.contains(me)) {
            c.ack(p);
            return;
        }
        if (g.gameId == 7 || g.gameId == 9 || g.gameId == 10 || g.gameId == 17) {
            bet(c, p, t, g, me, flags, data);
            return;
        }
        if (g.gameId == 8) {
            xidach(c, p, t, g, me, flags, data);
            return;
        }
        if (g.gameId == 6) {
            tala(c, p, t, g, me, flags, data);
            return;
        }
        if (g.gameId == 11) {
            binh(c, p, t, g, me, flags, data);
            return;
        }
        if (g.gameId == 13 && (flags & 24) != 0) {
            tan(c, p, t, g, me, flags);
            return;
        } else if (g.gameId == 13 && (flags & 3) != 0 && data.length > 0) {
            g.hands.set(g.round.indexOf(me), talaMove(g.hands.get(g.round.indexOf(me)), data, 1, -1));
            g.cells.add(Integer.valueOf(data[0]));
        }
        if (g.gameId == 15 && (flags & 3) != 0) {
            battleShip(c, p, t, g, me, flags, data);
            return;
        }
        if (g.gameId == 20 && (flags & 8) != 0) {
            xamCall(t, g, me, flags, c, p);
            return;
        }
        if (g.gameId == 12 && (flags & 15) == 3 && data.length == 0) {
            // Chắn: Nhận draws the pile's next card for him; an empty pile ends the round with no winner.
            if (g.next >= g.deck.length) {
                end(t, g, new int[g.round.size()], 1, new byte[0], c, p);
                return;
            }
            data = new byte[] {g.deck[g.next++]};
        } else if (g.gameId == 14 && (flags & 1) != 0) {
            roll(g);
            data = new byte[] {g.dice1, g.dice2, 0};
        } else if (g.gameId == 14 && (flags & 2) != 0 && data.length > 0) {
            byte again = (byte) (g.dice1 == g.dice2 ? 1 : 0);
            roll(g);
            data = new byte[] {data[0], g.dice1, g.dice2, again};
            if (data[0] < 0 && data[0] >= -4) {
                // Into a home slot: from the slot below it when he holds that one, else from the track.
                int slot = -data[0] - 1;
                int i = g.round.indexOf(me);
                g.homes[i] = (g.homes[i] & ~(slot > 0 ? 1 << (slot - 1) : 0)) | 1 << slot;
            }
        } else if (g.gameId == 16 && flags == 1 && data.length > 0 && data[0] >= 0 && data[0] < 6) {
            g.bets[g.round.indexOf(me)][data[0]]++;
        }
        Message m = relay(g, me.userId, flags, data);
        TableHandlers.toTable(t, m, me);
        c.reply(p, m);
        int id = g.gameId;
        if ((flags & 4) != 0 && (id == 4 || id == 5 || id == 18 || id == 19 || id == 20)
                || id == 14 && g.homes[g.round.indexOf(me)] == 15) {
            finish(t, me, 1, 0, new byte[0], null, null); // cá ngựa: all four home slots held wins
        }
    }

    /**
     * Tàu chiến: a fleet (flag 1) stays with the server until both are placed, then each player gets his own
     * back as 4131 flag 1; a shot {x, y} (flag 2) comes back to both as flag 2 {x, y, hit, the sunk ship's
     * column, row, horizontal, length or -1}, with 16 on the shot that sinks the last ship, which ends the
     * game (4130 kind 1, the loser's fleet).
     */
    private static void battleShip(ClientConnection c, Packet p, Table t, Game g, Account me, int flags, byte[] data) {
        int i = g.round.indexOf(me);
        if ((flags & 1) != 0) {
            g.fleets[i] = data;
            c.ack(p);
            for (int j = 0; j < 2 && g.fleets[1 - i] != null; j++) {
                if (g.round.get(j).conn != null) {
                    g.round.get(j).conn.push(relay(g, g.round.get(j).userId, 1, g.fleets[j]));
                }
            }
            return;
        }
        byte[] fleet = g.fleets[1 - i];
        boolean[] shot = g.shots[1 - i];
        shot[data[0] * 10 + data[1]] = true;
        byte[] result = {data[0], data[1], 0, 0, 0, 0, -1};
        boolean left = false;
        for (int s = 0; s < 20; s += 4) {
            boolean hit = false;
            boolean sunk = true;
            for (int k = 0; k < fleet[s + 3] + 2; k++) {
                int x = fleet[s] + (fleet[s + 2] == 1 ? 0 : k);
                int y = fleet[s + 1] + (fleet[s + 2] == 1 ? k : 0);
                hit |= x == data[0] && y == data[1];
                sunk &= shot[x * 10 + y];
            }
            left |= !sunk;
            if (hit) {
                result[2] = 1;
                if (sunk) {
                    System.arraycopy(fleet, s, result, 3, 4);
                }
            }
        }
        Message m = relay(g, me.userId, left ? 2 : 18, result);
        TableHandlers.toTable(t, m, me);
        c.reply(p, m);
        if (!left) {
            finish(t, me, 1, 1, fleet, null, null);
        }
    }

    /**
     * Xâm: a player's call at the start (34 flag 8, 128 when he calls xâm). Once every player has
     * called, 4131 flag 8 {int caller or -1, int first on turn: the caller, else the deal's first} to the table.
     */
    private static void xamCall(Table t, Game g, Account me, int flags, ClientConnection c, Packet p) {
        if (!g.calls.contains(me)) {
            g.calls.add(me);
        }
        if ((flags & 128) != 0 && g.caller == null) {
            g.caller = me;
        }
        c.ack(p);
        if (g.calls.size() == g.round.size()) {
            int first = g.caller == null ? g.firstTurn : g.caller.userId;
            byte[] data = new Message(0).writeInt(g.caller == null ? -1 : g.caller.userId).writeInt(first).payload();
            TableHandlers.toTable(t, relay(g, me.userId, 8, data), null);
        }
    }

    private static Message relay(Game g, int userId, int flags, byte[] data) {
        Message m = new Message(4131).writeInt(userId).writeByte(flags).writeByteBytes(data).writeInt(++g.moveIndex);
        g.moves.add(m);
        return m;
    }

    /**
     * Ba cây (7): a bet (flag 1, int) is kept; once every player but the banker has bet, each gets
     * his three cards to turn (flag 8); a turn-up (flag 2) carries the player's cards; once all are
     * up each player is settled against the banker by the points the table shows (sum mod 10, 0
     * counting 10), 4130 with the banker's id and each seat's {points, cards}. Liêng, xì tố, poker
     * (9, 10, 17), each seat opened with the stake: a bet (flag 1, int) becomes {amount, next player
     * id}, with 32 when it only matches the highest bet, a fold (flag 2) {next player id}. Flag 16
     * tells the next player he must call. When every player still in has acted in the round and
     * matched the highest bet, the round ends (next -1): xì tố deals each player still in a card,
     * from the player on turn, poker the shared cards (three, one, one), both after the header
     * with flag 64, and betting goes on; after the last round (liêng has one) the best hand takes
     * the others' bets. One player left takes them at once.
     */
    private static void bet(ClientConnection c, Packet p, Table t, Game g, Account me, int flags, byte[] data) {
        int n = g.round.size();
        int i = g.round.indexOf(me);
        int amount = data.length >= 4 ? java.nio.ByteBuffer.wrap(data).getInt() : 0;
        int next = -1;
        int left = 0;
        int max = 0;
        for (int j = 0; j < n; j++) {
            max = Math.max(max, g.stakes[j]);
        }
        if ((flags & 2) != 0) {
            g.out[i] = true;
        } else if ((flags & 1) != 0) {
            g.stakes[i] += amount;
            flags |= g.gameId != 7 && g.stakes[i] == max ? 32 : 0;
            max = Math.max(max, g.stakes[i]);
        }
        g.acted[i] = true;
        boolean closed = g.gameId != 7;
        for (int k = 1; k <= n; k++) {
            int j = (i + k) % n;
            if (!g.out[j]) {
                left++;
                next = next < 0 && j != i ? j : next;
                closed = closed && g.acted[j] && g.stakes[j] == max;
            }
        }
        closed = closed && left > 1;
        if (g.gameId == 7) {
            data = (flags & 2) != 0 ? g.hands.get(i) : data;
        } else {
            int nextId = left > 1 && !closed ? g.round.get(next).userId : -1;
            flags |= nextId != -1 && g.stakes[next] < max ? 16 : 0;
            Message d = new Message(0);
            ((flags & 1) != 0 ? d.writeInt(amount) : d).writeInt(nextId);
            if (closed && (g.gameId == 10 && g.hands.get(next).length < 5 || g.gameId == 17 && g.shared.length < 5)) {
                flags |= 64;
                java.util.Arrays.fill(g.acted, false);
                for (int k = 0; k < n; k++) {
                    int j = (i + k) % n;
                    // poker: the shared cards once, three then one; xì tố: a card to each player still in, from the player on turn
                    int count = g.gameId == 17 ? (k > 0 ? 0 : g.shared.length == 0 ? 3 : 1) : g.out[j] ? 0 : 1;
                    byte[] cards = java.util.Arrays.copyOfRange(g.deck, g.next, g.next += count);
                    d.writeBytes(cards);
                    if (g.gameId == 17) {
                        g.shared = new Message(0).writeBytes(g.shared).writeBytes(cards).payload();
                    } else {
                        g.hands.set(j, new Message(0).writeBytes(g.hands.get(j)).writeBytes(cards).payload());
                    }
                }
            }
            data = d.payload();
        }
        Message m = relay(g, me.userId, flags, data);
        TableHandlers.toTable(t, m, me);
        c.reply(p, m);
        int[] delta = new int[n];
        if (g.gameId != 7 && (left == 1 || closed && (flags & 64) == 0)) {
            Message result = new Message(0);
            int winner = left == 1 ? (g.out[i] ? next : i) : showdown(g, result);
            for (int j = 0; j < n; j++) {
                if (j != winner) {
                    delta[j] = -g.stakes[j];
                    delta[winner] += g.stakes[j];
                }
            }
            end(t, g, delta, 0, result.payload(), null, null);
            return;
        }
        boolean all = true;
        for (int j = 0; j < n; j++) {
            all &= (flags & 1) != 0 ? g.stakes[j] > 0 || g.round.get(j) == g.banker : g.out[j];
        }
        if (g.gameId == 7 && all && (flags & 1) != 0) {
            for (int j = 0; j < n; j++) {
                if (g.round.get(j).conn != null) {
                    g.round.get(j).conn.push(new Message(4131).writeInt(g.banker.userId).writeByte(8)
                            .writeByteBytes(g.hands.get(j)).writeInt(g.moveIndex));
                }
            }
        } else if (g.gameId == 7 && all) {
            g.ends = new byte[n][];
            int b = g.round.indexOf(g.banker);
            for (int j = 0; j < n; j++) {
                int points = 0;
                for (int k = 0; k < 3; k++) {
                    int rank = g.hands.get(j)[k] / 4;
                    points += rank == 12 ? 2 : rank == 11 ? 1 : rank + 3;
                }
                g.ends[j] = new Message(0).writeByte(points % 10 == 0 ? 10 : points % 10).writeBytes(g.hands.get(j)).payload();
            }
            for (int j = 0; j < n; j++) {
                int sign = Integer.signum(g.ends[j][0] - g.ends[b][0]);
                delta[j] = j == b ? 0 : sign * g.stakes[j];
                delta[b] -= delta[j];
            }
            end(t, g, delta, 0, new Message(0).writeInt(g.banker.userId).payload(), null, null);
        }
    }

    /**
     * The showdown of liêng, xì tố and poker: each seat still in shows its hand as its table's onListClose reads it
     * (liêng {score code, cards}, xì tố {rank, count, cards}, poker {rank, the two hole cards} with the winning five
     * written to result), a folded seat nothing. Returns the round index of the best hand.
     */
    private static int showdown(Game g, Message result) {
        g.ends = new byte[g.round.size()][];
        int winner = -1;
        int best = -1;
        byte[] bestFive = null;
        for (int j = 0; j < g.round.size(); j++) {
            byte[] hand = g.hands.get(j);
            g.ends[j] = new byte[0];
            if (g.out[j]) {
                continue;
            }
            byte[] five = hand;
            int value = g.gameId == 9 ? liengScore(hand) * 2197 + highCards(hand) : g.gameId == 10 ? handValue(hand) : -1;
            byte[] seven = new Message(0).writeBytes(hand).writeBytes(g.shared).payload();
            for (int x = 0; g.gameId == 17 && x < 7; x++) {
                for (int y = x + 1; y < 7; y++) {
                    // poker: the best five of the seven, leaving out cards x and y
                    byte[] f = new Message(0).writeBytes(java.util.Arrays.copyOfRange(seven, 0, x))
                            .writeBytes(java.util.Arrays.copyOfRange(seven, x + 1, y)).writeBytes(java.util.Arrays.copyOfRange(seven, y + 1, 7)).payload();
                    int v = handValue(f);
                    if (v > value) {
                        five = f;
                        value = v;
                    }
                }
            }
            Message end = new Message(0).writeByte(g.gameId == 9 ? value / 2197 : value / 371293);
            g.ends[j] = (g.gameId == 10 ? end.writeByte(hand.length) : end).writeBytes(hand).payload();
            if (value > best) {
                winner = j;
                best = value;
                bestFive = five;
            }
        }
        if (g.gameId == 17) {
            result.writeBytes(bestFive);
        }
        return winner;
    }

    /** Liêng's score code, as the table works it out for its own hand: sáp 100+, liêng 50+, đĩ 20, else the points. */
    static int liengScore(byte[] hand) {
        int[] r = {hand[0] / 4, hand[1] / 4, hand[2] / 4};
        java.util.Arrays.sort(r);
        if (r[0] == r[2]) {
            return (r[0] == 12 ? 0 : r[0] + 1) + 100;
        } else if (r[0] + 1 == r[1] && r[1] + 1 == r[2] && r[2] < 12) {
            return 52 + r[0];
        } else if (r[0] == 0 && r[1] == 11 && r[2] == 12) {
            return 50;
        } else if (r[0] == 0 && r[1] == 1 && r[2] == 12) {
            return 51;
        } else if (r[0] >= 8 && r[2] <= 10) {
            return 20;
        }
        int points = 0;
        for (int k = 0; k < 3; k++) {
            points += r[k] == 11 ? 1 : r[k] == 12 ? 2 : r[k] < 7 ? r[k] + 3 : 0;
        }
        return points % 10;
    }

    /**
     * A five-card hand's worth: its rank 0..8 (Mậu, Đôi, Thú, Xám cô, Sảnh, Thùng, Cù lũ, Tứ quý, Thùng phá sảnh)
     * times 13^5, plus its cards by highCards.
     */
    static int handValue(byte[] five) {
        int[] count = new int[13];
        boolean flush = true;
        for (int k = 0; k < 5; k++) {
            count[(five[k] / 4 + 1) % 13]++;
            flush &= five[k] % 4 == five[0] % 4;
        }
        int top = 0;
        int pairs = 0;
        int low = 13;
        int high = -1;
        for (int v = 0; v < 13; v++) {
            top = Math.max(top, count[v]);
            pairs += count[v] == 2 ? 1 : 0;
            low = count[v] > 0 ? Math.min(low, v) : low;
            high = count[v] > 0 ? v : high;
        }
        boolean straight = top == 1 && high - low == 4;
        int rank = straight && flush ? 8 : top == 4 ? 7 : top == 3 && pairs == 1 ? 6 : flush ? 5 : straight ? 4
                : top == 3 ? 3 : pairs == 2 ? 2 : pairs;
        return rank * 371293 + highCards(five);
    }

    /** The cards' heights (2 lowest, A highest) as base-13 digits, the most often held first, then the highest. */
    static int highCards(byte[] cards) {
        int[] count = new int[13];
        for (int k = 0; k < cards.length; k++) {
            count[(cards[k] / 4 + 1) % 13]++;
        }
        int key = 0;
        for (int times = 4; times >= 1; times--) {
            for (int v = 12; v >= 0; v--) {
                for (int k = 0; count[v] == times && k < times; k++) {
                    key = key * 13 + v;
                }
            }
        }
        return key;
    }

    /**
     * Xì dách (8): a bet (flag 1, int) is kept; once every player but the banker has bet, flag 2 {1}: the
     * players' turn. A draw (flag 8) gets the deck's next card {card} (-1 to the others), a stay (flag
     * 16) is relayed; once every player stayed (or holds xì dách / xì bàng), flag 2 {2, count, the
     * banker's cards}: the banker's turn. The banker's compare (flag 32 {int player or -1: all}) settles
     * each such player by the points the table computes, flag 32 {int money, outcome, 1, 1, count,
     * cards} from that player; once all are settled, 4130 with the banker's id and each seat's
     * {points, count, cards}.
     */
    private static void xidach(ClientConnection c, Packet p, Table t, Game g, Account me, int flags, byte[] data) {
        int n = g.round.size();
        int i = g.round.indexOf(me);
        int b = g.round.indexOf(g.banker);
        if (g.stakes == null) {
            g.stakes = new int[n];
            g.out = new boolean[n];
            g.ends = new byte[n][];
        }
        if ((flags & 8) != 0) {
            byte[] hand = java.util.Arrays.copyOf(g.hands.get(i), g.hands.get(i).length + 1);
            hand[hand.length - 1] = g.deck[g.next++];
            g.hands.set(i, hand);
            TableHandlers.toTable(t, relay(g, me.userId, 8, new byte[] {-1}), me);
            c.reply(p, relay(g, me.userId, 8, new byte[] {hand[hand.length - 1]}));
            return;
        }
        if ((flags & 32) == 0) {
            if ((flags & 1) != 0) {
                g.stakes[i] = java.nio.ByteBuffer.wrap(data).getInt();
            }
            g.out[i] |= (flags & 16) != 0;
            Message m = relay(g, me.userId, flags, data);
            TableHandlers.toTable(t, m, me);
            c.reply(p, m);
            boolean bet = true;
            boolean stayed = true;
            for (int j = 0; j < n; j++) {
                int v = xidachPoints(g.hands.get(j));
                bet &= j == b || g.stakes[j] > 0;
                stayed &= j == b || g.out[j] || v >= 99;
            }
            if ((flags & 1) != 0 && bet) {
                TableHandlers.toTable(t, relay(g, g.banker.userId, 2, new byte[] {1}), null);
            }
            if (bet && stayed) {
                byte[] cards = g.hands.get(b);
                byte[] d = new Message(0).writeByte(2).writeByteBytes(cards).payload();
                TableHandlers.toTable(t, relay(g, g.banker.userId, 2, d), null);
            }
            return;
        }
        int target = java.nio.ByteBuffer.wrap(data).getInt();
        int bank = Math.max(xidachPoints(g.hands.get(b)), 1);
        boolean all = true;
        Message last = null;
        for (int j = 0; j < n; j++) {
            Account a = g.round.get(j);
            byte[] hand = g.hands.get(j);
            if (j != b && g.ends[j] == null && (target == -1 || target == a.userId)) {
                g.ends[j] = new Message(0).writeByte(xidachPoints(hand)).writeByteBytes(hand).payload();
                int sign = Integer.signum(Math.max(g.ends[j][0], 1) - bank);
                g.stakes[j] *= sign;
                if (last != null) {
                    c.push(last);
                }
                last = relay(g, a.userId, 32, new Message(0).writeInt(g.stakes[j]).writeByte(sign > 0 ? 1 : sign < 0 ? 0 : 2)
                        .writeByte(1).writeByte(1).writeByteBytes(hand).payload());
                TableHandlers.toTable(t, last, me);
            }
            all &= j == b || g.ends[j] != null;
        }
        if (last == null) {
            c.ack(p);
            return;
        }
        c.reply(p, last);
        if (all) {
            int[] delta = new int[n];
            g.ends[b] = new Message(0).writeByte(xidachPoints(g.hands.get(b))).writeByteBytes(g.hands.get(b)).payload();
            for (int j = 0; j < n; j++) {
                delta[j] = j == b ? 0 : g.stakes[j];
                delta[b] -= delta[j];
            }
            end(t, g, delta, 0, new Message(0).writeInt(g.banker.userId).payload(), null, null);
        }
    }

    /**
     * Tá lả (6): a draw (flag 2) gets the deck's next card, flag 10 {card} to the drawer (flag 2 to the
     * others); a discard (flag 1 {card}), an eat (kind << 4 {card}), a meld (80 {n, n x {count, cards}})
     * and a send (96, 6 bytes a card) are relayed and kept in the hands; a meld with 128 sends nothing
     * after it, so its empty send (96) follows from the server. When every player has sent, each
     * seat's {points left, cards left} ends the game (4130): the fewest points win, móm (no meld) last,
     * the others pay the stake to the winner.
     */
    private static void tala(ClientConnection c, Packet p, Table t, Game g, Account me, int flags, byte[] data) {
        int n = g.round.size();
        int i = g.round.indexOf(me);
        if (g.stakes == null) {
            g.stakes = new int[n];
            g.out = new boolean[n];
        }
        byte[] hand = g.hands.get(i);
        if ((flags & 3) == 2) {
            byte card = g.deck[g.next++];
            g.hands.set(i, talaMove(hand, new byte[] {card}, 1, 1));
            TableHandlers.toTable(t, relay(g, me.userId, 2, new byte[0]), me);
            c.reply(p, relay(g, me.userId, 10, new byte[] {card}));
            return;
        }
        int kind = flags >> 4 & 7;
        if ((flags & 1) != 0) {
            hand = talaMove(hand, data, 1, -1);
        } else if (kind >= 1 && kind <= 4) {
            hand = talaMove(hand, data, 1, 1);
        } else if (kind == 5) {
            g.stakes[i] += data.length > 0 ? data[0] : 0;
            for (int k = 1; k < data.length; k += data[k] + 1) {
                hand = talaMove(hand, java.util.Arrays.copyOfRange(data, k + 1, k + 1 + data[k]), 1, -1);
            }
        } else if (kind == 6) {
            hand = talaMove(hand, data, 6, -1);
            g.out[i] = true;
        }
        g.hands.set(i, hand);
        Message m = relay(g, me.userId, flags, data);
        TableHandlers.toTable(t, m, me);
        c.reply(p, m);
        if (kind == 5 && (flags & 128) != 0) {
            g.out[i] = true;
            TableHandlers.toTable(t, relay(g, me.userId, 96, new byte[0]), null);
        }
        boolean all = true;
        for (int j = 0; j < n; j++) {
            all &= g.out[j];
        }
        if (!all) {
            return;
        }
        g.ends = new byte[n][];
        int best = 0;
        int[] rank = new int[n];
        for (int j = 0; j < n; j++) {
            byte[] left = g.hands.get(j);
            int points = 0;
            for (int k = 0; k < left.length; k++) {
                int r = left[k] / 4;
                points += r <= 10 ? r + 3 : r == 11 ? 1 : 2;
            }
            g.ends[j] = new Message(0).writeByte(points).writeBytes(left).payload();
            rank[j] = points + (g.stakes[j] == 0 ? 1000 : 0);
            best = rank[j] < rank[best] ? j : best;
        }
        int[] delta = new int[n];
        for (int j = 0; j < n; j++) {
            if (rank[j] > rank[best]) {
                delta[j] = -t.stake;
                delta[best] += t.stake;
            }
        }
        end(t, g, delta, 0, new byte[0], null, null);
    }

    /** The hand with each step-th card of cards added (sign 1) or taken out (sign -1). */
    private static byte[] talaMove(byte[] hand, byte[] cards, int step, int sign) {
        List<Byte> list = new ArrayList<Byte>();
        for (int k = 0; k < hand.length; k++) {
            list.add(hand[k]);
        }
        for (int k = 0; k < cards.length; k += step) {
            if (sign > 0) {
                list.add(cards[k]);
            } else {
                list.remove(Byte.valueOf(cards[k]));
            }
        }
        byte[] out = new byte[list.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = list.get(k);
        }
        return out;
    }

    /**
     * Mậu binh (11): each player's arrangement (flag 1 {13 cards: front 3, middle 5, back 5}) is kept
     * and relayed; once all have arranged, each set is compared with the others' by the hand types the
     * table counts, 4130 with each seat's {3 results: 1 won, 0 lost, 2 draw, 3 types (-1: binh lũng),
     * the 13 cards}, the stake won or lost per set and opponent.
     */
    private static void binh(ClientConnection c, Packet p, Table t, Game g, Account me, int flags, byte[] data) {
        int n = g.round.size();
        int i = g.round.indexOf(me);
        if (g.out == null) {
            g.out = new boolean[n];
        }
        g.hands.set(i, data);
        g.out[i] = true;
        Message m = relay(g, me.userId, flags, data);
        TableHandlers.toTable(t, m, me);
        c.reply(p, m);
        long[][] keys = new long[n][3];
        for (int j = 0; j < n; j++) {
            if (!g.out[j]) {
                return;
            }
            for (int k = 0; k < 3; k++) {
                keys[j][k] = binhKey(java.util.Arrays.copyOfRange(g.hands.get(j), k == 0 ? 0 : k * 5 - 2, k * 5 + 3));
            }
            if (keys[j][0] > keys[j][1] || keys[j][1] > keys[j][2]) {
                keys[j] = new long[] {-1, -1, -1};
            }
        }
        g.ends = new byte[n][];
        int[] delta = new int[n];
        for (int j = 0; j < n; j++) {
            Message d = new Message(0);
            for (int k = 0; k < 3; k++) {
                int sum = 0;
                for (int o = 0; o < n; o++) {
                    sum += Long.signum(keys[j][k] - keys[o][k]);
                }
                delta[j] += sum * t.stake;
                d.writeByte(sum > 0 ? 1 : sum < 0 ? 0 : 2);
            }
            for (int k = 0; k < 3; k++) {
                d.writeByte(keys[j][k] < 0 ? -1 : (int) (keys[j][k] / 371293));
            }
            g.ends[j] = d.writeBytes(g.hands.get(j)).payload();
        }
        end(t, g, delta, 0, new byte[0], null, null);
    }

    /** A set's strength: its type (0 high card .. 6 full house, as the table names them) before its ranks, 2 lowest, by count. */
    static long binhKey(byte[] set) {
        int[] count = new int[13];
        boolean flush = set.length == 5;
        for (int k = 0; k < set.length; k++) {
            count[(set[k] / 4 + 1) % 13]++;
            flush &= set[k] % 4 == set[0] % 4;
        }
        long ranks = 0;
        int[] top = new int[5];
        int found = 0;
        int run = 0;
        boolean straight = false;
        for (int c = 4; c >= 1; c--) {
            for (int r = 12; r >= 0; r--) {
                if (count[r] == c) {
                    ranks = ranks * 13 + r;
                    top[found++] = c;
                }
            }
        }
        for (int r = 0; r < 13; r++) {
            run = count[r] == 1 ? run + 1 : 0;
            straight |= run == 5;
        }
        straight |= set.length == 5 && count[12] == 1 && count[0] == 1 && count[1] == 1 && count[2] == 1 && count[3] == 1;
        int type = top[0] == 3 && top[1] == 2 ? 6 : flush ? 5 : straight ? 4 : top[0] >= 3 ? 3 : top[1] == 2 ? 2 : top[0] == 2 ? 1 : 0;
        for (int k = set.length; k < 5; k++) {
            ranks *= 13;
        }
        return type * 371293L + ranks;
    }

    /**
     * Tấn (13): the attacker's pass (flag 8: the defence held) or the defender's take (flag 16: the
     * table's cards, kept from the attacks and defences, go to his hand) ends the exchange: each
     * draws from the deck up to the hand size, attacker first, and gets 4131 flag 32 {held, level 2,
     * the attacker's, the defender's and a third seat's card count change, count, his own cards drawn}.
     */
    private static void tan(ClientConnection c, Packet p, Table t, Game g, Account me, int flags) {
        int n = g.round.size();
        int i = g.round.indexOf(me);
        int lead = (flags & 8) != 0 ? i : (i + n - 1) % n;
        int defender = (lead + 1) % n;
        int held = (flags & 8) != 0 ? 1 : 0;
        byte[] table = new byte[g.cells.size()];
        for (int k = 0; k < table.length; k++) {
            table[k] = g.cells.get(k).byteValue();
        }
        g.cells.clear();
        int[] change = new int[n];
        if (held == 0) {
            g.hands.set(defender, talaMove(g.hands.get(defender), table, 1, 1));
            change[defender] = table.length;
        }
        byte[][] drawn = new byte[n][0];
        for (int k = 0; k < n; k++) {
            int j = (lead + k) % n;
            int want = Math.max(0, Math.min(13 - g.hands.get(j).length, g.deck.length - g.next));
            drawn[j] = java.util.Arrays.copyOfRange(g.deck, g.next, g.next + want);
            g.next += want;
            g.hands.set(j, talaMove(g.hands.get(j), drawn[j], 1, 1));
            change[j] += want;
        }
        Message mine = null;
        for (int j = 0; j < n; j++) {
            byte[] d = new Message(0).writeByte(held).writeByte(2).writeByte(change[lead]).writeByte(change[defender])
                    .writeByte(n > 2 ? change[(defender + 1) % n] : 0).writeByteBytes(drawn[j]).payload();
            Message m = relay(g, g.round.get(defender).userId, 32, d);
            if (j == i) {
                mine = m;
            } else if (g.round.get(j).conn != null) {
                g.round.get(j).conn.push(m);
            }
        }
        c.reply(p, mine);
    }

    /** Xì dách points as the table counts them: 100 xì bàng, 99 xì dách, 98 - sum ngũ linh, 1 bust, 0 under 16. */
    static int xidachPoints(byte[] hand) {
        int sum = 0;
        int aces = 0;
        for (int k = 0; k < hand.length; k++) {
            int rank = hand[k] / 4;
            sum += rank <= 6 ? rank + 3 : rank <= 10 ? 10 : rank == 12 ? 2 : 0;
            aces += rank == 11 ? 1 : 0;
        }
        if (hand.length == 2 && aces > 0) {
            int other = hand[0] / 4 == 11 ? hand[1] / 4 : hand[0] / 4;
            if (other == 11 || other >= 7 && other <= 10) {
                return other == 11 ? 100 : 99;
            }
        }
        if (sum + aces > 21) {
            return 1;
        }
        if (hand.length == 5) {
            return 98 - sum - aces;
        }
        if (aces > 0 && hand.length <= 3) {
            sum += aces - 1;
            sum += sum < 10 ? 11 : sum <= 11 ? 21 - sum : 1;
        } else {
            sum += aces;
        }
        return sum < 16 ? 0 : sum;
    }

    /** Bầu cua: the server's roll {three symbols 0..5} as 4131 flag 2 from the banker; settled after the show. */
    static void rollBauCua(final World world, final Table t, final Game g) {
        final byte[] dice = new byte[3];
        for (int i = 0; i < 3; i++) {
            dice[i] = (byte) TableHandlers.RANDOM.nextInt(6);
        }
        TableHandlers.toTable(t, relay(g, g.banker.userId, 2, dice), null);
        world.schedule(new TimerTask() {
            public void run() {
                synchronized (world) {
                    if (t.game != g) {
                        return;
                    }
                    // each player's bets by the roll alone: a bet wins the stake once per die showing its symbol, or loses it
                    int[] delta = new int[g.round.size()];
                    for (int i = 0; i < delta.length; i++) {
                        for (int s = 0; s < 6; s++) {
                            int hits = (dice[0] == s ? 1 : 0) + (dice[1] == s ? 1 : 0) + (dice[2] == s ? 1 : 0);
                            delta[i] += g.bets[i][s] * t.stake * (hits == 0 ? -1 : hits);
                        }
                    }
                    end(t, g, delta, 0, new Message(0).writeInt(g.banker.userId).payload(), null, null);
                }
            }
        }, ROLL_SHOW_MS);
    }

    /** 15 (UTF text): table chat, 4112 (int userId, UTF text) to the others; the sender shows his own. */
    static void chat(ClientConnection c, Packet p) throws IOException {
        String text = p.readUTF();
        Table t = c.account.table;
        if (t != null) {
            TableHandlers.toTable(t, new Message(4112).writeInt(c.account.userId).writeUTF(text), c.account);
        }
        c.ack(p);
    }

    // ---- the end, offers and answers

    /** 35 (byte outcome: 1 won, 0 lost, 2 draw; byte kind; bytes(b) result data): the end as the client reports it. */
    static void result(ClientConnection c, Packet p) throws IOException {
        int outcome = p.readByte();
        int kind = p.readByte();
        p.readByte();
        byte[] result = p.readBytes(p.remaining());
        report(c, p, outcome, kind, result);
    }

    /** 38 (byte 0 resign / 2 offer a draw): a resign ends the game lost; a draw offer goes to the others as 4133 (userId, 2). */
    static void resignOrOffer(ClientConnection c, Packet p) throws IOException {
        int kind = p.readByte();
        Table t = c.account.table;
        if (kind == 0) {
            report(c, p, 0, 0, new byte[0]);
        } else if (t != null && t.game != null) {
            toRound(t, new Message(4133).writeInt(c.account.userId).writeByte(kind), c.account);
            c.ack(p);
        } else {
            c.ack(p);
        }
    }

    /** 39 (byte 2): the draw offer accepted, the game ends drawn. */
    static void acceptDraw(ClientConnection c, Packet p) throws IOException {
        report(c, p, p.readByte() == 2 ? 2 : -1, 0, new byte[0]);
    }

    /** 43 (empty): asks to take a move back, 4152 (userId) to the opponent; the computer always agrees (4153). */
    static void askTakeBack(ClientConnection c, Packet p) {
        Account me = c.account;
        Game solo = c.world.solo.get(me);
        Table t = me.table;
        if (solo != null) {
            int undo = solo.cells.size() % 2 == 0 ? 2 : 1;
            for (int i = 0; i < undo && !solo.cells.isEmpty(); i++) {
                solo.cells.remove(solo.cells.size() - 1);
                if (solo.chess != null) {
                    solo.chess.undoMove();
                }
            }
            if (solo.xiangqi != null) {
                solo.xiangqi.setTurn(undo);
            }
            c.reply(p, new Message(4153).writeInt(-1).writeByte(1));
        } else if (t != null && t.game != null) {
            t.game.asker = me;
            toRound(t, new Message(4152).writeInt(me.userId), me);
            c.ack(p);
        } else {
            c.ack(p);
        }
    }

    /** 44 (byte 1 yes / 0 no): the answer, 4153 (userId, answer) to the asker and the watchers. */
    static void answerTakeBack(ClientConnection c, Packet p) throws IOException {
        int answer = p.readByte();
        Table t = c.account.table;
        if (t != null && t.game != null && t.game.asker != null) {
            t.game.asker = null;
            TableHandlers.toTable(t, new Message(4153).writeInt(c.account.userId).writeByte(answer), c.account);
        }
        c.ack(p);
    }

    private static void report(ClientConnection c, Packet p, int outcome, int kind, byte[] result) {
        Account me = c.account;
        Game solo = c.world.solo.get(me);
        Table t = me.table;
        if (solo != null && outcome >= 0) {
            int mine = outcome == 1 ? 1 : outcome == 0 ? 0 : -1;
            c.reply(p, new Message(4130).writeByte(kind).writeShortBytes(result).writeShort(2)
                    .writeInt(me.userId).writeInt(me.coins).writeInt(0).writeByte(mine).writeShort(0)
                    .writeInt(-1).writeInt(0).writeInt(0).writeByte(mine == -1 ? -1 : 1 - mine).writeShort(0));
        } else if (t != null && t.game != null && t.game.round.contains(me) && outcome >= 0) {
            finish(t, me, outcome, kind, result, c, p);
        } else {
            c.ack(p);
        }
    }

    /** Settles t's game for reporter's outcome: the loser pays the stake to each winner, a draw moves no money. */
    static void finish(Table t, Account reporter, int outcome, int kind, byte[] result, ClientConnection c, Packet p) {
        Game g = t.game;
        int[] delta = new int[g.round.size()];
        int r = g.round.indexOf(reporter);
        for (int i = 0; outcome != 2 && i < delta.length; i++) {
            if (i != r) {
                delta[i] = outcome == 1 ? -t.stake : t.stake;
                delta[r] -= delta[i];
            }
        }
        end(t, g, delta, kind, result, c, p);
    }

    /**
     * 4130, as handleMemberRefreshOld reads it: byte kind, bytes(s) result data, short n,
     * n x {int userId, int coins, int won or lost, byte outcome, bytes(s) seat data}. The outcome is 1 won; in the games
     * whose seats word it 1 "Thắng" / 0 "Thua" / else none (the two-seat board games, xì dách, liêng, chắn, xâm) 0 lost
     * and -1 a draw, in the others 2 lost and 0 a draw. The table waits for ready again.
     */
    static void end(Table t, Game g, int[] delta, int kind, byte[] result, ClientConnection c, Packet p) {
        boolean worded = World.maxSeats(g.gameId) == 2 || g.gameId == 8 || g.gameId == 9 || g.gameId == 12 || g.gameId == 20;
        if (g.gameId == 12 && result.length == 0) {
            result = new byte[] {0}; // chắn reads a one-byte result as a round without a winner
        }
        Message m = new Message(4130).writeByte(kind).writeShortBytes(result).writeShort(g.round.size());
        for (int i = 0; i < g.round.size(); i++) {
            Account a = g.round.get(i);
            a.coins += delta[i];
            m.writeInt(a.userId).writeInt(a.coins).writeInt(delta[i])
                    .writeByte(delta[i] > 0 ? 1 : delta[i] < 0 ? (worded ? 0 : 2) : (worded ? -1 : 0)).writeShortBytes(g.ends == null ? new byte[0] : g.ends[i]);
        }
        t.game = null;
        t.playing = false;
        t.ready.clear();
        TableHandlers.toTable(t, m, c == null ? null : c.account);
        if (c != null) {
            c.reply(p, m);
        }
    }

    /**
     * The data of 4114 when a leaves t, as the tables read it. With no game running, the host (who banks the next
     * game). The banker games (ba cây, xì dách, bầu cua): the banker. The others: the player after him in the round,
     * who is named to take the turn if it was his (the stand-in follows no turns); chắn adds its flags
     * {0, 1: the turn's timer restarts, 0}, tấn that player again as the lead and the defender, poker the dealer
     * (the player who opened the hand; -1 at a waiting table).
     */
    static byte[] leaveData(Table t, Account a, int hostId) {
        Game g = t.game;
        Message m = new Message(0);
        if (g == null) {
            return (t.room.gameId == 17 ? m.writeInt(hostId).writeInt(-1) : m.writeInt(hostId)).payload();
        }
        if (g.gameId == 7 || g.gameId == 8 || g.gameId == 16) {
            return m.writeInt(g.banker.userId).payload();
        }
        int next = g.round.get((g.round.indexOf(a) + 1) % g.round.size()).userId;
        m.writeInt(next);
        if (g.gameId == 12) {
            m.writeByte(0).writeByte(1).writeByte(0);
        } else if (g.gameId == 13) {
            m.writeInt(next).writeInt(next);
        } else if (g.gameId == 17) {
            m.writeInt(g.firstTurn);
        }
        return m.payload();
    }

    /** A player left t: out of the round; a game left with fewer than two players ends, the leaver losing. */
    static void playerLeft(Table t, Account a) {
        Game g = t.game;
        if (g == null) {
            return;
        }
        if (g.round.size() <= 2 && g.round.contains(a)) {
            finish(t, a, 0, 0, new byte[0], null, null);
        } else if (t.players.isEmpty()) {
            t.game = null;
            t.playing = false;
        }
        if (t.game != null) {
            int i = g.round.indexOf(a);
            if (i >= 0) {
                g.round.remove(i);
                g.hands.remove(i);
                System.arraycopy(g.homes, i + 1, g.homes, i, g.homes.length - i - 1);
                List<int[]> bets = new ArrayList<int[]>(java.util.Arrays.asList(g.bets));
                bets.remove(i);
                g.bets = bets.toArray(new int[0][]);
            }
        }
    }

    private static void toRound(Table t, Message m, Account except) {
        for (int i = 0; i < t.game.round.size(); i++) {
            Account a = t.game.round.get(i);
            if (a != except && a.conn != null) {
                a.conn.push(m);
            }
        }
    }

    // ---- against the computer

    /** 36 (byte gameId): a game against the computer, 4132 (byte 0: the player moves first, bytes(b) computer seat data). */
    static void vsComputer(ClientConnection c, Packet p) throws IOException {
        int gameId = p.readByte();
        c.world.leaveTable(c.account);
        startSolo(c, p, gameId);
    }

    private static void startSolo(ClientConnection c, Packet p, int gameId) {
        Game g = new Game(gameId);
        if (gameId == 2) {
            g.xiangqi = new Board();
            g.xiangqi.playerSide = 1;
            g.xiangqi.reset();
        } else if (gameId == 3) {
            g.chess = new Position();
        }
        c.world.solo.put(c.account, g);
        c.reply(p, new Message(4132).writeByte(0).writeByteBytes(new byte[0]));
    }

    /**
     * The player's move comes back to him, and the computer answers it: at caro next to it (no rules: any free
     * cell), at cờ tướng and cờ vua with the first legal move by the client's own rules.
     */
    private static void moveSolo(ClientConnection c, Packet p, Game g, int flags, byte[] data) {
        c.reply(p, new Message(4131).writeInt(c.account.userId).writeByte(flags).writeByteBytes(data).writeInt(++g.moveIndex));
        if (data.length < 2 || (flags & 4) != 0) {
            return;
        }
        byte[] answer = g.gameId == 1 ? caroAnswer(g, data[0], data[1]) : g.gameId == 2 ? xiangqiAnswer(g, data)
                : g.gameId == 3 ? chessAnswer(g, data) : null;
        if (answer != null) {
            c.push(new Message(4131).writeInt(-1).writeByte(0).writeByteBytes(answer).writeInt(++g.moveIndex));
        }
    }

    private static byte[] caroAnswer(Game g, int x, int y) {
        g.cells.add(Integer.valueOf(y * 15 + x));
        int cell = -1;
        for (int d = 1; d <= 14 && cell < 0; d++) {
            int start = TableHandlers.RANDOM.nextInt(8);
            for (int k = 0; k < 8 && cell < 0; k++) {
                int dir = (start + k) % 8;
                int cx = x + d * ((dir == 0 || dir == 4 || dir == 5) ? 1 : (dir == 1 || dir == 6 || dir == 7) ? -1 : 0);
                int cy = y + d * ((dir == 2 || dir == 4 || dir == 6) ? 1 : (dir == 3 || dir == 5 || dir == 7) ? -1 : 0);
                if (cx >= 0 && cx < 15 && cy >= 0 && cy < 15 && !g.cells.contains(Integer.valueOf(cy * 15 + cx))) {
                    cell = cy * 15 + cx;
                }
            }
        }
        for (int i = 0; i < 225 && cell < 0; i++) {
            if (!g.cells.contains(Integer.valueOf(i))) {
                cell = i;
            }
        }
        if (cell < 0) {
            return null;
        }
        g.cells.add(Integer.valueOf(cell));
        return new byte[] {(byte) (cell % 15), (byte) (cell / 15)};
    }

    /** Cờ tướng: the player's {from, to} in his view (the mirror of the computer's), the answer in the computer's. */
    private static byte[] xiangqiAnswer(Game g, byte[] data) {
        g.xiangqi.applyMove(PositionUtil.mirror(data[0] & 0xFF), PositionUtil.mirror(data[1] & 0xFF));
        g.cells.add(Integer.valueOf(0));
        for (int i = 0; i < 32; i++) {
            Piece piece = g.xiangqi.pieces[i];
            int from = piece.getIndex();
            int[] targets = piece.getValidMoves(g.xiangqi);
            for (int k = 0; !piece.captured && k < targets.length && targets[k] != -1; k++) {
                if (g.xiangqi.tryMove(from, targets[k])) {
                    g.cells.add(Integer.valueOf(0));
                    return new byte[] {(byte) from, (byte) targets[k]};
                }
            }
        }
        return null;
    }

    /**
     * Cờ vua: the player's move as the client sends it {from, to, promotion, flags, symbol}, the answer the
     * same. The client's Move class is its package's own, so it is reached by reflection.
     */
    private static byte[] chessAnswer(Game g, byte[] data) {
        try {
            Class<?> type = Class.forName("vn.com.garvador.bigone.kingchess.Move");
            java.lang.reflect.Constructor<?> fromBytes = type.getConstructor(byte[].class);
            fromBytes.setAccessible(true);
            java.lang.reflect.Method make = Position.class.getMethod("makeMove", type);
            make.invoke(g.chess, fromBytes.newInstance((Object) data));
            g.cells.add(Integer.valueOf(0));
            for (Object move : g.chess.getMoves()) {
                if (((Boolean) make.invoke(g.chess, move)).booleanValue()) {
                    g.cells.add(Integer.valueOf(0));
                    byte[] answer = new byte[5];
                    String[] fields = {"from", "to", "promotion", "flags", "symbol"};
                    for (int k = 0; k < 5; k++) {
                        java.lang.reflect.Field field = type.getDeclaredField(fields[k]);
                        field.setAccessible(true);
                        Object value = field.get(move);
                        answer[k] = (byte) (value instanceof Character ? ((Character) value).charValue() : ((Integer) value).intValue());
                    }
                    return answer;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 56 (empty): leaves the game against the computer, back to the room (4149) or the lobby (4123). */
    static void leaveComputer(ClientConnection c, Packet p) {
        Room room = c.account.room;
        c.world.solo.remove(c.account);
        if (room == null) {
            c.reply(p, new Message(4123));
            return;
        }
        c.replyPart(p, LobbyHandlers.users(room.members, 0, c.server));
        c.replyPart(p, LobbyHandlers.tables(room));
        c.reply(p, LobbyHandlers.roomEntered(room));
    }

    // ---- lists

    /** Accounts by coins, richest first; online ones only unless all. */
    static List<Account> ranking(World world, boolean all) {
        List<Account> list = all ? world.accounts() : world.online();
        Collections.sort(list, new Comparator<Account>() {
            public int compare(Account a, Account b) {
                return a.coins != b.coins ? (b.coins > a.coins ? 1 : -1) : a.userId - b.userId;
            }
        });
        return list;
    }

    /** 45 (byte gameId, int page, byte all): top players, 4104. */
    static void topPlayers(ClientConnection c, Packet p) throws IOException {
        p.readByte();
        int page = p.readInt();
        c.reply(p, LobbyHandlers.users(ranking(c.world, p.readByte() == 1), Math.max(page, 0), c.server));
    }

    /** 21 (int page, byte all, short category) and 22 (int page, byte all): ranking pages, 4104. */
    static void rankPage(ClientConnection c, Packet p) throws IOException {
        int page = p.readInt();
        c.reply(p, LobbyHandlers.users(ranking(c.world, p.readByte() == 1), Math.max(page, 0), c.server));
    }

    /** 54 (empty): the richest (4104), then the ranking categories, one per game (4163: short n x {short id, UTF title}). */
    static void rankings(ClientConnection c, Packet p) {
        c.replyPart(p, LobbyHandlers.users(ranking(c.world, false), 0, c.server));
        Message m = new Message(4163).writeShort(World.GAME_COUNT);
        for (int game = 1; game <= World.GAME_COUNT; game++) {
            m.writeShort(game).writeUTF("Cao th\u1ee7 " + NAMES[game]);
        }
        c.reply(p, m);
    }

    /** 92 (byte kind, int userId): where that user stands among all players, as a plain popup text (4097). */
    static void whereAmI(ClientConnection c, Packet p) throws IOException {
        p.readByte();
        Account a = c.world.findById(p.readInt());
        List<Account> list = ranking(c.world, true);
        int place = list.indexOf(a == null ? c.account : a) + 1;
        c.error(p, "B\u1ea1n \u0111ang x\u1ebfp th\u1ee9 " + place + "/" + list.size());
    }

    /** 46 (byte gameId): the guide, 4138 (UTF how to play, UTF how money moves). */
    static void guide(ClientConnection c, Packet p) throws IOException {
        int gameId = p.readByte();
        String name = gameId >= 1 && gameId <= World.GAME_COUNT ? NAMES[gameId] : "";
        c.reply(p, new Message(4138).writeUTF(name + ": v\u00e0o b\u00e0n v\u00e0 b\u1ea5m s\u1eb5n s\u00e0ng; v\u00e1n b\u1eaft \u0111\u1ea7u "
                + "khi m\u1ecdi ng\u01b0\u1eddi ng\u1ed3i \u1edf b\u00e0n \u0111\u00e3 s\u1eb5n s\u00e0ng. \u0110i theo l\u01b0\u1ee3t, h\u1ebft gi\u1edd l\u00e0 m\u1ea5t l\u01b0\u1ee3t.")
                .writeUTF("Ng\u01b0\u1eddi thua tr\u1ea3 ti\u1ec1n c\u01b0\u1ee3c c\u1ee7a b\u00e0n cho ng\u01b0\u1eddi th\u1eafng; "
                + "h\u00f2a kh\u00f4ng m\u1ea5t ti\u1ec1n. R\u1eddi b\u00e0n gi\u1eefa v\u00e1n l\u00e0 thua."));
    }

    /**
     * 28 (UTF nick, byte sex 0 any / 1 / 2, byte age from, byte age to, int min coins, byte min
     * rank - 1, byte online only): players whose nick contains the text, 4104.
     */
    static void search(ClientConnection c, Packet p) throws IOException {
        String nick = p.readUTF().trim().toLowerCase();
        int sex = p.readByte();
        p.readByte();
        p.readByte();
        int minCoins = p.readInt();
        int minRank = p.readByte() + 1;
        boolean online = p.readByte() == 1;
        List<Account> list = ranking(c.world, !online);
        for (int i = list.size() - 1; i >= 0; i--) {
            Account a = list.get(i);
            if (a.nick.toLowerCase().indexOf(nick) < 0 || (sex > 0 && a.gender != sex - 1) || a.coins < minCoins
                    || a.rank < minRank) {
                list.remove(i);
            }
        }
        c.reply(p, LobbyHandlers.users(list, 0, c.server));
    }
}
