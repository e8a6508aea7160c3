package vn.com.garvador.bigone.cardgame;

import org.junit.Test;

/** Poker from the program's start: the phone calls the other's bet, the other folds, the phone takes the pot. */
public class PokerTest {
    @Test
    public void callAndTheOtherFolds() throws Exception {
        BettingTable.logIn();
        BettingTable.callThenTheOtherFolds(BettingTable.sit(17, CardPokerBoardScreen.class));
    }
}
