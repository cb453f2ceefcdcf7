/*
 * Converts notifies routed by dataSubType 6 into sync requests and skips own-resource notifies. A
 * non-empty updateTypes schedules each listed type; otherwise only type 6 is scheduled. No
 * database or listener work happens here.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class ReadStateProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private ReadStateProcessor() {
    }

    public static ReadStateProcessor getInstance() {
        return ReadStateProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final ReadStateProcessor INSTANCE = new ReadStateProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // A null array and an empty array are treated alike and both fall back to type 6.
        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 6);
        }
    }
}
