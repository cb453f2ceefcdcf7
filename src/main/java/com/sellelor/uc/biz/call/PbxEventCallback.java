/*
 * Receives PBX SIP events and turns them into app state. Registration codes are stored in
 * CallManager and passed to CallStateHelper, and call status changes track the current call id,
 * decode the caller's extras and start the incoming-caller lookup. When a call ends, onNewCallLog
 * builds a CallRecord: if CallManager's calling flag is set, the record is uploaded; otherwise it
 * gets user details from the last call user and is saved locally in the background. The last call
 * user set on an incoming call is shared state, read by onNewCallLog, which clears it, and by the
 * reject-reply handler.
 */
package com.sellelor.uc.biz.call;

import android.text.TextUtils;

import com.pritedex.android.sip.service.PBXEventListener;
import com.pritedex.android.sip.service.PBXProxy;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CallTask;
import com.sellelor.uc.base.util.ThreadPools;

public class PbxEventCallback implements PBXEventListener {
    @Override
    public void onPJSIPServiceStateChange(int stateCode) {
        // Any exception from the proxy or from the state handling is logged and swallowed, so it
        // does not escape into the SIP service callback.
        try {
            PBXProxy proxy = PBXProxy.getInstance();
            String state = proxy.getPJSIPRegisterStateByCode(stateCode);
            CallManager.getInstance().setSipStatusCode(stateCode);
            LogUtil.info("OnPBXEventCallBack", "onPJSIPServiceStateChange->stateCode = %d, stateStr = %s", stateCode, state);

            CallStateHelper.handleStateCode(stateCode);
        } catch (Exception e) {
            LogUtil.error("OnPBXEventCallBack", "onPJSIPServiceStateChange->stateCode = %d, exception: %s", stateCode, e.getMessage());
        }

    }

    @Override
    public void onCallStatusChanged(int callId, String callState, String resultCode) {
        LogUtil.info("OnPBXEventCallBack", "onCallStatusChanged->callId = " + callId + ", status = " + callState + ", resultCode = " + resultCode);

        // State names are compared ignoring case, and states other than the four handled here are
        // only logged.
        if ("onIncomingCall".equalsIgnoreCase(callState) ||
                "incoming".equalsIgnoreCase(callState)) {
            CallManager.getInstance().setCurrentCallId(callId);

            String contact = PBXProxy.getInstance().getCurrentCallContact();
            LogUtil.info("OnPBXEventCallBack", "onCallStatusChanged->contact = %s", contact);

            String postValue = PBXProxy.getInstance().getPostValueByCallId(callId);
            CallExtraValue extraObj = null;
            // Without a post value, extraObj stays null and the last call user is left unchanged,
            // so the lookup falls back to the contact number.
            if (!TextUtils.isEmpty(postValue)) {
                extraObj = CallUtil.decodeExtraValue(postValue);
                CallManager.getInstance().setLastCallUser(extraObj);
                LogUtil.info("OnPBXEventCallBack", "onCallStatusChanged->postValue = %s, extraObj = %s", postValue, extraObj);
            }
            IncomingCallHelper.handleIncomingCall(callId, contact, extraObj);
        } else if ("early".equalsIgnoreCase(callState)) {
            CallManager.getInstance().setCurrentCallId(callId);
        } else if ("disconnected".equalsIgnoreCase(callState)) {
            CallManager.getInstance().resetCallState();
        }
    }


    @Override
    public void onTwoCallStatusChanged(String callId, String caller, String callee, String state, String createTime) {
        LogUtil.info("OnPBXEventCallBack", "onTwoCallStatusChanged->call_id = " + callId + ", caller = " + caller + ", caller = " + caller + ", state = " + state + ", create_time = " + createTime);
    }

    @Override
    public void onNewCallLog(String contact, int callType, String resultCode, boolean hasVideoItem,
                             int recordType, long createTime, long acceptTime, long endTime, String callUUID) {
        LogUtil.info("OnPBXEventCallBack", "onNewCallLog contact = " + contact + ", callType = " + callType + ", resultCode = " + resultCode +
                ", hasVideo = " + hasVideoItem + ", createTime = " + createTime + ", acceptTime = " + acceptTime +
                ", endTime = " + endTime + ", callUUID = " + callUUID);

        CallManager.getInstance().resetCallState();

        CallRecord record = new CallRecord();
        record.callMode = 0;
        record.phoneNumber = contact;
        record.callType = CallUtil.toUcCallType(callType);
        record.callResult = CallUtil.toCallResultType(callType);
        record.timestamp = createTime;
        // Duration is 0 for calls that were never accepted; otherwise it is the absolute gap
        // between end and accept, so accept 1000 and end 61000 give 60000, in the units of those
        // timestamps.
        record.duration = (acceptTime > 0) ? (int) (Math.abs(endTime - acceptTime)) : 0;
        record.callUUID = callUUID;
        record.recordType = recordType;
        record.hasVideo = false; //电话记录不含视频信息
        boolean calling = CallManager.getInstance().isCalling();
        // The calling flag is cleared before the upload, and this branch neither fills user
        // details nor saves the record locally.
        if (calling) {
            LogUtil.debug("OnPBXEventCallBack", "started pbx from webview.");
            CallManager.getInstance().setCalling(false);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("OnPBXEventCallBack", "post record data async");

                    // The pending number is used as the upload URL and the pending name as its
                    // type; nothing is uploaded when the URL is empty.
                    String postUrl = CallManager.getInstance().getPendingNumber();
                    if (ListUtil.isEmpty(postUrl)) {
                        LogUtil.error("OnPBXEventCallBack", "postUrl is null");
                        return;
                    }
                    String postType = CallManager.getInstance().getPendingName();
                    ServerApi.getInstance().uploadCallRecord(postUrl, postType, record);
                }
            };
            ThreadPools.executeAsyncTask(r);
        } else {
            // The extras saved on the incoming call are consumed here and then cleared, so they
            // are not applied to a later call's record.
            CallExtraValue extraObj = CallManager.getInstance().getLastCallUser();
            fillUserInfo(record, extraObj);
            CallManager.getInstance().setLastCallUser((CallExtraValue) null);
            submitRecord(record);
        }
    }

    @Override
    public void onIncomingCallRejectReply(String caller, boolean isCustom, String reply) {
        LogUtil.info("OnPBXEventCallBack", "onIncomingCallRejectReply->caller = %s, isCustom = %b, reply = %s", caller, isCustom, reply);
        CallExtraValue extraObj = CallManager.getInstance().getLastCallUser();
        // Replies are handled only for fUType 1. isCustom true opens the chat window, and false
        // sends reply as a text reply.
        if (extraObj == null || extraObj.fUType != 1) {
            LogUtil.error("OnPBXEventCallBack", "onIncomingCallRejectReplay->unexpected callExtra: %s", extraObj);
            return;
        }

        if (isCustom) {
            IncomingCallHelper.openMessageWindow(caller, extraObj);
        } else {
            IncomingCallHelper.sendIncomingReply(caller, extraObj, reply);
        }
    }

    @Override
    public void onVoIPCallScreenHide() {

    }

    /**
     * 异步提交通话记录
     */
    private void submitRecord(final CallRecord record) {
        // Saving runs off the calling thread: the record is wrapped in a one-element array for
        // CallTask, and saveCallRecord then broadcasts the stored record.
        ThreadPools.executeAsyncTask(new CallTask<CallRecord>(new CallRecord[]{record}) {
            @Override
            public void runTask(CallRecord... params) {
                if (params == null || params.length <= 0) {
                    LogUtil.error("OnPBXEventCallBack", "onNewCallLog->invalid params empty");
                    return;
                }

                CallRecordManager.getInstance().saveCallRecord(params[0]);
            }
        });
    }

    private void fillUserInfo(CallRecord record, CallExtraValue extraObj) {
        // 用户id、用户名、用户类型
        if (extraObj != null) {
            // callType 0 is an incoming call, so the from-fields (fid, fUName, fUType) describe
            // the other party; any other type uses the to-fields.
            if (record.callType == 0) {
                record.userId = extraObj.fid;
                record.userName = extraObj.fUName;
                record.contactType = extraObj.fUType;
            } else {
                record.userId = extraObj.tid;
                record.userName = extraObj.tUName;
                record.contactType = extraObj.tUType;
            }
        } else {
            // Without extras, the id is derived from the phone number, the name is the number
            // itself, and contactType 0 marks a user-directory entry.
            record.userId = CallUtil.generateIdByPhoneNumber(record.phoneNumber);
            record.userName = record.phoneNumber;
            record.contactType = 0;
        }
        // A name that is a service number, whether it came from the extras or from the raw number,
        // is replaced with the localized unknown-user string.
        if (CallUtil.isServiceNumber(record.userName)) {
            record.userName = MyApplication.getInstance().getString(R.string.uc_call_incoming_user_unknown);
        }
    }
}
