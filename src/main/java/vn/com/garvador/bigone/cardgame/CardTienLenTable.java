package vn.com.garvador.bigone.cardgame;

import java.util.Vector;

import unnamed.ByteUtils;

import vn.com.garvador.bigone.GameApp;

/**
 * Rules shared by the Tiến lên tables (games 4, 5, 18 and 19). A card's value is rank * 4 + suit,
 * rank 0 being the three and rank 12 the two. A play is sent and received as its combo type
 * followed by the card indexes: 0 single, 1 pair, 2 triple, 3 four of a kind, 4 straight,
 * 5 consecutive pairs. The trick on the table is trickIndex (its combo type) and playedCards.
 * These rules are the southern ones; CardTLMBBoardScreen narrows them.
 */
public abstract class CardTienLenTable extends CardGameTable {

    public static void clearInstance() {
    }

    protected static int value(Card c) {
        // For example, a two (rank 12) of suit 3 has value 51. Values 0..51 fit the single bytes
        // onHandUpdate sends.
        return c.rank * 4 + c.suit;
    }

    /** Sorts the hand by value, lowest first or, when asc is false, highest first. */
    protected void arrangeHand(Vector hand, boolean asc) {
        Vector sorted = sortCards(hand);
        int n = sorted.size();
        // The same Vector is refilled, so references already held to the hand stay valid.
        hand.removeAllElements();
        for (int i = 0; i < n; i++) {
            hand.addElement(sorted.elementAt(asc ? i : n - 1 - i));
        }
    }

    /** Combo type of the selected cards (sorted by value), or -1 when they make no valid play. */
    protected int chooseAutoPlay(Vector cards) {
        int n = cards.size();
        // cards must be non-empty and sorted by value, since first and last are its lowest and
        // highest cards.
        Card first = (Card) cards.elementAt(0);
        Card last = (Card) cards.elementAt(n - 1);
        if (n == 1) return 0;
        // Two to four cards of one rank give n - 1, meaning pair, triple or four of a kind.
        if (first.rank == last.rank) return n <= 4 ? n - 1 : -1;
        // A two can never be part of a straight or of consecutive pairs.
        if (last.rank == 12) return -1;
        if (n >= 3 && this.isRun(cards, 1)) return 4;
        // Width 2 with an even count of at least 6 means three or more consecutive pairs, e.g. 4 4
        // 5 5 6 6.
        if (n >= 6 && n % 2 == 0 && this.isRun(cards, 2)) return 5;
        return -1;
    }

    /** True when the cards are runs of `width` equal ranks on consecutive ranks. */
    protected boolean isRun(Vector cards, int width) {
        int n = cards.size();
        int start = ((Card) cards.elementAt(0)).rank;
        for (int i = 0; i < n; i++) {
            // i / width keeps width cards on each rank: with width 2, cards 0 and 1 need rank
            // start and cards 2 and 3 need start + 1.
            if (((Card) cards.elementAt(i)).rank != start + i / width) return false;
        }
        return true;
    }

    /** A play is valid when it opens a trick or beats the cards on the table. */
    protected boolean isValidPlay(int type, Vector cards) {
        // trickIndex -1 means no trick is on the table, so any valid combo opens one.
        return type != -1 && (this.trickIndex == -1 || this.beats(type, cards));
    }

    /**
     * Same type and count with a higher top card, or a "chặt": four of a kind or three
     * consecutive pairs on a single two, four of a kind or four consecutive pairs on a pair of
     * twos or on three consecutive pairs, four consecutive pairs on four of a kind.
     */
    protected boolean beats(int type, Vector cards) {
        int n = cards.size();
        int m = this.playedCards.size();
        Card top = (Card) this.playedCards.elementAt(m - 1);
        if (type == this.trickIndex && n == m) {
            // Top cards are compared by value, so suit breaks ties: rank 4 of suit 2 (value 18)
            // beats rank 4 of suit 1 (value 17).
            return value((Card) cards.elementAt(n - 1)) > value(top);
        }
        boolean twos = top.rank == 12;
        // A single two falls to four of a kind or to any run of three or more consecutive pairs.
        if (this.trickIndex == 0 && twos) return type == 3 || type == 5;
        // m == 6 on type 5 means exactly three consecutive pairs; n >= 8 means at least four
        // pairs.
        if ((this.trickIndex == 1 && twos) || (this.trickIndex == 5 && m == 6)) return type == 3 || (type == 5 && n >= 8);
        // Same-count quads were already handled above; only four or more consecutive pairs cut a
        // quad.
        if (this.trickIndex == 3) return type == 5 && n >= 8;
        return false;
    }

    /** Sends the play: flag 2 for twos, 64 for a "chặt", 4 when it empties the hand. */
    protected void onHandUpdate(int type, Vector cards) {
        int n = cards.size();
        int flags = 0;
        // Flag 2 goes only to singles and pairs, so it never meets a cut, which isValidPlay allows
        // only for types 3 and 5.
        if (((Card) cards.elementAt(n - 1)).rank == 12 && type <= 1) {
            flags = 2;
        } else if (this.trickIndex != -1 && type != this.trickIndex) {
            flags = 64;
        }
        // The hand still holds the played cards here, so an equal size means this play empties it.
        if (this.hand.size() == n) {
            flags |= 4;
        }
        // Layout is the type, then one value per card. For example, a pair of values 18 and 19 is
        // sent as {1, 18, 19}.
        byte[] data = new byte[n + 1];
        data[0] = (byte) type;
        for (int i = 0; i < n; i++) {
            data[i + 1] = (byte) value((Card) cards.elementAt(i));
        }
        GameApp.gameSession.sendBytesWithIndex(flags, data, this.lastSeat);
    }

    /** A play from the server becomes the trick to beat; its player leads it. */
    protected void onDataReceived(int playerId, byte[] data) {
        this.trickIndex = data[0];
        this.turnPlayerId = playerId;
        // data has the layout built by onHandUpdate: the type at byte 0, then the card values.
        this.playedCards = Card.fromBytesRange(data, 1, data.length - 1);
    }

    /** Trick state of a game in progress: leader id, combo type, then the cards. */
    protected void onBroadcast(byte[] data) {
        this.turnPlayerId = ByteUtils.readInt(data, 0);
        this.trickIndex = data[4];
        // Bytes 0..3 hold the leader id, byte 4 the type, and the cards start at byte 5.
        this.playedCards = Card.fromBytesRange(data, 5, data.length - 5);
    }

    /** A dealt hand that wins at once ("tới trắng") is claimed when the game starts. */
    protected boolean canStartRound() {
        int n = this.hand.size();
        // Nothing has been dealt yet, so there is nothing to claim.
        if (n == 0) return false;
        int[] count = new int[13];
        for (int i = 0; i < n; i++) {
            count[((Card) this.hand.elementAt(i)).rank]++;
        }
        return this.isInstantWin(count);
    }

    /** Four twos, a 3-to-ace straight, six pairs or five consecutive pairs. */
    protected boolean isInstantWin(int[] count) {
        int pairs = 0;
        int ranks = 0;
        int run = 0;
        int longest = 0;
        // Twos are left out of the loop: they count toward pairs but never toward a straight or a
        // run of pairs.
        for (int r = 0; r < 12; r++) {
            pairs += count[r] / 2;
            if (count[r] > 0) ranks++;
            // run counts consecutive ranks holding at least a pair, so longest 5 means five
            // consecutive pairs.
            run = count[r] >= 2 ? run + 1 : 0;
            if (run > longest) longest = run;
        }
        pairs += count[12] / 2;
        // ranks == 12 is one of every rank from three to ace. Four of a rank counts as two pairs.
        return count[12] == 4 || ranks == 12 || pairs >= 6 || longest >= 5;
    }
}
