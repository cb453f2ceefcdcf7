package com.sellelor.base.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellelor.base.local.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志服务: copies the log of the app (tag LogConfig.logTag, from LogConfig.fileLevel up) into a
 * file under LogConfig.logDir while it runs. Started by LogConfig.startLogService, except in bee.
 */
public class BaseLogService extends Service
{
    private static final String TAG = "BaseLogService";
    private static final String LEVELS = "??VDIWEA";

    private Process logProcess;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (logProcess == null)
        {
            startCapture();
        }
        return START_STICKY;
    }

    /** the file the log goes to: LogConfig.logFileName, or one a day */
    static File getLogFile(String dir)
    {
        String name = LogConfig.logFileName;
        if (TextUtils.isEmpty(name))
        {
            name = "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
        }
        return new File(dir, name);
    }

    private void startCapture()
    {
        String dir = LogConfig.logDir;
        if (TextUtils.isEmpty(dir))
        {
            dir = new File((AppContext.getContext() != null ? AppContext.getContext() : this).getFilesDir(), "log")
                    .getAbsolutePath();
        }
        File logDir = new File(dir);
        if (!logDir.exists() && !logDir.mkdirs())
        {
            AppLog.warn(TAG, "startCapture->can't create log dir: %s", dir);
            return;
        }
        int level = Math.max(2, Math.min(LogConfig.fileLevel, 7));
        String filter = LogConfig.logTag + ":" + LEVELS.charAt(level);
        try
        {
            logProcess = new ProcessBuilder("logcat", "-v", "time", "-f", getLogFile(dir).getAbsolutePath(),
                    filter, "*:S").redirectErrorStream(true).start();
        }
        catch (Exception e)
        {
            AppLog.warn(TAG, "startCapture->logcat not started: %s", e.getMessage());
        }
    }

    @Override
    public void onDestroy()
    {
        if (logProcess != null)
        {
            logProcess.destroy();
            logProcess = null;
        }
        super.onDestroy();
    }
}
