package vn.com.garvador.bigone.cchess;

public final class Chariot extends Piece {
	
	public Chariot(int index) {
		super(index);
	}
	
	public final int getPieceType() {
		return 4;
	}
	
	// Any distance along a row or column with nothing in between.
	public final boolean canMoveTo(Board board, int to) {
		// Off the row and column, countBetween is -1, so diagonal squares fail.
		return this.isOnBoard(to) && this.countBetween(board, to) == 0;
	}
}
