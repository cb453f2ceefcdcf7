/*
 * Background task for BitmapLoader.displayAsset. It opens the path inside the app's assets,
 * decodes it at full size without sample options and stores the result in BitmapLoader's cache. On
 * the main thread it then fills every view still waiting on that path. A failed open or decode is
 * logged and yields null, which shows the error resource instead.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.uc.base.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

class LocalAssetBitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
    Context context;
    String assetPath;
    ImageView imageView;
    int errorResId;

    public LocalAssetBitmapLoadTask(Context context, String path, ImageView imageView, int errorResId) {
        this.context = context;
        this.assetPath = path;
        this.imageView = imageView;
        this.errorResId = errorResId;
    }

    protected Bitmap loadAsset(Integer... params) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(assetPath)) {
            MediaUtil.getCachedBitmap(assetPath);

            AssetManager manager = context.getAssets();
            if (manager == null) {
                return bmp;
            }

            InputStream is = null;
            // Any exception from opening or decoding is caught and logged, leaving bmp null. The
            // finally block closes the stream whether or not decoding succeeded.
            try {
                is = manager.open(assetPath);
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                LogUtil.e("LocalAssertBitmapLoadTask", "decodeStream Exception:" + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtil.e("LocalAssertBitmapLoadTask", "close Exception:" + e.getMessage());
                    }
                }
            }
            if (bmp != null) {
                BitmapLoader.cacheBitmap(assetPath, bmp);
                return bmp;
            }
        }
        return bmp;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadAsset(params);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        setBitmap(b);
    }

    protected void setBitmap(Bitmap bitmap) {
        if (BitmapLoader.pendingViews.containsKey(assetPath)) {
            for (ImageView iv : BitmapLoader.pendingViews.get(assetPath)) {
                // Views retagged for another path since the request are skipped. With no bitmap
                // and an errorResId of 0 or below, a view is left as it was.
                if (assetPath != null && assetPath.equals((String) iv.getTag())) {
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    } else if (errorResId > 0) {
                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), errorResId);
                        iv.setImageBitmap(bmp);
                    }
                }
            }
            // The entry is removed after one delivery, so a later request for the same asset
            // starts a new load.
            BitmapLoader.pendingViews.remove(assetPath);
        }
    }
}
