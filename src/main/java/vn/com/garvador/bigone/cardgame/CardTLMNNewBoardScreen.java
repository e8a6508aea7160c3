package vn.com.garvador.bigone.cardgame;

/**
 * Tiến lên miền Nam mới (game 18): the southern rules of CardTienLenTable.
 */
public class CardTLMNNewBoardScreen extends CardTienLenTable {

    public CardTLMNNewBoardScreen() {
        // Sets only the game id; every rule comes from CardTienLenTable.
        this.gameType = 18;
    }
}
