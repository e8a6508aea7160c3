/*
 * Tests the board and dice games. Most tests seat the phone at a table the raw client dicetwo
 * creates, send the client's moves as message 34, and read what the client gets back: 4131 for
 * each move and 4130 for the result. The other tests build a board with
 * GameBoardScreen.createScreen and check its rules by calling private members through reflection.
 * sit creates and joins the table and waits for the deal (phase 1). move and shot trade moves,
 * ended waits for phase 2, coins reads the result, and leave takes both back to the room lobby.
 * Tests run in name order, and each table test must end off the table so the next sit can walk
 * from wherever the phone is.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.battleship.BattleShipBoardScreen;
import vn.com.garvador.bigone.battleship.Ship;
import vn.com.garvador.bigone.baucua.BauCuaBoardScreen;
import vn.com.garvador.bigone.cangua.CaNguaBoardScreen;
import vn.com.garvador.bigone.chan.CardChanBoardScreen;
import vn.com.garvador.bigone.chan.Cell;

/** Board and dice games, the phone against a raw client at one table: chắn, cá ngựa, tàu chiến, bầu cua. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiceAndChanTest {
    /**
     * The dicetwo client. Its id is other.id, used by the bầu cua check.
     */
    static LobbyTest.Raw other;

    @BeforeClass
    public static void logIn() throws Exception {
        LobbyTest.startAndRegister(new File("target/phone-dice"), "diceone", "pass1");
        other = new LobbyTest.Raw("dicetwo", "pass2");
        AccountTest.logIn("diceone", "pass1");
        LobbyTest.screen(MainMenuScreen2.class);
    }

    @Test
    public void a_chanArrangesHandInMelds() throws Exception {
        // Game 12 is the chắn board. Each Cell is built from a card number, and row * 3 + col
        // gives that number back when the order is read.
        GameBoardScreen board = GameBoardScreen.createScreen(12);
        Vector hand = (Vector) LobbyTest.get(board, "handTiles");
        int[] tiles = {20, 11, 5, 9, 7, 5, 10, 6};
        for (int i = 0; i < tiles.length; i++) {
            hand.addElement(new Cell((byte) tiles[i]));
        }
        Method arrange = CardChanBoardScreen.class.getDeclaredMethod("arrangeHand");
        arrange.setAccessible(true);
        arrange.invoke(board);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < hand.size(); i++) {
            order.append(((Cell) hand.elementAt(i)).row * 3 + ((Cell) hand.elementAt(i)).col).append(' ');
        }
        // From 20, 11, 5, 9, 7, 5, 10, 6: the pair 5 5, the two 6 7, the three 9 10 11, and the
        // single 20. Each of the four counters below is 1.
        assertEquals("a pair, two of a row, three of a row, then the single", "5 5 6 7 9 10 11 20 ", order.toString());
        assertEquals(1, LobbyTest.get(board, "chowTriples"));
        assertEquals(1, LobbyTest.get(board, "pungTriples"));
        assertEquals(1, LobbyTest.get(board, "pairTriples"));
        assertEquals(1, LobbyTest.get(board, "singleCount"));
    }

    @Test
    public void a_chanDealShowsTheHandThenTheLeaverPays() throws Exception {
        CardChanBoardScreen board = sit(12, CardChanBoardScreen.class);
        // The dealing seat holds 20 cards and the other holds 19.
        int dealt = ((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0 ? 20 : 19;
        assertEquals("the dealt hand, arranged", dealt, ((Vector) LobbyTest.get(board, "handTiles")).size());
        // 3 (0) takes the other out of the table, answered by 4149. Leaving mid-game ends the
        // round, and the phone wins his 100.
        other.send(3, (short) 0);
        other.read(4149);
        ended(board);
        assertEquals("the leaver pays", 100, board.findSeat(GameApp.userInfo.id).score);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainScreen.class);
    }

    @Test
    public void a_chanPlaysEatDiscardDrawAndPassTillThePileEnds() throws Exception {
        final CardChanBoardScreen board = sit(12, CardChanBoardScreen.class);
        final Vector hand = (Vector) LobbyTest.get(board, "handTiles");
        // Reaches the other's game state on the table to read and set its deck and its next index.
        final Object game = LobbyTest.get(LobbyTest.get(ProfileExtraTest.find("dicetwo"), "table"), "game");
        if (((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0) {
            // The phone deals first: it lifts the card under the cursor and plays it (Đánh).
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
            assertEquals("the phone's discard", 1, shot().length);
            assertEquals(19, hand.size());
        }
        // A card the phone holds comes to it: the other's discard, or the card he draws (Nhận) and passes on (Dưới).
        Vector gone = (Vector) LobbyTest.get(board, "discardedTiles");
        // Searches from the end of the hand for a card not yet discarded. The loop stops at the
        // first one and relies on such a card existing.
        Cell held = null;
        for (int i = hand.size() - 1; held == null; i--) {
            held = (Cell) hand.elementAt(i);
            for (int k = 0; k < gone.size(); k++) {
                if (((Cell) gone.elementAt(k)).row == held.row && ((Cell) gone.elementAt(k)).col == held.col) {
                    held = null;
                    break;
                }
            }
        }
        int card = held.row * 3 + held.col;
        // If the phone dealt, the other draws: the card is written into the deck at next so that
        // draw (3) gives it, and 5 passes it on. Otherwise the other discards it (1).
        if (((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0) {
            ((byte[]) LobbyTest.get(game, "deck"))[((Integer) LobbyTest.get(game, "next")).intValue()] = (byte) card;
            move(3);
            assertEquals("the card drawn from the pile", card, shot()[0]);
            move(5);
        } else {
            move(1, card);
        }
        // Consumes the other's echo of his own move.
        shot();
        // The phone eats it (Ăn) with its own copy, into a pair, then plays a card (Đánh).
        label(board, "centerLabel", "Ăn");
        cursor(board, held);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // 4131 layout: user id, flags (2 for eat), data length, then the card.
        DataInputStream eat = other.read(4131);
        assertEquals(GameApp.userInfo.id, eat.readInt());
        assertEquals("Ăn", 2, eat.readByte());
        eat.readByte();
        assertEquals(card, eat.readByte());
        label(board, "centerLabel", "Đánh");
        assertEquals("the pair", 2, ((Vector) ((Vector) LobbyTest.get(board, "playerMelds")).elementAt(0)).size());
        Method canPlay = CardChanBoardScreen.class.getDeclaredMethod("canPlay", Cell.class);
        canPlay.setAccessible(true);
        // canPlay is private; right moves the cursor until it rests on a card the phone may play.
        while (!((Boolean) canPlay.invoke(board, hand.elementAt(((Integer) LobbyTest.get(board, "cursorIndex")).intValue()))).booleanValue()) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        DataInputStream played = other.read(4131);
        played.readInt();
        assertEquals("Đánh", 1, played.readByte());
        // The other draws and passes; the phone's turn: Nhận draws the pile's next card, Dưới passes it on.
        move(3);
        shot();
        move(5);
        shot();
        // next is read before the phone draws, so deck[next] is the card its draw must carry.
        final int next = ((Integer) LobbyTest.get(game, "next")).intValue();
        label(board, "rightLabel", "Nhận");
        Phone.press(Phone.SOFT_RIGHT);
        DataInputStream drawn = other.read(4131);
        assertEquals(GameApp.userInfo.id, drawn.readInt());
        assertEquals("Nhận", 3, drawn.readByte());
        assertEquals(1, drawn.readByte());
        assertEquals("the pile's next card", ((byte[]) LobbyTest.get(game, "deck"))[next], drawn.readByte());
        label(board, "rightLabel", "Dưới");
        Phone.press(Phone.SOFT_RIGHT);
        DataInputStream passed = other.read(4131);
        passed.readInt();
        assertEquals("Dưới", 5, passed.readByte());
        // The pile is used up: the next Nhận ends the round with no winner and no money moved.
        LobbyTest.set(game, "next", 100);
        move(3);
        ended(board);
        assertEquals(0, board.findSeat(GameApp.userInfo.id).score);
        leave();
    }

    /** Waits for the chắn board's soft key to show this label. */
    static void label(final Object board, final String key, final String text) throws Exception {
        // Polls the board's label field until it equals the text.
        LobbyTest.waitUntil(text, new LobbyTest.Check() { public boolean ok() throws Exception { return text.equals(LobbyTest.get(board, key)); } });
    }

    /** Moves the chắn hand's cursor (right arrow) to a card of this kind. */
    static void cursor(Object board, Cell card) throws Exception {
        Vector hand = (Vector) LobbyTest.get(board, "handTiles");
        // At most 25 rights, then the test fails.
        for (int i = 0; i < 25; i++) {
            Cell at = (Cell) hand.elementAt(((Integer) LobbyTest.get(board, "cursorIndex")).intValue());
            if (at.row == card.row && at.col == card.col) {
                return;
            }
            Phone.press(Phone.RIGHT);
        }
        throw new AssertionError("no such card in the hand");
    }

    @Test
    public void b_caNguaDiceMoveAndLeaver() throws Exception {
        final CaNguaBoardScreen board = sit(14, CaNguaBoardScreen.class);
        // If the other moves first, he passes (1), and the phone gets the three-byte data that
        // brings the next player's dice.
        if (((Integer) LobbyTest.get(board, "turnSeat")).intValue() != 0) {
            move(1);
            assertEquals("the pass brings the next player's dice", 3, shot().length);
        }
        // Waits until it is the phone's turn and its dice are pending.
        LobbyTest.waitUntil("the phone's dice", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0 && ((Boolean) LobbyTest.get(board, "turnPending")).booleanValue(); } });
        Vector targets = (Vector) LobbyTest.get(board, "moveTargets");
        // With no target the phone passes on its own. With one, fire moves to the first target.
        Object target = targets.isEmpty() ? null : targets.elementAt(0);
        if (target != null) {
            Phone.press(Phone.FIRE);
        }
        DataInputStream move = other.read(4131);
        assertEquals(GameApp.userInfo.id, move.readInt());
        // The move's flags are 2 for a move or 1 for a pass. For a move, the data's second byte is
        // the target cell.
        assertEquals("a move, or a pass when the dice give none", target != null ? 2 : 1, move.readByte());
        if (target != null) {
            move.readByte();
            assertEquals(target, Byte.valueOf(move.readByte()));
        }
        other.send(3, (short) 0);
        other.read(4149);
        ended(board);
        assertEquals("the leaver pays", 100, board.findSeat(GameApp.userInfo.id).score);
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainScreen.class);
    }

    @Test
    public void b_caNguaEndsWhenFourHorsesHoldTheHomeSlots() throws Exception {
        CaNguaBoardScreen board = sit(14, CaNguaBoardScreen.class);
        // The other puts a horse on each home slot from -4 to -1. The fourth ends the game, and
        // the phone loses its stake.
        for (int slot = -4; slot <= -1; slot++) {
            move(2, slot);
        }
        other.read(4130);
        ended(board);
        assertEquals("the phone pays the stake", -100, board.findSeat(GameApp.userInfo.id).score);
        leave();
    }

    @Test
    public void b_caNguaRulesMovesByDice() throws Exception {
        GameBoardScreen board = GameBoardScreen.createScreen(14);
        board.resetPlayers();
        // The second seat's byte 3 and the later seat's 2 are passed as they stand. The phone sits
        // at position 1 before startGame.
        PlayerSlot other = new PlayerSlot(7, "b", (byte) 0, (byte) 1, 0, 0, (byte) 3, false);
        board.addSeat(other);
        board.findSeat(GameApp.userInfo.id).position = 1;
        board.auxValue = 1;
        board.startGame();
        assertEquals("four horses in each stable", "[4, 4]", LobbyTest.get(board, "pieceCounts").toString());
        // Faces are 0..5: 0 and 5 are a one and a six. -100 is the stable.
        assertEquals("a one and a six enter at the start cell", "[0]", moves(board, 0, 5, -100));
        assertEquals("other dice leave the stable shut", "[]", moves(board, 1, 2, -100));
        byte[] track = (byte[]) LobbyTest.get(board, "trackCells");
        // In trackCells, 0 marks the phone's piece, 2 the other's, and -1 an empty cell.
        track[3] = 0;
        // Faces 1 and 2 are dice 2 and 3. From cell 3, 3 + 5 = 8.
        assertEquals("dice 2 and 3: five cells on", "[8]", moves(board, 1, 2, 3));
        // Faces 1 and 1 are a double 2: 3 + 4 = 7, and moving by one die alone gives 3 + 2 = 5.
        assertEquals("a double also moves by one die", "[7, 5]", moves(board, 1, 1, 3));
        // Cell 6 lies between 3 and 8, so a piece there blocks the move.
        track[6] = 2;
        assertEquals("a piece in the way blocks", "[]", moves(board, 1, 2, 3));
        track[6] = -1;
        track[8] = 2;
        assertEquals("landing on another's piece captures", "[8]", moves(board, 1, 2, 3));
        track[8] = 0;
        assertEquals("but not on one's own", "[]", moves(board, 1, 2, 3));
        // A seat added mid-game with no data and then removed must leave the piece counts as they
        // were.
        board.addSeatWithData(new PlayerSlot(8, "c", (byte) 0, (byte) 1, 0, 0, (byte) 2, false), new byte[0]);
        board.removeSeatById(8, GameApp.userInfo.id, new byte[4]);
        assertEquals("a seat that joined mid-game leaves with its stable", "[4, 4]", LobbyTest.get(board, "pieceCounts").toString());
    }

    @Test
    public void c_battleShipPlaceShootAndSink() throws Exception {
        final BattleShipBoardScreen board = sit(15, BattleShipBoardScreen.class);
        // Fire places the phone's fleet. The other then sends its own placement (flags 1), and the
        // phone's 20-byte fleet comes back.
        Phone.press(Phone.FIRE);
        move(1, 0, 0, 0, 3, 0, 2, 0, 2, 0, 4, 0, 1, 0, 6, 0, 1, 0, 8, 0, 0);
        assertEquals("the fleet back once both are placed", 20, shot().length);
        Ship[] ships = (Ship[]) LobbyTest.get(board, "ships");
        boolean[] mine = new boolean[100];
        for (int i = 0; i < 5; i++) {
            // Each ship covers length + 2 cells. Cell index = column * 10 + row, stepping by 1
            // across or by 10 down; for example a horizontal ship at column 1, row 4 with length 1
            // covers 14, 15 and 16.
            for (int k = 0; k < ships[i].length + 2; k++) {
                mine[ships[i].horizontal ? ships[i].column * 10 + ships[i].row + k : (ships[i].column + k) * 10 + ships[i].row] = true;
            }
        }
        // Kept in an array so the Check below can read it as it grows. It starts at the first cell
        // with no ship of the phone's.
        final int[] miss = {0};
        while (mine[miss[0]]) {
            miss[0]++;
        }
        // The other shoots at (row, column) with move 2, and the third data byte of the echo is 0
        // for a miss.
        move(2, miss[0] / 10, miss[0] % 10);
        assertEquals(0, shot()[2]);
        // the other's miss reached the phone, played out, and the phone is to shoot
        LobbyTest.Check phonesTurn = new LobbyTest.Check() { public boolean ok() throws Exception {
            // The phone may shoot once the other's miss is marked on its grid, no action is
            // pending and turnSeat is 0.
            return ((byte[][]) LobbyTest.get(board, "myGrid"))[miss[0] / 10][miss[0] % 10] != 0
                    && !((Boolean) LobbyTest.get(board, "actionPending")).booleanValue() && ((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0; } };
        LobbyTest.waitUntil("the phone's turn", phonesTurn);
        // Down then fire shoots at (0, 1).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        byte[] phoneShot = shot();
        assertEquals("the phone's shot at (0, 1) misses", "[0, 1, 0]", Arrays.toString(Arrays.copyOf(phoneShot, 3)));
        // The other misses at once, while the phone's shot still plays; the cell the phone shot is refused after.
        do {
            miss[0]++;
        } while (mine[miss[0]]);
        move(2, miss[0] / 10, miss[0] % 10);
        shot();
        LobbyTest.waitUntil("the phone's turn again", phonesTurn);
        // Fire on the cell already shot sets no pending action.
        Phone.press(Phone.FIRE);
        assertEquals("no second shot at (0, 1)", Boolean.FALSE, LobbyTest.get(board, "actionPending"));
        // The other hits every cell of the phone's fleet. The last hit ends the game with the
        // phone losing.
        for (int cell = 0; cell < 100; cell++) {
            if (mine[cell]) {
                move(2, cell / 10, cell % 10);
                assertEquals("a hit", 1, shot()[2]);
            }
        }
        int coins = coins(other.read(4130));
        ended(board);
        assertEquals(-100, board.findSeat(GameApp.userInfo.id).score);
        assertEquals(coins + "$", board.findSeat(GameApp.userInfo.id).balanceText);
        // phase2 is 3 while the results view shows.
        assertEquals("the results view", 3, LobbyTest.get(board, "phase2"));
        leave();
    }

    @Test
    public void c_battleShipRandomFleetFitsApart() throws Exception {
        GameBoardScreen board = GameBoardScreen.createScreen(15);
        // resetTurnTimer lays out a random fleet. Fifty rounds check each ship cell inside the 10
        // by 10 grid with no two ships sharing a cell.
        Method place = BattleShipBoardScreen.class.getDeclaredMethod("resetTurnTimer");
        place.setAccessible(true);
        for (int round = 0; round < 50; round++) {
            place.invoke(board);
            Ship[] ships = (Ship[]) LobbyTest.get(board, "ships");
            boolean[] taken = new boolean[100];
            String lengths = "";
            for (int i = 0; i < 5; i++) {
                lengths += ships[i].length;
                for (int k = 0; k < ships[i].length + 2; k++) {
                    int x = ships[i].column + (ships[i].horizontal ? 0 : k);
                    int y = ships[i].row + (ships[i].horizontal ? k : 0);
                    assertTrue("inside the grid, apart", x >= 0 && x < 10 && y >= 0 && y < 10 && !taken[x * 10 + y]);
                    taken[x * 10 + y] = true;
                }
            }
            // Lengths are stored two below the cell counts: 3, 2, 1, 1 and 0 for 5, 4, 3, 3 and 2
            // cells.
            assertEquals("ships of 5, 4, 3, 3 and 2 cells", "32110", lengths);
        }
    }

    @Test
    public void d_bauCuaBetRollAndSettle() throws Exception {
        BauCuaBoardScreen board = sit(16, BauCuaBoardScreen.class);
        // Fire bets on the first symbol. The other gets flags 1, a length, and symbol 0.
        Phone.press(Phone.FIRE);
        DataInputStream bet = other.read(4131);
        assertEquals(GameApp.userInfo.id, bet.readInt());
        assertEquals(1, bet.readByte());
        bet.readByte();
        assertEquals("the bet on the first symbol", 0, bet.readByte());
        // The other (the host) bets on the second symbol; each is settled by the roll and his own bets.
        move(1, 1);
        shot();
        // The roll may take long, so the read waits up to 30 s and goes back to 5 s after.
        other.socket.setSoTimeout(30000);
        DataInputStream roll = other.read(4131);
        // Skips the user id, flags and length, then reads the three dice.
        roll.skipBytes(6);
        int[] dice = {roll.readByte(), roll.readByte(), roll.readByte()};
        int coins = coins(other.read(4130));
        other.socket.setSoTimeout(5000);
        ended(board);
        PlayerSlot me = board.findSeat(GameApp.userInfo.id);
        for (int symbol = 0; symbol < 2; symbol++) {
            // A bet loses 100 when its symbol is missing, or wins 100 for each die showing it. For
            // example, dice 1, 1, 4 give -100 on symbol 0 and 200 on symbol 1.
            int hits = (dice[0] == symbol ? 1 : 0) + (dice[1] == symbol ? 1 : 0) + (dice[2] == symbol ? 1 : 0);
            assertEquals("the bet on symbol " + symbol, hits == 0 ? -100 : 100 * hits, board.findSeat(symbol == 0 ? me.id : other.id).score);
        }
        assertEquals(coins + "$", me.balanceText);
        leave();
    }

    // ---- helpers

    /** Cá ngựa: the phone's targets from a cell with these dice faces (0..5), by the table's own buildMoves. */
    static String moves(GameBoardScreen board, int dice1, int dice2, int cell) throws Exception {
        // Sets the private dice fields, then calls buildMoves(0, cell) and returns its list as
        // text.
        Field one = CaNguaBoardScreen.class.getDeclaredField("dice1");
        Field two = CaNguaBoardScreen.class.getDeclaredField("dice2");
        one.setAccessible(true);
        two.setAccessible(true);
        one.setInt(board, dice1);
        two.setInt(board, dice2);
        Method build = CaNguaBoardScreen.class.getDeclaredMethod("buildMoves", int.class, int.class);
        build.setAccessible(true);
        return build.invoke(board, 0, cell).toString();
    }

    /** The other's move: 34 (byte flags, bytes(b) data, int last move index). */
    static void move(int flags, int... data) throws Exception {
        // For example, move(2, 3, 4) sends (byte) 2, (byte) 2, (byte) 3, (byte) 4, int 0: flags,
        // count, data, then the index.
        Object[] fields = new Object[data.length + 3];
        fields[0] = (byte) flags;
        fields[1] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            fields[i + 2] = (byte) data[i];
        }
        // An Integer, so it is sent as the int last move index.
        fields[data.length + 2] = 0;
        other.send(34, fields);
    }

    /** The data of the next 4131 the other gets (int userId, byte flags, bytes(b) data, int index). */
    static byte[] shot() throws Exception {
        DataInputStream move = other.read(4131);
        // Skips the int user id and the byte flags. The next byte is the data length.
        move.skipBytes(5);
        byte[] data = new byte[move.readByte()];
        move.readFully(data);
        return data;
    }

    /** After the result: both leave the table, the phone by its right soft key, back to the room lobby. */
    static void leave() throws Exception {
        // The phone leaves by its right soft key, and the other by 3 (0), answered by 4149.
        Phone.press(Phone.SOFT_RIGHT);
        LobbyTest.screen(MainScreen.class);
        other.send(3, (short) 0);
        other.read(4149);
    }

    /** The phone's coins in a 4130 (byte kind, bytes(s) result, short n, n x {int userId, int coins, int won, byte, bytes(s)}). */
    static int coins(DataInputStream end) throws Exception {
        // Skips the kind and the result string, then the 2 bytes of n.
        end.skipBytes(1);
        end.skipBytes(end.readShort() + 2);
        // Each row that is not the phone's has its coins, won and byte (9 bytes) and its string
        // skipped.
        while (end.readInt() != GameApp.userInfo.id) {
            end.skipBytes(9);
            end.skipBytes(end.readShort());
        }
        return end.readInt();
    }

    /** Waits for the table to show the result (4130). */
    static void ended(final Object board) throws Exception {
        // Up to 15 s: a cá ngựa board shows the result once its last horse has run to its cell.
        LobbyTest.waitUntil("the result", 15000, new LobbyTest.Check() { public boolean ok() throws Exception {
            // Phase 2 is the result shown.
            return ((Integer) LobbyTest.get(board, "phase")).intValue() == 2; } });
    }

    /** The other creates a table of the game's first room; the phone goes there from the main menu, quick-joins and both are ready. */
    static <T> T sit(int game, Class<T> type) throws Exception {
        // 3 with game * 100 + 1 enters the game's first room; for example, game 12 gives 1201. 16
        // then creates the table, answered by 4128.
        other.send(3, (short) (game * 100 + 1));
        other.read(4149);
        other.send(16, 100, "", (byte) 2);
        other.read(4128);
        // The right soft key backs out until the main menu, whose entry 0 opens the games screen.
        while (!(GameApp.currentScreen instanceof GamesScreen)) {
            if (GameApp.currentScreen instanceof MainMenuScreen2) {
                while (((unnamed.ListBox) LobbyTest.get(GameApp.currentScreen, "menuList")).getSelectedIndex() != 0) {
                    Phone.press(Phone.LEFT);
                }
                Phone.press(Phone.FIRE);
            } else {
                Phone.press(Phone.SOFT_RIGHT);
            }
            LobbyTest.screen(BaseScreen.class);
        }
        unnamed.ListBox grid = (unnamed.ListBox) LobbyTest.get(GameApp.currentScreen, "gameList");
        // The games grid lists game n at index n - 1.
        while (grid.getSelectedIndex() != game - 1) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainMenuScreen.class);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(RoomScreen.class);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainScreen.class);
        // Lobby menu item 4 quick-joins the other's table, and the right soft key makes the phone
        // ready. 13 readies the other.
        LobbyTest.menuItem(4);
        T board = LobbyTest.screen(type);
        Phone.press(Phone.SOFT_RIGHT);
        other.send(13);
        other.read(4151);
        final Object screen = board;
        LobbyTest.waitUntil("the deal", new LobbyTest.Check() { public boolean ok() throws Exception {
            return ((Integer) LobbyTest.get(screen, "phase")).intValue() == 1; } });
        // Waits for the deal and then lets the dealt hand settle before returning.
        Thread.sleep(300);
        return board;
    }
}
