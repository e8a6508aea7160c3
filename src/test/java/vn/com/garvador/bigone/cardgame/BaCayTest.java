/*
 * Plays one hand of ba cây against a raw client: the phone bets the stake, turns its cards up, and
 * the settlement is checked against each hand's points. The phone then hosts a table and changes
 * its stake while the raw client watches. Both tests use the BettingTable helpers and run in name
 * order, so b_ starts from the lobby that a_ leaves.
 */
package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vn.com.garvador.bigone.GameApp;
import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.Phone;
import vn.com.garvador.bigone.RawPlayer;
import vn.com.garvador.bigone.ShopScreen;

/** Ba cây from the program's start: the phone bets, turns its cards up and is settled against the banker's points. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BaCayTest {
    @Test
    public void a_betTurnUpAndSettle() throws Exception {
        // The phone logs in as betone; bettwo is the raw client that plays the banker.
        logIn();
        final Card3CardsBoardScreen board = sit(7, Card3CardsBoardScreen.class);
        betStake(board, "phase3");
        // Once the betting phase is done, phase3 reaches 2 and the right soft key turns the cards
        // up.
        waitUntil("turning up", new Check() { public boolean ok() throws Exception { return is(board, "phase3", 2); } });
        Phone.press(Phone.SOFT_RIGHT);
        String points = text(board, 0);
        Phone.press(Phone.FIRE);
        raw.move(2, new byte[0], 2);
        int mine = ended(board);
        assertTrue("the points of the phone's hand: " + points, points.matches(".*([Nn]ước|Tịt\\.\\.|Nái\\.\\.|Nửa đời)"));
        // The phone wins or loses 100 by comparing points. For example, 7 against the banker's 5
        // gives signum 1 and +100, while a tie gives 0.
        assertEquals("points against the banker's", Integer.signum(seat(board, 0).data[0] - seat(board, 1).data[0]) * 100, mine);
        leave();
    }

    /** The phone hosts a table the other joins: the host's stake (not a bet) reaches the other; a player's info. */
    @Test
    public void b_theHostsStakeAndAPlayersInfo() throws Exception {
        menuItem(2);
        screen(ShopScreen.class);
        Phone.type("100");
        Phone.press(Phone.SOFT_LEFT);
        final Card3CardsBoardScreen board = screen(Card3CardsBoardScreen.class);
        // The raw client joins the phone's table by the host's id with no password.
        raw.send(12, GameApp.userInfo.id, "", (byte) 7);
        raw.read(4128);
        waitUntil("the other sat", new Check() { public boolean ok() throws Exception {
            return ((java.util.Vector) RawPlayer.field(board, "seats")).size() == 2; } });
        // The first menu item edits the stake; the raw client must receive 170.
        menuItem(0);
        Phone.press(Phone.FIRE);
        Phone.type("170");
        assertEquals("the new stake", 170, raw.read(4111).readInt());
        // DOWN selects the second seat, and its info popup must begin with that player's name.
        menuItem(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitUntil("the info", new Check() { public boolean ok() { return !GameApp.popupStack.empty(); } });
        assertTrue(Phone.popupText(), Phone.popupText().startsWith("bettwo"));
    }
}
