package com.sellelor.uc.activity.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.RevocationContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.lang.ref.WeakReference;

/**
 * 撤回消息异步任务: sends a revocation of one of the user's messages to the same chat. The callback
 * gets the result (errorCode 0 once the revocation is on its way, -1 when it could not be sent)
 * with the revoked message.
 */
public class RevocationTask extends AsyncTask<Void, Void, ReturnMessage> {
    private static final String TAG = "RevocationTask";

    private WeakReference<Context> contextRef;
    private Message message;
    private boolean isGroup;
    private PopupWindow popupWindow;
    private ResultCallback<ReturnMessage> callback;

    public RevocationTask(Context context, Message message, boolean isGroup) {
        this.contextRef = new WeakReference<Context>(context);
        this.message = message;
        this.isGroup = isGroup;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void setCallback(ResultCallback<ReturnMessage> callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        if (message == null || message.from == null || message.to == null) {
            LogUtil.d(TAG, "doInBackground -> invalid message: %s", message);
            return new ReturnMessage(-1);
        }
        Message revocation = buildRevocation(message);
        if (revocation == null) {
            LogUtil.d(TAG, "doInBackground -> message kind can't be revoked: %s", message);
            return new ReturnMessage(-1);
        }
        return new ReturnMessage(MessageSender.deliverMessageWithCallback(revocation, null) ? 0 : -1);
    }

    /**
     * The revocation goes from the message's sender to its receiver, in the same chat, and names
     * the message by its seq; null for a message kind without revocation.
     */
    static Message buildRevocation(Message original) {
        short protocolId;
        if (original.isConfChatOrUpload()) {
            protocolId = (short) ConfChatMessageId.RevocationMsg.getValue();
        } else if (original.protocolType == ChatMessageType.NormalChat.getValue()) {
            protocolId = (short) ChatMessageId.RevocationMsg.getValue();
        } else if (original.protocolType == ChatMessageType.DiscussionChat.getValue()) {
            protocolId = (short) GroupMessageId.RevocationMsg.getValue();
        } else if (original.protocolType == ChatMessageType.GroupChat.getValue()) {
            protocolId = (short) ClusterMessageId.RevocationMsg.getValue();
        } else if (original.protocolType == ChatMessageType.CloudFileChat.getValue()) {
            protocolId = (short) CloudFileMessageId.RevocationMsg.getValue();
        } else {
            return null;
        }
        Message revocation = new Message();
        revocation.version = original.version;
        revocation.appId = original.appId;
        revocation.protocolType = original.protocolType;
        revocation.protocolId = protocolId;
        revocation.conversation = original.conversation;
        revocation.from = original.from;
        revocation.to = original.to;
        revocation.id = (int) (System.currentTimeMillis() & 0x7fffffff);
        revocation.timestamp = System.currentTimeMillis();
        revocation.seq = TimeUtil.getLocalSeq();
        revocation.content = new RevocationContent(original.seq);
        revocation.contentFieldId = UcMessageBody._Fields.REVOCATION.getThriftFieldId();
        return revocation;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (callback != null && contextRef.get() != null) {
            callback.onResult(result, message);
        }
    }
}
