package com.sellelor.uc.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar layout that slides the month grid up over the conference list: the calendar's
 * ScrollLinearLayout, reporting its scrolling through this screen's OnScrollListener.
 */
public class ScrollLinearLayout extends com.sellelor.calendar.ScrollLinearLayout {

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    public ScrollLinearLayout(Context context) {
        super(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        if (listener == null) {
            super.setOnScrollListener(null);
            return;
        }
        super.setOnScrollListener(new com.sellelor.calendar.ScrollLinearLayout.OnScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                listener.onScrollChanged(l, t, oldl, oldt);
            }
        });
    }
}
