package com.pritedex.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.config.Build;
import com.pritedex.android.domain.DomainBean;
import com.pritedex.android.http.HttpUtils;
import com.pritedex.android.http.PBXUrls;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.threadmng.ThreadManager;
import com.pritedex.android.user.DevLoginUserInfo;
import com.pritedex.android.user.UserInfoUtils;
import com.pritedex.android.utils.DeviceUtils;
import com.pritedex.android.utils.NetworkUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Developer login against the provisioning server and the PBX REST API:
 * <ul>
 * <li>GET  {provisioning}domains/?developer_key=&amp;token= gives the domain (a DomainBean);</li>
 * <li>POST {restapi}dev/user/ (developer_key, token, user_account and the extra params) gives the
 * PBX user (a DevLoginUserInfo);</li>
 * <li>POST {restapi}login/ (username, password) gives {"access_token"};</li>
 * <li>GET  {restapi}provision/ (token) gives the SIP account, optionally with "sip_settings".</li>
 * </ul>
 * The developer key and token are checked before any request: an empty key fails with -2, an
 * empty token with -6. A server answer 500 means an invalid key (-3), 501 an empty key or token
 * (-2), 403 a key without permission to create users (-14). An error body is
 * {"errno": n, "errmsg": "..."}; its errno wins over the HTTP status.
 */
public class DevLoginAPI {
    private static final String TAG = "[PRITEDEX]DevLoginAPI";

    /**
     * Checks the developer key and token; null when both are set.
     */
    private static APIResult checkDeveloperKey() {
        if (TextUtils.isEmpty(EasiioApplication.getEasiioDeveloperKey())) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_NULL);
        }
        if (TextUtils.isEmpty(EasiioApplication.getEasiioToken())) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_TOKEN_NULL);
        }
        return null;
    }

    /**
     * Error code of a failed answer: the body's errno, else the HTTP status.
     */
    private static int errorCode(int statusCode, String entity) {
        if (!TextUtils.isEmpty(entity)) {
            try {
                JSONObject json = new JSONObject(entity);
                if (json.has("errno")) {
                    return json.getInt("errno");
                }
            } catch (Exception e) {
            }
        }
        return statusCode;
    }

    /**
     * Maps a server error code to the login result of a developer-key request.
     */
    private static APIResult developerKeyError(int code, APIConstants.LoginResult other) {
        if (code == APIConstants.RESPONSE_CODE_FAILED_DEVELOPER_KEY_ERROR) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_ERROR);
        }
        if (code == APIConstants.RESPONSE_CODE_FAILED_DEVELOPER_KEY_OR_TOKEN_EMPTY) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_NULL);
        }
        if (code == 403) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_ERROR_DEVELOPER_KEY_NO_PERMISSION);
        }
        return new APIResult(other);
    }

    private static APIResult ioError(IOException e) {
        MarketLog.e(TAG, "request failed: " + e.toString());
        if (e instanceof SocketTimeoutException) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_REQUEST_TIMEOUT);
        }
        return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_NETWORK_ERROR);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fetches the domain of the developer key and stores it (EasiioApplication.saveDomain).
     */
    public static APIResult syncDomains(Context context) {
        APIResult keyCheck = checkDeveloperKey();
        if (keyCheck != null) {
            return keyCheck;
        }
        if (!NetworkUtils.isEasiioAvailable(context)) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_NETWORK_ERROR);
        }
        String url = PBXUrls.getProvisioningUrl() + "domains/?developer_key=" + encode(EasiioApplication.getEasiioDeveloperKey())
                + "&token=" + encode(EasiioApplication.getEasiioToken());
        try {
            HttpResponse response = HttpUtils.executeHttpGetRequest(url);
            String entity = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            MarketLog.i(TAG, "syncDomains statusLine: " + response.getStatusLine());
            if (statusCode != 200) {
                return developerKeyError(errorCode(statusCode, entity), APIConstants.LoginResult.LOGIN_FAILED_GET_DOMAIN);
            }
            DomainBean domain = EasiioApplication.getGson().fromJson(entity, DomainBean.class);
            if (domain == null || TextUtils.isEmpty(domain.restapi)) {
                return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_DOMAIN);
            }
            EasiioApplication.saveDomain(entity);
            return new APIResult(APIConstants.LoginResult.LOGIN_SUCCESS, domain);
        } catch (IOException e) {
            return ioError(e);
        } catch (Exception e) {
            MarketLog.e(TAG, "syncDomains failed: " + e.toString());
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_DOMAIN);
        }
    }

    public static void syncDomainAsync(final Context context) {
        ThreadManager.getNewInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                APIResult result = syncDomains(context);
                MarketLog.i(TAG, "syncDomainAsync result = " + result.code);
            }
        });
    }

    /**
     * Gets (or has the server create) the PBX user of the developer's account and stores it
     * (EasiioApplication.saveDevLoginUserInfo). The object of the result is the DevLoginUserInfo.
     */
    public static APIResult getDevUserInfo(Context context, String userAccount, Map<String, String> extraParams) {
        APIResult keyCheck = checkDeveloperKey();
        if (keyCheck != null) {
            return keyCheck;
        }
        if (TextUtils.isEmpty(userAccount)) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_USER_ID_OR_PASSWORD_NULL);
        }
        if (!NetworkUtils.isEasiioAvailable(context)) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_NETWORK_ERROR);
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("developer_key", EasiioApplication.getEasiioDeveloperKey()));
        nvps.add(new BasicNameValuePair("token", EasiioApplication.getEasiioToken()));
        nvps.add(new BasicNameValuePair("user_account", userAccount));
        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        String url = PBXUrls.getPBXRestAPIUrl() + "dev/user/";
        try {
            HttpResponse response = HttpUtils.executeHttpPostRequestWithToken(nvps, null, url);
            String entity = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            MarketLog.i(TAG, "getDevUserInfo statusLine: " + response.getStatusLine());
            if (statusCode != 200) {
                return developerKeyError(errorCode(statusCode, entity), APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_USER_INFO_FAILED);
            }
            DevLoginUserInfo userInfo = EasiioApplication.getGson().fromJson(entity, DevLoginUserInfo.class);
            if (userInfo == null || TextUtils.isEmpty(userInfo.easiio_id)) {
                return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_USER_INFO_FAILED);
            }
            EasiioApplication.saveDevLoginUserInfo(userAccount, extraParams, entity);
            return new APIResult(APIConstants.LoginResult.LOGIN_SUCCESS, userInfo);
        } catch (IOException e) {
            return ioError(e);
        } catch (Exception e) {
            MarketLog.e(TAG, "getDevUserInfo failed: " + e.toString());
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_USER_INFO_FAILED);
        }
    }

    public static void getDevUserInfoAsync(final Context context, final String userAccount, final Map<String, String> extraParams) {
        ThreadManager.getNewInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                APIResult result = getDevUserInfo(context, userAccount, extraParams);
                MarketLog.i(TAG, "getDevUserInfoAsync result = " + result.code);
            }
        });
    }

    /**
     * Logs the PBX user in and stores its access token (EasiioApplication.saveAccessToken).
     */
    public static APIResult login(String pbxUserId, String userName, String password, String restApi) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_USER_ID_OR_PASSWORD_NULL);
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("username", userName));
        nvps.add(new BasicNameValuePair("password", password));
        nvps.add(new BasicNameValuePair("device_id", DeviceUtils.getDeviceId()));
        nvps.add(new BasicNameValuePair("ua", Build.EASIIO_UA_VERSION));
        String url = withSlash(restApi) + "login/";
        try {
            HttpResponse response = HttpUtils.executeHttpPostRequestWithToken(nvps, null, url);
            String entity = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            MarketLog.i(TAG, "login statusLine: " + response.getStatusLine());
            if (statusCode != 200) {
                if (statusCode >= 500) {
                    return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_SERVER_ERROR);
                }
                return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_INFO);
            }
            if (!UserInfoUtils.parseLoginInfoAndSaveAccessToken(pbxUserId, entity)) {
                return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_INFO);
            }
            return new APIResult(APIConstants.LoginResult.LOGIN_SUCCESS);
        } catch (IOException e) {
            return ioError(e);
        } catch (Exception e) {
            MarketLog.e(TAG, "login failed: " + e.toString());
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_INFO);
        }
    }

    /**
     * Fetches the SIP account of the logged-in user and stores it (saveSipInfo, and saveSipSettings
     * when the answer has "sip_settings"). False when it can't be had or can't be read.
     */
    public static boolean getProvision(String pbxUserId, String restApi) {
        String url = withSlash(restApi) + "provision/";
        try {
            HttpResponse response = HttpUtils.executeHttpGetRequestWithToken(url, EasiioApplication.getAccessToken());
            String entity = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
            MarketLog.i(TAG, "getProvision statusLine: " + response.getStatusLine());
            if (response.getStatusLine().getStatusCode() != 200 || UserInfoUtils.getProvisionInfo(entity) == null) {
                return false;
            }
            EasiioApplication.saveSipInfo(pbxUserId, entity);
            JSONObject settings = new JSONObject(entity).optJSONObject("sip_settings");
            if (settings != null) {
                EasiioApplication.saveSipSettings(pbxUserId, settings.toString());
            }
            return true;
        } catch (Exception e) {
            MarketLog.e(TAG, "getProvision failed: " + e.toString());
            return false;
        }
    }

    /**
     * Tells the PBX which UC server and UC session the logged-in user belongs to. The answer is
     * only logged.
     */
    public static void checkCydelixUser(Context context, String serverUrl, String accessToken) {
        if (!NetworkUtils.isEasiioAvailable(context)) {
            return;
        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("server_url", serverUrl));
        nvps.add(new BasicNameValuePair("access_token", accessToken));
        nvps.add(new BasicNameValuePair("easiio_id", EasiioApplication.getCurrentPBXUserId()));
        String url = PBXUrls.getPBXRestAPIUrl() + "user/check/";
        try {
            HttpResponse response = HttpUtils.executeHttpPostRequestWithToken(nvps, EasiioApplication.getAccessToken(), url);
            MarketLog.i(TAG, "checkCydelixUser statusLine: " + response.getStatusLine());
            if (response.getEntity() != null) {
                EntityUtils.consume(response.getEntity());
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "checkCydelixUser failed: " + e.toString());
        }
    }

    /**
     * Reports a failed login (issue type 1) or call (type 2) with the given code; fire and forget.
     */
    public static void uploadIssueAsync(Context context, int issueType, int code) {
        uploadIssue(context, issueType, "code=" + code, -1);
    }

    /**
     * Reports an issue described by the user, with the audio mode in use.
     */
    public static void uploadIssueAsync(Context context, String issue, int audioMode) {
        uploadIssue(context, DevLoginParams.ISSUE_TYPE_DEFAULT, issue, audioMode);
    }

    private static void uploadIssue(final Context context, final int issueType, final String issue, final int audioMode) {
        final String accessToken = EasiioApplication.getAccessToken();
        final String url = PBXUrls.getPBXRestAPIUrl();
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(url)) {
            MarketLog.w(TAG, "uploadIssue skipped, not logged in. type = " + issueType + ", " + issue);
            return;
        }
        ThreadManager.getNewInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isEasiioAvailable(context)) {
                    return;
                }
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("type", String.valueOf(issueType)));
                nvps.add(new BasicNameValuePair("issue", issue));
                nvps.add(new BasicNameValuePair("audio_mode", String.valueOf(audioMode)));
                nvps.add(new BasicNameValuePair("os_version", DeviceUtils.getAndroidReleaseVersion()));
                nvps.add(new BasicNameValuePair("ua", Build.EASIIO_UA_VERSION));
                try {
                    HttpResponse response = HttpUtils.executeHttpPostRequestWithToken(nvps, accessToken, url + "issue/");
                    MarketLog.i(TAG, "uploadIssue statusLine: " + response.getStatusLine());
                    if (response.getEntity() != null) {
                        EntityUtils.consume(response.getEntity());
                    }
                } catch (Exception e) {
                    MarketLog.e(TAG, "uploadIssue failed: " + e.toString());
                }
            }
        });
    }

    /**
     * The object of a successful answer is the user's JSON text.
     */
    public static void getUserInfoAsync(final Context context, final IResponseListener listener) {
        request(context, "GET", "user/", null, listener);
    }

    public static void selectGroupAsync(final Context context, final Map<String, String> client, final IResponseListener listener) {
        request(context, "POST", "group/select/", client, listener);
    }

    public static void updateUserInfoBySelfAsync(final Context context, final Map<String, String> client, final IResponseListener listener) {
        request(context, "POST", "user/", client, listener);
    }

    /**
     * Runs a request to the PBX REST API with the user's token in the background. The listener gets
     * (true, STATUS_CODE_SUCCESS, null, body) on HTTP 200, else (false, errno or status, errmsg, null).
     */
    private static void request(final Context context, final String method, final String path, final Map<String, String> params, final IResponseListener listener) {
        ThreadManager.getNewInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isEasiioAvailable(context)) {
                    if (listener != null) {
                        listener.onResponseResult(false, APIConstants.STATUS_CODE_NETWORK_UNAVALIABLE, null, null);
                    }
                    return;
                }
                String accessToken = EasiioApplication.getAccessToken();
                if (TextUtils.isEmpty(accessToken)) {
                    if (listener != null) {
                        listener.onResponseResult(false, APIConstants.STATUS_CODE_ACCESSTOKEN_NULL, null, null);
                    }
                    return;
                }
                String url = PBXUrls.getPBXRestAPIUrl() + path;
                try {
                    HttpResponse response;
                    if ("GET".equals(method)) {
                        response = HttpUtils.executeHttpGetRequestWithToken(url, accessToken);
                    } else {
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        if (params != null) {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                            }
                        }
                        response = HttpUtils.executeHttpPostRequestWithToken(nvps, accessToken, url);
                    }
                    String entity = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
                    int statusCode = response.getStatusLine().getStatusCode();
                    MarketLog.i(TAG, method + " " + path + " statusLine: " + response.getStatusLine());
                    if (listener == null) {
                        return;
                    }
                    if (statusCode == 200) {
                        listener.onResponseResult(true, APIConstants.STATUS_CODE_SUCCESS, null, entity);
                    } else {
                        String errmsg = null;
                        try {
                            errmsg = new JSONObject(entity).optString("errmsg", null);
                        } catch (Exception e) {
                        }
                        listener.onResponseResult(false, errorCode(statusCode, entity), errmsg, null);
                    }
                } catch (Exception e) {
                    MarketLog.e(TAG, method + " " + path + " failed: " + e.toString());
                    if (listener != null) {
                        listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
                    }
                }
            }
        });
    }

    private static String withSlash(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
