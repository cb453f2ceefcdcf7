/*
 * Wraps a P2PTransportCallBack so that each P2P transfer report first updates the file transport
 * record for its task id and the current app user, then reaches the wrapped listener. An optional
 * Runnable set through setFirstCallTask runs on a ThreadUtil worker at the first report that finds
 * it set.
 */
package com.sellelor.uc.base.file;

import com.sellelor.base.file.FileTransportP2P;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.util.ThreadUtil;

public class DefaultP2PCallBack implements FileTransportP2P.P2PTransportCallBack {
    private long taskId;
    private transient int percent;
    private long localKey;

    private boolean firstCallBack = true;
    private Runnable firstCallTask;
    private FileTransportP2P.P2PTransportCallBack listener;

    public DefaultP2PCallBack(long taskId, long localKey, FileTransportP2P.P2PTransportCallBack listener) {
        this.taskId = taskId;
        this.localKey = localKey;
        this.listener = listener;
    }

    @Override
    public void callBack(long taskId, short result, int percent, int sent, String fullPath) {
        // If firstCallTask is still null at the first report, the flag stays true, and the task
        // runs at the first later report after it is set; it runs at most once.
        if (firstCallBack && null != firstCallTask) {
            ThreadUtil.execute(firstCallTask);
            firstCallBack = false;
        }

        // Result 1 with percent at 100 or more writes state 2. Any other result writes state 5.
        // Result 1 below 100 writes nothing.
        if (result == 1) {
            if (percent >= 100) {
                AppFactory.getFileTransportDAO().updateFTStateByReceiveTaskId(taskId, MyApplication.getInstance().getAppUserId(), 2, fullPath);
            }
        } else {
            AppFactory.getFileTransportDAO().updateFTStateByReceiveTaskId(taskId, MyApplication.getInstance().getAppUserId(), 5, fullPath);
        }

        if (null != listener) {
            listener.callBack(taskId, result, percent, sent, fullPath);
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

    public void setFirstCallTask(Runnable firstCallTask) {
        this.firstCallTask = firstCallTask;
    }

    public FileTransportP2P.P2PTransportCallBack getListener() {
        return listener;
    }

    public void setListener(FileTransportP2P.P2PTransportCallBack listener) {
        this.listener = listener;
    }
}
