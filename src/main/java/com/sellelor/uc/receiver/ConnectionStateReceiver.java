package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.mq.UcacClient;

public class ConnectionStateReceiver extends BroadcastReceiver {

    private StateListener listener;

    @Override
    public void onReceive(Context context, Intent arg1) {
        // With no network, 0 is reported without asking UcacClient for the channel state.
        int systemState = UcacClient.STATE_NONE;
        if (NetworkUtil.isNetworkAvailable(context)) {
            systemState = UcacClient.getChannelState();
        }

        // With no listener set, the state is dropped.
        if (listener != null) {
            listener.onStateChange(systemState);
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener {

        public void onStateChange(int status);
    }
}
