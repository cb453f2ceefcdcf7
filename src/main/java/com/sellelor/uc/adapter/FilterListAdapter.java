package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Choices of a room filter (city, capacity, device, state), checked as selected. The indexes to
 * check are put into getSelectedIndexes() before setData; afterwards getSelections() holds one
 * flag per choice (1 checked, 0 not), which the screen may change. A tap is passed to the
 * listener; in single mode it also moves the check to the tapped choice.
 */
public class FilterListAdapter extends BaseAdapter {

    public interface FilterItemListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final boolean multiSelect;
    private final List<Integer> selectedIndexes = new ArrayList<Integer>();
    private List<Integer> selections = new ArrayList<Integer>();
    private List<String> data = new ArrayList<String>();
    private FilterItemListener listener;

    public FilterListAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
    }

    public List<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    public List<Integer> getSelections() {
        return selections;
    }

    public void setData(List<String> items) {
        data = items == null ? new ArrayList<String>() : items;
        selections = new ArrayList<Integer>(data.size());
        for (int i = 0; i < data.size(); i++) {
            selections.add(selectedIndexes.contains(i) ? 1 : 0);
        }
        notifyDataSetChanged();
    }

    public void setOnFilterItemListener(FilterItemListener listener) {
        this.listener = listener;
    }

    /** A tap on the choice at position. */
    public void onItemClicked(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        if (!multiSelect) {
            for (int i = 0; i < selections.size(); i++) {
                selections.set(i, i == position ? 1 : 0);
            }
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(multiSelect
                    ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(data.get(position));
        textView.setChecked(position < selections.size() && selections.get(position) == 1);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position);
            }
        });
        return convertView;
    }
}
