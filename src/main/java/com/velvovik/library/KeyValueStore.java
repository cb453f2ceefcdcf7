package com.velvovik.library;

public interface KeyValueStore {
    public void onEvent(String type, String data);

    /**
     * NotifyManager.dispatchRequest ignores the returned value.
     */
    public String onRequest(String event, String data);
}
