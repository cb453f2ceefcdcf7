package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A conference screen hears the cancel, reject and accept notices of its own conference only (the
 * event id is the last part of the notice's address), and the exclusions of an instance of any
 * recurring conference, also when they come from a share.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastHelperTest {

    private static class Recorder extends BroadcastReceiver {
        final List<String> heard = new ArrayList<String>();

        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent.getAction() + "/" + intent.getLongExtra("extra_event_id", 0));
        }
    }

    @Test
    public void conferenceScreenHearsOnlyItsConference() {
        Recorder screen = new Recorder();
        BroadcastHelper.registerConfCancelReceiver(screen, "5");
        BroadcastHelper.registerConfReplyReceiver(screen, "5");
        BroadcastHelper.registerRecurrentExcludeReceiver(screen);

        BroadcastHelper.broadcastConfCancel(9, 0, null, 1);
        BroadcastHelper.broadcastConfCancel(5, 0, null, 1);
        BroadcastHelper.broadcastConfReject(5, 0, null, 2);
        BroadcastHelper.broadcastConfAccept(9, 0, null, 2);
        BroadcastHelper.broadcastRecConfExclude(null, 30, 0, 31, 2, "com.sellelor.uc.action.recConfExclude");
        BroadcastHelper.sendBroadcastAction("com.sellelor.uc.action.shareRecConfExclude");
        ShadowLooper.idleMainLooper();

        List<String> expected = new ArrayList<String>();
        expected.add("com.sellelor.uc.action.confCancel/5");
        expected.add("com.sellelor.uc.action.confReject/5");
        expected.add("com.sellelor.uc.action.recConfExclude/31");
        expected.add("com.sellelor.uc.action.shareRecConfExclude/0");
        assertEquals(expected, screen.heard);

        BroadcastHelper.unregisterLocalReceiver(screen);
        BroadcastHelper.broadcastConfCancel(5, 0, null, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(4, screen.heard.size());
    }
}
