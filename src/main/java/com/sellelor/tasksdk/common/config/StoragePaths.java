/*
 * Builds and creates the SDK's working directories. There is an external root under device
 * external storage and an internal root under app internal storage, each with subfolders for logs,
 * downloads and cache. init must run before the getters, because it fills the roots and the
 * context they rely on. Every getter creates its folder on demand. It returns the absolute path
 * even when creation fails, and in that case a low-space toast may be shown.
 */
package com.sellelor.tasksdk.common.config;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sellelor.base.BaseResources;
import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.base.log.AppLog;

import java.io.File;

/**
 * file path manager, support in sdcard or app internal storage
 */
public class StoragePaths {
    private static final String LOG_TAG = StoragePaths.class.getSimpleName();

    private static String externalRoot;
    private static String internalRoot;
    private static Context appContext;

    private StoragePaths() { }

    /**
     * The external root is created only when an SD card is reported at init time; the internal
     * root is always attempted.
     */
    public static void init() {
        appContext = AppContext.getContext();
        externalRoot = FileUtils2.joinPath(DeviceUtil.getExternalStorage(), "GNet/ts");
        internalRoot = FileUtils2.joinPath(DeviceUtil.getInternalStorage(appContext), "ts");

        //ensure directory exists
        if (DeviceUtil.hasSDCard(appContext)) {
            ensureDir(externalRoot);
        }
        ensureDir(internalRoot);

        AppLog.info(LOG_TAG, "init file config");
    }

    public static String getLogPath() {
        return ensureDir(FileUtils2.joinPath(internalRoot, "log"));
    }

    /**
     * 返回sd卡下目录，如果sd卡不存在返回内存下目录
     */
    public static String getDownloadPath(Context context) {
        // The root is chosen on each call with the caller's context, so if the card is gone at
        // call time, downloads go to the internal root.
        return ensureDir(FileUtils2.joinPath(
                DeviceUtil.hasSDCard(context) ? externalRoot : internalRoot, "download"));
    }

    public static String getCachePath() {
        return ensureDir(FileUtils2.joinPath(internalRoot, "cache"));
    }

    private static String ensureDir(String filePath) {
        File f = new File(filePath);
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there, which would otherwise count as a failure.
        if (!f.exists() && !f.mkdirs()) {
            warnNoSpace(filePath);
        }
        // The path is returned whether or not the directory could be made.
        return f.getAbsolutePath();
    }

    private static void warnNoSpace(String filePath) {
        boolean hasSpace = DeviceUtil.isPathHasSpace(filePath);
        // Only a path that reports no free space leads to the toast and log; other mkdirs failures
        // pass silently.
        if (!hasSpace) {
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Guards a warning raised before init has set the context.
                    if (appContext == null) {
                        return;
                    }
                    String text = appContext.getString(BaseResources.string.base_disk_no_space_msg);
                    Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
                }
            });
            Log.w(LOG_TAG, "create path failure, space not enough: " + filePath);
        }
    }

    // 可以修改权限使所有用户都能访问
    private static void makeWorldAccessible(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            f.setReadable(true, false);
            f.setWritable(true, false);
            f.setExecutable(true, false);
        }
    }
}
