package com.velvovik.cloud.gallery.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileItem;

import java.io.File;

/**
 * One page of the image gallery: a local picture (FileItem), or a drive file (FileData) shown
 * from the cache when it is there (decrypted first) and from its large thumbnail otherwise. A
 * spinner shows while loading.
 */
public class UrlTouchImageView extends FrameLayout {

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private AsyncTask<Void, Void, Bitmap> task;

    public UrlTouchImageView(Context context) {
        this(context, null);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Shows the item; the gallery mode does not change how a picture is found. */
    public void setData(Object item, int galleryMode) {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        Picasso.with(getContext()).cancelRequest(imageView);
        if (item instanceof FileItem) {
            loadLocal(((FileItem) item).getPath(), null);
        } else if (item instanceof FileData) {
            final FileData fileData = (FileData) item;
            String hash = fileData.getFileHash();
            if (SessionFileUtil.isFileCached(hash, fileData.getFileSize())) {
                loadLocal(YKConfig.getFileCachePath(hash), YKConfig.getTempCachePath(hash));
            } else {
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(fileData.getBigThumbnailUrl())
                        .error(R.drawable.ic_img)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /** Decodes a local file in the background; an encrypted one is decrypted to decryptedPath. */
    private void loadLocal(final String path, final String decryptedPath) {
        if (path == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                String file = path;
                if (decryptedPath != null && FileCipher.getInstance().isEncrypted(path)) {
                    if (!FileCipher.getInstance().decryptFile(new File(path), new File(decryptedPath))) {
                        return null;
                    }
                    file = decryptedPath;
                }
                return decodeForScreen(file);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.ic_img);
                }
            }
        };
        task.execute();
    }

    private Bitmap decodeForScreen(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
