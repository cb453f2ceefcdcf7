package com.sellelor.uc.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.library.im.media.MediaInfo;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.activity.msgmgr.DocReviewActivity;
import com.sellelor.uc.activity.select.DocumentUploadTask;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.DocumentContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;


/**
 * Group documents from the start: Bob shares a document into the seeded group "R&D team"; Alice opens
 * the group's documents, opens his, and comments on it twice; Bob's client hears of the comment and her
 * screen lists them, dated today. An empty comment is not sent. A document Bob sent her opens from
 * their chat with its date. A document Alice sends in her chat with Bob comes to
 * him as a message of their chat and is in that chat's documents on both sides; her comment on it
 * shows under it and Bob reads it; it is gone on both sides once she deletes it from its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDocumentsFromStartTest {
    private SecondUser bob;

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    @Test
    public void aliceCommentsOnBobsGroupDocument() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        byte[] bytes = "%PDF-1.4 plan".getBytes(StandardCharsets.US_ASCII);
        String url = bob.upload("plan.pdf", bytes);
        JSONObject shared = bob.call("/uccserver/uccapi/group/meetingSave", new JSONObject().put("group_id", 3001).put("need_send_msg", 1)
                .put("data", new JSONObject().put("group_id", 3001).put("title", "plan.pdf").put("file_url", url).put("format", "pdf")
                        .put("size", bytes.length).put("user_id", 1002).put("user_name", "Bob Li")));
        assertEquals(shared.toString(), 0, shared.getInt("code"));
        long docId = shared.getJSONObject("data").getLong("id");

        // the group chat's document button
        Activity docs = Robolectric.buildActivity(DocListActivity.class, new Intent(main, DocListActivity.class)
                .putExtra("extra_group_id", 3001)).setup().get();
        ListView list = listOf(docs);
        int[] row = { -1 };
        assertTrue("the group's documents show plan.pdf", FromStart.until(() -> (row[0] = rowOf(docs, "plan.pdf")) >= 0));
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        Intent open = shadowOf(docs).getNextStartedActivity();
        assertEquals(DocReviewActivity.class.getName(), open.getComponent().getClassName());
        Activity review = Robolectric.buildActivity(DocReviewActivity.class, open).setup().visible().get();
        FromStart.idle();

        EditText comment = review.findViewById(R.id.comment_text_tv);
        comment.setText("   ");
        review.findViewById(R.id.common_send_btn).performClick();
        FromStart.idle();
        assertEquals(review.getString(R.string.doc_preview_content_empty), ShadowToast.getTextOfLatestToast());

        comment.setText("Looks good");
        review.findViewById(R.id.common_send_btn).performClick();
        Message told = bob.await(m -> m.content instanceof CommentCreateContent, 60000);
        assertNotNull("Bob's client hears of the comment", told);
        CommentCreateContent content = (CommentCreateContent) told.content;
        assertEquals(1001, content.operatorid);
        assertEquals(docId, content.contentId);
        ListView comments = review.findViewById(R.id.doc_comments_lv);
        assertTrue("the comment shows under the document", FromStart.until(() -> FromStart.withText(comments, "Looks good") != null));
        comment.setText("Ship it");
        review.findViewById(R.id.common_send_btn).performClick();
        assertTrue(FromStart.until(() -> FromStart.withText(comments, "Ship it") != null));
        assertTrue("both are dated today", madeToday(comments, "Looks good") && madeToday(comments, "Ship it"));
    }

    /** Whether the comment's row shows today's date. */
    private static boolean madeToday(ListView comments, String text) {
        View row = FromStart.withText(comments, text);
        while (row.getParent() != comments) {
            row = (View) row.getParent();
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
        return ((android.widget.TextView) row.findViewById(R.id.comments_create_time_tv)).getText().toString().startsWith(today);
    }

    @Test
    public void aDocumentSentInAChatIsInItsDocumentsOnBothSides() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        bob.send(Constants.chatNormalType, 1001, new DocumentContent(1002, "agenda.pdf", bob.upload("agenda.pdf", "%PDF-1.4 agenda"
                .getBytes(StandardCharsets.US_ASCII))).setSize(15));
        bob.sendText(1001, "send me the notes");
        ChatRoomActivity room = ChatFromStartTest.openChat(main, "send me the notes").get();

        // the file Bob sent: its screen dates it (it read 1970)
        View received = FromStart.withText(room.getWindow().getDecorView(), "agenda.pdf");
        while (received.findViewById(R.id.chat_msg_content_area) == null) {
            received = (View) received.getParent();
        }
        View bubble = received.findViewById(R.id.chat_msg_content_area);
        assertTrue("the file's bubble is seen", bubble.isShown() && bubble.getHeight() > 0);
        bubble.performClick();
        Activity agenda = FromStart.next(room);
        String dated = ((android.widget.TextView) agenda.findViewById(R.id.doc_update_time_tv)).getText().toString();
        assertTrue(dated, !dated.isEmpty() && !dated.contains("1970"));

        // the file picker's confirm: the file goes up to the file server and is saved into the chat
        File file = new File(main.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "meeting notes".getBytes(StandardCharsets.US_ASCII));
        MediaInfo picked = new MediaInfo();
        picked.fileName = "notes.txt";
        picked.path = file.getPath();
        picked.size = file.length();
        new DocumentUploadTask(room, room.session, MediaHelper.toDocumentContents(Collections.singletonList(picked)))
                .executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        JSONObject[] bobs = new JSONObject[1];
        assertTrue("Bob's chat with Alice has it", FromStart.until(() -> (bobs[0] = bob.call("/uccserver/uccapi/p2p/file/list",
                new JSONObject().put("to_user_id", 1001))).getJSONArray("data").length() == 1));
        assertEquals("notes.txt", new JSONObject(bobs[0].getJSONArray("data").getJSONObject(0).getString("doc_info")).getString("doc_name"));
        assertNotNull("and it comes to Bob as a message of their chat", bob.await(m -> m.content instanceof DocumentContent
                && "notes.txt".equals(((DocumentContent) m.content).doc_name) && m.from.userID == 1001, 15000));

        // Alice's chat's document button
        room.findViewById(R.id.show_doc_btn).performClick();
        Intent open = shadowOf(room).getNextStartedActivity();
        Activity docs = Robolectric.buildActivity(DocListActivity.class, open).setup().get();
        int[] row = { -1 };
        assertTrue("her chat's documents show notes.txt", FromStart.until(() -> (row[0] = rowOf(docs, "notes.txt")) >= 0));

        // she opens it and deletes it: it is gone from Bob's side too
        ListView list = listOf(docs);
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        Activity review = Robolectric.buildActivity(DocReviewActivity.class, shadowOf(docs).getNextStartedActivity()).setup().visible().get();
        FromStart.idle();

        // she comments on it: the comment shows under it, and Bob reads it on his side
        ((EditText) review.findViewById(R.id.comment_text_tv)).setText("agreed");
        review.findViewById(R.id.common_send_btn).performClick();
        ListView comments = review.findViewById(R.id.doc_comments_lv);
        assertTrue("her comment shows under the document", FromStart.until(() -> FromStart.withText(comments, "agreed") != null));
        JSONObject bobReads = bob.call("/uccserver/uccapi/comments/list", new JSONObject().put("file_id", bobs[0].getJSONArray("data").getJSONObject(0).getLong("content_id")));
        assertEquals(bobReads.toString(), "agreed", bobReads.getJSONArray("data").getJSONObject(0).getString("content"));

        // the share and more buttons of its top bar, as seen
        View share = review.findViewById(R.id.common_share_btn);
        assertTrue("the share button is seen", share.isShown() && share.getWidth() > 0 && share.getHeight() > 0);
        Dialog before = ShadowDialog.getLatestDialog();
        View more = review.findViewById(R.id.common_more_btn);
        assertTrue("the more button is seen", more.isShown() && more.getWidth() > 0 && more.getHeight() > 0);
        more.performClick();
        FromStart.idle();
        View delete = FromStart.withText(shadowOf(review.getApplication()).getLatestPopupWindow().getContentView(), review.getString(R.string.common_del_btn_title));
        assertTrue("her own document offers delete", delete != null && delete.isShown() && delete.getHeight() > 0);
        ((View) delete.getParent()).performClick();
        ViewGroup buttons = FromStart.dialogAfter(before).findViewById(R.id.buttonLayout);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertTrue("deleted", FromStart.until(review::isFinishing));
        assertEquals(0, bob.call("/uccserver/uccapi/p2p/file/list", new JSONObject().put("to_user_id", 1001)).getJSONArray("data").length());
    }

    private static ListView listOf(Activity docs) {
        return ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView) docs
                .findViewById(R.id.discussion_summary_list_list_view)).getRefreshableView();
    }

    /** The row of the document list that shows the document's name, or -1. */
    private static int rowOf(Activity docs, String name) {
        ListView list = listOf(docs);
        String shown = String.format(docs.getString(R.string.chatoption_summary_name_label), name);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (FromStart.withText(list.getAdapter().getView(p, null, list), shown) != null) {
                return p;
            }
        }
        return -1;
    }
}
