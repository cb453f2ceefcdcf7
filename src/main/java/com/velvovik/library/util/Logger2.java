package com.velvovik.library.util;

import android.util.Log;

import com.velvovik.library.KeyValueCallback;

/**
 * Log of the drive: writes to logcat and hands each line (tag, message) to the host's callback
 * when one is set.
 */
public class Logger2 {

    private static final String DEFAULT_TAG = "Yunku";

    private static KeyValueCallback logCallback;

    public static void setLogCallback(KeyValueCallback callback) {
        logCallback = callback;
    }

    private static void write(int priority, String tag, String msg) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        Log.println(priority, tag, msg);
        KeyValueCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(tag, msg);
        }
    }

    public static void log(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    /**
     * Lines of the file and database layers.
     */
    public static void f(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }
}
