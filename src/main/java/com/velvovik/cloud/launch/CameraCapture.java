/*
 * Starts a camera capture whose output goes to a new MediaStore image row, and keeps that row's
 * Uri so the caller can read it back with getImageUri once the result for request code 1009
 * arrives.
 */
package com.velvovik.cloud.launch;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.library.StoragePaths;
import com.velvovik.library.util.AppInfo2;

public class CameraCapture {
    private Uri imageUri;

    public Uri getImageUri() {
        return imageUri;
    }

    public void openCamera(Activity activity) {

        // Returns without doing anything when checkPermissions reports false for the camera
        // permission.
        if (!AppInfo2.checkPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1220))
            return;

        ContentValues values = new ContentValues();

        String fileName = SessionFileUtil.generateFileName();
        final String filePath = StoragePaths.PHOTO_PATH + "/" + fileName;

        values.put(MediaStore.Images.Media.TITLE, "my image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.Images.Media.DESCRIPTION, "image captured by camera");

        // The row points at a generated file name under PHOTO_PATH; imageUri is replaced on every
        // call, even when no camera app can be launched.
        imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        try {
            activity.startActivityForResult(intent, 1009);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.tip_no_available_device_to_take_camera, Toast.LENGTH_LONG).show();
        }
    }
}
