/*
 * Decodes an image from the app's assets on a background thread, caches it in ImageLoader, then on
 * the main thread gives it to every ImageView that ImageLoader has registered as waiting for the
 * same path. doInBackground runs loadBitmap and onPostExecute runs applyBitmap, so views change
 * only after decoding ends. If decoding fails and resId is positive, the waiting views get that
 * drawable resource instead.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sellelor.base.log.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

class AssetBitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap>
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
	
	public AssetBitmapLoadTask(Context context, String path, ImageView imageView, int resId)
	{
		this.context = context;
		this.path = path;
		this.view = imageView;
		this.resId = resId;
	}
	
	protected Bitmap loadBitmap(Integer... params)
	{
		// An empty or null path skips asset access and yields null, which applyBitmap treats as a
		// failed load.
		if (!TextUtils.isEmpty(path))
		{
			MediaFile.isVideoFile(path);

			AssetManager manager = context.getAssets();
			if(manager == null){
				return null;
			}
			Bitmap bitmap = null;
			InputStream in = null;
			// Any exception from opening or decoding is logged and leaves bitmap null; the stream
			// is still closed in finally.
			try{
				in = manager.open(path);
				bitmap = BitmapFactory.decodeStream(in);
			}catch (Exception e){
				AppLog.error("LocalAssertBitmapLoadTask","decodeStream Exception:" + e.getMessage());
			}finally{
				if(in != null){
					try{
						in.close();
					}catch (IOException e){
						AppLog.error("LocalAssertBitmapLoadTask","close Exception:" + e.getMessage());
					}
				}
			}
			if (bitmap != null)
			{
				// Only a decoded bitmap is cached, keyed by the asset path.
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
			// Removing the entry lets a later request for this path start a new task instead of
			// joining this finished one.
			ImageLoader.loadingViews.remove(path);
		}
	}
}
