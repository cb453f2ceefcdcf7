/*
 * Lists discussion boards, keeping BBSBoardMsg entries in its own list rather than in
 * ArrayAdapter's internal storage. The ArrayAdapter methods add, insert, remove, getItem,
 * getPosition, clear and addAll(Collection) are overridden to route to the typed methods, so
 * either API works on the same list. Most mutators call notifyDataSetChanged themselves. addAll
 * and setMessages sort the list, while add, insert and moveMessageToTop keep positions as given.
 * getView binds one row per board with name, avatar, latest title, time, unread badge and a
 * category tag.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Raw ArrayAdapter type, so the overrides cast their arguments and throw ClassCastException for
 * anything other than BBSBoardMsg.
 */
public class BbsBoardListAdapter extends ArrayAdapter {

    private Context context;
    private List<BBSBoardMsg> messages;

    @Override
    public void add(Object object) {
        // A null argument is ignored by addMessage.
        addMessage((BBSBoardMsg) object);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public int getPosition(Object object) {
        // Returns -1 for null or for a message not in the list.
        return indexOfMessage((BBSBoardMsg) object);
    }

    @Override
    public void insert(Object object, int index) {
        insertMessage((BBSBoardMsg) object, index);
    }

    @Override
    public void remove(Object object) {
        removeMessage((BBSBoardMsg) object);
    }

    public BbsBoardListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never asks the
        // superclass for a view.
        super(context, 0);
        this.context = context;
        this.messages = new ArrayList<BBSBoardMsg>(0);
    }

    /**
     * Appends at the end without sorting, unlike addAll and setMessages.
     */
    public void addMessage(BBSBoardMsg message) {
        if (message == null) {
            return;
        }

        this.messages.add(message);
        notifyDataSetChanged();
    }

    public void insertMessage(BBSBoardMsg msg, int position) {
        if (msg == null) {
            return;
        }

        // Out-of-range positions are clamped, not rejected. With 4 messages, -5 becomes 0 and 12
        // becomes 4, which appends.
        if (position < 0) {
            position = 0;
        }
        if (position > messages.size()) {
            position = messages.size();
        }
        messages.add(position, msg);
        notifyDataSetChanged();
    }

    /**
     * 将会话移动到顶部
     */
    public void moveMessageToTop(BBSBoardMsg message) {
        if (message == null) {
            return;
        }
        // indexOf uses equals, so the first equal entry is removed and the given object is put at
        // index 0. The list then holds one copy. A message not already present is simply inserted
        // at the top, and the list is not re-sorted.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
        }

        messages.add(0, message);

        notifyDataSetChanged();
    }

    /**
     * Each item is checked with contains against the growing list, so items already present and
     * repeats within the incoming collection are both skipped. A null or empty collection only
     * logs a warning and does not notify.
     */
    @Override
    public void addAll(Collection collection) {
        if (collection != null && !collection.isEmpty()) {
            LogUtil.info("BBSBoardListAdapter", "addAll-> size is " + collection.size());
            for (Object item : collection) {
                if (!messages.contains(item)) {
                    messages.add((BBSBoardMsg) item);
                }
            }
            Collections.sort(messages);
            notifyDataSetChanged();
        } else {
            LogUtil.warn("BBSBoardListAdapter", "addAll->invalid param of collection null or empty");
        }
    }

    /**
     * Clears first, so a null argument leaves an empty list. Unlike addAll, no duplicate check is
     * done before sorting. Observers are notified in both cases.
     */
    public void setMessages(Collection<? extends BBSBoardMsg> messageList) {
        messages.clear();
        if (messageList != null) {
            LogUtil.info("BBSBoardListAdapter", "setDataSet-> size is " + messageList.size());
            messages.addAll(messageList);
            Collections.sort(messages);
        } else {
            LogUtil.warn("BBSBoardListAdapter", "setDataSet->invalid param of collection null or empty");
        }
        notifyDataSetChanged();
    }

    public void removeMessage(BBSBoardMsg message) {
        if (message == null) {
            return;
        }

        // Notifies only when an entry equal to the message was actually removed.
        boolean success = this.messages.remove(message);
        if (success) {
            notifyDataSetChanged();
        }
    }

    /**
     * Clears this adapter's own list, which is what getCount and getView read.
     */
    @Override public void clear() {
        LogUtil.info("BBSBoardListAdapter", "clear");
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public BBSBoardMsg getMessage(int position) {
        // Logs a warning and returns null for positions outside 0..getCount()-1.
        if (position < 0 || position >= getCount()) {
            LogUtil.warn("BBSBoardListAdapter", "getItem->Invalid position: %d", position);
            return null;
        }

        return messages.get(position);
    }

    public int indexOfMessage(BBSBoardMsg message) {
        if (message == null) {
            return -1;
        } else {
            return this.messages.indexOf(message);
        }
    }

    /**
     * 当前显示的数据集中最后一条消息
     */
    public BBSBoardMsg getLastMessage() {
        // Last entry in the current order, or null when the list is empty.
        int count = getCount();
        return count > 0 ? messages.get(count - 1) : null;
    }

    public BBSBoardMsg findMessageById(int bbsId) {
        // Non-positive ids return null without scanning.
        if (bbsId <= 0) {
            return null;
        }

        BBSBoardMsg messageBaseBbs = null;

        // Returns the first message whose boardId matches.
        for (BBSBoardMsg msg : messages) {
            if (bbsId == msg.boardId) {
                messageBaseBbs = msg;
                break;
            }
        }

        return messageBaseBbs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BbsBoardViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent and attachToRoot false.
            convertView = LayoutInflater.from(context).inflate(R.layout.app_bbs_board_item, null, false);
            holder = new BbsBoardViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.bbs_board_item_title_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.bbs_board_item_content_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            holder.newNumText = (TextView) convertView.findViewById(R.id.bbs_board_item_newnum_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.bbs_board_item_time_tv);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (BbsBoardViewHolder) convertView.getTag();
        }

        BBSBoardMsg bbs = getMessage(position);
        holder.titleText.setText(bbs.boardName);

        AvatarUtil.loadAvatarFromUrl(holder.icon, null, bbs.avatar);
        holder.contentText.setText(bbs.bbsTitle);
        holder.timeText.setText(TimeUtil.formatMsgTime(context, bbs.bbsCreateTime));
        // The unread badge is drawn by the shared chat-message helper from the board's
        // unreadCount.
        ChatMsgItemFactory.setUnreadBadge(holder.newNumText, bbs.unreadCount, true);
        // Visibility is reset on every bind because a recycled row may have hidden this tag.
        holder.typeText.setVisibility(View.VISIBLE);
        // Only the categories "bbs" and "task" get a colored tag. Any other value, including null,
        // hides it.
        if ("bbs".equals(bbs.category)) {
            holder.typeText.setText(R.string.uc_bbs_type_bbs);
            holder.typeText.setBackgroundResource(R.drawable.addressbook_blue_corner_bg);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.soft_blue));
        } else if ("task".equals(bbs.category)) {
            holder.typeText.setText(R.string.uc_bbs_type_task);
            holder.typeText.setBackgroundResource(R.drawable.addressbook_mango_corner_bg);
            holder.typeText.setTextColor(context.getResources().getColor(R.color.mango));
        } else {
            holder.typeText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Row views cached in the inflated view's tag.
     */
    private class BbsBoardViewHolder {
        public ImageView icon;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public TextView newNumText;
        public TextView typeText;
    }
}
