/*
 * Produces a sampled bitmap for a file on disk in the background and delivers it on the main
 * thread to the ImageViews waiting on that path in ImageLoader.loadingViews. Video files get a
 * thumbnail from VideoThumbUtils, and other files are decoded with sample options from
 * ImageLoader.getDecodeOptions. A decoded bitmap is cached under its path before it is returned;
 * applyBitmap then updates the matching views and clears the path's waiting entry.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.base.util.VideoThumbUtils;

import java.util.Set;

class FileBitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap>
{
    Context context;
    
    String path;
    ImageView view;
    int resId;
    
    @Override
    protected Bitmap doInBackground(Integer... params)
    {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        applyBitmap(result);
    }
    
    public FileBitmapLoadTask(Context context, String path, ImageView imageView, int resId)
    {
        this.context = context;
        this.path = path;
        this.view = imageView;
        this.resId = resId;
    }
    
    protected Bitmap loadBitmap(Integer... params)
    {
        if (!TextUtils.isEmpty(path))
        {
            Bitmap bitmap = null;
            // A path that MediaFile classifies as video is never passed to decodeFile.
            if (MediaFile.isVideoFile(path))
            {
                bitmap = VideoThumbUtils.getVideoThumbnail(path);
            }
            else
            {
                BitmapFactory.Options options = ImageLoader.getDecodeOptions(context, path);
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            // A null result from either branch is neither cached nor returned, so applyBitmap
            // falls back to resId.
            if (bitmap != null)
            {
                ImageLoader.putBitmapToCache(path, bitmap);
                return bitmap;
            }
        }

        return null;
    }
    
    protected void applyBitmap(Bitmap bitmap)
    {
        if (ImageLoader.loadingViews.containsKey(path))
        {
            Set<ImageView> views = ImageLoader.loadingViews.get(path);
            for (ImageView view : views)
            {
                // A view can be reassigned to another path while this task runs, so only views
                // whose tag still equals this path are updated.
                String tagPath = (String) view.getTag();
                if (path != null && path.equals(tagPath))
                {
                    if (bitmap != null)
                    {
                        view.setImageBitmap(bitmap);
                    }
                    else
                    {
                        if (resId > 0)
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
                    }
                }
            }
            // Clearing the entry lets the next request for this path start a fresh task.
            ImageLoader.loadingViews.remove(path);
        }
    }
}
