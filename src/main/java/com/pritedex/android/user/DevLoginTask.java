package com.pritedex.android.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.api.APIConstants;
import com.pritedex.android.api.APIResult;
import com.pritedex.android.api.DevLoginAPI;
import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.domain.DomainBean;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.FileUtils;

import java.util.Map;

/**
 * Runs the developer login off the main thread. It first makes sure domain settings exist,
 * fetching them synchronously only when none are cached. It then gets the user's info the same
 * way, validates the id and password, sets up per-user file paths, logs in against the domain's
 * REST API and fetches provisioning. doInBackground stores accessToken and serverUrl, and
 * onPostExecute reads them afterwards to decide on the Cydelix check. The listener receives the
 * result on a separate worker thread.
 */
public class DevLoginTask extends AsyncTask<Void, Void, APIResult> {

    private static final String TAG = "[PRITEDEX]DevLoginTask";

    private Context mContext;
    private String loginAccount;
    private IResponseListener listener;
    private Map<String, String> extraParams;
    private String accessToken;
    private String serverUrl;

    public DevLoginTask(Context context, String loginAccount, Map<String, String> extraParams, IResponseListener listener) {
        this.mContext = context;
        this.loginAccount = loginAccount;
        this.extraParams = extraParams;
        this.listener = listener;
        this.accessToken = null;
        this.serverUrl = null;
    }

    @Override
    protected APIResult doInBackground(Void... voids) {
        MarketLog.w(TAG, "Start login ==============");
        DomainBean domainBean = EasiioApplication.getDomainBean();
        if (domainBean == null) {
            MarketLog.w(TAG, "Start sync domain ==============");
            APIResult result = DevLoginAPI.syncDomains(mContext);
            MarketLog.w(TAG, "Stop sync domain ==============" + "result = " + result.code);
            if (result.code != APIConstants.LoginResult.LOGIN_SUCCESS.code()) {
                return result;
            }
            // The domain is read again from the application rather than from result, so
            // syncDomains must store it there. If it does not, the check below fails with
            // LOGIN_FAILED_GET_DOMAIN.
            domainBean = EasiioApplication.getDomainBean();
        } else {
            // With a cached domain, login goes ahead on the cached copy now, and a background
            // refresh updates it for later use.
            DevLoginAPI.syncDomainAsync(mContext);
        }
        if (domainBean == null) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_DOMAIN);
        }

        // The two keys are taken out of the caller's map before the user-info lookup, so they
        // never reach it. They are kept for the Cydelix check after login. A null map skips this.
        if (extraParams != null) {
            if (extraParams.containsKey("access_token")) {
                accessToken = extraParams.get("access_token");
                extraParams.remove("access_token");
            }
            if (extraParams.containsKey("server_url")) {
                serverUrl = extraParams.get("server_url");
                extraParams.remove("server_url");
            }
        }

        // The lookup uses the map after the two keys were removed, so the cache key and the fetch
        // below both leave them out.
        DevLoginUserInfo userInfo = EasiioApplication.getDevLoginUserInfo(loginAccount, extraParams);
        if (userInfo == null) {
            APIResult result = DevLoginAPI.getDevUserInfo(mContext, loginAccount, extraParams);
            MarketLog.w(TAG, "Stop sync dev user info ==============" + "result = " + result.code);
            if (result.code != APIConstants.LoginResult.LOGIN_SUCCESS.code()) {
                return result;
            }
            userInfo = (DevLoginUserInfo) result.object;
        } else {
            // Same pattern as the domain: cached info is used now and refreshed in the background.
            DevLoginAPI.getDevUserInfoAsync(mContext, loginAccount, extraParams);
        }

        if (userInfo != null) {
            MarketLog.w(TAG, "DevLoginUserInfo pbxUserId = " + userInfo.easiio_id);
        }
        if (userInfo == null || TextUtils.isEmpty(userInfo.easiio_id) || TextUtils.isEmpty(userInfo.password)) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_LOGIN_USER_INFO_FAILED);
        }

        String pbxUserId = userInfo.easiio_id;
        if (TextUtils.isEmpty(pbxUserId)) {
            return new APIResult(APIConstants.LoginResult.LOGIN_FAILED_ERROR_USER_ID);
        }
        FileUtils.initFilePath(pbxUserId);
        EasiioApplication.saveCurrentPBXUserId(pbxUserId);
        // pbxUserId and userInfo.easiio_id are the same string here, passed in both positions.
        APIResult result = DevLoginAPI.login(pbxUserId, userInfo.easiio_id, userInfo.password, domainBean.restapi);
        MarketLog.w(TAG, "End login api result = " + result.code);
        if(result.code == APIConstants.LoginResult.LOGIN_SUCCESS.code()) {
            MarketLog.w(TAG, "Start get provision info api");
            // Provisioning is fetched only after a successful login. Its boolean result is mapped
            // to LOGIN_SUCCESS or LOGIN_FAILED_GET_PROVISION_FAILED, while a failed login's own
            // result is returned unchanged.
            return DevLoginAPI.getProvision(pbxUserId, domainBean.restapi) ?
                    new APIResult(APIConstants.LoginResult.LOGIN_SUCCESS) : new APIResult(APIConstants.LoginResult.LOGIN_FAILED_GET_PROVISION_FAILED);
        }
        return result;
    }

    @Override
    protected void onPostExecute(final APIResult apiResult) {
        // onPostExecute runs on the main thread, but the listener is called from this new thread,
        // so a listener that updates UI has to switch threads itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MarketLog.w(TAG, "End get provision info api");
                MarketLog.w(TAG, "End login ================");
                if (listener != null) {
                    // A null result is reported as LOGIN_FAILED_UNKNOWN, so the listener always
                    // gets a code and message.
                    if (apiResult != null) {
                        MarketLog.w(TAG, "End result.code ================ " + apiResult.code);
                        listener.onResponseResult(apiResult.code == APIConstants.LoginResult.LOGIN_SUCCESS.code(), apiResult.code, apiResult.msg, null);
                    } else {
                        listener.onResponseResult(false, APIConstants.LoginResult.LOGIN_FAILED_UNKNOWN.code(),
                                APIConstants.LoginResult.LOGIN_FAILED_UNKNOWN.msg(), null);
                    }
                }

                // Runs after the listener is notified, and whether or not login succeeded, but
                // only if both values were supplied in extraParams.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(serverUrl)) {
                    DevLoginAPI.checkCydelixUser(mContext, serverUrl, accessToken);
                }
            }
        }).start();
    }
}
