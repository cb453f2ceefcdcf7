/*
 * Static startup helpers read stored preferences to decide whether this is a first launch or the
 * first run of a new version, and whether to log in automatically with saved credentials. They
 * also prepare SQLite database files, copying a bundled raw resource over any file that is missing
 * or below a required schema version, and set up file transfer, the bitmap cache, the log service
 * and runtime environment values. The upgrade path runs in steps: checkUpgrade fetches version
 * info, caches it in Constants.NEW_VERSION and broadcasts; tryUpgrade later reads that cache and
 * shows a forced or optional dialog; startUpgrade launches UpgradeTask on the common thread pool.
 * Shared state lives in the PreferenceMgr singletons and the MyApplication instance.
 * processAutoLogin ties isAlreadyLogin, canAutoLogin, attemptAutoLogin and getLastUserInfo
 * together into one decision.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.base.file.FileTransportP2P;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DesCipher;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.rest.UCClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SystemInit {
    private static final String TAG = SystemInit.class.getSimpleName();

    /**
     * Private so the class is only used through its static methods.
     */
    private SystemInit() {
    }

    /**
     * 是否从未启动过
     *
     * @return true：第一次启动；false：非第一次启动
     */
    public static boolean isFirstLaunch() {
        // Returns the stored flag exactly as read; no method in this class writes
        // "first_start_app", so its value comes entirely from elsewhere.
        return PreferenceMgr.getInstance().getBooleanConfigValue("first_start_app");
    }

    /**
     * 是否是新版本首次启动
     *
     * @return true：是新版本首次启动
     */
    public static boolean isFirstLogin() {
        // Starts as true and is only turned false when "first_login_app" is false and the current
        // version code is not newer than the stored one; with stored 40, a current 41 gives true
        // and a current 40 gives false.
        boolean isFirst = true;
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        if (!pMgr.getBooleanConfigValue("first_login_app")) {
            int nowClientVersion = DeviceUtil2.getClientVersionCode();
            int lastLaunchClientVersion = pMgr.getIntConfigValue("client_version");
            if (nowClientVersion <= lastLaunchClientVersion) {
                isFirst = false;
            }
        }
        return isFirst;
    }

    /**
     * 是否需要自动登录<br>
     * <strong>满足以下两个条件，应用启动自动登录：</strong><br>
     * 1、最后一次登录为自动登录<br>
     * 2、当前时间减去上次手动登录时间在30天内
     *
     * @return true ： 是
     */
    public static boolean canAutoLogin() {
        // The result is true only when both the auto-login flag is set and the last manual login
        // falls inside the 30-day window; every other path returns false.
        boolean canLogin = true;
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        boolean autoLoginFlag = pMgr.getBooleanConfigValue("auto_login_app");
        LogUtil.i(TAG, "canAutoLogin->autoLoginFlag = %b", autoLoginFlag);
        if (autoLoginFlag) {
            long lastManualLoginTime = pMgr.getLongConfigValue("last_manual_login_time");
            // 最近30天内是否手动登录过
            long nowTimeBefore30Days = DateUtil.getNowDateBefore(30).getTime();
            LogUtil.i(TAG, "canAutoLogin->lastManualLoginTime = %d, nowTimeBefore30Days = %d", lastManualLoginTime, nowTimeBefore30Days);
            // Both values are epoch milliseconds; a manual login 10 days ago is later than the
            // 30-day cutoff and allows auto-login, while one 31 days ago falls before it and does
            // not.
            if (nowTimeBefore30Days <= lastManualLoginTime) {
                return canLogin;
            }
        }

        return false;
    }

    /**
     * 应用启动自动用户登录
     *
     * @param isSessionTimeoutAutoLogin 是否是session过期自动登录
     * @return 当前用户登录返回状态
     */
    public static ReturnMessage attemptAutoLogin(boolean isSessionTimeoutAutoLogin) {
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        String lastLoginAccount = pMgr.getStringConfigValue("last_login_user_account");
        // The saved password is stored encrypted and is decrypted with DesCipher before it is
        // handed to the login call.
        String lastLoginPwd = DesCipher.decrypt(MyApplication.getInstance(), pMgr.getStringConfigValue("last_login_user_pwd"));
        LogUtil.d(TAG, "canAutoLogin->lastLoginAccount = %s", lastLoginAccount);
        // The session-timeout flag is passed straight through; callers such as processAutoLogin
        // branch on rm.errorCode.
        ReturnMessage rm = UserMgr.getInstance().loginProxy(lastLoginAccount, lastLoginPwd, isSessionTimeoutAutoLogin);
        LogUtil.i(TAG, "attempAutoLogin->autoLogin result = %d", rm.errorCode);
        return rm;
    }

    /**
     * 检查本地数据库是否存在且版本不低于指定版本
     *
     * @param DB_NAME    数据名
     * @param curVersion 数据库版本
     * @return true 数据库存在且版本可用，否则false
     */
    public static boolean checkDBReady(String DB_NAME, int curVersion) {
        Context context = MyApplication.getInstance();
        SQLiteDatabase checkDB = null;
        boolean isReady = false;

        try {
            String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
            LogUtil.d(TAG, "checkDBReady->dbPath=" + dbPath);
            // Opened without a create flag, so a missing file makes openDatabase throw
            // SQLiteException, which the catch below turns into a false result.
            checkDB = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            if (checkDB != null) {
                int existDBVersion = checkDB.getVersion();
                LogUtil.i(TAG, "checkDBReady->dbName = %s, isOpen = %b, oldVersion = %d, newVersion = %d",
                        DB_NAME, checkDB.isOpen(), existDBVersion, curVersion);
                // Ready only when the file's stored user version reaches the required one; an
                // existing 22 against a required 23 returns false.
                isReady = existDBVersion >= curVersion;
            }
        } catch (SQLiteException e) {
            LogUtil.i(TAG, "checkDBReady->exception: %s", e.getMessage());
        } finally {
            // Closed in finally so the file is not held open, which lets initDB delete and replace
            // it right after a failed check.
            if (checkDB != null) {
                checkDB.close();
            }
        }
        return isReady;
    }

    /**
     * 检查本地数据库是否存在，存在则更新数据库版本。
     *
     * @param DB_NAME    数据库名称
     * @param newVersion 数据库版本
     * @return true ：文件和数据库存
     */
    public static boolean checkAndUpdateDBVersion(String DB_NAME, int newVersion) {
        Context context = MyApplication.getInstance();
        SQLiteDatabase checkDB = null;
        boolean isReady = false;

        //获取数据库的安装路径
        try {
            String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
            LogUtil.d(TAG, "checkAndUpdateDBVersion->dbPath=" + dbPath);
            checkDB = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            if (checkDB != null) {
                int existDBVersion = checkDB.getVersion();
                // Only raises the version and never lowers it: a file at 0 with newVersion 5
                // becomes 5, while a file at 7 stays at 7.
                if (existDBVersion < newVersion) {
                    checkDB.setVersion(newVersion);
                }

                LogUtil.i(TAG, "checkAndUpdateDBVersion->dbName = %s, isOpen = %b, oldVersion = %d, newVersion = %d",
                        DB_NAME, checkDB.isOpen(), existDBVersion, newVersion);
                // True whenever the file could be opened, whether or not the version was changed.
                isReady = true;
            }
        } catch (SQLiteException e) {
            LogUtil.i(TAG, "checkAndUpdateDBVersion->exception: %s", e.getMessage());
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }
        return isReady;
    }

    /**
     * 清除用户的本地数据
     */
    public static void clearUserPref() {
        // Resets the per-user sync timestamps to 0 so that later syncs see no earlier sync time;
        // initDB calls this when it replaces a database whose name ends in "uc.db".
        PreferenceMgr.getUserInstance().setLongConfigValue("last_confsync_time", 0);
        PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", 0);
        PreferenceMgr.getUserInstance().setLongConfigValue("last_contactersync_time", 0);
        PreferenceMgr.getUserInstance().setLongConfigValue("last_discussionsync_time", 0);
    }

    /**
     * 清空指定数据库文件
     *
     * @param DB_NAME 数据库名
     */
    public static void clearDB(String DB_NAME) {
        Context context = MyApplication.getInstance();
        String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        // Only deletes the file; any open connection to it is not closed here.
        FileUtil.deleteFile(dbPath);
        LogUtil.d(TAG, "clearDB->dbPath=" + dbPath);
    }

    /**
     * 初始化文件目录
     */
    public static void initDirectory() {
        Configuration.initDirectoryPath();
    }

    /**
     * 初始化本地数据库
     *
     * @param DB_NAME    数据名
     * @param curVersion 数据库
     * @param dbResId    数据库资源id
     */
    public static void initDB(String DB_NAME, int curVersion, int dbResId) {
        // Holds settings read from an outdated database so they can be written back into the
        // freshly copied one.
        List<SettingsDAO.SettingInfo> map = null;
        Context context = MyApplication.getInstance();
        //获取数据库的安装路径
        String dbFileName = context.getDatabasePath(DB_NAME).getAbsolutePath();
        // Falls back to a fixed path built from the database name when no path comes back.
        if (dbFileName == null) {
            dbFileName = "/data/data/com.sellelor.uc//databases/" + DB_NAME;
        }
        try {
            // The parent directory is derived by cutting the path at its last separator; mkdir
            // creates only that one level.
            File dirFile = new File(dbFileName.substring(0, dbFileName.lastIndexOf(File.separatorChar)));
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File file = new File(dbFileName);//打开文件
            boolean isReady = false;
            if (file.exists()) {
                // An existing file is kept as it is when its version already meets curVersion.
                isReady = checkDBReady(DB_NAME, curVersion);
                if (!isReady) {
                    // 读取旧的设置数据
                    if (DB_NAME.endsWith("uc.db")) {
                        map = new SettingsDAO(MyApplication.getInstance()).getAllValues();
                        DBHelper.recycle(); // 主动关闭数据库连接
                        clearUserPref();
                    }
                    // 删除已有老的数据文件
                    boolean flag = file.delete();
                    LogUtil.i(TAG, "initDB->delete old db result:%b", flag);
                }
            }
            // Reached with isReady false both when no file existed and when an outdated one was
            // just deleted.
            if (!isReady) {
                InputStream inputStream = context.getResources().openRawResource(dbResId);//通过输入流获取数据库文件
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Copies the raw resource in 1024-byte chunks until read returns -1.
                        byte[] buff = new byte[1024];
                        int len = 0;
                        while ((len = bis.read(buff)) != -1) {//读取到末尾时返回-1
                            out.write(buff, 0, len);
                        }
                    } finally {
                        // The nested finally blocks close the output stream first and then both
                        // input streams, even when a read or write throws.
                        out.close();
                    }
                } finally {
                    bis.close();
                    inputStream.close();//关闭流
                }

                // Raises the copied file's stored version to curVersion if it is lower, so the
                // next checkDBReady for this name passes.
                if (checkAndUpdateDBVersion(DB_NAME, curVersion)) {
                    LogUtil.i(TAG, "initDB->Copy Database success: %s", file.getAbsolutePath());
                } else {
                    LogUtil.w(TAG, "initDB->Copy Database failure: %s", file.getAbsolutePath());
                }
                // 恢复旧的设置数据
                if (map != null) {
                    // Writes the saved settings into the new database only after the copy and the
                    // version stamp have finished.
                    new SettingsDAO(MyApplication.getInstance()).batchSetValues(map);
                }
            } else {
                LogUtil.i(TAG, "initDB->数据库文件已存在");
            }
        } catch (Exception e) {
            // Every exception here is logged and swallowed, so the caller gets no signal that
            // initialisation failed.
            LogUtil.e(TAG, "initDB->拷贝失败,failedReason=" + e.getMessage());
        }
    }

    /**
     * 初始化FS文件传输
     *
     * @return 初始化结果
     */
    public static int initFSFT() {
        LogUtil.d(TAG, "initFSFT");
        String logDir = Configuration.getLogDirectoryPath();
        // The native result is a long and is narrowed to int for the caller; the log directory
        // comes from Configuration.
        long result = FileTransportFS.fsInit(8, 1, 1, logDir);
        LogUtil.i(TAG, "initFSFT->init result = %d, logDir = %s", result, logDir);
        return (int) result;
    }

    /**
     * 初始化P2P文件传输
     *
     * @return 初始化结果
     */
    public static int initP2PFT() {
        LogUtil.d(TAG, "initP2PFT");
        // Passes the current app user id together with the download and log directories from
        // Configuration.
        long result = FileTransportP2P.p2pInit(MyApplication.getInstance().getAppUserId(), Configuration.getDownloadDirectoryPath(), 1, Configuration.getLogDirectoryPath());

        LogUtil.i(TAG, "initP2PFT->init result = %d", result);
        return (int) result;
    }

    /**
     * 初始化环境配置
     */
    public static void initEnv() {
        LogUtil.d(TAG, "init env...");
        // 做环境默认值设置
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        // On the very first run the defaults are written by pMgr.init() and the flag is set, so
        // this branch happens only once.
        boolean appInitOrNot = pMgr.getBooleanConfigValue("app_init_or_not");
        if (!appInitOrNot) {
            pMgr.init();
            pMgr.setBooleanConfigValue("app_init_or_not", true);
            LogUtil.i(TAG, "init env success!");
        } else {
            int oldClientVersion = pMgr.getIntConfigValue("client_version");
            int newClientVersion = DeviceUtil2.getClientVersionCode();
            // Any change in version code, up or down, drops the stored environment key so
            // initAppRunningEnv falls back to the compiled default; client_version itself is not
            // updated here.
            if (newClientVersion != oldClientVersion) {
                pMgr.removeConfigValue("uc_current_env_key");
                LogUtil.i(TAG, "initEnv->client has upgraded from %d to %d, so clear default env", oldClientVersion, newClientVersion);
            }
            LogUtil.d(TAG, "env has already inited!");
        }
    }

    /**
     * @return new version info
     */
    public static VersionInfo getVersionInfoFromServer() {
        Context context = MyApplication.getInstance();
        String currentVersion = context.getString(R.string.app_version);
        VersionInfo body = null;
        // Sends the app_version string resource; on failure the method returns null, and
        // needUpgrade treats null as no upgrade.
        ReturnMessage rm = UCClient.getInstance().requestCheckVersion(currentVersion);
        if (rm.isSuccess()) {
            body = (VersionInfo) rm.body;
        } else {
            LogUtil.d(TAG, "needUpgrade->error result code = %d", rm.errorCode);
        }
        return body;
    }

    /**
     * check upgrade in background thread
     */
    public static void checkUpgrade() {
        // Makes a blocking server request, so it has to run off the main thread.
        VersionInfo vInfo = getVersionInfoFromServer();
        if (needUpgrade(vInfo)) {
            // Caches the result for tryUpgrade, which reads Constants.NEW_VERSION instead of
            // querying the server again.
            Constants.NEW_VERSION = vInfo; // cache version info
            BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.upgrade")); // show upgrade icon
        }
    }

    /**
     * try upgrade
     *
     * @param context   catch context which can be killed by system
     * @param autoCheck show dialog even if auto prompt is no longer allowed
     */
    public static void tryUpgrade(final Context context, boolean autoCheck) {
        // When checkUpgrade has not cached anything, vInfo is null, needUpgrade returns false and
        // no dialog is shown.
        VersionInfo vInfo = Constants.NEW_VERSION;
        if (needUpgrade(vInfo)) {
            // Returns early only when autoCheck is false and the version no longer allows
            // automatic prompting.
            if (!autoCheck && !vInfo.canAutoPrompt) {
                LogUtil.i(TAG, "tryUpgrade->can't show dialog, autoCheck = %b, canAutoPrompt = %b", autoCheck,
                        vInfo.canAutoPrompt);
                return;
            }
            if (vInfo.isForceUpgrade) {
                showForceUpgradeDialog(context, vInfo);
            } else {
                showChooseUpgradeDialog(context, vInfo);
            }
            // Cleared after a dialog has been shown, so later calls with autoCheck false skip the
            // prompt for this cached version.
            vInfo.canAutoPrompt = false;
        }
    }

    /**
     * check the vInfo whether needs to upgrade
     *
     * @param vInfo version information
     * @return true if needs upgrade else false
     */
    public static boolean needUpgrade(VersionInfo vInfo) {
        boolean upgrade = true;
        if (vInfo != null) {
            String localVersionName = DeviceUtil2.getClientVersionName();
            // The server version is compared against the local one, and any result of 0 or below
            // means no upgrade is needed.
            int result = DeviceUtil2.compareVersion(vInfo.versionName, localVersionName);
            LogUtil.i(TAG, "needUpgrade->localVer = %s, serverVer = %s, result = %d", localVersionName, vInfo.versionName, result);
            if (result <= 0) {
                upgrade = false;
            }
        } else {
            LogUtil.i(TAG, "needUpgrade->vInfo = null");
            upgrade = false;
        }
        return upgrade;
    }

    /**
     * show force upgrade dialog
     *
     * @param instance
     * @param vInfo    version information
     */
    public static void showForceUpgradeDialog(final Context instance, final VersionInfo vInfo) {
        // new upgrade AlertDialog

        String promptMsg = instance.getString(R.string.client_old_version_need_update);
        // The trimmed release description is appended after a blank line and a label, but only
        // when it is non-empty.
        if (!TextUtils.isEmpty(vInfo.description)) {
            String label = instance.getString(R.string.launch_upgrade_content_label);
            promptMsg += "\n\n" + label + "\n" + vInfo.description.trim();
        }
        // Only a positive button and listener are passed, so the single choice offered leads to
        // startUpgrade.
        PromptUtil.showCustomAlertMessage(
                instance.getString(R.string.launch_upgrade_dialog_title),
                promptMsg,
                instance.getString(R.string.launch_upgrade_dialog_positive_title),
                null,
                instance,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showForceUpgradeDialog->user select to upgrade immediately");
                        startUpgrade(instance, vInfo);
                    }
                }, null, false);
    }

    /**
     * Variant without version info that builds UpgradeTask from the context alone and skips the
     * network-size check in startUpgrade.
     */
    public static void showForceUpgradeDialog(final Context instance) {
        // new upgrade AlertDialog
        String promptMsg = instance.getString(R.string.client_old_version_need_update);
        PromptUtil.showCustomAlertMessage(
                instance.getString(R.string.launch_upgrade_dialog_title),
                promptMsg,
                instance.getString(R.string.launch_upgrade_dialog_positive_title),
                null,
                instance,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showForceUpgradeDialog->user select to upgrade immediately");
                        new UpgradeTask(instance).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                }, null, false);
    }

    /**
     * 判断用户手机号是否已确认
     *
     * @param userAccount
     * @return
     */
    public static boolean isPhoneConfirmed(String userAccount) {
        boolean matched = false;
        // An empty account returns false, and so does an empty "local_number" setting.
        if (!TextUtils.isEmpty(userAccount)) {
            String pNumber = AppFactory.getSettingsDAO().getNumValue("local_number");
            boolean serialEmpty;
            if (!TextUtils.isEmpty(pNumber)) {
                HistoryAccount account;
                ReturnMessage rm = AppFactory.getDeviceDBHelper().queryHistoryAccount(userAccount);
                if (rm.isSuccess()) {
                    account = (HistoryAccount) rm.body;

                    if (account.isConfirmed) {
                        String curSimSerialNum = DeviceUtil2.getSimSerialNumber(MyApplication.getInstance());
                        // When either the SIM serial or the stored phoneNumber is empty, the
                        // account counts as matched.
                        serialEmpty = TextUtils.isEmpty(curSimSerialNum) || TextUtils.isEmpty(account.phoneNumber);
                        LogUtil.i(TAG, "isPoneConfirmed->curSimSerialNum = %s, phoneNumber = %s",
                                curSimSerialNum, account.phoneNumber);
                        // Otherwise the current SIM serial must equal the account's stored
                        // phoneNumber, ignoring case.
                        matched = serialEmpty || curSimSerialNum.equalsIgnoreCase(account.phoneNumber);
                    } else {
                        LogUtil.i(TAG, "isPhoneConfirmed->%b", account.isConfirmed);
                    }
                } else {
                    LogUtil.i(TAG, "isPhoneConfirmed->query history account error code %d", rm.errorCode);
                }
            }
        }
        return matched;
    }

    /**
     * initBitMap Cache初始化位图缓存
     *
     * @param context: 任务执行所在的环境
     * @return bitMap Cache
     */
    public static FinalBitmap initBitmapCache(Context context) {
        FinalBitmap finalBitmap;

        finalBitmap = FinalBitmap.create(context);
        // Three threads load bitmaps in parallel.
        finalBitmap.configBitmapLoadThreadSize(3);
        // 设置磁盘缓存路径
        String bitmapCachePath = DeviceUtil2.getInternalStoragePath()
                + "cache/";
        // 这里一定根据自己的情况进行设置
        finalBitmap.configBitmapMaxHeight(80);
        // Decoded bitmaps are limited to 80 by 80.
        finalBitmap.configBitmapMaxWidth(80);
        finalBitmap.configDiskCachePath(bitmapCachePath);
        // 设置内存缓存占比
        finalBitmap.configMemoryCachePercent(0.15f);
        finalBitmap.configLoadfailImage(R.drawable.im_contacter_card_default_portrait);
        finalBitmap.configLoadingImage(R.drawable.im_contacter_card_default_portrait);
        // 设置回收方式
        finalBitmap.configRecycleImmediately(false);
        // 100 << 20 is 104,857,600 bytes, a 100 MiB disk cache.
        finalBitmap.configDiskCacheSize(100 << 20);
        // 512 << 10 is 524,288 bytes, the 512 KiB limit for a single bitmap.
        finalBitmap.configSingleBitmapMaxSize(512 << 10);
        finalBitmap.configDownloader(new FSBitmapDownloader());
        // init runs only after all of the settings above have been configured on the instance.
        finalBitmap.init();
        return finalBitmap;
    }

    /**
     * 显示用户选择是否进行软件升级Dialog :
     * <p>
     * 1:显示描述内容<br>
     * 2:用户选择是否进行软件升级
     * <p>
     * 若用户选择去升级，调用{@link #startUpgrade(Context, VersionInfo)}
     */
    public static void showChooseUpgradeDialog(final Context instance, final VersionInfo vInfo) {

        String promptMsg = instance.getString(R.string.launch_upgrade_dialog_message);
        if (!TextUtils.isEmpty(vInfo.description)) {
            String label = instance.getString(R.string.launch_upgrade_content_label);
            promptMsg += "\n\n" + label + "\n" + vInfo.description.trim();
        }
        LogUtil.i(TAG, "showChooseUpgradeDialog->vInfo = %s", vInfo);
        // The negative button only logs, so declining leaves the cached version info and its
        // prompt flag as they are.
        PromptUtil.showCustomAlertMessage(
                instance.getString(R.string.launch_upgrade_dialog_title),
                promptMsg,
                instance.getString(R.string.launch_upgrade_dialog_positive_title),
                instance.getString(R.string.launch_upgrade_dialog_negative_title),
                instance,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showChooseUpgradeDialog->user select to upgrade immediately");
                        startUpgrade(instance, vInfo);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showChooseUpgradeDialog->user has cancelled the upgrade dialog");
                    }
                },
                false);
    }

    /**
     * start to upgrade
     *
     * @param context catch context which can be killed by system
     * @param vInfo   version information
     */
    public static void startUpgrade(final Context context, final VersionInfo vInfo) {
        // show dialog if app network is not wifi
        if (!NetworkUtil.isWifiConnected(context)) {
            // The size is compared only when the device is not on Wi-Fi.
            long length = vInfo.size;
            LogUtil.i(TAG, "startUpgrade->size of %s: %d", vInfo.versionName, length);
            // 1 << 20 is 1,048,576; a package of 3,000,000 on a mobile network triggers the
            // confirmation, while one of 500,000 starts straight away.
            if (length > 1 << 20) { // 大于1M提醒用户
                // The same listener serves both buttons, and only BUTTON_POSITIVE starts the task.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                new UpgradeTask(context, vInfo).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                break;
                            default:
                                break;
                        }
                    }
                };
                PromptUtil.showAlertMessage(context.getString(R.string.common_prompt_dialog_title),
                        context.getString(R.string.chat_largemedia_send_prompt_msg, StringUtil.getFileLength(length)), context,
                        listener, listener, false);
                // Returns so that the unconditional start below does not also run while the
                // confirmation dialog is showing.
                return;
            }
        }

        // 当前网络为Wifi或者文件大小不超过1M，直接开始升级
        new UpgradeTask(context, vInfo).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 启动后台日志常驻服务
     */
    public static void startLogService() {
        Log.d(TAG, "startLogService-> begin start log service");
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, LogService.class);
        context.startService(intent);
    }

    /**
     * 初始化应用运行环境
     */
    public static void initAppRunningEnv() {
        Context context = MyApplication.getInstance();
        String imei = DeviceUtil2.getIMEI(context);
        String device = DeviceUtil2.getClientId();
        if (TextUtils.isEmpty(imei)) { // 没有imei时生成一个UUID
            // Called when the device reports no IMEI.
            UniqueKeyUtil.generateRandomUUID();
        }
        if (TextUtils.isEmpty(device)) { // 没有设备ID时生成一个UUID
            UniqueKeyUtil.generateRandomUUID();
        }

        // These values go into the application-wide parameter cache held by MyApplication.
        final ContentValues paramCache = MyApplication.getInstance().getGlobalParams();
        paramCache.put("global_client_type", 2);
        paramCache.put("global_net_type", DeviceUtil2.checkApn(context));
        paramCache.put("global_confnet_type", DeviceUtil2.getNetWorkType(context));

        // 设置WIFI NEVER SLEEP
        NetworkUtil.setWifiDormancy();

        // 环境设置
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        String envirUrl = pMgr.getStringConfigValue("uc_current_env_key");
        LogUtil.i(TAG, "initAppRunningEnv->env url in preference: %s", envirUrl);
        // When the compiled default is a particular fixed server and the stored key differs, that
        // server is stored and the server URLs saved in the device database are cleared.
        if (Constants.UC_CURRENT_ENV_SERVER.equalsIgnoreCase("cloud.example")
                && !Constants.UC_CURRENT_ENV_SERVER.equalsIgnoreCase(envirUrl)) {
            pMgr.setStringConfigValue("uc_current_env_key", "cloud.example");
            // 清空数据库中的环境设置
            AppFactory.getDeviceDBHelper().clearAllServerUrl();
        } else if (!TextUtils.isEmpty(envirUrl)) {
            // Otherwise a non-empty stored environment overrides the compiled default for this
            // process.
            Constants.UC_CURRENT_ENV_SERVER = envirUrl;
            LogUtil.i(TAG, "initAppRunningEnv->set current env server to %s", envirUrl);
        }
    }

    /**
     * 处理上次异常退出，重新启动APP在用户登录前上传日志<br>
     * 当上传成功后，将标志清空
     */
    private static void processLastQuitCrash() {
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        // The crash flag is cleared only in the succeed callback, so a failed or skipped upload
        // leaves it set for the next call.
        if (pMgr.getBooleanConfigValue("last_quit_by_crash")) {
            // Nothing is uploaded unless LogService reports that it is ready.
            if (LogService.isReady()) {
                JobHandler logHandler = new JobHandler() {

                    @Override
                    protected void succeed(Object object) {
                        PreferenceMgr pMgr = PreferenceMgr.getInstance();
                        pMgr.setBooleanConfigValue("last_quit_by_crash", false);
                        super.succeed(object);
                    }
                };

                LogService.getInstance().uploadLogAfterZip(logHandler);
            }
        }
    }

    /**
     * 执行用户自动登录
     *
     * @return true：不需要用户登录操作
     */
    public static boolean processAutoLogin() {
        boolean canSkipLogin = false;

        // A user already held by MyApplication skips auto-login completely.
        if (isAlreadyLogin()) {
            canSkipLogin = true;
        } else if (canAutoLogin()) {
            // 自动登录
            ReturnMessage rm = attemptAutoLogin(false);
            switch (rm.errorCode) {
                case 0:
                    // 登录成功
                    canSkipLogin = true;
                    break;
                // For these four codes the login is treated as passable when a locally stored user
                // can be restored, which also fills the contact memory cache.
                case 170:
                case 171:
                case 172:
                case 178: {
                    // 缓存当前登录用户信息
                    UserInfo lastUserInfo = getLastUserInfo();
                    if (lastUserInfo != null) {
                        MyApplication.getInstance().setUser(lastUserInfo);
                        // 初始化联系人缓存数据
                        ContacterMgr.getInstance().initMemoryCache();
                        canSkipLogin = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return canSkipLogin;
    }

    /**
     * get user info of last login from local cache info
     *
     * @return user info include account and password
     */
    public static UserInfo getLastUserInfo() {
        UserInfo localUserInfo = null;
        PreferenceMgr pMgr = PreferenceMgr.getInstance();
        String lastLoginAccount = pMgr.getStringConfigValue("last_login_user_account");
        String lastLoginPwd = DesCipher.decrypt(MyApplication.getInstance(), pMgr.getStringConfigValue("last_login_user_pwd"));

        // The account is hashed into a key that names both the user's database file and the user's
        // preference file.
        String userKey = UserInfo.hashAccountKey(lastLoginAccount);
        String lastUserDbName = UserInfo.toDbFileName(userKey);
        String lastUserPrefName = UserInfo.toXmlFileName(userKey);
        // 初始化该用户本地数据,如果存在
        if (SystemInit.checkDBReady(lastUserDbName, 23)) {
            // Sets up that user's parameter cache before getUserInfo looks up the account.
            UserMgr.getInstance().initUserParamCache(lastUserDbName, lastUserPrefName, 0);
            Contacter lastUserInfo = UserMgr.getInstance().getUserInfo(lastLoginAccount);
            if (lastUserInfo != null) {
                localUserInfo = new UserInfo(lastUserInfo);
                // Attaches the decrypted saved password to the restored user.
                localUserInfo.password = lastLoginPwd;
            }
        }
        return localUserInfo;
    }

    /**
     * clear file storage
     */
    public static void clearFileStorage() {
        { // clear temp dir
            // Only the temp directory is cleared.
            FileUtil.clearDir(Configuration.getTempDirectoryPath());
        }
    }

    public static boolean isAlreadyLogin() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // True only when there is a current user and isRegistered() returns false for it.
        return user != null && !user.isRegistered();
    }

    public static void startInitTask() {
        // Runs InitTask.startInit(null) after a delay of 2000 passed to TimerUtil.
        TimerUtil.execute(new Runnable() {

            @Override
            public void run() {
                InitTask.startInit(null);
            }
        }, 2000);
    }
}
