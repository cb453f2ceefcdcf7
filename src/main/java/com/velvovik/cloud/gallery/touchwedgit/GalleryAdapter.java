package com.velvovik.cloud.gallery.touchwedgit;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;

import java.util.List;

/**
 * Pages of the image gallery: one UrlTouchImageView per item, tagged "iv" + position. Tells the
 * listener when another page becomes the current one; a tap on a page goes to the click
 * listener.
 */
public class GalleryAdapter<T> extends PagerAdapter {

    private final Context context;
    private final List<T> items;
    private final int galleryMode;
    private final View.OnClickListener clickListener;
    private int currentPosition;
    private GalleryEvents.OnPageSelectedListener onPageSelectedListener;

    public GalleryAdapter(Context context, List<T> items, int currentIndex, int galleryMode, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.currentPosition = currentIndex;
        this.galleryMode = galleryMode;
        this.clickListener = clickListener;
    }

    public void setOnPageSelectedListener(GalleryEvents.OnPageSelectedListener listener) {
        this.onPageSelectedListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView view = new UrlTouchImageView(context);
        view.setTag("iv" + position);
        view.setData(items.get(position), galleryMode);
        if (clickListener != null) {
            view.getImageView().setOnClickListener(clickListener);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentPosition != position) {
            currentPosition = position;
            if (onPageSelectedListener != null) {
                onPageSelectedListener.onPageSelected(position);
            }
        }
    }
}
