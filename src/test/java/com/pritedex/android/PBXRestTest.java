package com.pritedex.android;

import android.content.Intent;

import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.call.APICallInfo;
import com.pritedex.android.call.VoipAPICallActivity;
import com.pritedex.android.sip.service.PBXProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PBX REST calls the UC app makes after login: the two-phone callback call with its screen (a
 * call's recordings are fetched in PbxFromStartTest, from the start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PBXRestTest {
    private PBXTestRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PBXTestRig();
        rig.start();
        rig.loginAndRegister();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void twoPhoneCallIsPlacedAndShown() {
        final Object[] result = new Object[2];
        PBXProxy.getInstance().makeCallWithTwoPhone(rig.app, "100", "200", false, true, new IResponseListener() {
            public void onResponseResult(boolean success, int code, String msg, Object object) {
                result[1] = object;
                result[0] = success;
            }
        });
        awaitResult(result);
        assertEquals(Boolean.TRUE, result[0]);
        APICallInfo info = (APICallInfo) result[1];
        assertEquals("api-1", info.call_id);
        assertEquals("200", info.callee_number);
        Intent screen = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(VoipAPICallActivity.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void twoPhoneCallProgressFromThePbxReachesTheApp() {
        final String[] seen = new String[1];
        PBXProxy.getInstance().setPBXEventListener(new PBXTestRig.Events() {
            @Override
            public void onTwoCallStatusChanged(String callId, String caller, String callee, String state, String time) {
                seen[0] = callId + " " + caller + " " + callee + " " + state;
            }
        });
        pjsua_appJNI.remoteMessage("pbx", "{\"message\":{\"msg_type\":\"201\",\"call_id\":\"api-1\","
                + "\"caller\":\"100\",\"callee\":\"200\",\"state\":\"answered\",\"create_time\":\"1700000000\"}}");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen[0] != null;
            }
        });
        assertEquals("api-1 100 200 answered", seen[0]);
        Intent broadcast = null;
        for (Intent i : shadowOf(rig.app).getBroadcastIntents()) {
            if ("com.pritedex.android.action.ACTION_UPDATE_TWO_CALL_STATE".equals(i.getAction())) {
                broadcast = i;
            }
        }
        assertEquals("answered", broadcast.getStringExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_STATE"));
    }

    private static void awaitResult(final Object[] result) {
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
    }
}
