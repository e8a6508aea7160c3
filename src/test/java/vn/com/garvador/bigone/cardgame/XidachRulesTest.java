/*
 * Checks the Xì dách table's scoring through reflection: points wraps card codes in Card objects,
 * hands them as a Vector to the private static evaluateHand and keeps element 0 of the int array
 * it returns, while describe passes a value with the flag true to describeValue and returns its
 * text.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/** Xì dách's points as its table computes them (cards: rank * 4 + suit, rank 0 = 3 .. 11 = A, 12 = 2). */
public class XidachRulesTest {
    @Test
    public void pointsBustAndSpecialHands() throws Exception {
        assertEquals("two aces: xì bàng", 100, points(44, 45));
        assertEquals("an ace and a ten: xì dách", 99, points(44, 28));
        assertEquals("an ace and a king: xì dách", 99, points(40, 47));
        assertEquals("over 21: bust", 1, points(28, 32, 8));
        assertEquals("under 16: too young", 0, points(16, 20));
        assertEquals("an ace counts 10 to make 21", 21, points(8, 9, 45));
        assertEquals("an ace counts 11", 19, points(20, 45));
        assertEquals("an ace counts 1", 19, points(28, 20, 44));
        // Cards 48 and 49 are twos, 0 and 1 threes and 4 a four, so the sum is 2+2+3+3+4 = 14 and
        // the expected value is 98 - 14 = 84, the value describe(84) names below.
        assertEquals("five cards within 21: ngũ linh", 98 - 14, points(48, 49, 0, 1, 4));
        assertEquals("Quắc", describe(1));
        assertEquals("Xì dách", describe(99));
        assertEquals("Ngũ linh", describe(84));
        assertEquals("19 Điểm", describe(19));
    }

    static int points(int... cards) throws Exception {
        Vector hand = new Vector();
        for (int c : cards) {
            hand.addElement(new Card((byte) c));
        }
        Method m = CardXidachBoardScreen.class.getDeclaredMethod("evaluateHand", Vector.class);
        m.setAccessible(true);
        // The null receiver works only because evaluateHand is static.
        return ((int[]) m.invoke(null, hand))[0];
    }

    static String describe(int value) throws Exception {
        Method m = CardXidachBoardScreen.class.getDeclaredMethod("describeValue", int.class, boolean.class);
        m.setAccessible(true);
        return (String) m.invoke(null, value, true);
    }
}
