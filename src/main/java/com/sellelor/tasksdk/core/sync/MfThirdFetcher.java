/*
 * Runs manifest-third lookups on a thread pool and hands each result to an MfThirdEventDispatcher.
 * Each public sync method takes a request id from a shared counter and starts a FetchTask with a
 * numeric op type. In the background, runTask picks a worker method by op type. Back on the main
 * thread, dispatchResult uses the same op type to pick the listener callback. The workers read
 * local tables through DatabaseHelper DAOs, and one first asks the server via TaskApi. Membership
 * checks against the manifest's member list decide whether a record is returned or code 609 is
 * reported.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dispatch.MfThirdEventDispatcher;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.MfThirdStatus;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.message.TaskApi;
import com.sellelor.tasksdk.core.dao2.SyncDao;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.List;
import java.util.concurrent.Executor;

public class MfThirdFetcher implements SyncDao {

    private static final String TAG = "MfThirdFetcher";

    /**
     * The counter is static, so all instances share one id sequence. The id given to the task
     * equals the id the caller gets back, because executeTask reads it before the post-increment
     * in the return statement runs.
     */
    private static int nextRequestId = 1;
    private MfThirdEventDispatcher listener;
    /**
     * Tasks run on the shared pool rather than AsyncTask's default serial executor, so results may
     * arrive out of call order; callers should match them by request id.
     */
    private Executor executor = ThreadPools.threadPoolExecutor;

    public MfThirdFetcher(MfThirdEventDispatcher listener) {
        this.listener = listener;
    }

    @Override
    public int insertSync(long siteId, long mfId, long thirdId) {
        executeTask(nextRequestId, 4, siteId, mfId, thirdId);
        return nextRequestId++;
    }

    @Override
    public int updateSync(long siteId, long mfId, long thirdId, long configId, boolean getLocal) {
        if (getLocal) {
            executeTask(nextRequestId, 7, siteId, mfId, thirdId, configId);
        } else {
            executeTask(nextRequestId, 6, siteId, mfId, thirdId, configId);
        }
        return nextRequestId++;
    }

    /**
     * The varargs become doInBackground's params, so their order must match the index casts in
     * runTask. The long arguments are boxed to Long, and the (long) casts unbox them.
     */
    private void executeTask(int requestId, int opType, Object... params) {
        AsyncTask<Object, Object, ReturnData> task = new FetchTask(requestId, opType);
        task.executeOnExecutor(executor, params);
    }

    /**
     * The one opType field drives both the worker switch in runTask and the callback switch in
     * dispatchResult, so adding an op means updating both switches together.
     */
    private class FetchTask extends AsyncTask<Object, Object, ReturnData> {
        private int requestId;
        private int opType;

        public FetchTask(int requestId, int opType) {
            this.requestId = requestId;
            this.opType = opType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnData doInBackground(Object... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            dispatchResult(returnData);
        }

        protected ReturnData runTask(Object... params) {
            // An unknown op type leaves this code -1 in place, and dispatchResult then fires no
            // callback for it.
            ReturnData result = new ReturnData(-1);
            switch (opType) {
                case 1:
                    result = saveMfThird((MfThird) params[0]);
                    break;
                case 2:
                    result = queryMfThirdByUid((String) params[0]);
                    break;
                case 3:
                    result = getMfThirdByUid((String) params[0]);
                    break;
                case 4:
                    result = getLocalMfThirdIfAllowed((long) params[0], (long) params[1], (long) params[2]);
                    break;
                case 5:
                    result = getMfThirdForMember((long) params[0]);
                    break;
                case 6:
                    result = checkStatusAndFetch((long) params[0], (long)params [1], (long) params [2], (long) params [3]);
                    break;
                case 7:
                    result = fetchLocalMfThird((long) params[0], (long)params [1], (long) params [2], (long) params [3]);
                    break;
                default:
                    break;
            }

            return result;
        }

        /**
         * This runs on the main thread via onPostExecute. Ops 3 to 6 share onMfThirdGet, so the
         * listener can tell those requests apart only by requestId.
         */
        protected void dispatchResult(ReturnData result) {
            switch (opType) {
                case 1:
                    listener.onMfThirdLoad(requestId, result);
                    break;
                case 2:
                    listener.onMfThirdStringLoad(requestId, result);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    listener.onMfThirdGet(requestId, result);
                    break;
                case 7:
                    listener.onMfThirdGetLocal(requestId, result);
                default:
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Resolves the manifest uid to its internal id, then stamps bookkeeping fields and saves. A
     * null entity yields code 11, and a failed id lookup or save passes that DAO's code on
     * unchanged.
     */
    private ReturnData<MfThird> saveMfThird(MfThird mfThird) {
        ReturnData<MfThird> result = new ReturnData<>();

        if (mfThird == null ) {
            AppLog.warn(TAG, "invalid param of MfThird null");
            return result.setCode(11);
        }

        ReturnData<Long> mfIdResult = DatabaseHelper.getInstance().getManifestDao().queryInternalId(mfThird.mfUid);

        if (!mfIdResult.isOk()) {
            AppLog.warn(TAG, "query mf id failed for [%s], errCode = %d",mfThird.mfUid, mfIdResult.getCode());
            return result.setCode(mfIdResult.getCode());
        }

        MfThirdInternal thirdInternal = new MfThirdInternal(mfThird);
        // A new internal id is generated on every call, so the stored row gets a fresh id rather
        // than one carried over from the input.
        thirdInternal.internalId = EntityValues.generateInternalId();
        thirdInternal.mfId = mfIdResult.getFirstData();
        thirdInternal.updateTime = DateTimeUtils2.currentMillis();
        thirdInternal.isDeleted = false;
        thirdInternal.action = 1;
        thirdInternal.syncState = 1;

        ReturnData<MfThirdInternal> saveResult = DatabaseHelper.getInstance().getMfThirdDao().saveOrUpdate(thirdInternal);
        if (!saveResult.isOk()) {
            AppLog.warn(TAG, "save mf third failed, errCode = " + saveResult.getCode());
            return result.setCode(saveResult.getCode());
        }

        return result.setData(saveResult.getFirstData()).setCode(0);
    }

    /**
     * Only a null or empty uid is caught here, returning code 11. Otherwise the DAO's result, with
     * whatever data it carries, goes straight to onMfThirdStringLoad.
     */
    private ReturnData queryMfThirdByUid(String thirdUid) {
        ReturnData<String> result = new ReturnData<>();

        if (TextUtils.isEmpty(thirdUid)) {
            AppLog.warn(TAG, "invalid param of mfThirdUid null");
            return result.setCode(11);
        }

        ReturnData queryResult = DatabaseHelper.getInstance().getMfThirdDao().queryByUid(thirdUid);
        return queryResult;
    }

    /**
     * Unlike queryMfThirdByUid, this copies the DAO's first data item into a new result with code
     * 0 instead of returning the DAO result itself.
     */
    private ReturnData<MfThird> getMfThirdByUid(String thirdUid) {
        ReturnData<MfThird> result = new ReturnData<>();

        if (TextUtils.isEmpty(thirdUid)) {
            AppLog.warn(TAG, "invalid param of mfThirdUid null");
            return result.setCode(11);
        }

        ReturnData<MfThirdInternal> thirdResult = DatabaseHelper.getInstance().getMfThirdDao().queryByUid(thirdUid);
        if (!thirdResult.isOk()) {
            AppLog.warn(TAG, "get MfThirdInternal failed, error code: " + thirdResult.getCode());
            return result.setCode(thirdResult.getCode());
        }

        return result.setData(thirdResult.getFirstData()).setCode(0);
    }

    /**
     * Finds the local record by siteId and mfId and fills its mfUid from the manifest table, using
     * the record's own mfId. Then thirdId is checked against that manifest's member list. For
     * example, with members [5, 8] and removed ids [9], a thirdId of 9 is allowed, while 7 gives
     * 609.
     */
    private ReturnData<MfThird> getLocalMfThirdIfAllowed(long siteId, long mfId, long thirdId) {
        ReturnData<MfThird> result = new ReturnData<>();

        ReturnData<MfThirdInternal> thirdResult = DatabaseHelper.getInstance().getMfThirdDao().findByThirdIdAndType(siteId, mfId);
        if (!thirdResult.isOk()) {
            AppLog.warn(TAG, "get MfThirdInternal failed, error code: " + thirdResult.getCode());
            return result.setCode(thirdResult.getCode());
        }

        MfThirdInternal third = thirdResult.getFirstData();
        ReturnData<String> uidResult = DatabaseHelper.getInstance().getManifestDao().queryUid(third.mfId);
        if (!uidResult.isOk()) {
            AppLog.warn(TAG, "get mf uid failed: %s", uidResult.toString());
            return result.setCode(uidResult.getCode());
        }
        third.mfUid = uidResult.getFirstData();
        boolean allow = isMember(third.mfId, thirdId);

        if (allow) {
            return result.setData(third).setCode(0);
        } else {
            return result.setCode(609);
        }
    }

    /**
     * Server code 1012 becomes 604, and other codes that are not acceptable pass through
     * unchanged. If isAllow is false the result is 609. Otherwise the local lookup runs, so a
     * record the server allows can still be refused by the local membership check.
     */
    private ReturnData<MfThird> checkStatusAndFetch(long siteId, long mfId, long thirdId, long configId) {
        ReturnData<MfThird> result = new ReturnData<>();

        ReturnData<MfThirdStatus> statusResult = TaskApi.getInstance().queryThirdStatus(siteId, mfId);

        if (statusResult.getCode() == 1012) {
            return result.setCode(604);
        }

        if (!statusResult.isAcceptable()) {
            AppLog.warn(TAG, "request mf third status from server failed: %d", statusResult.getCode());
            return result.setCode(statusResult.getCode());
        }

        // 604 passes isAcceptable but carries no status: the meeting has no manifest yet, which
        // is passed on as 604.
        if (statusResult.isSessionExpired()) {
            return result.setCode(604);
        }

        MfThirdStatus mfThirdStatus = statusResult.getFirstData();
        if (!mfThirdStatus.isAllow) {
            return result.setCode(609);
        }

        ReturnData<MfThird> localResult = getLocalMfThirdIfAllowed(siteId, mfId, thirdId);
        return localResult;
    }

    /**
     * Codes that are not acceptable are returned before the session-expired check, which maps to
     * 604. Membership is checked here and again inside getLocalMfThirdIfAllowed, which reads the
     * record a second time.
     */
    private ReturnData<MfThird> fetchLocalMfThird(long siteId, long mfId, long thirdId, long configId) {
        ReturnData<MfThird> result = new ReturnData<>();

        ReturnData<MfThirdInternal> localResult = DatabaseHelper.getInstance().getMfThirdDao().findByThirdIdAndType(siteId, mfId);
        if (!localResult.isAcceptable()) {
            AppLog.warn(TAG, "request mf third from local failed: %d", localResult.getCode());
            return result.setCode(localResult.getCode());
        }

        if (localResult.isSessionExpired()) {
            return result.setCode(604);
        }

        boolean isMember = isMember(localResult.getFirstData().mfId, thirdId);

        if (isMember) {
            return getLocalMfThirdIfAllowed(siteId, mfId, thirdId);
        } else {
            return result.setCode(609);
        }
    }

    /**
     * Checks the logged-in session user rather than a passed id. Unlike isMember, a failed member
     * query here returns that query's error code instead of 609.
     */
    private ReturnData<MfThird> getMfThirdForMember(long mfId) {
        ReturnData<MfThird> result = new ReturnData<>();

        ReturnData<MfThirdInternal> thirdResult = DatabaseHelper.getInstance().getMfThirdDao().findByMfId(mfId);
        if (!thirdResult.isOk()) {
            AppLog.warn(TAG, "get MfThirdInternal failed, error code: " + thirdResult.getCode());
            return result.setCode(thirdResult.getCode());
        }

        MfThirdInternal thirdInternal = thirdResult.getFirstData();
        ReturnData<String> uidResult = DatabaseHelper.getInstance().getManifestDao().queryUid(mfId);
        if (!uidResult.isOk()) {
            AppLog.warn(TAG, "get mf uid failed: %s", uidResult.toString());
            return result.setCode(uidResult.getCode());
        }
        thirdInternal.mfUid = uidResult.getFirstData();

        long currentUserId = UserSession.getInstance().getUserId();
        boolean isMember = false;

        // Data slot 0 holds the current Member list, and slot 1 holds the user ids of removed
        // members. A match in either list counts as membership.
        ReturnData<Object> memResult = (ReturnData) DatabaseHelper.getInstance().getMfMemRelationDao().getMemberList(mfId);
        if (!memResult.isOk()) {
            AppLog.warn(TAG, "get mem failed, error code: " + memResult.getCode());
            return result.setCode(memResult.getCode());
        }

        List<Member> normalList = (List<Member>) memResult.getData(0);
        List<Long> removedList = (List<Long>) memResult.getData(1);

        // The loops do not break on a match, so both lists are always scanned fully, but the
        // result is the same as stopping early.
        for (Member member : normalList) {
            if (member.userId == currentUserId) {
                isMember = true;
            }
        }

        for (Long removedId : removedList) {
            // removedId is a Long compared with a long, so it is unboxed and the values are
            // compared, not the references.
            if (removedId == currentUserId) {
                isMember = true;
            }
        }

        if (isMember) {
            return result.setData(thirdInternal).setCode(0);
        } else {
            return result.setCode(609);
        }
    }

    /**
     * A failed member query reads as not a member, so callers report 609 rather than the DAO's
     * error code.
     */
    private boolean isMember(long mfId, long userId) {
        ReturnData<Object> memResult = (ReturnData) DatabaseHelper.getInstance().getMfMemRelationDao().getMemberList(mfId);
        if (!memResult.isOk()) {
            AppLog.warn(TAG, "get mem failed, error code: " + memResult.getCode());
            return false;
        }

        List<Member> normalList = (List<Member>) memResult.getData(0);
        List<Long> removedList = (List<Long>) memResult.getData(1);

        boolean isMember = false;
        for (Member member : normalList) {
            if (member.userId == userId) {
                isMember = true;
            }
        }

        for (Long removedId : removedList) {
            // Same unboxed value comparison as in getMfThirdForMember, so equal ids match even
            // when they are held in different Long objects.
            if (removedId == userId) {
                isMember = true;
            }
        }

        return isMember;
    }
}
