package com.pritedex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.pritedex.android.call.DialpadActivity;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.call.VoipInCallActivity;
import com.pritedex.android.sip.service.CallInfo;
import com.pritedex.android.sip.service.PBXProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's own call screens, started by PBXService as the calls come and go: the in-call screen
 * of an outgoing call ends it with its end button, the incoming-call screen answers with its
 * answer button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PBXScreensTest {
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
    public void callScreenShowsTheCallAndEndsIt() {
        PBXProxy.getInstance().makeCall("1001", "Bob", (Bitmap) null, "extra-value");
        Intent intent = shadowOf(rig.app).getNextStartedActivity();
        final Activity screen = Robolectric.buildActivity(VoipCallStatusActivity.class, intent).setup().get();
        final int callId = PBXCallTest.waitForCallId();
        rig.events.await("call " + callId + " confirmed 200");
        PBXTestRig.awaitAnswer();

        FindRes res = FindRes.getInstance(rig.app);
        assertEquals("Bob", ((TextView) screen.findViewById(res.id("voip_call_name_textview"))).getText().toString());
        screen.findViewById(res.id("voip_call_button_endcall")).performClick();
        rig.events.await("log 1001 1 200");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void callScreenClosesWhenTheFarEndHangsUp() {
        PBXProxy.getInstance().makeCall("1007", "Dan", (Bitmap) null, "extra-value");
        Intent intent = shadowOf(rig.app).getNextStartedActivity();
        final Activity screen = Robolectric.buildActivity(VoipCallStatusActivity.class, intent).setup().get();
        final int callId = PBXCallTest.waitForCallId();
        rig.events.await("call " + callId + " confirmed 200");

        pjsua_appJNI.remoteHangup(callId);
        rig.events.await("log 1007 1 200");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void callScreenShowsVideoWhenTheCallReportsIt() {
        PBXProxy.getInstance().makeCall("1001", "Bob", (Bitmap) null, "extra-value");
        Intent intent = shadowOf(rig.app).getNextStartedActivity();
        final VoipCallStatusActivity screen = Robolectric.buildActivity(VoipCallStatusActivity.class, intent).setup().get();
        final int callId = PBXCallTest.waitForCallId();
        rig.events.await("call " + callId + " confirmed 200");

        // the audio call reports video later: the screen shows its video area
        PBXProxy.getInstance().getCurrentCallInfo().setHasVideo(1);
        screen.on_update_call_info();
        final View video = screen.findViewById(FindRes.getInstance(rig.app).id("video_layout"));
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video != null && video.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void incomingScreenWithoutACallLeavesTheNextCallsEndLogged() {
        // started without call info it closes, yet it was made the call state listener first
        Activity stale = Robolectric.buildActivity(VoipInCallActivity.class, new Intent(rig.app, VoipInCallActivity.class)).create().get();
        assertTrue(stale.isFinishing());

        PBXProxy.getInstance().makeCall("1001", "Bob", (Bitmap) null, "extra-value");
        final int callId = PBXCallTest.waitForCallId();
        rig.events.await("call " + callId + " confirmed 200");
        pjsua_appJNI.remoteHangup(callId);
        rig.events.await("log 1001 1 200");
    }

    @Test
    public void dialpadDialsTheTypedNumber() {
        Activity pad = Robolectric.buildActivity(DialpadActivity.class).setup().get();
        FindRes res = FindRes.getInstance(rig.app);
        for (String key : new String[]{"one", "zero", "zero", "six"}) {
            pad.findViewById(res.id(key)).performClick();
        }
        pad.findViewById(res.id("button_audio_call")).performClick();
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CallInfo info = PBXProxy.getInstance().getCurrentCallInfo();
                return info != null && "1006".equals(info.getPartnerContact());
            }
        });
        assertEquals("", ((TextView) pad.findViewById(res.id("digits"))).getText().toString());
    }

    @Test
    public void incomingScreenAnswersTheCall() {
        int callId = pjsua_appJNI.remoteIncomingCall("1002", "Alice", null);
        rig.events.await("call " + callId + " incoming 200");
        PBXTestRig.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(rig.app).peekNextStartedActivity();
                return next != null && VoipInCallActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        Intent intent = shadowOf(rig.app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(VoipInCallActivity.class, intent).setup().get();

        View answer = screen.findViewById(FindRes.getInstance(rig.app).id("voip_call_button_answer"));
        answer.performClick();
        rig.events.await("call " + callId + " confirmed 200");
        PBXTestRig.awaitAnswer();
    }
}
