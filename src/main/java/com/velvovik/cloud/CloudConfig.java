package com.velvovik.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Where the drive's servers are and who the app is to them. Each value is a setting: the
 * "cloud_config" preferences first, then a system property of the same name (for a run or a
 * test that points the app at another machine), then the default. The debug_mode setting
 * chooses the test server.
 */
public class CloudConfig {

    public static final String PREFS = "cloud_config";

    public static final String KEY_API_HOST = "cloud.api.host";
    public static final String KEY_API_HOST_TEST = "cloud.api.host.test";
    public static final String KEY_API_PATH = "cloud.api.path";
    public static final String KEY_WEB_HOST = "cloud.web.host";
    public static final String KEY_CLIENT_ID = "cloud.client.id";
    public static final String KEY_CLIENT_SECRET = "cloud.client.secret";
    public static final String KEY_PASSWORD_KEY = "cloud.password.key";

    static final String DEFAULT_API_HOST = "yk-api.example";
    static final String DEFAULT_API_HOST_TEST = "yk-api-test.example";
    static final String DEFAULT_WEB_HOST = "yk-www.example";
    static final String DEFAULT_CLIENT_ID = "yk_android_embed";

    /** The setting's value: preferences, then system property, then the default. */
    public static String get(Context context, String key, String defaultValue) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String value = preferences.getString(key, null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        String property = System.getProperty(key);
        if (!TextUtils.isEmpty(property)) {
            return property;
        }
        return defaultValue;
    }

    public static void set(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** "https://" or "http://", after the https setting. */
    public static String getScheme(Context context) {
        return YKConfig.isHttps(context) ? "https://" : "http://";
    }

    /**
     * host[:port] of the API server; the test server's in debug mode. A value that already holds
     * a scheme keeps it.
     */
    public static String getApiHost(Context context) {
        if (YKConfig.isDebugMode(context)) {
            return get(context, KEY_API_HOST_TEST, DEFAULT_API_HOST_TEST);
        }
        return get(context, KEY_API_HOST, DEFAULT_API_HOST);
    }

    /** The API's base url: scheme, host and path prefix (no trailing slash). */
    public static String getApiBaseUrl(Context context) {
        String host = getApiHost(context);
        String path = get(context, KEY_API_PATH, "");
        return withScheme(context, host) + path;
    }

    /** The web pages' base url (terms of service). */
    public static String getWebBaseUrl(Context context) {
        return withScheme(context, get(context, KEY_WEB_HOST, DEFAULT_WEB_HOST));
    }

    public static String getClientId(Context context) {
        return get(context, KEY_CLIENT_ID, DEFAULT_CLIENT_ID);
    }

    /** The API signing key; none by default (the server then checks no signature). */
    public static String getClientSecret(Context context) {
        return get(context, KEY_CLIENT_SECRET, "");
    }

    public static String getPasswordKey(Context context) {
        return get(context, KEY_PASSWORD_KEY, "");
    }

    static String withScheme(Context context, String host) {
        if (host.startsWith("http://") || host.startsWith("https://")) {
            return host;
        }
        return getScheme(context) + host;
    }

    /** The host name of a url or host[:port] value. */
    static String hostName(String value) {
        String host = value;
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        int end = host.length();
        for (char c : new char[]{'/', ':'}) {
            int index = host.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        return host.substring(0, end);
    }
}
