package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ImageMsgHolder;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.chat.VideoMsgHolder;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.activity.msgmgr.MessageViewCache;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.activity.msgmgr.MsgHolder.ChatViewHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Message list for one chat room. The displayed rows come from dataList, not from ArrayAdapter's
 * own list. msgViewMap maps each message's local key to the holder it was last bound to, so
 * getViewHolder can find a row by key.
 */
public class ChatRoomAdapter extends ArrayAdapter<Message> implements MessageViewCache {
    private static final String TAG = "ChatRoomAdapter";
    private List<Message> dataList;
    private LongSparseArray<ChatViewHolder> msgViewMap = new LongSparseArray<ChatViewHolder>();
    private int userID;
    private Context context;
    private LayoutInflater inflater;
    private MsgEventListener listener;

    public ChatRoomAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userID = MyApplication.getInstance().getAppUserId();
        // Automatic notification is off. Every mutating method here calls notifyDataSetChanged
        // itself, once per change.
        setNotifyOnChange(false);

        LogUtil.d(TAG, "Constructor->userID = %s", userID);
    }

    @Override
    public int getCount() {
        // dataList stays null until the first add, insert or setDataSet, and becomes null again
        // after clear. The count is 0 in that state.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Message getItem(int position) {
        // Out-of-range positions return null. This includes -1, which getView asks for as the
        // previous message of row 0.
        return (dataList != null && dataList.size() > position && position >= 0) ? dataList.get(position) : null;
    }

    @Override
    public Message getLastMessage() {
        int len = dataList != null ? dataList.size() : 0;
        return len > 0 ? dataList.get(len - 1) : null;
    }

    @Override
    public Message getFirstMessage() {
        int len = dataList != null ? dataList.size() : 0;
        return len > 0 ? dataList.get(0) : null;
    }

    @Override
    public int getPosition(Message msg) {
        int idx = -1;
        if (dataList != null) {
            idx = dataList.indexOf(msg);
        }
        return idx;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        Message msg = getItem(position);
        // Whether the sender is this user is part of the view type, so own and others' messages
        // never share a recycled row.
        boolean senderIsSelf = (msg.from.userID == userID);
        final int viewType = MsgHolder.getChatMsgViewType(msg, senderIsSelf);

        View itemView;
        ChatViewHolder viewHolder;
        // A recycled view is reused only if its R.id.msg_view_type tag equals this type. Otherwise
        // a new holder and view are built. The plain tag is read back as the ChatViewHolder.
        if (converView == null || !Integer.valueOf(viewType).equals(converView.getTag(R.id.msg_view_type))) {
            viewHolder = MsgHolder.createChatViewHolder(msg);
            if (viewHolder == null) {
                LogUtil.e(TAG, "getView->no view holder for msg: %s", msg);
                // This placeholder has no view-type tag, so it never matches on reuse.
                return new View(context);
            }
            itemView = viewHolder.createItemView(inflater, msg, senderIsSelf);
            itemView.setTag(R.id.msg_view_type, viewType);
        } else {
            itemView = converView;
            viewHolder = (ChatViewHolder) itemView.getTag();
        }

        viewHolder.setItemListener(msg, listener);
        viewHolder.setItemValue(context, msg, senderIsSelf);

        if (viewHolder.msgTimeTV != null) {
            // Row 0 has no previous message, so its time header stays hidden.
            Message preMsg = getItem(position - 1);
            setItemTimeVisible(viewHolder, msg, preMsg);
        }

        // Each bind overwrites the entry for this key. Entries are pruned only by remove and
        // clear.
        msgViewMap.put(msg.getMsgKey(), viewHolder);
        LogUtil.d(TAG, "getView->position = %d, msg.msgID = %d", position, msg.id);

        return itemView;
    }

    @Override
    public void add(Message msg) {
        LogUtil.d(TAG, "ChatRoomAdapter-->Add Message = %s", msg);
        if (msg != null) {
            if (dataList == null) {
                dataList = new Vector<Message>();
            }

            // A message already present (by equals) is replaced at the same index. A new one is
            // appended to the end without re-sorting.
            int index = getPosition(msg);
            if (index >= 0) {
                dataList.remove(index);
                dataList.add(index, msg);
            } else {
                dataList.add(msg);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public boolean contains(Message msg) {
        return dataList != null && dataList.contains(msg);
    }

    @Override
    public void addAll(Collection<? extends Message> collection) {
        LogUtil.d(TAG, "addAll->");
        if (collection == null || collection.size() <= 0) {
            LogUtil.e(TAG, "addAll->collection is null or empty");
            return;
        }

        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        // The caller's collection is sorted in place and must be a List, or the cast throws
        // ClassCastException. Only the new batch is sorted; existing items keep their order.
        Collections.sort((List<Message>) collection);
        dataList.addAll(collection);

        notifyDataSetChanged();
    }

    public void setDataSet(List<Message> msgList) {
        if (msgList == null) {
            LogUtil.e(TAG, "setDataSet->param of msgList is null", msgList);
            return;
        }

        if (dataList != null) {
            dataList.clear();
            dataList.addAll(msgList);
        } else {
            dataList = new Vector<Message>(msgList);
        }
        // The caller's list is copied, not sorted. The whole copy is sorted by Message's natural
        // order.
        Collections.sort(dataList);

        notifyDataSetChanged();
    }

    @Override
    public void insert(Message object, int index) {
        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        if (object == null) {
            LogUtil.w(TAG, "insert->param of object is null");
            return;
        }

        // The index is clamped to [0, count]. For example, with 4 messages, index 10 appends at 4
        // and index -3 inserts at 0.
        index = Math.max(0, Math.min((int) index, getCount()));
        dataList.add(index, object);

        notifyDataSetChanged();
        LogUtil.d(TAG, "insert msg at index = %d", index);
    }

    public void insert(Collection<Message> msgList, int index) {
        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        if (msgList == null || msgList.size() <= 0) {
            LogUtil.w(TAG, "insert->param of msgList is null");
            return;
        }
        // The caller's collection is sorted in place and must be a List.
        Collections.sort((List<Message>) msgList);

        index = Math.max(0, Math.min((int) index, getCount()));
        dataList.addAll(index, msgList);

        notifyDataSetChanged();
        LogUtil.d(TAG, "insert msg at index = %d", index);
    }

    @Override
    public void remove(Message object) {
        dataList.remove(object);
        msgViewMap.remove(object.getMsgKey());
        LogUtil.d(TAG, "remove->");
        notifyDataSetChanged();
    }

    public List<Message> getDataSet() {
        return dataList;
    }

    @Override
    public void clear() {
        LogUtil.d(TAG, "clear chatroom msg");
        msgViewMap.clear();
        if (dataList != null) {
            dataList.clear();
            // The list is dropped after clearing, so the next add creates a new Vector.
            // super.clear empties ArrayAdapter's own list, which this class never fills.
            dataList = null;
        }
        notifyDataSetChanged();
        super.clear();
    }

    @Override
    public ChatViewHolder getViewHolder(long localID) {
        return msgViewMap.get(localID);
    }

    public void setMessageClickListener(MsgEventListener listener) {
        this.listener = listener;
    }

    @Override
    public Message getMsg(int msgID, int userID) {
        // Linear scan. Returns the first message whose id and sender ID both match.
        if (dataList != null) {
            for (Message msg : dataList) {
                if (msg.id == msgID && userID == msg.from.userID) {
                    return msg;
                }
            }
        }

        return null;
    }

    /**
     * Linear scan. Returns the first message with this seq.
     */
    public Message getMsgBySeq(long seq) {
        if (dataList != null) {
            for (Message msg : dataList) {
                if (msg.seq == seq) {
                    return msg;
                }
            }
        }

        return null;
    }

    public void setItemTimeVisible(ChatViewHolder viewHolder, Message msg, Message preMsg) {
        // The header shows only when a previous message exists and falls on a different day. It is
        // hidden explicitly so a recycled row does not keep an earlier state.
        if (preMsg != null && !DateUtil.isSameDayOfMillis(preMsg.timestamp, msg.timestamp)) {
            viewHolder.msgTimeTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.msgTimeTV.setVisibility(View.GONE);
        }
    }

    private void setClickListener(final ChatViewHolder chatMsgHolder, final Message msg) {
        if (chatMsgHolder.msgAvatarImg != null) {
            chatMsgHolder.msgAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(msg.from.userID);
                }
            });
        }

        if (chatMsgHolder.msgContentArea != null) {
            if (chatMsgHolder instanceof VoiceMsgHolder || chatMsgHolder instanceof VideoMsgHolder
                    || chatMsgHolder instanceof ImageMsgHolder) {
                chatMsgHolder.msgContentArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMsgClick(v, msg);
                    }
                });
            }

            chatMsgHolder.msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onMsgLongClick(msg);
                    return true;
                }
            });
        }
    }
}
