package com.sellelor.uc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.JoinConfCallOutActivity;
import com.sellelor.uc.biz.settings.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end of a phone call while joining a conference by dial-out (phone state back to idle). */
@RunWith(RobolectricTestRunner.class)
public class EnterConferenceReceiverTest {

    private static int finishCalloutBroadcasts(Application app) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sellelor.uc.action.finishCallout".equals(sent.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void callEndLeavesTheRoomAndClosesTheCallOutScreenExceptOnceAfterCancel() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.nickName = "alice";
        user.isInRoom = true;
        MyApplication.getInstance().setUser(user);
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        new EnterConferenceReceiver().onReceive(app, idle);
        assertFalse(user.isInRoom);
        assertEquals(1, finishCalloutBroadcasts(app));

        // hung up with the cancel button: this one end is not broadcast, the next one is
        JoinConfCallOutActivity.isHangUpByCancelBtn = true;
        new EnterConferenceReceiver().onReceive(app, idle);
        assertEquals(1, finishCalloutBroadcasts(app));
        assertFalse(JoinConfCallOutActivity.isHangUpByCancelBtn);
        new EnterConferenceReceiver().onReceive(app, idle);
        assertEquals(2, finishCalloutBroadcasts(app));
    }
}
