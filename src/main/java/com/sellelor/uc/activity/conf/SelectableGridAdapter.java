package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 重复规则中可选择的格子列表（星期、每月的日期）：点击切换选中，多选时可选多个，单选时只保留最后点击的一项。
 */
abstract class SelectableGridAdapter extends BaseAdapter {
    private final Context context;
    private final Object[] items;
    private final boolean multiple;
    private final List<Integer> selectedPositions = new ArrayList<Integer>();

    SelectableGridAdapter(Context context, Object[] items, boolean multiple, List<Integer> selected) {
        this.context = context;
        this.items = items != null ? items : new Object[0];
        this.multiple = multiple;
        setSelectedPositions(selected);
    }

    /** 替换选中项；越界的位置被忽略。 */
    public void setSelectedPositions(List<Integer> positions) {
        selectedPositions.clear();
        if (positions != null) {
            for (Integer position : positions) {
                if (position != null && position >= 0 && position < items.length && !selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                }
            }
        }
        Collections.sort(selectedPositions);
        notifyDataSetChanged();
    }

    /** 选中项的位置，从小到大。 */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<Integer>(selectedPositions);
    }

    public void clickItem(int position) {
        if (position < 0 || position >= items.length) {
            return;
        }
        Integer key = Integer.valueOf(position);
        if (selectedPositions.contains(key)) {
            selectedPositions.remove(key);
        } else {
            if (!multiple) {
                selectedPositions.clear();
            }
            selectedPositions.add(key);
            Collections.sort(selectedPositions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        textView.setText(String.valueOf(items[position]));
        boolean selected = selectedPositions.contains(Integer.valueOf(position));
        textView.setBackgroundColor(context.getResources().getColor(selected ? R.color.base_bg_dark_blue : R.color.base_bg_white));
        textView.setTextColor(context.getResources().getColor(selected ? R.color.base_bg_white : R.color.common_text_color));
        return textView;
    }
}
