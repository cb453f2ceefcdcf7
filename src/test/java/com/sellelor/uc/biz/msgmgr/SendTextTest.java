package com.sellelor.uc.biz.msgmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.mq.handler.AckMessageHandler;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.TextContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Send a text: the chat room's send button stores it unsent under the chat's session (with no push connection the send fails at once); the server's sent ack stores it sent and marks its row sent. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.contacterId = 7;
        me.siteId = 1;
        me.name = "Me";
        me.account = "me";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
    }

    @After
    public void tearDown() {
        // the next test opens its own database
        DBHelper.recycle();
    }

    private static void settle() throws InterruptedException {
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSentTextIsStoredUnsentAndTheAckMarksItSent() throws Exception {
        long sessionId = Message.makeKey(Constants.chatNormalType, 42);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("extra_session_id", sessionId)
                .putExtra("extra_session_title", "Peer")
                .putExtra("extra_chat_tojid", new JID(42, 1, 0));
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().visible().get();
        settle();

        ((EditText) room.findViewById(R.id.chat_text_tv)).setText("hello there");
        room.findViewById(R.id.common_send_btn).performClick();
        settle();

        List<Message> rows = (List<Message>) AppFactory.getMessageDAO().queryMsg(sessionId, (int[]) null, 0L, 0L, 0, 20).body;
        assertEquals(1, rows.size());
        Message sent = rows.get(0);
        assertEquals(0, sent.state);
        assertEquals(AppId.AppChat.getValue(), sent.appId);
        assertEquals(sessionId, sent.getChatSessionId());
        assertEquals("hello there", ((TextContent) sent.content).text);
        // no push connection in the test: the send is failed at once, nothing is left waiting
        assertFalse(MessageSender.isWaitingForAck(sent.getMsgKey()));

        // the server's sent ack, through the ack handler: it stores the message sent and tells the chat's screen
        Message ack = new Message();
        ack.id = sent.id;
        ack.seq = 77;
        ack.appId = sent.appId;
        ack.protocolType = (byte) AckMessageType.DefaultType.getValue();
        ack.protocolId = (short) AckMessageID.AckSent.getValue();
        ack.from = sent.from;
        ack.to = sent.to;
        ack.conversation = 3;
        ack.timestamp = 2000;
        AckMessageHandler.getInstance().handle(ack);
        settle();
        Message stored = (Message) AppFactory.getMessageDAO().queryMessage(sent.id).body;
        assertEquals(4, stored.state);
        assertEquals(77L, stored.seq);

        ChatRoomAdapter shown = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        Message row = shown.getMsg(sent.id, 7);
        assertNotNull(row);
        assertEquals(2, row.state);
        assertEquals(77L, row.seq);
    }
}
