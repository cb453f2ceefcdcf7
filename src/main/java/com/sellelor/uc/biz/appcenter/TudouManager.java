package com.sellelor.uc.biz.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.core.entity.MFNotify;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AppUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.TextContent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 待办任务(土豆)管理: the bridge from the app to the task SDK (TaskAPI).
 */
public class TudouManager implements TaskListenerAPI.IConfMfCallBack, TaskListenerAPI.ILoginListener {
    private static final String TAG = "TudouManager";

    /** auth_type and consumer_type sent to the task server's /user/authorize with the UC token. */
    private static final int AUTH_TYPE_UC_TOKEN = 1;
    private static final int CONSUMER_TYPE_UC = 1;

    /** serviceId of the to-do application among the third-party message apps. */
    private long todoServiceId;

    /** conference whose manifest status was asked last; the SDK answers without it. */
    private long queryConfId;

    private boolean listenerRegistered = false;

    private TudouManager() {
    }

    private static class InstanceHolder {
        private static TudouManager INSTANCE = new TudouManager();
    }

    public static TudouManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 待办任务功能是否开启
     */
    public boolean isEnabled() {
        if (AppUtil.isGooglePlay()) {
            return false;
        }
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        return user != null && user.getConfig().isTodoEnabled();
    }

    public void setTodoServiceId(long serviceId) {
        this.todoServiceId = serviceId;
    }

    public long getTodoServiceId() {
        return todoServiceId;
    }

    /**
     * 用UC的认证令牌登录待办服务
     */
    public void authorize(AuthTokenInfo authToken, String customData) {
        if (authToken == null || TextUtils.isEmpty(authToken.accessToken)) {
            LogUtil.warn(TAG, "authorize->invalid auth token");
            return;
        }
        registerListener();
        TaskAPI.getInstance().authorizeToken(authToken.accessToken, AUTH_TYPE_UC_TOKEN, CONSUMER_TYPE_UC,
                parseParams(customData));
    }

    public void logout() {
        if (AppUtil.isGooglePlay()) {
            return;
        }
        TaskAPI.getInstance().logout();
    }

    /**
     * 打开待办任务主界面
     */
    public void open(Context context) {
        TaskAPI.getInstance().showMainUI(context);
    }

    /**
     * 待办消息通知列表
     */
    public void showNotifyList(Context context, long sessionId, String title) {
        Bundle extras = new Bundle();
        extras.putLong("extra_mf_id", sessionId);
        extras.putString("extra_mf_name", title);
        TaskAPI.getInstance().showNotifyList(context, extras);
    }

    /**
     * 由聊天消息创建任务
     */
    public void createChatTask(Context context, long seqId, long chatType, String text) {
        // the SDK takes the chat's kind (its source types 1 to 4: single, group, discussion, ...), the
        // low half of the app's chat type (app id << 16 | kind)
        TaskAPI.getInstance().createTask(context, seqId, chatType & 0xFFFF, text);
    }

    /**
     * 收到待办服务推送的消息
     */
    public void handleMessage(Message msg, boolean isNeedAck) {
        String json = getTextContent(msg);
        if (TextUtils.isEmpty(json)) {
            LogUtil.warn(TAG, "handleMessage->empty notify, msg = %s", msg);
            return;
        }
        TaskAPI.getInstance().onNotifyReceived(json, isNeedAck);
    }

    /**
     * @消息已读
     */
    public void processAtMsgRead(long fullId, long fromUserId, List<Long> seqList) {
        TaskAPI.getInstance().processAtMsgRead(String.valueOf(fullId), fromUserId, seqList);
    }

    public void updateEarphoneMode(boolean earphoneMode) {
        if (AppUtil.isGooglePlay()) {
            return;
        }
        TaskAPI.getInstance().updateEarphoneMode(earphoneMode);
    }

    /**
     * 通知内容中的任务名称
     */
    public String parseNotifyTaskName(String contents) {
        MFNotify notify = parseNotify(contents);
        return notify == null ? null : notify.taskName;
    }

    /**
     * 通知内容中的标题: [0] 清单名称, [1] 头像(无)
     */
    public String[] parseNotifyTitle(String contents) {
        MFNotify notify = parseNotify(contents);
        if (notify == null) {
            return null;
        }
        return new String[] {notify.mfName, null};
    }

    private MFNotify parseNotify(String contents) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        try {
            return TaskAPI.getInstance().parseFromNotify(contents);
        } catch (Exception e) {
            LogUtil.warn(TAG, "parseNotify->invalid notify: %s", contents);
            return null;
        }
    }

    // ---------------- 会议清单 ----------------

    public boolean needShowFirstUseTip(Context context) {
        return TaskAPI.getInstance().isConfMfFirstUse(context);
    }

    public void markFirstUseTipShown(Context context) {
        TaskAPI.getInstance().setConfMfFirstUse(context);
    }

    /**
     * 查询会议清单状态, 结果以广播updateTudouConfMf返回
     */
    public void queryMfStatus(Context context, long confId, long userId, long hostId, boolean showLoadingView) {
        registerListener();
        queryConfId = confId;
        TaskAPI.getInstance().getConfMf(context, confId, hostId, 0L, false);
    }

    public void createMf(Context context, long confId, String confName, long hostId, long[] memberIds, long startTime) {
        TaskAPI.getInstance().createConfMf(context, confId, confName, hostId, memberIds, startTime);
    }

    public void openMf(Context context, String mfUid) {
        TaskAPI.getInstance().showConfMf(context, mfUid);
    }

    @Override
    public void onLoginStart() {
    }

    /**
     * 待办服务接受了令牌: the token counts as used (authorized), as the call and cloud services
     * mark it, so the message tab's to-do row opens the notifications.
     */
    @Override
    public void onLoginResult(int status, boolean reload) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (status == 0 && user != null && user.authToken != null) {
            user.authToken.setAuthorized(true);
        }
    }

    @Override
    public void onGetConfMf(boolean result, boolean hasMf, String uid, boolean local) {
        BroadcastHelper.broadcastUpdateTudouConfMf(queryConfId, result, hasMf, uid, local);
    }

    @Override
    public void onConfMfRefresh() {
        BroadcastHelper.broadcastRefreshTudouConfMf();
    }

    private synchronized void registerListener() {
        if (!listenerRegistered) {
            TaskListenerAPI.instance().registerListener(this);
            listenerRegistered = true;
        }
    }

    // ---------------- 消息 ----------------

    /**
     * 待办/第三方应用消息的文本内容(通知json)
     */
    public static String getTextContent(Message msg) {
        if (msg == null) {
            return null;
        }
        Object content = msg.getContent();
        if (content instanceof TextContent) {
            return ((TextContent) content).text;
        }
        return null;
    }

    public static boolean isTudouMessage(Message msg) {
        return msg != null
                && (msg.appId == AppId.AppTodoTask.getValue() || msg.appId == AppId.AppThirdparty.getValue());
    }

    private static Map<String, String> parseParams(String customData) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(customData)) {
            return params;
        }
        try {
            JSONObject json = new JSONObject(customData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.optString(key));
            }
        } catch (Exception e) {
            LogUtil.warn(TAG, "parseParams->customData is not json: %s", customData);
        }
        return params;
    }
}
