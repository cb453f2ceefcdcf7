package com.sellelor.uc.activity.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Backs the call record list with its own records list instead of ArrayAdapter's storage,
 * overriding count, lookup, add, insert and remove so that all of them use that list. insertRecord
 * and appendRecord keep one row per contact: a matching record is removed and its call count plus
 * one moves to the incoming record. The bulk adds and setRecords skip that merge. Taps on a row's
 * detail icon reach OnDetailClickListener with the row position stored as a view tag. After
 * release the adapter must not be used, because records and context are null.
 */
public class CallRecordAdapter extends ArrayAdapter {
    protected Context context;
    protected List<CallRecord> records;

    private OnDetailClickListener detailListener;

    public CallRecordAdapter(Context context, OnDetailClickListener detailListener) {
        // Passed no resource or data, so the base class list stays empty and every member that
        // reads items must be overridden to use records.
        super(context, 0);

        this.context = context;
        this.detailListener = detailListener;
        this.records = new ArrayList<CallRecord>();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public CallRecord getRecord(int position) {
        if (position >= 0 && position < records.size())
            return records.get(position);
        return null;
    }

    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public int getPosition(Object item) {
        return indexOfRecord((CallRecord) item);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows move.
        return position;
    }

    /**
     * Uses equals on the record, unlike findRecordIndex, which matches by userId and contactType.
     */
    public int indexOfRecord(CallRecord record) {
        return records.indexOf(record);
    }

    public void removeRecord(CallRecord record) {
        records.remove(record);
        notifyDataSetChanged();
    }

    public CallRecord getLastRecord() {
        int count = getCount();

        if (count <= 0)
            return null;

        return records.get(count - 1);
    }

    @Override
    public void remove(Object object) {
        removeRecord((CallRecord) object);
    }

    public void insertRecord(CallRecord record, int index) {
        if (record == null)
            return;

        // The index is clamped into range first: with 4 records, -3 becomes 0 and 10 becomes 4.
        if (index < 0)
            index = 0;

        if (index > getCount())
            index = getCount();

        // Example: records [A, B, C] and a new record for B's contact at index 3. oldIndex is 1,
        // the new record's callCount becomes B's count + 1, B is removed leaving 2 records, the
        // index is clamped from 3 to 2, and the record is appended at the end.
        int oldIndex = findRecordIndex(record);
        if (oldIndex >= 0) {
            record.callCount = records.get(oldIndex).callCount + 1;
            records.remove(oldIndex);
            if (index > getCount())
                index = getCount();
        }

        records.add(index, record);
        notifyDataSetChanged();
    }

    @Override
    public void add(Object object) {
        appendRecord((CallRecord) object);
    }

    @Override
    public void insert(Object object, int index) {
        insertRecord((CallRecord) object, index);
    }

    /**
     * The array must really be a CallRecord[]; a plain Object[] fails the cast.
     */
    @Override
    public void addAll(Object[] items) {
        addRecords((CallRecord[]) items);
    }

    public void addRecords(CallRecord... items) {
        if (items == null || items.length <= 0) {
            LogUtil.info("CallRecordAdapter", "addAll->invalid param null" + items);
            return;
        }

        // Appends as-is with no merge by contact, so a contact can end up on more than one row.
        Collections.addAll(records, items);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection collection) {
        if (collection == null || collection.size() <= 0) {
            LogUtil.info("CallRecordAdapter", "addAll->invalid param null" + collection);
            return;
        }

        records.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Goes through insertRecord, so an existing row for the same contact is merged and moved to
     * the end.
     */
    public void appendRecord(CallRecord msg) {
        insertRecord(msg, getCount());
    }

    /**
     * Replaces the whole list and keeps duplicates, because it bypasses insertRecord's merge.
     */
    public void setRecords(List<CallRecord> newRecordList) {
        records.clear();
        records.addAll(newRecordList);

        notifyDataSetChanged();
    }

    public void clear() {
        LogUtil.info("CallRecordAdapter", "clear");

        records.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view; records and context are null afterwards.
     */
    public void release() {
        records.clear();
        records = null;
        context = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.call_record_item, null, false);
            holder = new ViewHolder();
            holder.portraitView = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            holder.avatarText = (TextView) convertView.findViewById(R.id.common_color_avatar_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.record_item_title_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.record_item_content_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.record_item_time_tv);
            holder.detailIcon = (ImageView) convertView.findViewById(R.id.record_item_detail_iv);
            holder.countText = (TextView) convertView.findViewById(R.id.record_item_count_tv);
            holder.callTypeIcon = (ImageView) convertView.findViewById(R.id.record_item_calltype_icon);

            // Attached once per inflated row; a recycled row keeps the listener and only its
            // position tag is updated at bind time.
            holder.detailIcon.setOnClickListener(detailClickListener);

            holder.portraitView.setVisibility(View.GONE);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CallRecord record = getRecord(position);

        if (CallUtil.isMissedCall(record)) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.base_bg_red));
        } else {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.common_msg_content_color));
        }

        holder.titleText.setText(record.userName);
        holder.contentText.setText(CallUtil.getRecordResultDesc(context, record));
        holder.timeText.setText(TimeUtil.formatMsgTime(context, record.timestamp));
        // Stores the current position on the icon so the shared click listener knows which row was
        // tapped.
        holder.detailIcon.setTag(R.id.call_delete_item_pos, position);

        // The call type icon shows only for outgoing calls; INVISIBLE keeps its space so rows stay
        // aligned.
        int visibility = record.isOutgoing() ? View.VISIBLE : View.INVISIBLE;
        holder.callTypeIcon.setVisibility(visibility);
        CallUtil.setRecordLocalIcon(holder.titleText, record.isGroupContact());

        // The merged call count is shown only for records that report a multi call.
        if (record.isMultiCall()) {
            holder.countText.setText(context.getString(R.string.uc_call_record_count_desc, record.callCount));
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A linear scan that matches a contact by userId and contactType together and returns the
     * first hit, or -1.
     */
    public int findRecordIndex(CallRecord record) {
        int count = getCount();

        for (int i = 0; i < count; i++) {
            CallRecord r = records.get(i);
            if (r.userId == record.userId && r.contactType == record.contactType) {
                return i;
            }
        }

        return -1;
    }

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.call_delete_item_pos);
            // Anything other than an Integer tag is logged and ignored, as is a click when no
            // listener was given.
            if (tag instanceof Integer) {
                int itemPos = (int) tag;

                if (detailListener != null) {
                    detailListener.onDetailClick(v, itemPos);
                } else {
                    LogUtil.warn("CallRecordAdapter", "detailIconClick->invalid detailListener null, itemPos = %d", itemPos);
                }

            } else {
                LogUtil.warn("CallRecordAdapter", "detailIconClick->invalid position tag: %s", tag);
            }
        }
    };

    private class ViewHolder {
        public ImageView portraitView;
        public TextView avatarText;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public ImageView detailIcon;
        public TextView countText;
        public ImageView callTypeIcon;
    }

    public interface OnDetailClickListener {

        public void onDetailClick(View view, int itemPos);
    }
}
