/*
 * Handles notifies routed by dataSubType 3. For actions 14 and 20 it sets the content state of the
 * notify's internalMfId to 1 before the own-resource check, so that update also applies to
 * own-resource notifies. Action 26 resolves the manifest uid and sends it to listeners instead of
 * syncing. Other actions schedule the listed update types, or type 3 by default.
 */
package com.sellelor.tasksdk.core.dispatch2;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

public class MfUidProcessor implements NotifyProcessor {
    private static final String TAG = NotifyDispatcher.class.getSimpleName();

    private MfUidProcessor() {
    }

    public static MfUidProcessor getInstance() {
        return MfUidProcessor.Holder.INSTANCE;
    }

    private static class Holder {
        private static final MfUidProcessor INSTANCE = new MfUidProcessor();
    }

    @Override
    public void process(NotifyInternal notify) {
        if (notify.dataAction == 14 || notify.dataAction == 20) {
            TaskSdkManager.getInstance().getTaskContentDao().updateContentsState(new long[]{notify.internalMfId}, 1);
        }

        if (NotifyMessageUtil.isOwnResourceNotify(notify)) {
            return;
        }

        // Action 26 returns right after the listener callback, so no sync is scheduled for it.
        if (notify.dataAction == 26) {
            handleMfConvert(notify);
            return;
        }

        if (null != notify.updateTypes && notify.updateTypes.length > 0) {
            SyncScheduler.scheduleSyncAll(notify.updateTypes);
        } else {
            SyncScheduler.scheduleSync((byte) 3);
        }
    }

    private void handleMfConvert(NotifyInternal notify) {
        final long internalMfId = notify.internalMfId;
        // A failed uid lookup logs the DAO's return code and skips the callback; nothing is
        // retried.
        ReturnData<String> ret = DatabaseHelper.getInstance().getManifestDao().queryUid(internalMfId);
        if (!ret.isOk()) {
            AppLog.warn(TAG, "convert internal mf_id[%d] to uid failed: %d", internalMfId, ret.getCode());
            return;
        }

        final String mfUid = ret.getFirstData();
        // The manifest uid is sent with status 0 through getListenerDispatcher, not the
        // getListenerDispatcher2 used by the notify paths.
        ReturnData<String> rdMfUid = new ReturnData<>(0, mfUid);
        TaskSdkManager.getInstance().getListenerDispatcher().onMfStringLoad(-1, rdMfUid);
    }
}
