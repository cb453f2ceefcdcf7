package com.sellelor.tasksdk.api;

import android.content.Context;
import android.widget.ImageView;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.log.LogConfig;
import com.sellelor.base.log.LogListener;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.util.SyncAlarmUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hub that receives SDK callbacks (third-party manifest, unread counts and session status,
 * authorize and logout) and passes them on to listeners registered by the host app. It also holds
 * the host's ICallerCallBack for the rest of the SDK.
 */
public class TaskListenerAPI implements
        MfThirdCallbacks.MfThirdGetCallback,
        MfThirdCallbacks.MfThirdLocalCallback,
        MfThirdCallbacks.MfThirdRefreshCallback,
        NotifyCallbacks.UnreadCountsCallback,
        NotifyCallbacks.SessionStatusCallback,
        UserSettingCallbacks.AuthorizeListener,
        UserSettingCallbacks.LogoutListener {
    private static final String TAG = TaskListenerAPI.class.getSimpleName();
    private List<ILoginListener> loginListeners = new ArrayList<ILoginListener>(1);
    private List<INotifyListener> notifyListeners = new ArrayList<INotifyListener>(1);
    private ICallerCallBack callerCallBack;
    private ICloudFileListener cloudFileListener;
    private IConfMfCallBack confMfCallBack;

    /**
     * Runs once, when instance() first loads InstanceHolder, so this object is added to each of
     * the three callback registries exactly once.
     */
    private TaskListenerAPI() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private static class InstanceHolder {
        private static TaskListenerAPI instance = new TaskListenerAPI();
    }

    public static TaskListenerAPI instance() {
        return InstanceHolder.instance;
    }

    /**
     * One object may implement several interfaces, and every matching kind is registered. Login
     * and notify listeners are kept in lists without duplicates. The other kinds hold a single
     * instance, so a later registration replaces the earlier one. A null argument is logged and
     * ignored.
     */
    public void registerListener(Object object) {
        if (object == null) {
            AppLog.warn(TAG, "invalid param of listener null");
            return;
        }

        if (object instanceof ILoginListener && !loginListeners.contains((ILoginListener) object)) {
            loginListeners.add((ILoginListener) object);
        }

        if (object instanceof INotifyListener && !notifyListeners.contains((INotifyListener) object)) {
            notifyListeners.add((INotifyListener) object);
        }

        if (object instanceof ICloudFileListener) {
            cloudFileListener = (ICloudFileListener) object;
        }

        if (object instanceof ILogFileListener) {
            LogConfig.setListener((ILogFileListener) object);
        }

        if (object instanceof ICallerCallBack) {
            callerCallBack = (ICallerCallBack) object;
        }

        if (object instanceof IConfMfCallBack) {
            confMfCallBack = (IConfMfCallBack) object;
        }

        AppLog.info(TAG, "register listener type: %s", object);
    }

    /**
     * Removing an object that is not in a list leaves the list unchanged. A null argument is
     * logged and ignored.
     */
    public void unregisterListener(Object object) {
        if (object == null) {
            AppLog.warn(TAG, "invalid param of listener null");
            return;
        }

        if (object instanceof ILoginListener) {
            loginListeners.remove((ILoginListener) object);
        }

        if (object instanceof INotifyListener) {
            notifyListeners.remove((INotifyListener) object);
        }

        if (object instanceof ICloudFileListener) {
            cloudFileListener = null;
        }

        if (object instanceof ILogFileListener) {
            LogConfig.setListener(null);
        }

        if (object instanceof ICallerCallBack) {
            callerCallBack = null;
        }

        if (object instanceof IConfMfCallBack) {
            confMfCallBack = null;
        }

        AppLog.info(TAG, "unregister listener type: %s", object);
    }


    @Override
    public void onAuthorizeStart(int callId, ReturnData rs) {
        Iterator<ILoginListener> it = loginListeners.iterator();
        while (it.hasNext()) {
            ILoginListener listener = it.next();
            listener.onLoginStart();
        }
    }


    /**
     * Every login listener is notified before the user is stored in the session, so code inside
     * onLoginResult still sees the previous session user. The reload flag is true only when the
     * result's timestamp equals 1.
     */
    @Override
    public void onAuthorizeReturn(int callId, ReturnData<User> rs) {
        Iterator<ILoginListener> it = loginListeners.iterator();
        while (it.hasNext()) {
            ILoginListener listener = it.next();
            listener.onLoginResult(rs.getCode(), rs.getTimestamp() == 1L);
        }

        if (rs.isOk()) {
            User user = rs.getFirstData();
            TaskSdkManager.getInstance().getUserDao().saveUser(user);

            AppLog.info(TAG, "start sync down service, callId = %d", callId);
            TaskSdkManager.getInstance().getSettingDao().startFullSync();
            SyncAlarmUtil.setSyncAlarm(AppContext.getContext());
        }

    }

    /**
     * The result is not inspected, so the sync alarm is cancelled even when logout fails.
     */
    @Override
    public void onLogoutReturn(int callId, ReturnData rs) {
        AppLog.info(TAG, "onLogoutReturn->callId = %d, result = %s", callId, rs);
        SyncAlarmUtil.cancelSyncAlarm(AppContext.getContext());
    }


    /**
     * Failed queries are only logged. Listeners receive the first data entry, the count map.
     */
    @Override
    public void onUnreadCountsQuery(int callId, ReturnData<Map<String, Integer>> rs) {
        AppLog.info(TAG, "onUnreadCountQuery, callId = %d, rs = %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }
        for (INotifyListener listener : notifyListeners) {
            listener.onUnreadCountQuery(rs.getFirstData());
        }
    }

    /**
     * Failed queries are only logged. Listeners receive the first data entry, the status list.
     */
    @Override
    public void onSessionStatusQuery(int callId, ReturnData<List<SessionStatus>> rs) {
        AppLog.info(TAG, "onSessionStatusQuery, callId = %d, rs = %s", callId, rs);
        if (!rs.isOk()) {
            return;
        }
        for (INotifyListener listener : notifyListeners) {
            listener.onSessionStatusQuery(rs.getFirstData());
        }
    }


    /**
     * When no caller callback is registered, these accessors return defaults: user id 0, avatar
     * false, and null for the chat name, conference members and contact search.
     */
    public long getCallerUserId() {
        if (callerCallBack != null) {
            return callerCallBack.getCallerUserId();
        }
        return 0;
    }

    public boolean setUserAvatar(ImageView imageView, long memberId, int imageType) {
        if (callerCallBack != null) {
            return callerCallBack.setUserAvatar(imageView, memberId, imageType);
        }
        return false;
    }

    public String getChatName(long sessionId, long sessionId2) {
        String result = null;
        if (callerCallBack != null) {
            AppLog.info(TAG, "getChatName, chatId = %d, chatType = %d", sessionId, sessionId2);
            result = callerCallBack.getChatName(sessionId, sessionId2);
        }
        return result;
    }

    public long[] getConfMem(long confId) {
        long[] atIds = null;
        if (callerCallBack != null) {
            AppLog.info(TAG, "getConfMem, confId = %d", confId);
            atIds = callerCallBack.getConfMem(confId);
        }
        return atIds;
    }

    public List<ExMember> searchContact(String keyWrods, int page, int pageSize) {
        List<ExMember> result = null;
        if (callerCallBack != null) {
            AppLog.info(TAG, "searchContact, keyword = %s, page = %d, count = %d", keyWrods, page, pageSize);
            result = callerCallBack.searchContact(keyWrods, page, pageSize);
        }
        return result;
    }

    /**
     * Falls back to 400 when no caller callback is registered.
     */
    public long getMemLimit(){
        if (callerCallBack != null) {
            AppLog.info(TAG, "getMemLimit");
            return callerCallBack.getMemLimit();
        }
        return 400L;
    }

    public interface ILogFileListener extends LogListener {

    }

    public interface ISearchContactCallBack {

        void onSearchContact(String keyword);
    }

    public interface ICallerCallBack {

        long getCallerUserId();

        boolean setUserAvatar(ImageView imageView, long uid, int defaultAvatarId);

        String getChatName(long sessionId, long sessionType);

        long[] getConfMem(long confId);

        List<ExMember> searchContact(String keyWrods, int page, int pageSize);

        long getMemLimit();

        void onEarphoneModeUpdate(boolean earphoneMode);
    }

    public interface ILoginListener {
        void onLoginStart();

        void onLoginResult(int status, boolean reload);
    }

    public interface ICloudFileListener {
        void onCloudFilePreview(Context context, String url);

        void onSaveLinkToCloud(Context context, String url, String fileName);

        void onSaveLocalFileToCloud(Context context, String filePath);

        void onSaveCloudJsonToCloud(Context context, String json);
    }

    public interface INotifyListener {
        void onUnreadCountQuery(Map<String, Integer> statCountMap);

        void onAtCountQuery(Map<String, Integer> atCountMap);

        void onLastNotifyDelete(long timestamp);

        void onSessionStatusQuery(List<SessionStatus> sessionStatuses);
    }

    public interface IConfMfCallBack {

        void onGetConfMf(boolean result,
                         boolean hasMf,
                         String uid,
                         boolean local);

        void onConfMfRefresh();

    }

    public ICloudFileListener getCloudFileListener() {
        return cloudFileListener;
    }

    public ICallerCallBack getCallerCallBack() {
        return callerCallBack;
    }

    /**
     * How the result maps to onGetConfMf(result, hasMf, uid, local). An acceptable result gives
     * (true, true, uid), with uid null if the session expired. Code 609 gives (true, false, null)
     * and code 608 gives (false, false, null). Any other code sends no callback. Here local is
     * false.
     */
    @Override
    public void onMfThirdGet(int callId, ReturnData<MfThird> rs) {
        AppLog.info(TAG, "onMfThirdGet, callId = %d, rs = %s", callId, rs);
        if (confMfCallBack != null) {
            if (rs.isAcceptable()) {
                if (rs.isSessionExpired()) {
                    confMfCallBack.onGetConfMf(true, true, null, false);
                } else {
                    MfThird mfThird = (MfThird) rs.getFirstData();
                    confMfCallBack.onGetConfMf(true, true, mfThird.mfUid, false);
                }
            } else if (rs.getCode() == 609) {
                confMfCallBack.onGetConfMf(true, false, null, false);
            } else if (rs.getCode() == 608) {
                confMfCallBack.onGetConfMf(false, false, null, false);
            }
        }
    }

    /**
     * Same mapping as onMfThirdGet, but local is true.
     */
    @Override
    public void onMfThirdGetLocal(int callId, ReturnData<MfThird> rs) {
        AppLog.info(TAG, "onMfThirdGet, callId = %d, rs = %s", callId, rs);
        if (confMfCallBack != null) {
            if (rs.isAcceptable()) {
                if (rs.isSessionExpired()) {
                    confMfCallBack.onGetConfMf(true, true, null, true);
                } else {
                    MfThird mfThird = (MfThird) rs.getFirstData();
                    confMfCallBack.onGetConfMf(true, true, mfThird.mfUid, true);
                }
            } else if (rs.getCode() == 609) {
                confMfCallBack.onGetConfMf(true, false, null, true);
            } else if (rs.getCode() == 608) {
                confMfCallBack.onGetConfMf(false, false, null, true);
            }
        }
    }

    /**
     * Only a successful refresh notifies the conference manifest callback. Failures produce no
     * call.
     */
    @Override
    public void onMfThirdRefresh(int callId, ReturnData<String> rs) {
        AppLog.info(TAG, "onMfThirdGet, callId = %d, rs = %s", callId, rs);
        if (confMfCallBack != null && rs.isOk()) {
            confMfCallBack.onConfMfRefresh();
        }
    }

}
