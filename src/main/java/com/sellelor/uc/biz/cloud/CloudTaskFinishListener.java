/*
 * Base callback for PermissionCheckTask results. It stores arbitrary arguments at construction
 * and, when the check succeeds with a String body, calls execute with that string and those
 * arguments. Failures and non-string bodies are only logged. The arguments are released after the
 * first onFinish, so any later call would pass null.
 */
package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 文件助手 SDK 异步操作完成回调
 */
public abstract class CloudTaskFinishListener implements FinishCallback<ReturnMessage> {
    private Object[] args;

    public CloudTaskFinishListener(Object... args) {
        this.args = args;
    }

    @Override
    public void onFinish(ReturnMessage rm) {
        if (rm.isSuccess()) {
            if (rm.body instanceof String) {
                execute((String) rm.body, args);
            } else {
                LogUtil.e("CloudTaskFinishListener", "onFinish->invalid rm.body: %s", rm.body);
            }
        } else {
            LogUtil.i("CloudTaskFinishListener", "onFinish->permission check failure ,result : %s", rm);
        }
        args = null;
    }

    /**
     * 处理 rm.body 为String的情况
     * @param result
     * @param args
     */
    protected abstract void execute(String result, Object... args);
}
