/*
 * On every broadcast it receives, reports one connection state to an optional listener. The state
 * is 0 when NetworkUtil finds no network, and otherwise the value of PushManager.getMQStatus.
 * Nothing is reported until a listener is set.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.mq.PushManager;

public class ConnectionStateChangedReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionStateChangedReceiver.class.getSimpleName();
    /**
     * Holds one listener; each set call replaces the previous one, and null stops the reports.
     */
    private OnConnectionStateChangeListener listener;

    public void setOnStateChangeListener(OnConnectionStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnConnectionStateChangeListener {
        void onStateChange(int connectionStat);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive-> action = %s", intent.getAction());
        int connectionState;

        // The network check comes first, so the MQ status is queried only while a network is
        // available.
        boolean available = NetworkUtil.isNetworkAvailable(context);
        if (!available) {
            connectionState = 0;
        } else {
            connectionState = PushManager.getMQStatus();
        }

        if (listener != null) {
            listener.onStateChange(connectionState);
        }
    }
}
