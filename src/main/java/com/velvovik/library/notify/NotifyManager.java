/*
 * Lazily created singleton that forwards key-value events and event requests to one replaceable
 * KeyValueStore listener. When no listener is set, it logs through Logger2 instead. Callers set
 * the listener first, because dispatches made before that are only logged and lost.
 */
package com.velvovik.library.notify;

import com.velvovik.library.util.Logger2;

/**
 * 通知分发
 */
public class NotifyManager {
    private com.velvovik.library.KeyValueStore mNotifyListener;
    private static NotifyManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }

        return instance;
    }

    /**
     * 设置监听
     *
     * @param notifyListener 监听 null时消息将被忽略
     */
    public void setListener(com.velvovik.library.KeyValueStore notifyListener) {
        this.mNotifyListener = notifyListener;
    }

    /**
     * 推送消息给监听
     *
     * @param key   索引
     * @param value 数据
     */
    public void dispatchEvent(String key, String value) {
        if (mNotifyListener != null) {
            mNotifyListener.onEvent(key, value);
        } else {
            Logger2.logMessage(NotifyManager.class.getSimpleName(), "mNotifyListener null");
        }
    }

    /**
     * 推送事件请求给监听
     *
     * @param event 事件
     * @param data  数据
     * @return 始终返回null
     */
    public String dispatchRequest(String event, String data) {
        // The result of onRequest is not kept, and the method returns null in both branches.
        if (mNotifyListener != null) {
            mNotifyListener.onRequest(event, data);
        } else {
            Logger2.logMessage(NotifyManager.class.getSimpleName(), "mNotifyListener null");
        }

        return null;
    }
}
