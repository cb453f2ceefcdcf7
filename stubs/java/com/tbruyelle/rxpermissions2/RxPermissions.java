// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served on Maven Central): asks for
// runtime permissions through the library's headless PermissionFragment, which the project carries
// (src/main), and reports the answers as Observables.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permission requester: asks for permissions through a headless PermissionFragment added
 * to the activity and reports the answers as Observables. Permissions already granted (or any
 * permission below Android 6.0) are answered at once without asking.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    static final Object TRIGGER = new Object();

    private final PermissionFragment permissionFragment;

    public RxPermissions(Activity activity) {
        permissionFragment = getPermissionFragment(activity);
    }

    private PermissionFragment getPermissionFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Emits one value: true when every permission is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.just(TRIGGER).compose(ensure(permissions));
    }

    /**
     * Emits one Permission for each permission, in the order given.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.just(TRIGGER).compose(ensureEach(permissions));
    }

    public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
        return new ObservableTransformer<T, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<T> upstream) {
                return request(upstream, permissions)
                        .buffer(permissions.length)
                        .flatMap(new Function<List<Permission>, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(List<Permission> answers) {
                                if (answers.isEmpty()) {
                                    return Observable.empty();
                                }
                                for (Permission p : answers) {
                                    if (!p.granted) {
                                        return Observable.just(false);
                                    }
                                }
                                return Observable.just(true);
                            }
                        });
            }
        };
    }

    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return request(upstream, permissions);
            }
        };
    }

    private Observable<Permission> request(Observable<?> trigger, final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("requires at least one input permission");
        }
        return trigger.flatMap(new Function<Object, ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> apply(Object o) {
                return requestImplementation(permissions);
            }
        });
    }

    private Observable<Permission> requestImplementation(String... permissions) {
        List<Observable<Permission>> list = new ArrayList<Observable<Permission>>(permissions.length);
        List<String> unrequested = new ArrayList<String>();
        for (String permission : permissions) {
            permissionFragment.log("Requesting permission " + permission);
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (isRevoked(permission)) {
                list.add(Observable.just(new Permission(permission, false, false)));
                continue;
            }
            PublishSubject<Permission> subject = permissionFragment.getSubject(permission);
            // One request is in flight per permission; a second caller waits for the same answer.
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                permissionFragment.putSubject(permission, subject);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            permissionFragment.requestRuntimePermissions(unrequested.toArray(new String[unrequested.size()]));
        }
        return Observable.concat(Observable.fromIterable(list));
    }

    /** granted; always true below Android 6.0 */
    public boolean isGranted(String permission) {
        return !isMarshmallow() || permissionFragment.isGranted(permission);
    }

    /** revoked by a device policy; never below Android 6.0 */
    public boolean isRevoked(String permission) {
        return isMarshmallow() && permissionFragment.isRevokedByPolicy(permission);
    }

    boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
