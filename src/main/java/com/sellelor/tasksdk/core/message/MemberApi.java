/*
 * Fetches contact profiles from the server in two ways: by a list of user ids, or as pages of
 * contacts since a sync time. Both send through ReloginRequestSender and copy code, msg,
 * request_id and timestamp into a ReturnData. On an ok code, Jackson binds the data array to a
 * List of Member. A reply that cannot be read becomes code 174 with the exception message.
 * MemberApi is a lazy singleton created by its nested holder class.
 */
package com.sellelor.tasksdk.core.message;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberApi {

    private static final String TAG = "MemberApi";

    private MemberApi() {
    }

    private static class MemberApiHolder {
        private static final MemberApi INSTANCE = new MemberApi();
    }

    public static MemberApi getInstance() {
        return MemberApiHolder.INSTANCE;
    }

    /**
     * Returns profiles for the given user ids, which are sent as a bare JSON array body rather
     * than an object. Nothing here catches a failure while building that body, so this method has
     * no code 11 path.
     */
    public ReturnData<List<Member>> getMembersByIds(long[] uids) {
        JSONArray jsonParam = JsonUtils.toJsonArray(uids);

        final String url = ServerConfig.getUrl("/contacter/profile");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, jsonParam, headers);
        // Goes through ReloginRequestSender, so a code 14444 reply leads to a session check and
        // resend.
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData<List<Member>> ret = new ReturnData<>();
        try {
            ret.setCode(jsonResponse.getInt("code"));
            ret.setMessage(jsonResponse.optString("msg"));
            ret.setInfo(jsonResponse.optString("request_id"));
            ret.setTimestamp(jsonResponse.optLong("timestamp"));
            if (ret.isOk()) {
                // The list is whatever the server returns. It is not checked against uids for
                // order, count or missing ids.
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType valueType = mapper.getTypeFactory().constructParametricType(List.class, Member.class);
                List<Member> list = mapper.readValue(jsonArray.toString(), valueType);
                ret.setData(list);
                AppLog.info(TAG, "get member list success, size: %d", list.size());
            } else {
                AppLog.warn(TAG, "get member list failed, errCode = %d", ret.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            ret.setCode(174).setMessage(e.getMessage());
        }
        return ret;
    }

    /**
     * Pages through contacts. lastSyncTime is sent as last_sync_time, and page and count go
     * unchecked.
     */
    public ReturnData<List<Member>> getMemberList(long lastSyncTime, int page, int count) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("last_sync_time", lastSyncTime);
            jsonParam.put("page", page);
            jsonParam.put("count", count);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }

        final String url = ServerConfig.getUrl("/contacter/list");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, jsonParam, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData<List<Member>> ret = new ReturnData<>();
        try {
            ret.setCode(jsonResponse.getInt("code"));
            ret.setMessage(jsonResponse.optString("msg"));
            ret.setInfo(jsonResponse.optString("request_id"));
            ret.setTimestamp(jsonResponse.optLong("timestamp"));
            if (ret.isOk()) {
                // If data is missing or not an array on an ok code, this throws and the result
                // ends as code 174.
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType valueType = mapper.getTypeFactory().constructParametricType(List.class, Member.class);
                List<Member> list = mapper.readValue(jsonArray.toString(), valueType);
                // An empty page gives an empty list.
                ret.setData(list);
                AppLog.info(TAG, "get member list success, size: %d", list.size());
            } else {
                AppLog.warn(TAG, "get member list failed, errCode = %d", ret.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            ret.setCode(174).setMessage(e.getMessage());
        }
        return ret;
    }
}
