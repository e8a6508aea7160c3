package vn.com.garvador.bigone.cardgame;

import vn.com.garvador.bigone.GameBoardScreen;
import vn.com.garvador.bigone.PlayerSlot;

/**
 * Tiến lên miền Nam đếm lá (game 19): southern plays, no winning at once, and the round is scored
 * by the cards left, so when a player goes out every seat still playing shows its count.
 */
public class CardTLMNDemlaBoardScreen extends CardTienLenTable {

    public CardTLMNDemlaBoardScreen() {
        this.gameType = 19;
    }

    protected boolean isInstantWin(int[] count) {
        return false;
    }

    protected void onSeatAction(PlayerSlot slot, int flags) {
        // Only flag 4, the flag a play that empties the hand carries, triggers the counts.
        if ((flags & 4) != 4) return;
        int n = this.seats.size();
        for (int i = 0; i < n; i++) {
            PlayerSlot p = (PlayerSlot) this.seats.elementAt(i);
            // The player going out is skipped, and so is any seat whose ready is not 2.
            if (p == slot || p.ready != 2) continue;
            int left = 0;
            // Seat 0 counts from the local hand while friendIndex is -1. Other seats use a
            // one-byte count in data, and 0 is shown when there is none.
            if (i == 0 && GameBoardScreen.friendIndex == -1) {
                left = this.hand.size();
            } else if (p.data != null && p.data.length == 1) {
                left = p.data[0];
            }
            showSeatBubble(p, String.valueOf(left));
        }
    }
}
