package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;

import java.util.List;

/**
 * Gallery of local images and videos: getPath gives an item's file, getMediaType 1 (image) or 3
 * (video; shown with a play mask, setOnVideoMaskClickListener), hasThumb whether the item carries
 * a thumbnail.
 */
public abstract class MediaPagerAdapter<T> extends com.sellelor.base.touchgallery.GalleryWidget.MediaPagerAdapter<T> {

    public MediaPagerAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public abstract String getPath(T item);

    @Override
    public abstract int getMediaType(T item);

    public abstract boolean hasThumb(T item);
}
