/*
 * Applies a task notify to local data and then asks for a sync. process picks its steps by
 * dataAction. Action 1 stores the task parsed from the notify's JSON, and 6 deletes a task
 * relevance row by dataSubId. Actions 20 and 25 mark the manifest's contents changed, and 25 also
 * pushes a rebuilt task detail to listeners. Action 11 flags the executor in the member table, and
 * 19 does nothing. Every other branch ends in notifyUpdate.
 */
package com.sellelor.tasksdk.core.dispatch2;

import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.io.IOException;

public class TaskNotifyHandler implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private TaskNotifyHandler() {
    }

    public static TaskNotifyHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void process(NotifyInternal notify) {
        // In each branch the local change runs before notifyUpdate. createTask and updateExecutor
        // skip own-resource notifies, but the relevance delete, markMfChanged and updateTaskMf run
        // for them too.
        switch (notify.dataAction) {
            case 1: {
                createTask(notify);
                notifyUpdate(notify);
                break;
            }
            case 6: {
                DatabaseHelper.getInstance().getTaskRelevanceDao().deleteById(notify.dataSubId);
                notifyUpdate(notify);
                break;
            }
            case 25: {
                markMfChanged(notify);
                updateTaskMf(notify);
                notifyUpdate(notify);
                break;
            }
            case 20: {
                markMfChanged(notify);
                notifyUpdate(notify);
                break;
            }
            case 11: {
                updateExecutor(notify);
                notifyUpdate(notify);
                break;
            }
            case 19: {
                // 该动作不做任何处理
                break;
            }
            default: {
                notifyUpdate(notify);
                break;
            }
        }
    }

    private void notifyUpdate(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Null and empty updateTypes both fall back to scheduling sync type 5 alone.
        if (notify.updateTypes != null && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 5);
        }
    }

    private void createTask(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Without JSON there is nothing to store, so the task is not inserted and only a debug
        // line is logged.
        if (TextUtils.isEmpty(notify.dataContent)) {
            AppLog.debug(TAG, "processTaskCreate->Invalid param of notify.dataContent empty: %s", notify);
            return;
        }

        TaskInternal task;
        try {
            task = JacksonUtil.getJsonDeserializeMapper().readValue(notify.dataContent, TaskInternal.class);
        } catch (IOException e) {
            AppLog.error(TAG, "deserilize datacontent to task failed: %s", e.getMessage());
            return;
        }
        // Jackson's readValue returns null for a JSON literal null, which this check catches.
        if (task == null) {
            AppLog.debug(TAG, "unexpected iTask null for json: %s", notify.dataContent);
            return;
        }

        // Ids, creation time and creator are taken from the notify itself and overwrite whatever
        // the JSON held for those fields.
        task.internalId = notify.internalTaskId;
        task.internalMfId = notify.internalMfId;
        task.createTime = notify.createTime;
        task.creatorId = notify.operateUserId;

        ReturnData<TaskInternal> ret = DatabaseHelper.getInstance().getTaskDao().insert(task);

        // A failed insert is only logged, and process still goes on to notifyUpdate.
        if (!ret.isOk()) {
            AppLog.debug(TAG, "save temp task failed: %d", ret.getCode());
        }
    }

    /**
     * 标记清单已变更
     */
    private void markMfChanged(NotifyInternal notify) {
        TaskSdkManager.getInstance().getTaskContentDao().updateContentsState(new long[]{notify.internalMfId}, 1);
    }

    private void updateTaskMf(NotifyInternal notify) {
        ReturnData<TaskInternal> queryRet = DatabaseHelper.getInstance().getTaskDao().queryByInternalId(notify.internalTaskId);
        if (!queryRet.isOk()) {
            AppLog.debug(TAG, "query task failed by taskId: %d, code: %d", notify.internalTaskId, queryRet.getCode());
            return;
        }

        TaskInternal task = queryRet.getFirstData();
        // A missing or non-numeric mf_id becomes 0. For example, "42" gives 42 and an absent key
        // gives 0.
        task.internalMfId = StringUtils2.parseLongOrDefault(JsonUtils.getStringValue(notify.dataContent, "mf_id"), 0L);
        task.mfName = JsonUtils.getStringValue(notify.dataContent, "mf_name");

        // mfId is replaced only when the manifest's uid is found and the current user is among its
        // member ids. Otherwise the task keeps its stored mfId, while internalMfId and mfName are
        // already new.
        ReturnData<String> uidRet = DatabaseHelper.getInstance().getManifestDao().queryUid(task.internalMfId);
        if (uidRet.isOk()) {
            ReturnData memRet = DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(task.internalMfId);
            if (memRet.isOk()) {
                long[] mfMids = (long[]) memRet.getFirstData();
                long selfId = UserSession.getInstance().getUserId();
                boolean inMf = false;
                // Linear scan: with selfId 7 and members [3, 7, 9], the loop stops at the second
                // entry with inMf true.
                for (long mfMid : mfMids) {
                    if (selfId == mfMid) {
                        inMf = true;
                        break;
                    }
                }

                if (inMf) {
                    task.mfId = uidRet.getFirstData();
                }
            }
        } else {
            AppLog.debug(TAG, "convert internal mf_id[%d] to uid failed, code: %d", task.internalMfId, uidRet.getCode());
        }

        // The detail is sent with code 0 even when the uid lookup failed.
        ReturnData taskRet = new ReturnData<>(0, task);
        TaskSdkManager.getInstance().getTaskEventDispatcher().onTaskDetail(-1, taskRet);
    }

    private void updateExecutor(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        TaskInternal task = JacksonUtil.deserialize(notify.dataContent, TaskInternal.class);
        if (task == null) {
            AppLog.debug(TAG, "parse task  from json failed: %s", notify.dataContent);
            return;
        }

        // An executorId of 0 means no member row is touched.
        if (task.executorId == 0L) {
            return;
        }

        // Any exception from the member update is caught and logged, so process still reaches
        // notifyUpdate.
        try {
            TaskSdkManager.getInstance().getMemberDao().updateMembersFlag(new long[]{task.executorId}, false);
        } catch (Exception e) {
            AppLog.error(TAG, "parse json array to longArray exception: %s", e.getMessage());
        }
    }

    private static class InstanceHolder {
        private static final TaskNotifyHandler INSTANCE = new TaskNotifyHandler();
    }
}
