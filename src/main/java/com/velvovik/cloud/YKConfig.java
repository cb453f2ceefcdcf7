/*
 * Central static store for server URLs, build flags and per-user settings, backed by
 * SharedPreferences files and by user data on the first account of the app's account type.
 * Per-user files are named by prefixing the cached account id, which loadUserId reads lazily from
 * the account and which setAccountId and resetForRelease replace, so the id must be loaded before
 * a per-user key is built. Path helpers nest the user's cache folders under rootDir by that same
 * id. resetForRelease clears the session files and forgets the id; calculateCacheSize sums cache
 * folder sizes on a worker thread and reports on the main thread.
 */
package com.velvovik.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.StoragePaths;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.imageutils.ImageCache;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * externalStorageDir is inherited from StoragePaths; rootDir, APK_DOWNLOAD_PATH and ROOT_PATH are
 * all built from it when the class loads.
 */
public class YKConfig extends StoragePaths {
    /**
     * Ends with a separator, so appending a user id gives that user's folder, e.g. id 42 gives
     * rootDir + "42". Not final, so it can be replaced at runtime.
     */
    public static String rootDir = externalStorageDir + "/gokuaicloud/";
    public static String serverPath;
    public static String serverHost;

    public static String apiBaseUrl;
    public static String uploadUrl;
    public static String thumbnailUrlFormat;
    public static String pushUrl;

    public static String urlScheme;

    /** client_id of the token requests; set from CloudConfig by AppInitializer. */
    public static String clientId;
    /** Key of the passwords another app hands over in a login deep link. */
    public static String passwordKey;
    /** Format of a signed file url: url hash, token, t, n, sign. */
    public static String signedUrlFormat;
    /** Format of a member's avatar url: member id. */
    public static String MEMBER_AVATAR_URL_FORMAT;
    public static String SERVICE_TERMS_URL_ZH;
    public static String SERVICE_TERMS_URL_DEFAULT;
    /** Where the update package is saved. */
    public static final String APK_DOWNLOAD_PATH = externalStorageDir + "/gokuaicloud/apk";
    /** The drive's folder on the external storage, without a trailing separator. */
    public static final String ROOT_PATH = externalStorageDir + "/gokuaicloud";

    /**
     * Set back to an empty string by resetForRelease.
     */
    public static String cachedToken = "";

    public static String shareUrl;
    public static String clientSecret;
    public static String helpUrl;
    public static String logoUrl;
    public static String privacyUrl;
    public static String termsUrl;
    public static String aboutUrl;
    public static String updateUrl;

    public static String wechatAppId;
    public static String qqAppId;
    public static String weiboAppId;

    public final static byte[] keyData = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};


    public static String tagName;
    public static String sharePrefix;
    public static String cookiePrefix;
    public static String tempPrefix;

    /**
     * Final, so the channel is fixed for the build and cannot be switched at runtime; the same
     * holds for site below.
     */
    public final static UpdateChannel updateChannel = UpdateChannel.BETA;

    public final static Site site = Site.PUBLISH_LINE_B;
    public static String versionName;
    public static String channelName;
    public static String buildNumber;
    public static boolean isDebugBuild = false;
    public static String deviceId;

    public static boolean isOfflineMode = false;

    public static String defaultDomain = "goukuai.cn";

    public enum Site {
        PUBLISH,
        PUBLISH_LINE_B,
        TEST
    }

    public enum UpdateChannel {
        RELEASE,
        BETA,
        DEV,
        DEMO
    }

    public static String clientVersion;

    /**
     * Clears the session preference files, then forgets the cached token and user id. The order
     * matters: clearPreferences loads the id first so the logout branch can name the user's
     * Message file, and zeroing the id afterwards makes the next per-user call read it fresh from
     * the account. The per-user _Setting, _Contact, Sync and FileList files and CacheRootData are
     * left in place.
     */
    public static void resetForRelease(Context context, boolean isLogout) {
        Logger2.log("YKConfig release");
        clearPreferences(context, isLogout);
        cachedToken = "";
        currentUserId = 0;
    }

    /**
     * Domain list checked by isUnknownHost; adding an entry here accepts that domain and all of
     * its subdomains.
     */
    public static final String[] trustedDomains = new String[]{
            "velvovik.com",
            "goukuai.cn",
            "aliyuncs.com"
    };

    // True when the URL's host is not under one of the trusted domains (or the URL is malformed)
    public static boolean isUnknownHost(String urlString) {
        try {
            URL url = new URL(urlString);

            String host = url.getHost();
            for (String trustedDomain : trustedDomains) {
                // Matching on "." + domain accepts subdomains but not lookalike names.
                // "a.velvovik.com" passes, while "xgokuai.com" does not match "velvovik.com".
                if (host.equals(trustedDomain) || host.endsWith("." + trustedDomain)) {
                    return false;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Empties each named preference file. loadUserId runs first because the logout list builds a
     * key from currentUserId: with id 42 the extra file is "42Message", which holds the dialog
     * datelines. With no account the id stays 0 and "0Message" is cleared instead.
     */
    private static void clearPreferences(Context context, boolean isLogout) {
        loadUserId(context);

        String[] clearPrefernceKeys;

        // Only a logout also drops the user's message datelines; other releases keep them.
        if (isLogout) {
            clearPrefernceKeys = new String[]{
                    "status_data",
                    "LoginInfo",
                    "filemodify",
                    "Version",
                    currentUserId + "Message"
            };
        } else {
            clearPrefernceKeys = new String[]{
                    "status_data",
                    "LoginInfo",
                    "filemodify",
                    "Version"
            };
        }
        for (String key : clearPrefernceKeys) {
            clearPreferenceFile(context, key);
        }
    }

    /**
     * clear() plus apply() empties the values in memory at once and writes to disk asynchronously;
     * the file itself is not deleted.
     */
    private static void clearPreferenceFile(Context context, String PREFERENCE) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void setUserInfo(Context context, int userInfo) {
        SharedPreferences preferences = context.getSharedPreferences("status_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("userinfo", userInfo);
        editor.apply();
    }

    /**
     * Returns 1 when never set, including after resetForRelease cleared status_data.
     */
    public static int getUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("status_data", Context.MODE_PRIVATE);
        return preferences.getInt("userinfo", 1);
    }

    /**
     * Returns an empty string when unset or after status_data was cleared.
     */
    public static String getErrorMessage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("status_data", Context.MODE_PRIVATE);
        return preferences.getString("error_message", "");
    }

    /**
     * Uses commit, so the value is on disk when the call returns, unlike the apply-based setters.
     */
    public static void setErrorMessage(Context context, String error_message) {
        SharedPreferences preferences = context.getSharedPreferences("status_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("error_message", error_message);
        editor.commit();
    }

    /**
     * CacheRootData is not in either clear list, so the mount id and full path survive logout.
     * Returns 0 when unset.
     */
    public static int getMountId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CacheRootData", Context.MODE_PRIVATE);
        return preferences.getInt("MountId", 0);
    }

    /**
     * Both CacheRootData setters commit synchronously.
     */
    public static void setMountId(Context context, int mountId) {
        SharedPreferences preferences = context.getSharedPreferences("CacheRootData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("MountId", mountId);
        editor.commit();
    }

    public static String getFullPath(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CacheRootData", Context.MODE_PRIVATE);
        return preferences.getString("FullPath", "");
    }

    public static void setFullPath(Context context, String fullPath) {
        SharedPreferences preferences = context.getSharedPreferences("CacheRootData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FullPath", fullPath);
        editor.commit();
    }


    /**
     * Uses currentUserId as cached, without calling loadUserId; with id 42 loaded the file is
     * "42FileList", and with none loaded it is "0FileList".
     */
    public static void setListSort(Context context, int listSort) {
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "FileList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ListSort", listSort);
        editor.apply();
    }

    /**
     * Returns 0 when no sort was saved in that file.
     */
    public static int getListSort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "FileList", Context.MODE_PRIVATE);
        return preferences.getInt("ListSort", 0);
    }

    /**
     * Builds the path under the user's root, e.g. id 42 gives rootDir +
     * "42/.avatar_temp/avatar.jpg"; the folder is not created here.
     */
    public static String getAvatarTempPath() {
        return getUserRootDir() + "/.avatar_temp/avatar.jpg";
    }

    /**
     * LoginInfo is cleared by resetForRelease, so this returns null after any release until a new
     * token is set.
     */
    public static String getRefreshToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        return preferences.getString("refreshtoken", null);
    }

    public static void setRefreshToken(Context context, String refreshToken) {
        SharedPreferences preferences = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("refreshtoken", refreshToken);
        editor.apply();
    }

    /**
     * Returns 0 when no login time was saved.
     */
    public static long getLoginDateline(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        return preferences.getLong("logindateline", 0);
    }

    public static void setLoginDateline(Context context, long dateline) {
        SharedPreferences preferences = context.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("logindateline", dateline);
        editor.apply();
    }


    /**
     * The filemodify file holds the modify time, path and outside-opened flag together, and
     * resetForRelease clears all three at once.
     */
    public static void setModifyTime(Context context, long filemodify) {
        SharedPreferences preferences = context.getSharedPreferences("filemodify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("modifytime", filemodify);
        editor.apply();
    }

    public static long getModifyTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("filemodify", Context.MODE_PRIVATE);
        return preferences.getLong("modifytime", 0);
    }

    public static void setFilePath(Context context, String modifyPath) {
        SharedPreferences preferences = context.getSharedPreferences("filemodify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("filepath", modifyPath);
        editor.apply();
    }

    public static String getFilePath(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("filemodify", Context.MODE_PRIVATE);
        // Returns null, not an empty string, when unset.
        return preferences.getString("filepath", null);
    }

    public static void setOutsideOpened(Context context, boolean isOpened) {
        SharedPreferences preferences = context.getSharedPreferences("filemodify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isoutsideopend", isOpened);
        editor.apply();
    }

    /**
     * Returns false when unset or after a release.
     */
    public static boolean isOutsideOpened(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("filemodify", Context.MODE_PRIVATE);
        return preferences.getBoolean("isoutsideopend", false);
    }

    // Falls back to the package name when the package info cannot be found
    public static String getAppDataDir(Context context) {
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    /**
     * Creates the App_DB folder on first use and returns the path whether or not mkdirs succeeds.
     * The result ends with a slash, e.g. <dataDir>/App_DB/.
     */
    public static String getAppDbDir() {
        String path = getAppDataDir(CustomApplication.getInstance()) + "/App_DB/";
        if (!new File(path).isDirectory()) {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Loads the id through the GKApplication instance, then nests a per-user folder: id 42 gives
     * <dataDir>/App_DB/42/, created if missing. Before any account id is known the folder is
     * App_DB/0/.
     */
    public static String getUserDbDir() {
        loadUserId(GKApplication.getInstance());
        String path = getAppDbDir() + currentUserId + "/";
        if (!new File(path).isDirectory()) {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Nests the given id under the current user's db folder, e.g. current user 42 and user_id 7
     * give <dataDir>/App_DB/42/7/; this inner folder is not created here.
     */
    public static String getUserDirById(int user_id) {
        return getUserDbDir() + user_id + "/";
    }

    /**
     * Stored per user in "<id>_Contact", e.g. "42_Contact", which neither clear list includes.
     */
    public static void setEntId(Context context, int entId) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Contact", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ent_id", entId);
        editor.apply();
    }

    /**
     * Returns 0 when no enterprise id was saved for the current user.
     */
    public static int getEntId(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Contact", Context.MODE_PRIVATE);
        return preferences.getInt("ent_id", 0);
    }


    /**
     * Per-user switches live in "<id>_Setting"; each accessor loads the id first, so the switches
     * follow the account and survive resetForRelease, which does not clear this file.
     */
    public static void setOriginalUpload(Context context, boolean original_upload) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("original_upload", original_upload);
        editor.apply();
    }

    public static boolean isOriginalUpload(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("original_upload", false);
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean isDisplayThumbnails(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("displays_thumbnails", false);
    }

    public static void setScreenLock(Context context, Boolean screenLock) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("screen_lock", screenLock);
        editor.apply();
    }

    public static boolean isScreenLock(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("screen_lock", false);
    }

    public static void setNewDevice(Context context, Boolean newDevice) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(
                currentUserId + "_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("new_device", newDevice);
        editor.apply();
    }

    public static boolean isNewDevice(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("new_device", false);
    }

    public static void setAccessPushMessage(Context context, Boolean info) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(
                currentUserId + "_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("access_push_message", info);
        editor.apply();
    }

    /**
     * Defaults to true, as does password_lock_status; the other _Setting switches default to
     * false.
     */
    public static boolean isAccessPushMessage(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("access_push_message", true);
    }

    /**
     * Cached account id used as the prefix of per-user preference files and folders; 0 means not
     * loaded yet. Reset by resetForRelease and replaced by setAccountId.
     */
    private static int currentUserId = 0;

    // Lazily reads the account id so per-user preference files can be prefixed with it
    private static void loadUserId(Context context) {
        // Only a zero id triggers a lookup, so once loaded the id sticks until resetForRelease or
        // setAccountId changes it; with no account getAccountId returns 0 and the lookup repeats
        // on every call.
        if (currentUserId == 0) {
            currentUserId = getAccountId(context);
        }
    }

    public static boolean hasLockWords(Context context) {
        // getPasswordLockWords gives null when the account has no lock words and an empty string
        // when there is no account; isEmpty treats both as absent.
        return !TextUtils.isEmpty(getPasswordLockWords(context));
    }

    public static void setLockPattern(Context context, Boolean lockpattern) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(
                currentUserId + "_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lockpattern", lockpattern);
        editor.apply();
    }

    public static boolean isLockPattern(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("lockpattern", false);
    }
    /**
     * Writes only when an id is known: with no account nothing is saved, and isPasswordLockStatus
     * keeps returning its default of true from "0_Setting". Uses commit, so the flag is on disk
     * before the call returns.
     */
    public static void setPasswordLockStatus(Context context, boolean status) {
        loadUserId(context);
        if (currentUserId != 0) {
            SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("password_lock_status", status);
            editor.commit();
        }
    }
    public static boolean isPasswordLockStatus(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "_Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("password_lock_status", true);
    }

    /**
     * Sync state lives in "<id>Sync" with no underscore, e.g. "42Sync"; the getters default to
     * false, 0 and an empty string.
     */
    public static boolean isSynced(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Sync", Context.MODE_PRIVATE);
        return preferences.getBoolean("Is_Sync", false);
    }
    public static int getSyncMountId(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Sync", Context.MODE_PRIVATE);
        return preferences.getInt("SyncMountId", 0);
    }

    public static String getSyncDirs(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Sync", Context.MODE_PRIVATE);
        return preferences.getString("SyncDirs", "");
    }
    /**
     * Reads any boolean key from the same Sync file; unknown keys give false.
     */
    public static Boolean getSyncState(Context context,String key) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Sync", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }



    /**
     * No trailing separator: id 42 gives rootDir + "42", and callers add their own. The folder is
     * not created here.
     */
    public static String getUserRootDir() {
        loadUserId(GKApplication.getInstance());
        return rootDir + currentUserId;
    }


    /**
     * Appends the hash straight to the file folder: id 42 and hash abc give rootDir +
     * "42/file/abc".
     */
    public static String getFileCachePath(String hash) {
        return getFileDirectory() + hash;
    }

    /**
     * The pdf, thumbnail and temp variants add a suffix to the same name, so all four sit side by
     * side: abc, abc_pdf, abc_thumbnail, abc_temp.
     */
    public static String getPdfCachePath(String hash) {
        return getFileCachePath(hash) + "_pdf";
    }

    public static String getThumbnailCachePath(String hash) {
        return getFileCachePath(hash) + "_thumbnail";
    }

    public static String getTempCachePath(String hash) {
        return getFileCachePath(hash) + "_temp";
    }

    /**
     * Groups files by hash in their own folder under the open-temp path: hash abc and file a.txt
     * give the open-temp path followed by abc/a.txt.
     */
    public static String getSyncFilePath(String hash, String filename) {
        return OfflineCache.getOpenTempPath() + hash +  "/" + filename;
    }


    /**
     * Shares that hash folder: hash abc gives the open-temp path followed by abc/abc_pdf.
     */
    public static String getSyncPdfPath(String hash) {
        return OfflineCache.getOpenTempPath() + hash + "/" + hash + "_pdf";
    }


    /**
     * Ends with a separator so getFileCachePath can append a hash directly.
     */
    public static String getFileDirectory() {
        return getUserRootDir() + File.separator + "file" + File.separator;
    }

    /**
     * "<id>Message" holds three datelines; clearPreferences empties it only on logout, after which
     * each reads 0.
     */
    public static long getDialogDateline(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Message", Context.MODE_PRIVATE);
        return preferences.getLong("DialogDateline", 0);
    }

    public static long getReadDialogDateline(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Message", Context.MODE_PRIVATE);
        return preferences.getLong("ReadDialogDateline", 0);
    }

    public static long getDialogSettingDateline(Context context) {
        loadUserId(context);
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Message", Context.MODE_PRIVATE);
        return preferences.getLong("DialogSettingDateline", 0);
    }


    // Stores a default sync path the first time it is requested
    public static String getSyncPath() {
        // Uses the application instance and the cached id without loading it, so the file is
        // "<cached id>Sync", or "0Sync" if no id is loaded yet.
        Context context = CustomApplication.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(currentUserId + "Sync", Context.MODE_PRIVATE);
        String path = preferences.getString("SyncPath", "");
        // An empty stored value counts as unset, so it is replaced by the built default.
        if (TextUtils.isEmpty(path)) {
            path = AppInfo2.buildSyncPath(AppInfo2.getStorageRoot());
            preferences = context.getSharedPreferences(currentUserId + "Sync", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("SyncPath", path);
            // commit writes synchronously, so the default is on disk before the path is returned;
            // later calls read it instead of rebuilding it.
            editor.commit();
        }
        return path;
    }

    /**
     * need_refresh has no id prefix, so the flag is shared by every account and is not cleared by
     * resetForRelease; defaults to false.
     */
    public static boolean isListRefreshWhenWakeUp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("need_refresh", Context.MODE_PRIVATE);
        return preferences.getBoolean("list_refresh_when_wake_up", false);
    }

    public static void setListRefreshWhenWakeUp(Context context, boolean refresh) {
        SharedPreferences preferences = context.getSharedPreferences("need_refresh", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("list_refresh_when_wake_up", refresh);
        editor.apply();
    }

    /**
     * The global "Setting" file (no id prefix) holds debug_mode and https for every account and is
     * not cleared by resetForRelease; both setters commit synchronously.
     */
    public static void setDebugMode(Context context, boolean isDebugMode) {
        SharedPreferences preferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("debug_mode", isDebugMode);
        editor.commit();
    }

    public static boolean isDebugMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("debug_mode", false);
    }

    public static void setHttps(Context context, boolean https) {
        SharedPreferences preferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("https", https);
        editor.commit();
    }

    public static boolean isHttps(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("https", false);
    }


    /**
     * Returns an empty string when no ip host was saved in the server file.
     */
    public static String getIpHost(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("server", Context.MODE_PRIVATE);
        return preferences.getString("ip_host", "");
    }

    // Sums the sizes of the file, thumbnail, temp and image caches in the background
    public static void calculateCacheSize(final ResultCallback callback) {
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so the folder walks stay off the UI thread while the callback runs on it.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The file cache folder depends on the current user id, through getFileDirectory
                // and getUserRootDir.
                String cachePath = getFileDirectory();
                String thumbnailPath = OfflineCache.getCachePath() + ".thumbnail/";
                String open_temp_path = OfflineCache.getTempPath();
                String image_cache_path = ImageCache.getCacheDir(GKApplication.getInstance()).getPath();

                long cacheSize = AppInfo2.getFolderSize(new File(cachePath));
                long thumbnailSize = AppInfo2.getFolderSize(new File(thumbnailPath));
                long tempSize = AppInfo2.getFolderSize(new File(open_temp_path));
                long image_cache_size = AppInfo2.getFolderSize(new File(image_cache_path));

                // The long sum is boxed into a Long and handed to the callback as an Object, so
                // callers cast it back.
                return cacheSize + thumbnailSize + tempSize + image_cache_size;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // A null callback is allowed; the size is then computed and discarded.
                if (callback != null) {
                    callback.onResult(o);
                }
            }
        }.execute();
    }


    /**
     * Stored as user data on the first account of AppConstants.accountType, not in preferences, so
     * resetForRelease leaves it; with no account the call does nothing.
     */
    public static void setPasswordLockWords(Context context, String word) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts.length > 0) {
                accountManager.setUserData(accounts[0], "password_lock_words", word);
            }
        }
    }

    /**
     * Returns an empty string with no account, but null when the account exists and has no lock
     * words stored.
     */
    public static String getPasswordLockWords(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts.length > 0) {
                return accountManager.getUserData(accounts[0], "password_lock_words");
            }
        }
        return "";
    }

    /**
     * Kept as plain user data named authtoken, through setUserData rather than the AccountManager
     * token methods.
     */
    public static void setAuthToken(Context context, String authcode) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts.length > 0) {
                accountManager.setUserData(accounts[0], "authtoken", authcode);
            }
        }
    }

    /**
     * Same split: an empty string without an account, null when the entry was never set.
     */
    public static String getAuthToken(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts.length > 0) {
                return accountManager.getUserData(accounts[0], "authtoken");
            }
        }

        return "";
    }

    /**
     * Returns an empty string without an account and null if the "key" entry is unset.
     */
    public static String getKey(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts.length > 0) {
                return accountManager.getUserData(accounts[0], "key");
            }
        }

        return "";
    }

    /**
     * True as soon as any account of the type exists, whatever its user data holds.
     */
    public static boolean hasAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] account = accountManager.getAccountsByType(AppConstants.accountType);
            if (account != null && account.length > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Parses the stored id; no account or an unset id gives 0, which loadUserId treats as not
     * loaded, and a non-numeric value throws NumberFormatException.
     */
    public static int getAccountId(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts != null && accounts.length > 0) {
                String id = accountManager.getUserData(accounts[0], "id");
                if (!TextUtils.isEmpty(id)) {
                    return Integer.parseInt(id);
                }
            }

        }
        return 0;
    }

    /**
     * Writes the id to the account only when it is nonzero and an account exists, but always
     * replaces the cached id, so setAccountId(context, 0) clears the cache without touching the
     * stored id and the next loadUserId reads it back.
     */
    public static void setAccountId(Context context, int uid) {
        Logger2.logWithTag("account_id", "saveAccountID id：" + uid);

        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts != null && accounts.length > 0 && uid != 0) {
                accountManager.setUserData(accounts[0], "id", String.valueOf(uid));
            }
        }

        if (YKConfig.currentUserId != uid) {
            YKConfig.currentUserId = uid;
        }
    }

    /**
     * Stored as text in account user data, so it survives resetForRelease; getErrorCount parses it
     * back.
     */
    public static void setErrorCount(Context context, int errorCount) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts != null && accounts.length > 0) {
                accountManager.setUserData(accounts[0], "error_count", String.valueOf(errorCount));
            }
        }
    }

    /**
     * Returns 0 when unset or with no account; a non-numeric value throws NumberFormatException.
     */
    public static int getErrorCount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts != null && accounts.length > 0) {
                String errorCount = accountManager.getUserData(accounts[0], "error_count");
                if (!TextUtils.isEmpty(errorCount)) {
                    return Integer.parseInt(errorCount);
                }
            }
        }
        return 0;
    }

    /**
     * Creates the account with the domain as its name and the password kept by AccountManager,
     * using the application instance rather than the passed context. The other accessors read
     * accounts[0], so with two accounts of this type they see whichever AccountManager lists
     * first.
     */
    public static void addAccount(Context context, String domain, String password) {
        final Account account = new Account(domain, AppConstants.accountType);
        AccountManager accountManager = AccountManager.get(CustomApplication.getInstance());
        if (accountManager != null) {
            accountManager.addAccountExplicitly(account, password, new Bundle());
        }
    }

    /**
     * Returns an empty string both for no account and for an unset value, unlike the lock-word,
     * token and key getters.
     */
    public static String getAccountUserInfo(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts != null && accounts.length > 0) {
                String userInfo = accountManager.getUserData(accounts[0], "user_info");
                if (!TextUtils.isEmpty(userInfo)) {
                    return userInfo;
                }
            }
        }
        return "";
    }

    /**
     * String.valueOf turns a null userInfo into the text "null", which getAccountUserInfo would
     * then return as is.
     */
    public static void setAccountUserInfo(Context context, String userInfo) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
            if (accounts != null && accounts.length > 0) {
                accountManager.setUserData(accounts[0], "user_info", String.valueOf(userInfo));
            }
        }
    }
}
