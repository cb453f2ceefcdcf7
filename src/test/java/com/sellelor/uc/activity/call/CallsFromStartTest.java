package com.sellelor.uc.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioInviteContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** In-app calls from the start: Alice calls Bob (another client), who is invited to the call's conference. */
@RunWith(RobolectricTestRunner.class)
public class CallsFromStartTest {

    @After
    public void stopStandIns() {
        com.tang.gnettangsdkui.TangSDKInstance.getInstance().removeCall(); // the SDK's call outlives the test otherwise
        StandIns.stop();
    }

    /** The screen an activity asked for (an implicit intent goes to the activity the manifest names for it). */
    static Activity started(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 200 && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        assertNotNull("a screen follows " + from.getClass().getSimpleName(), intent);
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        FromStart.idle();
        return next;
    }

    @Test
    public void aliceCallsBobWhoIsInvited() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        try (SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD)) {
            Contacter peer = new Contacter();
            peer.contacterId = bob.id();
            peer.name = "Bob Li";
            CallUtil.startCall(main, peer);
            Activity call = started(main);
            assertEquals(CallActivity.class, call.getClass());
            // the main looper runs while Bob waits: the call screen sends the invitation from there
            FromStart.until(() -> bob.await(m -> m.appId == AppId.AppAudio.getValue() && m.content instanceof AudioInviteContent, 10) != null);
            Message invite = bob.await(m -> m.appId == AppId.AppAudio.getValue() && m.content instanceof AudioInviteContent, 10);
            assertNotNull("Bob is invited", invite);
            assertEquals(1001, ((AudioInviteContent) invite.content).hostId);
        }
    }
}
