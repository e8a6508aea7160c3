package vn.com.garvador.bigone.cchess;

public final class Cannon extends Piece {
	
	public Cannon(int index) {
		super(index);
	}
	
	public final int getPieceType() {
		return 5;
	}
	
	// Moves like a chariot, but captures only by jumping exactly one piece (the screen).
	public final boolean canMoveTo(Board board, int to) {
		if (!this.isOnBoard(to)) {
			return false;
		}
		// An empty square needs a clear line and an occupied one exactly one screen.
		// countBetween's -1 off the line matches neither.
		return this.countBetween(board, to) == (board.findPiece(to) == null ? 0 : 1);
	}
}
