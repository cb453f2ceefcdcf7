// Stand-in for the call SDK (not served): what the SDK's call screen asks of the app.
package com.tang.gnettangsdkui.interfaces;

import com.tang.gnettangsdkui.entity.UserEntity;

import java.util.ArrayList;

public interface ICallDelegate {
    void onStartGetJoinKey();

    void onStartGetUserProfile(String userID);

    void onStartGetGroupProfile(String groupID);

    void onInviteMember();

    void onInviteMember(String userId);

    void onCallSuccess();

    void onCallFailure();

    void onHideView();

    void onCancelCall();

    void onFinishCall(int callResult);

    void onTimeOut();

    void onParticipantEnter(UserEntity user);

    void onParticipantLeave(UserEntity user);

    void onAcceptCall();

    void onRejectCall();

    ArrayList<String> getMyPhoneNumberList();

    ArrayList<String> getPhoneNumberList(String userId);

    void onNewPhoneNumberCalled(String phoneNumber);

    void onSwitchToPurePhone();

    void onCallPeerPhoneSucceeded();

    void onSwitchToPBX();

    ArrayList<String> getQuickReplayMessages();

    void onSendQuickReplayMessage(int index);
}
