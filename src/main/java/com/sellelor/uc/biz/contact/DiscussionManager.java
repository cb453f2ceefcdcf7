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
 * Singleton reached through getInstance(); sync state starts at 0 and reset() puts it back to 0.
 */
public class DiscussionManager {
    private volatile int syncState = 0;

    public static DiscussionManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setSyncState(int state) {
        synchronized ("DiscussionMgr") {
            this.syncState = state;
        }
    }

    public int getSyncState() {
        synchronized ("DiscussionMgr") {
            return this.syncState;
        }
    }

    public synchronized void collectGarbage() {
        System.gc();
    }

    public synchronized void reset() {
        collectGarbage();
        this.syncState = 0;
    }

    /**
     * Both arguments are checked first: a non-positive group id or a null list returns code 101
     * without calling the server.
     */
    public ReturnMessage addMembers(int paramInt, List<Contacter> paramList) {
        if ((paramInt <= 0) || (paramList == null)) {
            return new ReturnMessage(101);
        }
        // Local storage is written only after the server call succeeds, so a failed call leaves
        // the stored discussion untouched.
        ReturnMessage returnMessage = ServerApi.getInstance().addGroupMembers(paramInt, paramList);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            int[] arrayOfInt = new int[discussion.memberIds.length];
            int i = 0;
            while (i < discussion.memberIds.length) {
                arrayOfInt[i] = discussion.memberIds[i];
                i += 1;
            }
            AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            // Member ids are read back from storage after the insert, so the contact prefetch uses
            // the stored member list.
            int[] memberIds = AppFactory.getDiscussionDAO().getMemberIds(paramInt);
            if (memberIds != null && memberIds.length > 0) {
                ContacterCache.getInstance().fetchContacters(memberIds);
            }
        }
        return returnMessage;
    }

    /**
     * A non-positive group id returns 101, while an empty or null list returns success (0) without
     * calling the server.
     */
    public ReturnMessage kickMembers(int paramInt1, List<Integer> paramList, int paramInt2) {
        if (paramInt1 <= 0) {
            return new ReturnMessage(101);
        }
        if (ListUtil.isEmpty(paramList)) {
            return new ReturnMessage(0);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().kickGroupMembers(paramInt1, paramList, paramInt2);
        if ((returnMessage != null) && (returnMessage.isSuccess())) {
            AppFactory.getDiscussionDAO().deleteMembers(paramInt1, paramList);
        }
        return returnMessage;
    }

    /**
     * On success the stored discussion and the chat session title are both updated, so the title
     * shown in chats matches the new name.
     */
    public ReturnMessage updateDiscussionName(int paramInt, String paramString) {
        if (paramInt <= 0) {
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().updateDiscussionName(paramInt, paramString);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            long l = discussion.getChatSessionId();
            SessionMgr.getInstance().updateSessionTitle(l, paramString);
        }
        return returnMessage;
    }

    public ReturnMessage createDiscussionByContacts(List<Contacter> paramList, String paramString1, int paramInt1, int paramInt2, String paramString2, int paramInt3, boolean paramBoolean) {
        return createDiscussionDetailed(paramList, paramString1, paramInt1, paramInt2, paramString2, paramInt3, paramBoolean, null);
    }

    /**
     * A null or empty contact list returns 101 before any server call.
     */
    public ReturnMessage createDiscussionDetailed(List<Contacter> paramList, String paramString1, int paramInt1, int paramInt2, String paramString2, int paramInt3, boolean paramBoolean, String paramString3) {
        ReturnMessage returnMessage;
        if ((paramList == null) || (paramList.size() < 1)) {
            returnMessage = new ReturnMessage(101);
            return returnMessage;
        }
        returnMessage = ServerApi.getInstance().createDiscussion(paramList, paramString1, paramInt1, paramInt2, paramString2, paramInt3, paramBoolean, paramString3);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            // Members default to the given contacts in list order, so a discussion the server
            // returns without members still has them. Example: contacts 5 and 9 give memberIds [5,
            // 9].
            if (discussion.memberIds == null) {
                int[] localObject = new int[paramList.size()];
                int index = 0;
                Iterator<Contacter> it = paramList.iterator();
                while (it.hasNext()) {
                    Contacter contacter = it.next();
                    localObject[index] = contacter.contacterId;
                    index += 1;
                }
                discussion.memberIds = localObject;
            }
            // Any non-positive createTime is replaced by the local clock before saving.
            if (discussion.createTime <= 0L) {
                discussion.createTime = System.currentTimeMillis();
            }
            if (TextUtils.isEmpty(discussion.name)) {
                discussion.name = paramString1;
            }
            // The creator is marked as joined, and ownerType is set to the current user's id.
            discussion.joinState = true;
            discussion.ownerType = MyApplication.getInstance().getAppUserId();
            discussion.type = paramInt2;
            // retry the local save once if it fails
            if (!AppFactory.getDiscussionDAO().saveDiscussion(discussion).isSuccess()) {
                AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            }
            // Member ids are read back by groupId after the save, so the contacts fetched match
            // the stored members.
            int[] arrayOfInt = AppFactory.getDiscussionDAO().getMemberIds(discussion.groupId);
            if (arrayOfInt != null && arrayOfInt.length > 0) {
                ContacterCache.getInstance().fetchContacters(arrayOfInt);
            }
            returnMessage.body = discussion;
        }
        return returnMessage;
    }

    public ReturnMessage loadDiscussion(int paramInt) {
        if (paramInt <= 0) {
            return new ReturnMessage(101);
        }
        return loadDiscussionDetail(paramInt, 0);
    }

    /**
     * Either id may be non-positive, but not both; both non-positive returns 101.
     */
    public ReturnMessage loadDiscussionDetail(int paramInt1, int paramInt2) {
        if ((paramInt1 <= 0) && (paramInt2 <= 0)) {
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage1 = AppFactory.getDiscussionDAO().queryDiscussion(paramInt1);
        Discussion discussion = (Discussion) returnMessage1.body;
        String mSortStr;
        if (returnMessage1.isSuccess()) {
            ReturnMessage returnMessage2 = AppFactory.getDiscussionDAO().getSortInfo(discussion.groupId);
            if (returnMessage2.isSuccess()) {
                mSortStr = (String) returnMessage2.body;
                // Sort info holds two numbers after '#' marks: the text between the first and last
                // '#' is createdBy, and the text after the last '#' is sortWeight. Example:
                // "…#7#3" gives createdBy 7 and sortWeight 3. Without two '#' marks, parseInt
                // receives an empty string and throws.
                int j = mSortStr.lastIndexOf("#");
                int k = mSortStr.length();
                int m = mSortStr.indexOf("#");
                int i1 = mSortStr.lastIndexOf("#");
                if (discussion != null && mSortStr != null) {
                    discussion.sortWeight = Integer.parseInt(mSortStr.substring(j + 1, k));
                    discussion.createdBy = Integer.parseInt(mSortStr.substring(m + 1, i1));
                }
            }
        }
        // The stored copy is returned when it already has members or reports no members. Otherwise
        // the discussion is fetched again from the server.
        if (discussion != null && ((discussion.memberIds != null) || (discussion.count <= 0))) {
            return returnMessage1;
        }
        return refreshDiscussion(paramInt1, paramInt2);
    }

    public ReturnMessage refreshDiscussion(int paramInt1, int paramInt2) {
        ReturnMessage returnMessage = ServerApi.getInstance().fetchGroupInfo(paramInt1, paramInt2);
        if (returnMessage.isSuccess()) {
            Discussion discussion = (Discussion) returnMessage.body;
            AppFactory.getDiscussionDAO().saveDiscussion(discussion);
            // Sort info is saved only for version 1, in the same layout that loadDiscussionDetail
            // reads back.
            if (discussion.version == 1) {
                AppFactory.getDiscussionDAO().saveSortInfo(discussion.groupId, discussion.createdBy, String.valueOf(discussion.sortWeight));
            }
        }
        return returnMessage;
    }

    public ReturnMessage quitDiscussion(int paramInt) {
        if (paramInt <= 0) {
            LogUtil.e("DiscussionMgr", "quitDiscussion->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        // After the server confirms, the current user is removed from the members and joinState is
        // cleared, but the discussion row itself is kept.
        ReturnMessage returnMessage = ServerApi.getInstance().quitDiscussion(paramInt);
        if (returnMessage.isSuccess()) {
            AppFactory.getDiscussionDAO().deleteMember(paramInt, MyApplication.getInstance().getAppUserId());
            AppFactory.getDiscussionDAO().updateJoinState(paramInt, false);
        }
        return returnMessage;
    }

    public ReturnMessage endDiscussion(int paramInt) {
        if (paramInt <= 0) {
            LogUtil.e("DiscussionMgr", "endDiscussion->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().endDiscussion(paramInt);
        if (returnMessage.isSuccess()) {
            // The local status is changed to 1 only after the server accepts the end request.
            AppFactory.getDiscussionDAO().updateStatus(paramInt, 1);
        }
        return returnMessage;
    }

    public ReturnMessage setGroupRemind(int groupId, int accountId, String registId, int flag) {
        if (groupId <= 0) {
            LogUtil.e("DiscussionMgr", "setGroupRemind->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage localReturnMessage = ServerApi.getInstance().setDiscussionRemind(groupId, accountId, registId, flag);
        // A failed call is retried exactly once, and the second result is returned whether or not
        // it succeeds.
        if (!localReturnMessage.isSuccess()) {
            LogUtil.d("DiscussionMgr", "setGroupRemind -> set group remind to (%d) failed", Integer.valueOf(flag));
            localReturnMessage = ServerApi.getInstance().setDiscussionRemind(groupId, accountId, registId, flag);
        } else {
            LogUtil.info("DiscussionMgr", "setGroupRemind -> set group remind to (%d) success", Integer.valueOf(flag));
        }
        return localReturnMessage;
    }

    public ReturnMessage getDiscussionMembers(int paramInt) {
        ReturnMessage returnMessage1 = ensureMembersLoaded(paramInt);
        if ((returnMessage1 != null) && (returnMessage1.isSuccess())) {
            return AppFactory.getDiscussionDAO().getMembers(paramInt);
        }
        return returnMessage1;
    }

    /**
     * Any positive id returns success (0), even when no member ids are stored; contacts are
     * prefetched only when ids exist.
     */
    private ReturnMessage ensureMembersLoaded(int paramInt) {
        if (paramInt <= 0) {
            LogUtil.verbose("DiscussionMgr", "getDiscussionMember->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        int[] ids = AppFactory.getDiscussionDAO().getMemberIds(paramInt);
        if (ids != null && ids.length > 0) {
            ContacterCache.getInstance().fetchContacters(ids);
        }
        return new ReturnMessage(0);
    }

    public ReturnMessage fetchDiscussionMembers(int paramInt) {
        ReturnMessage returnMessage1 = ensureMembersLoaded(paramInt);
        if ((returnMessage1 != null) && (returnMessage1.isSuccess())) {
            return AppFactory.getDiscussionDAO().getMemberContacters(paramInt);
        }
        return returnMessage1;
    }

    public ReturnMessage getMeetingSummaryList(int paramInt1, int paramInt2, int paramInt3) {
        if (paramInt1 <= 0) {
            LogUtil.e("DiscussionMgr", "getMeetingSummaryList->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().fetchMeetingSummaries(paramInt1, paramInt2, paramInt3);
        returnMessage.isSuccess();
        return returnMessage;
    }

    public ReturnMessage getCommentsList(long paramLong1, long paramLong2, long paramLong3, int paramInt) {
        if (paramLong1 <= 0L) {
            LogUtil.e("DiscussionMgr", "getCommentsList->param of fileId less or equal than 0");
            return new ReturnMessage(101);
        }
        return ServerApi.getInstance().fetchComments(paramLong1, paramLong2, paramLong3, paramInt);
    }

    public ReturnMessage getFileInfo(long paramLong) {
        if (paramLong <= 0L) {
            LogUtil.e("DiscussionMgr", "getFileInfo->param of fileId less or equal than 0");
            return new ReturnMessage(101);
        }
        return ServerApi.getInstance().fetchDocumentInfo(paramLong, 0, null, 0);
    }

    /**
     * Both the file id and the group id must be positive, otherwise 101 is returned.
     */
    public ReturnMessage deleteDocument(int paramInt, long paramLong) {
        if ((paramLong <= 0L) || (paramInt <= 0)) {
            LogUtil.e("DiscussionMgr", "delDocument->param of Invalid: fileId = %d, groupId = %d", paramLong, paramInt);
            return new ReturnMessage(101);
        }
        return ServerApi.getInstance().deleteGroupFile(paramInt, paramLong);
    }

    public boolean hasDiscussion(int paramInt) {
        return AppFactory.getDiscussionDAO().exists(paramInt);
    }

    /**
     * Takes comma-separated contact ids and joins the names with "、". Ids whose lookup fails are
     * skipped. Example: "12,34" gives "name12、name34".
     */
    public static String getMemberNames(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return "";
        }
        String[] arrayOfString = paramString.split(",");
        int i = arrayOfString.length;
        StringBuilder localStringBuilder = new StringBuilder();
        int index = 0;
        while (index < i) {
            ReturnMessage returnMessage = AppFactory.getContacterDAO().queryContacter(StringUtil2.parseInt(arrayOfString[index]));
            if (returnMessage.isSuccess()) {
                if (localStringBuilder.length() > 0) {
                    localStringBuilder.append("、");
                }
                localStringBuilder.append(((Contacter) returnMessage.body).name);
            }
            index += 1;
        }
        return localStringBuilder.toString();
    }

    public synchronized List<Discussion> getAllDiscussions() {
        return getDiscussionList(-1);
    }

    public synchronized List<Discussion> getDiscussionList(int paramInt) {
        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussionList(paramInt);
        if (returnMessage.isSuccess()) {
            return (List) returnMessage.body;
        }
        return null;
    }

    public Discussion getDiscussion(int paramInt) {
        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussion(paramInt);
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
        ReturnMessage returnMessage = SessionMgr.getInstance().getSessionListFromLocal(0L, Long.MAX_VALUE, 40);
        if (!returnMessage.isSuccess()) {
            return returnMessage;
        }
        List<Discussion> discussions = new ArrayList<Discussion>();
        if (returnMessage.body instanceof List) {
            for (Object item : (List) returnMessage.body) {
                SessionInfo sessionInfo = (SessionInfo) item;
                int type = sessionInfo.getSessionType();
                if (type == Constants.chatGroupType || type == Constants.chatDiscussionType || type == Constants.chatCloudFileType) {
                    Discussion discussion = getDiscussion(sessionInfo.getSessionId());
                    if (discussion != null && !discussions.contains(discussion)) {
                        discussions.add(discussion);
                    }
                }
            }
        }
        return new ReturnMessage(0, null, discussions);
    }

    public ReturnMessage getMyDiscussions() {
        return queryDiscussions(new int[]{1,2});
    }

    public ReturnMessage queryDiscussions(int[] paramArrayOfInt) {
        ReturnMessage returnMessage = AppFactory.getDiscussionDAO().queryDiscussionsByTypes(paramArrayOfInt);
        return returnMessage;
    }

    public ReturnMessage syncDiscussionsFromServer() {
        long l = System.currentTimeMillis();
        // The stored sync time is sent with every page request, so each page is filtered against
        // the same time.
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
                if (groupCount > 0) {
                    AppFactory.getDiscussionDAO().saveDiscussions(groupList);
                    AppFactory.getDiscussionDAO().saveDiscussions(groupList);
                    groupList.clear();
                }
                // The new sync time is taken only from page 1, parsed from errorMessage, with the
                // current time used when parsing fails.
                if (page == 1) {
                    newSyncTime = StringUtil2.parseLong(returnMessage.errorMessage, System.currentTimeMillis());
                }
            } else {
                LogUtil.e("DiscussionMgr", "getDiscussionsFromServer error, error code:%d", returnMessage.errorCode);
                groupCount = 0;
            }
        } while (groupCount >= 100);
        // The sync time is saved, and the background member sync started, only when the last page
        // request succeeded. After a failure the next sync starts again from the old time.
        if (returnMessage.isSuccess()) {
            LogUtil.verbose("DiscussionMgr", "serverload(one) -> qurey group list use time %d ms", Long.valueOf(System.currentTimeMillis() - l));
            PrefsManager.getUserInstance().putLong("last_discussionsync_time", newSyncTime);
            ThreadPools.executeAsyncTask(new Runnable() {
                public void run() {
                    DiscussionManager.this.syncDiscussionMembers();
                }
            });
        }
        LogUtil.verbose("DiscussionMgr", "serverload(two) -> qurey group list use time %d ms", Long.valueOf(System.currentTimeMillis() - l));
        return returnMessage;
    }

    public void syncDiscussionMembers() {
        int pageSize = 200;
        int[] arrayOfInt1 = AppFactory.getDiscussionDAO().getMemberIds(0);
        if (arrayOfInt1 != null) {
            // Page count is rounded up. Example: 450 ids with pageSize 200 give 3 pages of 200,
            // 200 and 50; 400 ids give 2 pages of 200.
            int i = arrayOfInt1.length / pageSize + (arrayOfInt1.length % pageSize > 0 ? 1 : 0);
            int page = 1;
            while (page <= i) {
                int count;
                if (page < i) {
                    count = pageSize;
                } else {
                    // The last page takes whatever remains, so the arraycopy never reads past the
                    // end of the source array.
                    count = arrayOfInt1.length - (page - 1) * pageSize;
                }
                int[] arrayOfInt2 = new int[count];
                System.arraycopy(arrayOfInt1, (page - 1) * pageSize, arrayOfInt2, 0, count);
                LogUtil.info("DiscussionMgr", "syncDiscussionMembers->tempIds: %s, page = %d", StringUtil2.join(arrayOfInt2), Integer.valueOf(page));
                ContacterCache.getInstance().fetchContacters(arrayOfInt2);
                page++;
            }
        }
    }

    public ReturnMessage queryDiscussionsByKey(String paramString, int[] paramArrayOfInt) {
        ReturnMessage returnMessage = new ReturnMessage();
        // A null key skips the search and returns a default ReturnMessage.
        if (paramString != null) {
            returnMessage = AppFactory.getDiscussionDAO().searchDiscussions(paramString, paramArrayOfInt);
        }
        return returnMessage;
    }

    public ReturnMessage queryDiscussionsByKeyDefault(String paramString) {
        return queryDiscussionsByKey(paramString, new int[]{2, 1});
    }

    public ReturnMessage setNotDisturb(int paramInt, int flag) {
        new ReturnMessage();
        if (paramInt <= 0) {
            LogUtil.e("DiscussionMgr", "groupSetNotDisturb->param of groupid is null");
            return new ReturnMessage(101);
        }
        // A failed call is retried once, and the result of the retry is what gets returned.
        ReturnMessage localReturnMessage = ServerApi.getInstance().updateNoDisturb(paramInt, flag);
        if (!localReturnMessage.isSuccess()) {
            LogUtil.d("DiscussionMgr", "groupSetNotDisturb -> set group not disturb to (%d) failed , will retry one time", Integer.valueOf(flag));
            localReturnMessage = ServerApi.getInstance().updateNoDisturb(paramInt, flag);
        } else {
            LogUtil.info("DiscussionMgr", "groupSetNotDisturb -> set group not disturb to (%d) success", Integer.valueOf(flag));
        }
        return localReturnMessage;
    }

    public void syncMembersWithRetry(int paramInt) {
        int[] arrayOfInt = AppFactory.getDiscussionDAO().getMemberIds(paramInt);
        if ((arrayOfInt != null) && (arrayOfInt.length > 0)) {
            int attempt = 0;
            ReturnMessage returnMessage;
            // up to three attempts until the fetch succeeds
            do {
                returnMessage = ContacterCache.getInstance().fetchContacters(arrayOfInt);
            } while (++attempt < 3 && !returnMessage.isSuccess());
        }
    }

    public ReturnMessage updateGroupLogo(int paramInt, String paramString) {
        if ((paramInt <= 0) || (TextUtils.isEmpty(paramString))) {
            LogUtil.d("DiscussionMgr", "updateGroupLogo->Invalid param of groupId = %d and avatarUrl = %s", Integer.valueOf(paramInt), paramString);
            return new ReturnMessage(101);
        }
        ReturnMessage returnMessage = ServerApi.getInstance().updateGroupLogo(paramInt, paramString);
        // The stored avatar is changed only after the server accepts the new logo.
        if (returnMessage.isSuccess()) {
            AppFactory.getDiscussionDAO().updateAvatar(paramInt, paramString);
        }
        return returnMessage;
    }

    public ReturnMessage getDiscussionInfo(int paramInt) {
        // The lookup uses only the second id. When that fails, the result is built from the cloud
        // mount info for the same id.
        ReturnMessage returnMessage = getInstance().loadDiscussionDetail(0, paramInt);
        if (returnMessage.isSuccess()) {
            return returnMessage;
        }
        return CloudGroupUtil.parseMountInfoToDiscussion(CloudFileManager.getInstance().getMountInfo(paramInt));
    }

    public ReturnMessage getCurrentDiscussion() {
        return null;
    }

    private static class SingletonHolder {
        private static DiscussionManager instance = new DiscussionManager();
    }
}
