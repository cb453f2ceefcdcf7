package com.sellelor.base.keyborad;

import android.content.Context;
import android.util.TypedValue;

/**
 * Soft keyboard measures.
 */
public class KeyboardUtil {
    /** the smallest height a soft keyboard has: 80dp */
    private static final float MIN_KEYBOARD_HEIGHT_DP = 80f;

    /**
     * A change of the visible height smaller than this (in pixels) is layout noise, not the
     * keyboard showing or hiding.
     */
    public static int getMinKeyboardHeight(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_KEYBOARD_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }
}
