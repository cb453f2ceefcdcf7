/*
 * Lists conferences, each row showing a start date, a start time and the decoded subject. All rows
 * share one layout, built once per new row with its text views kept in a ViewCache tag. update
 * swaps in a new list and redraws.
 */
package com.sellelor.uc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.Date;
import java.util.List;

public class ConfListForgGroupAdapter extends BaseAdapter {

    public static final String TAG = "ConfListForgGroupAdapter";
    Context mContext;
    List<Conference> confList;

    public ConfListForgGroupAdapter(Context context, List<Conference> list) {
        mContext = context;
        confList = list;
    }

    @Override
    public int getCount() {
        return confList != null ? confList.size() : 0;
    }

    @Override
    public Conference getItem(int index) {
        // Out-of-range indexes give null instead of throwing.
        return (index >= 0 && index < getCount()) ? confList.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View v, ViewGroup parent) {
        ViewCache cache = null;
        if (v == null) {
            // Only one row layout exists, so any recycled view can be reused as is.
            v = createConverView();
        }
        cache = (ViewCache) v.getTag();
        Conference conf = confList.get(index);
        // startTime counts seconds; multiplying by the long 1000L gives milliseconds for Date.
        String time = DateUtil.formatDate((new Date(conf.startTime * 1000L)), 3);
        // This helper takes the seconds value directly, unlike the time above.
        String date = DateUtil.getConfMsgDateStr(conf.startTime);
        cache.confStartDateTV.setText(date);
        cache.confSummaryTime.setText(time);
        // confName is URL-decoded before display.
        cache.confSummarySubject.setText(StringUtil.urlDecode(conf.confName));

        return v;
    }

    private View createConverView() {
        // The context is cast to Activity for its inflater, so the adapter must be built with an
        // Activity.
        View v = ((Activity) mContext).getLayoutInflater().inflate(R.layout.conf_list_for_group_item, null);
        ViewCache cache = new ViewCache();
        cache.confSummarySubject = (TextView) v.findViewById(R.id.tv_conf_title);
        cache.confSummaryTime = (TextView) v.findViewById(R.id.tv_conf_start_time);
        cache.confStartDateTV = (TextView) v.findViewById(R.id.summary_conf_starttime);
        v.setTag(cache);
        return v;
    }

    public void update(List<Conference> list) {
        // The list is taken by reference, not copied; a null list makes getCount return 0.
        confList = list;
        notifyDataSetChanged();
    }

    public class ViewCache {
        public TextView confSummarySubject;
        public TextView confSummaryTime;
        public TextView confStartDateTV;
    }
}
