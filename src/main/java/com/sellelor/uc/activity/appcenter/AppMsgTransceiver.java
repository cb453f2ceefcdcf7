/*
 * Builds outgoing app-center messages, drives them from storage to delivery, and applies server
 * acknowledgements to listed rows. Each send method fills a Message from the ChatRoomSession and
 * hands it to sendMessage. sendMessage saves it off the UI thread, adds it to the adapter, posts
 * code 0 to the JobHandler, and then either uploads a local image or delivers the message. The
 * JobHandler is created for the adapter and registered under the session id in the constructor.
 * onAckReceived updates state, sequence and timestamp on the matching adapter row.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatContentListener;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.adapter.AppMsgListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSUploadCallBack_Ex;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.HandlerRegistry;
import com.sellelor.uc.biz.msgmgr.JobHandler;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ContentType;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.GroupType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

/**
 * Implements ChatContentListener so the chat input can hand it selected text, saved media and
 * forwarded text.
 */
public class AppMsgTransceiver implements ChatContentListener {
    private Context context;
    private AppMsgListAdapter adapter;
    /**
     * One handler per transceiver, built for the adapter. Codes 0, 2 and 4 are posted to it here,
     * and AppMsgOperation reaches it through getHandler.
     */
    private JobHandler handler;
    private ChatRoomSession chatSession;
    private ListView listView;

    public AppMsgTransceiver(ChatRoomSession session, ListView lv, AppMsgListAdapter adapter) {
        this.chatSession = session;
        this.listView = lv;
        // Toasts and database error dialogs use the list view's context.
        this.context = lv.getContext();
        this.adapter = adapter;

        handler = new JobHandler(adapter);
        HandlerRegistry.getInstance().putHandler(session.sessionId, handler);
    }

    /**
     * Builds a text message for this session and sends it. Protocol fields, priority and content
     * are filled only when chatType equals Constants.chatNormalType.
     */
    public void sendTextMessage(TextContent textContent) {
        Message msg = new Message();
        msg.id = TimeUtil.createMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.conversation = (short) (chatSession.chatType >> 16);
        msg.from = chatSession.localJid;
        msg.to = chatSession.toJid;
        msg.conversation = chatSession.conversation;
        msg.appId = 256;
        msg.state = 0;

        if (chatSession.chatType == Constants.chatNormalType) {
            msg.protocolType = (byte) ChatMessageType.NormalChat.getValue();
            msg.protocolId = (short) ChatMessageId.TextContent.getValue();
            // Priority is the bitwise OR of the thrift content type and the to-person group flag.
            msg.pri = (byte) (ContentType.thrift_type.getValue() | GroupType.to_person.getValue());
            msg.content = textContent;
            msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        }

        sendMessage(msg);
    }

    /**
     * Saves to the DB on ThreadPools.COMMON_THREAD_POOL, then on the UI thread adds the row, scrolls
     * and starts the upload or delivery. If the save fails, only the DB error is shown, and the
     * message is neither listed nor sent.
     */
    public void sendMessage(Message msg) {
        new AsyncTask<Message, ReturnMessage, Void>() {
            @Override
            protected Void doInBackground(Message... params) {
                Message msg = params[0];

                // 数据库保存
                ReturnMessage r = AppFactory.getMessageDAO().saveMessage(msg);
                // On a failed save, the DB error code travels as the body with step code 1, and
                // the task stops before the message reaches the list or the sender.
                if (!r.isSuccess()) {
                    publishProgress(new ReturnMessage(1, null, r.errorCode));
                    return null;
                }

                // Step code 2 carries the saved message to onProgressUpdate, which runs on the UI
                // thread, so adapter, list and session changes happen there.
                publishProgress(new ReturnMessage(2, null, msg));

                return null;
            }

            @Override
            protected void onProgressUpdate(ReturnMessage... values) {
                // errorCode is used as a step code here: 1 for a failed save, 2 for a saved
                // message; any other value is only logged.
                switch (values[0].errorCode) {
                    case 1:
                        ErrorHandler.showDbError(context, (Integer) values[0].body);
                        break;

                    case 2: {
                        Message msg = (Message) values[0].body;
                        // containsMessage keeps an already listed message, such as one being
                        // resent, from getting a second row; the handler post and the upload or
                        // delivery still run for it.
                        if (!adapter.containsMessage(msg)) {
                            adapter.addMessage(msg);
                            // 滚动到ListView最后一行
                            listView.setSelection(listView.getCount());
                            // 更新会话消息
                            SessionMgr.getInstance().addSessionInfo(msg);
                        }
                        long msgKey = msg.getMsgKey();
                        // Code 0 with the msgKey is posted before the upload or delivery starts.
                        handler.sendMessage(android.os.Message.obtain(handler, 0, msgKey));
                        // An image whose media id is still a local path is uploaded first
                        // (uploadImage casts the content to APIImageContent).
                        if (msg.content instanceof APIImageContent
                                && MessageSender.isLocalImageContent((APIImageContent) msg.content)) {
                            uploadImage(msg);
                        } else {
                            // All other content, including API text and non-local images, goes
                            // straight to MessageSender.deliverMessage.
                            MessageSender.deliverMessage(msg);
                            LogUtil.debug("AppMsgTransceiver", "sendMsg->put sending msg to msg queue");
                        }
                    }
                    break;

                    default:
                        LogUtil.info("AppMsgTransceiver", "onProgressUpdate->invalid code : %d", values[0].errorCode);
                        break;
                }
                super.onProgressUpdate(values);
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, msg);
    }

    /**
     * Posts code 4 for the key and returns when there is no network. An empty mediaId, or a local
     * path whose file is missing, also posts code 4, and no upload is attempted after that.
     */
    public void uploadImage(Message msg) {
        // The message must carry APIImageContent, because the content is cast without a check.
        APIImageContent imageContent = (APIImageContent) msg.getContent();
        long msgKey = msg.getMsgKey();

        // Network is checked first, so nothing is queued for upload while offline.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            DialogHelper.showToastWithContext(MyApplication.getInstance().getString(R.string.common_nonetwork_msg2),
                    MyApplication.getInstance(), false);
            handler.obtainMessage(4, Long.valueOf(msgKey)).sendToTarget();
        } else {
            if (StringUtil2.isEmpty(imageContent.getMediaId()) || (imageContent.getMediaId().startsWith("/") &&
                    !FileUtil.exists(imageContent.getMediaId()))) {
                handler.obtainMessage(4, Long.valueOf(msgKey)).sendToTarget();
                return;
            }
            DefaultFSUploadCallBack_Ex callBack = new DefaultFSUploadCallBack_Ex(msg);
            // On success, the body is cast to a Long task id and stored in the callback; any
            // failure posts code 4 for the key instead.
            ReturnMessage r = FileTransportManager.instance().fsUpload_Ex(imageContent.getMediaId(), msgKey, 8, callBack);
            if (r.isSuccess()) {
                callBack.setTaskId((Long) r.body);
            } else {
                handler.obtainMessage(4, Long.valueOf(msgKey)).sendToTarget();
            }
        }
    }

    @Override
    public void onMediaSelected(MediaContent mediaContent) {
        // Only shows the error_conf_param_illegall toast; nothing is sent.
        Toast.makeText(context, context.getText(R.string.error_conf_param_illegall), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMediaSaved(MediaContent mediaContent) {
        // Null input is ignored. Saved media is sent as an FSType API image whose mediaId is the
        // media's down URL, so sendMessage routes it to uploadImage when MessageSender sees it as
        // local.
        if (mediaContent == null) return;
        APIImageContent imageContent = new APIImageContent();
        imageContent.mediaId = mediaContent.getMedia_down_url();
        imageContent.detailType = (byte) APIFileDetailType.FSType.getValue();
        imageContent.mediaThumb = mediaContent.getMedia_thumb();
        sendApiImage(imageContent);
    }

    @Override
    public void onMediaCopied(MediaContent content) {
        // Like onMediaSelected, this only shows the error_conf_param_illegall toast.
        Toast.makeText(context, context.getText(R.string.error_conf_param_illegall), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTextForwarded(TextContent textContent, List<JID> contacts) {
        sendTextMessage(textContent);
    }

    /**
     * Only AckSent and AckRead change anything; the AckReceived branch is empty.
     */
    public void onAckReceived(Message msg) {
        LogUtil.debug("AppMsgTransceiver", "onAckMsgReceive->ack: %s", msg);
        if (msg.protocolId == AckMessageID.AckSent.getValue()) {
            // The session adopts the server's conversation only while its own is unset, meaning 0
            // or below.
            if (msg.conversation > 0 && chatSession.conversation <= 0) {
                chatSession.conversation = msg.conversation;
            }
            long uid = MyApplication.getInstance().getAppUserId();
            // The row id packs the user id into the upper 32 bits and the message id into the
            // lower ones; uid 3 and id 5 give 3 * 2^32 + 5 = 12884901893.
            long rowId = uid << 32 | msg.id;

            Message waitingAckMsg = adapter.getMessageByMsgId(msg.id, (int) uid);

            if (waitingAckMsg != null) {
                // A found row moves to state 2 and takes the ack's seq and timestamp; its
                // conversation is filled only if still unset.
                waitingAckMsg.state = 2;
                if (waitingAckMsg.conversation <= 0) {
                    waitingAckMsg.conversation = msg.conversation;
                }
                waitingAckMsg.seq = msg.seq;
                waitingAckMsg.timestamp = msg.timestamp;
            } else {
                LogUtil.warn("AppMsgTransceiver", "onAckMsgReceive->msg not found, msgId = %d", (int) rowId);
            }

            // Code 2 with the row id is posted even when no matching row was found in the adapter.
            handler.obtainMessage(2, Long.valueOf(rowId)).sendToTarget();
        } else if (msg.protocolId == AckMessageID.AckReceived.getValue()) {

        } else if (msg.protocolId == AckMessageID.AckRead.getValue()) {
            // Read acks are matched by seq, which an earlier AckSent copies onto the row, and set
            // the state to 4.
            Message waitingAckMsg = adapter.getMessageBySeq(msg.seq);
            if (waitingAckMsg == null) {
                LogUtil.info("AppMsgTransceiver", "onAckMsgReceive->not found msg by msgId = %d", msg.id);
                return;
            }
            waitingAckMsg.state = 4;
        }
    }

    public JobHandler getHandler() {
        return handler;
    }

    @Override
    public void onTextSelected(APITextContent textSelected) {
        sendApiText(textSelected);
    }

    /**
     * Builds an API app message with the same session fields as sendTextMessage, but always sets
     * protocol, priority and content. pri ORs direct_type with the flags
     * MessageSender.getAudioMessageFlags derives from chatType.
     */
    public void sendApiText(APITextContent text) {
        Message msg = new Message();

        msg.id = TimeUtil.createMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.conversation = (short) (chatSession.chatType >> 16);
        msg.from = chatSession.localJid;
        msg.to = chatSession.toJid;
        msg.conversation = chatSession.conversation;
        msg.appId = 256;
        msg.state = 0;

        msg.protocolType = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolId = (short) APIMessageId.Text.getValue();
        msg.pri = (byte) (PriType.direct_type.getValue() | MessageSender.getAudioMessageFlags(chatSession.chatType));

        msg.content = text;
        msg.contentFieldId = UcMessageBody._Fields.API_TEXT.getThriftFieldId();

        sendMessage(msg);
    }


    /**
     * Same construction as sendApiText, with the image protocol id and the API_IMAGE field id.
     */
    public void sendApiImage(APIImageContent image) {
        Message msg = new Message();

        msg.id = TimeUtil.createMsgId();
        msg.timestamp = System.currentTimeMillis();
        msg.conversation = (short) (chatSession.chatType >> 16);
        msg.from = chatSession.localJid;
        msg.to = chatSession.toJid;
        msg.conversation = chatSession.conversation;
        msg.appId = 256;
        msg.state = 0;

        msg.protocolType = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolId = (short) APIMessageId.Image.getValue();
        msg.pri = (byte) (PriType.direct_type.getValue() | MessageSender.getAudioMessageFlags(chatSession.chatType));
        msg.content = image;
        msg.contentFieldId = UcMessageBody._Fields.API_IMAGE.getThriftFieldId();

        sendMessage(msg);
    }

    @Override
    public void onEmojiSelected(EmojiContent emojiSelected) {

    }
}
