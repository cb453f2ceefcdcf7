package com.pritedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pritedex.android.api.APIConstants;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.call.CallRecordActivity;
import com.sellelor.uc.biz.call.CallManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import pbx.PbxServer;
import standin.StandIns;

/**
 * PBX calls from the start: the PBX service refuses the app's developer key (its licence); behind
 * that check, with what a passed check stores, the SDK logs in and registers and a number is called.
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

    @Test
    public void theKeyIsRefusedAndBehindItANumberIsCalled() throws Exception {
        PBXTestRig.resetSdk();
        FromStart.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        rig.bindSdk();
        CallManager.getInstance().login();
        PBXTestRig.waitFor(() -> CallManager.getInstance().getErrorCode() == APIConstants.LoginResult.LOGIN_FAILED_DEVELOPER_KEY_ERROR.code());
        assertFalse(CallManager.getInstance().isLoggedIn());

        // behind the key check: the domain and the PBX user it would have stored
        PbxServer pbx = PbxServer.running();
        EasiioApplication.saveDomain(pbx.domain().toString());
        Map<String, String> params = CallManager.buildLoginParams(MyApplication.getInstance().getCurrentUser());
        params.remove("access_token");
        params.remove("server_url");
        EasiioApplication.saveDevLoginUserInfo("1001", params, pbx.devUser(1001).toString());
        CallManager.getInstance().login();
        PBXTestRig.waitFor(() -> CallManager.getInstance().isLoggedIn() && PBXProxy.getInstance().getPJSIPRegisterStateCode() == 200);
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
}
