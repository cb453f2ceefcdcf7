/*
 * Removes the local notify row named by an incoming notify, tells UI listeners which notify uid is
 * gone, and schedules a sync. Action 19 and own-resource notifies are ignored. Action 14 deletes
 * by internalId. Action 21 deletes by notifyId and also updates content state for the notify's
 * internalMfId and its task uid. Both paths read the uid before deleting, because the uid is what
 * listeners receive, and a missing row means there is nothing to report.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.sync.AsyncNotifyOperator;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class DeleteNotifyProcessor implements NotifyProcessor {
    /**
     * Logs go out under the dispatcher's class name, so this processor's messages share the
     * dispatcher's tag.
     */
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private DeleteNotifyProcessor() {
    }

    public static DeleteNotifyProcessor getInstance() {
        return DeleteNotifyProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final DeleteNotifyProcessor INSTANCE = new DeleteNotifyProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        // Action 19 returns before the own-resource check and before any sync, so such notifies
        // change nothing here.
        if (notify.dataAction == 19) {
            return;
        }
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Actions 14 and 21 choose the lookup key: internalId for 14 and notifyId for 21.
        if (notify.dataAction == 14) {
            handleDelete(notify);
        }

        if (notify.dataAction == 21) {
            handleRemoveMf(notify);
        }

        // For any action, a non-empty updateTypes schedules only sync type 5; the listed types
        // themselves are not scheduled.
        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSync((byte) 5);
        }
    }

    /**
     * 按 internalId 删除本地通知并通知UI
     *
     * @param notify
     */
    private void handleDelete(NotifyInternal notify) {
        // The uid must be read before the delete, because the row is gone afterwards and the uid
        // is what the listener gets.
        ReturnData<String> seqInfo = DatabaseHelper.getInstance().getNotifyDao().queryUid(notify.internalId);
        if (!seqInfo.isOk()) {
            AppLog.info(TAG, "notify not exist in local db, no need to notify ui: %s", notify);
            //本地没有存在通知，不需要更新界面
            return;
        }

        // The uid is written back into the notify object, and the dispatcher later passes that
        // same object on to saving.
        notify.uid = seqInfo.getFirstData();

        final ReturnData<?> delRet = DatabaseHelper.getInstance().getNotifyDao().deleteById(notify.internalId);
        // AsyncNotifyOperator hears about the task id only when a row was actually deleted, but
        // the UI callback below fires either way. This cast needs getTaskContentDao to return an
        // AsyncNotifyOperator.
        if (delRet.isOk()) {
            ((AsyncNotifyOperator) TaskSdkManager.getInstance().getTaskContentDao()).onTaskIdChanged(notify.internalTaskId);
        }
        // Status 0 wraps the removed uid for onNotifyStringLoad.
        ReturnData<String> returnData = new ReturnData<>(0, notify.uid);
        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyStringLoad(-1, returnData);
    }

    /**
     * 按 notifyId 删除本地通知并通知UI, 然后刷新对应清单和任务
     *
     * @param notify
     */
    private void handleRemoveMf(NotifyInternal notify) {
        ReturnData<String> seqInfo = DatabaseHelper.getInstance().getNotifyDao().queryUid(notify.notifyId);
        if (!seqInfo.isOk()) {
            AppLog.info(TAG, "notify not exist in local db, no need to notify ui: %s", notify);
            //本地没有存在通知，不需要更新界面
            return;
        }

        String notifyUid = seqInfo.getFirstData();
        // Uses the same lookup-then-delete order as handleDelete, but keys on notifyId and keeps
        // the uid in a local variable instead of on the notify.
        final ReturnData<?> delRet = DatabaseHelper.getInstance().getNotifyDao().deleteById(notify.notifyId);
        if (delRet.isOk()) {
            ((AsyncNotifyOperator) TaskSdkManager.getInstance().getTaskContentDao()).onTaskIdChanged(notify.internalTaskId);
        }

        ReturnData<String> returnData = new ReturnData<>(0, notifyUid);
        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyStringLoad(-1, returnData);

        // Content state for the notify's internalMfId is set to 1 even when the delete above
        // failed.
        TaskSdkManager.getInstance().getTaskContentDao().updateContentsState(new long[]{notify.internalMfId}, 1);

        // The task uid is resolved with type 5; if none is found, the method returns and the
        // task's content state is left as it was.
        final String uid = EntityValues.uidOf(notify.internalTaskId, (byte) 5);
        if (CollectionUtils.isEmpty(uid)) {
            //找不到task的uid
            return;
        }

        // Content keyed by the task uid is set to state 0, a different value from the 1 used for
        // the manifest id above.
        TaskSdkManager.getInstance().getTaskContentDao().updateContentsStateByKeys(new String[]{uid}, 0);
    }
}
