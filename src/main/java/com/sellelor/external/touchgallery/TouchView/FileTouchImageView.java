package com.sellelor.external.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image of a local file (the base library's, under this package).
 */
public class FileTouchImageView extends com.sellelor.base.touchgallery.TouchView.FileTouchImageView {

    public FileTouchImageView(Context context) {
        super(context);
    }

    public FileTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
