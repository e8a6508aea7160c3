/*
 * Plays one Tấn game at game 13 between the phone and the raw client. If the phone opens, it
 * attacks and the raw client takes with move 16. Otherwise the raw client attacks with its third
 * card and the phone fires to defend. Both paths then wait for the flag-32 move, check that the
 * defence failed, and wait for both hands to refill. defends then probes the board's defence rule
 * by writing straight into its fields, and the game ends when the raw client sends message 38.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;
import static vn.com.garvador.bigone.LobbyTest.set;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;

import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.Phone;

/** Tấn from the program's start: one attack is taken, both hands are filled up from the deck, then the other resigns. */
public class TanTest {
    @Test
    public void attackTakeRefillAndResign() throws Exception {
        logIn();
        final CardTanBoardScreen board = sit(13, CardTanBoardScreen.class);
        byte[] rawHand = rawSeatData();
        final Vector hand = (Vector) get(board, "hand");
        assertEquals("the phone's hand", 13, hand.size());
        // Branches on which seat was dealt the first turn.
        if (first == GameApp.userInfo.id) {
            waitUntil("the phone leads", new Check() { public boolean ok() throws Exception { return is(board, "turnSeat", 0); } });
            Phone.press(Phone.UP);
            Phone.press(Phone.FIRE);
            DataInputStream attack = raw.read(4131);
            assertEquals(GameApp.userInfo.id, attack.readInt());
            assertEquals("an attack", 1, attack.readByte());
            // The raw client answers the phone's attack with move 16 and no cards.
            raw.move(16, new byte[0], 0);
        } else {
            // The phone may fire only once its board shows that one card in playedCards.
            raw.move(1, new byte[] {rawHand[2]}, 0);
            waitUntil("the phone defends", new Check() { public boolean ok() throws Exception {
                return is(board, "turnSeat", 0) && ((Vector) get(board, "playedCards")).size() == 1; } });
            Phone.press(Phone.FIRE);
        }
        DataInputStream exchange;
        // Reads 4131 moves, skipping the user id each time, until the flag byte is 32. The byte
        // after the flag is skipped, and the byte after that must be 0.
        do {
            exchange = raw.read(4131);
            exchange.readInt();
        } while (exchange.readByte() != 32);
        exchange.readByte();
        assertEquals("the defence failed", 0, exchange.readByte());
        waitUntil("both filled up", new Check() { public boolean ok() throws Exception {
            // A phone that attacked refills to 13 cards; a phone that failed to defend keeps the
            // taken card and holds 14.
            return hand.size() == (first == GameApp.userInfo.id ? 13 : 14) && ((Vector) get(board, "playedCards")).isEmpty(); } });
        int trump = ((Card) get(board, "trumpCard")).suit;
        // A plain suit is the next one after trump, wrapping at 4; for example, trump 3 gives suit
        // 0.
        int suit = (trump + 1) % 4;
        assertEquals("a lower card of the suit does not beat", false, defends(board, 5 * 4 + suit, 3 * 4 + suit));
        assertEquals("nor a higher card of another plain suit", false, defends(board, 5 * 4 + suit, 8 * 4 + (suit + 1) % 4));
        assertEquals("nor a 2, the lowest", false, defends(board, 5 * 4 + suit, 12 * 4 + suit));
        assertEquals("nor a plain card a trump", false, defends(board, 5 * 4 + trump, 8 * 4 + suit));
        // The code trump equals rank 0 of the trump suit, so it is the lowest trump.
        assertEquals("the lowest trump beats a plain card", true, defends(board, 5 * 4 + suit, trump));
        raw.send(38, (byte) 0);
        assertEquals("the other's stake won", 100, ended(board));
        leave();
    }

    /** The phone defends the attack with the card (rank * 4 + suit, rank 0 = 3 .. 11 = A, 12 = 2): true when its table sends it. */
    static boolean defends(CardTanBoardScreen board, int attack, int card) throws Exception {
        // Each probe leaves the attack card alone in playedCards, puts the test card with flags 1
        // at the front of the hand, and sets the fields for the phone to defend. Only the test
        // card is taken back out afterwards.
        Vector table = (Vector) get(board, "playedCards");
        Vector hand = (Vector) get(board, "hand");
        table.removeAllElements();
        table.addElement(new Card((byte) attack));
        Card mine = new Card((byte) card);
        mine.flags = 1;
        hand.insertElementAt(mine, 0);
        set(board, "turnSeat", 0);
        set(board, "phase5", 1);
        set(board, "isPartnerSeat", false);
        board.refreshSoftKeys();
        Phone.press(Phone.FIRE);
        Thread.sleep(300);
        // Counts as sent only if the board added the card to playedCards within the 300 ms pause.
        boolean sent = table.size() == 2;
        hand.removeElement(mine);
        return sent;
    }
}
