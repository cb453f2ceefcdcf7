package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view around the time line; it reports its scrolling so that the hour
 * ruler above it scrolls along.
 */
public class TimeLineScrollView extends HorizontalScrollView {
    private OnScrollChangedListener onScrollChangedListener;

    public TimeLineScrollView(Context context) {
        super(context);
    }

    public TimeLineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
