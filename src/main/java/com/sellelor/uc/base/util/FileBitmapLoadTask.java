/*
 * Background task for BitmapLoader.displayFile. doInBackground takes the bitmap from MediaUtil's
 * cache, or decodes the file with BitmapLoader's sample options, and stores it in BitmapLoader's
 * cache. onPostExecute, on the main thread, hands it to every view waiting on the path.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

class FileBitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
    Context context;
    String path;
    ImageView imageView;
    int errorResId;

    public FileBitmapLoadTask(Context context, String path, ImageView imageView, int errorResId) {
        this.context = context;
        this.path = path;
        this.imageView = imageView;
        this.errorResId = errorResId;
    }

    protected Bitmap loadBitmap(Integer... params) {
        Bitmap bmp = null;
        // Returns null for an empty path or a failed decode, and that null leads to the error
        // image.
        if (!TextUtils.isEmpty(path)) {
            if (MediaUtil.getCachedBitmap(path) != null) {
                bmp = MediaUtil.getCachedBitmap(path);
            } else {
                BitmapFactory.Options opt = BitmapLoader.computeDecodeOptions(context, path);
                bmp = BitmapFactory.decodeFile(path, opt);
            }
            if (bmp != null) {
                BitmapLoader.cacheBitmap(this.path, bmp);
                return bmp;
            }
        }
        return bmp;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        setBitmap(b);
    }

    protected void setBitmap(Bitmap bitmap) {
        if (BitmapLoader.pendingViews.containsKey(path)) {
            for (ImageView iv : BitmapLoader.pendingViews.get(path)) {
                // Only views still tagged with this path are set, so a view reused for another
                // path keeps its newer request. With an errorResId of 0 or below, a failed load
                // leaves the view unchanged.
                if (path != null && path.equals((String) iv.getTag())) {
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    } else if (errorResId > 0) {
                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), errorResId);
                        iv.setImageBitmap(bmp);
                    }
                }
            }
            // Removing the entry lets the next request for this path start a new task.
            BitmapLoader.pendingViews.remove(path);
        }
    }
}
