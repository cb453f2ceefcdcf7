package com.sellelor.uc.base.log;

import android.content.Context;

import com.sellelor.uc.base.common.Configuration;

import java.io.File;

/**
 * Knows where the log files go. Until {@link #init(Context)} has run, {@link LogUtil} writes to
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

    /** Makes the log folder (Configuration.getLogDirectoryPath()) and starts writing there. */
    public synchronized void init(Context context)
    {
        this.context = context;
        String path = Configuration.getLogDirectoryPath();
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs())
        {
            logDir = path;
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
