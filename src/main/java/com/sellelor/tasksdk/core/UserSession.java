/*
 * Keeps the logged-in user and an in-memory cache of members keyed by user id, shared through one
 * lazily created instance. On creation it registers itself with the member event dispatcher, so
 * member load results arrive through its callbacks. reload starts a member request through the
 * member dao. onMemberFilterLoad replaces the cache, onMemberFilterListLoad adds only ids not yet
 * cached, and a positive member count starts another load. User id and session id are also saved
 * to default preferences, so the getters can still answer when no user object is held.
 */
package com.sellelor.tasksdk.core;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.UserFileNames;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.User;

import java.util.List;

public class UserSession implements MemberCallbacks.MemberFilterCallback,
        MemberCallbacks.MemberCountCallback {
    private static final String TAG = UserSession.class.getSimpleName();

    private LongSparseArray<Member> members;
    /**
     * Id of the latest load request; it is only logged, and the callbacks do not compare it with
     * the incoming id.
     */
    private int callId;
    private User currentUser;

    private UserSession() {
        members = new LongSparseArray<>();

        // Because registration happens here, the first getInstance call also forces the task
        // manager to be created.
        TaskSdkManager.getInstance().getMemberEventDispatcher().addListener(this);
    }

    private static class SessionHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return SessionHolder.INSTANCE;
    }

    public Member getMember(long userId) {
        return members.get(userId);
    }

    public String getMemberName(long userId) {
        Member m = getMember(userId);
        if (m != null) {
            return m.userName;
        }

        // Unknown ids yield an empty string, not null.
        return "";
    }

    public void cacheMember(Member member) {
        // Replaces any cached member with the same id; the argument must be non-null because its
        // id is read.
        members.put(member.userId, member);
    }

    public void clear() {
        // Only the stored session id is removed; the stored user id stays, so getUserId still
        // returns the last id after clear.
        PreferencesHelper.getDefault(AppContext.getContext()).remove("g_key_last_user_sessionid");
        members.clear();

        currentUser = null;
    }

    public void reload() {
        loadMembers();
    }

    private void loadMembers() {
        // Starts the request through the member dao and keeps the id it returns; results come back
        // through the callbacks below.
        callId = TaskSdkManager.getInstance().getMemberDao().clearMembers();
        AppLog.info(TAG, "start load members, callId = %d", callId);
    }

    @Override
    public void onMemberFilterLoad(int callId, ReturnData<List<Member>> ret) {
        AppLog.info(TAG, "members load result, callId = %d, resultCode = %d", callId,
                ret.getCode());
        // A failed result leaves the cache as it was; on success the cache is cleared first, so
        // members missing from the result are dropped.
        if (ret.isOk()) {
            members.clear();
            List<Member> memberList = ret.getFirstData();
            for (Member m : memberList) {
                members.put(m.userId, m);
            }
        }
    }

    @Override
    public void onMemberFilterListLoad(int callId, ReturnData<List<Member>> ret) {
        if (!ret.isOk()) {
            return;
        }

        List<Member> memberList = ret.getFirstData();
        int count = 0;
        for (Member m : memberList) {
            // indexOfKey is negative when the id is absent. Known members are kept, not
            // overwritten: with cache {1,2} and result {2,3}, only 3 is added and count is 1.
            int pos = members.indexOfKey(m.userId);
            if (pos < 0) {
                ++count;
                members.put(m.userId, m);
            }
        }
        AppLog.debug(TAG, "new cache member count: %d", count);
    }

    @Override
    public void onMemberCountLoad(int callId, ReturnData<Integer> ret) {
        AppLog.info(TAG, "callId = %d, result: %s", callId, ret);
        // A failed result or a count of zero or less stops here; a count of 5, for example, starts
        // a fresh member load.
        if (!ret.isOk() || ret.getFirstData() <= 0) {
            return;
        }

        loadMembers();
    }

    public User getUser() {
        return currentUser;
    }

    public void setUser(User user) {
        currentUser = user;
        AppLog.info(TAG, "setUser->%s", user);

        PreferencesHelper prefs = PreferencesHelper.getDefault(AppContext.getContext());
        // The user must be non-null, since its fields are read after it is stored.
        prefs.putLong("g_key_last_user_id", user.userId);
        prefs.putString("g_key_last_user_sessionid", user.sessionId);
    }

    public String getSessionId() {
        if (currentUser != null) {
            return currentUser.sessionId;
        }

        // Without a current user, the session id comes from the value setUser stored, which clear
        // removes.
        return PreferencesHelper.getDefault(AppContext.getContext()).getString2(
                "g_key_last_user_sessionid");
    }

    public long getUserId() {
        if (currentUser != null) {
            return currentUser.userId;
        }

        return PreferencesHelper.getDefault(AppContext.getContext()).getLong2("g_key_last_user_id");
    }

    public String getUserName() {
        if (currentUser != null) {
            return currentUser.userName;
        }

        return "";
    }

    public long getLastLoginTime() {
        if (currentUser != null) {
            return currentUser.lastLoginTime;
        }

        return 0L;
    }

    public int getSiteId() {
        return currentUser != null ? currentUser.siteId : 0;
    }

    public String getUserDbName() {
        // For example, user id 42 gives "42_ts.db"; with no current user, the id comes from
        // preferences.
        return UserFileNames.getDbFileName(getUserId());
    }

    public String getUserFilePrefix() {
        return UserFileNames.getFilePrefix(getUserId());
    }

    public PreferencesHelper getUserPrefs() {
        // Each user gets a separate preferences file named by the file prefix.
        return PreferencesHelper.getInstance(AppContext.getContext(), getUserFilePrefix());
    }

    public boolean isLoggedIn() {
        if (currentUser == null) {
            return false;
        }

        // Both a non-empty session id and a positive user id are required; a user with id 0 counts
        // as logged out.
        return !TextUtils.isEmpty(currentUser.sessionId) && currentUser.userId > 0;
    }

}
