/*
 * Model of a chat group, used for several kinds of group. type selects normal (0), temporary (1),
 * meeting (2) or project (3), and flags and status carry bit flags. Groups are sorted by sortKey
 * and are equal when their groupId matches. getChatSessionId builds the key used to find the
 * group's message session, and isAdmin checks the logged-in user against the member list.
 */
package com.sellelor.uc.biz.contact;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Discussion implements Serializable, Comparable {
    private static final long serialVersionUID = -8298886757844542358L;
    public int groupId;
    public int createdBy;
    public int count;
    public String name;
    public String namePinyin;
    public long createTime;
    public String avatarUrl;
    public String description;
    public boolean joinState;
    public int maxMembers;
    public int[] memberIds;
    public int peerId;
    public int type;
    public byte subType;
    public int priority;
    public int unreadCount;
    public int pendingCount;
    public int onlineCount;
    /**
     * Member entries that isAdmin reads. This list is separate from memberIds.
     */
    public List<MemberInfo> members;
    public String sortKey;  // 排序用的Key值
    public int sortWeight;
    public String statusInfo;
    public int revision;
    public int siteId;
    public int memberLimit;
    public int flags;    //记录多个功能开启或关闭的状态：0x1:置底； 0x2:隐藏  0x4:会议免打扰
    public int lastReadIndex;
    public int sequence;

    public boolean isOwner;

    public int ownerType;
    public int version;
    /** The user's reminder of this group: 1 on, 0 off; alertRule the repeat rule, alertTime its time of day in seconds. */
    public int remindState;
    public int alertRule;
    public int alertTime;
    /** 1 when the user silenced the group's messages. */
    public int notDisturb;
    /** Letter of the index bar the group is listed under (set by the list that shows it). */
    public transient String indexLetter;
    /** 0x1: 讨论组已结束 */
    public int status;
    /** 0：使用系统生成的名称；1：名称已有修改 */
    public byte nameFlag;
    /** 讨论组云库的挂载ID */
    public int mountId;
    /** Group properties of the group APIs: only admins invite (onlyAdminInvite), external type. */
    public int onlyAdminInvite;
    public int adminInviteFlag;
    public int externalType;
    /** The user's own member state in the group: top flag, and whether the admin has left. */
    public int top;
    public boolean adminLeft;
    /** Set by the member list when the owner's member state is 1 (left). */
    public boolean muted;

    @Override
    public int compareTo(Object another) {
        Discussion anotherContacter = (Discussion) another;
        return compareBySortKey(anotherContacter);
    }

    /**
     * Sort order: an empty own key returns 1 whatever the other key is. "#" sorts after any other
     * non-empty key. The project_team_need_follow text sorts before all remaining keys, and the
     * rest compare ignoring case. "#" is checked first, so "#" still sorts after the follow text.
     */
    public int compareBySortKey(Discussion other) {
        if (other == null) {
            return -1;
        }

        if (TextUtils.isEmpty(sortKey)) {
            return 1;
        } else if (TextUtils.isEmpty(other.sortKey)) {
            return -1;
        } else if (sortKey.equals(other.sortKey)) {
            return 0;
        } else if (sortKey.equals("#")) {
            return 1;
        } else if (other.sortKey.equals("#")) {
            return -1;
        } else if (sortKey.equals(MyApplication.getInstance().getString(R.string.project_team_need_follow))) {
            return -1;
        } else if (other.sortKey.equals(MyApplication.getInstance().getString(R.string.project_team_need_follow))) {
            return 1;
        } else {
            return sortKey.compareToIgnoreCase(other.sortKey);
        }
    }

    /**
     * 构造方法
     */
    public Discussion() {
        super();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ID=" + groupId);
        sb.append(",name =" + name);
        sb.append(",count =" + count);
        sb.append(",namePinyin = " + namePinyin);
        sb.append(",createTime =" + createTime);
        sb.append(",avatarUrl = " + avatarUrl);
        sb.append(",joinState =" + joinState);
        sb.append(",siteId = " + siteId);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + groupId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Discussion other = (Discussion) obj;
        if (groupId != other.groupId)
            return false;
        return true;
    }

    public boolean isMuted() {
        // Bit 0x4 of flags is do-not-disturb. For example, flags 5 (0x4 | 0x1) is both muted and
        // pinned.
        return (flags & 0x4) == 0x4;
    }

    public boolean isTypeNormal() {
        return type == 0;
    }


    public boolean isTypeTemp() {
        return type == 1; // 临时讨论组
    }


    public boolean isTypeProject() {
        return type == 3;
    }

    public boolean isTypeMeeting() {
        return type == 2;
    }

    public boolean isOwnedMeeting() {
        // A meeting group whose subType is 0 counts as owned.
        return isTypeMeeting() && subType == 0;
    }

    /**
     * Builds the key from a chat type and an ID. Meeting, temporary and project groups use
     * groupId, while a normal group uses meetingAppId with peerId. An unknown type is logged and
     * returns 0.
     */
    public long getChatSessionId() {
        int discussionType = 0;
        if (isTypeMeeting()) {
            discussionType = Constants.chatGroupType;
        } else if (isTypeTemp()) {
            discussionType = Constants.chatDiscussionType;
        } else if (isTypeProject()) {
            discussionType = Constants.chatCloudFileType;
        } else if (isTypeNormal()) {
            return Message.makeKey(Constants.meetingAppId, peerId);
        } else {
            LogUtil.d("Discussion", "getChatSessionID->Invalid type [%d] of gId[%d]", type, groupId);
            return 0;
        }
        return Message.makeKey(discussionType, groupId);
    }

    public boolean isClosed() {
        return (status & 0x1) == 0x1;
    }

    public boolean isTempName() {
        return nameFlag == 0;
    }

    public boolean hasAvatar() {
        return !TextUtils.isEmpty(avatarUrl);
    }

    /**
     * Whether the logged-in user is an administrator of the group (adminFlag 1 in the member list).
     */
    public boolean isAdmin() {
        if (members == null) {
            return false;
        }
        // The first member whose userId matches the logged-in user decides the result. If the user
        // is not in the list, the result is false.
        int me = MyApplication.getInstance().getAppUserId();
        for (MemberInfo member : members) {
            if (member != null && member.userId == me) {
                return member.adminFlag == 1;
            }
        }
        return false;
    }

    public boolean isPinned() {
        // Bit 0x1 of flags is pinned to the bottom, and bit 0x2 is hidden.
        return (flags & 0x1) == 0x1;
    }

    public boolean isHidden() {
        return (flags & 0x2) == 0x2;
    }

    /**
     * Returns optString's value, which is "" when the key is missing. Returns null when str is not
     * valid JSON.
     */
    public static String getValueFromStatusInfo(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return jsonObject.optString(key);
        } catch (JSONException e) {
            LogUtil.e("Discussion", "getValueFromStatusInfo->json exception: %s", e.getMessage());
        }
        return null;
    }

    public GroupEntity toGroupEntity(Bitmap bitmap, ArrayList<UserEntity> members) {
        // groupId is passed as a decimal string. The bitmap and member list are handed on as they
        // are.
        return new GroupEntity(Long.toString(groupId), name, bitmap, members);
    }

}
