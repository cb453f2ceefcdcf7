/*
 * Shows a single chat-history title row. It implements the raw ItemHolder, so bindData and recycle
 * take an Object that must be a String, and any other type throws ClassCastException at the cast.
 * Binding highlights the title with the keyword set through setKeyword, and recycling reaches
 * clearTitle, which does nothing.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TextHighlighter;

public class ChatHistoryViewHolder implements ItemHolder {
    public TextView titleView;

    private String keyword;

    @Override
    public View createView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.search_chat_history_item, null);
        titleView = (TextView) convertView.findViewById(R.id.title);
        convertView.setTag(this);

        return convertView;
    }

    @Override
    public void bindData(Context context, Object data) {
        String title = (String) data;
        bindTitle(context, title);
    }

    public void bindTitle(Context context, String title) {
        TextHighlighter.highlight(titleView, title, keyword);
    }

    @Override
    public void recycle(Object data) {
        String title = (String) data;
        clearTitle(title);
    }

    public void clearTitle(String title) {

    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
