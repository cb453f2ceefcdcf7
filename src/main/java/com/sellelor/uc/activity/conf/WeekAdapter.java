package com.sellelor.uc.activity.conf;

import android.content.Context;

import java.util.List;

/**
 * 按周重复时的星期选择格子（位置 0 为周日，与 RecurrentConfProperty.WEEK_KEYS 一致）。
 */
public class WeekAdapter extends SelectableGridAdapter {
    public WeekAdapter(Context context, String[] weekNames, boolean multiple, List<Integer> selected) {
        super(context, weekNames, multiple, selected);
    }
}
