/*
 * Backs the session list. It keeps its own sorted list of SessionInfo rows in dataList, and each
 * add, replace, set, remove or clear re-sorts where needed and calls notifyDataSetChanged itself.
 * getView reuses one SessionMsgItem holder per row, and setItemContent picks one of three avatar
 * areas by session type. Avatar and title loading goes through addLoadTask: while canShowImage is
 * true rows load at once, otherwise they get a placeholder and wait in loadingContainer, by
 * position, until startSessionLoad is called with the visible range.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceInfoTask;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.activity.msgmgr.SessionLoadListener;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: SessionMsgAdapter
 * @Description: 会话列表Adapter
 */
public class SessionMsgAdapter extends ArrayAdapter<SessionInfo> {
    private static final String TAG = SessionMsgAdapter.class.getSimpleName();
    private Context context;
    /**
     * Sorted list the adapter actually shows; getCount, getItem and getView read only this list.
     */
    private List<SessionInfo> dataList;
    /**
     * One bit per row position, set once loadSession has run for that position; addLoadTask reads
     * it while canShowImage is false. Bits follow positions, not sessions, so re-sorting does not
     * move them.
     */
    private BitSet mLoadedStatus = new BitSet();
    /**
     * Rows waiting for a load while images are off, keyed by row position, with at most one entry
     * per position. addLoadTask and startSessionLoad both lock on this object before touching it.
     */
    private SparseArray<LoadingSession> loadingContainer = new SparseArray<LoadingSession>();
    /**
     * When true, addLoadTask loads avatars straight away; when false it defers new rows to
     * startSessionLoad.
     */
    private boolean canShowImage = true;

    public SessionMsgAdapter(Context context, int textViewResourceID, ListView listview) {
        super(context, textViewResourceID);
        this.context = context;
        this.dataList = new ArrayList<SessionInfo>();
        // The adapter refreshes by calling notifyDataSetChanged explicitly after each change to
        // dataList.
        setNotifyOnChange(false);
    }

    /**
     * A queued load request: the row position, the session to show and the holder of the view
     * bound at that position.
     */
    public static class LoadingSession {

        public int position;

        public SessionInfo sInfo;

        public SessionMsgItem sItem;

        private LoadingSession(int position, SessionInfo sInfo, SessionMsgItem sItem) {
            this.position = position;
            this.sInfo = sInfo;
            this.sItem = sItem;
        }

        /**
         * Equality and hash use only position, so two requests for the same row compare equal
         * whatever session or holder they carry.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + position;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            LoadingSession other = (LoadingSession) obj;
            if (position != other.position) return false;
            return true;
        }
    }

    @Override
    public int getPosition(SessionInfo item) {
        // Linear search using SessionInfo.equals; returns -1 when the session is absent.
        if (dataList != null) { return dataList.indexOf(item); }
        return -1;
    }

    /**
     * Replaces an equal session in place or appends a new one, then re-sorts by SessionInfo's
     * natural order, so the item's position can change. A null argument is ignored and causes no
     * refresh.
     */
    public void addOrReplace(SessionInfo sInfo) {
        if (sInfo != null) {
            int index = getPosition(sInfo);
            if (index >= 0) {
                dataList.set(index, sInfo);
            } else {
                dataList.add(sInfo);
            }
            Collections.sort(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(Collection<? extends SessionInfo> collection) {
        // Appends without checking for items already present, so a session passed twice shows
        // twice. A null or empty collection only logs a warning and leaves both the list and the
        // view untouched.
        if (collection != null && collection.size() > 0) {
            dataList.addAll(collection);
            Collections.sort(dataList);
            notifyDataSetChanged();
            LogUtil.i(TAG, "addAll->size = %d", collection.size());
        } else {
            LogUtil.w(TAG, "addAll->invalid param collection null or empty");
        }
    }

    /**
     * <p>
     * Title: [设置数据集]
     * </p>
     * <p>
     * Description:设置数据集
     * </p>
     *
     * @param collection
     */
    public void setDataSet(Collection<? extends SessionInfo> collection) {
        // Null keeps the current rows; an empty collection is accepted and clears the list,
        // followed by a refresh.
        if (collection == null) {
            LogUtil.w(TAG, "setDataSet->invalid param collection null");
        } else {
            dataList.clear();
            dataList.addAll(collection);
            Collections.sort(dataList);
            notifyDataSetChanged();
            LogUtil.i(TAG, "setDataSet->size = %d", collection.size());
        }
    }

    @Override
    public void clear() {
        dataList.clear();
        LogUtil.i(TAG, "clear->  datalist");
        // Notifies even when the list was already empty.
        notifyDataSetChanged();
    }

    @Override
    public SessionInfo getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < getCount()) {
            return dataList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear scan on getChatSessionId that returns the first match or null. For example, with rows
     * whose ids are 3, 8 and 8, a lookup of 8 returns the second row.
     */
    public SessionInfo getItem(long chatSessionID) {
        if (getCount() > 0) {
            Iterator<SessionInfo> iterator = dataList.iterator();
            SessionInfo si = null;
            while (iterator.hasNext()) {
                si = iterator.next();
                if (si.getChatSessionId() == chatSessionID) {
                    return si;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public SessionInfo getLastItem() {
        int size = getCount();
        // Last row in sorted order, or null when the list is empty.
        if (size > 0) {
            return dataList.get(size - 1);
        } else {
            return null;
        }
    }

    @Override
    public void remove(SessionInfo object) {
        if (dataList != null) {
            // Refreshes only when an equal session was actually removed.
            if (dataList.remove(object)) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionMsgItem sessionItem;
        // A row is inflated only when no recycled view is offered. Its sub-views are looked up
        // once and kept in the holder stored as the view's tag, so recycled rows skip
        // findViewById.
        if (null == convertView) {
            LogUtil.d(TAG, "getView-> create new SessionMsgItem object");
            sessionItem = new SessionMsgItem();
            convertView = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.msg_session_item, parent, false);
            sessionItem.avatarIV = ((ImageView) convertView.findViewById(R.id.common_portrait_iv));
            sessionItem.userStateIV = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
            sessionItem.meetingIV = (ImageView) convertView.findViewById(R.id.session_item_meeting_iv);
            sessionItem.newNumTV = ((TextView) convertView.findViewById(R.id.session_item_newnum_tv));
            sessionItem.contentTV = ((EmojiTextView) convertView.findViewById(R.id.session_item_content_tv));
            sessionItem.timeTV = ((TextView) convertView.findViewById(R.id.session_item_time_tv));
            sessionItem.titleTV = ((TextView) convertView.findViewById(R.id.session_item_title_tv));
            sessionItem.groupAvatarArea = convertView
                    .findViewById(R.id.common_group_avatar);
            sessionItem.groupOwnerIV = (ImageView) convertView
                    .findViewById(R.id.group_owner_avatar);
            sessionItem.groupFirstMemIV = (ImageView) convertView
                    .findViewById(R.id.group_first_member_avatar);
            sessionItem.userAvatarArea = convertView
                    .findViewById(R.id.common_avatar_area);
            sessionItem.confMsgLogoArea = convertView
                    .findViewById(R.id.conf_msg_logo_area);
            sessionItem.confAvatarIV = (ImageView) convertView.findViewById(R.id.conf_avatar_iv);
            sessionItem.confPhoneIV = (ImageView) convertView.findViewById(R.id.conf_avatar_phone_iv);
            sessionItem.confStartDateTV = (TextView) convertView.findViewById(R.id.conf_start_date_tv);
            // The typeface is read from assets for each newly created row, not for recycled ones.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica Condensed Bold.ttf");
            sessionItem.confStartDateTV.setTypeface(typeFace);
            convertView.setTag(sessionItem);
        } else {
            // A recycled view already carries its holder, so only the content below is rebound.
            sessionItem = (SessionMsgItem) convertView.getTag();
        }
        setItemContent(sessionItem, position);
        return convertView;

    }

    /**
     * Binds one row: time, unread count and last message first, then one avatar area chosen by
     * session type. Normal, group, cloud-file and meeting sessions go through addLoadTask; the
     * other types get a fixed drawable at once.
     */
    private void setItemContent(SessionMsgItem sItem, int position) {
        SessionInfo sInfo = getItem(position);
        sItem.chatSessionID = sInfo.getChatSessionId();
        // The load listeners redraw the row through the session list's holder fields.
        sItem.userId = sItem.chatSessionID;
        sItem.titleText = sItem.titleTV;
        sItem.timeTV.setText(DateUtil.formatMsgTime(context, sInfo.lastUpdateTime));
        MsgHolder.setContentForNewNumTV(sItem.newNumTV, sInfo.newMsgNum, sInfo.isShowNum());
        SpannableString contentDesc = new SpannableString(sInfo.getLastMsgDescWithSender());
        sItem.contentTV.setText(contentDesc);
        // setFlags(0) clears every paint flag a recycled row may still carry, anti-aliasing
        // included, which the next line turns back on. Swapping the two lines would leave the
        // title without anti-aliasing.
        sItem.titleTV.getPaint().setFlags(0);
        sItem.titleTV.getPaint().setAntiAlias(true);
        int convType = sInfo.getSessionType();
        // Each branch sets all three avatar areas so that exactly one is visible, because a
        // recycled row may come from a session of another type.
        if (convType == Constants.chatNormalType) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            addLoadTask(position, sItem, sInfo, convType);
            sItem.titleTV.setText(sInfo.sessionTitle);
        } else if (convType == Constants.chatGroupType) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            addLoadTask(position, sItem, sInfo, convType);
            sItem.titleTV.setText(sInfo.sessionTitle);
        } else if (convType == Constants.chatCloudFileType) {
            sItem.userAvatarArea.setVisibility(View.GONE);
            sItem.groupAvatarArea.setVisibility(View.VISIBLE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            addLoadTask(position, sItem, sInfo, convType);
            sItem.titleTV.setText(sInfo.sessionTitle);
        } else if (convType == Constants.notifyAppId) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.msg_system);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        } else if (convType == Constants.organizationAppId) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.msg_organize);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        } else if (convType == Constants.meetingAppId) {
            sItem.userAvatarArea.setVisibility(View.GONE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.VISIBLE);
            addLoadTask(position, sItem, sInfo, convType);
            sItem.titleTV.setText(sInfo.sessionTitle);
        } else if (convType == Constants.SESSION_TYPE_CONF_SHARE) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.msg_conference);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        } else if (convType == Constants.audioUnfamiliarType) {
            sItem.titleTV.setText(sInfo.getSessionTitle());
            sItem.avatarIV.setImageResource(R.drawable.msg_system);
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
        } else if (convType == Constants.SESSION_TYPE_APPLY) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.msg_apply);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        } else if (convType == Constants.groupRemindType) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.msg_alert);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        } else if (convType == Constants.roomAppId) {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.msg_conference);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        } else {
            sItem.userAvatarArea.setVisibility(View.VISIBLE);
            sItem.groupAvatarArea.setVisibility(View.GONE);
            sItem.confMsgLogoArea.setVisibility(View.GONE);
            sItem.avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
            sItem.userStateIV.setVisibility(View.GONE);
            sItem.titleTV.setText(sInfo.getSessionTitle());
        }

    }

    /**
     * Decides whether a row's avatar loads now or waits. With canShowImage true, or when this
     * position has already loaded once, loadSession runs directly. Otherwise a placeholder is
     * drawn and the request is queued for startSessionLoad.
     */
    private void addLoadTask(int position, SessionMsgItem sItem, SessionInfo sInfo, int conversationType) {
        if (canShowImage) {
            loadSession(sItem, sInfo);
            mLoadedStatus.set(position);
        } else {
            if (mLoadedStatus.get(position)) {
                loadSession(sItem, sInfo);
            } else {
                if (conversationType == Constants.chatNormalType) {
                    // The session id is stored as the view's tag when the placeholder is drawn, so
                    // rebinding the same session does not redraw it. Values are compared as
                    // strings, and an unset tag yields "null", which never matches a numeric id.
                    if (!String.valueOf(sInfo.getSessionId()).equals(String.valueOf(sItem.avatarIV.getTag()))) {
                        sItem.avatarIV.setImageResource(R.drawable.im_contacter_card_default_portrait);
                        sItem.avatarIV.setTag(sInfo.getSessionId());
                    }
                } else if (conversationType == Constants.chatGroupType) {
                    // Group placeholders use the keyed tag group_avatar_tag, separate from the
                    // plain tag that normal and apply sessions set on the same ImageView.
                    if (!String.valueOf(sInfo.getSessionId()).equals(String.valueOf(sItem.avatarIV.getTag(R.id.group_avatar_tag)))) {
                        sItem.avatarIV.setImageResource(R.drawable.group_project_default_icon);
                        sItem.avatarIV.setTag(R.id.group_avatar_tag, sInfo.getSessionId());
                    }
                } else if (conversationType == Constants.chatCloudFileType) {
                    // Cloud-file placeholders are drawn by AvatarUtil from the stored avatarUri
                    // and tracked by a keyed tag on groupOwnerIV.
                    if (!String.valueOf(sInfo.getSessionId()).equals(String.valueOf(sItem.groupOwnerIV.getTag(R.id.multichat_avatar_tag)))) {
                        AvatarUtil.setMultiChatAvatarFromString(sItem.groupOwnerIV, sItem.groupFirstMemIV, sInfo.avatarUri, sInfo.getSessionId());
                        sItem.groupOwnerIV.setTag(R.id.multichat_avatar_tag, sInfo.getSessionId());
                    }
                } else if (conversationType == Constants.meetingAppId) {
                    // Meeting placeholders are tracked by the plain tag of the logo area rather
                    // than an ImageView.
                    if (!String.valueOf(sInfo.getSessionId()).equals(String.valueOf(sItem.confMsgLogoArea.getTag()))) {
                        AvatarUtil.setDefaultConfMsgAvatar(sItem, sInfo);
                        sItem.confMsgLogoArea.setTag(sInfo.getSessionId());
                    }
                } else if (conversationType == Constants.SESSION_TYPE_APPLY) {
                    if (!String.valueOf(sInfo.getSessionId()).equals(String.valueOf(sItem.avatarIV.getTag()))) {
                        sItem.avatarIV.setImageResource(R.drawable.msg_apply);
                        sItem.avatarIV.setTag(sInfo.getSessionId());
                    }
                }
                synchronized (loadingContainer) {
                    // A new request is stored when the position has none or its holder changed. If
                    // the same holder is already queued, the existing entry is kept together with
                    // its earlier session.
                    if (loadingContainer.get(position) == null || loadingContainer.get(position).sItem != sItem) {
                        loadingContainer.put(position, new LoadingSession(position, sInfo, sItem));
                    }
                }
            }
        }

    }

    /**
     * <p>
     * Title: [start load session head]
     * </p>
     * <p>
     * Description: start load session head
     * </p>
     *
     * @param startIndex
     * @param lastIndex
     */
    public void startSessionLoad(int startIndex, int lastIndex) {
        // Runs queued loads whose position lies in the inclusive range startIndex to lastIndex and
        // marks them loaded, then empties the whole queue. Requests outside the range are dropped
        // and return only when their rows are bound again. Example: queued positions 2, 5 and 9
        // with range 3 to 8 load only row 5, and all three are removed.
        long startTime = System.currentTimeMillis();
        synchronized (loadingContainer) {
            for (int i = 0; i < loadingContainer.size(); i++) {
                LoadingSession item = loadingContainer.valueAt(i);
                if (item.position >= startIndex && item.position <= lastIndex) {
                    loadSession(item.sItem, item.sInfo);
                    mLoadedStatus.set(item.position);
                }
            }
            loadingContainer.clear();
        }
        LogUtil.d(TAG, "startSessionLoad->use time %d ms", System.currentTimeMillis() - startTime);
    }

    /**
     * Handles each session type the same way: when the title or avatarUri is empty, a start*Load
     * call fetches the data with a SessionLoadListener for the row; otherwise the avatar is drawn
     * from the known URI. Group sessions check only the title. Types other than these five are
     * left unchanged.
     */
    public void loadSession(SessionMsgItem sItem, SessionInfo sInfo) {
        int conversationType = sInfo.getSessionType();
        if (conversationType == Constants.chatNormalType) {
            if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri)) {
                startContacterLoad(sItem, sInfo);
            } else {
                // The chat session id is narrowed to int for the contact lookup. A cached avatar
                // URL from ContacterMgr takes priority and is written back into the shared
                // SessionInfo.
                int contactID = (int) sInfo.getChatSessionId();
                String cacheUrl = ContacterMgr.getInstance().getAvatar(contactID);
                if (!TextUtils.isEmpty(cacheUrl)) {
                    sInfo.avatarUri = cacheUrl;
                }
                AvatarUtil.loadAvatarFromUrl(sItem.avatarIV, null, sInfo.avatarUri);
            }
        } else if (conversationType == Constants.chatGroupType) {
            if (TextUtils.isEmpty(sInfo.sessionTitle)) {
                startDiscussionLoad(sItem, sInfo);
            } else {
                AvatarUtil.setGroupProjectAvatar(sItem.avatarIV, sInfo.avatarUri);
            }
        } else if (conversationType == Constants.chatCloudFileType) {
            if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri)) {
                startMultiChatLoad(sItem, sInfo);
            } else {
                AvatarUtil.setMultiChatAvatarFromString(sItem.groupOwnerIV, sItem.groupFirstMemIV, sInfo.avatarUri, (int) sInfo.getChatSessionId());
            }
        } else if (conversationType == Constants.meetingAppId) {
            if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri)) {
                // The default logo is drawn first so the row is not blank while the conference
                // details load.
                AvatarUtil.setDefaultConfMsgAvatar(sItem, sInfo);
                startConferenceLoad(sItem, sInfo);
            } else {
                AvatarUtil.setConferenceAvatar(sInfo.avatarUri, sItem.confAvatarIV, sItem.confPhoneIV, sItem.confStartDateTV, sItem.titleTV);
            }
        } else if (conversationType == Constants.SESSION_TYPE_APPLY) {
            if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri)) {
                startAppInfoLoad(sItem, sInfo);
            } else {
                AvatarUtil.showAvatarWithDefault(sItem.avatarIV, sInfo.avatarUri);
            }
        }
    }

    /**
     * <p>
     * Title: [加载成员头像]
     * </p>
     * <p>
     * Description:加载成员头像
     * </p>
     *
     * @param sItem
     *            成员信息的item
     * @param sInfo
     */
    public void startContacterLoad(SessionMsgItem sItem, SessionInfo sInfo) {
        // Each start*Load method builds a new SessionLoadListener from the row holder and session
        // and hands it to the asynchronous loader.
        AvatarUtil.loadContacterAvatarAsync(sItem.avatarIV, sInfo.getSessionId(), new SessionLoadListener(sItem, sInfo));
    }

    public void startAppInfoLoad(SessionMsgItem sItem, SessionInfo sInfo) {
        AvatarUtil.loadAppInfoAvatarAsync(sItem.avatarIV, sInfo.getSessionId(), new SessionLoadListener(sItem, sInfo));
    }

    /**
     * <p>
     * Title: [加载会议头像]
     * </p>
     * <p>
     * Description:加载会议头像
     * </p>
     *
     * @param sItem
     *            会议信息的item
     * @param sInfo
     */
    public void startConferenceLoad(SessionMsgItem sItem, SessionInfo sInfo) {
        // If the last message yields iCalendar text, the conference task is built from it.
        // Otherwise it is built from a 64-bit conference key whose upper and lower 32 bits are
        // passed as two ints. Both tasks run on the avatar thread pool with the same kind of
        // listener.
        String icalendar = MessageHelper.getIcalendar(sInfo.lastMsg);
        SessionLoadListener<Conference> confLoadListener = new SessionLoadListener<Conference>(sItem, sInfo);
        if (!TextUtils.isEmpty(icalendar)) {
            new ConferenceInfoTask(icalendar, sInfo.lastMsg, confLoadListener).executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
        } else {
            long confKey = 0L;
            if (sInfo.lastMsg == null) {
                // With no last message, the key holds the session id in its upper half and zero in
                // its lower half. For session id 7 the key is 7 << 32 = 30064771072, which the
                // shifts below split back into 7 and 0.
                confKey = ((long) sInfo.getSessionId() << 32) | 0;
            } else {
                confKey = MessageHelper.getConfId(sInfo.lastMsg);
            }
            // The group id passed to the task comes from the chat JID's userID.
            int groupId = sInfo.getChatJid().userID;
            new ConferenceInfoTask((int) (confKey >> 32), (int) confKey, groupId, confLoadListener)
                    .executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
        }
    }

    /**
     * <p>
     * Title:[加载讨论头像]
     * </p>
     * <p>
     * Description:加载讨论头像
     * </p>
     *
     * @param sItem
     * @param sInfo
     */
    public void startDiscussionLoad(SessionMsgItem sItem, SessionInfo sInfo) {
        AvatarUtil.setDiscussionAvatarAsync(sItem.avatarIV, sInfo.getSessionId(), new SessionLoadListener(sItem, sInfo));
    }

    /**
     * <p>
     * Title: [加载多人聊头像]
     * </p>
     * <p>
     * Description:加载多人聊头像
     * </p>
     *
     * @param sItem
     * @param sInfo
     */
    public void startMultiChatLoad(SessionMsgItem sItem, SessionInfo sInfo) {
        // Multi-chat loads receive both group images as well as the single avatar view.
        AvatarUtil.setMultiChatAvatarAsync(sItem.groupOwnerIV, sItem.groupFirstMemIV, sItem.avatarIV, sInfo.getSessionId(), new SessionLoadListener(sItem, sInfo));
    }

    public boolean isCanShowImage() {
        return canShowImage;
    }

    /**
     * Affects only later binds; rows already queued load only when startSessionLoad is called.
     */
    public void setCanShowImage(boolean canShowImage) {
        this.canShowImage = canShowImage;
    }

    /**
     * Holder for one inflated row, kept as the view's tag. It extends
     * SessionListAdapter.ViewHolder, whose userId and titleText fields setItemContent fills on
     * every bind.
     */
    public static class SessionMsgItem extends SessionListAdapter.ViewHolder {

        /**
         * 会话ID
         */
        public long chatSessionID;

        /**
         * 图像
         */
        public ImageView avatarIV;

        /**
         * 状态标识
         */
        public ImageView userStateIV;

        /**
         * 正在开会标识
         */
        public ImageView meetingIV;
        /**
         * 会话的新消息数目
         */
        public TextView newNumTV;

        /**
         * 会话标题
         */
        public TextView titleTV;

        /**
         * 会话最后一条消息显示
         */
        public EmojiTextView contentTV;

        /**
         * item最后一条消息的发送时间
         */
        public TextView timeTV;

        public Button delBtn;

        /**
         * groupType为多人聊天时,群头像所显示区域
         */
        public View groupAvatarArea;

        /**
         * 群owner的头像imageview
         */
        public ImageView groupOwnerIV;

        /**
         * 群普通成员的头像imageview
         */
        public ImageView groupFirstMemIV;

        /**
         * groupType不是多人聊天时,单个头像所显示区域
         */
        public View userAvatarArea;

        /**
         * groupType为会议时,所会议logo显示区域
         */
        public View confMsgLogoArea;

        /**
         * 会议头像
         */
        public ImageView confAvatarIV;

        /**
         * 消息列表中的手机logo图标
         */
        public ImageView confPhoneIV;

        /**
         * 消息列表中会议开始时间的月份和日期，如：Feb17
         */
        public TextView confStartDateTV;
    }
}
