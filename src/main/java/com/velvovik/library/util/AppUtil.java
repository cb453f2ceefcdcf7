package com.velvovik.library.util;

import java.util.HashMap;

/**
 * The helpers the preview screen uses under this name; they are AppInfo2's.
 */
public class AppUtil {

    public static boolean isNetworkAvailable() {
        return AppInfo2.isNetworkAvailable();
    }

    public static String buildUrl(String host, HashMap<String, String> params) {
        return AppInfo2.buildUrl(host, params);
    }

    public static boolean deleteFile(String path) {
        return AppInfo2.deleteFile(path);
    }
}
