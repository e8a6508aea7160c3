package vn.com.garvador.bigone.cchess;

public final class Elephant extends Piece {
	
	public Elephant(int index) {
		super(index);
	}
	
	public final int getPieceType() {
		return 2;
	}
	
	// Two diagonal steps on its own side of the river, blocked by a piece on the point between
	// (the elephant's eye).
	public final boolean canMoveTo(Board board, int to) {
		int step = to - this.index;
		// ±30 and ±34 are two diagonal steps, 2 × 15 and 2 × 17.
		if (!this.isOnBoard(to) || (step != 30 && step != -30 && step != 34 && step != -34)) {
			return false;
		}
		int row = PositionUtil.toRow(to);
		// The river lies between rows 4 and 5; side 1 stays on rows 5..9.
		if (this.side == 1 ? row < 5 : row > 4) {
			return false;
		}
		// step / 2 is the point between the two steps, the elephant's eye.
		return board.findPiece(this.index + step / 2) == null;
	}
}
