package com.sellelor.uc.activity.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.contact.ContactsFromStartTest;
import com.sellelor.uc.activity.select.SelectFromConfForward;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangInterface;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

/**
 * The conference screens from the start, with Bob (another client) as the organizer of what Alice
 * is invited to: accepting, rejecting and
 * forwarding an invitation, with the answers at the organizer; picking her own room (not one held then); joining by network, by a call to the
 * user's phone and by calling in, through the meeting SDK's stand-in; Room B's manager (Dave) opens the notices of
 * Alice's two bookings of it from the message tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceScreensFromStartTest {

    @After
    public void stopStandIns() {
        StandIns.stop();
    }

    /** Bob schedules a conference of an hour with the attendees (user ids); its event id. */
    public static long schedule(SecondUser host, String title, long start, String attendees) throws Exception {
        JSONObject reply = host.call("/uniform/rs/conference/create", new JSONObject().put("title", title).put("startTime", start)
                .put("length", 60).put("timezone", "UTC").put("location", "Room A").put("participantsLists", attendees));
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply.getJSONObject("data").getLong("eventId");
    }

    /** A conference's details screen as the calendar and the invitation open it, once loaded. */
    public static Activity details(long eventId) throws Exception {
        return details(eventId, "Host: Bob Li");
    }

    /** The same, once it shows the host's line. */
    public static Activity details(long eventId, String host) throws Exception {
        Activity screen = Robolectric.buildActivity(ConferenceMsgActivity.class, new Intent()
                .putExtra("extra_event_id", eventId).putExtra("extra_conference_start_time", 0L)).setup().get();
        assertTrue(ContactsFromStartTest.texts(screen.getWindow().getDecorView()).toString(),
                FromStart.until(() -> ContactsFromStartTest.texts(screen.getWindow().getDecorView()).contains(host)));
        return screen;
    }

    /** The window shown last (a popup's), as the window manager holds it. */
    static View topWindow() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> list = (List<?>) views.get(global);
        return (View) list.get(list.size() - 1);
    }

    private static String ical(SecondUser host, long eventId) throws Exception {
        JSONArray found = host.call("/uniform/rs/conference/query", new JSONObject().put("eventIds", String.valueOf(eventId)))
                .getJSONArray("data");
        return found.getJSONObject(0).getString("content");
    }

    public static long tomorrow() {
        return (System.currentTimeMillis() / 1000L / 86400L + 1) * 86400L + 10 * 3600L;
    }

    @Test
    public void theInviteeAcceptsRejectsAndForwardsAndTheOrganizerSeesIt() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        SecondUser dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        long start = tomorrow();
        long review = schedule(bob, "Design review", start, "1001");
        long standup = schedule(bob, "Stand-up", start + 7200L, "1001");
        // the invitations share one notification (at most one each 2 s), named by the conference
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("Alice is told of an invitation", FromStart.until(() -> shadowOf(notices).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))).anyMatch(t -> t.equals("Design review") || t.equals("Stand-up"))));

        Activity screen = details(review);
        screen.findViewById(R.id.conf_msg_accept_ly).performClick();
        assertNotNull("Bob hears Alice accept", bob.await(m -> m.content instanceof IQReceiveContent
                && ((IQReceiveContent) m.content).eventId == review, 10000));
        assertTrue(ical(bob, review).contains("PARTSTAT=ACCEPTED:mailto:alice@example.com"));

        // her own room: Room A, which Bob's other conference holds then, can't be ticked; Room B is hers, and its manager (Dave) is told
        assertEquals(0, bob.call("/uniform/rs/conference/create", new JSONObject().put("title", "Sales sync").put("startTime", start).put("length", 60)
                .put("timezone", "UTC").put("participantsLists", "1003").put("composeRoomList", new JSONArray().put(new JSONObject().put("roomId", 7001)))).getInt("code"));
        screen.findViewById(R.id.conf_attende_select_room_btn).performClick();
        Activity picker = FromStart.next(screen);
        ListView rooms = picker.findViewById(R.id.conf_devices_listview);
        assertTrue("both rooms are listed", FromStart.until(() -> rooms.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++) {
            rooms.getAdapter().getView(i, null, rooms).findViewById(R.id.conf_room_item_check).performClick();
        }
        picker.findViewById(R.id.common_back_btn).performClick();
        assertTrue(FromStart.until(picker::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<com.sellelor.uc.activity.conf.ConferenceRoomInfo> held = (List<com.sellelor.uc.activity.conf.ConferenceRoomInfo>)
                com.sellelor.uc.conf.json.ConferenceManager.getInstance().queryRooms(0, review, null).body;
        assertEquals(1, held.size());
        assertEquals("Room B", held.get(0).name);
        assertEquals(1001, held.get(0).userId);
        assertNotNull("Dave hears of the booking", dave.await(m -> m.content instanceof com.sellelor.uc.thrift.RoomApplyContent
                && "Room B".equals(((com.sellelor.uc.thrift.RoomApplyContent) m.content).roomName), 10000));

        // forwarded to Dave and Carol with the share menu's row of colleagues
        screen.findViewById(R.id.common_share_btn).performClick();
        FromStart.idle();
        View forward = FromStart.withText(topWindow(), screen.getString(R.string.screen_share_colleagues));
        assertTrue(forward.isShown() && forward.getHeight() > 0);
        ((View) forward.getParent()).performClick();
        Intent choose = shadowOf(screen).getNextStartedActivity();
        Contacter daveZhou = new Contacter(), carol = new Contacter();
        daveZhou.contacterId = 1004;
        daveZhou.name = "Dave Zhou";
        carol.contacterId = 1003;
        ((SelectFromConfForward) choose.getSerializableExtra("extra_select_from")).doneSelect(screen, new ArrayList<>(Arrays.asList(daveZhou, carol)));
        assertNotNull("Dave is invited", dave.await(m -> m.content instanceof IQInviteContent
                && ((IQInviteContent) m.content).eventId == review, 10000));
        assertTrue(ical(bob, review).contains("mailto:dave@example.com"));
        assertTrue(ical(bob, review).contains("mailto:carol@example.com"));

        Activity second = details(standup);
        second.findViewById(R.id.conf_msg_reject_ly).performClick();
        View confirm = FromStart.withText(FromStart.dialogAfter(null).getWindow().getDecorView(),
                second.getString(R.string.common_confirm_btn_title));
        while (!confirm.hasOnClickListeners()) {
            confirm = (View) confirm.getParent();
        }
        confirm.performClick();
        assertNotNull("Bob hears Alice decline", bob.await(m -> m.content instanceof IQRejectContent
                && ((IQRejectContent) m.content).eventId == standup, 10000));
        assertTrue(ical(bob, standup).contains("PARTSTAT=DECLINED:mailto:alice@example.com"));
        dave.close();
        bob.close();
    }

    @Test
    public void aConferenceIsJoinedByNetworkByCallMeAndByCallingIn() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long eventId = schedule(bob, "Design review", tomorrow(), "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);

        // by network: the meeting SDK joins with the attendees' password
        Activity screen = details(eventId);
        String conferenceId = ical(bob, eventId).replaceAll("(?s).*X-WR-CONFERENCEID:(\\d+).*", "$1");
        String password = ical(bob, eventId).replaceAll("(?s).*X-WR-PCODE2:(\\d+).*", "$1");
        screen.findViewById(R.id.conf_msg_start_conf_button).performClick();
        FromStart.idle();
        topWindow().findViewById(R.id.join_conference_network_btn).performClick();
        assertTrue(FromStart.until(() -> TangInterface.joinedConference() != null));
        assertEquals(conferenceId, TangInterface.joinedConference().getConferenceId());
        assertEquals(password, TangInterface.joinedConference().getPassword());

        // the phone number the sign-in confirmed: the conference calls the user ("call me")
        screen.findViewById(R.id.conf_msg_start_conf_button).performClick();
        FromStart.idle();
        topWindow().findViewById(R.id.join_conference_dial_btn).performClick();
        Activity calling = FromStart.next(screen);
        assertEquals(ConfCalloutJoinActivity.class, calling.getClass());
        assertTrue(ContactsFromStartTest.texts(calling.getWindow().getDecorView()).containsAll(Arrays.asList(
                calling.getString(R.string.call_out_conf_calling), calling.getString(R.string.cancel))));
        assertEquals("(86)13800001001", ((com.sellelor.uc.biz.conf.ConfCallOutResultInfo) calling.getIntent()
                .getSerializableExtra("extra_conf_dial_info")).phonenum);

        // without a number of the user's own the app calls in, at the site's dial-in number
        AppFactory.getSettingsDAO().setStringValue("local_number", "");
        screen.findViewById(R.id.conf_msg_start_conf_button).performClick();
        FromStart.idle();
        topWindow().findViewById(R.id.join_conference_dial_btn).performClick();
        assertTrue(FromStart.until(() -> "+86 21 5555 0100".equals(MyApplication.getInstance().getCurrentUser().accessNumber)));

        bob.close();
    }

    @Test
    public void theDetailsOfAConferenceSheIsNotInSayItIsNotThere() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long eventId = schedule(bob, "Budget", tomorrow(), "1003"); // with Carol only: the server shows Alice nothing of it
        Activity screen = Robolectric.buildActivity(ConferenceMsgActivity.class, new Intent()
                .putExtra("extra_event_id", eventId).putExtra("extra_conference_start_time", 0L)).setup().get();
        assertTrue("the screen says so", FromStart.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && ContactsFromStartTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .toString().contains("does not exist")));
        assertFalse(ContactsFromStartTest.texts(screen.getWindow().getDecorView()).contains("Host: Bob Li"));
        bob.close();
    }

    @Test
    public void aConferenceShortLinkOpensItsConference() throws Exception {
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
        long eventId = schedule(bob, "Design review", tomorrow(), "1001");
        String conferenceId = ical(bob, eventId).replaceAll("(?s).*X-WR-CONFERENCEID:(\\d+).*", "$1");

        // the conference's link as Bob shares it; the browser hands it to the app, which joins its conference
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(bob.call("/uniform/rs/conference/url", new JSONObject().put("eventId", eventId))
                .getString("data"))).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ConferenceReq before = TangInterface.joinedConference();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        FromStart.allowPermissions(splash);
        assertEquals(MainActivity.class, FromStart.next(splash).getClass());
        assertTrue(FromStart.until(() -> TangInterface.joinedConference() != before));
        assertEquals(conferenceId, TangInterface.joinedConference().getConferenceId());
        bob.close();
    }

    @Test
    public void aRoomsManagerOpensTheBookingNoticesFromTheMessageTab() throws Exception {
        Activity main = FromStart.signIn(FromStart.DAVE, FromStart.DAVE_PWD); // Room B's manager
        SecondUser alice = SecondUser.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        List<Long> booked = new ArrayList<>();
        for (long start : new long[] {tomorrow(), tomorrow() + 86400L}) {
            JSONObject reply = alice.call("/uniform/rs/conference/create", new JSONObject().put("title", "Planning").put("startTime", start)
                    .put("length", 60).put("timezone", "UTC").put("participantsLists", "1002")
                    .put("composeRoomList", new JSONArray().put(new JSONObject().put("roomId", 7002))));
            assertEquals(reply.toString(), 0, reply.getInt("code"));
            booked.add(reply.getJSONObject("data").getLong("eventId"));
        }
        Activity tab = FromStart.openTab(main, -1);
        ListView sessions = (ListView) tab.findViewById(R.id.msg_session_list_view);
        int[] at = {-1};
        assertTrue("the room-management conversation shows", FromStart.until(() -> {
            for (int p = 0; p < sessions.getAdapter().getCount(); p++) {
                Object row = sessions.getAdapter().getItem(p);
                if (row instanceof SessionInfo && ((SessionInfo) row).getSessionType() == Constants.roomAppId) {
                    at[0] = p;
                }
            }
            return at[0] >= 0;
        }));
        View row = sessions.getAdapter().getView(at[0], null, sessions);
        assertEquals(tab.getString(R.string.uc_room_manager), ((android.widget.TextView) row.findViewById(R.id.session_item_title_tv)).getText().toString());
        assertEquals("Alice Chen requested room Room B", ((android.widget.TextView) row.findViewById(R.id.session_item_content_tv)).getText().toString());
        sessions.performItemClick(null, at[0], 0);
        Activity notices = FromStart.next(tab);
        assertEquals(com.sellelor.uc.activity.chat.RoomManagerActivity.class, notices.getClass());
        ListView rows = ((com.sellelor.external.pulltorefresh.library.PullToRefreshListView) notices.findViewById(R.id.bbs_board_listview)).getRefreshableView();
        assertTrue(FromStart.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2));
        assertTrue(ContactsFromStartTest.texts(notices.getWindow().getDecorView()).toString(),
                ContactsFromStartTest.texts(notices.getWindow().getDecorView()).contains("Planning"));
        for (int i = 0; i < 2; i++) {
            rows.performItemClick(null, rows.getHeaderViewsCount() + i, 0);
            Activity page = FromStart.next(notices);
            assertEquals(com.sellelor.uc.activity.common.WebViewActivity.class, page.getClass());
            String url = page.getIntent().getStringExtra("extra_data");
            assertTrue(url, url.contains("roomId=7002&eventId=" + booked.get(1 - i))); // the newest first
        }
        assertTrue("both notices are read", FromStart.until(() -> {
            List<com.sellelor.uc.biz.conf.ConferenceItem> items = (List<com.sellelor.uc.biz.conf.ConferenceItem>)
                    com.sellelor.uc.conf.json.ConferenceManager.getInstance().requestRoomList(1).body;
            return items.size() == 2 && items.get(0).readState == 1 && items.get(1).readState == 1;
        }));
        alice.close();
    }
}
