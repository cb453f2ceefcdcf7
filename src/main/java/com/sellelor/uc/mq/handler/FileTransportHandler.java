/*
 * Handles peer-to-peer file transfer signals. Invites are stored and kept. Receive, reject and
 * stop update the stored transfer state, broadcast it and are then dropped. A message whose full
 * JID equals this device's is ignored. A message from the same user id but another JID sets
 * isSelf, which selects the state that is written. A stop from another user also cancels the local
 * P2P task, taking the receive task id from the database when the message lacks a usable one.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.msgmgr.FTMessageHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;

public class FileTransportHandler extends AbstractMessageHandler {
    private static final String TAG = "FileTransportHandler";

    public static FileTransportHandler getInstance() {
        return FileTransportHandler.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final FileTransportHandler INSTANCE = new FileTransportHandler();
    }

    @Override
    protected Message process(Message msg) {
        //1.文件传输是的消息，有可能是自己发给自己的消息，如下发起文件传输请求，另一台手机的消息
        if (msg.from.equals(MessageUtils.getCurrentUserJID())) {
            LogUtil.d(TAG, "processFTInviteMsg->msg from current device");
            return null;
        }

        //2.获取当前用户id
        boolean isSelf = (msg.from.userID == MyApplication.getInstance().getAppUserId());

        if (msg.protocolId == FileTransmissionMessageId.TransInvite.getValue()) { //文件传输邀请消息
            //插入数据库，同步信令
            AppFactory.getFileTransportDAO().saveFTInfo(FTMessageHelper.getFTInfo(msg));

            return msg;
        }
        else if (msg.protocolId == FileTransmissionMessageId.TransReceive.getValue()) { //文件传输接收消息
            FileTransmissionReceiveContent content = (FileTransmissionReceiveContent) msg.content;
            if (content == null) {
                LogUtil.e(TAG, "processFTMsg->receive content is null, msg = %s", msg);
                return null;
            }

            // A receive is recorded, with state 6 against the recipient, only when it comes from
            // the same user. A receive from anyone else changes nothing, and the message is
            // dropped.
            if (isSelf) { //收到另一台设备的文件传输，消息记录文件传输记录，广播消息
                AppFactory.getFileTransportDAO().updateFTState(content.sendTaskId, msg.to.userID, 6);
                BroadcastHelper.broadcastFileStateMsg(msg);
            }
        }
        else if (msg.protocolId == FileTransmissionMessageId.TransReject.getValue()) { //文件传输拒绝消息
            FileTransmissionRejectContent content = (FileTransmissionRejectContent) msg.content;
            if (content == null) {
                LogUtil.e(TAG, "processFTMsg->reject content is null, msg = %s", msg);
                return null;
            }

            // A sender who is the current user writes state 3, and anyone else writes 4. The
            // contact is the recipient in both cases.
            int state = isSelf ? 3 : 4;
            int contactId = msg.to.userID;
            AppFactory.getFileTransportDAO().updateFTState(content.taskId, contactId, state);

            BroadcastHelper.broadcastFileStateMsg(msg);
        }
        else if (msg.protocolId == FileTransmissionMessageId.TransStop.getValue()) { //文件传输停止消息
            FileTransmissionStopContent content = (FileTransmissionStopContent) msg.content;
            if (content == null) {
                LogUtil.i(TAG, "processFTMsg->stop content is null, msg = %s", msg);
                return null;
            }

            int state = isSelf ? 3 : 4;
            // flag 1 makes the recipient the contact, and any other value the sender. Example:
            // flag 0 from user 12 updates sendTaskId for contact 12.
            int contactId = ((content.flag == 1) ? msg.to : msg.from).userID;
            AppFactory.getFileTransportDAO().updateFTState(content.sendTaskId, contactId, state);

            if (!isSelf) {
                // A receiveTaskId of 0 or less is replaced from the stored send record when the
                // query succeeds. If the query fails, the original value is still passed to the
                // cancel call.
                if (content.receiveTaskId <= 0) {
                    ReturnMessage ret = AppFactory.getFileTransportDAO().querySendFTInfo(content.sendTaskId, contactId);
                    if (ret.isSuccess()) {
                        content.receiveTaskId = ((FTInfo) ret.body).receiveTaskId;
                        LogUtil.i(TAG, "processFTMsg->rTaskId from stop msg invalid, use rTaskId = %d from db", content.receiveTaskId);
                    }
                }
                FileTransportManager.instance().cancelP2PByTaskId(content.receiveTaskId);
            }

            BroadcastHelper.broadcastFileStateMsg(msg);
        }

        // Invites returned earlier; receive, reject and stop all end here with null.
        return null;
    }

}
