package com.pritedex.android.utils;

import android.view.OrientationEventListener;

/**
 * Turns sensor orientation degrees (0-359, or ORIENTATION_UNKNOWN) into the values the video
 * engine and the call screen use.
 */
public class ScreenUtils {

    /**
     * Degrees snapped to 0, 90, 180 or 270; unknown gives 0.
     */
    public static int getFormatReceivedOrientation(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        int o = ((orientation % 360) + 360) % 360;
        if (o >= 315 || o < 45) {
            return 0;
        } else if (o < 135) {
            return 90;
        } else if (o < 225) {
            return 180;
        }
        return 270;
    }

    /**
     * 0 for portrait (0 or 180 degrees), 1 for landscape (90 or 270 degrees).
     */
    public static int getScreenOrientation(int orientation) {
        int o = getFormatReceivedOrientation(orientation);
        return (o == 90 || o == 270) ? 1 : 0;
    }
}
