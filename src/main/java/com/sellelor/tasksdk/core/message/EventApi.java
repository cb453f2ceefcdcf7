/*
 * Fetches a page of task events from the server's event list endpoint. getEventList packs its
 * arguments into a JSON object and sends it through ReloginRequestSender. It then turns the reply
 * into a ReturnData that holds the event list and the server's total.
 */
package com.sellelor.tasksdk.core.message;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件相关API
 */
public class EventApi {

    private static final String TAG = "EventApi";

    private EventApi() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so INSTANCE, only when getInstance
     * first reads it. Creation is therefore lazy and needs no locking.
     */
    private static class EventApiHolder {
        private static final EventApi INSTANCE = new EventApi();
    }

    public static EventApi getInstance() {
        return EventApiHolder.INSTANCE;
    }

    /**
     * 获取事件列表
     * 
     * @param taskId
     *            任务id
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param count
     *            获取的条数
     * @param eventIdFilter
     *            事件类型筛选
     * @param reverse
     *            是否倒序
     * @param strict
     *            是否严格过滤
     * @param endTimeDeadline
     *            结束时间最大值
     * @param queryTotalCount
     *            是否查询总数量
     */
    public ReturnData getEventList(long taskId, long startTime, long endTime, int count, long eventIdFilter,
    		boolean reverse, boolean strict, long endTimeDeadline, boolean queryTotalCount) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("task_id", taskId);
            jsonParam.put("start_time", startTime);
            jsonParam.put("end_time", endTime);
            jsonParam.put("event_id_filter", eventIdFilter);
            jsonParam.put("count", count);
            // Booleans are sent as 1 or 0, not as JSON true or false. The same applies to strict
            // and query_total_count.
            jsonParam.put("reverse", reverse ? 1 : 0);
            jsonParam.put("strict", strict ? 1 : 0);
            jsonParam.put("end_time_deadline", endTimeDeadline);
            jsonParam.put("query_total_count", queryTotalCount ? 1 : 0);
        } catch (JSONException e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            // If building the body fails, the method returns code 11 without any network call.
            return new ReturnData<>(11);
        }

        final String url = ServerConfig.getUrl("/event/list");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, jsonParam, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData<List<EventBean>> ret = new ReturnData<>();
        try {
            // getInt throws if code is missing or not numeric, and the catch below then sets code
            // 174. msg, request_id and timestamp use opt getters, so missing fields become an
            // empty string or 0 instead of failing.
            ret.setCode(jsonResponse.getInt("code"));
            ret.setMessage(jsonResponse.optString("msg"));
            ret.setInfo(jsonResponse.optString("request_id"));
            ret.setTimestamp(jsonResponse.optLong("timestamp"));
            if (ret.isOk()) {
                // data is required once the code is ok. If it is missing, getJSONObject throws and
                // the result becomes code 174 even though the server reported success.
                JSONObject jsonData = jsonResponse.getJSONObject("data");
                int total = jsonData.optInt("total");
                JSONArray jsonEventList = jsonData.optJSONArray("event_list");
                //此处jsonEventList可能为null
                if (jsonEventList == null) {
                    // Returns early with an empty list and the total the server sent, and skips
                    // the success log.
                    return ((ReturnData) ret).setDataArray(new ArrayList<EventBean>(0), total);
                }
                // The JSONArray is written back to JSON text so that Jackson can bind each element
                // to EventBean.
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType valueType = mapper.getTypeFactory().constructParametricType(List.class, EventBean.class);
                List<EventBean> list = mapper.readValue(jsonEventList.toString(), valueType);
                ((ReturnData) ret).setDataArray(list, total);
                AppLog.info(TAG, "get event list success, size: %d, totalCount: %d", list.size(), total);
            } else {
                AppLog.warn(TAG, "get event list failed, errCode = %d", ret.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            // Any parse or binding failure replaces the server's code with 174 and its message
            // with the exception message. request_id and timestamp, if already set, stay in place.
            ret.setCode(174).setMessage(e.getMessage());
        }
        return ret;
    }
}
