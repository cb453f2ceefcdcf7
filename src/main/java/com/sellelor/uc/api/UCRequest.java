/*
 * Base request holding the URL, HTTP method, resend counter and param type. UCConnection uses
 * these to build the URL, write the body and limit retries. Subclasses supply the body text and
 * add or strip the user params.
 */
package com.sellelor.uc.api;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class UCRequest {

    protected String url;
    protected String method;
    /**
     * Starts at 0 and only grows, once per resend.
     */
    protected int resendTimes;
    /**
     * 0 means form and 1 means JSON, as set by the two subclasses.
     */
    protected int paramType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url1) {
        url = url1;
    }

    public String getMethod() {
        return method;
    }

    public int getResendTimes() {
        return resendTimes;
    }

    public void incrementResendTimes() {
        resendTimes += 1;
    }

    @Override
    public String toString() {
        return "UCRequest [url=" + url +
                ", method=" + method +
                ", paramType=" + paramType +
                ", resendTimes=" + resendTimes + "]";
    }

    public abstract void removeUserParams();

    public abstract String getBodyText();

    public byte[] getBodyBytes() {
        String postText = getBodyText();
        // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
        // UCConnection's Content-Length is the length of this array.
        return postText != null ? postText.getBytes() : new byte[0];
    }

    public boolean isPost() {
        // Case-insensitive, so "post" counts too. Every other method is treated as non-POST, with
        // params sent in the query.
        return "POST".equalsIgnoreCase(method);
    }

    public boolean canRetry() {
        // Allows resends while the counter is 0, 1 or 2, so at most three resends follow the first
        // attempt.
        return resendTimes < 3;
    }

    /**
     * For non-POST the body text becomes the query, e.g. ".../list" with body "page=1" gives
     * ".../list?page=1". The "?" is added even when the body text is empty.
     */
    public URL buildUrl() throws MalformedURLException {
        if (isPost()) {
            return new URL(getUrl());
        } else {
            return new URL(getUrl() + "?" + getBodyText());
        }
    }

    public abstract void addCommonParams();

    public boolean isFormType() {
        return paramType == 0;
    }

    public boolean isJsonType() {
        return paramType == 1;
    }
}
