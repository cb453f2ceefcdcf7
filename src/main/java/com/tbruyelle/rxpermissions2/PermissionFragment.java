/*
 * Runs runtime permission requests from a retained fragment and turns each result into a
 * Permission event on a per-permission PublishSubject. Callers register a subject with putSubject
 * before calling requestRuntimePermissions. When the system reports back with the matching request
 * code, the rationale flags are collected and dispatchPermissionResults emits one Permission per
 * name, completes its subject and removes it from the map.
 */
package com.tbruyelle.rxpermissions2;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class PermissionFragment extends Fragment {

    /**
     * Holds pending subjects keyed by permission name; each entry lives from putSubject until its
     * result is dispatched.
     */
    private Map<String, PublishSubject<Permission>> subjects = new HashMap<>();
    private boolean logEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes preserves the subjects map, so results
        // that arrive after a rotation still reach their subjects.
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    void requestRuntimePermissions(@NonNull String[] permissions) {
        // The fixed request code 42 is what onRequestPermissionsResult checks for; results
        // carrying any other code are ignored.
        requestPermissions(permissions, 42);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override public void onRequestPermissionsResult(//Android 6.0在请求权限的回调方法中可获取权限请求结果
        int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //检查下请求码
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 42) {
            return;
        }

        // The flags are gathered here so dispatch receives one flag per permission, at the same
        // index as its grant result.
        boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            shouldShowRequestPermissionRationale[i] =
                shouldShowRequestPermissionRationale(permissions[i]);
        }

        dispatchPermissionResults(permissions, grantResults, shouldShowRequestPermissionRationale);
    }

    void dispatchPermissionResults(String[] permissions, int[] grantResults,
        boolean[] shouldShowRequestPermissionRationale) {
        for (int i = 0, size = permissions.length; i < size; i++) {
            log("onRequestPermissionsResult  " + permissions[i]);

            PublishSubject<Permission> subject = subjects.get(permissions[i]);
            if (subject == null) {
                Log.e("RxPermissions",
                    "RxPermissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
                // Returning rather than continuing skips any later permissions in the same result
                // batch.
                return;
            }
            // Removing the entry before emitting means a later request for the same permission
            // needs a newly registered subject.
            subjects.remove(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale[i]));
            subject.onComplete();
        }
    }

    /**
     * 检查是否具有请求的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查请求的权限是否被 device policy 撤销
     */
    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevokedByPolicy(String permission) {
        return getActivity().getPackageManager()
            .isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    public PublishSubject<Permission> getSubject(@NonNull String permission) {
        return subjects.get(permission);
    }

    public boolean hasSubject(@NonNull String permission) {
        return subjects.containsKey(permission);
    }

    public PublishSubject<Permission> putSubject(@NonNull String permission,
        @NonNull PublishSubject<Permission> subject) {
        // Replaces any subject already registered for this permission and returns the one it
        // replaced, or null.
        return subjects.put(permission, subject);
    }

    void log(String message) {
        if (logEnabled) Log.d("RxPermissions", message);
    }
}
