package com.sellelor.base.local;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.sellelor.base.log.AppLog;

import java.io.File;
import java.util.Locale;

/**
 * Device, storage and screen helpers of the base library.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /** free space a path needs before anything is written there: 10 MB */
    public static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A stable id of this device (Settings.Secure.ANDROID_ID), or "" before AppContext is set.
     */
    public static String getClientID() {
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getClientVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            AppLog.warn(TAG, "getClientVersionName->%s", e.toString());
            return "";
        }
    }

    /**
     * Device and app description put in front of a crash log.
     */
    public static String collectDeviceInfoStr(Context context) {
        StringBuilder sb = new StringBuilder();
        if (context != null) {
            sb.append("versionName=").append(getClientVersionName(context)).append('\n');
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("device=").append(Build.DEVICE).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        return sb.toString();
    }

    /**
     * True when the brand, manufacturer or model names the given maker, e.g. "htc".
     */
    public static boolean isSpecialDevice(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        return (Build.BRAND != null && Build.BRAND.toLowerCase(Locale.ROOT).contains(lower))
                || (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(lower))
                || (Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains(lower));
    }

    /**
     * True when the app language is English.
     */
    public static boolean isEn(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "en".equals(locale.getLanguage());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Lets the media scanner add the file, so it shows in the gallery.
     */
    public static void galleryAddMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void openLinkByBrowser(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.warn(TAG, "openLinkByBrowser->%s", e.toString());
        }
    }

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean hasSDCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStorage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** the app's private data directory */
    public static String getInternalStorage(Context context) {
        File dir = context.getFilesDir().getParentFile();
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getInternalFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * True when the volume of path has at least MIN_FREE_SPACE free.
     */
    public static boolean isPathHasSpace(String path) {
        return isPathHasSpace(path, 0);
    }

    /**
     * True when the volume of path has room for needSize bytes and MIN_FREE_SPACE more. The nearest
     * existing parent stands for a path not created yet.
     */
    public static boolean isPathHasSpace(String path, long needSize) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return false;
        }
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            long available = statFs.getAvailableBytes();
            return available >= needSize + MIN_FREE_SPACE;
        } catch (Exception e) {
            AppLog.warn(TAG, "isPathHasSpace->%s", e.toString());
            return false;
        }
    }
}
