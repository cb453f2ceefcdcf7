/*
 * Runs task, manifest and count queries in the background and reports each result to a listener
 * hub, keyed by a request number. Each public entry point takes the current requestSeq, queues an
 * AsyncRequest with a fixed type code and boxed arguments on the shared executor, then returns
 * that number. On the worker thread runRequest picks a fetch method by type code; most fetch
 * methods read the local database, some first call the server and save what comes back, and then
 * fill in fields such as uid, mfId, isRelevance and isOnlyMe. When the task finishes,
 * dispatchResult hands the ReturnData and the same seq to the matching TaskListenerHub callback,
 * so callers pair replies with calls by that number.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.TaskDao;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dispatch.TaskListenerHub;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.TopCategory;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemBean;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.core.message.TaskApi;
import com.sellelor.tasksdk.core.dao2.SmartFilterDao;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.RequestHeaders;
import com.sellelor.tasksdk.util.TaskUtil;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each SmartFilterDao method only queues a numbered request; the work it starts is set by the type
 * code it passes, not by the method's name, so read the cases in runRequest to see what a call
 * actually fetches.
 */
public class TaskRequester implements SmartFilterDao {
    private static final String TAG = "TaskRequester";

    /**
     * Counter behind the number each public call returns; it is read and then advanced by the
     * calling thread, and the same value travels with the request to its callback.
     */
    private int requestSeq;
    /**
     * Receives every finished request through one callback per type code; it is called from
     * onPostExecute, not from the worker thread.
     */
    private TaskListenerHub listenerHub;
    /**
     * Taken from ThreadPools in the constructor and shared by every AsyncRequest; if it runs tasks
     * side by side, results can come back in a different order from the calls, and only the seq
     * pairs them.
     */
    private Executor executor;

    @Override
    public int updateSmartFilterTimeFlag(String mfId, long lastUpdateTime, long lastCompleteTime, int flagId, boolean flagSign) {
        // The returned number is the same seq the callback receives, because requestSeq++ yields
        // the old value and then advances; it starts at 0 and wraps to negative after
        // Integer.MAX_VALUE. Type 1 runs fetchMfTasks and reports through onCategoryTaskListQuery.
        executeAsync(requestSeq, 1, mfId, lastUpdateTime, lastCompleteTime, flagId, flagSign);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilterTime(String mfId, long lastUpdateTime, long lastCompleteTime, int flagId) {
        // Type 3 runs fetchMfCompleteTasks(mfId, sTime, eTime, count), using the two times as the
        // range and flagId as the count, and reports through onCategoryTaskQuery.
        executeAsync(requestSeq, 3, mfId, lastUpdateTime, lastCompleteTime, flagId);
        return requestSeq++;
    }

    @Override
    public int insertSmartFilter(SmartFilterRule smartFilterRule, long lastUpdateTime, long lastCompleteTime, int flagId) {
        // Type 2 runs filterTasks with a limit of 0 and reports through onCategoryTaskSync; only
        // the rule is read, the time and flag arguments are carried in the array but never used.
        executeAsync(requestSeq, 2, smartFilterRule, lastUpdateTime, lastCompleteTime, flagId);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilter(SmartFilterRule smartFilterRule, long lastUpdateTime, long lastCompleteTime, int flagId) {
        // Type 17 runs filterTasksGrouped with a limit of 0 and reports the two-level map through
        // onTopCategoryMap; as with type 2, only the rule is read.
        executeAsync(requestSeq, 17, smartFilterRule, lastUpdateTime, lastCompleteTime, flagId);
        return requestSeq++;
    }

    @Override
    public int querySmartFilter(String smartFilterId){
        // Type 6 runs fetchTaskCategories with this id as the tag and reports through
        // onCategoryMapQuery.
        executeAsync(requestSeq, 6, (Object)smartFilterId);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilterName(String smartFilterId, int filterType, String smartFilterName){
        // Type 7 runs fetchTasksByTag(tag, flag, lastUid) and reports through onCategoryMapSync.
        executeAsync(requestSeq, 7, smartFilterId, filterType, smartFilterName);
        return requestSeq++;
    }

    @Override
    public int deleteSmartFilterByType(int filterType, String smartFilterId){
        // Type 16 runs fetchTasksByLastId(limit, lastUid) and reports through onCategoryGroup.
        executeAsync(requestSeq, 16, filterType, smartFilterId);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilterFlag(String smartFilterFlag, int eventType, int status, boolean sign){
        // Type 10 runs fetchSearchTasks(mfId, limit, sort, isDesc) and reports through
        // onCategoryTaskList.
        executeAsync(requestSeq, 10, smartFilterFlag, eventType, status, sign);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilterRange(String smartFilterFlag, int preSort, int nextSort){
        // Type 18 runs fetchSearchManifests(name, limit, sort) with these three values in that
        // order and reports through onManifestList.
        executeAsync(requestSeq, 18, smartFilterFlag, preSort, nextSort);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilterOrder(String smartFilterId, int preSort, int nextSort) {
        // Type 11 runs fetchMembers(mfId, limit, sort), so preSort becomes the limit and nextSort
        // the sort; it reports through onMemberList.
        executeAsync(requestSeq, 11, smartFilterId, preSort, nextSort);
        return requestSeq++;
    }

    @Override
    public int insertSmartFilterFull(long lastUpdateTime, long lastCompleteTime, int flagId, long namedId, int smartFilterType, String smartFilterId){
        // Type 12 runs fetchTasksByTime with the six values in this order and reports through
        // onCategoryTaskMap; namedId must stay a long and smartFilterType an int, because
        // runRequest casts them to Long and Integer.
        executeAsync(requestSeq, 12, lastUpdateTime, lastCompleteTime, flagId, namedId, smartFilterType, smartFilterId);
        return requestSeq++;
    }

    @Override
    public int clearSmartFilters(){
        // Type 5 runs fetchSmartFilterCounts and reports through onCategoryStat.
        executeAsync(requestSeq, 5);
        return requestSeq++;
    }

    @Override
    public int insertSmartFilterTimed(long smartFilterType, long lastUpdateTime, long lastCompleteTime, int flagId, long uniqueId){
        // Type 4 runs fetchContacterTasks and reports through onCategoryAdd. The first
        // argument is the contacter id and must be positive.
        executeAsync(requestSeq, 4, smartFilterType, lastUpdateTime, lastCompleteTime, flagId, uniqueId);
        return requestSeq++;
    }

    @Override
    public int insertSmartFilterNamed(long smartFilterType, long lastUpdateTime, long lastCompleteTime, int flagId, String uniqueId){
        // Type 8 runs fetchContacterTasksByUid, with the first value as the contacter id and the
        // string as the last task uid, and reports through onCategoryRemove.
        executeAsync(requestSeq, 8, smartFilterType, lastUpdateTime, lastCompleteTime, flagId, uniqueId);
        return requestSeq++;
    }

    @Override
    public int updateSmartFilterWindow(String smartFilterId, long lastUpdateTime, long lastCompleteTime, int flagId){
        // Type 13 runs the static queryTaskActions with the id as a task uid and reports through
        // onTaskActionList.
        executeAsync(requestSeq, 13, smartFilterId, lastUpdateTime, lastCompleteTime, flagId);
        return requestSeq++;
    }

    @Override
    public int deleteSmartFilter(String smartFilterId) {
        // Type 14 runs fetchTaskInfo and reports through onActionName; the cast keeps the id as
        // one element of the argument array.
        executeAsync(requestSeq, 14, (Object)smartFilterId);
        return requestSeq++;
    }

    /**
     * The hub must not be null, because every finished request is sent to it without a check.
     */
    public TaskRequester(TaskListenerHub listenerHub) {
        this.listenerHub = listenerHub;
        this.executor = ThreadPools.threadPoolExecutor;
    }

    /**
     * A new AsyncRequest is needed per call, since an AsyncTask can be executed only once.
     * Primitives in args are autoboxed, and runRequest casts them back with exact wrapper types:
     * passing an int where it casts to Long throws ClassCastException on the worker thread.
     */
    private void executeAsync(int seq, int requestType, Object... args) {
        AsyncRequest asyncRequest = new AsyncRequest(seq, requestType);
        asyncRequest.executeOnExecutor(executor, args);
    }

    /**
     * Reads the manifest's not-yet-completed tasks from the local database only. A numeric id is
     * used directly as the internal id; any other id is looked up in the manifest table first, and
     * a failed lookup returns that lookup's code with no data. A null id gives code 11.
     */
    private ReturnData<List<Task>> fetchMfTasks(String mfId, long lastUpdateTime, long lastCompleteTime,
                                                int flagId, boolean flagSign) {
        if (mfId == null) {
            return new ReturnData<List<Task>>(11)
                    .setMessage("invalid param of mfId null");
        }

        long mfInternalId;

        // For a digits-only id such as "1024" the internal id is 1024; if parsing fails the
        // default 0 is used and the local query runs with it.
        if (SyncScheduler.isDigitsId(mfId)) {
            mfInternalId = StringUtils2.parseLongOrDefault(mfId, 0L);
        } else {
            ReturnData<Long> returnData = DatabaseHelper.getInstance().getManifestDao().queryInternalId(mfId);

            if (!returnData.isOk()) {
                return new ReturnData<List<Task>>(returnData.getCode());
            }

            mfInternalId = returnData.getFirstData();
        }
        //query from localdb
        ReturnData<List<Task>> returnData = DatabaseHelper.getInstance().getTaskDao().
                queryUncompletedTasks(mfInternalId,flagSign);
        if (!returnData.isOk()) {
            return returnData;
        }


        // Each task keeps the caller's mfId string, not the internal number, and the cast assumes
        // the DAO returns TaskInternal objects. If the relevance lookup fails, isRelevance is left
        // as loaded.
        for (Task t: returnData.getFirstData()) {
            t.mfId = mfId;
            ReturnData<Boolean> ret = DatabaseHelper.getInstance().getTaskRelevanceDao().isSingleRelevance(((TaskInternal)t).internalId);
            if (ret.isOk()) {
                t.isRelevance = ret.getFirstData();
            }
        }

        return returnData;

    }

    /**
     * Tries the server first and then always answers from the local database, so saved rows and
     * earlier data are merged. A server error is only logged and the local query still runs; a
     * failed local save stops with the save's code. A null id gives 11, and an unknown id returns
     * the lookup's code.
     */
    private ReturnData<List<Task>> fetchMfCompleteTasks(String mfId, long sTime, long eTime, int count) {

        ReturnData<List<Task>> result = new ReturnData<>();
        if (mfId == null) {
            AppLog.warn(TAG, "invalid param of mfId empty");
            return result.setCode(11);
        }

        long mfInternalId;

        ReturnData<Long> returnData = DatabaseHelper.getInstance().getManifestDao().queryInternalId(mfId);

        if (!returnData.isOk()) {
            AppLog.warn(TAG, "convert mfid[%s] to internal id failed, errCode: %d", mfId, returnData.getCode());
            return result.setCode(returnData.getCode());
        }

        mfInternalId = returnData.getFirstData();
        AppLog.info(TAG, "mfId = %s convert to internalId %d", mfId, mfInternalId);

        // sTime, eTime and count go to the server unchanged and are used again for the local
        // query, so both read the same window.
        ReturnData<List<TaskInternal>> remoteResult = TaskApi.getInstance().listCompleteTasks(mfInternalId, sTime, eTime, count);

        if (remoteResult.isOk()) {
            if (CollectionUtils.isEmpty(remoteResult.getFirstData())) {
                AppLog.info(TAG, "no data get from server by mf_id: %d", mfInternalId);
            } else {
                // save list to local storage
                ReturnData localSaveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(remoteResult.getFirstData(), false);

                if (!localSaveResult.isOk()) {
                    AppLog.info(TAG, "local data save failed, errCode = %d", localSaveResult.getCode());
                    return result.setCode(localSaveResult.getCode());
                }
            }
        } else if (!remoteResult.isOk()) {
            AppLog.warn(TAG, "request list from server failed: %d", remoteResult.getCode());
        }

        // For example, if the server call fails but the local table already holds 3 completed
        // tasks in the range, those 3 are returned with success.
        ReturnData<List<Task>> localResult = DatabaseHelper.getInstance().getTaskDao().
                queryCompletedTasks(mfInternalId, sTime, eTime, count);
        if (!localResult.isOk()) {
            AppLog.info(TAG, "query complete task list from local failed, errCode: %d", localResult.getCode());
            return localResult;
        }


        for (Task t: localResult.getFirstData()) {
            t.mfId = mfId;
            ReturnData<Boolean> ret = DatabaseHelper.getInstance().getTaskRelevanceDao().isSingleRelevance(((TaskInternal)t).internalId);
            if (ret.isOk()) {
                t.isRelevance = ret.getFirstData();
            }
        }

        return localResult;
    }

    /**
     * Groups tasks matching a rule by category from the local database for the current user;
     * runRequest passes a limit of 0. A null rule gives 11, and a failed query returns its code
     * with no data.
     */
    private ReturnData<Map<Category, List<Task>>> filterTasks(SmartFilterRule smartFilterRule, int limit){
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<>();

        if (smartFilterRule == null) {
            AppLog.warn(TAG, "invalid param of mfId empty");
            return result.setCode(11);
        }

        ReturnData<Map<Category, List<Task>>> finalResult = DatabaseHelper.getInstance().getTaskDao().queryTasksByFilter(smartFilterRule, UserSession.getInstance().getUserId(), null, limit);
        if (!finalResult.isOk()) {
            AppLog.warn(TAG, "query task list by filter rule failed: %d", finalResult.getCode());
            return result.setCode(finalResult.getCode());
        }

        Set<Map.Entry<Category, List<Task>>> ent = finalResult.getFirstData().entrySet();
        for (Map.Entry<Category, List<Task>> item : ent) {
            List<Task> tasks = item.getValue();
            for(Task t: tasks){
                // Flags are set in place on the task objects, so the returned finalResult carries
                // them; setValue below stores the same list back.
                ReturnData<Boolean> ret = DatabaseHelper.getInstance().getTaskRelevanceDao().isSingleRelevance(((TaskInternal)t).internalId);
                if(ret.isOk()) {
                    t.isRelevance = ret.getFirstData();
                }
                String rUid = ((TaskInternal) t).mfId;
                ReturnData<ManifestInternal> data = DatabaseHelper.getInstance().getManifestDao().queryByUid(rUid);
                if (data.isOk()) {
                    // isOnlyMe is true only when the task's manifest has mfType 2; any other type
                    // sets false.
                    if(data.getFirstData().mfType == 2){
                        t.isOnlyMe = true;
                    } else {
                        t.isOnlyMe = false;
                    }
                } else {
                    // One failed manifest lookup drops the whole answer: the result returns that
                    // code and no map, even if earlier tasks were already filled in.
                    return result.setCode(data.getCode());
                }
            }
            item.setValue(tasks);
        }

        return finalResult;
    }

    /**
     * Same steps as filterTasks, but the DAO returns categories nested under top categories, so
     * the loops walk one extra level before reaching each task.
     */
    private ReturnData<Map<TopCategory, Map<Category, List<Task>>>> filterTasksGrouped(SmartFilterRule smartFilterRule, int limit){
        ReturnData<Map<TopCategory, Map<Category, List<Task>>>> result = new ReturnData<>();

        if (smartFilterRule == null) {
            AppLog.warn(TAG, "invalid param of mfId empty");
            return result.setCode(11);
        }

        ReturnData<Map<TopCategory, Map<Category, List<Task>>>> finalResult = DatabaseHelper.getInstance().getTaskDao().
                queryTasksByFilterGrouped(smartFilterRule, UserSession.getInstance().getUserId(), null, limit);


        if (!finalResult.isOk()) {
            AppLog.warn(TAG, "query task list by filter rule failed: %d", finalResult.getCode());
            return result.setCode(finalResult.getCode());
        }

        Set<Map.Entry<TopCategory, Map<Category, List<Task>>>> ent = finalResult.getFirstData().entrySet();

        for (Map.Entry<TopCategory, Map<Category, List<Task>>> topMap : ent) {
            Map<Category, List<Task>> childMap = topMap.getValue();
            Set<Map.Entry<Category, List<Task>>> ant = childMap.entrySet();
            for(Map.Entry<Category, List<Task>> item : ant){
                List<Task> tasks = item.getValue();
                for(Task t: tasks){
                    ReturnData<Boolean> ret = DatabaseHelper.getInstance().getTaskRelevanceDao().isSingleRelevance(((TaskInternal)t).internalId);
                    if(ret.isOk()) {
                        t.isRelevance = ret.getFirstData();
                    }
                    String rUid = ((TaskInternal)t).mfId;
                    ReturnData<ManifestInternal> data = DatabaseHelper.getInstance().getManifestDao().queryByUid(rUid);
                    if (data.isOk()) {
                        if(data.getFirstData().mfType == 2){
                            t.isOnlyMe = true;
                        } else {
                            t.isOnlyMe = false;
                        }
                    } else {
                        // As in filterTasks, a manifest lookup failure for any task returns only
                        // that code and discards the grouped map.
                        return result.setCode(data.getCode());
                    }
                }
                item.setValue(tasks);
            }

        }

        return finalResult;
    }

    /**
     * Builds two count maps keyed by string id: totals and expired counts per manifest from the
     * DAO, then one total and one expired count per smart manifest, keyed by its local id and
     * added to the same maps. A failure of either base query returns that query's result directly.
     */
    private ReturnData<Map<String, Integer>> fetchSmartFilterCounts(){

        ReturnData<Map<String, Integer>> returnData = new ReturnData<>();

        ReturnData<Map<String, Integer>> totalList = DatabaseHelper.getInstance().getTaskDao().queryMfNumbers(false);
        if(!totalList.isOk()){
            AppLog.error(TAG, "query mf total task num failed: %d", totalList.getCode());
            return totalList;
        }

        ReturnData<Map<String, Integer>> expireList = DatabaseHelper.getInstance().getTaskDao().queryMfNumbers(true);

        if(!expireList.isOk()){
            AppLog.error(TAG, "query mf expire task num failed: %d", expireList.getCode());
            return expireList;
        }

        Map<String, Integer> totalMap = totalList.getFirstData();
        Map<String, Integer> expireMap = expireList.getFirstData();

        //查询smartmf列表，通过查本地数据库
        ReturnData<List<SmartManifest>> smlist = DatabaseHelper.getInstance().getSmartManifestDao().findLegacyManifests();

        if(!smlist.isOk()) {
            AppLog.error(TAG, "query smartMf list failed: %d", smlist.getCode());
            return returnData.setCode(smlist.getCode());
        }

        // Only the current user's manifest ids are counted for smart manifests; if that list can't
        // be read the method answers 600 without data.
        ReturnData manifestIdList = DatabaseHelper.getInstance().getManifestDao().getMfIdsByMember(UserSession.getInstance().getUserId());
        if(!manifestIdList.isOk()){
            AppLog.warn(TAG, "query mfid list failed: %d", manifestIdList.getCode());
            return returnData.setCode(600);
        }

        List<SmartManifest> smartManifests = smlist.getFirstData();
        // The raw ReturnData is cast to long[]; the smart counts below rely on the DAO putting an
        // array of that type first.
        long[] mIdArray = (long[]) manifestIdList.getFirstData();

        // A failed count for one smart manifest just leaves its key out of that map; other entries
        // still appear. put replaces any existing value with the same key.
        for(SmartManifest sm :smartManifests){
            ReturnData<Integer> num = DatabaseHelper.getInstance().getTaskDao().queryTaskCount(sm.getSmartRule(), mIdArray, false);
            if (num.isOk()) {
                totalMap.put(sm.getLocalID(), num.getFirstData());
            }

            ReturnData<Integer> expireNum = DatabaseHelper.getInstance().getTaskDao().queryTaskCount(sm.getSmartRule(), mIdArray, true);

            if(expireNum.isOk()){
                expireMap.put(sm.getLocalID(), expireNum.getFirstData());
            }
		}

        // Listeners get both maps in one data array, total counts at index 0 and expired counts at
        // index 1.
        returnData.setCode(0).setDataArray(new Map[]{totalMap, expireMap});

        return returnData;
    }

    /**
     * Groups local tasks carrying the given tag into categories, limited to manifests the current
     * user belongs to; no server call is made. A null tag gives 11 and an unreadable manifest list
     * gives 600.
     */
    private ReturnData<Map<Category, List<Task>>> fetchTaskCategories(String taskTag) {
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<>();
        if (taskTag == null) {
            AppLog.warn(TAG, "invalid param of mfId empty");
            return result.setCode(11);
        }

        Map<Category, List<Task>> retList = new HashMap<>();
        ReturnData manifestIdList = DatabaseHelper.getInstance().getManifestDao().getMfIdsByMember(UserSession.getInstance().getUserId());

        if(!manifestIdList.isOk()){
            AppLog.warn(TAG, "query mfid list failed: %d", manifestIdList.getCode());
            return result.setCode(600);
        }

        // obtain a list from local
        ReturnData<List<TaskInternal>> remoteResult = DatabaseHelper.getInstance().getTaskDao().queryTasksByTag(taskTag, (long[]) manifestIdList.getFirstData(), 0L, 0L, 0, false);

        if (!remoteResult.isOk()) {
            AppLog.warn(TAG, "query task list by filter rule failed: %d", remoteResult.getCode());
            return result.setCode(remoteResult.getCode());
        }

        List<TaskInternal> localList = remoteResult.getFirstData();

        for (TaskInternal taskInternal : localList) {
            ReturnData<ManifestInternal> mData = DatabaseHelper.getInstance().getManifestDao().queryByUid(taskInternal.mfId);
            // When the manifest lookup fails, isOnlyMe keeps whatever value the task had.
            if (mData.isOk()) {
                if(mData.getFirstData().mfType == 2){
                    taskInternal.isOnlyMe = true;
                } else {
                    taskInternal.isOnlyMe = false;
                }
            }
            // The HashMap does not keep category order, so callers must not rely on the order of
            // the returned map.
            TaskDao.addToCategory(retList, taskInternal, null);

        }

        return result.setCode(0).setData(retList);
    }

    /**
     * Pages tasks with a tag from the server, saves them, and returns them grouped by category. A
     * null tag gives 11; an unknown lastUid returns the local lookup's code; an empty page gives
     * 604 rather than an empty success.
     */
    private ReturnData<Map<Category, List<Task>>> fetchTasksByTag(String tagBatch, int flag, String lastUid) {
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<>();
        if (tagBatch == null) {
            AppLog.warn(TAG, "invalid param of tagName empty");
            return result.setCode(11);
        }

        // Without lastUid the page starts from id 0; with it, the uid is first turned into the
        // internal id the server expects.
        Long lastTaskId = 0L;
        if (lastUid != null) {
            ReturnData<Long> ret = DatabaseHelper.getInstance().getTaskDao().queryInternalId(lastUid);
            if (!ret.isOk()) {
                AppLog.info(TAG, "local data query failed, errCode = %d", ret.getCode());
                return result.setCode(ret.getCode());
            }
            lastTaskId = ret.getFirstData();
        }

        ReturnData<List<TaskInternal>> remoteResult = TaskApi.getInstance().listTasksByTag(tagBatch, flag, lastTaskId, -1);

        if (!remoteResult.isOk()) {
            AppLog.warn(TAG, "request list from server failed: %d", remoteResult.getCode());
            return result.setCode(remoteResult.getCode());
        }

        if (CollectionUtils.isEmpty(remoteResult.getFirstData())) {
            AppLog.info(TAG, "no data get from server by tag: %s", tagBatch);
            return result.setCode(604);
        }

        List<TaskInternal> listData = remoteResult.getData(0);
        // save data to local
        ReturnData localSaveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(remoteResult.getFirstData(), false);

        if (!localSaveResult.isOk()) {
            AppLog.info(TAG, "local data save failed, errCode = %d", localSaveResult.getCode());
            return result.setCode(localSaveResult.getCode());
        }

        Map<Category, List<Task>> retList = new LinkedHashMap<>();
        final long[] ids = TaskUtil.collectDataIds(listData);
        ReturnData<Map<Long, String>> uResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByInternalIds(ids);
        // If the uid lookup fails, an empty map is used and every task falls back to its decimal
        // internal id, e.g. internalId 77 gives uid "77".
        Map<Long, String> tUidMap = uResult.isOk() ? uResult.getFirstData() : new LinkedHashMap<Long, String>(0);
        List<Task> tempTaskList = new ArrayList<>(listData.size());

        for (TaskInternal dataItem : listData) {

            String uid = tUidMap.get(dataItem.internalId);
            if (TextUtils.isEmpty(uid)) {
                uid = String.valueOf(dataItem.internalId);
            }
            dataItem.uid = uid;
            // mfId becomes the decimal internal manifest id, unlike fetchMfTasks, which keeps the
            // caller's string.
            dataItem.mfId = String.valueOf(dataItem.internalMfId);

            ReturnData<ManifestInternal> mData = DatabaseHelper.getInstance().getManifestDao().
                    queryByInternalId(dataItem.internalMfId);
            if (mData.isOk()) {
                if(mData.getFirstData().mfType == 2){
                    dataItem.isOnlyMe = true;
                } else {
                    dataItem.isOnlyMe = false;
                }
            }

            // retList is a LinkedHashMap, so categories keep the order in which they were first
            // added.
            TaskDao.addToCategory(retList, dataItem, null);
            tempTaskList.add(dataItem);
        }

        return result.setCode(0).setData(retList);
    }

    /**
     * Pages tasks from the server after lastUid, saves them with the flag set to true rather than
     * false, and returns them grouped by category; the steps match fetchTasksByTag except for the
     * server call. An empty page gives 604.
     */
    private ReturnData<Map<Category, List<Task>>> fetchTasksByLastId(int limit, String lastUid) {
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<>();

        Long lastId = 0L;
        if (lastUid != null) {
            ReturnData<Long> ret = DatabaseHelper.getInstance().getTaskDao().queryInternalId(lastUid);
            if (!ret.isOk()) {
                AppLog.info(TAG, "local data query failed, errCode = %d", ret.getCode());
                return result.setCode(ret.getCode());
            }
            lastId = ret.getFirstData();
        }

        ReturnData<List<TaskInternal>> remoteResult = TaskApi.getInstance().listThirdTasks(limit, lastId);

        if (!remoteResult.isOk()) {
            AppLog.warn(TAG, "request list from server failed: %d", remoteResult.getCode());
            return result.setCode(remoteResult.getCode());
        }

        if (CollectionUtils.isEmpty(remoteResult.getFirstData())) {
            AppLog.info(TAG, "no data get from server by lastTaskId: %d", lastId);
            return result.setCode(604);
        }

        List<TaskInternal> listData = remoteResult.getData(0);
        // save data to local
        ReturnData localSaveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(remoteResult.getFirstData(), true);

        if (!localSaveResult.isOk()) {
            AppLog.info(TAG, "local data save failed, errCode = %d", localSaveResult.getCode());
            return result.setCode(localSaveResult.getCode());
        }

        Map<Category, List<Task>> retList = new LinkedHashMap<>();
        final long[] ids = TaskUtil.collectDataIds(listData);
        ReturnData<Map<Long, String>> uResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByInternalIds(ids);
        Map<Long, String> tUidMap = uResult.isOk() ? uResult.getFirstData() : new LinkedHashMap<Long, String>(0);
        List<Task> tempTaskList = new ArrayList<>(listData.size());

        for (TaskInternal dataItem : listData) {

            String uid = tUidMap.get(dataItem.internalId);
            if (TextUtils.isEmpty(uid)) {
                uid = String.valueOf(dataItem.internalId);
            }
            dataItem.uid = uid;
            dataItem.mfId = String.valueOf(dataItem.internalMfId);

            ReturnData<ManifestInternal> mData = DatabaseHelper.getInstance().getManifestDao().
                    queryByInternalId(dataItem.internalMfId);
            if (mData.isOk()) {
                if(mData.getFirstData().mfType == 2){
                    dataItem.isOnlyMe = true;
                } else {
                    dataItem.isOnlyMe = false;
                }
            }

            TaskDao.addToCategory(retList, dataItem, null);
            tempTaskList.add(dataItem);
        }

        // topMap is filled from retList but the method returns only the flat category map.
        Map<TopCategory, Map<Category, List<Task>>> topMap = new LinkedHashMap<>();

        for(Map.Entry<Category, List<Task>> item : retList.entrySet()){
            TaskDao.addToTopCategory(topMap, item.getKey(), item.getValue());
        }

        return result.setCode(0).setData(retList);
    }

    /**
     * Reads a contacter's tasks from the local database, grouped by category. The id must be
     * positive, so 0 or -5 give 11; a failed query returns its code with no data.
     */
    private ReturnData<Map<Category, List<Task>>> fetchContacterTasks(long contacterId, long lastUpdateTime, long lastCompleteTime, int requestCount, long lastTaskId) {
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<>();
        if (contacterId <= 0) {
            AppLog.warn(TAG, "invalid param of contacterId %d", contacterId);
            return result.setCode(11);
        }

        ReturnData<Map<Category, List<Task>>> tasks = DatabaseHelper.getInstance().getTaskDao().
                queryTasksByContacter(contacterId, lastUpdateTime, lastCompleteTime, requestCount, false);

        if (!tasks.isOk()) {
            AppLog.warn(TAG, "query contacter task list failed: %d", tasks.getCode());
            return result.setCode(tasks.getCode());
        }

        return tasks;
    }

    /**
     * Gets a contacter's completed tasks from the server, saves them, and returns them grouped by
     * category with uids filled in. A non-positive contacter id gives 11; a lastTaskUid that
     * resolves below 0 gives 607; a server error passes its code through.
     */
    private ReturnData<Map<Category, List<Task>>> fetchContacterTasksByUid(long contacterId, long sTime, long eTime, int count, String lastTaskUid) {
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<>();
        if (contacterId <= 0) {
            AppLog.warn(TAG, "invalid param of contacterId: %d", contacterId);
            return result.setCode(11);
        }

        long lastTaskId = 0;
        // An empty or null lastTaskUid leaves the start id at 0.
        if (!TextUtils.isEmpty(lastTaskUid)) {
            lastTaskId = TaskUtil.resolveTaskId(lastTaskUid);

            if (lastTaskId < 0) {
               AppLog.warn(TAG, "invalid taskIdResult[%d] from lastTaskUid: %s", lastTaskId, lastTaskUid);
                return result.setCode(607);
            }
        }

        ReturnData<Map<Category, List<TaskInternal>>> remoteResult = requestContacterCompleteList(contacterId, sTime, eTime, count, lastTaskId);

        if (!remoteResult.isOk()) {
            AppLog.warn(TAG, "request list from server failed: %d", remoteResult.getCode());
            return result.setCode(remoteResult.getCode());
        }

        Map<Category, List<TaskInternal>> dataMap = remoteResult.getFirstData();
        // An empty server answer is a success with an empty map, not 604 as in the tag and last-id
        // fetches.
        if (dataMap.isEmpty()) {
            AppLog.debug(TAG, "no data found from server");
            return result.setCode(0).setData(new HashMap<Category, List<Task>>(0));
        }

        List<TaskInternal> taskItems = TaskUtil.flattenTasks(dataMap);

        ReturnData saveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(taskItems, false);
        if (!saveResult.isOk()) {
            return result.setCode(saveResult.getCode());
        }


        // Category ids and task ids are collected after the save so both can be turned into uids
        // from local rows.
        long[] mfIds = TaskUtil.collectCategoryIds(dataMap);
        long[] tIds = TaskUtil.collectDataIds(taskItems);

        ReturnData<Map<Long, String>> mResult = DatabaseHelper.getInstance().getManifestDao().queryUidMapByInternalIds(mfIds);
        ReturnData<Map<Long, String>> tResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByInternalIds(tIds);
        // Either uid lookup failing gives 607 for the whole call, even though the tasks are
        // already saved.
        if (!mResult.isOk() || !tResult.isOk()) {
            AppLog.error(TAG, "invalid convert mfId result: %d or convert taskId result: %d", mResult.getCode(), tResult.getCode());
            return result.setCode(607);
        }

        Map<Category, List<Task>> retList = TaskUtil.mapCategoriesWithNames(dataMap, mResult.getFirstData(), tResult.getFirstData());

        return result.setCode(0).setData(retList);
    }

    /**
     * Posts the query to the contacter complete-list endpoint through ReloginRequestSender and
     * parses the reply into categories of tasks. A failure to build the body gives 11; any
     * exception while reading the reply, such as a missing "code" or "data" field, gives 174 with
     * the exception's message.
     */
    private ReturnData<Map<Category, List<TaskInternal>>> requestContacterCompleteList(long contacterId, long sTime, long eTime, int count, long lastTaskId) {

        JSONObject body = new JSONObject();
        try {
            body.put("contacter_id", contacterId);
            body.put("start_time", sTime);
            body.put("end_time", eTime);
            body.put("count", count);
            body.put("last_task_id", lastTaskId);
        }catch (Exception e){
            AppLog.error(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<Map<Category, List<TaskInternal>>>(11);
        }

        String url = ServerConfig.getUrl("/task/completelistbycontacter");

        // Headers come from RequestHeaders on each call, so they reflect the session at the moment
        // of sending.
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest request = new JsonRequest(url, body, headers);
        JSONObject jsonResult = ReloginRequestSender.getInstance().send(request);

        ReturnData<Map<Category, List<TaskInternal>>> returnData = new ReturnData<>();

        try {
            // getInt throws when "code" is absent, which sends the reply to the 174 branch; msg,
            // request_id and timestamp use opt methods and fall back to empty or 0.
            returnData.setCode(jsonResult.getInt("code"));
            returnData.setMessage(jsonResult.optString("msg"));
            returnData.setInfo(jsonResult.optString("request_id"));
            returnData.setTimestamp(jsonResult.optLong("timestamp"));
            // "data" is read only for a success code; for an error reply the server's code is kept
            // and no map is set.
            if (returnData.isOk()) {
                JSONArray jsDataArray = jsonResult.getJSONArray("data");

                Map<Category, List<TaskInternal>> map = TaskUtil.parseCategories(jsDataArray, false);
                returnData.setData(map);
                AppLog.info(TAG, "get contacter complete list success, contacterId = %d, size: %d", contacterId, map.size());
            } else {
                AppLog.warn(TAG, "get contacter complete list failed, contacterId = %d, errCode = %d", contacterId, returnData.getCode());
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "response parse exception: ", e);
            returnData.setCode(174).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * Returns two per-contact count maps from the local database, keyed by Long: totals at index 0
     * and expired counts at index 1. Either query failing returns that query's result directly.
     */
    private ReturnData<Map<Long, Integer>> fetchMfTaskCounts(){

        ReturnData<Map<Long, Integer>> returnData = new ReturnData<>();

        ReturnData<Map<Long, Integer>> totalList = DatabaseHelper.getInstance().getTaskDao().queryContactNumbers(false);
        if(!totalList.isOk()){
            AppLog.error(TAG, "query mf total task num failed: %d", totalList.getCode());
            return totalList;
        }

        ReturnData<Map<Long, Integer>> expireList = DatabaseHelper.getInstance().getTaskDao().queryContactNumbers(true);

        if(!expireList.isOk()){
            AppLog.error(TAG, "query mf expire task num failed: %d", expireList.getCode());
            return expireList;
        }

        Map<Long, Integer> totalMap = totalList.getFirstData();
        Map<Long, Integer> expireMap = expireList.getFirstData();

        returnData.setCode(0).setDataArray(new Map[]{totalMap, expireMap});

        return returnData;

    }

    /**
     * Asks the server's search with type 91 and a fixed last value of -1, and reads the member
     * list from data index 1. A missing list is treated as an empty success, not an error.
     */
    private ReturnData<List<Member>> fetchMembers(String mfId, int limit, int sort) {

        ReturnData<List<Member>> returnData = new ReturnData<>();
        ReturnData<Object> result = TaskApi.getInstance().searchTasks(mfId, 91,limit, sort, -1);

        if (!result.isOk()) {
            return returnData.setCode(result.getCode());
        }

        // The unchecked cast assumes the search put a List of Member at index 1; a different type
        // would fail later when elements are read.
        List<Member> memberList = (List<Member>) result.getData(1);

        if (memberList == null) {
            AppLog.info(TAG, "invalid param of memberList at index 1 null");
            return returnData.setCode(0).setData(new ArrayList<Member>(0));
        }

        return returnData.setCode(0).setData(memberList);
    }

    /**
     * Server task search with type 9; isDesc sends -1, otherwise 0. Found tasks are saved locally,
     * then given uids, decimal manifest ids and isOnlyMe before being returned.
     */
    private ReturnData<List<Task>> fetchSearchTasks(String mfId, int limit, int sort, boolean isDesc) {
        ReturnData<List<Task>> returnData = new ReturnData<>();
        ReturnData<Object> result = TaskApi.getInstance().searchTasks(mfId, 9,limit, sort, isDesc ? -1 : 0);

        if (!result.isOk()) {
            return returnData.setCode(result.getCode());
        }


        List<TaskInternal> searchTaskList = (List<TaskInternal>) result.getData(0);

        if (searchTaskList == null) {
            AppLog.info(TAG, "invalid param of memberList at index 1 null");
            return returnData.setCode(0).setData(new ArrayList<Task>(0));
        }

        // For an empty list the search's own code is returned, which is a success code since
        // failures returned above.
        if (CollectionUtils.isEmpty(searchTaskList)) {
            return returnData.setCode(result.getCode()).setData(new ArrayList<Task>(0));
        }

        // A failed save is only logged; the uid lookup below then falls back to decimal internal
        // ids for tasks without rows.
        ReturnData saveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(searchTaskList, false);

        if (!saveResult.isOk()) {
            AppLog.warn(TAG, "save search task list result failed: %d", saveResult.getCode());
        }


        long[] ids = TaskUtil.collectDataIds(searchTaskList);
        ReturnData<Map<Long, String>> uResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByInternalIds(ids);
        Map<Long, String> tUidMap = uResult.isOk() ? uResult.getFirstData() : new HashMap<Long, String>(0);
        List<Task> tempTaskList = new ArrayList<>(searchTaskList.size());

        for (Task dataItem : searchTaskList) {

            String uid = tUidMap.get(((TaskInternal)dataItem).internalId);
            if (TextUtils.isEmpty(uid)) {
                uid = String.valueOf(((TaskInternal)dataItem).internalId);
            }
            ((TaskInternal)dataItem).uid = uid;

            ((TaskInternal)dataItem).mfId = String.valueOf(((TaskInternal)dataItem).internalMfId);

            ReturnData<ManifestInternal> mData = DatabaseHelper.getInstance().getManifestDao().
                    queryByInternalId(((TaskInternal)dataItem).internalMfId);
            if (mData.isOk()) {
                if(mData.getFirstData().mfType == 2){
                    ((TaskInternal)dataItem).isOnlyMe = true;
                } else {
                    ((TaskInternal)dataItem).isOnlyMe = false;
                }
            }

            tempTaskList.add(dataItem);
        }

        return returnData.setCode(0).setData(tempTaskList);
    }

    /**
     * Server manifest search with type 92; each result pairs a manifest with optional third-party
     * fields. Entries without a manifest are dropped, the rest are saved locally and returned with
     * uids.
     */
    private ReturnData<List<Manifest>> fetchSearchManifests(String mfName, int limit, int sort) {
        ReturnData<List<Manifest>> returnData = new ReturnData<>();
        ReturnData<Object> result = TaskApi.getInstance().searchMfs(mfName, 92,limit, sort);

        if (!result.isOk()) {
            return returnData.setCode(result.getCode());
        }

        List<MfMemBean> iMfMemList = (List<MfMemBean>) result.getData(0);
        if (iMfMemList == null) {
            AppLog.info(TAG, "invalid param of iMfMemList at index 0 null");
            return returnData.setCode(0).setData(new ArrayList<Manifest>(0));
        }

        if (CollectionUtils.isEmpty(iMfMemList)) {
            return returnData.setCode(result.getCode()).setData(new ArrayList<Manifest>(0));
        }


        List<ManifestInternal> manifestList = new ArrayList<>();
        for(MfMemBean m : iMfMemList){
            ManifestInternal manifest = m.manifest;
            if(manifest != null){
                // When third-party data is present its id, manager id and start time are copied
                // onto the manifest before saving, so the saved row carries them.
                MfThird mfThird = m.mfThirdInternal;
                if(mfThird != null){
                    manifest.thirdId = mfThird.thirdId;
                    manifest.thirdManagerId = mfThird.thirdManagerId;
                    manifest.startTime = mfThird.thirdStartTime;
                }
                manifestList.add(manifest);
            }

        }

        // A failed manifest save is only logged; results are still returned.
        ReturnData saveResult = DatabaseHelper.getInstance().getManifestDao().saveAll(manifestList, false);

        if (!saveResult.isOk()) {
            AppLog.warn(TAG, "save search manifest list result failed: %d", saveResult.getCode());
        }


        // Uids come from local rows; a manifest with no row gets its decimal internal id, as with
        // tasks.
        long[] ids = TaskUtil.collectDataIds(manifestList);
        ReturnData<Map<Long, String>> uResult = DatabaseHelper.getInstance().getManifestDao().queryUidMapByInternalIds(ids);
        Map<Long, String> tUidMap = uResult.isOk() ? uResult.getFirstData() : new HashMap<Long, String>(0);
        List<Manifest> tempTaskList = new ArrayList<>();

        for (ManifestInternal dataItem : manifestList) {

            String uid = tUidMap.get(dataItem.internalId);
            if (TextUtils.isEmpty(uid)) {
                uid = String.valueOf(dataItem.internalId);
            }
            dataItem.uid = uid;

            tempTaskList.add(dataItem);
        }

        return returnData.setCode(0).setData(tempTaskList);
    }

    /**
     * Gets tasks for a time window from the server, saves them, and returns them grouped by
     * category with uids. A lastUid resolving below 0 gives 607; an empty answer is a success with
     * an empty map; a failed save or uid lookup returns its code or 607.
     */
    private ReturnData<Map<Category,List<Task>>> fetchTasksByTime(long startTimestamp, long endTimestamp, int count, long startId, int flag, String lastUid){
        ReturnData<Map<Category, List<Task>>> returnData = new ReturnData<>();
        long lastTaskId = 0;
        if (!TextUtils.isEmpty(lastUid)) {
            lastTaskId = TaskUtil.resolveTaskId(lastUid);

            if (lastTaskId < 0) {
                AppLog.warn(TAG, "invalid taskIdResult[%d] from lastTaskUid: %s", lastTaskId, lastUid);
                return returnData.setCode(607);
            }
        }

        // startId, flag and the resolved lastTaskId go to the server unchanged; a missing lastUid
        // sends 0.
        ReturnData<Map<Category, List<TaskInternal>>> respond = TaskApi.getInstance().listTasksByTime(startTimestamp, endTimestamp,count,
                startId, flag, lastTaskId);
        if(!respond.isOk()) {
            return returnData.setCode(respond.getCode());
        }

        Map<Category, List<TaskInternal>> dataMap = respond.getFirstData();
        if (dataMap.isEmpty()) {
            AppLog.debug(TAG, "no data found from server");
            return returnData.setCode(0).setData(new HashMap<Category, List<Task>>(0));
        }

        List<TaskInternal> taskItems = TaskUtil.flattenTasks(dataMap);

        ReturnData saveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(taskItems, false);
        if (!saveResult.isOk()) {
            return returnData.setCode(saveResult.getCode());
        }

        long[] mfIds = TaskUtil.collectCategoryIds(dataMap);
        long[] tIds = TaskUtil.collectDataIds(taskItems);

        ReturnData<Map<Long, String>> mResult = DatabaseHelper.getInstance().getManifestDao().queryUidMapByInternalIds(mfIds);
        ReturnData<Map<Long, String>> tResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByInternalIds(tIds);
        if (!mResult.isOk() || !tResult.isOk()) {
            AppLog.error(TAG, "invalid convert mfId result: %d or convert taskId result: %d", mResult.getCode(), tResult.getCode());
            return returnData.setCode(607);
        }

        Map<Long, String> mUidMap = mResult.getFirstData();
        Map<Long, String> tUidMap = tResult.getFirstData();
        Map<Category, List<Task>> retList = TaskUtil.mapCategoriesWithNames(dataMap, mUidMap, tUidMap);

        // These clears run after retList is built and empty the helper maps and the flattened
        // list; a change that makes retList reuse one of them would hand callers an emptied
        // collection.
        tUidMap.clear();
        mUidMap.clear();
        taskItems.clear();
        dataMap.clear();
        return returnData.setCode(0).setData(retList);
    }

    /**
     * Static, so it can be called without a requester; the async path reaches it as type 13.
     * Fetches archived actions of one task from the server, saves them as tasks, then fixes uids
     * and drops some actions using local task state.
     */
    public static ReturnData<List<TaskAction>> queryTaskActions(String tUidArg, long sTime, long eTime, int count) {

        ReturnData<List<TaskAction>> returnData = new ReturnData<>();

        // A uid that can't be turned into a positive internal id gives 607 before any network
        // call.
        final long taskId = EntityValues.internalIdOf(tUidArg, (byte) 3);
        if (taskId <= 0) {
            AppLog.warn(TAG, "query internalId for uid[%s] failed", tUidArg);
            return returnData.setCode(607);
        }


        ReturnData<List<TaskAction>> respData = TaskApi.getInstance().listArchivedActions(taskId, sTime, eTime, count);
        if (!respData.isOk()) {
            return returnData.setCode(respData.getCode());
        }

        List<TaskAction> actions = respData.getFirstData();
        if (CollectionUtils.isEmpty(actions)) {
            // An empty action list returns the server's success code with an empty list.
            return returnData.setCode(respData.getCode()).setData(new ArrayList<TaskAction>(0));
        }

        List<TaskInternal> taskList = TaskUtil.toTaskInternals(actions);
        ReturnData saveResult = DatabaseHelper.getInstance().getTaskDao().saveAll(taskList, false);
        if (!saveResult.isOk()) {
            AppLog.warn(TAG, "save taskaction list result failed: %d", saveResult.getCode());
        }

        long[] tIds = TaskUtil.collectDataIds(actions);
        ReturnData<List<TaskInternal>> tResult = DatabaseHelper.getInstance().getTaskDao().queryTasksByInternalIds(tIds);
        // When the local lookup fails every action is treated as having no local task and gets its
        // decimal internal id as uid.
        final Map<Long, TaskInternal> taskMap = !tResult.isOk()
                ? new HashMap<Long, TaskInternal>(0) : TaskUtil.indexByDataId(tResult.getFirstData());

        Iterator<TaskAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            final TaskAction action = iterator.next();
            // Every action gets the task uid argument as its mfId.
            action.mfId = String.valueOf(tUidArg); // set action's mfid

            final TaskInternal task = taskMap.get(action.internalId);
            if (task != null) {
                // The && binds first: an action is kept when its task is archived and not deleted,
                // or its syncState is not 1, or its updateTime is at least 300000 ms old. For
                // example, an unarchived task with syncState 1 updated 120000 ms ago fails all
                // three tests and its action is removed.
                if (!task.isDeleted && task.isArchived || task.syncState != 1
                        || (System.currentTimeMillis() - task.updateTime) >= (5 * 60 * 1000)) {
                    action.uid = task.uid; // set action's uid
                    continue;
                }
                // drop actions whose task was committed within the last five minutes
                iterator.remove();
                continue;
            }
            // Actions whose task has no local row are kept with the decimal internal id as uid.
            action.uid = String.valueOf(action.internalId); // set action's uid
        }

        return returnData.setCode(0).setData(actions);
    }

    /**
     * Turns the uid into an internal id and asks the server's clearRecycleBin with it, returning
     * that call's code. The data is always the uid argument, even on failure; a non-positive id
     * gives 607 without a server call.
     */
    private ReturnData<String> fetchTaskInfo(String tUidArg){

        ReturnData<String> returnData = new ReturnData<>();
        returnData.setData(tUidArg);

        final long mfId = EntityValues.internalIdOf(tUidArg, (byte) 3);
        if (mfId <= 0) {
            AppLog.warn(TAG, "query internalId for uid[%s] failed", tUidArg);
            return returnData.setCode(607);
        }

        ReturnData data = TaskApi.getInstance().clearRecycleBin(mfId);

        return returnData.setCode(data.getCode());

    }


    /**
     * One background request: seq and type are fixed when it is built, doInBackground runs the
     * fetch on the executor thread, and onPostExecute delivers the result on the main thread.
     */
    private class AsyncRequest extends AsyncTask {

        /**
         * The number returned to the caller; passed back unchanged in the callback.
         */
        private int seq;
        /**
         * Selects both the fetch in runRequest and the callback in dispatchResult; the two
         * switches must stay in step, and 15 has no case in either.
         */
        private int type;

        public AsyncRequest(int seq, int type) {
            this.seq = seq;
            this.type = type;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Every fetch returns a ReturnData, so this cast holds for every type code.
            ReturnData ret = (ReturnData) o;
            dispatchResult(ret);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ReturnData returnData = runRequest(params);
            return returnData;
        }

        /**
         * An unknown type falls through to default and no listener is called, so the caller never
         * hears back for that seq.
         */
        protected void dispatchResult(ReturnData result) {
            switch (type) {
                case 1:
                    listenerHub.onCategoryTaskListQuery(seq, result);
                    break;
                case 2:
                    listenerHub.onCategoryTaskSync(seq, result);
                    break;
                case 3:
                    listenerHub.onCategoryTaskQuery(seq, result);
                    break;
                case 4:
                    listenerHub.onCategoryAdd(seq, result);
                    break;
                case 5:
                    listenerHub.onCategoryStat(seq, result);
                    break;
                case 6:
                    listenerHub.onCategoryMapQuery(seq, result);
                    break;
                case 7:
                    listenerHub.onCategoryMapSync(seq, result);
                    break;
                case 8:
                    listenerHub.onCategoryRemove(seq, result);
                    break;
                case 9:
                    listenerHub.onCategoryCount(seq, result);
                    break;
                case 10:
                    listenerHub.onCategoryTaskList(seq, result);
                    break;
                case 11:
                    listenerHub.onMemberList(seq, result);
                    break;
                case 12:
                    listenerHub.onCategoryTaskMap(seq, result);
                    break;
                case 13:
                    listenerHub.onTaskActionList(seq, result);
                    break;
                case 14:
                    listenerHub.onActionName(seq, result);
                    break;
                case 16:
                    listenerHub.onCategoryGroup(seq, result);
                    break;
                case 17:
                    listenerHub.onTopCategoryMap(seq, result);
                    break;
                case 18:
                    listenerHub.onManifestList(seq, result);
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        }

        /**
         * Unboxes params with the types each public method passed; the order of params must match
         * the order of arguments given to executeAsync.
         */
        protected ReturnData runRequest(Object[] params) {
            // Starts at code -1 so an unknown type still returns a non-null result.
            ReturnData result = new ReturnData(-1);
            switch (type) {
                case 1:
                    // A null mfId is checked inside fetchMfTasks, but a null in any boxed numeric
                    // slot here would throw when unboxed.
                    result = fetchMfTasks((String) params[0], (Long) params[1], (Long) params[2], (Integer) params[3], (Boolean) params[4]);
                    break;
                case 2:
                    result = filterTasks((SmartFilterRule) (params[0]),0);
                    break;
                case 3:
                    result = fetchMfCompleteTasks((String) params[0], (Long) params[1], (Long) params[2], (Integer) params[3]);
                    break;
                case 4:
                    result = fetchContacterTasks((Long) params[0], (Long) params[1], (Long) params[2], (Integer) params[3], (Long) params[4]);
                    break;
                case 5:
                    result = fetchSmartFilterCounts();
                    break;
                case 6:
                    result = fetchTaskCategories((String)params[0]);
                    break;
                case 7:
                    result = fetchTasksByTag((String)params[0], (Integer)params[1], (String)params[2]);
                    break;
                case 8:
                    result = fetchContacterTasksByUid((Long)params[0], (Long)params[1], (Long)params[2], (Integer)params[3], (String)params[4]);
                    break;
                case 9:
                    result = fetchMfTaskCounts();
                    break;
                case 10:
                    result = fetchSearchTasks((String)params[0], (Integer)params[1], (Integer)params[2], (Boolean)params[3]);
                    break;
                case 11:
                    result = fetchMembers((String)params[0], (Integer)params[1], (Integer)params[2]);
                    break;
                case 12:
                    result = fetchTasksByTime((Long)params[0], (Long)params[1], (Integer)params[2],
                            (Long)params[3], (Integer)params[4], (String)params[5]);
                    break;
                case 13:
                    result = queryTaskActions((String)params[0], (Long)params[1], (Long)params[2], (Integer)params[3]);
                    break;
                case 14:
                    result = fetchTaskInfo((String)params[0]);
                    break;
                case 16:
                    result = fetchTasksByLastId((Integer) params[0], (String) params[1]);
                    break;
                case 17:
                    result = filterTasksGrouped((SmartFilterRule) (params[0]),0);
                    break;
                case 18:
                    result = fetchSearchManifests((String)params[0], (Integer)params[1], (Integer)params[2]);
                    break;
                // Unknown type codes return the -1 result built above.
                default:
                    break;
            }
            return result;
        }

    }

}
