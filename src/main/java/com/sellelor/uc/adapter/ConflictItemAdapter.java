package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.biz.conf.ConfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the busy/free screen beside the time line: the names of the attendees and rooms,
 * one per time line row.
 */
public class ConflictItemAdapter extends BaseAdapter {
    private final Context context;
    private List<ConfItem> items = new ArrayList<ConfItem>();

    public ConflictItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ConfItem> items) {
        this.items = items == null ? new ArrayList<ConfItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        ConfItem item = items.get(position);
        ((TextView) convertView).setText(item.name);
        return convertView;
    }
}
