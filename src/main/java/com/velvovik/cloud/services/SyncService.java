/*
 * Runs a background loop that calls SyncManager.addSyncFileToDB2 every 15 seconds while an
 * activity of the app is visible, and parks the thread on its own monitor while none is. onCreate
 * builds the thread, registers this service as the visibility listener and posts message 1 so the
 * handler starts it. A change to visible posts message 2 after 500 ms, and the handler then
 * notifies the parked thread. onStartCommand makes the service foreground on Android O and later.
 * A battery receiver stores low-power and charging flags in static fields and, depending on stored
 * sync settings, may pause or resume the application's sync manager.
 */
package com.velvovik.cloud.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.SyncManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;

public class SyncService extends Service implements CustomApplication.ActivityVisibilityListener {

    private final static String TAG = "SyncService";

    /**
     * Pause in milliseconds between passes while an activity is visible: 1000 * 15 = 15000 ms,
     * i.e. 15 seconds.
     */
    private int syncInterval = 1000 * 15;
    private Thread syncThread;
    private boolean isDestroyed;
    /**
     * Written by the sync thread and read on the handler's thread in onActivityVisibilityChanged,
     * so a wake-up is only scheduled once the loop has chosen to park.
     */
    private boolean isWaiting = false;

    /**
     * Message 1 starts the thread only while it is still NEW, because a Thread can be started
     * once; message 2 wakes it only when it is parked in wait().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (syncThread != null && syncThread.getState() == Thread.State.NEW) {
                        syncThread.start();
                    }
                    break;
                case 2:
                    if (syncThread != null && syncThread.getState() == Thread.State.WAITING) {
                        Logger2.logInfo(TAG, "sync wake up");
                        // The lock must be the same object the loop locks with synchronized(this),
                        // which is the thread itself, or notify would throw
                        // IllegalMonitorStateException.
                        synchronized (syncThread) {
                            syncThread.notify();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.logInfo(TAG, "onCreate");

        createSyncThread();
        CustomApplication.getInstance().setActivityVisibilityListener(this);
        // The thread is started through the handler on a later turn of its looper rather than
        // directly inside onCreate.
        handler.sendEmptyMessage(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager service = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel has to exist before a notification naming its id can be posted with
            // startForeground below.
            NotificationChannel channel = new NotificationChannel("com_sellelor_bee_channel_id", "com_sellelor_bee_channel_name", importance);
            service.createNotificationChannel(channel);
            startForeground(666, new Notification.Builder(getApplicationContext(), "com_sellelor_bee_channel_id").build());
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Only builds the thread; the handler's message 1 starts it. Calling this again replaces the
     * field, and the old thread keeps running its own loop.
     */
    public void createSyncThread() {

        syncThread = new Thread() {
            @Override
            public void run() {
                // isDestroyed is checked only at the top of each pass, so the loop ends after the
                // current sleep, or after a parked thread has been notified.
                while (!isDestroyed) {
                    if (CustomApplication.getInstance().isActivityVisible()) {
                        SyncManager.addSyncFileToDB2();
                        isWaiting = false;
                    } else {
                        isWaiting = true;
                    }

                    try {
                        if (isWaiting) {
                            synchronized (this) {
                                try {
                                    Logger2.logInfo(TAG, "sync wait");
                                    // No timeout: the thread stays here until message 2 notifies
                                    // it; an interrupt is swallowed and the loop checks visibility
                                    // again.
                                    wait();
                                } catch (InterruptedException ignored) {
                                }
                            }
                        } else {
                            Thread.sleep(syncInterval);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending start and wake-up messages are removed below, so a destroyed service does not
        // start or wake the thread.
        isDestroyed = true;
        CustomApplication.getInstance().setActivityVisibilityListener(null);
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }

        Logger2.logDebug(TAG, "onDestroy");
    }

    @Override
    public void onActivityVisibilityChanged(boolean visible) {
        // Repeated changes to visible within 500 ms leave only the last posted wake-up, because
        // each call removes any pending message 2 first.
        if (handler != null && syncThread != null && visible && isWaiting) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Example: level 25 with scale 100 gives 25 * 100 / 100 = 25, which is under 30,
                // so isLowPower becomes true and the toast is shown.
                final int percentage = level * 100 / scale;
                isLowPower = percentage < 30;
                if (isLowPower) {
                    DialogUtils2.showToast(R.string.tip_is_low_power);

                }
            }
            // The charging status is read only from power-connected intents; any other action
            // leaves isCharging unchanged.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                // 是否在充电
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
            }

            // The pause and resume logic below runs only when the stored "SynLowPowerFlag" setting
            // is on.
            if (!YKConfig.getSyncState(context, "SynLowPowerFlag")) {
                return;
            }

            //如果是低电量
            if (isLowPower && !isCharging) {
                //如果当前没开启同步
                if (!YKConfig.isSynced(context)) {
                    return;
                }

                //如果是只允许wifi同步
                if (YKConfig.getSyncState(context, "SyncWifi")) {
                    //暂停同步
                    if (GKApplication.getInstance().syncIsPause()) {
                        GKApplication.getInstance().pauseSyncManager();
                    }
                } else {
                    //当前没有同步开启wifi，或者允许运营商同步就恢复
                    if (AppInfo2.isWifiConnected(context) || !YKConfig.getSyncState(context, "SyncWifi")) {
                        if (GKApplication.getInstance().syncIsPause()) {
                            GKApplication.getInstance().resumeSyncManager();
                        }
                    }
                }
            }
        }

    };

    /**
     * Static fields, shared by every instance and written only by the battery receiver.
     */
    public static boolean isLowPower = false;
    public static boolean isCharging = false;


}
