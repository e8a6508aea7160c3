/*
 * Plays one Xì dách hand end to end, with the phone at the board and a raw connection as banker.
 * The test logs in, sits and bets, then presses FIRE until the board allows a stay, and stays
 * unless the banker has already finished. Each action is checked on the banker side by the flags
 * byte of the next 4131 message. It then waits for the banker's turn, lets the raw side move, and
 * checks the phone's settlement against the two seats' points.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;

import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.Phone;

/** Xì dách from the program's start: the phone bets, draws to at least 16 and stays; the banker compares and the phone is settled by points. */
public class XidachTest {
    @Test
    public void betDrawStayAndCompare() throws Exception {
        logIn();
        final CardXidachBoardScreen board = sit(8, CardXidachBoardScreen.class);
        betStake(board, "phase7");
        waitUntil("the players' turn", new Check() { public boolean ok() throws Exception { return is(board, "phase7", 2); } });
        // The wait below counts on this same Vector growing with each card drawn.
        final Vector hand = (Vector) ((Vector) get(board, "hands")).elementAt(0);
        while (!((Boolean) get(board, "bankerDone")).booleanValue() && !((Boolean) get(board, "canStay")).booleanValue()) {
            final int size = hand.size();
            Phone.press(Phone.FIRE);
            waitUntil("the card drawn", new Check() { public boolean ok() throws Exception {
                // The next press waits until the new card has arrived and actionPending has
                // cleared.
                return hand.size() == size + 1 && !((Boolean) get(board, "actionPending")).booleanValue(); } });
            assertEquals("the other sees a card drawn", 8, skipTo(8).readByte());
        }
        if (!((Boolean) get(board, "bankerDone")).booleanValue()) {
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals("the other sees the stay", 16, skipTo(16).readByte());
        }
        DataInputStream turn;
        // Skips flags-2 moves until the byte after their first two is 2; the byte after that must
        // also be 2.
        do {
            turn = skipTo(2);
            turn.skipBytes(2);
        } while (turn.readByte() != 2);
        assertEquals("the banker's cards shown", 2, turn.readByte());
        waitUntil("the banker's turn", new Check() { public boolean ok() throws Exception { return is(board, "phase7", 3); } });
        raw.move(32, new byte[] {-1, -1, -1, -1}, 0);
        int mine = ended(board);
        int[] points = {seat(board, 0).data[0], seat(board, 1).data[0]};
        // Points under 1 are raised to 1 before comparing, so 19 against 0 gives +100 and two
        // busts (1 and 1) give 0.
        assertEquals("points against the banker's", Integer.signum(Math.max(points[0], 1) - Math.max(points[1], 1)) * 100, mine);
        leave();
    }

    /** The next move the raw banker sees with these flags, read up to its flags byte. */
    static DataInputStream skipTo(int flags) throws Exception {
        while (true) {
            // Messages whose flags differ are consumed and dropped.
            DataInputStream m = raw.read(4131);
            // The mark spans the int and flags byte read next; after the reset, skipping 4 bytes
            // leaves the flags byte as the next one read.
            m.mark(8);
            m.readInt();
            if (m.readByte() == flags) {
                m.reset();
                m.skipBytes(4);
                return m;
            }
        }
    }
}
