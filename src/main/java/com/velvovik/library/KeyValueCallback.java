package com.velvovik.library;

/**
 * Called once for each entry, with its key and value.
 */
public interface KeyValueCallback {
    public void onEntry(String key, String value);
}
