/*
 * Shows a GIF from a URL in an ImageView, downloading it at most once per URL at a time. If the
 * file is already in the image directory, it is shown straight away. Otherwise the view shows a
 * default image and is registered in pendingViews, and a RemoteGifLoadTask fetches the file and
 * fills every view waiting on that URL. Files that cannot be read as GIFs fall back to
 * BitmapLoader as still images.
 */
package com.sellelor.uc.base.util;

import com.sellelor.base.local.TaskQueue;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;

public class RemoteGifLoader {
    /**
     * Maps a URL to the views waiting for its download; a key exists only while that download
     * runs.
     */
    public static Map<String, Set<ImageView>> pendingViews = new HashMap<String, Set<ImageView>>();
    private static ExecutorService executor;

    public static void display(Context context, String url, ImageView imageView, int defaultResId) {
        if (StringUtil2.isEmpty(url)) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));
            return;
        }

        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(5, 10,
                    10L, TimeUnit.SECONDS, new TaskQueue(Integer.MAX_VALUE));
        }
        // A download is already running, so the view only shows the default image and joins its
        // set.
        if (pendingViews.containsKey(url)) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));
            Set<ImageView> ivs = pendingViews.get(url);
            imageView.setTag(url);
            ivs.add(imageView);
            return;
        }

        // file path
        String fileName = FileNameUtil.fromUrl(url);
        // The local file name comes from the URL plus a ".jpg" suffix whatever the image type, and
        // the download task writes to this same path.
        String path = DirectoryManager.getImageDir() + fileName + ".jpg";
        if (FileUtil.exists(path)) {
            try {
                GifDrawable gifDrawable = new GifDrawable(path);
                imageView.setImageDrawable(gifDrawable);
            } catch (GifIOException e) {
                BitmapLoader.displayFile(context, path, imageView, defaultResId);
            } catch (Exception e) {
                LogUtil.e("RemoteGifLoader", "setBitmap exception: " + e.getMessage());
            }
            return;
        }

        // default bitmap
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResId));

        Set<ImageView> ivs = new HashSet<ImageView>();
        ivs.add(imageView);
        pendingViews.put(url, ivs);
        imageView.setTag(url);
        RemoteGifLoadTask task = new RemoteGifLoadTask(context, url, path, imageView, defaultResId);
        task.executeOnExecutor(executor);
    }
}
