package com.sellelor.base.local;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Runtime permission checks used before the camera and the microphone are opened
 * (NetworkStatus.hasCameraPermission / hasRecordAudioPermission, ChatRecordPanel). Despite the class
 * name, these check whether the app holds the CAMERA and RECORD_AUDIO permissions; their callers
 * request the permission when a check fails.
 */
public class NetworkChecker {

    /** CAMERA granted */
    public static boolean hasCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    /** RECORD_AUDIO granted */
    public static boolean hasRecordAudioPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /** RECORD_AUDIO granted (checked before recording voice) */
    public static boolean canRecordVoice(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean isGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
