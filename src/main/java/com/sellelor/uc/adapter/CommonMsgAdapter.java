/*
 * Shows a list of messages, each row with a time label always visible, from its own message list
 * instead of ArrayAdapter's storage. getView asks MsgHolder for a holder per message and reuses a
 * recycled row only when its tag is a holder of the same class. add moves an equal message to the
 * end, addAll sorts the whole list after appending, and insert sorts only the new batch before
 * placing it.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CommonMsgAdapter extends ArrayAdapter<Message> {
    final String TAG = CommonMsgAdapter.class.getSimpleName();
    Context context;
    LayoutInflater inflater;
    List<Message> dataList;

    public CommonMsgAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Message getFirstMessage() {
        int len = dataList != null ? dataList.size() : 0;
        return len > 0 ? dataList.get(0) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message msg = getItem(position);
        MsgHolder.ViewHolder itemHolder;

        // The holder type is chosen from the message. A recycled view is reused only when its
        // holder is of the same type.
        itemHolder = MsgHolder.createViewHolder(msg);
        if (itemHolder == null) {
            return new View(context);
        }
        Object recycledTag = convertView != null ? convertView.getTag() : null;
        // Example: a recycled row tagged with a text holder is rebuilt when the new message needs
        // an image holder, and kept when both are the same class.
        if (recycledTag == null || recycledTag.getClass() != itemHolder.getClass()) {
            convertView = itemHolder.createItemView(inflater, msg);
        }
        // The holder is read back from the view's tag; when the tag is not a holder, binding below
        // is skipped.
        itemHolder = (MsgHolder.ViewHolder) convertView.getTag();

        if (itemHolder != null) {
            // Unlike the day rule in ChatRoomAdapter, every row here shows its time.
            itemHolder.msgTimeTV.setVisibility(View.VISIBLE);
            if (itemHolder.msgTimeView != null) {
                itemHolder.msgTimeView.setVisibility(View.VISIBLE);
            }

            itemHolder.msgTimeTV.setText(DateUtil.formatCommonMsgTime(context, msg.timestamp));
            itemHolder.setItemValue(context, msg);

            LogUtil.d(TAG, "getView->position = %d, msg.id = %d", position, msg.id);
        }
        return convertView;
    }

    @Override
    public Message getItem(int position) {
        return (dataList != null && dataList.size() > position && position >= 0) ? dataList.get(position) : null;
    }

    @Override
    public void add(Message msg) {
        if (msg != null) {
            if (dataList == null) {
                dataList = new ArrayList<Message>(0);
            }
            // An equal message is moved, not replaced in place: [A, B, C] plus B' equal to B gives
            // [A, C, B'].
            if (dataList.indexOf(msg) >= 0) {
                dataList.remove(msg);
            }
            dataList.add(msg);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(Collection<? extends Message> collection) {
        if (VerifyUtil.isNullOrEmpty(collection)) {
            LogUtil.e(TAG, "addAll-> collection is null or size=0");
        } else {
            LogUtil.d(TAG, "addAll->size = %d", collection.size());
            if (dataList == null) {
                dataList = new ArrayList<Message>(0);
            }
            dataList.addAll(collection);

            // The whole list is sorted after the append, so batch and existing rows end up in one
            // order.
            Collections.sort(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void clear() {
        // dataList is emptied but kept, so later adds reuse it.
        super.clear();
        if (null != dataList) {
            dataList.clear();
        }
    }

    public void insert(Collection<Message> msgList, int index) {
        if (dataList == null) {
            dataList = new ArrayList<Message>(0);
        }
        if (msgList == null || msgList.size() <= 0) {
            LogUtil.w(TAG, "insert->param of msgList is null");
            return;
        }
        // The caller's list is sorted in place, so it must be a List; the rows around the insert
        // point are not resorted.
        Collections.sort((List<Message>) msgList);

        // Clamps the index into 0..count, e.g. 9 with 4 rows becomes 4 and -1 becomes 0.
        index = Math.max(0, Math.min((int) index, getCount()));
        dataList.addAll(index, msgList);

        notifyDataSetChanged();
        LogUtil.d(TAG, "insert msg at index = %d", index);
    }

    @Override
    public void remove(Message object) {
        // super.remove acts on ArrayAdapter's own storage; the message is then removed from
        // dataList, which the rows are drawn from.
        super.remove(object);
        dataList.remove(object);
        notifyDataSetChanged();
        LogUtil.d(TAG, "remove->object = %s", object);
    }

}
