/*
 * Describes one HTTP request: its URL, its method, how the body is encoded and any extra headers.
 * Subclasses supply the body and a prepare step. RequestSender relies on isPost and toUrl to
 * decide whether the body goes in the query string or in the request body.
 */
package com.sellelor.tasksdk.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public abstract class BaseRequest {
    protected String url;
    protected String method;
    // 0: form encoded, 1: json
    protected int paramType;
    /**
     * Only reported by toString here; this class does not act on it.
     */
    protected int resendTimes;
    protected Map<String, String> headers;

    public String getUrl() {
        return this.url;
    }

    public String getMethod() {
        return this.method;
    }

    @Override
    public String toString() {
        return "UCRequest [url=" + url + ", method=" + method
                + ", paramType=" + paramType + ", resendTimes="
                + resendTimes + "]";
    }

    public abstract void prepare();

    public abstract String getBody();

    public byte[] getBodyBytes() {
        // getBytes uses the platform default charset, and a null body becomes an empty array, so
        // callers never get null.
        String str = getBody();
        return str != null ? str.getBytes() : new byte[0];
    }

    public boolean isPost() {
        return "POST".equalsIgnoreCase(method);
    }

    public URL toUrl() throws MalformedURLException {
        return isPost() ? new URL(getUrl()) : new URL(getUrl() + "?" + getBody());
    }

    public boolean isFormEncoded() {
        // Values other than 0 or 1 make both isFormEncoded and isJsonType false.
        return paramType == 0;
    }

    public boolean isJsonType() {
        return paramType == 1;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
