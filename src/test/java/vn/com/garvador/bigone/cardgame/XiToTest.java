package vn.com.garvador.bigone.cardgame;

import org.junit.Test;

/** Xì tố from the program's start: the phone calls the other's bet, the other folds, the phone takes the pot. */
public class XiToTest {
    @Test
    public void callAndTheOtherFolds() throws Exception {
        BettingTable.logIn();
        BettingTable.callThenTheOtherFolds(BettingTable.sit(10, CardXitoBoardScreen.class));
    }
}
