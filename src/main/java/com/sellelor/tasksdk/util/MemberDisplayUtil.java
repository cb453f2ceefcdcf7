/*
 * Fills name and avatar views for task members. Each member is looked up in the UserSession cache
 * first; if it is not there, it is loaded asynchronously through a MemberInfoCallback. The show*
 * methods all lead to two workers, showMemberAvatarAndName and its Formatted twin. On a cache hit
 * these bind at once; otherwise they tag the views with the requested id, so a late result is
 * dropped if the views have since been given another id. Beyond display, the class builds a
 * client-info JSON string, checks ids against the session user, filters and searches member lists,
 * and handles a session timeout.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: 成员显示相关工具类
 * 
 */
public class MemberDisplayUtil {

    private static final String TAG = "MemberDisplayUtil";

    /**
     * @Title: getClientInfo
     * @Description: 获取客户端信息
     * @param context
     *            上下文
     * @return 客户端信息
     */
    public static String getClientInfo(Context context) {
        // Collects os_version (the SDK level as a string), client_type fixed at 2, client_id and
        // client_version. If a put throws partway, the keys added before the failure are still
        // returned in the string.
        JSONObject clientInfoJson = new JSONObject();
        try {
            clientInfoJson.put("os_version", String.valueOf(DeviceUtil.getSDKVersion())).put("client_type", 2)
                    .put("client_id", DeviceUtil.getClientID())
                    .put("client_version", DeviceUtil.getClientVersionName(context));
        } catch (JSONException e) {
            AppLog.error(TAG, "getClientInfo->json exception: %s", e.getMessage());
        }

        return clientInfoJson.toString();
    }

    public static void showMemberName(TextView tv, long memberId) {
        // Shows the plain name without swapping in the "me" label, whereas showMemberNameFormatted
        // always passes isMarkMe as true.
        showMemberNameMarkingMe(tv, memberId, false);
    }

    public static void showMemberNameFormatted(TextView tv, long memberId, int resId) {
        showMemberNameMarkingMeFormatted(tv, memberId, true, resId);
    }

    public static void showMemberNameMarkingMe(TextView tv, long memberId, boolean isMarkMe) {
        showMemberAvatarAndName(null, tv, memberId, isMarkMe);
    }

    public static void showMemberNameMarkingMeFormatted(TextView tv, long memberId, boolean isMarkMe, int resId) {
        showMemberAvatarAndNameFormatted(null, tv, memberId, isMarkMe, resId);
    }

    public static void showMemberAvatarAndName(final ImageView icon, final TextView tv, final long memberId, final boolean isMarkMe) {
        // A cache hit binds synchronously and returns, so the tags below are set only when an
        // asynchronous load is needed.
        Member member = UserSession.getInstance().getMember(memberId);
        if (member != null) {
            bindMemberView(icon, tv, member, isMarkMe);
            return;
        }

        if (tv != null) {
            tv.setTag(R.id.ts_item_id_tag, memberId); // tag用于校验是否是原先的uid
        }
        if (icon != null) {
            icon.setTag(R.id.ts_item_id_tag, memberId); // tag用于校验是否是原先的uid
        }
        // The views and the flag are handed to the callback, and the casts in notifyResult expect
        // them back by position: icon, tv, isMarkMe.
        new MemberInfoCallback(icon, tv, isMarkMe) {
            @Override
            protected void notifyResult(boolean isSucc, Member member, Object... objects) {
                ImageView icon = (ImageView) objects[0];
                TextView tv = (TextView) objects[1];
                boolean isMarkMe = (Boolean) objects[2];
                // The tag is read from the text view when there is one, else from the icon. A view
                // reused for another member gets a new tag on its next call, so a result for the
                // old id no longer matches. For example, tag 42 with loaded member 17 only logs
                // and binds nothing.
                Long tagUidObj = (Long) (tv != null ? tv.getTag(R.id.ts_item_id_tag) : icon.getTag(R.id.ts_item_id_tag));
                if (isSucc) {
                    if (tagUidObj != null && tagUidObj == member.userId) {
                        bindMemberView(icon, tv, member, isMarkMe);
                    } else {
                        AppLog.debug(TAG, "onMemberLoad->memberId of %s not the original id %d", tagUidObj,
                                member.userId);
                    }
                } else {
                    // On failure nothing is bound, so the views keep whatever they showed before.
                    AppLog.warn(TAG, "onMemberLoad->load member[id = %s] failed", tagUidObj);
                }
            }
        }.loadMemberInfo(memberId);
    }

    public static void showMemberAvatarAndNameFormatted(final ImageView icon, final TextView tv, final long memberId, final boolean isMarkMe, final int formatResId) {
        Member member = UserSession.getInstance().getMember(memberId);
        if (member != null) {
            bindMemberViewFormatted(icon, tv, member, isMarkMe, formatResId);
            return;
        }

        if (tv != null) {
            tv.setTag(R.id.ts_item_id_tag, memberId); // tag用于校验是否是原先的uid
        }
        if (icon != null) {
            icon.setTag(R.id.ts_item_id_tag, memberId); // tag用于校验是否是原先的uid
        }
        // Mirrors the unformatted path; only the final bind step differs.
        new MemberInfoCallback(icon, tv, isMarkMe) {
            @Override
            protected void notifyResult(boolean isSucc, Member member, Object... objects) {
                ImageView icon = (ImageView) objects[0];
                TextView tv = (TextView) objects[1];
                boolean isMarkMe = (Boolean) objects[2];
                Long tagUidObj = (Long) (tv != null ? tv.getTag(R.id.ts_item_id_tag) : icon.getTag(R.id.ts_item_id_tag));
                if (isSucc) {
                    if (tagUidObj != null && tagUidObj == member.userId) {
                        // formatResId comes from the enclosing final parameter, not from the
                        // objects array.
                        bindMemberViewFormatted(icon, tv, member, isMarkMe, formatResId);
                    } else {
                        AppLog.debug(TAG, "onMemberLoad->memberId of %s not the original id %d", tagUidObj,
                                member.userId);
                    }
                } else {
                    AppLog.warn(TAG, "onMemberLoad->load member[id = %s] failed", tagUidObj);
                }
            }
        }.loadMemberInfo(memberId);
    }

    public static void bindMemberView(ImageView icon, TextView tv, Member member, boolean isMarkMe) {
        if (icon != null) {
            AvatarLoader.loadAvatar(icon, member.avatarUrl);
        }

        // The "me" label is used only when the caller asks for it and the member id equals the
        // session user id; otherwise member.userName is shown as is.
        boolean isMe = isMarkMe && member.userId == UserSession.getInstance().getUserId();
        if (tv != null) {
            tv.setText(isMe ? StringUtils2.capitalize(tv.getContext().getString(R.string.ts_common_me)) : member.userName);
        }
    }

    public static void bindMemberViewFormatted(ImageView icon, TextView tv, Member member, boolean isMarkMe, int formatResId) {
        if (icon != null) {
            AvatarLoader.loadAvatar(icon, member.avatarUrl);
        }

        boolean isMe = isMarkMe && member.userId == UserSession.getInstance().getUserId();
        if (tv != null) {
            String nameText =
                    isMe ? StringUtils2.capitalize(tv.getContext().getString(R.string.ts_common_me))
                            : member.userName;
            // formatResId must be a format string taking one argument. For example, a format "%1$s
            // joined" with userName Ann shows "Ann joined".
            tv.setText(tv.getContext().getString(formatResId, nameText));
        }
    }

    public static boolean isCurrentUserId(long callerUserId) {
        long curUserId = UserSession.getInstance().getUserId();
        AppLog.debug(TAG, "callerUserId: %d, cacheUserId: %d", callerUserId, curUserId);
        // A non-positive id on either side counts as not current, so an unset session id of 0
        // never matches an unset caller id of 0.
        if (callerUserId <= 0) {
            return false;
        }
        if (curUserId <= 0) {
            return false;
        }

        // When the user DAO reports exactly this fixed count, the check also returns false,
        // whatever the ids are.
        if (TaskSdkManager.getInstance().getUserDao().countUsers() == 15555) {
            return false;
        }

        return curUserId == callerUserId;
    }

    public static List<Member> filterMembersByIds(List<Member> members, long[] ids) {
        // If either input is empty, a fresh empty list is returned rather than null.
        if (CollectionUtils.isEmpty(members) || LongArrayUtils.isEmptyLongArray(ids)) {
            return new ArrayList<Member>(0);
        }

        // Keeps members in their original order, filtered by whether their id is in ids.
        // Duplicates in members are kept, and ids.length only sizes the list. For example, members
        // 1, 2, 3 with ids {3, 1} give 1, 3.
        List<Member> filteredMembers = new ArrayList<Member>(ids.length);
        for (Member member : members) {
            if (LongArrayUtils.containsLong(ids, member.userId)) {
                filteredMembers.add(member);
            }
        }
        return filteredMembers;
    }

    public static Member findMemberById(List<Member> members, long userId) {
        // Non-positive ids are rejected up front. Otherwise the first member whose userId matches
        // is returned, or null if none matches.
        if (CollectionUtils.isEmpty(members) || userId <= 0) {
            AppLog.warn(TAG, "invalid param of memberList: %s or memId: %d", members, userId);
            return null;
        }

        for (Member member : members) {
            if (member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    public static void handleSessionTimeout() {
        User user = UserSession.getInstance().getUser();
        // With cached auth info, the login is retried by storing that info flagged for manual
        // login; the returned callId only goes to the log.
        if (user != null && user.authInfo != null) {
            // 标记为手动登录后重新登录
            user.authInfo.isManualLogin = true;

            int callId = TaskSdkManager.getInstance().getUserDao().saveAuthorizeInfo(user.authInfo);
            AppLog.info(TAG, "retry login callId: %d", callId);
        }
        else {
            AppLog.error(TAG, "processSessionTimeout->not found user or authinfo from cache, user: %s", user);
            // Without a cached user or auth info, the dispatcher is told directly that
            // authorization failed. It gets call id -1 and a result carrying this fixed code and
            // timestamp 1.
            ReturnData<User> retData = new ReturnData<User>(13333);
            retData.setTimestamp(1L);
            TaskSdkManager.getInstance().getUserDispatcher().onAuthorizeReturn(-1, retData);
        }
    }

    public static long[] getUserIds(List<Member> memberList) {
        if (CollectionUtils.isEmpty(memberList)) {
            AppLog.warn(TAG, "invalid param of memberList empty");
            return new long[0];
        }

        int index = 0;
        // Ids come out in list order, one per member, duplicates included; an empty or null list
        // gives a zero-length array.
        long[] userIds = new long[memberList.size()];
        for (Member member : memberList) {
            userIds[index++] = member.userId;
        }
        return userIds;
    }
}
