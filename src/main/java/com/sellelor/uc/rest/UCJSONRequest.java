/*
 * Carries a JSON object body with a URL and method name, and builds the HTTP request through the
 * shared HttpManager instance when getHttpRequest is called.
 */
package com.sellelor.uc.rest;

import com.sellelor.uc.base.log.LogUtil;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

/**
 * 客户端构造的json格式的REST请求
 */
public class UCJSONRequest extends UCRequest {

    private final static String TAG = "UCJSONRequest";

    protected JSONObject params;

    public UCJSONRequest(String url, JSONObject params, String method) {
        this.params = params;
        this.url = url;
        this.method = method;
        // JSON code 1, as listed on UCRequest.paramType.
        this.paramType = 1;
    }

    @Override
    public HttpUriRequest getHttpRequest() {
        HttpUriRequest httpRequest = null;
        // POST, in any letter case, is the one method that builds a request; GET and every other
        // name log a warning and return null.
        if (HttpPost.METHOD_NAME.equalsIgnoreCase(method)) {
            httpRequest = HttpManager.getInstance().getHttpPost(url, params);
        } else {
            LogUtil.w(TAG, "getHttpRequest->Unsupported method: %s \n url=%s", method, url);
        }
        return httpRequest;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }
}
