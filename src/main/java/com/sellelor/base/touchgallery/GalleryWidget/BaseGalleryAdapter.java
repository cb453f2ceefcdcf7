package com.sellelor.base.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Gallery adapter: item clicks and long clicks, and the local path of items that are remote URLs.
 */
public abstract class BaseGalleryAdapter<T> extends BasePagerAdapter<T> {

    /** where a remote item is (or will be) stored on the device */
    public interface LocalPathProvider<T> {
        String getLocalPath(T item);
    }

    protected View.OnClickListener onItemClickListener;
    protected View.OnLongClickListener onItemLongClickListener;
    protected LocalPathProvider<T> localPathProvider;

    public BaseGalleryAdapter(Context context, List<T> items) {
        super(context, items);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setLocalPathProvider(LocalPathProvider<T> provider) {
        this.localPathProvider = provider;
    }
}
