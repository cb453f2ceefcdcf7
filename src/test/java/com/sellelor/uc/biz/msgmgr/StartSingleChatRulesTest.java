package com.sellelor.uc.biz.msgmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.common.Constants;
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

/**
 * The rules of opening a single chat: the chat is keyed by the peer, an unknown site is the user's
 * own, an unknown conversation is the stored session's (0 when none is stored), a known one is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSingleChatRulesTest {

    private Activity from;

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.contacterId = 7;
        me.siteId = 3;
        me.name = "Me";
        me.account = "me";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the next test opens its own database
        DBHelper.recycle();
    }

    private Intent open(int peer, int conversation, int site) {
        ChatSessionHelper.startSingleChat(from, peer, "Peer", conversation, site, null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void storeSession(int peer, int conversation) {
        Message last = new Message();
        last.id = 1;
        last.seq = 9001;
        last.timestamp = 1700000000000L;
        last.conversation = conversation;
        last.appId = (short) AppId.AppChat.getValue();
        last.protocolType = (byte) ChatMessageType.NormalChat.getValue();
        last.protocolId = (short) ChatMessageId.TextContent.getValue();
        last.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        last.from = new JID(peer, 3, 0);
        last.to = new JID(7, 3, 0);
        last.content = new TextContent((byte) TextContentType.PlainText.getValue(), "hi");
        assertTrue(AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(new SessionInfo(last)).isSuccess());
    }

    @Test
    public void anUnknownSiteIsTheUsersOwnAndTheChatIsKeyedByThePeer() {
        Intent chat = open(42, 5, 0);

        assertEquals(Message.makeKey(Constants.chatNormalType, 42), chat.getLongExtra("extra_session_id", 0));
        JID to = (JID) chat.getSerializableExtra("extra_chat_tojid");
        assertEquals(42, to.userID);
        assertEquals(3, to.siteID);

        assertEquals(9, ((JID) open(42, 5, 9).getSerializableExtra("extra_chat_tojid")).siteID);
    }

    @Test
    public void anUnknownConversationIsTheStoredSessionsAndAKnownOneIsKept() {
        assertEquals("no stored session", 0, open(42, 0, 3).getIntExtra("extra_conversation", -1));

        storeSession(42, 77);
        assertEquals(77, open(42, 0, 3).getIntExtra("extra_conversation", -1));
        assertEquals(5, open(42, 5, 3).getIntExtra("extra_conversation", -1));
    }
}
