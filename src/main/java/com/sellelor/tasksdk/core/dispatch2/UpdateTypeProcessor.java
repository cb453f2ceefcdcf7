/*
 * Schedules syncs for notifies routed by dataSubType 14 and skips own-resource notifies. The
 * listed updateTypes are scheduled when present, and type 14 otherwise.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class UpdateTypeProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private UpdateTypeProcessor() {
    }

    public static UpdateTypeProcessor getInstance() {
        return UpdateTypeProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final UpdateTypeProcessor INSTANCE = new UpdateTypeProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Example: updateTypes {5} schedules only type 5, while null or an empty array schedules
        // type 14.
        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 14);
        }
    }
}
