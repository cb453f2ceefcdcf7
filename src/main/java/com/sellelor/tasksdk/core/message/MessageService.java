package com.sellelor.tasksdk.core.message;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.SessionManifestData;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskNotifyInternal;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务消息(通知、聊天)相关的服务器接口: 消息列表、已读、未读数、@消息、撤回、会话状态。
 * Each method builds the request body, sends it through ReloginRequestSender with the common
 * headers and maps the reply {code, msg, request_id, timestamp, data} into a ReturnData. It
 * returns code 11 when the body cannot be built and 174 when the reply cannot be read.
 */
public class MessageService {
    private static final String TAG = "MessageService";

    private MessageService() {
    }

    private static class SingletonHolder {
        private static final MessageService INSTANCE = new MessageService();
    }

    public static MessageService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 查询任务下的消息列表
     */
    public ReturnData<List<NotifyInternal>> requestNotifyList(long taskId, long startTime, long endTime, int count, boolean asc) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", taskId);
            param.put("start_time", startTime);
            param.put("end_time", endTime);
            param.put("count", count);
            param.put("is_asc", asc ? 1 : 0);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<List<NotifyInternal>> result = new ReturnData<>();
        JSONObject data = post("/msg/list", param, result);
        if (data != null) {
            try {
                result.setData(readList(data.optJSONArray("data_list"), NotifyInternal.class));
            } catch (Exception e) {
                AppLog.errorThrowable(TAG, "response parse exception: ", e);
                result.setCode(174).setMessage(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 查询每个任务最新的一条通知
     */
    public ReturnData<List<TaskNotifyInternal>> requestTaskNotifies(long mfId, long startTime, long endTime, int count) {
        JSONObject param = new JSONObject();
        try {
            param.put("mf_id", mfId);
            param.put("start_time", startTime);
            param.put("end_time", endTime);
            param.put("count", count);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<List<TaskNotifyInternal>> result = new ReturnData<>();
        JSONObject data = post("/msg/tasknotify/list", param, result);
        if (data != null) {
            try {
                result.setData(readList(data.optJSONArray("data_list"), TaskNotifyInternal.class));
            } catch (Exception e) {
                AppLog.errorThrowable(TAG, "response parse exception: ", e);
                result.setCode(174).setMessage(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 标记任务下的消息为已读
     */
    public ReturnData requestMarkRead(long dataId, byte dataType) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData result = new ReturnData<>();
        post("/msg/read", param, result);
        return result;
    }

    /**
     * 查询未读数, data为 {id: count}
     */
    public ReturnData<Map<String, Integer>> requestUnreadCounts(long[] ids, int dataType) {
        JSONObject param = new JSONObject();
        try {
            param.put("id_list", JsonUtils.toJsonArray(ids));
            param.put("data_type", dataType);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<Map<String, Integer>> result = new ReturnData<>();
        JSONObject data = post("/msg/unread/count", param, result);
        if (data != null) {
            result.setData(readCountMap(data));
        }
        return result;
    }

    /**
     * 查询消息的未读人数, data为 {seq: count}
     */
    public ReturnData<Map<String, Integer>> requestUnreadUserCounts(long dataId, byte dataType, long[] seqs) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
            param.put("seq_list", JsonUtils.toJsonArray(seqs));
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<Map<String, Integer>> result = new ReturnData<>();
        JSONObject data = post("/msg/unread/usercount", param, result);
        if (data != null) {
            result.setData(readCountMap(data));
        }
        return result;
    }

    /**
     * 查询消息的未读人员, data为 {seq: [userId...]}
     */
    public ReturnData<Map<String, List<Long>>> requestUnreadUsers(long dataId, byte dataType, long[] seqs) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
            param.put("seq_list", JsonUtils.toJsonArray(seqs));
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<Map<String, List<Long>>> result = new ReturnData<>();
        JSONObject data = post("/msg/unread/users", param, result);
        if (data != null) {
            try {
                Map<String, List<Long>> map = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    long[] userIds = JsonUtils.toLongArray(data.getJSONArray(key));
                    List<Long> list = new ArrayList<>(userIds.length);
                    for (long userId : userIds) {
                        list.add(userId);
                    }
                    map.put(key, list);
                }
                result.setData(map);
            } catch (Exception e) {
                AppLog.errorThrowable(TAG, "response parse exception: ", e);
                result.setCode(174).setMessage(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 查询@我的消息
     */
    public ReturnData<List<AtMsg>> requestAtMsgs(long dataId, byte dataType, long startSeq, long endSeq) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
            param.put("start_seq", startSeq);
            param.put("end_seq", endSeq);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<List<AtMsg>> result = new ReturnData<>();
        JSONObject data = post("/msg/at/list", param, result);
        if (data != null) {
            try {
                result.setData(readList(data.optJSONArray("data_list"), AtMsg.class));
            } catch (Exception e) {
                AppLog.errorThrowable(TAG, "response parse exception: ", e);
                result.setCode(174).setMessage(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 删除(标记已读)@我的消息
     */
    public ReturnData requestDeleteAtMsgs(long dataId, byte dataType, long[] seqs) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
            param.put("seq_list", JsonUtils.toJsonArray(seqs));
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData result = new ReturnData<>();
        post("/msg/at/delete", param, result);
        return result;
    }

    /**
     * 撤回消息
     */
    public ReturnData requestRevokeMsg(long dataId, byte dataType, long seq) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
            param.put("seq", seq);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData result = new ReturnData<>();
        post("/msg/revoke", param, result);
        return result;
    }

    /**
     * 修改语音消息的播放状态
     */
    public ReturnData requestChangePlayState(long dataId, byte dataType, long seq) {
        JSONObject param = new JSONObject();
        try {
            param.put("data_id", dataId);
            param.put("data_type", dataType);
            param.put("seq", seq);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData result = new ReturnData<>();
        post("/msg/play", param, result);
        return result;
    }

    /**
     * 查询会话对应清单的状态
     */
    public ReturnData<List<SessionManifestData>> requestSessionStatus(long[] sessionIds, int searchType) {
        JSONObject param = new JSONObject();
        try {
            param.put("id_list", JsonUtils.toJsonArray(sessionIds));
            param.put("search_type", searchType);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        ReturnData<List<SessionManifestData>> result = new ReturnData<>();
        JSONObject data = post("/msg/session/status", param, result);
        if (data != null) {
            try {
                JSONArray array = data.optJSONArray("data_list");
                List<SessionManifestData> list = new ArrayList<>();
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    SessionManifestData status = new SessionManifestData();
                    status.dataId = item.optLong("data_id");
                    status.unreadCount = item.optInt("unread_count");
                    status.manifestInternal = mapper.readValue(item.getJSONObject("manifest").toString(), ManifestInternal.class);
                    list.add(status);
                }
                result.setData(list);
            } catch (Exception e) {
                AppLog.errorThrowable(TAG, "response parse exception: ", e);
                result.setCode(174).setMessage(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Sends the body and fills code, message, request id and timestamp into result. Returns the
     * data object on code 0, and null otherwise (a reply without a data object gives an empty
     * one).
     */
    private JSONObject post(String path, JSONObject param, ReturnData result) {
        String url = ServerConfig.getUrl(path);
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, param, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        try {
            result.setCode(jsonObject.getInt("code"));
            result.setMessage(jsonObject.optString("msg"));
            result.setInfo(jsonObject.optString("request_id"));
            result.setTimestamp(jsonObject.optLong("timestamp"));
            if (!result.isOk()) {
                AppLog.warn(TAG, "request %s failed, errCode = %d", path, result.getCode());
                return null;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            result.setCode(174).setMessage(e.getMessage());
            return null;
        }
    }

    private <T> List<T> readList(JSONArray array, Class<T> clazz) throws Exception {
        if (array == null) {
            return new ArrayList<>(0);
        }
        ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
        JavaType type = mapper.getTypeFactory().constructParametricType(List.class, clazz);
        return mapper.readValue(array.toString(), type);
    }

    private Map<String, Integer> readCountMap(JSONObject data) {
        Map<String, Integer> map = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, data.optInt(key));
        }
        return map;
    }
}
