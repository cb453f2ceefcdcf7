package com.sellelor.uc.biz.msgmgr;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.thrift.JID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * the session info
 */
public class SessionInfo implements Serializable, Comparable {
    /**
     * Fixed so that instances serialized earlier can still be deserialized.
     */
    private static final long serialVersionUID = -7486602803471122095L;
    private long chatSessionId;
    private int conversation;
    private int conversationType; // the type of session
    public long lastUpdateTime;
    public long maxTime;
    public int newMsgNum;
    public String sessionTitle; // the title of sesison
    public String avatarUri; // avatarUrl
    public Message lastMsg; // the last message
    public boolean hidden; // is session hidden
    public String lastDraft;// the draft text
    public long lastDraftTimestamp; // time the draft was saved
    public long sortTime;
    public long topTime;
    public boolean unread = false;
    public boolean pinned = false;
    public boolean needsSync = false;
    public String atUserIds;
    public int atCount;
    public boolean topped; //是否置顶
    public boolean silent; //消息是否免打扰
    public String summary; //会议搜索结果的会议摘要
    /** Whether a new message of this session rings and vibrates (set from the user's settings). */
    public transient boolean needSoundPrompt = true;
    public transient boolean needVibratePrompt = true;
    /** In search results: how many messages of the session matched. */
    public transient int totalMsgNum;
    private String draft;

    /**
     * Throws ClassCastException for a non-SessionInfo argument. A null argument sorts after this
     * one.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((SessionInfo) another);
    }

    public SessionInfo() {

    }

    /**
     * Title and avatar are resolved from the message right away.
     */
    public SessionInfo(Message msg) {
        lastMsg = msg;
        loadAvatarUri();
    }

    /**
     * Uses only the session id, matching equals. The result is 31 * (id + 31) + (id >> 32),
     * truncated to int.
     */
    @Override
    public int hashCode() {
        return (int) (31 * (getChatSessionId() + 31) + (getChatSessionId() >> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a SessionInfo.
        if (getClass()  != obj.getClass()) {
            return false;
        }
        SessionInfo other = (SessionInfo) obj;
        return (getChatSessionId() == other.getChatSessionId());
    }

    @Override
    public String toString() {
        return "SessionInfo [conversation=" + conversation
                + ", conversationType=" + conversationType
                + ", lastUpdateMaxTime=" + lastUpdateTime + ", newMsgNum="
                + newMsgNum + ", sessionTitle=" + sessionTitle + ", avatarUri="
                + avatarUri + ", lastMsg=" + lastMsg + ", chatSessionID="
                + chatSessionId + ", hidden=" + hidden + ", lastDraft=" + lastDraft + "]";
    }

    /**
     * A value of 0 or less counts as unset; it is filled from lastMsg on first use and kept.
     */
    public long getChatSessionId() {
        if (chatSessionId > 0) {
            return chatSessionId;
        }
        if (lastMsg != null) {
            chatSessionId = lastMsg.getChatSessionId();
        }
        return chatSessionId;
    }

    public void setChatSessionId(long chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public int getConversation() {
        if (conversation > 0) {
            return conversation;
        }
        if (lastMsg != null) {
            conversation = lastMsg.conversation;
        }
        return conversation;
    }

    public void setConversation(int conversation) {
        this.conversation = conversation;
    }

    /**
     * Without a last message, the JID is built from the low 32 bits of the session id and the
     * current site.
     */
    public  JID getChatJid() {
        if (lastMsg != null) {
            return lastMsg.getChatJID();
        }
        int siteId = MyApplication.getInstance().getCurSiteId();
        JID chatJID = new JID(getSessionId(), siteId, 0);
        LogUtil.d("SessionInfo", "getChatJID->lastMsg null, return default chatJID: %s", chatJID);
        return chatJID;
    }

    /**
     * Both must be cleared, otherwise getDraft would reload the draft from lastMsg.
     */
    public void clearDraft() {
        this.draft = null;
        if (this.lastMsg != null) {
            this.lastMsg.draft = null;
        }
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * An empty local draft falls back to lastMsg.draft and caches that value.
     */
    public String getDraft() {
        if (!TextUtils.isEmpty(draft)) {
            return draft;
        }
        if (lastMsg != null) {
            draft = lastMsg.draft;
            return draft;
        }
        return null;
    }

    /**
     * The type sits in the upper 32 bits of chatSessionId and the id in the lower 32. For example,
     * (3L << 32) | 1000 gives type 3 and id 1000.
     */
    public int getSessionType() {
        return (int) (getChatSessionId() >> 32);
    }

    public int getSessionId() {
        return (int) getChatSessionId();
    }

    public boolean hasLastDraft() {
        return !ListUtil.isEmpty(lastDraft);
    }

    public String getLastDraft() {
        return lastDraft;
    }

    /**
     * Requires lastMsg to be non-null. && binds tighter than ||, so the app clause reads
     * (!isAppNotice() && isAppMsg()).
     */
    public boolean needsNotification() {
        if (lastMsg.isGroupChat() || lastMsg.isDiscussionChat()
                || lastMsg.isCloudFileChat() ||
                lastMsg.isMeetingChat() ||
                !lastMsg.isAppNotice() && lastMsg.isAppMsg() ||
                lastMsg.isProjectChat() ||
                lastMsg.isOrganization()) {
            return !lastMsg.isFromSelf();
        }
        return false;
    }
    /**
     * 获取文本信息
     */
    public String getLastMsgText() {
        if (lastMsg != null) {
            return lastMsg.getDisplayText(true);
        }
        return "";
    }

    /**
     * 获取会话消息描述(附带发消息者)
     */
    public String getLastMsgDescWithSender() {
        String desc = "";
        if (lastMsg != null) {
            desc = lastMsg.getDisplayText(true);
            if (lastMsg.isUserMsg()) {//(消息类型相关)
                String senderName = getSenderName();
                if (TextUtils.isEmpty(senderName)) {
                    LogUtil.debug("SessionInfo", "getLastMsgDesc->can't get lastmsg userName of %d", lastMsg.from.userID);
                } else if (needsNotification()) {
                    // The sender prefix is added only for messages from others in the chat kinds
                    // listed in needsNotification.
                    desc = senderName + "：" + desc;
                }
            }
        }
        return desc;
    }


    /**
     * get the title of session
     */
    public String getSessionTitle() {
        if (!TextUtils.isEmpty(sessionTitle)) {
            return sessionTitle;
        }
        if (lastMsg != null) {
            setTitleAndAvatar(MessageHelper.getMsgTitle(MyApplication.getInstance(), lastMsg));
        } else {
            return "";
        }
        return sessionTitle;
    }

   public void loadSessionTitle() {
        // Queries with the raw field, without the lastMsg fallback that getChatSessionId applies.
        String[] res = AppFactory.getSessionInfoDAO().querySessionTitle(chatSessionId);
        if (res != null && res.length >= 2) {
            setTitleAndAvatar(res);
        }
   }

    public String loadAvatarUri() {
        if (!TextUtils.isEmpty(avatarUri)) {
            return avatarUri;
        }
        if (lastMsg != null) {
            setTitleAndAvatar(MessageHelper.getMsgTitle(MyApplication.getInstance(), lastMsg));
        }
        return avatarUri;
    }

    /**
     * get the time of lastMes
     */
    public long getLastMsgTime() {
        if (lastMsg != null) {
            return lastMsg.timestamp;
        }
        return 0;
    }

    /**
     * Order: sessions with a draft first. Among those, service sessions (draft starting with "s")
     * come first, then later pinned or sort time. Sessions without a draft are ordered by sort
     * time, latest first. A null argument sorts last.
     */
    public int compareWith(SessionInfo info) {
        if (info == null) {
            return -1;
        }
        if (!TextUtils.isEmpty(getDraft())) {
            if (!TextUtils.isEmpty(info.getDraft())) {
                if (isServiceSession()) {
                    if (info.isServiceSession()) {
                        if (lastMsg != null && lastMsg.extra != null) {
                            if (info.lastMsg != null && info.lastMsg.extra != null) {
                                return compareByTime(info);
                            }
                            return -1;
                        } else {
                            if (info.lastMsg != null && info.lastMsg.extra != null) {
                                return 1;
                            } else {
                                return getDraft().hashCode() - info.getDraft().hashCode();
                            }
                        }
                    }
                    return -1;
                } else if (info.isServiceSession()) {
                    return 1;
                }

                // The effective time is topTime when it is positive and later than the sort time.
                // For example, topTime 500 and sortTime 300 give 500.
                long topTime1 = (this.topTime > 0 && this.topTime > this.getSortTime()) ? this.topTime : this.getSortTime();
                long topTime2 = (info.topTime > 0 && info.topTime > info.getSortTime()) ? info.topTime : info.getSortTime();
                // Never returns 0: equal times give -1.
                return (topTime2 - topTime1) > 0 ? 1 : -1;
            }
        } else {
            if (!TextUtils.isEmpty(info.getDraft())) {
                return 1;
            }
            return compareByTime(info);
        }
        // Reached when only this session has a draft, so it sorts first.
        return -1;
    }

    /**
     * compare the time of session
     *
     * @return <ul>
     * <li>=0: same</li>
     * <li><0: after another</li>
     * <li>>0: before another</li>
     * </ul>
     */
    private int compareByTime(SessionInfo another) {
        // Descending order: a later sort time comes first.
        if (this.getSortTime() > another.getSortTime()) {
            return -1;
        } else if (this.getSortTime() < another.getSortTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Without lastDraft this is the last message time. With one, it is the later of sortTime and
     * the last message time, or sortTime when there is no message.
     */
    public long getSortTime() {
        if (ListUtil.isEmpty(lastDraft)) {
            return getLastMsgTime();
        }
        if (lastMsg == null) {
            return sortTime;
        }
        if (sortTime > lastMsg.timestamp) {
            return (sortTime);
        } else {
            return (lastMsg.timestamp);
        }
    }


    /**
     * Returns false for sessions of the excluded app types and for the BBS sender.
     */
    public boolean isSpecialSession() {
        int sessionTypeCode = getSessionType();
        return sessionTypeCode != Constants.meetingAppId
                && getChatSessionId() != BBSUtil.getBBSSenderId()
                && sessionTypeCode != Constants.todoAppId
                && sessionTypeCode != Constants.roomAppId;
    }

    /**
     * Group and cloud-file sessions also use the discussion names. For an unmatched type, res
     * stays null and the current title is returned unchanged.
     */
    public String refreshTitle() {
        int sessionType = getSessionType();
        String[] res = null;
        if (sessionType == Constants.chatNormalType) {
            res = SessionMgr.getInstance().getSingleChatTitleFromServer(getSessionId());
        } else if (sessionType == Constants.chatDiscussionType) {
            res = SessionMgr.getInstance().getGroupChatTitleFromServer(getSessionId());
        } else if (sessionType == Constants.chatGroupType) {
            res = SessionMgr.getInstance().getGroupChatTitleFromServer(getSessionId());
        } else if (sessionType == Constants.chatCloudFileType) {
            res = SessionMgr.getInstance().getGroupChatTitleFromServer(getSessionId());
        } else if (sessionType == Constants.meetingAppId) {
            res = SessionMgr.getInstance().getConfChatTitleFromServer(getSessionId());
        } else if (sessionType == Constants.apiAppId) {
            res = SessionMgr.getInstance().getAppNames(getSessionId());
        }

        setTitleAndAvatar(res);
        return sessionTitle;
    }

    /**
     * Arrays shorter than 2 are ignored. [0] is the title and [1] is the avatar.
     */
    public void setTitleAndAvatar(String[] res) {
        if (res != null && res.length >= 2) {
            sessionTitle = res[0];
            avatarUri = res[1];
        }
    }

    /**
     * 获取发消息者姓名(消息类型相关)
     */
    public String getSenderName() {
        // Requires lastMsg to be non-null.
        if (!lastMsg.isFromSelf()) {
            return MessageHelper.getUserName(lastMsg.from.userID);
        } else {
            return MyApplication.getInstance().getString(R.string.you);
        }
    }

    /**
     * Comma-separated ids. Entries that are 0 or not integers are skipped, so "12,0,abc,7" gives
     * [12, 7], and "0" gives an empty list rather than null.
     */
    public List<Integer> getAtUserIds() {
        if (ListUtil.isEmpty(atUserIds)) {
            return null;
        }
        String[] ids = atUserIds.split(",");
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < ids.length; i++) {
            try {
                int id = Integer.valueOf(ids[i]);
                if (id != 0) {
                    list.add(id);
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return list;
    }

    /**
     * 是否显示未读数（免打扰的会话只显示红点）
     */
    public boolean isShowNum() {
        return !silent;
    }

    public boolean hasDraft() {
        return !TextUtils.isEmpty(getDraft());
    }

    public boolean isServiceSession() {
        return (getDraft() != null && getDraft().startsWith("s")) ? true : false;
    }

    /**
     * Copies only when the raw ids match. Draft, times and hidden are left as they are.
     */
    public void copyFrom(SessionInfo info) {
        if (info == null || this.chatSessionId != info.chatSessionId) {
            return;
        }

        this.lastMsg = info.lastMsg;
        this.newMsgNum = info.newMsgNum;
        this.topped = info.topped;
        this.silent = info.silent;
        this.unread = info.unread;
        this.atUserIds = info.atUserIds;
        this.sessionTitle = info.sessionTitle;
        this.avatarUri = info.avatarUri;
    }
}
