package com.sellelor.base.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of items that tracks the page shown and reports page changes.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    public interface OnItemChangeListener {
        void onItemChange(int position);
    }

    protected final Context context;
    protected final List<T> items;
    protected int currentPosition = -1;
    protected OnItemChangeListener onItemChangeListener;

    public BasePagerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The pager calls this with the page it shows; a change of page is reported once.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        if (onItemChangeListener != null) {
            onItemChangeListener.onItemChange(position);
        }
    }
}
