package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of a notice list (system and application messages): each message's description and its
 * time, oldest first.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Message> messages = new ArrayList<Message>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends Message> list) {
        if (list != null) {
            messages.addAll(list);
            notifyDataSetChanged();
        }
    }

    /** Puts older messages in front of the list, at index. */
    public void insertMessages(List<Message> list, int index) {
        if (list != null) {
            messages.addAll(Math.max(0, Math.min(index, messages.size())), list);
            notifyDataSetChanged();
        }
    }

    public void appendMessage(Message message) {
        if (message != null && !messages.contains(message)) {
            messages.add(message);
            notifyDataSetChanged();
        }
    }

    public void removeMessage(Message message) {
        if (messages.remove(message)) {
            notifyDataSetChanged();
        }
    }

    public Message getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    public Message getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Message message = messages.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(message.getDesc());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(DateUtils.formatDateTime(context,
                message.timestamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        return convertView;
    }
}
