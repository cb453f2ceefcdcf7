/*
 * Backs a list of members where each row shows a name, an avatar and a remove icon. setData copies
 * the given members into the adapter's own list. Ids passed to setSelectedIds get a disabled icon
 * and the executor label instead of a working remove button. A tap on an enabled remove icon is
 * passed to the OnRemoveListener with the row position and member. removeItem drops a row by
 * position and refreshes the list.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class MemberSelectAdapter2 extends BaseAdapter {
    private static final String TAG = "MemberSelectAdapter2";
    private Context context;
    private List<Member> members;
    private long[] selectedIds;
    private String executorText;
    private OnRemoveListener removeListener;

    public MemberSelectAdapter2(Context context) {
        this.context = context;
        this.members = new ArrayList<Member>();
    }


    @Override
    public int getCount() {
        return members.size();
    }


    /**
     * Out-of-range positions give null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return members.get(position);
    }


    /**
     * The id is the row position, so it changes when earlier rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ts_mem_selected_list_item, null);
            holder.selectBox = (ImageView) convertView.findViewById(R.id.ts_common_item_select_box);
            holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
            holder.rightArea = (LinearLayout) convertView.findViewById(R.id.ts_common_item_right_area);
            holder.titleTv = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
            holder.executorTv = (TextView) convertView.findViewById(R.id.ts_member_item_executor);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Member member = members.get(position);
        holder.titleTv.setText(member.userName);

        if (isSelectedId(member.userId)) {
            holder.selectBox.setImageResource(R.drawable.mem_remove_disable_ic);
            // Needed because a reused view may still carry the remove listener from an unselected
            // row. A view that is not clickable does not run its click listener.
            holder.selectBox.setClickable(false);
            holder.executorTv.setVisibility(View.VISIBLE);
            if (executorText != null) {
                holder.executorTv.setText(executorText);
            }
        } else {
            holder.selectBox.setImageResource(R.drawable.ts_mem_remove_enable_ic);
            holder.executorTv.setVisibility(View.GONE);
            // removeListener is read at tap time, so a listener set after binding still gets the
            // event. The position and member are the ones captured when this row was bound.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeListener != null) {
                        removeListener.onRemove(v, position, member);
                    }
                }
            });
        }

        // 设置头像
        AvatarLoader.setMemberAvatar(holder.avatarIv, member);
        return convertView;
    }

    /**
     * A null list is only logged, and the current rows are kept.
     */
    public void setData(List<Member> items) {
        if (items == null) {
            AppLog.info(TAG, "setData->Invalid dataSet null");
            return;
        }
        members.clear();
        members.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Takes effect only on rows bound after this call.
     */
    public void setExecutorText(String text) {
        this.executorText = text;
    }

    /**
     * Does not refresh the list; call notifyDataSetChanged afterwards so visible rows pick up the
     * new icons.
     */
    public void setSelectedIds(long[] ids) {
        this.selectedIds = ids;
    }

    public boolean isSelectedId(long id) {
        // No ids set means no member is treated as selected.
        if (selectedIds == null) {
            return false;
        }

        return LongArrayUtils.containsLong(selectedIds, id);
    }

    /**
     * Returns the adapter's own list, so changes made through it are not shown until the list is
     * refreshed.
     */
    public List<Member> getMembers() {
        return members;
    }

    /**
     * position must be inside the list, or List.remove throws.
     */
    public void removeItem(int position) {
        members.remove(position);
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        CircleImageView avatarIv;
        TextView titleTv;
        TextView executorTv;
        LinearLayout rightArea;
        ImageView selectBox;
    }

    public interface OnRemoveListener {
        void onRemove(View view, int position, Member member);
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }
}
