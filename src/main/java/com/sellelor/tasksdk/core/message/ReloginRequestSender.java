/*
 * Sends a request and, when the reply code is 14444, renews the session through the user service.
 * It then resends the request once with fresh headers; other replies pass through unchanged.
 */
package com.sellelor.tasksdk.core.message;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.sync.UserService;
import com.sellelor.tasksdk.network.BaseRequest;
import com.sellelor.tasksdk.util.RequestHeaders;

import org.json.JSONObject;

public class ReloginRequestSender {

    private static final String TAG = "ReloginRequestSender";

    private ReloginRequestSender() {
    }

    private static class ReloginRequestSenderHolder {
        private static final ReloginRequestSender INSTANCE = new ReloginRequestSender();
    }

    public static ReloginRequestSender getInstance() {
        return ReloginRequestSenderHolder.INSTANCE;
    }

    public JSONObject send(BaseRequest request) {
        JSONObject jsonResponse = com.sellelor.tasksdk.network.RequestSender.getInstance().sendRequest(request);
        // optInt gives 0 when code is missing, so such replies pass through without a relogin.
        int ret = jsonResponse.optInt("code");
        if (ret == 14444) {
            jsonResponse = relogin(request, jsonResponse);
        }
        return jsonResponse;
    }

    //重新登录成功后重发请求
    private JSONObject relogin(BaseRequest request, JSONObject jsonResponse) {
        String methodUrl = request.getUrl();
        //登出或授权接口不做重登录操作
        if (methodUrl.contains("/user/logout") || methodUrl.contains("/user/authorize")) {
            return jsonResponse;
        }
        UserService userService = (UserService) TaskSdkManager.getInstance().getUserDao();
        boolean isOk = userService.checkSession();  //重登录操作
        if (isOk) {
            AppLog.info(TAG, "relogin success , resend request: %s", request.getUrl());
            // Headers are rebuilt after checkSession, so the resend uses what RequestHeaders
            // returns now rather than the headers built before. The resend goes straight to
            // RequestSender, not through send, so a second 14444 is returned rather than retried.
            request.setHeaders(RequestHeaders.getRequestHeaders());
            jsonResponse = com.sellelor.tasksdk.network.RequestSender.getInstance().sendRequest(request);
        } else {
            AppLog.warn(TAG, "relogin failed, return before response");
        }
        return jsonResponse;
    }
}
