package com.velvovik.library.util;

import com.google.gson.Gson;

/**
 * Base of the JSON file caches: an object is kept as its Gson text in a file.
 */
public class SizeUtils {

    public static String toJson(Object data) {
        if (data == null) {
            return null;
        }
        return new Gson().toJson(data);
    }

    /** Writes the object's JSON to the file (making its folder); nothing for a null object. */
    public static boolean writeJson(String path, Object data) {
        String json = toJson(data);
        if (json == null) {
            return false;
        }
        return FileNameUtils.writeText(path, json, "UTF-8");
    }
}
