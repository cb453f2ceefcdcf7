/*
 * Runs inbox rule create, delete, update and list operations against the local database on a
 * shared thread pool and reports each result to an InboxRuleDispatcher callback. The public async
 * methods pass an action code and arguments to executeAsync, and InboxRuleAsyncTask runs the
 * matching private method in the background. dispatchResult then sends the ReturnData to that
 * action's callback, tagged with the returned request id. Callers refer to a rule's target folder
 * by uid, while storage keeps the folder internal id, so create, update and list each translate
 * between the two through the folder DAO. queryInboxRules runs the list query synchronously on the
 * caller's thread.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.InboxRuleDao;
import com.sellelor.tasksdk.core.dispatch.InboxRuleDispatcher;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class InboxRuleTask implements InboxRuleDao {
    private static final String TAG = "InboxRuleTask";

    private InboxRuleDispatcher inboxRuleService;
    private Executor executor = ThreadPools.threadPoolExecutor;
    /**
     * Static and shared by all instances; it starts at 1, so the first call returns 1. Each async
     * method returns the id it passed to its task and then increments it.
     */
    private static int nextRequestId = 1;

    public InboxRuleTask(InboxRuleDispatcher service) {
        inboxRuleService = service;
    }

    @Override
    public int insertInboxRule(InboxRule inboxRule) {
        // Action 1 inserts; the result goes to onInboxRuleAdd.
        executeAsync(nextRequestId, 1, inboxRule);
        return nextRequestId++;
    }

    @Override
    public int deleteInboxRule(String id) {
        // Action 2 deletes by uid; the result goes to onInboxRuleStringLoad.
        executeAsync(nextRequestId, 2, id);
        return nextRequestId++;
    }

    @Override
    public int updateInboxRule(InboxRule obj) {
        // Action 3 updates; the result goes to onInboxRuleLoad.
        executeAsync(nextRequestId, 3, obj);
        return nextRequestId++;
    }

    @Override
    public int loadInboxRules() {
        executeAsync(nextRequestId, 4);
        return nextRequestId++;
    }

    @Override
    public ReturnData<List<InboxRule>> queryInboxRules() {
        // Same query as loadInboxRules (action 4), but run on the calling thread with its result
        // returned directly.
        return queryInboxRuleList();
    }

    private void executeAsync(int requestId, int action, Object... data) {
        InboxRuleAsyncTask asyncTask = new InboxRuleAsyncTask(requestId, action);
        asyncTask.executeOnExecutor(executor, data);
    }

    private ReturnData<InboxRule> addInboxRuleInternal(InboxRule inboxRule) {
        ReturnData<InboxRule> newRetData = new ReturnData<InboxRule>();

        if (inboxRule == null) {
            AppLog.warn(TAG, "invalid param of inboxRule null");
            return newRetData.setCode(11);
        }

        // The target folder uid is resolved to its internal id before anything is written; if that
        // lookup fails, nothing is inserted and its code is returned.
        ReturnData<Long> retData = DatabaseHelper.getInstance().getFolderDao().queryInternalId(inboxRule.targetFolderUid);
        if (!retData.isOk()) {
            AppLog.warn(TAG, "query to mf id failed for [%s], errCode = %d",
                    inboxRule.targetFolderUid, retData.getCode());
            return newRetData.setCode(retData.getCode());
        }

        InboxRuleInternal mInboxRule = new InboxRuleInternal(inboxRule);
        mInboxRule.internalId = EntityValues.generateInternalId();
        mInboxRule.targetFolderId = retData.getFirstData();
        mInboxRule.creatorId = UserSession.getInstance().getUserId();
        mInboxRule.createTime = DateTimeUtils2.currentMillis();
        mInboxRule.updateTime = mInboxRule.createTime;
        mInboxRule.isDeleted = false;
        // New rules start with action 1 and syncState 1, and updateTime equals createTime.
        mInboxRule.action = 1;
        mInboxRule.syncState = 1;

        ReturnData<InboxRuleInternal> insertRet = DatabaseHelper.getInstance().getInboxRuleDao().insert(mInboxRule);
        if (!insertRet.isOk()) {
            return newRetData.setCode(insertRet.getCode());
        }
        // On success the data is the inserted row, not the rule that was passed in.
        newRetData.setCode(insertRet.getCode()).setData(insertRet.getFirstData());
        return newRetData;
    }

    private ReturnData<Object> deleteInboxRuleInternal(String item) {
        ReturnData<Object> newRetData = new ReturnData<Object>();
        if (TextUtils.isEmpty(item)) {
            AppLog.warn(TAG, "invalid param of inboxRuleUid null");
            return newRetData.setCode(11);
        }

        // A non-empty uid goes straight to the DAO, and its result is returned as is.
        return DatabaseHelper.getInstance().getInboxRuleDao().deleteByUid(item);
    }

    private ReturnData<InboxRule> updateInboxRuleInternal(InboxRule inboxRule) {
        ReturnData<InboxRule> newRetData = new ReturnData<InboxRule>();

        if (inboxRule == null) {
            AppLog.warn(TAG, "invalid param of inboxRule null");
            return newRetData.setCode(11);
        }

        // The whole folder row is fetched only to get its internal id; a missing folder stops the
        // update with the lookup's code.
        ReturnData<FolderInternal> folderRet = DatabaseHelper.getInstance().getFolderDao().queryByUid(inboxRule.targetFolderUid);
        if (!folderRet.isOk()) {
            AppLog.warn(TAG, "querySingle folder failed, error code: " + folderRet.getCode());
            return newRetData.setCode(folderRet.getCode());
        }

        ContentValues values = new ContentValues();
        values.put("from_manager_id", inboxRule.fromManagerId);
        values.put("target_folder_id", folderRet.getFirstData().internalId);
        // is_apply_now is stored as byte 1 or 0, and action_type 2 is written with the changed
        // columns.
        values.put("is_apply_now", inboxRule.isApplyNow ? (byte) 1 : (byte) 0);
        values.put("action_type", (byte) 2);

        // Only from_manager_id, target_folder_id, is_apply_now and action_type are written; other
        // fields of inboxRule are not stored by this update.
        ReturnData<Object> updateRet = DatabaseHelper.getInstance().getInboxRuleDao().updateByUid(inboxRule.uid, values);
        if (!updateRet.isOk()) {
            AppLog.warn(TAG, "update inboxRule failed, error code: " + updateRet.getCode());
            return newRetData.setCode(updateRet.getCode());
        }

        // The result carries the caller's own rule object, not a row read back from the database.
        return newRetData.setData(inboxRule).setCode(0);
    }

    private ReturnData<List<InboxRule>> queryInboxRuleList() {
        ReturnData<List<InboxRule>> newRetData = new ReturnData<List<InboxRule>>();

        ReturnData<List<InboxRuleInternal>> inboxRet = DatabaseHelper.getInstance().getInboxRuleDao().listRules();
        if (!inboxRet.isOk()) {
            AppLog.warn(TAG, "getInboxRuleList failed, error code: " + inboxRet.getCode());
            return newRetData.setCode(inboxRet.getCode());
        }

        // An empty stored list gives code 0 with an empty list.
        List<InboxRule> irlist = new ArrayList<InboxRule>();
        List<InboxRuleInternal> iilist = inboxRet.getFirstData();
        for (InboxRuleInternal iir : iilist) {
            InboxRule ir = new InboxRule(iir);
            // Each rule's stored folder internal id is turned back into the folder uid and object;
            // one failed folder lookup aborts the whole list with that code.
            ReturnData<FolderInternal> folderRet = DatabaseHelper.getInstance().getFolderDao().queryByInternalId(iir.targetFolderId);
            if (!folderRet.isOk()) {
                AppLog.warn(TAG, "querySingle folder failed, error code: " + folderRet.getCode());
                return newRetData.setCode(folderRet.getCode());
            }
            ir.targetFolderUid = folderRet.getFirstData().uid;
            ir.targetFolder = folderRet.getFirstData();

            // The manager comes from the session's member cache first, and the member DAO is
            // queried only when it is not cached.
            Member member = UserSession.getInstance().getMember(iir.fromManagerId);
            if (member != null) {
                ir.fromManager = member;
            } else {
                ReturnData<Member> memberRet = TaskSdkManager.getInstance().getMemberDao().queryMember(iir.fromManagerId);
                if (!memberRet.isOk()) {
                    // A failed member lookup is only logged; the rule is still listed, with
                    // fromManager not set here.
                    AppLog.warn(TAG, "getMemberInfoSync failed, error code: " + memberRet.getCode());
                } else {
                    ir.fromManager = memberRet.getFirstData();
                }
            }
            irlist.add(ir);
        }

        newRetData.setData(irlist).setCode(0);
        return newRetData;
    }

    private class InboxRuleAsyncTask extends AsyncTask<Object, Void, ReturnData> {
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

        public InboxRuleAsyncTask(int reqId, int act) {
            requestId = reqId;
            action = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void dispatchResult(ReturnData retData) {
            // An action outside 1 to 4 reaches no callback.
            switch (action) {
                case 1:
                    inboxRuleService.onInboxRuleAdd(requestId, retData);
                    break;
                case 2:
                    inboxRuleService.onInboxRuleStringLoad(requestId, retData);
                    break;
                case 3:
                    inboxRuleService.onInboxRuleLoad(requestId, retData);
                    break;
                case 4:
                    inboxRuleService.onInboxRuleListLoad(requestId, retData);
                    break;
            }
            super.onPostExecute(retData);
        }

        protected ReturnData runOperation(Object... params) {
            // An action that no case handles leaves this default result with code -1.
            ReturnData retData = new ReturnData<Object>(-1);
            switch (action) {
                case 1:
                    retData = addInboxRuleInternal((InboxRule) params[0]);
                    break;
                case 2:
                    retData = deleteInboxRuleInternal((String) params[0]);
                    break;
                case 3:
                    retData = updateInboxRuleInternal((InboxRule) params[0]);
                    break;
                case 4:
                    retData = queryInboxRuleList();
                    break;
            }

            return retData;
        }
    }
}
