package com.velvovik.library.util;

/**
 * The log of the preview screen, written through Logger2.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }
}
