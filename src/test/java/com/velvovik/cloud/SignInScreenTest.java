package com.velvovik.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.authenticator.LoginActivity2;
import com.velvovik.cloud.launch.AppOverviewBar;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drive's own sign-in screen: the password grant with the encoded password, the account kept
 * in AccountManager, the main screen afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class SignInScreenTest {

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        // the overview bar is a process-wide singleton: an earlier test's sign-in request must not carry over
        Field bar = AppOverviewBar.class.getDeclaredField("instance");
        bar.setAccessible(true);
        bar.set(null, null);
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void signingInStoresTheAccountAndOpensTheDrive() throws Exception {
        rig.route("/oauth2/token2", 200, "{\"access_token\":\"acc-9\",\"refresh_token\":\"ref-9\",\"dateline\":5}");
        ActivityController<LoginActivity2> controller = Robolectric.buildActivity(LoginActivity2.class).setup();
        final LoginActivity2 activity = controller.get();

        ((EditText) activity.findViewById(R.id.login_username_et)).setText("ann@example.org");
        ((EditText) activity.findViewById(R.id.login_password_et)).setText("s3cret");
        ((Button) activity.findViewById(R.id.login_loginbtn)).performClick();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        CloudTestRig.Request request = rig.requestsTo("/oauth2/token2").get(0);
        assertEquals("password", request.params.get("grant_type"));
        assertEquals("ann@example.org", request.params.get("username"));
        // the password is sent (and kept) encoded, never as typed
        assertEquals(AppInfo2.encodePassword("s3cret"), request.params.get("password"));

        Account[] accounts = AccountManager.get(rig.app).getAccountsByType(AppConstants.accountType);
        assertEquals(1, accounts.length);
        assertEquals("ann@example.org", accounts[0].name);
        assertEquals(AppInfo2.encodePassword("s3cret"), AccountManager.get(rig.app).getPassword(accounts[0]));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_login", false));
    }

    @Test
    public void refusedSignInKeepsTheFormOpen() throws Exception {
        rig.route("/oauth2/token2", 400, "{\"error\":\"invalid_grant\",\"error_description\":\"wrong password\"}");
        final LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        final Button login = (Button) activity.findViewById(R.id.login_loginbtn);

        ((EditText) activity.findViewById(R.id.login_username_et)).setText("ann@example.org");
        ((EditText) activity.findViewById(R.id.login_password_et)).setText("nope");
        login.performClick();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isEnabled();
            }
        });

        assertEquals(0, AccountManager.get(rig.app).getAccountsByType(AppConstants.accountType).length);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void signInAskedForAnExistingAccountShowsTheForm() throws Exception {
        AccountManager.get(rig.app).addAccountExplicitly(new Account("ann@example.org", AppConstants.accountType), null, null);
        Intent intent = new Intent(rig.app, LoginActivity2.class).putExtra(LoginActivity2.ARG_USERNAME, "ann@example.org");

        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class, intent).setup().get();

        assertFalse(activity.isFinishing());
    }
}
