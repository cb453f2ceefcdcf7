/*
 * Schedules a sync for any notify not reported as the user's own. It uses all of the notify's
 * updateTypes when there are any, and otherwise sync type 8 alone. One instance, made on the first
 * getInstance call, is shared.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class UpdateNotifyHandler implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private UpdateNotifyHandler() {
    }

    public static UpdateNotifyHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void process(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Null and empty arrays both take the type 8 fallback.
        if (notify.updateTypes != null && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 8);
        }
    }

    private static class InstanceHolder {
        private static final UpdateNotifyHandler INSTANCE = new UpdateNotifyHandler();
    }
}
