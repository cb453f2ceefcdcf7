/*
 * Wraps three file calls against the server: listing a task's files by page, reading one file's
 * details, and deleting a file. Each builds a JSON body, sends it through ReloginRequestSender so
 * a lapsed session can be renewed and the request resent, and copies code, msg, request_id and
 * timestamp into a ReturnData. Jackson binds data only when the code is ok. A failure while
 * building the body gives code 11, and any failure while reading the reply gives code 174 with the
 * exception message. The instance is a lazy singleton held by a nested class.
 */
package com.sellelor.tasksdk.core.message;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileApi {

    private static final String TAG = "FileApi";

    private FileApi() {
    }

    private static class FileApiHolder {
        private static final FileApi INSTANCE = new FileApi();
    }

    public static FileApi getInstance() {
        return FileApiHolder.INSTANCE;
    }

    /**
     * Returns one page of attachments for taskId. page and count go to the server unchanged, with
     * no local range check.
     */
    public ReturnData<List<AttachInternal>> getFileList(long taskId, int page, int count) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("task_id", taskId);
            jsonParam.put("page", page);
            jsonParam.put("count", count);
        } catch (JSONException e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }

        final String url = ServerConfig.getUrl("/file/list");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, jsonParam, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData<List<AttachInternal>> ret = new ReturnData<>();
        try {
            // A reply without a numeric code throws here. The remaining fields then stay unset,
            // and only code 174 and the exception message are filled.
            ret.setCode(jsonResponse.getInt("code"));
            ret.setMessage(jsonResponse.optString("msg"));
            ret.setInfo(jsonResponse.optString("request_id"));
            ret.setTimestamp(jsonResponse.optLong("timestamp"));
            if (ret.isOk()) {
                // On success, data must be a JSON array. If data is missing or not an array, this
                // throws and the result becomes code 174.
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType valueType = mapper.getTypeFactory().constructParametricType(List.class, AttachInternal.class);
                List<AttachInternal> list = mapper.readValue(jsonArray.toString(), valueType);
                // An empty array yields an empty list, not a missing one.
                ret.setData(list);
                AppLog.info(TAG, "get file list success, size: %d", list.size());
            } else {
                AppLog.warn(TAG, "get file list failed, errCode = %d", ret.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            ret.setCode(174).setMessage(e.getMessage());
        }
        return ret;
    }

    /**
     * Reads one file's details. The server replies with an array, and only its first element is
     * returned.
     */
    public ReturnData<Attach> getFileInfo(long fileId, long taskId) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("task_id", taskId);
            jsonParam.put("file_id", fileId);
        } catch (JSONException e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }

        final String url = ServerConfig.getUrl("/file/info");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, jsonParam, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData<Attach> ret = new ReturnData<>();
        try {
            ret.setCode(jsonResponse.getInt("code"));
            ret.setMessage(jsonResponse.optString("msg"));
            ret.setInfo(jsonResponse.optString("request_id"));
            ret.setTimestamp(jsonResponse.optLong("timestamp"));
            if (ret.isOk()) {
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // Elements are bound as AttachInternal and the first is stored as Attach, which
                // compiles only because AttachInternal is assignable to Attach.
                JavaType valueType = mapper.getTypeFactory().constructParametricType(List.class, AttachInternal.class);
                List<AttachInternal> list = mapper.readValue(jsonArray.toString(), valueType);
                // An empty array leaves data unset while the code still reports success, so
                // callers must check data as well as isOk.
                if (!list.isEmpty()) {
                    ret.setData(list.get(0));
                }
            } else {
                AppLog.warn(TAG, "request file failed, errCode = %d", ret.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            ret.setCode(174).setMessage(e.getMessage());
        }
        return ret;
    }

    /**
     * Deletes a file and sends isSendMsg as 1 or 0. The raw ReturnData carries no payload, only
     * the server's code, message, request id and timestamp.
     */
    public ReturnData deleteFile(long fileId, long taskId, boolean isSendMsg) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("task_id", taskId);
            jsonParam.put("file_id", fileId);
            jsonParam.put("is_send_msg", isSendMsg ? 1 : 0);
        } catch (JSONException e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }

        final String url = ServerConfig.getUrl("/file/del");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, jsonParam, headers);
        JSONObject jsonResponse = ReloginRequestSender.getInstance().send(request);

        ReturnData ret = new ReturnData<>();
        try {
            ret.setCode(jsonResponse.getInt("code"));
            ret.setMessage(jsonResponse.optString("msg"));
            ret.setInfo(jsonResponse.optString("request_id"));
            ret.setTimestamp(jsonResponse.optLong("timestamp"));
            // Nothing is read from data, so a successful delete is not logged; only a failure code
            // is.
            if (!ret.isOk()) {
                AppLog.warn(TAG, "delete file failed, errCode = %d", ret.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            ret.setCode(174).setMessage(e.getMessage());
        }
        return ret;
    }
}
