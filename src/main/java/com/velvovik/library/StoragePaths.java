/*
 * Resolves the external storage, DCIM and DCIM/Camera path strings once, when the class is
 * initialized, for use as constants.
 */
package com.velvovik.library;

import android.os.Environment;

public class StoragePaths {

    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();  //外部存储路径

    public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(); //相机拍照存放路径

    public static final String PHOTO_PATH = dcimDir + "/Camera";
}
