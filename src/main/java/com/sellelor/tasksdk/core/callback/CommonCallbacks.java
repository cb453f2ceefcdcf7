/*
 * Declares one generic result listener, taking an int code and an untyped ReturnData, and an empty
 * interface that only extends it.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;

/**
 * Description : 通用操作回调接口
 */

public class CommonCallbacks {
    /**
     * 普通回调
     */
    public interface CommonCallback {
        void onCommonResult(int code, ReturnData retData);
    }

    /**
     * 回调合并类
     */
    public interface CommonAllCallbacks extends CommonCallback {

    }
}
