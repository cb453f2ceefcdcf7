package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MeetingRecordActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message rows of the chat room (its adapter and listeners): texts show their text, sent and received; the other kinds bind, both ways. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    private static final int ME = 7;
    private static final int PEER = 42;
    private int next = 1;
    private ChatRoomAdapter rows;
    private ListView list;
    private ChatRoomActivity room;

    @Before
    public void setUp() {
        UserInfo me = new UserInfo();
        me.contacterId = ME;
        me.siteId = 1;
        me.name = "Me";
        me.account = "me";
        MyApplication.getInstance().setUser(me);
        DBHelper.recycle();
        AppBootstrap.initDb("uc.db", 71, R.raw.uc);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("extra_session_id", Message.makeKey(Constants.chatNormalType, PEER))
                .putExtra("extra_session_title", "Peer")
                .putExtra("extra_chat_tojid", new JID(PEER, 1, 0));
        room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the room's own rows, with its click handling bound
        list = (ListView) room.findViewById(R.id.chat_room_list_view);
        rows = (ChatRoomAdapter) list.getAdapter();
        rows.clear();
    }

    @After
    public void tearDown() {
        // the next test opens its own database
        DBHelper.recycle();
    }

    private Message msg(int from, int to, ChatMessageId kind, Object content) {
        Message m = new Message();
        m.id = next;
        m.seq = 1000 + next;
        m.timestamp = 1700000000000L + next * 60000L;
        next++;
        m.appId = (short) AppId.AppChat.getValue();
        m.protocolType = (byte) ChatMessageType.NormalChat.getValue();
        m.protocolId = (short) kind.getValue();
        m.from = new JID(from, 1, 0);
        m.to = new JID(to, 1, 0);
        m.content = content;
        m.state = 4;
        return m;
    }

    private static String shownText(View row) {
        TextView text = (TextView) row.findViewById(R.id.chat_msg_content_tv);
        assertNotNull(text);
        return text.getText().toString();
    }

    @Test
    public void sentAndReceivedTextsShowTheirText() {
        rows.add(msg(PEER, ME, ChatMessageId.TextContent, new TextContent((byte) TextContentType.PlainText.getValue(), "hello from peer")));
        rows.add(msg(ME, PEER, ChatMessageId.TextContent, new TextContent((byte) TextContentType.PlainText.getValue(), "my answer")));

        assertEquals("hello from peer", shownText(rows.getView(0, null, list)));
        assertEquals("my answer", shownText(rows.getView(1, null, list)));
    }

    /** A tap on a text opens it only when it is a web address: a word opens nothing, an address its page. */
    @Test
    public void aTappedTextOpensOnlyAWebAddress() {
        rows.add(msg(PEER, ME, ChatMessageId.TextContent, new TextContent((byte) TextContentType.PlainText.getValue(), "hello")));
        rows.add(msg(PEER, ME, ChatMessageId.TextContent, new TextContent((byte) TextContentType.PlainText.getValue(), "www.example.com")));

        shadowOf(room).clearNextStartedActivities(); // the room's own asks at its start
        rows.getView(0, null, list).findViewById(R.id.chat_msg_content_area).performClick();
        assertNull("a word opens nothing", shadowOf(room).getNextStartedActivity());
        rows.getView(1, null, list).findViewById(R.id.chat_msg_content_area).performClick();
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.example.com", page.getDataString());
    }

    /** A meeting recording the meeting app sends (a conference's chat), tapped, opens its page for its conference. */
    @Test
    public void aConferencesRecordingOpensItsPage() {
        MediaContent record = new MediaContent();
        record.media_type = ChatMediaType.MediaTypeMeetingRecord;
        record.media_down_url = "https://live.example/demo/records/kickoff?id=7";
        record.media_filename = "Kick-off.mp4";
        ConfChatContent chat = new ConfChatContent(5005L);
        chat.setConfId(77).setMedia(record);
        Message m = msg(PEER, 900, ChatMessageId.MediaContent, chat); // the meeting app's, as it sends it:
        m.appId = (short) AppId.AppMeeting.getValue();
        m.protocolType = (byte) ConfMessageType.ConfChatMsg.getValue();
        m.protocolId = (short) ConfChatMessageId.MediaType.getValue();
        rows.add(m);

        shadowOf(room).clearNextStartedActivities(); // the room's own asks at its start
        rows.getView(0, null, list).findViewById(R.id.chat_msg_content_area).performClick();
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(MeetingRecordActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(5005L, page.getLongExtra("extra_event_id", 0));
    }

    @Test
    public void theOtherKindsBindBothWays() {
        MediaContent image = new MediaContent();
        image.media_type = ChatMediaType.MediaTypeImage;
        image.media_filename = "x.jpg";
        MediaContent voice = new MediaContent();
        voice.media_type = ChatMediaType.MediaTypeAudio;
        voice.media_duration = 5;
        MediaContent video = new MediaContent();
        video.media_type = ChatMediaType.MediaTypeVideo;
        video.media_duration = 5;
        LinkShareContent link = new LinkShareContent();
        link.linkTitle = "t";
        link.linkUrl = "http://example.org";
        CloudFileContent file = new CloudFileContent();
        file.fileName = "a.doc";
        file.cloudType = 1;
        Object[][] kinds = {
                { ChatMessageId.TextContent, new TextContent((byte) TextContentType.HybridText.getValue(), "<b>x</b>") },
                { ChatMessageId.MediaContent, image },
                { ChatMessageId.MediaContent, voice },
                { ChatMessageId.MediaContent, video },
                { ChatMessageId.EmojiContent, new EmojiContent() },
                { ChatMessageId.LinkShareContent, link },
                { ChatMessageId.ReportContent, new ReportContent() },
                { ChatMessageId.MessageForward, new MessageForwardContent() },
                { ChatMessageId.CloudFileCreate, file },
        };
        for (Object[] kind : kinds) {
            rows.add(msg(PEER, ME, (ChatMessageId) kind[0], kind[1]));
            rows.add(msg(ME, PEER, (ChatMessageId) kind[0], kind[1]));
        }
        for (int p = 0; p < rows.getCount(); p++) {
            Message m = rows.getItem(p);
            String which = m.content.getClass().getSimpleName() + (m.from.userID == ME ? " sent" : " received");
            try {
                assertNotNull(which, rows.getView(p, null, list));
            } catch (RuntimeException e) {
                throw new AssertionError(which + ": " + e, e);
            }
        }
    }
}
