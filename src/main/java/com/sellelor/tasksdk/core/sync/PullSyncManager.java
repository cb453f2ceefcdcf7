/*
 * Pulls records from the server for each data type in pages and saves them into the local tables.
 * It keeps a per-type last-sync time in the user's preferences. syncAllTypes may clear those
 * times, then passes the full type list to syncTypes, which calls syncType once per type and adds
 * up the counts. syncType calls fetchPage repeatedly, using the newest update time of each page as
 * the next start, saves every page through that type's DAO, then stores the server timestamp and
 * fires refresh hooks for the member and third-party types.
 */
package com.sellelor.tasksdk.core.sync;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.TaskSdkInitializer;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.codes.CodeList;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器拉取同步数据<br>
 *  采用客户端拉取方式：支持初次同步、分批同步、增量同步
 */

public class PullSyncManager {
    private static final String TAG = "PullSyncManager";
    // 需要同步的数据类型
    private static final byte[] SYNC_TYPES = CodeList.CODES;
    // 每页拉取的条数
    private static final int PAGE_SIZE = 200;
    private static final byte DATA_TYPE_MF_MEMBER = 4;
    private static final byte DATA_TYPE_MF_THIRD = 20;

    /**
     * The holder class delays building the single instance until getInstance first reads it, and
     * JVM class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static PullSyncManager INSTANCE = new PullSyncManager();
    }

    private PullSyncManager() {
    }

    protected static PullSyncManager getInstance() {
        return PullSyncManager.InstanceHolder.INSTANCE;
    }

    // 同步所有类型的数据
    protected ReturnData<Integer> syncAllTypes() {
        // 需要重新初始化数据时，清除所有类型的同步时间，从而重新同步所有数据
        if (TaskSdkInitializer.isLoginExpired()) {
            AppLog.info(TAG, "need reinit data, clear syncTime for all datatype");
            PreferencesHelper prefs = UserSession.getInstance().getUserPrefs();
            // A stored time of 0 makes syncType see syncBeginTime <= 0, so every type is pulled
            // again with is_first_sync=1.
            for (byte type : SYNC_TYPES) {
                SyncScheduler.setLastSyncTime(prefs, type, 0L);
            }
        }

        AppLog.info(TAG, "start sync data from server");
        return syncTypes(SYNC_TYPES);
    }

    // 同步指定类型的数据
    protected ReturnData<Integer> syncTypes(byte[] dataTypes) {
        // Both a null and an empty array return code 11 without sending any request.
        if (dataTypes != null && dataTypes.length > 0) {
            AppLog.info(TAG, "start sync data from server:%s", StringUtils2.bytesToHex(dataTypes));
            long beginTime = DateTimeUtils2.currentMillis();
            int total = 0;
            for (byte dataType : dataTypes) {
                ReturnData<Integer> rd = syncType(dataType);
                // A failed type is only logged and the loop goes on, so the result below is always
                // code 0 and total counts only successful types; e.g. results of 200, a failure
                // and 35 give total 235.
                if (rd.isOk()) {
                    total+=rd.getFirstData();
                } else {
                    AppLog.warn(TAG, "msgType of %d sync failed", dataType);
                }
            }
            AppLog.info(TAG, "sync data from server success, use time: %d ms", (DateTimeUtils2.currentMillis() - beginTime));
            return new ReturnData<>(0, total);
        } else {
            AppLog.warn(TAG, "invalid param of syncTypes empty");
            return new ReturnData(11);
        }
    }

    // 分页拉取指定类型的数据
    public ReturnData<Integer> syncType(byte dataType) {
        boolean firstSyc = false;
        PreferencesHelper prefs = UserSession.getInstance().getUserPrefs();
        long syncBeginTime = SyncScheduler.getLastSyncTime(prefs, dataType);// 获取该类型上一次的同步时间
        int syncSize = 0;
        // A stored time of zero or less marks a first sync, and this flag stays the same for every
        // page in this call.
        if (syncBeginTime <= 0) {
            firstSyc = true;
        }
        int page = 0;
        long nextSyncTime;
        do {
            page++;
            // Only the first page lets the server reset the sync time. 450 waiting rows take pages
            // of 200, 200 and 50. Exactly 400 rows need a third request that returns 0 rows.
            ReturnData<List> rtd = fetchPage(dataType, syncBeginTime, PAGE_SIZE, page == 1, firstSyc);
            if (!rtd.isOk()) {
                // A failed page stops this type at once; rows saved by earlier pages stay in the
                // table, but the stored sync time does not move forward.
                return new ReturnData<>(rtd.getCode(), 0);
            }
            // 将拉取到的数据插入表中
            List syncList = rtd.getFirstData();
            // This is overwritten on every page, so only the last page's server timestamp is
            // stored after the loop.
            nextSyncTime = rtd.getTimestamp();
            int count = syncList.size();
            if (count > 0) {
                ReturnData saved = DatabaseHelper.getInstance().getDao(dataType).saveAll(syncList, true);
                // A failed save stops the type the same way a failed fetch does, and the sync time
                // stays unchanged.
                if (!saved.isOk()) {
                    return new ReturnData<>(saved.getCode(), 0);
                }
                handleMemberChanges(dataType, syncList);
                syncSize += count;
                Object obj = syncList.get(count - 1);
                // 以本页最后一条数据的更新时间作为下一页的起始时间
                syncBeginTime = obj instanceof Internal ? ((Internal) obj).getUpdateTime() : 0L;
            }
            if (count < PAGE_SIZE) {
                break;
            }
        } while (true);

        // 更新最新同步时间
        if (nextSyncTime > 0L) {
            SyncScheduler.setLastSyncTime(prefs, dataType, nextSyncTime);
        }
        onTypeSynced(dataType, syncSize);
        AppLog.info(TAG, "msgType of %d sync success: %d", dataType, syncSize);
        // getFirstData on this result returns the row count, and syncTypes adds that count up.
        return new ReturnData(0).setDataArray(new Integer[]{syncSize, (int) dataType});// <同步的数据个数，数据类型>
    }

    // 获取dataType分区数据
    private ReturnData<List> fetchPage(byte dataType, long syncBeginTime, int pageSize, boolean canResetSyncTime, boolean firstSync) {
        JSONObject params = new JSONObject();
        try {
            params.put("start_time", syncBeginTime);
            params.put("count", pageSize);
            params.put("data_type", dataType);
            // Both flags are sent as the integers 1 and 0, not as JSON booleans.
            params.put("can_reset_sync_time", !canResetSyncTime ? 0 : 1);
            params.put("is_first_sync", !firstSync ? 0 : 1);
        } catch (Exception e) {
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData(11);
        }

        String url = ServerConfig.getUrl("/mf/sync");
        Map<String, String> headers = RequestHeaders.getRequestHeaders();
        JsonRequest req = new JsonRequest(url, params, headers);
        JSONObject resultObj = ReloginRequestSender.getInstance().send(req);
        ReturnData returnData = new ReturnData();
        try {
            // getInt throws when "code" is missing, and a null response throws on any call; both
            // cases go to the catch below and give code 174 with the exception message.
            returnData.setCode(resultObj.getInt("code"));
            returnData.setMessage(resultObj.optString("msg"));
            returnData.setInfo(resultObj.optString("request_id"));
            returnData.setTimestamp(resultObj.optLong("timestamp"));
            if (returnData.isOk()) {
                JSONObject data = resultObj.getJSONObject("data");
                // The list is parsed using the data type sent back in the response, not the type
                // that was requested.
                int resultDataType = data.getInt("data_type");
                JSONArray dataList = data.getJSONArray("data_list");
                List list = parseList(resultDataType, dataList);
                returnData.setData(list);
                AppLog.info(TAG, "sync from server result, size: %d", list.size());
            } else {
                AppLog.warn(TAG, "sync from server failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    // 将JSONArray解析为list
    @SuppressWarnings("unchecked")
    private List parseList(int dataType, JSONArray jsonArray) throws IOException {
        // A null or empty array, or a type with no entity class, gives an empty list; syncType
        // counts that as 0 rows, which ends paging.
        if (jsonArray != null && jsonArray.length() > 0) {
            Class objectClass = SyncScheduler.getEntityClass(dataType);
            if (objectClass == null) {
                AppLog.warn(TAG, "not found class by msgType:%d", (int) dataType);
                return new ArrayList();
            } else {
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // Building List<objectClass> makes Jackson create entity objects instead of plain
                // maps.
                JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, objectClass);
                List list = mapper.readValue(jsonArray.toString(), javaType);
                return list;
            }
        } else {
            AppLog.info(TAG, "invalid param of array empty");
            return new ArrayList();
        }
    }

    private void onTypeSynced(byte dataType, int size) {
        // Hooks fire only when this call saved at least one row.
        if (size <= 0) {
            return;
        }
        // 有会议成员数据同步过来时，刷新对应的内存数据
        if (dataType == DATA_TYPE_MF_MEMBER) {
            UserSession.getInstance().reload();
        }
        // mfThird有同步过来的情况下，通知第三方信息刷新
        if (dataType == DATA_TYPE_MF_THIRD) {
            TaskSdkManager.getInstance().getMfThirdEventDispatcher().onMfThirdRefresh(-1, new ReturnData(0));
        }
    }

    // 处理成员变更
    private void handleMemberChanges(byte dataType, List syncList) {
        if (syncList == null) {
            return;
        }
        if (dataType == DATA_TYPE_MF_MEMBER) {
            ReturnData<MfThirdInternal> rtd;
            // Unchecked cast: each element is treated as MfMemInternal, because this branch runs
            // only for the member type.
            for (MfMemInternal mem : (List<MfMemInternal>) syncList) {
                // 当前用户的成员记录，或action为13、14的变更：刷新会议第三方信息
                if (mem.memberId == UserSession.getInstance().getUserId()
                        || mem.action == 13 || mem.action == 14) {
                    rtd = DatabaseHelper.getInstance().getMfThirdDao().findByMfId(mem.internalMfId);
                    // The first lookup that reports an expired session or a failure ends the whole
                    // method, and the remaining members of the page are skipped.
                    if (rtd.isSessionExpired()) {
                        return;
                    }
                    if (!rtd.isOk()) {
                        return;
                    }
                    // 通知外部会议第三方信息有更新
                    TaskSdkManager.getInstance().getMfThirdEventDispatcher().onMfThirdRefresh(-1, new ReturnData(0));
                }
            }
        }
    }
}
