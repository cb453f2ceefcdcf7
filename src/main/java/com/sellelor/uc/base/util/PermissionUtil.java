package com.sellelor.uc.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

/**
 * Runtime permissions of the app: checks, requests (with the request codes the screens handle
 * in onRequestPermissionsResult) and the toast shown once when one is refused.
 */
public class PermissionUtil
{
    /** Request codes, also the kinds of {@link #showDeniedToast(int)}. */
    public static final int REQ_LOCATION = 2;
    public static final int REQ_RECORD_AUDIO = 3;
    public static final int REQ_CONTACTS = 4;
    public static final int REQ_PHONE = 5;
    public static final int REQ_CAMERA = 6;
    public static final int REQ_STORAGE = 7;

    /** Set once the refusal toast was shown: it is shown once a run. */
    private static volatile boolean deniedHandled;

    private static boolean granted(String permission)
    {
        Context context = MyApplication.getInstance();
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCalendarPermission()
    {
        return granted(Manifest.permission.READ_CALENDAR) && granted(Manifest.permission.WRITE_CALENDAR);
    }

    /** Storage: from Android 10 the app's own folders need no permission. */
    public static boolean hasStoragePermission()
    {
        return Build.VERSION.SDK_INT >= 29 || granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasContactsPermission()
    {
        return granted(Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasCameraPermission()
    {
        return granted(Manifest.permission.CAMERA);
    }

    public static boolean hasLocationPermission()
    {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasRecordAudioPermission()
    {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCallPhonePermission()
    {
        return granted(Manifest.permission.CALL_PHONE);
    }

    /** Whether the refusal of a permission was already answered (its toast shown) in this run. */
    public static boolean isDeniedHandled()
    {
        return deniedHandled;
    }

    /** Toast telling which permission is missing (kind: a REQ_ code). */
    public static void showDeniedToast(int kind)
    {
        deniedHandled = true;
        int resId;
        switch (kind)
        {
            case REQ_RECORD_AUDIO:
                resId = R.string.chat_media_no_record_permission_msg;
                break;
            case REQ_CONTACTS:
                resId = R.string.uc_contacter_no_permission;
                break;
            case REQ_PHONE:
                resId = R.string.uc_permission_request_phone_failed;
                break;
            case REQ_CAMERA:
                resId = R.string.no_camera_open_permission_operation_tip;
                break;
            case REQ_LOCATION:
                resId = R.string.no_location_window_permission_prompt;
                break;
            default:
                resId = R.string.no_operate_permission;
                break;
        }
        DialogHelper.showToast(MyApplication.getInstance().getString(resId), false);
    }

    public static void requestCameraPermission(Activity activity)
    {
        request(activity, REQ_CAMERA, Manifest.permission.CAMERA);
    }

    public static void requestLocationPermission(Activity activity)
    {
        request(activity, REQ_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestStoragePermission(Activity activity)
    {
        request(activity, REQ_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Asks for the permission of a REQ_ code from the activity on top. */
    public static void requestPermission(int requestCode)
    {
        Context top = MyApplication.getInstance().getTopActivity();
        if (!(top instanceof Activity))
        {
            return;
        }
        switch (requestCode)
        {
            case REQ_LOCATION:
                requestLocationPermission((Activity) top);
                break;
            case REQ_RECORD_AUDIO:
                request((Activity) top, requestCode, Manifest.permission.RECORD_AUDIO);
                break;
            case REQ_CONTACTS:
                request((Activity) top, requestCode, Manifest.permission.READ_CONTACTS);
                break;
            case REQ_PHONE:
                request((Activity) top, requestCode, Manifest.permission.CALL_PHONE);
                break;
            case REQ_CAMERA:
                requestCameraPermission((Activity) top);
                break;
            default:
                requestStoragePermission((Activity) top);
                break;
        }
    }

    private static void request(Activity activity, int requestCode, String... permissions)
    {
        if (activity != null)
        {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** Tells the user the camera can't be opened (another app holds it, or it is refused). */
    public static void showCameraUnavailableDialog(Activity activity)
    {
        DialogHelper.showAlertMessage(activity.getString(R.string.chat_media_no_camera_permission_title),
                activity.getString(R.string.common_camera_open_permission_error), activity);
    }

    public static void showRecordAudioUnavailableDialog(Activity activity)
    {
        DialogHelper.showAlertMessage(activity.getString(R.string.chat_media_no_record_permission_title),
                activity.getString(R.string.chat_media_no_record_permission_msg), activity);
    }
}
