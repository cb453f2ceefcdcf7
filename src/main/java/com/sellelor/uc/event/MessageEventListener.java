package com.sellelor.uc.event;

import com.sellelor.uc.biz.msgmgr.Message;

public interface MessageEventListener
{
    void onAudioChatInvitationReceived(Message message);

    void onAudioChatAccepted(Message message);

    void onAudioChatRejected(Message message);

    void onAudioChatLeft(Message message);

    void onAudioChatStatusChanged(Message message);

    void onAudioChatCancelCall(Message message);

    void onAudioChatRecentCall(Message message);

    void onAudioChatParticipantsAdded(Message message);
}
