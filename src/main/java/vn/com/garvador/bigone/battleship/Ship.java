/*
 * Holds a ship's column, row, horizontal flag and length. The board treats each ship as spanning
 * length + 2 cells. The one-argument constructor leaves all fields at zero.
 */
package vn.com.garvador.bigone.battleship;

public final class Ship {
    public int column;
    public int row;
    public boolean horizontal;
    public byte length;

    public Ship(BattleShipBoardScreen outer) {
    }

    public Ship(BattleShipBoardScreen outer, int col, int row, boolean hor, byte len) {
        this.column = col;
        this.row = row;
        this.horizontal = hor;
        this.length = len;
    }
}
