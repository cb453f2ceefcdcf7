package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.chat.FileReceiveActivity;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.msgmgr.ConfSummaryListActivity;
import com.sellelor.uc.activity.msgmgr.MeetingRecordActivity;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.ConferenceManager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A conference's minutes and webcast from the start: the two documents Bob (another client) sent
 * to the conference are listed on Alice's minutes screen as his, by name, and one opens; a cancelled conference has no
 * minutes to open; the webcast row shows the watch code and copies the site's pull address; the recording of yesterday's
 * conference opens from its minutes row and is deleted from her minutes: asked again, it is told deleted to her.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceMinutesFromStartTest {

    private SecondUser bob;

    @After
    public void stop() {
        FromStart.stop(bob);
    }

    /** Bob uploads a file and sends it to the conference as a document. */
    private void sendDocument(long eventId, String title) throws Exception {
        String url = bob.upload(title, ("minutes: " + title).getBytes("UTF-8"));
        JSONObject reply = bob.call("/uniform/rs/conference/document/send", new JSONObject().put("eventId", eventId).put("type", 2)
                .put("content", new JSONObject().put("title", title).put("file_url", url).put("size", 20).put("description", "")));
        assertEquals(reply.toString(), 0, reply.getInt("code"));
    }

    @Test
    public void theMinutesListTheDocumentsSentAndTheWebcastShowsItsAddress() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long review = ConferenceScreensFromStartTest.schedule(bob, "Design review", ConferenceScreensFromStartTest.tomorrow(), "1001");
        long dropped = ConferenceScreensFromStartTest.schedule(bob, "Stand-up", ConferenceScreensFromStartTest.tomorrow() + 7200L, "1001");
        sendDocument(review, "Agenda.txt");
        sendDocument(review, "Notes.txt");
        assertEquals(0, bob.call("/uniform/rs/conference/cancel", new JSONObject().put("eventId", dropped)).getInt("code"));

        Activity screen = ConferenceScreensFromStartTest.details(review);
        screen.findViewById(R.id.conf_summary_msg_ly).performClick();
        Activity minutes = FromStart.next(screen);
        assertEquals(ConfSummaryListActivity.class, minutes.getClass());
        ListView rows = (ListView) minutes.findViewById(R.id.conf_summary_list);
        assertTrue(FromStart.until(() -> rows.getAdapter().getCount() == 2));
        assertTrue(ContactsFromStartTest.shows(minutes, "Bob Li shared Agenda.txt"));
        assertTrue(ContactsFromStartTest.shows(minutes, "Bob Li shared Notes.txt"));
        int notes = "Notes.txt".equals(((ConfSummary) rows.getAdapter().getItem(1)).document.title) ? 1 : 0;
        rows.performItemClick(null, notes, notes);
        Activity document = FromStart.next(minutes);
        assertEquals(FileReceiveActivity.class, document.getClass());
        assertTrue(ContactsFromStartTest.shows(document, "Notes.txt"));

        // the webcast of the same conference: its watch code shown, the site's pull address for it copied
        screen.findViewById(R.id.conf_webcasting_layout).performClick();
        Activity webcast = FromStart.next(screen);
        assertEquals(ConfWebcastingActivity.class, webcast.getClass());
        assertEquals(View.VISIBLE, webcast.findViewById(R.id.webcasting_pwd_tv).getVisibility());
        webcast.findViewById(R.id.webcasting_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) webcast.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://live.example/demo/"));

        // yesterday's kick-off (seeded) has its recording among its minutes: the row opens it
        long twoDaysAgo = System.currentTimeMillis() / 1000L - 86400L * 2;
        long kickoff = ((java.util.List<com.sellelor.uc.biz.conf.Conference>) com.sellelor.uc.conf.json.ConferenceManager.getInstance()
                .queryConferenceList(0, twoDaysAgo, 0, 20).body).stream().filter(c -> "Kick-off".equals(c.confName)).findFirst().get().eventId;
        Activity past = ConferenceScreensFromStartTest.details(kickoff);
        past.findViewById(R.id.conf_summary_msg_ly).performClick();
        Activity records = FromStart.next(past);
        ListView recordRows = (ListView) records.findViewById(R.id.conf_summary_list);
        assertTrue(FromStart.until(() -> recordRows.getAdapter().getCount() == 1));
        long recordId = ((ConfSummary) recordRows.getAdapter().getItem(0)).summaryId;
        recordRows.performItemClick(null, 0, 0);
        Activity recording = FromStart.next(records);
        assertEquals(MeetingRecordActivity.class, recording.getClass());
        assertEquals(View.VISIBLE, recording.findViewById(R.id.meeting_record_videoview).getVisibility());
        // its ⋯ → Delete: gone from her minutes (the host keeps it)
        recording.findViewById(R.id.common_more_btn).performClick();
        FromStart.idle();
        View menu = shadowOf(recording.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        View delete = FromStart.withText(menu, recording.getString(R.string.common_del_btn_title));
        while (!delete.hasOnClickListeners()) {
            delete = (View) delete.getParent();
        }
        delete.performClick();
        assertTrue(FromStart.until(recording::isFinishing));
        assertEquals(recording.getString(R.string.meeting_record_delete_succes), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((java.util.List<?>) ConferenceManager2.getInstance().queryConfSummary(kickoff, 0L).body).size());
        assertEquals(1, bob.call("/uniform/rs/conference/summary/list", new JSONObject().put("eventId", kickoff)).getJSONArray("data").length());
        // asked again, as a recording's message in a chat asks before it opens: deleted for her, still Bob's
        assertEquals(4002, com.sellelor.uc.conf.json.ConferenceManager.getInstance().queryConfRoom(recordId).errorCode);
        assertEquals(0, bob.call("/uniform/rs/conference/summary/info", new JSONObject().put("summaryId", recordId)).getInt("code"));

        // a cancelled conference's minutes don't open
        Activity cancelled = ConferenceScreensFromStartTest.details(dropped);
        cancelled.findViewById(R.id.conf_summary_msg_ly).performClick();
        FromStart.idle();
        assertEquals(cancelled.getString(R.string.conf_has_cancle), ShadowToast.getTextOfLatestToast());
    }
}
