package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbers of a phone-book contact: its numbers, then its extension number under a header
 * row. A header row is not a number (isHeader); the other rows' items are the numbers.
 */
public class PhoneNumberAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> numbers = new ArrayList<String>();
    private final List<String> extraNumbers = new ArrayList<String>();

    public PhoneNumberAdapter(Context context) {
        this.context = context;
    }

    public void setNumbers(List<String> list) {
        numbers.clear();
        if (list != null) {
            for (String number : list) {
                addNumber(number);
            }
        }
    }

    /** Adds a number unless it is empty or listed already. */
    public void addNumber(String number) {
        if (!TextUtils.isEmpty(number) && !numbers.contains(number)) {
            numbers.add(number);
        }
    }

    public void addExtraNumber(String number) {
        if (!TextUtils.isEmpty(number) && !extraNumbers.contains(number)) {
            extraNumbers.add(number);
        }
    }

    /** The row before the extension numbers. */
    public boolean isHeader(int position) {
        return !extraNumbers.isEmpty() && position == numbers.size();
    }

    @Override
    public int getCount() {
        return numbers.size() + (extraNumbers.isEmpty() ? 0 : extraNumbers.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        if (position < numbers.size()) {
            return numbers.get(position);
        }
        if (isHeader(position)) {
            return null;
        }
        return extraNumbers.get(position - numbers.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Object item = getItem(position);
        ((TextView) convertView).setText(item == null ? "" : item.toString());
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }
}
