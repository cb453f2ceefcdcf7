/*
 * Loads a thumbnail bitmap off the UI thread for either a single media item or an album, then
 * shows it in an ImageView. The constructor used decides the source: doInBackground reads type, id
 * and path from media when it is set, otherwise from albums, and getThumbnail fetches a micro-size
 * thumbnail from MediaStore. onPostExecute caches a successful bitmap as a weak reference on that
 * same source object, sets it on the view, then drops every held reference, so each loader serves
 * a single run.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.library.im.media.MediaInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ImageUtil;

import java.lang.ref.WeakReference;

class ThumbLoader extends AsyncTask<Void, Void, Bitmap> {
	private static final String TAG = "ThumbLoader";
	private Context context;
	private MediaInfo media;
	private AlbumsInfo albums;
	private ImageView thumbIV;
	
	public ThumbLoader(Context context, MediaInfo mInfo, ImageView thumbIV){
		this.context = context;
		this.media = mInfo;
		this.thumbIV = thumbIV;
	}

	public ThumbLoader(Context context, AlbumsInfo albums, ImageView thumbIV){
		this.context = context;
		this.albums = albums;
		this.thumbIV = thumbIV;
	}
	
	@Override
	public Bitmap doInBackground(Void... params) {
		// A null media means the album constructor was used, so all three values come from albums.
		int mediaType = (media == null ? albums.albumsType : media.mediaType);
		int mediaId = (media == null ? albums.id : media.mediaId);
		String path = (media == null ? albums.data : media.path);
		LogUtil.d(TAG, "run->start load media thumb, mediaId = %d", mediaId);
		return getThumbnail(mediaType, mediaId, path);
	}
	
	// 根据options中的图像尺寸计算采样率，最小为1；mediaType为3时按视频缩略图加载
	private Bitmap getThumbnail(int mediaType, int mediaId, String path){
		Bitmap thumbBM = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		// For example, 4000×3000 gives 36,000,000 / 2,000,000 = 18, while 800×600 gives 1,440,000
		// / 2,000,000 = 0, which becomes 1 below.
		int ratio = w * h * 3 / (1000 * 1000 * 2);
		if (ratio <= 0) {
			ratio = 1;
		}
		options.inSampleSize = ratio;
		options.inJustDecodeBounds = false;

		try{
			if(mediaType == 3){
				thumbBM = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
			}else{
				thumbBM = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
				// Image thumbnails are passed with their file path to ImageUtil.rotaingImageView,
				// and its result replaces the fetched bitmap.
				thumbBM = ImageUtil.rotaingImageView(path, thumbBM);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return thumbBM;
	}
	
	@Override
    protected void onPostExecute(Bitmap thumb) {
		LogUtil.d(TAG, "onPostExecute");
		if(thumb != null){
			if(media != null){
				// A weak reference lets the cached bitmap be collected once nothing else holds it.
				media.thumbnail = new WeakReference<>(thumb);
			}else{
				albums.thumbRef = new WeakReference<>(thumb);
			}
			thumbIV.setImageBitmap(thumb);
		}else{
			// media and albums are still set here, because clear() runs only after this branch.
			int mediaType = (media == null ? albums.albumsType : media.mediaType);
			int mediaId = (media == null ? albums.id : media.mediaId);
			LogUtil.w(TAG, "run->load thumb failure, mediaId = %d, MediaType = %d", mediaId, mediaType);
		}
		// Nulling the fields frees the context, view and source objects. Running this loader again
		// would fail in doInBackground, which reads them.
		clear();
        super.onPostExecute(thumb);
    }
	
	private void clear(){
		context = null;
		media = null;
		albums = null;
		thumbIV = null;
	}
	
}
