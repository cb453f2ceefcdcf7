/*
 * Handles two batches of server acknowledgements for outgoing messages on whatever thread runs it.
 * For each ack in the first list it completes and removes the pending message held by
 * MessageSender and sends an AckSent reply back. For each ack in the second list it completes the
 * pending send, first applying side effects chosen by the ack's error code: clearing the login
 * cache, moving the message to a corrected conversation, or updating the local group state with a
 * toast. Pending messages are keyed by a 64-bit id built from the current user id and the message
 * id. Both lists are emptied when processing ends.
 */
package com.sellelor.uc.mq;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.settings.LoginManager;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.CloudFileMessageBuilder;
import com.sellelor.uc.mq.content.MessageCodec;
import com.sellelor.uc.mq.content.ThriftSerializer;
import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.mq.handler.MessageDispatcher;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

public class AckProcessTask implements Runnable {
    /**
     * Acks handled by the first loop, each answered with an AckSent reply.
     */
    private List<MessageAck> sentAcks;
    /**
     * Acks handled by the second loop, which reads their errorCode and conversation.
     */
    private List<MessageAck> sendAcks;

    public AckProcessTask(List<MessageAck> sentAcks, List<MessageAck> sendAcks) {
        this.sentAcks = sentAcks;
        this.sendAcks = sendAcks;
    }

    @Override
    public void run() {
        long uniqueId;
        int maxSentId = 0;
        int curUserId = MyApplication.getInstance().getAppUserId();
        UcMessageBody msgBody;

        for (MessageAck ack : sentAcks) {
            if (!MessageUtils.shouldHandle(ack)) {
                continue;
            }

            // The user id fills the high 32 bits and the message id the low bits. For example,
            // user 5 and msgId 7 give 5 × 2^32 + 7 = 21474836487.
            uniqueId = (long) curUserId << 32 | ack.msgId;
            if (MessageSender.containsMessage(uniqueId)) {
                MessageSender.handleSentAck(uniqueId);
                MessageSender.removeMessage(uniqueId);
                maxSentId = Math.max(maxSentId, ack.msgId);
            }
            // The AckSent reply is built and sent for every ack that passes shouldHandle, whether
            // or not the message was still pending.
            msgBody = MessageFactory.buildAckBody(ack, AckMessageID.AckSent);

            // send message status ack
            MessageDispatcher.send(ThriftSerializer.serializeMessage(MessageFactory.buildAckHead(ack, AckMessageID.AckSent), msgBody));
        }

        for (MessageAck ack : sendAcks) {
            if (null == ack) {
                continue;
            }
            uniqueId = (long) curUserId << 32 | ack.msgId;
            if (MessageSender.containsMessage(uniqueId)) {
                // This check is separate from the chain below, so after the login cache is cleared
                // the ack still reaches the final else and completes the send.
                if (ack.errorCode == 10101) {
                    LoginManager.getInstance().clearCacheAsync();
                }
                // This branch does not call handleSendAck. The message is instead requeued for
                // resending under the conversation id carried in the ack.
                if (ack.errorCode == 10240) {
                    correctConversation(ack.msgId, ack.conversation);

                } else if (ack.errorCode == 10450) {
                    LogUtil.d("AckProcessTask", "processSendAck->group already quit, send ack: %s", ack);
                    handleGroupQuitAck(ack);
                    MessageSender.handleSendAck(uniqueId);

                } else if (ack.errorCode == 10243) {
                    LogUtil.d("AckProcessTask", "processSendAck->group already end, send ack: %s", ack);
                    handleGroupEndAck(ack);
                    MessageSender.handleSendAck(uniqueId);
                } else {
                    MessageSender.handleSendAck(uniqueId);
                }
            }
        }

        // Runs after both loops, so the caller's lists are empty once the task has finished.
        releaseLists();
    }

    /* Moves a stored message to the conversation given in the ack and queues it again */
    public void correctConversation(int msgId, int corrConversationId) {
        // correct msg conversation id
        ReturnMessage ret = AppFactory.getMessageDAO().queryMessage(msgId);
        // On failure nothing is changed or resent; the error is only logged.
        if (ret.isSuccess()) {
            Message msg = (Message) ret.body;
            msg.conversation = corrConversationId;
            // add resend msg
            com.sellelor.uc.mq.builder.MessageSender.addResendMessage(msg);
            // update msg
            AppFactory.getMessageDAO().updateConversation(msgId, corrConversationId);
            // update session conversation id
            long sessionId = msg.getChatSessionId();
            // Only ids above zero are treated as a real chat session; otherwise only the message
            // row is updated.
            if (sessionId > 0) {
                AppFactory.getSessionInfoDAO().updateConversation(sessionId, corrConversationId);
                BroadcastHelper.broadcastRefreshConversation(sessionId, corrConversationId);
            }

        } else {
            LogUtil.d("AckProcessTask", "correctConversation->query msg failure, errcode = %d, msgId = %d, conv = %d",
                    ret.errorCode, msgId, corrConversationId);
        }
    }

    /**
     * The message's recipient id is used as the discussion id. The current user is removed from
     * its members and marked as no longer joined.
     */
    private void handleGroupQuitAck(MessageAck ack) {
        ReturnMessage result = AppFactory.getMessageDAO().queryMessage(ack.msgId);
        Message msg = null;
        if (result.isSuccess()) {
            msg = (Message) result.body;
            AppFactory.getDiscussionDAO().deleteMember(msg.to.userID, MyApplication.getInstance().getAppUserId());
            AppFactory.getDiscussionDAO().updateJoinState(msg.to.userID, false);

            BroadcastUtil.sendGroupUpdBroadcast(msg);
            LogUtil.d("AckProcessTask", "processSendAck->send failure msg: %s", msg);
        }
        // The toast is posted to the UI thread and shown even when the message lookup failed.
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = MyApplication.getInstance();
                DialogHelper.showToastWithContext(context.getString(R.string.chat_group_me_quit_notice), context, true);
            }
        });

    }

    /**
     * Updates the discussion's status to 1, broadcasts the change and then shows the group-ended
     * toast on the UI thread, whether or not the lookup succeeded.
     */
    private void handleGroupEndAck(MessageAck ack) {
        ReturnMessage result = AppFactory.getMessageDAO().queryMessage(ack.msgId);
        Message msg = null;
        if (result.isSuccess()) {
            msg = (Message) result.body;
            AppFactory.getDiscussionDAO().updateStatus(msg.to.userID, 1);
            BroadcastUtil.sendGroupUpdBroadcast(msg);
            LogUtil.d("AckProcessTask", "processSendAck->send failure msg: %s", msg);
        }
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = MyApplication.getInstance();
                DialogHelper.showToastWithContext(context.getString(R.string.chatoption_group_already_end), context, true);
            }
        });

    }

    /**
     * Clears the same list objects the constructor received, so the caller sees them emptied. The
     * fields are then set to null.
     */
    private void releaseLists() {
        if (null != sentAcks) {
            sentAcks.clear();
            sentAcks = null;
        }
        if (null != sendAcks) {
            sendAcks.clear();
            sendAcks = null;
        }
    }
}
