/*
 * Runs folder operations against the local database on a shared thread pool and reports each
 * result to a TaskDispatcher callback. Each public async method passes a numeric action code and
 * its arguments to executeAsync, which starts a FolderAsyncTask. In the background, runOperation
 * picks the private method for that action. On completion, dispatchResult sends its ReturnData to
 * the callback for that action, tagged with the request id that was returned to the caller.
 * moveManifestToFolder works differently: it runs on the calling thread and returns its ReturnData
 * directly.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.FolderDao;
import com.sellelor.tasksdk.core.dispatch.TaskDispatcher;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.List;
import java.util.concurrent.Executor;

public class FolderTask implements FolderDao {
    private static final String TAG = "FolderTask";

    private TaskDispatcher folderService;
    /**
     * All tasks of this class run on this shared pool, passed to executeOnExecutor, rather than on
     * AsyncTask's default executor.
     */
    private Executor executor = ThreadPools.threadPoolExecutor;
    /**
     * Static, so ids are shared by all FolderTask instances; it starts at 0, so the first call
     * returns 0 and the next 1. Each async method gives the current value to its task, then
     * returns it and increments it, so the returned id matches the one the callback carries.
     */
    private static int nextRequestId;

    public FolderTask(TaskDispatcher service) {
        folderService = service;
    }

    @Override
    public int loadFolders() {
        // Action 1 lists all folders; the result goes to onFolderListLoad.
        executeAsync(nextRequestId, 1);
        return nextRequestId++;
    }

    @Override
    public int createFolder(Folder folder, String[] tagNames) {
        // Action 2 inserts a new folder and then moves each manifest uid in tagNames into it.
        // tagNames may be null.
        executeAsync(nextRequestId, 2, folder, tagNames);
        return nextRequestId++;
    }

    @Override
    public int deleteFolder(String id) {
        // Action 5 deletes only the folder, while action 7 also deletes an inbox rule; both report
        // through onFolderIdLoad.
        executeAsync(nextRequestId, 5, id);
        return nextRequestId++;
    }

    @Override
    public int deleteFolderWithRule(String id, InboxRule rule) {
        executeAsync(nextRequestId, 7, id, rule);
        return nextRequestId++;
    }

    @Override
    public int renameFolder(String id, String newName) {
        // Action 3 renames; the result goes to onFolderUpdate.
        executeAsync(nextRequestId, 3, id, newName);
        return nextRequestId++;
    }

    @Override
    public int updateFolderOrder(String id, long newCount) {
        // The long is autoboxed to Long by the varargs call, which is why runOperation casts
        // params[1] to Long; the result goes to onFolderUpdateReturn.
        executeAsync(nextRequestId, 4, id, newCount);
        return nextRequestId++;
    }

    @Override
    public int loadFolder(String id) {
        // Action 6 loads one folder; the result goes to onFolderLoad.
        executeAsync(nextRequestId, 6, id);
        return nextRequestId++;
    }

    @Override
    public ReturnData moveManifestToFolder(String id, long itemId) {
        // Runs synchronously on the caller's thread; id is the manifest uid and itemId is the
        // folder internal id written into folder_id.
        return assignFolderInternal(id, itemId);
    }

    private void executeAsync(int requestId, int action, Object... data) {
        FolderAsyncTask asyncTask = new FolderAsyncTask(requestId, action);
        asyncTask.executeOnExecutor(executor, data);
    }

    private ReturnData<List<Folder>> fetchAllFolders() {
        // The DAO's list result is returned as is, on success and on failure alike.
        ReturnData<List<Folder>> retData = DatabaseHelper.getInstance().getFolderDao().listFolders();
        if (retData.isOk()) {

        } else {

        }
        return retData;
    }

    private ReturnData<Object> createFolderInternal(Folder item, String[] items) {
        ReturnData<Object> newRetData = new ReturnData<Object>();
        FolderInternal mFolder = new FolderInternal(item);
        mFolder.internalId = EntityValues.generateInternalId();
        mFolder.siteId = UserSession.getInstance().getSiteId();
        mFolder.creatorId = UserSession.getInstance().getUserId();
        mFolder.isDeleted = false;
        // New rows start with action 1 and syncState 1, and updateTime equals createTime.
        mFolder.action = 1;
        mFolder.syncState = 1;
        mFolder.createTime = DateTimeUtils2.currentMillis();
        mFolder.updateTime = mFolder.createTime;
        // orderNum starts as the creation time in millis, so a folder created later gets a larger
        // order value until updateFolderOrder changes it.
        mFolder.orderNum = mFolder.createTime;

        ReturnData<FolderInternal> retData = DatabaseHelper.getInstance().getFolderDao().insert(mFolder);
        if (!retData.isOk()) {
            return newRetData.setCode(retData.getCode());
        }
        // The inserted row, not mFolder, supplies the internal id used for the moves below.
        FolderInternal mfolder = retData.getFirstData();
        if (items != null) {
            for (String uid : items) {
                // Stops at the first manifest that fails and returns its code; the folder insert
                // and any earlier moves are not undone here.
                ReturnData<Object> tmpRet = assignFolderInternal(uid, mfolder.internalId);
                if (!tmpRet.isOk()) {
                    return newRetData.setCode(tmpRet.getCode());
                }
            }
        }

        // On success the data holds the inserted folder and the uid array as it was passed, which
        // may be null.
        return newRetData.setCode(0).setDataArray(mfolder, items);
    }

    /**
     * Only the current user's member row for the manifest is changed. That row gets the folder's
     * internal id and action_type 6. If the manifest uid is unknown, the lookup's own result and
     * code are returned unchanged.
     */
    private ReturnData assignFolderInternal(String item, long key) {
        ReturnData<Long> taskRet = DatabaseHelper.getInstance().getManifestDao().queryInternalId(item);
        if (!taskRet.isOk()) {
            AppLog.warn(TAG, "query mf internal id failed, uid = %s, errCode = %d", item, taskRet.getCode());
            return taskRet;
        }

        long messageId = taskRet.getFirstData();
        // The member row to update is picked by both the manifest's internal id and the session's
        // user id.
        long uid = UserSession.getInstance().getUserId();

        ContentValues values = new ContentValues();
        values.put("folder_id", key);
        values.put("action_type", (byte) 6);

        ReturnData<Object> retData = DatabaseHelper.getInstance().getMfMemRelationDao().updateRelation(messageId, uid, values);

        return retData;
    }

    private ReturnData<Object> deleteFolderInternal(String item) {
        if (TextUtils.isEmpty(item)) {
            AppLog.warn(TAG, "invalid param of uid null");
            // A null or empty uid and an unknown uid below both give code 11, so a caller cannot
            // tell them apart by code.
            return new ReturnData<Object>(11);
        }

        ReturnData<FolderInternal> retData = DatabaseHelper.getInstance().getFolderDao().queryByUid(item);
        if (!retData.isOk()) {
            AppLog.warn(TAG, "folder not found, uid = %s", item);
            return new ReturnData<Object>(11);
        }

        if (retData.getFirstData().isDefault) {
            AppLog.warn(TAG, "folder is system default, can't delete");
            // Default folders are refused with -1 before any delete is attempted.
            return new ReturnData<Object>(-1);
        }

        ReturnData<Object> deleteRet = DatabaseHelper.getInstance().getFolderDao().deleteByUid(item);

        return deleteRet;
    }

    private ReturnData<Object> deleteFolderAndRuleInternal(String folderUid, InboxRule rule) {
        if (TextUtils.isEmpty(folderUid)) {
            AppLog.warn(TAG, "invalid param of uid null");
            return new ReturnData<Object>(11);
        }

        ReturnData<FolderInternal> retData = DatabaseHelper.getInstance().getFolderDao().queryByUid(folderUid);
        if (!retData.isOk()) {
            AppLog.warn(TAG, "folder not found, uid = %s", folderUid);
            return new ReturnData<Object>(11);
        }

        if (retData.getFirstData().isDefault) {
            AppLog.warn(TAG, "folder is system default, can't delete");
            return new ReturnData<Object>(-1);
        }

        // The rule is deleted before the folder, so if the rule delete fails the folder stays and
        // the rule DAO's code is returned. The folder checks above run first, so an invalid or
        // default folder leaves the rule untouched.
        ReturnData<Object> deleteInboxRuleResult = DatabaseHelper.getInstance().getInboxRuleDao().deleteByUid(rule.uid);
        if (!deleteInboxRuleResult.isOk()) {
            AppLog.warn(TAG, "deleteInboxRuleResult failed");
            return new ReturnData<Object>(deleteInboxRuleResult.getCode());
        }

        ReturnData<Object> deleteRet = DatabaseHelper.getInstance().getFolderDao().deleteByUid(folderUid);

        return deleteRet;
    }

    private ReturnData<UpdateReturnValue> renameFolderInternal(String uid, String name) {
        // The result object is built before validation, so failure results still carry the uid and
        // the requested name.
        UpdateReturnValue rv = new UpdateReturnValue<String>((byte) 3, uid, name);
        ReturnData<UpdateReturnValue> retData = new ReturnData<UpdateReturnValue>().setData(rv);

        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(name)) {
            AppLog.warn(TAG, "invalid param of uid[%s] or folderName[%s]", uid, name);
            return retData.setCode(11);
        }

        ContentValues values = new ContentValues();
        values.put("folder_name", name);
        // action_type 3 is written together with the new name, and the update's own code becomes
        // the result code.
        values.put("action_type", (byte) 3);

        ReturnData<Object> updateRet = DatabaseHelper.getInstance().getFolderDao().updateByUid(uid, values);
        return retData.setCode(updateRet.getCode());
    }

    private ReturnData<UpdateReturnValue> updateFolderOrderInternal(String item, long count) {
        UpdateReturnValue rv = new UpdateReturnValue<Long>((byte) 3, item, count);
        // As with rename, the result carries the uid and requested order value even when
        // validation fails.
        ReturnData<UpdateReturnValue> retData = new ReturnData<UpdateReturnValue>().setData(rv);

        if (TextUtils.isEmpty(item)) {
            AppLog.warn(TAG, "invalid param of uid[%s]", item);
            return retData.setCode(11);
        }

        ContentValues values = new ContentValues();
        // count is stored directly as order_num with action_type 12; no range check is applied.
        values.put("order_num", count);
        values.put("action_type", (byte) 12);

        ReturnData<Object> updateRet = DatabaseHelper.getInstance().getFolderDao().updateByUid(item, values);
        return retData.setCode(updateRet.getCode());
    }

    private ReturnData<Folder> getFolderInternal(String item) {
        ReturnData<Folder> newRetData = new ReturnData<Folder>();
        if (TextUtils.isEmpty(item)) {
            AppLog.warn(TAG, "invalid param of mfId = %s", item);
            return newRetData.setCode(11);
        }

        ReturnData<FolderInternal> retData = DatabaseHelper.getInstance().getFolderDao().queryByUid(item);
        if (!retData.isOk()) {
            AppLog.warn(TAG, "query folder internal failed: %d", retData.getCode());
            return newRetData.setCode(retData.getCode());
        }

        FolderInternal fds = retData.getFirstData();

        // The FolderInternal row is returned directly as the Folder, without conversion.
        return newRetData.setCode(0).setData(fds);
    }

    /**
     * Holds one request: requestId and action are fixed at construction. doInBackground runs the
     * operation on the executor, and onPostExecute passes the result to the matching callback on
     * the main thread.
     */
    private class FolderAsyncTask extends AsyncTask<Object, Void, ReturnData> {
        private int requestId;
        private int action;

        @Override
        protected ReturnData doInBackground(Object... data) {
            return runOperation(data);
        }

        @Override
        protected void onPostExecute(ReturnData aData) {
            dispatchResult(aData);
        }

        public FolderAsyncTask(int reqId, int act) {
            requestId = reqId;
            action = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void dispatchResult(ReturnData retData) {
            // Actions 5 and 7 share a callback; an action outside 1 to 7 reaches no callback.
            switch (action) {
                case 1:
                    folderService.onFolderListLoad(requestId, retData);
                    break;
                case 2:
                    folderService.onFolderObjectLoad(requestId, retData);
                    break;
                case 3:
                    folderService.onFolderUpdate(requestId, retData);
                    break;
                case 4:
                    folderService.onFolderUpdateReturn(requestId, retData);
                    break;
                case 5:
                case 7:
                    folderService.onFolderIdLoad(requestId, retData);
                    break;
                case 6:
                    folderService.onFolderLoad(requestId, retData);
                    break;
            }
            super.onPostExecute(retData);
        }

        protected ReturnData runOperation(Object... params) {
            // An action that no case handles leaves this default result with code -1.
            ReturnData retData = new ReturnData<Object>(-1);
            switch (action) {
                case 1:
                    retData = fetchAllFolders();
                    break;
                case 2:
                    // params arrive in the order the public method passed them to executeAsync, so
                    // each cast here depends on that order.
                    retData = createFolderInternal((Folder) params[0], (String[]) params[1]);
                    break;
                case 3:
                    retData = renameFolderInternal((String) params[0], (String) params[1]);
                    break;
                case 4:
                    retData = updateFolderOrderInternal((String) params[0], (Long) params[1]);
                    break;
                case 5:
                    retData = deleteFolderInternal((String) params[0]);
                    break;
                case 6:
                    retData = getFolderInternal((String) params[0]);
                    break;
                case 7:
                    retData = deleteFolderAndRuleInternal((String) params[0], (InboxRule) params[1]);
                    break;
            }

            return retData;
        }
    }
}
