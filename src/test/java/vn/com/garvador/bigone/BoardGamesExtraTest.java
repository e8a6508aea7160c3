/*
 * Plays caro, cờ tướng and cờ vua against the computer from the games grid, and plays cờ vua at a
 * table against a raw client. The tests run in name order. The class setup registers and logs in,
 * then opens the games grid that vsComputer starts from. The computer games check the computer's
 * answer arrives, then leave to the lobby. The table test reuses BoardGamesTest's seat and move
 * helpers. The last test loads chess positions into a board by reflection and calls its private
 * game-over check directly.
 */
package vn.com.garvador.bigone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.caro.CaroBoardScreen;
import vn.com.garvador.bigone.cchess.CChessBoardScreen;
import vn.com.garvador.bigone.kingchess.KChessBoardScreen;

/** Caro, cờ tướng and cờ vua against the computer (36 → 4132), and cờ vua at a table: resignation, a draw offer accepted, drawn endings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardGamesExtraTest {

    @BeforeClass
    public static void logIn() throws Exception {
        // Registers boardextra on a fresh phone directory, logs in, and opens the games grid (item
        // 0 of the main menu).
        LobbyTest.startAndRegister(new File("target/phone-boards-extra"), "boardextra", "pass1");
        AccountTest.logIn("boardextra", "pass1");
        LobbyTest.screen(MainMenuScreen2.class);
        ProfileShopTest.open(0);
        LobbyTest.screen(GamesScreen.class);
    }

    @Test
    public void a_caroAgainstComputerAnswersThenNewGameAndLeave() throws Exception {
        final CaroBoardScreen board = vsComputer(1, CaroBoardScreen.class);
        // The board's stone holder. Its stoneCount shows how many stones are on the board.
        final Object stones = LobbyTest.get(board, "board");
        Phone.press(Phone.FIRE);
        LobbyTest.waitUntil("the phone's stone and the computer's answer", new LobbyTest.Check() { public boolean ok() throws Exception {
            // A single FIRE must give two stones: the phone's own and the computer's reply.
            return ((Integer) LobbyTest.get(stones, "stoneCount")).intValue() == 2; } });
        BoardGamesTest.waitTurn(board);
        // Item 6 ends the game, and DiceAndChanTest.ended waits until the board shows the end.
        BoardGamesTest.menu(board, 6);
        DiceAndChanTest.ended(board);
        // Waits 2.5 s before the left soft key, the same pause the table test takes before
        // bringing its table back.
        Thread.sleep(2500);
        Phone.press(Phone.SOFT_LEFT);
        LobbyTest.waitUntil("a new game", new LobbyTest.Check() { public boolean ok() throws Exception {
            // A new game means phase 1 with an empty board.
            return ((Integer) LobbyTest.get(board, "phase")).intValue() == 1 && ((Integer) LobbyTest.get(stones, "stoneCount")).intValue() == 0; } });
        LobbyTest.screen(CaroBoardScreen.class);
        leave(board);
    }

    @Test
    public void b_xiangqiAndChessAgainstComputerMoveTheComputerAnswersAndLeave() throws Exception {
        Class<?>[] types = {CChessBoardScreen.class, KChessBoardScreen.class};
        // Runs once for cờ tướng (game 2) and once for cờ vua (game 3), each through the same
        // keys.
        for (int i = 0; i < 2; i++) {
            final GameBoardScreen board = (GameBoardScreen) vsComputer(2 + i, types[i]);
            // the piece under the cursor two rows up; the move is echoed (index 1) and the computer answers (index 2)
            BoardGamesTest.press(new int[] {Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE});
            LobbyTest.waitUntil("the computer's answer", new LobbyTest.Check() { public boolean ok() throws Exception {
                // lastSeat 2 means the computer moved last. turnSeat 0 means the phone is to move
                // again.
                return ((Integer) LobbyTest.get(board, "lastSeat")).intValue() == 2 && ((Integer) LobbyTest.get(board, "turnSeat")).intValue() == 0; } });
            leave(board);
        }
    }

    @Test
    public void c_chessResignsThenAcceptsTheOthersDrawOffer() throws Exception {
        // Game 3 is cờ vua. The raw client opens the table and moves first.
        KChessBoardScreen board = BoardGamesTest.sitAndStart(3, KChessBoardScreen.class);
        for (int game = 0; game < 2; game++) {
            if (game == 1) {
                // the left soft key brings the table back, the right one says ready
                Thread.sleep(2500);
                Phone.press(Phone.SOFT_LEFT);
                Phone.press(Phone.SOFT_RIGHT);
                // Same ready-and-start exchange as BoardGamesTest.sitAndStart: the other sends 13
                // and reads the start (4151).
                BoardGamesTest.other.send(13);
                BoardGamesTest.other.read(4151);
            }
            // The other's move for game type 5, from square 53 to 45. Its layout matches the white
            // move in BoardGamesTest.c_chessRefusesIllegalAndMates.
            BoardGamesTest.other.send(34, (byte) 0, (byte) 5, (byte) 53, (byte) 45, (byte) 0, (byte) 16, (byte) 0, 0);
            BoardGamesTest.readMove(BoardGamesTest.otherId);
            BoardGamesTest.waitTurn(board);
            if (game == 0) {
                BoardGamesTest.menu(board, 6);
                // Item 6 here is resignation, so the phone's outcome is 2 (lost).
                BoardGamesTest.assertResult(board, GameApp.userInfo.id, 2);
            } else {
                // The other offers a draw. Accepting it with the left soft key gives outcome 0 on
                // both sides.
                BoardGamesTest.other.send(38, (byte) 2);
                LobbyTest.waitPopupArgs("the offer");
                Phone.press(Phone.SOFT_LEFT);
                BoardGamesTest.assertResult(board, GameApp.userInfo.id, 0);
            }
        }
    }

    /** Cờ vua: stalemate and the fifty-move rule end the game drawn, a mate does not (KChessBoardScreen.isGameOver). */
    @Test
    public void d_chessDrawnEndings() throws Exception {
        // A board screen for game 3 is built directly, with no table and no server.
        GameBoardScreen board = GameBoardScreen.createScreen(3);
        java.lang.reflect.Method over = KChessBoardScreen.class.getDeclaredMethod("isGameOver");
        over.setAccessible(true);
        String[] fens = {"7k/5Q2/6K1/8/8/8/8/8 b - -", "7k/6Q1/6K1/8/8/8/8/8 b - -", "4k3/8/8/8/8/8/8/3QK3 b - -"};
        String[] names = {"stalemate", "mate", "fifty moves"};
        for (int i = 0; i < 3; i++) {
            vn.com.garvador.bigone.kingchess.Position position = vn.com.garvador.bigone.kingchess.ChessRulesTest.fen(fens[i]);
            // 100 half-moves is the fifty-move limit. The first two positions start with the clock
            // at 0.
            position.halfMoveClock = i == 2 ? 100 : 0;
            LobbyTest.set(board, "board", position);
            assertEquals(names[i], Boolean.TRUE, over.invoke(board));
            // The drawn flag must be set for stalemate and fifty moves (i 0 and 2), and clear for
            // the mate (i 1).
            assertEquals(names[i] + " is a draw", Boolean.valueOf(i != 1), LobbyTest.get(board, "drawn"));
        }
    }

    // ---- helpers

    /** From the games grid: the game's menu, "Chơi với máy"; the table opens with the computer's seat, the phone to move. */
    static <T> T vsComputer(int game, Class<T> type) throws Exception {
        // Backs out with the right soft key, or opens the grid from MainMenuScreen2, for at most 6
        // steps until the games grid shows.
        for (int i = 0; i < 6 && !(GameApp.currentScreen instanceof GamesScreen); i++) {
            if (GameApp.currentScreen instanceof MainMenuScreen2) {
                ProfileShopTest.open(0);
            } else {
                Phone.press(Phone.SOFT_RIGHT);
            }
            LobbyTest.screen(BaseScreen.class);
        }
        unnamed.ListBox grid = (unnamed.ListBox) LobbyTest.get(GameApp.currentScreen, "gameList");
        // Grid indices are zero-based, while game numbers start at 1, so game 2 is index 1.
        while (grid.getSelectedIndex() != game - 1) {
            Phone.press(grid.getSelectedIndex() < game - 1 ? Phone.RIGHT : Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        unnamed.ListMenu menu = (unnamed.ListMenu) LobbyTest.get(LobbyTest.screen(MainMenuScreen.class), "menu");
        // Moves through the game menu until the item with id 4 is selected, for at most 6 presses.
        for (int i = 0; i < 6 && menu.getSelectedId() != 4; i++) {
            Phone.press(menu.getSelectedId() < 4 ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
        T board = LobbyTest.screen(type);
        // Seat -1 is the computer's. The message checks it wears the image at index 53 of the
        // cache.
        PlayerSlot computer = ((GameBoardScreen) board).findSeat(-1);
        assertSame("bot.png", ImageCache2.getInstance().getImage(53), computer.avatar);
        BoardGamesTest.waitTurn((GameBoardScreen) board);
        // Phase 1 means the game is in play when the board is handed back.
        assertEquals(1, ((Integer) LobbyTest.get(board, "phase")).intValue());
        return board;
    }

    /** The board's "Thoát" (56): back to the lobby. */
    static void leave(GameBoardScreen board) throws Exception {
        // Menu item 10 leaves the table, and the lobby's MainScreen must follow.
        BoardGamesTest.menu(board, 10);
        LobbyTest.screen(MainScreen.class);
    }
}
