package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;

import com.sellelor.base.touchgallery.GalleryWidget.BaseGalleryAdapter;

import java.util.List;

/**
 * Gallery pager adapter: tracks the shown page and reports page changes (OnItemChangeListener).
 */
public abstract class BasePagerAdapter<T> extends BaseGalleryAdapter<T> {

    public BasePagerAdapter(Context context, List<T> items) {
        super(context, items);
    }
}
