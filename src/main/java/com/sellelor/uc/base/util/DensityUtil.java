package com.sellelor.uc.base.util;

import com.sellelor.uc.MyApplication;

/**
 * 密度转换
 */

public class DensityUtil {

    /**
     * dp转为px
     * @param dp 单位dp
     * @return 单位px
     */
    public static int dpToPx(int dp) {
        float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, giving 8.
        return (int) (dp * scale + 0.5f);
    }
}
