/*
 * Posts download notifications through the system NotificationManager from one lazily created
 * instance. Progress and error share the id -1 and one builder, so an error replaces the progress
 * notification and cancelProgress removes either. clearAll resets the current task, empties the
 * notifications map and cancels every notification the app has posted.
 */
package com.velvovik.cloud.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.StringPair;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadNotifier {
    /**
     * Created on the first getInstance call; until then cancelProgress does nothing.
     */
    static DownloadNotifier instance;
    Context context;
    private NotificationManager notificationManager;
    //保存消息id
    ArrayList<Long> notificationIds;
    HashMap<Long, Notification> notifications;
    /**
     * Zero-length array used only as a monitor for the notifications map.
     */
    final byte[] lock = new byte[0];
    private NotificationCompat.Builder titleBuilder;
    private NotificationCompat.Builder tipBuilder;

    private StringPair currentTask;

    int errorCount = 0;
    int totalCount = 0;

    private NotificationCompat.Builder progressBuilder;

    private DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new HashMap<Long, Notification>();
        notificationIds = new ArrayList<Long>();

        titleBuilder = new NotificationCompat.Builder(context);
        tipBuilder = new NotificationCompat.Builder(context);
    }

    public static DownloadNotifier getInstance() {
        if (instance == null) {
            // The application context is used, so the singleton holds no activity.
            instance = new DownloadNotifier(GKApplication.getInstance());
        }

        return instance;
    }

    public void clearAll() {
        currentTask = null;
        synchronized (lock) {
            notifications.clear();
        }

        notificationManager.cancelAll();
    }

    public void showDownloadProgress(String fileName, int progress) {
        if (this.progressBuilder == null) {
            this.progressBuilder = new NotificationCompat.Builder(context);
        }

        int iconApp = R.drawable.ic_notification_logo;
        // The file name is substituted into the download title format.
        String title = String.format(context.getString(R.string.notification_title_format_download), fileName);

        // Example: progress 42 shows "42%" and a bar at 42 of 100. Being ongoing, it stays until
        // it is cancelled or replaced.
        progressBuilder.setContentTitle(title)
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setSmallIcon(iconApp)
                .setTicker(title)
                .setOngoing(true)
                .setAutoCancel(false);

        notificationManager.notify(-1, progressBuilder.build());
    }

    public static void cancelProgress() {
        if (instance != null) {
            instance.notificationManager.cancel(-1);
        }
    }

    public void showDownloadError() {
        // Reuses the progress builder and replaces any progress notification with the error.
        if (this.progressBuilder == null) {
            this.progressBuilder = new NotificationCompat.Builder(context);
        }
        int iconApp = R.drawable.ic_notification_logo;
        String title = context.getString(R.string.tip_downloading_new_apk_error);

        progressBuilder.setContentTitle(title)
                .setContentText(null)
                .setProgress(0, 0, false)
                .setSmallIcon(iconApp)
                .setTicker(title)
                .setOngoing(true)
                .setAutoCancel(true);

        notificationManager.notify(-1, progressBuilder.build());
    }
}
