package com.pritedex.android.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px conversion with the system display metrics, so it needs no context.
 */
public class DensityUtils {

    public static int dp_px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dp_px(25.0F);
    }
}
