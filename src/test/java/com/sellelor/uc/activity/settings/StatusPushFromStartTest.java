package com.sellelor.uc.activity.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.chat.ChatFromStartTest;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.thrift.PresenceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's state from the program's start: the state Bob sets reaches Alice's open chat with him without her asking. */
@RunWith(RobolectricTestRunner.class)
public class StatusPushFromStartTest {
    private SecondUser bob;

    @After
    public void stop() {
        FromStart.stop(bob);
        FromStart.endProcess();
    }

    @Test
    public void theStateBobSetsIsPushedToAlicesChatWithHim() throws Exception {
        SessionListActivity.clearSessionList();
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        assertTrue(FromStart.until(() -> FromStart.uc().isStreaming(1001)));
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "are you free?");

        // the single chat follows the peer's state: online at first
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "are you free?").get();
        TextView status = room.findViewById(R.id.common_status_tv);
        String online = room.getString(R.string.common_userstatus_online), busy = room.getString(R.string.common_userstatus_busy);
        assertTrue(FromStart.until(() -> online.equals(status.getText().toString())));

        // Bob sets busy on his device; the server pushes it to Alice's screen
        bob.setStatus(PresenceType.Busy);
        assertTrue(FromStart.until(() -> busy.equals(status.getText().toString())));
        bob.setStatus(PresenceType.Online);
        assertTrue(FromStart.until(() -> online.equals(status.getText().toString())));
    }
}
