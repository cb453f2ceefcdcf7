/*
 * Handler contract for parsed cloud notifications, run on the pool thread by YunkuTask.
 */
package com.sellelor.uc.biz.cloud;

import org.json.JSONObject;

/**
 * 消息通知处理器，目前只处理文件相关的通知
 */
public interface NotifyProcessor {

    void process(JSONObject msg);
}
