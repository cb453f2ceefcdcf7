package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.activity.search.SessionSearchHolder;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表适配器: the rows of the conversation list. A row shows what a session search row shows
 * (avatar, title, last message, time; see SessionSearchHolder) and the session's unread count.
 */
public class SessionListAdapter extends BaseAdapter {

    /**
     * Views of one session row. userId holds the row's chat session id, so a late avatar or title
     * load only writes into a row still bound to its session.
     */
    public static class ViewHolder {
        public long userId;
        public ImageView avatar;
        public ImageView userStateIcon;
        public TextView newNumText;
        public TextView contentText;
        public TextView timeText;
        public TextView titleText;
        public View avatarArea;
        public View groupAvatarArea;
        public ImageView groupOwnerAvatar;
        public ImageView groupFirstMemberAvatar;
        public View confMsgLogoArea;
        public ImageView confAvatar;
        public ImageView confPhoneAvatar;
        public TextView confStartDateText;
        public ImageView extraAvatar;
    }

    static final int MAX_SHOWN_UNREAD = 99;

    private final Context context;
    private List<SessionInfo> sessions = new ArrayList<SessionInfo>();

    public SessionListAdapter(Context context) {
        this.context = context;
    }

    /** Shows the sessions in their list order (pinned, drafts and latest first). */
    public void setSessions(List<SessionInfo> list) {
        List<SessionInfo> sorted = list == null ? new ArrayList<SessionInfo>() : new ArrayList<SessionInfo>(list);
        Collections.sort(sorted);
        sessions = sorted;
        notifyDataSetChanged();
    }

    public List<SessionInfo> getSessions() {
        return sessions;
    }

    /** Position of the first session with unread messages, -1 when none has any. */
    public int findFirstUnread() {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).newMsgNum > 0) {
                return i;
            }
        }
        return -1;
    }

    /** The unread badge text: the count, at most "99+"; null hides the badge. */
    static String unreadText(SessionInfo info) {
        if (info == null || info.newMsgNum <= 0) {
            return null;
        }
        return info.newMsgNum > MAX_SHOWN_UNREAD ? MAX_SHOWN_UNREAD + "+" : String.valueOf(info.newMsgNum);
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < sessions.size() ? sessions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionSearchHolder holder;
        if (convertView != null && convertView.getTag() instanceof SessionSearchHolder) {
            holder = (SessionSearchHolder) convertView.getTag();
        } else {
            holder = new SessionSearchHolder(false);
            convertView = holder.createView(context);
        }
        SessionInfo info = sessions.get(position);
        holder.bindData(context, info);
        if (holder.newNumText != null) {
            String unread = unreadText(info);
            holder.newNumText.setText(unread);
            holder.newNumText.setVisibility(unread == null ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }
}
