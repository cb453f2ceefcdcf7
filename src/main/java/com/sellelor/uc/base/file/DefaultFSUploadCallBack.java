/*
 * Handles FS upload reports for one chat Message. On a finished upload it points the message
 * content at the uploaded URL, saves and delivers the message, and moves the local file. Every
 * report goes to the chat session's UI handler, with progress throttled. A finished or failed
 * upload ends in removeCallBack, which drops the task from FileTransportManager and clears msg,
 * listener and task. The percent field remembers the last percent sent to the UI and drives the
 * throttle.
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

public class DefaultFSUploadCallBack implements FileTransportFS.FSUploadCallBack {
    private static final String TAG = DefaultFSUploadCallBack.class.getSimpleName();

    private long taskId;
    private transient int percent;
    private long uploadKey;
    private FileTransportFS.FSUploadCallBack listener;
    private Message msg;
    private AsyncTask task;

    /**
     * msg must be non-null here, since its key becomes uploadKey; getLocalKey keeps returning that
     * key after clear.
     */
    public DefaultFSUploadCallBack(Message msg) {
        this.msg = msg;
        this.uploadKey = msg.getMsgKey();
    }

    @Override
    public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra) {
        // Result 0 means the transfer is proceeding. A finished upload with an empty downURL is
        // changed to result 1, so notifyUI reports JOB_FAILED rather than progress 100.
        if (result == 0) {
            if (percent >= 100) {
                LogUtil.info(TAG, "callBack->taskId = %d, result = %d, percent = %d, downURL = %s", taskId, result, percent, downURL);
                if (TextUtils.isEmpty(downURL)) {
                    result = 1;
                } else {
                    handleSucceed(downURL);
                }
                // notifyUI must run before removeCallBack: clear() nulls msg, and notifyUI returns
                // early on a null msg, so the final update would be lost.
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

    /**
     * For MediaContent, pre is the old media_down_url and next is MediaHelper's local path for the
     * new URL. For APIImageContent, the old mediaId becomes both next and pre, mediaId takes the
     * new URL, and detailType is set to the FS type. In both cases the message is stored through
     * the message DAO before it is delivered.
     */
    private void handleSucceed(String downURL) {
        String next = "";
        String pre;
        if (msg.getContent() instanceof MediaContent) {
            MediaContent content = (MediaContent) msg.getContent();
            pre = content.media_down_url;
            content.media_down_url = downURL;
            AppFactory.getMessageDAO().updateMessage(msg);
            if (msg != null && msg.getContent() instanceof MediaContent) {
                LogUtil.info(TAG, "handleSucceed -> content.media_down_url = %s", ((MediaContent) msg.getContent()).getMedia_down_url());
            }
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

        // If a file already exists at next, the file at pre is deleted unless pre is the same path;
        // otherwise pre is moved to next. A failed move is only logged.
        if (FileUtil.exists(next)) {
            if (!next.equals(pre)) {
                FileUtil.deleteFile(pre);
            }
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

        // The handler is looked up by the message's chat session id; when that session has no
        // registered handler, the update is dropped with a warning.
        JobHandler uiHandler = HandlerRegistry.getInstance().getHandler(msg.getChatSessionId());
        if (null == uiHandler) {
            LogUtil.warn(TAG, "notifyUI->not found handler of sessionID = %d", msg.getChatSessionId());
            return;
        }

        LogUtil.debug(TAG, "callBack->result = %d, percent = %d", result, percent);

        if (result == 0) {
            // Example: with 10 last sent, 13 is skipped and 15 is sent and stored, while 100 is
            // always sent. The field starts at 0, so a first report of 3 is skipped.
            if (percent >= 100 || (percent - this.percent >= 5)) {//进度每增加5%才更新一次
                this.percent = percent;
                // The progress payload joins the message key and the percent with an underscore,
                // so key 42 at 15 percent gives "42_15".
                uiHandler.obtainMessage(JobHandler.JOB_PROGRESS, msg.getMsgKey() + "_" + percent).sendToTarget();
            }
        } else {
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

}
