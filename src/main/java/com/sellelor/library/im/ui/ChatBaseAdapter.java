/*
 * Backs a chat message list with a list of BaseData and draws each entry through a BaseMsgHolder
 * made by ChatViewHelper. It is also the IChatDataCache that other code queries by position,
 * localId or seq. Each mutator edits dataList directly and then calls notifyDataSetChanged itself,
 * since automatic notification is switched off in the constructor. getView records the holder it
 * binds for each message in msgViewMap, so a send handler can later reach the live row of that
 * message. After messages are added, the seq numbers of the user's own sent, still-unread,
 * non-notice messages are passed to the show listener's deleteMsgs.
 */
package com.sellelor.library.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.chatutil.ChatViewHelper;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.listener.MsgClickHandler;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.msgitem.BaseMsgHolder;
import com.sellelor.library.im.data.BaseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChatBaseAdapter extends ArrayAdapter<BaseData> implements IChatDataCache
{
    private static final String TAG = "ChatBaseAdapter";

    /**
     * Last holder bound for each message, keyed by localId. getView overwrites an entry whenever
     * that message is rebound, remove and removeMsgViewMap drop one entry, and clear empties the
     * map.
     */
    protected Map<Object, BaseMsgHolder> msgViewMap = new HashMap<Object, BaseMsgHolder>();

    /**
     * Created as a Vector on first add or insert and set back to null by clear. getCount treats
     * null as an empty list.
     */
    protected List<BaseData> dataList;

    protected Context context;

    private ChatMsgCallback showListener;

    private MsgClickHandler listener;

    private ChatUIConfig uiConfig;

    private String searchKeyWord;

    public ChatBaseAdapter(Context context)
    {
        super(context, 0);
        this.context = context;
        // Every mutator below calls notifyDataSetChanged once itself, so the superclass's
        // automatic notification stays off.
        setNotifyOnChange(false);
    }

    @Override
    public int getCount()
    {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public BaseData getItem(int position)
    {
        // Any position outside 0..getCount()-1 yields null instead of throwing. getView depends on
        // this when it asks for position - 1 on the first row.
        if (position < 0)
        {
            return null;
        }

        if (position >= getCount())
        {
            return null;
        }

        return dataList.get(position);
    }

    @Override
    public BaseData getLastItem()
    {
        int count = getCount();
        return count > 0 ? dataList.get(count - 1) : null;
    }

    @Override
    public BaseData getFirstItem()
    {
        return getCount() > 0 ? dataList.get(0) : null;
    }

    @Override
    public int getPosition(BaseData item)
    {
        // indexOf matches by BaseData.equals, and add relies on that to replace an equal message
        // in place rather than appending a duplicate.
        return dataList != null ? dataList.indexOf(item) : -1;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BaseData data = getItem(position);
        View view;
        BaseMsgHolder holder;

        // A recycled row is reused only when it was built for the same content layout as this
        // message; otherwise a new holder and view are made.
        if (canReuseView(convertView, data))
        {
            view = convertView;
            // The holder is read from the view's plain tag, which is kept apart from the keyed
            // msg_view_type tag set below.
            holder = (BaseMsgHolder) view.getTag();
        }
        else
        {
            holder = ChatViewHelper.createItemView(context, data);
            if (holder == null)
            {
                AppLog.error(TAG, "getView->no view holder for msg: %s", data);
                // An empty placeholder view is returned so the list can still draw when no holder
                // type fits the message.
                return new View(context);
            }
            
            view = holder.inflateView(context, data);
            // This tag is what canReuseView later compares against a message's layout resource id.
            view.setTag(ImResources.id.msg_view_type, data.getContentLayoutResId());
        }

        // Listeners and data are rebound on every call because a reused row may now show a
        // different message at a different position.
        holder.bindClickListeners(data, position, listener);
        holder.bindData(data, position, uiConfig, showListener);

        if (holder.dateLineText != null)
        {
            // The date line shows only when the previous message falls on a different day. For the
            // first row the previous item is null, so the line is hidden.
            setItemDateLineVisible(holder, data, getItem(position - 1));
        }

        msgViewMap.put(data.localId, holder);

        return view;
    }

    /**
     * Keys are seq values written as decimal strings, so seq 1024 is looked up as "1024". Messages
     * missing from the map keep their count, and the list is notified once at the end even if
     * nothing changed.
     */
    public void updateUnreadCount(Map<String, Integer> unreadMsgIDMap)
    {
        int len = getCount();
        for (int i = 0; i < len; i++)
        {
            BaseData message = dataList.get(i);

            Integer num = unreadMsgIDMap.get(Long.toString(message.seq));
            if (num != null)
            {
                int newCount = num;
                if (message.unreadNum != newCount)
                {
                    message.unreadNum = newCount;
                }
            }
        }

        notifyDataSetChanged();
    }

    private boolean canReuseView(View convertView, BaseData data)
    {
        if (convertView == null)
        {
            return false;
        }

        int layoutResId = data.getContentLayoutResId();
        Object expect = convertView.getTag(ImResources.id.msg_view_type);

        // A missing tag is null and never equals the boxed id, so an untagged view is never
        // reused.
        return Integer.valueOf(layoutResId).equals(expect);
    }

    /**
     * Only the first message with a matching seq is updated, and the list is notified only when
     * such a match exists.
     */
    public void updateUnreadCount(BaseData msg)
    {
        int len = getCount();
        for (int i = 0; i < len; i++)
        {
            BaseData message = dataList.get(i);
            if (message.seq == msg.seq)
            {
                message.unreadNum = msg.unreadNum;
                notifyDataSetChanged();
                break;
            }
        }
    }

    protected void refreshUnreadCount(List<BaseData> dataList)
    {
        List<Long> unreadMsgSeq = new ArrayList<Long>();
        for (int i = 0; i < dataList.size(); i++)
        {
            BaseData message = dataList.get(i);
            // Example: a batch holding one own message with seq 57 and unreadNum 2, plus one
            // received message, sends [57] to deleteMsgs. A seq of 0 or less is skipped.
            if (message.isFromMe()
                    && !message.isLocalTempMsg()
                    && !message.isNoticeMsg()
                    && message.unreadNum != 0
                    && message.seq > 0)
            {
                unreadMsgSeq.add(message.seq);
            }
        }

        if (unreadMsgSeq.isEmpty())
        {
            return;
        }

        // Reached only when at least one seq qualifies, so setShowListener must have been called
        // before such messages are added.
        showListener.deleteMsgs(StringUtils2.collectionToLongArray(unreadMsgSeq));
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    private void checkUnreadCount()
    {
        int lastUnread = -1;
        int len = getCount();
        for (int i = len - 1; i >= 0; i--)
        {
            BaseData msg = dataList.get(i);
            if (msg != null && msg.isFromMe() && !msg.isLocalTempMsg())
            {
                int unread = msg.unreadNum;
                if (unread >= 0)
                {
                    if (lastUnread < 0 || unread < lastUnread)
                    {
                        lastUnread = unread;
                    }
                    else if (unread > lastUnread)
                    {
                        msg.unreadNum = lastUnread;
                    }
                }
            }
        }
    }

    @Override
    public void add(BaseData object)
    {
        if (object == null)
        {
            AppLog.warn(TAG, "Invalid params of msg null");
            return;
        }

        if (dataList == null)
        {
            dataList = new Vector<BaseData>();
        }

        int position = getPosition(object);
        if (position >= 0)
        {
            // An equal message replaces the old one at its current position. New messages are
            // appended without sorting.
            dataList.set(position, object);
        }
        else
        {
            dataList.add(object);
        }

        notifyDataSetChanged();
        refreshUnreadCount(Arrays.asList(object));
    }

    @Override
    public boolean contains(BaseData item)
    {
        return dataList != null && dataList.contains(item);
    }

    @Override
    public void addAll(Collection<? extends BaseData> collection)
    {
        // Appends at the end through insert, which sorts the incoming batch first.
        insert(collection, getCount());
    }

    public void setDataSet(List<BaseData> msgList)
    {
        if (msgList == null)
        {
            // A null list is logged and the current content is left untouched.
            AppLog.error(TAG, "setDataSet->param of msgList is null", msgList);
            return;
        }

        if (dataList != null)
        {
            dataList.clear();
            dataList.addAll(msgList);
        }
        else
        {
            dataList = new Vector<BaseData>(msgList);
        }
        // The whole list is ordered by BaseData's natural ordering after replacement.
        Collections.sort(dataList);

        notifyDataSetChanged();
        // The unread check runs over a copy of the caller's list, not over dataList.
        refreshUnreadCount(new ArrayList<BaseData>(msgList));
    }

    @Override
    public void insert(BaseData object, int index)
    {
        if (dataList == null)
        {
            dataList = new Vector<BaseData>();
        }

        if (object == null)
        {
            AppLog.warn(TAG, "insert->param of object is null");
            return;
        }

        // The index is clamped into 0..getCount(). With 10 items, an index of -3 becomes 0 and an
        // index of 50 becomes 10.
        index = Math.max(0, Math.min(index, getCount()));
        dataList.add(index, object);

        notifyDataSetChanged();
        refreshUnreadCount(Arrays.asList(object));
    }

    public void insert(Collection<? extends BaseData> msgList, int index)
    {
        if (dataList == null)
        {
            dataList = new Vector<BaseData>();
        }

        if (msgList == null || msgList.size() <= 0)
        {
            AppLog.warn(TAG, "insert->param of msgList is null");
            return;
        }

        // Sorts the caller's collection in place and only within this batch; it is not merged into
        // the order of existing items. The argument must be a List for this cast to succeed.
        Collections.sort((List<? extends BaseData>) msgList);
        index = Math.max(0, Math.min(index, getCount()));
        dataList.addAll(index, msgList);

        notifyDataSetChanged();
        refreshUnreadCount(new ArrayList<BaseData>(msgList));
    }

    @Override
    public void addAll(BaseData... items)
    {
        // Empty varargs are ignored before any list is created.
        if (CollectionUtils.isEmpty(items))
        {
            return;
        }

        addAll(Arrays.asList(items));
    }

    @Override
    public void remove(BaseData object)
    {
        if (dataList == null)
        {
            return;
        }

        // Removal matches by equals, and the cached holder is dropped under the message's localId.
        dataList.remove(object);
        msgViewMap.remove(object.localId);
        notifyDataSetChanged();
    }

    public void removeMsgViewMap(BaseData object)
    {
        // Drops only the cached holder; the message stays in the list.
        msgViewMap.remove(object.localId);
    }

    @Override
    public List<BaseData> getDataSet()
    {
        return dataList;
    }

    @Override
    public void clear()
    {
        msgViewMap.clear();
        if (dataList != null)
        {
            dataList.clear();
            // dataList becomes null, so the next add or insert creates a fresh Vector.
            dataList = null;
        }
        notifyDataSetChanged();
        super.clear();
    }

    @Override
    public BaseMsgHolder getViewHolder(Object localId)
    {
        return msgViewMap.get(localId);
    }

    public void setMessageEventListener(MsgEventListener listener)
    {
        // Later calls keep the same MsgClickHandler and only swap its target, so holders bound
        // earlier still route clicks to the new listener.
        if (this.listener != null)
        {
            this.listener.setListener(listener);
        }
        else
        {
            this.listener = new MsgClickHandler(listener);
        }
    }

    public void setShowListener(ChatMsgCallback showListener)
    {
        this.showListener = showListener;
    }

    @Override
    public BaseData getItemByLocalId(Object localId)
    {
        if (getCount() <= 0)
        {
            return null;
        }

        if (localId == null)
        {
            return null;
        }

        // Linear scan that returns the first message whose localId equals the argument.
        for (BaseData data : dataList)
        {
            if (localId.equals(data.localId))
            {
                return data;
            }
        }

        return null;
    }

    public BaseData getItemBySeq(long seq)
    {
        if (getCount() <= 0)
        {
            return null;
        }

        for (BaseData data : dataList)
        {
            // Linear scan that returns the first message with an equal seq; null if none.
            if (data.seq == seq)
            {
                return data;
            }
        }

        return null;
    }

    private void setItemDateLineVisible(BaseMsgHolder holder, BaseData item, BaseData prevItem)
    {
        if (prevItem != null && !DateTimeUtils2.isSameDay(prevItem.timestamp, item.timestamp))
        {
            holder.dateLineText.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dateLineText.setVisibility(View.GONE);
        }
    }

    public String getSearchKeyWord()
    {
        return searchKeyWord;
    }

    public void setSearchKeyWord(String searchKeyWord)
    {
        this.searchKeyWord = searchKeyWord;
    }

    public ChatUIConfig getUiConfig()
    {
        return uiConfig;
    }

    public void setUiConfig(ChatUIConfig uiConfig)
    {
        this.uiConfig = uiConfig;
    }
}
