/*
 * Ties sync to a lifecycle callback: attaching hands the context to SyncHelper, and detaching may
 * resume a paused sync manager.
 */
package com.velvovik.cloud.receivers;

import android.content.Context;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.cloud.services.SyncService;
import com.velvovik.library.notify.LifecycleCallback;

public class SyncResumeCallback implements LifecycleCallback {

    @Override
    public void onAttach(Context context) {
        SyncHelper.getInstance().attach(context);
    }

    @Override
    public void onDetach(Context context) {
        // Resumes only while sync is paused, unless low power blocks it. It is blocked only when
        // the SynLowPowerFlag setting is on, low power is reported and the device is not charging.
        if ((!YKConfig.getSyncState(context, "SynLowPowerFlag") || !SyncService.isLowPower || SyncService.isCharging) &&
                GKApplication.getInstance().syncIsPause()) {
            GKApplication.getInstance().resumeSyncManager();
        }
    }
}
