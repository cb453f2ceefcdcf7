package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSUploadCallBack;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.CallTask;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.HandlerRegistry;
import com.sellelor.uc.biz.msgmgr.JobHandler;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.msgsender.MediaMessageBuilder;
import com.sellelor.uc.mq.builder.EmojiMessageBuilder;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.CloudFileMessageBuilder;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.mq.builder.TextMessageBuilder;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 会话消息的收发器
 *
 */
public class ChatTransceiver implements ChatContentListener {
    /**
     * 会话的发送选项
     */
    private int sendOption = -1;

    /**
     * 是否跳过发送已读回执
     */
    private boolean skipAck;


    private Context context;
    private ListView listView;
    private ChatRoomAdapter chatAdapter;
    private ChatRoomSession chatSession;

    /**
     * Registered under the session id in the constructor and removed from the registry only by
     * clearChat().
     */
    private JobHandler msgHandler;

    private MessageSentListener messageListener;

    public interface MessageSentListener {
        void onMessageSent(Message msg);
    }

    /**
     * 构造ChatTransceiver收发器
     *
     * @param session 聊天会话数据结构
     */
    public ChatTransceiver(ChatRoomSession session, ListView listView, ChatRoomAdapter chatAdapter) {
        this.chatSession = session;
        this.listView = listView;
        this.context = listView.getContext();
        this.chatAdapter = chatAdapter;

        this.msgHandler = new JobHandler(chatAdapter);
        HandlerRegistry.getInstance().putHandler(session.sessionId, msgHandler);
    }

    /**
     * 设置发送已读回执的策略
     *
     * @param skipAck true，跳过； false，不跳过
     */
    public void setSkipAck(boolean skipAck) {
        this.skipAck = skipAck;
    }

    /**
     * 修改消息的发送选项
     *
     * @param sendOption 消息的发送选项
     */
    public void setSendOption(int sendOption) {
        this.sendOption = sendOption;
    }

    /**
     * 发送文本消息
     *
     * @param textContent text object to send
     * @param toJIDs      JID列表
     */
    public void sendText(TextContent textContent, List<JID> toJIDs) {
        Message msg = TextMessageBuilder.getInstance().build(chatSession, textContent, toJIDs);
        sendMessage(msg);
    }

    /**
     * 发送表情消息
     *
     * @param emojiContent EmojiContent to send
     */
    public void sendEmoji(EmojiContent emojiContent) {
        Message msg = EmojiMessageBuilder.getInstance().build(chatSession, emojiContent);
        sendMessage(msg);
    }

    /**
     * 发送媒体文件消息
     *
     * @param mediaContent MediaContent to send
     */
    public void sendMediaMessage(MediaContent mediaContent) {
        Message msg = MediaMessageBuilder.getInstance().build(chatSession, mediaContent);
        sendMessage(msg);
    }

    /**
     * 发送聊天消息
     *
     * @param msg 需要发送的消息
     */
    public void sendMessage(Message msg) {
        if (msg == null) {
            LogUtil.warn("ChatTransceiver", "sendMsg->Invalid msg null");
            return;
        }
        // The default -1 keeps the message's own option; only a value of 0 or more overrides it.
        if (sendOption >= 0) {
            msg.sendOption = sendOption;
        }

        /**
         * 进行业务处理，先存储数据库，再处理成功则发送，失败给前端提示。
         */
        AsyncTask<Message, ReturnMessage, Void> task = new AsyncTask<Message, ReturnMessage, Void>() {
            // Saving runs on an executor thread, and results go through publishProgress, so the
            // adapter and list are touched only on the UI thread.
            @Override
            protected Void doInBackground(Message... params) {
                final Message msg = params[0];
                ReturnMessage result = AppFactory.getMessageDAO().saveMessage(msg);

                if (!result.isSuccess()) {
                    publishProgress(new ReturnMessage(1, null, result.errorCode));
                    return null;
                }

                publishProgress(new ReturnMessage(2, null, msg));

                return null;
            }

            @Override
            protected void onProgressUpdate(ReturnMessage... values) {
                // The errorCode field carries a code here. 1 means the save failed and body holds
                // the DB error code; 2 means it was saved and body holds the message.
                switch (values[0].errorCode) {
                    case 1:
                        final int errorCode = (Integer) values[0].body;
                        ErrorHandler.showDbError(context, errorCode);
                        break;
                    case 2:
                        final Message newMsg = (Message) values[0].body;
                        if (chatAdapter != null) {
                            chatAdapter.add(newMsg);
                            listView.setSelection(listView.getCount());

                        }

                        if (newMsg == null)
                            return;
                        // Posts what 0 with the local key to this session's handler before any
                        // upload or delivery starts.
                        msgHandler.sendMessage(android.os.Message.obtain(msgHandler, JobHandler.JOB_START, Long.valueOf(newMsg.getMsgKey())));

                        SessionMgr.getInstance().addSessionInfo(newMsg);

                        // Local media goes through upload first; other messages (media on the
                        // file server already, such as a custom expression) go straight to the
                        // delivery queue.
                        if (newMsg.isMedia() && com.sellelor.uc.biz.msgmgr.MessageSender.isLocalMediaContent((MediaContent) newMsg.getContent())) {
                            uploadMedia(newMsg);
                        } else {
                            com.sellelor.uc.biz.msgmgr.MessageSender.deliverMessage(newMsg);
                            LogUtil.debug("ChatTransceiver", "sendMsg->put sending msg to msg queue");
                        }
                        break;
                    default:
                        LogUtil.info("ChatTransceiver", "onProgressUpdate->invalid code : %d", values[0].errorCode);
                }

                super.onProgressUpdate(values);
            }
        };
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, msg);

        // Notified as soon as the task is queued, before the save has finished or failed.
        if (messageListener != null) {
            messageListener.onMessageSent(msg);
        }
    }

    /**
     * 上传文件
     *
     * @param msg 媒体消息
     */
    public void uploadMedia(Message msg) {
        MediaContent content = (MediaContent) msg.getContent();
        long key = msg.getMsgKey();

        // Without a network no upload is attempted; what 4 with the local key is posted instead.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            DialogHelper.showToastWithContext(context.getString(R.string.common_nonetwork_msg2), MyApplication.getInstance(), false);
            msgHandler.obtainMessage(JobHandler.JOB_FAILED, Long.valueOf(key)).sendToTarget();
        } else {
            // 源文件不存在，上传失败
            if (StringUtil2.isEmpty(content.media_down_url)
                    || (content.media_down_url.startsWith("/") && !FileUtil.fileExists(content.media_down_url))) {
                msgHandler.obtainMessage(JobHandler.JOB_FAILED, Long.valueOf(key)).sendToTarget();
            }

            DefaultFSUploadCallBack uploadCallBack = new DefaultFSUploadCallBack(msg);
            ReturnMessage ret = FileTransportManager.instance().fsUpload(content.media_down_url, key, 8, uploadCallBack);
            if (ret.isSuccess()) {
                // The callback needs the task id from ret.body, which exists only once fsUpload
                // has returned.
                uploadCallBack.setTaskId((Long) ret.body);
            } else {
                msgHandler.obtainMessage(JobHandler.JOB_FAILED, Long.valueOf(key)).sendToTarget();
            }
        }
    }


    /**
     * 处理由其它界面发送的文本聊天消息
     *
     * @param intent 包含聊天消息的对象
     */
    public void handleIntent(Intent intent) {
        // Extras are checked in this order, and only the first one present is handled per call.
        // Removing a handled extra keeps the same intent from sending it again when processed a
        // second time.
        if (intent.hasExtra("extra_msg_content")) {
            Serializable content = intent.getSerializableExtra("extra_msg_content");
            Message msg = MessageFactory.buildChatMessage(chatSession, content);
            if (msg != null) {
                sendMessage(msg);
            } else {
                LogUtil.info("ChatTransceiver", "handleMessageToSend->build failure");
            }
            intent.removeExtra("extra_msg_content");
        }
        // 发送的单个或多个媒体消息
        else if (intent.hasExtra("extra_media_content")) {
            MediaContent media = (MediaContent) intent.getSerializableExtra("extra_media_content");
            sendMediaMessage(media);
            intent.removeExtra("extra_media_content");
        } else if (intent.hasExtra("extra_media_content_list")) {
            List<MediaContent> mediaContentList = (List<MediaContent>) intent.getSerializableExtra("extra_media_content_list");
            for (MediaContent media : mediaContentList) {
                sendMediaMessage(media);
                LogUtil.debug("ChatTransceiver", "onNewIntent->media = %s", media.toString());
            }
            intent.removeExtra("extra_media_content_list");
        } else if (intent.hasExtra("extra_msg_content_list")) {
            List<Parcelable> list = intent.getParcelableArrayListExtra("extra_msg_content_list");
            // A missing or empty list sends nothing.
            if (ListUtil.isEmpty(list)) {
                return;
            }
            for (Object object : list) {
                // build may return null; sendMessage then logs it and skips it.
                Message msg = MediaMessageBuilder.getInstance().build(chatSession, object);
                sendMessage(msg);
            }
        }
    }

    /**
     * API text content is not sent from this transceiver.
     */
    @Override
    public void onTextSelected(APITextContent apiTextContent) {
    }

    @Override
    public void onMediaSelected(MediaContent mediaContent) {
        sendMediaMessage(mediaContent);
    }

    @Override
    public void onMediaSaved(MediaContent mediaContent) {
        sendMediaMessage(mediaContent);
    }

    @Override
    public void onMediaCopied(MediaContent mediaContent) {
        sendMediaMessage(mediaContent);
    }

    @Override
    public void onTextForwarded(TextContent textContent, List<JID> toJIDs) {
        sendText(textContent, toJIDs);
    }

    @Override
    public void onEmojiSelected(EmojiContent emojiContent) {
        sendEmoji(emojiContent);
    }

    /**
     * 新的聊天消息处理回调
     *
     * @param msg 收到的消息
     */
    public void onNewMessage(Message msg) {
        if (msg == null) {
            LogUtil.error("ChatTransceiver", "onNewMsgReceive->msg is null", msg);
            return;
        }

        // 加入消息列表并发送已读回执
        storeMessage(msg);
    }

    /**
     * 消息的回执处理回调
     *
     * @param ack AckMessageID
     */
    public void onAckReceived(Message ack) {
        LogUtil.debug("ChatTransceiver", "onAckMsgReceive->ack: %s", ack);

        if (ack.protocolId == AckMessageID.AckSent.getValue()) {
            // Adopts the server conversation only when the session has none yet; a known
            // conversation is never overwritten.
            if (ack.conversation > 0 && chatSession.conversation <= 0) {
                chatSession.conversation = ack.conversation;
            }

            int selfId = MyApplication.getInstance().getAppUserId();
            // Key layout: own user id in the upper 32 bits, msgId in the lower. E.g. selfId 5 and
            // msgId 7 give 5 << 32 | 7 = 21474836487.
            long msgKey = ((long) selfId << 32) | ack.id;
            Message oldMessage = chatAdapter.getMsg(ack.id, selfId);

            if (null != oldMessage) {
                // On a sent ack the state becomes 2, and seq and timestamp take the server's
                // values; later read acks match by that seq.
                oldMessage.state = 2;
                if (oldMessage.conversation <= 0) {
                    oldMessage.conversation = ack.conversation;
                }
                oldMessage.seq = ack.seq;
                oldMessage.timestamp = ack.timestamp;
                fetchUnreadCount(Collections.singletonList(oldMessage));
            } else {
                LogUtil.warn("ChatTransceiver", "onAckMsgReceive->msg not found, msgId = %d", (int) msgKey);
            }
            // Posted even when the message is not in the adapter.
            msgHandler.obtainMessage(JobHandler.JOB_SUCCEED, Long.valueOf(msgKey)).sendToTarget();
            chatAdapter.notifyDataSetChanged();
        } else if (ack.protocolId == AckMessageID.AckReceived.getValue()) {
            // do nothing

        } else if (ack.protocolId == AckMessageID.AckRead.getValue()) {
            // Read and play acks are matched by seq, not msgId.
            Message localMsg = chatAdapter.getMsgBySeq(ack.seq);
            if (localMsg == null) {
                LogUtil.info("ChatTransceiver", "onAckMsgReceive->not found msg by msgId = %d", ack.id);
                return;
            }

            // Voice messages go to state 5 and hide their state icon; other messages go to state
            // 4.
            if (localMsg.isAudio()) {
                localMsg.state = 5;
                // Keyed by the sender's user id, using the same layout as the sent-ack key.
                long msgKey = ((long) localMsg.from.userID << 32) | ack.id;

                ChatMsgItemFactory.ChatItemHolder holder = chatAdapter.findHolder(msgKey);
                if (holder instanceof VoiceMsgHolder) {
                    ((VoiceMsgHolder) holder).stateIcon.setVisibility(View.GONE);
                    LogUtil.info("ChatTransceiver", "onAckReadReceive->update voice state to read, seq = %d", localMsg.seq);
                } else {
                    LogUtil.warn("ChatTransceiver", "onAckReadReceive->unknown viewHolder type:%s", holder);
                }
            } else {
                localMsg.state = 4;
            }
        } else if (ack.protocolId == AckMessageID.AckPlay.getValue()) {
            // A play ack changes only voice messages; others keep their state.
            Message localMsg = chatAdapter.getMsgBySeq(ack.seq);
            if (localMsg == null) {
                LogUtil.info("ChatTransceiver", "onAckMsgReceive->not found msg by msgId = %d", ack.id);
                return;
            }

            if (localMsg.isAudio()) {
                localMsg.state = 5;
                long msgKey = ((long) localMsg.from.userID << 32) | ack.id;

                ChatMsgItemFactory.ChatItemHolder holder = chatAdapter.findHolder(msgKey);
                if (holder instanceof VoiceMsgHolder) {
                    ((VoiceMsgHolder) holder).stateIcon.setVisibility(View.GONE);
                    LogUtil.info("ChatTransceiver", "onAckReadReceive->update voice state to read, seq = %d", localMsg.seq);
                } else {
                    LogUtil.warn("ChatTransceiver", "onAckReadReceive->unknown viewHolder type:%s", holder);
                }
            }
        }
    }

    /**
     * 文件传输状态变回调化处理
     *
     * @param actionMsg Message
     */
    public void onFileTransportStateReceived(Message actionMsg) {
        LogUtil.debug("ChatTransceiver", "onFTStateMsgReceive->ft:%s", actionMsg);

        long sendTaskId = 0;
        int sendUserId = 0;
        // For receive and reject notices the sender is the action message's to. For stop, flag 1
        // selects to and any other flag selects from. An unknown protocolId queries with task 0
        // and user 0.
        if (actionMsg.protocolId == FileTransmissionMessageId.TransReceive.getValue()) {
            FileTransmissionReceiveContent receiveNoti = (FileTransmissionReceiveContent) actionMsg.getContent();
            sendTaskId = receiveNoti.sendTaskId;
            //发送人id
            sendUserId = actionMsg.to.userID;
        } else if (actionMsg.protocolId == FileTransmissionMessageId.TransReject.getValue()) {
            FileTransmissionRejectContent rejectNoti = (FileTransmissionRejectContent) actionMsg.getContent();
            sendTaskId = rejectNoti.taskId;
            //发送人id
            sendUserId = actionMsg.to.userID;
        } else if (actionMsg.protocolId == FileTransmissionMessageId.TransStop.getValue()) {
            FileTransmissionStopContent stopNoti = (FileTransmissionStopContent) actionMsg.getContent();
            JID sendJID = stopNoti.flag == 1 ? actionMsg.to : actionMsg.from;
            sendTaskId = stopNoti.sendTaskId;
            //发送人id
            sendUserId = sendJID.userID;
        }
        ReturnMessage ret = AppFactory.getFileTransportDAO().querySendFTInfo(sendTaskId, sendUserId);
        if (ret.isSuccess()) {
            FTInfo ftinfo = (FTInfo) ret.body;
            // Posted as a String such as "123_2" (local key 123, transfer state 2), whereas
            // uploadMedia posts what 4 with a Long key, so the handler has to accept both.
            String key = ftinfo.msgLocalKey + "_" + ftinfo.transState;
            msgHandler.obtainMessage(JobHandler.JOB_FAILED,
                    key).sendToTarget();
        } else {
            LogUtil.warn("ChatTransceiver", "onFTStateMsgReceive->query ftinfo by sTaskId = %d and sUserId = %d failure",
                    sendTaskId, sendUserId);
        }
    }

    private void storeMessage(Message msg) {
        // Appended on the calling thread; the ack and the state update run on the pool.
        chatAdapter.add(msg);
        sendReadAck(msg);
    }

    /**
     * 发送消息回执给对端(B给A发送的消息)
     *
     * @param message 消息
     */
    private void sendReadAck(final Message message) {
        ThreadPools.executeAsyncTask(new CallTask<Message>(new Message[] { message }) {

            @Override
            public void onCall(Message... args) {
                if (args == null || args.length <= 0)
                    return;
                Message msg = args[0];

                // Own messages get neither an ack nor a state update.
                if (msg.isFromSelf())
                    return;

                // skipAck suppresses only the network ack. The update below still sets state 4 for
                // the whole session's messages of the conf types, not just this one.
                if (skipAck) {
                    LogUtil.info("ChatTransceiver", "updateMsgState -> no need to send ack");
                } else {
                    MessageSender.sendAckMessage(msg, AckMessageID.AckRead);
                }

                /*
                更新消息状态
                 */
                AppFactory.getMessageDAO().updateState(chatSession.sessionId, chatSession.getConfMsgTypes(), 4);
            }
        });
    }

    /**
     * 请求自己发出的群消息的未读人数(已有seq且未读数不为0), 结果如同未读列表一样广播给聊天窗口
     *
     * @param list 列表中的消息
     */
    public void fetchUnreadCount(final List<Message> list) {
        final List<Message> own = new ArrayList<Message>();
        for (int i = 0; list != null && i < list.size(); i++) {
            Message msg = list.get(i);
            if (msg.hasReadStatus() && !msg.isSingleChat() && msg.seq > 0 && msg.unReadCount != 0) {
                own.add(msg);
            }
        }
        if (own.isEmpty()) {
            return;
        }
        ThreadPools.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                long[] seqs = new long[own.size()];
                for (int i = 0; i < seqs.length; i++) {
                    seqs[i] = own.get(i).seq;
                }
                Message first = own.get(0);
                ReturnMessage rm = ServerApi.getInstance().fetchUnreadCount(
                        Message.getSessionCodeFromConvId(first.getSessionIdHigh()), first.getSessionIdInt(), seqs);
                if (!rm.isSuccess()) {
                    LogUtil.warn("ChatTransceiver", "fetchUnreadCount->errorCode = %d", rm.errorCode);
                    return;
                }
                for (Message msg : own) {
                    Long count = ((Map<String, Long>) rm.body).get(Long.toString(msg.seq));
                    if (count != null) {
                        msg.unReadCount = count.intValue();
                        Intent intent = new Intent("com.sellelor.uc.action.refreshChatRoomUnreadCount");
                        intent.putExtra("extra_message", msg);
                        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + msg.getSessionIdHigh() + "/"
                                + msg.getSessionIdInt()));
                        BroadcastHelper.sendLocalBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * 获取消息处理句柄
     *
     * @return 消息处理句柄
     */
    public JobHandler getMsgHandler() {
        return msgHandler;
    }


    /**
     * Unregisters and clears the handler. Call this when the chat closes so the registry does not
     * keep this session's handler.
     */
    public void clearChat() {
        LogUtil.debug("ChatTransceiver", "clear");
        if (msgHandler != null) {
            HandlerRegistry.getInstance().removeHandler(chatSession.sessionId);
            msgHandler.clear();
        }
    }


    /**
     * 设置消息的发送监听器
     *
     * @param listener 接口对象
     */
    public void setMessageListener(MessageSentListener listener) {
        this.messageListener = listener;
    }
}
