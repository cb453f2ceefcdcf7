package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.biz.conf.ConferenceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the meeting-room manager's notices: the conference's title (bold while unread), and
 * the room, the time and who booked it.
 */
public class ConferenceItemAdapter extends BaseAdapter {
    private Context context;
    private List<ConferenceItem> dataList = new ArrayList<ConferenceItem>();

    public ConferenceItemAdapter(Context context) {
        this.context = context;
    }

    public List<ConferenceItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<ConferenceItem> list) {
        dataList = list == null ? new ArrayList<ConferenceItem>() : list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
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
        ConferenceItem item = dataList.get(position);
        TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView detailView = (TextView) convertView.findViewById(android.R.id.text2);
        titleView.setText(item.title);
        titleView.setTypeface(null, item.readState == 0 ? Typeface.BOLD : Typeface.NORMAL);
        String time = DateUtils.formatDateRange(context, item.startTime * 1000, item.endTime * 1000,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        StringBuilder detail = new StringBuilder();
        if (item.roomName != null) {
            detail.append(item.roomName).append("  ");
        }
        detail.append(time);
        if (item.userName != null && item.userName.length() > 0) {
            detail.append("  ").append(item.userName);
        }
        detailView.setText(detail);
        return convertView;
    }
}
