package com.pritedex.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.sip.service.PBXProxy;

import java.util.List;

/**
 * Sticky service that keeps the process up and the PBX binding in place after boot, unlock or a
 * network change (started by BootBroadcastReceiver).
 */
public class EasiioKeepService extends Service {

    /**
     * True when an EasiioKeepService of this app is running.
     */
    public static boolean isKeepServiceExist(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && EasiioKeepService.class.getName().equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MarketLog.i("[PRITEDEX]EasiioKeepService", "onStartCommand");
        // The binding needs the SDK context, which the app sets in EasiioApplication.setApplicationContext.
        if (EasiioApplication.getContextEasiio() != null) {
            PBXProxy.ensureBindingStarted();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
