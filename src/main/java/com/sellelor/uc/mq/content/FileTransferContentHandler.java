/*
 * Packs and parses file-transfer messages (invite, receive, reject, stop) between Message and the
 * Thrift UcMessageBody. Both directions accept only the default file-transmission protocolType and
 * then branch on protocolId, one body field per id. packContent returns null for anything it does
 * not recognise. For the default type, parseContent records sender and recipient as receivers and
 * silences every message except invites from other users, whose needNotify keeps the value the
 * Message already had.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionMessageType;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class FileTransferContentHandler implements ContentHandler
{
    private static final String TAG = "FileTransferContentHandler";

    /**
     * Lazy-holder singleton: INSTANCE is built on the first getInstance call, and the JVM makes
     * that class initialisation thread-safe.
     */
    private static class InstanceHolder
    {
        public static final FileTransferContentHandler INSTANCE = new FileTransferContentHandler();
    }

    private FileTransferContentHandler()
    {
    }

    public static FileTransferContentHandler getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public UcMessageBody packContent(Message message)
    {
        // Any other protocolType is rejected before a body is allocated.
        if (message.protocolType != FileTransmissionMessageType.DefaultType.getValue()) {
            LogUtil.d(TAG, "parseContent->Unknown msg type %s", message);
            return null;
        }
        UcMessageBody body = new UcMessageBody();
        if (message.protocolId == FileTransmissionMessageId.TransInvite.getValue()) {
            // The cast assumes message.content is the struct matching protocolId; a mismatch
            // throws ClassCastException.
            body.transInvite = (FileTransmissionInviteContent) message.content;
            body.setTransInviteIsSet(true);
        }
        // 接收
        else if (message.protocolId == FileTransmissionMessageId.TransReceive.getValue()) {
            body.transReceive = (FileTransmissionReceiveContent) message.content;
            body.setTransReceiveIsSet(true);
        }
        // 拒绝
        else if (message.protocolId == FileTransmissionMessageId.TransReject.getValue()) {
            body.transReject = (FileTransmissionRejectContent) message.content;
            body.setTransRejectIsSet(true);
        }
        // 终止协议
        else if (message.protocolId == FileTransmissionMessageId.TransStop.getValue()) {
            body.transStop = (FileTransmissionStopContent) message.content;
            body.setTransStopIsSet(true);
        } else {
            // An unknown id returns null, not an empty body.
            LogUtil.d(TAG, "parseContent->Unknown msg type %s", message);
            return null;
        }
        return body;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originMsg)
    {
        // 文件传输
        if (message.protocolType == FileTransmissionMessageType.DefaultType.getValue()) {
            // Set before the id is examined, so unknown ids of the default type also get sender
            // and recipient as receivers.
            message.receiverIds = new int[] { message.from.userID, message.to.userID };
            // The local user id matters only in the invite branch.
            int cuserId = MyApplication.getInstance().getAppUserId();
            // 邀请
            if (message.protocolId == FileTransmissionMessageId.TransInvite.getValue()) {
                message.content = body.transInvite;
                message.contentFieldId = UcMessageBody._Fields.TRANS_INVITE.getThriftFieldId();
                // An invite the local user sent is silenced; an invite from anyone else leaves
                // needNotify unchanged, so the Message's prior value decides.
                if (message.from.userID == cuserId) {
                    message.needNotify = false;
                }
            }
            // 接收
            else if (message.protocolId == FileTransmissionMessageId.TransReceive.getValue()) {
                message.content = body.transReceive;
                message.contentFieldId = UcMessageBody._Fields.TRANS_RECEIVE.getThriftFieldId();
                // TODO:过滤掉不需要notify的消息
                message.needNotify = false;
            }
            // 拒绝
            else if (message.protocolId == FileTransmissionMessageId.TransReject.getValue()) {
                message.content = body.transReject;
                message.contentFieldId = UcMessageBody._Fields.TRANS_REJECT.getThriftFieldId();
                // TODO:过滤掉不需要notify的消息
                message.needNotify = false;
            }
            // 终止协议
            else if (message.protocolId == FileTransmissionMessageId.TransStop.getValue()) {
                message.content = body.transStop;
                message.contentFieldId = UcMessageBody._Fields.TRANS_STOP.getThriftFieldId();
                // TODO:过滤掉不需要notify的消息
                message.needNotify = false;
            } else {
                LogUtil.d(TAG, "parseContent->Unknown msg type %s", message);
                message.needNotify = false;
            }
        } else {
            // Messages of other protocol types get neither content nor receiverIds.
            LogUtil.d(TAG, "parseContent->Unknown msg type %s", message);
            message.needNotify = false;
        }
    }
}
