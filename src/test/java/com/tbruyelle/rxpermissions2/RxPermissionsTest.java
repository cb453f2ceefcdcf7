package com.tbruyelle.rxpermissions2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * A granted permission is answered at once; a missing one is asked for through the headless
 * fragment and answered with the user's choice (true only when every permission is granted).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxPermissionsTest {

    @Test
    public void grantedPermissionIsAnsweredWithoutAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        final List<Boolean> answers = new ArrayList<>();

        new RxPermissions(activity).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                answers.add(granted);
            }
        });

        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedAnswerOfOneOfTwoPermissionsGivesFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> answers = new ArrayList<>();
        final List<Permission> each = new ArrayList<>();
        RxPermissions requester = new RxPermissions(activity);

        requester.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                answers.add(granted);
            }
        });
        assertTrue(answers.isEmpty());

        PermissionFragment fragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG);
        fragment.onRequestPermissionsResult(42,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(1, answers.size());
        assertEquals(Boolean.FALSE, answers.get(0));
    }
}
