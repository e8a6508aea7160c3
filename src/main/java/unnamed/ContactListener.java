/*
 * Callback through which a tab panel reports the position of the newly selected tab.
 */
package unnamed;

public interface ContactListener {
	void onItemSelected(int i);
}
