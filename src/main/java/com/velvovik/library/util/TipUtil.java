package com.velvovik.library.util;

/**
 * The short tips of the preview screen (toasts, through DialogUtils2).
 */
public class TipUtil {

    public static void show(int resId) {
        DialogUtils2.showTip(resId);
    }
}
