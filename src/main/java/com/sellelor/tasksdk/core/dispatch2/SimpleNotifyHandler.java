/*
 * Turns every notify into a sync request, whatever its action code, unless NotifyMessageUtil
 * reports it as the user's own resource notify. One instance is created on the first getInstance
 * call, through the holder class, and then shared.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class SimpleNotifyHandler implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private SimpleNotifyHandler() {
    }

    public static SimpleNotifyHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void process(NotifyInternal notify) {
        // Action 1, action 14 and every other value all reach notifyUpdate, so the action code
        // never changes the outcome here.
        switch (notify.dataAction) {
            case 1: {
                notifyUpdate(notify);
                break;
            }
            case 14: {
                notifyUpdate(notify);
                break;
            }
            default: {
                notifyUpdate(notify);
                break;
            }
        }
    }

    /**
     * 处理Update类型
     */
    private void notifyUpdate(NotifyInternal notify) {
        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // No fallback sync type is chosen here, so a null or empty updateTypes is passed on as it
        // is.
        SyncScheduler.scheduleSyncAll(notify.updateTypes);
    }

    private static class InstanceHolder {
        private static final SimpleNotifyHandler INSTANCE = new SimpleNotifyHandler();
    }
}
