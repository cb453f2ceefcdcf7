package com.sellelor.uc.activity.msgmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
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

/** Conversation list: a stored conversation shows as one row with its last message; tapping it opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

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
        SessionListActivity.clearSessionList();
    }

    @After
    public void tearDown() {
        // the next test opens its own database
        DBHelper.recycle();
    }

    @Test
    public void aStoredConversationShowsOneRowThatOpensItsChat() throws Exception {
        Message last = new Message();
        last.id = 5;
        last.seq = 5005;
        last.timestamp = System.currentTimeMillis();
        last.appId = (short) AppId.AppChat.getValue();
        last.protocolType = (byte) ChatMessageType.NormalChat.getValue();
        last.protocolId = (short) ChatMessageId.TextContent.getValue();
        last.from = new JID(42, 1, 0);
        last.to = new JID(7, 1, 0);
        last.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        last.content = new TextContent((byte) TextContentType.PlainText.getValue(), "hi there");
        last.state = 3;
        AppFactory.getMessageDAO().saveMessage(last);
        SessionInfo stored = new SessionInfo(last);
        stored.sessionTitle = "Peer";
        assertTrue(AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(stored).isSuccess());

        SessionListActivity screen = Robolectric.buildActivity(SessionListActivity.class).setup().visible().get();
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        ListView list = findList(screen.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String shown = ((TextView) row.findViewById(R.id.session_item_content_tv)).getText().toString();
        assertTrue(shown, shown.contains("hi there"));

        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the chat opens", chat);
        assertEquals(last.getChatSessionId(), chat.getLongExtra("extra_session_id", 0));
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
