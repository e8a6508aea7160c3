package vn.com.garvador.bigone.cchess;

public final class General extends Piece {
	
	public General(int index) {
		super(index);
	}
	
	public final int getPieceType() {
		return 0;
	}
	
	// One step along a row or column, inside the palace. Facing the other general is Board's rule.
	public final boolean canMoveTo(Board board, int to) {
		int step = to - this.index;
		// ±1 moves one column and ±16 one row.
		return this.isInPalace(to) && (step == 1 || step == -1 || step == 16 || step == -16);
	}
}
