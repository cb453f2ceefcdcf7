/*
 * Produces video thumbnails, first from ThumbnailUtils and otherwise from a frame read by
 * MediaMetadataRetriever, or from the MediaStore thumbnail of a known video id. getVideoThumbnail
 * asks for 100x100, which applies only to the retriever fallback.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

public class VideoThumbUtils {
    private static final String TAG = "VideoThumbUtils";

    public VideoThumbUtils() {
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        return getScaledVideoThumbnail(videoPath, 100, 100);
    }

    public static Bitmap getScaledVideoThumbnail(String videoPath, int width, int height) {
        Log.d(TAG, "videoPath: " + videoPath);
        // This result is not scaled to width and height; only the fallback
        // frame is.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        // A frame is taken directly only when the platform thumbnail fails. It is center-cropped
        // to width x height, and the full frame is recycled.
        if (bitmap == null) {
            Bitmap bitmapmr = getFrameFromRetriever(videoPath);
            if (bitmapmr != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmapmr, width, height);
                bitmapmr.recycle();
            }
        }

        return bitmap;
    }

    /**
     * Any failure while opening or reading gives null. release runs in finally, so the retriever
     * is freed on both paths.
     */
    private static Bitmap getFrameFromRetriever(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {
            mmr.setDataSource(videoPath);
            bitmap = mmr.getFrameAtTime();
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
            bitmap = null;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                // failures while releasing are ignored
            }

        }

        return bitmap;
    }

    /**
     * Asks MediaStore for its mini thumbnail of video id, decoded as RGB_565 without dithering,
     * which uses two bytes per pixel instead of four for ARGB_8888.
     */
    public static Bitmap getVideoThumbnailFromStore(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, options);
    }
}
