package vn.com.garvador.bigone.cardgame;

/**
 * Tiến lên miền Nam (game 5): the southern rules of CardTienLenTable.
 */
public class CardTLMNNormalBoardScreen extends CardTienLenTable {

    public CardTLMNNormalBoardScreen() {
        // Sets only the game id; every rule comes from CardTienLenTable.
        this.gameType = 5;
    }
}
