/*
 * Runs login at startup and then keeps SyncHelper refreshed while the app is visible. onCreate
 * builds loginThread and visibilityThread, and onStartCommand reads is_login, checks for mounts.db
 * and starts loginThread once. loginThread restores or initialises the account, starts ChatService
 * and broadcasts the auth result. Unless a fresh initAccount fails, it posts message 3 after 40 s,
 * which starts visibilityThread and registers the service as the app's status listener. Visibility
 * changes then wake a paused visibilityThread through message 4. The handler and the paused and
 * destroyed flags are shared between the main thread and these workers.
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

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;

public class CompareService extends Service implements CustomApplication.StatusListener {

    private Thread loginThread;
    private Thread chatThread;
    private Thread visibilityThread;
    /**
     * True while visibilityThread should wait instead of sleeping; that thread sets it, and
     * message 4 on the main thread clears it.
     */
    public boolean paused;

    private boolean destroyed = false;
    private boolean isLogin = false;
    private boolean hasMountsDb = false;

    /**
     * Bound to the main looper, so messages 2 to 4 run on the main thread. The weak reference
     * inside lets a destroyed service be collected while delayed messages are pending.
     */
    private final Handler handler = new ServiceHandler(this);

    private static class ServiceHandler extends Handler {

        private final WeakReference<CompareService> serviceRef;

        public ServiceHandler(CompareService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            CompareService service = serviceRef.get();

            if (service == null) {
                return;
            }

            switch (msg.what) {
                case 2:
                    // Message 2, posted 6 s after each start, starts chatThread only if one is set
                    // and not yet started, since a Thread can be started once.
                    if (service.chatThread != null && service.chatThread.getState() == Thread.State.NEW) {
                        service.chatThread.start();
                    }
                    break;
                case 3:
                    if (service.visibilityThread != null) {
                        if (service.visibilityThread.getState() == Thread.State.NEW) {
                            service.visibilityThread.start();
                        }
                        // onVisibilityChanged calls reach this service only after this
                        // registration.
                        GKApplication.getInstance().setStatusListener(service);
                    }
                    break;
                case 4:
                    // The notify is done under the thread object's own monitor, the same one
                    // visibilityThread waits on, and paused is cleared there so the wake-up holds
                    // even if the thread has not yet begun to wait.
                    if (service.visibilityThread != null) {
                        Logger2.info("thread", "refresh wake up");
                        synchronized (service.visibilityThread) {
                            service.paused = false;
                            service.visibilityThread.notify();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        // A null intent on a sticky restart leaves isLogin as it was.
        if (intent != null) {
            isLogin = intent.getBooleanExtra("is_login", false);
        }

        // The presence of mounts.db selects the loginThread branch that broadcasts success before
        // contacting the server; it is checked only when this start is not a fresh login.
        if (!isLogin) {
            String mountPath = YKConfig.getUserDbDir() + "mounts.db";
            hasMountsDb = new File(mountPath).exists();
        }

        // loginThread can run once. Later starts therefore rebroadcast success at once in the
        // mounts.db case and do nothing in the others; for example, a second start without
        // is_login while mounts.db exists sends auth_success true immediately.
        if (!isLogin && hasMountsDb) {
            if (loginThread.getState() == Thread.State.NEW) {
                loginThread.start();
            } else {
                sendAuthBroadcast(true);
            }
        } else if (loginThread.getState() == Thread.State.NEW) {
            loginThread.start();
        }

        handler.sendEmptyMessageDelayed(2, 6000);

        return Service.START_STICKY;
    }

    public void createThreads() {
        // Reads isLogin and hasMountsDb when it runs, so the values set by the first
        // onStartCommand decide its branch.
        loginThread = new Thread() {

            @Override
            public void run() {
                if (!isLogin && hasMountsDb) {
                    // Success is broadcast before any server call. The token refresh result only
                    // decides whether settings are fetched and ChatService started, and message 3
                    // is posted either way.
                    sendAuthBroadcast(true);
                    if (CloudApi.getInstance().refreshToken()) {
                        CloudApi.getInstance().getSettings();
                        startKeepAliveService();
                    }
                    CloudApi.getInstance().initAccount();
                    handler.sendEmptyMessageDelayed(3, 40 * 1000);

                } else {
                    // With neither mounts.db nor a login flag, the token is refreshed first and
                    // its result is ignored; initAccount alone decides success or failure. On
                    // failure, a toast and a false broadcast end the thread, and visibilityThread
                    // is never started.
                    if (!hasMountsDb && !isLogin) {
                        CloudApi.getInstance().refreshToken();
                    }
                    if (CloudApi.getInstance().initAccount()) {
                        CloudApi.getInstance().getSettings();
                        startKeepAliveService();
                        sendAuthBroadcast(true);
                        handler.sendEmptyMessageDelayed(1, 10000);
                        handler.sendEmptyMessageDelayed(3, 40 * 1000);
                    } else {
                        DialogUtil.postToastRes(R.string.tip_invalid_login);
                        sendAuthBroadcast(false);
                    }
                }
            }
        };

        // Refreshes while the app is visible and SyncHelper is idle, sleeping 40 s between passes
        // while visible. When the app is hidden it waits until message 4 notifies it. Without
        // network, paused keeps its last value.
        visibilityThread = new Thread() {
            @Override
            public void run() {
                // Either catch leads back to the destroyed check. onDestroy sets destroyed before
                // interrupting, so an interrupted wait or sleep lets the thread leave the loop.
                while (!destroyed) {
                    if (AppInfo2.isNetworkAvailable()) {
                        if (GKApplication.getInstance().isActivityVisible()) {
                            if (!SyncHelper.getInstance().isRefreshing()) {
                                SyncHelper.getInstance().refresh();
                                Logger2.info(CompareService.class.getSimpleName(), "=========================>refresh");
                            }
                            paused = false;
                        } else {
                            paused = true;
                        }
                    }
                    try {
                        if (paused) {
                            // Here this is the thread object, the same monitor message 4 locks
                            // through visibilityThread. Rechecking paused under the lock keeps the
                            // thread from waiting after a wake-up has already cleared it.
                            synchronized (this) {
                                try {
                                    if (paused) {
                                        Logger2.info("thread", "wait");
                                        this.wait();
                                    }
                                } catch (InterruptedException e) {

                                }
                            }
                        } else {
                            Thread.sleep(40 * 1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //创建线程
        createThreads();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the interrupts so visibilityThread, once woken, sees it and exits its loop.
        destroyed = true;

        if (loginThread != null) {
            loginThread.interrupt();
            loginThread = null;
        }

        if (chatThread != null) {
            chatThread.interrupt();
            chatThread = null;
        }

        if (visibilityThread != null) {
            visibilityThread.interrupt();
            visibilityThread = null;
        }
    }

    /**
     * Starts ChatService with a KEEP_ALIVE action. ChatService's onStartCommand does not read the
     * action, so this is handled like any plain start.
     */
    private void startKeepAliveService() {
        Intent intent = new Intent(GKApplication.getInstance(), ChatService.class);
        intent.setAction("com.velvovik.library.action.KEEP_ALIVE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        Logger2.info("thread", "visiable:" + isVisible);
        // Only a change to visible while paused schedules a wake-up. Removing pending message 4
        // first means rapid toggles within 1.1 s produce a single wake-up.
        if (visibilityThread != null && isVisible && paused) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 1100);
        }
    }

    private void sendAuthBroadcast(boolean success) {
        // Receivers read the outcome from the auth_success extra.
        Intent intent = new Intent(BroadcastIntents.ACTION_AUTHENTICATE_COMPLETE);
        intent.putExtra("auth_success", success);
        sendBroadcast(intent);
    }

}
