package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;

/**
 * Holder of one row of the search results: createView makes the row (and keeps its views), then
 * bindData fills it for an item; setKeyword sets the text to highlight, release lets go of what
 * the item held.
 */
public interface ItemHolder<T> {
    View createView(Context context);

    void bindData(Context context, T item);

    void setKeyword(String keyword);

    /** Most rows hold nothing to let go of; the default hands over to {@link #recycle}. */
    default void release(T item) {
        recycle(item);
    }

    /** The older name of release, which some holders still implement. */
    default void recycle(T item) {
    }
}
