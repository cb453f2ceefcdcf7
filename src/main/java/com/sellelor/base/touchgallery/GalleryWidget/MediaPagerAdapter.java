package com.sellelor.base.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.touchgallery.TouchView.FileTouchImageView;

import java.util.List;

/**
 * Gallery pages of images and videos. An item is a local path or a download URL (getPath /
 * getMediaPathOrUrl); a URL is shown from its local copy (LocalPathProvider), which is downloaded
 * first when missing. Videos (media type 3) show their first frame under a play mask.
 */
public abstract class MediaPagerAdapter<T> extends BaseGalleryAdapter<T> {
    private static final String TAG = "MediaPagerAdapter";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;

    private View.OnClickListener onVideoMaskClickListener;

    public MediaPagerAdapter(Context context, List<T> items) {
        super(context, items);
    }

    /** local path of the item (the preview screens of the album) */
    public String getPath(T item) {
        return null;
    }

    /** local path or download URL of the item; by default getPath */
    public String getMediaPathOrUrl(T item) {
        return getPath(item);
    }

    /** 1 image, 3 video */
    public abstract int getMediaType(T item);

    public void setOnVideoMaskClickListener(View.OnClickListener listener) {
        this.onVideoMaskClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = getItem(position);
        final int type = getMediaType(item);
        FrameLayout page = new FrameLayout(context);
        final FileTouchImageView imageView = new FileTouchImageView(context);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (onItemClickListener != null) {
            imageView.setOnClickListener(onItemClickListener);
        }
        if (onItemLongClickListener != null) {
            imageView.setOnLongClickListener(onItemLongClickListener);
        }
        if (type == MEDIA_TYPE_VIDEO) {
            ImageView mask = new ImageView(context);
            mask.setImageResource(android.R.drawable.ic_media_play);
            mask.setOnClickListener(onVideoMaskClickListener);
            page.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        String pathOrUrl = getMediaPathOrUrl(item);
        if (pathOrUrl == null || FileUtils2.isFilePath(pathOrUrl) || localPathProvider == null) {
            imageView.setUrl(pathOrUrl, type);
        } else {
            String localPath = localPathProvider.getLocalPath(item);
            if (FileUtils2.fileExists(localPath)) {
                imageView.setUrl(localPath, type);
            } else {
                download(pathOrUrl, localPath, imageView, type);
            }
        }
        container.addView(page);
        return page;
    }

    /** a remote item has been downloaded to localPath */
    protected void onDownloaded(String url, String localPath) {
    }

    private void download(String url, String localPath, final FileTouchImageView imageView, final int type) {
        int result = FileTransportManager.instance().fsDownload(url, null, localPath, localPath, new DownloadCallBack() {
            @Override
            public void onResultCallBack(Object localKey, String downURL, String localSavePath, int result) {
                if (result == 0) {
                    imageView.setUrl(localSavePath, type);
                    onDownloaded(downURL, localSavePath);
                } else {
                    AppLog.warn(TAG, "download failed: %s, result = %d", downURL, result);
                }
            }

            @Override
            public void onPercentCallBack(Object localKey, int percent) {
            }
        });
        if (result != 0) {
            AppLog.warn(TAG, "download not started: %s, result = %d", url, result);
        }
    }
}
