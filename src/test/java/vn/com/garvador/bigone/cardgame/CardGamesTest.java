package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.LobbyTest.set;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.LoginScreen;
import vn.com.garvador.bigone.Phone;
import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.RawPlayer;

/** Xâm, Phỏm, Binh and Tấn at a table of two: the phone's seat by its keys, the other over the protocol. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardGamesTest {
    /**
     * The opponent's connection, opened in logIn and shared by every test.
     */
    static RawPlayer other;

    @BeforeClass
    public static void logIn() throws Exception {
        Phone.start(new File("target/phone-cardgames"));
        Phone.waitFor(LoginScreen.class, 15000);
        int port = Phone.server().getPort();
        // Connects once under the phone's name and password and closes, before the phone logs in
        // with them.
        new RawPlayer(port, "cardone", "pass1").close();
        other = new RawPlayer(port, "cardtwo", "pass2");
        RawPlayer.phoneLogIn("cardone", "pass1");
    }

    @Test
    public void a_xamPlayThrough() throws Exception {
        CardXamBoardScreen table = other.seatPhone(20, CardXamBoardScreen.class);
        // Returns the opponent's dealt cards; others[0] is played back later.
        byte[] others = other.readyAndDeal();
        Vector hand = (Vector) RawPlayer.field(table, "hand");
        assertEquals(10, hand.size());
        final Object card = hand.elementAt(0);
        // The card's back image is set after the deal, so the width check waits for it.
        vn.com.garvador.bigone.LobbyTest.waitUntil("the card back", new vn.com.garvador.bigone.LobbyTest.Check() { public boolean ok() throws Exception { return RawPlayer.field(card, "backImage") != null; } });
        assertEquals("the back of the screen's card size", Card.cardWidth, ((javax.microedition.lcdui.Image) RawPlayer.field(card, "backImage")).getWidth());
        // Both make their call at the start, no xâm: the one dealt first leads.
        Phone.press(Phone.FIRE);
        other.move(8, new byte[] {0}, 0);
        // After the sender and two bytes, the call message holds -1 and then the seat dealt first.
        DataInputStream calls = other.read(4131);
        calls.skipBytes(4 + 1 + 1);
        assertEquals(-1, calls.readInt());
        assertEquals(other.firstTurn, calls.readInt());
        TienLenTest.waitFor("play begins", table, "phase6", 2);
        // When the opponent leads, it moves first so that the turn passes to the phone's seat 0.
        if (other.firstTurn == other.id) {
            other.move(1, new byte[0], 1);
            other.read(4131);
            TienLenTest.waitFor("the phone's turn", table, "turnSeat", 0);
        }
        Card low = (Card) hand.elementAt(0);
        // UP then FIRE plays the selected first card of the hand, a single.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        DataInputStream move = other.read(4131);
        assertEquals(GameApp.userInfo.id, move.readInt());
        move.skipBytes(2);
        assertEquals(0, move.readByte());
        // A card goes on the wire as rank * 4 + suit, so rank 3 of suit 2 is sent as 14.
        assertEquals(low.rank * 4 + low.suit, move.readByte());
        TienLenTest.waitSize("the card left the hand", hand, 9);
        other.move(4, new byte[] {0, others[0]}, 3);
        other.read(4130);
        TienLenTest.waitFor("the result", table, "phase", 2);
        // The hand ends with the opponent's card, and the phone's seat shows -100.
        assertEquals(-100, ((PlayerSlot) ((Vector) RawPlayer.field(table, "seats")).elementAt(0)).score);
    }

    /** Xâm: the plays the table takes (straights wrap from the ace to the two), what beats what, no ending on twos. */
    @Test
    public void b_xamPlays() throws Exception {
        // The hands and cards are rank * 4 + suit values: 0 to 3 are the four suits of rank 0, and
        // 48 to 51 are the twos.
        CardXamBoardScreen t = new CardXamBoardScreen();
        set(t, "hand", TienLenTest.cards(0, 4, 8, 12, 20, 30, 40, 44, 48, 49));
        set(t, "pendingType", -1);
        assertEquals(1, xam(t, "classifyCombo", 4, 7));
        assertEquals(2, xam(t, "classifyCombo", 0, 1, 2));
        assertEquals(3, xam(t, "classifyCombo", 0, 1, 2, 3));
        assertEquals("a straight of any suits", 4, xam(t, "classifyCombo", 0, 5, 10));
        assertEquals("ace, two, three", 4, xam(t, "classifyCombo", 44, 48, 0));
        // Ranks 10, 11, 12 wrap past the two and are refused, while 11, 12, 0 make a straight.
        assertEquals("king, ace, two", -1, xam(t, "classifyCombo", 40, 44, 48));
        assertEquals(-1, xam(t, "classifyCombo", 0, 4));
        assertTrue("any play opens", xamPlays(t, 0, 20));
        set(t, "pendingType", 0);
        set(t, "pendingCards", TienLenTest.cards(21));
        assertFalse("same rank, higher suit", xamPlays(t, 0, 22));
        assertTrue(xamPlays(t, 0, 30));
        set(t, "pendingCards", TienLenTest.cards(51));
        assertTrue("four of a kind on a two", xamPlays(t, 3, 0, 1, 2, 3));
        set(t, "pendingType", -1);
        set(t, "hand", TienLenTest.cards(0, 48, 49));
        // Playing card 0 would leave only cards 48 and 49, both twos, so the play is refused.
        assertFalse("no play that leaves only twos", xamPlays(t, 0, 0));
    }

    /**
     * Calls the screen's private one-Vector rule named by rule on the given cards and returns its
     * int result.
     */
    static int xam(CardXamBoardScreen t, String rule, int... values) throws Exception {
        Method m = CardXamBoardScreen.class.getDeclaredMethod(rule, Vector.class);
        m.setAccessible(true);
        return ((Integer) m.invoke(t, TienLenTest.cards(values))).intValue();
    }

    /**
     * Calls the private canPlay(int combo, Vector cards) and returns whether the screen would take
     * that play.
     */
    static boolean xamPlays(CardXamBoardScreen t, int combo, int... values) throws Exception {
        Method m = CardXamBoardScreen.class.getDeclaredMethod("canPlay", int.class, Vector.class);
        m.setAccessible(true);
        return ((Boolean) m.invoke(t, combo, TienLenTest.cards(values))).booleanValue();
    }
}
