package vn.com.garvador.bigone.cardgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.com.garvador.bigone.cardgame.BettingTable.*;
import static vn.com.garvador.bigone.LobbyTest.waitUntil;


import org.junit.Test;

import vn.com.garvador.bigone.LobbyTest.Check;
import vn.com.garvador.bigone.Phone;

/** Ba cây from the program's start: the phone bets, turns its cards up and is settled against the banker's points. */
public class BaCayTest {
    @Test
    public void betTurnUpAndSettle() throws Exception {
        logIn();
        final Card3CardsBoardScreen board = sit(7, Card3CardsBoardScreen.class);
        betStake(board, "phase3");
        waitUntil("turning up", new Check() { public boolean ok() throws Exception { return is(board, "phase3", 2); } });
        Phone.press(Phone.SOFT_RIGHT);
        String points = text(board, 0);
        Phone.press(Phone.FIRE);
        raw.move(2, new byte[0], 2);
        int mine = ended(board);
        assertTrue("the points of the phone's hand: " + points, points.matches(".*([Nn]ước|Tịt\\.\\.|Nái\\.\\.|Nửa đời)"));
        assertEquals("points against the banker's", Integer.signum(seat(board, 0).data[0] - seat(board, 1).data[0]) * 100, mine);
        leave();
    }
}
