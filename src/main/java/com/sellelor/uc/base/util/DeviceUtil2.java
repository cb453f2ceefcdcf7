/*
 * Collects the static helpers the app calls for device state: memory limits, storage paths and
 * free space, locale, call, screen and foreground state, network kind, camera, microphone and
 * overlay checks, identifiers, and launches of system screens such as settings, installer and
 * dialer. Most methods read a system service from the given Context or from the MyApplication
 * singleton and return a plain value, falling back to 0, false, "" or a fixed path when the
 * service, permission or lookup fails. Shared state is limited to the constant invalidAndroidIds
 * list and to preferences: upgrade records kept as one JSON array under "upgrade_version_record",
 * and a client id written under "client_id" on first use. Several helpers build on each other,
 * e.g. the free-space checks go through getAvailableSize and checkOverlayPermission picks between
 * canShowFloatWindow and isFloatOpAllowed.
 */
package com.sellelor.uc.base.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备的相关功能描述
 */
public class DeviceUtil2 {
    /** LogCat tag */
    private static String logTag = "n";
    /**
     * Android ids that isValidAndroidId refuses. The candidate is lowercased before the contains
     * check, so every entry here must be written in lowercase or it can never match.
     */
    private final static List<String> invalidAndroidIds = new ArrayList<String>(){
        {
            add("9774d56d682e549c");
            add("0123456789abcdef");
        }
    };

    /**
     * 功能描述：读取应用最大内存，单位mb
     * 
     * @param context
     *            上下文对象
     * @return 最大内存，单位mb
     */
    public static int getAppMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit in megabytes; mbToBytes and collectDeviceInfo
        // both depend on that unit.
        return am.getMemoryClass();
    }

    public static int getDalvikPrivateDirty(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        // Asking for a single pid yields a one-element array, so index 0 is this process;
        // dalvikPrivateDirty is in kilobytes, which is why collectDeviceInfo labels it "KB".
        android.os.Debug.MemoryInfo info = am.getProcessMemoryInfo(new int[] { pid })[0];
        return info.dalvikPrivateDirty;
    }

    /**
     * 功能描述：读取系统版本
     * 
     * @return 系统版本号
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统语言版本
     * 
     * @return 1：中文，2：其他
     */
    public static int getLanguageType() {
        int lang;
        String str;
        // From API 26 the DISPLAY category is read, since the language the UI shows in can differ
        // from the general default; older releases only have the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            str = Locale.getDefault(Locale.Category.DISPLAY).getLanguage();
        } else {
            str = Locale.getDefault().getLanguage();
        }
        // Any language code starting with "zh" counts as Chinese whatever the region, so zh_CN and
        // zh_TW both give 1.
        if (str.startsWith("zh"))
            lang = 1;
        else
            lang = 2;
        return lang;
    }

    public static boolean isExternalStorageAvailable() {
        // Needs both the mounted state and the storage permission, unlike
        // isExternalStorageMounted, which checks only the mount state.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && PermissionUtil.hasStoragePermission();
    }

    /**
     * 根据机器的分辨率，将dip转换成px
     * 
     * @param dip
     * @return 换算后的像素值
     */
    public static int dipToPixel(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: with density
        // 2.75, 10 dip gives 27.5 + 0.5 = 28.0, so 28, and 3 dip gives 8.25 + 0.5 = 8.75, so 8.
        return (int) (dip * scale + 0.5f);
    }

    public static float dipToPixelFloat(float dip){
       // Returns the unrounded value and always uses the application's display metrics, not those
       // of a particular activity.
       return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, MyApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Return whether the External Storage is mounted
     */
    public static boolean isExternalStorageMounted() {
        // Checks only the mount state; storage permission is not considered here.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Return total size of External Storage in bytes
     */
    public static long getExternalStorageTotalSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs mStorage = new StatFs(path.getPath());
            long blockSize = mStorage.getBlockSize();
            long totalBlocks = mStorage.getBlockCount();
            // blockSize is widened to long before the multiply, so large volumes do not overflow
            // int: 4096-byte blocks times 15,000,000 blocks is 61,440,000,000 bytes.
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Return available size of External Storage in bytes
     */
    public static long getExternalStorageAvailableSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs mStorage = new StatFs(path.getPath());
            long blockSize = mStorage.getBlockSize();
            // Available blocks are those usable by ordinary apps, so this can be smaller than the
            // free count the file system reports.
            long availableBlocks = mStorage.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * @return external directory, ending with "/"; if things is not ready, return /mnt/sdcard/
     */
    public static String getExternalStoragePath() {
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A blank path or one FileUtil.isPathValid rejects falls back to the fixed sdcard path.
        if (externalPath != null && !"".equals(externalPath.trim()) && FileUtil.isPathValid(externalPath)) {
            // The trailing slash lets callers append a file name directly.
            if (!externalPath.endsWith("/")) {
                externalPath += "/";
            }
        } else {
            externalPath = "/mnt/sdcard/";
        }
        LogUtil.v(logTag, "getExternalStorage->externalPath = %s", externalPath);
        return externalPath;
    }

    /**
     * @return internal directory<br>
     *         current packages path<br>
     */
    public static String getInternalStoragePath() {
        String internalPath = MyApplication.getInstance().getApplicationInfo().dataDir;
        LogUtil.v(logTag, "getInternalStorage->internalPath = %s", internalPath);
        // A blank data directory falls back to Constants.APP_DATA_PATH. Otherwise a trailing "/" is
        // ensured.
        if (internalPath != null && !"".equals(internalPath.trim())) {
            if (!internalPath.endsWith("/")) {
                internalPath += "/";
            }
        } else {
            internalPath = Constants.APP_DATA_PATH;
        }
        return internalPath;
    }

    /**
     * Prefers Context.getFilesDir; if that is null or not on disk, builds a "files" folder under
     * getInternalStoragePath and creates it, then returns the path ending in "/".
     */
    public static String getInternalFilesPath() {
        File pathFiles = MyApplication.getInstance().getFilesDir();
        if (pathFiles == null || !pathFiles.exists()) {
            pathFiles = new File(getInternalStoragePath(), "files");
            if (!pathFiles.exists()) {
                pathFiles.mkdirs();
            }
        }

        String strFilesPath = pathFiles.getAbsolutePath();
        if (!strFilesPath.endsWith("/")) {
            strFilesPath += "/";
        }

        return strFilesPath;
    }

    /**
     * 功能描述：本函数主要判断当前是否有通话
     * 
     * @return true代表当前有通话
     */
    public static boolean isInCall(Context context) {
        // Any state other than the two checked below, such as idle, leaves the result false.
        boolean inCall = false;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 2代表通话中（摘机），1代表来电响铃
        if ((TelephonyManager.CALL_STATE_OFFHOOK == telManager.getCallState())
                || (TelephonyManager.CALL_STATE_RINGING == telManager.getCallState())) {
            inCall = true;
        }
        return inCall;
    }

    /**
     * 功能描述：判断设备屏幕是否点亮
     * 
     * @return true代表点亮
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    public static boolean isAppInForeground(Context context) {
        String pkgName = context.getPackageName();
        ActivityManager activeManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; the size check covers an empty list before topActivity
        // is read.
        List<ActivityManager.RunningTaskInfo> taskInfo = activeManager.getRunningTasks(1);
        return taskInfo.size() > 0 && pkgName.equals(taskInfo.get(0).topActivity.getPackageName());
    }

    /**
     * 功能描述：判断是否处在前台
     * 
     * @param activity
     * @return true代表处在前台
     */
    public static boolean isTopActivity(Context activity, String className) {
        boolean isTopActivity = false;
        ActivityManager activM = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        // className has to be the fully qualified name, as from Class.getName, and must be
        // non-null whenever a task is returned, since equals is called on it.
        List<ActivityManager.RunningTaskInfo> taskinfo = activM.getRunningTasks(1);

        if (taskinfo.size() > 0) {
            LogUtil.v(logTag, "onTopActivity->className==" + className + "   TopActivityName=="
                    + taskinfo.get(0).topActivity.getClassName());
            if (className.equals(taskinfo.get(0).topActivity.getClassName()))
                isTopActivity = true;
        }

        return isTopActivity;
    }

    /**
     * 
     * @param context
     * @return true：当前网络为低速网络，false：其他网络
     */
    public static boolean isLowSpeedNetwork(Context context) {
        boolean lowSpeed = false;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = telManager.getNetworkType();
        // Only EDGE and the two EVDO revisions count as slow; GPRS, CDMA and every other type fall
        // to default and give false, so this set is not the same as the 2G group in
        // getNetWorkType.
        switch (netType) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            lowSpeed = true;
            break;
        default:
            break;
        }
        return lowSpeed;
    }

    /**
     * 判断手机品牌是否为xxx品牌
     * 
     * @param manufaturer
     *            制造商名称（品牌名称）
     * @return
     */
    public static boolean isManufacturer(String manufaturer) {
        // Null or empty names return false before any comparison; the match ignores case.
        if (StringUtil2.isEmpty(manufaturer)) {
            return false;
        }
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase(manufaturer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断手机是否为XXX型号
     * 
     * @return
     */
    public static boolean isHtcT329d() {
        // The model is lowercased and stripped of all whitespace before the compare, so a model
        // string "X Y1 z" would become "xy1z".
        if (android.os.Build.MODEL.toLowerCase().replaceAll("\\s*", "").equals("htct329d")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 启动设备网络设置
     * 
     * @param context
     */
    public static void openNetworkSettings(Context context) {
        try {
            Intent intent;
            // API 11 and up use the wireless settings action; older releases address the settings
            // app's wireless screen by explicit component.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(component);
                intent.setAction("android.intent.action.VIEW");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // If the first launch throws, the general settings screen is tried; a second failure
            // is only logged.
            LogUtil.e(logTag, " startNetworkSettings-> start Network Settings failed!");
            try {
                context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            } catch (Exception e1) {
                LogUtil.e(logTag, " startNetworkSettings-> start Settings failed!");
            }
        }
    }
    
    /**
     * No handler check is made, so a uri no installed app can open makes startActivity throw to
     * the caller.
     */
    public static void openUri(Uri uri, Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void copyToClipboard(String content) {
        // Null or empty text leaves the clipboard untouched; otherwise the old clipboard text is
        // replaced.
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(
                    MyApplication.getInstance().CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }
    }

    /** Puts a picture file on the clipboard, as a content uri of the app's file provider. */
    public static void copyImageToClipboard(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        Context context = MyApplication.getInstance();
        // The authority must match a FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException when the file lies outside that provider's configured
        // paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileReceiveActivity.fileprovider",
                new File(localPath));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // ClipData.newUri asks the content resolver for the uri's MIME type; "image" is only the
        // clip label.
        clipboard.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "image", uri));
    }

    /** Xiaomi's dialer drops the digits of a conference code sent without a pause after the sixth. */
    public static boolean needsDialPause(Context context) {
        return isManufacturer("Xiaomi");
    }

    /**
     * 功能描述：获取SDCARD当前可用存储空间大小
     * 
     * @return 存储空间大小，单位：bytes
     */
    public static long getAvailableSize(File rootDir) {
        long blockSize;
        long availableBlocks;
        try {
            // A path StatFs cannot read, such as one that does not exist, makes the constructor
            // throw and the method return -1.
            android.os.StatFs sf = new StatFs(rootDir.getPath());
            blockSize = sf.getBlockSize();
            availableBlocks = sf.getAvailableBlocks();
        } catch (Exception e) {
            Log.e(logTag, "获取 sdcard 缓存大小 出错，请查看AndroidManifest.xml 是否添加了sdcard的访问权限");
            e.printStackTrace();
            return -1;
        }
        // Both factors are long, so the product does not overflow int on large volumes.
        return (availableBlocks * blockSize);
    }

    /**
     * 功能描述：判断SDcard是否有足够的存储空间(大于1M)
     * 
     * @param rootDirectory
     *            根目录
     * @return true：有足够空间，false：空间不足
     */
    public static boolean hasMinFreeSpace(String rootDirectory) {
        long size = getAvailableSize(new File(rootDirectory));
        // An error (-1) and a full disk (0) both give false; otherwise the bar is 1024 * 1024 =
        // 1,048,576 bytes, so 1,048,575 free bytes is still false.
        if (size <= 0) {
            return false;
        } else {
            return size >= 1024 * 1024;
        }
    }

    /**
     * 功能描述：判断指定目录是否有足够存储空间
     * 
     * @param rootDirectory
     *            目录地址
     * @param leastSize
     *            至少保证有的磁盘空间，单位：bytes
     * */
    public static boolean isPathHasSpace(String rootDirectory, long leastSize) {
        long size = getAvailableSize(new File(rootDirectory));
        Log.i(logTag, "isPathHasSpace -> freeeSize:" + size + " leastSize:" + leastSize);
        // As in hasMinFreeSpace, a full disk or a lookup error is false even when leastSize is 0.
        if (size <= 0) {
            return false;
        } else {
            return size >= leastSize;
        }
    }

    /**
     * 功能描述：比较两个版本号的大小
     * 
     * @param : v1
     *            版本号1
     * @param : v2
     *            版本号2
     * @return >0 : v1 > v2<br>
     *         <0 : v1 < v2<br>
     *         =0 : v1 = v2<br>
     */
    public static int compareVersion(String v1, String v2) {
        // A null on either side is reported as equal.
        if (v1 == null || v2 == null) {
            return 0;
        }

        // The pattern escapes the dot because split takes a regex; "1.10.2" becomes "1", "10",
        // "2".
        String[] arr1 = v1.split("\\.");
        String[] arr2 = v2.split("\\.");
        if (arr1 == null || arr2 == null) {
            return 0;
        }

        int maxLen = Math.max(arr1.length, arr2.length);
        int res = 0;
        int vv1, vv2;
        for (int i = 0; i < maxLen; i++) {
            // When one side runs out of segments before any difference is found, the longer one
            // wins whatever its extra digits are: "1.2" against "1.2.0" returns -1.
            if (arr1.length < (i + 1)) {
                return -1;
            } else if (arr2.length < (i + 1)) {
                return 1;
            }

            vv1 = StringUtil2.parseInt(arr1[i]);
            vv2 = StringUtil2.parseInt(arr2[i]);
            if (vv1 != vv2) {
                // The result is the raw difference of the first unequal segments, so "1.10"
                // against "1.3" gives 10 - 3 = 7; callers should test only its sign.
                res = vv1 - vv2;
                break;
            }
        }

        return res;
    }

    /**
     * 功能描述：获取客户端的版本号
     * 
     * @return 客户端的版本号
     */
    public static int getClientVersionCode() {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            Context context = MyApplication.getInstance();
            String pkName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(logTag + "-->getClientVersionCode", "exception==" + e.getMessage());
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取客户端版本名称
     * 
     * @return 客户端版本名称
     */
    public static String getClientVersionName() {
        // Stays "" when the package lookup fails.
        String versionName = "";
        try {
            Context context = MyApplication.getInstance();
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(logTag, "getClientVersionName->exception", e);
        }
        return versionName;
    }

    /**
     * 功能描述：安装升级使APK
     * 
     * @param context
     * @param filePath
     *            APK包路径
     */
    public static void installApk(final Context context, final String filePath) {
        final Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //update for Android 7.0
            Uri contentUri = FileProvider.getUriForFile(MyApplication.getInstance(),
                    context.getPackageName() + ".FileReceiveActivity.fileprovider", new File(filePath));
            installIntent.setDataAndType(contentUri,"application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        // NEW_TASK lets a non-activity context start the installer.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 26 installing needs the per-app unknown-sources grant; when it is missing,
        // RxPermissions asks for it, which needs context to be an Activity or the cast throws
        // ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            LogUtil.i(logTag, "installUpgrade -> canInstall = %b", canInstall);
            if (canInstall) {
                context.startActivity(installIntent);
            } else {
                new RxPermissions((Activity) context).request(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .subscribe(new io.reactivex.functions.Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // For a single permission the request emits a Boolean, hence the
                                // cast.
                                handlePermissionResult((Boolean) o);
                            }
                            public void handlePermissionResult(Boolean granted) throws Exception {
                                if(granted){
                                    LogUtil.i(logTag, "installUpgrade -> success to request install packages permission");
                                    context.startActivity(installIntent);
                                } else {
                                    // On refusal the installer is not started; the unknown-sources
                                    // settings screen opens instead, without a package uri, and
                                    // the user must trigger the install again afterwards.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    context.startActivity(intent);
                                    LogUtil.d(logTag, "installUpgrade -> failed to request install packages permission!");
                                }
                            }
                        },  new io.reactivex.functions.Consumer<Object>(){
                            @Override
                            public void accept(Object o) throws Exception {
                                // Errors from the permission request are only logged; nothing is
                                // launched.
                                handlePermissionError((Throwable) o);
                            }

                            public void handlePermissionError(Throwable throwable) throws Exception {
                                LogUtil.d(logTag, "installUpgrade -> RxPermissions throwable = " + throwable);
                            }
                        });
            }
        } else {
            context.startActivity(installIntent);
        }
    }

    
    public static void dialPhone(Context context, String phoneNumber){
        // ACTION_DIAL only fills in the dialer and needs no permission; the number is appended to
        // "tel:" unencoded, so a '#' in it would be parsed as a uri fragment.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(dialIntent);
    }
    
    /**
     * 拨打电话，需要权限CALL_PHONE
     * @param context
     * @param phoneNumber 电话号码
     */
    public static void callPhone(Context context, String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // Without CALL_PHONE granted the method returns silently; it never asks for the
        // permission.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }
    
    public static boolean isNotExcludedActivity(Context activity) {
        boolean bExcluded = false;
        // A null context counts as excluded and yields false.
        if (activity == null) {
            return false;
        }
        String className = activity.getClass().getName();
        Class<?>[] arrayList = Constants.NO_NEED_RECONNECT;
        for (Class<?> c : arrayList) {
            // The class name is compared exactly, so a subclass of a listed class is not excluded.
            if (c.getName().equals(className)) {
                bExcluded = true;
                break;
            }
        }
        return !bExcluded;
    }

    /**
     * 收集设备参数信息
     * 
     * @param ctx
     */
    public static Map<String, String> collectDeviceInfo(Context ctx) {
        Map<String, String> infos = new HashMap<String, String>();
        // A null context gives an empty map rather than an exception.
        if (ctx == null) {
            return infos;
        }

        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is stored as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
                // The memory entries are added only when the package info was found.
                int appMemory = DeviceUtil2.getAppMemoryClass(ctx);
                infos.put("appMemory", appMemory + "MB");
                int currentMemory = DeviceUtil2.getDalvikPrivateDirty(ctx);
                infos.put("currentMemory", currentMemory + "KB");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "an error occured when collect package info", e);
        }

        // Every declared field of Build is read by reflection; field.get(null) works because they
        // are static, each field name becomes a key, and a field whose value is null throws in
        // toString, is logged and is left out.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(logTag, "an error occured when collect crash info", e);
            }
        }
        return infos;
    }

    public static String deviceInfoToString(Context ctx) {
        Map<String, String> infos = collectDeviceInfo(ctx);
        StringBuffer sb = new StringBuffer();
        // HashMap iteration order is unspecified, so the key=value lines may come out in any
        // order.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        infos.clear();
        return sb.toString();
    }

    /**
     * @return 当前网络类型
     *         <ul>
     *         <li>1：Wifi网络</li>
     *         <li>2：2G网络</li>
     *         <li>3：3G网络</li>
     *         <li>4：4G网络</li>
     *         <li>0：无网络或未知</li>
     *         </ul>
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without ACCESS_NETWORK_STATE the method returns 0 before any lookup.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        if (null != connectMgr) {
            // From API 23 only the active network's Wi-Fi transport yields 1; older releases
            // accept a Wi-Fi network that is connected or still connecting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNet = connectMgr.getActiveNetwork();
                if (activeNet != null) {
                    NetworkCapabilities nc = connectMgr.getNetworkCapabilities(activeNet);
                    if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return 1;
                    }
                }
            } else {
                NetworkInfo netWorkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (null != netWorkInfo && netWorkInfo.isConnectedOrConnecting()) {
                    return 1;
                }
            }
        }

        // When Wi-Fi was not found, the class comes only from the radio type TelephonyManager
        // reports.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return 0;
        }

        int subType = tm.getNetworkType();
        switch (subType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            LogUtil.i(logTag, "getNetWorkType ==2G===subType:" + subType);
            return 2;

        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            LogUtil.i(logTag, "getNetWorkType ==3G===subType:" + subType);
            return 3;

        case TelephonyManager.NETWORK_TYPE_LTE:
            LogUtil.i(logTag, "getNetWorkType ==4G===subType:" + subType);
            return 4;
        }
        // Any type not listed above, including NETWORK_TYPE_UNKNOWN, is logged as offline and
        // gives 0.
        LogUtil.i(logTag, "getNetWorkType ==offline===subType:" + subType);
        return 0;
    }

    /**
     * 按应用最大内存的比例换算为字节数
     * 
     * @param context
     * @param mbSize 占应用最大内存的比例
     * @return
     */
    public static int mbToBytes(Context context, float mbSize) {
        int appMemory = DeviceUtil2.getAppMemoryClass(context);
        // mbSize is a fraction of the memory class: 0.125 with a 256 MB class gives 0.125 * 256 *
        // 1,048,576 = 33,554,432 bytes. Math.round on a float clamps to Integer.MAX_VALUE, so 1.0
        // of a 2048 MB class returns 2,147,483,647.
        return Math.round(mbSize * appMemory * 1024 * 1024);
    }

    /**
     * 取得屏幕宽度
     * 
     * @param activity
     *            Activity实例对象
     * @return 返回屏幕宽度（px像素值）
     */
    public static int getScreenWidth(Activity activity) {
        // A null activity returns 0 instead of throwing.
        if (activity == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics follow the current rotation, so width and height swap in landscape.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 取得屏幕高度
     * 
     * @param activity
     *            Activity实例对象
     * @return 返回屏幕高度（px像素值）
     */
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Get statusBarHeight
     * 
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity) {
        try {
            Resources resources = activity.getResources();
            // The framework dimen is found by name; a missing one gives identifier 0,
            // getDimensionPixelSize then throws, and the catch returns 0, as it also does for a
            // null activity.
            return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        } catch (Exception e) {
            LogUtil.i(logTag, "getStatusBarHeight -> failed: ", e);
        }
        return 0;
    }

    /**
     * 判断是否拥有摄像头流程
     * 1.系统是否拥有摄像头
     * 2.如果用户设置拒绝摄像头权限，失败
     *
     * @return boolean 是否存在摄像头设备
     */
    public static boolean isCameraAvailable() {
        // The permission is checked first, so without it the camera is never opened.
        if (!PermissionUtil.hasCameraPermission()){
            return false;
        }
        Camera camera = null;
        boolean result = true;
        try {
            if (!MyApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                LogUtil.e(logTag, "has not camera service");
                return false;
            }
            // A successful open shows the camera is present and not held elsewhere; opening throws
            // when it is busy or unavailable, which turns the result to false.
            camera = Camera.open();
        } catch (Exception e) {
            LogUtil.e(logTag, "Open back-facing camera error: " + e.getMessage());
            result = false;
        } finally {
            // 释放Camera对象
            if(camera != null) {
                // The probe must release the camera in every case, or later users of it would fail
                // to open it.
                camera.release();
            }
        }
        return result;
    }


    /**
     * 判断麦克风是否可用
     *
     * @param context
     * @return
     */
    public static boolean isRecordAudioAvailable(Context context) {
        boolean isAvailable = true;
        int sdkVersion = DeviceUtil2.getSdkVersion();
        // Below API 23 there are no runtime permissions to query, so the only test is to really
        // start a recording; from 23 on only the granted state is checked.
        if (sdkVersion < Build.VERSION_CODES.M) {// Android6.0以下尝试录音判断
            MediaRecorder mediaRecorder = new MediaRecorder();
            try {
                // MediaRecorder requires this order: source, output format, encoder and output
                // file, then prepare, then start; any step out of order throws
                // IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // The probe records into check_audio.amr in DirectoryManager's temp directory.
                mediaRecorder.setOutputFile(DirectoryManager.getTempDir() + "check_audio.amr");
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                LogUtil.d(logTag, "startRecording->exception: %", e);
                isAvailable = false;
            } finally {
                // 录音未能启动时不调用stop，只释放
                if (isAvailable) {
                    try {
                        // Calling stop right after start can throw when no audio was captured yet,
                        // so it is guarded; release is still reached either way.
                        mediaRecorder.stop();
                    } catch (Exception e) {
                        LogUtil.e(logTag, "recording stop exception");
                    }
                }
                mediaRecorder.release();
            }
        } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    /***
     * 检查悬浮窗权限，未开启时跳转到设置页面
     *
     * @return 是否已有悬浮窗权限
     */
    public static boolean checkOverlayPermission() {
        Context context = MyApplication.getInstance();
        // From API 23 the manufacturer check decides between the reflective app-op check and
        // Settings.canDrawOverlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allowed;
            if(DeviceUtil2.isManufacturer("huawei")){//专门判断是否是华为手机权限
                allowed = DeviceUtil2.canShowFloatWindow(context);
            }else{
                allowed = Settings.canDrawOverlays(context);
            }

            // When the grant is missing a settings screen is opened as a side effect, but the
            // method still returns false at once; callers must check again after the user returns.
            if (!allowed) {
                if(DeviceUtil2.isManufacturer("huawei")) {//手机是华为时，当权限没开启，直接跳往该页，可操作“操作”
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");//悬浮窗管理页面
                        intent.setComponent(comp);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // If that manufacturer screen cannot be started, a toast from
                        // R.string.fail_intent_huawei_AddViewMonitorActivity is shown and the
                        // trace logged.
                        DialogHelper.showToast(context.getString(R.string.fail_intent_huawei_AddViewMonitorActivity), true);
                        Log.e(logTag, Log.getStackTraceString(e));
                    }
                } else {
                    // The package uri opens this app's entry in the overlay permission screen
                    // directly.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + MyApplication.getInstance().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().startActivity(intent);
                }
            }
            return allowed;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return DeviceUtil2.isFloatOpAllowed(context);
        }
        return true;
    }

    public static boolean canShowFloatWindow(Context context) {
        boolean flag = false;
        // Below API 19 there is no app-op service, so the window is assumed allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = checkAppOp(context, 24);
        } else {
            flag = true;
        }
        return flag;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            try {
                // checkOp(int, int, String) is not public API, so it is looked up by reflection on
                // AppOpsManager.
                Method dispatchMethod = AppOpsManager.class.getDeclaredMethod("checkOp",
                        new Class[] { int.class, int.class, String.class });
                //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
                int mode = (Integer) dispatchMethod.invoke(appOpsManager, new Object[] { op, Binder.getCallingUid(), context.getPackageName() });
                // Only MODE_ALLOWED passes here, unlike isFloatOpAllowed, which also accepts
                // MODE_DEFAULT; any reflection failure is logged and falls through to false.
                return (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                Log.e(logTag, Log.getStackTraceString(e));
            }
        } else {
            Log.e(logTag, "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * 通过反射检查悬浮窗操作（OP_SYSTEM_ALERT_WINDOW）是否被允许
     */
    public static boolean isFloatOpAllowed(Context context) {
        boolean isAllowed = true;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class<?> cls = object.getClass();
            Class<?>[] aArray = new Class<?>[] { Integer.TYPE, Integer.TYPE, String.class };
            // The method is looked up among the public methods of the service's runtime class; a
            // failed lookup or invoke is caught below and yields false.
            Method method = cls.getMethod("checkOp", aArray);
            if (method == null) {
                return false;
            }

            //OP_SYSTEM_ALERT_WINDOW=24
            Object[]objArray = new Object[] { 24, Binder.getCallingUid(), context.getPackageName() };
            int mode = (Integer) method.invoke(object, objArray);

            //MODE_ALLOWED = 0, MODE_DEFAULT = 3
            isAllowed = (mode == AppOpsManager.MODE_ALLOWED) || (mode == AppOpsManager.MODE_DEFAULT);
            LogUtil.v(logTag, "isAllowed: " + mode);
        } catch (Throwable e) {
            LogUtil.e(logTag, "getFloatOpAllowed error: " + e);
            isAllowed = false;
        }

        return isAllowed;
    }
    public static String getLanguage(Context context){
        // Reads the language from the resources configuration, which can differ from the Locale
        // default used by getLanguageType and isChineseSimplified; a null locale gives "".
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        if(sysLocale != null) {
            return sysLocale.getLanguage();
        }else{
            return "";
        }
    }
    public static boolean isEnglish(Context context){
        // Any region of English matches, e.g. en_GB, because only the language code is compared.
        return "en".equals(getLanguage(context));
    }

    public static boolean isChineseSimplified(Context context){
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locale = Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            locale = Locale.getDefault();
        }
        // Both language zh and country CN are required, so zh_TW or a bare "zh" with no country
        // gives false.
        if (locale != null && "zh".equalsIgnoreCase(locale.getLanguage()) && "CN".equalsIgnoreCase(locale.getCountry())) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLocaleString(Context context){
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        if(sysLocale != null) {
            // Locale.toString gives forms such as "en_US", or "" when the locale is null.
            return sysLocale.toString();
        }else{
            return "";
        }
    }

    public static void addVersionRecord(VersionInfo versionInfo) {
        LogUtil.i(logTag, "addVersionInfo -> new info = " + versionInfo);
        // A null record is logged and then ignored.
        if (versionInfo == null)
            return;

        String oldVerRecords = PrefsManager.getDefaultInstance().getString("upgrade_version_record");
        LogUtil.i(logTag, "addVersionInfo -> version records = " + oldVerRecords.toString());
        try {
            JSONArray newVerRecords;
            // An empty stored value starts a new array; otherwise the stored JSON is parsed.
            if (!TextUtils.isEmpty(oldVerRecords)) {
                newVerRecords = new JSONArray(oldVerRecords);
            } else {
                newVerRecords = new JSONArray();
            }

            JSONObject newVerRecord = new JSONObject();
            newVerRecord.put("version_name", versionInfo.versionName);
            newVerRecord.put("version_timestamp", versionInfo.timestamp);
            newVerRecord.put("version_desc", versionInfo.description);
            // Records are appended without a duplicate check; getVersionRecords drops repeats when
            // reading.
            newVerRecords.put(newVerRecord);

            PrefsManager.getDefaultInstance().putString("upgrade_version_record", newVerRecords.toString());
            LogUtil.i(logTag, "addVersionInfo -> success, new version records = " + newVerRecords.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(logTag, "addVersionInfo -> error");
        }
    }

    public static List<VersionInfo> getVersionRecords() {
        List<VersionInfo> versionInfos = new ArrayList<>();
        String oldVerRecords = PrefsManager.getDefaultInstance().getString("upgrade_version_record");
        try {
            // An empty or null stored value makes the parse throw, which is caught and gives an
            // empty list.
            JSONArray jsonVerInfos = new JSONArray(oldVerRecords);
            for (int i = 0; i < jsonVerInfos.length(); i++) {
                JSONObject jsonVerInfo = jsonVerInfos.getJSONObject(i);
                VersionInfo versionInfo = new VersionInfo();
                versionInfo.versionName = jsonVerInfo.getString("version_name");
                // getString and getLong throw on a missing key, which ends the loop early and
                // keeps only the records already added.
                versionInfo.timestamp = jsonVerInfo.getLong("version_timestamp");
                versionInfo.description = jsonVerInfo.getString("version_desc");
                // Only records for which AppBootstrap.needUpgrade returns false are kept; contains
                // relies on VersionInfo's equals to drop repeats.
                if (!AppBootstrap.needUpgrade(versionInfo, false)) {
                    if (!versionInfos.contains(versionInfo))
                        versionInfos.add(versionInfo);
                }
            }
            LogUtil.i(logTag, "getVersionRecords -> version records = " + versionInfos.toString());
        } catch (Exception e) {
            LogUtil.d(logTag, "getVersionRecords error");
            e.printStackTrace();
        }
        return versionInfos;
    }

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any exception leaves ""; a null returned by Settings is passed through as null,
            // which isValidAndroidId treats as invalid.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    public static boolean isValidAndroidId(String androidId) {
        if(TextUtils.isEmpty(androidId)) {
            return false;
        } else {
            // The id is lowercased before the lookup, so uppercase forms of the listed ids are
            // rejected as well.
            return !invalidAndroidIds.contains(androidId.toLowerCase());
        }
    }

    public static String getClientId() {
        // The first call picks an id and stores it; every later call returns the stored value, so
        // the id stays fixed until the preference is cleared.
        String clientId = PrefsManager.getDefaultInstance().getString("client_id");
        if (StringUtil2.isEmpty(clientId)) {
            clientId = getAndroidId(MyApplication.getInstance());
            if(!isValidAndroidId(clientId)) {
                // An empty or listed Android id is replaced by a random UUID.
                clientId = UUID.randomUUID().toString();
            }
            PrefsManager.getDefaultInstance().putString("client_id", clientId);
        }
        return clientId;
    }

    /**
     * Kind of the data connection: 1 Wi-Fi, 2 mobile data, 3 mobile data over a WAP gateway, 4
     * no connection.
     */
    @SuppressWarnings("deprecation")
    public static int checkApn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated the same as no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 4;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        String extra = info.getExtraInfo();
        // For mobile networks the extra info holds the APN name; lowercasing with Locale.ROOT
        // keeps the match independent of the device language, so "CMWAP" becomes "cmwap" and gives
        // 3.
        if (extra != null && extra.toLowerCase(Locale.ROOT).contains("wap")) {
            return 3;
        }
        return 2;
    }

    /** The device id of the phone, "" where the system does not give it out. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            // A null manager or a null id becomes "", and the SecurityException thrown when the
            // app may not read the id is turned into "" too.
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The phone's own number, "" where the system does not give it out. */
    @SuppressWarnings("MissingPermission")
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same fallbacks as getIMEI: no manager, no number or no permission all give "".
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Serial number of the SIM card, "" where the system does not give it out. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same fallbacks as getIMEI: no manager, no serial or no permission all give "".
            String serial = tm == null ? null : tm.getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Whether the SIM's operator is China Telecom (MCC-MNC 46003, 46005 or 46011). */
    public static boolean isChinaTelecomNet(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC and MNC digits; with no manager op is null and with
        // no SIM it is empty, and both make every equals false.
        String op = tm == null ? null : tm.getSimOperator();
        return "46003".equals(op) || "46005".equals(op) || "46011".equals(op);
    }

    /** Whether the device is a phone (it has telephony). */
    public static boolean isPhoneUse() {
        // Devices without the telephony feature, such as Wi-Fi-only tablets, give false.
        return MyApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Devices whose calendar app shows only the title: the join link then goes in the title. */
    public static boolean isSpecialDevice() {
        return isHtcT329d();
    }

    /** Devices whose calendar app hides the description: the join link then goes in the location. */
    public static boolean isDeviceOfWriteToLocation() {
        // The manufacturer match ignores case.
        return isManufacturer("samsung");
    }

    /** Lets the gallery know of a new picture or video file. */
    @SuppressWarnings("deprecation")
    public static void galleryAddMedia(Context context, String path) {
        // A null context or an empty path does nothing.
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        // The broadcast asks the media scanner to index the file at this file uri so it shows up
        // in media queries.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
