/*
 * A ScrollView that calls a listener whenever a scroll change leaves the viewport's bottom edge at
 * or past the end of the content. It fires on every such change, not once, so the listener can run
 * many times while the view rests at or bounces against the bottom. Example: with a content range
 * of 2000 and a height of 800, it fires for any top offset of 1200 or more.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollBottomScrollView extends ScrollView {
    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With no listener set, reaching the bottom does nothing.
     */
    private ScrollBottomListener scrollBottomListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        int scrollHeight = computeVerticalScrollRange();
        int scrollY = t;
        int height = this.getHeight();
        if (scrollY + height >= scrollHeight) {
            if(scrollBottomListener != null){
                scrollBottomListener.onScrollBottom();
            }
        }

    }

    public interface ScrollBottomListener{
        public void onScrollBottom();
    }

    public void setScrollBottomListener(ScrollBottomListener scrollBottomListener){
        this.scrollBottomListener = scrollBottomListener;
    }

}
