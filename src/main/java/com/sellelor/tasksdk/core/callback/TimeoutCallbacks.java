/*
 * Declares a no-argument timeout listener and an empty interface that extends it.
 */
package com.sellelor.tasksdk.core.callback;

/**
 * Description : 超时回调
 */

public class TimeoutCallbacks {
    /**
     * 超时回调
     */
    public interface TimeoutCallback {

        void onTimeout();
    }

    /**
     * 回调合并接口
     */
    public interface TimeoutAllCallbacks extends TimeoutCallback {
    }
}
