/*
 * Read-only pair of key and value strings; both start null.
 */
package com.velvovik.cloud.data;

public class StringPair {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
