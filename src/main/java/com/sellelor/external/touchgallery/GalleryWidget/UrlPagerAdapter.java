package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;

import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.util.StringHasher;
import com.sellelor.base.touchgallery.GalleryWidget.BaseGalleryAdapter;
import com.sellelor.external.touchgallery.TouchView.OnDownLoadOverListener;

import java.io.File;
import java.util.List;

/**
 * Gallery of images and videos given by download URL (getPath returns the URL): each is shown from
 * its copy in the cache, downloaded first when missing; OnDownLoadOverListener hears of each
 * finished download.
 */
public abstract class UrlPagerAdapter<T> extends MediaPagerAdapter<T> {
    private OnDownLoadOverListener downLoadOverListener;

    public UrlPagerAdapter(Context context, List<T> items) {
        super(context, items);
        setLocalPathProvider(new BaseGalleryAdapter.LocalPathProvider<T>() {
            @Override
            public String getLocalPath(T item) {
                return getCachePath(getPath(item));
            }
        });
    }

    /** where the copy of url is kept: the cache dir, named by the URL's hash */
    public String getCachePath(String url) {
        File dir = new File(context.getCacheDir(), "gallery");
        dir.mkdirs();
        return FileUtils2.joinPath(dir.getAbsolutePath(), StringHasher.hash(url));
    }

    public void setOnDownLoadOverListener(OnDownLoadOverListener listener) {
        this.downLoadOverListener = listener;
    }

    @Override
    protected void onDownloaded(String url, String localPath) {
        if (downLoadOverListener != null) {
            downLoadOverListener.notifyDownLoadOver(url, localPath);
        }
    }
}
