/*
 * Column and row pair that the placement overlap test compares by value.
 */
package vn.com.garvador.bigone.battleship;

public final class Cell {
    int column;
    int row;

    public Cell(BattleShipBoardScreen outer, int col, int row) {
        this.column = col;
        this.row = row;
    }
}
