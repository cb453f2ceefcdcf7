package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter for the dialog list. It sorts the supplied list in place so that dialogs with unread
 * messages come first.
 */
public class DialogAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<DialogData> dialogs;
    private Context context;
    private int sortMode;

    /**
     * The list must be non-null here because sortData() runs immediately and Collections.sort
     * reorders the caller's own list.
     */
    public DialogAdapter(Context context, ArrayList<DialogData> dialogs) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dialogs = dialogs;

        sortData();
        sortMode = CloudApi.getInstance().getMemberId();
    }

    @Override
    public int getCount() {
        if (null != dialogs) {
            return dialogs.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (null != dialogs) {
            return dialogs.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces and re-sorts the caller's list in place. It does not call notifyDataSetChanged(),
     * so the list only redraws after that is called.
     */
    public void setData(ArrayList<DialogData> dialogs) {
        this.dialogs = dialogs;
        sortData();
    }

    private void sortData() {
        Collections.sort(dialogs, new DialogComparator());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.message_dialog_item, null);
            holder = new DialogViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.message_dialog_title_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.message_dialog_img_iv);
            holder.lastMessageView = (TextView) convertView.findViewById(R.id.message_dialog_last_message_tv);
            holder.datelineView = (TextView) convertView.findViewById(R.id.message_dialog_dateline_tv);
            holder.countView = (TextView) convertView.findViewById(R.id.message_dialog_message_count_tv);
            holder.selectView = convertView.findViewById(R.id.message_dialog_sticky_select_view_rl);
            convertView.setTag(holder);
        } else {
            holder = (DialogViewHolder) convertView.getTag();
        }

        DialogData dialog = dialogs.get(position);
        holder.titleView.setText(dialog.getRemark());
        holder.lastMessageView.setText(dialog.getSubject());

        // A dialog id of 0 gets an empty dateline instead of a formatted value.
        if (dialog.getDialogId() == 0) {
            holder.datelineView.setText("");
        } else {
            holder.datelineView.setText(AppInfo2.formatTime(dialog.getDialogId(), context));
        }

        AvatarLoader.getInstance().displayAvatar(context, dialog, holder.iconView);
        holder.countView.setText(dialog.getType() + "");
        // INVISIBLE rather than GONE keeps the count's space in the row, so the row layout does
        // not shift.
        holder.countView.setVisibility(dialog.getType() == 0 ? View.INVISIBLE : View.VISIBLE);
        // Set on every bind, so a recycled row does not keep the previous dialog's selected state.
        holder.selectView.setSelected(dialog.getUnreadCount() > 0);
        return convertView;
    }

    private static class DialogViewHolder {
        TextView titleView;
        TextView lastMessageView;
        ImageView iconView;
        TextView datelineView;
        TextView countView;
        View selectView;
    }

    /**
     * Orders by unread count descending, then dialog id descending. For example, unread 3 sorts
     * before unread 0, and with equal unread counts id 20 sorts before id 10.
     */
    public static class DialogComparator implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            DialogData a = (DialogData) object1;
            DialogData b = (DialogData) object2;
            if (a.getUnreadCount() < b.getUnreadCount()) {
                return 1;
            } else if (a.getUnreadCount() > b.getUnreadCount()) {
                return -1;
            }

            if (a.getDialogId() < b.getDialogId()) {
                return 1;
            } else if (a.getDialogId() > b.getDialogId()) {
                return -1;
            }

            // Equal unread count and id compare as equal, so those two keep their relative order
            // under Collections.sort, which is stable.
            return 0;
        }
    }


}
