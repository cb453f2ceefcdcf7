/*
 * Static helpers run while the app starts and logs in. They prepare preferences and the runtime
 * environment, and copy bundled SQLite templates into place while carrying user data across. They
 * also start the file-transfer, crash-report, log and conference SDK services, attempt auto login
 * from saved credentials, and drive the upgrade check and its dialogs. State is shared through
 * PrefsManager keys, MyApplication's global params and Constants fields; for example, checkUpgrade
 * stores the server's VersionInfo in Constants.NEW_VERSION, which tryUpgrade and
 * tryUpgradeWithCheck later read and mark as prompted. Auto login expects canAutoLogin to be
 * checked before attemptAutoLogin, as processAutoLogin does.
 */
package com.sellelor.uc.biz.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.base.file.FileTransportP2P;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DesCipher;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.mq.UcacClient;
import com.cydelix.TangSdkApp;
import com.cydelix.sdk.TangInterface;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import net.tsz.afinal.FinalBitmap;

/**
 * 应用的启动引导类，在这里完成所有应用启动需要的功能<br>
 * 
 */
public class AppBootstrap
{
    private static final String TAG = "AppBootstrap";
    
    /**
     * Private, so the class cannot be instantiated; every member is static.
     */
    private AppBootstrap()
    {
    }
    
    /**
     * 是否是首次启动<br>
     * 主要作用是判断是否是首次启动，如果是则进入启动界面<br>
     * 
     * @return true, 是首次启动，false，不是首次启动<br>
     */
    public static boolean isFirstStart()
    {
        // Reads the flag from the default preference store, not the per-user one used by
        // clearSyncTimes.
        return PrefsManager.getDefaultInstance().getBoolean("first_start_app");
    }
    
    /**
     * 是否可以自动登录<br>
     * 自动登录的两个条件：<br>
     * 1、设置了自动登录<br>
     * 2、最后一次登录时间是在30天内<br>
     * @return true，可以自动登录，false，不可以自动登录<br>
     */
    public static boolean canAutoLogin()
    {
        PrefsManager mgr = PrefsManager.getDefaultInstance();
        // 判断是否可以自动登录
        boolean autoLoginFlag = mgr.getBoolean("auto_login_app");
        LogUtil.info(TAG, "canAutoLogin->autoLoginFlag = %b", autoLoginFlag);
        // With the flag off, the timestamp is never read and the result is false; both conditions
        // must hold.
        if (autoLoginFlag)
        {
            long lastManualLoginTime = mgr.getLong("last_manual_login_time");
            // The cutoff is the instant 30 days before now, so a last manual login 29 days ago
            // passes and one 31 days ago fails; because the test is <=, a login exactly at the
            // cutoff still passes, and a stored value of 0 is always older than the cutoff.
            long nowTimeBefore30Days = TimeUtil.getDateBeforeDays(30).getTime();
            LogUtil.info(TAG, "canAutoLogin->lastManualLoginTime = %d, nowTimeBefore30Days = %d", lastManualLoginTime, nowTimeBefore30Days);
            if (nowTimeBefore30Days <= lastManualLoginTime)
            { // 登录时间在30天内
                return true;
            }
        }
        return false;
    }
    
    /**
     * 自动登录，需先调用{@link #canAutoLogin()}判断是否可以自动登录<br>
     * 
     * @return {@link ReturnMessage} returnMessage
     */
    public static ReturnMessage attemptAutoLogin(boolean isUnititaliezd)
    {
        // Credentials come from the default preferences, with the password stored encrypted and
        // decrypted here through DesCipher with the application context; the account and site URL
        // may then be adjusted for company logins before the single login call.
        PrefsManager mgr = PrefsManager.getDefaultInstance();
        String lastLoginAccount = mgr.getString("last_login_user_account");
        String encryptedlastLoginPwd = mgr.getString("last_login_user_pwd");
        String decryptedPwd = DesCipher.decrypt(MyApplication.getInstance(), encryptedlastLoginPwd);
        String siteUrl = "";
        // siteUrl stays empty unless a company login's history record supplies one, and that empty
        // string is what the login call receives in every other case.
        boolean isCompanyLogined = PrefsManager.getDefaultInstance().getBoolean("login_by_company");
        
        if (isCompanyLogined && !TextUtils.isEmpty(lastLoginAccount))
        {
            ReturnMessage result = AppFactory.getDeviceDBHelper().queryHistoryAccount(lastLoginAccount);
            // The instanceof test also rejects a null body, so a missing record leads to the
            // warning and the full stored account is used.
            if (result.isSuccess() && result.body instanceof HistoryAccount)
            {
                HistoryAccount history = (HistoryAccount)result.body;
                siteUrl = history.siteUrl;
                if (!TextUtils.isEmpty(siteUrl))
                {
                    /* 分割lastLoginAccount获取ACS登录需要的以特定格式展示的UserAccount */
                    String[] userAccounts = lastLoginAccount.split("@");
                    
                    // For company logins only the part before the first '@' is sent, e.g.
                    // "user@site" becomes "user"; String.split never returns null, so the length
                    // test is what guards a value with no '@'.
                    if (userAccounts != null && userAccounts.length >= 2)
                    {
                        lastLoginAccount = userAccounts[0];
                        LogUtil.info(TAG, "attemptAutoLogin -> last isCompanyLogined, siteUrl = %s", siteUrl);
                    }
                    else
                    {
                        LogUtil.warn(TAG, "attemptAutoLogin -> last isCompanyLogined, but invalid lastLoginAccount = %s, will go normal login", lastLoginAccount);
                    }
                }
            }
            else
            {
                LogUtil.warn(TAG, "attemptAutoLogin -> failed to queryHistoryAccount %s", lastLoginAccount);
            }
        }
        LogUtil.info(TAG, "attemptAutoLogin->lastLoginAccount = %s", lastLoginAccount);
        
        // Runs the login under a wake lock with the parameters 0 and isUnititaliezd passed through
        // unchanged; the errorCode, which processAutoLogin treats as success when 0, is only
        // logged here.
        ReturnMessage result = AppFactory.getSettingsCenter().loginWithWakeLock(lastLoginAccount, decryptedPwd, siteUrl, 0, isUnititaliezd);
        LogUtil.info(TAG, "attemptAutoLogin->autoLogin result = %d", result.errorCode);
        return result;
    }
    
    /**
     * 检查数据库文件是否已经初始化好了<br>
     * 
     * @param dbName 数据库名称<br>
     * @param newVersion 新的版本号<br>
     * @return true, 数据库初始化完成,false, 数据库未初始化完成<br>
     */
    public static boolean isDbReady(String dbName, int newVersion)
    {
        // Opens read-write without the create flag (flags 0), so a missing or unreadable file
        // throws SQLiteException and yields false instead of creating an empty database.
        SQLiteDatabase db = null;
        boolean result = false;
        Context context = MyApplication.getInstance();
        try
        {
            String dbPath = context.getDatabasePath(dbName).getAbsolutePath();
            LogUtil.info(TAG, "checkDBReady->dbPath=" + dbPath);
            db = SQLiteDatabase.openDatabase(dbPath, null, 0);
            if (db != null)
            {
                int oldVersion = db.getVersion();
                LogUtil.info(TAG,
                    "checkDBReady->dbName = %s, isOpen = %b, oldVersion = %d, newVersion = %d",
                    dbName,
                    db.isOpen(),
                    oldVersion,
                    newVersion);
                // Example: a stored user_version of 9 against newVersion 10 gives false, while 10
                // or 11 gives true; the version is only read, never written.
                if (oldVersion >= newVersion)
                {
                    result = true;
                }
            }
        }
        catch (SQLiteException e)
        {
            LogUtil.info(TAG, "checkDBReady->exception: %s", e.getMessage());
        }
        finally
        {
            // Closing in finally releases the handle on every path, including after an exception.
            if (db != null)
            {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * 检查数据库文件是否已经更新了<br>
     * 
     * @param dbName 数据库名称<br>
     * @param newVersion 新的版本号<br>
     * @return true, 数据库更新成功,false, 数据库更新失败<br>
     */
    public static boolean checkAndUpdateDbVersion(String dbName, int newVersion)
    {
        // Unlike isDbReady, this writes the version, and it only ever raises it: an old value of
        // 12 with newVersion 10 stays 12, yet the method still returns true.
        SQLiteDatabase db = null;
        boolean result = false;
        Context context = MyApplication.getInstance();
        try
        {
            String dbPath = context.getDatabasePath(dbName).getAbsolutePath();
            LogUtil.info(TAG, "checkAndUpdateDBVersion->dbPath=" + dbPath);
            db = SQLiteDatabase.openDatabase(dbPath, null, 0);
            if (db != null)
            {
                int oldVersion = db.getVersion();
                if (oldVersion < newVersion)
                {
                    db.setVersion(newVersion);
                }
                LogUtil.info(TAG,
                    "checkAndUpdateDBVersion->dbName = %s, isOpen = %b, oldVersion = %d, newVersion = %d",
                    dbName,
                    db.isOpen(),
                    oldVersion,
                    newVersion);
                // True means only that the file could be opened and its version read; a failure to
                // open returns false through the catch.
                result = true;
            }
        }
        catch (SQLiteException e)
        {
            LogUtil.info(TAG, "checkAndUpdateDBVersion->exception: %s", e.getMessage());
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * 重置同步时间<br>
     */
    public static void clearSyncTimes()
    {
        // Zeroing these per-user timestamps resets the recorded time of each last full sync;
        // initDb calls this after closing an out-of-date uc.db.
        PrefsManager.getUserInstance().putLong("last_confsync_time", 0L); // 上一次全量同步会议详情的时间戳
        PrefsManager.getUserInstance().putLong("last_sessionsync_time", 0L); // 上一次全量同步Session
        PrefsManager.getUserInstance().putLong("last_contactersync_time", 0L); // 上一次全量同步联系人的时间戳
        PrefsManager.getUserInstance().putLong("last_discussionsync_time", 0L);// 上一次全量同步讨论组的时间戳
    }
    
    /**
     * 重置缓存目录<br>
     */
    public static void resetCacheDirs()
    {
        DirectoryManager.createDirectories();
    }
    
    /**
     * 初始化数据库文件<br>
     * 
     * @param dbName 数据库名称<br>
     * @param newVersion 新的版本号<br>
     * @param rawId 数据库模板的raw资源id<br>
     */
    public static void initDb(final String dbName, final int newVersion, int rawId)
    {
        // Ensures dbName exists at the required version by copying the raw template rawId into the
        // app database directory. An existing file at or above newVersion is left untouched; an
        // older or unreadable one is deleted and replaced. For device.db, settings, call records
        // and history accounts are read out before the delete and written into the fresh copy.
        Context context = MyApplication.getInstance();
        String dbPath = context.getDatabasePath(dbName).getAbsolutePath();
        if (dbPath == null)
        {
            dbPath = Constants.APP_DATA_PATH + "/databases/" + dbName; // 临时目录
        }
        try
        {
            // Derives the parent folder from the path; mkdir creates only that last level, so its
            // own parent must already exist.
            File dbFolder = new File(dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar)));
            if (!dbFolder.exists())
            {
                dbFolder.mkdir();
            }
            File dbFile = new File(dbPath);
            // These stay null unless device.db is being replaced, and the restore steps below test
            // exactly that.
            List<SettingsDAO.SettingInfo> oldSettings = null;
            List<CallRecord> oldCallRecord = null;
            List<HistoryAccount> oldAccountList = null;
            boolean bExists = false;
            if (dbFile.exists())
            {
                // isDbReady returns false both for an older version and for a file that cannot be
                // opened, so either case leads to deletion.
                if (isDbReady(dbName, newVersion))
                {
                    bExists = true; // 数据库文件已存在
                }
                else
                {
                    // 对于联系人等数据库，需要重置sync time为0,重新同步，同时关闭数据库并删除，全新拷贝
                    if (dbName.equals("device.db"))
                    {
                        // The backup must be read before dbFile.delete below, because these DAOs
                        // read from the old file.
                        SettingsDAO oldSettingsDAO = new SettingsDAO(MyApplication.getInstance());
                        oldSettings = oldSettingsDAO.getAllValues(); // 备份settings信息
                        CallRecordDAO oldCallRecordDAO = new CallRecordDAO(MyApplication.getInstance());
                        oldCallRecord = oldCallRecordDAO.getAllRecords();
                        
                        // History accounts are read through a dedicated old-database query; a
                        // failed query or null body leaves oldAccountList null, and no accounts
                        // are restored.
                        ReturnMessage result = AppFactory.getDeviceDBHelper().queryHistoryAccountListFromOldDB();
                        if (result.isSuccess() && result.body != null)
                        {
                            oldAccountList = (List<HistoryAccount>)result.body;
                            LogUtil.info(TAG, "initDB -> old db's accountList = %s", oldAccountList);
                        }
                    }
                    else if (dbName.endsWith("uc.db"))
                    {
                        // Any name ending in uc.db matches here; its open handle is closed before
                        // the file is deleted, and the sync timestamps are zeroed.
                        DBHelper.closeDatabase(dbName);
                        clearSyncTimes();
                    }
                    // Names that are neither device.db nor end in uc.db are deleted with no backup
                    // and no sync reset.
                    boolean deleted = dbFile.delete();
                    LogUtil.info(TAG, "initDB->delete old db result:%b", deleted);
                }
            }
            if (!bExists)
            {
                // 已删除了旧库或库不存在，则重建库
                InputStream is = context.getResources().openRawResource(rawId);
                FileOutputStream fos = null;
                // Streams the template in 1024-byte chunks; the nested finally blocks close the
                // output stream first and then both input streams, even when a write or a close
                // throws.
                BufferedInputStream bis = new BufferedInputStream(is);
                try
                {
                    fos = new FileOutputStream(dbFile);
                    int count;
                    byte[] buffer = new byte[1024];
                    while ((count = bis.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, count);
                    }
                }
                finally
                {
                    try
                    {
                        if (fos != null)
                        {
                            fos.close();
                        }
                    }
                    finally
                    {
                        bis.close();
                        is.close();
                    }
                }
                
                // The copied template carries its own version; this raises it to newVersion if it
                // is lower.
                if (checkAndUpdateDbVersion(dbName, newVersion))
                {
                    if (dbName.equals("device.db"))
                    { // 删除device.db数据库后重新打开，否则对该数据库对访问会失败
                        // The helper is replaced by a fresh instance bound to the new file, and
                        // the cached SettingsDAO and CallRecordDAO entries are dropped from
                        // MyApplication's cache by class name, all before the backed-up rows are
                        // written back below.
                        DeviceDBHelper.setInstance(null);
                        DeviceDBHelper.getInstance(MyApplication.getInstance());
                        MyApplication.getInstance().removeFromCache(SettingsDAO.class.getName());
                        MyApplication.getInstance().removeFromCache(CallRecordDAO.class.getName());
                    }
                    LogUtil.info(TAG, "initDB->Copy Database success: %s", dbFile.getAbsolutePath());
                }
                else
                {
                    LogUtil.warn(TAG, "initDB->Copy Database failure: %s", dbFile.getAbsolutePath());
                }
                
                // 拷贝之前重建的device.db中的settings信息
                if (null != oldSettings && !oldSettings.isEmpty())
                {
                    // Restoring runs even when the version update failed; only non-empty lists are
                    // written, through new DAO instances.
                    SettingsDAO newSettingsDAO = new SettingsDAO(MyApplication.getInstance());
                    newSettingsDAO.batchSetValues(oldSettings);
                }
                if (null != oldCallRecord && !oldCallRecord.isEmpty())
                {
                    CallRecordDAO newCallRecordDAO = new CallRecordDAO(MyApplication.getInstance());
                    newCallRecordDAO.saveRecords(oldCallRecord);
                }
                
                if (null != oldAccountList)
                {
                    // Each account is saved on its own; a non-zero return is logged as a failure
                    // and the loop moves on to the next account.
                    for (HistoryAccount acc : oldAccountList)
                    {
                        int ret = AppFactory.getDeviceDBHelper().saveHistoryAccount(acc);
                        if (ret == 0)
                        {
                            LogUtil.info(TAG, "initDB -> success to copy old db account %s to new db", acc.userAccount);
                        }
                        else
                        {
                            LogUtil.info(TAG, "initDB -> fail to copy old db account %s to new db", acc.userAccount);
                        }
                    }
                }
            }
            else
            {
                LogUtil.info(TAG, "initDB->数据库文件已存在");
            }
        }
        catch (Exception e)
        {
            // Every exception, including I/O errors mid-copy, is logged and swallowed, so callers
            // get no signal that the database may be missing or only partly written.
            LogUtil.error(TAG, "initDB->拷贝失败,failedReason=" + e.getMessage());
        }
    }
    
    /**
     * 重新初始化设备数据库文件，保留原有的settings和通话记录<br>
     */
    public static void reInitDeviceDb()
    {
        // Unlike initDb, this always replaces device.db from R.raw.device whatever its current
        // version. It backs up only settings and call records, not history accounts, and raises
        // the version to the fixed value 10.
        Context context = MyApplication.getInstance();
        String dbName = "device.db";
        String dbPath = context.getDatabasePath(dbName).getAbsolutePath();
        if (dbPath == null)
        {
            dbPath = Constants.APP_DATA_PATH + "/databases/" + dbName; // 临时目录
        }
        try
        {
            File dbFolder = new File(dbPath.substring(0, dbPath.lastIndexOf(File.separatorChar)));
            if (!dbFolder.exists())
            {
                dbFolder.mkdir();
            }
            File dbFile = new File(dbPath);
            List<SettingsDAO.SettingInfo> oldSettings = null;
            List<CallRecord> oldCallRecord = null;
            
            // When no file exists, nothing is backed up and both lists stay null, so only the
            // template is copied.
            if (dbFile.exists())
            {
                SettingsDAO oldSettingsDAO = new SettingsDAO(MyApplication.getInstance());
                oldSettings = oldSettingsDAO.getAllValues(); // 备份settings信息
                CallRecordDAO oldCallRecordDAO = new CallRecordDAO(MyApplication.getInstance());
                oldCallRecord = oldCallRecordDAO.getAllRecords();
                // Backups are taken before the delete because the DAOs read from the file being
                // removed.
                boolean result = dbFile.delete();
                LogUtil.info(TAG, "reInitDeviceDB->delete old db result:%b", result);
            }
            
            InputStream is = context.getResources().openRawResource(R.raw.device);
            FileOutputStream fos = null;
            BufferedInputStream bis = new BufferedInputStream(is);
            try
            {
                fos = new FileOutputStream(dbFile);
                int count;
                byte[] buffer = new byte[1024];
                while ((count = bis.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, count);
                }
            }
            finally
            {
                try
                {
                    if (fos != null)
                    {
                        fos.close();
                    }
                }
                finally
                {
                    bis.close();
                    is.close();
                }
            }
            
            // The target version 10 is fixed here, whereas initDb takes it as a parameter.
            if (checkAndUpdateDbVersion(dbName, 10))
            {
                // 删除device.db数据库后重新打开，否则对该数据库对访问会失败
                DeviceDBHelper.setInstance(null);
                DeviceDBHelper.getInstance(MyApplication.getInstance());
                MyApplication.getInstance().removeFromCache(SettingsDAO.class.getName());
                MyApplication.getInstance().removeFromCache(CallRecordDAO.class.getName());
            }
            else
            {
                LogUtil.warn(TAG, "reInitDeviceDB->Copy Database failure: %s", dbFile.getAbsolutePath());
            }
            
            // 拷贝之前重建的device.db中的settings信息
            if (null != oldSettings && !oldSettings.isEmpty())
            {
                SettingsDAO newSettingsDAO = new SettingsDAO(MyApplication.getInstance());
                newSettingsDAO.batchSetValues(oldSettings);
            }
            if (null != oldCallRecord && !oldCallRecord.isEmpty())
            {
                CallRecordDAO newCallRecordDAO = new CallRecordDAO(MyApplication.getInstance());
                newCallRecordDAO.saveRecords(oldCallRecord);
            }
        }
        catch (Exception e)
        {
            // As in initDb, any failure is only logged, and the method returns normally.
            LogUtil.error(TAG, "reInitDeviceDB->Copy Database failure,failedReason=" + e.getMessage());
        }
    }
    
    /**
     * 初始化FS文件传输<br>
     * 
     * @return 初始化结果<br>
     */
    public static int initFsFileTransfer()
    {
        LogUtil.verbose(TAG, "initFSFT");
        String logDir = DirectoryManager.getLogDir();
        // Initialises the FS transfer library for the current site with logs under the app log
        // directory, passing the two 1 arguments as they stand; the long result is narrowed to
        // int, so values outside the int range would wrap.
        long result = FileTransportFS.fsInit(MyApplication.getInstance().getCurSiteId(),
            1,
            1,
            logDir);
        LogUtil.info(TAG, "initFSFT->init result = %d, logDir = %s", result, logDir);
        return (int)result;
    }
    
    /**
     * 处理FS安全<br>
     */
    public static void processFsSecurity()
    {
        LogUtil.verbose(TAG, "processFsSecurity");
        JSONObject paramJson = new JSONObject();
        try
        {
            // Packs the login endpoint URL, session id, site id and user id into one JSON string
            // for fsLoginComplete, so the values MyApplication holds at call time are what get
            // sent; the null second argument is passed as it stands.
            paramJson.put("loginServerDomain", Constants.buildUccUrl("/user/login", false));
            paramJson.put("sessionid", MyApplication.getInstance().getLoginSessionID());
            paramJson.put("siteid", MyApplication.getInstance().getCurSiteId());
            paramJson.put("userid", MyApplication.getInstance().getAppUserId());
            String param = paramJson.toString();
            FileTransportFS.fsLoginComplete(param, null);
            LogUtil.info(TAG, "fsLoginComplete request sent");
        }
        catch (JSONException e)
        {
            // JSONObject.put throws only for a null key or a non-finite number; here the catch
            // just logs, and no request is sent.
            LogUtil.warn(TAG, "processFsSecurity->exception: ", e);
        }
    }
    
    /**
     * 初始化P2P文件传输<br>
     * 
     * @return 初始化结果<br>
     */
    public static int initP2PFileTransfer()
    {
        LogUtil.verbose(TAG, "initP2PFT");
        // Same pattern as initFsFileTransfer: downloads go to the download directory, logs go to
        // the log directory, and the long result is narrowed to int.
        long result = FileTransportP2P.p2pInit(MyApplication.getInstance().getCurSiteId(),
            DirectoryManager.getDownloadDir(),
            1,
            DirectoryManager.getLogDir());
        LogUtil.info(TAG, "initP2PFT->init result = %d", result);
        return (int)result;
    }
    
    public static void initEnv()
    {
        LogUtil.verbose(TAG, "init env...");
        PrefsManager mgr = PrefsManager.getDefaultInstance();
        // On the first run the defaults are written and app_init_or_not is set, so that branch
        // never repeats; on later runs any change of the version code, up or down, removes the
        // saved environment key, which initAppRunningEnv would otherwise adopt.
        if (!mgr.getBoolean("app_init_or_not"))
        {
            mgr.saveDefaults();
            mgr.putBoolean("app_init_or_not", true);
            LogUtil.info(TAG, "init env success!");
        }
        else
        {
            int oldClientVersion = mgr.getInt("client_version");
            int clientVersionCode = DeviceUtil2.getClientVersionCode();
            // Example: a stored client_version of 120 and a current code of 121 differ, so
            // uc_current_env_key is removed; equal codes leave it in place.
            if (clientVersionCode != oldClientVersion)
            { // 升级了，需要清空特殊存储的环境变量
                mgr.removeValue("uc_current_env_key");
                LogUtil.info(TAG, "initEnv->client has upgraded from %d to %d, so clear default env", oldClientVersion, clientVersionCode);
            }
            LogUtil.verbose(TAG, "env has already inited!");
        }
    }
    
    /**
     * 初始化CrashReport库<br>
     * 
     * @param context context
     */
    public static void initCrashReport(Context context)
    {
        CrashReport.initCrashReport(context);
        // The version reported to the crash service comes from the app_version string resource.
        CrashReport.setAppVersion(context, context.getResources().getString(R.string.app_version));
    }
    
    /**
     * 获取新版本需要的信息
     * @return 新版本信息
     */
    public static VersionInfo fetchVersionInfo()
    {
        String appVer = MyApplication.getInstance().getString(R.string.app_version);
        // Sends the app_version string, the UI language code and the app_id string to the version
        // check; on success the body is cast to VersionInfo, and on any failure null is returned
        // and the error code logged.
        ReturnMessage result = ServerApi.getInstance().checkVersion(appVer,
            getLanguageCode(MyApplication.getInstance()),
            MyApplication.getInstance().getString(R.string.app_id));
        if (result.isSuccess())
        {
            return (VersionInfo)result.body;
        }
        else
        {
            LogUtil.verbose(TAG, "needUpgrade->error result code = %d", result.errorCode);
        }
        
        return null;
    }
    
    public static String getLanguageCode(Context context)
    {
        // Returns only the language part of the configuration locale, e.g. "zh" for zh_CN or "en"
        // for en_US, and an empty string when no locale is set.
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null)
        {
            return locale.getLanguage();
        }
        return "";
    }
    
    /**
     * 检查是否需要升级<br>
     */
    public static void checkUpgrade()
    {
        // The fetched value overwrites Constants.NEW_VERSION even when it is null, so after a
        // failed fetch tryUpgrade finds no upgrade; ignored versions are respected, so no
        // broadcast goes out for a version the user chose to skip.
        Constants.NEW_VERSION = fetchVersionInfo();
        boolean needUpgrade = needUpgrade(Constants.NEW_VERSION, true);
        if (needUpgrade)
        {
            // 发布通知
            BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.upgrade"));
        }
    }
    
    /**
     * 尝试升级
     * 
     * @param context context
     * @param immediately 是否立刻显示升级对话框，如果为false，则根据canAutoPrompt判断
     */
    public static void tryUpgrade(Context context, boolean immediately)
    {
        // Works on the shared Constants.NEW_VERSION filled by checkUpgrade, and always skips an
        // ignored version. A dialog appears when the caller asks for it immediately or the version
        // still allows an automatic prompt; after one is shown, canAutoPrompt is cleared, so later
        // calls with immediately false show nothing for this VersionInfo.
        VersionInfo vInfo = Constants.NEW_VERSION;
        boolean needUpgrade = needUpgrade(vInfo, true);
        if (needUpgrade)
        {
            if (immediately || vInfo.canAutoPrompt)
            {
                // needUpgrade returned true, so vInfo is non-null here; a forced upgrade is shown
                // even on the one-key conference path, and only the optional dialog is suppressed
                // there.
                if (vInfo.isForceUpgrade)
                {
                    showForceUpgradeDialog(context, vInfo);
                }
                else
                {
                    // 如果是从一键入会到会议中心，会友好提示升级
                    Boolean isOneKeyConf =
                        (Boolean)MyApplication.getInstance().getGlobalParams().getAsBoolean("global_one_key_conf");
                    // A set marker skips the optional dialog and returns early, past the shared
                    // canAutoPrompt reset further down, so the marker affects only the next call
                    // that reaches this branch.
                    if (isOneKeyConf != null && isOneKeyConf)
                    {
                        LogUtil.info(TAG, "conf short link, ignore");
                        vInfo.canAutoPrompt = false; // 不能再弹出提示了
                        // 用完了自己去掉，避免自动登录完成还去检查升级的时候认为是一键入会
                        MyApplication.getInstance().getGlobalParams().remove("global_one_key_conf");
                        return;
                    }
                    
                    showChooseUpgradeDialog(context, vInfo);
                }
                vInfo.canAutoPrompt = false;
            }
            else
            {
                LogUtil.info(TAG,
                    "tryUpgrade->can't show dialog, autoCheck = %b, canAutoPrompt = %b",
                    immediately,
                    vInfo.canAutoPrompt);
            }
        }
    }
    
    /**
     * 新的提示框对应代码
     * @param context context
     * @param immediately 是否立刻显示升级对话框，如果为false，则根据canAutoPrompt判断
     * @param respectIgnore 是否跳过用户已忽略的版本
     */
    public static void tryUpgradeWithCheck(Context context, boolean immediately, boolean respectIgnore)
    {
        // Same flow as tryUpgrade but without the one-key conference exception; respectIgnore
        // decides whether an ignored version is skipped, and passing false shows the dialog for it
        // anyway.
        VersionInfo vInfo = Constants.NEW_VERSION;
        boolean needUpgrade = needUpgrade(vInfo, respectIgnore);
        if (needUpgrade)
        {
            if (immediately || vInfo.canAutoPrompt)
            {
                if (vInfo.isForceUpgrade)
                {
                    showForceUpgradeDialog(context, vInfo);
                }
                else
                {
                    showChooseUpgradeDialog(context, vInfo);
                }
                vInfo.canAutoPrompt = false;
            }
            else
            {
                LogUtil.info(TAG,
                        "tryUpgrade->can't show dialog, autoCheck = %b, canAutoPrompt = %b",
                        immediately,
                        vInfo.canAutoPrompt);
            }
        }
    }
    
    /**
     * 是否需要升级<br>
     * 
     * @param vInfo 版本信息<br>
     * @param remember 是否跳过用户已忽略的版本<br>
     * @return true, 需要升级<br>
     */
    public static boolean needUpgrade(VersionInfo vInfo, boolean remember)
    {
        boolean needUpgrade = false;
        if (vInfo != null)
        {
            // With remember true, a server version whose name equals the stored
            // upgrade_version_ignore returns false before any comparison; e.g. ignored "3.1.0"
            // with server "3.1.0" gives false, while server "3.1.1" goes on to the comparison.
            if (remember)
            {
                if (vInfo.versionName != null && vInfo.versionName.equals(PrefsManager.getDefaultInstance().getString("upgrade_version_ignore")))
                {
                    return false;
                }
            }
            
            String localVer = DeviceUtil2.getClientVersionName();
            String serverVer = vInfo.versionName;
            int result = DeviceUtil2.compareVersion(serverVer, localVer);
            LogUtil.info(TAG, "needUpgrade->localVer = %s, serverVer = %s, result = %d", localVer, serverVer, result);
            // Only a compareVersion result above zero counts as needing an upgrade; zero or a
            // negative result means no upgrade.
            needUpgrade = (result > 0);
        }
        else
        {
            // A null vInfo, as left by a failed fetch, always means no upgrade.
            LogUtil.info(TAG, "needUpgrade->vInfo = null");
        }
        return needUpgrade;
    }
    
    /**
     * 显示强制升级对话框<br>
     * @param context context
     * @param info 服务器端版本
     */
    public static void showForceUpgradeDialog(final Context context, final VersionInfo info)
    {
        // The message is the outdated-client text plus, when the server sent one, a labelled and
        // trimmed description after a blank line. Only a positive button is passed, with the
        // negative slots null. Its handler opens the store URI from Constants.getPreferredHost
        // when the is_googleplay resource is true, and otherwise calls startUpgrade.
        String msg = context.getString(R.string.client_old_version_need_update);
        if (!TextUtils.isEmpty(info.description))
        {
            msg +=
                "\n\n" + context.getString(R.string.launch_upgrade_content_label) + "\n" + info.description.trim();
        }
        
        DialogHelper.showCustomAlertMessage(context.getString(R.string.launch_upgrade_dialog_title),
            msg,
            context.getString(R.string.launch_upgrade_dialog_positive_title),
            null,
            context,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 是否关联了Google Play
                    if (context.getResources().getBoolean(R.bool.is_googleplay))
                    {
                        Uri storeUri = Uri.parse(Constants.getPreferredHost());
                        DeviceUtil2.openUri(storeUri, context);
                        
                        LogUtil.info(TAG, "user manual open googleplay storeUri: %s", storeUri);
                    }
                    else
                    {
                        LogUtil.info(TAG, "showForceUpgradeDialog->user select to upgrade immediately");
                        startUpgrade(context, info);
                    }
                }
            },
            null,
            false);
    }
    
    /**
     * 显示老客户端的升级对话框<br>
     * @param context context
     */
    public static void showOldVersionDialog(final Context context)
    {
        // Same single-button layout as the forced dialog but with no description, and the button
        // starts UpgradeTask with only the context and no VersionInfo.
        String msg = context.getString(R.string.client_old_version_need_update);
        
        DialogHelper.showCustomAlertMessage(context.getString(R.string.launch_upgrade_dialog_title),
            msg,
            context.getString(R.string.launch_upgrade_dialog_positive_title),
            null,
            context,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    LogUtil.info(TAG, "showForceUpgradeDialog->user select to upgrade immediately");
                    new UpgradeTask(context).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            },
            null,
            false);
    }
    
    /**
     * 显示老用户升级提示信息<br>
     * @param context context
     */
    public static void showUpdateForOldDialog(final Context context)
    {
        // Both message parts default to empty, so with no tips info the dialog text is just two
        // line breaks.
        String sVersionUrl = "";
        String[] sPackageUrls = null;
        
        UpgradeUrlInfo tipsInfo = Constants.getTipsInfo();
        
        if (tipsInfo != null)
        {
            LogUtil.info(TAG, "UpdateForOldDialog-> userInfo.tipsInfo != null");
            if (!TextUtils.isEmpty(tipsInfo.versionUrl))
            {
                sVersionUrl = tipsInfo.versionUrl;
            }
            LogUtil.info(TAG, "UpdateForOldDialog-> tipsInfo.contractChangedTitle =%s", sVersionUrl);
            if (tipsInfo.packageUrls != null && tipsInfo.packageUrls.length > 0)
            {
                sPackageUrls = tipsInfo.packageUrls;
            }
        }
        else
        {
            LogUtil.info(TAG, "UpdateForOldDialog-> userInfo.tipsInfo == null");
        }
        
        String changePackToShow = "";
        if (sPackageUrls != null)
        {
            // Joins the package entries with newlines and no trailing one; empty or null entries
            // become empty lines, e.g. ["a", null, "b"] yields "a\n\nb".
            for (int i = 0; i < sPackageUrls.length; i++)
            {
                
                String onePack = "";
                if (!TextUtils.isEmpty(sPackageUrls[i]))
                {
                    onePack = sPackageUrls[i];
                }
                if (i == (sPackageUrls.length - 1))
                { // 最后一个就不用添加分行符号了
                    changePackToShow += onePack;
                }
                else
                {
                    changePackToShow += onePack + "\n";
                }
            }
        }
        else
        {
            LogUtil.info(TAG, "UpdateForOldDialog-> tipsInfo.contractChangedContent == null");
        }
        
        String title = context.getString(R.string.launch_upgrade_dialog_title);
        String msg = sVersionUrl + "\n\n" + changePackToShow;
        String positiveButtonText = context.getString(R.string.launch_upgrade_tonot_dialog_positive_title);
        
        DialogHelper.showCustomAlertMessage(title,
            msg,
            positiveButtonText,
            null,
            context,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The URL is read from Constants.getTipsContent when the button is clicked,
                    // not when the dialog is built, and opened with ACTION_VIEW; an empty value
                    // only logs.
                    String url = Constants.getTipsContent();
                    if (!TextUtils.isEmpty(url))
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    else
                    {
                        LogUtil.info(TAG, "UpdateForOldDialog-> url == null");
                    }
                }
            },
            null,
            false);
    }
    
    /**
     * 判断手机是否已认证<br>
     * 
     * @param userAccount 帐号<br>
     * @return true, 已认证<br>
     */
    public static boolean isPhoneConfirmed(String userAccount)
    {
        // Three checks must all pass: a non-empty account, a non-empty local_number setting, and a
        // history record for the account flagged as confirmed; any failed step returns false.
        LogUtil.info(TAG, "isPhoneConfirmed -> userAccount = " + userAccount);
        if (TextUtils.isEmpty(userAccount))
        {
            return false;
        }
        String number = AppFactory.getSettingsDAO().getNumValue("local_number");
        LogUtil.info(TAG, "isPhoneConfirmed -> number = " + number);
        if (TextUtils.isEmpty(number))
        {
            return false;
        }
        ReturnMessage result = AppFactory.getDeviceDBHelper().queryHistoryAccount(userAccount);
        if (result.isSuccess())
        {
            HistoryAccount ha = (HistoryAccount)result.body;
            if (ha.isConfirmed)
            {
                return true;
            }
            LogUtil.info(TAG, "isPhoneConfirmed->%b", false);
        }
        else
        {
            LogUtil.info(TAG, "isPhoneConfirmed->query history account error code %d", result.errorCode);
        }
        return false;
    }
    
    /**
     * 创建头像的图片加载器<br>
     * @param context context
     * @return 图片加载器
     */
    public static FinalBitmap createImageLoader(Context context)
    {
        
        // Configures the avatar loader before init with 3 loader threads and bitmaps capped at 80
        // by 80. The disk cache sits under the internal storage cache folder and is capped at 100
        // * 1024 * 1024 = 104,857,600 bytes; single bitmaps are capped at 512 * 1024 = 524,288
        // bytes. The memory cache gets 15 percent, and the default portrait serves as both loading
        // and failure image.
        FinalBitmap finalBitmap = FinalBitmap.create(context);
        finalBitmap.configBitmapLoadThreadSize(3);
        String filePath = DeviceUtil2.getInternalStoragePath() + "cache/";
        finalBitmap.configBitmapMaxHeight(80);
        finalBitmap.configBitmapMaxWidth(80);
        finalBitmap.configDiskCachePath(filePath);
        finalBitmap.configMemoryCachePercent(0.15f);
        finalBitmap.configLoadfailImage(R.drawable.im_contacter_card_default_portrait);
        finalBitmap.configLoadingImage(R.drawable.im_contacter_card_default_portrait);
        finalBitmap.configRecycleImmediately(false);
        finalBitmap.configDiskCacheSize(100 * 1024 * 1024);
        finalBitmap.configSingleBitmapMaxSize(512 * 1024);
        // Images are fetched through FSBitmapDownloader, and init is called only after every
        // setting above has been applied.
        FSBitmapDownloader downloader = new FSBitmapDownloader();
        finalBitmap.configDownlader(downloader);
        finalBitmap.init();
        return finalBitmap;
    }
    
    /**
     * 显示升级选择提示框<br>
     * 
     * @param context Context
     * @param info 版本信息
     */
    public static void showChooseUpgradeDialog(final Context context, final VersionInfo info)
    {
        // Message and description handling match showForceUpgradeDialog, but this dialog has three
        // buttons: upgrade, cancel and ignore.
        String msg = context.getString(R.string.launch_upgrade_dialog_message);
        if (!TextUtils.isEmpty(info.description))
        {
            msg +=
                "\n\n" + context.getString(R.string.launch_upgrade_content_label) + "\n" + info.description.trim();
        }
        
        String title = context.getString(R.string.launch_upgrade_dialog_title);
        String positiveButtonText = context.getString(R.string.launch_upgrade_dialog_positive_title);
        String negativeButtonText = context.getString(R.string.launch_upgrade_dialog_negative_title);
        LogUtil.info(TAG, "showChooseUpgradeDialog->vInfo = %s", info);
        DialogHelper.showCustomAlertMessageThreeButtons(title,
            msg,
            positiveButtonText,
            negativeButtonText,
            context.getString(R.string.launch_upgrade_dialog_ignore_title),
            context,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The upgrade button behaves like the forced dialog's: the store URI when
                    // is_googleplay is set, otherwise startUpgrade.
                    LogUtil.info(TAG, "showChooseUpgradeDialog->user select to upgrade immediately");
                    // 是否关联了Google Play
                    if (context.getResources().getBoolean(R.bool.is_googleplay))
                    {
                        Uri storeUri = Uri.parse(Constants.getPreferredHost());
                        DeviceUtil2.openUri(storeUri, context);
                        
                        LogUtil.info(TAG, "user manual open googleplay storeUri: %s", storeUri);
                    }
                    else
                    {
                        startUpgrade(context, info);
                    }
                }
            },
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancel only logs and stores nothing, so a later check can prompt for the
                    // same version again.
                    LogUtil.info(TAG, "showChooseUpgradeDialog->user has cancelled the upgrade dialog");
                }
            },
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    LogUtil.info(TAG, "showChooseUpgradeDialog->user has ignore the upgrade dialog");
                    // Storing the version name makes needUpgrade with remember true skip exactly
                    // this version; a different version name is not affected.
                    PrefsManager.getDefaultInstance().putString("upgrade_version_ignore", info.versionName);
                }
            },
            false);
    }
    
    /**
     * 开始升级，如果未连Wifi且安装包较大，会提示<br>
     * 
     * @param context context
     * @param info 版本信息
     */
    public static void startUpgrade(final Context context, final VersionInfo info)
    {
        // Chooses how UpgradeTask is launched. Off Wi-Fi, a package above 1024 * 1024 = 1,048,576
        // bytes first asks for confirmation, showing its formatted size: a 5,000,000-byte package
        // prompts, while a 900,000-byte one does not. Smaller packages and every Wi-Fi case go
        // straight to the API 26 install-permission check.
        if (!NetworkUtil.isWifiConnected(context))
        {
            long byteSize = info.size;
            LogUtil.info(TAG, "startUpgrade->size of %s: %d", info.versionName, byteSize);
            
            if (byteSize > 1024 * 1024)
            {
                // One listener serves both dialog buttons; only BUTTON_POSITIVE starts the
                // download, and any other button does nothing more.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        }
                    }
                };
                
                DialogHelper.showShortCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title),
                    context.getString(R.string.chat_largemedia_send_prompt_msg,
                        StringUtil2.formatFileSize(byteSize)),
                    context,
                    listener,
                    listener,
                    false);
            }
            else
            {
                // 需要验证是否有未知应用安装权限
                if (android.os.Build.VERSION.SDK_INT >= 26)
                {
                    // From API 26, installing a package needs the unknown-sources grant; when
                    // canRequestPackageInstalls is false, the request goes through RxPermissions,
                    // and the cast requires context to be an Activity.
                    if (context.getPackageManager().canRequestPackageInstalls())
                    {
                        new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                    else
                    {
                        new com.tbruyelle.rxpermissions2.RxPermissions((Activity)context).request(android.Manifest.permission.REQUEST_INSTALL_PACKAGES)
                            .subscribe(new io.reactivex.functions.Consumer()
                            {
                                @Override
                                public void accept(Object object) throws Exception
                                {
                                    // The subscriber unwraps the Boolean result and hands it to
                                    // onPermissionResult, which then starts the UpgradeTask.
                                    onPermissionResult((Boolean)object);
                                }
                                
                                public void onPermissionResult(Boolean flag) throws Exception
                                {
                                    new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                }
                            });
                    }
                }
                else
                {
                    new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }
        }
        else
        {
            
            // Wi-Fi path: no size prompt, only the same API 26 install-permission handling as the
            // small-package branch.
            if (android.os.Build.VERSION.SDK_INT >= 26)
            {
                if (context.getPackageManager().canRequestPackageInstalls())
                {
                    new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
                else
                {
                    new com.tbruyelle.rxpermissions2.RxPermissions((Activity)context).request(android.Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .subscribe(new io.reactivex.functions.Consumer()
                        {
                            @Override
                            public void accept(Object object) throws Exception
                            {
                                onPermissionResult((Boolean)object);
                            }
                            
                            public void onPermissionResult(Boolean flag) throws Exception
                            {
                                new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                            }
                        });
                }
            }
            else
            {
                new UpgradeTask(context, info).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }
    }
    
    /**
     * 启动日志服务
     * 
     */
    public static void startLogService()
    {
        Log.d(TAG, "startLogService-> begin start log service");
        Context context = MyApplication.getInstance();
        Intent service = new Intent(context, LogService.class);
        try
        {
            // On API 26 and later, startForegroundService is used, which obliges the service to
            // call startForeground promptly; a start the platform refuses is logged rather than
            // rethrown.
            if (Build.VERSION.SDK_INT >= 26)
            { // Build.VERSION_CODES.O
                context.startForegroundService(service);
            }
            else
            {
                context.startService(service);
            }
        }
        catch (Exception ex)
        {
            LogUtil.info(TAG, "startService -> failed, exception :", ex);
        }
    }
    
    /**
     * 初始化应用运行环境<br>
     */
    public static void initAppRunningEnv()
    {
        MyApplication myApplication = MyApplication.getInstance();
        ContentValues values = MyApplication.getInstance().getGlobalParams();
        // Records client type 2 and the current network type in the shared global params that
        // other code reads.
        values.put("global_client_type", 2);
        values.put("global_net_type", DeviceUtil2.getNetWorkType(myApplication));
        
        // 生产环境下，如果保存的环境与当前不同，则重置环境并清空服务器地址缓存
        PrefsManager pm = PrefsManager.getDefaultInstance();
        String savedServer = pm.getString("uc_current_env_key");
        LogUtil.info(TAG, "initAppRunningEnv->env url in preference: %s", savedServer);
        // When the current server is the release host and a different non-empty value is saved,
        // the key is reset to the release host and every cached server URL is cleared. Otherwise,
        // a non-empty saved value becomes the current server. Example: release with a saved test
        // host resets to release; another host with a saved value switches to that value; an empty
        // saved value changes nothing.
        if (Constants.UC_CURRENT_ENV_SERVER.equalsIgnoreCase("release-server.example") && !TextUtils.isEmpty(savedServer)
            && !Constants.UC_CURRENT_ENV_SERVER.equalsIgnoreCase(savedServer))
        {
            pm.putString("uc_current_env_key", "release-server.example");
            AppFactory.getDeviceDBHelper().clearAllServerUrl();
        }
        else if (!TextUtils.isEmpty(savedServer))
        {
            Constants.UC_CURRENT_ENV_SERVER = savedServer;
            LogUtil.info(TAG, "initAppRunningEnv->set current env server to %s", savedServer);
        }
    }
    
    /**
     * 初始化云会议模块<br>
     */
    public static void initTangSdk()
    {
        // The cloud log directory is set before initSdk runs, then environment, CAS defaults and
        // language follow.
        Context context = MyApplication.getInstance();
        
        // 设置日志路径
        TangInterface.setLogPath(context.getApplicationContext(), DirectoryManager.getCloudLogsDir());
        TangSdkApp.initSdk(context);
        
        // 设置服务器的环境
        if(Constants.getServerHost().equalsIgnoreCase("cas.example")){
            TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
            // 初始化缺省的casserver参数
            TangInterface.initCasServer(true, TangInterface.ProductType.Meeting);
        }else {
            TangInterface.initEnvironment(TangInterface.Environment.OFFLINE);
            // 初始化缺省的casserver参数
            TangInterface.initCasServer(false, TangInterface.ProductType.Meeting);
        }
        Locale currentLocale;
        // On API 26 and later, the display-category locale is used; only English ("en") changes
        // the SDK language, so any other language keeps the SDK's own default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            currentLocale = Locale.getDefault(Locale.Category.DISPLAY);
        } else {
            currentLocale = Locale.getDefault();
        }
        if (currentLocale != null) {
            String language = currentLocale.getLanguage();
            LogUtil.info(TAG,"system language code: "+language);
            if ("en".equals(language)) {
                TangInterface.initLanguage(context, TangInterface.Language.ENGLISH);
                LogUtil.info(TAG,"init cloud sdk language to en");
            }
        }

  		LogUtil.info(TAG, "gnetmeeting version: "+TangInterface.getSdkVersion()+", platform version: "+TangInterface.getGnetTangVersion());
  	}

    /**
     * 是否已经自动登录<br>
     *
     * @return true 已自动登录，false 未自动登录<br>
     */
    public static boolean processAutoLogin()
    {
        // 已登录，就不处理了！
        if (isUserLogined())
        {
            return true;
        }
        
        // 处理自动登录
        boolean canAutoLogin = canAutoLogin();
        // Auto login is attempted only when canAutoLogin allows it, and it runs synchronously
        // through attemptAutoLogin(false); error code 0 counts as success.
        if (canAutoLogin)
        {
            int result = attemptAutoLogin(false).errorCode;
            switch (result)
            {
                case 0: // 成功
                    return true;
                // Codes 178, 170, 171 and 172 still count as logged in when a current user object
                // exists, in which case the contact cache is reloaded before returning true;
                // without a user they end in false like any other code.
                case 178:
                case 170:
                case 171:
                case 172:
                    if (MyApplication.getInstance().getCurrentUser() != null)
                    {
                        ContacterCache.getInstance().reload();
                        return true;
                    }
                    else
                    {
                        LogUtil.warn(TAG, "processAutoLogin —> get user is null");
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }
    
    /**
     * 清空临时文件夹<br>
     */
    public static void clearLogDir()
    {
        // Empties the directory returned by DirectoryManager.getTempDir.
        FileUtil.clearDir(DirectoryManager.getTempDir());
    }
    
    /**
     * 判断用户是否已经登录<br>
     * 
     * @return true, 已登录, false, 未登录<br>
     */
    public static boolean isUserLogined()
    {
        // A user counts as logged in only when a current user exists and its isRegistered()
        // returns false; a null user, or one returning true, is not.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        return (user != null && !user.isRegistered());
    }

    /**
     * 默认环境是否可用: an account has logged in on this device before, so its cluster (the default
     * environment of Constants.getBaseUrl) is known.<br>
     */
    public static boolean isDefaultEnvAvailable()
    {
        // True once any account name has been saved as the last login; an empty value gives false.
        return !TextUtils.isEmpty(PrefsManager.getDefaultInstance().getString("last_login_user_account"));
    }

    /**
     * 开启初始化任务<br>
     *
     * 延迟5秒检查ucas连接状态，未连接时才执行初始化
     */
    public static void startInitTask()
    {
        // The check runs once, 5000 ms after this call; only STATE_NONE starts InitTask, so a
        // connecting or connected channel skips it, and the cast fixes the parameter type of the
        // null argument.
        ThreadUtil.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                int channelState = UcacClient.getChannelState();
                if(channelState == UcacClient.STATE_NONE) {
                    LogUtil.info(TAG,"startInitTask -> ucas is not connected, start to init.");
                    InitTask.startInit((Handler) null);
                } else {
                    LogUtil.info(TAG,"startInitTask -> ucas is connecting or connected, no need to init.");
                }
            }
        },5000);
    }
}
