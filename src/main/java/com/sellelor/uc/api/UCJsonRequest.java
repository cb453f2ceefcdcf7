/*
 * Request whose params are a JSONObject, sent as raw JSON text. UCRequest.buildUrl uses that text
 * as the POST body or appends it after "?" for other methods. addCommonParams puts userId and
 * sessionId, removeUserParams strips them before a resend, and paramType 1 selects the
 * application/json Content-Type.
 */
package com.sellelor.uc.api;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据为JSON格式的HTTP请求
 */
public class UCJsonRequest extends UCRequest {

    protected JSONObject params;

    public UCJsonRequest(String url, JSONObject params, String method) {
        this.params = params;
        this.url = url;
        this.method = method;
        this.paramType = 1;
    }

    @Override
    public void removeUserParams() {
        if (params == null) {
            return;
        }
        // Also drops user_id, a key this class never adds itself, so a caller-supplied one is
        // stripped before a resend too.
        params.remove("user_id");
        params.remove("userId");
        params.remove("sessionId");
    }

    @Override
    public String getBodyText() {
        // A null params object gives an empty body, which Content-Length then reports as 0 when
        // posting.
        return params != null ? params.toString() : "";
    }

    @Override
    public void addCommonParams() {
        if (params == null) {
            params = new JSONObject();
        }
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user == null) {
            LogUtil.d("UCJSONRequest", "setCommonParams->invalid current user null");
            return;
        }
        try {
            // put replaces existing keys, so a repeated call overwrites the values instead of
            // duplicating them.
            params.put("userId", user.contacterId);
            params.put("sessionId", user.loginSessionID);
        } catch (JSONException e) {
            LogUtil.i("UCJSONRequest", "setCommonParams->json exception: %s", e.getMessage());
        }
    }

    @Override
    public String toString() {
        String paramStr = null;
        if (params != null) {
            try {
                // 日志中不输出sessionId
                JSONObject logParams = new JSONObject(params.toString());
                logParams.remove("sessionId");
                paramStr = logParams.toString();
            } catch (JSONException e) {
                // If the copy can't be made, params are logged as null.
                paramStr = null;
            }
        }
        return "UCJSONRequest{" + "url=" + url + "\n method=" + method + ", resendTimes = " + resendTimes + "\n params:" + paramStr + '}';
    }
}
