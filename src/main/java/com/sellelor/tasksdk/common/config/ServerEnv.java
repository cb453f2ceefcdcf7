/*
 * Names the server environments, each tied to an int code from 0 to 3.
 */
package com.sellelor.tasksdk.common.config;

/**
 * 服务器环境
 */
public enum ServerEnv {
    ENV_ONLINE(0),
    ENV_TEST(1),
    ENV_BETA(2),
    ENV_DEV(3);
    private int code;

    private ServerEnv(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Unknown codes return null; for example, fromCode(5) is null. The codes are distinct, so the
     * order of the checks does not change the result.
     */
    public static ServerEnv fromCode(int code) {
        if (code == ENV_ONLINE.getCode()) {
            return ENV_ONLINE;
        } else if (code == ENV_DEV.getCode()) {
            return ENV_DEV;
        } else if (code == ENV_TEST.getCode()) {
            return ENV_TEST;
        } else if (code == ENV_BETA.getCode()) {
            return ENV_BETA;
        }
        return null;
    }
}
