package com.velvovik.library.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.Hasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads list thumbnails (a url of the server, or a local file path) scaled to the list's image
 * size, in the background, through a memory cache and a disk cache folder. While loading, a view
 * shows the placeholder picked by its tag (0 image, 1 psd, 2 ai) or the single loading image.
 */
public class ThumbnailLoader {

    private final Context context;
    private final int imageSize;
    private final LruCache<String, Bitmap> memoryCache;
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private File diskCacheDir;
    private int loadingImage;
    private int[] loadingImages;
    private volatile boolean paused;
    private volatile boolean exitTasksEarly;

    public ThumbnailLoader(Context context, int imageSize) {
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /** The disk cache is the named folder under ImageCache's folder. */
    public void initDiskCache(Context context, String name) {
        diskCacheDir = new File(ImageCache.getCacheDir(context), name);
        if (!diskCacheDir.isDirectory()) {
            diskCacheDir.mkdirs();
        }
    }

    public void addImageCache(Context context, String name) {
        initDiskCache(context, name);
    }

    public void setLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    /** Placeholders for ai (tag 2), psd (tag 1) and other images (tag 0). */
    public void setLoadingImages(int aiRes, int psdRes, int imageRes) {
        this.loadingImages = new int[]{aiRes, psdRes, imageRes};
    }

    public void setDefaultImages(int aiRes, int psdRes, int imageRes) {
        setLoadingImages(aiRes, psdRes, imageRes);
    }

    private int placeholderFor(ImageView view) {
        if (loadingImages != null && view.getTag() instanceof Integer) {
            int tag = (Integer) view.getTag();
            if (tag >= 0 && tag <= 2) {
                return loadingImages[2 - tag];
            }
        }
        return loadingImage;
    }

    /**
     * Shows the cached bitmap at once, else the placeholder, and loads in the background. With
     * original the image is not scaled down.
     */
    public void loadImage(final String data, final ImageView imageView, final boolean original) {
        if (data == null || data.length() == 0 || imageView == null) {
            return;
        }
        final String key = data + (original ? "#o" : "");
        Bitmap cached = memoryCache.get(key);
        synchronized (pending) {
            pending.put(imageView, key);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        int placeholder = placeholderFor(imageView);
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                if (exitTasksEarly || !isCurrent(imageView, key)) {
                    return;
                }
                final Bitmap bitmap = load(data, original);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!exitTasksEarly && isCurrent(imageView, key)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private boolean isCurrent(ImageView view, String key) {
        synchronized (pending) {
            return key.equals(pending.get(view));
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** A url goes through the disk cache; a path is read as it is. */
    Bitmap load(String data, boolean original) {
        File file;
        boolean scratch = false;
        if (data.startsWith("http://") || data.startsWith("https://")) {
            file = diskCacheDir != null ? new File(diskCacheDir, Hasher.hash(data)) : null;
            if (file == null || !file.exists()) {
                scratch = file == null;
                file = download(data, file);
            }
        } else {
            file = new File(data.startsWith("file://") ? data.substring(7) : data);
        }
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = decode(file.getAbsolutePath(), original ? 0 : imageSize);
        if (scratch) {
            file.delete();
        }
        return bitmap;
    }

    private File download(String url, File target) {
        boolean scratch = target == null;
        File temp = null;
        File result = null;
        try {
            if (target == null) {
                target = File.createTempFile("thumb", null, context.getCacheDir());
                target.deleteOnExit();
            }
            Response response = NetConnection.createHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                temp = File.createTempFile("thumb", ".part", target.getParentFile());
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
                result = temp.renameTo(target) ? target : null;
                return result;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (result == null && temp != null) {
                temp.delete();
            }
            if (result == null && scratch && target != null) {
                target.delete();
            }
        }
    }

    /** Decoded with the largest power-of-two sample size that keeps both sides at least size. */
    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setPaused(boolean pause) {
        setPauseWork(pause);
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        if (exit) {
            setPauseWork(false);
        }
    }

    public void flushCache() {
        memoryCache.evictAll();
    }

    public void closeCache() {
        memoryCache.evictAll();
    }

    /** Stops the loading threads; the loader loads nothing afterwards. */
    public void release() {
        setExitTasksEarly(true);
        executor.shutdownNow();
        memoryCache.evictAll();
    }
}
