/*
 * Holds one named entry with its ScrollableItem handler, an enabled flag, an index and a slot;
 * index and slot stay -1 until set. Static accessors let package code read and set these fields
 * without the instance methods.
 */
package unnamed;

public final class ListEntry {
	private String name;
	private ScrollableItem handler;
	private boolean enabled;
	private int index;
	private int slot;

	public ListEntry(final TabPanel tabPanel, final String name, final ScrollableItem handler) {
		this.name = name;
		this.handler = handler;
		this.enabled = true;
		this.index = -1;
		this.slot = -1;
	}

	public final ScrollableItem getHandler() {
		return this.handler;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * The name's width in the black font plus 14 pixels; e.g. a 40-pixel name gives 54.
	 */
	public final int getWidth() {
		return vn.com.garvador.bigone.GameApp.blackFont.stringWidth(this.name) + 14;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setSlot(final int slot) {
		this.slot = slot;
	}

	/**
	 * Returns the assigned value, so a call can be used inside an expression.
	 */
	static int setIndex(final ListEntry listEntry, final int index) {
		return listEntry.index = index;
	}

	static int setSlot(final ListEntry listEntry, final int slot) {
		return listEntry.slot = slot;
	}

	static String getName(final ListEntry listEntry) {
		return listEntry.name;
	}

	static boolean isEnabled(final ListEntry listEntry) {
		return listEntry.enabled;
	}

	static int getIndex(final ListEntry listEntry) {
		return listEntry.index;
	}

	static int getSlot(final ListEntry listEntry) {
		return listEntry.slot;
	}
}
