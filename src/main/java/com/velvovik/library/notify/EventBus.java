/*
 * Single-listener relay shared across the process: setListener fills the only slot and replaces
 * any earlier listener. dispatch passes each event and Context to that listener synchronously on
 * the caller's thread, and drops the event when the slot is null.
 */
package com.velvovik.library.notify;

import android.content.Context;

public class EventBus {
    private ContextListener mListener;

    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 设置监听 如果为null 消息将被忽略
     *
     * @param listener 监听
     */
    public void setListener(ContextListener listener) {
        this.mListener = listener;
    }

    /**
     * 将消息推送给监听
     *
     * @param event   消息
     * @param context 上下文
     */
    public void dispatch(String event, Context context) {
        if (mListener != null) {
            mListener.onEvent(event, context);
        }
    }

    private static class InstanceHolder {
        private static final EventBus instance = new EventBus();
    }
}
