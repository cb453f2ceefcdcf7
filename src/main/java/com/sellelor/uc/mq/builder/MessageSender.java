package com.sellelor.uc.mq.builder;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.mq.content.ContentRouter;
import com.sellelor.uc.mq.content.ThriftSerializer;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

/**
 * Static helpers that serialize a head/body pair and hand the bytes to UcacClient; the message
 * seq, or 0, is passed as the id.
 */
public class MessageSender {
    private static final String TAG = "MessageSender";

    public static void sendAckMessage(Message originalMsg, AckMessageID ackType) {
        if (originalMsg == null || ackType == null) {
            LogUtil.e(TAG, "sendAckMessage->error param: originalMsg = %s, ackType = %s", originalMsg, ackType);
            return;
        }

        // Acks are never sent for messages the current user sent, so a user does not acknowledge
        // their own message.
        if (originalMsg.from.userID == MyApplication.getInstance().getAppUserId()) {
            LogUtil.d(TAG, "sendAckMessage->original msg from current user");
            return;
        }

        UcMessageBody body = MessageFactory.buildAckBody(originalMsg, ackType);
        UcMessageHead head = MessageFactory.buildAckHead(originalMsg, ackType);
        byte[] data = ThriftSerializer.serializeMessage(head, body);
        if (data != null) {
            // The ack reuses the original message's id as its id.
            sendBytes(originalMsg.id, data);
            LogUtil.i(TAG, "sendAckMessage->head = %s, body = %s", head.toString(), body.toString());
        } else {
            LogUtil.e(TAG, "sendAckMessage->serialize failure");
        }
    }

    public static void sendStatusMessage(PresenceType type, String status) {
        byte[] data = MessageFactory.buildStatusMsg(type, status);
        if (data != null) {
            // Status messages have no seq of their own, so id 0 is passed.
            sendBytes(0, data);
            LogUtil.v(TAG, "sendStatusMessage->status = %s", type);
        } else {
            LogUtil.e(TAG, "sendStatusMessage->serialize failure");
        }
    }

    public static void sendHeatMessage() {
        LogUtil.i(TAG, "sendHeatMessage");
        // The heartbeat runs on a pool thread, so callers such as broadcast receivers return at
        // once.
        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                AppFactory.getSettingsCenter().sendHeartbeat();
            }
        });
    }

    public static boolean sendChatMessage(Message message) {
        if (message == null) {
            LogUtil.d(TAG, "sendChatMessage->param of msg is null");
            return false;
        }
        // This overwrites the caller's recipient site with the current site before serialization.
        if (message.to != null) {
            message.to.siteID = MyApplication.getInstance().getCurSiteId();
        }

        // the id the server echoes in its send reply (Message.getMsgKey); builders that only set
        // seq get its low bits
        if (message.id == 0) {
            message.id = (int) message.seq;
        }
        UcMessageHead head = ThriftSerializer.toMessageHead(message);
        UcMessageBody body = ContentRouter.dispatchPack(message);
        byte[] data = ThriftSerializer.serializeMessage(head, body);
        if (data != null) {
            LogUtil.i(TAG, "sendChatMessage->head = %s", message);
            return sendBytes(message.id, data);
        } else {
            LogUtil.d(TAG, "sendChatMessage->serialize failure, msg = %s", message.toString());
        }
        return false;
    }

    /**
     * 重新发送消息(会话号已按服务端应答修正)
     */
    public static void addResendMessage(Message message) {
        if (!sendChatMessage(message)) {
            LogUtil.w(TAG, "addResendMessage->resend failure, msg = %s", message);
        }
    }

    private static boolean sendBytes(int msgId, byte[] data) {
        int result = UcacClient.sendMsg(data, data.length, msgId);
        // Any non-negative result from sendMsg counts as success. data must be non-null because
        // its length is read.
        return result >= 0;
    }

}
