package com.sellelor.uc.base.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.sellelor.uc.base.util.MediaType;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图加载: 在后台从图片(按采样)或视频文件生成缩略图, 缓存在内存中, 完成后设置到仍在等它的ImageView上
 */
public class ThumbnailLoader {
    /** 缩略图边长(像素)上限 */
    private static final int THUMB_SIZE = 256;

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2);

    /** the path each view waits for; a view that was given another path since drops the old result */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(Context context) {
    }

    /** 不再为该ImageView设置之前请求的缩略图 */
    public void cancelRequest(ImageView view) {
        synchronized (pending) {
            pending.remove(view);
        }
    }

    /**
     * @return true 缩略图已在缓存中并已设置; false 开始后台加载(调用者先显示占位图)
     */
    public boolean loadIcon(final ImageView view, final String path, long id) {
        if (view == null || path == null) {
            return false;
        }
        Bitmap cached = CACHE.get(path);
        if (cached != null) {
            cancelRequest(view);
            view.setImageBitmap(cached);
            return true;
        }
        synchronized (pending) {
            pending.put(view, path);
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumb = createThumbnail(path);
                if (thumb == null) {
                    return;
                }
                CACHE.put(path, thumb);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!path.equals(pending.get(view))) {
                                return;
                            }
                            pending.remove(view);
                        }
                        view.setImageBitmap(thumb);
                    }
                });
            }
        });
        return false;
    }

    private static Bitmap createThumbnail(String path) {
        if (MediaType.isVideoFileType(path)) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
