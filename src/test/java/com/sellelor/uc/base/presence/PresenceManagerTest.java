package com.sellelor.uc.base.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.PresenceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pushed presence message sets the sender's state and the contact lists hear of it; a state that
 * did not change is not reported again, other message contents are ignored, and a failed server
 * query is reported as such.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresenceManagerTest {

    private static Message presenceMessage(int from, PresenceType status) {
        Message msg = new Message();
        msg.from = new JID();
        msg.from.userID = from;
        MessagePresence content = new MessagePresence();
        content.status = status;
        msg.content = content;
        return msg;
    }

    @Test
    public void pushedStatesReachTheListsOncePerChange() {
        PresenceManager manager = PresenceManager.getInstance();
        manager.reset();
        final List<String> heard = new ArrayList<String>();
        PresenceManager.PresenceListener list = new PresenceManager.PresenceListener() {
            @Override
            public void onPresenceChanged(boolean success, List<PresenceManager.PresenceInfo> presences) {
                StringBuilder sb = new StringBuilder(success ? "ok" : "failed");
                for (PresenceManager.PresenceInfo info : presences) {
                    sb.append(' ').append(info.userId).append('=').append(info.presence);
                }
                heard.add(sb.toString());
            }
        };
        manager.addListener(list);
        try {
            manager.handleMessage(presenceMessage(7, PresenceType.Busy));
            manager.handleMessage(presenceMessage(7, PresenceType.Busy));
            Message other = presenceMessage(8, PresenceType.Online);
            other.content = "not a presence";
            manager.handleMessage(other);
            manager.updatePresenceList(true, Arrays.asList(new PresenceManager.PresenceInfo(7, PresenceType.Busy),
                    new PresenceManager.PresenceInfo(9, PresenceType.Meeting)));
            manager.updatePresenceList(false, null);
            ShadowLooper.idleMainLooper();

            assertEquals(Arrays.asList("ok 7=Busy", "ok 9=Meeting", "failed"), heard);
            assertEquals(PresenceType.Busy, manager.getPresence(7));
            assertFalse(PresenceType.Online == manager.getPresence(8));
        } finally {
            manager.removeListener(list);
            manager.reset();
        }
    }
}
