/*
 * Pairs a slot index with a target connection; myServer is not kept.
 */
package vn.com.garvador.bigone;

public final class Slot {
	public int index;
	public ServerConnection target;

	public Slot(ServerConnection myServer, int index, ServerConnection target) {
		this.index = index;
		this.target = target;
	}
}
