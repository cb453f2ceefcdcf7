/*
 * Handles notifies routed by dataSubType 16. After the own-resource check it schedules the listed
 * update types, or type 16 by default. It then reads a member_ids JSON array from dataContent and
 * passes those ids to the member DAO with flag false. Parse failures are logged and swallowed, so
 * the sync has already been scheduled even when the member update fails.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import org.json.JSONArray;

public class MemberIdsProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private MemberIdsProcessor() {
    }

    public static MemberIdsProcessor getInstance() {
        return MemberIdsProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final MemberIdsProcessor INSTANCE = new MemberIdsProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        // Actions 1 and 14 and every other action call the same handler, so the action value does
        // not change behavior.
        switch (notify.dataAction) {
            case 1:
                this.handleMemberIds(notify);
                break;
            case 14:
                this.handleMemberIds(notify);
                break;
            default:
                this.handleMemberIds(notify);
        }
    }

    private void handleMemberIds(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 16);
        }

        // The result of getObjectValue is type-checked: a missing key or a non-array value is
        // logged as a warning, and members are left untouched.
        Object value = JsonUtils.getObjectValue(notify.dataContent, "member_ids");
        if (!(value instanceof JSONArray)) {
            AppLog.warn(TAG, "invalid member_ids type: %s in dataContent: %s", value, notify.dataContent);
            return;
        }
        // Either toLongArray or the DAO call can throw. The exception is logged by its message
        // only and is not rethrown, so the dispatcher still goes on to save the notify.
        try {
            long[] members = JsonUtils.toLongArray((JSONArray) value);
            TaskSdkManager.getInstance().getMemberDao().updateMembersFlag(members, false);
        } catch (Exception e) {
            AppLog.error(TAG, "parse json array to longArray exception: %s", e.getMessage());
        }
    }
}
