/*
 * Plays one Mậu binh game between the phone and the raw client at game 11, then calls the board's
 * private hand evaluation directly. The first test has the raw client submit thirteen of its dealt
 * bytes as its arrangement and the phone submit its own with the soft keys. It then steps the
 * phone's screen through three reveals with fire and checks the phone's settled amount against its
 * per-set results. The second test calls sortCards, evaluateHand and compareHands by reflection on
 * the board the first test stored, so it depends on the name-ascending order.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.Phone;

/** Mậu binh from the program's start: both arrange, the sets are shown one by one and the money follows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BinhTest {
    /**
     * Receiver for every reflective call in the second test; it is null unless the first test has
     * already run.
     */
    static CardBinhBoardScreen table;

    @Test
    public void a_arrangeShowAndSettle() throws Exception {
        logIn();
        final CardBinhBoardScreen board = table = sit(11, CardBinhBoardScreen.class);
        // Drops byte 0 of the seat data and keeps bytes 1 to 13, the thirteen cards the raw client
        // sends back as its arrangement.
        byte[] rawHand = java.util.Arrays.copyOfRange(rawSeatData(), 1, 14);
        raw.move(1, rawHand, 0);
        Phone.press(Phone.SOFT_RIGHT);
        Thread.sleep(300);
        Phone.press(Phone.SOFT_LEFT);
        DataInputStream done;
        // Any 4131 move by another user is skipped until the one carrying the phone user's id
        // arrives.
        do {
            done = raw.read(4131);
        } while (done.readInt() != GameApp.userInfo.id);
        assertEquals("the phone's arrangement", 1, done.readByte());
        assertEquals(13, done.readByte());
        // The end message is read before the reveal loop, so it is already held when ended needs
        // it after the screen has stepped through.
        DataInputStream end = raw.read(4130);
        for (int step = 0; step < 3; step++) {
            final int s = step;
            waitUntil("set " + step, new Check() { public boolean ok() throws Exception { return is(board, "revealStep", s); } });
            Phone.press(Phone.FIRE);
        }
        int mine = ended(board, end);
        byte[] me = seat(board, 0).data;
        int sets = 0;
        // Each of the phone seat's first three data bytes scores +1 for 1, -1 for 0 and nothing
        // otherwise. For example, 1, 0, 1 gives +1, so the phone should end with 100.
        for (int k = 0; k < 3; k++) {
            sets += me[k] == 1 ? 1 : me[k] == 0 ? -1 : 0;
        }
        assertEquals("the stake per set won or lost", sets * 100, mine);
        leave();
    }

    /** Hand types and comparison as the table counts them (cards: rank * 4 + suit, rank 0 = 3 .. 11 = A, 12 = 2). */
    @Test
    public void b_handTypesAndComparison() throws Exception {
        assertEquals("three of a kind", 3, type(0, 1, 2));
        assertEquals("a pair", 1, type(0, 1, 6));
        assertEquals("high card", 0, type(0, 5, 10));
        assertEquals("full house", 6, type(0, 1, 2, 4, 5));
        assertEquals("flush", 5, type(0, 8, 16, 28, 40));
        assertEquals("straight", 4, type(0, 5, 10, 15, 16));
        assertEquals("A, 2, 3, 4, 5: a straight", 4, type(48, 1, 6, 11, 44));
        assertEquals("two pair", 2, type(0, 1, 4, 5, 8));
        // compare returns 0 when the first hand wins and 1 when the second does.
        assertEquals("a pair of aces beats a pair of kings", 0, compare(new int[] {44, 45, 0}, new int[] {40, 41, 0}));
        assertEquals("2 is the lowest: a pair of 3s beats a pair of 2s", 0, compare(new int[] {0, 1, 4}, new int[] {48, 49, 4}));
        assertEquals("a flush beats a straight", 1, compare(new int[] {0, 5, 10, 15, 16}, new int[] {0, 8, 16, 28, 40}));
        assertEquals("a five-card flush beats three loose cards", 0, compare(new int[] {0, 4, 8, 12, 16}, new int[] {1, 5, 9}));
        // three of a kind against three of a kind counts the trips' rank, not the five-card set's kickers
        assertEquals("three 5s in front beat 3-3-3-K-A in the middle", 0, compare(new int[] {8, 9, 10}, new int[] {0, 1, 2, 40, 44}));
    }

    /**
     * Element 0 of the array that evaluateHand returns is the hand type these asserts check.
     */
    static int type(int... cards) throws Exception {
        return ((int[]) invoke("evaluateHand", sorted(cards)))[0];
    }

    static int compare(int[] a, int[] b) throws Exception {
        return ((Integer) invoke("compareHands", sorted(a), sorted(b))).intValue();
    }

    /**
     * The codes are narrowed to bytes and sorted in place by the board's own sortCards, so
     * evaluation sees the order the board produces; the (Object) cast passes the array as one
     * argument.
     */
    static byte[] sorted(int[] cards) throws Exception {
        byte[] hand = new byte[cards.length];
        for (int i = 0; i < hand.length; i++) {
            hand[i] = (byte) cards[i];
        }
        invoke("sortCards", (Object) hand);
        return hand;
    }

    /**
     * Takes the first declared method that matches the name and the argument count, ignoring
     * parameter types, and makes it accessible. If nothing matches, it throws
     * NoSuchMethodException.
     */
    static Object invoke(String name, Object... args) throws Exception {
        for (Method m : CardBinhBoardScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(table, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
