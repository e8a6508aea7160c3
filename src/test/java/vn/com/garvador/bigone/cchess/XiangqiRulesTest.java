package vn.com.garvador.bigone.cchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Xiangqi rules as CChessBoardScreen uses them: tryMove for this player's pieces (bottom, colour 0),
 * setTurn to take a move back, isInCheck/isCheckmate by colour. Positions are tokens of a piece letter
 * (upper case bottom, lower case top) and the square in hex, row then column: "G94" is the general on row 9, column 4.
 */
public class XiangqiRulesTest {
    @Test
    public void firstMoves() {
        Board b = new Board();
        int count = 0;
        // Slots 0 to 15 are the bottom side's pieces, and each target is two hex digits.
        for (int i = 0; i < 16; i++) {
            count += moves(b, b.pieces[i].getIndex()).replace(" ", "").length() / 2;
        }
        assertEquals(44, count);
    }

    @Test
    public void palaceAndRiver() {
        Board b = board("G73 A95 E52 P63 g05");
        assertEquals("74 83", moves(b, 0x73));
        assertEquals("84", moves(b, 0x95));
        // Not across the river (30, 34), nor over a piece on the eye (63 blocks 74).
        assertEquals("70", moves(b, 0x52));
        b = board("G93 P64 P44 P04 g05");
        assertEquals("54", moves(b, 0x64));
        assertEquals("34 43 45", moves(b, 0x44));
        assertEquals("03 05", moves(b, 0x04));
    }

    @Test
    public void horseChariotCannon() {
        Board b = board("G93 H44 H40 g05 p34");
        assertEquals("32 36 52 56 63 65", moves(b, 0x44));
        assertEquals("21 32 52 61", moves(b, 0x40));
        b = board("G93 R44 P46 g05 p14");
        assertEquals("14 24 34 40 41 42 43 45 54 64 74 84 94", moves(b, 0x44));
        // A cannon captures over exactly one screen: 14 over 24, 48 over its own 47, never 24 or 04.
        b = board("G93 C44 P47 g05 p24 p14 r04 r48");
        assertEquals("14 34 40 41 42 43 45 46 48 54 64 74 84 94", moves(b, 0x44));
    }

    @Test
    public void flyingGeneralCheckAndMate() {
        // 84 and 94 would face the top general on column 4 with nothing between, and 92 is outside
        // the palace.
        assertEquals("83", moves(board("G93 g04"), 0x93));
        // The advisor is the only piece between the generals on column 4, so it may not move.
        assertEquals("", moves(board("G94 A84 g04"), 0x84));
        assertTrue(board("G94 g04").isInCheck(0));
        assertTrue(board("G94 g03 h73").isInCheck(0));
        assertFalse(board("G94 A83 g03 h73").isInCheck(0));
        assertTrue(board("G94 P64 g03 c44").isInCheck(0));
        assertFalse(board("G94 g03 c44").isInCheck(0));
        // The top side's soldiers go down, and sideways once over the river.
        assertTrue(board("G94 g03 p84").isInCheck(0));
        assertTrue(board("G94 g03 p93").isInCheck(0));
        assertFalse(board("G84 g03 p94").isInCheck(0));

        Board b = board("G94 R00 R10 g03");
        assertTrue(b.isInCheck(1) && b.isCheckmate(1));
        assertFalse(b.isCheckmate(0));
        assertFalse(board("G94 R00 g03").isCheckmate(1));
        // No move at all loses even without check.
        b = board("G94 R10 g03");
        assertTrue(!b.isInCheck(1) && b.isCheckmate(1));
    }

    // The squares the piece on from may go to, each tried with tryMove and taken back with setTurn.
    private static String moves(Board b, int from) {
        StringBuilder s = new StringBuilder();
        // The loop covers every index up to 0x9f: rows 0 to 9, with the column in the low hex
        // digit.
        for (int to = 0; to < 160; to++) {
            if (b.tryMove(from, to)) {
                s.append(String.format(" %02x", to));
                // Each move is taken back at once, so every target is tried from the same
                // position.
                b.setTurn(1);
            }
        }
        return s.toString().trim();
    }

    // The state as loadState reads it: two bytes of last move, then each piece's square or -1.
    private static Board board(String pieces) {
        // There are two bytes of last move, then 32 slots; unused slots stay -1.
        byte[] data = new byte[34];
        java.util.Arrays.fill(data, (byte) -1);
        for (String t : pieces.split(" ")) {
            // The first slot of each type is G 0, A 1, E 3, H 5, R 7, C 9, P 11, plus 16 for the
            // top side, so "p34" lands in slot 27, data[29]. Repeats take the next free slot, so
            // extra pieces of a type run into the next type's slots.
            int slot = new int[] {0, 1, 3, 5, 7, 9, 11}["GAEHRCP".indexOf(Character.toUpperCase(t.charAt(0)))];
            slot += Character.isLowerCase(t.charAt(0)) ? 16 : 0;
            while (data[2 + slot] != -1) {
                slot++;
            }
            data[2 + slot] = (byte) Integer.parseInt(t.substring(1), 16);
        }
        Board b = new Board();
        b.loadState(data, false);
        return b;
    }
}
