package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MenuList;
import vn.com.garvador.bigone.caro.CaroBoardScreen;
import vn.com.garvador.bigone.cchess.Board;
import vn.com.garvador.bigone.cchess.CChessBoardScreen;
import vn.com.garvador.bigone.kingchess.KChessBoardScreen;

/** Caro, cờ tướng and cờ vua: two players at a table, the phone and a raw client (a new user per game). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardGamesTest {
    /**
     * The raw client at the other seat. sitAndStart replaces it for each game and closes the
     * previous one's socket.
     */
    static LobbyTest.Raw other;

    @BeforeClass
    public static void logIn() throws Exception {
        LobbyTest.startAndRegister(new File("target/phone-boards"), "boardone", "pass1");
        AccountTest.logIn("boardone", "pass1");
        LobbyTest.screen(MainMenuScreen2.class);
        ProfileShopTest.open(0);
        LobbyTest.screen(GamesScreen.class);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainMenuScreen.class);
    }

    @Test
    public void a_caroFiveInARowWins() throws Exception {
        GameBoardScreen board = sitAndStart(1, CaroBoardScreen.class);
        int me = GameApp.userInfo.id;
        // The other moves first along row 0 (its fifth stone elsewhere); the phone answers below each stone.
        int[][] theirs = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 2}};
        for (int i = 0; i < 5; i++) {
            other.send(34, (byte) 0, (byte) 2, (byte) theirs[i][0], (byte) theirs[i][1], 0);
            readMove(otherId);
            waitTurn(board);
            // The cursor walks to the other's stone after the turn changes; the phone's key waits for it.
            final int[] stone = theirs[i];
            LobbyTest.waitUntil("the cursor on the other's stone", new LobbyTest.Check() { public boolean ok() throws Exception {
                return ((Integer) LobbyTest.get(board, "lastMoveX")).intValue() == stone[0]
                    && ((Integer) LobbyTest.get(board, "lastMoveY")).intValue() == stone[1]; } });
            // The phone plays row 1. The fifth key goes up from the other's stone at (4,2) to
            // (4,1), completing x 0 to 4.
            Phone.press(i < 4 ? Phone.DOWN : Phone.UP);
            Phone.press(Phone.FIRE);
            DataInputStream move = readMove(me);
            // The first byte differs only on the winning move: 4 instead of 0.
            assertEquals(i < 4 ? 0 : 4, move.readByte());
            assertEquals(2, move.readByte());
            assertEquals(i, move.readByte());
            assertEquals(1, move.readByte());
        }
        assertResult(board, me, 1);
    }

    @Test
    public void b_xiangqiRefusesIllegalShowsCheckTakesBackAndDraws() throws Exception {
        CChessBoardScreen board = sitAndStart(2, CChessBoardScreen.class);
        Board pieces = (Board) LobbyTest.get(board, "board");
        int me = GameApp.userInfo.id;
        // Each side's moves in its own view (own pieces at the bottom). The phone's left chariot is blocked by its
        // soldier, then goes up one, right three, and takes the advisor beside the general: check.
        int[][] keys = {{Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN},
            {Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT}, {Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.UP,
            Phone.UP, Phone.UP, Phone.UP, Phone.UP}};
        // From-square, to-square and first byte of each of the phone's moves. Only the capture
        // that gives check has 2.
        int[][] mine = {{0x90, 0x80, 0}, {0x80, 0x83, 0}, {0x83, 0x03, 2}};
        for (int i = 0; i < 3; i++) {
            // The other's piece shuffles between 0x90 and 0x80 so the phone's moves are the only
            // change.
            other.send(34, (byte) 0, (byte) 2, (byte) (i % 2 == 0 ? 0x90 : 0x80), (byte) (i % 2 == 0 ? 0x80 : 0x90), 0);
            readMove(otherId);
            waitTurn(board);
            press(keys[i]);
            // The FIRE that completes the move. The earlier FIRE in keys[0] is refused and moves
            // nothing.
            Phone.press(Phone.FIRE);
            DataInputStream move = readMove(me);
            assertEquals(mine[i][2], move.readByte());
            assertEquals(2, move.readByte());
            assertEquals(mine[i][0], move.readUnsignedByte());
            assertEquals(mine[i][1], move.readUnsignedByte());
        }
        // The phone asks to take its move back; the other agrees and the advisor stands again.
        menu(board, 5);
        // The take-back request reaches the other with the asker's id.
        assertEquals(me, other.read(4152).readInt());
        other.send(44, (byte) 1);
        waitTurn(board);
        assertEquals(0, pieces.pieceAt(3, 0).getColor());
        assertEquals(1, pieces.pieceAt(3, 8).getColor());
        // The phone offers a draw from its menu; the other accepts it.
        menu(board, 7);
        DataInputStream offer = other.read(4133);
        assertEquals(me, offer.readInt());
        assertEquals(2, offer.readByte());
        other.send(39, (byte) 2);
        assertResult(board, me, 0);
    }

    @Test
    public void c_chessRefusesIllegalAndMates() throws Exception {
        KChessBoardScreen board = sitAndStart(3, KChessBoardScreen.class);
        int me = GameApp.userInfo.id;
        // White (the other) f2-f3 and g2-g4; the phone, black and seeing its pieces at the bottom, tries e7-e4,
        // plays e7-e5, then Qd8-h4 mate.
        int[][] theirs = {{53, 45, 16}, {54, 38, 24}};
        int[][] keys = {{Phone.FIRE, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE,
            Phone.UP, Phone.UP}, {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.UP, Phone.UP,
            Phone.UP, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT}};
        // Squares count from a8 = 0 along each rank: f2 = 6·8+5 = 53, e7 = 12, e5 = 3·8+4 = 28, d8
        // = 3, h4 = 4·8+7 = 39.
        int[][] mine = {{12, 28, 0}, {3, 39, 6}};
        for (int i = 0; i < 2; i++) {
            other.send(34, (byte) 0, (byte) 5, (byte) theirs[i][0], (byte) theirs[i][1], (byte) 0, (byte) theirs[i][2], (byte) 0, 0);
            readMove(otherId);
            waitTurn(board);
            press(keys[i]);
            Phone.press(Phone.FIRE);
            DataInputStream move = readMove(me);
            assertEquals(mine[i][2], move.readByte());
            assertEquals(5, move.readByte());
            assertEquals(mine[i][0], move.readByte());
            assertEquals(mine[i][1], move.readByte());
        }
        assertResult(board, me, 1);
    }

    // ---- helpers

    static void press(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
    }

    /** Opens the board's Menu and picks the item with this id. */
    static void menu(GameBoardScreen board, int id) throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        MenuList list = (MenuList) LobbyTest.get(board, "menu");
        for (int i = 0; i < 12 && list.getSelectedId() != id; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    static int otherId;

    /** The other opens a table in the room of the game; the phone joins it, both say ready, the game starts. */
    static <T extends GameBoardScreen> T sitAndStart(int game, Class<T> type) throws Exception {
        // Coming from a finished board: wait 2.5 s before the right soft key leaves to the lobby.
        if (GameApp.currentScreen instanceof GameBoardScreen) {
            Thread.sleep(2500);
            Phone.press(Phone.SOFT_RIGHT);
            LobbyTest.screen(MainScreen.class);
        }
        Phone.press(GameApp.currentScreen instanceof MainScreen ? Phone.SOFT_RIGHT : Phone.FIRE);
        LobbyTest.screen(RoomScreen.class);
        // Each RIGHT moves the room selection one game along, with 300 ms to settle.
        while (GameApp.selectedIndex != game) {
            Phone.press(Phone.RIGHT);
            Thread.sleep(300);
        }
        LobbyTest.screen(RoomScreen.class);
        if (other != null) {
            other.socket.close();
        }
        other = new LobbyTest.Raw("boardgame" + game, "pass2");
        // The room id is game·100+1; for example, game 2 gives 201.
        other.send(3, (short) (game * 100 + 1));
        other.read(4149);
        // The stake of 100 here is the amount assertResult expects to move.
        other.send(16, 100, "", (byte) 2);
        other.read(4128);
        Phone.press(Phone.FIRE);
        LobbyTest.screen(MainScreen.class);
        LobbyTest.menuItem(4);
        T board = LobbyTest.screen(type);
        // Both sides say ready: the other (13), then the phone's right soft key.
        other.send(13);
        Phone.press(Phone.SOFT_RIGHT);
        DataInputStream deal = other.read(4151);
        otherId = deal.readInt();
        // The deal goes to the host, which moves first, so the phone always plays second.
        assertTrue("the table's host moves first", otherId != GameApp.userInfo.id);
        return board;
    }

    /** Reads the next move relayed to the other (4131) and checks its mover; returns the rest. */
    static DataInputStream readMove(int mover) throws Exception {
        DataInputStream move = other.read(4131);
        assertEquals(mover, move.readInt());
        return move;
    }

    static void waitTurn(final GameBoardScreen board) throws Exception {
        LobbyTest.waitUntil("the phone's turn", new LobbyTest.Check() { public boolean ok() throws Exception {
            // Seat 0 is the phone's. actionPending must clear so no key is sent while a request is
            // outstanding.
            return ((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0 && !((Boolean) LobbyTest.get(board, "actionPending")); } });
    }

    /** Both see the end (4130): the phone's outcome (1 won, 2 lost, 0 draw), the stake moved, and on each seat its word. */
    static void assertResult(final GameBoardScreen board, int me, int outcome) throws Exception {
        DataInputStream end = other.read(4130);
        // Skips the header fields up to the seat count.
        end.readByte();
        end.skipBytes(end.readShort());
        assertEquals(2, end.readShort());
        // For example, outcome 2 gives won -1: -100 for the phone and +100 for the other.
        int won = outcome == 0 ? 0 : outcome == 1 ? 1 : -1;
        final PlayerSlot[] seats = new PlayerSlot[2];
        for (int i = 0; i < 2; i++) {
            int id = end.readInt();
            end.readInt();
            assertEquals((id == me ? won : -won) * 100, end.readInt());
            end.readByte();
            end.skipBytes(end.readShort());
            seats[id == me ? 0 : 1] = board.findSeat(id);
        }
        LobbyTest.waitUntil("the phone shows the end", new LobbyTest.Check() { public boolean ok() throws Exception {
            // A '$' in both panels shows the end's text has arrived.
            return ((Integer) LobbyTest.get(board, "phase")).intValue() == 2
                && seats[0].panel.getText().indexOf('$') >= 0 && seats[1].panel.getText().indexOf('$') >= 0; } });
        // A draw shows neither word.
        String[] words = won == 0 ? new String[] {"", ""} : won > 0 ? new String[] {"Th\u1eafng", "Thua"} : new String[] {"Thua", "Th\u1eafng"};
        for (int i = 0; i < 2; i++) {
            String text = seats[i].panel.getText();
            assertEquals(text, words[i], text.indexOf("Th\u1eafng") >= 0 ? "Th\u1eafng" : text.indexOf("Thua") >= 0 ? "Thua" : "");
        }
    }
}
