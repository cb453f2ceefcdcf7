package com.velvovik.library.imageutils;

import android.os.Build;

/**
 * What the image loading may rely on.
 */
public class ImageUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Loading waits while a list is flung, so scrolling stays smooth. */
    public static boolean shouldPauseOnScroll() {
        return true;
    }
}
