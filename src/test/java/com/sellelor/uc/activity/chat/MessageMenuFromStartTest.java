package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.RevocationContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import standin.StandIns;

/**
 * Job 5, from the start: Alice's menu on the messages of her chat with Bob: she translates and copies
 * Bob's text, forwards it to Bob and Dave (both receive it), revokes her own message (Bob is told
 * which) and deletes Bob's (its row goes); a text sent while the network is down shows as failed and its
 * row's resend delivers it to Bob.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuFromStartTest {
    private SecondUser bob, dave;

    @Before
    public void newProcess() {
        FromStart.newChatProcess();
        SelectedDataStore.getInstance().clearAll();
    }

    @After
    public void stop() {
        for (SecondUser user : new SecondUser[] { bob, dave }) {
            if (user != null) {
                user.close();
            }
        }
        UcacClient.releaseUCAC();
        StandIns.stop();
    }

    /** Long-presses the message and taps the menu's entry; false when the menu has no such entry. */
    static boolean tapMenu(ChatRoomActivity room, Message msg, int entry) {
        room.chatController.onContentLongClick(msg);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) menu.findViewById(R.id.msg_menu_list);
        for (int p = 0; p < entries.getAdapter().getCount(); p++) {
            if (entries.getAdapter().getItemId(p) == entry) {
                entries.getAdapter().getView(p, null, entries).findViewById(R.id.menu_item_btn).performClick();
                FromStart.idle();
                return true;
            }
        }
        menu.dismiss();
        return false;
    }

    static Message row(ChatRoomAdapter rows, String text) {
        for (int p = 0; p < rows.getCount(); p++) {
            if (ChatFromStartTest.isText(rows.getItem(p), text)) {
                return rows.getItem(p);
            }
        }
        return null;
    }

    @Test
    public void aliceTranslatesCopiesForwardsRevokesAndDeletes() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        dave.sendText(1001, "see you at ten");
        bob.sendText(1001, "明天会议");
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "明天会议").get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        assertTrue(FromStart.until(() -> row(rows, "明天会议") != null));
        Message bobs = row(rows, "明天会议");

        // the long press's menu, sized for rows of 60 dp: no title row above the rows, which fill it
        room.chatController.onContentLongClick(bobs);
        Dialog menu = ShadowDialog.getLatestDialog();
        FromStart.idle();
        ListView entries = menu.findViewById(R.id.msg_menu_list);
        assertFalse("no title row", menu.findViewById(R.id.menu_title_ll).isShown());
        View last = entries.getChildAt(entries.getAdapter().getCount() - 1);
        assertTrue("the rows fill the menu", last != null && entries.getHeight() - last.getBottom() <= 10 * room.getResources().getDisplayMetrics().density + 1);
        // each row shows its word alone, no radio circle before it, as nothing in the menu is a choice
        View copy = FromStart.withText(entries, room.getString(R.string.msg_copy_menu_title));
        assertTrue("Copy is shown", copy != null && copy.isShown() && copy.getWidth() > 0 && copy.getHeight() > 0);
        for (int p = 0; p < entries.getChildCount(); p++) {
            android.widget.RadioButton entry = entries.getChildAt(p).findViewById(R.id.menu_item_btn);
            if (entry != null) { // the Cancel row has a layout of its own
                assertTrue("a row reads its word", entry.getText().length() > 0);
                assertNull("with no circle before it", entry.getButtonDrawable());
            }
        }
        menu.dismiss();

        // translate (the stand-in's glossary) and copy
        assertTrue(tapMenu(room, bobs, R.string.msg_text_to_trans));
        assertTrue("translated", FromStart.until(() -> bobs.translateState == 2));
        assertEquals("tomorrow meeting", new JSONObject(bobs.translateText).getString("data"));
        assertTrue(tapMenu(room, bobs, R.string.msg_copy_menu_title));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天会议", clipboard.getText().toString());

        // forward to two people picked by their chats' rows in the picker, then both receive it
        assertTrue(tapMenu(room, bobs, R.string.msg_forward_menu_title));
        Intent pick = shadowOf(room).getNextStartedActivity();
        assertEquals(SelectContacterActivity.class.getName(), pick.getComponent().getClassName());
        SelectContacterActivity picker = Robolectric.buildActivity(SelectContacterActivity.class, pick).setup().get();
        ListView chats = picker.findViewById(R.id.addressbook_contacter_select_list_view);
        ContactsFromStartTest.tapShownRow(chats, "Bob Li");
        ContactsFromStartTest.tapShownRow(chats, "Dave Zhou");
        ContactsFromStartTest.tapConfirm(picker, "Bob Li", "Dave Zhou");
        assertNotNull("Dave receives the forward", dave.await(m -> ChatFromStartTest.isText(m, "明天会议") && m.from.userID == 1001, 60000));
        assertNotNull("Bob receives it back", bob.await(m -> ChatFromStartTest.isText(m, "明天会议") && m.from.userID == 1001, 60000));

        // Alice's own message, revoked: Bob is told which
        EditText input = room.findViewById(R.id.chat_text_tv);
        input.setText("wrong chat, sorry");
        room.findViewById(R.id.common_send_btn).performClick();
        Message sent = bob.await(m -> ChatFromStartTest.isText(m, "wrong chat, sorry"), 60000);
        assertNotNull(sent);
        assertTrue("the send is acked", FromStart.until(() -> row(rows, "wrong chat, sorry") != null && row(rows, "wrong chat, sorry").state != 0));
        assertTrue(tapMenu(room, row(rows, "wrong chat, sorry"), R.string.msg_revocation_title));
        Message revoked = bob.await(m -> m.getContent() instanceof RevocationContent, 60000);
        assertNotNull("Bob is told of the revocation", revoked);
        assertEquals(sent.seq, ((RevocationContent) revoked.getContent()).seq);
        assertFalse("Bob's message is no one to revoke", tapMenu(room, bobs, R.string.msg_revocation_title));

        // delete Bob's message
        assertTrue(tapMenu(room, bobs, R.string.msg_del_menu_title));
        assertTrue("its row goes", FromStart.until(() -> row(rows, "明天会议") == null || row(rows, "明天会议") != bobs));
    }

    @Test
    public void bobsVideoIsDeletedFromItsMenuWhenTheAppFolderCannotBeMade() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        byte[] clip = "....ftypmp42 a short clip".getBytes("UTF-8");
        bob.send(Constants.chatNormalType, 1001, new MediaContent(0, ChatMediaType.MediaTypeVideo, bob.upload("clip.mp4", clip))
                .setMedia_filename("clip.mp4").setMedia_filesize(clip.length).setMedia_duration(75));
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "").get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();
        assertTrue("Bob's video shows in the chat", FromStart.until(() -> rows.getCount() >= 1 && rows.getItem(rows.getCount() - 1).isVideo()));
        Message video = rows.getItem(rows.getCount() - 1);

        // the phone's storage, with room to spare, holds a file by the name of the app's folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        File folder = new File(Environment.getExternalStorageDirectory(), "G-Net");
        assertTrue(FileUtil.deleteFile(folder.getPath()) && folder.createNewFile());

        assertTrue(tapMenu(room, video, R.string.msg_del_menu_title));
        assertTrue("its row goes", FromStart.until(() -> rows.getPosition(video) < 0));
    }

    @Test
    public void aGroupMessagesUnreadListNamesWhoHasNotReadIt() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        // Alice starts a chat with Bob and Dave: a new group
        SelectContacterActivity picker = Robolectric.buildActivity(SelectContacterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectContacterActivity.class)
                        .putExtra("extra_select_from", new com.sellelor.uc.activity.select.SelectFromStartChat())).setup().get();
        pick(bob, dave);
        picker.findViewById(R.id.confirm_btn).performClick();
        assertTrue("the group's chat opens", FromStart.until(() -> shadowOf(picker).peekNextStartedActivity() != null));
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.sellelor.uc.action.chat", chat.getAction());
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, chat).setup().visible().get();
        ChatRoomAdapter rows = (ChatRoomAdapter) ((ListView) room.findViewById(R.id.chat_room_list_view)).getAdapter();

        EditText input = room.findViewById(R.id.chat_text_tv);
        input.setText("who has read this?");
        room.findViewById(R.id.common_send_btn).performClick();
        Message atBob = bob.await(m -> ChatFromStartTest.isText(m, "who has read this?"), 60000);
        assertNotNull(atBob);
        assertNotNull(dave.await(m -> ChatFromStartTest.isText(m, "who has read this?"), 60000));
        assertTrue(FromStart.until(() -> row(rows, "who has read this?") != null && row(rows, "who has read this?").state != 0));
        Message mine = row(rows, "who has read this?");
        assertEquals("none read it yet", 2, unreadList(room, mine).getAdapter().getCount());
        bob.read(atBob);
        ListView unread = unreadList(room, mine);
        assertEquals("Bob read it", 1, unread.getAdapter().getCount());
        assertTrue("her row counts one unread", FromStart.until(() -> mine.unReadCount == 1));
    }

    @Test
    public void aTextThatFailedIsResentFromItsRow() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.sendText(1001, "are you there?");
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "are you there?").get();
        ListView list = room.findViewById(R.id.chat_room_list_view);
        ChatRoomAdapter rows = (ChatRoomAdapter) list.getAdapter();

        // the network drops while Alice sends: her text fails and its row offers resend
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        EditText input = room.findViewById(R.id.chat_text_tv);
        input.setText("yes, on my way");
        room.findViewById(R.id.common_send_btn).performClick();
        assertTrue(FromStart.until(() -> row(rows, "yes, on my way") != null));
        Message failed = row(rows, "yes, on my way");
        assertEquals(0, failed.state);
        assertFalse("not sending", failed.isSending());
        int at = rows.getPosition(failed) + list.getHeaderViewsCount();
        list.setSelection(at);
        FromStart.idle();
        View resend = list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.chat_resend_btn);
        assertTrue("the row offers resend, seen", resend.isShown() && resend.getWidth() > 0 && resend.getHeight() > 0);

        // back online, the row's resend delivers it
        shadowOf(net).setActiveNetworkInfo(online);
        Dialog before = ShadowDialog.getLatestDialog();
        resend.performClick();
        ViewGroup buttons = FromStart.dialogAfter(before).findViewById(R.id.buttonLayout);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertNotNull("Bob receives it", bob.await(m -> ChatFromStartTest.isText(m, "yes, on my way"), 60000));
        assertTrue("acked", FromStart.until(() -> failed.state != 0));
    }

    private static void pick(SecondUser... users) {
        for (SecondUser to : users) {
            Contacter c = new Contacter();
            c.contacterId = to.id();
            c.siteId = to.info.siteId;
            c.name = to.info.name;
            SelectedDataStore.getInstance().addSelected(c);
            SelectedDataStore.getInstance().addDisplay(c);
        }
    }

    /** Taps the message's read state: the list of who has not read it, once loaded. */
    private static ListView unreadList(ChatRoomActivity room, Message msg) throws Exception {
        room.chatController.onDeleteClick(msg);
        Intent open = shadowOf(room).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        ListView view = list.findViewById(R.id.contacter_list_view);
        FromStart.until(() -> view.getAdapter().getCount() > 0);
        return view;
    }
}
