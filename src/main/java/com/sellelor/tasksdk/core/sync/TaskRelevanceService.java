/*
 * Answers task and subtask relevance queries off the caller's thread. Each public call takes the
 * next request id, runs a RelevanceTask on the shared thread pool, and returns the id at once. In
 * the background the task turns the task or subtask uid into its local internal id and posts that
 * id with a data type to the relevance-info endpoint. The reply is parsed into a
 * TaskRelevanceInfoEntity, and the ReturnData goes to TaskRelevanceDispatcher2 on the main thread
 * under the same id. The task also has branches that store a new relevance row after resolving
 * four ids, and that read a stored relevance by task uid.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.LabelDao;
import com.sellelor.tasksdk.core.dispatch.TaskRelevanceDispatcher2;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 任务关联相关方法
 */
public class TaskRelevanceService implements LabelDao {
    private static final String TAG = "TaskRelevanceService";
    /**
     * Static, so all instances share it. It starts at 1, so the first id returned is 1.
     */
    private static int requestCounter = 1;

    private TaskRelevanceDispatcher2 listener;
    private Executor executor;

    public TaskRelevanceService(TaskRelevanceDispatcher2 dispatcher2) {
        this.listener = dispatcher2;
        executor = ThreadPools.threadPoolExecutor;
    }

    /**
     * description: 通过taskUid向服务器请求任务的关联信息
     * @param taskUid 任务的唯一标识
     * @return 本次任务操作的消息ID
     */
    @Override
    public int queryTaskRelevance(String taskUid) {
        // executeAsync gets the counter before the increment, so the returned id equals the id the
        // callback carries. For example, counter 1 gives id 1 and leaves 2.
        executeAsync(requestCounter, 4, taskUid);
        return requestCounter++;
    }

    /**
     * description: 通过子任务uid向服务器请求子任务的关联信息
     * @param taskUid 子任务的唯一标识
     * @return 本次任务操作的消息ID
     */
    @Override
    public int querySubTaskRelevance(String taskUid) {
        // Same id scheme, with action 5, so the subtask table and data type 6 are used.
        executeAsync(requestCounter, 5, taskUid);
        return requestCounter++;
    }

    /**
     * description: 异步执行任务关联的添加，删除，查询操作
     * @param seqno  消息序列号
     * @param action 操作类型
     * @param param  请求参数
     */
    private void executeAsync(int seqno, int action, Object... param) {
        // A fresh AsyncTask is made per request because an instance can be executed only once. It
        // runs on the shared pool, not the default serial executor.
        RelevanceTask task = new RelevanceTask(seqno, action);
        task.executeOnExecutor(executor, param);
    }

    private class RelevanceTask extends AsyncTask<Object, Void, ReturnData> {
        private int requestId;
        private int action;

        public RelevanceTask(int seqno, int action) {
            this.requestId = seqno;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReturnData result) {
            deliverResult(result);
        }

        /**
         * 后台执行
         */
        @Override
        protected ReturnData doInBackground(Object... params) {
            ReturnData result = runInBackground(params);
            return result;
        }

        /** 查询结果返回 */
        protected void deliverResult(ReturnData result) {
            // Runs on the main thread through onPostExecute. Actions 4 and 5 share
            // onTaskRelevanceInfo, so the callback alone does not show whether a task or a subtask
            // was asked for.
            switch (action) {
                case 1:
                    listener.onTaskRelevance(requestId, result);
                    break;
                case 2:
                    listener.onRelevanceName(requestId, result);
                    break;
                case 3:
                    listener.onTaskRelevanceList(requestId, result);
                    break;
                case 4:
                    listener.onTaskRelevanceInfo(requestId, result);
                    break;
                case 5:
                    listener.onTaskRelevanceInfo(requestId, result);
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        }

        protected ReturnData runInBackground(Object... param) {
            // Preset to code -1, so an action with no branch returns that with no work done.
            // param[0] must match the type cast for the action.
            ReturnData result = new ReturnData<Object>(-1);
            switch (action) {
                case 1:
                    result = addRelevance((TaskRelevance) param[0]);
                    break;
                case 2:
                    result = removeRelevance((String) param[0]);
                    break;
                case 3:
                    result = getRelevance((String) param[0]);
                    break;
                case 4:
                    String taskUid = (String) param[0];
                    result = requestTaskRelevance(taskUid);
                    break;
                case 5:
                    taskUid = (String) param[0];
                    result = requestSubTaskRelevance(taskUid);
                    break;
            }
            return result;
        }
    }

    /**
     * Resolves the four ids of the relevance to local internal ids, in order: from manifest, from
     * task, to manifest, to task. The first lookup that fails ends the call with its code, so
     * nothing is stored. A null argument gives code 11.
     */
    private ReturnData<TaskRelevance> addRelevance(TaskRelevance taskRelevance) {
        ReturnData<TaskRelevance> result = new ReturnData<TaskRelevance>();
        if (taskRelevance == null) {
            AppLog.warn(TAG, "invalid param of taskRelevance null");
            return result.setCode(11);
        }

        ReturnData<Long> idResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(taskRelevance.fromMfId);
        if (!idResult.isOk()) {
            AppLog.warn(TAG, "query from mf id failed for [%s], errCode = %d", taskRelevance.fromMfId, idResult.getCode());
            return result.setCode(idResult.getCode());
        }
        long fromMfID = idResult.getFirstData();
        idResult = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskRelevance.fromTaskId);
        if (!idResult.isOk()) {
            AppLog.warn(TAG, "query from task id failed for [%s], errCode = %d", taskRelevance.fromTaskId, idResult.getCode());
            return result.setCode(idResult.getCode());
        }
        long fromTaskID = idResult.getFirstData();
        idResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(taskRelevance.toMfId);
        if (!idResult.isOk()) {
            AppLog.warn(TAG, "query to mf id failed for [%s], errCode = %d", taskRelevance.toMfId, idResult.getCode());
            return result.setCode(idResult.getCode());
        }
        long toMfID = idResult.getFirstData();
        idResult = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskRelevance.toTaskId);
        if (!idResult.isOk()) {
            AppLog.warn(TAG, "query to task id failed for [%s], errCode = %d", taskRelevance.toTaskId, idResult.getCode());
            return result.setCode(idResult.getCode());
        }
        long toTaskID = idResult.getFirstData();

        // The new row gets a fresh internal id, action 1, syncState 1, and create and update times
        // taken from a single clock read, so they are equal.
        TaskRelevanceInternal internal = new TaskRelevanceInternal(taskRelevance);
        internal.internalId = EntityValues.generateInternalId();
        internal.fromMfId = fromMfID;
        internal.fromTaskId = fromTaskID;
        internal.toMfId = toMfID;
        internal.toTaskId = toTaskID;
        internal.isDeleted = false;
        internal.isDeleted = false;
        internal.action = 1;
        internal.syncState = 1;
        long currentTime = DateTimeUtils2.currentMillis();
        internal.createTime = currentTime;
        internal.updateTime = currentTime;
        // On success, the result carries the insert's code and the stored TaskRelevance. On
        // failure, it carries only the code.
        ReturnData<TaskRelevance> relevanceResult = DatabaseHelper.getInstance().getTaskRelevanceDao().insert(internal);// 关联关系存储
        if (!relevanceResult.isOk()) {
            return result.setCode(relevanceResult.getCode());
        }
        return result.setCode(relevanceResult.getCode()).setData(relevanceResult.getFirstData());
    }

    private ReturnData removeRelevance(String taskUid) {
        ReturnData result = new ReturnData();
        if (TextUtils.isEmpty(taskUid)) {
            AppLog.warn(TAG, "invalid param of taskUid null");
            return result.setCode(11);
        }

        return result.setCode(11);
    }

    /**
     * Maps the task uid to its internal id, then reads the stored relevance for that id. A null or
     * empty uid gives 11, and either lookup's error code is passed through.
     */
    private ReturnData<TaskRelevance> getRelevance(String taskUid) {
        ReturnData<TaskRelevance> result = new ReturnData<TaskRelevance>();
        if (TextUtils.isEmpty(taskUid)) {
            AppLog.warn(TAG, "invalid param of taskUid null");
            return result.setCode(11);
        }
        ReturnData<Long> idResult = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
        if (!idResult.isOk()) {
            AppLog.warn(TAG, "query task id failed for [%s], errCode = %d", taskUid, idResult.getCode());
            return result.setCode(idResult.getCode());
        }
        ReturnData<TaskRelevance> relevanceResult = DatabaseHelper.getInstance()
                .getTaskRelevanceDao().getRelevance(idResult.getFirstData());
        if (!relevanceResult.isOk()) {
            AppLog.warn(TAG, "query TaskRelevance for id[%s] failed", idResult.getFirstData());
            return result.setCode(relevanceResult.getCode());
        }
        TaskRelevance relevance = relevanceResult.getFirstData();
        return result.setCode(0).setData(relevance);
    }

    private ReturnData<Object> requestTaskRelevance(String taskUid) {
        ReturnData<Object> result = new ReturnData<Object>();
        // The task must exist locally; its lookup error code is returned unchanged.
        ReturnData<TaskInternal> taskResult = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
        if (!taskResult.isOk()) {
            return result.setCode(taskResult.getCode());
        }

        long taskId = taskResult.getFirstData().internalId;
        // An id of 0 or below is refused with 11 before any request is made.
        if (taskId <= 0) {
            AppLog.warn(TAG, "invalid param of taskId: %d", taskId);
            return result.setCode(11);
        }
        // Data type 5 is sent for a task, and 6 in the subtask variant below.
        ReturnData<Object> ret = requestRelevanceInfo(taskId, (byte) 5);
        if (!ret.isOk()) {
            AppLog.warn(TAG, "request task relevance info failed: %d", ret.getCode());
            return result.setCode(ret.getCode());
        }
        // The entity array is taken over as it is, so getFirstData gives the entity.
        return result.setCode(0).setDataArray(ret.getDataArray());
    }

    private ReturnData<Object> requestSubTaskRelevance(String taskUid) {
        ReturnData<Object> result = new ReturnData<Object>();
        // Same flow as requestTaskRelevance, but it looks the uid up in the subtask table and
        // sends data type 6.
        ReturnData<SubTaskInternal> taskResult = DatabaseHelper.getInstance().getSubTaskDao().queryByUid(taskUid);
        if (!taskResult.isOk()) {
            return result.setCode(taskResult.getCode());
        }

        long taskId = taskResult.getFirstData().internalId;
        if (taskId <= 0) {
            AppLog.warn(TAG, "invalid param of taskId: %d", taskId);
            return result.setCode(11);
        }
        ReturnData<Object> ret = requestRelevanceInfo(taskId, (byte) 6);
        if (!ret.isOk()) {
            AppLog.warn(TAG, "request subtask relevance info failed: %d", ret.getCode());
            return result.setCode(ret.getCode());
        }
        return result.setCode(0).setDataArray(ret.getDataArray());
    }

    /**
     * description: 向服务器请求指定任务的关联
     * @param dataId 数据实体内部标识
     * @param dataType 数据（消息）类型
     * @return 任务的关联及其权限等
     */
    private static ReturnData<Object> requestRelevanceInfo(long dataId, byte dataType) {
        // The body holds only data_id and data_type. A JSONException here gives code 11 without a
        // network call.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("data_id", dataId);
            jsonBody.put("data_type", dataType);
        } catch (JSONException e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData(11);
        }

        String url = ServerConfig.getUrl("/task/releinfo");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonBody, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData<Object> response = new ReturnData<Object>();
        try {
            // Code, message, request id and timestamp are copied before the code is checked, so a
            // failed reply still carries the server's msg.
            response.setCode(jsonResponse.getInt("code"));
            response.setMessage(jsonResponse.optString("msg"));
            response.setInfo(jsonResponse.optString("request_id"));
            response.setTimestamp(jsonResponse.optLong("timestamp"));

            if (response.isOk()) {
                JSONObject jObject = jsonResponse.getJSONObject("data");//data需要继续解析

                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();// Json解析器
                // task and manifest must be present, or getJSONObject throws and the result
                // becomes code 174. subtask is optional and stays null when absent.
                String taskStr = jObject.getJSONObject("task").toString();
                TaskInternal taskInternal = objectMapper.readValue(taskStr, TaskInternal.class);
                String mfStr = jObject.getJSONObject("manifest").toString();
                ManifestInternal manifestInternal = objectMapper.readValue(mfStr, ManifestInternal.class);
                SubTaskInternal subTask = null;
                JSONObject subtaskObj = jObject.optJSONObject("subtask");
                if (subtaskObj != null) {
                    subTask = objectMapper.readValue(subtaskObj.toString(), SubTaskInternal.class);
                }

                // Any non-zero permission counts as true, for example 2. accessFlag is true only
                // when rele_data_type is exactly 5.
                boolean permission = jObject.getInt("permission") != 0;//成员权限
                boolean accessFlag = jObject.getInt("rele_data_type") == 5;// 关联数据是否为任务

                // The uid is taken from the local task table by the internal id the server
                // returned, replacing whatever Jackson read. On a failed lookup a warning is
                // logged and the call goes on, assigning the lookup's first data anyway.
                ReturnData<String> uidResult = DatabaseHelper.getInstance().getTaskDao().queryUid(taskInternal.internalId);
                if (!uidResult.isOk()) {
                    AppLog.warn(TAG, "get task uid failed, errCode = %d", uidResult.getCode());
                }
                taskInternal.uid = uidResult.getFirstData();

                TaskRelevanceInfoEntity taskRelevanceInfoEntity = new TaskRelevanceInfoEntity(taskInternal, manifestInternal, subTask, permission, accessFlag);
                // The entity becomes the response data that requestTaskRelevance and
                // requestSubTaskRelevance copy over as their data array.
                response.setData(taskRelevanceInfoEntity);
                AppLog.info(TAG, "get task info success, task: %s", taskRelevanceInfoEntity);
            } else {
                AppLog.warn(TAG, "get task info failed, errCode = %d", response.getCode());
            }

        } catch (Exception e) {
            // Any exception while reading the reply is reported as code 174 with its message. That
            // includes a missing code or data field, a Jackson mapping error, or an error from the
            // uid lookup.
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            response.setCode(174).setMessage(e.getMessage());
        }

        return response;
    }

}
