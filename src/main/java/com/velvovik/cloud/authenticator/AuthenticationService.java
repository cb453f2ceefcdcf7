/*
 * Hosts the AccountAuthenticator so the system can reach it over a binder. onCreate builds one
 * authenticator per service instance, and onBind hands out its IBinder, so onBind depends on
 * onCreate having run first. When the service is started rather than bound, on Android O and later
 * it moves to the foreground with a bare notification and asks to be restarted if killed.
 */
package com.velvovik.cloud.authenticator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        if (Log.isLoggable("AuthenticationService", Log.VERBOSE)) {
            Log.v("AuthenticationService", "SampleSyncAdapter Authentication Service started.");
        }

        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android O and above need a notification channel to run as a foreground service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("com_sellelor_bee_channel_id", "com_sellelor_bee_channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "com_sellelor_bee_channel_id").build();
            // startForeground needs a notification on an existing channel, hence the channel
            // creation just above; the notification is built with no title or text set.
            startForeground(666, notification);
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null Intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable("AuthenticationService", Log.VERBOSE)) {
            Log.v("AuthenticationService", "SampleSyncAdapter Authentication Service stopped.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable("AuthenticationService", Log.VERBOSE)) {
            Log.v("AuthenticationService", "getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
        }
        return authenticator.getIBinder();
    }
}
