/*
 * Requires implementers to provide a ScrollList2 menu, a Vector of items, and a title-scroll
 * update.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

import unnamed.ScrollList2;

public abstract interface ListProvider {

    public abstract void updateTitleScroll();

    public abstract ScrollList2 getMenu();

    public abstract Vector getItems();

}
