/*
 * Exchanges a JSON token for a session through CloudApi and reports the outcome through one stored
 * AuthCallback. exchangeToken must be called first: it stores the callback and flattens the
 * token's fields into a parameter map. It then sets user info state 0 and starts the async request
 * with this singleton as the result handler. onResult maps a network failure, a success or a
 * server error onto user info states 2 or 1 and a result code. cancelAuth reports code 401144 to
 * the stored callback.
 */
package com.velvovik.yunku.embed.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.util.Logger2;
import com.velvovik.yunku.embed.EmbedResourceIds;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenAuthenticator implements HttpEngine.ResultCallback {

    private static final String TAG = "TokenAuthenticator";

    public interface AuthCallback {
        public void onResult(int resultCode, String message);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    private static class SingletonHolder {
        private static final TokenAuthenticator instance = new TokenAuthenticator();
    }

    /**
     * Only one callback is kept; each exchangeToken call replaces the previous one.
     */
    private AuthCallback callback;

    public static TokenAuthenticator getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onResult(int requestCode, Object result, int errorType) {
        // On a network error the state is set to 2 and a toast is posted, but the callback is not
        // invoked.
        if (errorType == 1) {
            YKConfig.setUserInfo(GKApplication.getInstance(), 2);
            LibraryFragment.sendAuthResult(GKApplication.getInstance(), false);
            DialogUtil.postToastRes(EmbedResourceIds.StringIds.tip_net_is_not_available);
            return;
        }

        // A null result without an error type is only logged; the callback hears nothing.
        if (result != null) {
            OauthData data = (OauthData) result;
            if (data.getCode() == 200) {
                callback.onResult(0, "");
                YKConfig.setUserInfo(GKApplication.getInstance(), 1);
                YKConfig.setErrorMessage(GKApplication.getInstance(), "");
                Logger2.log(TAG, "onAuthenticate http ok ");
            } else {
                YKConfig.setUserInfo(GKApplication.getInstance(), 2);
                // The default 401144 survives only when the error is empty or null; a digit string
                // such as "401142" becomes the code, and a non-numeric one becomes 40003.
                int reasonCode = 401144;
                try {
                    reasonCode = Integer.parseInt(data.getError());
                    if (reasonCode == 401143 || reasonCode == 401142 || reasonCode == 401141) {
                        YKConfig.setErrorMessage(GKApplication.getInstance(), data.getErrorDescription());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(data.getError())) {
                        reasonCode = 40003;
                    }
                }
                LibraryFragment.sendAuthResult(GKApplication.getInstance(), false);
                callback.onResult(reasonCode, data.getErrorDescription());
                Logger2.log(TAG, "onAuthenticate error " + reasonCode + ":" + data.getErrorDescription());
            }
        } else {
            Logger2.log(TAG, "onAuthenticate connect server error ");
        }
    }

    private TokenAuthenticator() {
    }

    public void exchangeToken(String token, AuthCallback callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(token);
            Iterator<String> cursor = json.keys();
            while (cursor.hasNext()) {
                String key = cursor.next();
                // Every value, nested objects included, is sent as its string form.
                params.put(key, json.opt(key).toString());
                // The fixed domain is written after each key, so it overrides any domain field in
                // the token; an empty JSON object yields no domain entry.
                params.put("domain", "examplecorp");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.log(TAG, "exchangeToken jsonError");
            return;
        }

        YKConfig.setUserInfo(GKApplication.getInstance(), 0);
        CloudApi.getInstance().exchangeTokenAsync(new Gson().toJson(params), this, true);
    }

    public void requestAccountInfo(Context context, OnResultListener resultListener) {
        SessionFileUtil.logOutWithCallback(context, resultListener, false);
    }

    public void cancelAuth() {
        if (callback != null) {
            // Cancel reports the same 401144 code that an empty server error produces.
            callback.onResult(401144, "");
        }
    }
}
