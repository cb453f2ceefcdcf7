package com.sellelor.uc.mq.handler;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;

import java.util.List;

/**
 * AppAck消息(已发送/已读/已播放): 更新本地消息状态, ack本身不保存也不显示.
 * 单条ack: 已发送 moves the message from the temp store into the message store with the server's
 * seq, conversation and time; 已读/已播放 from the user's other terminal mark a stored voice message
 * played (state 5). 批量ack: 已读 clears the new-message count of the conversation's session.
 */
public class AckMessageHandler extends AbstractMessageHandler {

    private static final String TAG = "AckMessageHandler";

    private static class InstanceHolder {
        private static final AckMessageHandler INSTANCE = new AckMessageHandler();
    }

    private AckMessageHandler() {
    }

    public static AckMessageHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected Message process(Message ack) {
        if (ack.protocolType == AckMessageType.DefaultType.getValue()) {
            if (ack.protocolId == AckMessageID.AckSent.getValue()) {
                processAckSent(ack);
            } else if (ack.protocolId == AckMessageID.AckRead.getValue()
                    || ack.protocolId == AckMessageID.AckPlay.getValue()) {
                processAckPlayed(ack);
            }
        } else if (ack.protocolType == AckMessageType.BatchAckType.getValue()
                && ack.protocolId == AckMessageID.AckRead.getValue()) {
            long chatSessionID = AppFactory.getMessageDAO().queryChatSessionID(ack.conversation,
                    new int[]{Constants.chatNormalType, Constants.chatGroupType, Constants.chatDiscussionType});
            SessionMgr.getInstance().clearLocalNewMsgNum(chatSessionID);
        }
        return null;
    }

    /** 已发送: the server took the message the ack names (by the client's id). */
    private void processAckSent(Message ack) {
        ReturnMessage rm = AppFactory.getMessageDAO().queryTempMsg(ack.id);
        boolean kept = false;
        if (!rm.isSuccess() || rm.body == null) {
            // a message sent with its local seq (the builders give one) is kept in the message table
            rm = AppFactory.getMessageDAO().queryMessage(ack.id);
            if (!rm.isSuccess() || rm.body == null) {
                return;
            }
            kept = true;
        }
        Message msg = (Message) rm.body;
        long localSeq = msg.seq;
        if (ack.seq > 0) {
            msg.seq = ack.seq;
        }
        msg.state = 4;
        if (msg.conversation <= 0 && ack.conversation > 0) {
            msg.conversation = ack.conversation;
        }
        // 将timestamp更新为服务器时间
        msg.timestamp = ack.timestamp;
        if (kept) {
            AppFactory.getMessageDAO().updateMessage(localSeq, msg);
            BroadcastUtil.sendAckBroadcast(msg.getChatSessionId(), ack);
            return;
        }
        rm = AppFactory.getMessageDAO().saveMessage(msg);
        // 保存成功或已存在时删除临时消息
        if (rm.errorCode == 0 || rm.errorCode == 154) {
            AppFactory.getMessageDAO().delTempMsg(ack.id);
        }
        BroadcastUtil.sendAckBroadcast(msg.getChatSessionId(), ack);
    }

    /** 已读/已播放 from the user's own other terminal: the voice message is played there. */
    private void processAckPlayed(Message ack) {
        if (!ack.isFromSelf()) {
            return;
        }
        ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[]{ack.seq});
        if (!rm.isSuccess()) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Message> resultList = (List<Message>) rm.body;
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        Message msg = resultList.get(0);
        if (ack.protocolId == AckMessageID.AckRead.getValue()) {
            SessionMgr.getInstance().clearLocalNewMsgNum(msg.getChatSessionId());
        }
        if (msg.isAudio()) {
            AppFactory.getMessageDAO().updateState(msg.seq, 5);
            BroadcastUtil.sendAckBroadcast(msg.getChatSessionId(), ack);
        } else if (ack.protocolId == AckMessageID.AckPlay.getValue()) {
            LogUtil.w(TAG, "processAckPlayed->not a voice message: %s", msg);
        }
    }
}
