package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static vn.com.garvador.bigone.LobbyTest.get;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;

import org.junit.Test;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.Phone;

/**
 * Poker from the program's start: a hand to the showdown, then one the other folds; then the other leaves
 * mid-hand (the phone's table names the dealer from the leave) and from a waiting table.
 */
public class PokerTest {
    @Test
    public void showdownFoldAndLeaving() throws Exception {
        logIn();
        final CardPokerBoardScreen board = sit(17, CardPokerBoardScreen.class);
        // Poker has four betting rounds: three deal-ons, then the showdown.
        showdownThenFold(board, 4);
        Phone.press(Phone.SOFT_LEFT);
        deal();
        // Asking for room 1701 (game 17, room 1) takes the raw client away from the table
        // mid-hand.
        raw.send(3, (short) 1701);
        waitUntil("the leaver lost", new Check() { public boolean ok() throws Exception { return is(board, "phase", 2); } });
        // The dealer the table names after the leave is the deal's first player.
        assertEquals("the dealer", first, ((Integer) get(board, "activeSeat")).intValue());
        // The phone takes the leaver's 100 stake.
        assertEquals("the leaver's stake", 100, seat(board, 0).score);
        Phone.press(Phone.SOFT_LEFT);
        // The raw client joins the phone's table for game 17 again.
        raw.send(12, GameApp.userInfo.id, "", (byte) 17);
        raw.read(4128);
        waitUntil("the other sat", new Check() { public boolean ok() throws Exception { return seats(board) == 2; } });
        raw.send(3, (short) 1701);
        waitUntil("the other left", new Check() { public boolean ok() throws Exception { return seats(board) == 1; } });
        // Once the table is waiting with one seat, it has no dealer.
        assertEquals("no dealer at a waiting table", -1, ((Integer) get(board, "activeSeat")).intValue());
    }

    private static int seats(Object board) throws Exception {
        return ((java.util.Vector) get(board, "seats")).size();
    }
}
