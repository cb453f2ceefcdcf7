package com.sellelor.tasksdk.core.message;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.RequestHeaders;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * A request answered with 14444 (session expired) re-authorises once with the stored credentials
 * and is sent again with the new session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReloginRequestSenderTest {
    private TaskServerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
        AuthorizeInfo authInfo = new AuthorizeInfo("token-1", 1, 2, "{\"client_type\":2}", new HashMap<String, String>());
        UserSession.getInstance().getUser().authInfo = authInfo;
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestResent() throws Exception {
        rig.reply("/task/recycle/clear", "{\"code\":14444}", "{\"code\":0}");
        rig.reply("/user/authorize", "{\"code\":0,\"data\":{\"id\":" + rig.userId
                + ",\"displayName\":\"Alice\",\"session_id\":\"session-2\"}}");

        JSONObject body = new JSONObject().put("mf_id", 12);
        JsonRequest request = new JsonRequest(ServerConfig.getUrl("/task/recycle/clear"), body, RequestHeaders.getRequestHeaders());
        JSONObject reply = ReloginRequestSender.getInstance().send(request);

        assertEquals(0, reply.getInt("code"));
        assertEquals(3, rig.paths.size());
        assertEquals("/taskserver/user/authorize", rig.paths.get(1));
        assertEquals("token-1", rig.bodies.get(1).getString("access_token"));
        assertEquals("session-1", rig.headers.get(0).get("Session-id").get(0));
        assertEquals("session-2", rig.headers.get(2).get("Session-id").get(0));
    }
}
