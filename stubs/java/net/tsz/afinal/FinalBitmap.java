// Stand-in for afinal's FinalBitmap (net.tsz.afinal, with the app fork's extra members), which is
// not served: a bitmap loader with a memory cache (LruCache) and a disk cache (one file a key).
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapScaleConfig;
import net.tsz.afinal.bitmap.download.Downloader;
import net.tsz.afinal.bitmap.download.SimpleDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String diskCachePath;
    private float memoryCachePercent = 0.1f;
    private int memoryCacheSize = 0;
    private int diskCacheSize = 50 * 1024 * 1024;
    private int singleBitmapMaxSize = 0;
    private int maxWidth = 0;
    private int maxHeight = 0;
    private int threadSize = 3;
    private boolean recycleImmediately = true;
    private Bitmap loadingBitmap;
    private Bitmap loadFailBitmap;
    private Downloader downloader = new SimpleDownloader();
    private LruCache<String, Bitmap> memoryCache;
    private ExecutorService executor;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCachePath = new File(this.context.getCacheDir(), "afinalCache").getAbsolutePath();
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    // ---------------- configuration ----------------

    public FinalBitmap configLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return this;
    }

    public FinalBitmap configLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        loadFailBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return this;
    }

    public FinalBitmap configLoadfailImage(Bitmap bitmap) {
        loadFailBitmap = bitmap;
        return this;
    }

    public FinalBitmap configBitmapMaxHeight(int height) {
        maxHeight = height;
        return this;
    }

    public FinalBitmap configBitmapMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public FinalBitmap configDiskCachePath(String path) {
        if (path != null && path.length() > 0) {
            diskCachePath = path;
        }
        return this;
    }

    public FinalBitmap configMemoryCacheSize(int size) {
        memoryCacheSize = size;
        return this;
    }

    public FinalBitmap configMemoryCachePercent(float percent) {
        memoryCachePercent = percent;
        return this;
    }

    public FinalBitmap configDiskCacheSize(int size) {
        diskCacheSize = size;
        return this;
    }

    public FinalBitmap configSingleBitmapMaxSize(int size) {
        singleBitmapMaxSize = size;
        return this;
    }

    public FinalBitmap configBitmapLoadThreadSize(int size) {
        if (size > 0) {
            threadSize = size;
        }
        return this;
    }

    public FinalBitmap configRecycleImmediately(boolean recycle) {
        recycleImmediately = recycle;
        return this;
    }

    public FinalBitmap configDownlader(Downloader downloader) {
        if (downloader != null) {
            this.downloader = downloader;
        }
        return this;
    }

    /** The fork's spelling of configDownlader. */
    public FinalBitmap configDownloader(Downloader downloader) {
        return configDownlader(downloader);
    }

    /** Builds the caches with the configuration above; the other members call it when needed. */
    public synchronized FinalBitmap init() {
        if (memoryCache == null) {
            int size = memoryCacheSize > 0 ? memoryCacheSize
                    : (int) (Runtime.getRuntime().maxMemory() * Math.max(0.05f, Math.min(0.8f, memoryCachePercent)));
            memoryCache = new LruCache<String, Bitmap>(Math.max(size, 1024)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadSize);
        }
        new File(diskCachePath).mkdirs();
        return this;
    }

    // ---------------- display ----------------

    public void display(View view, String uri) {
        display(view, uri, loadingBitmap, loadFailBitmap, null);
    }

    public void display(View view, String uri, Bitmap loading, Bitmap loadFail) {
        display(view, uri, loading, loadFail, null);
    }

    public void display(final View view, final String uri, Bitmap loading, final Bitmap loadFail,
            final BitmapScaleConfig scaleConfig) {
        if (view == null) {
            return;
        }
        init();
        if (uri == null || uri.length() == 0) {
            setBitmap(view, loadFail);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            setBitmap(view, cached);
            return;
        }
        setBitmap(view, loading);
        view.setTag(uri);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag())) {
                            setBitmap(view, bitmap != null ? bitmap : loadFail);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String uri) {
        byte[] data = getBytesFromDiskCache(uri);
        if (data == null) {
            data = downloader.download(uri);
            if (data != null) {
                addToDiskCache(uri, data);
            }
        }
        Bitmap bitmap = decode(data);
        if (bitmap != null) {
            memoryCache.put(uri, bitmap);
        }
        return bitmap;
    }

    private static void setBitmap(View view, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // ---------------- caches ----------------

    public void addToMemoryCache(String key, Bitmap bitmap) {
        init();
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void addToDiskCache(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        if (singleBitmapMaxSize > 0 && data.length > singleBitmapMaxSize) {
            return;
        }
        File file = diskFile(key);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            file.delete();
        }
    }

    public void addToDiskCache(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        addToDiskCache(key, out.toByteArray());
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        init();
        return key == null ? null : memoryCache.get(key);
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        return decode(getBytesFromDiskCache(key));
    }

    /** Memory first, then disk (a disk hit is put in memory). */
    public Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = getBitmapFromMemoryCache(key);
        if (bitmap == null) {
            bitmap = getBitmapFromDiskCache(key);
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public byte[] getBytesFromDiskCache(String key) {
        if (key == null) {
            return null;
        }
        File file = diskFile(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void clearDiskCache() {
        File[] files = new File(diskCachePath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".afc")) {
                    file.delete();
                }
            }
        }
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearCache(String key) {
        if (memoryCache != null && key != null) {
            memoryCache.remove(key);
        }
        if (key != null) {
            diskFile(key).delete();
        }
    }

    public void closeCache() {
        clearMemoryCache();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        closeCache();
    }

    private File diskFile(String key) {
        return new File(diskCachePath, md5(key) + ".afc");
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
