package com.velvovik.cloud.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.CloudConfig;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.authenticator.LoginActivity2;
import com.velvovik.library.util.CipherUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sign-in another app hands over as a ykp:// link (the password encrypted with the key the two
 * apps share): the drive's entry takes the link, signs the account in and stores it, and the main
 * screen opens with a bar back to that app; a password of another key is no sign-in request and
 * the entry shows the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveDeepLinkJobTest {

    private static final String KEY = "shared-password-key";

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static Intent link(String account, String password, String key) throws Exception {
        JSONObject params = new JSONObject();
        params.put("username", account);
        params.put("password", Base64.encodeToString(CipherUtil.encrypt(password.getBytes("UTF-8"), key), Base64.NO_WRAP));
        params.put("domain", "demo");
        params.put("invoker", "org.example.caller");
        JSONObject json = new JSONObject();
        json.put("action", "login");
        json.put("params", params.toString());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.schemePrefix + URLEncoder.encode(json.toString(), "UTF-8")));
    }

    @Test
    public void aLinkSignsTheAccountInAndOneOfAnotherKeyAsksForTheSignIn() throws Exception {
        CloudConfig.set(run.app, CloudConfig.KEY_PASSWORD_KEY, KEY);
        run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        AccountManager accounts = AccountManager.get(run.app);
        for (Account account : accounts.getAccountsByType(AppConstants.accountType)) {
            accounts.removeAccountExplicitly(account);
        }

        StartActivity wrong = Robolectric.buildActivity(StartActivity.class, link(FromStart.BOB, FromStart.BOB_PWD, "other-key")).setup().get();
        assertTrue(wrong.isFinishing());
        assertEquals(LoginActivity2.class.getName(), shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, accounts.getAccountsByType(AppConstants.accountType).length);

        StartActivity entry = Robolectric.buildActivity(StartActivity.class, link(FromStart.BOB, FromStart.BOB_PWD, KEY)).setup().get();
        LoginActivity2 login = DriveRun.next(entry, LoginActivity2.class);
        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("Bob Li", accounts.getAccountsByType(AppConstants.accountType)[0].name);
        MainActivity2 main = DriveRun.next(login, MainActivity2.class);
        FromStart.startServices();
        // the main screen builds its tabs and shows the bar back to the app that handed the sign-in over
        DriveRun.waitFor(() -> main.findViewById(R.id.pager) != null
                && main.findViewById(R.id.overview_application_layout).getVisibility() == View.VISIBLE);
        assertEquals("Back to org.example.caller",
                ((TextView) main.findViewById(R.id.overview_application_name)).getText().toString());
    }
}
