/*
 * Checks a soldier's single-step moves, using offsets of ±1 within a row and ±16 between rows, and
 * collects the reachable cells from those checks.
 */
package vn.com.garvador.bigone.cchess;

public final class Soldier extends Piece {
	
	private static int[] DIRECTIONS = {-1, 16, 1, -16};
	
	public Soldier(int index) {
		super(index);
		this.captured = false;
	}
	
	public final int getPieceType() {
		return 6;
	}
	
	// A soldier never moves backward and may move sideways only after crossing the river.
	public final boolean canMoveTo(Board board, int to) {
		if (!this.isOnBoard(to)) {
			return false;
		}
		for (int i = 0; i < DIRECTIONS.length; ++i) {
			if (this.index + DIRECTIONS[i] == to) {
				int row = PositionUtil.toRow(to);
				// Side 1 advances by -16 and may step sideways on rows 0 to 4; side 0 advances by
				// +16 and steps sideways on rows 5 and up.
				if (this.side == 1) {
					if (i == 1) {
						return false;
					}
					if (i == 3) {
						return true;
					}
					if (row <= 4) {
						return true;
					}
				} else {
					if (i == 3) {
						return false;
					}
					if (i == 1) {
						return true;
					}
					if (row >= 5) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public final int[] getValidMoves(Board board) {
		// There are always four slots: valid targets fill them from the front and the rest stay
		// -1.
		int[] moves = new int[4];
		for (int i = 0; i < moves.length; ++i) {
			moves[i] = -1;
		}
		int count = 0;
		for (int i = 0; i < DIRECTIONS.length; ++i) {
			if (this.canMoveTo(board, this.index + DIRECTIONS[i])) {
				moves[count] = this.index + DIRECTIONS[i];
				++count;
			}
		}
		return moves;
	}
}
