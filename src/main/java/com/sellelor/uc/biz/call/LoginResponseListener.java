/*
 * Handles the PBX login result: on every response it stores the state in CallManager, attaches
 * CallManager's event listener to PBXProxy and broadcasts pbxStateRefresh. Success resets the
 * sequence to 0. Failure takes the next sequence value and retries login while it is at most 3, so
 * a value of 4 ends the retries until a later success resets it.
 */
package com.sellelor.uc.biz.call;

import android.content.Intent;

import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;

public class LoginResponseListener implements IResponseListener {
    @Override
    public void onResponseResult(boolean success, int resultCode, String resultMsg, Object object) {
        LogUtil.info("OnPBXLoginCallBack", "on_login_result->result = %b, resultCode = %d, resultMsg = %s, object = %s",
                success, resultCode, resultMsg, object);

        CallManager.getInstance().setLoginState(success, resultCode);

        // The event listener is attached on failure too, before any retry is started.
        PBXProxy.getInstance().setPBXEventListener(CallManager.getInstance().getEventListener());
        String pbxNumber = PBXProxy.getInstance().getCurrentUserId();
        BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.pbxStateRefresh"));
        LogUtil.info("OnPBXLoginCallBack", "onResponseResult->pbxNumber: %s", pbxNumber);

        if (success) {
            CallManager.getInstance().setSequence(0);
            return;
        }

        int count = CallManager.getInstance().nextSequence();
        if (count <= 3) {
            CallManager.getInstance().login();
            LogUtil.info("OnPBXLoginCallBack", "on_login_result->retry pbx login, retryCount: %d", count);
        } else {
            LogUtil.info("OnPBXLoginCallBack", "on_login_result->retryCount[%d] exceed maximum, cancel retry", count);
        }
    }
}
