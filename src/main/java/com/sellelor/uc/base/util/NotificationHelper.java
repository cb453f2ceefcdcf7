package com.sellelor.uc.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

/**
 * Builds and posts app notifications. Message notifications always use id 1 and the ongoing one
 * uses id 4, so each replaces its own earlier notification.
 */
public class NotificationHelper {
    //存放需要通知的未读消息，已未读消息sessionId为key，未读消息条数为value
    private static LongSparseArray<Integer> unreadCounts = new LongSparseArray<Integer>();

    /**
     * From Android 8.0 a foreground service must post a notification on a channel. IMPORTANCE_NONE
     * keeps this one silent, and startForeground needs a nonzero id. Earlier versions post nothing
     * here.
     */
    public static void startForegroundNotification(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = service.getString(R.string.uc_foreground_service_name);
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("com_sellelor_bee_channel_id", channelName,
                NotificationManager.IMPORTANCE_NONE);

            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(service.getApplicationContext(), "com_sellelor_bee_channel_id").build();
                service.startForeground(666, notification);
            }
        }
    }

    /**
     * Exceptions are caught and logged, so a failed notification never reaches the caller. The
     * session's unread count is incremented before posting, even if posting later fails.
     */
    public static void showMessageNotification(long sessionId, Bitmap icon, String title, String text, String ticker, Intent intent,  boolean playSound,  boolean vibrate) {
        try {
            Context context = MyApplication.getInstance();
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Empty on versions before Android 8.0, where channels do not exist.
            String channelId = createChannel(vibrate, playSound, context, manager);

            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setOnlyAlertOnce(false);
            builder.setOngoing(false);
            builder.setAutoCancel(true);

            // The number is set only from the second unread message of a session onward. Counts
            // are kept per session although all sessions share notification id 1.
            int unreadNum = incrementUnread(sessionId);
            if (unreadNum > 1) {
                builder.setNumber(unreadNum);
            }

            if (intent != null) {
                // setFlags replaces any flags the caller set. Request code 0 with
                // FLAG_UPDATE_CURRENT makes every message notification reuse one PendingIntent
                // whose extras are overwritten by the latest intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                builder.setContentIntent(PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            builder.setSmallIcon(R.drawable.icon_bee_white);
            if (icon != null) {
                builder.setLargeIcon(icon);
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.icon_bee);
                builder.setLargeIcon(bmp);
            }

            //vibrate
            int vibrateType = 0;
            // Builds the defaults mask: vibration on request, and lights only while the screen is
            // off. Sound is set separately so the custom resource is used instead of the default
            // sound.
            if (vibrate) {
                vibrateType = Notification.DEFAULT_VIBRATE;
            }
            //ringtone
            if (playSound) {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + Constants.SYSTEM_SOUND_ID));
            }
            //lights
            if (!DeviceUtil2.isScreenOn(context)) {
                vibrateType |= Notification.DEFAULT_LIGHTS;
            }
            builder.setDefaults(vibrateType);

            // On Xiaomi devices the badge helper builds the notification, passing the total unread
            // count across all sessions.
            if (DeviceUtil2.isManufacturer("xiaomi")) {
                notification = BadgeUtil.setNotificationBadge(context, SessionMgr.getInstance().calculateTotalMsgNum(), builder);
            } else {
                notification = builder.build();
            }

            if (manager != null) {
                manager.notify(1, notification);
            }
        } catch (Exception ex) {
            LogUtil.e("NotificationUtil", "showMsgNotify erro: " + ex.getMessage());
        }
    }

    /**
     * A channel's sound and vibration cannot change after creation, so each combination gets its
     * own id. For example, "im_10" is vibrate without sound, and "im_11" plus the sound resource
     * name is both.
     */
    private static String createChannel(boolean vibrate, boolean playSound, Context context, NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "im_" + (vibrate ? "1" : "0") + (playSound ? "1" : "0");
            if (playSound)
                channelId += Constants.SYSTEM_SOUND_ID;
            String channelName = context.getString(R.string.home_message_label);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);

            if (playSound) {
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + Constants.SYSTEM_SOUND_ID),
                    new AudioAttributes.Builder().build());
            } else {
                channel.setSound(null, new AudioAttributes.Builder().build());
            }
            manager.createNotificationChannel(channel);
            return channelId;
        }
        return "";
    }

    /**
     * Always uses the vibrating, sound-playing channel. setOnlyAlertOnce means updates under the
     * same id 4 alert only the first time. Exceptions here reach the caller.
     */
    public static void showOngoingNotification(String title, String text, String ticker, Intent intent) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = createChannel(true, true, context, manager);
        // use compatible builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.icon_bee);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        Bitmap bmp = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_bee);
        builder.setLargeIcon(bmp);
        if (ticker != null) {
            builder.setTicker(ticker);
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            builder.setContentIntent(PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + Constants.SYSTEM_SOUND_ID));
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS
            | NotificationCompat.DEFAULT_VIBRATE);

        manager.notify(4, builder.build());
    }

    /**
     * Cancelling id 1, the message notification, also resets every per-session unread count, so
     * the next message counts from 1 again.
     */
    public static void cancelNotification(int notificationId) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        // 清除未读消息列表
        if (notificationId == 1) {
            unreadCounts.clear();
        }
    }

    /**
     * The first message for a session gives 1.
     */
    private static int incrementUnread(long sessionId) {
        Integer unreadCount = unreadCounts.get(sessionId);
        int count;
        if (unreadCount == null) {
            count = 1;
        } else {
            count = unreadCount + 1;
        }
        unreadCounts.put(sessionId, count);
        return count;
    }
}
