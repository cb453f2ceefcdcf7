package com.sellelor.uc.biz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Login by account and the 30-day auto-login window, as LoginActivity and the start use them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void loginWithNoServerFailsAndReleasesTheWakeLock() {
        PrefsManager.getDefaultInstance().putString("advanced_domain_name", "uc.invalid");
        ReturnMessage rm = LoginManager.getInstance().loginWithWakeLock("alice", "secret", "", 1, false);
        assertFalse(rm.isSuccess());
        assertEquals(180, rm.errorCode);
        assertNull(MyApplication.getInstance().getCurrentUser());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void loginWithoutAccountOrPasswordIsRefusedAtOnce() {
        assertEquals(101, LoginManager.getInstance().loginWithWakeLock("", "secret", "", 1, false).errorCode);
        assertEquals(101, LoginManager.getInstance().loginWithWakeLock("alice", "", "", 1, false).errorCode);
    }

    @Test
    public void autoLoginNeedsTheFlagAndAManualLoginWithinThirtyDays() {
        PrefsManager prefs = PrefsManager.getDefaultInstance();
        long now = System.currentTimeMillis();
        prefs.putBoolean("auto_login_app", true);
        prefs.putLong("last_manual_login_time", now - 29 * DAY);
        assertTrue(AppBootstrap.canAutoLogin());

        prefs.putLong("last_manual_login_time", now - 31 * DAY);
        assertFalse(AppBootstrap.canAutoLogin());

        prefs.putBoolean("auto_login_app", false);
        prefs.putLong("last_manual_login_time", now);
        assertFalse(AppBootstrap.canAutoLogin());
    }
}
