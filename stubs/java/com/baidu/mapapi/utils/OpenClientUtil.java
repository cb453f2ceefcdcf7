// Stand-in for the Baidu map/location SDK (not served): offers the map app; there is none to get here, so it does nothing.
package com.baidu.mapapi.utils;

import android.content.Context;

public class OpenClientUtil {
    public static void getLatestBaiduMapApp(Context context) {
    }
}
