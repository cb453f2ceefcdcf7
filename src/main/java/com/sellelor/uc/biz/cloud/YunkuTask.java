/*
 * Wraps one parsed notification and its processor as a Runnable for the app's common thread pool.
 * The constructor rejects null arguments, execute queues the task, and run calls the processor and
 * then clears both references, so an instance is meant for a single run.
 */
package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;

import org.json.JSONObject;

/**
 * 云端消息处理任务
 */
public class YunkuTask implements Runnable {
    private static final String TAG = "YunkuTask";

    /** 处理器 */
    private NotifyProcessor processor;
    /** 消息体 */
    private JSONObject msg;

    public YunkuTask(NotifyProcessor processor, JSONObject msg) {
        // Failing here, in the constructor, keeps a null processor or message from reaching the
        // pool thread.
        if (processor == null) {
            throw new NullPointerException("param of processor is null");
        }
        if (msg == null) {
            throw new NullPointerException("param of msg is null");
        }
        this.processor = processor;
        this.msg = msg;
    }

    @Override
    public void run() {
        LogUtil.v(TAG, "run");
        processor.process(msg);
        // Runs only if process returns normally; an exception from the processor leaves the
        // references set.
        recycle();
    }

    /** 执行任务 */
    public void execute() {
        LogUtil.v(TAG, "execute->");
        ThreadPools.executeAsyncTask(this, ThreadPools.COMMON_THREAD_POOL);
    }

    /** 回收对象 */
    private void recycle() {
        LogUtil.i(TAG, "recycle");
        processor = null;
        msg = null;
    }

}
