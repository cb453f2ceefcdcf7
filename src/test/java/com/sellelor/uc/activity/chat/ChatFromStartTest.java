package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.Pictures;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.settings.SettingsFromStartTest;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.widget.ChatMoreMenu;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import com.sellelor.uc.mq.UcacClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/**
 * Job 3, from the start: A answers B's chat with texts and an emoji; an empty text is not sent; a draft stays;
 * B, signed in on the phone after her, opens her conversation's row into a chat titled with her name.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFromStartTest {
    private SecondUser bob;

    @Before
    public void newProcess() throws Exception {
        // the shown sessions and the cards being loaded are the process's; each test is a new one
        SessionListActivity.clearSessionList();
        java.lang.reflect.Field loading = ContacterCache.class.getDeclaredField("loadingIds");
        loading.setAccessible(true);
        ((java.util.Set<?>) loading.get(ContacterCache.getInstance())).clear();
    }

    @After
    public void stop() {
        if (bob != null) {
            bob.close();
        }
        UcacClient.releaseUCAC(); // the push channel ends with the process
        StandIns.stop();
    }

    @Test
    public void aliceAnswersBobsChatAndADraftStaysWhenSheLeaves() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "are you there?");

        ActivityController<ChatRoomActivity> chat = openChat(main, "are you there?");
        ChatRoomActivity room = chat.get();
        EditText input = room.findViewById(R.id.chat_text_tv);

        input.setText("   ");
        room.findViewById(R.id.common_send_btn).performClick();
        FromStart.idle();
        assertEquals("an empty text is not sent", "   ", input.getText().toString());

        input.setText("yes, here");
        room.findViewById(R.id.common_send_btn).performClick();
        assertEquals("yes, here", textOf(bob.await(m -> isText(m, "yes, here"), 60000)));
        input.setText("see you \uD83D\uDE00");
        room.findViewById(R.id.common_send_btn).performClick();
        assertEquals("see you \uD83D\uDE00", textOf(bob.await(m -> isText(m, "see you \uD83D\uDE00"), 60000)));
        assertNull("nothing else went out", bob.await(m -> isText(m, "   ") || isText(m, ""), 500));

        input.setText("half a thought");
        chat.pause().stop().destroy();
        FromStart.idle();
        ChatRoomActivity again = openChat(main, "").get();
        EditText draft = again.findViewById(R.id.chat_text_tv);
        for (int i = 0; i < 600 && draft.getText().length() == 0; i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        assertEquals("the draft stays", "half a thought", draft.getText().toString());

        // she signs out; he signs in on the phone, whose conversations are then his own since none (not since her
        // last sync), stored as they come, maybe before her card: his tab's row reads her name, and so does its chat
        Activity login = SettingsFromStartTest.logOut(SettingsFromStartTest.settings(main));
        Activity bobs = FromStart.tapLogin(login, FromStart.BOB, FromStart.BOB_PWD);
        bobs = bobs instanceof ConfirmPhoneNumberActivity ? FromStart.confirmPhone(bobs, FromStart.uc().user(1002).getString("mobile")) : bobs;
        FromStart.startServices();
        ActivityController<SessionListActivity> tab = Robolectric.buildActivity(SessionListActivity.class, new Intent(bobs, SessionListActivity.class)).setup().visible();
        ListView rows = find(tab.get().getWindow().getDecorView());
        assertTrue("her row reads her name", FromStart.until(() -> rows.getAdapter().getCount() > 0
                && FromStart.withText(rows.getAdapter().getView(0, null, rows), "Alice Chen") != null));
        Object shown = rows.getAdapter().getItem(0);
        tab.pause().resume(); // he comes back to the tab, which reads the stored conversations again
        assertTrue(FromStart.until(() -> rows.getAdapter().getItem(0) != shown));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ChatRoomActivity hers = Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(tab.get()).getNextStartedActivity()).setup().get();
        assertEquals("the chat is titled with her name", "Alice Chen", ((TextView) hers.findViewById(R.id.common_chat_title_tv)).getText().toString());
    }

    /** Bob's rich text (MIME, its words sent quoted-printable): Alice's chat shows the words. */
    @Test
    public void bobsRichTextShowsItsWords() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.send(Constants.chatNormalType, 1001, new TextContent((byte) TextContentType.MimeText.getValue(),
                "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
                        + "Caf=C3=A9 at ten\r\n--b1--\r\n"));

        ListView list = openChat(main, "").get().findViewById(R.id.chat_room_list_view);
        assertTrue("the chat shows the words", FromStart.until(() -> {
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                if (FromStart.withText(list.getAdapter().getView(p, null, list), "Caf\u00e9 at ten") != null) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * Job 8, from the start: Bob's texts to the group "R&D team" and Alice's reply show in her group
     * chat; his text that mentions her shows the @ tips bar, whose tap leads to that text.
     */
    @Test
    public void bobsGroupTextsAndAlicesReplyShowAndHisMentionLeadsToIt() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.send(Constants.chatGroupType, 3001, text("the build is green"));
        bob.send(Constants.chatGroupType, 3001, text("Alice, please review the plan"), new JID(1001, bob.jid().siteID, 0));
        bob.send(Constants.chatGroupType, 3001, text("release at five"));

        ChatRoomActivity room = openChat(main, "release at five").get();
        ListView list = room.findViewById(R.id.chat_room_list_view);
        ChatRoomAdapter rows = (ChatRoomAdapter) list.getAdapter();
        View tips = room.findViewById(R.id.chat_at_message_tips);
        assertTrue("the mention shows the tips bar", FromStart.until(() -> tips.getVisibility() == View.VISIBLE));
        EditText input = room.findViewById(R.id.chat_text_tv);
        input.setText("on it");
        room.findViewById(R.id.common_send_btn).performClick();
        Message reply = bob.await(m -> isText(m, "on it") && m.to.userID == 3001, 60000);
        assertNotNull("Bob gets her reply", reply);
        assertTrue(FromStart.until(() -> rows.getCount() >= 4));
        FromStart.idle();
        assertTrue("the list draws the texts below the bar", list.getHeight() > 0 && list.getLastVisiblePosition() - list.getFirstVisiblePosition() >= 1);
        Pictures.save(room, "group-chat");

        tips.findViewById(R.id.chat_tips_tv).performClick();
        FromStart.idle();
        int mentioned = rows.getPosition(MessageMenuFromStartTest.row(rows, "Alice, please review the plan")) + list.getHeaderViewsCount();
        assertEquals("the tap takes the mention off the bar", View.GONE, tips.getVisibility());
        assertTrue("and shows its text", mentioned >= list.getFirstVisiblePosition() && mentioned <= list.getLastVisiblePosition());

        // her reply's read mark counts the members who have not read it and opens their list; it falls once Bob reads it
        assertTrue("her reply shows 1 unread", FromStart.until(() -> "1 unread".equals(readMark(list, "on it").getText().toString())));
        readMark(list, "on it").performClick();
        Activity unread = Robolectric.buildActivity(UserListActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        assertTrue("the list names Bob", FromStart.until(() -> FromStart.withText(unread.getWindow().getDecorView(), "Bob Li") != null));
        bob.read(reply);
        ListView again = openChat(main, "on it").get().findViewById(R.id.chat_room_list_view);
        assertTrue("read by all", FromStart.until(() -> readMark(again, "on it") != null && "Read".equals(readMark(again, "on it").getText().toString())));
    }

    /** Bob's new group with Alice and Dave, named by its members: her chat's title bar shows its count beside the long title. */
    @Test
    public void aGroupsCountShowsBesideItsLongTitle() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        org.json.JSONObject made = bob.call("/uccserver/uccapi/group/create", new org.json.JSONObject()
                .put("data", new org.json.JSONObject().put("member", new org.json.JSONArray().put(1001).put(1004))));
        bob.send(Constants.chatDiscussionType, made.getJSONArray("data").getJSONObject(0).getInt("group_id"), text("who books the room?"));
        ChatRoomActivity room = openChat(main, "who books the room?").get();
        TextView title = room.findViewById(R.id.common_chat_title_tv), count = room.findViewById(R.id.common_chat_count_tv);
        assertTrue("the count shows whole", FromStart.until(() -> count.isShown() && count.getText().length() > 0 && count.getLayout() != null
                && count.getLayout().getEllipsisCount(0) == 0 && count.getRight() <= ((View) count.getParent()).getWidth()));
        assertTrue("beside the title", title.getText().toString().startsWith("Bob Li") && title.getWidth() > 0);
    }

    /** Her group chat's more menu: Alice opens the group's documents and its forum by their words. */
    @Test
    public void theGroupsMoreMenuOpensItsDocumentsAndForum() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.send(Constants.chatGroupType, 3001, text("the minutes are up"));
        ActivityController<ChatRoomActivity> chat = openChat(main, "the minutes are up");
        assertEquals(DocListActivity.class.getName(), tapMore(chat.get(), "Group documents").getComponent().getClassName());
        Intent forum = tapMore(chat.get(), "Forum");
        assertEquals(ChatBroadCastListActivity.class.getName(), forum.getComponent().getClassName());
        Activity board = Robolectric.buildActivity(ChatBroadCastListActivity.class, forum).setup().get();
        assertEquals("its screen reads as the group's forum", "Group forum", ((TextView) board.findViewById(R.id.common_title_tv)).getText().toString());
        chat.pause().stop().destroy(); // she leaves the chat
    }

    /** Taps the chat's more button, then the menu's row that reads the words, as shown; the screen it starts. */
    private static Intent tapMore(ChatRoomActivity room, String words) throws Exception {
        room.findViewById(R.id.head_more_btn).performClick();
        FromStart.idle();
        View menu = ((ChatMoreMenu) ReflectionHelpers.getField(room, "moreMenu")).getPopupWindow().getContentView();
        View row = FromStart.withText(menu, words);
        assertNotNull("the menu reads " + words, row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertTrue(words + " is shown", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        return shadowOf(room).getNextStartedActivity();
    }

    /** The read mark of the list's row of the text, as the list draws it. */
    private static TextView readMark(ListView list, String text) {
        ChatRoomAdapter rows = (ChatRoomAdapter) list.getAdapter();
        Message row = MessageMenuFromStartTest.row(rows, text);
        return row == null ? null : (TextView) rows.getView(rows.getPosition(row), null, list).findViewById(R.id.chat_unread_tv);
    }

    private static TextContent text(String text) {
        return new TextContent((byte) TextContentType.PlainText.getValue(), text);
    }

    @Test
    public void aGroupTextMentionsTheMemberPickedAfterAt() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        // Bob writes after the sign-in has stored her groups from their list, as it comes first under load
        assertTrue("the sign-in has stored the groups", FromStart.until(() -> DiscussionManager.getInstance().getDiscussion(3001) != null));
        bob.send(Constants.chatDiscussionType, 3001, new TextContent((byte) TextContentType.PlainText.getValue(), "who takes the demo?"));
        ChatRoomActivity room = openChat(main, "who takes the demo?").get();
        EditText input = room.findViewById(R.id.chat_text_tv);
        assertTrue("the chat has loaded its group", FromStart.until(() -> DiscussionManager.getInstance().getDiscussion(3001) != null
                && AppFactory.getDiscussionDAO().getMemberIds(3001).length == 2));

        pickAt(room, input, "Bob Li");
        assertEquals("@Bob Li ", input.getText().toString());
        input.append("you do");
        room.findViewById(R.id.common_send_btn).performClick();
        Message mention = bob.await(m -> isText(m, "@Bob Li you do"), 60000);
        assertNotNull("the group gets the text", mention);
        assertEquals("it mentions Bob alone", 1, mention.groupAtUsers.size());
        assertEquals(1002, mention.groupAtUsers.get(0).userID);

        // a mention picked, then typed over, mentions nobody
        pickAt(room, input, "Bob Li");
        input.setText("never mind");
        room.findViewById(R.id.common_send_btn).performClick();
        Message plain = bob.await(m -> isText(m, "never mind"), 60000);
        assertNotNull(plain);
        assertTrue("no mention", plain.groupAtUsers == null || plain.groupAtUsers.isEmpty());
    }

    /** Types "@" in the group chat and taps the member's row in the picker it opens; the picker's answer goes back to the chat. */
    private static void pickAt(ChatRoomActivity room, EditText input, String name) throws Exception {
        input.setText("@");
        input.setSelection(1);
        ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        assertNotNull("\"@\" opens the picker", asked);
        Activity picker = Robolectric.buildActivity(SelectContacterActivity.class, asked.intent).setup().get();
        assertFalse("no one shows as picked before a tap", picker.findViewById(R.id.selected_contact_btn).isShown()
                || picker.findViewById(R.id.common_select_bar).isShown());
        ContactsFromStartTest.tapShownRow(picker.findViewById(R.id.addressbook_contacter_select_list_view), name);
        assertTrue("one tap picks", picker.isFinishing());
        shadowOf(room).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The conversation list's row showing text (any row when empty) is tapped; the chat it opens. */
    public static ActivityController<ChatRoomActivity> openChat(Activity main, String text) throws Exception {
        Activity list = Robolectric.buildActivity(SessionListActivity.class,
                new Intent(main, SessionListActivity.class).putExtra("extra_is_show_main", true)).setup().visible().get();
        ListView view = null;
        int position = -1;
        for (int i = 0; i < 600 && position < 0; i++) {
            FromStart.idle();
            view = find(list.getWindow().getDecorView());
            for (int p = 0; view != null && p < view.getAdapter().getCount() && position < 0; p++) {
                View row = view.getAdapter().getView(p, null, view);
                android.widget.TextView content = row.findViewById(R.id.session_item_content_tv);
                if (content != null && content.getText().toString().contains(text)) {
                    position = p;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("a row shows " + text, position >= 0 ? view : null);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertNotNull(open);
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().visible();
        FromStart.idle();
        return chat;
    }

    static boolean isText(Message m, String text) {
        return m.appId == AppId.AppChat.getValue() && m.content instanceof TextContent && text.equals(((TextContent) m.content).text);
    }

    static String textOf(Message m) {
        return m == null ? null : ((TextContent) m.content).text;
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
