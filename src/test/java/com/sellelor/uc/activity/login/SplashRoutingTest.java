package com.sellelor.uc.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Where the splash screen leads once the start-up init reports back (handler message 201). */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private static Intent routeAfterInit(boolean initOk) {
        // first start: the result goes straight to the routing, without the company-logo query
        PrefsManager.getDefaultInstance().putBoolean("first_start_app", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.handler.obtainMessage(201, initOk).sendToTarget();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("a screen follows the splash", next);
        return next;
    }

    @Test
    public void loggedInUserWithoutConfirmedPhoneIsAskedToConfirmIt() {
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        MyApplication.getInstance().setUser(user);

        assertEquals(ConfirmPhoneNumberActivity.class.getName(), routeAfterInit(true).getComponent().getClassName());
    }

    @Test
    public void userWithConfirmedPhoneWhoMustChangeTheInitialPasswordGoesToThatScreen() {
        AppBootstrap.reInitDeviceDb();
        AppFactory.getSettingsDAO().setStringValue("local_number", "13800000000");
        HistoryAccount account = new HistoryAccount();
        account.userAccount = "alice";
        account.isConfirmed = true;
        assertEquals(0, AppFactory.getDeviceDBHelper().saveHistoryAccount(account));
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        user.isAllowChangePwd = true;
        user.firstLoginApp = true;
        MyApplication.getInstance().setUser(user);

        assertEquals(InitialPwdModifyActivity.class.getName(), routeAfterInit(true).getComponent().getClassName());
    }

    @Test
    public void failedInitLeadsToTheLoginScreenEvenWithAUser() {
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        MyApplication.getInstance().setUser(user);

        assertEquals(LoginActivity.class.getName(), routeAfterInit(false).getComponent().getClassName());
    }
}
