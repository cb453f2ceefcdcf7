/*
 * Handles notifies routed by dataSubType 19 by scheduling a sync for each type in updateTypes,
 * unless the notify is own-resource. The array is passed to scheduleSyncAll as is, with no default
 * type when it is null or empty.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class SimpleProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private SimpleProcessor() {
    }

    public static SimpleProcessor getInstance() {
        return SimpleProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final SimpleProcessor INSTANCE = new SimpleProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        // Actions 1 and 14 and the default branch all call handle, so the action value has no
        // effect on the result.
        switch (notify.dataAction) {
            case 1:
                this.handle(notify);
                break;
            case 14:
                this.handle(notify);
                break;
            default:
                this.handle(notify);
        }
    }

    private void handle(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }
        SyncScheduler.scheduleSyncAll(notify.updateTypes);
    }
}
