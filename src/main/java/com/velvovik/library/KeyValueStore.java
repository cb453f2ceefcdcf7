package com.velvovik.library;

public interface KeyValueStore {
    public void put(String key, String value);

    /**
     * defaultValue is the caller's fallback for a key that has no value.
     */
    public String get(String key, String defaultValue);
}
