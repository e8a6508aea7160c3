package vn.com.garvador.bigone.kingchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.TreeSet;

import org.junit.Test;

/** The chess engine as KChessBoardScreen drives it: getMoves, then makeMove/undoMove filtering the illegal ones. */
public class ChessRulesTest {
    @Test
    public void startPositionAndPerft() {
        Position p = new Position();
        // These are the legal move counts from the start position at depth 1 and depth 3.
        assertEquals(20, perft(p, 1));
        assertEquals(8902, perft(p, 3));
    }

    @Test
    public void pieceMoves() {
        Position p = fen("4k3/8/8/8/5p1N/pp6/1P3P2/R1B1K3 w - -");
        assertEquals("f3 f5 g2 g6", targets(p, "h4"));
        assertEquals("d2 e3 f4", targets(p, "c1"));
        assertEquals("a2 a3 b1", targets(p, "a1"));
        assertEquals("d1 d2 e2 f1", targets(p, "e1"));
        assertEquals("a3", targets(p, "b2"));
        assertEquals("f3", targets(p, "f2"));
        assertEquals(27, targets(fen("4k3/8/8/8/3Q4/8/8/4K3 w - -"), "d4").split(" ").length);
        assertEquals("d5 d6", targets(fen("4k3/3p4/8/8/8/8/8/4K3 b - -"), "d7"));
        // A pinned piece may not leave the line.
        assertEquals("", targets(fen("4k3/4r3/8/8/8/8/4B3/4K3 w - -"), "e2"));
    }

    @Test
    public void castling() {
        Position p = fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq -");
        assertEquals("c1 d1 d2 e2 f1 f2 g1", targets(p, "e1"));
        play(p, "e1g1");
        // As these checks read it, typeAt numbers PNBRQK from 0 and uses 6 for empty, so this
        // means the king is on g1 and the rook on f1.
        assertTrue(p.typeAt(sq("f1")) == 3 && p.typeAt(sq("h1")) == 6 && p.typeAt(sq("g1")) == 5);
        // The rook now on f1 guards f8, which the black king would pass.
        assertEquals("c8 d7 d8 e7", targets(p, "e8"));
        // Not out of check, not through an attacked square, not into check; b1 under attack does not matter.
        assertEquals("d1 d2 f1 f2", targets(fen("k3r3/8/8/8/8/8/8/R3K2R w KQ -"), "e1"));
        // With rooks on b8 and f8 only queenside castling remains, since only the rook passes b1.
        assertEquals("c1 d1 d2 e2", targets(fen("1r2kr2/8/8/8/8/8/8/R3K2R w KQ -"), "e1"));
        assertEquals("c1 d1 d2 e2 f1 f2", targets(fen("4k1r1/8/8/8/8/8/8/R3K2R w KQ -"), "e1"));
        // Rights are lost once the king or a rook has moved, even when it comes back.
        p = fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq -");
        // Both rooks move and return, so white loses K and black loses q.
        play(p, "h1h2 a8a7 h2h1 a7a8");
        assertEquals("c1 d1 d2 e2 f1 f2", targets(p, "e1"));
        play(p, "e1e2");
        // Black still castles to g8; only its queenside right is gone.
        assertEquals("d7 d8 e7 f7 f8 g8", targets(p, "e8"));
        play(p, "e8e7 e2e1 e7e8");
        // After the king's own move and return, no castling is left at all.
        assertEquals("d1 d2 e2 f1 f2", targets(p, "e1"));
    }

    @Test
    public void enPassantAndPromotion() {
        Position p = fen("4k3/3p4/8/4P3/8/8/8/4K3 b - -");
        play(p, "d7d5");
        assertEquals("d6 e6", targets(p, "e5"));
        play(p, "e5d6");
        assertEquals(6, p.typeAt(sq("d5")));
        p = fen("4k3/3p4/8/4P3/8/8/8/4K3 b - -");
        // Two moves later, the capture to d6 is no longer available.
        play(p, "d7d5 e1d1 e8d8");
        assertEquals("e6", targets(p, "e5"));

        p = fen("r7/1P2k3/8/8/8/8/8/4K3 w - -");
        assertEquals("a8 b8", targets(p, "b7"));
        // Promotion 1 makes a knight, capturing the rook on a8.
        assertTrue(p.makeMove(find(p, "b7a8", 1)));
        assertTrue(p.typeAt(sq("a8")) == 1 && p.ownerAt(sq("a8")) == 0);
        p.undoMove();
        // A promotion of 0, as a received move may carry, makes a queen.
        assertTrue(p.makeMove(new Move(sq("b7"), sq("b8"))));
        assertEquals(4, p.typeAt(sq("b8")));
    }

    @Test
    public void checkMateAndStalemate() {
        Position p = new Position();
        play(p, "f2f3 e7e5 g2g4 d8h4");
        assertTrue(p.isInCheck(0));
        assertEquals(0, perft(p, 1));
        p = fen("7k/5Q2/6K1/8/8/8/8/8 b - -");
        assertFalse(p.isInCheck(1));
        assertEquals(0, perft(p, 1));
        // Pawns attack forward only: a black pawn checks downward, a white one upward.
        assertTrue(fen("4k3/8/8/8/8/8/3p4/4K3 w - -").isInCheck(0));
        assertFalse(fen("4k3/8/8/8/8/8/8/3pK3 w - -").isInCheck(0));
        assertTrue(fen("4k3/5P2/8/8/8/8/8/4K3 b - -").isInCheck(1));
        assertFalse(fen("4k3/4P3/8/8/8/8/8/4K3 b - -").isInCheck(1));
    }

    private static int perft(Position p, int depth) {
        // Only moves makeMove accepts are counted and undone, so a refused move must leave the
        // position unchanged.
        int count = 0;
        MoveList moves = p.getMoves();
        for (int i = 0; i < moves.size(); i++) {
            if (p.makeMove((Move) moves.elementAt(i))) {
                count += depth == 1 ? 1 : perft(p, depth - 1);
                p.undoMove();
            }
        }
        return count;
    }

    private static String targets(Position p, String from) {
        TreeSet<String> names = new TreeSet<String>();
        MoveList moves = p.getMoves();
        for (int i = 0; i < moves.size(); i++) {
            Move m = (Move) moves.elementAt(i);
            if (m.from == sq(from) && p.makeMove(m)) {
                // Index 0 is a8 and rows run downward: to & 7 is the file and 8 - (to >> 3) the
                // rank, so e1 is 7 * 8 + 4 = 60.
                names.add("" + (char) ('a' + (m.to & 7)) + (8 - (m.to >> 3)));
                p.undoMove();
            }
        }
        return String.join(" ", names);
    }

    // The generated move from/to with that promotion (0: the first one, as sendMove picks it).
    private static Move find(Position p, String move, int promotion) {
        MoveList moves = p.getMoves();
        for (int i = 0; i < moves.size(); i++) {
            Move m = (Move) moves.elementAt(i);
            // Promotion 0 takes the first generated move between the two squares.
            if (m.from == sq(move.substring(0, 2)) && m.to == sq(move.substring(2)) && (promotion == 0 || m.promotion == promotion)) {
                return m;
            }
        }
        throw new AssertionError("no move " + move);
    }

    private static void play(Position p, String moves) {
        for (String m : moves.split(" ")) {
            assertTrue(m, p.makeMove(find(p, m, 0)));
        }
    }

    private static int sq(String name) {
        return (8 - (name.charAt(1) - '0')) * 8 + name.charAt(0) - 'a';
    }

    // Placement, side to move, castling rights and en passant square of a FEN, sent as loadState reads it.
    public static Position fen(String fen) {
        String[] f = fen.split(" ");
        long[] bits = new long[4];
        int n = 0;
        for (char ch : f[0].replace("/", "").toCharArray()) {
            if (Character.isDigit(ch)) {
                n += ch - '0';
                continue;
            }
            // Codes 1 to 6 are white PNBRQK and 7 to 12 black; empty squares stay 0. For example,
            // 'k' is 12, which is bits 2 and 3.
            int code = 1 + (Character.isLowerCase(ch) ? 6 : 0) + "PNBRQK".indexOf(Character.toUpperCase(ch));
            for (int b = 0; b < 4; b++) {
                // Bit b of each code goes into plane b at the square's index, counted from a8 in
                // the order the FEN lists squares.
                bits[b] |= (long) (code >> b & 1) << n;
            }
            n++;
        }
        int castling = 0;
        for (char ch : f[2].toCharArray()) {
            // The castling bits are K 1, Q 2, k 4 and q 8.
            castling |= "KQkq".indexOf(ch) < 0 ? 0 : 1 << "KQkq".indexOf(ch);
        }
        // The 41 bytes are five zeros, castling, side to move (0 for white), a zero, the en
        // passant square or -1, then the four planes of 8 bytes each.
        ByteBuffer data = ByteBuffer.allocate(41).put(new byte[5]).put((byte) castling).put((byte) (f[1].equals("w") ? 0 : 1))
                .put((byte) 0).put((byte) (f[3].equals("-") ? -1 : sq(f[3])));
        for (long b : bits) {
            data.putLong(b);
        }
        Position p = new Position();
        p.loadState(data.array());
        return p;
    }
}
