/*
 * Receives FS upload callbacks and forwards them. Progress percentages go to
 * sendHandler.sendProgressMsg. Result code 0 takes the success path, which stores the download url
 * in the task content DAO and on the matching cached BaseData. Any other code marks the message as
 * failed through sendHandler.sendFailedMsg. sendHandler may be null; each path then logs and
 * stops. The success path writes the DAO before its null checks, so the url is stored even when
 * the handler, cache or item is missing.
 */
package com.sellelor.tasksdk.ui.chat;

import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.ui.ChatSendHandler;
import com.sellelor.library.im.ui.IChatDataCache;
import com.sellelor.tasksdk.core.TaskSdkManager;

/**
 * 聊天消息的上传结果处理类
 */
public class UploadResultHandler implements UploadCallBack {
    private static final String TAG = "UploadResultHandler";
    private ChatSendHandler sendHandler;


    public UploadResultHandler(ChatSendHandler sendHandler) {
        this.sendHandler = sendHandler;
    }

    @Override
    public void onResultCallBack(Object localKey, String localFileName, int resultCode,
                                 String filedUrl, String msgId, String msgToken) {
        AppLog.debug(TAG, "localKey: %s, downUrl: %s, result: %d, fid: %s", localKey, filedUrl, resultCode, msgToken);

        // Only code 0 counts as success; any other value, such as 5 or -1, goes to the failure
        // path.
        if (resultCode == 0) {
            onUploadSuccess(localKey, filedUrl);
        } else {
            onUploadFailed(localKey);
        }
    }

    @Override
    public void onPercentCallBack(Object localKey, int percent) {
        AppLog.debug(TAG, "localKey: %s, percent = %d", localKey, percent);
        if (sendHandler == null) {
            AppLog.warn(TAG, "invalid variable of sendHandler is null");
            return;
        }

        sendHandler.sendProgressMsg(localKey, percent);
    }

    private void onUploadSuccess(Object localKey, String filedUrl) {
        // 更新下载url
        TaskSdkManager.getInstance().getTaskContentDao().updateContentArgs((String) localKey, filedUrl);

        if (sendHandler == null) {
            AppLog.warn(TAG, "invalid variable of sendHandler is null, localKey = %s", localKey);
            return;
        }
        IChatDataCache dataCache = sendHandler.getCache();
        if (dataCache == null) {
            AppLog.warn(TAG, "Invalid variable of dataCache is null, localKey = %s", localKey);
            return;
        }

        // When the message is no longer in the cache, only the DAO copy gets the url.
        BaseData baseData = dataCache.getItemByLocalId(localKey);
        if (baseData == null) {
            AppLog.warn(TAG, "not found item by localId: %s", localKey);
            return;
        }

        // 上传成功, 保存下载url
        baseData.setDataContentUrl(filedUrl);
    }

    private void onUploadFailed(Object localKey) {
        if (sendHandler == null) {
            AppLog.warn(TAG, "invalid variable of sendHandler is null");
            return;
        }

        // Failure only notifies the send handler; nothing is written to the DAO.
        sendHandler.sendFailedMsg(localKey);
    }
}
