/*
 * Backs a chat list of app messages: every change goes into a master list, and applyFilter derives
 * the visible list from it under the current FilterType, then redraws. In the default mode the
 * visible list is the master list itself; any other mode builds a new list of only the matching
 * messages. getView picks a row type per message and binds OA rows through OaMessageViewHelper and
 * other rows through a reusable ChatItemHolder. It also records which holder is showing each
 * message id so findHolder can reach it. filterCounts tallies messages hidden by the filter, and
 * oaExtras caches one JSON record per OA message whose status is 11 or more.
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
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.appcenter.StringCallback;
import com.sellelor.uc.activity.chat.ChatItemListener;
import com.sellelor.uc.activity.contact.AppLogoTask;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.MessageHolderFinder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.OaActionHelper;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMsgListAdapter extends ArrayAdapter implements MessageHolderFinder
{
    /**
     * Row type ids returned by getItemViewType; Self or Other depends on whether the sender is the
     * current user.
     */
    public final int viewTypeTextSelf = 1;
    public final int viewTypeTextOther = 2;
    public final int viewTypeImageSelf = 3;
    public final int viewTypeImageOther = 4;
    public final int viewTypeFileSelf = 5;
    public final int viewTypeFileOther = 6;
    public final int viewTypeOa = 7;

    /**
     * Visible-message modes; each value is also an index into filterCounts, where index 0
     * (DEFAULT) holds the total hidden.
     */
    public enum FilterType
    {
        DEFAULT(0), PROCESSED(1), UNPROCESS(2), OTHER(3);
        private final int value;

        private FilterType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Maps a stored int back to a constant; any value outside 0 to 3 gives null.
         */
        public static FilterType fromValue(int value)
        {
            switch (value)
            {
                case 0:
                    return DEFAULT;
                case 1:
                    return PROCESSED;
                case 2:
                    return UNPROCESS;
                case 3:
                    return OTHER;
                default:
                    return null;
            }
        }
    }

    private final String logTag = AppMsgListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Master list; every add, insert and remove goes here first.
     */
    private List<Message> allMessages;
    /**
     * What the list view shows. Under DEFAULT it is the same object as allMessages; otherwise it
     * is a fresh list rebuilt by applyFilter, so positions differ between the two.
     */
    private List<Message> filteredMessages;
    /**
     * Message id to the holder currently bound to it; getView keeps at most one entry per holder.
     */
    private LongSparseArray<ChatMsgItemFactory.ChatItemHolder> viewHolders = new LongSparseArray<ChatMsgItemFactory.ChatItemHolder>();
    /**
     * Message id to a JSON record holding app_id and seq, filled by cacheOaExtras.
     */
    private LongSparseArray<JSONObject> oaExtras = new LongSparseArray<JSONObject>();
    private ChatItemListener msgListener;
    private StringCallback appCenterHelper;
    private OaActionHelper.ActionListener oaActionHelper;
    private int currentUserId;

    //消息过滤类型，默认是全部显示
    private FilterType filterType = FilterType.DEFAULT;

    //用来记录状态改变中被隐藏掉的条数
    private int[] filterCounts = new int[4];

    /**
     * The row at this position hides its time line; -1 matches no row.
     */
    private int headerPosition = -1;

    public AppMsgListAdapter(Context context, StringCallback appCenterHelper, OaActionHelper.ActionListener oaActionHelper)
    {
        super(context, 0);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUserId = MyApplication.getInstance().getAppUserId();
        this.appCenterHelper = appCenterHelper;
        this.oaActionHelper = oaActionHelper;
    }

    /**
     * Reads the visible list, so under a filter this is the first matching message; null when
     * nothing is shown.
     */
    public Message getFirstMessage()
    {
        int size = 0;
        if (filteredMessages != null)
        {
            size = filteredMessages.size();
        }
        return size > 0 ? filteredMessages.get(0) : null;
    }

    /**
     * Must be greater than the largest row type, 7, since Android expects row types in the range 0
     * to count minus one.
     */
    private static int viewTypeCount = 8;

    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        Message msg = getMessageAt(position);
        boolean isSelfSend = msg.from.userID == currentUserId;

        // Only API-app messages get a type, and OA only when someone else sent it. Anything else
        // returns -1, which Android's list treats as a type whose views are not recycled.
        if (msg.appId == AppId.AppAPI.getValue())
        {
            if (msg.protocolId == APIMessageId.Text.getValue())
            {
                return isSelfSend ? viewTypeTextSelf : viewTypeTextOther;
            }
            else if (msg.protocolId == APIMessageId.Image.getValue())
            {
                return isSelfSend ? viewTypeImageSelf : viewTypeImageOther;
            }
            else if (msg.protocolId == APIMessageId.File.getValue())
            {
                return isSelfSend ? viewTypeFileSelf : viewTypeFileOther;
            }
            else if (!isSelfSend && msg.protocolId == APIMessageId.OA.getValue())
            {
                return viewTypeOa;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Message msg = getMessageAt(position);

        boolean isSelfSend = msg.from.userID == currentUserId;
        final int viewType = getItemViewType(position);

        //特殊处理：OA消息
        if (viewType == viewTypeOa)
        {
            // OA rows reuse any non-null convertView, relying on the list to hand back a view of
            // the same row type.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.app_complexmsg_view, null);
            }
            // The previous visible message is passed for time grouping; at position 0
            // getMessageAt(-1) returns null.
            OaMessageViewHelper.bindView(convertView, context, inflater, msg, getMessageAt(position - 1), appCenterHelper, oaActionHelper, msgListener, headerPosition == position);

            return convertView;
        }

        ChatMsgItemFactory.ChatItemHolder viewHolder;
        View itemView;

        // A recycled view is reused only if its stored type tag matches; otherwise a new holder
        // and view are built for this message.
        if (convertView != null && Integer.valueOf(viewType).equals(convertView.getTag(R.id.msg_view_type)))
        {
            viewHolder = (ChatMsgItemFactory.ChatItemHolder) convertView.getTag();
            itemView = convertView;
        }
        else
        {
            viewHolder = ChatMsgItemFactory.createItemHolder(msg);
            if (viewHolder == null)
            {
                LogUtil.e(logTag, "getView->no view holder for msg: %s", msg);
                // An empty placeholder view lets the list go on when the factory has no holder for
                // this message.
                return new View(context);
            }
            itemView = viewHolder.createView(inflater, msg, isSelfSend);
            itemView.setTag(R.id.msg_view_type, Integer.valueOf(viewType));
        }
        viewHolder.bindListeners(msg, msgListener);
        viewHolder.bindData(context, msg, isSelfSend);
        if (viewHolder.timeLine != null)
        {
            // The header row hides its time line; other rows compare with the previous visible
            // message.
            if (position == headerPosition)
            {
                viewHolder.timeLine.setVisibility(View.GONE);
            }
            else
            {
                updateTimeVisibility(viewHolder, msg, getMessageAt(position - 1));
            }
        }
        // Keyed by message id so findHolder can reach the holder last bound to that message.
        int oldIndex = viewHolders.indexOfValue(viewHolder);
        // A reused holder still keyed under its previous message is unlinked first, so findHolder
        // never returns a holder that now shows another message.
        if (oldIndex >= 0)
        {
            viewHolders.removeAt(oldIndex);
        }
        viewHolders.put(msg.id, viewHolder);
        LogUtil.info(logTag, "getView->position = %d, msg.id = %d", position, msg.id);
        return itemView;
    }

    /**
     * Shows the time line unless the previous message falls in the same time section as this one;
     * a null previous message, as at the top, always shows it.
     */
    public void updateTimeVisibility(ChatMsgItemFactory.ChatItemHolder viewHolder, Message currentMsg, Message lastMsg)
    {
        if (lastMsg != null && TimeUtil.isSameTimeSection(lastMsg.timestamp, currentMsg.timestamp))
        {
            viewHolder.timeLine.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.timeLine.setVisibility(View.VISIBLE);
        }
    }

    public void setItemListener(ChatItemListener msgListener)
    {
        this.msgListener = msgListener;
    }

    /**
     * Returns the live master list, not a copy, so changes made by a caller skip applyFilter.
     */
    public List<Message> getMessageList()
    {
        return allMessages;
    }

    /**
     * Linear scan returning the first message with this seq; seq 0 never matches, so such messages
     * can only be found by id.
     */
    public Message getMessageBySeq(long msgSeq)
    {
        //msgSeq为0时不做匹配
        if (msgSeq == 0)
        {
            return null;
        }

        if (allMessages != null)
        {
            for (Message m : allMessages)
            {
                if (m.seq == msgSeq)
                {
                    return m;
                }
            }
        }

        return null;
    }

    public Message getMessageById(long id)
    {
        if (allMessages != null)
        {
            for (Message m : allMessages)
            {
                if (m.id == id)
                {
                    return m;
                }
            }
        }

        return null;
    }

    /**
     * Out-of-range or negative positions yield null instead of throwing, which getView relies on
     * for position - 1 at the top.
     */
    public Message getMessageAt(int position)
    {
        if (filteredMessages != null && filteredMessages.size() > position && position >= 0)
        {
            return filteredMessages.get(position);
        }
        return null;
    }

    /**
     * Indexes the unfiltered list, whose positions differ from the visible ones under a filter.
     */
    public Message getAllMessageAt(int position)
    {
        if (allMessages != null && allMessages.size() > position && position >= 0)
        {
            return allMessages.get(position);
        }
        else
        {
            return null;
        }
    }

    /**
     * Replaces an existing copy of the message in place or appends it at the end, then refilters.
     * An existing copy is looked up with getPosition, then by seq, then by id; with seq 42 already
     * at index 3, the new message takes index 3.
     */
    public void addMessage(Message msg)
    {
        if (msg == null)
        {
            return;
        }

        int pos;

        if (allMessages == null)
        {
            allMessages = new ArrayList<>();
        }

        pos = getPosition(msg);
        if (pos < 0)
        {
            //其次根据msgSeq判断是否存在该消息，若存在则设置索引位置为msgSeq对应的索引，否则设置为-1
            Message duplicateMsg = getMessageBySeq(msg.seq);
            if (duplicateMsg == null)
            {
                //按msgSeq找不到时，根据id来判断是否有该消息
                duplicateMsg = getMessageById(msg.id);
            }

            // indexOf(null) gives -1 when neither lookup found a match, so the message is
            // appended.
            pos = allMessages.indexOf(duplicateMsg);
        }

        //切换到全部消息模式
        resetFilterForNewMessage(msg);

        // Appending does not sort; addAll is the only method here that sorts the whole master
        // list.
        if (pos < 0)
        {
            pos = allMessages.size();
            allMessages.add(pos, msg);
        }
        else
        {
            allMessages.remove(pos);
            allMessages.add(pos, msg);
        }

        applyFilter();
    }

    @Override
    public void add(Object object)
    {
        // Adapter entry points go to the master list instead of ArrayAdapter's own storage; the
        // object must be a Message.
        addMessage((Message) object);
    }

    @Override
    public void remove(Object object)
    {
        removeMessage((Message) object);
    }

    @Override
    public void addAll(Collection collection)
    {
        if (collection != null && collection.size() > 0)
        {
            LogUtil.info(logTag, "addAll->size = %d", collection.size());
            if (allMessages == null)
            {
                allMessages = new ArrayList<>(collection.size() + 10);
            }
            // Drops master entries sharing a seq with incoming ones, so reloaded messages replace
            // rather than double; seq 0 messages never match and are kept.
            removeDuplicates(collection);
            allMessages.addAll(collection);
            // Checks the sender of the master list's first element, taken before sorting. If that
            // app id is not yet known, the logo task runs on the shared pool, and its callback
            // stores the AppInfo and redraws.
            if (!AppInfoManager.getInstance().isValidAppId(OaMessageViewHelper.getSenderId(allMessages.get(0))))
            {
                new AppLogoTask(null, OaMessageViewHelper.getSenderId(allMessages.get(0)), new FinishCallback()
                {
                    @Override
                    public void onFinish(Object result)
                    {
                        saveAppInfo((AppInfo) result);
                    }

                    public void saveAppInfo(final AppInfo appInfo)
                    {
                        AppInfoManager.getInstance().updateAppInfo(appInfo.appId, appInfo);
                        notifyDataSetChanged();
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
            // Sorting relies on Message's natural order.
            Collections.sort(allMessages);
            applyFilter();
            // OA extras are cached from the incoming collection only.
            cacheOaExtras(collection);
        }
    }

    @Override
    public int getCount()
    {
        // Counts visible messages only; zero before any messages are added.
        return filteredMessages != null ? filteredMessages.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return getMessageAt(position);
    }

    @Override
    public void clear()
    {
        super.clear();
    }

    /**
     * Inserts a sorted batch into the master list at a clamped index and refilters. The bound is
     * getCount(), the visible count: with 30 visible, insertAt 50 becomes 30 and -5 becomes 0.
     * msgList must be a List, since it is sorted in place.
     */
    public void insertMessages(final Collection<Message> msgList, final int insertAt)
    {
        if (allMessages == null)
        {
            allMessages = new ArrayList<Message>(0);
        }

        if (msgList != null && msgList.size() > 0)
        {
            removeDuplicates(msgList);
            Collections.sort((List<Message>) msgList);
            int index = Math.max(0, Math.min(insertAt, getCount()));
            allMessages.addAll(index, msgList);
            applyFilter();
            LogUtil.info(logTag, "insert msg at index = %d", index);
        }
        else
        {
            LogUtil.d(logTag, "insert->param of msgList is null");
        }
    }

    /**
     * Both lists must already exist. Under DEFAULT they are one list, so the first remove already
     * updates the visible one. The holder mapping is dropped and the view redraws without
     * refiltering.
     */
    public void removeMessage(Message msg)
    {
        allMessages.remove(msg);
        filteredMessages.remove(msg);
        viewHolders.remove(msg.id);
        LogUtil.info(logTag, "remove->");
        notifyDataSetChanged();
    }

    /**
     * Returns null when the id was never bound or its holder has since been bound to another
     * message.
     */
    @Override
    public ChatMsgItemFactory.ChatItemHolder findHolder(long msgID)
    {
        return viewHolders.get(msgID);
    }

    /**
     * Matches by id only among messages the current user sent.
     */
    public Message getMessageByMsgId(int msgId, int appId)
    {
        if (allMessages != null)
        {
            for (Message msg : allMessages)
            {
                if (msg.id == msgId && currentUserId == msg.from.userID)
                {
                    return msg;
                }
            }
        }

        return null;
    }

    public boolean containsMessage(Message msg)
    {
        if (allMessages != null)
        {
            return allMessages.contains(msg);
        }

        return false;
    }

    private void cacheOaExtras(Collection<? extends Message> addMessages)
    {
        for (Message msg : addMessages)
        {
            // Records only OA messages with status 11 or above; an id already present keeps its
            // first record.
            if (msg.appId == AppId.AppAPI.getValue() && msg.protocolId == APIMessageId.OA.getValue())
            {
                APIOAContent content = (APIOAContent) msg.content;
                if (content != null && content.status >= 11)
                {
                    long msgId = msg.id;
                    if (oaExtras.indexOfKey(msgId) < 0)
                    {
                        JSONObject extra = new JSONObject();
                        try
                        {
                            // app_id is the other party: the recipient for self-sent messages,
                            // otherwise the sender.
                            if (msg.from.userID == currentUserId)
                            {
                                extra.put("app_id", msg.to.userID);
                            }
                            else
                            {
                                extra.put("app_id", msg.from.userID);
                            }
                            extra.put("seq", msg.seq);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        oaExtras.put(msgId, extra);
                    }
                }
            }
        }
    }

    /**
     * LongSparseArray keeps its keys sorted, so the array comes out in ascending message id order.
     */
    public JSONArray getOaExtrasArray()
    {
        JSONArray array = new JSONArray();
        for (int i = 0; i < oaExtras.size(); i++)
        {
            array.put(oaExtras.valueAt(i));
        }
        return array;
    }

    public void removeOaExtra(long msgId)
    {
        oaExtras.remove(msgId);
    }

    /**
     * Matches by seq only; for each incoming seq the first master message with it is removed.
     */
    private void removeDuplicates(final Collection<? extends Message> msgList)
    {
        for (Message msg : msgList)
        {
            if (msg == null)
            {
                continue;
            }

            Message duplicateMsg = getMessageBySeq(msg.seq);
            int index = allMessages.indexOf(duplicateMsg);
            if (index >= 0)
            {
                allMessages.remove(duplicateMsg);
            }
        }
    }

    /**
     * No-op when unchanged. With no messages loaded, the visible list is not rebuilt until the
     * next add.
     */
    public void setFilterType(FilterType filterType)
    {
        if (this.filterType.equals(filterType))
        {
            return;
        }
        this.filterType = filterType;
        if (allMessages != null && allMessages.size() > 0)
        {
            applyFilter();
        }
    }

    public FilterType getFilterType()
    {
        return filterType;
    }

    /**
     * Rebuilds the visible list, settles filterCounts, then redraws. DEFAULT clears every count.
     * Another mode subtracts its own hidden count from the total and zeros it, since those
     * messages are now shown: counts {5, 2, 3, 0} switched to PROCESSED become {3, 0, 3, 0}.
     */
    private void applyFilter()
    {
        //默认，全部显示
        if (filterType.equals(FilterType.DEFAULT))
        {
            filteredMessages = allMessages;
            for (int i = FilterType.DEFAULT.value; i <= FilterType.OTHER.value; i++)
            {
                filterCounts[i] = 0;
            }
        }

        //过滤，显示对应的消息
        else
        {
            // allMessages must be non-null in this branch.
            filteredMessages = new ArrayList<>();
            for (Message msg : allMessages)
            {
                if (matchesFilter(msg, filterType))
                {
                    filteredMessages.add(msg);
                }
            }

            int index = filterType.value;
            filterCounts[FilterType.DEFAULT.value] -= filterCounts[index];
            filterCounts[index] = 0;
        }

        notifyDataSetChanged();
    }

    /**
     * Categorises by protocol and OA status: PROCESSED is status 1 to 10, UNPROCESS is 0 or 11 to
     * 20, and OTHER is any non-OA protocol. An OA status such as 25 matches only DEFAULT. The app
     * id is not checked here.
     */
    public boolean matchesFilter(Message msg, FilterType filterType)
    {
        switch (filterType)
        {
            case DEFAULT:
                return true;

            case PROCESSED:
                if (msg.protocolId == APIMessageId.OA.getValue())
                {
                    APIOAContent oaContent = (APIOAContent) msg.content;
                    if (1 <= oaContent.getStatus() && oaContent.getStatus() <= 10)
                    {
                        return true;
                    }
                }
                break;

            case UNPROCESS:
                if (msg.protocolId == APIMessageId.OA.getValue())
                {
                    APIOAContent oaContent = (APIOAContent) msg.content;
                    if (oaContent.getStatus() == 0 || (11 <= oaContent.getStatus() && oaContent.getStatus() <= 20))
                    {
                        return true;
                    }
                }
                break;

            case OTHER:
                if (msg.protocolId != APIMessageId.OA.getValue())
                {
                    return true;
                }
                break;
        }

        return false;
    }

    public boolean hasMatchingMessage(final List<Message> msgList)
    {
        if (msgList != null && msgList.size() > 0)
        {
            for (Message msg : msgList)
            {
                if (matchesFilter(msg, filterType))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the messages in the list that the current filter would show.
     */
    public int countMatching(final List<Message> msgList)
    {
        int N = 0;
        if (msgList != null && msgList.size() > 0)
        {
            for (Message msg : msgList)
            {
                if (matchesFilter(msg, filterType))
                {
                    N++;
                }
            }
        }
        return N;
    }

    /**
     * Returns true when the current filter hides the message, adding it to the total and to the
     * first category it matches. Under PROCESSED, an OA message with status 15 raises index 0 and
     * index 2, and one with status 25 raises only index 0.
     */
    public boolean countFilteredMessage(final Message msg)
    {
        if (!matchesFilter(msg, filterType))
        {
            filterCounts[FilterType.DEFAULT.value]++;
            if (matchesFilter(msg, FilterType.PROCESSED))
            {
                filterCounts[FilterType.PROCESSED.value]++;
            }
            else if (matchesFilter(msg, FilterType.UNPROCESS))
            {
                filterCounts[FilterType.UNPROCESS.value]++;
            }
            else if (matchesFilter(msg, FilterType.OTHER))
            {
                filterCounts[FilterType.OTHER.value]++;
            }
            return true;
        }
        return false;
    }

    /**
     * Both bounds are inclusive and refer to visible positions; a message not shown gets -1 and
     * falls outside any range starting at 0.
     */
    public boolean isPositionInRange(final int start, final int end, final Message msg)
    {
        int Npos = filteredMessages != null ? filteredMessages.indexOf(msg) : -1;
        return (Npos >= start) && (Npos <= end);
    }

    /**
     * A new message with seq 0 forces the unfiltered view, so it is shown.
     */
    private void resetFilterForNewMessage(final Message newMsg)
    {
        //msgSeq为0的新消息切换到全部消息模式
        if (newMsg.seq == 0)
        {
            setFilterType(FilterType.DEFAULT);
        }
    }

    /**
     * Returns the internal array itself, so writes by a caller change the adapter's counts.
     */
    public int[] getFilterCounts()
    {
        return filterCounts;
    }

}
