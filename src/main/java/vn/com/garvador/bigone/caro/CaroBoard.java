/*
 * Keeps a 15 by 15 board whose cells are -1 when empty and 0 or 1 for the two stone values, plus
 * the last two placed cells. Stones come in one at a time through place or all at once from packed
 * bytes through load, and undo clears the remembered cells. findWinningMove walks back from a new
 * stone to each possible line start and asks checkFiveLine whether a five begins there.
 */
package vn.com.garvador.bigone.caro;

public final class CaroBoard {
    /**
     * Indexed [x][y]; stoneCount counts non-empty cells so isFull can compare it with 225.
     */
    private int[][] cells;
    /**
     * The cells undo clears; clear leaves these four untouched.
     */
    private int lastX;
    private int lastY;
    private int prevX;
    private int prevY;
    private int stoneCount;

    public CaroBoard() {
        cells = new int[15][15];
        clear();
    }

    public final void clear() {
        for (int i = 0; i < 15; ++i) {
            for (int j = 0; j < 15; ++j) {
                cells[i][j] = -1;
            }
        }
        stoneCount = 0;
    }

    // reads the last two moves and then the cells packed as 2 bits each
    public final void load(byte[] loadDataArr) {
        lastX = loadDataArr[0];
        lastY = loadDataArr[1];
        prevX = loadDataArr[2];
        prevY = loadDataArr[3];

        int index = 4;
        int bitShift = 0;
        byte currentByte = 0;
        stoneCount = 0;

        // Cells are read with y as the outer loop, four per byte starting at the high bits, so
        // byte 4 covers (0..3, 0) and 225 cells need at least 61 bytes; codes 2 and 3 both mean
        // empty.
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {
                if (bitShift > 3) {
                    bitShift = 0;
                    index++;
                }
                if (bitShift == 0) currentByte = loadDataArr[index];
                int cellState = (currentByte >> (6 - 2 * bitShift)) & 3;
                bitShift++;
                if (cellState == 0) {
                    cells[x][y] = 0;
                    stoneCount++;
                } else if (cellState == 1) {
                    cells[x][y] = 1;
                    stoneCount++;
                } else {
                    cells[x][y] = -1;
                }
            }
        }
    }

    public final int findWinningMove(int cellX, int cellY) {
        // The cell should hold a stone, because candidates are matched against its value and -1
        // would match empty runs.
        int currentMyCell = cells[cellX][cellY];
        int minX = cellX - 4;
        if (minX < 0) {
            minX = 0;
        }
        int maxX = cellX + 4;
        if (maxX > 14) {
            maxX = 14;
        }
        int minY = cellY - 4;
        if (minY < 0) {
            minY = 0;
        }
        int maxY = cellY + 4;
        if (maxY > 14) {
            maxY = 14;
        }
        int cellIndex2 = 0;
        int cellValue2 = 0;

        for (int x = minX; x < maxX + 1; x++) {
            for (int y = minY; y < maxY + 1; y++) {
                if (cells[x][y] == currentMyCell) {
                    // Only cells on the row, column or diagonals through the stone pass, and only
                    // those at or before it (smaller x on the row, smaller y elsewhere), since any
                    // five through the stone starts at most four cells behind it.
                    if (x != cellX && y != cellY && Math.abs(cellX - x) != Math.abs(cellY - y)) continue;
                    if (x == cellX && y > cellY) continue;
                    if (y == cellY && x > cellX) continue;
                    if (cellX - x == cellY - y && cellY < y) continue;
                    if (cellX - x == y - cellY && cellY < y) continue;

                    cellIndex2 = x;
                    cellValue2 = y;

                    // Packs x in bits 0-7, y in bits 8-15 and (dx + 1) + ((dy + 1) << 4) above; a
                    // row starting at (3,7) gives 3 + 1792 + (18 << 16) = 1181443.
                    int location = (cellIndex2 + (cellValue2 << 8));

                    if (checkFiveLine(cellIndex2, cellValue2, 0, 1, currentMyCell)) return location + (33 << 16);
                    if (checkFiveLine(cellIndex2, cellValue2, 1, 0, currentMyCell)) return location + (18 << 16);
                    if (checkFiveLine(cellIndex2, cellValue2, 1, 1, currentMyCell)) return location + (34 << 16);
                    if (checkFiveLine(cellIndex2, cellValue2, -1, 1, currentMyCell)) return location + (32 << 16);
                }
            }
        }
        return -1;
    }

    public final boolean isFull() {
        return stoneCount == 15 * 15;
    }

    // dh,dv equal {0,1} {1,0} {1,1} {-1,1}
    private boolean checkFiveLine(int cellX, int cellY, int dh, int dv, int currentMyCell) {
        int cellIndex2 = cellX;
        int cellValue2 = cellY;
        int countSix = 1;

        // count connected cells of the same player
        for (int k = 1; k <= 4; k++) {
            cellX += dh;
            cellY += dv;
            if (cellX < 0 || cellX >= 15 || cellY < 0 || cellY >= 15) {
                break;
            }
            if (cells[cellX][cellY] != currentMyCell) break;

            countSix++;
        }

        // The count can reach at most 5, and the line then ends at the current cell; it fails only
        // when both cells just beyond its ends hold the other value. For example, a run of 0 on
        // (3..7,7) fails only if (2,7) and (8,7) both hold 1, while a board edge, an empty cell or
        // a sixth own stone keeps it valid.
        if (countSix == 5) {
            int newX = cellX + dh;
            int newY = cellY + dv;
            int oldX = cellIndex2 - dh;
            int oldY = cellValue2 - dv;
            if (newX < 0 || newY < 0 || newX >= 15 || newY >= 15 ||
                    oldX < 0 || oldY < 0 || oldX >= 15 || oldY >= 15) {
                return true;
            }
            if (cells[oldX][oldY] != 1 - currentMyCell || cells[newX][newY] != 1 - currentMyCell) {
                return true;
            }
        }
        return false;
    }

    /**
     * The old last move moves into prev first, so undo(2) can reach both cells.
     */
    public final void place(int x, int y, int player) {
        prevX = lastX;
        prevY = lastY;
        lastX = x;
        lastY = y;
        cells[x][y] = player;
        stoneCount++;
    }

    public final int getCell(int x, int y) {
        return cells[x][y];
    }

    /**
     * An argument of 1 clears one cell and any other value clears two. lastX and prevX are left as
     * they are, so calling this again before place clears the same cells.
     */
    protected final void undo(int num) {
        if (num == 1) {
            cells[lastX][lastY] = -1;
            stoneCount--;
        } else {

            cells[lastX][lastY] = -1;
            cells[prevX][prevY] = -1;
            stoneCount -= 2;
        }
    }
}
