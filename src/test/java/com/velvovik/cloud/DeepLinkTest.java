package com.velvovik.cloud;

import android.content.Intent;
import android.util.Base64;

import com.velvovik.cloud.launch.AppOverviewBar;
import com.velvovik.cloud.launch.DeepLinkHandler;
import com.velvovik.library.util.CipherUtil;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in handed over by another app as a ykp:// link: the password comes encrypted with the
 * shared password key and must decrypt with the configured one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class DeepLinkTest {

    private static final String KEY = "shared-password-key";

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        CloudConfig.set(RuntimeEnvironment.getApplication(), CloudConfig.KEY_PASSWORD_KEY, KEY);
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static String link(String password) throws Exception {
        JSONObject params = new JSONObject();
        params.put("username", "ann");
        params.put("password", password);
        params.put("domain", "example.org");
        params.put("invoker", "org.example.caller");
        JSONObject json = new JSONObject();
        json.put("action", "login");
        json.put("params", params.toString());
        return AppConstants.schemePrefix + URLEncoder.encode(json.toString(), "UTF-8");
    }

    private static String encrypt(String password, String key) throws Exception {
        return Base64.encodeToString(CipherUtil.encrypt(password.getBytes("UTF-8"), key), Base64.NO_WRAP);
    }

    @Test
    public void linkWithThePasswordOfTheSharedKeyAsksForSignIn() throws Exception {
        DeepLinkHandler.getInstance().handleUrl(link(encrypt("s3cret", KEY)));
        assertTrue(AppOverviewBar.getInstance().isLoginRequested());
    }

    @Test
    public void passwordOfAnotherKeyIsNoSignInRequest() throws Exception {
        DeepLinkHandler.getInstance().handleUrl(link(encrypt("s3cret", "other-key")));
        assertFalse(AppOverviewBar.getInstance().isLoginRequested());

        DeepLinkHandler.getInstance().handleUrl(link("not base64 at all"));
        assertFalse(AppOverviewBar.getInstance().isLoginRequested());
    }

    @Test
    public void viewIntentWithoutAnAddressIsNoDeepLink() {
        DeepLinkHandler.getInstance().handleIntent(new Intent(Intent.ACTION_VIEW));
        assertFalse(DeepLinkHandler.getInstance().isDeepLink());
    }
}
