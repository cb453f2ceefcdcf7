package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.service.NotifyService;

public class HeatBeatActionReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared across receiver instances. Starting at 0 means the first beat after
     * process start compares against the epoch.
     */
    private static long lastBeatTime = 0;

    @Override
    public void onReceive(final Context context, Intent arg1) {
        LogUtil.i("HeartBeatActionReceiver", "receive broadcast :" + arg1.getAction() + "ucac state :"
                + UcacClient.getChannelState());
        if ("com.sellelor.uc.action.heartbeat".equals(arg1.getAction())) {
            // The next beat is scheduled before any early return, so the chain continues while
            // offline or logged out.
            if (Build.VERSION.SDK_INT >= 19) {
                ThreadUtil.startTask(context);
            }
            if (!NetworkUtil.isNetworkAvailable(context)) {
                LogUtil.i("HeartBeatActionReceiver", "onReceive->network unavailable, cancel this time task");
                return;
            }
            if (MyApplication.getInstance().getCurrentUser() == null) {// 当前用户已经退出
                LogUtil.i("HeartBeatActionReceiver", "current user is null");
                return;
            }
            // In channel state 0 no heartbeat is sent on this beat.
            if (UcacClient.getChannelState() == UcacClient.STATE_NONE) {
                NotifyService.start(context);
            } else {
                PowerManager powerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeartBeatActionReceiver");
                // The 5 s timeout keeps the CPU awake while the pooled heartbeat runs, then
                // releases the lock without an explicit release.
                wakeLock.acquire(5000);
                MessageSender.sendHeatMessage();
            }
            // The date check runs in both channel states, but only when the network is up and a
            // user is logged in.
            long currentTime = System.currentTimeMillis();
            boolean inSameDay = TimeUtil.isSameDay(lastBeatTime, currentTime);
            if (!inSameDay) {
                arg1 = new Intent("com.sellelor.uc.action.dateChanged");
                BroadcastHelper.sendLocalBroadcast(arg1);
                LogUtil.i("HeartBeatActionReceiver", "send date change broadcast, lastTime: %d, currentTime: %d",
                        lastBeatTime, currentTime);
            }

            lastBeatTime = currentTime;
        }
    }
}
