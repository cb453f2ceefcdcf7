package com.sellelor.uc.base.log;

import android.content.Context;
import android.util.Log;

import com.sellelor.uc.base.util.ThreadPools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log of the app: every line goes to logcat and, once {@link LogManager} knows the log folder,
 * to the day's file there (uploaded by {@link LogService}). The message is a
 * {@link String#format} pattern over the arguments; a Throwable as last argument is logged with
 * its stack trace.
 */
public class LogUtil
{
    private static final SimpleDateFormat LINE_TIME = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static final SimpleDateFormat FILE_DAY = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /** Lowest level that is written; logcat levels of android.util.Log. */
    private static int level = Log.VERBOSE;

    public static void setLevel(int lowest)
    {
        level = lowest;
    }

    public static void v(String tag, String format, Object... args)
    {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args)
    {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args)
    {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args)
    {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args)
    {
        log(Log.ERROR, tag, format, args);
    }

    public static void verbose(String tag, String format, Object... args)
    {
        log(Log.VERBOSE, tag, format, args);
    }

    public static void debug(String tag, String format, Object... args)
    {
        log(Log.DEBUG, tag, format, args);
    }

    public static void info(String tag, String format, Object... args)
    {
        log(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args)
    {
        log(Log.WARN, tag, format, args);
    }

    public static void error(String tag, String format, Object... args)
    {
        log(Log.ERROR, tag, format, args);
    }

    public static void infoFormat(String tag, String format, Object... args)
    {
        log(Log.INFO, tag, format, args);
    }

    public static void logFormat(String tag, String format, Object... args)
    {
        log(Log.DEBUG, tag, format, args);
    }

    public static void log(String tag, String format, Object... args)
    {
        log(Log.DEBUG, tag, format, args);
    }

    /** A line at an android.util.Log level. */
    public static void log(String tag, int priority, String msg)
    {
        log(priority, tag, msg);
    }

    /** Logs with the process of the context, for code that runs in more than one process. */
    public static void logWithContext(Context context, String tag, String format, Object... args)
    {
        log(Log.INFO, tag, "[" + android.os.Process.myPid() + "] " + format, args);
    }

    static void log(int priority, String tag, String format, Object... args)
    {
        if (priority < level)
        {
            return;
        }
        Throwable tr = null;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
        {
            tr = (Throwable) args[args.length - 1];
        }
        String msg = format(format, args);
        if (tr != null)
        {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        String logTag = tag == null ? "UC" : tag;
        Log.println(priority, logTag, msg);
        writeToFile(priority, logTag, msg);
    }

    /** The pattern over the arguments; a pattern that does not fit them is kept with the arguments appended. */
    static String format(String format, Object... args)
    {
        if (format == null)
        {
            format = "null";
        }
        if (args == null || args.length == 0)
        {
            return format;
        }
        try
        {
            return String.format(Locale.US, format, args);
        }
        catch (IllegalFormatException e)
        {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args)
            {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static void writeToFile(int priority, String tag, String msg)
    {
        final String dir = LogManager.getInstance().getLogDir();
        if (dir == null)
        {
            return;
        }
        final String line;
        final String fileName;
        synchronized (LINE_TIME)
        {
            Date now = new Date();
            line = LINE_TIME.format(now) + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + "/" + tag + ": " + msg;
            fileName = "uc_" + FILE_DAY.format(now) + ".log";
        }
        ThreadPools.LOG_THREAD_POOL.execute(new Runnable()
        {
            @Override
            public void run()
            {
                File file = new File(dir, fileName);
                if (LogManager.getInstance().isLogFileUnwritable())
                {
                    LogManager.getInstance().makeLogFileWritable();
                }
                BufferedWriter writer = null;
                try
                {
                    writer = new BufferedWriter(new FileWriter(file, true), 1024);
                    writer.write(line);
                    writer.newLine();
                }
                catch (IOException e)
                {
                    // no log here: it would come back to this method
                    Log.e("LogUtil", "writeToFile->" + e.getMessage());
                }
                finally
                {
                    if (writer != null)
                    {
                        try
                        {
                            writer.close();
                        }
                        catch (IOException e)
                        {
                            Log.e("LogUtil", "writeToFile->close " + e.getMessage());
                        }
                    }
                }
            }
        });
    }
}
