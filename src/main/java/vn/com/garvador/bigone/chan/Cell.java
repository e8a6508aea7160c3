/*
 * Represents a slot on a three-column grid, built from one index byte or from an explicit row,
 * column and flag byte. parseCells turns a message into a list of cells, draw paints one cell in
 * either orientation using the shared static sizes and images, and removeCell deletes a cell from
 * such a list by its grid index. Flag bit 1 lifts a cell, and bits 4 and 2 choose its border
 * colour.
 */
package vn.com.garvador.bigone.chan;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ByteUtils;

public final class Cell {
    public byte row;
    public byte col;
    public byte flags;
    public static int cellWidth;
    public static int cellHeight;
    public static int cellCounter;
    public static Image pieceImage;
    public static Image pieceImageAlt;

    /**
     * Index -1 stands for an empty cell with row and column both -1. Any other index is split
     * row-major over three columns, so index 7 becomes row 2, column 1.
     */
    public Cell(byte index) {
        if (index == -1) {
            this.row = -1;
            this.col = -1;
        } else {
            this.row = (byte) (index / 3);
            this.col = (byte) (index % 3);
        }
        this.flags = 0;
    }

    public Cell(byte row, byte col, byte flags) {
        this.row = row;
        this.col = col;
        this.flags = flags;
    }

    /**
     * The count is at offset 10 and the indexes follow from offset 11. The loop also stops at the
     * end of the array, so 14 bytes with a count of 5 build only three cells, and fewer than 11
     * bytes give an empty vector.
     */
    public static Vector parseCells(byte[] data, int extra) {
        Vector vector = new Vector();
        if (data != null && data.length > 10) {
            byte count = data[10];
            for (int i = 0; i < count && i + 10 + 1 < data.length; ++i) {
                vector.addElement(new Cell(data[i + 10 + 1]));
            }
        }
        return vector;
    }

    public final void draw(Graphics g, int x, int y, boolean vertical, boolean selected, boolean accepted) {
        if (this.row < 0 && this.col < 0) {
            return;
        }
        int index = this.row * 3 + this.col;
        if ((this.flags & 1) == 1) {
            y -= 10;
        }
        g.setColor(0xFFFFFF);
        // The vertical branch uses cellWidth by cellHeight and pieceImage; the other branch swaps
        // the two sizes and draws pieceImageAlt rotated.
        if (vertical) {
            g.fillRoundRect(x, y, cellWidth - 1, cellHeight - 1, 4, 4);
            ByteUtils.drawFrame(g, x, y, 20, pieceImage, index, 37 - 12);
            // A selected cell gets a square outline and returns before the rounded border is
            // drawn. Bit 4 is tested before bit 2, so a cell with both bits takes the bit-4
            // colour.
            if (selected) {
                if (accepted) {
                    g.setColor(65280);
                } else {
                    g.setColor(0xFF0000);
                }
                g.drawRect(x, y, cellWidth - 1, cellHeight - 1);
                return;
            } else if ((this.flags & 4) == 4) {
                if (accepted) {
                    g.setColor(65280);
                } else {
                    g.setColor(16733559);
                }
            } else if ((this.flags & 2) == 2) {
                g.setColor(0xFF00FF);
            } else {
                g.setColor(6316128);
            }
            g.drawRoundRect(x, y, cellWidth - 1, cellHeight - 1, 4, 4);
        } else {
            g.fillRoundRect(x, y, cellHeight - 1, cellWidth - 1, 4, 4);
            ByteUtils.drawSpriteRotated(g, x, y, 20, pieceImageAlt, index, 37 - 12);
            if (selected) {
                g.setColor(0xFF0000);
                g.drawRect(x, y, cellHeight - 1, cellWidth - 1);
                return;
            } else if ((this.flags & 4) == 4) {
                g.setColor(65280);
            } else if ((this.flags & 2) == 2) {
                g.setColor(0xFF00FF);
            } else {
                g.setColor(6316128);
            }
            g.drawRoundRect(x, y, cellHeight - 1, cellWidth - 1, 4, 4);
        }
    }

    /**
     * Cells are compared by row * 3 + col, and only the first match is removed. Flags are cleared
     * on every cell visited up to and including the match, while cells after it keep theirs.
     */
    public static boolean removeCell(Cell target, Vector vector) {
        int size = vector.size();
        int i = 0;
        while (i < size) {
            Cell cell = (Cell) vector.elementAt(i);
            cell.flags = 0;
            if (target.row * 3 + target.col == cell.row * 3 + cell.col) {
                vector.removeElementAt(i);
                return true;
            }
            ++i;
        }
        return false;
    }
}
