package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when the user pulls past the top (header) or the bottom
 * (footer) of its content.
 */
public class OverScrollView extends ScrollView
{
    private OverScrollListener overScrollListener;

    public OverScrollView(Context context)
    {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOverScrollListener(OverScrollListener listener)
    {
        this.overScrollListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && overScrollListener != null)
        {
            if (scrollY <= 0)
            {
                overScrollListener.onHeaderScroll();
            }
            else
            {
                overScrollListener.onFooterScroll();
            }
        }
    }

    public interface OverScrollListener
    {
        void onHeaderScroll();

        void onFooterScroll();
    }
}
