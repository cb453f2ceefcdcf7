/*
 * Asks the system media scanner to index one file path so it shows up in the gallery, logging the
 * path first.
 */
package com.sellelor.common.baselib.util

import android.content.Context
import android.media.MediaScannerConnection

object BaseDeviceUtils {
    /**
     * 通知媒体扫描器收录该文件，使其出现在相册中
     * @param context
     * @param path
     */
    fun galleryAddMedia(context: Context, path: String) {
        LogBaseUtil.i("add media to gallery: $path")
        // The completion listener ignores both arguments, so callers get no signal when scanning
        // ends.
        MediaScannerConnection.scanFile(context, arrayOf(path), null,
                MediaScannerConnection.OnScanCompletedListener { _, _ -> })
    }
}
