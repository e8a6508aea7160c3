package vn.com.garvador.bigone.cchess;

/**
 * Board squares are indexed row * 16 + col with columns 0..8 and rows 0..9, so a step of ±1 moves
 * one column and ±16 one row, and every index fits in one byte.
 */
public final class PositionUtil {
	
	public static int toRow(int index) {
		return index >> 4;
	}
	
	public static int toCol(int index) {
		return index & 0xF;
	}
	
	public static int toIndex(int col, int row) {
		return (row << 4) + col;
	}
	
	// Turns the board half a turn, giving the same square as seen from the other player's seat.
	public static int mirror(int index) {
		// mirror is its own inverse: column 4, row 9 (148) maps to column 4, row 0 (4) and back.
		return toIndex(8 - toCol(index), 9 - toRow(index));
	}
}
