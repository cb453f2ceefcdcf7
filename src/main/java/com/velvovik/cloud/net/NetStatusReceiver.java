/*
 * Handles connectivity change broadcasts. When the network comes up while sync is on, a mobile
 * connection either pauses sync (if Wi-Fi-only sync is set) or calls the listener's onDetach. A
 * Wi-Fi connection also calls onDetach. After that, a visible app gets a mobile-network toast, and
 * onAttach is called. When the network is lost, a visible app gets a not-available toast. The
 * listener is static, so all receiver instances share it.
 */
package com.velvovik.cloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.notify.LifecycleCallback;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * 网络状态监听
 */

public class NetStatusReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance and replaced by setListener. Every call below checks it
     * for null first.
     */
    private static LifecycleCallback listener;
    
    public static void setListener(LifecycleCallback listener) {
        NetStatusReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // An intent without an action would throw here. Any action other than the connectivity
        // change is ignored.
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (AppInfo2.isNetworkAvailable()) {
                //网络可用
                if (YKConfig.isSynced(context)) {
                    //同步中
                    if (!AppInfo2.isWifi(context)) {
                        //非wifi
                        if (YKConfig.getSyncState(context, "SyncWifi")) {
                            //设置了仅wifi同步
                            if (!GKApplication.getInstance().syncIsPause()) {
                                // Pauses only when sync is not already paused, so repeated
                                // mobile-network broadcasts do not pause it again.
                                GKApplication.getInstance().pauseSyncManager();
                            }

                        } else {
                            if (listener != null) {
                                // On mobile data without the Wi-Fi-only setting, sync is not
                                // paused; the listener is told through onDetach.
                                listener.onDetach(context);
                            }
                        }

                    } else if (listener != null) {
                        // Back on Wi-Fi, a sync paused on mobile data resumes.
                        listener.onDetach(context);
                    }
                }

                // The mobile-network toast is shown whatever the sync state, but only while an
                // activity is visible.
                if (CustomApplication.getInstance().isActivityVisible() && !AppInfo2.isWifi(context)) {
                    DialogUtils2.showToast(R.string.tip_net_is_2g_or_3g_net);
                }

                // Runs on every broadcast where the network is available, after any onDetach call
                // made above in the same broadcast.
                if (listener != null) {
                    listener.onAttach(context);
                }

            } else {
                //网络不可用
                if (CustomApplication.getInstance().isActivityVisible()) {
                    DialogUtils2.showToast(R.string.tip_net_is_not_available);
                }
            }
        }
    }
}
