package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Open a chat: startSingleChat opens the chat room, which shows the newest page of the stored messages. */
@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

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

    private static Message text(int n, int from, int to) {
        Message m = new Message();
        m.id = n;
        m.seq = 1000 + n;
        m.timestamp = 1700000000000L + n * 60000L;
        m.appId = (short) AppId.AppChat.getValue();
        m.protocolType = (byte) ChatMessageType.NormalChat.getValue();
        m.protocolId = (short) ChatMessageId.TextContent.getValue();
        m.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        m.from = new JID(from, 1, 0);
        m.to = new JID(to, 1, 0);
        m.content = new TextContent((byte) TextContentType.PlainText.getValue(), "line " + n);
        m.state = 4;
        return m;
    }

    @Test
    public void startSingleChatShowsTheNewestPageOfTheSession() throws Exception {
        for (int n = 1; n <= 14; n++) {
            AppFactory.getMessageDAO().saveMessage(n % 2 == 0 ? text(n, 42, 7) : text(n, 7, 42));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        ChatSessionHelper.startSingleChat(from, 42, "Peer", 0, 1, null);

        Intent open = shadowOf(from).getNextStartedActivity();
        assertNotNull("the chat screen is asked for", open);
        open.setClass(from, ChatRoomActivity.class);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().visible().get();
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        // a page is twelve: messages 3..14, oldest first
        assertEquals(12, rows.getCount());
        assertEquals(1003, rows.getItem(0).seq);
        assertEquals(1014, rows.getItem(rows.getCount() - 1).seq);
    }
}
