/*
 * Constants for the SDK brand, app version, user-agent string and feature switches. The version
 * and user-agent are computed once, when the class initializes.
 */
package com.pritedex.android.config;

import com.pritedex.android.utils.DeviceUtils;

/**
 * Simple holder with system and app library version
 */
public class Build {
    /*系统名称标识*/
    public static final String BRAND = "EASIIO_ANDROID_SDK_VOICE_BEE_V3.0.0";
    public static final int SDK_BRAND_EASIIO = 0;
    public static final int SDK_BRAND_BEE = 1;
    public static final int SDK_BRAND_AIXIU = 2;
    /**
     * Picks the active brand from the codes above: 1 matches SDK_BRAND_BEE.
     */
    public static final int SDK_BRAND = 1;
    /**
     * Not a compile-time constant: it is read from DeviceUtils at class load and must stay above
     * EASIIO_UA_VERSION, which concatenates it.
     */
    public static final String VERSION = DeviceUtils.getAppVersionName();
    /*系统UA标识*/
    public static final String EASIIO_UA_VERSION = "Easipbx-Mobile-UA/Android [" + BRAND + "-" + VERSION + "]";
    /*系统默认log等级*/
    public static final int LOG_LEVEL = 0;
    /*系统是否启用老UI*/
    public static final boolean OLD_UI = false;
    /*系统是否支持视频*/
    public static final boolean VIDEO_OPEN = false;
    /*系统是否支持sip设置*/
    public static final boolean SUPPORT_SIP_SETTING = false;

}
