package com.pritedex.android.utils;

import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;

import java.io.File;

public class FileUtils {

    /**
     * Makes the folder of the user's files under the SDK's log path; nothing without a log path.
     */
    public static File initFilePath(String pbxUserId) {
        String logPath = EasiioApplication.getLogPath();
        if (TextUtils.isEmpty(logPath) || TextUtils.isEmpty(pbxUserId)) {
            return null;
        }
        File dir = new File(logPath, pbxUserId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
