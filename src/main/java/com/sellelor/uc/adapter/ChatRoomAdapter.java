package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatItemListener;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory.ChatItemHolder;
import com.sellelor.uc.activity.msgmgr.SessionFinder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.AtMessage;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Messages of a chat room (also of the chat history and of a merged forward). Each row is a
 * ChatMsgItemFactory holder chosen by the message's kind; holders are kept by message key so the
 * transceiver and the voice player can update a visible row (findSession).
 * <p>
 * Select mode shows a checkbox on every row (the screen toggles rows with addSelected and
 * removeSelected); read-only rows (a muted discussion) and rows in select mode get no click
 * listeners. The keyword, when set, is highlighted by the text holders.
 */
public class ChatRoomAdapter extends ArrayAdapter<Message> implements SessionFinder {
    private static final String TAG = "ChatRoomAdapter";
    /** Row modes handed to ChatItemHolder.bindData: normal, selected, not selected. */
    private static final int MODE_NORMAL = 10;
    private static final int MODE_SELECTED = 11;
    private static final int MODE_UNSELECTED = 12;

    private final Context context;
    private final LayoutInflater inflater;
    private final ChatSession session;
    private final int userID;
    private List<Message> dataList;
    private final LongSparseArray<ChatItemHolder> holders = new LongSparseArray<ChatItemHolder>();
    private ChatItemListener callback;
    private boolean readOnly;
    private boolean selectMode;
    /** Keys (Message.getMsgKey) of the selected rows. */
    private final Set<Long> selectedKeys = new HashSet<Long>();
    private List<AtMessage> atMessages = new ArrayList<AtMessage>();
    private String keyword;

    public ChatRoomAdapter(Context context) {
        this(context, null);
    }

    /**
     * @param session the chat shown, or null (history, merged forward): decides how read states
     *                are shown (one peer or many).
     */
    public ChatRoomAdapter(Context context, ChatSession session) {
        super(context, 0);
        this.context = context;
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.userID = MyApplication.getInstance().getAppUserId();
        // Every mutating method notifies by itself, once per change.
        setNotifyOnChange(false);
    }

    public void setCallback(ChatItemListener callback) {
        this.callback = callback;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** The text the rows highlight (the searched word of the history), null for none. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAtMessages(List<AtMessage> atMessages) {
        this.atMessages = atMessages == null ? new ArrayList<AtMessage>() : atMessages;
    }

    /** Whether the message mentions the user and is still among the unread mentions. */
    public boolean isAtMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        for (AtMessage at : atMessages) {
            if (at.messageId == msg.seq) {
                return true;
            }
        }
        return false;
    }

    // ---- select mode ----

    /** Turning select mode off drops the selection. */
    public void enableSelectMode(boolean enable) {
        selectMode = enable;
        if (!enable) {
            selectedKeys.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelected(Message msg) {
        return msg != null && selectedKeys.contains(msg.getMsgKey());
    }

    public void addSelected(Message msg) {
        if (msg != null) {
            selectedKeys.add(msg.getMsgKey());
        }
    }

    public void removeSelected(Message msg) {
        if (msg != null) {
            selectedKeys.remove(msg.getMsgKey());
        }
    }

    public boolean hasSelected() {
        return !selectedKeys.isEmpty();
    }

    /** The selected messages in the order of the list. */
    public List<Message> getSelectedMessages() {
        List<Message> result = new ArrayList<Message>();
        if (dataList != null) {
            for (Message msg : dataList) {
                if (selectedKeys.contains(msg.getMsgKey())) {
                    result.add(msg);
                }
            }
        }
        return result;
    }

    // ---- rows ----

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Message getItem(int position) {
        return (dataList != null && position >= 0 && position < dataList.size()) ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Message getLastMessage() {
        int len = getCount();
        return len > 0 ? dataList.get(len - 1) : null;
    }

    public Message getFirstMessage() {
        return getCount() > 0 ? dataList.get(0) : null;
    }

    @Override
    public int getPosition(Message msg) {
        return dataList != null ? dataList.indexOf(msg) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message msg = getItem(position);
        if (msg == null) {
            return new View(context);
        }
        boolean me = msg.from != null && msg.from.userID == userID;
        int layout = ChatMsgItemFactory.getItemLayout(msg, me);

        ChatItemHolder holder = null;
        View itemView = null;
        // A recycled row is reused only when it was built for the same layout.
        if (convertView != null && Integer.valueOf(layout).equals(convertView.getTag(R.id.msg_view_type))
                && convertView.getTag() instanceof ChatItemHolder) {
            itemView = convertView;
            holder = (ChatItemHolder) convertView.getTag();
        }
        if (holder == null) {
            holder = ChatMsgItemFactory.createItemHolder(msg);
            if (holder == null) {
                LogUtil.w(TAG, "getView->no holder for msg: %s", msg);
                // No view-type tag, so this placeholder is never reused.
                return new View(context);
            }
            itemView = holder.createView(inflater, msg, me);
            itemView.setTag(holder);
            itemView.setTag(R.id.msg_view_type, layout);
        }

        holder.setViewMode(readStateMode());
        holder.setSelectable(session != null && session.isMultiUser());
        msg.keyword = keyword;
        int mode = selectMode ? (isSelected(msg) ? MODE_SELECTED : MODE_UNSELECTED) : MODE_NORMAL;
        holder.bindData(context, msg, me, mode, this);
        if (callback != null && !readOnly && !selectMode) {
            holder.bindListeners(msg, callback);
        }

        if (holder.timeLine != null) {
            // The date line shows above the first row and where the day changes.
            Message pre = getItem(position - 1);
            boolean show = pre == null || !TimeUtil.isSameDay(pre.timestamp, msg.timestamp);
            holder.timeLine.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        holders.put(msg.getMsgKey(), holder);
        return itemView;
    }

    /** Read states: none without a session, "unread" for one peer, counts for many. */
    private int readStateMode() {
        if (session == null) {
            return 0;
        }
        return session.isMultiUser() ? 2 : 1;
    }

    // ---- finding rows ----

    /** The holder of the visible row of the message with this key, null when none is shown. */
    @Override
    public ChatItemHolder findSession(long msgKey) {
        return holders.get(msgKey);
    }

    /** The holder of the visible row of the message with this id (of any sender). */
    public ChatItemHolder findSession(int msgId) {
        if (dataList != null) {
            for (Message msg : dataList) {
                if (msg.id == msgId) {
                    return holders.get(msg.getMsgKey());
                }
            }
        }
        return null;
    }

    /** Forgets the row of a message taken out of the list. */
    public void clearViewHolder(Message msg) {
        if (msg != null) {
            holders.remove(msg.getMsgKey());
            selectedKeys.remove(msg.getMsgKey());
        }
    }

    public Message getMsg(int msgID, int userID) {
        if (dataList != null) {
            for (Message msg : dataList) {
                if (msg.id == msgID && msg.from != null && userID == msg.from.userID) {
                    return msg;
                }
            }
        }
        return null;
    }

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

    /** Takes over the read count of a message (found by seq) that others have read. */
    public void updateUnreadCount(Message update) {
        if (update == null) {
            return;
        }
        Message msg = getMsgBySeq(update.seq);
        if (msg != null && msg != update) {
            msg.readCount = update.readCount;
        }
        notifyDataSetChanged();
    }

    // ---- the data set ----

    /** A message already present (by equals) is replaced in place, a new one appended. */
    @Override
    public void add(Message msg) {
        if (msg == null) {
            return;
        }
        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        int index = getPosition(msg);
        if (index >= 0) {
            dataList.set(index, msg);
        } else {
            dataList.add(msg);
        }
        notifyDataSetChanged();
    }

    public boolean contains(Message msg) {
        return dataList != null && dataList.contains(msg);
    }

    /** Appends a batch, sorted in itself; the rows already there keep their order. */
    @Override
    public void addAll(Collection<? extends Message> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        List<Message> batch = new ArrayList<Message>(collection);
        Collections.sort(batch);
        dataList.addAll(batch);
        notifyDataSetChanged();
    }

    /** Replaces the rows by a sorted copy of the list. */
    public void setDataSet(List<Message> msgList) {
        if (msgList == null) {
            LogUtil.w(TAG, "setDataSet->null list");
            return;
        }
        if (dataList == null) {
            dataList = new Vector<Message>(msgList);
        } else {
            dataList.clear();
            dataList.addAll(msgList);
        }
        Collections.sort(dataList);
        notifyDataSetChanged();
    }

    public List<Message> getDataSet() {
        return dataList;
    }

    /** Inserts at index, clamped to [0, count]. */
    @Override
    public void insert(Message msg, int index) {
        if (msg == null) {
            return;
        }
        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        dataList.add(Math.max(0, Math.min(index, getCount())), msg);
        notifyDataSetChanged();
    }

    /** Inserts a batch, sorted in itself, at index clamped to [0, count]. */
    public void insert(Collection<Message> msgList, int index) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        if (dataList == null) {
            dataList = new Vector<Message>();
        }
        List<Message> batch = new ArrayList<Message>(msgList);
        Collections.sort(batch);
        dataList.addAll(Math.max(0, Math.min(index, getCount())), batch);
        notifyDataSetChanged();
    }

    @Override
    public void remove(Message msg) {
        if (dataList != null && msg != null) {
            dataList.remove(msg);
            clearViewHolder(msg);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        holders.clear();
        selectedKeys.clear();
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        notifyDataSetChanged();
        super.clear();
    }
}
