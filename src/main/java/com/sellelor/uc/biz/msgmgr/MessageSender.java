/*
 * Tracks outgoing chat messages by their local key until the server answers, and builds and sends
 * several kinds of protocol message. Four static maps, guarded by the class lock, hold the state
 * for each key: the ack task, the fail task, the handler tag, and the send callback.
 * deliverMessage and deliverMessageWithCallback check the network, register the key, then hand the
 * message to SessionMgr. Server replies come back through handleSentAck for success and
 * handleSendAck for refusal. The builders fill Message fields for file transfer, audio calls,
 * group member removal, discussion close and group reminders, and most of them send through the
 * mq.builder MessageSender rather than this class.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.CloudFileMessageBuilder;

import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionMessageType;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupRemindContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.SystemMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * a static message sender to ensure the life cycle a message send out successfully.
 */
public class MessageSender {

    /**
     * keep a mapping between local key and runnable task to determine
     * if a message is pending or not, and cancel waiting task if necessary.
     */
    private static Map<Long, Runnable> pendingAckTasks = new HashMap<Long, Runnable>(10);
    /**
     * Fail tasks exist only for keys registered through startWaitingForAckWithCallback;
     * cancelWaitingForAckFailure takes them from this map.
     */
    private static Map<Long, Runnable> pendingFailTasks = new HashMap<Long, Runnable>(10);

    /**
     * Only pendingAckTasks decides the answer, so a key that has a tag or a callback but no task
     * counts as not waiting.
     */
    public synchronized static boolean isWaitingForAck(long localKey) {
        return pendingAckTasks.containsKey(localKey);
    }

    /**
     * The handler tag (chat session id) of each key registered through startWaitingForAck, so that
     * a server ack can reach the chat room's handler.
     */
    private static Map<Long, Long> pendingAckTags = new HashMap<Long, Long>(10);

    /**
     * Reports of the send with a callback (deliverMessageWithCallback).
     */
    public interface SendCallback {
        void onSending(long localKey);

        void onSendFailed(long localKey);

        void onFailureNotified(long localKey);

        /** The server acknowledged the message (AckSent); called on the main thread. */
        void onSent(long localKey);
    }

    /**
     * The callbacks registered through startWaitingForAckWithCallback, so that a server ack can
     * report success to them.
     */
    private static Map<Long, SendCallback> pendingCallbacks = new HashMap<Long, SendCallback>(10);

    /**
     * Not synchronized itself, but it holds the class lock through the synchronized
     * isWaitingForAck.
     */
    public static boolean containsMessage(long localKey) {
        return isWaitingForAck(localKey);
    }

    /**
     * The server took the message: the chat room's handler hears JOB_SUCCEED for the key.
     */
    public synchronized static void handleSentAck(long localKey) {
        // A key registered with a non-null callback takes this branch alone. onSent is posted
        // rather than called, so it runs after this method has released the class lock. The ack
        // and fail task entries for the key are left in their maps here.
        final SendCallback callback = pendingCallbacks.remove(localKey);
        if (callback != null) {
            final long key = localKey;
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSent(key);
                }
            });
            return;
        }
        // Keys from startWaitingForAck have a tag, so their chat room's handler gets JOB_SUCCEED.
        // Keys registered with a null callback have no tag, so they only produce the log line.
        Long msgTag = pendingAckTags.get(localKey);
        JobHandler handler = msgTag != null ? HandlerRegistry.getInstance().getHandler(msgTag) : null;
        if (handler != null) {
            handler.obtainMessage(JobHandler.JOB_SUCCEED, Long.valueOf(localKey)).sendToTarget();
        } else {
            LogUtil.info("MessageSender", "handleSentAck->message handler is null");
        }
    }

    /**
     * Drops the key without running its task, so no failure is reported; removeWaitingForAck alone
     * would leave the tag behind.
     */
    public synchronized static void removeMessage(long localKey) {
        removeWaitingForAck(localKey);
        pendingAckTags.remove(localKey);
    }

    /**
     * The server refused the message: the waiting task runs and reports the failure.
     */
    public synchronized static void handleSendAck(long localKey) {
        // Removing the tag does not stop the failure report, because the task built in
        // startWaitingForAck finds its handler through the msgTag it captured, not through this
        // map.
        pendingAckTags.remove(localKey);
        cancelWaitingForAck(localKey);
    }

    /**
     * Registers a task that reports JOB_FAILED for the key when run, and the tag used later by
     * handleSentAck to reach the chat room's handler.
     */
    public synchronized static void startWaitingForAck(final long localKey, final long msgTag) {

        // A repeated key keeps its first task and tag. A key already registered through the
        // callback variant is also refused here, because both variants share pendingAckTasks.
        if (pendingAckTasks.containsKey(localKey)) {
            LogUtil.warn("MessageSender", "startWaitingForAck->localKey = %d is already waitingFor", localKey);
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {

                LogUtil.error("MessageSender", "waitingForAck->msgKey:%s", localKey);

                // A posted task runs after the posting method has released the lock, so it takes
                // the class lock itself before touching the shared map.
                synchronized (MessageSender.class) {
                    pendingAckTasks.remove(localKey);
                }

                // The handler is looked up when the task runs, so a chat room whose handler is no
                // longer in the registry gets only the log line.
                JobHandler handler = HandlerRegistry.getInstance().getHandler(msgTag);
                if (handler != null) {
                    handler.obtainMessage(JobHandler.JOB_FAILED, Long.valueOf(localKey)).sendToTarget();
                } else {
                    LogUtil.info("MessageSender", "waitingForAck->message handler is null");
                }
            }
        };

        // Both entries are written while the class lock is held, so isWaitingForAck and
        // handleSentAck never see one entry without the other.
        pendingAckTasks.put(localKey, task);
        pendingAckTags.put(localKey, msgTag);
    }

    /**
     * Registers two tasks for one key: the ack task reports onSendFailed, and the fail task
     * reports onFailureNotified.
     */
    public synchronized static void startWaitingForAckWithCallback(final long localKey, final SendCallback msAckAndFail) {

        if (pendingAckTasks.containsKey(localKey)) {
            LogUtil.warn("MessageSender", "startWaitingForAck->localKey = %d is already waitingFor", localKey);
            return;
        }

        // Posted by cancelWaitingForAck, for example after handleSendAck.
        Runnable task = new Runnable() {

            @Override
            public void run() {

                LogUtil.error("MessageSender", "waitingForAck->msgKey:%s", localKey);

                // Clearing all three maps makes the pair one-shot. Once either task has run, both
                // cancel methods find nothing for the key and post nothing, and handleSentAck
                // finds no callback to notify.
                synchronized (MessageSender.class) {
                    pendingAckTasks.remove(localKey);
                    pendingFailTasks.remove(localKey);
                    pendingCallbacks.remove(localKey);
                }

                if (msAckAndFail != null) {
                    msAckAndFail.onSendFailed(localKey);
                } else {
                    LogUtil.info("MessageSender", "waitingForAck->message handler is null");
                }
            }
        };
        // Posted by cancelWaitingForAckFailure, and runs the same cleanup as the ack task before
        // reporting.
        Runnable failTask = new Runnable() {

            @Override
            public void run() {
                LogUtil.error("MessageSender", "waitingForAck->msgKey:%s", localKey);

                synchronized (MessageSender.class) {
                    pendingAckTasks.remove(localKey);
                    pendingFailTasks.remove(localKey);
                    pendingCallbacks.remove(localKey);
                }

                if (msAckAndFail != null) {
                    msAckAndFail.onFailureNotified(localKey);
                } else {
                    LogUtil.info("MessageSender", "waitingForAck->message handler is null");
                }
            }
        };

        // With a null callback, the tasks are stored but only log when run. Because no callback
        // entry is stored, handleSentAck falls through to its tag path.
        pendingAckTasks.put(localKey, task);
        pendingFailTasks.put(localKey, failTask);
        if (msAckAndFail != null) {
            pendingCallbacks.put(localKey, msAckAndFail);
        }
    }

    /**
     * Running the task is how the failure gets reported. removeCallbacks first drops any copy
     * already queued on the thread, so the task is queued once.
     */
    public synchronized static void cancelWaitingForAck(long localKey) {

        Runnable runnable = pendingAckTasks.remove(localKey);
        if (runnable != null) {
            ThreadUtil.removeCallbacks(runnable);
            ThreadUtil.post(runnable);
        }
    }

    /**
     * Does the same for the fail task, which ends in onFailureNotified instead of onSendFailed.
     */
    public synchronized static void cancelWaitingForAckFailure(long localKey) {
        Runnable runnable = pendingFailTasks.remove(localKey);
        if (runnable != null) {
            ThreadUtil.removeCallbacks(runnable);
            ThreadUtil.post(runnable);
        }
    }

    /**
     * Unlike cancelWaitingForAck, the task is dropped without running, so no failure reaches the
     * handler.
     */
    public synchronized static void removeWaitingForAck(long localKey) {

        Runnable runnable = pendingAckTasks.remove(localKey);
        if (runnable != null) {
            // just remove this runnable from handler
            ThreadUtil.removeCallbacks(runnable);
        }
    }

    /**
     * 发送消息统一入口
     */
    public static void deliverMessage(Message message) {

        // With no network the message is never registered or sent, and the failure is reported
        // straight away.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            LogUtil.error("MessageSender", "deliverMessage->deliver failed, network unavilable");

            // The toast is posted to run 100 ms later, while the handler message below is sent at
            // once.
            ThreadUtil.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DialogHelper
                            .showToastWithContext(
                                    MyApplication.getInstance().getString(R.string.common_nonetwork_msg2),
                                    MyApplication.getInstance(), false);
                }
            }, 100);

            // The handler is found by the message's chat session id, which is the same value
            // startWaitingForAck stores as the tag in the online branch.
            JobHandler handler = HandlerRegistry.getInstance().getHandler(message.getChatSessionId());
            if (handler != null) {
                handler.obtainMessage(JobHandler.JOB_FAILED, Long.valueOf(message.getMsgKey())).sendToTarget();
            } else {
                LogUtil.info("MessageSender", "deliverMessage->notify ui failed, message handler is null");
            }
        } else {
            // The key and its tag are registered before sendChatMsg is called, so they are already
            // in place when an ack for this message is handled.
            startWaitingForAck(message.getMsgKey(), message.getChatSessionId());
            SessionMgr.getInstance().sendChatMsg(message);
        }
    }

    /**
     * 发送消息统一入口，监听发送失败通知
     */
    public static boolean deliverMessageWithCallback(Message message, SendCallback iMsAckAndFail) {

        // Returns false offline and true once the message has been passed to SessionMgr. The true
        // result does not mean the server has accepted it.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            LogUtil.error("MessageSender", "deliverMessage->deliver failed, network unavilable");

            ThreadUtil.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DialogHelper
                            .showToastWithContext(
                                    MyApplication.getInstance().getString(R.string.common_nonetwork_msg2),
                                    MyApplication.getInstance(), false);
                }
            }, 100);

            // Unlike the posted onSent, this onSendFailed is called directly on the caller's
            // thread, before the method returns.
            if (iMsAckAndFail != null) {
                iMsAckAndFail.onSendFailed(message.getMsgKey());
            } else {
                LogUtil.info("MessageSender", "deliverMessage->notify ui failed, message handler is null");
            }
            return false;
        } else {

            // A key that is already waiting is only logged by startWaitingForAckWithCallback, but
            // the message is still sent and onSending still fires.
            startWaitingForAckWithCallback(message.getMsgKey(), iMsAckAndFail);
            SessionMgr.getInstance().sendChatMsg(message);
            // onSending comes after sendChatMsg returns. onSent is always posted, so it cannot
            // arrive within this call.
            if (iMsAckAndFail != null) {
                iMsAckAndFail.onSending(message.getMsgKey());
            }
            return true;
        }
    }

    /**
     * 发送接收文件消息
     */
    public static void sendFileTransmissionReceive(ChatSession session,
                                                   FileTransmissionReceiveContent responseContent) {
        // Sends through the mq.builder MessageSender, which shares this class's simple name and so
        // is fully qualified. No ack wait is registered for it.
        Message message = buildFileTransmissionReceiveMessage(session, responseContent);
        com.sellelor.uc.mq.builder.MessageSender.sendChatMessage(message);
    }

    /**
     * 构建文件传输消息
     */
    public static Message buildFileTransmissionReceiveMessage(ChatSession session,
                                                              FileTransmissionReceiveContent responseContent) {
        byte ucGroup = (byte) FileTransmissionMessageType.DefaultType.getValue();
        // Uses the constructor with positional arguments: a TimeUtil.createSeq value cut to int as
        // the id, version 256, then the file-transfer type and TransReceive id, and the session's
        // conversation and JIDs. Only the first channelPri flag is set.
        Message message = new Message((int) TimeUtil.createSeq(), (short) 256,
                (byte) 1, (byte) ucGroup,
                (short) FileTransmissionMessageId.TransReceive.getValue(),
                (short) AppId.AppFiletransfer.getValue(), responseContent, System
                .currentTimeMillis(), session.conversation, session.localJid, session.toJid, 0, 0,
                UcMessageBody._Fields.TRANS_RECEIVE.getThriftFieldId(), MessageFactory.toControlPri(false,
                false, false, false), MessageFactory.toChannelPri(true, false, false, false, false), null);

        return message;
    }

    /**
     * send file transfer stop message
     */
    public static void sendFileTransmissionStop(ChatSession session, FileTransmissionStopContent content) {

        // Builds the same message as buildFileTransmissionReceiveMessage, except for the TransStop
        // id and body field, and sends it at once.
        byte ucGroup = (byte) FileTransmissionMessageType.DefaultType.getValue();
        Message message = new Message((int) TimeUtil.createSeq(), (short) 256,
                (byte) 1, ucGroup,
                (short) FileTransmissionMessageId.TransStop.getValue(),
                (short) AppId.AppFiletransfer.getValue(), content, System.currentTimeMillis(),
                session.conversation, session.localJid, session.toJid, 0, 0,
                UcMessageBody._Fields.TRANS_STOP.getThriftFieldId(), MessageFactory.toControlPri(false, false,
                false, false), MessageFactory.toChannelPri(true, false, false, false, false), null);
        com.sellelor.uc.mq.builder.MessageSender.sendChatMessage(message);
    }

    /**
     * 发送语音通信消息
     */
    public static void sendAudioReceive(JID source, ChatRoomSession session, Object content, int systemId, JID target) {
        // Audio messages go through enqueueAudioMessage. The flag byte comes from the session's
        // chatType, while the message group and, for rejects, the control priority come from the
        // systemId argument.
        short ucId = (short) AudioChatMessageId.AudioReceive.getValue();
        byte ucCtrl = getAudioMessageFlags(session.chatType);
        // OR-ing in 8 sets that one bit and keeps the rest. For a normal chat, the base flags from
        // toPri get the extra 8, and invite does the same.
        ucCtrl = (byte) (ucCtrl | 8);
        enqueueAudioMessage(session, content, systemId, ucCtrl, ucId,
                UcMessageBody._Fields.AUDIO_RECEIVE.getThriftFieldId(), source, target,
                MessageFactory.toControlPri(false, false, false, false), MessageFactory.toChannelPri(true, false, false,
                        false, false));
    }

    public static void sendAudioReject(JID source, ChatRoomSession session, Object content, int systemId, JID target) {
        short ucId = (short) AudioChatMessageId.AudioReject.getValue();
        byte ucCtrl = getAudioMessageFlags(session.chatType);
        // Group and discussion rejects carry all-false control flags; any other systemId gets the
        // last two flags set.
        enqueueAudioMessage(session, content, systemId, ucCtrl, ucId,
                UcMessageBody._Fields.AUDIO_REJECT.getThriftFieldId(), source, target,
                systemId == Constants.chatGroupType ||
                        systemId == Constants.chatDiscussionType ?
                        MessageFactory.toControlPri(false, false, false, false) :
                        MessageFactory.toControlPri(false, false, true, true), MessageFactory.toChannelPri(true, false, false, false, false));
    }

    /**
     * Unlike the other audio senders, the caller's sourceJID and targetJID are passed on directly,
     * and the control priority is always (false, false, true, true).
     */
    public static void sendAudioInvite(ChatRoomSession session, Object content, int systemId, JID sourceJID, JID targetJID) {
        byte ucCtrl = getAudioMessageFlags(session.chatType);
        ucCtrl = (byte) (ucCtrl | 8);
        enqueueAudioMessage(session, content, systemId, ucCtrl,
                (short) AudioChatMessageId.AudioInvite.getValue(), UcMessageBody._Fields.AUDIO_INVITE.getThriftFieldId(), sourceJID, targetJID,
                MessageFactory.toControlPri(false, false, true, true), MessageFactory.toChannelPri(true, false, false, false, false));
    }

    /**
     * Uses the plain flags from getAudioMessageFlags and all-false control flags.
     */
    public static void sendAudioCancelCall(JID source, ChatRoomSession session, Object content, int systemId, JID target) {
        short ucId = (short) AudioChatMessageId.AudioCancelCall.getValue();
        byte ucCtrl = getAudioMessageFlags(session.chatType);
        enqueueAudioMessage(session, content, systemId, ucCtrl, ucId,
                UcMessageBody._Fields.CALL_CANCEL.getThriftFieldId(), source, target,
                MessageFactory.toControlPri(false, false, false, false), MessageFactory.toChannelPri(true, false, false, false, false));
    }

    /**
     * The only audio message with all four control flags set, matching the group member delete,
     * discussion close and reminder messages.
     */
    public static void sendAudioRecentCall(JID source, ChatRoomSession session, Object content, int systemId, JID target) {
        short ucId = (short) AudioChatMessageId.AudioRecentCall.getValue();
        byte ucCtrl = getAudioMessageFlags(session.chatType);
        enqueueAudioMessage(session, content, systemId, ucCtrl, ucId,
                UcMessageBody._Fields.CALL_RECENT.getThriftFieldId(), source, target,
                MessageFactory.toControlPri(true, true, true,
                        true), MessageFactory.toChannelPri(true, false, false, false, false));
    }

    /**
     * The message goes to sourceJID (the group of a group call). targetJID, the one member it is
     * for, is copied to toPrivate only when non-null; otherwise toPrivate keeps what new Message()
     * gives it. cmdExpiredTime is stored as cmdFlags.
     */
    public static void enqueueAudioMessage(ChatRoomSession session, Object content, int systemId, byte ucCtrl, short ucId, short ucBody,
                                           JID sourceJID, JID targetJID, byte cmdTag, short cmdExpiredTime) {
        // Built field by field from the no-argument constructor. id and validTime are set to 0
        // here, and any field not set keeps the constructor's value.
        Message message = new Message();
        message.version = 256;
        message.timestamp = System.currentTimeMillis();
        message.appId = (short) AppId.AppAudio.getValue();
        message.validTime = 0;
        message.pri = ucCtrl;

        // A systemId other than group or discussion, such as the cloud file type, falls back to
        // DefaultType.
        AudioChatMessageType msgGroup = AudioChatMessageType.DefaultType;
        if (systemId == Constants.chatGroupType)
            msgGroup = AudioChatMessageType.GroupType;
        else if (systemId == Constants.chatDiscussionType)
            msgGroup = AudioChatMessageType.DiscussionType;

        message.protocolType = (byte) msgGroup.getValue();
        message.protocolId = ucId;
        message.from = session.localJid;
        message.to = sourceJID;
        message.conversation = session.conversation;
        message.content = content;
        message.contentFieldId = ucBody;
        message.seq = TimeUtil.createSeq();
        if (targetJID != null) {
            message.toPrivate = targetJID;
        }

        // The cmdTag argument becomes controlPri and cmdExpiredTime becomes channelPri; every
        // caller passes the results of toControlPri and toChannelPri in that order.
        message.controlPri = cmdTag;
        message.channelPri = cmdExpiredTime;
        com.sellelor.uc.mq.builder.MessageSender.sendChatMessage(message);
    }

    /**
     * The chat type picks one of two flag sets, which differ only in their fifth element. Normal
     * chats and unknown types leave it false, while discussion, group and cloud file set it true.
     */
    public static byte getAudioMessageFlags(int systemId) {
        byte ucCtrl;
        if (systemId == Constants.chatNormalType) {
            ucCtrl = MessageFactory.toPri(new boolean[]{true, false, false, false, false});
        } else if (systemId == Constants.chatDiscussionType) {
            // discussion call
            ucCtrl = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
        } else if (systemId == Constants.chatGroupType) {
            // group call
            ucCtrl = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
        } else if (systemId == Constants.chatCloudFileType) {
            ucCtrl = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
        } else {
            // other call request
            ucCtrl = MessageFactory.toPri(new boolean[]{true, false, false, false, false});
        }

        return ucCtrl;
    }

    /**
     * Builds a message without sending it. The flags are always the five-element set ending in
     * true, and the control flags are all true.
     */
    public static Message buildGroupMemberDelMessage(int memberId, int groupId, int systemId) {

        Message message = new Message();
        message.version = 256;
        message.appId = (short) AppId.AppChat.getValue();

        message.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, true});

        // Discussions use the GroupMessageId member-delete id, while groups and cloud files use
        // the ClusterMessageId one, each with its own chat type.
        if (systemId == Constants.chatDiscussionType) {
            message.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
            message.protocolId = (short) GroupMessageId.DisMemberDel.getValue();

        } else if (systemId == Constants.chatGroupType) {
            message.protocolType = (byte) ChatMessageType.GroupChat.getValue();
            message.protocolId = (short) ClusterMessageId.DisMemberDel.getValue();

        } else if (systemId == Constants.chatCloudFileType) {
            message.protocolType = (byte) ChatMessageType.CloudFileChat.getValue();
            message.protocolId = (short) ClusterMessageId.DisMemberDel.getValue();

        } else {
            // An unknown type is logged and then treated as a discussion, so the method always
            // returns a message.
            LogUtil.warn("MessageSender", "buildGroupMemberDelMessage->invalid convType: %d", systemId);
            message.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
            message.protocolId = (short) GroupMessageId.DisMemberDel.getValue();
        }

        // The cast keeps only the low 32 bits of the millisecond time, so the id can be negative.
        message.id = (int) System.currentTimeMillis();
        message.conversation = 1; // important!!!
        message.timestamp = System.currentTimeMillis();
        message.validTime = 3;

        // Both JIDs take the current site id and 0 for their third field. The member is the
        // sender, and the group or discussion is the receiver.
        message.from = new JID(memberId, MyApplication.getInstance().getCurSiteId(), 0);
        message.to = new JID(groupId, MyApplication.getInstance().getCurSiteId(), 0);
        message.seq = TimeUtil.getLocalSeq();

        // memberId fills both the first and the third argument of the content.
        GroupMemberDelContent mbrDelContent = new GroupMemberDelContent(memberId, groupId,
                memberId);
        message.content = mbrDelContent;

        message.contentFieldId = UcMessageBody._Fields.GROUP_DEL.getThriftFieldId();
        message.controlPri = MessageFactory.toControlPri(true, true, true,
                true);
        message.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
        return message;
    }

    /**
     * Always builds a discussion close message, whatever systemId holds. The header fields match
     * buildGroupMemberDelMessage.
     */
    public static Message buildDiscussionCloseMessage(int memberId, int groupId, int systemId) {
        Message message = new Message();
        message.version = 256;
        message.appId = (short) AppId.AppChat.getValue();

        message.pri = MessageFactory.toPri(new boolean[]{true, false, false, false, true});
        message.protocolType = (byte) ChatMessageType.DiscussionChat.getValue();
        message.protocolId = (short) GroupMessageId.DiscussionClose.getValue();

        message.id = (int) System.currentTimeMillis();
        message.conversation = 1; // important!!!
        message.timestamp = System.currentTimeMillis();
        message.validTime = 3;

        message.from = new JID(memberId, MyApplication.getInstance().getCurSiteId(), 0);
        message.to = new JID(groupId, MyApplication.getInstance().getCurSiteId(), 0);
        message.seq = TimeUtil.getLocalSeq();

        DiscussionClose content = new DiscussionClose(memberId);
        message.content = content;

        message.contentFieldId = UcMessageBody._Fields.GROUP_CLOSE.getThriftFieldId();
        message.controlPri = MessageFactory.toControlPri(true, true, true,
                true);
        message.channelPri = MessageFactory.toChannelPri(true, false, false, false, false);
        return message;
    }

    /**
     * A null content, a null URL, or an empty URL all give false.
     */
    public static boolean isLocalMediaContent(MediaContent mediaContent) {

        if (mediaContent == null) {
            return false;
        }
        if (mediaContent.media_down_url == null) {
            return false;
        }
        if (mediaContent.media_down_url.startsWith("/")) {
            return true;
        }

        return false;
    }

    /**
     * Applies the same rule to an image's mediaId, with null and an empty string giving false.
     */
    public static boolean isLocalImageContent(APIImageContent imageContent) {

        if (imageContent == null) {
            return false;
        }
        if (imageContent.mediaId == null) {
            return false;
        }
        if (imageContent.mediaId.startsWith("/")) {
            return true;
        }

        return false;
    }

    /**
     * Throws IllegalArgumentException for a null or empty list; otherwise it returns the message
     * without sending it.
     */
    public static Message buildGroupRemindMessage(int senderUserId, List<Integer> groups) {


        if (groups == null || groups.size() <= 0) {
            throw new IllegalArgumentException("Invalid param of groupIdList null or empty");
        }

        // Only the first group becomes the receiver, while the content carries the whole list. For
        // example, [12, 34] is addressed to group 12 and the content lists both groups.
        int groupId = groups.get(0);

        GroupRemindContent groupRemindContent = new GroupRemindContent(groups);

        long timestamp = System.currentTimeMillis();

        JID fromJID = MessageUtils.createSiteJID();
        // The receiver shares the sender's site id, which comes from the JID that createSiteJID
        // returns.
        JID toJID = new JID(groupId, fromJID.siteID, 0);
        final int VALID_TIME = 3;

        byte ucGroup = MessageFactory.toPri(new boolean[]{true, false, false, false, true});

        byte msgType = (byte) SystemProtoMessageType.GroupRemind.getValue();
        short ucId = (short) SystemMessageId.DefaultId.getValue();
        // The id is the timestamp in whole seconds. System.nanoTime() and VALID_TIME fill the two
        // slots that the file-transfer messages fill with 0.
        Message message = new Message((int) (timestamp / 1000), (short) 256, ucGroup, msgType,
                ucId, (short) AppId.AppNotify.getValue(), groupRemindContent, timestamp, senderUserId, fromJID, toJID,
                System.nanoTime(),
                VALID_TIME,
                UcMessageBody._Fields.REMIND.getThriftFieldId(),
                MessageFactory.toControlPri(true, true, true, true),
                MessageFactory.toChannelPri(true, false, false, false, false),
                null);

        LogUtil.info("MessageSender", "buildGroupRemindMessage->groupid = %d, bulid msg: %s", groupId, message);
        return message;
    }

    /**
     * Builds and sends a chat message of the content for a Contacter or a Discussion, and returns
     * the send result. Any other type, including null, gives false without sending.
     */
    public static boolean isMessageForSession(Object chatInfo, Object content) {
        if (chatInfo instanceof Contacter) {
            return MessageSender.isMessageForContacter((Contacter) chatInfo, content);

        } else if (chatInfo instanceof Discussion) {
            return MessageSender.isMessageForDiscussion((Discussion) chatInfo, content);
        }

        return false;
    }

    /**
     * A contacter whose id is the current user's gives true without building or sending anything.
     */
    public static boolean isMessageForContacter(final Contacter contacter, Object content) {
        final int myUserId = MyApplication.getInstance().getAppUserId();
        if (contacter.contacterId == myUserId) {// Can not send message to oneself
            return true;
        }
        // The session comes from the contacter, and the send result of the mq.builder sender is
        // returned unchanged.
        ChatSession session = ChatSession.fromContacter(contacter);
        Message message = MessageFactory.buildChatMessage(session, content);
        return com.sellelor.uc.mq.builder.MessageSender.sendChatMessage(message);
    }

    /**
     * Builds the session from the discussion and sends through the same path as
     * isMessageForContacter, with no self check.
     */
    public static boolean isMessageForDiscussion(final Discussion discussion, Object content) {
        ChatSession session = ChatSession.fromDiscussion(discussion);
        Message message = MessageFactory.buildChatMessage(session, content);
        return com.sellelor.uc.mq.builder.MessageSender.sendChatMessage(message);
    }
}
