package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;

public class PhoneStateReceiver extends BroadcastReceiver {

    private String tag = PhoneStateReceiver.class.getSimpleName();
    /**
     * Only off-hook with a non-empty number is broadcast; idle and ringing are ignored.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            LogUtil.v(tag, "onCallStateChanged->state=%d,incomingNumber=%s", state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!TextUtils.isEmpty(incomingNumber)) {
                        BroadcastHelper.broadcastPhoneAcceptCall(incomingNumber);
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.v(tag, "onReceive->action=%s", action);
        // The number extra may be null for broadcasts other than outgoing calls.
        String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        LogUtil.v(tag, "onReceive->phoneNumber=%s", phoneNumber);
        // A broadcast with a null action throws NullPointerException here.
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            BroadcastHelper.broadcastPhoneOutgoing(phoneNumber);
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is registered on every non-outgoing broadcast; it is the same listener
            // for this receiver instance.
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            BroadcastHelper.broadcastPhoneIncoming(phoneNumber);
        }
    }

}
