package vn.com.garvador.bigone.cchess;

/**
 * A Xiangqi piece. side 1 is the half at the bottom of the board (rows 5..9, moving toward row 0)
 * and side 0 the half at the top; color picks the sprite set. Types: 0 general, 1 advisor,
 * 2 elephant, 3 horse, 4 chariot, 5 cannon, 6 soldier.
 */
public abstract class Piece {
	
	protected int index;
	protected int side;
	protected int color;
	public boolean captured;
	
	public Piece(int index) {
		this.index = index;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final int getColor() {
		return this.color;
	}
	
	public abstract int getPieceType();
	
	/**
	 * Whether the piece could reach the square by its own rule, blocking pieces included. A piece
	 * of the same side standing there is not looked at: Board does that.
	 */
	public abstract boolean canMoveTo(Board board, int to);
	
	public final boolean isOnBoard(int index) {
		// Columns 9..15 of each 16-wide row are unused; for example, 25 is row 1, column 9, off
		// the board.
		return index >= 0 && index < 160 && (index & 0xF) < 9;
	}
	
	// Whether the square lies in this side's palace (columns 3..5 of its three back rows).
	protected final boolean isInPalace(int index) {
		int col = PositionUtil.toCol(index);
		int row = PositionUtil.toRow(index);
		// Side 1's palace is rows 7..9 and side 0's is rows 0..2.
		return this.isOnBoard(index) && col >= 3 && col <= 5 && (this.side == 1 ? row >= 7 : row <= 2);
	}
	
	// Counts the pieces strictly between this piece and the square, or -1 if it is not on the same row or column.
	protected final int countBetween(Board board, int to) {
		int step;
		if (to == this.index) {
			return -1;
		} else if (PositionUtil.toRow(to) == PositionUtil.toRow(this.index)) {
			step = to > this.index ? 1 : -1;
		} else if (PositionUtil.toCol(to) == PositionUtil.toCol(this.index)) {
			step = to > this.index ? 16 : -16;
		} else {
			return -1;
		}
		int count = 0;
		// step keeps to the same row or column, so the loop always reaches to exactly.
		for (int i = this.index + step; i != to; i += step) {
			if (board.findPiece(i) != null) {
				++count;
			}
		}
		return count;
	}
	
	public int[] getValidMoves(Board board) {
		// Unused slots stay -1, so callers must stop at the first -1; 17 squares share a row or
		// column with any square.
		int[] moves = new int[17];
		for (int i = 0; i < moves.length; ++i) {
			moves[i] = -1;
		}
		int count = 0;
		// All 160 indexes are scanned, but the scan stops once the array is full.
		for (int to = 0; to < 160 && count < moves.length; ++to) {
			if (to != this.index && this.canMoveTo(board, to)) {
				moves[count] = to;
				++count;
			}
		}
		return moves;
	}
}
