/*
 * Pushes locally stored notify records to the server in batches of at most SYNC_LIST_SIZE and
 * applies the server's answer for each record. A batch comes from the keys in the in-memory notify
 * cache when that gives any rows; otherwise it comes from the notify table, paged forward by
 * update time. While a batch is being posted, its records sit in the notify cache so that
 * findMessage can match responses to them by id; the cache is cleared when the batch ends. On
 * success a record gets the server id and new states in the table, and every outcome is reported
 * to the listener dispatcher.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao.NotifyDao;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SyncMsgResponse;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据推送到服务器
 */
public class PushSyncManager {
    private static final String TAG = "PushSyncManager";
    // 每批同步的消息条数
    private static final int SYNC_LIST_SIZE = 10;

    private static class InstanceHolder {
        private static PushSyncManager INSTANCE = new PushSyncManager();
    }

    private PushSyncManager() {
    }

    protected static PushSyncManager getInstance() {
        return PushSyncManager.InstanceHolder.INSTANCE;
    }

    // 将本地待同步的消息分批推送到服务器，每批最多SYNC_LIST_SIZE条
    protected ReturnData syncAllToServer() {
        AppLog.info(TAG, "start sync data to server");

        ReturnData loadMessageResult;
        long fromId = 0L; // 下一批查询的起始时间，分页上传
        // The loop ends only by a return: a load error, a failed batch, or an empty table page,
        // which is the single way to finish with code 0.
        while (true) {
            // Messages held in the notify cache are tried first. Code 604, an empty key list or an
            // empty result all fall through to the table query.
            loadMessageResult = loadPendingMessages();
            if (!loadMessageResult.isOk() || ((List)loadMessageResult.getFirstData()).isEmpty()) {
                // Only this branch moves fromId forward; a batch taken from the cache leaves it
                // unchanged.
                loadMessageResult = queryNotifies(fromId, SYNC_LIST_SIZE);
                if (!loadMessageResult.isOk()) {
                    return loadMessageResult;
                }
                if (((List<NotifyInternal>) loadMessageResult.getFirstData()).size() > 0) {
                    // E.g. if the last row of a page has updateTime 1500, the next table query
                    // starts from 1500.
                    fromId = loadMessageResult.getTimestamp();//此值每次都会是当前同步的notify表中最后一条的updateTime
                } else {
                    return new ReturnData(0).setMessage("no data need to sync");
                }
            }
            ReturnData<Integer> sendResult = sendBatch((List<NotifyInternal>)loadMessageResult.getFirstData());
            if (!sendResult.isOk()) {
                // One failed batch stops the whole push, and later rows wait for the next call.
                return sendResult;
            }
        }
    }

    // 处理待同步的通知
    private ReturnData<Integer> sendBatch(List<NotifyInternal> msgList) {
        ReturnData<Integer> rd = new ReturnData<>();
        // 正在发送的消息
        TaskSdkManager.getInstance().getNotifyCache().saveNotifies(msgList);

        // 向服务器发送同步数据
        ReturnData<List<SyncMsgResponse>> result = postToServer(SyncScheduler.toNotifyJobList(msgList));
        if (!result.isOk()) {
            // A request-level failure reports every message in the batch with listener code -1 and
            // the server error code; the table rows are not changed.
            notifyRefresh(result.getCode(), msgList);
            rd.setCode(result.getCode());
        } else {
            // On success the result holds {successCount, errorCount}.
            rd = handleResponses(result.getFirstData());
        }

        // 发送结束
        TaskSdkManager.getInstance().getNotifyCache().clearNotifies();
        return rd;
    }

    // 查询待同步的消息
    private ReturnData<List<NotifyInternal>> queryNotifies(long fromId, int limit) {
        ReturnData<List<NotifyInternal>> rd = DatabaseHelper.getInstance().getNotifyDao().queryList(fromId, limit);
        if (!rd.isOk()) {
            return rd;
        }
        List<NotifyInternal> msgList = rd.getFirstData();
        // For an empty list this is 0, but the caller reads it only when the list is not empty.
        rd.setTimestamp(!msgList.isEmpty() ? msgList.get(msgList.size() - 1).getUpdateTime() : 0);//表示查询的notify表的最后一条的updateTime
        return rd;
    }

    // 加载待发送消息
    private ReturnData<List<NotifyInternal>> loadPendingMessages() {
        List<String> msgIds = TaskSdkManager.getInstance().getNotifyCache().listNotifyKeys(SYNC_LIST_SIZE);
        if (CollectionUtils.isEmpty(msgIds)) {
            return new ReturnData(604);
        }
        return DatabaseHelper.getInstance().getNotifyDao().getUnsyncedByUids(msgIds);
    }

    // 向服务器发送
    private ReturnData<List<SyncMsgResponse>> postToServer(JSONArray msgJsonList) {
        JSONObject params;
        try {
            // 构造请求参数
            params = new JSONObject();
            params.put("data_list", msgJsonList);
        } catch (JSONException e) {
            AppLog.errorThrowable(TAG, "sync request json exception: ", e);
            return new ReturnData(11);
        }

        // 构造请求
        String url = ServerConfig.getUrl("/msg/send");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest req = new JsonRequest(url, params, headers);

        // 发送请求并获取结果
        JSONObject resultObj = ReloginRequestSender.getInstance().send(req);
        ReturnData returnData = new ReturnData();
        try {
            int resultCode = resultObj.getInt("code");
            returnData.setCode(resultCode);
            // msg, request_id and timestamp are copied only when the code means success, unlike
            // the pull side, which copies them always.
            if (returnData.isOk()) {// 解析服务器返回的数据
                returnData.setMessage(resultObj.optString("msg"));
                returnData.setInfo(resultObj.optString("request_id"));
                returnData.setTimestamp(resultObj.optLong("timestamp"));
                // 解析服务器返回的data
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, SyncMsgResponse.class);
                // A missing "data" field makes optString return an empty string, which Jackson
                // cannot map; that error and any other parse error go to the catch and give code
                // 174.
                List<SyncMsgResponse> syncMsgResponses = mapper.readValue(resultObj.optString("data"), javaType);
                returnData.setData(syncMsgResponses);
                AppLog.info(TAG, "sync to server result, response size:%d", syncMsgResponses.size());
            } else {
                AppLog.warn(TAG, "sync to server failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    // 处理返回的响应
    private ReturnData<Integer> handleResponses(List<SyncMsgResponse> syncMsgResponses) {
        ReturnData rd = new ReturnData();
        if (syncMsgResponses == null) {
            // A null list returns code 11, and no per-message handling takes place.
            return rd.setCode(11);
        } else {
            int successCount = 0;
            int errorCount = 0;
            Iterator iterator = syncMsgResponses.iterator();

            while (iterator.hasNext()) {
                SyncMsgResponse resp = (SyncMsgResponse) iterator.next();
                // Each response is handled on its own, so one batch can hold both successes and
                // failures.
                if (resp.isSuccess()) {
                    handleSuccess(resp);
                    successCount++;
                } else {
                    handleFailure(resp);
                    errorCount++;
                }
            }
            return rd.setCode(0).setDataArray(new Integer[]{successCount, errorCount});
        }
    }

    private void handleSuccess(SyncMsgResponse resp) {
        NotifyDao notifyDao = DatabaseHelper.getInstance().getNotifyDao();
        // 根据oldDataId获取消息对象
        NotifyInternal msg = findMessage(resp.oldDataId);
        // If the record cannot be found, no table update and no listener call take place for this
        // response.
        if (msg == null) {
            AppLog.warn(TAG, "not found msg by oldDataId = %s", resp);
            return;
        }

        // 文件消息：用服务器返回的contentId更新文件内容
        if (resp.msgType == 5) {
            FileContent content = (FileContent) msg.getContent();
            content.fileId = resp.contentId;
            msg.dataContent = content.toJson();
            ContentValues cv = new ContentValues();
            cv.put("data_content", msg.dataContent);
            if (!notifyDao.updateByUid(msg.uid, cv).isOk()) {
                AppLog.error(TAG, "update fileMsg.dataContent failed, uid: %s, fileId: %d", msg.uid, resp.contentId);
            }
        }
        // The id and the three state columns are written in one update keyed by the local uid.
        msg.internalId = resp.dataId;//用接口返回的internalId更新本地消息
        msg.msgState = 2;
        ContentValues cv = new ContentValues();
        cv.put("msg_state", msg.msgState);
        cv.put("internal_id", msg.internalId);
        cv.put("sync_state", (byte)0);
        cv.put("action_type", 0);
        ReturnData returnData = notifyDao.updateByUid(msg.uid, cv, false);// 更新消息的状态及同步状态
        if (!returnData.isOk()) {
            AppLog.error(TAG, "update msg.id/sync_state/state failed, uid: %s, resp: %s", msg.uid, resp);
        }
        // 回调通知消息发送结果
        TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyUpdate(0, new ReturnData(returnData.getCode(), msg));
    }

    private void handleFailure(SyncMsgResponse syncMsgResponse) {
        int errCode = syncMsgResponse.code;
        AppLog.warn(TAG, "failed msg send response: %s", syncMsgResponse);
        NotifyInternal msg = findMessage(syncMsgResponse.oldDataId);
        // Only the listener is told, with the server's per-message code; the message's state and
        // sync columns stay as they were.
        if (msg != null) {
            // 回调发送消息失败，不修改消息及同步的状态
            TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyUpdate(0, new ReturnData(syncMsgResponse.code, msg));
        } else {
            AppLog.warn(TAG, "not found msg in sendingQueue for resp: %s", syncMsgResponse);
        }
    }

    // 发送失败处理
    private void notifyRefresh(int errCode, List<NotifyInternal> msgList) {
        if (CollectionUtils.isEmpty(msgList)) {
            return;
        }
        for (NotifyInternal msg : msgList) {
            // taskUid is filled in before each callback; if the task lookup fails, the message
            // keeps its current taskUid.
            ReturnData<String> taskDataRt = DatabaseHelper.getInstance().getTaskDao().queryUid(msg.internalTaskId);//查询客户端的任务uid
            if (taskDataRt.isOk()) {
                msg.taskUid = taskDataRt.getFirstData();
            } else {
                AppLog.warn(TAG, "not found taskUid by internalId: %d", msg.internalTaskId);
            }
            TaskSdkManager.getInstance().getListenerDispatcher2().onNotifyUpdate(-1, new ReturnData(errCode, msg));
        }
    }

    private NotifyInternal findMessage(long oldDataId) {
        NotifyDao notifyDao = DatabaseHelper.getInstance().getNotifyDao();

        // 先从发送队列中查找，找不到再查数据库
        NotifyInternal msg = TaskSdkManager.getInstance().getNotifyCache().getNotifyById(oldDataId);
        if (msg == null) {
            AppLog.warn(TAG, "not found msg in sendingQueue for oldDataId: %d", oldDataId);
            ReturnData<NotifyInternal> messageRt = notifyDao.queryByInternalId(oldDataId);
            if (messageRt.isOk()) {
                msg = messageRt.getFirstData();
            } else {
                return null;
            }
        }

        // 补全消息所属任务的uid
        ReturnData<String> taskDataRt = DatabaseHelper.getInstance().getTaskDao().queryUid(msg.internalTaskId);
        if (taskDataRt.isOk()) {
            msg.taskUid = taskDataRt.getFirstData();
        } else {
            AppLog.warn(TAG, "not found taskUid by internalId: %d", msg.internalTaskId);
        }
        return msg;
    }
}
