package vn.com.garvador.bigone.caro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Caro's win check as CaroBoardScreen calls it: place a stone, then findWinningMove on that cell. */
public class CaroRulesTest {
    @Test
    public void fiveInARowWinsInEveryDirection() {
        // dx, dy and the direction code sent to the server.
        int[][] lines = {{1, 0, 18}, {0, 1, 33}, {1, 1, 34}, {-1, 1, 32}};
        for (int[] d : lines) {
            CaroBoard b = new CaroBoard();
            // This places four stones at x 7 - 2 dx + i dx, y 5 + i dy; the fifth is added below.
            line(b, 0, 7 - 2 * d[0], 5, d[0], d[1], 4);
            assertEquals(-1, b.findWinningMove(7, 5 + 2 * d[1]));
            b.place(7 + 2 * d[0], 5 + 4 * d[1], 0);
            // Found from the last stone and from the middle one, as the run's start, row and direction.
            int win = 7 - 2 * d[0] + (5 << 8) + (d[2] << 16);
            // For dx 1, dy 0 the run starts at (5, 5), giving 5 + (5 << 8) + (18 << 16) = 1180933.
            assertEquals(win, b.findWinningMove(7 + 2 * d[0], 5 + 4 * d[1]));
            assertEquals(win, b.findWinningMove(7, 5 + 2 * d[1]));
        }
    }

    @Test
    public void fiveCappedAtBothEndsDoesNotWin() {
        CaroBoard b = new CaroBoard();
        // This places five of player 0 on row 7 from x 3 to 7. One cap at x 2 still wins, but caps
        // at both 2 and 8 do not.
        line(b, 0, 3, 7, 1, 0, 5);
        b.place(2, 7, 1);
        assertEquals(3 + (7 << 8) + (18 << 16), b.findWinningMove(5, 7));
        b.place(8, 7, 1);
        assertEquals(-1, b.findWinningMove(5, 7));
        // Against the edge, one cap is not enough to stop it.
        b = new CaroBoard();
        line(b, 1, 0, 0, 0, 1, 5);
        b.place(0, 5, 0);
        // The run is column 0 from row 0 to 4, with row 0 at the edge and a cap at row 5.
        assertEquals(0 + (33 << 16), b.findWinningMove(0, 4));
    }

    private static void line(CaroBoard b, int player, int x, int y, int dx, int dy, int n) {
        for (int i = 0; i < n; i++) {
            b.place(x + i * dx, y + i * dy, player);
        }
    }
}
