/*
 * Base for list adapters that pause a thumbnail loader while the user drags or flings a list, and
 * resume it once the list is idle. A subclass calls attachScrollListener with its list view and
 * loader, which stores the loader for the listener to drive.
 */
package com.velvovik.cloud.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.velvovik.library.imageutils.ImageUtils;
import com.velvovik.library.imageutils.ThumbnailLoader;

public abstract class ImageScrollAdapter extends BaseAdapter {
    private ThumbnailLoader imageLoader;

    /**
     * 滚动时是否显示缩略图的监听
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                imageLoader.setPaused(false);
            } else if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    && ImageUtils.shouldPauseOnScroll()) {
                imageLoader.setPaused(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Must run before the list scrolls, since the listener uses imageLoader. It replaces any
     * scroll listener already set on the list.
     */
    protected void attachScrollListener(AbsListView listView, ThumbnailLoader thumnailLoader) {
        this.imageLoader = thumnailLoader;
        listView.setOnScrollListener(scrollListener);
    }


}
