// Stand-in for RxPermissions (not served on Maven Central). It reports the permissions' state at
// the time of the call and asks the system for the missing ones; the answer to that request is
// not awaited, so a denied permission reads as denied until the next request.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        List<Permission> states = check(permissions);
        boolean all = true;
        for (Permission p : states) {
            all &= p.granted;
        }
        return Observable.just(all);
    }

    /** Emits the state of each permission. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.fromIterable(check(permissions));
    }

    private List<Permission> check(String... permissions) {
        List<Permission> states = new ArrayList<Permission>(permissions.length);
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            boolean granted = isGranted(permission);
            states.add(new Permission(permission, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
            if (!granted) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
        return states;
    }
}
