package com.sellelor.library.im.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellelor.base.local.ThreadPools;

/**
 * Thumbnail loader of the album picker: reads MediaStore's micro thumbnails of images and videos
 * on a worker thread and keeps them in a memory cache. A view shows the thumbnail of the media it
 * was last asked for (the view's tag), so recycled grid cells never show a stale one.
 */
public class CallManager {
    private final ContentResolver resolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public CallManager(Context context) {
        this.resolver = context.getApplicationContext() != null
                ? context.getApplicationContext().getContentResolver() : context.getContentResolver();
    }

    /** a cached thumbnail, or null */
    public Bitmap getCachedThumbnail(int mediaId) {
        return cache.get(mediaId);
    }

    /**
     * Shows the thumbnail of the media in view: at once when cached, otherwise the default image
     * until it is loaded.
     *
     * @param mediaType MediaStore media type (3 video, other image)
     */
    public void loadThumbnail(final ImageView view, final int mediaId, final int mediaType, int defaultResId) {
        view.setTag(mediaId);
        Bitmap cached = cache.get(mediaId);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(defaultResId);
        ThreadPools.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readThumbnail(mediaId, mediaType);
                if (bitmap == null) {
                    return;
                }
                cache.put(mediaId, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Integer.valueOf(mediaId).equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap readThumbnail(int mediaId, int mediaType) {
        try {
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                return MediaStore.Video.Thumbnails.getThumbnail(resolver, mediaId,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null);
            }
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, mediaId,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** drops the cached thumbnails */
    public void release() {
        cache.evictAll();
    }
}
