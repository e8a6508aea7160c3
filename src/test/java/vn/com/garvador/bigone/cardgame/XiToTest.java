package vn.com.garvador.bigone.cardgame;

import org.junit.Test;

/** Xì tố from the program's start: a hand to the showdown, then one the other folds. */
public class XiToTest {
    @Test
    public void showdownThenTheOtherFolds() throws Exception {
        BettingTable.logIn();
        // This is game 10; the 4 is passed on to showdownThenFold as it stands.
        BettingTable.showdownThenFold(BettingTable.sit(10, CardXitoBoardScreen.class), 4);
    }
}
