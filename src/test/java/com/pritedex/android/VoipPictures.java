package com.pritedex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pritedex.android.call.DialpadActivity;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.call.VoipInCallActivity;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.Pictures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Pictures of the VoIP screens (not a test of the suite). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoipPictures {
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
    public void dialpad() throws Exception {
        Activity pad = Robolectric.buildActivity(DialpadActivity.class).setup().get();
        FindRes res = FindRes.getInstance(rig.app);
        for (String key : new String[]{"one", "zero", "zero", "six"}) {
            pad.findViewById(res.id(key)).performClick();
        }
        Pictures.save(pad, "voip-dialpad");
    }

    @Test
    public void callScreen() throws Exception {
        PBXProxy.getInstance().makeCall("1001", "Bob", (Bitmap) null, "extra-value");
        Intent intent = shadowOf(rig.app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(VoipCallStatusActivity.class, intent).setup().get();
        rig.events.await("call " + PBXCallTest.waitForCallId() + " confirmed 200");
        Pictures.save(screen, "voip-call");
    }

    @Test
    public void incomingScreen() throws Exception {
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
        Pictures.save(screen, "voip-incoming");
    }
}
