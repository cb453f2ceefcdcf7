package com.sellelor.uc.base.log;

import android.content.Context;

import java.io.File;

/**
 * Knows where the log files go: the app's files folder, log/ (the folder LogService uploads from
 * sets it again when it starts). Until {@link #init(Context)} has run, {@link LogUtil} writes to
 * logcat only.
 */
public class LogManager
{
    private static final LogManager INSTANCE = new LogManager();

    private volatile String logDir;

    private Context context;

    public static LogManager getInstance()
    {
        return INSTANCE;
    }

    /** Makes the log folder (files/log/ of the app) and starts writing there. */
    public synchronized void init(Context context)
    {
        this.context = context;
        setLogDir(new File(context.getFilesDir(), "log").getAbsolutePath() + "/");
    }

    /** Writes to this folder from now on (made if missing); one that can't be made is not taken. */
    public synchronized void setLogDir(String path)
    {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs())
        {
            logDir = path;
        }
    }

    /** True when the log folder is known but it can't be written. */
    public boolean isLogFileUnwritable()
    {
        String dir = logDir;
        if (dir == null)
        {
            return false;
        }
        File folder = new File(dir);
        return !folder.isDirectory() || !folder.canWrite();
    }

    /** Makes the log folder again, e.g. after the user cleared the app's files. */
    public void makeLogFileWritable()
    {
        String dir = logDir;
        if (dir != null)
        {
            File folder = new File(dir);
            if (!folder.isDirectory())
            {
                folder.mkdirs();
            }
            folder.setWritable(true, true);
        }
    }

    /** The log folder, or null before init or when it can't be made. */
    public String getLogDir()
    {
        return logDir;
    }

    public Context getContext()
    {
        return context;
    }
}
