/*
 * Relays the single common result event to registered listeners on the main thread, calling full
 * CommonAllCallbacks listeners before single CommonCallback ones. Both lists are copy-on-write, so
 * a delivery iterates a snapshot while listeners register from other threads.
 */
package com.sellelor.tasksdk.core.dispatch;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.callback.CommonCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务关联的回调管理类。
 */

public class TaskRelevanceDispatcher implements CommonCallbacks.CommonAllCallbacks {
    private CopyOnWriteArrayList<CommonCallbacks.CommonCallback> commonListeners = new CopyOnWriteArrayList<>();
    /**
     * Full listeners are stored only here and are not deduplicated, so adding one twice means two
     * calls per result.
     */
    private CopyOnWriteArrayList<CommonCallbacks.CommonAllCallbacks> allListeners = new CopyOnWriteArrayList<>();

    public void addListener(Object callbackListener) {
        if (callbackListener instanceof CommonCallbacks.CommonAllCallbacks) {
            allListeners.add((CommonCallbacks.CommonAllCallbacks) callbackListener);
        } else {
            if (callbackListener instanceof CommonCallbacks.CommonCallback) {
                // The duplicate check keeps a CommonCallback that is added again from receiving
                // each result twice.
                if (!commonListeners.contains(callbackListener)) {
                    commonListeners.add((CommonCallbacks.CommonCallback) callbackListener);
                }
            }
        }
    }

    /**
     * Removal follows the same routing, matching by equals within the one list the object was
     * placed in.
     */
    public void removeListener(Object callbackListener) {
        if (callbackListener instanceof CommonCallbacks.CommonAllCallbacks) {
            allListeners.remove(callbackListener);
        } else {
            if (callbackListener instanceof CommonCallbacks.CommonCallback) {
                commonListeners.remove(callbackListener);
            }
        }
    }

    /**
     * Takes a raw ReturnData, so listeners receive the payload without a declared type.
     */
    @Override
    public void onCommonResult(final int errcode, final ReturnData returnData) {
        // 消息转到主线程执行
        MainThreadRunner.runOnMainThread(new CallbackRunnable(errcode, returnData) {
            @Override
            public void deliver(int errcode, ReturnData returnData) {
                for (CommonCallbacks.CommonAllCallbacks callback : allListeners) {
                    callback.onCommonResult(errcode, returnData);
                }

                for (CommonCallbacks.CommonCallback callback : commonListeners) {
                    callback.onCommonResult(errcode, returnData);
                }
            }
        });
    }
}
