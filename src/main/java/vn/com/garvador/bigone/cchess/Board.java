package vn.com.garvador.bigone.cchess;

/**
 * The Xiangqi position as this player sees it: the player's own pieces (side 1) start at the
 * bottom, rows 5..9. pieces[0..15] and pieces[16..31] are the two colours, each in the order
 * general, 2 advisors, 2 elephants, 2 horses, 2 chariots, 2 cannons, 5 soldiers.
 */
public final class Board {
	
	/**
	 * Starting squares of one colour's 16 pieces on the bottom half, in the order of pieces[]; the
	 * top half uses their mirror images.
	 */
	private static int[] START = {0x94, 0x93, 0x95, 0x92, 0x96, 0x91, 0x97, 0x90, 0x98, 0x71, 0x77, 0x60, 0x62, 0x64, 0x66, 0x68};
	
	public Piece[] pieces = new Piece[32];
	// The colour of the pieces at the bottom.
	public int playerSide;
	/**
	 * Moves made since the last reset or loadState, packed as from | to << 8 | (captured piece + 1)
	 * << 16, for setTurn to take back.
	 */
	private int[] history = new int[256];
	private int moveCount;
	
	public Board() {
		// i is 0, then 16, one pass per colour. The order of pieces must match START.
		for (int i = 0; i < 32; i += 16) {
			this.pieces[i] = new General(0);
			this.pieces[i + 1] = new Advisor(0);
			this.pieces[i + 2] = new Advisor(0);
			this.pieces[i + 3] = new Elephant(0);
			this.pieces[i + 4] = new Elephant(0);
			this.pieces[i + 5] = new Horse(0);
			this.pieces[i + 6] = new Horse(0);
			this.pieces[i + 7] = new Chariot(0);
			this.pieces[i + 8] = new Chariot(0);
			this.pieces[i + 9] = new Cannon(0);
			this.pieces[i + 10] = new Cannon(0);
			for (int j = 11; j < 16; ++j) {
				this.pieces[i + j] = new Soldier(0);
			}
		}
		// The 0 passed to each constructor is only a placeholder; reset sets every square.
		this.reset();
	}
	
	// Sets up the starting position with the playerSide colour at the bottom.
	public final void reset() {
		for (int i = 0; i < 32; ++i) {
			Piece piece = this.pieces[i];
			piece.color = i >> 4;
			piece.side = piece.color == this.playerSide ? 1 : 0;
			// i & 0xF picks the same START entry for both colours.
			piece.index = piece.side == 1 ? START[i & 0xF] : PositionUtil.mirror(START[i & 0xF]);
			piece.captured = false;
		}
		this.moveCount = 0;
	}
	
	/**
	 * Reads the server's state: bytes 0 and 1 are the last move, then one byte per piece in the
	 * order of pieces[] giving its square as seen by the first player (colour 0 at the bottom), or
	 * -1 once captured. flip turns it for the other seat.
	 */
	public final void loadState(byte[] data, boolean flip) {
		for (int i = 0; i < 32; ++i) {
			Piece piece = this.pieces[i];
			// & 0xFF reads the square as unsigned. A captured piece's -1 is caught from the signed
			// byte on the next lines.
			int index = data[i + 2] & 0xFF;
			piece.color = i >> 4;
			// Without flip colour 0 is at the bottom (side 1); flip swaps the two sides.
			piece.side = (piece.color == 0) != flip ? 1 : 0;
			piece.captured = data[i + 2] == -1;
			piece.index = flip ? PositionUtil.mirror(index) : index;
		}
		// History is cleared, so setTurn cannot take back moves made before the load.
		this.moveCount = 0;
	}
	
	// Returns the piece standing on the square, or null.
	final Piece findPiece(int index) {
		for (int i = 0; i < 32; ++i) {
			// Captured pieces keep their last index, so they must be skipped here.
			if (!this.pieces[i].captured && this.pieces[i].index == index) {
				return this.pieces[i];
			}
		}
		return null;
	}
	
	public final Piece pieceAt(int col, int row) {
		return this.findPiece(PositionUtil.toIndex(col, row));
	}
	
	public final boolean hasPieceAt(int col, int row) {
		return this.pieceAt(col, row) != null;
	}
	
	// Moves whatever stands on from, capturing what stands on to; the rules are not checked.
	public final void applyMove(int from, int to) {
		Piece piece = this.findPiece(from);
		if (piece == null) {
			return;
		}
		Piece target = this.findPiece(to);
		// captured stays 0 for an empty square. Otherwise it is the piece's array index + 1, so 0
		// can mean nothing was taken.
		int captured = 0;
		for (int i = 0; i < 32; ++i) {
			if (this.pieces[i] == target) {
				target.captured = true;
				captured = i + 1;
			}
		}
		piece.index = to;
		// The history grows by doubling, e.g. from 256 to 512.
		if (this.moveCount == this.history.length) {
			int[] longer = new int[this.moveCount * 2];
			System.arraycopy(this.history, 0, longer, 0, this.moveCount);
			this.history = longer;
		}
		// Squares are below 160, so from and to each fit in 8 bits.
		this.history[this.moveCount++] = from | to << 8 | captured << 16;
	}
	
	// Takes back the last count moves, as when a request to undo is accepted.
	public final void setTurn(int count) {
		// Stops early once the history is empty; a count of 0 or less does nothing.
		for (; count > 0 && this.moveCount > 0; --count) {
			int move = this.history[--this.moveCount];
			// The mover must go back before the captured piece is revived. Both stand on the same
			// square, and findPiece could otherwise return the captured piece.
			this.findPiece(move >> 8 & 0xFF).index = move & 0xFF;
			if (move >> 16 != 0) {
				this.pieces[(move >> 16) - 1].captured = false;
			}
		}
	}
	
	// Moves one of this player's pieces if the rules allow it.
	public final boolean tryMove(int from, int to) {
		Piece piece = this.findPiece(from);
		// Only side 1, this player's pieces, can be moved here.
		if (piece == null || piece.side != 1 || !this.isLegal(piece, to)) {
			return false;
		}
		this.applyMove(from, to);
		return true;
	}
	
	// The piece may go there and its own general is not attacked afterwards.
	private boolean isLegal(Piece piece, int to) {
		Piece target = this.findPiece(to);
		// && binds tighter than ||: the move fails when an own piece stands on the square or when
		// the piece's rule fails.
		if (target != null && target.side == piece.side || !piece.canMoveTo(this, to)) {
			return false;
		}
		int from = piece.index;
		// The move is tried in place, and both pieces are always put back before returning.
		piece.index = to;
		if (target != null) {
			target.captured = true;
		}
		boolean safe = !this.isAttacked(piece.side);
		piece.index = from;
		if (target != null) {
			target.captured = false;
		}
		return safe;
	}
	
	/**
	 * Whether the general of the side is attacked, including the two generals facing each other
	 * on an open column.
	 */
	private boolean isAttacked(int side) {
		// The side's general is pieces[0] or pieces[16], whichever belongs to it.
		Piece general = this.pieces[this.pieces[0].side == side ? 0 : 16];
		Piece other = this.pieces[this.pieces[0].side == side ? 16 : 0];
		// The palaces share no row, so no pieces between means the same column.
		if (general.captured || !other.captured && general.countBetween(this, other.index) == 0) {
			return true;
		}
		for (int i = 0; i < 32; ++i) {
			Piece piece = this.pieces[i];
			if (!piece.captured && piece.side != side && piece.canMoveTo(this, general.index)) {
				return true;
			}
		}
		return false;
	}
	
	// The argument here and in isCheckmate is a colour, as in playerSide.
	public final boolean isInCheck(int color) {
		return this.isAttacked(color == this.playerSide ? 1 : 0);
	}
	
	// The colour has no move that leaves its general safe; in Xiangqi this loses even when not in check.
	public final boolean isCheckmate(int color) {
		int side = color == this.playerSide ? 1 : 0;
		for (int i = 0; i < 32; ++i) {
			Piece piece = this.pieces[i];
			if (piece.captured || piece.side != side) {
				continue;
			}
			int[] moves = piece.getValidMoves(this);
			// getValidMoves may list squares held by own pieces; isLegal rejects those.
			for (int j = 0; j < moves.length && moves[j] != -1; ++j) {
				if (this.isLegal(piece, moves[j])) {
					return false;
				}
			}
		}
		return true;
	}
}
