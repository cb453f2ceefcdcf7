package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.InstantConfHelper;
import com.sellelor.uc.biz.msgmgr.InstantConference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;

public class AudioMsgProcessor extends AbsMessageProcessor {
    private static final String TAG = AudioMsgProcessor.class.getSimpleName();

    public static AudioMsgProcessor getInstance() {
        return AudioMsgProcessor.InstanceHolder.instance;
    }

    @Override
    protected Message processMsg(Message msg) {
        // DefaultType is handled locally and never pushed. AudioUnfamiliarCallRecord passes
        // through unchanged to be pushed, and every other type is dropped.
        if (msg.protocolType == AudioChatMessageType.DefaultType.getValue()) {
            msg = processAudioChatMsg(msg);
        } else if (msg.protocolType != AudioChatMessageType.AudioUnfamiliarCallRecord.getValue()) {
            msg = null;
        }
        return msg;
    }

    private Message processAudioChatMsg(Message msg) {
        // Messages from the current user are ignored, so this account's own invites do not write
        // an instant-conference record.
        if (msg.from.userID == MyApplication.getInstance().getAppUserId()) {// 来自当前用户的消息无需处理
            LogUtil.w(TAG, "processAudioChatMsg->instant confmsg from curuser, msg = %s", msg);
            return null;
        }
        /**************************************
         * 根据服务器推送通知，更新即时会议状态
         *************************************/
        if (msg.protocolId == AudioChatMessageId.AudioInvite.getValue()) {
            //更新数据库中的即时会议
            InstantConference conf = InstantConfHelper.getInstantConfFromMessage(msg);
            // Only AudioInvite writes to the store; receive, reject, stop and unknown ids do
            // nothing.
            AppFactory.getInstantConfDAO().saveOrUpdateInstantConf(conf);
        } else if (msg.protocolId == AudioChatMessageId.AudioReceive.getValue()) {
            // 不处理
        } else if (msg.protocolId == AudioChatMessageId.AudioReject.getValue()) {
            // 不处理
        } else if (msg.protocolId == AudioChatMessageId.AudioStop.getValue()) {
            // 不处理
        }
        return null;
    }

    private static class InstanceHolder {
        private static final AudioMsgProcessor instance = new AudioMsgProcessor();
    }
}
