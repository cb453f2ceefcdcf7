package com.pritedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritedex.android.api.APIConstants;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.call.VoipInCallActivity;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.call.CallRecordActivity;
import com.sellelor.uc.activity.call.CallSoundRecordsActivity;
import com.sellelor.uc.activity.call.CallsFromStartTest;
import com.sellelor.uc.activity.appcenter.AppsFromStartTest;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.base.media.MediaService;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallSoundItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua_appJNI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import pbx.PbxServer;
import standin.StandIns;
import uc.Apps;

/**
 * PBX calls from the start: the PBX service refuses the app's developer key (its licence); behind
 * that check, with what a passed check stores, the SDK logs in and registers, a number is called,
 * and an incoming call is held, muted and recorded, and its recording plays from the call records;
 * an incoming call is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PbxFromStartTest {
    private final PBXTestRig rig = new PBXTestRig();

    @After
    public void stop() throws Exception {
        rig.stop();
        StandIns.stop();
        // the app's process-wide settings holder lets go of this test's settings, as in a new process
        java.lang.reflect.Field defaults = com.sellelor.uc.base.common.PrefsManager.class.getDeclaredField("defaultInstance");
        defaults.setAccessible(true);
        defaults.set(null, null);
        com.sellelor.uc.base.common.PrefsManager.clearUserInstance();
    }

    /**
     * Alice signs in; the PBX service refuses the app's developer key. Behind that check, with the
     * domain and Alice's PBX user it would have stored, the SDK logs in and registers.
     */
    private Activity signInBehindTheKey() throws Exception {
        PBXTestRig.resetSdk();
        Activity main = FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        rig.bindSdk();
        CallManager.getInstance().login();
        PBXTestRig.waitFor(() -> CallManager.getInstance().getErrorCode() == APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_ERROR.code());
        assertFalse(CallManager.getInstance().isLoggedIn());

        PbxServer pbx = PbxServer.running();
        EasiioApplication.saveDomain(pbx.domain().toString());
        Map<String, String> params = CallManager.buildLoginParams(MyApplication.getInstance().getCurrentUser());
        params.remove("access_token");
        params.remove("server_url");
        EasiioApplication.saveDevLoginUserInfo("1001", params, pbx.devUser(1001).toString());
        CallManager.getInstance().login();
        PBXTestRig.waitFor(() -> CallManager.getInstance().isLoggedIn() && PBXProxy.getInstance().getPJSIPRegisterStateCode() == 200);
        // a retry of the refused login may pass now too and start the SIP stack again: it settles registered
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (!pjsua_appJNI.isRegistered()) {
                PBXTestRig.waitFor(pjsua_appJNI::isRegistered);
                end = System.currentTimeMillis() + 3000;
            }
            FromStart.idle();
        }
        return main;
    }

    @Test
    public void theKeyIsRefusedAndBehindItANumberIsCalled() throws Exception {
        signInBehindTheKey();
        assertEquals("7881001", PBXProxy.getInstance().getCurrentUserId());

        // the dial pad: an empty number is refused, a number is called; the in-call screen ends the call
        Activity calls = Robolectric.buildActivity(CallRecordActivity.class, new Intent()).setup().get();
        FromStart.allowPermissions(calls);
        calls.findViewById(R.id.call_dialpad_call_btn).performClick();
        assertEquals(calls.getString(R.string.uc_call_empty_number_msg), ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.common_button_number_8, R.id.common_button_number_0, R.id.common_button_number_0, R.id.common_button_number_2}) {
            calls.findViewById(id).performClick();
        }
        calls.findViewById(R.id.call_dialpad_call_btn).performClick();
        FromStart.allowPermissions(calls);
        Activity inCall = FromStart.next(calls);
        assertEquals(VoipCallStatusActivity.class, inCall.getClass());
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo() != null && PBXProxy.getInstance().getCurrentCallInfo().getAcceptTime() > 0);
        assertEquals("8002", PBXProxy.getInstance().getCurrentCallContact());
        inCall.findViewById(FindRes.getInstance(inCall).id("voip_call_button_endcall")).performClick();
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo() == null);

        // the call shows in the records
        Activity records = Robolectric.buildActivity(CallRecordActivity.class, new Intent()).setup().get();
        FromStart.allowPermissions(records);
        assertTrue("the record of the call shows", FromStart.until(() -> FromStart.withText(records.getWindow().getDecorView(), "Bob Li") != null));
    }

    /** The incoming call's screen, once it is started. */
    private Activity ringingScreen() {
        PBXTestRig.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(rig.app).peekNextStartedActivity()) != null && !VoipInCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                System.out.println("not the incoming screen: " + shadowOf(rig.app).getNextStartedActivity());
            }
            return next != null;
        });
        return Robolectric.buildActivity(VoipInCallActivity.class, shadowOf(rig.app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anIncomingCallIsRefusedAndShowsInTheRecords() throws Exception {
        signInBehindTheKey();

        // Bob's extension calls; the incoming screen refuses: the SIP side hears "busy here"
        int callId = pjsua_appJNI.remoteIncomingCall("8002", "Bob Li", null);
        Activity ringing = ringingScreen();
        ringing.findViewById(FindRes.getInstance(ringing).id("voip_call_button_reject")).performClick();
        PBXTestRig.waitFor(() -> "486".equals(pjsua_appJNI.getEndCode(callId)));

        // the records show the refused call on Bob's row
        Activity records = Robolectric.buildActivity(CallRecordActivity.class, new Intent()).setup().get();
        FromStart.allowPermissions(records);
        assertTrue("the record of the call shows", FromStart.until(() -> FromStart.withText(records.getWindow().getDecorView(), "Bob Li") != null));
        View row = (View) FromStart.withText(records.getWindow().getDecorView(), "Bob Li").getParent();
        assertEquals(records.getString(R.string.phone_call_rejectbyme_desc), ((TextView) row.findViewById(R.id.record_item_content_tv)).getText().toString());
    }

    @Test
    public void anIncomingCallIsHeldMutedAndRecordedAndItsRecordingPlays() throws Exception {
        signInBehindTheKey();

        // Bob's extension calls through the SIP stand-in: the incoming screen answers
        int callId = pjsua_appJNI.remoteIncomingCall("8002", "Bob Li", null);
        Activity ringing = ringingScreen();
        FindRes res = FindRes.getInstance(ringing);
        ringing.findViewById(res.id("voip_call_button_answer")).performClick();
        Activity inCall = FromStart.next(ringing);
        assertEquals(VoipCallStatusActivity.class, inCall.getClass());
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo() != null && PBXProxy.getInstance().getCurrentCallInfo().getAcceptTime() > 0);

        // the in-call screen holds and lets go, mutes, records, and ends the call
        inCall.findViewById(res.id("voip_call_button_hold")).performClick();
        PBXTestRig.waitFor(() -> pjsua_appJNI.isHeld(callId));
        inCall.findViewById(res.id("voip_call_button_hold")).performClick();
        PBXTestRig.waitFor(() -> !pjsua_appJNI.isHeld(callId));
        inCall.findViewById(res.id("voip_call_button_mute")).performClick();
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getAudioState().isMute());
        inCall.findViewById(res.id("voip_call_button_record")).performClick();
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo().isRecording());
        Thread.sleep(1200);
        inCall.findViewById(res.id("voip_call_button_endcall")).performClick();
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo() == null);

        // the records: Bob's row, the call, its recording, which plays
        Activity records = Robolectric.buildActivity(CallRecordActivity.class, new Intent()).setup().get();
        FromStart.allowPermissions(records);
        assertTrue("the record of the call shows", FromStart.until(() -> FromStart.withText(records.getWindow().getDecorView(), "Bob Li") != null));
        Activity calls = CallsFromStartTest.tapDetails(records, (View) FromStart.withText(records.getWindow().getDecorView(), "Bob Li").getParent());
        assertTrue(FromStart.until(() -> calls.findViewById(R.id.call_user_item_record_iv) != null));
        View recordIcon = calls.findViewById(R.id.call_user_item_record_iv);
        assertTrue("the recording's icon is seen", recordIcon.isShown() && recordIcon.getWidth() > 0);
        MediaService media = Robolectric.setupService(MediaService.class);
        shadowOf(rig.app).setComponentNameAndServiceForBindService(new ComponentName(rig.app, MediaService.class), media.onBind(null));
        recordIcon.performClick();
        Activity sounds = FromStart.next(calls);
        assertEquals(CallSoundRecordsActivity.class, sounds.getClass());
        ListView list = ((PullToRefreshListView) sounds.findViewById(R.id.call_sound_record_listview)).getRefreshableView();
        assertTrue("the recording shows", FromStart.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()));
        int row = list.getHeaderViewsCount();
        CallSoundItem item = (CallSoundItem) list.getAdapter().getItem(row);
        // the device's player reads the served file: 8 kHz 16-bit mono
        int ms;
        try (java.io.InputStream in = new java.net.URL(item.uri).openStream()) {
            ms = (in.readAllBytes().length - 44) / 16;
        }
        assertTrue("about a second recorded: " + ms, ms >= 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rig.app, Uri.parse(item.uri)), new ShadowMediaPlayer.MediaInfo(ms, 0));
        android.media.MediaPlayer[] player = new android.media.MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((made, shadow) -> player[0] = made);
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
        rowView.findViewById(R.id.call_sound_item_play_btn).performClick();
        assertTrue("the recording plays", FromStart.until(() -> player[0] != null && player[0].isPlaying()));
    }

    @Test
    public void aWebPagesCallIsDialledAndItsRecordGoesToThePagesServer() throws Exception {
        WebViewUi ui = AppsFromStartTest.openApp(signInBehindTheKey());
        WebView web = ui.findViewById(R.id.show_webview);
        assertTrue(AppsFromStartTest.config(web, "JS_CB_1").contains("success"));

        // the page's "Call the travel desk": no number is refused; its number is dialled and answered, then the desk hangs up
        AppsFromStartTest.pageCalls(web, "bee.pbxCall", new JSONObject().put("phoneNumber", ""), "JS_CB_2");
        assertTrue(AppsFromStartTest.answer(web, "JS_CB_2").contains("fail"));
        AppsFromStartTest.pageCalls(web, "bee.pbxCall", new JSONObject().put("phoneNumber", AppsFromStartTest.value(AppsFromStartTest.page, "phoneNumber"))
                .put("contactName", "Travel desk").put("postURL", AppsFromStartTest.value(AppsFromStartTest.page, "postURL"))
                .put("postData", AppsFromStartTest.value(AppsFromStartTest.page, "postData")), "JS_CB_3");
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo() != null && PBXProxy.getInstance().getCurrentCallInfo().getAcceptTime() > 0);
        assertEquals("8002", PBXProxy.getInstance().getCurrentCallContact());
        pjsua_appJNI.remoteHangup(PBXProxy.getInstance().getCurrentCallInfo().getCallId());
        PBXTestRig.waitFor(() -> PBXProxy.getInstance().getCurrentCallInfo() == null);

        // the call's record goes to the page's server, with what the page gave it
        assertTrue(FromStart.until(() -> !Apps.calls().isEmpty()));
        JSONObject call = Apps.calls().get(0);
        assertEquals("8002", call.getJSONObject("callInfo").getString("phoneNumber"));
        assertEquals("Alice Chen", call.getJSONObject("callInfo").getString("userName"));
        assertEquals("expense claim", call.getString("customData"));
        assertEquals(1001, call.getInt("user_id"));
    }
}
