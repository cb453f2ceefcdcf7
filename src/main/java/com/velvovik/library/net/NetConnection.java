package com.velvovik.library.net;

import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP transport of the drive (okhttp). A reply comes back as a Bundle: "code" (the HTTP
 * status) and "response" (the body text). A request that never got a reply gives an empty
 * Bundle, which the callers treat as offline.
 */
public class NetConnection {

    private static OkHttpClient client;

    /** One client (and connection pool) for the whole app. */
    public static synchronized OkHttpClient createHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * GET sends the params in the query, POST as a form. The headers are added as they are.
     */
    public static Bundle sendRequest2(String url, RequestMethod method, HashMap<String, String> params,
                                      HashMap<String, String> headers) {
        Bundle bundle = new Bundle();
        Request.Builder builder = new Request.Builder();
        try {
            if (method == RequestMethod.GET) {
                HttpUrl httpUrl = HttpUrl.parse(url);
                if (httpUrl == null) {
                    return bundle;
                }
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                builder.url(urlBuilder.build()).get();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                builder.url(url).post(form.build());
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getValue() != null) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            Response response = createHttpClient().newCall(builder.build()).execute();
            try {
                bundle.putInt("code", response.code());
                bundle.putString("response", response.body() != null ? response.body().string() : "");
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Bundle();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return new Bundle();
        }
        return bundle;
    }
}
