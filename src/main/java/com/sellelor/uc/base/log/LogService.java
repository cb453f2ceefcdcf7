package com.sellelor.uc.base.log;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.util.ThreadPools;


/**
 * Resident service of the log: it keeps the log folder writable and uploads the zipped logs
 * (LogUploadTask) for feedback and after a crash.
 */
public class LogService extends Service
{
    private static final String TAG = "LogService";

    private static final String CHANNEL_ID = "uc_log";

    private static final int NOTIFY_ID = 0x10c;

    private static LogService instance;

    private static LogUploadTask uploadTask;

    public static LogService getInstance()
    {
        return instance;
    }

    /** True once the service runs and the log folder is known. */
    public static boolean isReady()
    {
        return instance != null && LogManager.getInstance().getLogDir() != null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // the folder the uploads zip
        LogManager.getInstance().setLogDir(Configuration.getLogDirectoryPath());
        LogUtil.i(TAG, "onCreate->log dir = %s", LogManager.getInstance().getLogDir());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= 26)
        {
            // started with startForegroundService: it must go to the foreground at once
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null)
            {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "log", NotificationManager.IMPORTANCE_MIN));
            }
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(getApplicationInfo().icon)
                    .build();
            startForeground(NOTIFY_ID, notification);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        instance = null;
        super.onDestroy();
    }

    /** Stops the service: lines go on to logcat and the files. */
    public static void stopLogging()
    {
        cancelUpload();
        LogService service = instance;
        if (service != null)
        {
            service.stopSelf();
        }
    }

    /** Zips and uploads the logs; the handler gets the download url (JOB_SUCCEED) or an error. */
    public static void uploadLog(JobHandler handler)
    {
        LogUploadTask task = new LogUploadTask(handler);
        synchronized (LogService.class)
        {
            uploadTask = task;
        }
        ThreadPools.executeAsyncTask(task, ThreadPools.LOG_THREAD_POOL);
    }

    /** Same as {@link #uploadLog(JobHandler)}, for callers that hold the service. */
    public void uploadLogAfterZip(JobHandler handler)
    {
        uploadLog(handler);
    }

    public static void cancelUpload()
    {
        LogUploadTask task;
        synchronized (LogService.class)
        {
            task = uploadTask;
            uploadTask = null;
        }
        if (task != null)
        {
            task.cancelTask();
        }
    }

    /** True when the log folder is known but it can't be written. */
    public static boolean isLogFileUnwritable()
    {
        return LogManager.getInstance().isLogFileUnwritable();
    }

    /** Makes the log folder again, e.g. after the user cleared the app's files. */
    public static void makeLogFileWritable()
    {
        LogManager.getInstance().makeLogFileWritable();
    }
}
