package com.sellelor.uc.base.file;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.msgmgr.FTMessageHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;

/**
 * 通过P2P接收文件(文件传输邀请消息): 接收、取消与状态由FTMessageHelper和file_transport表完成,
 * 进度报告给监听者(error, percent)
 */
public class P2PFileRecv extends FileRecv {
    private static final String TAG = "P2PFileRecv";

    /** file_transport.transport_state: 1 receiving, 2 received */
    private static final int STATE_RECEIVING = 1;
    private static final int STATE_RECEIVED = 2;
    /** error reported when the transfer failed */
    private static final int ERROR_FAILED = 5;

    private final Message message;
    private final ChatSession chatSession;
    private final JobHandler handler;

    public P2PFileRecv(Message message) {
        if (message == null || !(message.content instanceof FileTransmissionInviteContent)) {
            throw new IllegalArgumentException("Invalid param of message: not a file invitation");
        }
        this.message = message;
        this.chatSession = new ChatSession(message);
        this.handler = createJobHandler();
    }

    @Override
    public void startRecv() {
        super.init();
        FTMessageHelper.onP2pReceiveClick(message, handler, chatSession);
    }

    @Override
    public void stopRecv() {
        super.unInit();
        FTMessageHelper.onP2pCancelClick(message, handler, chatSession);
    }

    @Override
    public boolean isAlreadyReceived() {
        FTInfo info = queryInfo();
        return info != null && info.transState == STATE_RECEIVED && FileUtil.exists(info.localSavePath);
    }

    @Override
    public boolean isReceiving() {
        FTInfo info = queryInfo();
        return info != null && info.transState == STATE_RECEIVING;
    }

    @Override
    public String getFileLocalPath() {
        FTInfo info = queryInfo();
        return info == null ? null : info.localSavePath;
    }

    /** the transfer's row, keyed by the sender's task and user */
    private FTInfo queryInfo() {
        FileTransmissionInviteContent content = (FileTransmissionInviteContent) message.content;
        ReturnMessage rm = AppFactory.getFileTransportDAO().querySendFTInfo(content.taskId, message.from.userID);
        return rm.isSuccess() ? (FTInfo) rm.body : null;
    }

    /**
     * FTMessageHelper posts the message key (start), "key_2" (received), "key_percent" (progress) and
     * "key_5" (failed); each becomes a (error, percent) report.
     */
    private JobHandler createJobHandler() {
        return new JobHandler() {
            @Override
            protected void start(Object obj) {
                publishProgress(0, 0);
            }

            @Override
            protected void succeed(Object obj) {
                publishProgress(0, 100);
            }

            @Override
            protected void progress(Object obj) {
                String text = String.valueOf(obj);
                int sep = text.lastIndexOf('_');
                try {
                    publishProgress(0, Integer.parseInt(text.substring(sep + 1)));
                } catch (NumberFormatException e) {
                    LogUtil.warn(TAG, "progress->invalid report %s", text);
                }
            }

            @Override
            protected void failed(Object obj) {
                publishProgress(ERROR_FAILED, 0);
            }
        };
    }
}
