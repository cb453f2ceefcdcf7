package com.sellelor.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.base.common.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start as the launcher does it: MyApplication, the splash screen, the privacy terms, then the login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsSplashThenPrivacyTermsThenLogin() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull("privacy terms shown at first start", terms);
        assertTrue(terms.isShowing());
        assertFalse(PrefsManager.getDefaultInstance().getBoolean("sp_key_is_privacy_approved"));

        ((TextView) terms.findViewById(R.id.tv_action_right)).performClick();
        for (int i = 0; i < 600 && shadowOf(controller.get()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PrefsManager.getDefaultInstance().getBoolean("sp_key_is_privacy_approved"));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull("a screen follows the splash", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyTermsStillAnswerAfterARotation() throws Exception {
        // a new process: the settings holder lets go of another test's settings (its terms agreed)
        java.lang.reflect.Field defaults = PrefsManager.class.getDeclaredField("defaultInstance");
        defaults.setAccessible(true);
        defaults.set(null, null);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        // a rotation: the shown terms' fragment comes back without its dialog callback
        controller.recreate();
        ShadowLooper.idleMainLooper();
        TextView accept = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.tv_action_right) != null) {
                accept = (TextView) shown.findViewById(R.id.tv_action_right);
            }
        }
        assertNotNull("the terms are shown again", accept);
        accept.performClick();
        assertTrue(PrefsManager.getDefaultInstance().getBoolean("sp_key_is_privacy_approved"));
    }
}
