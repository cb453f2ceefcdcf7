/*
 * Row holder contract: createItemView builds a row, then setItemValue and setItemListener bind
 * each item to it.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.View;

public interface SearchHolder<T> {
    public View createItemView(Context context);
    public void setItemValue(Context context, T obj);
    public void setItemListener(T obj);
}
