/*
 * Restarts the background keep service when the device finishes booting, the user unlocks the
 * screen, connectivity changes, or the custom destroy action is broadcast. The service is started
 * only when EasiioKeepService.isKeepServiceExist reports that it is absent, so repeated broadcasts
 * start it only while it is not running.
 */
package com.pritedex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.pritedex.android.EasiioKeepService;
import com.pritedex.android.log.MarketLog;

public class BootBroadcastReceiver extends BroadcastReceiver{
    public static final String ACTION_DESTROY = "com.pritedex.android.service.destroy";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        MarketLog.w("[PRITEDEX]BootBroadcastReceiver", "Receive restart broadcast...");
        
        // Starts empty so that a null intent, or an intent whose getAction returns null, is caught
        // by the isEmpty check and ignored.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        
        if (TextUtils.isEmpty(action)) {
            MarketLog.w("[PRITEDEX]BootBroadcastReceiver", "Action is empty.");
            return;
        }
        
        MarketLog.w("[PRITEDEX]BootBroadcastReceiver", "Action = " + action);
        
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals(Intent.ACTION_USER_PRESENT)
                || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(ACTION_DESTROY)) {
            if (!EasiioKeepService.isKeepServiceExist(context)) {
                Intent keepIntent = new Intent(context, EasiioKeepService.class);
                context.startService(keepIntent);
            }
        }
        
    }

}
