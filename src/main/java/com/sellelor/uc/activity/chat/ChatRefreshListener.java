/*
 * A single callback with no arguments, used to signal a refresh.
 */
package com.sellelor.uc.activity.chat;

public interface ChatRefreshListener {
    void onRefresh();
}
