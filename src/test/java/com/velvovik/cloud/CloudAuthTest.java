package com.velvovik.cloud;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.MountListData;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Hasher;
import com.velvovik.yunku.embed.GkEmbedApplication;
import com.velvovik.yunku.embed.auth.TokenAuthenticator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in of the embedded drive with the host's token (exchange_token), the signature every API
 * call carries, and the token refresh a 401 leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class CloudAuthTest {

    private static final String SECRET = "test-secret";

    private final CloudTestRig rig = new CloudTestRig();
    private final List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());
    private final TokenAuthenticator.AuthCallback callback = new TokenAuthenticator.AuthCallback() {
        @Override
        public void onResult(int resultCode, String message) {
            results.add(new Object[]{resultCode, message});
        }
    };

    @Before
    public void setUp() throws Exception {
        CloudConfig.set(org.robolectric.RuntimeEnvironment.getApplication(), CloudConfig.KEY_CLIENT_SECRET, SECRET);
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void exchange(String hostToken) throws Exception {
        results.clear();
        TokenAuthenticator.getInstance().exchangeToken(hostToken, callback);
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    /** The signature as the API checks it: the values in key order, "sign" left out. */
    private static String expectedSign(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        sorted.remove("sign");
        StringBuilder content = new StringBuilder();
        for (String value : sorted.values()) {
            if (content.length() > 0) {
                content.append("\n");
            }
            content.append(value);
        }
        return Hasher.hash(AppInfo2.sign(content.toString(), SECRET));
    }

    @Test
    public void hostTokenIsExchangedForTheDriveTokens() throws Exception {
        rig.route("/oauth2/token2", 200, "{\"access_token\":\"acc-1\",\"refresh_token\":\"ref-1\",\"dateline\":1700000000}");

        exchange("{\"token\":\"host-token\",\"site_id\":\"9\",\"userId\":\"5\"}");

        assertEquals(0, results.get(0)[0]);
        assertEquals("acc-1", CloudApi.getInstance().getToken());
        assertEquals("ref-1", YKConfig.getRefreshToken(rig.app));
        assertEquals(1, YKConfig.getUserInfo(rig.app));

        CloudTestRig.Request request = rig.requestsTo("/oauth2/token2").get(0);
        assertEquals("exchange_token", request.params.get("grant_type"));
        assertEquals("host-token", request.params.get("exchange_token"));
        // the host's other keys go along as "__key", the client as set up
        assertEquals("9", request.params.get("__site_id"));
        assertEquals("5", request.params.get("__userId"));
        assertEquals(YKConfig.clientId, request.params.get("client_id"));
        assertEquals(expectedSign(request.params), request.params.get("sign"));
    }

    @Test
    public void refusedExchangeReportsTheServersReason() throws Exception {
        rig.route("/oauth2/token2", 401, "{\"error\":\"401143\",\"error_description\":\"account disabled\"}");
        exchange("{\"token\":\"host-token\"}");
        assertEquals(401143, results.get(0)[0]);
        assertEquals("account disabled", results.get(0)[1]);
        assertEquals("account disabled", YKConfig.getErrorMessage(rig.app));
        assertEquals(2, YKConfig.getUserInfo(rig.app));

        // an error that is no number is reported as 40003, no error at all as 401144
        rig.route("/oauth2/token2", 400, "{\"error\":\"invalid_request\",\"error_description\":\"bad\"}");
        exchange("{\"token\":\"host-token\"}");
        assertEquals(40003, results.get(0)[0]);

        rig.route("/oauth2/token2", 400, "{\"error_description\":\"bad\"}");
        exchange("{\"token\":\"host-token\"}");
        assertEquals(401144, results.get(0)[0]);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
        rig.route("/oauth2/token2", 200, "{\"access_token\":\"acc-1\",\"refresh_token\":\"ref-1\",\"dateline\":1}");
        exchange("{\"token\":\"host-token\"}");

        rig.routes.put("/1/account/mount", new CloudTestRig.Reply() {
            @Override
            public Object[] answer(CloudTestRig.Request request) {
                if ("acc-1".equals(request.params.get("token"))) {
                    return new Object[]{401, "{\"error_code\":401,\"error_msg\":\"expired\"}"};
                }
                return new Object[]{200, "{\"list\":[{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":0}]}"};
            }
        });
        rig.route("/oauth2/token2", 200, "{\"access_token\":\"acc-2\",\"refresh_token\":\"ref-2\",\"dateline\":2}");

        MountListData mounts = CloudApi.getInstance().getMounts();

        assertNotNull(mounts);
        assertEquals(200, mounts.getCode());
        assertEquals("Docs", mounts.getMounts().get(0).getLibraryName());
        CloudTestRig.Request refresh = rig.requestsTo("/oauth2/token2").get(1);
        assertEquals("refresh_token", refresh.params.get("grant_type"));
        assertEquals("ref-1", refresh.params.get("refresh_token"));
        List<CloudTestRig.Request> calls = rig.requestsTo("/1/account/mount");
        assertEquals(2, calls.size());
        // the repeated call carries the new token, signed again
        assertEquals("acc-2", calls.get(1).params.get("token"));
        assertEquals(expectedSign(calls.get(1).params), calls.get(1).params.get("sign"));
        assertTrue(YKConfig.getRefreshToken(rig.app).equals("ref-2"));
    }
}
