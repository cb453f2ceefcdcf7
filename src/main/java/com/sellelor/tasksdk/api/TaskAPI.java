/*
 * Singleton entry point that a host app calls to drive the task SDK. initApplication must run
 * first, because other calls, such as authorizeToken, read the context it stores in AppContext.
 * Login state goes to the user DAO, and conference sync requests go to the sync DAO. Screen
 * requests are built as Intents with extras and passed to UIIntentProxy.showUI. Incoming
 * notifications and read, recall and delete acknowledgements are forwarded to the notify
 * dispatcher or to NotifyStateUpdater. Per-user flags are read and written through UserSession.
 */
package com.sellelor.tasksdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.log.CrashHandler;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.TaskSdkInitializer;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.config.ServerEnv;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.core.entity.MFNotify;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.dispatch2.NotifyStateUpdater;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.base.MfEntryActivity;
import com.sellelor.tasksdk.ui.base.TaskEntryActivity;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.user.AchieveActivity;
import com.sellelor.tasksdk.ui.user.SettingActivity;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.NotifyMessageUtil;

import java.util.List;
import java.util.Map;

public class TaskAPI {

    private static final String TAG = "TaskAPI";

    private TaskAPI() {
    }

    /**
     * Returns the holder's instance, which is created the first time this is called and shared by
     * every later caller.
     */
    public static TaskAPI getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder-class idiom: the JVM initialises the class on first use, so the instance is created
     * lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        private static TaskAPI instance = new TaskAPI();
    }

    /**
     * Order matters: AppContext is set first so that later SDK code can fetch a context. The crash
     * handler gets the application context rather than the passed one, so a passed Activity is not
     * kept alive by it.
     */
    public void initApplication(Context context) {
        AppContext.init(context);
        CrashHandler.getInstance().init(context.getApplicationContext());
        TaskSdkInitializer.init(context);

        AppLog.info(TAG, "initApplication");
    }

    /**
     * 配置sdk执行环境
     */
    public void initEnv(int env, String serverUrl) {
        // Maps the numeric env code to a ServerEnv; a code with no match gives null.
        ServerEnv serverEnv = ServerEnv.fromCode(env);
        if (serverEnv == null) {
            // Throwing before setEnv leaves the existing server configuration unchanged when the
            // code is invalid.
            throw new IllegalArgumentException("invalid param of env: " + env);
        }
        ServerConfig.setEnv(serverEnv, serverUrl);
        AppLog.info(TAG, "configEnv->env = %d", env);
    }

    /**
     * 通知SDK外部账号已登录
     */
    public void authorizeToken(String token, int time, int nonce, Map<String, String> params) {
        // Client info is read from the context stored by initApplication, not from a
        // caller-supplied context, so initApplication must have run before this.
        String clientInfo = MemberDisplayUtil.getClientInfo(AppContext.getContext());
        AuthorizeInfo authorizeInfo = new AuthorizeInfo(token, time, nonce, clientInfo, params);
        // The token, time, nonce and params are stored unchanged through the user DAO; nothing is
        // sent to the server here.
        TaskSdkManager.getInstance().getUserDao().saveAuthorizeInfo(authorizeInfo);
    }

    /**
     * 通知SDK外部会话退出
     */
    public void logout() {
        TaskSdkManager.getInstance().getUserDao().clearUsers();
    }

    /**
     * 任务列表
     */
    public void showMainUI(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        UIIntentProxy.showUI(context, intent);
    }

    public void backMainUI(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity in the task come forward and removes the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
        // Only an Activity caller is finished; any other Context is left alone after the launch.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 消息通知列表
     */
    public void showNotifyList(Context context, Bundle extras) {
        Intent intent = new Intent(context, TaskNotifyActivity.class);
        // Extras are copied only when present and non-empty, so a null Bundle opens the list with
        // no extras.
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
        UIIntentProxy.showUI(context, intent);
        AppLog.info(TAG, "show notify list, extras: %s", extras);
    }

    /**
     * 任务详情
     *
     * @param taskUid 任务uid
     */
    public void showTask(Context context, String taskUid) {
        Intent intent = new Intent(context, TaskContentActivity.class);
        intent.putExtra("extra_task_uid", taskUid);
        // CLEAR_TOP reuses an existing task-detail screen in the stack instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
    }

    /**
     * 新建任务(关联业务)
     *
     * @param sourceId   业务id
     * @param sourceType 业务类型
     * @param sourceName 业务名称
     */
    public void createTask(Context context, long sourceId, long sourceType, String sourceName) {
        // Business-linked creation: the caller's source id and source type are sent as long
        // extras.
        Intent intent = new Intent(context, TaskEntryActivity.class);
        intent.putExtra("extra_task_source_id", sourceId);
        intent.putExtra("extra_task_source_type", sourceType);
        intent.putExtra("extra_task_name", sourceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
    }

    /**
     * 新建任务
     *
     * @param sourceUid  来源UID
     * @param sourceName 任务名称
     */
    public void createTask(Context context, String sourceUid, String sourceName) {
        // UID-based creation reuses the source-type key with a fixed 5L. The L suffix makes
        // putExtra store a long, matching the long values sent by the other createTask overload.
        Intent intent = new Intent(context, TaskEntryActivity.class);
        intent.putExtra("extra_task_uid", sourceUid);
        intent.putExtra("extra_task_source_type", 5L);
        intent.putExtra("extra_task_name", sourceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
    }

    public void showSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        UIIntentProxy.showUI(context, intent);
    }

    public void createConfMf(Context context, long confId, String confName, long hostUid, long[] memberUids, long startTime) {
        Intent intent = new Intent(context, MfEntryActivity.class);
        intent.putExtra("extra_mf_third_third_id", confId);
        // Passing a boxed Long makes Java choose the Serializable overload of putExtra, so the
        // type arrives as a Long object with value 1.
        intent.putExtra("extra_mf_third_third_type", Long.valueOf(1L));
        intent.putExtra("extra_mf_third_third_name", confName);
        intent.putExtra("extra_mf_third_third_manager_id", hostUid);
        // startTime is multiplied by 1000 before it is sent, so a caller value of 1600 reaches the
        // activity as 1600000.
        intent.putExtra("extra_mf_third_start_time", startTime * 1000);
        intent.putExtra("extra_member_ids", memberUids);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
        AppLog.info(TAG, "create conf mf, confId: %d, confName: %s, hostId: %d, userIds: %s", confId, confName, hostUid, StringUtils2.joinLongs(memberUids));
    }

    public void showConfMf(Context context, String mfUid) {
        Intent intent = new Intent(context, MfEntryActivity.class);
        intent.putExtra("extra_mf_uid", mfUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
        AppLog.info(TAG, "show conf mf, mfId: %s,", mfUid);
    }

    public void getConfMf(Context context, long confId, long hostId, long startTime, boolean create) {
        // No screen is opened. The conference id, the fixed type 1L, the host id, the start time
        // and the create flag are handed to the sync DAO unchanged.
        TaskSdkManager.getInstance().getSyncDao().updateSync(confId, 1L, hostId, startTime, create);
        AppLog.info(TAG, "get conf mf, confId: %d", confId);
    }

    public boolean isConfMfFirstUse(Context context) {
        // Reports first use until setConfMfFirstUse has stored true under the same key in the
        // current session's user prefs.
        boolean firsUse = !UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_conf_task");
        AppLog.info(TAG, "is Conf Mf First Use, result: %b", firsUse);
        return firsUse;
    }

    public void setConfMfFirstUse(Context context) {
        // Writes the flag that isConfMfFirstUse negates, so every later check for this user's
        // prefs returns false.
        UserSession.getInstance().getUserPrefs().putBoolean("u_key_already_guide_conf_task", true);
        AppLog.info(TAG, "is Conf Mf First Use");
    }

    public void showAchieve(Context context, long userId) {
        Intent intent = new Intent(context, AchieveActivity.class);
        intent.putExtra("extra_member_id", userId);
        UIIntentProxy.showUI(context, intent);
    }

    public void requestLastNotify(long[] userIds) {
        // Passes the user ids and a fixed state value of 1 to the task-content DAO;
        // requestSessionManifestStatus below passes the same pair to deleteContents instead.
        TaskSdkManager.getInstance().getTaskContentDao().updateContentsState(userIds, 1);
        AppLog.info(TAG, "requestLastNotify: %s", StringUtils2.joinLongs(userIds));
    }

    public void requestSessionManifestStatus(long[] userIds) {
        TaskSdkManager.getInstance().getTaskContentDao().deleteContents(userIds, 1);
        AppLog.info(TAG, "requestSessionManifestStatus: %s", StringUtils2.joinLongs(userIds));
    }

    public void onNotifyReceived(String notifyJson, boolean needCache) {
        AppLog.info(TAG, "receive notify: %s, canSave: %b", notifyJson, needCache);
        // needCache is passed through unchanged; parsing and routing of the JSON happen in the
        // dispatcher.
        TaskSdkManager.getInstance().getNotifyDispatcher().processNotify(notifyJson, needCache);
    }

    public void processAckRead(String mfUid, long fromUid, long timestamp) {
        NotifyStateUpdater.getInstance().markAsRead(mfUid, fromUid, timestamp);
    }

    public void processAckPlay(String mfUid, long fromUid, long timestamp) {
        // A play acknowledgement is forwarded to markAsRecalled with the same arguments that
        // processAckRead passes to markAsRead.
        NotifyStateUpdater.getInstance().markAsRecalled(mfUid, fromUid, timestamp);
    }

    public void processAtMsgRead(String mfUid, long fromUid, List<Long> messageIds) {
        NotifyStateUpdater.getInstance().deleteMessages(mfUid, fromUid, messageIds);
    }

    public void processBatchAckRead(String mfUid, long fromUid, long rangeMin, long rangeMax, List<Long> messageIds) {
        // Forwards the whole range and the id list together; how the range and list combine is
        // decided by NotifyStateUpdater.
        NotifyStateUpdater.getInstance().markBatchRead(mfUid, fromUid, rangeMin, rangeMax, messageIds);
    }

    /**
     * 更新听筒模式
     */
    public void updateEarphoneMode(boolean enable) {
        // Changes the flag only on the User object held by the session. With no cached user, for
        // example before authorization, the call only logs a warning and the value is dropped.
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            AppLog.warn(TAG, "Unexpected user from cache is null, may be not authorized");
        } else {
            user.setEarphoneMode(enable);
        }
    }

    public MFNotify parseFromNotify(String mfNotifyJson) {
        return NotifyMessageUtil.parseMFNotify(mfNotifyJson);
    }
}
