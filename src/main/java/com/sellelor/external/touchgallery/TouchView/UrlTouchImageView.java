package com.sellelor.external.touchgallery.TouchView;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.util.StringHasher;
import com.sellelor.external.common.BitmapDownloader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Zoomable image given by URL: downloads it into the cache (through the BitmapDownloader set, or
 * plain HTTP) and shows it; a cached copy is shown at once. OnDownLoadOverListener hears of each
 * finished download.
 */
public class UrlTouchImageView extends FileTouchImageView {
    private BitmapDownloader downloader;
    private OnDownLoadOverListener downLoadOverListener;
    private String url;
    private DownloadTask task;

    public UrlTouchImageView(Context context) {
        super(context);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloader(BitmapDownloader downloader) {
        this.downloader = downloader;
    }

    public void setOnDownLoadOverListener(OnDownLoadOverListener listener) {
        this.downLoadOverListener = listener;
    }

    /** the cache file of url */
    public String getCachePath(String url) {
        File dir = new File(getContext().getCacheDir(), "gallery");
        dir.mkdirs();
        return FileUtils2.joinPath(dir.getAbsolutePath(), StringHasher.hash(url));
    }

    /**
     * Shows the image at url (or a local path).
     *
     * @param type 1 image, other types show their first frame
     */
    @Override
    public void setUrl(String url, int type) {
        this.url = url;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (url == null || FileUtils2.isFilePath(url)) {
            super.setUrl(url, type);
            return;
        }
        String cache = getCachePath(url);
        if (FileUtils2.fileExists(cache)) {
            super.setUrl(cache, type);
            return;
        }
        setImageDrawable(null);
        task = new DownloadTask(url, cache, type);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        private final String taskUrl;
        private final String path;
        private final int type;

        DownloadTask(String taskUrl, String path, int type) {
            this.taskUrl = taskUrl;
            this.path = path;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (downloader != null) {
                return downloader.downloadToFile(taskUrl, path) == 0 && new File(path).exists();
            }
            File part = new File(path + ".part");
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                conn = (HttpURLConnection) new URL(taskUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() / 100 != 2) {
                    return false;
                }
                in = conn.getInputStream();
                out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0 && !isCancelled()) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                conn.disconnect();
                return !isCancelled() && part.renameTo(new File(path));
            } catch (Exception e) {
                part.delete();
                return false;
            } finally {
                closeQuietly(out);
                closeQuietly(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (task != this || !taskUrl.equals(url)) {
                return;
            }
            task = null;
            if (ok) {
                UrlTouchImageView.super.setUrl(path, type);
                if (downLoadOverListener != null) {
                    downLoadOverListener.notifyDownLoadOver(taskUrl, path);
                }
            }
        }
    }
}
