/*
 * Declares native audio-control calls for a conference, covering calling, hanging up, muting,
 * PSTN, recording and sharing, each returning a long set by the native side. No native library is
 * loaded here.
 */
package com.sellelor.uc.biz.conf;

public class ConfAudioJNI
{
    public native long nCall(int controller, String phone, int size, boolean mode, byte aid);

    public native long nHangUp(int roleId);

    public native long nMutePstnUser(int roleId, boolean mute);

    public native long nMuteUser(int roleId, boolean mute);

    public native long nStartPstn();

    public native long nStartRecord();

    public native long nStartShare(int roleId);

    public native long nStopCall(int controller);

    public native long nStopPstn();

    public native long nStopRecord();

    public native long nStopShare(int roleId);

    public native long nUpdateRecordStatus(boolean record);
}
