/*
 * List adapter for one user's call records, where each row shows a date, a time, a title and an
 * optional recording icon. insertRecord clamps the position into range before adding to the
 * inherited records list. getView reuses rows through a ViewHolder and hides the date when the
 * previous row falls on the same day, so rows read as day groups. A click on the recording icon
 * reads the row position stored in the icon's tag and passes it to the OnRecordDetailListener
 * given to the constructor.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallUtil;

import java.util.Date;

public class CallRecordAdapter2 extends CallRecordAdapter {

    private OnRecordDetailListener detailListener;

    public CallRecordAdapter2(Context ctx, OnRecordDetailListener recordListener) {
        super(ctx, null);
        detailListener = recordListener;
    }

    @Override
    public void insertRecord(CallRecord record, int pos) {
        // A null record is dropped silently, with no refresh.
        if (record == null) {
            return;
        }

        // Clamps pos to between 0 and getCount(). For example, with getCount() at 5, pos -3
        // inserts at the front and pos 9 becomes 5 and appends.
        if (pos < 0) {
            pos = 0;
        }

        if (pos > getCount()){
            pos = getCount();
        }

        records.add(pos, record);
        // Redraws the list so the new row and its neighbours' date visibility are recomputed.
        notifyDataSetChanged();
    }

    @Override
    public void insert(Object object, int pos) {
        // A non-CallRecord argument throws ClassCastException; null passes the cast and is then
        // ignored by insertRecord.
        CallRecord record =  (CallRecord) object;
        insertRecord(record, pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.call_user_record_item, null, false);

            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.call_user_item_date_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.call_user_item_time_tv);
            holder.resultText = (TextView) convertView.findViewById(R.id.call_user_item_result_tv);

            holder.recordIcon = (ImageView) convertView.findViewById(R.id.call_user_item_record_iv);
            // The listener is attached only when a row is inflated; recycled rows keep it, which
            // is why the position tag is rewritten on every bind below.
            holder.recordIcon.setOnClickListener(recordClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取数据
        CallRecord record = getRecord(position);

        // 设置日期、时间
        holder.dateText.setText(TimeUtil.formatTime(context, record.timestamp));
        holder.timeText.setText(TimeUtil.formatTime(new Date(record.timestamp), 8));
        // 设置title
        holder.resultText.setText(CallUtil.getRecordTitle(context, record));

        // 设置录音图标
        if (record.hasRecordType()) {
            holder.recordIcon.setVisibility(View.VISIBLE);
        } else {
            holder.recordIcon.setVisibility(View.GONE);
        }
        // Without rewriting this tag on each bind, a recycled row would report the position of the
        // record it showed before.
        holder.recordIcon.setTag(R.id.call_user_record_pos, position);

        // 判断是否隐藏日期
        CallRecord prevRecord = getRecord(position - 1);
        if (prevRecord != null) {
            boolean isHide = TimeUtil.isSameDay(record.timestamp, prevRecord.timestamp);
            holder.dateText.setVisibility(isHide ? View.GONE : View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.call_user_record_pos);
            // A view without an Integer position tag is logged and ignored.
            if (!(tag instanceof Integer)) {
                LogUtil.d("UserCallRecordAdapter", "onRecordBtnClick->invalid position tag: %s", tag);
                return;
            }
            int itemPos = (Integer) tag;

            // With no listener the click is only logged.
            if (detailListener != null) {
                detailListener.onRecordDetailClick(v, itemPos);
            } else {
                LogUtil.d("UserCallRecordAdapter", "onRecordBtnClick->invalid detailListener null, itemPos = %d", itemPos);
            }
        }
    };

    private class ViewHolder {
        public TextView dateText;
        public TextView timeText;
        public TextView resultText;
        public ImageView recordIcon;
    }

    /**
     * Callback that receives the clicked icon view and the adapter position of its row.
     */
    public interface OnRecordDetailListener {
        void onRecordDetailClick(View v, int pos);
    }
}
