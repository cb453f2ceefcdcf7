package com.velvovik.library.imageutils;

import android.content.Context;

import java.io.File;

/**
 * The folder of the image caches (thumbnails), on the external cache when there is one.
 */
public class ImageCache {

    public static File getCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
