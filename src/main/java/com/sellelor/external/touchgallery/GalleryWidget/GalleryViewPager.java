package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the image gallery (the base library's, under this package).
 */
public class GalleryViewPager extends com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
