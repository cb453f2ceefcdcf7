/*
 * Wraps a set of task, manifest and third-party server endpoints as blocking calls that each
 * return a ReturnData. Every public method follows the same path: it puts its arguments into a
 * JSONObject, builds a JsonRequest for a ServerConfig URL with headers from RequestHeaders, and
 * sends it through the shared ReloginRequestSender. It then copies code, msg, request_id and
 * timestamp from the reply into the result. Only when isOk reports success is the data section
 * parsed, either by the Jackson mapper from JacksonUtil or, for the time query, by TaskUtil. A
 * failure while building the body returns code 11 without sending anything, and any exception
 * while reading the reply turns the result into code 174 carrying the exception message.
 */
package com.sellelor.tasksdk.core.message;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.JsonUtils;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfThirdCreateResult;
import com.sellelor.tasksdk.core.entity.MfThirdStatus;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemBean;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;
import com.sellelor.tasksdk.util.SyncScheduler;
import com.sellelor.tasksdk.util.TagUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no mutable fields, so each call depends only on its arguments and on the static helpers it
 * reaches.
 */
public class TaskApi {
    private static final String TAG = "TaskApi";

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TaskApi() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
     * the instance is created lazily and every caller receives the same one without explicit
     * locking.
     */
    private static class SingletonHolder {
        private static final TaskApi INSTANCE = new TaskApi();
    }

    public static TaskApi getInstance() {
        return TaskApi.SingletonHolder.INSTANCE;
    }

    /**
     * 按照时间查询任务
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param count    每次查询任务数量
     * @param mfId 清单ID
     * @param isComplete 查询类型
     * @param last_task_id 上次查询的最后一个任务ID
     */
    public ReturnData<Map<Category, List<TaskInternal>>> listTasksByTime(long startTime, long endTime, int
            count,long mfId,int isComplete,long last_task_id) {
        // Keys are the server's snake_case field names and must match them exactly; the same
        // body-then-send-then-parse pattern repeats in every method below.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("start_time", startTime);
            jsonObj.put("end_time", endTime);
            jsonObj.put("count", count);
            jsonObj.put("mf_id",mfId);
            jsonObj.put("is_complete",isComplete);
            jsonObj.put("last_task_id",last_task_id);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/task/listbytime");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        // The reply is used directly as a JSONObject; if it is null or lacks a code field, the
        // getInt below throws and the catch sets code 174.
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<Map<Category, List<TaskInternal>>> returnData = new ReturnData<>();

        try {
            // Code is the one header field read with a throwing getter; msg, request_id and
            // timestamp use opt getters, which give an empty string or 0 when the field is absent.
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                // TaskUtil groups the data array into a map keyed by Category, and a missing data
                // array throws here and falls to the catch.
                Map<Category, List<TaskInternal>> data = TaskUtil.parseCategories(jsonObject.getJSONArray
                        ("data"), true);
                returnData.setData(data);

                // The logged size counts map entries, which are categories, not tasks: a reply
                // with two categories of five tasks each logs size 2.
                AppLog.info(TAG, "get task list success, size: %d", data.size());
            } else {
                AppLog.warn(TAG, "get task list failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            // setCode returns the ReturnData so setMessage can be chained, and it overwrites the
            // code read from the server. For example, a reply that passes isOk but has no data
            // array ends as 174 with the JSONException text as its message.
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    //搜索任务
    public ReturnData<Object> searchTasks(String keyword,int scope, int page,
                                          int count,int isComplete) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Unlike the time and tag queries, paging here uses a page number rather than the id
            // of the last task seen.
            jsonObj.put("keyword", keyword);
            jsonObj.put("page", page);
            jsonObj.put("count", count);
            jsonObj.put("scope",scope);
            jsonObj.put("is_complete",isComplete);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        // searchMfs posts to this same path with the same fields except is_complete, and reads a
        // different part of the reply.
        String url = ServerConfig.getUrl("/search/list");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<Object> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                JSONObject data = jsonObject.getJSONObject("data");
                // Both arrays are required, and either being absent throws; total_count is
                // optional and becomes 0 when missing.
                JSONArray taskList = data.getJSONArray("task_list");
                JSONArray memList = data.getJSONArray("contacter_list");
                int totalCount = data.optInt("total_count");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // A JavaType is needed because List<TaskInternal> is erased at runtime; reading
                // with List.class alone would give Jackson no element type, and it would produce
                // maps instead of TaskInternal objects.
                JavaType type = mapper.getTypeFactory().constructParametricType(List
                        .class, TaskInternal.class);
                List<TaskInternal> tasks = mapper.readValue(taskList.toString(), type);
                //成员列表
                JavaType typeMemberList = mapper.getTypeFactory().constructParametricType(List
                        .class, Member.class);
                List<Member> memberList = mapper.readValue(memList.toString(), typeMemberList);
                // One ReturnData carries the task list, the member list and the server's total,
                // which can exceed the number of tasks in this page.
                returnData.setDataArray(tasks, memberList, totalCount);
                AppLog.info(TAG, "search success, keyword = %s, totalCount: %d", keyword, totalCount);
            } else {
                AppLog.warn(TAG, "search failed, keyword = %s, errCode = %d", keyword, returnData
                        .getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    //搜索任务清单
    public ReturnData<Object> searchMfs(String keyword,int scope, int page, int count) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("keyword", keyword);
            jsonObj.put("page", page);
            jsonObj.put("count", count);
            jsonObj.put("scope",scope);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/search/list");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<Object> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                JSONObject data = jsonObject.getJSONObject("data");
                // Only mf_list is read from the shared search reply, and each entry is mapped to
                // MfMemBean.
                JSONArray mfList = data.getJSONArray("mf_list");
                int totalCount = data.optInt("total_count");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType type = mapper.getTypeFactory().constructParametricType(List
                        .class, MfMemBean.class);
                List<MfMemBean> manifests = mapper.readValue(mfList.toString(), type);
                // The two-argument form of setDataArray stores the manifests with their total,
                // with no member list.
                returnData.setDataArray(manifests, totalCount);
                AppLog.info(TAG, "search success, keyword = %s, totalCount: %d", keyword,
                        totalCount);
            } else {
                AppLog.warn(TAG, "search failed, keyword = %s, errCode = %d", keyword, returnData
                        .getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 获取标签下的任务列表
     * @param key_word 标签
     * @param count     查询数量
     * @param task_id   分页查询的任务id
     * @param isComplete    查询类型
     */
    public ReturnData<List<TaskInternal>> listTasksByTag(String key_word, int count, long task_id,int isComplete) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The tag prefix is stripped before sending, but the log lines below print the
            // key_word as the caller passed it.
            jsonObj.put("key_word", TagUtil.stripTagPrefix(key_word));
            jsonObj.put("count", count);
            jsonObj.put("task_id", task_id);
            jsonObj.put("is_complete",isComplete);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/task/listbytag");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<List<TaskInternal>> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                // Here data is the task array itself, whereas the completed-task and third-party
                // lists nest their arrays inside a data object.
                JSONArray taskList = jsonObject.getJSONArray("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType type = mapper.getTypeFactory().constructParametricType(List
                        .class, TaskInternal.class);
                List<TaskInternal> tasks = mapper.readValue(taskList.toString(), type);
                returnData.setData(tasks);
                AppLog.info(TAG, "get complete list success, tag = %s, size: %d", key_word, tasks
                        .size());
            } else {
                AppLog.warn(TAG, "get complete list failed, tag = %s, errCode = %d", key_word,
                        returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }
    //获取第三方清单下的任务列表
    public ReturnData<List<TaskInternal>> listThirdTasks(int count, long taskId) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("count", count);
            // The taskId parameter is sent under last_task_id, the field the server reads as the
            // paging cursor for this list.
            jsonObj.put("last_task_id", taskId);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/third/tasklist");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<List<TaskInternal>> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                // The tasks sit under data.data_list, so a reply without the data object or
                // without that array throws and becomes 174.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray taskList = jsonData.getJSONArray("data_list");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType type = mapper.getTypeFactory().constructParametricType(List
                        .class, TaskInternal.class);
                List<TaskInternal> tasks = mapper.readValue(taskList.toString(), type);
                returnData.setData(tasks);
                AppLog.info(TAG, "get complete list success, size: %d", tasks.size());
            } else {
                AppLog.warn(TAG, "get complete list failed, errCode = %d",
                        returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }


    /**
     * 获取清单下的已完成任务
     * @param mf_id   清单id
     * @param start_time 起始时间
     * @param end_time    结束时间
     * @param count    查询数量
     */
    public ReturnData<List<TaskInternal>> listCompleteTasks(long mf_id, long start_time, long
            end_time, int count) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mf_id", mf_id);
            jsonObj.put("start_time",start_time);
            jsonObj.put("end_time", end_time);
            jsonObj.put("count", count);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/task/completelist");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<List<TaskInternal>> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                // Tasks are read from data.task_list; a successful reply with an empty array
                // yields an empty list and logs size 0.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray taskList = jsonData.getJSONArray("task_list");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType type = mapper.getTypeFactory().constructParametricType(List
                        .class, TaskInternal.class);
                List<TaskInternal> tasks = mapper.readValue(taskList.toString(), type);
                returnData.setData(tasks);
                AppLog.info(TAG, "get complete list success, mfId = %d, size: %d", mf_id, tasks
                        .size());
            } else {
                AppLog.warn(TAG, "get complete list failed, mfId = %d, errCode = %d", mf_id,
                        returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 通过任务列表创建清单
     * @param mf_name   清单名称
     * @param member_ids  成员列表
     * @param task_ids 任务列表
     * @param isCopyMember 是否复制成员
     */
    public ReturnData<ManifestInternal> createMfByTasks(String mf_name, long[] member_ids,
                                                        long[] task_ids, boolean isCopyMember) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mf_name", mf_name);
            // The id arrays are converted to JSON arrays by JsonUtils, and a conversion failure is
            // caught below as code 11.
            jsonObj.put("member_ids", JsonUtils.toJsonArray(member_ids));
            jsonObj.put("task_ids", JsonUtils.toJsonArray(task_ids));
            // The flag is sent as an integer: true becomes 1 and false becomes 0.
            jsonObj.put("is_copy_member",isCopyMember ?1:0 );
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/mf/createbytasks");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<ManifestInternal> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject manifest = data.getJSONObject("manifest");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // The manifest is parsed first, so if the later update_types read fails, this
                // parsed manifest is discarded and the result becomes 174 with no sync scheduled.
                ManifestInternal manifestData = mapper.readValue(manifest.toString(),
                        ManifestInternal.class);
                // 获取更新的数据类型
                JSONArray types = data.getJSONArray("update_types");
                byte[] updateTypes = new byte[types.length()];
                for (int i = 0; i < types.length(); i++) {
                    // The cast keeps only the low 8 bits of each value: 3 stays 3, while 300
                    // becomes 44 because 300 is 256 plus 44.
                    updateTypes[i] = (byte) types.getInt(i);
                }
                // 按返回的更新类型触发同步
                SyncScheduler.scheduleSyncAll(updateTypes);
                returnData.setData(manifestData);
                // The size printed is the number of member ids passed in, not the number of tasks.
                AppLog.info(TAG, "requestCreateMfByTasks success, mfName = %s, size: %d", mf_name,
                        member_ids.length);
            } else {
                AppLog.warn(TAG, "requestCreateMfByTasks failed, mfName = %s, errCode = %d", mf_name,
                        returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 获取已删除操作记录
     * @param mf_id   清单ID
     * @param start_time  开始时间
     * @param end_time  结束时间
     * @param count  查询数量
     */
    public ReturnData<List<TaskAction>> listArchivedActions(long mf_id, long start_time,
                                                            long end_time, int count) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mf_id", mf_id);
            jsonObj.put("start_time", start_time);
            jsonObj.put("end_time", end_time);
            jsonObj.put("count", count);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        // The request takes a manifest id and a time window with a count limit, and the reply's
        // actions are read from data.action_list.
        String url = ServerConfig.getUrl("/task/archivelist");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<List<TaskAction>> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray actionList = jsonData.getJSONArray("action_list");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType type = mapper.getTypeFactory().constructParametricType(List
                        .class, TaskAction.class);
                // Each element becomes a TaskAction through the parameterized list type, for the
                // same erasure reason as the task lists above.
                List<TaskAction> actions = mapper.readValue(actionList.toString(), type);
                returnData.setData(actions);
                AppLog.info(TAG, "get task action list success, mfId = %d, size: %d", mf_id,
                        actions.size());
            } else {
                AppLog.warn(TAG, "get task action list failed, mfId = %d, errCode = %d", mf_id,
                        returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 清空回收站中的任务
     */
    public ReturnData clearRecycleBin(long mf_id) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mf_id", mf_id);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/task/recycle/clear");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        // A raw ReturnData is used because this call returns no payload; callers only get the
        // status fields.
        ReturnData returnData = new ReturnData<>();
        try {
            // There is no isOk branch here: the code, message, request id and timestamp are copied
            // whatever the outcome, and only a reply without a code field falls to 174.
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 查询关联状态
     */
    public ReturnData<MfThirdStatus> queryThirdStatus(long thirdId, long thirdType) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Both identifiers are sent as long values, so the third-party type is numeric rather
            // than a name.
            jsonObj.put("third_id", thirdId);
            jsonObj.put("third_type", thirdType);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/third/query");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<MfThirdStatus> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                // The whole data object is mapped to MfThirdStatus in one step, with no nested
                // field lookup.
                JSONObject mfThird = jsonObject.getJSONObject("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                MfThirdStatus mfThirdData = mapper.readValue(mfThird.toString(), MfThirdStatus.class);
                returnData.setData(mfThirdData);
                AppLog.info(TAG, "get mf third status success, thirdId: %d, thirdType: %d", thirdId, thirdType);
            } else {
                AppLog.warn(TAG, "get mf third status failed, thirdId: %s, thirdType: %d, errCode: %d",
                        thirdId, thirdType, returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 新建第三方清单
     */
    public ReturnData<MfThirdCreateResult> createMfThird(String mf_name, long managerId, long[] memberIds, long thirdId,
                                                         long thirdType, long thirdManagerId, long extData) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mf_name", mf_name);
            jsonObj.put("manager_id", managerId);
            // Member ids go as a JSON array, while the manager and third-party ids are sent as
            // single numbers.
            jsonObj.put("member_ids", JsonUtils.toJsonArray(memberIds));
            jsonObj.put("third_id", thirdId);
            jsonObj.put("third_type", thirdType);
            jsonObj.put("third_manager_id", thirdManagerId);
            // The extData parameter is sent under the ext_data1 key.
            jsonObj.put("ext_data1", extData);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(11);
        }
        String url = ServerConfig.getUrl("/third/create");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest request = new JsonRequest(url, jsonObj, headers);
        JSONObject jsonObject = ReloginRequestSender.getInstance().send(request);
        ReturnData<MfThirdCreateResult> returnData = new ReturnData<>();
        try {
            returnData.setCode(jsonObject.getInt("code"));
            returnData.setMessage(jsonObject.optString("msg"));
            returnData.setInfo(jsonObject.optString("request_id"));
            returnData.setTimestamp(jsonObject.optLong("timestamp"));
            if (returnData.isOk()) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // The manifest, the member list and the third-party link are each required parts
                // of data, and any missing part throws, so the caller gets either all three or
                // code 174 and no data.
                ManifestInternal manifest = mapper.readValue(jsonData.getJSONObject("manifest").toString(),
                        ManifestInternal.class);
                JSONArray memberList = jsonData.getJSONArray("mf_mem_list");
                JavaType typeMemList = mapper.getTypeFactory().constructParametricType(List
                        .class, MfMemInternal.class);
                List<MfMemInternal> mfMemList = mapper.readValue(memberList.toString(), typeMemList);
                MfThirdInternal mfThird = mapper.readValue(jsonData.getJSONObject("mf_third").toString(),
                        MfThirdInternal.class);
                // The three parsed parts are bundled into one MfThirdCreateResult, so the caller
                // receives the manifest, its members and its third-party link from a single call.
                MfThirdCreateResult createResult = new MfThirdCreateResult(manifest, mfMemList, mfThird);
                returnData.setData(createResult);
                AppLog.info(TAG, "create mf third success, thirdId: %d, thirdType: %d", thirdId, thirdType);
            } else {
                AppLog.warn(TAG, "create mf third failed, thirdId: %s, thirdType: %d, errCode: %d",
                        thirdId, thirdType, returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }
}
