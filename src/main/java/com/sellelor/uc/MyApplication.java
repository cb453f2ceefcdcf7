/*
 * Serves as the process-wide Application. It initialises SDKs and services in onCreate, keeps a
 * list of live activities in the order they were added, and holds global state: the current user,
 * a soft-reference memory cache, a ContentValues parameter bag and a server clock offset. onCreate
 * returns early in any process whose name differs from the package name, so the static instance
 * and the rest of the startup exist only in the main process. The current user is written to
 * cur_user.cache on disk when set, and read back lazily when the field is null. clearUserCache
 * deletes that file and resets the user-related caches; exit calls it before killing the process,
 * while loginOut finishes all activities and reopens LoginActivity.
 */
package com.sellelor.uc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.pritedex.android.EasiioApplication;
import com.sellelor.common.baselib.util.BaseContextHolder;
import com.sellelor.common.baselib.util.LogBaseUtil;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.uc.activity.call.CallService;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.log.LogManager;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AppUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.emojis.EmojiManager;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.CalendarAccount;
import com.sellelor.uc.biz.settings.LogoutTask;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.UcacClient;
import com.velvovik.yunku.embed.GkEmbedApplication;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 用于保存Activity的堆栈及全局缓存，生命周期与应用相同。
 */
public class MyApplication extends GkEmbedApplication {
    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Activities in the order addActivity received them. The last entry is treated as the top of
     * the stack by getTopActivity and by the finish and remove helpers that scan from the end.
     */
    private List<Activity> activityList = new ArrayList<Activity>(); // 维护所有的Activity实例

    private UserInfo user;

    /**
     * Values are held through SoftReference, so the collector may drop any of them under memory
     * pressure, after which pullFromCache returns null.
     */
    private HashMap<String, SoftReference<Object>> cache = new HashMap<String, SoftReference<Object>>(5);

    private ContentValues paramCache = new ContentValues(); // 用于缓存全局数据

    /**
     * Set only in the main process, during onCreate.
     */
    private static MyApplication instance; // 程序初始化之后保存到内存单例类

    /**
     * Created when the application object is constructed, on the main thread; loginOut posts its
     * UI work through it.
     */
    private Handler handler = new Handler(); // 保证在主线程更新ui

    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    // 服务器时间戳，单位是毫秒。
    private long serverTimeStamp = 0;

    // 设置服务器时间的时候，本地的时间戳，用于计算时间差
    private long systemTimeStamp = 0;
    public String lang;// 当前应用语言

    /**
     * Maps a right type to a value; read by getUserExtPartRights, where only an explicit 0 denies.
     */
    private HashMap<Integer, Integer> extPartRights;
    /**
     * Kept so that exit can stop the same CallService that onCreate started.
     */
    private Intent mCallIntent;

    private MyApplication.FunScreenDispatcher m_dispatcher = null;

    private CalendarAccount bindInfo = null;

    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the computed
        // offset survives the user changing the device time.
        this.systemTimeStamp = SystemClock.elapsedRealtime();
    }

    public long getServerTimeStamp() {
        long currentSystemTime = SystemClock.elapsedRealtime();
        // Extrapolates server time by the time elapsed since it was set. For example, set to
        // 1,000,000 at elapsed 5,000, a call at elapsed 8,000 returns 1,003,000. Before any set,
        // or if elapsed time has not advanced, it returns -1.
        if (serverTimeStamp > 0 && systemTimeStamp > 0 && currentSystemTime > systemTimeStamp) {
            return serverTimeStamp + (currentSystemTime - systemTimeStamp);
        }
        else {
            // 服务器时间尚未同步，使用本地时间
            return -1;
        }
    }

    public long getCurrentTime() {
        long timeStamp = getServerTimeStamp();
        // Falls back to the device wall clock whenever server time is unknown or not positive.
        return timeStamp <= 0 ? System.currentTimeMillis() : timeStamp;
    }

    /**
     * Maps a pid to its process name by scanning the running processes; returns null when no match
     * is found or the lookup throws.
     */
    private String getAppName(int pID) {
        String processName = null;
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public void setLanguage() {
        Locale locale = null;
        // From API 26, the display-category locale is used, which can differ from the formatting
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locale = Locale.getDefault(Locale.Category.DISPLAY);
        }
        else {
            locale = Locale.getDefault();
        }
        // Any locale other than Chinese with country CN, such as zh-TW or fr-FR, switches the JVM
        // default to plain English; zh-CN keeps its default.
        if (locale != null
                && !("zh".equalsIgnoreCase(locale.getLanguage()) && "CN".equalsIgnoreCase(locale.getCountry()))) {
            Locale.setDefault(new Locale("en"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BaseContextHolder.INSTANCE.initContext(this);
        LogBaseUtil.INSTANCE.init(LogBaseUtil.INSTANCE.getLogDirPath(this));
        setLanguage();
        SDKInitializer.initialize(getApplicationContext());
        /**
         * 启动.common附加进程时使用.否则该进程又初始化Application且重复执行
         */
        String processName = getAppName(android.os.Process.myPid());
        // A null name is treated as the main process too, so initialisation still runs when the
        // process list cannot be read.
        if (null != processName && !processName.equalsIgnoreCase(getPackageName())) {
            LogUtil.logWithContext(this, TAG, "enter the service process!");
            return;
        }
        // From here on, the code runs only in the main process.
        instance = this;
        LogUtil.info(TAG, "onCreate");
        initFT();

        AppBootstrap.initEnv();

        AppBootstrap.resetCacheDirs();

        AppBootstrap.startLogService();

        AppBootstrap.initTangSdk();

        // From API 26, startForegroundService is required to start a service while the app may be
        // in the background.
        mCallIntent = new Intent(this, CallService.class);
        try {
            LogUtil.info(TAG, "Call SDK version: " + GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mCallIntent);
            }
            else {
                startService(mCallIntent);
            }
        }
        catch (Exception e) {
            // A failure while reading the SDK version or starting the service is logged with an
            // empty message, and startup continues.
            LogUtil.error(TAG, "");
        }
        EasiioApplication.setApplicationContext(getApplicationContext(), DirectoryManager.getLogDir());

        // The task SDK is initialised only when AppUtil.isGooglePlay() returns false.
        if (!AppUtil.isGooglePlay()) {
            TaskAPI.getInstance().initApplication(getApplicationContext());
        }
        LogManager.getInstance().init(getApplicationContext());
        AppBootstrap.startInitTask();
        EmojiManager.getInstance().init(getApplicationContext());

        lang = DeviceUtil2.getLocaleString(MyApplication.this);
        AppBootstrap.initCrashReport(getApplicationContext());

        StatReporter.init();

        // Registers a callback that logs a warning with the count reported by the broadcast
        // monitor.
        com.broadcast.monitor.core.BroadcastMonitor.install(instance,(source, count) -> {
            LogUtil.warn(TAG, "Too many broadcast register: "+count);
        });
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.debug(TAG, "onTrimMemory-> level = %d", level);
        super.onTrimMemory(level);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return wmParams;
    }

    /**
     * 获取Application对象
     *
     * @return MyApplication
     */
    @Deprecated
    public static MyApplication getInstance() {
        // Returns the instance stored in onCreate, or a newly constructed one if none has been
        // stored.
        if (instance == null) {
            synchronized (MyApplication.class) {
                if (instance == null) {
                    instance = new MyApplication();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到维护表
     *
     * @return void
     */
    public void addActivity(Activity activity) {
        // Duplicates are not checked, so adding the same activity twice lists it twice.
        activityList.add(activity);
        LogUtil.debug(TAG + "-->addActivity", "activity=" + activity.getLocalClassName() + "  listSize="
                + activityList.size());
    }

    /**
     * 从维护表中移除Activity
     *
     */
    public void removeActivity(Activity activity) {
        // Removes only the first occurrence of the activity.
        activityList.remove(activity);
        LogUtil.debug(TAG + "-->removeActivity", "activity=" + activity.getLocalClassName() + " listSize="
                + activityList.size());
    }

    public Activity getActivity(Class className) {
        for (Activity activity : this.activityList) {
            // Compares class names exactly, so a subclass does not match its parent class.
            if (activity.getClass().getName().equals(className.getName())) {
                LogUtil.info(TAG, "getActivity->activity found, className: %s, activity: %s", className.getName(), activity);
                return activity;
            }
        }
        return null;
    }

    // 返回堆栈中最后一个Activity
    public Context getTopActivity() {
        if (activityList != null && activityList.size() > 0) {
            // The last added activity is taken as the top; returns null when the list is empty.
            return activityList.get(activityList.size() - 1);
        }
        return null;
    }

    /**
     * 退出所有维护的Activity
     */
    public void finishActivitys(boolean fromLoginout) {
        if (activityList != null) {
            Iterator<Activity> it = activityList.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                // Removing through the iterator before calling finish avoids
                // ConcurrentModificationException and leaves the list empty.
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 获取Activity列表
     *
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    public void finishActivity(Class classname) {
        if (activityList == null) {
            return;
        }
        // Scans from the top, finishes only the topmost activity of exactly that class, then
        // stops.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (activityList.get(i).getClass() == classname) {
                Activity activity = activityList.get(i);
                activityList.remove(i);
                activity.finish();
                break;
            }
        }
    }

    /**
     * 从栈顶开始退出与Context类型相同的activity
     *
     */
    public void finishOrgActivity(Context context) {
        List<Activity> activityList = getActivityList();
        int size = activityList.size();
        String className = context.getClass().getName();

        // Finishes the run of top activities whose class matches the context's class, stopping at
        // the first one that differs. For example, list A, B, B with a B context finishes both B
        // entries and leaves A. The entries are not removed from the list here.
        for (int i = size - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (!activity.getClass().getName().equals(className)) {
                break;
            }
            activity.finish();
        }
    }

    public void removeOrgActivity(Class classname) {
        if (activityList == null) {
            return;
        }
        int size = activityList.size();
        // 从栈顶依次移除，直到遇到指定类型的Activity
        for (int i = size - 1; i < activityList.size(); i = size - 1) {
            if (i < 0 || activityList.get(i).getClass() == classname) {
                break;
            }
            activityList.remove(i);
            size = activityList.size();
        }
    }

    /**
     * 将对象保存到内存缓存中
     *
     */
    public void pushToCache(String key, Object _value) {
        // Null or empty keys are ignored.
        if (key == null || "".equals(key)) {
            return;
        }

        SoftReference<Object> oldValue = cache.get(key);
        if (oldValue != null) {
            // The replaced reference is cleared, so the old value is no longer reachable through
            // it.
            oldValue.clear();
        }

        SoftReference<Object> value = new SoftReference<Object>(_value);
        cache.put(key, value);
    }

    /**
     * 从内存缓存中获取对象
     *
     */
    public Object pullFromCache(String key) {
        if (key == null || "".equals(key)) {
            return null;
        }

        SoftReference<Object> value = cache.get(key);
        if (value != null) {
            Object obj = value.get();
            // A reference the collector has already cleared is purged here, and null is returned.
            if (obj == null) {
                value.clear();
                cache.remove(key);
            }
            return obj;
        }

        return null;
    }

    /**
     * 手动从内存缓存中移除对象
     *
     */
    public void removeFromCache(String key) {
        if (key == null || "".equals(key)) {
            return;
        }

        // Removing and clearing together drop both the map entry and the reference.
        SoftReference<Object> value = cache.remove(key);
        if (value != null) {
            value.clear();
        }
    }

    public void loginOut() {
        UserInfo userInfo = getInstance().getCurrentUser();
        // LogoutTask runs on the common pool only when the current user reports isRegistered() as
        // false; the navigation below happens either way.
        if (userInfo != null && !userInfo.isRegistered()) {
            new LogoutTask(getInstance(), null, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }

        // When the login screen is already on top, nothing further is done.
        if (getInstance().getTopActivity() instanceof LoginActivity) {
            LogUtil.info(TAG,"loginOut->already in login ui");
            return;
        }

        // Finishing the activities and starting LoginActivity are posted to the main-thread
        // handler. FLAG_ACTIVITY_NEW_TASK is needed because an application context, not an
        // activity, starts it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getInstance().finishActivitys(true);
                Intent intent = new Intent(getInstance(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getInstance().startActivity(intent);
            }
        });
    }

    public void exit() { // 彻底退出应用，清缓存
        LogUtil.info(TAG, "exit->start");

        // The logout task runs in the background while the rest of exit continues on this thread.
        // mCallIntent is used to stop the service before it is nulled.
        new LogoutTask(instance, null, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        LogService.stopLogging();
        stopService(new Intent(this, LogService.class));
        stopService(mCallIntent); // 停止电话服务
        mCallIntent = null;
        finishActivitys(false);
        clearUserCache();
        AppFactory.getFinalDb().closeCache();
        try {
            // Blocks this thread for about one second, giving the pooled LogoutTask time to run
            // before killProcess ends the process.
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {

        }
        Log.i(TAG, "exit->start system exit");
        android.os.Process.killProcess(android.os.Process.myPid());
        Log.i(TAG, "exit->end");
    }

    /**
     * 设置用户实例
     *
     */
    public void setUser(UserInfo user) {
        this.user = user;
        // A non-null user is written to cur_user.cache, and its session id and contacter id go to
        // the default prefs. Setting null only clears the field and leaves disk and prefs
        // untouched.
        if (user != null) {
            saveCacheToDisk("cur_user.cache", user);
            PrefsManager.getDefaultInstance().putString("session_id", user.loginSessionID);
            PrefsManager.getDefaultInstance().putInt("user_id", user.contacterId);
        }
    }

    /**
     * 获取用户实例
     *
     */
    public UserInfo getCurrentUser() {
        if (user == null) { // 说明未初始化或有异常
            // When the field is empty, the user is restored from cur_user.cache and stored in the
            // field; its status is replaced by a new offline status.
            UserInfo userInfo = (UserInfo) getCacheFromDisk("cur_user.cache");
            if (userInfo == null) {
                LogUtil.info(TAG, "getUser -> null");
                return null;
            }

            userInfo.status = new Contacter.ContacterStatus();
            userInfo.status.state = Constants.CONTACTER_STATE_OFFLINE;
            LogUtil.info(TAG, "getUser -> user from cache, session_id =  %s", userInfo.loginSessionID);
            this.user = userInfo;
            return this.user;
        }

        return user;
    }

    public void setExtPartRights(HashMap<Integer, Integer> rights) {
        this.extPartRights = rights;
    }

    public boolean getUserExtPartRights(Integer rightType) {
        if (extPartRights != null && !extPartRights.isEmpty()) {
            Integer right = extPartRights.get(rightType);
            if (right != null && right.intValue() == 0) {
                return false;
            }
        }
        return true;
    }

    public String getLoginSessionID() {
        if (this.user != null) {
            return this.user.loginSessionID;
        }
        // Unlike getCurrentUser, this reads the disk copy without storing it in the field; with no
        // user anywhere it returns an empty string.
        UserInfo user = (UserInfo) getCacheFromDisk("cur_user.cache");
        if (user != null) {
            LogUtil.info(TAG,"getLoginSessionID -> user from cache: %s", user.loginSessionID);
            return user.loginSessionID;
        }
        return "";
    }

    public int getAppUserId() {
        if (this.user == null) {
            // Falls back to getCurrentUser, which may restore the user from disk; 0 means there is
            // no user.
            UserInfo userInfo = getCurrentUser();
            if (userInfo != null) {
                return userInfo.contacterId;
            }
            return 0;
        }
        return this.user.contacterId;
    }

    public int getCurSiteId() {
        // Reads only the field, with no disk fallback, so it returns 0 until a user is set or
        // restored.
        if (user != null) {
            return user.siteId;
        }
        return 0;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 将对象保存到磁盘中
     *
     */
    public void saveCacheToDisk(String key, Object obj) {
        // Without storage permission, nothing is written and only a warning is logged.
        if (!PermissionUtil.hasStoragePermission()) {
            LogUtil.warn(TAG, "saveCacheToDisk -> failed, no permission");
            return;
        }

        LogUtil.debug(TAG, "saveCacheToDisk->key = %s", key);
        if (obj != null) {
            byte[] data = serialize(obj); // 首先序列化成字节
            if (data != null) {
                // The file path is the cache directory string with the key appended directly.
                String fullName = DirectoryManager.getCacheDir().concat(key);
                FileUtil.writeBytes(data, fullName);
                LogUtil.info(TAG, "saveCacheToDisk->cache: %s", fullName);
            }
            else {
                LogUtil.warn(TAG,"saveCacheToDisk->serialize failure, key = %s", key);
            }
        }
        else {
            LogUtil.warn(TAG, "saveCacheToDisk->obj is null, key = %s", key);
        }
    }

    /** Java serialization of a cached object; null when it (or a field) is not serializable. */
    private static byte[] serialize(Object obj) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // try-with-resources flushes and closes the object stream before toByteArray runs, so the
        // returned bytes are complete.
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (java.io.IOException e) {
            LogUtil.warn(TAG, "serialize->failed: %s", e.toString());
            return null;
        }
        return bytes.toByteArray();
    }

    /** The object serialize wrote; null when the bytes are damaged or of an older class shape. */
    private static Object deserialize(byte[] data) {
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            LogUtil.warn(TAG, "deserialize->failed: %s", e.toString());
            return null;
        }
    }

    /**
     * 从磁盘中获取对象
     *
     */
    public Object getCacheFromDisk(String key) {
        LogUtil.debug(TAG, "getCacheFromDisk->key = %s", key);
        // A missing file gives null data and a null result; content that fails to deserialize also
        // yields null.
        byte[] data = FileUtil.readBytes(DirectoryManager.getCacheDir().concat(key));

        if (data != null) {
            return deserialize(data); // 获取到序列化字节的反序列化值
        }
        else {
            LogUtil.warn(TAG, "getCacheFromDisk->not found %s in cache", key);
            return null;
        }
    }

    /**
     * 获取全局缓存信息
     *
     */
    public ContentValues getGlobalParams() {
        // Double-checked lazy creation, locked on the application instance. paramCache is set at
        // construction and is only recreated here if it has become null.
        if (paramCache == null) {
            synchronized (instance) {
                if (paramCache == null) {
                    LogUtil.warn(TAG, "getGlobalParams->param cache is null, will create a new one");
                    paramCache = new ContentValues();
                }
            }
        }
        return paramCache;
    }

    public void clearCache() {
        Log.i(TAG, "clearCache->");
        AppFactory.getFinalDb().clearCache();
        ConferenceRoomInfo.clearCache();
        // System.gc is only a hint to the runtime.
        System.gc();
    }

    public void clearDataCache() {
        SessionMgr.getInstance().clearSessionCache(true);
        ContacterCache.getInstance().reset();
        DiscussionManager.getInstance().reset();
    }

    public void clearUserCache() {
        clearUserCache(null);
    }

    /**
     * dbName is passed to DBHelper.closeDatabase; the no-argument overload passes null.
     */
    public void clearUserCache(String dbName) {
        LogUtil.info(TAG, "clearUserCache");
        long cacheTime = System.currentTimeMillis();
        // The in-memory session, contact and discussion caches are reset first, then the thread
        // pools, the soft cache, the database and the per-user preferences.
        clearDataCache();

        ThreadPools.recycle();
        cache.clear();

        DBHelper.closeDatabase(dbName);
        UcacClient.resetDisconnectTime();
        PrefsManager.clearUserInstance();
        PreferenceMgr.clearUserInstance();
        ConferenceManager.getInstance().clearUpdateFlags();
        // Only these four per-user keys are removed; other global params remain.
        if (paramCache != null) {
            paramCache.remove("global_user_dbname");
            paramCache.remove("global_user_key");
            paramCache.remove("global_user_prefname");
            paramCache.remove("global_user_logintime");
        }
        Constants.NEW_VERSION = null;
        this.user = null;
        // 删除用户数据缓存
        FileUtil.deleteFile(DirectoryManager.getCacheDir().concat("cur_user.cache"));
        LogUtil.info(TAG, "clearUserCache->use time: %dms", (System.currentTimeMillis() - cacheTime));
    }

    private void initFT() {
        try {
            // Exceptions from file-transfer setup are logged and swallowed, so onCreate continues.
            AppBootstrap.initFsFileTransfer();
        }
        catch (Exception e) {
            LogUtil.warn(TAG, "initFT->exception", e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate and before
        // classes from secondary dex files are needed.
        MultiDex.install(this);
        Log.i(TAG, "attachBaseContext->");
    }

    public static interface FunScreenDispatcher {
    }

    public void setFunScreenDispatch(FunScreenDispatcher dis) {
        m_dispatcher = dis;
    }

    public FunScreenDispatcher getFunScreenDispatch() {
        return m_dispatcher;
    }

    public void setBindInfo(CalendarAccount info) {
        bindInfo = info;
    }

    public CalendarAccount getBindInfo() {
        return bindInfo;
    }

}
