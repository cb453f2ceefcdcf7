package com.velvovik.library;

/**
 * Called once for each log line, with its tag and message.
 */
public interface KeyValueCallback {
    public void onLog(String tag, String message);
}
