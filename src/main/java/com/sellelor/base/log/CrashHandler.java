/*
 * Handles uncaught exceptions for the process through one shared instance, which init installs as
 * the default handler while keeping the previous one. On a crash it sets a preference flag and
 * logs device info with the stack trace. It then posts a toast to the main thread and passes the
 * exception on to the previous handler.
 */
package com.sellelor.base.log;

import android.content.Context;
import android.widget.Toast;

import com.sellelor.base.BaseResources;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.base.local.PreferencesHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE = new CrashHandler();

    public static final String TAG = "CrashHandler";

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any crash, since uncaughtException reads context. A second call would store
     * this instance as the previous handler.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        recordCrash(e);

        MainThreadRunner.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, context.getResources().getString(BaseResources.string.base_crash_note),
                        1).show();
            }
        });

        // The identity check stops the handler from calling itself when init ran more than once.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * 记录崩溃标记并输出崩溃日志
     */
    private boolean recordCrash(Throwable ex) {
        // The flag is written before logging, so it is stored even if building the crash text
        // throws.
        PreferencesHelper.getDefault(context).putBoolean("base_last_quit_crash", true);
        logCrash(ex);
        return true;
    }

    private void logCrash(Throwable ex) {
        String deviceString = DeviceUtil.collectDeviceInfoStr(context);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // After the full trace, each cause in the chain is printed again on its own.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        String result = sw.toString();
        pw.close();
        String debugInfo = deviceString + result;
        // The combined text is used as a format pattern, so a percent sign in it makes AppLog fall
        // back to logging the raw text.
        AppLog.error(TAG, debugInfo);
    }

}
