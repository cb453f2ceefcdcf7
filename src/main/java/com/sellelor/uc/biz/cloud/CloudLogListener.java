/*
 * Forwards each SDK log callback to LogUtil at info level, keeping the SDK's own tag.
 */
package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.base.log.LogUtil;
import com.velvovik.library.KeyValueCallback;

/**
 * 云库 SDK 日志监听器，日志转发到 LogUtil
 */
public class CloudLogListener implements KeyValueCallback {
    @Override
    public void onLog(String tag, String message) {
        LogUtil.i(tag, message);
    }
}
