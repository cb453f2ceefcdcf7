/*
 * Dispatches job lifecycle messages on the handler's thread to hooks that subclasses override:
 * start, progress, succeed and failed. The send methods put an object, and for progress an int in
 * arg1, into a message with the matching code and post it, so a worker thread can report back to
 * the thread that owns the handler. JOB_ERROR becomes a failed call that carries the error's
 * message string, and otherHandleMessage runs after every message, including unknown codes.
 */
package com.sellelor.base.local;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 作业消息处理
 *
 */

public class JobHandler extends Handler {
    private static final String TAG = "JobHandler";

    /** 开始 */
    public static final int JOB_START = 0;
    /** 作业错误 */
    public static final int JOB_ERROR = 1;
    /** 成功 */
    public static final int JOB_SUCCEED = 2;
    /** 进度 */
    public static final int JOB_PROGRESS = 3;
    /** 失败 */
    public static final int JOB_FAILED = 4;

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case JOB_START:
                start(msg.obj);
                break;
            case JOB_SUCCEED:
                succeed(msg.obj);
                break;
            case JOB_FAILED:
                failed(msg.obj);
                break;
            case JOB_ERROR:
                Exception error;
                // A payload that is missing or not an Exception is replaced by a generic
                // exception, so failed always gets a message; in this case failed receives a
                // String, not the original object.
                if (msg.obj != null && msg.obj instanceof Exception) {
                    error = (Exception) msg.obj;
                } else {
                    error = new Exception("JOB_ERROR");
                }
                failed(error.getMessage());
                Log.d(TAG, "JOB_ERROR error=" + error.getMessage());
                break;
            case JOB_PROGRESS:
                progress(msg.obj, msg.arg1);
                break;
            default:
                break;
        }
        // Runs after the switch for every code, so subclasses can handle extra codes or add to the
        // standard handling.
        otherHandleMessage(msg);
    }

    protected void otherHandleMessage(Message msg){

    }

    /**
     * 开始.
     *
     * @param obj 参数
     */
    protected void start(Object obj) {
    }

    /**
     * 进度
     *
     * @param obj 参数
     * @param progress 进度
     */
    protected void progress(Object obj, int progress) {
    }

    /**
     * 失败
     *
     * @param obj 参数
     */
    protected void failed(Object obj) {
    }

    /**
     * 成功
     *
     * @param obj 参数
     */
    protected void succeed(Object obj) {
    }

    public void sendProgressMsg(Object obj,int progress){
        Message message = obtainMessage(JOB_PROGRESS);
        message.obj = obj;
        // Progress travels in arg1, e.g. sendProgressMsg(task, 50) leads to progress(task, 50).
        message.arg1 = progress;
        sendMessage(message);
    }

    public void sendStartMsg(Object obj){
        Message message = obtainMessage(JOB_START);
        message.obj = obj;
        sendMessage(message);
    }

    public void sendSuccessMsg(Object obj){
        Message message = obtainMessage(JOB_SUCCEED);
        message.obj = obj;
        sendMessage(message);
    }

    public void sendFailedMsg(Object obj){
        Message message = obtainMessage(JOB_FAILED);
        message.obj = obj;
        sendMessage(message);
    }

    public void sendErrorMsg(Object obj){
        Message message = obtainMessage(JOB_ERROR);
        message.obj = obj;
        sendMessage(message);
    }
}
