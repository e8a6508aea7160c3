/*
 * Plays one Tá lả game at game 6 between the phone and the raw client, then checks the board's
 * meld finding directly. The play loop alternates turns. The raw client draws (except on its first
 * turn), discards its first card and, after its fourth discard, sends move 208. The phone plays
 * through phoneTurn and, after its fourth discard, fires while its board is in a meld phase. For
 * each expected move, next reads the raw client's stream; when message 4130 comes first it stores
 * that message in over and returns null, which breaks the loop. The second test reflects on the
 * board stored in table, so it must run after the first.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.Phone;

/**
 * Tá lả from the program's start: each player draws and discards four times, the phone melds what
 * its table finds, and the fewest points left win. A deal that already wins (or cannot meld) ends it at once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalaTest {
    /**
     * Board from the first test, used as receiver for the reflective calls in the second test.
     */
    static CardTalaBoardScreen table;
    /**
     * At first this holds the whole dealt seat data; after each draw it holds only the card just
     * drawn, so index 0 is always what the raw client discards.
     */
    static byte[] rawHand;
    /**
     * Number of discards by the raw client; it stops taking turns at 4.
     */
    static int rawDiscards;
    /**
     * End message caught by next when the game finishes inside the loop; null means it has not yet
     * been read.
     */
    static DataInputStream over;

    @Test
    public void a_drawDiscardMeldAndScore() throws Exception {
        logIn();
        final CardTalaBoardScreen board = table = sit(6, CardTalaBoardScreen.class);
        rawHand = rawSeatData();
        // If the phone is dealt the first turn, the raw client's block is skipped on the first
        // pass.
        boolean rawTurn = first == raw.id;
        int phoneDiscards = 0;
        while (true) {
            if (rawTurn && rawDiscards < 4) {
                if (rawDiscards > 0) {
                    // From its second turn on, the raw client draws with move 2 and takes the card
                    // from its flag-10 move.
                    raw.move(2, new byte[0], 0);
                    rawHand = new byte[] {next(raw.id, 10).readByte()};
                }
                raw.move(1, new byte[] {rawHand[0]}, 0);
                // A null here, as after every other next call, means the game ended first and over
                // holds the result.
                if (next(raw.id, 1) == null) {
                    break;
                }
                if (++rawDiscards == 4) {
                    // After its fourth discard, the raw client sends move 208 and waits for its
                    // own flag-96 move.
                    raw.move(208, new byte[0], 0);
                    if (next(raw.id, 96) == null) {
                        break;
                    }
                }
            }
            // From here on, the raw client takes a turn before each phone turn.
            rawTurn = true;
            // phoneTurn returns false only when the board has reached phase 2.
            if (phoneDiscards == 4 || !phoneTurn(board)) {
                break;
            }
            if (next(GameApp.userInfo.id, 1) == null) {
                break;
            }
            if (++phoneDiscards == 4) {
                // Polls up to 20 times, 300 ms apart, while it is still phase 1 and seat 0's turn.
                // It fires only when nothing is pending and phase4 is 3 or 4.
                for (int i = 0; i < 20 && is(board, "phase", 1) && is(board, "turnSeat", 0); i++) {
                    Thread.sleep(300);
                    if (!pending(board) && (is(board, "phase4", 3) || is(board, "phase4", 4))) {
                        Phone.press(Phone.FIRE);
                    }
                }
                if (next(GameApp.userInfo.id, 96) == null) {
                    break;
                }
            }
        }
        // The result comes either from over or from a fresh read of 4130.
        int mine = ended(board, over != null ? over : raw.read(4130));
        // The phone either wins or loses one stake of 100, or ends at 0.
        assertTrue(Math.abs(mine) == 100 || mine == 0);
        leave();
    }

    /** Melds as the table finds them (cards: rank * 4 + suit, rank 0 = 3 .. 11 = A, 12 = 2). */
    @Test
    public void b_meldsTheTableFinds() throws Exception {
        // canFormAll takes an empty Vector and the hand; call replaces the hand with its sorted
        // form before invoking.
        assertEquals("a set and a run: the whole hand melds", true, call("canFormAll", new Vector(), cards(0, 1, 2, 11, 15, 19)));
        assertEquals("a stray card does not meld", false, call("canFormAll", new Vector(), cards(0, 1, 2, 11, 15, 19, 40)));
        assertEquals("a run of other suits does not meld", false, call("canFormAll", new Vector(), cards(11, 14, 19)));
        int[] groups = (int[]) call("arrangeHand", cards(0, 1, 2, 20, 33, 42, 49), Boolean.TRUE, Boolean.FALSE);
        assertEquals("one set of three, nothing else", "[3, 0, 0]", java.util.Arrays.toString(groups));
        Vector set = cards(0, 1, 3);
        // extendMeld returns -1 when nothing joins. Card 2 is the missing suit of the 3s in 0, 1,
        // 3, and card 40 fits neither.
        assertTrue("the missing suit joins a set", (Integer) call("extendMeld", set, cards(2, 40)) != -1);
        assertEquals("in suit order", 2, ((Card) set.elementAt(2)).getIndex());
        Vector run = cards(11, 15, 19);
        assertTrue("the next card of the suit joins a run", (Integer) call("extendMeld", run, cards(23)) != -1);
        assertEquals(4, run.size());
        assertEquals("two cards are no group to extend", -1, call("extendMeld", cards(0, 1), cards(2)));
    }

    /**
     * Matches on the name alone and takes the first declared method with it. Only for canFormAll
     * is the second argument swapped for sortCards' result.
     */
    static Object call(String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : CardTalaBoardScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                if (name.equals("canFormAll")) {
                    args[1] = sorted((Vector) args[1]);
                }
                return m.invoke(table, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Vector sorted(Vector cards) throws Exception {
        java.lang.reflect.Method m = CardTalaBoardScreen.class.getDeclaredMethod("sortCards", Vector.class);
        m.setAccessible(true);
        return (Vector) m.invoke(table, cards);
    }

    static Vector cards(int... cards) {
        Vector v = new Vector();
        for (int c : cards) {
            v.addElement(new Card((byte) c));
        }
        return v;
    }

    static boolean pending(CardTalaBoardScreen board) throws Exception {
        return ((Boolean) get(board, "actionPending")).booleanValue();
    }

    /** The phone's turn: it draws (the right soft key) unless it opens, selects the card drawn and discards it by fire. */
    static boolean phoneTurn(final CardTalaBoardScreen board) throws Exception {
        // Waits until the game is over (phase 2), or until it is seat 0's turn with nothing
        // pending and phase4 not 0.
        waitUntil("the phone's turn", new Check() { public boolean ok() throws Exception {
            return is(board, "phase", 2) || is(board, "turnSeat", 0) && !pending(board) && !is(board, "phase4", 0); } });
        if (is(board, "phase", 2)) {
            return false;
        }
        // In phase4 2 the phone must draw first; the wait ends once phase4 is 1 and no action is
        // pending.
        if (is(board, "phase4", 2)) {
            Phone.press(Phone.SOFT_RIGHT);
            waitUntil("the card drawn", new Check() { public boolean ok() throws Exception { return is(board, "phase4", 1) && !pending(board); } });
        }
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        return true;
    }

    /** The next move of this user with these flags seen by the raw client, read up to its data; null when the game ended first. */
    static DataInputStream next(int user, int flags) throws Exception {
        // Reads every message on the raw client's stream and checks lastId, so moves that are not
        // wanted are consumed and dropped.
        while (true) {
            DataInputStream m = raw.read(0);
            if (raw.lastId == 4130) {
                over = m;
                return null;
            }
            // With flags 1, only bit 0 is tested. Any other value must equal the byte's low seven
            // bits; for example, a byte of 0x8A masks to 0x0A and matches flags 10. The byte after
            // the flags is skipped, so the caller reads the card data next.
            if (raw.lastId == 4131 && m.readInt() == user && ((m.readByte() & (flags == 1 ? 1 : 0x7F)) == flags)) {
                m.readByte();
                return m;
            }
        }
    }
}
