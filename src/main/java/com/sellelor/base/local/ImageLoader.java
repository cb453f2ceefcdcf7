/*
 * Loads bitmaps for ImageViews asynchronously from files or assets, using one thread pool, one LRU
 * bitmap cache and one map of waiting views per path. loadImage and loadAssetImage register the
 * view under its path and tag it with that path; only the first request for a path starts a task,
 * and later requests join the waiting set. The task decodes, stores the bitmap through
 * putBitmapToCache, and in applyBitmap sets it on views whose tag still matches before removing
 * the entry. clearCache resets all three, and the pool and cache are rebuilt lazily on next use.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sellelor.base.util.BitmapUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader
{
    private static ExecutorService executor;
    
    private static int maxPixels;
    private static LruCache<String, Bitmap> cache;
    public static Map<String, Set<ImageView>> loadingViews = new HashMap<String, Set<ImageView>>();
    
    public static void loadImage(Context context, String path, ImageView view, int resId)
    {
        // The pool is created on first use and again after clearCache shuts it down: 5 core
        // threads, at most 10, with idle extra threads kept for 10 seconds.
        if (executor == null || executor.isShutdown())
            executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new TaskQueue(Integer.MAX_VALUE));
        
        // A path that is already loading just gets this view added, so concurrent requests share
        // one decode; the tag records which path the view now wants.
        if (loadingViews.containsKey(path))
        {
            Set<ImageView> views = loadingViews.get(path);
            view.setTag(path);
            views.add(view);
        }
        else
        {
            Set<ImageView> views = new HashSet<ImageView>();
            views.add(view);
            loadingViews.put(path, views);
            
            view.setTag(path);
            new FileBitmapLoadTask(context, path, view, resId).executeOnExecutor(executor);
        }
    }
    
    public static void loadAssetImage(Context context, String path, ImageView view, int resId){
        if (executor == null || executor.isShutdown())
            executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new TaskQueue(Integer.MAX_VALUE));

        if (loadingViews.containsKey(path))
        {
            Set<ImageView> views = loadingViews.get(path);
            view.setTag(path);
            views.add(view);
        }
        else
        {
            Set<ImageView> views = new HashSet<ImageView>();
            views.add(view);
            loadingViews.put(path, views);

            view.setTag(path);
            new AssetBitmapLoadTask(context, path, view, resId).executeOnExecutor(executor);
        }
    }
    
    public static void clearCache()
    {
        if (executor != null)
        {
            // shutdown lets tasks already submitted finish, but their applyBitmap finds no entry
            // in the cleared map and leaves the views alone; a finishing task can still recreate
            // the cache.
            executor.shutdown();
            executor = null;
        }

        loadingViews.clear();
        cache = null;
    }
    
    public synchronized static void putBitmapToCache(String key, Bitmap bitmap)
    {
        if (cache == null)
        {
            // The limit is an eighth of the maximum heap in bytes, e.g. a 256 MB heap gives
            // 33,554,432; entry sizes below are also in bytes.
            int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
            cache = new LruCache<String, Bitmap>(maxSize)
            {
                @Override
                protected int sizeOf(String key, Bitmap value)
                {
                    return sizeOfBitmap(key, value);
                }
                
                protected int sizeOfBitmap(String key, Bitmap bitmap)
                {
                    // Bytes per row times rows, e.g. a 100x100 ARGB_8888 bitmap counts 400 × 100 =
                    // 40,000.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        cache.put(key, bitmap);
    }
    
    public static Bitmap getBitmapFromCache(String key)
    {
        // Returns null before anything has been cached and after clearCache.
        if (cache != null)
            return cache.get(key);
        return null;
    }
    
    public static BitmapFactory.Options getDecodeOptions(Context context, String path)
    {
        if (maxPixels <= 0)
        {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The pixel budget for BitmapUtils2 is the square of a third of the display width,
            // e.g. 1080 px gives 360 × 360 = 129,600; it is computed once and then reused.
            int maxEdge = display.getWidth() / 3;
            maxPixels = maxEdge * maxEdge;
        }
        return BitmapUtils2.createSampleOptions(path, maxPixels);
    }
}
