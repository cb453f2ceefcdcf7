package com.sellelor.uc.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.R;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioCancelCallContent;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioReceiveContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.UserStatus;

import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * In-app calls from the start: Alice calls Bob (another client), who is invited to the call's
 * conference and answers, and she hangs up; Alice calls Bob, whose call rings, is answered and hung up, then refused; both calls
 * show in the records of his calls tab, whose row's details list them, and whose dial pad opens; a tap on the mobile in
 * a record's details dials it once. A call cancelled by its caller before it is answered ends the callee's
 * ringing screen and shows in the caller's records. Dave added to Alice's call with Bob makes it a
 * group call of the three (its name lists each once), to which Bob and Dave are invited (their invitations name the group),
 * and which Dave joins and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsFromStartTest {

    @After
    public void stopStandIns() throws Exception {
        com.tang.gnettangsdkui.TangSDKInstance.getInstance().removeCall(); // the SDK's call outlives the test otherwise
        // the call service ends with its process (else it hears the next test's calls too)
        java.lang.reflect.Field service = CallService.class.getDeclaredField("instance");
        service.setAccessible(true);
        if (service.get(null) != null) {
            ((CallService) service.get(null)).onDestroy();
        }
        SelectedDataStore.getInstance().clearAll();
        FromStart.stop(null);
    }

    /** The screen an activity asked for (an implicit intent goes to the activity the manifest names for it). */
    static Activity started(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 200 && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            FromStart.idle();
        }
        assertNotNull("a screen follows " + from.getClass().getSimpleName(), intent);
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        FromStart.idle();
        return next;
    }

    @Test
    public void aliceCallsBobWhoIsInvitedAndAnswersThenSheHangsUp() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        try (SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD)) {
            Contacter peer = new Contacter();
            peer.contacterId = bob.id();
            peer.name = "Bob Li";
            CallUtil.startCall(main, peer);
            Activity call = started(main);
            assertEquals(CallActivity.class, call.getClass());
            // the main looper runs while Bob waits: the call screen sends the invitation from there
            AudioInviteContent invite = (AudioInviteContent) signal(bob, AudioInviteContent.class).content;
            assertEquals(1001, invite.hostId);
            bob.answer(1001, Integer.parseInt(invite.confId));
            assertTrue("Bob joins Alice's call", FromStart.until(() -> String.format(call.getString(R.string.call_newuser_join), "Bob Li")
                    .equals(ShadowToast.getTextOfLatestToast())));
            FromStart.withText(call.getWindow().getDecorView(), "Hang up").performClick();
            signal(bob, AudioRecentCallContent.class);
            assertTrue(call.isFinishing());
        }
    }

    /** Waits for Bob's pushed call signal of that kind from Alice. */
    private static Message signal(SecondUser bob, Class<?> kind) throws Exception {
        FromStart.until(() -> bob.await(m -> m.appId == AppId.AppAudio.getValue() && kind.isInstance(m.content), 10) != null);
        Message msg = bob.await(m -> m.appId == AppId.AppAudio.getValue() && kind.isInstance(m.content), 10);
        assertNotNull("Bob gets " + kind.getSimpleName(), msg);
        return msg;
    }

    /** The group call's invitation (AppAudio, group type) the user got, or null. */
    private static Message groupInvite(SecondUser user) throws Exception {
        return user.await(m -> m.appId == AppId.AppAudio.getValue() && m.protocolType == AudioChatMessageType.GroupType.getValue()
                && m.content instanceof AudioInviteContent, 10);
    }

    /** Taps the details icon of the records' row, which is seen; the screen it opens. */
    public static Activity tapDetails(Activity records, View row) throws Exception {
        View icon = row.findViewById(R.id.record_item_detail_iv);
        assertTrue("the details icon is seen", icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        Activity details = FromStart.next(records);
        assertEquals(PhoneCallUserRecordActivity.class, details.getClass());
        return details;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aliceCallsBobWhoAnswersAndHangsUpThenRefusesAndBothShowInHisRecordsTab() throws Exception {
        Activity main = FromStart.signIn(FromStart.BOB, FromStart.BOB_PWD);
        try (SecondUser alice = SecondUser.signIn(FromStart.ALICE, FromStart.ALICE_PWD)) {
            int first = alice.call(1002);
            Activity call = started(main);
            assertEquals(CallActivity.class, call.getClass());
            assertEquals("the call rings", CallState.CallState_Init, TangSDKInstance.getInstance().getCallState());
            FromStart.withText(call.getWindow().getDecorView(), "Answer").performClick();
            assertEquals(String.valueOf(first), ((AudioReceiveContent) signal(alice, AudioReceiveContent.class).content).confId);
            assertTrue("the call is connected", FromStart.until(() -> TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling));
            FromStart.withText(call.getWindow().getDecorView(), "Hang up").performClick();
            signal(alice, AudioRecentCallContent.class);
            assertTrue(call.isFinishing());
            alice.endCall(1002, first, 42);

            int second = alice.call(1002);
            Activity ringing = started(main);
            FromStart.withText(ringing.getWindow().getDecorView(), "Refuse").performClick();
            assertEquals(String.valueOf(second), ((AudioRejectContent) signal(alice, AudioRejectContent.class).content).confId);

            // both calls show in Bob's records (his calls tab), on Alice's row; the tab's dial pad opens
            Activity records = FromStart.openTab(main, -5);
            FromStart.allowPermissions(records);
            assertTrue("Alice's row shows", FromStart.until(() -> FromStart.withText(records.getWindow().getDecorView(), "Alice Chen") != null));
            View row = (View) FromStart.withText(records.getWindow().getDecorView(), "Alice Chen").getParent();
            assertEquals(records.getString(R.string.uc_call_record_count_desc, 2), text(row, R.id.record_item_count_tv));
            // the row's details icon, as seen, opens her calls with him: both
            Activity details = tapDetails(records, row);
            ListView calls = ((PullToRefreshListView) details.findViewById(R.id.call_user_record_listview)).getRefreshableView();
            assertTrue("both calls show", FromStart.until(() -> calls.getCount() - calls.getHeaderViewsCount() - calls.getFooterViewsCount() == 2));
            records.findViewById(R.id.tab_keyboard).performClick();
            FromStart.idle();
            assertEquals(1, ((android.support.v4.view.ViewPager) records.findViewById(R.id.view_pager)).getCurrentItem());
            assertTrue(records.findViewById(R.id.uc_phone_call_number_edit).isShown());
        }
    }

    @Test
    public void aCallCancelledBeforeItIsAnsweredEndsTheRingingAndShowsInTheRecords() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        try (SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD)) {
            // Bob calls and cancels before Alice answers: her ringing screen ends
            int conference = bob.call(1001);
            Activity ringing = started(main);
            assertEquals("the call rings", CallState.CallState_Init, TangSDKInstance.getInstance().getCallState());
            bob.cancelCall(1001, conference);
            assertTrue("the ringing ends", FromStart.until(ringing::isFinishing));

            // Alice calls and hangs up before Bob answers: he is told of the cancel
            Contacter peer = new Contacter();
            peer.contacterId = bob.id();
            peer.name = "Bob Li";
            CallUtil.startCall(main, peer);
            Activity call = started(main);
            signal(bob, AudioInviteContent.class);
            FromStart.withText(call.getWindow().getDecorView(), "Hang up").performClick();
            signal(bob, AudioCancelCallContent.class);
            assertTrue(call.isFinishing());

            // her records show the cancelled call on Bob's row
            Activity records = Robolectric.buildActivity(CallRecordActivity.class, new Intent()).setup().get();
            FromStart.allowPermissions(records);
            assertTrue("Bob's row shows", FromStart.until(() -> FromStart.withText(records.getWindow().getDecorView(), "Bob Li") != null));
            View row = (View) FromStart.withText(records.getWindow().getDecorView(), "Bob Li").getParent();
            assertEquals(records.getString(R.string.phone_call_cancelbyme_desc), text(row, R.id.record_item_content_tv));
        }
    }

    /**
     * Her records' details of a call to Bob: a tap on his mobile, the app let call and record, dials it once, on the app's
     * phone line (whose service, not signed in here, says so), and not through the phone's dialler as well.
     */
    @Test
    public void aTapOnTheMobileInHerCallsDetailsDialsItOnce() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        try (SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD)) {
            Contacter peer = new Contacter();
            peer.contacterId = bob.id();
            peer.name = "Bob Li";
            CallUtil.startCall(main, peer);
            Activity call = started(main);
            signal(bob, AudioInviteContent.class);
            FromStart.withText(call.getWindow().getDecorView(), "Hang up").performClick();
            signal(bob, AudioCancelCallContent.class);

            Activity records = Robolectric.buildActivity(CallRecordActivity.class, new Intent()).setup().get();
            FromStart.allowPermissions(records);
            assertTrue("Bob's row shows", FromStart.until(() -> FromStart.withText(records.getWindow().getDecorView(), "Bob Li") != null));
            Activity details = tapDetails(records, (View) FromStart.withText(records.getWindow().getDecorView(), "Bob Li").getParent());
            View mobile = details.findViewById(R.id.call_user_mobile_area);
            assertTrue("his mobile shows", FromStart.until(() -> mobile.isShown()
                    && "13800001002".equals(text(mobile, R.id.call_user_mobile_number_tv))));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.RECORD_AUDIO);
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // what came before the tap
            }
            mobile.performClick();
            FromStart.idle();
            int dials = 0;
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                dials += Intent.ACTION_CALL.equals(next.getAction()) ? 1 : 0;
            }
            assertEquals("the app's line dials", details.getString(R.string.uc_call_service_error_msg), ShadowToast.getTextOfLatestToast());
            assertEquals("the phone's dialler does not dial it too", 0, dials);
        }
    }

    @Test
    public void daveAddedToAliceAndBobsCallJoinsTheGroupCallAndLeaves() throws Exception {
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        try (SecondUser bob = SecondUser.signIn(FromStart.BOB, FromStart.BOB_PWD);
             SecondUser dave = SecondUser.signIn(FromStart.DAVE, FromStart.DAVE_PWD)) {
            Contacter peer = new Contacter();
            peer.contacterId = bob.id();
            peer.name = "Bob Li";
            CallUtil.startCall(main, peer);
            Activity call = started(main);
            int conference = Integer.parseInt(((AudioInviteContent) signal(bob, AudioInviteContent.class).content).confId);
            bob.answer(1001, conference);
            assertTrue(FromStart.until(() -> TangSDKInstance.getInstance().getPeer().getUserStatus() == UserStatus.UserStatus_Joined));

            // the call screen's "Add": Dave picked; the call turns into a group call of a new discussion of the three
            FromStart.withText(call.getWindow().getDecorView(), "Add").performClick();
            Intent pick = shadowOf(call).getNextStartedActivityForResult().intent;
            SelectContacterActivity picker = Robolectric.buildActivity(SelectContacterActivity.class, pick).setup().get();
            FromStart.idle();
            Contacter daveZhou = new Contacter();
            daveZhou.contacterId = dave.id();
            daveZhou.name = "Dave Zhou";
            SelectedDataStore.getInstance().addSelected(daveZhou);
            SelectedDataStore.getInstance().addDisplay(daveZhou);
            picker.findViewById(R.id.confirm_btn).performClick();
            shadowOf(call).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            assertTrue(FromStart.until(TangSDKInstance.getInstance()::isGroupChat));
            int groupId = Integer.parseInt(TangSDKInstance.getInstance().getGroup().getGroupId());
            Discussion made = (Discussion) DiscussionManager.getInstance().refreshDiscussion(groupId, 0).body;
            assertEquals(3, made.members.size());
            assertEquals("its name lists each once", "Bob Li\u3001Alice Chen\u3001Dave Zhou", made.name);
            // Bob (to switch his call) and Dave (to join it) each get the group call's invitation to the same
            // conference, for him alone, in which their app's call service finds the group (the invite's session)
            for (SecondUser user : new SecondUser[] {bob, dave}) {
                FromStart.until(() -> groupInvite(user) != null);
                Message invite = groupInvite(user);
                assertNotNull(user.id() + " is invited to the group call", invite);
                assertEquals(String.valueOf(conference), ((AudioInviteContent) invite.content).confId);
                assertEquals(user.id(), invite.getToPrivateUserId());
                assertEquals(groupId, invite.getSessionUserId());
            }

            // Dave joins and leaves; Alice and Bob hang up, and the call's conference ends with them
            dave.answer(1001, conference);
            assertTrue("Dave joins", FromStart.until(() -> String.format(call.getString(R.string.call_newuser_join), "Dave Zhou")
                    .equals(ShadowToast.getTextOfLatestToast())));
            dave.endCall(1001, conference, 3);
            FromStart.withText(call.getWindow().getDecorView(), "Hang up").performClick();
            bob.endCall(1001, conference, 3);
            JSONObject check = bob.call("/uniform/rs/call/checkConferenceId", new JSONObject().put("tempConferenceId", conference));
            assertEquals("the call ended with its last user", 0, check.getInt("data"));
        }
    }
}
