package com.sellelor.base.util;

import com.sellelor.base.local.AppContext;

/**
 * Display settings of the device.
 */
public class DisplayUtil {

    /**
     * True when the system font scale is the normal one (1.0), or before AppContext is set.
     */
    public static boolean isNormalTextSize() {
        if (AppContext.getContext() == null) {
            return true;
        }
        return AppContext.getContext().getResources().getConfiguration().fontScale == 1.0f;
    }
}
