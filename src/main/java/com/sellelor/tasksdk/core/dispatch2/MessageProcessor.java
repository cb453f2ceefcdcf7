/*
 * Turns notifies routed by dataSubType 1 into sync requests. Own-resource notifies are ignored;
 * the others schedule each type in updateTypes, or type 1 when the list is null or empty.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class MessageProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private MessageProcessor() {
    }

    public static MessageProcessor getInstance() {
        return MessageProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final MessageProcessor INSTANCE = new MessageProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Example: updateTypes {3, 7} schedules types 3 and 7 through scheduleSyncAll, while null
        // or {} schedules only type 1.
        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 1);
        }
    }
}
