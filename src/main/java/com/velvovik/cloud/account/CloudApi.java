/*
 * Wraps the cloud service's HTTP API in a lazily created singleton. Each request method fills a
 * parameter map, usually adding the access token from getToken(), then puts in a "sign" value
 * computed with the client secret and sends the map through the inner RequestBuilder. Synchronous
 * methods block and parse the Bundle from execute2(). The ...Async methods return an AsyncTask
 * whose parsed result reaches a ResultCallback on the main thread with a fixed request code.
 * Requests marked requireAuth pass through requestWithRetry, which refreshes and re-signs on 401.
 * Token-granting calls write tokens both to the inherited fields and to YKConfig, and several file
 * and library changes broadcast JSON events through NotifyManager.
 */
package com.velvovik.cloud.account;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntListData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.FolderInfoData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.MemberAndOutIdData;
import com.velvovik.cloud.data.MemberAndOutIdListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.data.MountListData;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.data.OrgMountData;
import com.velvovik.cloud.data.OrgMountListData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.data.SearchResultListData;
import com.velvovik.cloud.data.ServerInfoListData;
import com.velvovik.cloud.data.SettingListData;
import com.velvovik.cloud.data.ShareLinkData;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.data.ShortCutsListData;
import com.velvovik.cloud.data.StoragePointListData;
import com.velvovik.cloud.data.UriListData;
import com.velvovik.cloud.data.ValueResultData;
import com.velvovik.cloud.data.ActivityListData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.RequestMethod;
import com.velvovik.library.notify.NotifyManager;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.EncodeUtil;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Hasher;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.MultipartUtility;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpEngine, from which it takes the token fields (accessToken, refreshToken,
 * previousAccessToken, loginDateline), buildSignature and the four-argument signParams used below.
 * None of these are declared in this class, and it has no static imports, so they must come from
 * the superclass.
 */
public class CloudApi extends HttpEngine {
    private static final String TAG = "CloudApi";
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads. reset() sets it back to null, and the next getInstance
     * then builds a fresh object.
     */
    private static volatile CloudApi instance;
    /**
     * Derived once per instance from YKConfig at construction. Later changes to YKConfig.serverHost
     * or serverPath only take effect after reset() and a new getInstance().
     */
    private String apiBaseUrl = YKConfig.serverHost + YKConfig.serverPath;
    /**
     * This field is initialized from apiBaseUrl, so it must stay below apiBaseUrl in declaration
     * order. Otherwise it would read null and produce a URL starting with "null". The password
     * grant and the refresh grant post to it.
     */
    private String tokenUrl = apiBaseUrl + "/oauth2/token2";
    /**
     * Holds the same string as tokenUrl. exchangeToken reads this field, while login, loginSync
     * and refreshToken read tokenUrl, so both must keep pointing at the same endpoint.
     */
    private final String tokenEndpoint = tokenUrl;

    /**
     * Cached account details. getAccountInfo fills it from OfflineCache on first use,
     * fetchAccountInfo overwrites it with any non-null server reply, and reset() clears it.
     */
    private AccountInfoData accountInfo;

    /**
     * The constructor is protected, so outside code is expected to go through getInstance.
     * Subclasses in the package hierarchy can still be created, and any such subclass instance
     * would not be the one getInstance returns.
     */
    protected CloudApi() {
    }

    /**
     * The unsynchronized null test keeps the common path lock-free. The second test inside the
     * lock stops two threads that both saw null from each creating an instance. Only the first of
     * them builds the object; the other returns it.
     */
    public static CloudApi getInstance() {
        if (instance == null) {
            synchronized (CloudApi.class) {
                if (instance == null) {
                    instance = new CloudApi();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the in-memory tokens and the cached account, then drops the instance, so the next
     * getInstance recomputes its URLs from YKConfig. The persisted tokens in YKConfig are not
     * touched, so getToken on the new instance loads the stored access token again. This method
     * runs without the class lock, so it can interleave with a concurrent getInstance.
     */
    public static void reset() {
        if (instance != null) {
            instance.accessToken = null;
            instance.refreshToken = null;
            instance.accountInfo = null;
            instance = null;
        }
    }

    /**
     * Signs every entry currently in the map with YKConfig.clientSecret through the inherited
     * buildSignature. Callers add all request fields first and only then put the result under
     * "sign". Any key added after this call is not part of the computed value.
     */
    public String signParams(HashMap<String, String> map) {
        return buildSignature(map, YKConfig.clientSecret, true);
    }

    /**
     * This variant passes a list of sign keys to buildSignature. Only createFileOrFolder uses it:
     * the list holds "filehash" and "filesize" for a file and is empty for a folder.
     */
    private String signParams(final HashMap<String, String> params, final ArrayList<String> signKeys) {
        return buildSignature(params, YKConfig.clientSecret, true, signKeys);
    }

    /**
     * Calls the inherited four-argument signParams on the given map before a resend in
     * requestWithRetry and uploadAvatarAsync. The very same map object is sent again right after.
     * Any change this call makes to the map therefore carries straight into the retried request.
     */
    private void signAfterRefresh(final HashMap<String, String> params, final ArrayList<String> signKeys) {
        signParams(params, YKConfig.clientSecret, true, signKeys);
    }

    /**
     * Reads YKConfig only when the field is null or empty. A missing persisted value leaves the
     * field as it was, and the next call checks YKConfig again. Once a non-empty token is held,
     * later changes to YKConfig are not seen until reset() or a login overwrites the field.
     */
    @Override
    public String getToken() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = YKConfig.getAuthToken(CustomApplication.getInstance());
        }
        return accessToken;
    }

    /**
     * refreshToken holds the refresh token. If it is not in memory, the persisted one is used. If
     * none is persisted either, no request is made and the result of isTokenValid is returned
     * instead. On code 200 the new access token, refresh token and dateline are written both to
     * the fields and to YKConfig, and true is returned. Every other outcome returns false.
     */
    public boolean refreshToken() {
        // The local variable shadows the field. The field is written only after a non-null
        // persisted value is found, so a null from YKConfig leaves it null for the next attempt.
        if (refreshToken == null) {
            String refreshToken = YKConfig.getRefreshToken(CustomApplication.getInstance());
            if (refreshToken == null) {
                return SessionFileUtil.isTokenValid(CustomApplication.getInstance());
            }
            this.refreshToken = refreshToken;
        }

        // The grant carries the device name and device info alongside client_id. All of them are
        // in the map before signing, so the signature covers them. Unlike the API calls, there is
        // no token entry here.
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("info", SessionFileUtil.getDeviceInfo(YKConfig.clientId));
        params.put("device", SessionFileUtil.getDeviceName());
        params.put("client_id", YKConfig.clientId);
        String sign = signParams(params);
        params.put("sign", sign);

        // This call is not marked requireAuth, so a 401 goes straight to parsing. It does not go
        // through requestWithRetry, which itself calls refreshToken and would re-enter this
        // method.
        OauthData data = OauthData.fromBundle(new RequestBuilder().setParams(params).setUrl(tokenUrl).setMethod(RequestMethod.POST).execute2());

        if (data != null) {
            if (data.getCode() == 200) {
                // The token being replaced is kept in the inherited previousAccessToken before the
                // field is overwritten. Fields and YKConfig are then updated in the same order:
                // access token, refresh token, dateline.
                previousAccessToken = accessToken;
                accessToken = data.getAccessToken();
                refreshToken = data.getRefreshToken();
                loginDateline = data.getDateline();
                YKConfig.setAuthToken(CustomApplication.getInstance(), accessToken);
                YKConfig.setRefreshToken(CustomApplication.getInstance(), refreshToken);
                YKConfig.setLoginDateline(CustomApplication.getInstance(), loginDateline);
                return true;
            } else {
                // Only these four error values trigger a toast with the server's description
                // followed by SessionFileUtil.logOut(..., false). Any other error value on a
                // non-200 reply only logs and returns false, leaving the stored session as it is.
                if (data.getError().equals("invalid_client") || data.getError().equals("invalid_grant")
                        || data.getError().equals("unauthorized_client")
                        || data.getError().equals("access_denied")) {
                    DialogUtil.postToast(data.getErrorDescription());
                    SessionFileUtil.logOut(CustomApplication.getInstance(), false);
                }
            }
            // This line is reached for every non-null reply that is not 200, including the logout
            // case above. A null parse skips the log and goes straight to the final false.
            Logger2.logInfo(TAG, "token refresh failed");
        }

        return false;
    }

    /**
     * The method is synchronized, so concurrent first calls load OfflineCache once. After that the
     * cached object is returned until reset() clears it or fetchAccountInfo replaces it. If the
     * cache has nothing, null is stored and the cache is read again on the next call.
     */
    public synchronized AccountInfoData getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = OfflineCache.loadUserInfo();
        }
        return accountInfo;
    }

    /**
     * Returns 0 when neither memory nor OfflineCache holds account data. Otherwise it returns the
     * member id from the cached object, which may lag behind the server until fetchAccountInfo
     * runs.
     */
    public int getMemberId() {
        accountInfo = getAccountInfo();
        if (accountInfo != null) {
            return accountInfo.getMemberId();
        }

        return 0;
    }

    /**
     * Returns an empty string, not null, when no account data exists, so callers can use the value
     * directly in text.
     */
    public String getMemberName() {
        accountInfo = getAccountInfo();
        if (accountInfo != null) {
            return accountInfo.getMemberName();
        }

        return "";
    }

    /**
     * Password grant against tokenUrl. Any parsed reply, including an error reply, overwrites the
     * tokens in memory and in YKConfig, because the code is not checked here. The return value is
     * whatever getAccessToken yields for that reply. Only a null parse result leaves the tokens
     * untouched and returns an empty string.
     */
    public String login(String username, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        params.put("info", SessionFileUtil.getDeviceInfo(YKConfig.clientId));
        params.put("device", SessionFileUtil.getDeviceName());
        params.put("client_id", YKConfig.clientId);
        String sign = signParams(params);
        params.put("sign", sign);

        OauthData data = OauthData.fromBundle(new RequestBuilder().setParams(params).setUrl(tokenUrl).setMethod(RequestMethod.POST).execute2());
        if (data != null) {
            accessToken = data.getAccessToken();
            refreshToken = data.getRefreshToken();
            loginDateline = data.getDateline();
            YKConfig.setAuthToken(CustomApplication.getInstance(), accessToken);
            YKConfig.setRefreshToken(CustomApplication.getInstance(), refreshToken);
            YKConfig.setLoginDateline(CustomApplication.getInstance(), loginDateline);
            return accessToken;
        }

        return "";
    }

    /**
     * Exchanges a key for tokens at /1/account/check_oauth and returns the new access token. As in
     * login, tokens from any non-null parsed reply are stored without checking its code. An empty
     * string is returned only when parsing gives null.
     */
    public String checkOauth(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("info", SessionFileUtil.getDeviceInfo(YKConfig.clientId));
        params.put("device", SessionFileUtil.getDeviceName());
        params.put("client_id", YKConfig.clientId);
        String sign = signParams(params);
        params.put("sign", sign);

        String url = apiBaseUrl + "/1/account/check_oauth";
        OauthData data = OauthData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).execute2());
        if (data != null) {
            accessToken = data.getAccessToken();
            refreshToken = data.getRefreshToken();
            loginDateline = data.getDateline();
            YKConfig.setAuthToken(CustomApplication.getInstance(), accessToken);
            YKConfig.setRefreshToken(CustomApplication.getInstance(), refreshToken);
            YKConfig.setLoginDateline(CustomApplication.getInstance(), loginDateline);
            return accessToken;
        }

        return "";
    }

    /**
     * Runs loginSync on a background thread and passes the OauthData, or null, to callback with
     * request code 1 in onPostExecute. When a callback is given and no network is available,
     * executeTask returns null without starting the task. The callback then gets null with third
     * argument 1 instead of -1.
     */
    public AsyncTask loginAsync(final String username, final String password, final ResultCallback callback) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return loginSync(username, password);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(1, o, -1);
                }
            }
        };

        return new RequestBuilder().executeTask(task, callback, 1);
    }

    /**
     * Performs the same password grant as login but returns the OauthData itself, so callers can
     * inspect its code and error fields. Tokens are stored for every non-null result, whatever its
     * code.
     */
    public OauthData loginSync(String username, String password) {

        String url = tokenUrl;
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        params.put("info", SessionFileUtil.getDeviceInfo(YKConfig.clientId));
        params.put("device", SessionFileUtil.getDeviceName());
        params.put("client_id", YKConfig.clientId);
        String sign = signParams(params);
        params.put("sign", sign);

        OauthData data = OauthData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).execute2());
        if (data != null) {
            accessToken = data.getAccessToken();
            refreshToken = data.getRefreshToken();
            loginDateline = data.getDateline();
            YKConfig.setAuthToken(CustomApplication.getInstance(), accessToken);
            YKConfig.setRefreshToken(CustomApplication.getInstance(), refreshToken);
            YKConfig.setLoginDateline(CustomApplication.getInstance(), loginDateline);
        }
        return data;
    }

    /**
     * Params and signature are built on the calling thread, and the request runs in executeAsync's
     * background task. The parser, which stores the tokens, runs in onPostExecute on the main
     * thread. The callback receives request code 51 after the tokens are saved.
     */
    public AsyncTask checkOauthAsync(final String key, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/account/check_oauth";
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("info", SessionFileUtil.getDeviceInfo(YKConfig.clientId));
        params.put("device", SessionFileUtil.getDeviceName());
        params.put("client_id", YKConfig.clientId);
        String sign = signParams(params);
        params.put("sign", sign);

        return new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).executeAsync(callback, 51, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                OauthData data = OauthData.fromBundle(bundle);

                if (data != null) {
                    accessToken = data.getAccessToken();
                    refreshToken = data.getRefreshToken();
                    loginDateline = data.getDateline();
                    YKConfig.setAuthToken(CustomApplication.getInstance(), accessToken);
                    YKConfig.setRefreshToken(CustomApplication.getInstance(), refreshToken);
                    YKConfig.setLoginDateline(CustomApplication.getInstance(), loginDateline);
                }

                return data;
            }
        });
    }

    /**
     * A non-empty token argument selects fetchAccountInfoByToken, which neither caches the result
     * nor touches YKConfig. An empty or null token selects fetchAccountInfo with the session
     * token, which stores the result. Either way the result goes to callback with request code 2.
     */
    public AsyncTask fetchAccountInfoAsync(final Context context, final ResultCallback callback, final String token) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                if (!TextUtils.isEmpty(token)) {
                    return fetchAccountInfoByToken(token);
                } else {
                    return fetchAccountInfo(context);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(2, o, -1);
                }
            }
        };
        return new RequestBuilder().executeTask(task, callback, 2);
    }

    /**
     * Signs only the token. The parsed list is what initMounts passes to MountDataBaseManager to
     * rebuild the local mounts table.
     */
    public MountListData getMounts() {
        String url = apiBaseUrl + "/1/account/mount";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return MountListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Lists the account's ents for initEnts. The request carries only the signed token.
     */
    public EntListData getEnts() {
        String url = apiBaseUrl + "/1/account/ent";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));
        return EntListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }


    /**
     * Fetches the shortcut list that initShortcuts writes into the local shortcuts table.
     */
    public ShortCutsListData getShortcuts() {
        String url = apiBaseUrl + "/1/member/get_shortcuts";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));
        return ShortCutsListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * favoriteType is sent as its decimal string, e.g. 2 becomes "2". The reply is parsed into a
     * FileListData.
     */
    public FileListData getFavorites(int favoriteType) {
        String url = apiBaseUrl + "/1/file/favorites";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("favorite_type", favoriteType + "");
        params.put("sign", signParams(params));
        return FileListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Synchronous account info request. On code 200 it registers the member name with
     * YKConfig.addAccount, or the app name when the member name is empty, and stores the member
     * id. It also writes the data to OfflineCache. Any non-null reply, even a non-200 one,
     * replaces the in-memory accountInfo. A null parse returns null and keeps the old cached
     * object.
     */
    public AccountInfoData fetchAccountInfo(Context context) {
        String url = apiBaseUrl + "/1/account/info";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));

        AccountInfoData data = AccountInfoData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
        if (data == null) {
            return null;
        }

        if (data.getCode() == 200) {
            String name = data.getMemberName();
            YKConfig.addAccount(context, TextUtils.isEmpty(name) ? context.getString(R.string.app_name) : name, "");
            YKConfig.setAccountId(context, data.getMemberId());
            OfflineCache.saveUserInfo(data);
        }

        this.accountInfo = data;
        return data;
    }

    /**
     * Queries account info for an arbitrary token. It is not requireAuth, so a 401 comes back as
     * parsed data instead of refreshing the session's own token. Nothing is cached or stored.
     */
    public AccountInfoData fetchAccountInfoByToken(String token) {
        String url = apiBaseUrl + "/1/account/info";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("sign", signParams(params));

        return AccountInfoData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).execute2());
    }

    /**
     * Background wrapper for the five-argument createFileOrFolder, which sends no create_dateline
     * and no dialog_id. The result goes to callback with request code 11, or the call ends early
     * with null when offline and a callback is given.
     */
    public AsyncTask createFileOrFolderAsync(final boolean overwrite, final int mountId, final String fullPath, final String fileHash, final long fileSize, final ResultCallback callback, final Context context) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return createFileOrFolder(overwrite, mountId, fullPath, fileHash, fileSize);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(11, o, -1);
                }
            }
        };
        return new RequestBuilder().executeTask(task, callback, 11);
    }

    /**
     * Renames through /1/file/rename, using the file's own mount id and dir path rather than
     * separate arguments. After a 200 reply, the parser looks up the mount. When that mount's ent
     * id is non-zero and its member type is not 20, it dispatches a "rename" file event carrying
     * the old and new names. The callback gets request code 12.
     */
    public AsyncTask renameFileAsync(final FileData fileData, final String newName, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/file/rename";
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", fileData.getMountId() + "");
        params.put("newname", newName);
        params.put("fullpath", fileData.getDirPath());
        params.put("machine", Build.BRAND);
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 12, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                FileOperationData data = FileOperationData.fromBundle(bundle, fileData.getMountId(), fileData.getDirPath());
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMount(fileData.getMountId());
                    if (mount.getEntId() != 0 && mount.getMemberType() != 20) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mount_id", fileData.getMountId());
                        map.put("hash", fileData.getHash());
                        map.put("filename", fileData.getFileName());
                        map.put("filename_to", newName);
                        map.put("filehash", fileData.getFileHash());
                        map.put("filesize", fileData.getFileSize());
                        map.put("dir", fileData.getDir());
                        map.put("type", "rename");

                        // Gson turns the map into the JSON text given to NotifyManager. Integer
                        // and long values stay numbers and strings stay strings. HashMap ordering
                        // decides the key order in the text.
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(map);
                        NotifyManager.getInstance().dispatchEvent("file", jsonString);
                    }
                }

                return data;
            }
        });
    }

    /**
     * Builds the path list by prefixing each dir path with "|" and then dropping the first
     * character, so ["a", "b"] becomes "a|b". fileDataList must not be empty. With no items
     * fullPaths stays "", and substring(1) throws StringIndexOutOfBoundsException on the calling
     * thread before any request is made.
     */
    public AsyncTask deleteFilesAsync(final int mountId, final ArrayList<FileData> fileDataList, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/file/del";
        String fullPaths = "";
        for (FileData fileData : fileDataList) {
            fullPaths += ("|" + fileData.getDirPath());
        }
        fullPaths = fullPaths.substring(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("fullpaths", fullPaths);
        params.put("mount_id", mountId + "");
        params.put("sign", signParams(params));

        // On a 200 reply, one "delete" event is dispatched per file, in list order, each with an
        // empty filename_to. The mount check uses the mountId argument, while each event carries
        // the file's own mount id. The callback gets request code 34.
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 34, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMount(mountId);
                    if (mount.getEntId() != 0 && mount.getMemberType() != 20) {
                        for (FileData fileData : fileDataList) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("mount_id", fileData.getMountId());
                            map.put("hash", fileData.getHash());
                            map.put("filename", fileData.getFileName());
                            map.put("filename_to", "");
                            map.put("filehash", fileData.getFileHash());
                            map.put("filesize", fileData.getFileSize());
                            map.put("dir", fileData.getDir());
                            map.put("type", "delete");

                            Gson gson = new Gson();
                            String jsonString = gson.toJson(map);
                            NotifyManager.getInstance().dispatchEvent("file", jsonString);
                        }
                    }
                }

                return data;
            }
        });
    }

    /**
     * Calls the version-2 history endpoint for one path and parses the reply as ActivityListData
     * under request code 117.
     */
    public AsyncTask getFileHistoryAsync(final ResultCallback callback, final int mountId, final String fullPath) {
        String url = apiBaseUrl + "/2/file/history";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 117, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return ActivityListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Lists the groups of one member within an ent. The member id goes out as "_member_id".
     * Request code 190.
     */
    public AsyncTask getMemberGroupsAsync(final int entId, final int memberId, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/contact/member_groups";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("_member_id", String.valueOf(memberId));
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 190, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return GroupListData.fromBundle(bundle);
            }
        });
    }

    /**
     * keyword + "" turns a null keyword into the text "null" rather than leaving the key out. The
     * parser records entId on the parsed list through setEntIdForSearch before handing it to
     * callback with request code 193.
     */
    public AsyncTask searchEntMembersAsync(final int entId, final int start, final String keyword, final int size, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/contact/ent_member_list";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("start", String.valueOf(start));
        params.put("size", size + "");
        params.put("keyword", keyword + "");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 193, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                MemberListData data = MemberListData.create(bundle);
                if (data != null) {
                    data.setEntIdForSearch(entId);
                }
                return data;
            }
        });
    }

    /**
     * The show_detail flag is sent as "1" for true and "0" for false, because 1 + "" yields "1".
     */
    public MemberListData getTopMemberList(boolean showDetail) {
        String url = apiBaseUrl + "/1/contact/top_member_list";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("show_detail", showDetail ? 1 + "" : 0 + "");
        params.put("sign", signParams(params));
        return MemberListData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Synchronous form of the library member listing. Both flags are encoded as "1" or "0", and
     * the reply is parsed as RelativeMemberListData.
     */
    public RelativeMemberListData getLibraryMembers(final int orgId, boolean withInfo, boolean withGroup) {
        String url = apiBaseUrl + "/1/library/members";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("with_info", withInfo ? 1 + "" : 0 + "");
        params.put("with_group", withGroup ? 1 + "" : 0 + "");
        params.put("sign", signParams(params));
        return RelativeMemberListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Asynchronous twin of getLibraryMembers with identical parameters, delivered under request
     * code 191.
     */
    public AsyncTask getLibraryMembersAsync(final int orgId, boolean withInfo, boolean withGroup, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/library/members";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("with_info", withInfo ? 1 + "" : 0 + "");
        params.put("with_group", withGroup ? 1 + "" : 0 + "");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 191, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return RelativeMemberListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Lists a library's groups. The reply is parsed as OrgMountListData, not as a group-specific
     * type. Request code 192.
     */
    public AsyncTask getLibraryGroupsAsync(final int orgId, boolean withInfo, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/library/groups";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("with_info", withInfo ? 1 + "" : 0 + "");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 192, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return OrgMountListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Leaves a library by POST. The parser ties the result to orgId through
     * ValueResultData.fromBundle so the callback, under request code 87, knows which library it
     * concerns.
     */
    public AsyncTask quitLibraryAsync(final ResultCallback callback, final int orgId) {
        String url = apiBaseUrl + "/1/library/quit";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 87, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return ValueResultData.fromBundle(bundle, orgId);
            }
        });
    }

    /**
     * After a 200 delete, the parser looks up the mount by orgId in the local database. When one
     * is found, it dispatches a "delete" mount request with the mount id, library name and logo
     * url. Unlike the file events, this one uses dispatchRequest and checks the lookup for null.
     * Request code 107.
     */
    public AsyncTask deleteLibraryAsync(final ResultCallback callback, final int orgId) {
        String url = apiBaseUrl + "/1/library/delete";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 107, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                ValueResultData data = ValueResultData.fromBundle(bundle, orgId);
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMountByOrgId(orgId);
                    if (mount != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mount_id", mount.getMountId());
                        map.put("name", mount.getLibraryName());
                        map.put("name_to", "");
                        map.put("url", mount.getOrgLogoUrl());
                        map.put("type", "delete");

                        Gson gson = new Gson();
                        String jsonString = gson.toJson(map);
                        NotifyManager.getInstance().dispatchRequest("mount", jsonString);
                    }
                }

                return data;
            }
        });
    }

    /**
     * Fetches the library logo list that initLibLogos saves to OfflineCache.
     */
    public LibLogoListData getLibLogos() {
        String url = apiBaseUrl + "/1/library/logos";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return LibLogoListData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Fetches details of one ent as EntData under request code 156.
     */
    public AsyncTask getEntInfoAsync(final ResultCallback callback, final int entId) {
        String url = apiBaseUrl + "/1/account/ent_info";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 156, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return EntData.fromBundle(bundle);
            }
        });
    }

    /**
     * The device list is requested with POST even though it only reads. The reply is parsed by
     * DeviceListData.create under request code 158.
     */
    public AsyncTask getDeviceListAsync(final ResultCallback callback) {
        String url = apiBaseUrl + "/1/account/device_list";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 158, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return DeviceListData.create(bundle);
            }
        });
    }

    /**
     * Sends the refresh token persisted in YKConfig, not the in-memory refreshToken.
     */
    public AsyncTask changePasswordAsync(final ResultCallback callback, String oldPassword, String newPassword) {
        // The old and new passwords and the stored refresh token are all added before signing, so
        // the signature covers them. The reply is plain BaseData under request code 155.
        String url = apiBaseUrl + "/1/account/changepassword";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("refresh_token", YKConfig.getRefreshToken(CustomApplication.getInstance()));
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 155, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return BaseData.create(bundle);
            }
        });
    }

    /**
     * isGroup becomes is_group "1" or "0", and type is passed through unchanged as the permission
     * value. Request code 154.
     */
    public AsyncTask setFilePermissionAsync(final ResultCallback callback, int mountId, String fullPath, String type, boolean isGroup) {
        String url = apiBaseUrl + "/1/file/set_permission";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullPath);
        params.put("permission", type);
        params.put("is_group", isGroup ? 1 + "" : 0 + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 154, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return BaseData.create(bundle);

            }
        });
    }

    /**
     * The size is fixed at "10000" so that one request returns the member permission list. It is
     * parsed by FolderPermissionListData.fromBundle under request code 173.
     */
    public AsyncTask getMemberPermissionsAsync(int mountId, String fullPath, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/file/get_member_permissions";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullPath);
        params.put("size", "10000");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 173, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return FolderPermissionListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Same request shape as getMemberPermissionsAsync against the group endpoint. The reply is
     * parsed with fromBundleWithGroups under request code 174.
     */
    public AsyncTask getGroupPermissionsAsync(int mountId, String fullPath, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/file/get_group_permissions";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullPath);
        params.put("size", "10000");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 174, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return FolderPermissionListData.fromBundleWithGroups(bundle);
            }
        });
    }

    /**
     * Lists the storage points available to an ent, parsed as StoragePointListData under request
     * code 139.
     */
    public AsyncTask getLibraryServersAsync(final ResultCallback callback, final int entId) {
        String url = apiBaseUrl + "/1/library/servers";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 139, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return StoragePointListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Creates a library with a GET request. entId arrives here already as a string. The reply is
     * parsed into a CompareMount for request code 140.
     */
    public AsyncTask createLibraryAsync(final ResultCallback resultCallback, String libName, String entId, String description, String logoUrl, String storagePoint, String domain) {
        String url = apiBaseUrl + "/1/library/create";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("name", libName);
        params.put("ent_id", entId);
        params.put("description", description);
        params.put("logo", logoUrl);
        params.put("storage_point", storagePoint);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(resultCallback, 140, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return CompareMount.parseBundle(bundle);
            }
        });
    }

    /**
     * Removes a group from a library by POST. The reply is parsed as OrgMountData under request
     * code 150.
     */
    public AsyncTask removeGroupAsync(final int entId, final int orgId, final int groupId, final ResultCallback resultCallback) {
        String url = apiBaseUrl + "/1/library/remove_group";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("org_id", orgId + "");
        params.put("group_id", groupId + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(resultCallback, 150, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return OrgMountData.fromBundle(bundle);
            }
        });
    }

    /**
     * Changes a group's role in a library. The same OrgMountData parsing as removeGroupAsync is
     * used, under request code 152.
     */
    public AsyncTask updateGroupAsync(final int entId, final int orgId, final int groupId, final int roleId, final ResultCallback resultCallback) {
        String url = apiBaseUrl + "/1/library/update_group";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("org_id", orgId + "");
        params.put("group_id", groupId + "");
        params.put("role_id", roleId + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(resultCallback, 152, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return OrgMountData.fromBundle(bundle);
            }
        });
    }

    /**
     * ids is a comma-separated member id string sent as "_member_ids". The reply lists the
     * affected members as RelativeMemberListData under request code 148.
     */
    public AsyncTask addMemberAsync(final int orgId, String ids, final int roleId, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/library/add_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", ids);
        params.put("role_id", roleId + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 148, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return RelativeMemberListData.fromBundle(bundle);
            }
        });

    }

    /**
     * Builds the comma list by prefixing each id and trimming the first character, so ids 3 and 7
     * give "3,7". An empty list stays "", because the isEmpty check skips substring, and "" is
     * then sent as _member_ids.
     */
    public AsyncTask addMembersAsync(final int orgId, ArrayList<MemberAndOutIdData> memberList, final int roleId, final ResultCallback callback) {
        String ids = "";
        for (MemberAndOutIdData memberData : memberList) {
            ids += ("," + memberData.getMemberId());
        }
        ids = TextUtils.isEmpty(ids) ? ids : ids.substring(1);
        return addMemberAsync(orgId, ids, roleId, callback);
    }

    /**
     * Removes members from a library. The reply is parsed as a single MemberData under request
     * code 149.
     */
    public AsyncTask removeMemberAsync(final int orgId, String ids, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/library/remove_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", ids);
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 149, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return MemberData.create(bundle);
            }
        });
    }

    /**
     * Uses the same update_member endpoint as updateMemberStateAsync but sends role_id. Request
     * code 151.
     */
    public AsyncTask updateMemberRoleAsync(final int orgId, String ids, final int roleId, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/library/update_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", ids);
        params.put("role_id", roleId + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 151, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return RelativeMemberListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Uses the same endpoint as updateMemberRoleAsync but sends state instead of role_id, so the
     * two are told apart by which key is present. Request code 194.
     */
    public AsyncTask updateMemberStateAsync(final int orgId, String ids, final int state, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/library/update_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", ids);
        params.put("state", state + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 194, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return RelativeMemberListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Adds a path to a favorites list selected by favoriteType. The result is plain BaseData under
     * request code 133.
     */
    public AsyncTask addFavoriteAsync(final ResultCallback resultCallback, final int mountId, String fullPath, int favoriteType) {
        String url = apiBaseUrl + "/1/file/favorites_add";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullPath);
        params.put("favorite_type", favoriteType + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(resultCallback, 133, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Removes a path from the favorites list of the given type. Request code 134.
     */
    public AsyncTask deleteFavoriteAsync(final ResultCallback callback, final int mountId, String fullPath, int favoriteType) {
        String url = apiBaseUrl + "/1/file/favorites_delete";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullPath);
        params.put("favorite_type", favoriteType + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 134, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Renames the favorites list of the given type. Request code 135.
     */
    public AsyncTask setFavoriteNameAsync(final ResultCallback callback, int favoriteType, String favoriteName) {
        String url = apiBaseUrl + "/1/file/set_favorite_name";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("favorite_type", favoriteType + "");
        params.put("favorite_name", favoriteName);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 135, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Runs getLibraryInfo in the background and reports the CompareMount, or null, with request
     * code 164.
     */
    public AsyncTask getLibraryInfoAsync(final int mountId, final int orgId, final ResultCallback callback) {

        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return getLibraryInfo(mountId, orgId);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(164, o, -1);
                }
            }
        };
        return new RequestBuilder().executeTask(task, callback, 164);
    }

    /**
     * A positive mountId takes precedence. org_id is sent only when mountId is 0 or negative, so
     * the server sees exactly one of the two keys. For example, (0, 42) sends org_id=42 and (7,
     * 42) sends mount_id=7.
     */
    public CompareMount getLibraryInfo(int mountId, int orgId) {
        String url = apiBaseUrl + "/1/library/info";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        if (mountId > 0) {
            params.put("mount_id", mountId + "");
        } else {
            params.put("org_id", orgId + "");
        }
        params.put("sign", signParams(params));
        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2();

        return CompareMount.parseBundle(bundle);
    }

    /**
     * Shares request code 95 with updateLibraryNameAsync, so a callback serving both cannot tell
     * them apart by code alone. No mount event is dispatched after a logo change.
     */
    public AsyncTask updateLibraryLogoAsync(final ResultCallback callback, final int orgId, String logo) {
        String url = apiBaseUrl + "/1/library/update";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("logo", logo);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 95, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return CompareMount.parseBundle(bundle);
            }
        });
    }

    /**
     * On a 200 reply, the old name comes from the local mount record and the new name and logo url
     * come from the reply. The "update_name" event therefore carries both names. Nothing is
     * dispatched when no local mount matches orgId.
     */
    public AsyncTask updateLibraryNameAsync(final ResultCallback callback, final int orgId, String name) {
        String url = apiBaseUrl + "/1/library/update";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("name", name);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 95, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                CompareMount data = CompareMount.parseBundle(bundle);
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMountByOrgId(orgId);
                    if (mount != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mount_id", mount.getMountId());
                        map.put("name", mount.getLibraryName());
                        map.put("name_to", data.getLibraryName());
                        map.put("url", data.getOrgLogoUrl());
                        map.put("type", "update_name");

                        Gson gson = new Gson();
                        String jsonString = gson.toJson(map);
                        NotifyManager.getInstance().dispatchRequest("mount", jsonString);
                    }
                }

                return data;
            }
        });
    }

    /**
     * notice and share are sent as enable_publish_notice and enable_create_org, and phones as
     * member_phone. The whole update goes out as GET under request code 165.
     */
    public AsyncTask updateContactMemberAsync(final int entId, final String ids, String group_ids, int notice, int share, String phones, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/contact/update_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("_member_ids", ids);
        params.put("group_ids", group_ids);
        params.put("enable_publish_notice", notice + "");
        params.put("enable_create_org", share + "");
        params.put("member_phone", phones);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 165, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }


    /**
     * Removes members from an ent group with a GET request. Request code 197.
     */
    public AsyncTask removeGroupMemberAsync(final int entId, final int groupId, final String ids, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/contact/remove_group_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("group_id", groupId + "");
        params.put("_member_ids", ids);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 197, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);

                return data;
            }
        });
    }

    /**
     * Removes members from an ent. toId is sent as "_to_member_id". Request code 146.
     */
    public AsyncTask removeEntMemberAsync(final int entId, final String ids, final int toId, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/contact/remove_member";

        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("_member_ids", ids);
        params.put("_to_member_id", toId + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 146, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * value and type are sent as decimal strings, and the reply is parsed as ShortCutsData under
     * request code 130.
     */
    public AsyncTask addShortcutAsync(final ResultCallback resultCallback, final int value, final int type) {
        String url = apiBaseUrl + "/1/member/add_shortcut";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("value", value + "");
        params.put("type", type + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(resultCallback, 130, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return ShortCutsData.create(bundle);
            }
        });
    }

    /**
     * Mirror of addShortcutAsync against del_shortcut, under request code 131.
     */
    public AsyncTask deleteShortcutAsync(final ResultCallback resultCallback, final int value, final int type) {
        String url = apiBaseUrl + "/1/member/del_shortcut";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("value", value + "");
        params.put("type", type + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(resultCallback, 131, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return ShortCutsData.create(bundle);
            }
        });
    }

    /**
     * Delegates with an empty storage point, which the two-argument overload leaves out of the
     * request.
     */
    public ServerInfoListData getServers(String serverType) {
        return getServers(serverType, "");
    }

    /**
     * storage_point is added only when non-empty, so the signature covers only the keys actually
     * sent. The request is POST with requireAuth.
     */
    public ServerInfoListData getServers(String serverType, String storagePoint) {
        String url = apiBaseUrl + "/1/account/servers";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        if (!TextUtils.isEmpty(storagePoint)) {
            params.put("storage_point", storagePoint);
        }
        params.put("type", serverType);
        params.put("sign", signParams(params));
        return ServerInfoListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).setRequireAuth(true).execute2());
    }

    /**
     * Asks getServers for servers of type "dialog3" with no storage point.
     */
    public ServerInfoListData getDialogServers() {
        return getServers("dialog3");
    }

    /**
     * On 200 the preview settings are cached and the global FileNameUtils.previewSettings is
     * replaced. On any other result the previous map stays.
     */
    public SettingListData getSettings() {

        String url = apiBaseUrl + "/1/account/setting";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", signParams(params));

        SettingListData data = SettingListData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
        if (data != null && data.getCode() == 200) {
            // The cache is written before the static map is swapped. Code reading
            // FileNameUtils.previewSettings on another thread may see either map during this step.
            OfflineCache.savePreviewServerSetting(data);
            FileNameUtils.previewSettings = data.getPreviewArrayMap();
        }
        return data;
    }

    /**
     * Builds a multipart request directly and repeats the retry steps of requestWithRetry itself.
     * The caller's stream is read to the end on the background thread, so the same bytes can be
     * sent up to three times. The stream is not closed here. The task starts through task.execute
     * with no network pre-check and reports request code 106.
     */
    public AsyncTask uploadAvatarAsync(final ResultCallback callback, final InputStream in) {

        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                String url = apiBaseUrl + "/1/account/set_info";
                // This local map named signParams holds only the token. Calls written as
                // signParams(signParams) still resolve to the method, and the signature covers the
                // token but not the file part.
                HashMap<String, String> signParams = new HashMap<String, String>();
                signParams.put("token", getToken());
                BaseData data = null;
                try {

                    ByteArrayOutputStream avatarBuffer = new ByteArrayOutputStream();
                    // Copies the stream in 8192-byte chunks until read returns -1, collecting
                    // everything in memory. The avatar size is therefore bounded only by available
                    // heap.
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        avatarBuffer.write(chunk, 0, read);
                    }
                    byte[] avatarBytes = avatarBuffer.toByteArray();

                    MultipartUtility multipartRequest = new MultipartUtility(url, "UTF-8");
                    multipartRequest.addFormField("token", getToken());
                    multipartRequest.addFormField("sign", signParams(signParams));
                    // A new ByteArrayInputStream over the same byte array is created for each
                    // attempt, because a consumed stream cannot be re-read.
                    multipartRequest.addFilePart("file", new ByteArrayInputStream(avatarBytes), "avatar.png");

                    Bundle bundle = multipartRequest.finish();

                    data = BaseData.create(bundle);

                    if (data == null) {
                        return null;
                    }

                    // First 401: refresh the token, re-sign the local map, then rebuild the whole
                    // multipart request. The token field is read again through getToken so the new
                    // token is sent.
                    if (data.getCode() == 401) {
                        refreshToken();
                        signAfterRefresh(signParams, null);

                        multipartRequest = new MultipartUtility(url, "UTF-8");
                        multipartRequest.addFormField("token", getToken());
                        multipartRequest.addFormField("sign", signParams(signParams));
                        multipartRequest.addFilePart("file", new ByteArrayInputStream(avatarBytes), "avatar.png");
                        bundle = multipartRequest.finish();
                        data = BaseData.create(bundle);
                    }

                    if (data == null) {
                        return null;
                    }

                    // Second 401: resend once more only while SessionFileUtil still reports a
                    // valid token. No further refresh is made on this attempt. Otherwise the task
                    // returns null.
                    if (data.getCode() == 401) {
                        if (SessionFileUtil.isTokenValid(GKApplication.getInstance())) {
                            signAfterRefresh(signParams, null);
                        } else {
                            return null;
                        }
                        multipartRequest = new MultipartUtility(url, "UTF-8");
                        multipartRequest.addFormField("token", getToken());
                        multipartRequest.addFormField("sign", signParams(signParams));
                        multipartRequest.addFilePart("file", new ByteArrayInputStream(avatarBytes), "avatar.png");
                        bundle = multipartRequest.finish();
                        data = BaseData.create(bundle);
                    }
                } catch (IOException e1) {
                }
                // After an IOException, data holds whatever the last completed attempt parsed, or
                // null if none finished.
                return data;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(106, o, -1);
                }
            }
        };

        return task.execute("");
    }

    /**
     * Updates the member name through set_info, parsed as BaseData under request code 153.
     */
    public AsyncTask setMemberNameAsync(final ResultCallback callback, final String memberName) {
        String url = apiBaseUrl + "/1/account/set_info";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("member_name", memberName);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 153, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Uses the same set_info endpoint as setMemberNameAsync but with the "mobile" field. Request
     * code 157.
     */
    public AsyncTask setMobileAsync(final ResultCallback callback, final String mobile) {
        String url = apiBaseUrl + "/1/account/set_info";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mobile", mobile);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 157, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Sets this device's name and info, parsed as BaseData under request code 159.
     */
    public AsyncTask setDeviceAsync(final ResultCallback callback, final String deviceName, final String deviceInfo) {
        String url = apiBaseUrl + "/1/account/set_device";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("device", deviceName);
        params.put("info", deviceInfo);
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 159, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Sets a device's state by id. Request code 160.
     */
    public AsyncTask toggleDeviceAsync(final ResultCallback callback, final int deviceId, final int state) {
        String url = apiBaseUrl + "/1/account/toggle_device";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("device_id", deviceId + "");
        params.put("state", state + "");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 160, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Deletes a device by id. Request code 161.
     */
    public AsyncTask deleteDeviceAsync(final ResultCallback callback, final int deviceId) {
        String url = apiBaseUrl + "/1/account/del_device";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("device_id", deviceId + "");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 161, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Sends the new-device state flag as given. Request code 162.
     */
    public AsyncTask disableNewDeviceAsync(final ResultCallback callback, final int state) {
        String url = apiBaseUrl + "/1/account/disable_new_device";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("state", state + "");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 162, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Registration carries no token and is not requireAuth, so a 401 is not retried. client_id is
     * included in the signed fields. Request code 109.
     */
    public AsyncTask registerAsync(final ResultCallback callback, String name, String email, String password) {
        String url = apiBaseUrl + "/1/account/regist";
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        params.put("client_id", YKConfig.clientId);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).executeAsync(callback, 109, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }

    /**
     * Password recovery needs only the email and client_id and is sent without auth. Request code
     * 110.
     */
    public AsyncTask findPasswordAsync(final ResultCallback callback, String email) {
        String url = apiBaseUrl + "/1/account/findpassword";
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("client_id", YKConfig.clientId);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).executeAsync(callback, 110, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                BaseData data = BaseData.create(bundle);
                return data;
            }
        });
    }


    /**
     * style 1 sends sourcePath unchanged, and any other style normalizes it with
     * SessionFileUtil.normalizePath. Size "-1" is sent. The parser gets the original sourcePath
     * together with style, sort and sync for the FolderInfoData constructor. Request code 124.
     */
    public AsyncTask listFilesAsync(final ResultCallback callback, final int mountId, final String sourcePath, final int style, final int sort, final Object sync) {
        final String fullpath = (style == 1) ? sourcePath : SessionFileUtil.normalizePath(sourcePath);
        String url = apiBaseUrl + "/1/file/ls";
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullpath);
        params.put("token", getToken());
        params.put("size", "-1");
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 124, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return new FolderInfoData(bundle, mountId, sourcePath, style, sort, sync);
            }
        });
    }

    /**
     * Blocking listing with the path sent as given, with no normalization. It builds
     * FolderInfoData from the bundle alone, without mount or path context.
     */
    public FolderInfoData listFiles(int mountId, String fullpath) {
        String url = apiBaseUrl + "/1/file/ls";
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullpath);
        params.put("token", getToken());
        params.put("size", "-1");
        params.put("sign", signParams(params));

        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2();
        return new FolderInfoData(bundle);
    }

    /**
     * Lists with size "10000" and tags the parsed FileListData with the requested path and mount
     * id.
     */
    public FileListData listDirectory(int mountId, String fullpath) {
        String url = apiBaseUrl + "/1/file/ls";
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullpath);
        params.put("token", getToken());
        params.put("size", "10000");
        params.put("sign", signParams(params));
        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2();
        return FileListData.fromBundleWithPath(bundle, fullpath, mountId);
    }

    /**
     * Uses the same "|" join as deleteFilesAsync, so fileDataList must be non-empty. On a 200
     * reply, events are built from the server's result list rather than the inputs. Each carries
     * the target mount id, and dir is 1 when the result has an empty file hash, else 0. Request
     * code 112.
     */
    public AsyncTask copyFilesAsync(final ResultCallback callback, final int mountId, final ArrayList<FileData> fileDataList, final int targetMountId, String targetPath) {

        String url = apiBaseUrl + "/1/file/copy";
        String fullpath = "";
        for (FileData fileData : fileDataList) {
            fullpath += ("|" + fileData.getDirPath());
        }
        fullpath = fullpath.substring(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpaths", fullpath);
        params.put("target_mount_id", String.valueOf(targetMountId));
        params.put("target_fullpath", targetPath);
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 112, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                SearchResultListData data = SearchResultListData.fromBundle(bundle);
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMount(mountId);
                    if (mount.getEntId() != 0 && mount.getMemberType() != 20) {
                        for (FileOperationData fileData : data.getResults()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("mount_id", targetMountId);
                            map.put("hash", fileData.getHash());
                            map.put("filename", AppInfo2.getFileName(fileData.getFullPath()));
                            map.put("filename_to", "");
                            map.put("filehash", fileData.getFileHash());
                            map.put("filesize", fileData.getFileSize());
                            map.put("dir", TextUtils.isEmpty(fileData.getFileHash()) ? 1 : 0);
                            map.put("check_permission", "1");
                            map.put("type", "add");

                            Gson gson = new Gson();
                            String jsonString = gson.toJson(map);
                            NotifyManager.getInstance().dispatchEvent("file", jsonString);
                        }
                    }
                }

                return data;
            }
        });
    }

    /**
     * Uses the same "|" join and the same non-empty precondition as copy. On a 200 reply, events
     * are built from the input list, with filename_to derived from the library name and
     * targetPath. Request code 113.
     */
    public AsyncTask moveFilesAsync(final ResultCallback callback, final int mountId, final ArrayList<FileData> fileDataList, final int targetMountId, final String targetPath) {
        String url = apiBaseUrl + "/1/file/move";
        String fullpath = "";
        for (FileData fileData : fileDataList) {
            fullpath += ("|" + fileData.getDirPath());
        }
        fullpath = fullpath.substring(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpaths", fullpath);
        params.put("target_mount_id", String.valueOf(targetMountId));
        params.put("target_fullpath", targetPath);
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 113, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                SearchResultListData data = SearchResultListData.fromBundle(bundle);
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMount(mountId);
                    if (mount.getEntId() != 0 && mount.getMemberType() != 20) {
                        for (FileData fileData : fileDataList) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("mount_id", mountId);
                            map.put("hash", fileData.getHash());
                            map.put("filename", fileData.getFileName());
                            CompareMount mount2 = MountDataBaseManager.getInstance().getMount(mountId);
                            // A target of only slashes counts as the library root. For example,
                            // "/" becomes "" after removing slashes, so filename_to is the library
                            // name alone. "docs/" gives library name + "/docs/".
                            if (TextUtils.isEmpty(targetPath.replace("/", ""))) {
                                map.put("filename_to", mount2.getLibraryName());
                            } else {
                                map.put("filename_to", mount2.getLibraryName() + "/" + targetPath);
                            }
                            map.put("filehash", fileData.getFileHash());
                            map.put("filesize", fileData.getFileSize());
                            map.put("dir", fileData.getDir());
                            map.put("check_permission", "1");
                            map.put("type", "move");

                            Gson gson = new Gson();
                            String jsonString = gson.toJson(map);
                            NotifyManager.getInstance().dispatchEvent("file", jsonString);

                        }
                    }
                }
                return data;
            }
        });
    }

    /**
     * Searches with the version-2 endpoint. The parsed list is tagged with an empty path and mount
     * id 0 because the hits can come from anywhere in the mount. Request code 116.
     */
    public AsyncTask searchFilesAsync(final ResultCallback callback, final String keyword, final int mountId) {
        String url = apiBaseUrl + "/2/file/search";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("keyword", keyword);
        params.put("mount_id", String.valueOf(mountId));
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 116, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return FileListData.fromBundleWithPath(bundle, "", 0);
            }
        });
    }

    /**
     * Fetches account info and runs initAll only on a 200 reply. A GKException from any init step
     * is logged and the method returns false. Tables written by earlier steps stay as they are.
     */
    public boolean initAccount() {
        AccountInfoData data = fetchAccountInfo(CustomApplication.getInstance());
        if (data != null && data.getCode() == 200) {
            try {
                initAll();
                return true;
            } catch (GKException e) {
                Logger2.logError(TAG, e.getErrorMessage());
            }
        }

        return false;
    }

    /**
     * Throws GKException both for a null parse and for a non-200 code. The message text is the
     * same one initEnts uses, so callers cannot tell the two apart by message.
     */
    public void initMounts() throws GKException {
        MountListData data = getMounts();
        if (data == null) {
            throw new GKException("intEnt fail");
        }

        if (data.getCode() == 200) {
            MountDataBaseManager.getInstance().initMountsTable(data.getMounts());
        } else {
            throw new GKException("intEnt fail");
        }
    }

    /**
     * Rebuilds the local ent table from getEnts and fails the same way initMounts does.
     */
    public void initEnts() throws GKException {
        EntListData data = getEnts();
        if (data == null) {
            throw new GKException("intEnt fail");
        }

        if (data.getCode() == 200) {
            MountDataBaseManager.getInstance().initEntsTable(data.getEntList());
        } else {
            throw new GKException("intEnt fail");
        }
    }

    /**
     * Saves the logo list to OfflineCache on 200, and throws otherwise.
     */
    public void initLibLogos() throws GKException {
        LibLogoListData data = getLibLogos();
        if (data == null) {
            throw new GKException("initLibLogList fail");
        }

        if (data.getCode() == 200) {
            OfflineCache.saveLogoList(data);
        } else {
            throw new GKException("initLibLogList fail");
        }
    }

    /**
     * Runs in the order mounts, ents, logos, shortcuts. The first failure throws and skips the
     * remaining steps.
     */
    private void initAll() throws GKException {
        initMounts();
        initEnts();
        initLibLogos();
        initShortcuts();
    }

    /**
     * Writes the shortcut labels into the local table on 200, and throws otherwise.
     */
    public void initShortcuts() throws GKException {
        ShortCutsListData data = getShortcuts();
        if (data == null) {
            throw new GKException("initShortCuts fail");
        }

        if (data.getCode() == 200) {
            MountDataBaseManager.getInstance().initShortCutsTable(data.getLabel());
        } else {
            throw new GKException("initShortCuts fail");
        }
    }

    /**
     * Runs lockFile in the background and reports the BaseData, or null, under request code 120.
     */
    public AsyncTask lockFileAsync(final String path, final int mountId, final FileData data, final ResultCallback callback) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return lockFile(path, mountId, data);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(120, o, -1);
                }
            }
        };
        return new RequestBuilder().executeTask(task, callback, 120);
    }


    /**
     * Toggles the lock: a current lock value above 0 sends "unlock", and 0 or a negative value
     * sends "lock". The FileData is attached to the result with setObj so it travels to the
     * callback. A null parse returns null.
     */
    public BaseData lockFile(String path, int mountId, FileData fileData) {
        String url = apiBaseUrl + "/1/file/lock";
        HashMap<String, String> params = new HashMap<>();
        params.put("fullpath", path);
        params.put("mount_id", mountId + "");
        params.put("lock", fileData.getLock() > 0 ? "unlock" : "lock");
        params.put("token", getToken());
        params.put("sign", signParams(params));

        BaseData data = BaseData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).setRequireAuth(true).execute2());
        if (data == null) {
            return null;
        }
        data.setObj(fileData);
        return data;
    }

    /**
     * Checks a file by its hash value in a mount and parses the reply into FolderInfoData with no
     * path or sync object. Request code 123.
     */
    public AsyncTask existFileAsync(String hid, final int mountId, final int sort, final ResultCallback callback) {
        String url = apiBaseUrl + "/2/file/exist";
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", hid);
        params.put("mount_id", mountId + "");
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 123, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return new FolderInfoData(bundle, mountId, null, sort, 0, null);
            }
        });
    }

    /**
     * Reverts the file at path to the version hid. Request code 121.
     */
    public AsyncTask revertFileAsync(final String path, final int mountId, final String hid, final ResultCallback callback) {
        String url = apiBaseUrl + "/2/file/revert";
        HashMap<String, String> params = new HashMap<>();
        params.put("fullpath", path);
        params.put("mount_id", mountId + "");
        params.put("hid", hid);
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 121, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return BaseData.create(bundle);
            }
        });
    }

    /**
     * Packs token, domain and auth into JSON so this flow shares exchangeToken's parsing with the
     * password flow.
     */
    public AsyncTask loginByTokenAsync(String token, String domain, String auth, ResultCallback callback, boolean loginAfter) {

        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("domain", domain);
        map.put("auth", auth);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        return exchangeToken(callback, loginAfter, json);
    }

    /**
     * Packs username, password, domain and auth into JSON for exchangeToken. The password is
     * encoded there, not here.
     */
    public AsyncTask loginByPasswordAsync(String account, String password, String domain, String auth, ResultCallback callback, boolean loginAfter) {

        HashMap<String, String> map = new HashMap<>();
        map.put("username", account);
        map.put("password", password);
        map.put("domain", domain);
        map.put("auth", auth);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        return exchangeToken(callback, loginAfter, json);
    }

    /**
     * Public entry for caller-built JSON. Any key beyond the five known ones is forwarded by
     * exchangeToken.
     */
    public AsyncTask exchangeTokenAsync(String json, ResultCallback callback, boolean loginAfter) {
        return exchangeToken(callback, loginAfter, json);
    }

    /**
     * If the JSON fails to parse, the error is printed and the request still goes out. Fields read
     * before the failure keep their values, and the rest stay empty. optString yields "" for a
     * missing key, so absent fields behave like empty ones in the checks below.
     */
    private AsyncTask exchangeToken(final ResultCallback callback, final boolean loginAfter, String json) {

        String token = "";
        String username = "";
        String password = "";
        String domain = "";
        String auth = "";

        // keys other than the known login fields are forwarded with a "__" prefix
        HashMap<String, String> extra = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            token = jsonObject.optString("token");
            username = jsonObject.optString("username");
            password = jsonObject.optString("password");
            domain = jsonObject.optString("domain");
            auth = jsonObject.optString("auth");
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals("token") || key.equals("username") || key.equals("password") || key.equals("domain") || key.equals("auth")) {
                    continue;
                }

                // opt(key).toString() flattens nested objects and arrays into their JSON text, so
                // each extra value is sent as a single string.
                extra.put(key, jsonObject.opt(key).toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = tokenEndpoint;
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "exchange_token");
        // exchange_token is sent only when a token was given, and username and password only when
        // both are non-empty. domain and auth are always sent, possibly empty.
        if (!TextUtils.isEmpty(token)) {
            params.put("exchange_token", token);
        }
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            params.put("username", username);
            // The password is encoded with EncodeUtil before it is put in the map, so the
            // signature covers the encoded form, not the raw text.
            password = EncodeUtil.encode(password.getBytes());
            params.put("password", password);
        }
        params.put("domain", domain);
        params.put("auth", auth);
        params.put("client_id", YKConfig.clientId);

        Set<Map.Entry<String, String>> set = extra.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // For example, {"token":"x","lang":"en"} sends exchange_token=x and __lang=en. All
            // extras are added before signing, so they are covered by the signature.
            params.put("__" + key, value);
        }

        String sign = signParams(params);
        params.put("sign", sign);

        // Posts to tokenEndpoint without requireAuth. Tokens are stored only when loginAfter is
        // true. Otherwise the OauthData is just handed to callback with request code 4, leaving
        // the current session unchanged.
        return new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).executeAsync(callback, 4, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                OauthData data = OauthData.fromBundle(bundle);
                if (data != null && loginAfter) {
                    accessToken = data.getAccessToken();
                    refreshToken = data.getRefreshToken();
                    loginDateline = data.getDateline();
                    YKConfig.setAuthToken(CustomApplication.getInstance(), accessToken);
                    YKConfig.setRefreshToken(CustomApplication.getInstance(), refreshToken);
                    YKConfig.setLoginDateline(CustomApplication.getInstance(), loginDateline);
                }
                return data;
            }
        });

    }


    /**
     * When no access token is in memory, a refresh is tried first, and an empty string is returned
     * if the token is still null. Otherwise url, n, t and the token are signed together.
     * YKConfig.signedUrlFormat is filled in the order hash of url, token, t, n, signature, so the
     * format's placeholders must match that order.
     */
    public String buildSignedUrl(String url, int n, long t) {
        if (accessToken == null) {
            refreshToken();
        }
        if (accessToken != null) {
            HashMap<String, String> signParams = new HashMap<>();
            signParams.put("url", url);
            signParams.put("n", n + "");
            signParams.put("t", t + "");
            signParams.put("token", accessToken);

            String format = String.format(YKConfig.signedUrlFormat, Hasher.hash(url), accessToken, t + "", n, signParams(signParams));
            return format;
        }

        return "";
    }

    /**
     * Returns null without any request when the file has no dir path. One trailing slash is
     * removed, so "docs/" becomes "docs". The request uses the file's own mount id, and the
     * mountId argument only reaches ShareLinkData. Request code 118.
     */
    public AsyncTask createFileLinkAsync(final ResultCallback callback, final int mountId, final FileData fileData, String deadline, String auth, String password, String scope, String day) {
        String fullPath = fileData.getDirPath();
        if (TextUtils.isEmpty(fullPath)) {
            return null;
        }
        fullPath = fullPath.endsWith("/") ? fullPath.substring(0, fullPath.length() - 1) : fullPath;
        String url = apiBaseUrl + "/1/file/create_file_link";
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", fileData.getMountId() + "");
        params.put("fullpath", fullPath);
        params.put("deadline", deadline);
        params.put("auth", auth);
        params.put("password", password);
        params.put("scope", scope);
        params.put("day", day);
        params.put("token", getToken());
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 118, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                ShareLinkData data = ShareLinkData.fromBundle(bundle, mountId, fileData);
                return data;
            }
        });
    }

    /**
     * Runs getMemberInfo in the background and reports request code 141.
     */
    public AsyncTask getMemberInfoAsync(final int entId, final int memberId, final ResultCallback callback) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return getMemberInfo(entId, memberId);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(141, o, -1);
                }
            }
        };

        return new RequestBuilder().executeTask(task, callback, 141);
    }

    /**
     * Looks up one member of an ent, with the member sent as "_member_id". The reply is parsed as
     * MemberData.
     */
    public MemberData getMemberInfo(int entId, int memberId) {
        String url = apiBaseUrl + "/1/contact/member_info";
        HashMap<String, String> params = new HashMap<>();
        params.put("ent_id", entId + "");
        params.put("_member_id", memberId + "");
        params.put("token", getToken());
        params.put("sign", signParams(params));

        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2();
        return MemberData.create(bundle);
    }

    /**
     * A non-empty uid is sent as the token instead of getToken(). The result path is path +
     * fileName joined as is, so "a/" and "b.txt" give "a/b.txt". On a 200 reply an "add" event is
     * dispatched, using the result's file id as its mount id. Request code 200.
     */
    public AsyncTask createOfflineAsync(final int mountId, final String path, final String fileName, final String url, String uid, final ResultCallback callback) {
        String requestUrl = apiBaseUrl + "/1/file/create_offline";
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", mountId + "");
        params.put("path", path);
        params.put("filename", fileName);
        params.put("url", url);
        params.put("token", TextUtils.isEmpty(uid) ? getToken() : uid);
        params.put("sign", signParams(params));

        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(requestUrl).setRequireAuth(true).executeAsync(callback, 200, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                FileOperationData data = FileOperationData.fromBundle(bundle, mountId, path + fileName);
                if (data != null && data.getCode() == 200) {
                    CompareMount mount = MountDataBaseManager.getInstance().getMount(data.getFileId());
                    if (mount.getEntId() != 0 && mount.getMemberType() != 20) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mount_id", data.getFileId());
                        map.put("hash", data.getHash());
                        map.put("filename", fileName);
                        map.put("filehash", data.getFileHash());
                        map.put("filesize", data.getFileSize());
                        map.put("check_permission", "1");
                        map.put("type", "add");

                        Gson gson = new Gson();
                        String jsonString = gson.toJson(map);
                        NotifyManager.getInstance().dispatchEvent("file", jsonString);
                    }
                }

                return data;
            }
        });

    }

    /**
     * The out ids are joined by SessionFileUtil.join with "," and sent as "_out_ids". The reply
     * maps them to member ids under request code 171.
     */
    public AsyncTask outIdToMemberIdAsync(final int[] outIds, final int entId, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/contact/out_id_to_member_id";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("_out_ids", SessionFileUtil.join(outIds, ","));
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.POST).setUrl(url).setRequireAuth(true).executeAsync(callback, 171, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return MemberAndOutIdListData.fromBundle(bundle);
            }
        });
    }

    /**
     * Uses the in-memory access token when present and falls back to getToken only when it is
     * empty. Reads with GET and blocks the calling thread.
     */
    public MemberAndOutIdListData memberIdToOutId(int[] memberIds, int entId) {

        String url = apiBaseUrl + "/1/contact/member_id_to_out_id";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", TextUtils.isEmpty(accessToken) ? getToken() : accessToken);
        params.put("ent_id", entId + "");
        params.put("_member_ids", SessionFileUtil.join(memberIds, ","));
        params.put("sign", signParams(params));

        return MemberAndOutIdListData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Runs memberIdToOutId in the background and reports request code 172.
     */
    public AsyncTask memberIdToOutIdAsync(final int[] memberIds, final int entId, final ResultCallback callback) {

        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return memberIdToOutId(memberIds, entId);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(172, o, -1);
                }
            }
        };

        return new RequestBuilder().executeTask(task, callback, 172);
    }

    /**
     * Caches the role list in OfflineCache only on a 200 reply, and returns any parsed reply
     * either way.
     */
    public EntRoleListData getRoles(int entId) {
        String url = apiBaseUrl + "/1/account/roles";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("sign", signParams(params));

        EntRoleListData data = EntRoleListData.create(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());

        if (data != null) {
            if (data.getCode() == 200) {
                OfflineCache.saveEntRoleList(data);
            }
        }

        return data;
    }

    /**
     * Queues the upload with NetManager using the application context and returns at once.
     * Progress and results come from NetManager, not from this class.
     */
    public void enqueueUpload(int mountId, String fullPath, Uri uri, long filesize, int sort, String hid, long contentId) {
        NetManager.getInstance().addUploadTask(CustomApplication.getInstance(), uri, mountId, fullPath, filesize, sort, hid, contentId, "");
    }

    /**
     * Starts directly with task.execute, so there is no offline pre-check. The result goes to
     * callback with request code 50.
     */
    public AsyncTask getFileInfoAsync(final String path, final int mountId, final String hid, final ResultCallback callback) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                return getFileInfo(path, mountId, hid);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (callback != null) {
                    callback.onResult(50, o, -1);
                }
            }
        };

        return task.execute("");
    }

    /**
     * Returns the reply's URIs on 200 and a new empty array for any other code, including the
     * empty bundle returned offline.
     */
    public String[] getOpenUrls(int mountId, String fullPath, String hid) {
        String url = apiBaseUrl + "/2/file/open";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("hid", hid);
        params.put("sign", signParams(params));
        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2();
        UriListData data = new UriListData(bundle);
        if (data.getCode() == 200) {
            return data.getUris();
        }
        return new String[]{};
    }

    /**
     * Same result rule as getOpenUrls: URIs on 200, an empty array otherwise.
     */
    public String[] getUrlByFilehash(int mountId, String filehash) {
        String url = apiBaseUrl + "/1/file/get_url_by_filehash";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("filehash", filehash);
        params.put("sign", signParams(params));

        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2();
        UriListData data = new UriListData(bundle);
        if (data.getCode() == 200) {
            return data.getUris();
        }
        return new String[]{};
    }

    /**
     * Adds the net value and open as "1" or "0". The raw UriListData is passed to callback under
     * request code 49, so the callback must check its code itself.
     */
    public AsyncTask getUrlByFilehashAsync(int mountId, String filehash, String net, boolean open, final ResultCallback callback) {
        String url = apiBaseUrl + "/1/file/get_url_by_filehash";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("filehash", filehash);
        params.put("net", net);
        params.put("open", open ? "1" : "0");
        params.put("sign", signParams(params));
        return new RequestBuilder().setParams(params).setMethod(RequestMethod.GET).setUrl(url).setRequireAuth(true).executeAsync(callback, 49, new BundleParser() {
            @Override
            public Object parse(Bundle bundle) {
                return new UriListData(bundle);
            }
        });
    }

    /**
     * String.valueOf turns a null path or hid into the text "null", so both keys are always
     * present and signed.
     */
    public FileData getFileInfo(String path, int mountId, String hid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", String.valueOf(path));
        params.put("hid", String.valueOf(hid));
        params.put("token", getToken());
        params.put("sign", signParams(params));
        String url = apiBaseUrl + "/2/file/info";
        return FileData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Requests the attribute endpoint and parses the reply with FileData.countFromBundle rather
     * than fromBundle.
     */
    public FileData getFileAttribute(int mountId, String fullPath, String hash) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("hash", hash);
        params.put("token", getToken());
        params.put("sign", signParams(params));
        String url = apiBaseUrl + "/2/file/attribute";
        return FileData.countFromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    /**
     * Looks a file up by hash alone, with no fullpath, on the same endpoint getFileInfo uses.
     */
    public FileData getFileInfoByHash(String hash, int mountId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("hash", hash);
        params.put("token", getToken());
        params.put("sign", signParams(params));
        String url = apiBaseUrl + "/2/file/info";
        return FileData.fromBundle(new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.GET).setRequireAuth(true).execute2());
    }

    public FileOperationData createFileOrFolder(final boolean overwrite, final int mountId, String fullPath, String fileHash, long fileSize, long create_dateline, String dialogId) {
        // A trailing slash marks a folder. For example, "docs/" chooses create_folder with no sign
        // keys, while "docs/a.txt" chooses create_file and signs filehash and filesize as listed
        // keys.
        boolean isFolder = fullPath.endsWith("/");

        HashMap<String, String> params = new HashMap<>();
        // mount_id is left out when it is 0. A non-empty dialogId adds dialog_id together with
        // ent_id "301".
        if (mountId != 0) {
            params.put("mount_id", String.valueOf(mountId));
        }

        if (!TextUtils.isEmpty(dialogId)) {
            params.put("dialog_id", dialogId);
            params.put("ent_id", "301");
        }

        params.put("fullpath", fullPath);
        params.put("machine", Build.BRAND);
        params.put("filehash", fileHash);
        params.put("filesize", String.valueOf(fileSize));
        params.put("token", getToken());

        // create_dateline is sent only when non-zero, so the five-argument overload never includes
        // it.
        if (create_dateline != 0) {
            params.put("create_dateline", String.valueOf(create_dateline));
        }

        ArrayList<String> signKeys = new ArrayList<>();
        if (!isFolder) {
            signKeys.add("filehash");
            signKeys.add("filesize");
        }

        String apiType = isFolder ? "/2/file/create_folder" : "/2/file/create_file";
        String signature = signParams(params, signKeys);
        params.put("sign", signature);

        String url = apiBaseUrl + apiType;
        // The same signKeys go to the builder, so a retry after a 401 re-signs with the same key
        // list.
        Bundle bundle = new RequestBuilder().setParams(params).setUrl(url).setMethod(RequestMethod.POST).setRequireAuth(true).setSignKeys(signKeys).execute2();

        FileOperationData data = FileOperationData.fromBundle(bundle, mountId, fullPath);
        // Events require the mount's ent id to be non-zero and its member type not 20. The result
        // must be a folder or have state 1, and the code must be 200. overwrite picks "update"
        // over "add". Folders report filesize 0 and dir 1, while files report the fileSize
        // argument.
        if (data != null) {
            CompareMount mount = MountDataBaseManager.getInstance().getMount(mountId);
            if (mount.getEntId() != 0 && mount.getMemberType() != 20) {
                if (isFolder || data.getState() == 1) {
                    if (data.getCode() == 200) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("mount_id", data.getFileId());
                        map.put("hash", data.getHash());
                        map.put("filename", AppInfo2.getFileName(fullPath));
                        map.put("filename_to", "");
                        map.put("filehash", data.getFileHash());
                        if (isFolder) {
                            map.put("filesize", 0);
                            map.put("dir", 1);
                        } else {
                            map.put("filesize", fileSize);
                        }
                        map.put("check_permission", "1");
                        map.put("type", overwrite ? "update" : "add");
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(map);
                        NotifyManager.getInstance().dispatchEvent("file", jsonString);
                    }
                }
            }
        } else {
            // Logged when the reply could not be parsed into FileOperationData.
            Logger2.logInfo(TAG, "notify is null");
        }
        return data;
    }

    /**
     * Passes 0 and "", so neither create_dateline nor dialog_id is sent.
     */
    public FileOperationData createFileOrFolder(boolean overwrite, int mountId, String fullPath, String fileHash, long fileSize) {
        return createFileOrFolder(overwrite, mountId, fullPath, fileHash, fileSize, 0, "");
    }

    // On 401 the token is refreshed and the request re-signed and resent; a second 401 retries once more
    // if the session is still valid.
    private Bundle requestWithRetry(String url, RequestMethod method, HashMap<String, String> params, HashMap<String, String> extraParams, ArrayList<String> signKeys) {
        Bundle bundle = NetConnection.sendRequest2(url, method, params, extraParams);
        // Bundle.getInt returns 0 for a missing key, so an empty or failed response is not treated
        // as 401 and is returned as it is. The second retry below only re-signs and does not call
        // refreshToken again.
        if (bundle.getInt("code") == 401) {
            refreshToken();
            signAfterRefresh(params, signKeys);
            bundle = NetConnection.sendRequest2(url, method, params, extraParams);
        }

        if (bundle.getInt("code") == 401) {
            if (SessionFileUtil.isTokenValid(GKApplication.getInstance())) {
                signAfterRefresh(params, signKeys);
                bundle = NetConnection.sendRequest2(url, method, params, extraParams);
            } else {
                return bundle;
            }
        }

        return bundle;
    }

    /**
     * Mutable builder: callers set url, method, params and flags, then call one of execute2,
     * executeAsync or executeTask. It keeps the caller's params map by reference, so the retry
     * path re-signs and resends that same map.
     */
    class RequestBuilder {
        RequestMethod method;
        String url;
        HashMap<String, String> params;
        HashMap<String, String> extraParams;
        boolean requireAuth;
        ArrayList<String> signKeys;

        RequestBuilder setMethod(RequestMethod m) {
            this.method = m;
            return this;
        }

        RequestBuilder setParams(HashMap<String, String> p) {
            this.params = p;
            return this;
        }

        RequestBuilder setRequireAuth(boolean auth) {
            this.requireAuth = auth;
            return this;
        }

        RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setSignKeys(ArrayList<String> signKeys) {
            this.signKeys = signKeys;
            return this;
        }

        /**
         * Checks url and method, then returns an empty Bundle when offline instead of throwing, so
         * every parser here must handle a bundle with no keys. Blocks the calling thread for the
         * request and any retries.
         */
        Bundle execute2() {
            checkArgs(url, method);

            if (!SessionFileUtil.isNetworkAvailable()) {
                return new Bundle();
            }

            if (requireAuth) {
                return requestWithRetry(url, method, params, extraParams, signKeys);
            } else {
                return NetConnection.sendRequest2(url, method, params, extraParams);
            }
        }

        /**
         * When a callback is given and the network is down, the callback immediately gets the
         * code, null and 1, and null is returned. Without a callback the task starts regardless.
         * On completion the parser runs in onPostExecute on the main thread, and its result
         * reaches callback with -1. If the parser or callback is null, the response is dropped.
         */
        AsyncTask executeAsync(final ResultCallback callback, final int code, final BundleParser parser) {
            checkArgs(url, method);

            if (callback != null) {
                if (!SessionFileUtil.isNetworkAvailable()) {
                    callback.onResult(code, null, 1);
                    return null;
                }
            }

            AsyncTask<String, Void, Bundle> task = new AsyncTask<String, Void, Bundle>() {

                @Override
                protected Bundle doInBackground(String... strings) {
                    if (requireAuth) {
                        return requestWithRetry(url, method, params, extraParams, signKeys);
                    } else {
                        return NetConnection.sendRequest2(url, method, params, extraParams);
                    }
                }

                @Override
                protected void onPostExecute(Bundle bundle) {
                    super.onPostExecute(bundle);
                    if (parser != null && callback != null) {
                        Object data = parser.parse(bundle);
                        callback.onResult(code, data, -1);
                    }
                }
            };

            return task.execute("");
        }

        /**
         * Throws IllegalArgumentException before any network work. TextUtils.isEmpty also rejects
         * an empty url, not only null.
         */
        private void checkArgs(String url, RequestMethod method) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null");
            }

            if (method == null) {
                throw new IllegalArgumentException("method must not be null");
            }
        }

        /**
         * Applies the same offline pre-check as executeAsync to a task the caller built. The code
         * argument is used only for the immediate offline callback, because the task's own
         * onPostExecute reports its result.
         */
        AsyncTask executeTask(AsyncTask<String, Void, Object> task, ResultCallback callback, int code) {
            if (callback != null) {
                if (!SessionFileUtil.isNetworkAvailable()) {
                    callback.onResult(code, null, 1);
                    return null;
                }
            }

            return task.execute("");
        }
    }

    /**
     * Turns a raw response Bundle into the typed object handed to ResultCallback. Implementations
     * in this class also store tokens or dispatch NotifyManager events, and they do so on the main
     * thread inside onPostExecute.
     */
    interface BundleParser {
        Object parse(Bundle bundle);
    }
}
