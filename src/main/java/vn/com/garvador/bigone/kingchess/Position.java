package vn.com.garvador.bigone.kingchess;

import java.util.Vector;

/**
 * A chess position and its move generator. Square n has row n >> 3 and column n & 7, row 0 being
 * Black's back rank. Piece types are 0 pawn, 1 knight, 2 bishop, 3 rook, 4 queen, 5 king; owners
 * are 0 White and 1 Black; 6 marks an empty square in both. Move flags: 1 capture, 2 castling,
 * 4 en passant, 8 pawn double step, 16 pawn move, 32 promotion.
 */
public final class Position {
    /**
     * The queen is on column 3 and the king on column 4, so the kings start on 4 and 60, where
     * castling looks for them.
     */
    private static int[] BACK_RANK = {3, 1, 2, 4, 5, 2, 1, 3};
    // King steps and line directions as row/column deltas; odd indexes are along a row or column.
    private static int[] DIR_ROW = {-1, -1, -1, 0, 1, 1, 1, 0};
    private static int[] DIR_COL = {-1, 0, 1, 1, 1, 0, -1, -1};
    private static int[] KNIGHT_ROW = {-2, -2, -1, -1, 1, 1, 2, 2};
    private static int[] KNIGHT_COL = {-1, 1, -2, 2, -2, 2, -1, 1};
    // Moving from or to one of these squares loses the matching castling rights.
    private static int[] CASTLE_SQUARES = {60, 56, 63, 4, 0, 7};
    /**
     * For example, square 60 clears 1 and 2, and 56 clears only 2. A capture landing on a rook's
     * square also clears that right.
     */
    private static int[] CASTLE_LOST = {3, 2, 1, 12, 8, 4};
    private int[] types = new int[64];
    private int[] owners = new int[64];
    public int sideToMove;
    public int enPassantSquare = -1;
    public int halfMoveClock;
    // 1 and 2: White may castle king side and queen side; 4 and 8: the same for Black.
    private int castling = 15;
    // One Snapshot per move made: the move and the position before it, for undoMove and repetitionCount.
    private Vector history = new Vector();

    public Position() {
        for (int n = 0; n < 64; ++n) {
            int row = n >> 3;
            // Rows 0 and 7 get the back rank, rows 1 and 6 pawns, and the rest is empty.
            this.types[n] = row == 0 || row == 7 ? BACK_RANK[n & 7] : (row == 1 || row == 6 ? 0 : 6);
            // Black (1) holds rows 0..1 and White (0) rows 6..7.
            this.owners[n] = row < 2 ? 1 : (row > 5 ? 0 : 6);
        }
    }

    public static int rowOf(int square) {
        return square >> 3;
    }

    public static int colOf(int square) {
        return square & 7;
    }

    public static int squareIndex(int row, int col) {
        return (row << 3) + col;
    }

    public final int typeAt(int square) {
        return this.types[square];
    }

    public final int ownerAt(int square) {
        return this.owners[square];
    }

    // flipPieces and flipSquares turn the piece types and the owners half a turn (n to 63 - n).
    public final void flipPieces() {
        // Each method reverses one array only; calling just one leaves types and owners on
        // different squares.
        reverse(this.types);
    }

    public final void flipSquares() {
        reverse(this.owners);
    }

    private static void reverse(int[] a) {
        // 32 swaps cover all 64 squares, since i and 63 - i never meet.
        for (int i = 0; i < 32; ++i) {
            int t = a[i];
            a[i] = a[63 - i];
            a[63 - i] = t;
        }
    }

    public final int countPieces() {
        int count = 0;
        for (int n = 0; n < 64; ++n) {
            if (this.owners[n] != 6) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The pseudo-legal moves of the side to move: makeMove refuses those that leave the own king in
     * check or castle out of or through check.
     */
    public final MoveList getMoves() {
        MoveList moves = new MoveList();
        int side = this.sideToMove;
        for (int from = 0; from < 64; ++from) {
            if (this.owners[from] != side) {
                continue;
            }
            int type = this.types[from];
            int row = from >> 3;
            int col = from & 7;
            if (type == 0) {
                // White pawns move toward row 0, so their step is -8.
                int dir = side == 0 ? -1 : 1;
                int to = from + 8 * dir;
                if (this.types[to] == 6) {
                    this.addPawnMove(moves, from, to, 16);
                    // A double step needs the start row (6 for White, 1 for Black) and both
                    // squares empty. 24 is 8 (double step) | 16 (pawn move).
                    if (row == (side == 0 ? 6 : 1) && this.types[to + 8 * dir] == 6) {
                        this.addMove(moves, from, to + 8 * dir, 24);
                    }
                }
                for (int dc = -1; dc <= 1; dc += 2) {
                    if (col + dc < 0 || col + dc > 7) {
                        continue;
                    }
                    // A pawn captures only onto an opponent's square. 17 is 16 | 1 and 21 is 16 |
                    // 4 | 1.
                    if (this.owners[to + dc] == 1 - side) {
                        this.addPawnMove(moves, from, to + dc, 17);
                    } else if (to + dc == this.enPassantSquare) {
                        this.addMove(moves, from, to + dc, 21);
                    }
                }
                continue;
            }
            for (int d = 0; d < 8; ++d) {
                // Bishops take only the even, diagonal directions and rooks only the odd ones; for
                // knights d indexes the knight jumps.
                if (type == 2 && (d & 1) == 1 || type == 3 && (d & 1) == 0) {
                    continue;
                }
                int dr = type == 1 ? KNIGHT_ROW[d] : DIR_ROW[d];
                int dc = type == 1 ? KNIGHT_COL[d] : DIR_COL[d];
                // Row and column are bounded separately, so a line never wraps across a board
                // edge.
                for (int r = row + dr, c = col + dc; r >= 0 && r < 8 && c >= 0 && c < 8; r += dr, c += dc) {
                    int to = (r << 3) + c;
                    if (this.owners[to] == side) {
                        break;
                    }
                    this.addMove(moves, from, to, 0);
                    // Knights and kings take one step, and a capture ends a line.
                    if (type == 1 || type == 5 || this.owners[to] != 6) {
                        break;
                    }
                }
            }
            int home = side == 0 ? 60 : 4;
            // Black's rights are shifted down, so bit 1 means king side for both colours.
            int rights = side == 0 ? this.castling : this.castling >> 2;
            if (type == 5 && from == home) {
                // Only emptiness is checked here; makeMove refuses castling out of or through
                // check.
                if ((rights & 1) != 0 && this.types[home + 1] == 6 && this.types[home + 2] == 6) {
                    this.addMove(moves, from, home + 2, 2);
                }
                if ((rights & 2) != 0 && this.types[home - 1] == 6 && this.types[home - 2] == 6 && this.types[home - 3] == 6) {
                    this.addMove(moves, from, home - 2, 2);
                }
            }
        }
        return moves;
    }

    // A pawn reaching the last row gives four moves, queen first.
    private void addPawnMove(MoveList moves, int from, int to, int flags) {
        // Promotion happens on rows 0 and 7. Pieces 4 down to 1 are queen, rook, bishop and
        // knight, and the capture flag comes from the target square.
        if (to < 8 || to > 55) {
            for (int piece = 4; piece >= 1; --piece) {
                moves.addElement(new Move(from, to, piece, flags | 32 | (this.owners[to] != 6 ? 1 : 0), 'P'));
            }
        } else {
            this.addMove(moves, from, to, flags);
        }
    }

    private void addMove(MoveList moves, int from, int to, int flags) {
        // The letter names the moving piece, indexed by its type, and flag 1 is added whenever the
        // target is occupied.
        moves.addElement(new Move(from, to, 0, flags | (this.owners[to] != 6 ? 1 : 0), "PNBRQK".charAt(this.types[from])));
    }

    public final boolean isInCheck(int side) {
        for (int n = 0; n < 64; ++n) {
            if (this.types[n] == 5 && this.owners[n] == side) {
                // The first king of that side found is used; with no king, the method returns
                // false.
                return this.isAttacked(n, 1 - side);
            }
        }
        return false;
    }

    private boolean isAttacked(int square, int by) {
        int row = square >> 3;
        int col = square & 7;
        for (int d = 0; d < 8; ++d) {
            int r = row + KNIGHT_ROW[d];
            int c = col + KNIGHT_COL[d];
            // Knight jumps share this loop because both tables have eight entries.
            if (r >= 0 && r < 8 && c >= 0 && c < 8 && this.owners[(r << 3) + c] == by && this.types[(r << 3) + c] == 1) {
                return true;
            }
            boolean diagonal = (d & 1) == 0;
            for (r = row + DIR_ROW[d], c = col + DIR_COL[d]; r >= 0 && r < 8 && c >= 0 && c < 8; r += DIR_ROW[d], c += DIR_COL[d]) {
                int n = (r << 3) + c;
                // Empty squares let the line run on; the first piece of either colour ends it.
                if (this.owners[n] == 6) {
                    continue;
                }
                int type = this.types[n];
                // near marks the square next to the target, the only one from which kings and
                // pawns attack.
                boolean near = r == row + DIR_ROW[d] && c == col + DIR_COL[d];
                // A White pawn attacks toward row 0, so it stands one row below the square it attacks.
                if (this.owners[n] == by && (type == 4 || type == (diagonal ? 2 : 3) || near && (type == 5 || type == 0 && diagonal && DIR_ROW[d] == (by == 0 ? 1 : -1)))) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Makes the move, taking castling, en passant and promotion (0 meaning queen) from the board.
     * Returns false and leaves the position unchanged if the move is not allowed.
     */
    public final boolean makeMove(Move move) {
        int from = move.from;
        int to = move.to;
        int side = this.sideToMove;
        int type = this.types[from];
        // An empty from square fails here too, since its owner 6 is never a side.
        if (this.owners[from] != side) {
            return false;
        }
        // A king moves two columns only when castling.
        boolean castle = type == 5 && (to - from == 2 || from - to == 2);
        // (from + to) / 2 is the square the king crosses. Landing in check is caught after the
        // move.
        if (castle && (this.isInCheck(side) || this.isAttacked((from + to) / 2, 1 - side))) {
            return false;
        }
        Snapshot before = new Snapshot();
        // The snapshot is taken before any change, so undoMove restores rights and clocks as well
        // as the pieces.
        this.save(before);
        before.move = move;
        boolean capture = this.owners[to] != 6;
        // The pawn taken en passant stands on from's row and to's column. For example, 27 to 18
        // removes the pawn on 26.
        if (type == 0 && to == this.enPassantSquare && !capture) {
            this.types[(from & 0x38) + (to & 7)] = 6;
            this.owners[(from & 0x38) + (to & 7)] = 6;
            capture = true;
        }
        // Promotion 0 means queen; every other piece keeps its type.
        this.types[to] = type == 0 && (to < 8 || to > 55) ? (move.promotion != 0 ? move.promotion : 4) : type;
        this.owners[to] = side;
        this.types[from] = 6;
        this.owners[from] = 6;
        if (castle) {
            // The rook comes from column 7 or column 0 and lands on the square the king crossed.
            // For example, the king going 60 to 62 moves the rook from 63 to 61.
            int rook = to > from ? from | 7 : from & 0x38;
            this.types[(from + to) / 2] = 3;
            this.owners[(from + to) / 2] = side;
            this.types[rook] = 6;
            this.owners[rook] = 6;
        }
        // Both from and to are checked, so capturing a rook on its home square also removes that
        // right.
        for (int i = 0; i < CASTLE_SQUARES.length; ++i) {
            if (from == CASTLE_SQUARES[i] || to == CASTLE_SQUARES[i]) {
                this.castling &= ~CASTLE_LOST[i];
            }
        }
        // The en passant square is the one skipped, e.g. 52 to 36 gives 44.
        this.enPassantSquare = type == 0 && (to - from == 16 || from - to == 16) ? (from + to) / 2 : -1;
        // A pawn move or a capture resets the clock, which also limits repetitionCount.
        this.halfMoveClock = type == 0 || capture ? 0 : this.halfMoveClock + 1;
        this.sideToMove = 1 - side;
        // The side is switched and the snapshot stored before the check test, so undoMove can take
        // the move back.
        this.history.addElement(before);
        if (this.isInCheck(side)) {
            this.undoMove();
            return false;
        }
        return true;
    }

    public final void undoMove() {
        if (this.history.isEmpty()) {
            return;
        }
        // Restores the side to move, castling, the clock and en passant as well as the pieces.
        this.restore((Snapshot) this.history.lastElement());
        this.history.removeElementAt(this.history.size() - 1);
    }

    /**
     * How many times the current position has stood on the board with the same side to move,
     * counting it, since the last capture or pawn move.
     */
    public final int repetitionCount() {
        Snapshot now = new Snapshot();
        this.save(now);
        int count = 1;
        int size = this.history.size();
        // history[size - k] is the position k half-moves ago. Nothing from before the last capture
        // or pawn move can match.
        for (int k = 1; k <= this.halfMoveClock && k <= size; ++k) {
            Snapshot past = (Snapshot) this.history.elementAt(size - k);
            if (past.sideByte == now.sideByte && past.occupancyBits[0] == now.occupancyBits[0] && past.occupancyBits[1] == now.occupancyBits[1] && past.pieceBits[0] == now.pieceBits[0] && past.pieceBits[1] == now.pieceBits[1]) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Loads the server's state, read by Snapshot: each square's code, 0 for empty or 1 + owner * 6
     * + type, has its bits 0..3 in occupancyBits[0], occupancyBits[1], pieceBits[0] and pieceBits[1]
     * (bit n of each is square n); the status bytes are the castling rights, the side to move, the
     * half-move clock and the en passant square (-1 for none). Earlier moves can no longer be undone.
     */
    public final void loadState(byte[] data) {
        this.restore(new Snapshot(data));
        // Snapshots made before the load no longer apply, so they are dropped.
        this.history.removeAllElements();
    }

    private void save(Snapshot s) {
        s.occupancyBits = new long[2];
        s.pieceBits = new long[2];
        for (int n = 0; n < 64; ++n) {
            // Codes run 1..12 for pieces. For example, a Black knight is 1 + 6 + 1 = 8, so only
            // its pieceBits[1] bit is set.
            int code = this.owners[n] == 6 ? 0 : 1 + this.owners[n] * 6 + this.types[n];
            // The long cast is needed because an int shift would wrap for n of 32 and above.
            s.occupancyBits[0] |= (long) (code & 1) << n;
            s.occupancyBits[1] |= (long) (code >> 1 & 1) << n;
            s.pieceBits[0] |= (long) (code >> 2 & 1) << n;
            s.pieceBits[1] |= (long) (code >> 3 & 1) << n;
        }
        s.statusByte = this.castling;
        s.sideByte = this.sideToMove;
        s.countByte = this.halfMoveClock;
        s.extraByte = this.enPassantSquare;
    }

    private void restore(Snapshot s) {
        for (int n = 0; n < 64; ++n) {
            int code = (int) (s.occupancyBits[0] >>> n & 1 | (s.occupancyBits[1] >>> n & 1) << 1 | (s.pieceBits[0] >>> n & 1) << 2 | (s.pieceBits[1] >>> n & 1) << 3);
            // This is the inverse of save: code 8 gives type 1 and owner 1.
            this.types[n] = code == 0 ? 6 : (code - 1) % 6;
            this.owners[n] = code == 0 ? 6 : (code - 1) / 6;
        }
        this.castling = s.statusByte;
        this.sideToMove = s.sideByte;
        this.halfMoveClock = s.countByte;
        this.enPassantSquare = s.extraByte;
    }
}
