package vn.com.garvador.bigone.cardgame;

import org.junit.Test;

/** Liêng from the program's start: the phone calls the other's bet, the other folds, the phone takes the pot. */
public class LiengTest {
    @Test
    public void callAndTheOtherFolds() throws Exception {
        BettingTable.logIn();
        BettingTable.callThenTheOtherFolds(BettingTable.sit(9, CardLiengBoardScreen.class));
    }
}
