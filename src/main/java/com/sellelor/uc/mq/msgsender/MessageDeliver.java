/*
 * Builds and serializes outgoing ack, presence-status and chat messages and hands the bytes to
 * UcacClient through the private sendMessage. The heartbeat path is the exception: it runs the
 * settings center's heartbeat on a background task. Ack and chat messages follow the same steps:
 * build a head and a body, serialize them with ThriftSerializer, and send only when bytes come
 * back. Status bytes arrive already serialized from MessageBuilder. Only sendChatMessage gives the
 * send result back to its caller.
 */
package com.sellelor.uc.mq.msgsender;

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
 * Static helpers that serialize outgoing messages and hand the bytes to UcacClient. Failures are
 * logged or returned as false, never thrown.
 */
public class MessageDeliver {
    private static final String TAG = MessageDeliver.class.getSimpleName();

    public static void sendAckMessage(Message originalMsg, AckMessageID ackType) {
        if (originalMsg == null || ackType == null) {
            LogUtil.e(TAG, "sendAckMessage->error param: originalMsg = %s, ackType = %s",
                    originalMsg, ackType);
            return;
        }

        // Acks are skipped for messages the current app user sent, so the client never acks its
        // own messages.
        if (originalMsg.from.userID == MyApplication.getInstance().getAppUserId()) {
            LogUtil.w(TAG, "sendAckMessage->original msg from current user");
            return;
        }

        UcMessageBody body = MessageBuilder.buildAckBody(originalMsg, ackType);
        UcMessageHead head = MessageBuilder.buildAckHead(originalMsg, ackType);
        byte[] content = ThriftSerializer.serializeMessage(head, body);
        if (content != null) {
            // The ack is sent under the original message's id, and the boolean send result is not
            // checked here.
            sendMessage(originalMsg.id, content);
            LogUtil.i(TAG, "sendAckMessage->send success, head = %s, body = %s", head.toString(), body.toString());
        } else {
            LogUtil.e(TAG, "sendAckMessage->serialize failure");
        }
    }

    public static void sendStatusMessage(PresenceType status, String show) {
        byte[] content = MessageBuilder.buildStatusMsg(status, show);
        if (content != null) {
            // A status message answers no earlier message, so message id 0 is passed.
            sendMessage(0, content);
            LogUtil.d(TAG, "sendStatusMessage->send success, status = %s", status);
        } else {
            LogUtil.e(TAG, "sendStatusMessage->serialize failure");
        }
    }

    public static void sendHeatMessage() {
        LogUtil.i(TAG, "sendHeatMessage");
        // The heartbeat runs on a ThreadPools task, so the caller returns before it is sent.
        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                AppFactory.getSettingsCenter().sendHeartbeat();
            }
        });
    }

    /**
     * Returns true only when serialization succeeded and UcacClient returned a positive result. A
     * null msg or a failed serialize returns false without sending.
     */
    public static boolean sendChatMessage(Message msg) {
        boolean sendRet = false;
        if (msg == null) {
            LogUtil.w(TAG, "sendChatMessage->param of msg is null");
            return sendRet;
        }

        UcMessageHead head = ThriftSerializer.toMessageHead(msg);
        // ContentRouter picks the body from the message's content, so unknown content shows up
        // here as a failed serialize.
        UcMessageBody body = ContentRouter.dispatchPack(msg);
        byte[] content = ThriftSerializer.serializeMessage(head, body);
        if (content != null) {
            LogUtil.i(TAG, "sendChatMessage->send success, head = %s", msg);
        } else {
            LogUtil.w(TAG, "sendChatMessage->serialize failure, msg = %s", msg.toString());
            return sendRet;
        }

        sendRet = sendMessage(msg.id, content);
        return sendRet;
    }

    /**
     * Callers pass non-null bytes only; they check the result of serialize before calling this.
     */
    private static boolean sendMessage(int msgId, byte[] message) {
        boolean sendRet = false;
        // Only a positive result counts as success; zero or any negative value returns false.
        int result = UcacClient.sendMsg(message, message.length, msgId);
        if (result > 0)
            sendRet = true;
        return sendRet;
    }
}
