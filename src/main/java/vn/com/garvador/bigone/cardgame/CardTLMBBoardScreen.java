package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

/**
 * Tiến lên miền Bắc (game 4, CardGameTable's default id). Straights are of one suit and there are
 * no consecutive pairs. A play beats the table only with the same suits card for card, all of
 * higher rank; four of a kind "chặt" a single two or a pair of twos. Only four twos win at once.
 */
public class CardTLMBBoardScreen extends CardTienLenTable {

    protected int chooseAutoPlay(Vector cards) {
        int type = super.chooseAutoPlay(cards);
        // Consecutive pairs are not a play here, and a straight must be all one suit.
        // sameSuits(cards, cards) compares every card with the first.
        if (type == 5 || (type == 4 && !this.sameSuits(cards, cards))) return -1;
        return type;
    }

    protected boolean beats(int type, Vector cards) {
        int n = cards.size();
        Card top = (Card) this.playedCards.elementAt(this.playedCards.size() - 1);
        // For the same type and count, the lowest card must outrank the table's lowest card.
        // Singles, pairs and straights must also match suit card for card, while triples and quads
        // need only rank.
        if (type == this.trickIndex && n == this.playedCards.size()) {
            Card low = (Card) cards.elementAt(0);
            return low.rank > ((Card) this.playedCards.elementAt(0)).rank && (type == 2 || type == 3 || this.sameSuits(cards, this.playedCards));
        }
        // Otherwise only four of a kind cuts, and only a single or a pair of twos.
        return type == 3 && top.rank == 12 && this.trickIndex <= 1;
    }

    /** True when card i of a has the suit of card i of b, or of b's first card for a straight. */
    private boolean sameSuits(Vector a, Vector b) {
        int n = a.size();
        for (int i = 0; i < n; i++) {
            // When a and b are the same Vector, every card is compared with the first card.
            Card other = (Card) b.elementAt(a == b ? 0 : i);
            if (((Card) a.elementAt(i)).suit != other.suit) return false;
        }
        return true;
    }

    protected boolean isInstantWin(int[] count) {
        return count[12] == 4;
    }
}
