/*
 * A Vector of the Move objects that Position.getMoves returns.
 */
package vn.com.garvador.bigone.kingchess;

import java.util.Vector;

public final class MoveList extends Vector {
}
