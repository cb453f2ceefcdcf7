package com.sellelor.library.im.media;

import android.os.Environment;

import java.util.Locale;

/**
 * @Description: 路径hash定义
 */
public class MediaDirs {
    /**
     * 相机路径hash
     */
    public static final int CAMERA_DIR_HASH =
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").toLowerCase(Locale.getDefault()).hashCode();

    /**
     * DCIM/100MEDIA 路径hash
     */
    public static final int MEDIA_100_DIR_HASH =
            (Environment.getExternalStorageDirectory().toString() + "/DCIM/100MEDIA").toLowerCase(Locale.getDefault()).hashCode();

    /**
     * 下载路径hash
     */
    public static final int DOWNLOAD_DIR_HASH =
            (Environment.getExternalStorageDirectory().toString() + "/download").toLowerCase(Locale.getDefault()).hashCode();
}
