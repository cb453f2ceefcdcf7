/*
 * Wraps a URL, an HTTP method name and a list of name-value pairs, and builds the matching
 * HttpUriRequest through the shared HttpManager instance when getHttpRequest is called.
 */
package com.sellelor.uc.rest;

import com.sellelor.uc.base.log.LogUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * UC客户端构造的form格式的REST请求
 */
public class UCFormRequest extends UCRequest {
    protected final static String TAG = "UCFormRequest";
    protected List<NameValuePair> params;

    public UCFormRequest(String url, List<NameValuePair> params, String method) {
        this.params = params;
        this.url = url;
        this.method = method;
        // Form code 0, as listed on UCRequest.paramType.
        this.paramType = 0;
    }

    @Override
    public HttpUriRequest getHttpRequest() {
        HttpUriRequest httpRequest = null;
        // Method names match case-insensitively; any name other than POST or GET, including null,
        // logs a warning and yields null, so callers must check the result.
        if (HttpPost.METHOD_NAME.equalsIgnoreCase(method)) {
            httpRequest = HttpManager.getInstance().getHttpPost(url, params);
        } else if (HttpGet.METHOD_NAME.equalsIgnoreCase(method)) {
            httpRequest = HttpManager.getInstance().getHttpGet(url, params);
        } else {
            LogUtil.w(TAG, "getHttpRequest->Unsupported method name: %s \n url=%s", method, url);
        }
        return httpRequest;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
}
