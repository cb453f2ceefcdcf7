/*
 * Background task for RemoteGifLoader. It downloads the URL to a local file through ServerApi,
 * then on the main thread shows that file as an animated GIF in each view waiting on the URL.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.log.LogUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;

class RemoteGifLoadTask extends AsyncTask<Integer, Integer, String> {

    Context context;
    String url, localPath;
    ImageView imageView;
    int errorResId;

    public RemoteGifLoadTask(Context context, String url, String localPath, ImageView imageView, int errorResId) {
        this.context = context;
        this.url = url;
        this.localPath = localPath;
        this.imageView = imageView;
        this.errorResId = errorResId;
    }

    protected String download(Integer... params) {
        // Returns localPath on success; an empty URL or a failed download gives null.
        if (!TextUtils.isEmpty(url) && ServerApi.getInstance().downloadFile(url, localPath).isSuccess()) {
            return localPath;
        }
        return null;
    }

    @Override
    protected String doInBackground(Integer... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(String path) {
        displayGif(path);
    }

    protected void displayGif(String path) {
        if (RemoteGifLoader.pendingViews.containsKey(url)) {
            // After a failed download the entry is dropped and the views keep the default image
            // RemoteGifLoader already set.
            if (StringUtil2.isEmpty(path)) {
                RemoteGifLoader.pendingViews.remove(url);
                return;
            }

            for (ImageView iv : RemoteGifLoader.pendingViews.get(url)) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(path);
                    iv.setImageDrawable(gifDrawable);
                } catch (GifIOException e) {
                    BitmapLoader.displayFile(context, path, iv, errorResId);
                } catch (Exception e) {
                    LogUtil.e("RemoteFileLoadTask", "setBitmap exception: " + e.getMessage());
                }
            }
            // Removing the entry lets a later display call find the downloaded file on disk.
            RemoteGifLoader.pendingViews.remove(url);
        }
    }
}
