/*
 * Static helpers that read one top-level value from JSON text and convert between long arrays and
 * JSONArray. The getters parse the whole string on each call and log, then return null, for empty
 * input, malformed JSON or a missing key. The array helpers are inverses for non-empty arrays.
 */
package com.sellelor.base.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * getString coerces non-string values, so {"n":5} with key n gives "5". The log line includes
     * the full input text.
     */
    public static String getStringValue(String value, String key) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            try {
                return (new JSONObject(value)).getString(key);
            } catch (JSONException ex) {
                Log.e("JSONUtil", String.format("getValueByKey->failed, key =%s, value = %s, errorMsg:%s", new Object[]{key, value, ex.getMessage()}));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the parsed value as is, such as an Integer, a nested JSONObject or JSONArray, or
     * JSONObject.NULL for an explicit null.
     */
    public static Object getObjectValue(String value, String key) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
            try {
                return (new JSONObject(value)).get(key);
            } catch (JSONException ex) {
                Log.e("JSONUtil", String.format("getValueByKey->failed, key =%s, value = %s, errorMsg:%s", new Object[]{key, value, ex.getMessage()}));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Null or empty input gives null, not an empty array.
     */
    public static JSONArray toJsonArray(long[] ids) {
        if (ids != null && ids.length > 0) {
            JSONArray jArray = new JSONArray();

            for (long id : ids) {
                jArray.put(id);
            }

            return jArray;
        } else {
            return null;
        }
    }

    /**
     * Throws JSONException when an element cannot be read as a long.
     */
    public static long[] toLongArray(JSONArray jArray) throws JSONException {
        int length = jArray.length();
        long[] ids = new long[length];

        for(int i = 0; i < length; ++i) {
            ids[i] = jArray.getLong(i);
        }

        return ids;
    }
}
