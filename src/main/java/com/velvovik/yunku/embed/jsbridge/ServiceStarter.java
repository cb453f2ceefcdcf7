/*
 * Starts the services that file sync depends on, then forwards any files shared into the app to
 * the upload screen. Callers use startServices, which runs these three steps in that order.
 */
package com.velvovik.yunku.embed.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.services.DownloadService;

/**
 * 启动依赖服务的工具类
 */
public class ServiceStarter {

    private ServiceStarter() {
    }

    private static class SingletonHolder {
        private final static ServiceStarter INSTANCE = new ServiceStarter();
    }

    public static ServiceStarter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开启文件同步依赖的服务
     */
    public void startServices(Context context) {
        startDownloadService(context);
        startCompareService(context);
        uploadSharedFiles(context);
    }

    /**
     * 开下载服务
     */
    private void startDownloadService(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        // From Android 8.0, an app in the background must start a service with
        // startForegroundService, and the service must then promote itself to the foreground.
        // Older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 开启文件同步服务
     */
    private void startCompareService(Context context) {
        boolean isLogin = !YKConfig.hasAccount(context);
        Intent intent = new Intent(context, CompareService.class);
        intent.putExtra("is_login", isLogin);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 将分享过来的文件自动上传到界面上
     */
    private void uploadSharedFiles(Context context) {
        // Runs only when shared URIs are pending. The share data is deleted after the upload
        // screen starts, so a later call does not upload the same files again.
        if (GKApplication.getInstance().getShareUris() != null) {
            Intent intent = new Intent(context, FolderActivity.class);
            intent.putExtra("folder_action", "upload_file");
            intent.putExtra("upload_uris", GKApplication.getInstance().getShareUris());
            context.startActivity(intent);

            GKApplication.getInstance().deleteShareData();
        }
    }
}
