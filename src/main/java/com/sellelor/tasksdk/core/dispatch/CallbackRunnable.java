/*
 * Carries an error code and result to a later run, where the final run method hands them to the
 * subclass's deliver.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.tasksdk.common.ReturnData;

/**
 * 携带错误码和操作结果的回调分发任务。
 */

public abstract class CallbackRunnable<T> implements Runnable {
    private int code;
    private ReturnData<T> result;

    public CallbackRunnable(int code, ReturnData<T> result) {
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        deliver(code, result);
        // Drops the payload reference after delivery, so a second run would deliver null.
        result = null;
    }

    /**
     * 回调函数。
     * @param errcode
     * @param returnData
     */
    public abstract void deliver(int errcode, ReturnData<T> returnData);
}
