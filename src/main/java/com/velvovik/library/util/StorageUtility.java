package com.velvovik.library.util;

import android.os.Environment;

import com.velvovik.library.CustomApplication;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The storages a user can pick files from: the internal (primary) one and, when mounted, the
 * removable ones the app can see.
 */
public class StorageUtility {

    public enum StorageType {
        INTERNAL("Internal storage"),
        EXTERNAL("SD card");

        private final String label;

        StorageType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public static Map<StorageType, File> getStoragePaths() {
        Map<StorageType, File> paths = new LinkedHashMap<StorageType, File>();
        File primary = Environment.getExternalStorageDirectory();
        paths.put(StorageType.INTERNAL, primary);
        CustomApplication app = CustomApplication.getInstance();
        if (app != null) {
            File[] dirs = app.getExternalFilesDirs(null);
            for (File dir : dirs) {
                if (dir == null || dir.getAbsolutePath().startsWith(primary.getAbsolutePath())) {
                    continue;
                }
                // .../Android/data/<package>/files: the storage root is four levels up
                File root = dir;
                for (int n = 0; n < 4 && root.getParentFile() != null; n++) {
                    root = root.getParentFile();
                }
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    paths.put(StorageType.EXTERNAL, root);
                    break;
                }
            }
        }
        return paths;
    }
}
