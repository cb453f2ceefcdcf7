/*
 * Callback contract whose single method, create, is handed a SwipeMenu.
 */
package com.sellelor.external.swipe.listview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);

}
