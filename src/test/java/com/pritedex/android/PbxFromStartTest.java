package com.pritedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pritedex.android.api.APIConstants;
import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.call.CallManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        assertFalse("an empty number is refused", CallManager.getInstance().dialNumber("", null, null, null));
        CallManager.getInstance().callNumber("7881002");
        Intent screen = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(VoipCallStatusActivity.class.getName(), screen.getComponent().getClassName());
    }
}
