/*
 * Feeds a chat list view from its own message list, kept apart from ArrayAdapter's storage, which
 * is why count, item, add, insert, remove and clear are all overridden. getView asks
 * ChatMsgItemFactory for a row holder per message. It reuses a recycled row only when its type tag
 * matches, binds it with a read-state mode from the session and a selection mode, and shows a day
 * divider when the previous message is on another day. Bound holders are indexed by message key
 * for findHolder, and the selection is a set of message keys; remove and clear prune both.
 */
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
import com.sellelor.uc.activity.chat.ImageMsgHolder;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.chat.VideoMsgHolder;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory.ChatItemHolder;
import com.sellelor.uc.activity.msgmgr.MessageViewCache;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.activity.msgmgr.MsgHolder.ChatViewHolder;
import com.sellelor.uc.activity.msgmgr.MessageHolderFinder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.AtMessage;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ChatRoomAdapter extends ArrayAdapter<Message> implements MessageViewCache, MessageHolderFinder {
    private static final String TAG = "ChatRoomAdapter";
    private List<Message> dataList;
    /**
     * Looked up by local id in getViewHolder; remove drops a message's entry and clear empties it.
     */
    private LongSparseArray<ChatViewHolder> msgViewMap = new LongSparseArray<ChatViewHolder>();
    private int userID;
    private Context context;
    private LayoutInflater inflater;
    private MsgEventListener listener;
    /** Rows are built by the ChatMsgItemFactory holders, kept here by message key. */
    private LongSparseArray<ChatItemHolder> holders = new LongSparseArray<ChatItemHolder>();
    private ChatSession session;
    private ChatItemListener callback;
    private boolean readOnly;
    private boolean selectMode;
    /**
     * Holds message keys, not message objects, so a message replaced by add with an equal one of
     * the same key stays selected.
     */
    private Set<Long> selectedKeys = new HashSet<Long>();
    private List<AtMessage> atMessages = new ArrayList<AtMessage>();
    private String keyword;

    /**
     * @param session the chat shown, or null (history, merged forward): decides how read states
     *                are shown (one peer or many).
     */
    public ChatRoomAdapter(Context context, ChatSession session) {
        this(context);
        this.session = session;
    }

    public ChatRoomAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once; getView compares each sender's userID with it to choose the own-side or
        // peer-side layout.
        this.userID = MyApplication.getInstance().getAppUserId();
        // With this off, ArrayAdapter does not notify by itself, so each mutator here calls
        // notifyDataSetChanged once its change is done.
        setNotifyOnChange(false);

        LogUtil.d(TAG, "Constructor->userID = %s", userID);
    }

    @Override
    public int getCount() {
        // dataList stays null until the first add, insert or setDataSet, and clear sets it back to
        // null, so the count is 0 then.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Message getItem(int position) {
        // Out-of-range positions give null; getView relies on this when it asks for position - 1
        // at row 0.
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
            // indexOf matches by Message.equals, so add can find an equal message and replace it
            // in place.
            idx = dataList.indexOf(msg);
        }
        return idx;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id shifts whenever messages are inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        Message msg = getItem(position);
        boolean senderIsSelf = (msg.from.userID == userID);
        final int viewType = MsgHolder.getChatMsgViewType(msg, senderIsSelf);

        View itemView;
        ChatItemHolder viewHolder;
        // A recycled view is reused only if its R.id.msg_view_type tag equals this type. Otherwise
        // a new holder and view are built. The plain tag is read back as the ChatItemHolder.
        if (converView == null || !Integer.valueOf(viewType).equals(converView.getTag(R.id.msg_view_type))
                || !(converView.getTag() instanceof ChatItemHolder)) {
            viewHolder = ChatMsgItemFactory.createItemHolder(msg);
            if (viewHolder == null) {
                LogUtil.e(TAG, "getView->no view holder for msg: %s", msg);
                // The placeholder has no ChatItemHolder tag, so the check above never lets it be
                // reused as a message row.
                return new View(context);
            }
            itemView = viewHolder.createView(inflater, msg, senderIsSelf);
            itemView.setTag(viewHolder);
            // Both tags are set here because the reuse check above reads the type from the keyed
            // tag and the holder from the plain tag.
            itemView.setTag(R.id.msg_view_type, viewType);
        } else {
            itemView = converView;
            viewHolder = (ChatItemHolder) itemView.getTag();
        }

        // Read states: none without a session, "unread" for one peer, counts for many.
        viewHolder.setViewMode(session == null ? 0 : (session.isMultiUser() ? 2 : 1));
        viewHolder.setSelectable(session != null && session.isMultiUser());
        // The search word is stored on the message so bindData can use it; a null keyword sets it
        // back to null on every bind.
        msg.keyword = keyword;
        // Row mode: 10 normal, 11 selected, 12 not selected (select mode shows the checkbox).
        int mode = selectMode ? (isSelected(msg) ? 11 : 12) : 10;
        viewHolder.bindData(context, msg, senderIsSelf, mode, this);
        // Every row binds its listeners and values (a text row sets its text there), as the first adapter did.
        if (callback != null) {
            // Listeners are bound only after setCallback has given a callback; without one the
            // rows get none from here.
            viewHolder.bindListeners(msg, callback);
        }

        if (viewHolder.timeLine != null) {
            // At row 0 this is null, so the first row never shows a divider. E.g. a previous
            // message at 23:59 and this one at 00:01 the next day makes it visible.
            Message preMsg = getItem(position - 1);
            viewHolder.timeLine.setVisibility(preMsg != null && !DateUtil.isSameDayOfMillis(preMsg.timestamp, msg.timestamp)
                    ? View.VISIBLE : View.GONE);
        }

        // Each bind overwrites the entry for this key and drops the entry of the message this
        // holder showed before. Entries are also pruned by remove and clear.
        int staleIndex = holders.indexOfValue(viewHolder);
        if (staleIndex >= 0) {
            holders.removeAt(staleIndex);
        }
        holders.put(msg.getMsgKey(), viewHolder);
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

            // Example: the list is [A, B, C] and B' equals B; B' takes index 1, giving [A, B', C].
            // A new message is appended at the end without sorting.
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
        // Only the incoming batch is sorted, in place, so the caller's collection must be a List
        // and is reordered; the existing rows keep their order and the batch follows them.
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
            // When a list already exists it is refilled in place, so a reference taken earlier
            // from getDataSet sees the new contents.
            dataList.clear();
            dataList.addAll(msgList);
        } else {
            // The Vector copy means the sort below reorders the adapter's list, not the caller's.
            dataList = new Vector<Message>(msgList);
        }
        // Sorted by Message's natural order, so the order of msgList does not matter.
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

        // Clamps the index into 0..count. E.g. with 5 rows, 7 becomes 5 (append) and -3 becomes 0
        // (front).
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
        // The caller's list is sorted in place, so it must be a List; only the batch is sorted,
        // not the rows around it.
        Collections.sort((List<Message>) msgList);

        index = Math.max(0, Math.min((int) index, getCount()));
        // The whole batch goes in at one index, keeping its sorted order; e.g. index 0 puts older
        // history above the current rows.
        dataList.addAll(index, msgList);

        notifyDataSetChanged();
        LogUtil.d(TAG, "insert msg at index = %d", index);
    }

    @Override
    public void remove(Message object) {
        dataList.remove(object);
        msgViewMap.remove(object.getMsgKey());
        // clearViewHolder also drops the message's key from the selection.
        clearViewHolder(object);
        LogUtil.d(TAG, "remove->");
        notifyDataSetChanged();
    }

    public List<Message> getDataSet() {
        // Returns the live list, null before any data; changes made through it are not followed by
        // notifyDataSetChanged.
        return dataList;
    }

    @Override
    public void clear() {
        LogUtil.d(TAG, "clear chatroom msg");
        msgViewMap.clear();
        // Holders, selection and data go together so findHolder and getSelectedMessages answer
        // nothing for the old rows.
        holders.clear();
        selectedKeys.clear();
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        notifyDataSetChanged();
        // Empties ArrayAdapter's own storage too; the notify above has already told the view.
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
     * Returns the first message with this seq, or null.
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

    public void setCallback(ChatItemListener callback) {
        this.callback = callback;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The text the rows highlight (the searched word of the history), null for none. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAtMessages(List<AtMessage> atMessages) {
        // A null list is replaced by an empty one, so the field is never null.
        this.atMessages = atMessages == null ? new ArrayList<AtMessage>() : atMessages;
    }

    /** Turning select mode off drops the selection. */
    public void enableSelectMode(boolean enable) {
        selectMode = enable;
        if (!enable) {
            selectedKeys.clear();
        }
        // Redraws so every row switches between mode 10 and modes 11/12 in getView.
        notifyDataSetChanged();
    }

    public boolean isSelected(Message msg) {
        return msg != null && selectedKeys.contains(msg.getMsgKey());
    }

    /**
     * Neither addSelected nor removeSelected notifies; the row's checkbox changes only on the next
     * redraw.
     */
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
                // Iterating the list, not the key set, keeps the list's order and leaves out keys
                // of messages no longer in it.
                if (selectedKeys.contains(msg.getMsgKey())) {
                    result.add(msg);
                }
            }
        }
        return result;
    }

    /** The holder of the visible row of the message with this key, null when none is shown. */
    @Override
    public ChatItemHolder findHolder(long msgKey) {
        // Returns the holder last bound to this key. It stays mapped until the holder is rebound
        // to another message or the key is removed, even after its row scrolls off.
        return holders.get(msgKey);
    }

    /** The holder of the visible row of the message with this id (of any sender). */
    public ChatItemHolder findHolder(int msgId) {
        if (dataList != null) {
            for (Message msg : dataList) {
                // The first message in list order with this id wins, whoever sent it; its holder
                // may still be null.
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

    /** Takes over the read count of a message (found by seq) that others have read. */
    public void updateUnreadCount(Message update) {
        Message msg = update == null ? null : getMsgBySeq(update.seq);
        // When update is the same object as the listed message, its count is already current, so
        // nothing is copied; the list is redrawn in any case.
        if (msg != null && msg != update) {
            msg.unReadCount = update.unReadCount;
        }
        notifyDataSetChanged();
    }

    public void setItemTimeVisible(ChatViewHolder viewHolder, Message msg, Message preMsg) {
        // Same day rule as the divider in getView, applied to this holder's msgTimeTV; the label
        // is hidden when preMsg is null.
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
            Object holder = chatMsgHolder;
            if (holder instanceof VoiceMsgHolder || holder instanceof VideoMsgHolder
                    || holder instanceof ImageMsgHolder) {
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
