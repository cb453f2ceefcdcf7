// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// what the SDK reports.
package com.sellelor.sdk.control.sdk;

public interface QSRemoteControlListener {
    void onLeave(long leaveReason);

    void onUploadLocalLog(long state);

    void onJoinConferenceWithBoxIdFailed(ConferenceErrorResult result);
}
