package com.branefen;

import android.app.Activity;

import io.reactivex.Observable;

/**
 * Requester of runtime permissions for one activity.
 */
public class PermissionRequest extends b {

    public PermissionRequest(Activity activity) {
        super(activity);
    }

    /**
     * Emits one value: true when every permission is granted.
     */
    public Observable<Boolean> requestPermission(String... permissions) {
        return request(permissions);
    }
}
