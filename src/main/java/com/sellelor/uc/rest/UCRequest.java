/*
 * Holds the URL, method name, parameter-type code and resend counter used by the form and JSON
 * requests, whose getHttpRequest turns them into the HTTP request.
 */
package com.sellelor.uc.rest;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 基础的一个REST请求
 */
public abstract class UCRequest {

    protected final static String TAG = "UCRequest";

    protected String url;
    protected String method;
    // 参数类型: 0 form, 1 json
    protected int paramType;
    /**
     * Starts at 0; no method here resets it, and increatResendTimes adds one per call, so the
     * count covers the object's whole life.
     */
    protected int resendTimes;

    /**
     * The form and JSON versions return null when the method name is not one they handle.
     */
    public abstract HttpUriRequest getHttpRequest();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public int getResendTimes() {
        return resendTimes;
    }

    public void increatResendTimes() {
        this.resendTimes++;
    }

    @Override
    public String toString() {
        return "UCRequest [url=" + url + ", method=" + method + ", paramType=" + paramType
                + ", resendTimes=" + resendTimes + "]";
    }
}
