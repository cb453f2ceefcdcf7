package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.base.log.LogUtil;
import com.velvovik.library.c_2;

/**
 * 云库 SDK 日志监听器，日志转发到 LogUtil
 */
public class CloudLogListener implements c_2 {
    @Override
    public void a(String tag, String message) {
        LogUtil.i(tag, message);
    }
}
