/*
 * Lists gold records as rows, each showing a member's avatar, a name and a coloured sent-gold
 * count. The adapter keeps its own list, which only setRecords fills; setRecords replaces the
 * contents and notifies the attached list view. getView then binds each row through a view holder
 * kept in the row's tag, so recycled rows skip the view lookups.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.GoldRecord;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GoldRecordAdapter extends BaseAdapter {

    private static final String TAG = "GoldRecordAdapter";

    private Context context;
    /**
     * Created in the constructor and never reassigned, so it is never null; setRecords only clears
     * and refills it.
     */
    private List<GoldRecord> records;

    public GoldRecordAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<GoldRecord>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..count-1 yield null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return records.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever setRecords replaces or reorders the
        // records.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoldRecordViewHolder holder = null;
        if (null == convertView) {
            // Only a freshly inflated row needs the lookups; the holder stored in its tag serves
            // every later reuse of that row.
            holder = new GoldRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ts_gold_record_list_item, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GoldRecordViewHolder) convertView.getTag();
        }

        GoldRecord record = records.get(position);
        AvatarLoader.setUserAvatar2(holder.avatar, record.memberId);
        MemberDisplayUtil.showMemberNameMarkingMe(
                holder.nameView, record.memberId, true);
        // The format string takes goldCount, e.g. a goldCount of 5 fills the placeholder of
        // ts_achieve_sent_golds with 5, and the whole string is then drawn in the exchange button
        // colour.
        String countStr = context.getString(R.string.ts_achieve_sent_golds,
                record.goldCount);
        int textColor = context.getResources().getColor(R.color.ts_exchange_btn_color);
        CollectionUtils.setColoredText(holder.countView, countStr, textColor);

        return convertView;
    }

    public void setRecords(List<GoldRecord> dataSet) {
        // A null list is logged and ignored, so the current rows stay; an empty list clears them.
        if (dataSet == null) {
            AppLog.info(TAG, "setDataSet->Invalid dataSet null");
            return;
        } else {
            records.clear();
            // Elements are copied into the adapter's own list, so later changes to the caller's
            // list are not shown until setRecords runs again.
            records.addAll(dataSet);
            notifyDataSetChanged();
        }
    }

    public static class GoldRecordViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView countView;
    }
}
