/*
 * Holds one shortcut entry's type, value, hash and dateline, built either from a JSON object or
 * from a network response Bundle. Both factories read the same four keys with opt accessors, so
 * missing numbers become 0. The Bundle path also records the response code and, on any code other
 * than HTTP 200, the error code and message instead of the fields.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ShortCutsData extends BaseData{
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    private static final String KEY_HASH = "hash";
    private static final String KEY_DATELINE = "dateline";
    private int type;
    private int value;
    private String hash;
    private long dateline;

    public ShortCutsData() {
    }

    public ShortCutsData(int type, int value, String hash, long dateline) {
        this.type = type;
        this.value = value;
        this.hash = hash;
        this.dateline = dateline;
    }

    public static ShortCutsData create(JSONObject jsonObject) {
        // A null object gives null; unlike the Bundle factory, this path sets no response code.
        if (jsonObject == null) {
            return null;
        }
        ShortCutsData data = new ShortCutsData();
        data.setType(jsonObject.optInt(KEY_TYPE));
        data.setValue(jsonObject.optInt(KEY_VALUE));
        data.setHash(jsonObject.optString(KEY_HASH));
        data.setDateline(jsonObject.optLong(KEY_DATELINE));
        return data;
    }

    public static ShortCutsData create(Bundle b) {
        JSONObject jsonObject = null;
        try {
            // A missing or unparsable response string is swallowed and the factory returns null.
            jsonObject = new JSONObject(b.getString("response"));
        } catch (Exception e) {
        }

        if (jsonObject == null) {
            return null;
        }
        ShortCutsData data = new ShortCutsData();
        int code = b.getInt("code");
        data.setCode(code);
        if (code == HttpURLConnection.HTTP_OK) {
            data.setType(jsonObject.optInt(KEY_TYPE));
            data.setValue(jsonObject.optInt(KEY_VALUE));
            data.setHash(jsonObject.optString(KEY_HASH));
            data.setDateline(jsonObject.optLong(KEY_DATELINE));
        } else {
            // On error codes the four fields keep their defaults: 0 for the numbers and null for
            // hash.
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }

        return data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Returns a boxed Long; setDateline unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Long getDateline() {
        return dateline;
    }

    public void setDateline(Long dateline) {
        this.dateline = dateline;
    }
}
