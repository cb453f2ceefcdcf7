/*
 * Keeps the download manager fed with unfinished downloads. onCreate registers a receiver for the
 * network action and an observer on the NetInfo content URI, then queues pending work. Later
 * broadcasts reach the same queueing step through a one-per-second throttle and the handler.
 * onStartCommand only keeps the service in the foreground.
 */
package com.velvovik.cloud.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.DownloadTask;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.util.Logger2;

/**
 * Restarts unfinished downloads when created and whenever the com.velvovik.cloud.action_net
 * broadcast arrives.
 */
public class DownloadService extends Service {

    NetReceiver netReceiver = new NetReceiver();
    /**
     * Created with the no-argument Handler constructor while the service is built on the main
     * thread, so restartDownloads runs on the main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                restartDownloads();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Starts at 0, so the first broadcast always passes the throttle.
     */
    long lastSendTime;
    private ContentChangeObserver observer;

    class NetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("DownloadService", "onNetReceiver");
            // Registered at runtime in onCreate for this action only; the check still filters any
            // other intent.
            if ("com.velvovik.cloud.action_net".equals(intent.getAction())) {

                sendMessageCrossThread(1);
            }
        }
    }

    private void restartDownloads() {
        startPendingDownloads();
    }

    private void sendMessageCrossThread(int key) {
        Logger2.info("DownloadService", "sendMessageCrossThread:" + key);
        // Throttle: at most one message per second
        if (System.currentTimeMillis() - lastSendTime > 1000) {
            lastSendTime = System.currentTimeMillis();
            handler.sendEmptyMessage(key);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only through start calls.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.velvovik.cloud.action_net");
        registerReceiver(netReceiver, filter);

        Logger2.debug("DownloadService", "onCreate");

        observer = new ContentChangeObserver();
        // With notifyForDescendants set to true, item URIs below contentUri trigger the observer
        // as well.
        getContentResolver().registerContentObserver(DatabaseColumns.NetInfoColumns.contentUri, true, observer);
        // Pending work is queued once right away, without waiting for a broadcast.
        startPendingDownloads();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeats the foreground setup of the other services, with the same channel and
        // notification id 666.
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
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate.
        unregisterReceiver(netReceiver);
        getContentResolver().unregisterContentObserver(observer);
        Logger2.debug("DownloadService", "onDestroy");
        super.onDestroy();
    }

    private void startPendingDownloads() {
        // Column 0 of each row is taken as the download id, used both as the task key and to load
        // the item for DownloadTask. Each task is added with a final argument of 0.
        Cursor unfinishedUloads = NetManager.getInstance().queryUnfinishedDownloads(this);
        if (unfinishedUloads != null && unfinishedUloads.moveToFirst()) {
            do {
                GKApplication.getInstance().getDownLoadManager().addTask(
                        unfinishedUloads.getLong(0), new DownloadTask(this,
                                NetManager.getInstance().getItemById(unfinishedUloads.getLong(0)), null), 0);
            } while (unfinishedUloads.moveToNext());
            unfinishedUloads.close();
            // Runs only after at least one row was queued; an empty or null cursor returns without
            // clearing.
            NetManager.getInstance().clearUnfinishedUploads(this);
            return;
        }
        if (unfinishedUloads != null) {
            unfinishedUloads.close();
        }
    }

    private class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver() {
            // A Handler made here delivers onChange on the main looper, since onCreate builds this
            // observer on the main thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes are only logged; they do not restart downloads.
            Logger2.debug("DownloadService", "onChange");
        }

    }
}
