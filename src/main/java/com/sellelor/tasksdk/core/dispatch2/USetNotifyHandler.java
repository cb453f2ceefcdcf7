/*
 * Handles user-setting notifies. Action 2 parses the settings JSON and hands it to the user
 * dispatcher as a setting update. Any other action schedules a sync of the notify's update types,
 * or sync type 9 alone when there are none. Notifies that NotifyMessageUtil reports as the user's
 * own are dropped before either path.
 */
package com.sellelor.tasksdk.core.dispatch2;

import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.io.IOException;

public class USetNotifyHandler implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private USetNotifyHandler() {
    }

    public static USetNotifyHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void process(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        if (notify.dataAction == 2) {
            saveUSet(notify);
        } else {
            // Null and empty arrays both take the type 9 fallback.
            if (notify.updateTypes != null && notify.updateTypes.length > 0) {
                SyncScheduler.scheduleSyncAll(notify.updateTypes);
            } else {
                SyncScheduler.scheduleSync((byte) 9);
            }
        }
    }

    /**
     * 处理USET 类型
     *
     * @param notify 通知
     */
    private void saveUSet(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Empty content ends the call with a debug log, and the dispatcher is not told anything.
        if (TextUtils.isEmpty(notify.dataContent)) {
            AppLog.debug(TAG, "Invalid param of notify.dataContent empty: %s", notify);
            return;
        }

        USetInternal uset;
        try {
            // A parse failure is logged and returns, so onUserSetting is called only with a parsed
            // result.
            uset = JacksonUtil.getJsonDeserializeMapper().readValue(notify.dataContent, USetInternal.class);
        } catch (IOException e) {
            AppLog.error(TAG, "deserilize datacontent to task failed: %s", e.getMessage());
            return;
        }

        // The parsed settings are wrapped with code 0 and passed with -1 as the first argument.
        ReturnData ret = new ReturnData<>(0, uset);
        TaskSdkManager.getInstance().getUserDispatcher().onUserSetting(-1, ret);
    }

    private static class InstanceHolder {
        private static final USetNotifyHandler INSTANCE = new USetNotifyHandler();
    }
}
