package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.Interfaces.event.IMessageEvent;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.core.UCService;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;

import java.util.List;

/**
 * ack消息处理
 */
public class AckMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = AckMsgProcessor.class.getSimpleName();
    private IMessageEvent mMessageEventListener;

    /**
     * The listener is read once, when the singleton is built, and the field keeps that value.
     */
    private AckMsgProcessor() {
        mMessageEventListener = UCService.getInstance().getMessageEventListener();
    }

    public static AckMsgProcessor getInstance() {
        return AckMsgProcessor.InstanceHolder.instance;
    }

    /**
     * Every ack path below returns null, so acks are never pushed to SessionMgr; unknown protocol
     * types are simply dropped.
     */
    @Override
    protected Message processMsg(Message ack) {
        LogUtil.d(TAG, "Start to process message");
        if (ack.protocolType == AckMessageType.DefaultType.getValue()) {
            return processSingleAckMsg(ack);
        } else if (ack.protocolType == AckMessageType.BatchAckType.getValue()) {
            return processBatchAckMsg(ack);
        }
        return null;
    }

    /**
     * 这里处理的类型是单条的ack消息，例如对方接收到该消息。
     */
    private Message processSingleAckMsg(Message ack) {
        // AckReceived and unknown ids leave retMsg null.
        Message retMsg = null;
        if (ack.protocolId == AckMessageID.AckSent.getValue()) { // 已发送状态[客户端发送消息到服务器]
            retMsg = processSingleAckSentMsg(ack);
        } else if (ack.protocolId == AckMessageID.AckReceived.getValue()) { // 已接收过程不处理
        } else if (ack.protocolId == AckMessageID.AckRead.getValue()) { // 已读状态
            retMsg = processSingleAckReadMsg(ack);
        } else if (ack.protocolId == AckMessageID.AckPlay.getValue()) { // 已播放状态
            retMsg = processSingleAckPlayMsg(ack);
        }
        return retMsg;
    }

    /**
     * 批量ack消息处理，发送方客户端收到离线消息中的ack消息集合
     */
    private Message processBatchAckMsg(Message ack) {
        // Only AckRead does work for batch acks; every other id returns null.
        if (ack.protocolId == AckMessageID.AckSent.getValue() // 已发送状态
                || ack.protocolId == AckMessageID.AckReceived.getValue()) { // 已接收过程
            return null;
        } else if (ack.protocolId == AckMessageID.AckRead.getValue()) { // 已读状态
            return processBatchAckReadMsg(ack);
        } else if (ack.protocolId == AckMessageID.AckPlay.getValue()) { // 已播放状态
            // nothing to do
            return null;
        }
        return null;
    }

    /**
     * 处理来自自己的,已发送到服务器的ack消息
     */
    private Message processSingleAckSentMsg(Message ack) {
        LogUtil.d(TAG, "processPushMsg->ack sent");
        // The message is looked up in the temp store by the ack's id; if it is not found, nothing
        // is saved or broadcast.
        ReturnMessage rm = AppFactory.getMessageDAO().queryTempMsg(ack.id);
        if (rm.isSuccess()) {
            Message msg = (Message) rm.body;
            // A non-positive seq from the ack is not copied, so the message keeps its own seq.
            if (ack.seq <= 0) {
                LogUtil.i(TAG, "processPushMsg->seq from ack send less or equal than 0");
            } else {
                msg.seq = ack.seq;
            }
            msg.state = 4;
            // The ack's conversation fills in only a local value that is unset (<= 0), and only
            // when the ack's value is positive.
            if (msg.conversation <= 0 && ack.conversation > 0) {
                msg.conversation = ack.conversation;
            }

            /******************************************
             * 将timestamp更新为服务器时间
             ******************************************/
            msg.timestamp = ack.timestamp;

            // Saving before deleting means the message is always in one of the two stores; on any
            // other error code the temp copy stays. The broadcast below is sent whatever the save
            // result.
            rm = AppFactory.getMessageDAO().saveMessage(msg);

            // 保存成功或已存在时删除临时消息
            if (rm.errorCode == 0 || rm.errorCode == 154) {
                AppFactory.getMessageDAO().delTempMsg(ack.id);
            }

            /**************************************
             *  通知聊天窗口消息集合change,准备刷新界面
             **************************************/
            BroadcastUtil.sendAckBroadcast(msg.getChatSessionId(), ack);
        }
        return null;
    }

    /**
     * 已读状态的ack消息处理
     * <p/>
     * 已读是针对消息接收方来讲。
     * <p/>
     * 当前面对的场景是：同一个账号在“发送者”和“接收者”不同客户端间同步已读状态
     * <p/>
     * 如果ack来自对方，则不需要在本地处理
     */
    private Message processSingleAckReadMsg(Message ack) {
        if (ack.isFromSelf()) {
            // 消息来自自己的终端
            ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[]{ack.seq});
            if (rm.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Message> resultList = (List<Message>) rm.body;
                if (resultList != null && resultList.size() > 0) {
                    Message msg = resultList.get(0);
                    /********************************************************
                     * 将该条消息对应会话Chat里的新消息数stat更新为0
                     *******************************************************/
                    SessionMgr.getInstance().clearLocalNewMsgNum(msg.getChatSessionId());

                    //客户端目前只更新语音消息的状态（使客户端点击消息出现小红点在其他客户端消失）
                    if (msg.isAudio()) {
                        // Only voice messages get their state updated and a broadcast; other types
                        // only have the session's new-message count cleared.
                        AppFactory.getMessageDAO().updateState(msg.seq, 5);

                        /**************************************
                         *  通知聊天窗口消息集合change,准备刷新界面
                         **************************************/
                        BroadcastUtil.sendAckBroadcast(msg.getChatSessionId(), ack);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 已播放状态的ack消息处理
     * <p/>
     * 如果ack消息来自于对方，则不需要在本地处理
     */
    private Message processSingleAckPlayMsg(Message ack) {
        if (ack.isFromSelf()) { // 消息来自自己的终端
            ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[]{ack.seq});
            if (rm.isSuccess()) {
                @SuppressWarnings("unchecked")
                List<Message> resultList = (List<Message>) rm.body;
                if (resultList != null && resultList.size() > 0) {
                    Message msg = resultList.get(0);
                    // A play ack for a non-voice message only logs a warning and changes nothing.
                    if (msg.isAudio()) {
                        AppFactory.getMessageDAO().updateState(msg.seq, 5);

                        /**************************************
                         *  通知聊天窗口消息集合change,准备刷新界面
                         **************************************/
                        BroadcastUtil.sendAckBroadcast(msg.getChatSessionId(), ack);
                    } else {
                        LogUtil.w(TAG, "processSingleAckPlayMsg->unsupport msg: %s", msg);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 处理批量ack消息集，目前仅处理自己发消息对方是否已读的ack集合[对方与自己在不同客户端间同步消息已读状态]
     */
    private Message processBatchAckReadMsg(Message ack) {
        // The session is found from the ack's conversation among single, group and cluster chat
        // types, and its new-message count is cleared.
        long chatSessionID = AppFactory.getMessageDAO().queryChatSessionID(ack.conversation,
                new int[]{Constants.chatNormalType, Constants.chatGroupType, Constants.chatDiscussionType});
        SessionMgr.getInstance().clearLocalNewMsgNum(chatSessionID);
        return null;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final AckMsgProcessor instance = new AckMsgProcessor();
    }
}
