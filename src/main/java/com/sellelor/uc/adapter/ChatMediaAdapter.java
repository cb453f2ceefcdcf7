package com.sellelor.uc.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.activity.chat.ChatMediaPanel;

import java.util.List;

/**
 * The buttons of the chat's media panel (picture, shoot, call, cloud file): an icon over its
 * label, in the panel's list order.
 */
public class ChatMediaAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatMediaPanel.ChatMediaItem> items;

    public ChatMediaAdapter(Context context, List<ChatMediaPanel.ChatMediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    context.getResources().getDisplayMetrics()));
        }
        ChatMediaPanel.ChatMediaItem item = items.get(position);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
        view.setText(item.labelRes);
        return view;
    }
}
