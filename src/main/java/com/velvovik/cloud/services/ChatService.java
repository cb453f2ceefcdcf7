/*
 * Runs in the foreground and, whenever started while an account exists, syncs the top member list
 * into ContactDatabase and then refreshes SyncHelper on one background thread. A failed sync or
 * missing network schedules a retry 40 s later through a main-looper handler, which restarts this
 * service with check_for_complete set. That start discards the old thread when running is false,
 * so a fresh one is built. The running flag is written by the worker thread and read in
 * onStartCommand.
 */
package com.velvovik.cloud.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.lang.ref.WeakReference;

public class ChatService extends Service {

    /**
     * Keeps the last worker even after it finishes. Only a check_for_complete start with running
     * false clears it, so any other start that finds it set launches nothing.
     */
    private Thread syncThread;

    private static class RetryHandler extends Handler {

        /**
         * The weak reference keeps a delayed retry message from holding the service after it is
         * destroyed; a cleared reference drops the message.
         */
        private final WeakReference<ChatService> serviceRef;

        public RetryHandler(ChatService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatService service = serviceRef.get();

            if (service == null) {
                return;
            }

            if (msg.what == 1) {
                Logger2.info("ChatService", "retry");
                Intent intent = new Intent(service, ChatService.class);
                intent.putExtra("check_for_complete", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    service.startForegroundService(intent);
                } else {
                    service.startService(intent);
                }
            }
        }
    }

    private RetryHandler retryHandler = new RetryHandler(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On O and later, a service launched with startForegroundService must call startForeground
        // promptly, so every start posts notification 666. Creating a channel whose id already
        // exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "com_sellelor_bee_channel_id";
            String channelName = "com_sellelor_bee_channel_name";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder notificationBuilder = new
                    Notification.Builder(getApplicationContext(), channelId);

            startForeground(666, notificationBuilder.build());
        }

        if (YKConfig.hasAccount(this)) {
            // The intent is null when the system restarts this sticky service, so the retry flag
            // is read only from a real intent.
            if (intent != null && intent.getBooleanExtra("check_for_complete", false)) {
                Logger2.info("ChatService", "check complete");
                if (!running) {
                    Logger2.info("ChatService", " is not running in thread");
                    if (syncThread != null) {
                        syncThread.interrupt();
                        syncThread = null;
                    }
                }
            }
            if (syncThread == null) {
                syncThread = new Thread() {
                    @Override
                    public void run() {
                        if (AppInfo2.isNetworkAvailable()) {
                            ChatService.this.running = true;
                            try {
                                syncCommonMembers();
                                SyncHelper.getInstance().refresh();
                            } catch (GKException e) {
                                // Removing pending retries first keeps at most one queued and
                                // restarts its 40 s delay.
                                retryHandler.removeMessages(1);
                                retryHandler.sendEmptyMessageDelayed(1, 40000);
                                Logger2.error("ChatService", e.getMessage());
                                running = false;
                            }
                            running = false;
                        } else {
                            retryHandler.removeMessages(1);
                            retryHandler.sendEmptyMessageDelayed(1, 40000);
                        }
                    }
                };
                syncThread.start();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and this method
        // is then called again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("ChatService", "onCreate");
    }

    /**
     * Throws when the API returns nothing or a code other than 200. That sends the worker to its
     * catch, which skips SyncHelper.refresh and schedules the 40 s retry; otherwise the returned
     * list is saved.
     */
    private void syncCommonMembers() throws GKException {
        MemberListData commonContactV2 = CloudApi.getInstance().getTopMemberList(true);
        if (commonContactV2 == null) {
            throw new GKException("getCommonMembers commonContact null");
        } else if (commonContactV2.getCode() != 200) {
            throw new GKException("getCommonMembers errorcode:" + commonContactV2.getErrorCode());
        } else {
            ContactDatabase.getInstance().saveCommonContacts(commonContactV2.getList());
        }

    }

    private boolean running;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("ChatService", "onDestroy");
        if (syncThread != null) {
            syncThread.interrupt();
            syncThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removing the app's task triggers nothing here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
