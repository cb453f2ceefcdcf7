package com.velvovik.cloud.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.CloudTestRig;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The drive's account in the system's account list: a token for it comes from the stored
 * (encoded) password, and without one the sign-in screen is asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class AccountAuthenticatorTest {

    private final CloudTestRig rig = new CloudTestRig();
    private AccountAuthenticator authenticator;

    @Before
    public void setUp() throws Exception {
        rig.start();
        authenticator = new AccountAuthenticator(rig.app);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void storedPasswordGivesAFreshToken() throws Exception {
        rig.route("/oauth2/token2", 200, "{\"access_token\":\"acc-5\",\"refresh_token\":\"ref-5\",\"dateline\":1}");
        Account account = new Account("ann@example.org", AppConstants.accountType);
        AccountManager.get(rig.app).addAccountExplicitly(account, AppInfo2.encodePassword("s3cret"), null);

        Bundle result = authenticator.getAuthToken(null, account, AppConstants.accountDomain, null);

        assertEquals("acc-5", result.getString(AccountManager.KEY_AUTHTOKEN));
        CloudTestRig.Request request = rig.requestsTo("/oauth2/token2").get(0);
        assertEquals("password", request.params.get("grant_type"));
        assertEquals(AppInfo2.encodePassword("s3cret"), request.params.get("password"));
    }

    @Test
    public void withoutPasswordOrWithAnotherTypeNoTokenIsGiven() throws Exception {
        Account account = new Account("ann@example.org", AppConstants.accountType);
        AccountManager.get(rig.app).addAccountExplicitly(account, null, null);

        Bundle signIn = authenticator.getAuthToken(null, account, AppConstants.accountDomain, null);
        Intent intent = signIn.getParcelable(AccountManager.KEY_INTENT);
        assertNotNull(intent);
        assertEquals(LoginActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann@example.org", intent.getStringExtra(LoginActivity2.ARG_USERNAME));

        Bundle refused = authenticator.getAuthToken(null, account, "other", null);
        assertEquals("invalid authTokenType", refused.getString(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(0, rig.requestsTo("/oauth2/token2").size());
    }

    @Test
    public void theTokenAnswerHoldsNoPassword() throws Exception {
        rig.route("/oauth2/token2", 200, "{\"access_token\":\"acc-6\",\"refresh_token\":\"ref-6\",\"dateline\":1}");
        Account account = new Account("ann@example.org", AppConstants.accountType);
        AccountManager.get(rig.app).addAccountExplicitly(account, AppInfo2.encodePassword("s3cret"), null);

        Bundle result = authenticator.getAuthToken(null, account, AppConstants.accountDomain, null);

        assertEquals("acc-6", result.getString(AccountManager.KEY_AUTHTOKEN));
        assertNull(result.getString(AccountManager.KEY_PASSWORD));
    }
}
