package vn.com.garvador.bigone.cchess;

public final class Horse extends Piece {
	
	/**
	 * The eight jumps, each followed by its leg: the point one step straight toward it that must
	 * be empty.
	 */
	private static int[] JUMPS = {-33, -16, -31, -16, -18, -1, 14, -1, -14, 1, 18, 1, 31, 16, 33, 16};
	
	public Horse(int index) {
		super(index);
	}
	
	public final int getPieceType() {
		return 3;
	}
	
	public final boolean canMoveTo(Board board, int to) {
		if (!this.isOnBoard(to)) {
			return false;
		}
		for (int i = 0; i < JUMPS.length; i += 2) {
			if (this.index + JUMPS[i] == to) {
				// Only the matching jump is tested. For example, -33 is two rows up and one column
				// left, and its leg -16 is the point straight above.
				return board.findPiece(this.index + JUMPS[i + 1]) == null;
			}
		}
		return false;
	}
}
