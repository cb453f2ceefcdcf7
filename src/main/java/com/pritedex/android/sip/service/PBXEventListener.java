/*
 * Callback contract for service-level events: service state changes, the result of rejecting an
 * incoming call, call status changes for one or two parties, hiding the call screen, and a
 * finished call-log entry.
 */
package com.pritedex.android.sip.service;

public interface PBXEventListener
{
    void onPJSIPServiceStateChange(int state);
    void onIncomingCallRejectReply(String partner, boolean success, String msg);
    
    void onCallStatusChanged(int callId, String callState, String resultCode);
    void onTwoCallStatusChanged(String callId, String caller, String callee, String state, String createTime);
    void onVoIPCallScreenHide();
    
    void onNewCallLog(String contact, int callType, String resultCode, boolean videoCall, int recordType, long createTime, long acceptTime, long endTime, String callUUID);
}
