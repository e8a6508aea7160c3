/*
 * Xiangqi advisor, piece type 1, whose moves Board tests through canMoveTo.
 */
package vn.com.garvador.bigone.cchess;

public final class Advisor extends Piece {
	
	public Advisor(int index) {
		super(index);
	}
	
	public final int getPieceType() {
		return 1;
	}
	
	// One diagonal step, inside the palace.
	public final boolean canMoveTo(Board board, int to) {
		// A diagonal step is ±15 or ±17, since rows are 16 apart; from 0x94, going to 0x83 gives
		// -17.
		int step = to - this.index;
		return this.isInPalace(to) && (step == 15 || step == -15 || step == 17 || step == -17);
	}
}
