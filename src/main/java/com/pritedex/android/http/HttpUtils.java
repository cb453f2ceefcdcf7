package com.pritedex.android.http;

import com.pritedex.android.log.MarketLog;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Blocking HTTP requests to the PBX servers. The access token goes in the Authorization header;
 * form values go UTF-8 url-encoded in the body. A failed connection throws IOException.
 */
public class HttpUtils {
    private static final String TAG = "[PRITEDEX]HttpUtils";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * DELETE that carries a form body, which HttpDelete does not allow.
     */
    private static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        HttpDeleteWithBody(String url) {
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }
    }

    private static HttpResponse execute(HttpRequestBase request, String accessToken) throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        if (accessToken != null && accessToken.length() > 0) {
            request.setHeader("Authorization", "Token " + accessToken);
        }
        request.setHeader("Accept", "application/json");
        MarketLog.i(TAG, request.getMethod() + " " + request.getURI());
        return new DefaultHttpClient(params).execute(request);
    }

    public static HttpResponse executeHttpGetRequest(String url) throws IOException {
        return execute(new HttpGet(url), null);
    }

    public static HttpResponse executeHttpGetRequestWithToken(String url, String accessToken) throws IOException {
        return execute(new HttpGet(url), accessToken);
    }

    public static HttpResponse executeHttpPostRequestWithToken(List<NameValuePair> nvps, String accessToken, String url) throws IOException {
        HttpPost post = new HttpPost(url);
        if (nvps != null) {
            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        }
        return execute(post, accessToken);
    }

    public static HttpResponse executeHttpDeleteWithBodyAndToken(String url, String accessToken, List<NameValuePair> nvps) throws IOException {
        HttpDeleteWithBody delete = new HttpDeleteWithBody(url);
        if (nvps != null) {
            delete.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        }
        return execute(delete, accessToken);
    }
}
