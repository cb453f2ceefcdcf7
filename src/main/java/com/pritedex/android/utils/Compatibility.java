package com.pritedex.android.utils;

import android.media.AudioManager;
import android.os.Build;

/**
 * Device facts that the audio routing depends on.
 */
public class Compatibility {
    public static final int MANUFACTURER_OTHER = 0;
    public static final int MANUFACTURER_SAMSUNG = 1;
    public static final int MANUFACTURER_HTC = 2;
    public static final int MANUFACTURER_MOTOROLA = 3;
    public static final int MANUFACTURER_SONY = 4;

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getManufacturerCode() {
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (m.contains("samsung")) {
            return MANUFACTURER_SAMSUNG;
        } else if (m.contains("htc")) {
            return MANUFACTURER_HTC;
        } else if (m.contains("motorola")) {
            return MANUFACTURER_MOTOROLA;
        } else if (m.contains("sony")) {
            return MANUFACTURER_SONY;
        }
        return MANUFACTURER_OTHER;
    }

    public static boolean isMotorolaDroidXT907() {
        return getManufacturerCode() == MANUFACTURER_MOTOROLA && "XT907".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isHtcOne() {
        return getManufacturerCode() == MANUFACTURER_HTC && Build.MODEL != null && Build.MODEL.toLowerCase().contains("htc one");
    }

    public static int getInCallStream() {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
