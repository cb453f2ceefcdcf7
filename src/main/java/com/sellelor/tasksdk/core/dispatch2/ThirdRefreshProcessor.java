/*
 * Handles notifies routed by dataSubType 4. Action 17 fires onMfThirdRefresh with status 0 before
 * the own-resource check, so listeners hear about it even for own-resource notifies. For other
 * notifies, actions 13 and 1 check whether the manifest exists locally to choose which types to
 * sync. The remaining actions sync the listed types, or types 4 and 3 when none are listed.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class ThirdRefreshProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private ThirdRefreshProcessor() {
    }

    public static ThirdRefreshProcessor getInstance() {
        return ThirdRefreshProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final ThirdRefreshProcessor INSTANCE = new ThirdRefreshProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        switch (notify.dataAction) {
            case 13:
                break;
            case 14:
                break;
            case 1:
                break;
            default:
                byte b = notify.dataAction;
        }

        if (notify.dataAction == 17) {
            TaskSdkManager.getInstance().getMfThirdEventDispatcher().onMfThirdRefresh(-1, new ReturnData<>(0));
        }

        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Example: action 13 goes to handleUpdate even when updateTypes is empty, while action 17,
        // once past the own-resource check, takes the else branch.
        if (notify.dataAction == 13 || notify.dataAction == 1) {
            handleUpdate(notify);
        } else {
            if (null != notify.updateTypes && notify.updateTypes.length > 0) {
                SyncScheduler.scheduleSyncAll(notify.updateTypes);
            } else {
                SyncScheduler.scheduleSync((byte) 4);
                SyncScheduler.scheduleSync((byte) 3);
            }
        }
    }

    private void handleUpdate(NotifyInternal notify) {
        // internalMfId is used when it is positive; 0 or a negative value falls back to dataSubId.
        // For example, internalMfId 0 with dataSubId 55 looks up manifest 55.
        final long mfId = notify.internalMfId > 0 ? notify.internalMfId : notify.dataSubId;
        ReturnData<?> ret = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(mfId);
        // If the manifest row exists, only the notify's updateTypes are synced. If it does not,
        // the fixed eight-type list below is synced and updateTypes is ignored.
        if (ret.isOk()) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
            return;
        }

        //本地找不到该清单
        SyncScheduler.scheduleSyncAll(new byte[]{3, 4, 5, 6, 18, 16, 19, 20});
    }
}
