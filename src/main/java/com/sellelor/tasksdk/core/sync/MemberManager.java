/*
 * Resolves member records for the session user by combining the local member and top-member
 * tables, the in-memory UserSession, the member web API and an app-supplied contact search. Most
 * public DAO methods only schedule a MemberAsyncTask on a shared executor and return a request
 * sequence number. The task runs the matching private routine in the background and, on
 * completion, hands the ReturnData to the MemberEventDispatcher tagged with that number. Whenever
 * members are fetched from the server they are saved to the database and also announced through
 * onMemberFilterListLoad with sequence -1, separate from numbered request results.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;

import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.MemberDao;
import com.sellelor.tasksdk.core.dispatch.MemberEventDispatcher;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.message.MemberApi;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MemberManager implements MemberDao {
    private static final String TAG = "MemberManager";
    /**
     * Receives both numbered request results and the -1 tagged notifications for members newly
     * saved from the server.
     */
    private MemberEventDispatcher listener;
    /**
     * Next sequence number handed to a caller; each scheduling method passes the current value to
     * its task and then increments it, so the caller can match the later callback to its request.
     */
    private int requestSeq;
    private Executor executor;

    public MemberManager(MemberEventDispatcher listener) {
        this.listener = listener;
        this.executor = ThreadPools.threadPoolExecutor;
    }

    /**
     * Schedules opcode 1, which runs fetchMember for userId in the background and reports the
     * member through onMemberInfoLoad; the returned number is the sequence that callback carries.
     */
    @Override
    public int deleteMember(long userId) {
        executeTask(requestSeq, 1, userId);
        return requestSeq++;
    }

    /**
     * Opcode 5 runs fetchMembers for the ids and reports the list through onMemberListLoad.
     */
    @Override
    public int insertMembers(long[] memberIds) {
        executeTask(requestSeq, 5, memberIds);
        return requestSeq++;
    }

    /**
     * With isDeleted true, opcode 16 runs checkAndCacheMembers in the background and no callback
     * follows; otherwise the same check runs synchronously on the calling thread, including any
     * network request, and its result is discarded. A sequence number is consumed in both cases.
     */
    @Override
    public int updateMembersFlag(long[] memberIds, boolean isDeleted) {
        if (isDeleted) {
            executeTask(requestSeq, 16, memberIds);
        } else {
            checkAndCacheMembers(memberIds);
        }
        return requestSeq++;
    }

    /**
     * Opcode 3 loads every member row from the local table and reports it through
     * onMemberFilterLoad.
     */
    @Override
    public int clearMembers() {
        executeTask(requestSeq, 3);
        return requestSeq++;
    }

    /**
     * Opcode 4 runs the paged server sync in syncContacts; onMemberCountLoad receives the number
     * of members saved.
     */
    @Override
    public int countMembers() {
        executeTask(requestSeq, 4);
        return requestSeq++;
    }

    /**
     * Opcode 7 adds userId to the current user's top-member table and reports through
     * onMemberIdAdded.
     */
    @Override
    public int hideMember(long userId) {
        executeTask(requestSeq, 7, userId);
        return requestSeq++;
    }

    /**
     * Opcode 8 marks userId in the top-member table via setMemberFlag and reports through
     * onMemberIdRemoved.
     */
    @Override
    public int removeMember(long userId) {
        executeTask(requestSeq, 8, userId);
        return requestSeq++;
    }

    /**
     * Opcode 9 reads per-id flags for the current user via queryMemberStates and reports the map
     * through onMemberFlagsLoad.
     */
    @Override
    public int deleteMembers(long[] memberIds) {
        executeTask(requestSeq, 9, memberIds);
        return requestSeq++;
    }

    /**
     * Opcode 17 runs searchContact2; keyword, start and count fill its key, count and page
     * parameters in that order, and results go to onMemberListResult.
     */
    @Override
    public int updateMemberState(String keyword, int start, int count) {
        executeTask(requestSeq, 17, keyword, start, count);
        return requestSeq++;
    }

    /**
     * Parameters travel as varargs and are unpacked by position in runRequest, so their runtime
     * types must match the casts used for the opcode (a long boxed as Long, an id array as
     * long[]).
     */
    private void executeTask(int seq, int opCode, Object... params) {
        new MemberAsyncTask(opCode, seq).executeOnExecutor(executor, params);
    }

    /**
     * Runs synchronously on the caller's thread and may block on a network request when the member
     * is not found locally.
     */
    @Override
    public ReturnData<Member> queryMember(long userId) {
        return fetchMember(userId);
    }

    /**
     * Cache-first lookup: the local row is returned when found, otherwise the id is requested from
     * the server. An empty server answer yields code 606 and a server error passes its code
     * through. A hit is saved locally and announced with sequence -1 before the first member is
     * returned, and the local ReturnData object is reused as the result container.
     */
    private ReturnData<Member> fetchMember(long userId) {
        ReturnData ret = DatabaseHelper.getInstance().getMemberDao().getMember(userId);
        if (ret.isOk()) {
            return ret;
        } else {
            ReturnData<List<Member>> netRet = MemberApi.getInstance().getMembersByIds(new long[]{userId});
            if (netRet.isOk()) {
                List<Member> list = netRet.getFirstData();
                if (list.isEmpty()) {
                    return ret.setCode(606);
                }

                DatabaseHelper.getInstance().getMemberDao().saveMembers(list);
                this.listener.onMemberFilterListLoad(-1, netRet);
                return ret.setCode(0).setData(list.get(0));
            }
            return ret.setCode(netRet.getCode());
        }
    }

    private ReturnData<Member> queryCachedMember(long userId) {
        return DatabaseHelper.getInstance().getMemberDao().getMember(userId);
    }

    /**
     * Returns the local result only when every id was found (list size equals id count) or when
     * the local lookup failed with code 11; any other local error or partial hit falls through to
     * the server. For example, 3 ids with 2 local rows trigger a server request for all 3 ids, not
     * only the missing one.
     */
    protected ReturnData<List<Member>> fetchMembers(long[] memberIds) {
        ReturnData<List<Member>> ret = DatabaseHelper.getInstance().getMemberDao().getMembers(memberIds);
        if (ret.isOk()) {
            if (ret.getFirstData().size() == memberIds.length) {
                return ret;
            }
        } else if (ret.getCode() == 11) {
            return ret;
        }

        ReturnData<List<Member>> netRet = MemberApi.getInstance().getMembersByIds(memberIds);
        if (netRet.isOk()) {
            List<Member> list = netRet.getFirstData();
            if (list.isEmpty()) {
                return ret.setCode(606);
            }

            DatabaseHelper.getInstance().getMemberDao().saveMembers(list);
            this.listener.onMemberFilterListLoad(-1, netRet);
            return ret.setCode(0).setData(list);
        }

        return ret.setCode(netRet.getCode());
    }

    /**
     * Checks only the in-memory UserSession, not the database, and requests just the ids the
     * session lacks. lackIds starts null and grows per missing id, so when every id is known no
     * request is made and code 0 returns with no data. An empty server answer yields 1012, and
     * members found are saved locally and announced with sequence -1.
     */
    protected ReturnData checkAndCacheMembers(long[] memberIds) {
        ReturnData ret = new ReturnData();

        UserSession session = UserSession.getInstance();
        long[] lackIds = null;
        for (long id : memberIds) {
            Member member = session.getMember(id);
            if (member == null) {
                lackIds = LongArrayUtils.appendLong(lackIds, id);
            }
        }

        if (LongArrayUtils.isEmptyLongArray(lackIds)) {
            return ret.setCode(0);
        }

        ReturnData<List<Member>> netRet = MemberApi.getInstance().getMembersByIds(lackIds);
        if (netRet.isOk()) {
            List<Member> list = netRet.getFirstData();
            if (list.isEmpty()) {
                return ret.setCode(1012);
            }
            DatabaseHelper.getInstance().getMemberDao().saveMembers(list);
            this.listener.onMemberFilterListLoad(-1, netRet);
            AppLog.info(TAG, "checkAndCache->cache new member count: %d", Integer.valueOf(list.size()));
            return ret.setCode(0).setData(list);
        }

        return ret.setCode(netRet.getCode());
    }

    /**
     * Incremental, paged pull of members changed since the stored sync time for key 127, 200 per
     * page, stopping after the first page shorter than 200. For 450 changed members, pages 1, 2
     * and 3 return 200, 200 and 50 and the count is 450; exactly 400 needs a fourth, empty page.
     * Any network or save failure returns its code with count 0 and leaves the sync time
     * unchanged, though pages saved before it stay stored.
     */
    private ReturnData<Integer> syncContacts() {
        AppLog.info(TAG, "start sync members");
        int count = 0;
        int lastCount;
        int page = 1;
        long timestamp;

        PreferencesHelper userPrefs = UserSession.getInstance().getUserPrefs();
        long lastSyncTime = SyncScheduler.getLastSyncTime(userPrefs, (byte) 127);
        do {
            ReturnData<List<Member>> netRet = MemberApi.getInstance().getMemberList(lastSyncTime, page,
                    200);
            if (!netRet.isOk()) {
                return new ReturnData(netRet.getCode(), Integer.valueOf(0));
            }
            List<Member> list = netRet.getFirstData();
            timestamp = netRet.getTimestamp();

            lastCount = list.size();
            if (lastCount > 0) {
                ReturnData ret = DatabaseHelper.getInstance().getMemberDao().saveMembers(list);
                if (!ret.isOk()) {
                    return new ReturnData(ret.getCode(), Integer.valueOf(0));
                }
                count += lastCount;
            }
            page++;
        } while (lastCount >= 200);

        // The timestamp of the last page fetched becomes the next starting point; it is written
        // only after every page succeeded, and a non-positive value is ignored.
        if (timestamp > 0L) {
            SyncScheduler.setLastSyncTime(userPrefs, (byte) 127, timestamp);
        }

        AppLog.info(TAG, "contacter sync success: %d", Integer.valueOf(count));
        return new ReturnData(0, Integer.valueOf(count));
    }

    /**
     * Builds the current user's member list from local rows plus server lookups for ids the
     * manifest query reports as still missing, setting isTop on each from the top-member table.
     * Server failures and empty answers are logged but still return code 0 with only the local
     * members, so callers get a partial list rather than an error.
     */
    private ReturnData<List<Member>> loadMemberList() {
        ReturnData ret = new ReturnData();
        long currentUserId = UserSession.getInstance().getUserId();

        ReturnData<List> retList = DatabaseHelper.getInstance().getMemberDao().getManifestMembers(currentUserId);
        if (!retList.isOk()) {
            return ret.setCode(retList.getCode());
        }
        // index 0: locally cached contacts, index 1: ids that still have to be loaded from the server
        List<Member> contactList = (List<Member>) retList.getData(0);
        List<Long> idList = (List<Long>) retList.getData(1);

        // Stays null when the top-member query fails, in which case markTopMembers leaves isTop
        // untouched.
        long[] topMemIds = null;
        ReturnData query = DatabaseHelper.getInstance().getMemTopDao().queryMemberIds(currentUserId);
        if (query.isOk()) {
            topMemIds = (long[]) query.getFirstData();
        }

        markTopMembers(contactList, topMemIds);
        if (idList.isEmpty()) {
            return ret.setCode(0).setData(contactList);
        }

        long[] needLoadIds = StringUtils2.collectionToLongArray(idList);
        ReturnData<List<Member>> retOther = MemberApi.getInstance().getMembersByIds(needLoadIds);
        if (!retOther.isOk()) {
            AppLog.warn(TAG, "get member from server failed: %d", Integer.valueOf(retOther.getCode()));
            return ret.setCode(0).setData(contactList);
        }
        List<Member> others = retOther.getFirstData();
        if (others.isEmpty()) {
            AppLog.warn(TAG, "not found member for memberIds: %s", StringUtils2.joinLongs(needLoadIds));
            return ret.setCode(0).setData(contactList);
        }

        DatabaseHelper.getInstance().getMemberDao().saveMembers(others);
        this.listener.onMemberFilterListLoad(-1, retOther);

        // Server members are marked separately because they were not yet in contactList when it
        // was marked above.
        markTopMembers(others, topMemIds);
        contactList.addAll(others);
        return ret.setCode(0).setData(contactList);
    }

    /**
     * The result carries userId as data whether or not the insert succeeded, so the listener can
     * tell which member the outcome refers to.
     */
    private ReturnData<Long> addTopMember(long userId) {
        ReturnData ret = new ReturnData().setData(Long.valueOf(userId));
        long currentUserId = UserSession.getInstance().getUserId();

        ReturnData query = DatabaseHelper.getInstance().getMemTopDao().insertMemTops(currentUserId, new long[]{userId});
        if (!query.isOk()) {
            return ret.setCode(query.getCode());
        }
        return ret.setCode(0);
    }

    /**
     * Delegates to markMemberDeleted for the current user with the fixed value 14; like
     * addTopMember, the result always carries userId.
     */
    private ReturnData<Long> setMemberFlag(long userId) {
        ReturnData ret = new ReturnData().setData(Long.valueOf(userId));
        long currentUserId = UserSession.getInstance().getUserId();

        ReturnData query = DatabaseHelper.getInstance().getMemTopDao().markMemberDeleted(currentUserId, userId, 14);
        if (!query.isOk()) {
            return ret.setCode(query.getCode());
        }

        return ret.setCode(0);
    }

    private ReturnData<Map<Long, Boolean>> queryMemberStates(long[] memberIds) {
        ReturnData ret = new ReturnData();
        long currentUserId = UserSession.getInstance().getUserId();

        ReturnData<Map<Long, Boolean>> query = DatabaseHelper.getInstance().getMemTopDao().queryMemberStates(currentUserId, memberIds);
        if (!query.isOk()) {
            return ret.setCode(query.getCode());
        }
        return ret.setCode(0).setData(query.getFirstData());
    }

    /**
     * A null or empty list or id array leaves every isTop as it was; otherwise each entry's isTop
     * is overwritten with true or false by a linear search of topMemIds.
     */
    private void markTopMembers(List<Member> contacterList, long[] topMemIds) {
        if (contacterList == null || topMemIds == null) {
            AppLog.warn(TAG, "invalid param of contacterList: %s, topMemIds: %s", contacterList, topMemIds);
            return;
        }
        if (contacterList.isEmpty() || topMemIds.length <= 0) {
            AppLog.info(TAG, "param of contacterList or topMemIds is empty");
            return;
        }

        for (Member entry : contacterList) {
            entry.isTop = LongArrayUtils.containsLong(topMemIds, entry.userId);
        }
    }

    /**
     * Delegates to the TaskListenerAPI search; a null answer becomes code -1, otherwise the items
     * are copied into a new list without type checks.
     */
    private ReturnData<List<Member>> searchContact2(String key, int count, int page) {
        ReturnData ret = new ReturnData();
        List retList = TaskListenerAPI.instance().searchContact(key, count, page);
        if (retList == null) {
            AppLog.warn(TAG, "search contact failed from sampleapp");
            return ret.setCode(-1);
        }

        List members = new ArrayList();
        for (int i = 0; i < retList.size(); i++) {
            members.add(retList.get(i));
        }
        return ret.setData(members).setCode(0);
    }

    /**
     * Background worker for one request: the opcode picks the routine in runRequest and the
     * listener callback in dispatchResult, and seq is the number returned to the caller.
     */
    private class MemberAsyncTask extends AsyncTask<Object, Integer, ReturnData> {
        private int opCode;
        private int seq;

        public MemberAsyncTask(int opCode, int requestSeq) {
            this.opCode = opCode;
            this.seq = requestSeq;
        }

        protected ReturnData runRequest(Object... objs) {
            // Stays code -1 for any opcode the switch does not handle.
            ReturnData result = new ReturnData(-1);

            switch (this.opCode) {
                case 2:
                    result = MemberManager.this.queryCachedMember((long) objs[0]);
                    break;
                case 4:
                    result = MemberManager.this.syncContacts();
                    break;
                case 3:
                    result = DatabaseHelper.getInstance().getMemberDao().getAllMembers();
                    break;
                case 1:
                    result = MemberManager.this.fetchMember((long) objs[0]);
                    break;
                case 5:
                    result = MemberManager.this.fetchMembers((long[]) objs[0]);
                    break;
                case 6:
                    result = MemberManager.this.loadMemberList();
                    break;
                case 7:
                    result = MemberManager.this.addTopMember((long) objs[0]);
                    break;
                case 9:
                    result = MemberManager.this.queryMemberStates((long[]) objs[0]);
                    break;
                case 8:
                    result = MemberManager.this.setMemberFlag((long) objs[0]);
                    break;
                case 16:
                    result = MemberManager.this.checkAndCacheMembers((long[]) objs[0]);
                    break;
                case 17:
                    result = MemberManager.this.searchContact2((String) objs[0], (int) objs[1], (int) objs[2]);
                    break;
            }

            return result;
        }

        @Override
        protected ReturnData doInBackground(Object... objs) {
            ReturnData ret = runRequest(objs);
            return ret;
        }

        /**
         * Opcodes 1 and 2 share onMemberInfoLoad; opcode 16 and any unlisted opcode report
         * nothing.
         */
        protected void dispatchResult(ReturnData result) {
            switch (opCode) {
                case 2:
                case 1:
                    listener.onMemberInfoLoad(seq, result);
                    break;
                case 4:
                    listener.onMemberCountLoad(seq, result);
                    break;
                case 9:
                    listener.onMemberFlagsLoad(seq, result);
                    break;
                case 5:
                    listener.onMemberListLoad(seq, result);
                    break;
                case 6:
                    listener.onMemberListQuery(seq, result);
                    break;
                case 3:
                    listener.onMemberFilterLoad(seq, result);
                    break;
                case 7:
                    listener.onMemberIdAdded(seq, result);
                    break;
                case 8:
                    listener.onMemberIdRemoved(seq, result);
                    break;
                case 16:
                    break;
                case 17:
                    listener.onMemberListResult(seq, result);
                    break;
            }
        }

        @Override
        protected void onPostExecute(ReturnData result) {
            dispatchResult(result);
            super.onPostExecute(result);
        }
    }
}
