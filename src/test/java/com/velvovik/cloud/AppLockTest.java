package com.velvovik.cloud;

import android.content.Intent;
import android.os.Looper;

import com.velvovik.cloud.activitys.PasswordLockActivity;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app PIN lock: once no screen of the app has been visible for a second, the next screen
 * shown is the lock screen. Moving between the app's own screens never locks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class AppLockTest {

    private final CloudTestRig rig = new CloudTestRig();
    private GKApplication app;

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.signIn("ann@example.org", 42);
        app = GKApplication.getInstance();
        YKConfig.setPasswordLockWords(app, AppInfo2.digest("1234"));
        YKConfig.setPasswordLockStatus(app, false);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void leavingTheAppLocksItOnReturn() {
        app.activityResumed();
        app.activityPaused();
        idle(1100);
        assertTrue(YKConfig.isPasswordLockStatus(app));

        app.activityResumed();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordLockActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(YKConfig.isPasswordLockStatus(app));
    }

    @Test
    public void switchingScreensWithinTheAppDoesNotLock() {
        app.activityResumed();
        app.activityPaused();
        idle(300);
        app.activityResumed();
        idle(1100);

        assertFalse(YKConfig.isPasswordLockStatus(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
