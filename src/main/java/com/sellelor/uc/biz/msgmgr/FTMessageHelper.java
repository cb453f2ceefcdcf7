/*
 * Handles the receiving side of a peer-to-peer file transfer offered in a chat message.
 * onP2pReceiveClick starts the download through FileTransportManager, stores an FTInfo record
 * through the file-transport DAO and answers the sender with a receive or stop message. The
 * P2PTransportCallBack from createP2pCallBack then reports progress, success or failure to a
 * JobHandler. Every handler message carries either the message's local key as a Long or a
 * "localKey_state" string, the format JobHandler in this package parses. The state numbers used
 * are 1 for a started download, 2 for a finished one, 3 for a cancel and 5 for a failure.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.ContentValues;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultP2PCallBack;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.base.file.FileTransportP2P.P2PTransportCallBack;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.NetworkUtil;

import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;

public class FTMessageHelper
{

    /**
     * Chooses what to do from the errorCode of p2pReceive. Code 1 means a history file already
     * exists, so the record is saved as state 2 and success is reported at once. Codes 0 and 3
     * save state 1, register the callback wrapper, acknowledge now and post JOB_START. Code 2 does
     * the same but defers the acknowledgement to the wrapper's first-call task. Any other code
     * saves state 5 with zeroed receive ids, sends a stop and reports failure.
     */
    public static void onP2pReceiveClick(Message fileMsg, JobHandler handler, ChatSession chatSession)
    {
        FileTransmissionInviteContent content = (FileTransmissionInviteContent) fileMsg.content;

        // create download path, keeping the suffix of the original file name
        String downloadPath = DirectoryManager.getDownloadDir() + FileNameUtil.generateName();
        String baseFileName = content.fileName;
        if (baseFileName != null)
        {
            // Strips any directory part, whichever separator style the sender used; with no
            // separator the index is -1 and substring(0) keeps the whole name, e.g.
            // "docs\\a/report.pdf" becomes "report.pdf".
            int sepIndex = Math.max(baseFileName.lastIndexOf('/'), baseFileName.lastIndexOf('\\'));
            baseFileName = baseFileName.substring(sepIndex + 1);
        }
        if ((baseFileName != null) && (baseFileName.contains(".")))
        {
            // Only the text from the last dot on is kept, so "backup.tar.gz" appends ".gz" to the
            // generated name and a name ending in "." appends just ".".
            downloadPath += baseFileName.substring(baseFileName.lastIndexOf("."));
        }
        else
        {
            // Without a dot the download path keeps the generated name with no extension.
            LogUtil.warn("FTMessageHelper", "unknown file name suffix: %s", content.fileName);
        }
        // This local key names the download in every handler message and is the key later passed
        // to removeP2pDownloadTask.
        long p2pLocalKey = fileMsg.getMsgKey();
        // The same callback object is passed to p2pReceive and, for codes 0, 2 and 3, is wrapped
        // again in a DefaultP2PCallBack.
        P2PTransportCallBack callBack = createP2pCallBack(chatSession, handler, p2pLocalKey);
        String serverIP = NetworkUtil.getIpAddress();
        String stunUrl = Constants.getRelayUrl(MyApplication.getInstance());
        ReturnMessage p2pReturn = FileTransportManager.instance().p2pReceive(fileMsg.from.userID, content.taskId,
                downloadPath, content.fileMD5, content.fileSize, content.blockSize, content.nZip, serverIP,
                (short) 3001, stunUrl, p2pLocalKey, callBack);

        // The result body must be ContentValues; getAsLong and the other getters return null for a
        // missing key, and rTaskId is unboxed by createFTInfo in cases 0 to 3, so those codes need
        // "task_id" present.
        ContentValues p2pParam = (ContentValues) p2pReturn.body;
        Long rTaskId = p2pParam.getAsLong("task_id");
        Long transPoint = p2pParam.getAsLong("trans_point");
        Short serverPort = p2pParam.getAsShort("server_port");
        Byte transType = p2pParam.getAsByte("transport_type");
        // The receiving user is always the local application user.
        int rUserId = MyApplication.getInstance().getAppUserId();

        LogUtil.info("FTMessageHelper",
                "onP2pReceiveClick->errorCode = %d, rTaskId = %d, transPoint = %d, serverPort = %d, transType = %d",
                p2pReturn.errorCode,
                rTaskId,
                transPoint,
                serverPort,
                transType);

        switch (p2pReturn.errorCode)
        {
            case 1: // already transmited
            {
                // Unlike the other cases, localSavePath is set here from "hist_file", pointing the
                // record at the file already on disk.
                FTInfo ftInfo = createFTInfo(fileMsg, rTaskId, rUserId, 2);
                ftInfo.localSavePath = p2pParam.getAsString("hist_file");
                LogUtil.info("FTMessageHelper", "onP2pReceiveClick->already transmited, path = %s", ftInfo.localSavePath);
                AppFactory.getFileTransportDAO().saveFTInfo(ftInfo);

                MessageSender.sendFileTransmissionReceive(
                        chatSession,
                        new FileTransmissionReceiveContent(content.taskId, rTaskId, serverIP, serverPort, stunUrl,
                                transType, transPoint));

                // The payload joins key and state, e.g. key 12345 gives "12345_2".
                handler.obtainMessage(JobHandler.JOB_SUCCEED,
                        p2pLocalKey + "_" + ftInfo.transState).sendToTarget();
                break;
            }
            case 3:
            case 0:
            {
                FTInfo ftInfo = createFTInfo(fileMsg, rTaskId, rUserId, 1);
                AppFactory.getFileTransportDAO().saveFTInfo(ftInfo);
                P2PTransportCallBack downloadCallback = callBack;
                // The wrapper is registered under the receiver task id rTaskId, not under the
                // local key.
                DefaultP2PCallBack p2pCallBack = new DefaultP2PCallBack(rTaskId, p2pLocalKey, downloadCallback);
                FileTransportManager.instance().put(rTaskId, p2pCallBack);

                MessageSender.sendFileTransmissionReceive(
                        chatSession,
                        new FileTransmissionReceiveContent(content.taskId, rTaskId, serverIP, serverPort, stunUrl,
                                transType, transPoint));
                // Here the payload is the bare Long key, which JobHandler.start casts to Long.
                android.os.Message androidMsg = android.os.Message.obtain(handler, JobHandler.JOB_START, p2pLocalKey);
                androidMsg.sendToTarget();
                break;
            }
            case 2: // break-point transport
            {
                FTInfo ftInfo = createFTInfo(fileMsg, rTaskId, rUserId, 1);
                AppFactory.getFileTransportDAO().saveFTInfo(ftInfo);

                // The receive message is only built here; sending it is left to the first-call
                // task below, so the sender is not acknowledged before the resumed transfer calls
                // back.
                final Message ackMsg = MessageSender.buildFileTransmissionReceiveMessage(
                        chatSession,
                        new FileTransmissionReceiveContent(content.taskId, rTaskId, serverIP, serverPort, stunUrl,
                                transType, transPoint));

                Runnable firstCallTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This is the MessageSender of the mq.builder package, not the one in this
                        // package used elsewhere in this file.
                        com.sellelor.uc.mq.builder.MessageSender.sendChatMessage(ackMsg);
                    }
                };
                P2PTransportCallBack downloadCallback = callBack;
                DefaultP2PCallBack p2pCallBack = new DefaultP2PCallBack(rTaskId, p2pLocalKey, downloadCallback);
                p2pCallBack.setFirstCallTask(firstCallTask);
                FileTransportManager.instance().put(rTaskId, p2pCallBack);
                android.os.Message androidMsg = android.os.Message.obtain(handler, JobHandler.JOB_START, p2pLocalKey);
                androidMsg.sendToTarget();
                break;
            }
            default: // other error cases
            {
                // Receive task id and user are 0, so the stop message below carries 0 as the
                // receiver task id.
                FTInfo ftInfo = createFTInfo(fileMsg, 0, 0, 5);
                AppFactory.getFileTransportDAO().saveFTInfo(ftInfo);
                MessageSender.sendFileTransmissionStop(
                        chatSession,
                        new FileTransmissionStopContent(content.taskId, ftInfo.receiveTaskId, content.fileName,
                                content.fileSize, (byte) 1));
                handler.obtainMessage(JobHandler.JOB_FAILED,
                        p2pLocalKey + "_" + ftInfo.transState).sendToTarget();
                break;
            }
        }
    }

    /**
     * Builds the transport callback for one download. Status 1 with a parameter under 100 is a
     * progress percentage; status 1 with 100 or more is success, reported as state 2. Any other
     * status is failure, reported as state 5, after which the sender is told to stop. A null
     * sendHandler only skips the handler messages; cleanup still runs.
     */
    public static P2PTransportCallBack createP2pCallBack(final ChatSession chatSession,
                                                          final JobHandler sendHandler,
                                                          final long localKey)
    {
        return new P2PTransportCallBack()
        {
            @Override
            public void callBack(long taskid, short status, int parameter, int reserved, String localSavePath)
            {
                LogUtil.info("FTMessageHelper", "p2pCallBack->taskid = %d, status = %d, percent = %d, localSavePath = %s",
                        taskid,
                        status,
                        parameter,
                        localSavePath);
                if (status == 1)
                {
                    if (parameter < 100)
                    { // 更新进度
                        if (sendHandler != null)
                        {
                            int percent = parameter;
                            // For 42 percent the payload is e.g. "12345_42", which
                            // JobHandler.progress splits back into key and percent.
                            sendHandler.obtainMessage(JobHandler.JOB_PROGRESS,
                                    localKey + "_" + percent).sendToTarget();
                        }
                        else
                        {
                            LogUtil.warn("FTMessageHelper", "p2pCallBack->succeed: sendHandler is null");
                        }
                    }
                    else
                    { // 传输成功
                        if (sendHandler != null)
                        {
                            sendHandler.obtainMessage(JobHandler.JOB_SUCCEED,
                                    localKey + "_2")
                                    .sendToTarget();
                        }
                        else
                        {
                            LogUtil.warn("FTMessageHelper", "p2pCallBack->succeed: sendHandler is null");
                        }
                        // The download task is removed by the local key captured at creation, not
                        // by the taskid the transport reports.
                        FileTransportManager.instance().removeP2pDownloadTask(localKey);
                    }
                }
                else
                { // 传输失败
                    LogUtil.warn("FTMessageHelper",
                            "p2pCallBack->failed: taskid = %d, status = %d, p2pLocalKey = %d, localSavePath = %s",
                            taskid,
                            status,
                            localKey,
                            localSavePath);
                    if (sendHandler != null)
                    {
                        sendHandler.obtainMessage(JobHandler.JOB_FAILED,
                                localKey + "_5").sendToTarget();
                    }
                    else
                    {
                        LogUtil.warn("FTMessageHelper", "p2pCallBack->failed: sendHandler is null");
                    }
                    int rUserId = MyApplication.getInstance().getAppUserId();
                    // The task is removed before the DAO lookup, so cleanup happens even when no
                    // record is found.
                    FileTransportManager.instance().removeP2pDownloadTask(localKey);
                    // The taskid reported here is looked up as a receive task id together with the
                    // local user id.
                    ReturnMessage returnMsg = AppFactory.getFileTransportDAO().queryReceiveFTInfo(taskid, rUserId);
                    if (returnMsg.isSuccess())
                    {
                        FTInfo ftInfo = (FTInfo) returnMsg.body;
                        FileTransmissionStopContent stopContent = new FileTransmissionStopContent(ftInfo.sendTaskId,
                                ftInfo.receiveTaskId, ftInfo.fileName, ftInfo.fileSize, (byte) 1);
                        // The stop message is built from the stored record rather than from the
                        // original invite, so it carries both task ids saved when the download
                        // started.
                        MessageSender.sendFileTransmissionStop(chatSession, stopContent);
                    }
                    else
                    {
                        LogUtil.warn("FTMessageHelper",
                                "p2pCallBack->not found ftInfo by rTaskId = %d, rUserId = %d",
                                taskid,
                                rUserId);
                    }
                }
            }
        };
    }

    /**
     * Cancels a local receive and marks the sender-side record, found by sender task id and sender
     * user, as state 3. The stop message and JOB_FAILED with state 3 are sent even when no record
     * is found.
     */
    public static void onP2pCancelClick(Message fileMsg, JobHandler handler, ChatSession chatSession)
    {
        // 1. 停止客户端接收文件操作
        long p2pLocalKey = fileMsg.getMsgKey();
        FileTransportManager.instance().cancelP2PReceive(p2pLocalKey);
        FileTransmissionInviteContent content = (FileTransmissionInviteContent) fileMsg.content;
        // Stays 0 when no record is found, so the stop message then carries 0 as the receiver task
        // id.
        long otherTaskId = 0;
        ReturnMessage returnMsg = AppFactory.getFileTransportDAO().querySendFTInfo(content.taskId, fileMsg.from.userID);
        if (returnMsg.isSuccess())
        {
            FTInfo ftInfo = (FTInfo) returnMsg.body;
            // The state is changed on the loaded object first and then written back by send task
            // id and sender user id.
            ftInfo.transState = 3;
            otherTaskId = ftInfo.receiveTaskId;
            AppFactory.getFileTransportDAO().updateFTState(ftInfo.sendTaskId, ftInfo.sendUserId, ftInfo.transState);
        }
        else
        {
            LogUtil.warn("FTMessageHelper", "onP2PCancelClick->not found ftInfo by sTaskId = %d, sUserId = %d",
                    content.taskId,
                    fileMsg.from.userID);
        }
        // 2. 通知对方停止操作
        MessageSender.sendFileTransmissionStop(
                chatSession,
                new FileTransmissionStopContent(content.taskId, otherTaskId, content.fileName, content.fileSize,
                        (byte) 1));
        // A cancel goes through the failure path, but with state 3 so the view can tell it apart
        // from a failed transfer (state 5).
        handler.obtainMessage(JobHandler.JOB_FAILED,
                fileMsg.getMsgKey() + "_3").sendToTarget();
    }

    /**
     * Returns null for a null message, null content or content that is not an invite; otherwise
     * returns a record with zero receive ids and state 0.
     */
    public static FTInfo getFTInfo(Message fileMsg)
    {
        if ((fileMsg == null) || (fileMsg.content == null) || !(fileMsg.content instanceof FileTransmissionInviteContent))
        {
            LogUtil.warn("FTMessageHelper", "getFTInfo->invalid msg: %s", fileMsg);
            return null;
        }
        return createFTInfo(fileMsg, 0, 0, 0);
    }

    /**
     * Returns null under the same conditions as getFTInfo, and callers in this file use the result
     * without a null check, so fileMsg must hold invite content. The receive ids and state come
     * from the caller; every other field is copied from the invite and the sender.
     */
    public static FTInfo createFTInfo(Message fileMsg, long rTaskId, int rUserId, int transState)
    {
        if ((fileMsg == null) || (fileMsg.content == null) || !(fileMsg.content instanceof FileTransmissionInviteContent))
        {
            LogUtil.warn("FTMessageHelper", "getFTInfo->invalid msg: %s", fileMsg);
            return null;
        }
        FileTransmissionInviteContent invite = (FileTransmissionInviteContent) fileMsg.content;
        FTInfo ftInfo = new FTInfo();
        ftInfo.msgLocalKey = fileMsg.getMsgKey();
        ftInfo.sendTaskId = invite.taskId;
        ftInfo.sendUserId = fileMsg.from.userID;
        ftInfo.receiveUserId = rUserId;
        ftInfo.receiveTaskId = rTaskId;
        ftInfo.fileName = invite.fileName;
        ftInfo.fileMD5 = invite.fileMD5;
        ftInfo.fileSize = invite.fileSize;
        // Only nZip equal to 1 counts as zipped; any other value gives false.
        ftInfo.isZip = invite.nZip == 1;
        ftInfo.transState = transState;
        return ftInfo;
    }

}
