/*
 * Plays four Tiến lên variants at a table of two: the phone's seat is driven by key presses, and
 * the second seat is a RawPlayer speaking the protocol. logIn runs once for the class, and the
 * tests run in name order. Tests a to d each run playThrough with a game id and board class. Test
 * e continues on the table left on screen by d. Tests f to h build boards directly and check
 * chooseAutoPlay, isValidPlay and canStartRound.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.LobbyTest;
import vn.com.garvador.bigone.LoginScreen;
import vn.com.garvador.bigone.MainScreen;
import vn.com.garvador.bigone.Phone;
import vn.com.garvador.bigone.PlayerSlot;
import vn.com.garvador.bigone.RawPlayer;

/** Tiến lên at a table of two: the phone's seat by its keys, the other seat over the protocol. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TienLenTest {
    /**
     * Protocol client for the second seat, shared by every test in the class.
     */
    static RawPlayer other;

    @BeforeClass
    public static void logIn() throws Exception {
        Phone.start(new File("target/phone-tienlen"));
        Phone.waitFor(LoginScreen.class, 15000);
        int port = Phone.server().getPort();
        // A raw session for the phone's account is opened and closed before the phone logs in with
        // the same name and password.
        new RawPlayer(port, "tlone", "pass1").close();
        other = new RawPlayer(port, "tltwo", "pass2");
        RawPlayer.phoneLogIn("tlone", "pass1");
    }

    @Test
    public void a_northernPlayThrough() throws Exception {
        playThrough(4, CardTLMBBoardScreen.class);
    }

    @Test
    public void b_southernPlayThrough() throws Exception {
        playThrough(5, CardTLMNNormalBoardScreen.class);
    }

    @Test
    public void c_newSouthernPlayThrough() throws Exception {
        playThrough(18, CardTLMNNewBoardScreen.class);
    }

    @Test
    public void d_cardCountingPlayThrough() throws Exception {
        playThrough(19, CardTLMNDemlaBoardScreen.class);
    }

    /** The other leaves and the phone hosts on; chat both ways, the host's stake and kick; the phone leaves. */
    @Test
    public void e_tableChatStakeKickLeave() throws Exception {
        // Relies on the game-19 table that d_ left as the current screen.
        CardTienLenTable table = (CardTienLenTable) GameApp.currentScreen;
        Vector seats = (Vector) RawPlayer.field(table, "seats");
        Phone.press(Phone.SOFT_LEFT);
        waitFor("back at the table", table, "phase", 0);
        // The other leaves with message 3 and reads 4149; it comes back with message 12 and game
        // 19 and reads 4128.
        other.send(3, (short) 1901);
        other.read(4149);
        waitSize("the other left", seats, 1);
        assertTrue("the phone hosts", ((PlayerSlot) seats.elementAt(0)).host);
        other.send(12, GameApp.userInfo.id, "", (byte) 19);
        other.read(4128);
        waitSize("the other is back", seats, 2);

        Phone.tap(5, 5);
        Phone.type("xin chao");
        // Whatever the phone types must reach the other as 4112, carrying the phone user's id and
        // the text.
        DataInputStream line = other.read(4112);
        assertEquals(GameApp.userInfo.id, line.readInt());
        assertEquals("xin chao", line.readUTF());
        other.send(15, "chao ban");
        final Vector said = (Vector) RawPlayer.field(((PlayerSlot) seats.elementAt(1)).panel, "messages");
        waitSize("the other's line shown", said, 1);

        // The stake is 100 above the lower bound that getRange returns.
        int stake = GameApp.getRange()[0] + 100;
        menu();
        Phone.press(Phone.FIRE);
        Phone.type(String.valueOf(stake));
        assertEquals(stake, other.read(4111).readInt());

        // Down selects the second host command; after two fires the other receives 4123 and the
        // seat count drops to one.
        menu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        other.read(4123);
        waitSize("the other kicked", seats, 1);

        // After the soft left and a pause, up and fire lead back to MainScreen.
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MainScreen.class, 5000);
    }

    static void playThrough(int game, Class<? extends CardTienLenTable> type) throws Exception {
        final CardTienLenTable table = other.seatPhone(game, type);
        byte[] others = other.readyAndDeal();
        assertEquals(13, table.hand.size());
        // The request's wait screen may still cover the board for a moment after the deal.
        LobbyTest.waitUntil("the hand's cards drawn with their pips", new LobbyTest.Check() {
            public boolean ok() throws Exception { return pipsShown(); } });
        // canStartRound is true when the dealt hand wins at once. Each pass reads the result and
        // deals again until a hand can be played.
        while (table.canStartRound()) {
            // a hand that wins at once is claimed at the deal: deal again
            other.read(4130);
            waitFor("the result", table, "phase", 2);
            Phone.press(Phone.SOFT_LEFT);
            others = other.readyAndDeal();
        }
        // When the other opens, it sends move 1 with no cards, so the phone leads the trick.
        if (other.firstTurn == other.id) {
            other.move(1, new byte[0], 0);
            other.read(4131);
            waitFor("the phone's turn", table, "turnSeat", 0);
        }
        // Lowest and highest card together are no play: refused, nothing sent.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, RawPlayer.field(table, "actionPending"));
        Phone.press(Phone.DOWN);
        // The lowest card alone leads the trick; the other seat sees it.
        Phone.press(Phone.RIGHT);
        // The card is captured before it leaves the hand, so its code can be compared with the
        // move.
        Card low = (Card) table.hand.elementAt(0);
        Phone.press(Phone.FIRE);
        // The move carries the id, a skipped byte, 2, 0 and then the card code. For example, rank
        // 3 of suit 2 is sent as 14.
        DataInputStream move = other.read(4131);
        assertEquals(GameApp.userInfo.id, move.readInt());
        move.readByte();
        assertEquals(2, move.readByte());
        assertEquals(0, move.readByte());
        assertEquals(low.rank * 4 + low.suit, move.readByte());
        // lastSeat should reach 1, or 2 when the other's empty move came first.
        waitFor("the card left the hand", table, "lastSeat", 1 + (other.firstTurn == other.id ? 1 : 0));
        assertEquals(12, table.hand.size());
        PlayerSlot me = (PlayerSlot) ((Vector) RawPlayer.field(table, "seats")).elementAt(0);
        // The other seat goes out: the game ends and the phone pays the stake.
        other.move(4, new byte[] {0, others[0]}, 2);
        other.read(4130);
        waitFor("the result", table, "phase", 2);
        if (game == 19) {
            assertTrue("đếm lá: the phone's cards left, counted", me.panel.getText().indexOf("12") >= 0);
        }
        Vector seats = (Vector) RawPlayer.field(table, "seats");
        assertEquals(-100, ((PlayerSlot) seats.elementAt(0)).score);
        assertEquals(100, ((PlayerSlot) seats.elementAt(1)).score);
    }

    /** Whether the screen shows the colour of the cards' pip image, which only the face-up cards of 3 to 2 draw. */
    static boolean pipsShown() throws Exception {
        // Reads the pixel at (6, 6) of card 0's pip image and searches the screen for that exact
        // colour.
        int[] pip = new int[1];
        ((javax.microedition.lcdui.Image) RawPlayer.field(new Card((byte) 0), "centerPip")).getRGB(pip, 0, 1, 6, 6, 1, 1);
        for (int pixel : Phone.pixels()) {
            if (pixel == pip[0]) {
                return true;
            }
        }
        return false;
    }

    /** Card values are rank * 4 + suit, rank 0 the three .. 11 the ace, 12 the two. */
    @Test
    public void f_southernPlaysAndWhatBeatsWhat() throws Exception {
        CardTienLenTable t = new CardTLMNNormalBoardScreen();
        // Each board is set up with onRoundSetup before chooseAutoPlay is asked.
        t.onRoundSetup();
        // chooseAutoPlay gives 0 for a single, 1 for a pair, 2 for three, 3 for four of a kind, 4
        // for a straight, 5 for pairs in a row and -1 for no play.
        assertEquals(0, t.chooseAutoPlay(cards(5)));
        assertEquals(1, t.chooseAutoPlay(cards(4, 7)));
        assertEquals(2, t.chooseAutoPlay(cards(0, 1, 2)));
        assertEquals(3, t.chooseAutoPlay(cards(0, 1, 2, 3)));
        assertEquals("a straight of any suits", 4, t.chooseAutoPlay(cards(0, 5, 10)));
        assertEquals("no two in a straight", -1, t.chooseAutoPlay(cards(40, 44, 48)));
        assertEquals(5, t.chooseAutoPlay(cards(0, 1, 4, 5, 8, 9)));
        assertEquals(-1, t.chooseAutoPlay(cards(0, 4)));
        assertTrue("any card opens", plays(t, 0));

        trick(t, 0, 20);
        assertTrue("same rank, higher suit", plays(t, 21));
        assertFalse(plays(t, 19));
        assertFalse("a pair on a single", plays(t, 24, 25));
        // 48 is a two, the top rank.
        trick(t, 0, 48);
        assertTrue("four of a kind on a two", plays(t, 0, 1, 2, 3));
        assertTrue("three pairs in a row on a two", plays(t, 0, 1, 4, 5, 8, 9));
        assertFalse(plays(t, 4, 5));
        trick(t, 1, 48, 49);
        assertTrue(plays(t, 0, 1, 2, 3));
        assertFalse("three pairs in a row on two twos", plays(t, 0, 1, 4, 5, 8, 9));
        assertTrue(plays(t, 0, 1, 4, 5, 8, 9, 12, 13));
        trick(t, 3, 0, 1, 2, 3);
        assertTrue("four pairs in a row on four of a kind", plays(t, 4, 5, 8, 9, 12, 13, 16, 17));
        assertFalse(plays(t, 4, 5, 6, 7, 8));
        trick(t, 4, 0, 4, 8);
        assertTrue(plays(t, 4, 8, 12));
        assertTrue("same straight, higher top", plays(t, 1, 5, 9));
        assertFalse("a longer straight", plays(t, 4, 8, 12, 16));
    }

    @Test
    public void g_northernPlaysFollowSuit() throws Exception {
        CardTienLenTable t = new CardTLMBBoardScreen();
        t.onRoundSetup();
        assertEquals("a straight of mixed suits", -1, t.chooseAutoPlay(cards(0, 5, 10)));
        assertEquals(4, t.chooseAutoPlay(cards(0, 4, 8)));
        assertEquals("no pairs in a row", -1, t.chooseAutoPlay(cards(0, 1, 4, 5, 8, 9)));
        trick(t, 0, 20);
        assertFalse("same rank, higher suit", plays(t, 21));
        assertTrue(plays(t, 24));
        assertFalse("another suit", plays(t, 25));
        trick(t, 1, 20, 21);
        assertTrue(plays(t, 24, 25));
        assertFalse(plays(t, 24, 26));
        trick(t, 2, 20, 21, 22);
        assertTrue("triples follow no suit", plays(t, 25, 26, 27));
        trick(t, 1, 48, 49);
        assertTrue(plays(t, 0, 1, 2, 3));
    }

    @Test
    public void h_instantWinAtTheDeal() throws Exception {
        CardTienLenTable south = new CardTLMNNewBoardScreen();
        CardTienLenTable north = new CardTLMBBoardScreen();
        CardTienLenTable counting = new CardTLMNDemlaBoardScreen();
        // 48 to 51 are all four twos. The dragon is ranks 0 to 11 of suit 0 plus card 1. The plain
        // hand has four pairs in a row and no more.
        int[] fourTwos = {48, 49, 50, 51, 0, 5, 10, 15, 16, 21, 26, 31, 32};
        int[] dragon = {0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 1};
        int[] sixPairs = {0, 1, 8, 9, 16, 17, 24, 25, 32, 33, 40, 41, 48};
        int[] fivePairsInARow = {0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 24, 32, 40};
        int[] plain = {0, 1, 4, 5, 8, 9, 12, 13, 20, 28, 36, 44, 48};
        assertEquals("true true false", wins(fourTwos, south, north, counting));
        assertEquals("true false false", wins(dragon, south, north, counting));
        assertEquals("true false false", wins(sixPairs, south, north, counting));
        assertEquals("true false false", wins(fivePairsInARow, south, north, counting));
        assertEquals("false false false", wins(plain, south, north, counting));
    }

    /**
     * Returns each table's canStartRound result in argument order, separated by spaces, for
     * example "true false false".
     */
    static String wins(int[] hand, CardTienLenTable... tables) {
        String s = "";
        for (CardTienLenTable t : tables) {
            t.hand = cards(hand);
            s += (s.length() > 0 ? " " : "") + t.canStartRound();
        }
        return s;
    }

    /**
     * Card order comes from the shared static CardGameTable.sortCards.
     */
    static Vector cards(int... values) {
        Vector v = new Vector();
        for (int value : values) {
            v.addElement(new Card((byte) value));
        }
        return CardGameTable.sortCards(v);
    }

    /**
     * Sets up the trick to beat: its type index and its played cards.
     */
    static void trick(CardTienLenTable t, int type, int... values) {
        t.trickIndex = type;
        t.playedCards = cards(values);
    }

    /**
     * The play's type comes from chooseAutoPlay and is then checked by isValidPlay against the
     * current trick.
     */
    static boolean plays(CardTienLenTable t, int... values) {
        Vector c = cards(values);
        return t.isValidPlay(t.chooseAutoPlay(c), c);
    }

    /** Menu, its first item: the host's table commands. */
    static void menu() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(300);
        Phone.press(Phone.FIRE);
    }

    /**
     * Polls every 50 ms for up to 5 s; a timeout fails with the size last seen.
     */
    static void waitSize(String what, Vector v, int size) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; v.size() != size; Thread.sleep(50)) {
            assertTrue(what + ": " + v.size(), System.currentTimeMillis() < end);
        }
    }

    static void waitFor(String what, Object board, String field, int value) throws Exception {
        // The field is compared with an Integer, so a value of any other type never counts as
        // reached.
        for (long end = System.currentTimeMillis() + 5000; !Integer.valueOf(value).equals(RawPlayer.field(board, field)); Thread.sleep(50)) {
            assertTrue(what + ": " + field + " is " + RawPlayer.field(board, field), System.currentTimeMillis() < end);
        }
    }
}
