package com.sellelor.uc.activity.conf;

import android.content.Context;

import java.util.List;

/**
 * 按月重复时的日期选择格子（位置 = 日期 - 1）。
 */
public class NumberAdapter extends SelectableGridAdapter {
    public NumberAdapter(Context context, Integer[] numbers, boolean multiple, List<Integer> selected) {
        super(context, numbers, multiple, selected);
    }
}
