package com.pritedex.android.sip.service;

/**
 * onNewCallLog gives the duration twice: as a long and as an already formatted string.
 */
public interface PBXEventListener
{
    void onPJSIPServiceStateChange(int state);
    void onIncomingCallRejectReply(String callUUID, boolean reply, String reason);
    
    void onCallStatusChanged(int callState, String contact, String callUUID);
    void onTwoCallStatusChanged(String callUUID1, String contact1, String callUUID2, String contact2, String callType);
    void onVoIPCallScreenHide();
    
    void onNewCallLog(String contact, int callType, String callUUID, boolean videoCall, int callStatus, long startTime, long endTime, long duration, String convertedDuration);
}
