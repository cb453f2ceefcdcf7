package com.pritedex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.log.MarketLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this process's logcat into a file under the SDK's log path. The file name is kept in the
 * preference "Easiio_SDK_Log_Name" (see EasiioApplication.getCurrentLogFileDir).
 */
public class LogcatFileManager {
    private static LogcatFileManager instance;
    private Thread dumper;

    public static synchronized LogcatFileManager getInstance() {
        if (instance == null) {
            instance = new LogcatFileManager();
        }
        return instance;
    }

    /**
     * Does nothing without a log path or when already running.
     */
    public synchronized void start() {
        final String logPath = EasiioApplication.getLogPath();
        Context ctx = EasiioApplication.getContextEasiio();
        if (TextUtils.isEmpty(logPath) || ctx == null || (dumper != null && dumper.isAlive())) {
            return;
        }
        File dir = new File(logPath);
        if (!dir.exists() && !dir.mkdirs()) {
            MarketLog.w("[PRITEDEX]LogcatFileManager", "can't create " + logPath);
            return;
        }
        final String fileName = "easiio_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        ctx.getSharedPreferences("Easiio_Shared_Preference", Context.MODE_PRIVATE).edit()
                .putString("Easiio_SDK_Log_Name", fileName).commit();
        final File file = new File(dir, fileName);
        dumper = new Thread(new Runnable() {
            @Override
            public void run() {
                java.lang.Process process = null;
                try {
                    process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
                    InputStream in = process.getInputStream();
                    OutputStream out = new FileOutputStream(file, true);
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    MarketLog.w("[PRITEDEX]LogcatFileManager", "logcat dump ended: " + e.toString());
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        }, "EasiioLogcat");
        dumper.setDaemon(true);
        dumper.start();
    }
}
