/*
 * Reacts to each connectivity broadcast by asking the setting DAO for syncs. It requests a full
 * sync only when the active network reports connected, and a push sync on every broadcast.
 */
package com.sellelor.tasksdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellelor.tasksdk.core.TaskSdkManager;

public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetChangeReceiver", "onReceive->net state changed");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workM = connectivityManager.getActiveNetworkInfo();
        handleNetworkState(workM, context);
    }

    private void handleNetworkState(NetworkInfo networkInfo, Context context) {
        // No active network gives null here, which counts as disconnected.
        if (networkInfo != null ? networkInfo.isConnected() : false) {
            TaskSdkManager.getInstance().getSettingDao().startFullSync();
        }
        // Runs whether or not the network is connected.
        TaskSdkManager.getInstance().getSettingDao().startPushSync();
    }
}
