/*
 * Receives event callbacks from the SDK and routes them by type. File events go to the
 * FileNotifyProcessor singleton, while mount and member events and unknown types go nowhere, with
 * only a log line. A matched event's JSON string is parsed and wrapped in a YunkuTask that runs
 * the processor on the common thread pool, so the callback returns before processing finishes.
 */
package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.base.log.LogUtil;
import com.velvovik.library.KeyValueStore;

import org.json.JSONObject;

/**
 * 消息通知监听器
 */
public class CloudNotifyListener implements KeyValueStore {
    private static final String TAG = "CloudNotifyListener";

    @Override
    public void onEvent(String type, String jsonString) {
        LogUtil.i(TAG, "notify-> type = %s, jsonString = %s", type, jsonString);
        NotifyProcessor processor = findProcessor(type);
        if (processor != null) {
            dispatch(processor, jsonString);
        } else {
            LogUtil.w(TAG, "notify->execute failure, unknown notify type: %s", type);
        }
    }

    /**
     * Dispatches exactly like onEvent and returns null to the SDK; the work is queued, not
     * awaited.
     */
    @Override
    public String onRequest(String type, String jsonString) {
        LogUtil.i(TAG, "notifyWithResponse-> type = %s, jsonString = %s", type, jsonString);
        NotifyProcessor processor = findProcessor(type);
        if (processor != null) {
            dispatch(processor, jsonString);
        } else {
            LogUtil.w(TAG, "notifyWithResponse->execute failure, unknown notify type: %s", type);
        }
        return null;
    }

    /**
     * Type matching ignores case; mount and member return null with an info log, so only file
     * yields a processor.
     */
    private NotifyProcessor findProcessor(String type) {
        NotifyProcessor processor = null;
        if ("mount".equalsIgnoreCase(type)) {
            LogUtil.i(TAG, "notify->not need to process mount or member msg");
            return null;
        } else if ("member".equalsIgnoreCase(type)) {
            LogUtil.i(TAG, "notify->not need to process mount or member msg");
            return null;
        } else if ("file".equalsIgnoreCase(type)) {
            processor = FileNotifyProcessor.getInstance();
        }
        return processor;
    }

    private void dispatch(NotifyProcessor processor, String jsonString) {
        try {
            // Malformed JSON is caught and logged as a warning, so a bad event never reaches the
            // processor.
            JSONObject json = new JSONObject(jsonString);
            YunkuTask yunkuTask = new YunkuTask(processor, json);
            yunkuTask.execute();
            LogUtil.i(TAG, "notify-> put execute task in the queue");
        } catch (Exception e) {
            LogUtil.w(TAG, "notify->exception", e);
        }
    }
}
