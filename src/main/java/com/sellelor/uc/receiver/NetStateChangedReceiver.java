package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.MQConnectTask;
import com.sellelor.uc.mq.UcacClient;

public class NetStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("NetStateChangedReceiver", "onReceive->net state changed");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which the next method treats as disconnected.
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        processNetworkChanged(netInfo, context);
    }

    private void processNetworkChanged(NetworkInfo netInfo, Context context) {
        boolean state = (netInfo != null) && netInfo.isConnected();
        // The previous type comes from global params (AppBootstrap stores the start type, each
        // change stores the new one) and defaults to 0 when it was never stored.
        Integer oldNetType = MyApplication.getInstance().getGlobalParams().getAsInteger("global_net_type");
        if (oldNetType == null) {
            oldNetType = 0;
        }
        // Type 0 stands for disconnected.
        int newNetType = state ? DeviceUtil2.getNetWorkType(context) : 0;
        String netStyle = null;
        // netStyle is only computed when connected and is used only for the log line.
        if (state) {
            netStyle = NetworkUtil.getNetStyle(context);
        }
        LogUtil.i("NetStateChangedReceiver", "processNetworkChanged->network state = %b, oldNetType = %d, netType = %d. netStyle = %s", state, oldNetType, newNetType, netStyle);
        MyApplication.getInstance().getGlobalParams().put("global_net_type", newNetType);
        if (state) {
            onNetworkAvailable(oldNetType != newNetType);
        }
    }

    /**
     * Connected again (or on another network): a logged-in user's push stream is reopened, since
     * the old connection died with the old network; on a signed-in screen without a login, the
     * auto-login is tried. Both run on the pool (releaseUCAC waits for the channel lock).
     */
    private void onNetworkAvailable(final boolean networkSwitched) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            if (networkSwitched || UcacClient.getChannelState() != UcacClient.STATE_CONNECTED) {
                ThreadPools.executeAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        if (networkSwitched) {
                            UcacClient.releaseUCAC();
                        }
                        MQConnectTask.attemptConnectMQ();
                    }
                });
            }
        } else if (DeviceUtil2.isNotExcludedActivity(MyApplication.getInstance().getTopActivity())
                && AppBootstrap.canAutoLogin()) {
            ThreadPools.executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    AppFactory.getSettingsCenter().processSessionTimeout();
                }
            });
        }
    }

}
