package com.velvovik.library.imageutils;

import android.graphics.Bitmap;

/**
 * Gets an avatar the host loaded; the bitmap is null when there is none.
 */
public interface AvatarCallback {
    void onAvatarLoaded(Bitmap bitmap, int id);
}
