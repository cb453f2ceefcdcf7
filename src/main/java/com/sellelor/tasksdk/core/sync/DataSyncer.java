/*
 * Pushes locally changed rows to the server in batches, then clears or removes the local rows
 * according to the reply. syncAll walks the message types in MSG_TYPES order. loadLocalData
 * gathers a batch starting at the current type and time, requestSync posts it to the batch sync
 * endpoint, and applyResponses and applyFailedResponses handle the success and failure lists. The
 * next round's start type and time come from the last row of the batch and the timestamp
 * loadLocalData returns. The loop ends on an empty batch, a non-ok code, or when the types run
 * out. The single instance is reached through getInstance.
 */
package com.sellelor.tasksdk.core.sync;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao.EntityDao;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.SyncJobResponse;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncer {
    private static final String TAG = "DataSyncer";

    /**
     * description: 按同步顺序排列的消息类型
     */
    private static final byte[] MSG_TYPES = new byte[]{1, 2, 3, 4, 5, 6, 9, 14, 16, 18, 19, 20, 21};

    /**
     * description: 获取当前消息类型的下一个消息类型
     *
     * @param msgType 参考同步数据库表定义列表
     * @return 返回对应类型，无效参数或已是最后一个类型 返回0
     */
    private byte nextMsgType(byte msgType) {
        // 0 means "no further type" and is not in the array. For example, nextMsgType(6) gives 9,
        // while nextMsgType(21) or an unlisted type gives 0.
        byte nextType = 0;
        int index = indexOfMsgType(msgType);
        if (index >= 0 && index < MSG_TYPES.length - 1) {
            nextType = MSG_TYPES[index + 1];
        }
        return nextType;
    }

    /**
     * Linear search returning the array position of the type, or -1 when it is not listed.
     */
    private int indexOfMsgType(byte msgType) {
        for (int i = 0; i < MSG_TYPES.length; i++) {
            if (msgType == MSG_TYPES[i]) {
                return i;
            }
        }
        return -1;
    }

    private DataSyncer() {
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call. JVM class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static DataSyncer INSTANCE = new DataSyncer();
    }

    protected static DataSyncer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    protected ReturnData syncAll() {
        AppLog.info(TAG, "start sync data to server");
        byte msgType = MSG_TYPES[0];
        long fromTime = 0;
        while (true) {
            // Each type query is limited to 20 rows. fromTime starts at 0; after a batch with
            // failures, while a pass stays on a type, the returned timestamp becomes fromTime for
            // that type's next query, so the rows left unsynced are not fetched again.
            ReturnData<List<Internal>> localData = loadLocalData(msgType, fromTime, 20);
            if (!localData.isOk()) {
                return localData;
            }
            int size = localData.getFirstData().size();
            if (size <= 0) {
                return new ReturnData(0).setMessage("no data need to sync");
            }

            // Rows are appended in MSG_TYPES order, so the last row's type is the type the query
            // stopped at.
            msgType = localData.getFirstData().get(size - 1).getDataType();
            fromTime = localData.getTimestamp();
            // A zero timestamp means loadLocalData took every remaining row of that type, or
            // stopped on a failed query. The next round then starts at the next type from time 0.
            // For example, after type 21 this sets msgType to 0.
            if (localData.getTimestamp() <= 0) {
                msgType = nextMsgType(msgType);
                fromTime = 0;
            }

            // The batch is sent before any results are applied, and any non-ok code ends the whole
            // sync with that result.
            ReturnData syncRet = requestSync(SyncScheduler.toJobList(localData.getFirstData()));
            if (!syncRet.isOk()) {
                return syncRet;
            }

            // 成功的写回本地，失败的按错误码清理
            applyResponses((List<SyncJobResponse>) syncRet.getData(0));
            applyFailedResponses((List<SyncJobResponse>) syncRet.getData(1));

            // With failures, the loop goes round again on the same msgType and fromTime. If
            // msgType is already 0 at that point, loadLocalData answers -1 and syncAll returns
            // that.
            if (!CollectionUtils.isEmpty((Collection) syncRet.getData(1))) {
                AppLog.info(TAG, "failed data size: %d, data: %s", ((List) syncRet.getData(1)).size(), syncRet.getData(1));
            } else if (msgType == 0) {
                // Reached when the batch had no failures and no type is left after the last one
                // taken, so the sync ends with code 0.
                return new ReturnData(0).setMessage("no data need to sync");
            } else {
                // The batch's rows are synced now, so the type is queried from the start again,
                // which also takes rows sharing the last row's update_time.
                fromTime = 0;
            }
        }
    }

    /**
     * description: 在本地库查询 需要向服务器请求同步的数据
     *
     * @param msgType 消息（数据）类型
     * @param limit   本次请求条数限制
     * @return 返回实体内部标识 和消息类型 列表
     */
    private ReturnData<List<Internal>> loadLocalData(byte msgType, long fromTime, int limit) {
        List<Internal> jobList = new ArrayList<Internal>();
        long timestamp = 0;
        // msgType 0, or any unlisted type, gives index -1 and code -1.
        int index = indexOfMsgType(msgType);
        if (index < 0 || index >= MSG_TYPES.length) {
            AppLog.info(TAG, "invalid index[%d] of msgType[%d]", index, msgType);
            return new ReturnData(-1);
        }
        // Walks from the start type to the end of the list. Only the first type uses fromTime;
        // later types start at 0. A type with no DAO is skipped.
        for (int i0 = index; i0 < MSG_TYPES.length; ++i0) {
            byte dataType = MSG_TYPES[i0];
            EntityDao syncDAO = DatabaseHelper.getInstance().getDao(dataType);
            if (syncDAO == null) {
                AppLog.warn(TAG, "not found syncDAO for msgType:%d", dataType);
                continue;
            }
            ReturnData<List<Internal>> queryRet = syncDAO.queryList(i0 == index ? fromTime : 0, limit);
            if (queryRet.isOk()) {
                List<Internal> newJobList = queryRet.getFirstData();
                jobList.addAll(newJobList);
                // While the running total is under the limit, the walk moves on to the next type,
                // so one batch can span several small types.
                if (jobList.size() < limit) {
                    continue;
                }
                //替换时间戳
                if (newJobList.size() >= limit) {
                    timestamp = newJobList.get(newJobList.size() - 1).getUpdateTime();
                    break;
                }
            }
            // 查询失败或本类型已取完，停止查询，时间戳为0
            break;
        }
        // A failed DAO query is not passed up. The list holds the rows gathered before it and the
        // code is still 0.
        ReturnData<List<Internal>> ret = new ReturnData<List<Internal>>(0, jobList);
        ret.setTimestamp(timestamp);
        return ret;
    }

    /**
     * description: 请求服务器同步
     *
     * @return 成功和失败的同步结果列表
     */
    private ReturnData<List<SyncJobResponse>> requestSync(JSONArray jobArray) {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            // The jobs go under data_list. A JSONException here returns code 11 before any network
            // call.
            jsonBody.put("data_list", jobArray);
        } catch (JSONException e) {
            AppLog.errorThrowable(TAG, "sync request json exception: ", e);
            return new ReturnData(11);
        }

        String url = ServerConfig.getUrl("/batch/sync");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonBody, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData response = new ReturnData();
        try {
            // A missing or non-integer code, or any error while reading the lists below, is caught
            // and turned into code 174 with the exception message.
            response.setCode(jsonResponse.getInt("code"));
            if (response.isOk()) {
                response.setMessage(jsonResponse.optString("msg"));
                response.setInfo(jsonResponse.optString("request_id"));
                response.setTimestamp(jsonResponse.optLong("timestamp"));
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, SyncJobResponse.class);
                // success_data and failed_data are read as JSON strings and mapped by Jackson into
                // SyncJobResponse lists.
                List<SyncJobResponse> successList = objectMapper.readValue(jsonResponse.optString("success_data"), javaType);
                List<SyncJobResponse> failedList = objectMapper.readValue(jsonResponse.optString("failed_data"), javaType);
                // Index 0 holds the success list and index 1 the failed list; syncAll reads them
                // by these positions.
                response.setDataArray(new List[]{successList, failedList});
                AppLog.info(TAG, "sync to server result, successSize:%d, failedSize: %d",
                        successList.size(), failedList.size());
            } else {
                AppLog.warn(TAG, "sync to server failed, errCode = %d", response.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            response.setCode(174).setMessage(e.getMessage());
        }

        return response;
    }

    /**
     * An entry that passes isSuccess and has a DAO ends in deleteRelation, using its update time
     * from before the sync. The exception is type 16, which goes through applyExtraData. Entries
     * failing isSuccess are only logged.
     */
    private void applyResponses(List<SyncJobResponse> syncRet) {
        if (syncRet == null) {
            return;
        }
        for (SyncJobResponse resp : syncRet) {
            if (!resp.isSuccess()) {
                AppLog.warn(TAG, "failed job: %s", resp);
                continue;
            }

            EntityDao syncDAO = DatabaseHelper.getInstance().getDao(resp.dataType);
            if (syncDAO == null) {
                AppLog.warn(TAG, "Not found syncDAO by msgType: %d", resp.dataType);
                continue;
            }

            if (resp.dataType == 16) {
                applyExtraData(resp, syncDAO);
                continue;
            }
            if (resp.action == 14) {
                syncDAO.deleteRelation(resp.dataId, resp.getUpdateTimeBeforeSync());
                continue;
            }
            if (resp.action == 1 || resp.action == 13) {
                // 本地临时id换成服务器分配的id
                if (resp.oldDataId < 0 && resp.dataId > 0) {
                    syncDAO.moveToFolder(resp.oldDataId, resp.dataId);
                }
                syncDAO.deleteRelation(resp.dataId, resp.getUpdateTimeBeforeSync());
                continue;
            }

            syncDAO.deleteRelation(resp.dataId, resp.getUpdateTimeBeforeSync());
        }
    }

    /**
     * A local row is removed by deleteById in only these cases: action 14 with code 1009, 1010,
     * 1012 or 1064; action 13 with code 1020; and action 1 with code 1020 for type 20. Any other
     * failure leaves the row in place.
     */
    private void applyFailedResponses(List<SyncJobResponse> syncFailedRet) {
        if (syncFailedRet == null) {
            return;
        }
        for (SyncJobResponse jobResponse : syncFailedRet) {
            EntityDao syncDAO = DatabaseHelper.getInstance().getDao(jobResponse.dataType);
            if (syncDAO == null) {
                AppLog.warn(TAG, "Not found syncDAO by msgType: %d", jobResponse.dataType);
                continue;
            }
            if (jobResponse.action == 14) {
                switch (jobResponse.code) {
                    case 1009:
                    case 1010:
                    case 1012:
                    case 1064:
                        AppLog.warn(TAG, "will delete invalid dataId: %d, msgType: %d", jobResponse.dataId, jobResponse.dataType);
                        syncDAO.deleteById(jobResponse.dataId);
                        break;
                    default:
                        break;
                }
            } else if (jobResponse.action == 13) {
                if (jobResponse.code == 1020) {
                    AppLog.warn(TAG, "will delete invalid dataId: %d, msgType: %d", jobResponse.dataId, jobResponse.dataType);
                    syncDAO.deleteById(jobResponse.dataId);
                }
            } else if (jobResponse.action == 1 && jobResponse.code == 1020
                    && jobResponse.dataType == 20) {
                AppLog.warn(TAG, "will delete invalid dataId: %d, msgType: %d", jobResponse.dataId, jobResponse.dataType);
                syncDAO.deleteById(jobResponse.dataId);
            }
        }
    }

    /**
     * extraData maps local ids (keys) to server ids (values). Each key that parses to a non-zero
     * id gets its relation cleared, and a key giving 0 is logged and skipped.
     */
    private void applyExtraData(SyncJobResponse resp, EntityDao syncDAO) {
        if (CollectionUtils.isEmpty(resp.extraData)) {
            AppLog.warn(TAG, "unexpected extraData empty for resp: %s", resp);
            return;
        }
        for (String key : resp.extraData.keySet()) {
            String localValue = key;
            String serverValue = resp.extraData.get(key);
            Long localInternalId = StringUtils2.parseLongOrDefault(localValue, 0L);
            Long serverInternalId = StringUtils2.parseLongOrDefault(serverValue, 0L);
            // For example, for action 23 an entry "-5" to "1200" moves -5 to 1200 and clears the
            // relation of 1200. For any other action, the local id is cleared as it stands.
            if (null != localInternalId && localInternalId != 0) {
                long dataId = localInternalId;
                if (resp.action == 23) {
                    if (null == serverInternalId || serverInternalId == 0) {
                        AppLog.warn(TAG, "unexpected serverInternalId[%s] from extraData: %s", serverInternalId, StringUtils2.mapToString(resp.extraData));
                    }
                    if (localInternalId < 0 && serverInternalId > 0) {
                        syncDAO.moveToFolder(localInternalId.longValue(), serverInternalId.longValue());
                        dataId = serverInternalId;
                    }
                }
                syncDAO.deleteRelation(dataId, resp.getUpdateTimeBeforeSync());
            } else {
                AppLog.warn(TAG, "unexpected localInternalId[%s] from extraData: %s", localInternalId, StringUtils2.mapToString(resp.extraData));
            }
        }
    }

}
