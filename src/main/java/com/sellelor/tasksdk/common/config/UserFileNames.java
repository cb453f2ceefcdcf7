/*
 * Derives per-user file names from a user id; for example, id 42 gives "42_ts.db" and prefix
 * "42_ts".
 */
package com.sellelor.tasksdk.common.config;

public class UserFileNames {
    @SuppressWarnings("unused")
    private static final String TAG = UserFileNames.class.getSimpleName();

    public static final String getDbFileName(long userId) {
        return userId + "_ts.db";
    }

    public static final String getFilePrefix(long userId) {
        return userId + "_ts";
    }
}
