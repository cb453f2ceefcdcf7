/*
 * Handles notifies routed by dataSubType 7. After the own-resource check, action 14 first asks the
 * attachment DAO to refresh the attach flag for the notify's internalTaskId. Then every action
 * schedules the listed update types, or type 7 when the list is null or empty.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.sync.AttachAsyncOps;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class TaskProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private TaskProcessor() {
    }

    public static TaskProcessor getInstance() {
        return TaskProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final TaskProcessor INSTANCE = new TaskProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // getAttachDao must return an AttachAsyncOps at this point, or the cast throws
        // ClassCastException.
        if (notify.dataAction == 14) {
            //有任务附件改变
            ((AttachAsyncOps) TaskSdkManager.getInstance().getAttachDao()).refreshTaskAttachFlag(notify.internalTaskId);
        }

        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 7);
        }
    }
}
