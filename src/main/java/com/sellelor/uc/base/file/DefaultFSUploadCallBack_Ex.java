/*
 * Does the same work as DefaultFSUploadCallBack through the extended FSUploadCallBack_Ex
 * interface. Only the eight-argument callBack acts, and it takes the uploaded location from
 * mediaDownUrl; downURL is only logged. On a finished upload it rewrites the message content,
 * saves and delivers the message, and moves the local file. Every report passes through throttled
 * notifyUI to the session's handler, and a finished or failed upload ends with removeCallBack,
 * which drops the task from FileTransportManager and clears the message.
 */
package com.sellelor.uc.base.file;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.chat.MediaHelper;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.msgmgr.HandlerRegistry;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.MediaContent;

public class DefaultFSUploadCallBack_Ex implements FileTransportFS.FSUploadCallBack_Ex {
    private static final String TAG = DefaultFSUploadCallBack_Ex.class.getSimpleName();

    private long taskId;
    private transient int percent;
    private long uploadKey;
    private FileTransportFS.FSUploadCallBack listener;
    private Message msg;
    private AsyncTask task;

    /**
     * msg must be non-null; its key becomes uploadKey, which getLocalKey still returns after
     * clear.
     */
    public DefaultFSUploadCallBack_Ex(Message msg) {
        this.msg = msg;
        this.uploadKey = msg.getMsgKey();
    }

    /**
     * For MediaContent, pre is the old media_down_url and next is MediaHelper's local path for the
     * new one. For APIImageContent, next is the old mediaId and pre is set equal to it, so that
     * branch always ends in the first case of the step below. Any other content type leaves pre
     * and next as the same empty string, so the message is untouched and the file step only logs.
     */
    private void handleSucceed(String downURL) {
        String next = "";
        String pre;
        if (msg.getContent() instanceof MediaContent) {
            MediaContent content = (MediaContent) msg.getContent();
            pre = content.media_down_url;
            content.media_down_url = downURL;
            AppFactory.getMessageDAO().updateMessage(msg);
            MessageSender.deliverMessage(msg);
            next = MediaHelper.getLocalPath(content.media_type, content.media_down_url);
        } else {
            if (msg.getContent() instanceof APIImageContent) {
                APIImageContent content = (APIImageContent) msg.getContent();
                next = content.mediaId;
                content.mediaId = downURL;
                content.detailType = (byte) APIFileDetailType.FSType.getValue();
                AppFactory.getMessageDAO().updateMessage(msg);
                MessageSender.deliverMessage(msg);
            }
            pre = next;
        }

        // If pre and next are the same path, the file is left in place. If a file already exists
        // at next, pre is deleted; otherwise pre is moved to next, and a failed move is only logged.
        if (TextUtils.equals(pre, next)) {
            LogUtil.debug(TAG, "callBack->local file already at %s", next);
        } else if (FileUtil.exists(next)) {
            FileUtil.deleteFile(pre);
        } else {
            boolean status = FileUtil.moveFile(pre, next);
            if (!status) {
                LogUtil.warn(TAG, "callBack->move file failed:%s to %s", pre, next);
            }
        }
    }

    private void removeCallBack(long taskId) {
        //移除本地任务
        FileTransportManager.instance().removeFsUploadTask(taskId);
        clear();
    }

    private void notifyUI(int result, int percent) {
        if (null == msg) {
            LogUtil.warn(TAG, "notifyUI->invalid state of msg null");
            return;
        }

        // Updates are dropped with a warning when the chat session has no registered handler.
        JobHandler uiHandler = HandlerRegistry.getInstance().getHandler(msg.getChatSessionId());
        if (null == uiHandler) {
            LogUtil.warn(TAG, "notifyUI->not found handler of sessionID = %d", msg.getChatSessionId());
            return;
        }

        LogUtil.debug(TAG, "callBack->result = %d, percent = %d", result, percent);

        if (result == 0) {
            // Example: with 20 last sent, 24 is skipped and 25 is sent and stored. A report at 100
            // or above is sent even when it is less than 5 above the last one.
            if (percent >= 100 || (percent - this.percent >= 5)) {//进度每增加5%才更新一次
                this.percent = percent;
                uiHandler.obtainMessage(JobHandler.JOB_PROGRESS, msg.getMsgKey() + "_" + percent).sendToTarget();
            }
        } else {
            // A failure sends the message key alone, while progress sends the key and the percent
            // joined by an underscore.
            uiHandler.obtainMessage(JobHandler.JOB_FAILED, msg.getMsgKey()).sendToTarget();
        }
    }

    public int getPercent() {
        return percent;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public synchronized void setListener(FileTransportFS.FSUploadCallBack listener) {
        this.listener = listener;
    }

    public long getLocalKey() {
        return uploadKey;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public void setTask(AsyncTask task) {
        this.task = task;
    }

    public AsyncTask getTask() {
        return this.task;
    }

    public void clear() {
        this.listener = null;
        this.msg = null;
        this.task = null;
        LogUtil.debug(TAG, "clear->");
    }


    /**
     * FileTransportFS sends its eight-argument upload dispatch to the overload below for instances
     * of this class; its seven-argument dispatch lands here and has no effect.
     */
    @Override
    public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra) {
        //do nothing
    }

    @Override
    public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra, String mediaDownUrl) {
        LogUtil.debug(TAG, "callBack->taskId = %d, result = %d, percent = %d, downURL = %s", taskId, result, percent, downURL);
        if (result == 0) {
            if (percent >= 100) {
                LogUtil.info(TAG, "callBack->downURL = %s", downURL);
                // A finished upload without mediaDownUrl becomes result 1, so the UI gets
                // JOB_FAILED. With one, handleSucceed updates and delivers the message before the
                // UI is told.
                if (TextUtils.isEmpty(mediaDownUrl)) {
                    result = 1;
                } else {
                    handleSucceed(mediaDownUrl);
                }
                // notifyUI has to come before removeCallBack, because clear() nulls msg and
                // notifyUI would then return without reporting.
                notifyUI(result, percent);
                removeCallBack(taskId);
            } else {
                notifyUI(result, percent);
            }
        } else {
            LogUtil.warn(TAG, "callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d", taskId, downURL, localSavePath, result, percent);
            notifyUI(result, percent);
            removeCallBack(taskId);
        }

    }
}
