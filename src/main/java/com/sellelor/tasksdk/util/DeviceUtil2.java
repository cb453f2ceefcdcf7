package com.sellelor.tasksdk.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.sellelor.base.local.AppContext;

import java.util.Locale;

/**
 * 设备与界面语言相关的判断
 */
public class DeviceUtil2 {

    /**
     * True when the app shows Chinese text (the language of its current configuration is zh).
     */
    public static boolean isChineseLanguage() {
        Locale locale = AppContext.getContext().getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet() {
        int size = AppContext.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the screen is narrower than 360dp.
     */
    public static boolean isSmallScreen() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density < 360;
    }
}
