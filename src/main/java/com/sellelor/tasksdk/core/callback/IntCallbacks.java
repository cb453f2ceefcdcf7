/*
 * Declares integer-related listeners: two raw ReturnData callbacks, one for results and one for
 * errors, a boolean flag callback and a typed Integer count callback. IntAllCallbacks combines all
 * four.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;

/**
 * Description : 整型值回调
 */

public class IntCallbacks {
    /**
     * 普通 int值 回调
     */
    public interface IntRawCallback {

        void onIntRawResult(int code, ReturnData retData);
    }

    /**
     * 普通 int值 加载回调
     */
    public interface IntRawErrorCallback {
        void onIntRawError(int code, ReturnData retData);
    }

    /**
     * 布尔型回调
     */
    public interface IntFlagCallback {
        /**
         * Unlike every other callback in this group, this one passes a plain boolean instead of a
         * ReturnData.
         */
        void onIntFlagResult(int code, boolean isSuccess);
    }

    /**
     * 整型回调
     */
    public interface IntCountCallback {
        void onIntCountResult(int code, ReturnData<Integer> retData);
    }

    /**
     * 回调合并接口
     */
    public interface IntAllCallbacks extends IntCountCallback, IntRawCallback, IntFlagCallback, IntRawErrorCallback {
    }
}
