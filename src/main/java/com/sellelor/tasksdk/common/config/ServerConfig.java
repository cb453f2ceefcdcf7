package com.sellelor.tasksdk.common.config;

import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.User;

public class ServerConfig {
    private static final String TAG = ServerConfig.class.getSimpleName();

    /**
     * Stays on dev until setEnv is called.
     */
    private static ServerEnv env = ServerEnv.ENV_DEV;
    private static String customUrl = null;

    /**
     * A custom URL always wins over env. Beta shares the online server, as it shares the online
     * file server below. An env not listed below yields null.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(customUrl)) {
            return customUrl;
        }

        if (ServerEnv.ENV_DEV.equals(env)) {
            return "https://dev.tasks.example/taskserver";
        }

        if (ServerEnv.ENV_TEST.equals(env)) {
            return "https://test.tasks.example/taskserver";
        }

        if (ServerEnv.ENV_ONLINE.equals(env) || ServerEnv.ENV_BETA.equals(env)) {
            return "https://tasks.example/taskserver";
        }

        AppLog.error(TAG, "unknown env: %s", env);
        return null;
    }

    /**
     * set up the service environment
     * @param env service environment: develop or test, etc.
     * @param customUrl the task server url, ignored if empty
     */
    public static void setEnv(ServerEnv env, String customUrl) {
        ServerConfig.env = env;
        if (!TextUtils.isEmpty(customUrl)) {
            ServerConfig.customUrl = customUrl;
        }
    }

    public static boolean isTestEnv() {
        return ServerEnv.ENV_TEST.equals(env);
    }

    public static boolean isDevEnv() {
        return ServerEnv.ENV_DEV.equals(env);
    }

    /**
     * The method is appended directly, so it must carry its own leading separator.
     */
    public static String getUrl(String method) {
        return getBaseUrl() + method;
    }

    /**
     * A file server URL from the logged-in user wins. Otherwise dev and test share one host.
     */
    public static String getFileServerUrl() {
        // use config url in login priority
        User currentUser = UserSession.getInstance().getUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.fserverUrl)) {
            return currentUser.fserverUrl;
        }

        if (isDevEnv() || isTestEnv()) {
            return "http://test-files.example:80/ucfserver";
        }

        return "http://files.example:80/ucfserver";
    }
}
