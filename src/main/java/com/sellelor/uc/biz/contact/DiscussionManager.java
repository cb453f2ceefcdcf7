/*
 * Coordinates group discussions between the server API and the local discussion store. Mutating
 * calls validate their ids, send the request through ServerApi and, when the server reports
 * success, mirror the result in the DAO; membership changes also pass the stored member ids to
 * ContacterCache so contact details get loaded. Read paths prefer the local store and fall back to
 * the server, as loadDiscussionDetail does when a stored discussion has no member ids but a
 * positive count. syncDiscussionsFromServer pulls the group list incrementally from a saved
 * timestamp, then fetches member contacts on a background thread in pages of 200. One shared
 * instance comes from getInstance, and its only field is the sync state.
 */
package com.sellelor.uc.biz.contact;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.cloud.CloudGroupUtil;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rejected arguments come back as ReturnMessage(101) instead of exceptions, so callers must
 * inspect the returned message.
 */
public class DiscussionManager {
    /**
     * Written through setSyncState and cleared to 0 by reset; volatile makes the write in reset,
     * which holds the instance lock rather than the string lock, visible to readers.
     */
    private volatile int syncState = 0;

    /**
     * The instance is created when SingletonHolder is first loaded, which happens on the first
     * call here, and JVM class initialisation makes that creation thread-safe.
     */
    public static DiscussionManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setSyncState(int state) {
        // Locks on the string constant rather than on the instance, so it does not contend with
        // the synchronized instance methods such as reset.
        synchronized ("DiscussionMgr") {
            this.syncState = state;
        }
    }

    public int getSyncState() {
        synchronized ("DiscussionMgr") {
            return this.syncState;
        }
    }

    /**
     * System.gc only requests a collection; the JVM gives no guarantee that one runs.
     */
    public synchronized void collectGarbage() {
        System.gc();
    }

    /**
     * Returns the manager to its initial sync state of 0 after requesting a collection.
     */
    public synchronized void reset() {
        collectGarbage();
        this.syncState = 0;
    }

    /**
     * A non-positive group id or null list returns 101 with no server call. On success the
     * Discussion in the response body is saved locally, and the server result is returned
     * unchanged either way.
     */
    public ReturnMessage addMembers(int groupId, List<Contacter> contacters) {
        if ((groupId <= 0) || (contacters == null)) {
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().addGroupMembers(groupId, contacters);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            int[] memberIdsCopy = new int[discussion.memberIds.length];
            int i = 0;
            while (i < discussion.memberIds.length) {
                memberIdsCopy[i] = discussion.memberIds[i];
                i += 1;
            }
            AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            // Member ids are read back from the store after the save, not from the response, so
            // the contact fetch covers whatever membership the store now holds.
            int[] memberIds = AppFactory.getDiscussionDAO().getMemberIds(groupId);
            if (memberIds != null && memberIds.length > 0) {
                ContacterCache.getInstance().fetchContacters(memberIds);
            }
        }
        return returnMessage;
    }

    /**
     * A null or empty id list returns code 0 with no server call; local member rows are deleted
     * only when the server call succeeds, and a null result from ServerApi is passed back as null.
     */
    public ReturnMessage kickMembers(int groupId, List<Integer> memberIds, int operatorId) {
        if (groupId <= 0) {
            return new ReturnMessage(101);
        }
        if (ListUtil.isEmpty(memberIds)) {
            return new ReturnMessage(0);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().kickGroupMembers(groupId, memberIds, operatorId);
        if ((returnMessage != null) && (returnMessage.isSuccess())) {
            AppFactory.getDiscussionDAO().deleteMembers(groupId, memberIds);
        }
        return returnMessage;
    }

    /**
     * After a successful rename both the stored discussion and the chat session title change; the
     * session title uses the requested name, not the name in the response.
     */
    public ReturnMessage updateDiscussionName(int groupId, String name) {
        if (groupId <= 0) {
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().updateDiscussionName(groupId, name);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            long sessionId = discussion.getChatSessionId();
            SessionMgr.getInstance().updateSessionTitle(sessionId, name);
        }
        return returnMessage;
    }

    /**
     * Same as createDiscussionDetailed with no meeting info.
     */
    public ReturnMessage createDiscussionByContacts(List<Contacter> members, String groupName, int nameFlag, int groupType, String logoUrl, int mountId, boolean isMeeting) {
        return createDiscussionDetailed(members, groupName, nameFlag, groupType, logoUrl, mountId, isMeeting, null);
    }

    /**
     * Needs at least one member; a null or empty list returns 101 before any server call.
     */
    public ReturnMessage createDiscussionDetailed(List<Contacter> members, String groupName, int nameFlag, int groupType, String logoUrl, int mountId, boolean isMeeting, String meetingInfo) {
        ReturnMessage returnMessage;
        if ((members == null) || (members.size() < 1)) {
            returnMessage = new ReturnMessage(101);
            return returnMessage;
        }
        returnMessage = ServerApi.getInstance().createDiscussion(members, groupName, nameFlag, groupType, logoUrl, mountId, isMeeting, meetingInfo);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            // When the response carries no member ids they are rebuilt from the requested contacts
            // in list order, e.g. contacts with ids 7, 9 and 12 give memberIds {7, 9, 12}.
            if (discussion.memberIds == null) {
                int[] memberIds = new int[members.size()];
                int index = 0;
                Iterator<Contacter> it = members.iterator();
                while (it.hasNext()) {
                    Contacter contacter = it.next();
                    memberIds[index] = contacter.contacterId;
                    index += 1;
                }
                discussion.memberIds = memberIds;
            }
            // Gaps in the response are filled locally: a missing timestamp takes the device clock
            // and a blank name takes the requested group name.
            if (discussion.createTime <= 0L) {
                discussion.createTime = System.currentTimeMillis();
            }
            if (TextUtils.isEmpty(discussion.name)) {
                discussion.name = groupName;
            }
            // These three values override whatever the server sent: the creator is marked as
            // joined, ownerType takes the current app user's id and type takes the requested group
            // type.
            discussion.joinState = true;
            discussion.ownerType = MyApplication.getInstance().getAppUserId();
            discussion.type = groupType;
            // retry the local save once if it fails
            if (!AppFactory.getDiscussionDAO().saveDiscussion(discussion).isSuccess()) {
                AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            }
            // Looked up by the server-assigned groupId, since the caller has no id before
            // creation.
            int[] storedMemberIds = AppFactory.getDiscussionDAO().getMemberIds(discussion.groupId);
            if (storedMemberIds != null && storedMemberIds.length > 0) {
                ContacterCache.getInstance().fetchContacters(storedMemberIds);
            }
            // The same filled-in object is set as the body so callers see the local defaults
            // applied above.
            returnMessage.body = discussion;
        }
        return returnMessage;
    }

    /**
     * Validates the group id, then looks it up with mountId 0.
     */
    public ReturnMessage loadDiscussion(int groupId) {
        if (groupId <= 0) {
            return new ReturnMessage(101);
        }
        return loadDiscussionDetail(groupId, 0);
    }

    /**
     * Either id may be zero but not both; the local store is queried by groupId first.
     */
    public ReturnMessage loadDiscussionDetail(int groupId, int mountId) {
        if ((groupId <= 0) && (mountId <= 0)) {
            return new ReturnMessage(101);
        }
        ReturnMessage localResult = AppFactory.getDiscussionDAO().queryDiscussion(groupId);
        Discussion discussion = (Discussion) localResult.body;
        String mSortStr;
        if (localResult.isSuccess()) {
            // Sort info is text with '#' separators: the part after the last '#' becomes
            // sortWeight and the part between the first and last '#' becomes createdBy, e.g.
            // "x#42#3" gives createdBy 42 and sortWeight 3. It needs two '#' marks with digits
            // after each; with a single '#' the creator part is empty and Integer.parseInt throws.
            ReturnMessage sortInfoResult = AppFactory.getDiscussionDAO().getSortInfo(discussion.groupId);
            if (sortInfoResult.isSuccess()) {
                mSortStr = (String) sortInfoResult.body;
                int lastMark = mSortStr.lastIndexOf("#");
                int end = mSortStr.length();
                int firstMark = mSortStr.indexOf("#");
                int createdByEnd = mSortStr.lastIndexOf("#");
                if (discussion != null && mSortStr != null) {
                    discussion.sortWeight = Integer.parseInt(mSortStr.substring(lastMark + 1, end));
                    discussion.createdBy = Integer.parseInt(mSortStr.substring(firstMark + 1, createdByEnd));
                }
            }
        }
        // The local copy is used when it already has member ids or reports no members; e.g. count
        // 5 with null memberIds goes to refreshDiscussion, which also rewrites the store.
        if (discussion != null && ((discussion.memberIds != null) || (discussion.count <= 0))) {
            return localResult;
        }
        return refreshDiscussion(groupId, mountId);
    }

    /**
     * Fetches by group or mount id and saves on success; sort info is written only for response
     * version 1, and it is what loadDiscussionDetail later parses.
     */
    public ReturnMessage refreshDiscussion(int groupId, int mountId) {
        ReturnMessage returnMessage = ServerApi.getInstance().fetchGroupInfo(groupId, mountId);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            if (discussion.version == 1) {
                AppFactory.getDiscussionDAO().saveSortInfo(discussion.groupId, discussion.createdBy, String.valueOf(discussion.sortWeight));
            }
        }
        return returnMessage;
    }

    /**
     * On success the current user is removed from the local members and the join flag cleared; the
     * discussion row itself stays.
     */
    public ReturnMessage quitDiscussion(int groupId) {
        if (groupId <= 0) {
            LogUtil.e("DiscussionMgr", "quitDiscussion->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().quitDiscussion(groupId);
        if (returnMessage.isSuccess()) {
            AppFactory.getDiscussionDAO().deleteMember(groupId, MyApplication.getInstance().getAppUserId());
            AppFactory.getDiscussionDAO().updateJoinState(groupId, false);
        }
        return returnMessage;
    }

    /**
     * Status 1 is written locally only after the server accepts the end; the discussion row is
     * kept.
     */
    public ReturnMessage endDiscussion(int groupId) {
        if (groupId <= 0) {
            LogUtil.e("DiscussionMgr", "endDiscussion->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().endDiscussion(groupId);
        if (returnMessage.isSuccess()) {
            AppFactory.getDiscussionDAO().updateStatus(groupId, 1);
        }
        return returnMessage;
    }

    /**
     * A failed server call is repeated once with the same arguments and that second result is
     * returned whatever it is; nothing is stored locally.
     */
    public ReturnMessage setGroupRemind(int groupId, int accountId, String registId, int flag) {
        if (groupId <= 0) {
            LogUtil.e("DiscussionMgr", "setGroupRemind->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().setDiscussionRemind(groupId, accountId, registId, flag);
        if (!returnMessage.isSuccess()) {
            LogUtil.d("DiscussionMgr", "setGroupRemind -> set group remind to (%d) failed", Integer.valueOf(flag));
            returnMessage = ServerApi.getInstance().setDiscussionRemind(groupId, accountId, registId, flag);
        } else {
            LogUtil.info("DiscussionMgr", "setGroupRemind -> set group remind to (%d) success", Integer.valueOf(flag));
        }
        return returnMessage;
    }

    /**
     * Contact details for the stored member ids are fetched first, then the DAO's member list is
     * returned; a non-positive id returns 101.
     */
    public ReturnMessage getDiscussionMembers(int groupId) {
        ReturnMessage loadResult = ensureMembersLoaded(groupId);
        if ((loadResult != null) && (loadResult.isSuccess())) {
            return AppFactory.getDiscussionDAO().getMembers(groupId);
        }
        return loadResult;
    }

    /**
     * Returns code 0 whenever the id is positive, even with no stored ids or a failed contact
     * fetch, because the fetch result is not examined.
     */
    private ReturnMessage ensureMembersLoaded(int groupId) {
        if (groupId <= 0) {
            LogUtil.verbose("DiscussionMgr", "getDiscussionMember->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        int[] ids = AppFactory.getDiscussionDAO().getMemberIds(groupId);
        if (ids != null && ids.length > 0) {
            ContacterCache.getInstance().fetchContacters(ids);
        }
        return new ReturnMessage(0);
    }

    /**
     * Same flow as getDiscussionMembers, but the DAO returns the members as contacters.
     */
    public ReturnMessage fetchDiscussionMembers(int groupId) {
        ReturnMessage loadResult = ensureMembersLoaded(groupId);
        if ((loadResult != null) && (loadResult.isSuccess())) {
            return AppFactory.getDiscussionDAO().getMemberContacters(groupId);
        }
        return loadResult;
    }

    /**
     * Server-only, paged by page and count; nothing is cached locally.
     */
    public ReturnMessage getMeetingSummaryList(int groupId, int page, int count) {
        if (groupId <= 0) {
            LogUtil.e("DiscussionMgr", "getMeetingSummaryList->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().fetchMeetingSummaries(groupId, page, count);
        returnMessage.isSuccess();
        return returnMessage;
    }

    /**
     * Passes the start/end range and count for the file straight to the server.
     */
    public ReturnMessage getCommentsList(long fileId, long start, long end, int count) {
        if (fileId <= 0L) {
            LogUtil.e("DiscussionMgr", "getCommentsList->param of fileId less or equal than 0");
            return new ReturnMessage(101);
        }
        return ServerApi.getInstance().fetchComments(fileId, start, end, count);
    }

    /**
     * The remaining fetchDocumentInfo arguments are passed as 0, null and 0.
     */
    public ReturnMessage getFileInfo(long fileId) {
        if (fileId <= 0L) {
            LogUtil.e("DiscussionMgr", "getFileInfo->param of fileId less or equal than 0");
            return new ReturnMessage(101);
        }
        return ServerApi.getInstance().fetchDocumentInfo(fileId, 0, null, 0);
    }

    /**
     * Both ids must be positive; only the server is asked, the local store is not touched.
     */
    public ReturnMessage deleteDocument(int groupId, long fileId) {
        if ((fileId <= 0L) || (groupId <= 0)) {
            LogUtil.e("DiscussionMgr", "delDocument->param of Invalid: fileId = %d, groupId = %d", fileId, groupId);
            return new ReturnMessage(101);
        }
        return ServerApi.getInstance().deleteGroupFile(groupId, fileId);
    }

    public boolean hasDiscussion(int groupId) {
        return AppFactory.getDiscussionDAO().exists(groupId);
    }

    /**
     * Turns a comma-separated id list into contact names joined with '、', skipping ids the local
     * contact store cannot return; e.g. "3,5" with only contact 3 stored yields just that one
     * name.
     */
    public static String getMemberNames(String memberIds) {
        if (TextUtils.isEmpty(memberIds)) {
            return "";
        }
        String[] ids = memberIds.split(",");
        int idCount = ids.length;
        StringBuilder names = new StringBuilder();
        int index = 0;
        while (index < idCount) {
            ReturnMessage returnMessage = AppFactory.getContacterDAO().queryContacter(StringUtil2.parseInt(ids[index]));
            if (returnMessage.isSuccess()) {
                // The separator goes only between names, so a skipped id leaves no empty slot or
                // trailing mark.
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(((Contacter) returnMessage.body).name);
            }
            index += 1;
        }
        return names.toString();
    }

    /**
     * Both list methods hold the instance lock, so they also serialise with reset and
     * collectGarbage.
     */
    public synchronized List<Discussion> getAllDiscussions() {
        return getDiscussionList(-1);
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check for null.
     */
    public synchronized List<Discussion> getDiscussionList(int type) {
        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussionList(type);
        if (returnMessage.isSuccess()) {
            return (List) returnMessage.body;
        }
        return null;
    }

    /**
     * Null when the discussion is not stored or the query fails.
     */
    public Discussion getDiscussion(int groupId) {
        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussion(groupId);
        if (returnMessage.isSuccess()) {
            return (Discussion) returnMessage.body;
        }
        return null;
    }

    /**
     * The discussions of the recent chat sessions (the latest 40 sessions), newest first; sessions
     * whose discussion is not stored are skipped.
     */
    public ReturnMessage loadRecentDiscussions() {
        // The range 0 to Long.MAX_VALUE covers every timestamp, and 40 limits how many sessions
        // are read.
        ReturnMessage returnMessage = SessionMgr.getInstance().getSessionListFromLocal(0L, Long.MAX_VALUE, 40);
        if (!returnMessage.isSuccess()) {
            return returnMessage;
        }
        List<Discussion> discussions = new ArrayList<Discussion>();
        // A body that is not a List yields an empty discussion list with code 0.
        if (returnMessage.body instanceof List) {
            for (Object item : (List) returnMessage.body) {
                SessionInfo sessionInfo = (SessionInfo) item;
                int type = sessionInfo.getSessionType();
                // Only group, discussion and cloud-file sessions map to discussions, and the
                // session id is used as the group id.
                if (type == Constants.chatGroupType || type == Constants.chatDiscussionType || type == Constants.chatCloudFileType) {
                    Discussion discussion = getDiscussion(sessionInfo.getSessionId());
                    // A discussion already added is skipped, as judged by Discussion.equals.
                    if (discussion != null && !discussions.contains(discussion)) {
                        discussions.add(discussion);
                    }
                }
            }
        }
        return new ReturnMessage(0, null, discussions);
    }

    /**
     * Queries discussion types 1 and 2 together.
     */
    public ReturnMessage getMyDiscussions() {
        return queryDiscussions(new int[]{1,2});
    }

    public ReturnMessage queryDiscussions(int[] types) {
        return AppFactory.getDiscussionDAO().queryDiscussionsByTypes(types);
    }

    /**
     * Incremental fetch from the last saved sync time. The new time comes from the first page's
     * errorMessage parsed as a long, falling back to the current clock, and is saved only when the
     * final page call succeeded.
     */
    public ReturnMessage syncDiscussionsFromServer() {
        long startTime = System.currentTimeMillis();
        long lastSyncTime = PrefsManager.getUserInstance().getLong("last_discussionsync_time");
        ReturnMessage returnMessage = new ReturnMessage();
        long newSyncTime = 0L;
        int page = 0;
        int groupCount;
        // fetch pages of 100 until a page comes back short
        do {
            page++;
            returnMessage = ServerApi.getInstance().fetchGroupList(page, 100, (int) lastSyncTime);
            if (returnMessage.isSuccess()) {
                List groupList = (List) returnMessage.body;
                if (groupList == null) {
                    groupCount = 0;
                } else {
                    groupCount = groupList.size();
                }
                // The page list is cleared once stored, so the returned message's body no longer
                // holds those groups.
                if (groupCount > 0) {
                    AppFactory.getDiscussionDAO().saveDiscussions(groupList);
                    AppFactory.getDiscussionDAO().saveDiscussions(groupList);
                    groupList.clear();
                }
                if (page == 1) {
                    newSyncTime = StringUtil2.parseLong(returnMessage.errorMessage, System.currentTimeMillis());
                }
            } else {
                LogUtil.e("DiscussionMgr", "getDiscussionsFromServer error, error code:%d", returnMessage.errorCode);
                // A failed page ends the loop; e.g. 250 groups give pages of 100, 100 and 50 and
                // stop on the short third page, while a failure on page 2 stops there, returns the
                // error and leaves the sync time unsaved.
                groupCount = 0;
            }
        } while (groupCount >= 100);
        // Only the last page's result decides whether the new time is saved and the member sync
        // started.
        if (returnMessage.isSuccess()) {
            LogUtil.verbose("DiscussionMgr", "serverload(one) -> qurey group list use time %d ms", Long.valueOf(System.currentTimeMillis() - startTime));
            PrefsManager.getUserInstance().putLong("last_discussionsync_time", newSyncTime);
            // The member contact fetch runs on a background thread, so this method returns without
            // waiting for it.
            ThreadPools.executeAsyncTask(new Runnable() {
                public void run() {
                    DiscussionManager.this.syncDiscussionMembers();
                }
            });
        }
        LogUtil.verbose("DiscussionMgr", "serverload(two) -> qurey group list use time %d ms", Long.valueOf(System.currentTimeMillis() - startTime));
        return returnMessage;
    }

    /**
     * Reads member ids from the DAO with group id 0 and fetches contacts in pages of 200; e.g. 450
     * ids give 3 pages, copying 200 ids from offset 0, 200 from offset 200 and the last 50 from
     * offset 400.
     */
    public void syncDiscussionMembers() {
        int pageSize = 200;
        int[] memberIds = AppFactory.getDiscussionDAO().getMemberIds(0);
        if (memberIds != null) {
            // Ceiling division: a remainder adds one short page, and an empty array gives 0 pages
            // and no fetch.
            int pageCount = memberIds.length / pageSize + (memberIds.length % pageSize > 0 ? 1 : 0);
            int page = 1;
            while (page <= pageCount) {
                int count;
                if (page < pageCount) {
                    count = pageSize;
                } else {
                    count = memberIds.length - (page - 1) * pageSize;
                }
                int[] pageIds = new int[count];
                System.arraycopy(memberIds, (page - 1) * pageSize, pageIds, 0, count);
                LogUtil.info("DiscussionMgr", "syncDiscussionMembers->tempIds: %s, page = %d", StringUtil2.join(pageIds), Integer.valueOf(page));
                ContacterCache.getInstance().fetchContacters(pageIds);
                page++;
            }
        }
    }

    /**
     * A null keyword returns a fresh default ReturnMessage without querying the store.
     */
    public ReturnMessage queryDiscussionsByKey(String keyword, int[] types) {
        ReturnMessage returnMessage = new ReturnMessage();
        if (keyword != null) {
            returnMessage = AppFactory.getDiscussionDAO().searchDiscussions(keyword, types);
        }
        return returnMessage;
    }

    /**
     * Searches discussion types 2 and 1.
     */
    public ReturnMessage queryDiscussionsByKeyDefault(String keyword) {
        return queryDiscussionsByKey(keyword, new int[]{2, 1});
    }

    /**
     * Same single retry as setGroupRemind; no local state changes on success or failure.
     */
    public ReturnMessage setNotDisturb(int groupId, int flag) {
        new ReturnMessage();
        if (groupId <= 0) {
            LogUtil.e("DiscussionMgr", "groupSetNotDisturb->param of groupid is null");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().updateNoDisturb(groupId, flag);
        if (!returnMessage.isSuccess()) {
            LogUtil.d("DiscussionMgr", "groupSetNotDisturb -> set group not disturb to (%d) failed , will retry one time", Integer.valueOf(flag));
            returnMessage = ServerApi.getInstance().updateNoDisturb(groupId, flag);
        } else {
            LogUtil.info("DiscussionMgr", "groupSetNotDisturb -> set group not disturb to (%d) success", Integer.valueOf(flag));
        }
        return returnMessage;
    }

    /**
     * Nothing happens when the group has no stored member ids, and the fetch outcome is not
     * reported back to the caller.
     */
    public void syncMembersWithRetry(int groupId) {
        int[] memberIds = AppFactory.getDiscussionDAO().getMemberIds(groupId);
        if ((memberIds != null) && (memberIds.length > 0)) {
            int attempt = 0;
            ReturnMessage returnMessage;
            // up to three attempts until the fetch succeeds
            do {
                returnMessage = ContacterCache.getInstance().fetchContacters(memberIds);
            } while (++attempt < 3 && !returnMessage.isSuccess());
        }
    }

    /**
     * Needs a positive id and a non-empty URL; the stored avatar is updated only after the server
     * accepts the change.
     */
    public ReturnMessage updateGroupLogo(int groupId, String logoUrl) {
        if ((groupId <= 0) || (TextUtils.isEmpty(logoUrl))) {
            LogUtil.d("DiscussionMgr", "updateGroupLogo->Invalid param of groupId = %d and avatarUrl = %s", Integer.valueOf(groupId), logoUrl);
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().updateGroupLogo(groupId, logoUrl);
        if (returnMessage.isSuccess()) {
            AppFactory.getDiscussionDAO().updateAvatar(groupId, logoUrl);
        }
        return returnMessage;
    }

    /**
     * Looks up by mount id alone; when both the local and server lookups fail, a Discussion is
     * built from the cloud mount info through CloudGroupUtil.
     */
    public ReturnMessage getDiscussionInfo(int mountId) {
        ReturnMessage returnMessage = getInstance().loadDiscussionDetail(0, mountId);
        if (returnMessage.isSuccess()) {
            return returnMessage;
        }
        return CloudGroupUtil.parseMountInfoToDiscussion(CloudFileManager.getInstance().getMountInfo(mountId));
    }

    public ReturnMessage getCurrentDiscussion() {
        return null;
    }

    /**
     * Holder class whose loading on first access creates the single instance.
     */
    private static class SingletonHolder {
        private static DiscussionManager instance = new DiscussionManager();
    }
}
