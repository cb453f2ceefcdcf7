package com.sellelor.uc.activity.select;

import android.content.Context;

import java.util.ArrayList;

/**
 * A screen that takes the picker's result directly (SelectFromWhere.isDirectCallback).
 */
public interface SelectCallbackListener {
    <T> void notifySelectedList(Context context, ArrayList<T> resultList);
}
