/*
 * Coordinates discussion groups between the remote service reached through UCClient and the local
 * store returned by AppFactory.getDiscussionDAO(). Most operations first check the group or file
 * id and return a ReturnMessage with code 101 when it is not positive. Otherwise they call the
 * server and, only when that call succeeds, copy the change into the local store. After membership
 * changes, the store is asked for member ids that have no contact record, and ContacterMgr fetches
 * those contacts. Full and incremental list syncs page through the server 200 entries at a time;
 * the incremental sync keeps its time mark in user preferences and then fetches missing members on
 * a background thread.
 */
package com.sellelor.uc.biz.contact;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

public class DiscussionMgr {
    private static final String TAG = "DiscussionMgr";
    private static DiscussionMgr instance;
    /**
     * Flag for the first discussion sync: it starts at 0, the synchronized accessors below set and
     * read it, and clearCache sets it back to 0.
     */
    private volatile int discusstionFirstSyncState = 0;


    public void setDiscussionFirstSyncState(int state) {
        // Locks on the TAG string constant, which is a different monitor from the instance lock
        // used by the synchronized methods.
        synchronized (TAG) {
            discusstionFirstSyncState = state;
        }
    }


    public int getDiscussionFirstSyncState() {
        synchronized (TAG) {
            return discusstionFirstSyncState;
        }
    }

    /**
     * Only asks the JVM for a garbage collection; this method clears no structure itself.
     */
    public synchronized void clearDiscussionCache() {
        System.gc();
    }

    /**
     * Asks for a garbage collection and returns the first-sync flag to 0 under the instance lock.
     */
    public synchronized void clearCache() {
        clearDiscussionCache();
        discusstionFirstSyncState = 0;
    }


    /**
     * 获取DiscussionMgr对象
     *
     * @return
     */
    public static DiscussionMgr getInstance() {
        // Double-checked locking: the unlocked check skips the monitor once the instance exists,
        // and the second check under the class lock stops two racing callers from each creating an
        // instance.
        if (instance == null)
            synchronized (DiscussionMgr.class) {
                if (instance == null)
                    instance = new DiscussionMgr();
            }
        return instance;
    }

    public ReturnMessage getDisGrpListFromLocal() {
        // Reads the discussion list from the local store with argument 0; it makes no server
        // request.
        return AppFactory.getDiscussionDAO().queryDiscussionList(0);
    }

    /**
     * 添加讨论组成员
     *
     * @param grpID      讨论组ID
     * @param memberList 成员id
     * @return
     */
    public ReturnMessage addMember(int grpID, List<Contacter> memberList) {
        ReturnMessage rm;

        // A null list or a non-positive id returns code 101 with no network call; an empty list is
        // still sent to the server.
        if (grpID <= 0 || memberList == null) {
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().requestAddMembersToDiscussion(grpID, memberList);

            if (rm.isSuccess()) {
                Discussion discussion = (Discussion) rm.body;

                int memberIds[] = new int[discussion.memberIds.length];
                for (int i = 0, len = discussion.memberIds.length; i < len; i++) {
                    memberIds[i] = discussion.memberIds[i];
                }
                // The server reply carries the updated discussion. It replaces the stored copy
                // before the store is asked for members with no contact record, so the newly added
                // ids are part of that query.
                AppFactory.getDiscussionDAO().saveDiscussion(discussion);
                int[] notExistIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(grpID);
                if (notExistIds != null && notExistIds.length > 0) {
                    // Fetches contacts for member ids the store has no record of; the returned
                    // message is ignored.
                    ContacterMgr.getInstance().getContacterList(notExistIds, false);
                }
            }
        }
        return rm;
    }

    /**
     * 删除讨论组成员
     *
     * @param grpID       讨论组ID
     * @param memberList  成员id
     * @param shareUserId 转移拥有者
     * @return
     */
    public ReturnMessage deleteMember(int grpID, List<Integer> memberList, int shareUserId) {
        ReturnMessage rm;

        // A non-positive id gives code 101; a list that VerifyUtil reports as null or empty
        // returns code 0 without calling the server.
        if (grpID <= 0) {
            rm = new ReturnMessage(101);
        } else if (VerifyUtil.isNullOrEmpty(memberList)) {
            rm = new ReturnMessage(0);
        } else {
            // 删除讨论组成员
            rm = UCClient.getInstance().requestDeleteMembersFromDiscussion(grpID, memberList, shareUserId);

            // Local rows are removed only after the server accepts the deletion, so a failed
            // request leaves local membership unchanged.
            if (rm != null && rm.isSuccess()) {   // 从本地数据删除相关成员
                AppFactory.getDiscussionDAO().deleteMembers(grpID, memberList);
            }

        }
        return rm;
    }

    public ReturnMessage updateDiscussionName(int grpID, String grpName) {
        ReturnMessage rm;

        if (grpID <= 0) {
            rm = new ReturnMessage(101);
        } else {
            // Only the id is checked; grpName goes to the server as given.
            rm = UCClient.getInstance().updateDiscussionName(grpID, grpName);

            if (rm.isSuccess()) {
                Discussion discussion = (Discussion) rm.body;
                AppFactory.getDiscussionDAO().saveDiscussion(discussion);
                // The chat session key combines the group chat type with the group id, so the
                // session title is updated to the new name.
                long sessionId = Message.makeKey(Constants.chatGroupType, grpID);
                SessionMgr.getInstance().updateSessionTitle(sessionId, grpName);
            }

        }
        return rm;
    }

    /**
     * 创建讨论组
     *
     * @param memberList     选中的成员
     * @param discussionName 主题
     * @param nameFlag
     * @param isDisplay
     * @param logoLevel
     * @return
     */
    public ReturnMessage createDiscussion(List<Contacter> memberList, String discussionName, int nameFlag, int isDisplay, int logoLevel) {
        ReturnMessage rm;
        // At least one member is needed; a null or empty list returns code 101 with no server
        // call.
        if (memberList != null && memberList.size() >= 1) {

            rm = UCClient.getInstance().requestCreateDiscussion(memberList, discussionName, nameFlag, isDisplay, logoLevel);

            if (rm.isSuccess()) {

                Discussion discussion = (Discussion) rm.body;
                // When the reply lacks member ids, they are taken from the selected contacts in
                // list order. For example, selecting contacts 5 and 9 stores memberIds {5, 9}.
                if (null == discussion.memberIds) {
                    int[] memberIds = new int[memberList.size()];
                    int i = 0;
                    for (Contacter item : memberList) {
                        memberIds[i++] = item.contacterId;
                    }
                    discussion.memberIds = memberIds;
                }
                // A missing or non-positive create time becomes the current time in milliseconds.
                if (discussion.createTime <= 0) {
                    discussion.createTime = System.currentTimeMillis();
                }
                // An empty name from the server falls back to the name the caller asked for.
                if (TextUtils.isEmpty(discussion.name)) {
                    discussion.name = discussionName;
                }
                // The creator is recorded as joined, ownerType is set to the current app user id,
                // and type takes the isDisplay argument.
                discussion.joinState = true;
                discussion.ownerType = MyApplication.getInstance().getAppUserId();
                discussion.type = isDisplay;

                // A failed save is tried once more; the result of the second try is not checked.
                ReturnMessage temprm = AppFactory.getDiscussionDAO().saveDiscussion(discussion);
                if (!temprm.isSuccess()) {
                    AppFactory.getDiscussionDAO().saveDiscussion(discussion);
                }
                int[] notExistIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(discussion.groupId);
                if (notExistIds != null && notExistIds.length > 0) {
                    ContacterMgr.getInstance().getContacterList(notExistIds, false);
                }
                rm.body = discussion;
            }
        } else {
            rm = new ReturnMessage(101);
        }

        return rm;
    }


    /**
     * 获取讨论组信息
     *
     * @param grpID 讨论组ID
     * @return
     */
    public ReturnMessage getDiscussionGroup(int grpID) {
        ReturnMessage rm;
        if (grpID <= 0) {
            rm = new ReturnMessage(101);
        } else {
            // Local data is read first. The server is asked only when no local group exists, or
            // when a group reports a positive count but has no member ids.
            rm = AppFactory.getDiscussionDAO().queryDiscussion(grpID);
            Discussion group = (Discussion) rm.body;
            if (rm.isSuccess()) {
                ReturnMessage result = AppFactory.getDiscussionDAO().queryDisgrpRemindInfo(grpID);
                if (result.isSuccess()) {
                    String str = (String) result.body;

                    // The remind info string uses '#' separators. Text after the last '#' becomes
                    // alertTime, and text between the first and last '#' becomes alertRule. For
                    // example, "x#2#30" gives alertRule 2 and alertTime 30. A part that is not
                    // numeric makes parseInt throw NumberFormatException.
                    int start = str.lastIndexOf("#") + 1;
                    int end = str.length();
                    int s = str.indexOf("#") + 1;
                    int e = str.lastIndexOf("#");
                    if (null != group && null != str) {
                        group.alertTime = Integer.parseInt(str.substring(start, end));
                        group.alertRule = Integer.parseInt(str.substring(s, e));
                    }
                }
            }
            // && binds tighter than ||, so this reads as: no local group, or a group whose
            // memberIds are null while count is positive.
            if (null == group || group.memberIds == null && group.count > 0) {
                rm = getDiscussionFromServer(grpID);
            }
        }

        return rm;
    }

    /**
     * 从服务器获取讨论组信息
     *
     * @param groupID 群组ID
     * @return
     */
    public ReturnMessage getDiscussionFromServer(int groupID) {
        ReturnMessage rm = UCClient.getInstance().requestDiscussionInfo(groupID);
        if (rm.isSuccess()) {
            Discussion dis = (Discussion) rm.body;
            // The fetched group is saved locally before it is returned.
            AppFactory.getDiscussionDAO().saveDiscussion(dis);

            // Remind settings are stored only when remindState is 1, with alertTime written as a
            // string.
            if (dis.remindState == 1) {
                AppFactory.getDiscussionDAO().updateAlertRule(dis.groupId, dis.alertRule, String.valueOf(dis.alertTime));
            }
        }

        return rm;
    }


    public ReturnMessage quitDiscussion(int grpID) {
        ReturnMessage rm;
        if (grpID <= 0) {
            LogUtil.e(TAG, "quitDiscussion->param of grpID less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().quitDiscussion(grpID);
            // On success the current user is removed from the local members and the group is
            // marked not joined; the group row itself stays.
            if (rm.isSuccess()) {
                AppFactory.getDiscussionDAO().deleteMember(grpID, MyApplication.getInstance().getAppUserId());
                AppFactory.getDiscussionDAO().updateJoinState(grpID, false);
            }
        }
        return rm;
    }

    public ReturnMessage endDiscussion(int grpID) {
        ReturnMessage rm;
        if (grpID <= 0) {
            LogUtil.e(TAG, "endDiscussion->param of grpID less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().endDiscussion(grpID);
            if (rm.isSuccess()) {
                // Ending only sets the local status to 1; the stored group is kept.
                AppFactory.getDiscussionDAO().updateStatus(grpID, 1);
            }
        }

        return rm;
    }


    /***
     * 设置讨论组提醒，失败时重试一次
     *
     * @param grpID  讨论组ID。
     * @param rule   提醒类型。
     * @param time   提醒时间。
     * @param remind 提醒设置类型。
     */
    public ReturnMessage setGroupRemind(int grpID, int rule, String time, int remind) {
        ReturnMessage rm;
        if (grpID <= 0) {
            LogUtil.e(TAG, "setGroupRemind->param of grpID less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            // A failed request is retried once, and the retry's result is returned whatever it is;
            // a first success is only logged.
            rm = UCClient.getInstance().setDiscussionRemind(grpID, rule, time, remind);
            if (!rm.isSuccess()) {
                LogUtil.w(TAG, "setGroupRemind -> set group remind to (%d) failed", remind);
                rm = UCClient.getInstance().setDiscussionRemind(grpID, rule, time, remind);
            } else {
                LogUtil.i(TAG, "setGroupRemind -> set group remind to (%d) success", remind);
            }

        }
        return rm;
    }

    /**
     * 删除某个成员
     *
     * @param grpID    讨论组ID
     * @param memberID 成员ID
     * @return
     */
    public ReturnMessage delMember(int grpID, int memberID) {
        return null;
    }

    /**
     * 获取讨论组成员
     *
     * @param grpID 讨论组ID
     * @return
     */
    public ReturnMessage getDiscussionMemberList(int grpID) {
        ReturnMessage rm;
        if (grpID <= 0) {
            LogUtil.d(TAG, "getDiscussionMember->param of grpID less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            // Missing member contacts are fetched from the server before the member list is read
            // from the store.
            int[] notExistIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(grpID);
            if (notExistIds != null && notExistIds.length > 0) {
                ContacterMgr.getInstance().getContacterList(notExistIds, false);
            }
            rm = AppFactory.getDiscussionDAO().getMembers(grpID);
        }

        return rm;


    }


    /**
     * Passes offset and count to the server unchanged; nothing is written locally.
     */
    public ReturnMessage getMeetingSummaryList(int grpID, int offset, int count) {
        ReturnMessage rm;
        if (grpID <= 0) {
            LogUtil.e(TAG, "getMeetingSummaryList->param of grpID less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().requestMeetingSummaryList(grpID, offset, count);
            if (rm.isSuccess()) {

            }
        }

        return rm;
    }

    public ReturnMessage getCommentsList(long fileId, long utc, long duration, int count) {
        ReturnMessage rm;
        if (fileId <= 0) {
            LogUtil.e(TAG, "getCommentsList->param of fileId less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            // Comments come straight from the server; utc, duration and count are passed without
            // checks.
            rm = UCClient.getInstance().requestCommentsList(fileId, utc, duration, count);
        }
        return rm;
    }

    public ReturnMessage getFileInfo(long fileId) {
        ReturnMessage rm;
        if (fileId <= 0) {
            LogUtil.e(TAG, "getFileInfo->param of fileId less or equal than 0");
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().requestDocumentInfo(fileId);
        }
        return rm;
    }

    public ReturnMessage delDocument(int groupId, long fileId) {
        ReturnMessage rm;
        // Both ids must be positive, or the call returns code 101 without a server request.
        if (fileId <= 0 || groupId <= 0) {
            LogUtil.e(TAG, "delDocument->param of Invalid: fileId = %d, groupId = %d", fileId, groupId);
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().requestDelDocument(groupId, fileId);
        }
        return rm;
    }


    /**
     * 判断讨论组是否已加入
     */
    public boolean isDiscussionJoined(int discussionID) {
        return AppFactory.getDiscussionDAO().getDiscussionJoinState(discussionID);
    }

    /**
     * 判断讨论组是否显示
     *
     * @param grpId
     * @return
     */
    public boolean isDiscurrentDisplay(int grpId) {
        return AppFactory.getDiscussionDAO().isDiscussionDisplay(grpId);
    }

    /**
     * Turns a comma-separated id string into contact names joined by '、', looking up each id in
     * the local contact store. Ids with no stored contact are skipped, so "3,7,9" with only 3 and
     * 9 stored gives two names. Null or empty input gives "".
     */
    public static String getNameStrByIds(String nameIds) {
        String nameStr = "";
        if (TextUtils.isEmpty(nameIds)) {
            return nameStr;
        }
        String[] mCountry = nameIds.split(",");
        int len = mCountry.length;
        StringBuilder tempStr = new StringBuilder();
        for (int i = 0; i < len; i++) {
            ReturnMessage rm = AppFactory.getContacterDAO().queryContacter(StringUtil.parseStringToInt(mCountry[i]));
            if (rm.isSuccess()) {
                // The separator goes only between names, never before the first.
                if (tempStr.length() > 0) {
                    tempStr.append("、");
                }
                tempStr.append(((Contacter) rm.body).name);

            }
        }
        nameStr = tempStr.toString();
        return nameStr;
    }

    /**
     * 解绑群组
     *
     * @param sipGroupId 群组ID
     * @return
     */
    public ReturnMessage unBindDiscussion(int sipGroupId) {
        ReturnMessage rm;
        if (sipGroupId <= 0) {
            rm = new ReturnMessage(101);
        } else {
            // 解绑讨论组
            rm = UCClient.getInstance().unBindDiscussion(sipGroupId);
        }
        return rm;
    }

    /**
     * 获取讨论组信息
     *
     * @param serverversion
     * @return
     */
    public synchronized List<Discussion> getDiscussions(int serverversion) {
        List<Discussion> disGrpInfoList = null;
        ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussions(serverversion);
        if (rm.isSuccess()) {
            // The result is null, not an empty list, when the local query fails.
            disGrpInfoList = (List<Discussion>) rm.body;
        }
        return disGrpInfoList;
    }

    public Discussion getDiscussionFromLocal(int grpID) {
        ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(grpID);
        // Returns null whenever the local query does not succeed.
        return rm.isSuccess() ? (Discussion) rm.body : null;
    }


    public ReturnMessage getDiscussionsFromLocal(int serverversion) {
        return AppFactory.getDiscussionDAO().queryDiscussions(serverversion);
    }

    public ReturnMessage upLoadDiscussionsFromLocal() {
        return null;
    }

    /**
     * 从服务器获取多个讨论组信息
     *
     * @return
     */
    public ReturnMessage getDiscussionsFromServer() {
        // Full sync: the ids stored locally are collected, each server page removes the ids it
        // returns, and the ids left after the last page are marked not joined.
        ReturnMessage rm = null;
        int maxPageCount = 200;
        int curPage = 0;

        // get user's disscusssion id list from local
        ReturnMessage result = AppFactory.getDiscussionDAO().queryDiscussionUserIdArray();
        SparseArray<Boolean> localArray = null; // ID/Boolean type
        if (result.isSuccess()) {
            localArray = (SparseArray<Boolean>) result.body;
        } else {
            LogUtil.e(TAG, "queryDiscussionUserIdArray error, error code:%d", result.errorCode);
            // If the local query fails, an empty array is used, so no group is marked not joined.
            localArray = new SparseArray<Boolean>(0);
        }

        List<Discussion> tempList;
        rm = new ReturnMessage();
        int len = 0;
        int tempLen = localArray.size();
        // Pages start at 1 and go on while a page comes back exactly full; a short page, or a
        // failed request that leaves len at 0, ends the loop. For example, 450 groups come as 200,
        // 200 and 50, while 400 groups need a third, empty page.
        do {
            len = 0;
            curPage++;
            rm = UCClient.getInstance().requestDiscussionList(curPage, maxPageCount, null, null);
            if (rm.isSuccess()) {
                tempList = (List<Discussion>) rm.body;
                len = tempList.size();
                if (tempList != null && len > 0) {
                    // Skips the removal when nothing was stored locally at the start.
                    if (tempLen > 0) {
                        for (int i = 0; i < len; i++) {
                            int server_id = tempList.get(i).groupId;
                            localArray.remove(server_id);
                        }
                    }
                    len = tempList.size();
                    AppFactory.getDiscussionDAO().saveDiscussions(tempList);
                    tempList.clear();
                }
                tempList = null;

            } else {
                LogUtil.e(TAG, "getDiscussionsFromServer error, error code:%d", rm.errorCode);
            }
        } while (len == maxPageCount);
        len = localArray.size();
        // The loop stops at the first failed page, so rm succeeds only when every page was
        // fetched. Groups missing from an incomplete listing are therefore not marked not joined.
        if (len > 0 && rm.isSuccess()) {
            int[] serverIdList = new int[len];
            for (int i = 0; i < len; i++) {
                serverIdList[i] = localArray.keyAt(i);
            }
            for (int serverId : serverIdList) {
                AppFactory.getDiscussionDAO().updateJoinState(serverId, false);
            }
        }

        return rm;
    }


    public ReturnMessage syncDiscussionList() {
        // Incremental sync: asks only for changes since the stored time mark, and saves each page
        // together with its do-not-disturb reminder rules.
        long beginTime = System.currentTimeMillis();
        long lastSyncTime = PreferenceMgr.getUserInstance().getLongConfigValue("last_discussionsync_time");
        List<Discussion> tempList;
        ReturnMessage rm = new ReturnMessage();
        int curPage = 0;
        int pageSize = 200;
        int nowSyncTime = 0;
        int length;
        do {
            curPage++;
            // The stored long time mark is narrowed to int for the request.
            rm = UCClient.getInstance().requestSyncDiscussionList(curPage, pageSize, (int) lastSyncTime);
            if (rm.isSuccess()) {
                tempList = (List<Discussion>) rm.body;
                length = tempList == null ? 0 : tempList.size();
                if (length > 0) {
                    AppFactory.getDiscussionDAO().saveDiscussions(tempList);
                    /*防打扰消息*/
                    AppFactory.getDiscussionDAO().saveOrUpdateGroupRemindRule(tempList);
                    tempList.clear();
                }

                // The server's new sync time comes in the errorMessage of the first page and is
                // parsed as an int; later pages do not change it.
                if (curPage == 1) {
                    nowSyncTime = StringUtil.parseStringToInt(rm.errorMessage);
                }
            } else {

                // A failed page sets length to 0, which ends the loop.
                length = 0;
                LogUtil.e(TAG, "getDiscussionsFromServer error, error code:%d", rm.errorCode);
            }
        } while (length >= pageSize);
        // The time mark moves forward and member fetching starts only when the last request
        // succeeded. If a later page fails, the old mark stays and the next sync asks again from
        // the same point.
        if (rm.isSuccess()) {
            long useTime1 = System.currentTimeMillis() - beginTime;
            LogUtil.d(TAG, "serverload(one) -> qurey group list use time %d ms", useTime1);
            PreferenceMgr.getUserInstance().setLongConfigValue("last_discussionsync_time", nowSyncTime);
            // Missing member contacts are fetched on a pool thread, so this call returns without
            // waiting for them.
            ThreadPools.executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    syncDiscussionMembers();
                }
            });
        }
        long useTime1 = System.currentTimeMillis() - beginTime;
        LogUtil.d(TAG, "serverload(two) -> qurey group list use time %d ms", useTime1);

        return rm;
    }


    /**
     * 同步讨论组中所有成员信息
     */
    public void syncDiscussionMembers() {
        // Queries with group id 0, while the overload below passes a specific group.
        int[] notExistIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(0);
        if (notExistIds != null) {
            // Splits the ids into pages of up to 200, with page_num being the count divided by 200
            // and rounded up. For 450 ids, the pages copy 200, 200 and 50 ids starting at 0, 200
            // and 400. toIndex holds the copy length, not an end index, and an empty array gives
            // no pages.
            int len = notExistIds.length % 200 > 0 ? 1 : 0;
            int page_num = notExistIds.length / 200 + len;
            int fromIndex = 0;
            int toIndex = 0;
            for (int i = 1; i <= page_num; i++) {
                if (i < page_num) {
                    fromIndex = (i - 1) * 200;
                    toIndex = 200;
                } else {
                    fromIndex = (i - 1) * 200;
                    toIndex = notExistIds.length - fromIndex;
                }
                int[] tempIds = new int[toIndex];
                System.arraycopy(notExistIds, fromIndex, tempIds, 0, toIndex);
                LogUtil.i(TAG, "syncDiscussionMembers->tempIds: %s, page = %d", StringUtil.parseIntArrayToStr(tempIds), i);
                ContacterMgr.getInstance().getContacterList(tempIds, false);
            }
        }

    }


    /**
     * 查询讨论组
     */
    public ReturnMessage queryDiscussionListFromLocal(String filter, int groupType) {
        ReturnMessage result = new ReturnMessage();
        if (filter != null) {
            // A null filter returns a default ReturnMessage without searching. A groupType of 0
            // searches without a type limit, and any other value limits the search to that one
            // type.
            result = AppFactory.getDiscussionDAO().searchDiscussions(filter, groupType == 0 ? null : new int[] { groupType });
        }
        return result;
    }


    /**
     * 讨论组置顶
     *
     * @param groupid
     * @param is_top
     * @return
     */
    public ReturnMessage groupSetTop(int groupid, int is_top) {
        ReturnMessage rm = new ReturnMessage();
        if (groupid <= 0) {
            LogUtil.e(TAG, "groupSetTop->param of groupid is null");
            rm = new ReturnMessage(101);

        } else {
            // The local top flag changes only after the server succeeds; a failed local update is
            // retried once without checking its result.
            rm = UCClient.getInstance().requestSetDiscussionTop(groupid, is_top);
            if (rm.isSuccess()) {
                ReturnMessage rm1 = AppFactory.getDiscussionDAO().updateTop(groupid, is_top);
                if (!rm1.isSuccess()) {
                    AppFactory.getDiscussionDAO().updateTop(groupid, is_top);
                }
            }
        }

        return rm;
    }

    /**
     * 讨论组免打扰
     *
     * @param groupid
     * @param type
     * @return
     */
    public ReturnMessage groupSetNotDisturb(int groupid, int type) {
        ReturnMessage rm = new ReturnMessage();
        if (groupid <= 0) {
            LogUtil.e(TAG, "groupSetNotDisturb->param of groupid is null");
            rm = new ReturnMessage(101);
        } else {
            // As in setGroupRemind, a failed request is retried once and its result returned;
            // nothing is written locally.
            rm = UCClient.getInstance().requestSetDiscussionNotDisturb(groupid, type);
            if (!rm.isSuccess()) {
                LogUtil.w(TAG, "groupSetNotDisturb -> set group not disturb to (%d) failed , will retry one time", type);
                rm = UCClient.getInstance().requestSetDiscussionNotDisturb(groupid, type);
            } else {
                LogUtil.i(TAG, "groupSetNotDisturb -> set group not disturb to (%d) success", type);
            }
        }
        return rm;
    }

    /**
     * 同步讨论组中所有成员详细信息
     */
    public void syncDiscussionMembers(int groupID) {
        int[] notExistIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(groupID);
        if (notExistIds != null && notExistIds.length > 0) {
            int count = 0;
            ReturnMessage rm;
            // Fetches all missing contacts in one request, trying up to 3 times until one
            // succeeds. Unlike the overload with no arguments, the ids are not split into pages of
            // 200.
            do {
                rm = ContacterMgr.getInstance().getContacterList(notExistIds, false);
            } while (++count < 3 && !rm.isSuccess());
        }
    }

    /**
     * 设置讨论组LOGO
     *
     * @param groupId   讨论组ID
     * @param avatarUrl LOGO地址
     * @return ReturnMessage
     */
    public ReturnMessage updateGroupLogo(int groupId, String avatarUrl) {
        ReturnMessage rm;
        // An empty url is rejected with code 101, like a bad id; the stored avatar changes only
        // after the server accepts the new one.
        if (groupId <= 0 || TextUtils.isEmpty(avatarUrl)) {
            LogUtil.w(TAG, "updateGroupLogo->Invalid param of groupId = %d and avatarUrl = %s", groupId, avatarUrl);
            rm = new ReturnMessage(101);
        } else {
            rm = UCClient.getInstance().requestUpdateGroupLogo(groupId, avatarUrl);
            if (rm.isSuccess()) {
                AppFactory.getDiscussionDAO().updateAvatar(groupId, avatarUrl);
            }
        }
        return rm;
    }

}
