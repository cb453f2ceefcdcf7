/*
 * Downloads one file from an FS download URL to a given absolute local path and reports progress
 * to the FileRecv listener. startRecv registers this object as the FS download callback with
 * FileTransportManager and keeps the returned task id. Each callBack is posted to a JobHandler
 * whose overridden hooks turn it into publishProgress(error, percent). stopRecv marks the receive
 * as cancelled, so later progress is dropped, and then cancels the task by that id.
 */
package com.sellelor.uc.base.file;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.StringUtil2;

/**
 * 通过FS组件下载文件
 */
public class FSFileRecv extends FileRecv implements FileTransportFS.FSDownloadCallBack {
    private static final String TAG = "FSFileRecv";
    private String downUrl;//文件下载链接
    private String localSavePath;//接收以后本地保存路径
    private int recvTaskId;//接收Id
    private JobHandler UIHandler;
    
    /**
     * A null URL throws NullPointerException, and a path that FileUtil does not accept as absolute
     * throws IllegalArgumentException.
     */
    public FSFileRecv(String fileDownUrl, String localSavePath) {
        if (null == fileDownUrl) {
            throw new NullPointerException("Invalid param of downUrl null!");
        }

        if (!FileUtil.isAbsolutePath(localSavePath)) {
            throw new IllegalArgumentException("Invalid param of localSavePath not a legal absolute path:" + localSavePath);
        }

        this.downUrl = fileDownUrl;
        this.localSavePath = localSavePath;
        UIHandler = createJobHandler();
    }

    @Override
    public void startRecv() {
        // init clears cancelByUser, so a receive restarted after stopRecv reports progress again.
        // The fourth argument is a random key from 0 to 9999, because the cast to long drops the
        // fraction.
        super.init();
        ReturnMessage ret = FileTransportManager.instance().fsDownload(downUrl,null, localSavePath, (long) (Math.random() * 10000),this);
        if (ret.isSuccess()) {
            // The task id is read back from the returned body as text; both isReceiving and
            // stopRecv rely on it.
            recvTaskId = StringUtil2.parseInt(String.valueOf(ret.body));
            UIHandler.sendEmptyMessage(JobHandler.JOB_START);
            StatReporter.reportEvent(MyApplication.getInstance(), "downloadfile", "success", "true");
        } else {
            UIHandler.sendEmptyMessage(JobHandler.JOB_ERROR);
            StatReporter.reportEvent(MyApplication.getInstance(), "downloadfile", "othererrorreason", "true");
        }
    }

    @Override
    public void stopRecv() {
        super.unInit();
        FileTransportManager.instance().cancelFSDownloadByTaskId(recvTaskId);
        StatReporter.reportEvent(MyApplication.getInstance(), "downloadfile", "canceldownload", "true");
    }

    @Override
    public boolean isAlreadyReceived() {
        return FileUtil.exists(localSavePath);
    }

    @Override
    public boolean isReceiving() {
        return null != FileTransportManager.instance().getFsDownloadTask(recvTaskId);
    }

    @Override
    public String getFileLocalPath() {
        return localSavePath;
    }

    @Override
    public void callBack(long taskId, String downURL, String localSavePath, int result, int percent) {
        LogUtil.debug(TAG, "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, result, percent);
        // Any nonzero result is sent as JOB_FAILED carrying that result, and the failed hook
        // reports it as the error code.
        if (result != 0) {
            UIHandler.obtainMessage(JobHandler.JOB_FAILED, result).sendToTarget();
        } else {
            if (percent >= 100) {
                UIHandler.sendEmptyMessage(JobHandler.JOB_SUCCEED);
            } else {
                UIHandler.obtainMessage(JobHandler.JOB_PROGRESS, percent).sendToTarget();
            }
        }
    }

    private JobHandler createJobHandler() {
        return new JobHandler() {

            @Override
            protected void start(Object obj) {
                publishProgress(0, 0);
                super.start(obj);
            }

            @Override
            protected void succeed(Object obj) {
                publishProgress(0, 100);
                super.succeed(obj);
            }

            @Override
            protected void failed(Object obj) {
                // A payload that is not an Integer is reported as error 1.
                int errorId = 1;
                if (obj instanceof Integer) {
                    errorId = (Integer) obj;
                }
                publishProgress(errorId, 0);
                super.failed(obj);
            }

            @Override
            protected void progress(Object obj) {
                if (obj instanceof Integer) {
                    // Progress always reports error 0. A non-Integer payload is logged and not
                    // published, though the base hook still runs.
                    publishProgress(0, (int) obj);
                } else {
                    LogUtil.warn(TAG, "jobHandler-progress->invalid param object %s", obj);
                }
                super.progress(obj);
            }
        };
    }
}
