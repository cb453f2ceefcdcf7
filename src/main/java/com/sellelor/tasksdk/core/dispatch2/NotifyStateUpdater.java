package com.sellelor.tasksdk.core.dispatch2;

import android.content.ContentValues;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies read receipts, recalls, unread-count changes and at-msg deletes to local notify rows,
 * then reports each change through the notify callback.
 */
public class NotifyStateUpdater {
    /**
     * Uses the dispatcher's simple class name, so these log lines share its tag.
     */
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private NotifyStateUpdater() {
    }

    public static NotifyStateUpdater getInstance() {
        return NotifyStateUpdater.Holder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, which gives lazy, thread-safe creation
     * without locking.
     */
    private static class Holder {
        private static final NotifyStateUpdater INSTANCE = new NotifyStateUpdater();
    }

    /**
     * 通知已读处理: 当前用户已读时设置状态为已读, 否则更新自己发出消息的未读人数
     */
    public void markAsRead(String toid, long touid, long msgId) {
        // msgId is looked up as a notify seq. If no local row has that seq, the receipt is logged
        // and dropped.
        ReturnData<NotifyInternal> returnData = DatabaseHelper.getInstance().getNotifyDao().queryByInternalId(msgId);
        if (!returnData.isOk()) {
            AppLog.warn(TAG, "not found notify by seq: %d", msgId);
            return;
        }

        NotifyInternal tmp = returnData.getFirstData();
        // If the reader is the current user, only that row's state changes. For any other reader,
        // only messages sent by the current user are touched.
        if (touid == UserSession.getInstance().getUserId()) {
            ContentValues values = new ContentValues();
            values.put("msg_state", (byte) 3);
            DatabaseHelper.getInstance().getNotifyDao().updateByUid(tmp.uid, values, false);
            return;
        }

        if (!tmp.isFromMe()) {
            return;
        }

        // Keeps the count from going below zero. For example, a repeated receipt when the count is
        // already 0 is logged and ignored.
        if (tmp.unreadCount <= 0) {
            AppLog.warn(TAG, "invalid notify.urneadCount %d, uid: %s, seq: %d", tmp.unreadCount, tmp.uid, msgId);
            return;
        }

        // The new count is stored before the callback fires, so listeners get the saved value (3
        // becomes 2). The callback map is keyed by the seq as a string.
        tmp.unreadCount--;
        updateUnreadCount(tmp.uid, tmp.unreadCount);
        Map<String, Integer> changedCount = new HashMap<>(1);
        changedCount.put(String.valueOf(msgId), tmp.unreadCount);
        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyCountMapResult(-1, new ReturnData<>(0, changedCount));
    }

    /**
     * 撤回消息
     */
    public void markAsRecalled(String toid, long touid, long msgId) {
        //更新数据库 + 通知UI撤回消息
        ReturnData<NotifyInternal> seqInfo = DatabaseHelper.getInstance().getNotifyDao().queryByInternalId(msgId);
        if (!seqInfo.isOk()) {
            //消息不存在
            AppLog.warn(TAG, "not found notify by seq: %d", msgId);
            return;
        }

        NotifyInternal tmp = seqInfo.getFirstData();
        if (touid != UserSession.getInstance().getUserId()) {
            //只处理当前登录用户的撤回
            return;
        }

        ContentValues values = new ContentValues();
        values.put("msg_state", 4);
        // A failed state update is only logged. The task uid lookup and the recall callback still
        // run.
        ReturnData<?> updateRet = DatabaseHelper.getInstance().getNotifyDao().updateByUid(tmp.uid, values, false);
        if (!updateRet.isOk()) {
            AppLog.warn(TAG, "update state failed: %d for msgUid: %s", updateRet.getCode(), tmp.uid);
        }

        // If the task uid cannot be found, taskUid keeps the value loaded from the db.
        ReturnData<String> taskRet = DatabaseHelper.getInstance().getTaskDao().queryUid(tmp.internalTaskId);
        if (taskRet.isOk()) {
            tmp.taskUid = taskRet.getFirstData();
        } else {
            AppLog.info(TAG, "not found uid by internal taskId: %d", tmp.internalTaskId);
        }

        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyUpdate(-1, new ReturnData<>(0, tmp));
    }

    /**
     * 批量设置消息已读
     */
    public void markBatchRead(String toid, long touid, long min, long max, List<Long> seqList) {
        // The task id is the last id in toid and mfId is the one before it. A taskId of zero or
        // less stops the batch.
        final long taskId = NotifyMessageUtil.parseLastId(toid);
        final long mfId = NotifyMessageUtil.parseSecondLastId(toid);
        if (taskId <= 0) {
            //设置已读，但是找不到taskid
            return;
        }
        ReturnData<List<NotifyInternal>> seqInfo;
        // An empty seqList selects rows by the seq range min..max. Otherwise only the listed seqs
        // are queried.
        if (CollectionUtils.isEmpty(seqList)) {
            seqInfo = DatabaseHelper.getInstance().getNotifyDao().getByDataIdRange(taskId, min, max, false);
        } else {
            long[] seqArray = StringUtils2.collectionToLongArray(seqList);
            seqInfo = DatabaseHelper.getInstance().getNotifyDao().getBySeqList(taskId, seqArray, false);
        }

        if (!seqInfo.isOk()) {
            AppLog.warn(TAG, "not found any notify by taskId: %d, startSeq = %d, endSeq = %d, seqList: %s", taskId, min, max, StringUtils2.joinList(seqList));
            return;
        }

        List<NotifyInternal> tmpList = seqInfo.getFirstData();
        if (touid == UserSession.getInstance().getUserId()) {
            final String[] uids = SyncScheduler.getLocalIds(tmpList);
            ContentValues values = new ContentValues();
            values.put("msg_state", (byte) 3);
            ReturnData<?> updateRet = DatabaseHelper.getInstance().getNotifyDao().batchUpdateByUids(uids, values, false);
            // The mf refresh runs whatever the update result was. onTaskNotifyRead fires only if
            // the task uid resolves.
            TaskSdkManager.getInstance().getTaskContentDao().updateContentsState(new long[]{mfId}, 1);
            AppLog.info(TAG, "batch update read state result: %s", updateRet);

            ReturnData<String> taskRet = DatabaseHelper.getInstance().getTaskDao().queryUid(taskId);
            if (!taskRet.isOk()) {
                //相关任务找不到
                AppLog.info(TAG, "not found uid by internal taskId: %d", taskId);
                return;
            }

            TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyTagLoad(-1, new ReturnData<>(0, taskRet.getFirstData()));
            return;
        }

        // Entries in this map are keyed by each row's internalId, not by seq as in markAsRead.
        Map<String, Integer> changedCount = new HashMap<>(1);
        for (NotifyInternal tmp : tmpList) {
            if (!tmp.isFromMe()) {
                continue;
            }

            if (tmp.unreadCount <= 0) {
                //该消息未读人数已经为0处理
                continue;
            }

            tmp.unreadCount--;
            updateUnreadCount(tmp.uid, tmp.unreadCount);
            changedCount.put(String.valueOf(tmp.internalId), tmp.unreadCount);
        }

        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyCountMapResult(-1, new ReturnData<>(0, changedCount));
    }

    /**
     * 更新消息的未读人数
     */
    public void updateUnreadCount(String uid, int unreadCount) {
        ContentValues values = new ContentValues();
        values.put("unread_count", unreadCount);
        ReturnData<?> updateRet = DatabaseHelper.getInstance().getNotifyDao().updateByUid(uid, values, false);
        if (!updateRet.isOk()) {
            AppLog.warn(TAG, "update state failed: %d for msgUid: %s", updateRet.getCode(), uid);
        }
    }

    /**
     * 批量删除notify
     */
    public void deleteMessages(String toid, long touid, List<Long> msgIds) {
        // tmid is the last id in toid. A value of zero or less stops before the user check and the
        // delete.
        final long tmid = NotifyMessageUtil.parseLastId(toid);
        if (tmid <= 0) {
            AppLog.warn(TAG, "not found valid taskId from toId: %s", toid);
            //删除事务，但是找不到taskid
            return;
        }

        if (touid != UserSession.getInstance().getUserId()) {
            //只处理当前登录用户的删除
            return;
        }

        // At-msgs are deleted by seq under the task id as a string. onAtMsgDeleted fires with the
        // seqs even when the delete failed.
        final long[] seqArray = StringUtils2.collectionToLongArray(msgIds);
        ReturnData<?> delRet = DatabaseHelper.getInstance().getAtMsgDao()
                .deleteBySeq(String.valueOf(tmid), seqArray);
        if (!delRet.isOk()) {
            AppLog.error(TAG, "del at msg for taskId = %d and seqArray = %s failed: %d", tmid, StringUtils2.joinLongs(seqArray), delRet.getCode());
        }
        TaskSdkManager.getInstance().getListenerDispatcher2().onAtMsgIdsLoad(-1, new ReturnData<>(0, seqArray));
    }
}
