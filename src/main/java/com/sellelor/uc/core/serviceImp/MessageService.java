/*
 * Adapts the message service interface onto the static MessageDeliver sender. Each override passes
 * its arguments on unchanged and keeps no state of its own, so chat, acknowledgement and heartbeat
 * sends all go out through that one delivery class.
 */
package com.sellelor.uc.core.serviceImp;

import com.sellelor.uc.Interfaces.service.IMessageService;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.AckMessageID;

public class MessageService implements IMessageService
{

    private static final String TAG = MessageService.class.getSimpleName();

    @Override
    public void sendChatMessage(Message message)
    {
        MessageDeliver.sendChatMessage(message);
    }

    @Override
    public void sendAckMessage(Message originalMsg, AckMessageID ackType)
    {
        MessageDeliver.sendAckMessage(originalMsg, ackType);
    }

    @Override
    public void sendHeartbeatMessage()
    {
        MessageDeliver.sendHeatMessage();
    }
    
}
