package vn.com.garvador.bigone.cardgame;

import org.junit.Test;

/** Liêng from the program's start: a hand to the showdown, then one the other folds. */
public class LiengTest {
    @Test
    public void showdownThenTheOtherFolds() throws Exception {
        BettingTable.logIn();
        // Liêng has one betting round, with no deal-on before the showdown.
        BettingTable.showdownThenFold(BettingTable.sit(9, CardLiengBoardScreen.class), 1);
    }
}
