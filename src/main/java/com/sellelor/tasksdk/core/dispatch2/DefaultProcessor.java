/*
 * Fallback handler that the dispatcher uses for any dataSubType without its own case. Unless
 * NotifyMessageUtil.isOwnResourceNotify flags the notify, it asks SyncScheduler to sync every type
 * listed in updateTypes.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class DefaultProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private DefaultProcessor() {
    }

    public static DefaultProcessor getInstance() {
        return DefaultProcessor.Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final DefaultProcessor INSTANCE = new DefaultProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        switch (notify.dataAction) {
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
