/*
 * Four callbacks: find the item at a point, touch, key handling, and timed update.
 */
package unnamed;

public interface ScrollListener {

    int findItemAt(int x, int y);

    void onTouch(int x, int y);

    boolean onKey(int keyCode);

    void update(long time);
}
