/*
 * Loads local image files and app assets into ImageViews on a shared thread pool, with a memory
 * cache and at most one load task per path at a time. Each display call registers the view in
 * pendingViews under its path. A task then decodes off the main thread, caches the result through
 * cacheBitmap, fills the waiting views and removes the entry. clearAll drops the pool, the waiting
 * views and the cache, and later calls rebuild the pool and the cache lazily.
 */
package com.sellelor.uc.base.util;

import com.sellelor.base.local.TaskQueue;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapLoader {
    private static ExecutorService executor;
    /**
     * A key exists only while a task for that path is running, so its presence is what stops
     * duplicate tasks.
     */
    public static Map<String, Set<ImageView>> pendingViews = new HashMap<String, Set<ImageView>>();
    private static LruCache<String, Bitmap> memoryCache;
    private static int maxDecodeArea = 0;

    // 必须在主线程使用
    public static void displayFile(Context context, String path, ImageView imageView, int errorResId) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS,
                    new TaskQueue(Integer.MAX_VALUE));
        }
        // The view joins the running task's set instead of starting a second decode of the same
        // path.
        if (pendingViews.containsKey(path)) {
            Set<ImageView> ivs = pendingViews.get(path);
            imageView.setTag(path);
            ivs.add(imageView);
            return;
        }

        Set<ImageView> ivs = new HashSet<ImageView>();
        ivs.add(imageView);
        pendingViews.put(path, ivs);
        // On completion, views whose tag has since changed to another path are skipped.
        imageView.setTag(path);
        FileBitmapLoadTask task = new FileBitmapLoadTask(context, path, imageView, errorResId);
        task.executeOnExecutor(executor);
    }

    public static void displayAsset(Context context, String path, ImageView imageView, int errorResId) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(5, 10, 10L, TimeUnit.SECONDS,
                    new TaskQueue(Integer.MAX_VALUE));
        }
        if (pendingViews.containsKey(path)) {
            Set<ImageView> ivs = pendingViews.get(path);
            imageView.setTag(path);
            ivs.add(imageView);
            return;
        }

        Set<ImageView> ivs = new HashSet<ImageView>();
        ivs.add(imageView);
        pendingViews.put(path, ivs);
        imageView.setTag(path);
        LocalAssetBitmapLoadTask task = new LocalAssetBitmapLoadTask(context, path, imageView, errorResId);
        task.executeOnExecutor(executor);
    }

    /**
     * Running tasks keep going, but with pendingViews cleared they find no view to update.
     */
    public static void clearAll() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        pendingViews.clear();
        synchronized (BitmapLoader.class) {
            memoryCache = null;
        }
    }

    public static synchronized void cacheBitmap(String url, Bitmap bmp) {
        if (memoryCache == null) {
            // The budget is an eighth of the heap limit in bytes, e.g. 256 MB gives 32 MB, and
            // each bitmap is charged its pixel bytes.
            int maxMem = (int) Runtime.getRuntime().maxMemory();
            int mem = maxMem / 8;
            memoryCache = new LruCache<String, Bitmap>(mem) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return bitmapSize(key, value);
                }
            };
        }
        memoryCache.put(url, bmp);
    }

    protected static int bitmapSize(String key, Bitmap value) {
        // E.g. a 360×360 ARGB_8888 bitmap has 1440-byte rows and costs 518,400 bytes.
        return value.getRowBytes() * value.getHeight();
    }

    public static Bitmap getCachedBitmap(String url) {
        return memoryCache != null ? memoryCache.get(url) : null;
    }

    public static BitmapFactory.Options computeDecodeOptions(Context context, String path) {
        // Computed on first use as a third of the display width, squared, e.g. width 1080 gives
        // 360 and a decode area cap of 129,600 pixels.
        if (maxDecodeArea <= 0) {
            int w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            w /= 3;
            maxDecodeArea = w * w;
        }
        return MediaUtil.buildSampleOptions(path, maxDecodeArea);
    }
}
