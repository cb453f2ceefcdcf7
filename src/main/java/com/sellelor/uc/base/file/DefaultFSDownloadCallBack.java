/*
 * Wraps a caller's FSDownloadCallBack so that, once a download ends, it is removed from
 * FileTransportManager's FS download tasks under localKey, and every progress report is then
 * passed unchanged to the wrapped listener. A download ends on result 0 with percent 100 or more,
 * or on any nonzero result. Reports with result 0 below 100 only pass through. The AsyncTask slot
 * is held for callers, and callBack itself does not use it.
 */
package com.sellelor.uc.base.file;

import android.os.AsyncTask;

import com.sellelor.uc.base.log.LogUtil;

public class DefaultFSDownloadCallBack implements FileTransportFS.FSDownloadCallBack {
    private static final String TAG = "DefaultFSDownloadCallBack";

    private long taskId;
    private transient int percent;
    private long localKey;
    private FileTransportFS.FSDownloadCallBack listener;
    private AsyncTask task;

    public DefaultFSDownloadCallBack(long taskId, long localKey, FileTransportFS.FSDownloadCallBack listener) {
        this.taskId = taskId;
        this.localKey = localKey;
        this.listener = listener;
    }

    @Override
    public void callBack(long taskId, String downUrl, String localSavePath, int result, int precent) {
        // Removal happens before the listener is called, so the listener always finds the task
        // already gone from the manager.
        if (result == 0) {
            if(precent >= 100){
                FileTransportManager.instance().removeFsDownloadTask(localKey);
            }
        } else {
            LogUtil.warn(TAG, "callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d", taskId, downUrl, localSavePath, result, precent);
            FileTransportManager.instance().removeFsDownloadTask(localKey);
        }
        if (null != listener) {
            listener.callBack(taskId, downUrl, localSavePath, result, precent);
        }
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getLocalKey() {
        return localKey;
    }

    public int getPercent() {
        return percent;
    }

    public FileTransportFS.FSDownloadCallBack getListener() {
        return listener;
    }

    public void setListener(FileTransportFS.FSDownloadCallBack listener) {
        this.listener = listener;
    }

    public void setTask(AsyncTask task){
        this.task = task;
    }
    public AsyncTask getTask(){
        return this.task;
    }
}
