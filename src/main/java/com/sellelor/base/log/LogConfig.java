/*
 * Static logging settings shared with AppLog, which reads logTag, listener and callbackLevel on
 * every print. Setters check their input and silently ignore an empty tag or a non-positive file
 * level. startLogService launches BaseLogService unless AppContext reports the bee case.
 */
package com.sellelor.base.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.base.local.AppContext;

import java.io.File;

public class LogConfig
{
    /** 日志文件目录 */
    static String logDir;

    /** 日志文件的log等级 */
    static int fileLevel = 3;

    /** 日志输出文件名 */
    static String logFileName = null;

    /** logTag默认 LOGCAT */
    static String logTag = "LOGCAT";

    /** 回调的log等级（2:verbose，3:debug，4：info，5：warn，6：error） */
    static int callbackLevel = 4;

    static LogListener listener;

    /** 设置日志文件目录 */
    public static void setLogDir(String logDir)
    {
        File dir = new File(logDir);
        // Throws for a path that is missing, not a directory or not writable, and leaves the
        // previous logDir unchanged.
        if (!dir.exists() || !dir.isDirectory() || !dir.canWrite())
            throw new IllegalArgumentException("log dir not exists or not directory or can't write:"
                    + logDir);
        LogConfig.logDir = logDir;
    }

    /** 设置日志文件最低等级 */
    public static void setFileLevel(int fileLevel)
    {
        // Zero or negative values are ignored and the current level stays.
        if (fileLevel <= 0)
            return;
        LogConfig.fileLevel = fileLevel;
    }

    /** 设置控制台日志等级与前缀 */
    public static void setConsoleConfig(int level, String prefix)
    {
        AppLog.configure(level, prefix);
    }

    /** 设置日志输出文件名 */
    public static void setLogFileName(String fileName)
    {
        LogConfig.logFileName = fileName;
    }

    /** 设置logTag默认为 LOGCAT */
    public static void setLogTag(String logTag)
    {
        // A null or empty tag keeps the current one, so print never passes an empty tag to logcat.
        if (TextUtils.isEmpty(logTag))
        {
            return;
        }
        LogConfig.logTag = logTag;
    }

    /**
     * 设置log日志输出回调<br>
     * 如果listener==null，那么执行默认log输出
     */
    public static void setListener(LogListener listener)
    {
        // Passing null sends every message back to logcat, whatever callbackLevel is.
        LogConfig.listener = listener;
    }

    /**
     * 启动日志服务，在bee中不启动
     */
    public static void startLogService(Context ctx)
    {
        if (AppContext.isInBee(ctx))
        {
            AppLog.info("LogConfig", "not start service in bee");
            return;
        }
        ctx.startService(new Intent(ctx, BaseLogService.class));
    }
}
