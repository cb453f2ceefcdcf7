/*
 * Sets up SDK-wide services at startup. init resolves storage paths first, then configures
 * logging, the image cache, file transfer and the download path, each of which reads a directory
 * from StoragePaths, so StoragePaths.init must run before the rest. The image cache is kept in a
 * static field that init fills, and getImageCache fills it on demand. Two helpers read the current
 * user's preferences to decide whether the first-use guide is due and whether the last login is
 * older than 30 days.
 */
package com.sellelor.tasksdk.common;

import android.content.Context;
import android.util.Log;

import net.tsz.afinal.FinalBitmap;
import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.file.FTConfig;
import com.sellelor.base.local.AppContext;
import net.tsz.afinal.bitmap.download.SimpleDownloader;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.log.LogConfig;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.config.StoragePaths;
import com.sellelor.tasksdk.core.UserSession;

import java.util.Date;

public class TaskSdkInitializer {
    private static final String TAG = "TaskSdkInitializer";

    public static final void init(Context context) {
        // Must come first because every later step reads a path from StoragePaths.
        StoragePaths.init();
        initLogging();
        // Uses AppContext's context rather than the argument; the argument only reaches
        // initEvents.
        initImageCache(AppContext.getContext());
        initFileTransfer();
        initEvents(context);
        AppLog.info(TAG, "app init over");
    }

    private static final void initLogging() {
        LogConfig.setConsoleConfig(Log.DEBUG, "TS->");
        LogConfig.setLogFileName("TASK_");
        LogConfig.setFileLevel(Log.DEBUG);
        LogConfig.setLogDir(StoragePaths.getLogPath());
        LogConfig.setLogTag("TASK");
        // Started last so the service picks up the directory, levels, file prefix and tag set
        // above.
        LogConfig.startLogService(AppContext.getContext());
        AppLog.info(TAG, "init log service config");
    }

    /**
     * Written by initImageCache and read by getImageCache.
     */
    private static FinalBitmap imageCache;

    /**
     * The image cache made by init, made here on first use when init has not run.
     */
    public static synchronized FinalBitmap getImageCache(Context context) {
        if (imageCache == null) {
            // Only this lazy path is synchronized. Each call to initImageCache builds a new
            // instance and replaces the field.
            initImageCache(context);
        }
        return imageCache;
    }

    public static FinalBitmap initImageCache(Context context) {
        FinalBitmap finalBitmap = FinalBitmap.create(context);

        finalBitmap.configBitmapLoadThreadSize(3);
        String path = StoragePaths.getCachePath();

        // Caps bitmap height and width at 80 each.
        finalBitmap.configBitmapMaxHeight(80);
        finalBitmap.configBitmapMaxWidth(80);
        finalBitmap.configDiskCachePath(path);
        finalBitmap.configMemoryCachePercent(0.15F);
        finalBitmap.configLoadfailImage(R.drawable.ts_bitmap_default_avatar);
        finalBitmap.configLoadingImage(R.drawable.ts_bitmap_default_avatar);
        finalBitmap.configRecycleImmediately(false);
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache; the next line caps a single bitmap
        // at 512 * 1024 = 524,288 bytes.
        finalBitmap.configDiskCacheSize(100 * 1024 * 1024);
        finalBitmap.configSingleBitmapMaxSize(512 * 1024);
        finalBitmap.configDownloader(new SimpleDownloader());
        // Called after every config call so the settings above take effect.
        finalBitmap.init();
        imageCache = finalBitmap;

        AppLog.info(TAG, "init final bitmap CacheManager config");
        return finalBitmap;
    }

    public static void initFileTransfer() {
        FTConfig.configLogPath(StoragePaths.getLogPath());
        FTConfig.configServerUrl(ServerConfig.getFileServerUrl());
        // Runs after the log path and server URL are set, so file transfer starts with both in
        // place.
        FTConfig.initFT();
    }

    public static void initEvents(Context context) {
        DownloadPathManager.setDownloadPath(StoragePaths.getDownloadPath(context));
    }

    public static boolean isFirstUseGuideNeeded(Context context) {
        // True unless the stored flag for the guide key reads true.
        return !UserSession.getInstance().getUserPrefs().getBoolean2("u_key_already_guide_first_use");
    }

    public static boolean isLoginExpired() {
        long lastLoginTime = UserSession.getInstance().getUserPrefs().getLong2("u_key_last_login_time");
        Date dateBefore30Days = DateTimeUtils2.getDateBefore(30);
        // Compares milliseconds. A login 31 days ago is earlier than the 30-day cutoff, so the
        // result is true; a login 29 days ago gives false.
        return lastLoginTime < dateBefore30Days.getTime();
    }
}
