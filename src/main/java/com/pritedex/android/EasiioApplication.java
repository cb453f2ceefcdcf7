/*
 * Keeps the SDK's process-wide state in static fields and persists user, domain, SIP and audio
 * settings as strings or ints in one private shared-preferences file. setApplicationContext must
 * run first in the main process: it stores the context, marks the process type, starts log
 * capture, loads the cached domain bean, starts the SIP proxy binding and sends broadcasts. Almost
 * every getter and setter then reads that context, and unBindSipService clears it again. JSON
 * values are parsed with one lazily created Gson instance. Domain and dev-login entries are read
 * and written under their own locks so a reader never interleaves with a writer of the same entry.
 */
package com.pritedex.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import com.pritedex.android.domain.DomainBean;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.media.EchoType;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.user.DevLoginUserInfo;
import com.pritedex.android.user.SipInfo;
import com.pritedex.android.user.SipSettings;
import com.pritedex.android.user.UserInfoUtils;
import com.pritedex.android.utils.LogcatFileManager;
import com.pritedex.android.utils.NetworkUtils;
import com.pritedex.android.utils.PermissionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Holds global Easiio SDK application state.
 */
public abstract  class EasiioApplication {
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Values for processType; only APPLICATION_PROCESS is assigned in this class, and only by
     * setApplicationContext.
     */
    public static final int UNKNOWN_PROCESS = 0;
    public static final int APPLICATION_PROCESS = 1;
    public static final int SIP_SERVICE_PROCESS = 2;

    /**
     * Set by setApplicationContext and cleared by unBindSipService; nearly every method
     * dereferences it, so calls made before setup or after unbinding throw NullPointerException.
     */
    private static Context appContext;
    private static int processType;
    /**
     * When non-empty, developerKey and easiioToken take precedence over the manifest metadata
     * values read by their getters.
     */
    private static String developerKey;
    private static String easiioToken;
    private static String logPath;
    /**
     * Counters for tryToKillSIPService: attempts count every call made from the application
     * process, kills only the calls that found and killed a process.
     */
    private static long killAttempts;
    private static long killCount;
    /**
     * Cached parsed domain; filled by refreshDomainBean and saveDomain, consulted first by
     * getDomainBean.
     */
    private static DomainBean domainBean;
    private static Object domainLock = new Object();
    private static Object userInfoLock = new Object();
    private static Gson gson;

    /**
     * Stops the SIP stack.
     */
    private static void stopSipStack() {
        try {
            // Any failure, including a missing service, is logged and swallowed so that
            // unBindSipService still goes on to destroy the proxy.
            PBXProxy.getInstance().getService().stackStop();
        }
        catch (Throwable e) {
            MarketLog.e("[PRITEDEX]EasiioApplication", "unBindSipServiceRoutine():stopSipStack:" + e.toString());
        }
    }

    private static void notifyNetworkStateChanged(Context appContext,
                                                  NetworkUtils.NetworkState networkState) {
        // The network state argument is not put into the intent; receivers only learn that a
        // change happened.
        Intent intent = new Intent("com.pritedex.android.action.ACTION_NETWORK_STATE_CHANGED");
        appContext.sendBroadcast(intent);
    }

    private static void refreshDomainBean() {
        // Clearing the cache first makes getDomainBean skip it and reparse the stored JSON; the
        // result, null when nothing is stored, becomes the new cache.
        domainBean = null;
        domainBean = getDomainBean();
    }

    public static String getAccessToken() {
        // The token key is derived from the current user id, so tokens saved for other users stay
        // stored but unreachable here.
        String currentPBXUserId = getCurrentPBXUserId();
        // With no current user the result is null; with a current user but no saved token it is
        // the empty string.
        if (TextUtils.isEmpty(currentPBXUserId))
            return null;

        return getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE)
                .getString(
                        EasiioConstants
                                .getAccessTokenPreferencesStr(currentPBXUserId),
                        "");
    }

    /**
     * Falls back to MODE_IN_COMMUNICATION until updateAudioMode has stored a value.
     */
    public static int getAudioMode() {
        // default is MODE_IN_COMMUNICATION
        return getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE)
                .getInt(EasiioConstants.getAudioModePreferencesStr(),
                        AudioManager.MODE_IN_COMMUNICATION);
    }

    public static String getCallNotificationIcon() {
        try {
            android.os.Bundle metaData = getContextEasiio()
                    .getPackageManager()
                    .getApplicationInfo(getContextEasiio().getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            // Null when the application declares no metadata bundle or the entry is absent.
            return metaData == null ? null : metaData.getString("EasiioCallNotificationIcon");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCallNotificationTitle() {
        try {
            android.os.Bundle metaData = getContextEasiio()
                    .getPackageManager()
                    .getApplicationInfo(getContextEasiio().getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("EasiioCallNotificationTitle");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Unlike a missing metadata entry, which yields null, a package lookup failure yields
            // this fixed fallback title.
            return "No Title";
        }
    }

    public static Context getContextEasiio() {
        return appContext;
    }

    public static String getCurrentLogFileDir() {
        // Reads the stored log file name; the result is the log path concatenated directly with
        // it, so the log path must end with a separator. For example, path "/logs/" and name
        // "a.txt" give "/logs/a.txt".
        String fileName = getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                "Easiio_SDK_Log_Name", null);

        if (TextUtils.isEmpty(fileName))
            return null;

        return getLogPath() + fileName;
    }

    public static String getCurrentPBXUserId() {
        // Returns the empty string, not null, when no user has been saved.
        return getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                EasiioConstants.getCurrentPBXUserIdPreferencesStr(), "");
    }

    public static DevLoginUserInfo getDevLoginUserInfo(String pbxUserId, Map<String,String> extensionParams) {
        synchronized (userInfoLock) {
            // The key combines the user id with the extension parameters, so the same user with
            // different parameters has separate entries.
            String userInfoStr = getContextEasiio().getSharedPreferences(
                    "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                    EasiioConstants.getDevLoginUserInfoPreferencesStr(pbxUserId,extensionParams), "");

            if (TextUtils.isEmpty(userInfoStr))
                return null;

            Type type = new TypeToken<DevLoginUserInfo>() {
            }.getType();
            return getGson().fromJson(userInfoStr, type);
        }
    }

    public static DomainBean getDomainBean() {
        // Only the cached value is returned here; a value parsed from preferences in the fallback
        // is not cached.
        if (domainBean != null)
            return domainBean;
        return getDomainBeanFromSharedPreferences();
    }

    public static DomainBean getDomainBeanFromSharedPreferences() {
        // Holding domainLock keeps this read from overlapping saveDomain's write and cache update.
        synchronized (domainLock) {
            String domainStr = getContextEasiio().getSharedPreferences(
                    "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                    EasiioConstants.getDevDomainsPreferencesStr(), "");

            if (TextUtils.isEmpty(domainStr))
                return null;

            Type type = new TypeToken<DomainBean>() {
            }.getType();
            return getGson().fromJson(domainStr, type);
        }
    }

    public static String getEasiioDeveloperKey() {
        // An empty key set through setDeveloperKeyAndToken falls through to the manifest metadata.
        if (!TextUtils.isEmpty(developerKey))
            return developerKey;

        try {
            // DeveloperKey written in manifest.xml
            return getContextEasiio()
                    .getPackageManager()
                    .getApplicationInfo(getContextEasiio().getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("EasiioDeveloperKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getEasiioToken() {
        if (!TextUtils.isEmpty(easiioToken))
            return easiioToken;

        try {
            return getContextEasiio()
                    .getPackageManager()
                    .getApplicationInfo(getContextEasiio().getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("EasiioToken");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getEchoType() {
        return getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getInt(
                EasiioConstants.getEchoTypePreferencesStr(),
                EchoType.PJMEDIA_ECHO_SIMPLE);
    }

    /**
     * Lazily created and then reused by every JSON parse in this class.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static int getLoginAgentStatus(String providerAccountId) {
        return getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getInt(
                EasiioConstants.getLoginAgentStatusPreferencesStr(providerAccountId),
                EasiioConstants.EASIIO_LOGIN_AGENT_STATUS_LOGOUT);
    }

    public static final int getProcessType() {
        return processType;
    }

    public static final String getProcessTypeAsString() {
        // UNKNOWN_PROCESS and any unexpected value produce the same label.
        switch (processType) {
            case APPLICATION_PROCESS:
                return "Application process";
            case UNKNOWN_PROCESS:
                return "Unknow process";
            case SIP_SERVICE_PROCESS:
                return "SIP Service process";
            default:
                return "Unknow process";
        }
    }

    public static String getRingtonePath() {
        // The key depends on whoever is the current user at call time, so switching users changes
        // which ringtone is returned; null when none is stored.
        return getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                EasiioConstants.getIncomingCallRingtone(getCurrentPBXUserId()), null);
    }

    public static SipInfo getSipInfo(String pbxUserId) {
        String profileStr = getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                EasiioConstants.getProvisionInfoPreferencesStr(pbxUserId), "");

        if (TextUtils.isEmpty(profileStr))
            return null;

        // Provision info is parsed by UserInfoUtils rather than by the shared Gson instance used
        // for settings.
        return UserInfoUtils.getProvisionInfo(profileStr);
    }

    public static SipSettings getSipSettings(String pbxUserId) {
        String profileStr = getContextEasiio().getSharedPreferences(
                "Easiio_Shared_Preference", Context.MODE_PRIVATE).getString(
                EasiioConstants.getSipSettingsPreferencesStr(pbxUserId), "");

        if (TextUtils.isEmpty(profileStr))
            return null;

        Type type = new TypeToken<SipSettings>() {
        }.getType();
        return getGson().fromJson(profileStr, type);
    }

    public static final boolean isApplicationProcess() {
        return processType == APPLICATION_PROCESS;
    }
    public static final boolean isSIPProcess() {
        return processType == SIP_SERVICE_PROCESS;
    }

    public static long numberOfSIPServiceKills() {
        return killCount;
    }

    public static long numberOfSIPServiceKillsAttempts() {
        return killAttempts;
    }

    /**
     * An empty user id is logged and ignored because the preference key is derived from it.
     */
    public static void saveAccessToken(String pbxUserId, String accessToken) {
        if (TextUtils.isEmpty(pbxUserId)) {
            MarketLog.w("[PRITEDEX]EasiioApplication", "saveAccessToken failed, pbxUserId is null.");
            return;
        }

        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putString(
                        EasiioConstants
                                .getAccessTokenPreferencesStr(pbxUserId),
                        accessToken).commit();
    }

    /**
     * Drives getAccessToken and both ringtone methods, which build their keys from this id.
     */
    public static void saveCurrentPBXUserId(String pbxUserId) {
        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putString(
                        EasiioConstants.getCurrentPBXUserIdPreferencesStr(),
                        pbxUserId).commit();
    }

    public static void saveDevLoginUserInfo(String pbxUserId,
                                                   Map<String,String> extensionParams, String profileStr) {
        synchronized (userInfoLock) {
            getContextEasiio()
                    .getSharedPreferences("Easiio_Shared_Preference",
                            Context.MODE_PRIVATE)
                    .edit()
                    .putString(
                            EasiioConstants.getDevLoginUserInfoPreferencesStr(
                                    pbxUserId,extensionParams), profileStr).commit();
        }
    }

    /**
     * Writes the raw JSON and reparses it under the same lock, so the stored string and the cached
     * bean stay in step for readers.
     */
    public static void saveDomain(String domainStr) {
        synchronized (domainLock) {
            getContextEasiio()
                    .getSharedPreferences("Easiio_Shared_Preference",
                            Context.MODE_PRIVATE)
                    .edit()
                    .putString(
                            EasiioConstants.getDevDomainsPreferencesStr(),
                            domainStr).commit();

            Type type = new TypeToken<DomainBean>() {
            }.getType();
            domainBean = getGson().fromJson(domainStr, type);
        }
    }

    public static void saveSipInfo(String pbxUserId, String profileStr) {
        if (TextUtils.isEmpty(pbxUserId)) {
            MarketLog.w("[PRITEDEX]EasiioApplication", "saveSipInfo failed, pbxUserId is null.");
            return;
        }

        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putString(
                        EasiioConstants
                                .getProvisionInfoPreferencesStr(pbxUserId),
                        profileStr).commit();
    }

    public static void saveSipSettings(String pbxUserId, String sipSettingsStr) {
        if (TextUtils.isEmpty(pbxUserId)) {
            MarketLog.w("[PRITEDEX]EasiioApplication", "saveSipSettings failed, pbxUserId is null.");
            return;
        }

        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putString(
                        EasiioConstants.getSipSettingsPreferencesStr(pbxUserId),
                        sipSettingsStr).commit();
    }

    public static void setApplicationContext(Context ctx) {
        // Reuses whatever log path is already stored, null if setLogPath or the two-argument
        // overload has not run.
        setApplicationContext(ctx, logPath);
    }

    /**
     * Stores the application context and starts the SDK in the main application process.
     *
     * @param ctx
     *            Android ApplicationContext
     * @param logPath
     *            log path
     */
    public static void setApplicationContext(Context ctx, String logPath) {
        // Only the main application process continues
        ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
        // A process whose name differs from the package name, such as one declared with a ":"
        // suffix, is a secondary process of the same app.
        String packageName = ctx.getApplicationInfo().packageName;
        List<ActivityManager.RunningAppProcessInfo> processes = am
                .getRunningAppProcesses();
        for (int i = 0; i < processes.size(); i++) {
            try {
                ActivityManager.RunningAppProcessInfo rti = processes.get(i);
                // Only the entry with this process's pid matters; when no entry matches, setup
                // proceeds as if this were the main process.
                if (rti.pid == android.os.Process.myPid()) {
                    if (!rti.processName.equals(packageName)) {
                        MarketLog.w("[PRITEDEX]EasiioApplication", "onCreate failed, not main process : "
                                + "rti.pid = " + rti.pid + ", rti.processName = " + rti.processName);
                        // Returning here leaves appContext unset, so the context-dependent methods
                        // stay unusable in secondary processes.
                        return;
                    }
                }
            } catch (Exception ex) {
                MarketLog.e("[PRITEDEX]EasiioApplication", "setApplicationContext failed ex : " + ex.getLocalizedMessage());
                // Any failure while scanning also aborts setup without storing the context.
                return;
            }
        }

            // These fields must be set before the steps below, which read the context and log path
            // through the getters.
            appContext = ctx;
            processType = APPLICATION_PROCESS;

            EasiioApplication.logPath = logPath;

            // Log capture only starts when read/write permission is already granted; otherwise
            // setup continues without it.
            if (PermissionUtils.hasReadWritePermission(ctx)) {
                MarketLog.i("[PRITEDEX]EasiioApplication", "LogcatFileManager start ... ");
                LogcatFileManager.getInstance().start();
            } else {
                MarketLog.i("[PRITEDEX]EasiioApplication", "LogcatFileManager failure (Permission denied)... ");
            }

            // Loads the domain saved by an earlier session into the cache.
            refreshDomainBean();

            MarketLog.i("[PRITEDEX]EasiioApplication", "onCreate success ");

        // Binding starts after the context is stored, and before the network broadcast and the
        // final intent.
        PBXProxy.ensureBindingStarted();

        EasiioCallNotification.onAppContextChanged();

        // Sends the network-state broadcast once at startup.
        notifyNetworkStateChanged(ctx, NetworkUtils.getNetworkState(appContext));

        if (EasiioApplication.isApplicationProcess()) {
            MarketLog.d("[PRITEDEX]EasiioApplication", "sProcessType == APPLICATION_PROCESS");
        }

        // Sent last, after every setup step in the main process has run.
        Intent intent = new Intent("com.pritedex.android.service.destroy");
        ctx.sendBroadcast(intent);
    }

    public static void setDeveloperKeyAndToken(String developerKey, String token) {
        EasiioApplication.developerKey = developerKey;
        EasiioApplication.easiioToken = token;
        // Reloads the cached domain from preferences after the credentials change.
        refreshDomainBean();
    }

    /**
     *  Set the log save path.
     * @param path log save path
     */
    public static void setLogPath(String path){
        logPath = path;
    }

    /**
     * Kills the SIP service process (":comm") of this app, if running.
     */
    public static final void tryToKillSIPService() {
        // Only the application process tries to kill; from any other process the call is a no-op
        // and does not count as an attempt.
        if (EasiioApplication.processType != APPLICATION_PROCESS)
            return;

        killAttempts++;
        MarketLog.e("[PRITEDEX]EasiioApplication", "Kill ServiceSIP ...");
        try {
            int uid = android.os.Process.myUid();
            ActivityManager activityManager = ((ActivityManager) appContext
                    .getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> apps = activityManager
                    .getRunningAppProcesses();
            for (int i = 0; i < apps.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcess = apps.get(i);
                // Field uid
                Field uidField = appProcess.getClass().getDeclaredField("uid");
                if (uidField != null) {
                    // Get the UID for the current app process
                    int appUid = ((Number)uidField.get(appProcess)).intValue();
                    // Matching this app's own uid limits the search to processes of the same app.
                    if (uid == appUid) {
                        // Found application service
                        String procName = appProcess.processName;
                        // Only a process whose name contains ":comm" is killed, and the break ends
                        // the loop after the first one, so each call kills at most one process.
                        if (procName.contains(":comm")) {
                            MarketLog.e("[PRITEDEX]EasiioApplication", "Kill SIP Service with PID:"
                                    + appProcess.pid);
                            android.os.Process.killProcess(appProcess.pid);
                            killCount++;
                            break;
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            MarketLog.e("[PRITEDEX]EasiioApplication", "tryToKillSIPService:", e);
        }
    }

    public static void unBindSipService() {
        MarketLog.d("[PRITEDEX]EasiioApplication", "unBindSipService is starting...");

        // The stack is stopped before the proxy is destroyed, since stopping goes through the
        // proxy's service.
        stopSipStack();

        PBXProxy.getInstance().destroy(true);

        // After this, context-dependent methods fail until setApplicationContext runs again.
        appContext = null;
    }


    public static void updateAudioMode(int aduioMode) {
        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putInt(EasiioConstants.getAudioModePreferencesStr(), aduioMode)
                .commit();
    }

    public static void updateEchoType(int echoType) {
        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putInt(EasiioConstants.getEchoTypePreferencesStr(), echoType)
                .commit();
    }

    public static void updateLoginAgentStatus(String providerAccountId, int statusCode) {
        // Refuses an empty account id because the preference key is built from it.
        if (TextUtils.isEmpty(providerAccountId)) {
            MarketLog.w("[PRITEDEX]EasiioApplication", "updateLoginAgentStatus failed, pbxUserId is null.");
            return;
        }

        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putInt(EasiioConstants.getLoginAgentStatusPreferencesStr(providerAccountId), statusCode)
                .commit();
    }

    /**
     * Stored under the key of the current user at call time, matching getRingtonePath only while
     * the same user remains current.
     */
    public static void updateRingteonPath(String ringtonePath) {
        getContextEasiio()
                .getSharedPreferences("Easiio_Shared_Preference",
                        Context.MODE_PRIVATE).edit()
                .putString(EasiioConstants.getIncomingCallRingtone(getCurrentPBXUserId()), ringtonePath)
                .commit();
    }

}
