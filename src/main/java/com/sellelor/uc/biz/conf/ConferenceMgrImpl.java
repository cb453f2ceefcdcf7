/*
 * Manages conference data for the app's screens by combining UCClient server requests with the
 * local ConferenceDAO and an in-memory sync window kept per user. List reads go through
 * getUserConfList, which answers from the database when the cached window covers the request.
 * Otherwise it fetches a page from the server, saves it through saveAndCacheConfList, which moves
 * the window with putSyncTime, and then reads the database again. Write operations (create,
 * update, cancel, accept, reject, forward) call the server first and change local rows only when
 * the server reports success. Two 0/1/2 state fields make sure each first-time sync runs only once
 * until clearCache resets them, and the processConf*Msg methods turn an incoming conference into a
 * bit mask of follow-up actions.
 */
package com.sellelor.uc.biz.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConferenceDetailActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ConferenceMgrImpl 为各个Activity提供操作及数据获取服务。
 */
public class ConferenceMgrImpl implements ConferenceMgrInterface
{
    /**
     * TAG is also the lock object for getInstance and clearCache, so those two blocks cannot run
     * at the same time.
     */
    public static final String TAG = ConferenceMgrImpl.class.getSimpleName();

    /**
     * Passed as the simpleQuery flag of every queryConferenceList call in getUserConfList.
     */
    public static final boolean SIMPLE_QUERY_CONF = true;

    /**
     * The single shared instance, created lazily by getInstance and never replaced; clearCache
     * resets its state rather than discarding it.
     */
    private static ConferenceMgrImpl instance;

    /**
     * Keyed by user id, either the login user or a share user; each ConfSyncInfo holds the start
     * and end time of what has been synced from the server for that user. getUserConfList reads
     * the end time to choose between database and server, and an end time of Integer.MAX_VALUE
     * means the last page has already been saved.
     */
    private SparseArray<ConfSyncInfo> syncCache = new SparseArray<ConfSyncInfo>();

    /**
     * The instance is checked once without the lock and again inside it, so two threads racing on
     * first use still create only one object.
     */
    public static ConferenceMgrImpl getInstance()
    {
        if (instance == null)
        {
            synchronized (TAG)
            {
                if (instance == null)
                {
                    instance = new ConferenceMgrImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the instance back into the state of a fresh login: both first-sync states return to 0,
     * so initRequestConfList and initRequestShareUserList will run again, and every user's sync
     * window is dropped. Does nothing if getInstance was never called.
     */
    public static void clearCache()
    {
        synchronized (TAG)
        {
            if (null != instance)
            {
                instance.firstSyncConfListState = 0;
                instance.firstSyncShareListState = 0;
                instance.syncCache.clear();
            }
        }
    }

    public void clearAllSyncCache()
    {
        this.syncCache.clear();
        LogUtil.i(TAG, "clearAllSyncCache");
    }

    /**
     * With the key gone, getSyncEndTime returns 0 for that user, so the next getUserConfList for
     * it goes to the server.
     */
    public void clearSyncCache(int key)
    {
        this.syncCache.delete(key);
        LogUtil.i(TAG, "clearSyncCache->key = %d", key);
    }

    /**
     * Returns 0 when no window is cached for key, so callers compare against 0 and never see null.
     */
    public long getSyncStartTime(int key)
    {
        ConfSyncInfo info = this.syncCache.get(key);
        return null == info ? 0 : info.getStartTime();
    }

    /**
     * The 0 returned for a missing entry is below any real start time, which sends getUserConfList
     * into its server branch.
     */
    public long getSyncEndTime(int key)
    {
        ConfSyncInfo info = this.syncCache.get(key);
        return null == info ? 0 : info.getEndTime();
    }

    // add cache info
    public void putSyncTime(int key, long startTime, long endTime)
    {
        // An existing entry is updated in place through its cache method, so the stored object
        // keeps its identity; a user id seen for the first time gets a new entry.
        ConfSyncInfo info = this.syncCache.get(key);
        if (null != info)
        {
            info.cache(startTime, endTime);
            LogUtil.i(TAG, "putSyncTime->cache key[%d]:%s", key, info);
        }
        else
        {
            info = new ConfSyncInfo(startTime, endTime);
            this.syncCache.put(key, info);
            LogUtil.i(TAG, "putSyncTime->cache a new key[%d]:%s", key, info);
        }
    }

    /**
     * 初次使用时同步会议列表
     */
    @Override
    public void initRequestConfList()
    {
        LogUtil.d(TAG, "start request conference list");
        // startFirstSyncConfList moves the state from 0 to 1 under the instance lock, so only one
        // caller gets past this check; while a sync runs (1) or after it finished (2), the method
        // returns at once.
        if (startFirstSyncConfList())
        {
            int userId = MyApplication.getInstance().getAppUserId();
        	long startTime = DateUtil.getToday00Time();
            // First argument 0 with final flag true is the same pair getUserConfList passes for
            // the login user's own list; the request starts at today's 0:00 with end time 0.
            ReturnMessage uccRm = UCClient.getInstance().requestConfList(0, startTime, 0, 0, 12,
                    3, true);
            if (uccRm.isSuccess())
            {
                LogUtil.i(TAG, "initConfList success");
                @SuppressWarnings("unchecked")
                List<Conference> uccReturnConfs = (List<Conference>) uccRm.body;
                // Only a non-empty result replaces local data. The whole conference table is
                // cleared, with one retry whose result is only logged, and the new list is saved,
                // which also records the login user's sync window. An empty list leaves the
                // database as it was.
                if (null != uccReturnConfs && uccReturnConfs.size() > 0)
                {
                    ReturnMessage rmDB = AppFactory.getConferenceDAO().deleteAllConferences();
                    if (!rmDB.isSuccess())
                    {
                        LogUtil.w(TAG, "initRequestConfList-> delete all conference failed.retry");
                        rmDB = AppFactory.getConferenceDAO().deleteAllConferences();
                        LogUtil.w(TAG, "initRequestConfList-> delete all conference   agin. errorCode = %s",
                                rmDB.errorCode);
                    }
                    saveAndCacheConfList(false, userId, uccReturnConfs, startTime);
                }
                else
                {
                    LogUtil.i(TAG, "No more Conferences for " + userId);
                }
                // State 2 is set for empty and non-empty results alike, so the list is not
                // requested again until clearCache.
                setFirstSyncConfListState(2);
            }
            else
            {
                LogUtil.e(TAG, "initConfList failed");
                // Back to 0 so that a later call can try again.
                setFirstSyncConfListState(0);
            }
        }
    }

    /**
     * 初次登陆同步共享人员及共享人会议列表
     */
    @Override
    public void initRequestShareUserList()
    {
        LogUtil.d(TAG, "start request share user list");
        // Runs only from state 0; state 1 is set before any network call, so a caller arriving
        // while the sync is under way sees 1 and returns.
        if (getFirstSyncShareListState() == 0)
        {
            setFirstSyncShareListState(1);
            int userId = MyApplication.getInstance().getAppUserId();
            MyApplication.getInstance().getLoginSessionID();
            long startTime=DateUtil.getToday00Time();
            ReturnMessage uccRm = UCClient.getInstance().requestShareList();
            if (uccRm.isSuccess())
            {
                @SuppressWarnings("unchecked")
                List<Integer> shareUserIds = (List<Integer>) uccRm.body;
                // The id list is saved first; the per-user conference lists are fetched only if
                // that save succeeds.
                if (shareUserIds.size() > 0)
                {
                    ReturnMessage dbRm = AppFactory.getConferenceDAO().saveShareList(shareUserIds);
                    if (dbRm.isSuccess())
                    {
                        // request every shared user's conferences
                        for (Integer shareId : shareUserIds)
                        {
                            // Each share user's list is requested from today's 0:00, and the final
                            // flag is true only for an id of 0. A failed or empty response for one
                            // user is skipped without stopping the loop.
                            ReturnMessage uccRmForConfList = UCClient
                                    .getInstance()
                                    .requestConfList(shareId,
                                            startTime, 0, 0,
                                            12,
                                            3,
                                            shareId == 0);
                            if (uccRmForConfList.isSuccess())
                            {
                                @SuppressWarnings("unchecked")
                                List<Conference> shareUserConfs = (List<Conference>) uccRmForConfList.body;
                                if (shareUserConfs.size() > 0)
                                {
                                    // Saved under shareId, which also records that share user's
                                    // sync window.
                                    saveAndCacheConfList(false, shareId, shareUserConfs, startTime);
                                }
                                else
                                {
                                    LogUtil.i(TAG, "Shareuser " + shareId + " no more Confs");
                                }
                            }
                        }
                    }
                }
                else
                {
                    LogUtil.i(TAG, "no more share user for " + userId);
                }
                // Reached whether or not saving the id list or any per-user request succeeded;
                // only a failed share list request puts the state back to 0.
                setFirstSyncShareListState(2);
            }
            else
            {
                LogUtil.w(TAG, "initRequestShareUserList failed ");
                setFirstSyncShareListState(0);
            }

        }
    }

    /**
     * 初始化会议信息从数据库
     * 
     * @return
     */
    @Override
    public ReturnMessage initGetConfList()
    {
        // The body starts as an empty list so callers get a list even when the query fails.
        ReturnMessage result = new ReturnMessage();
        result.body = new ArrayList<Conference>(0);

        // Step1: 获取当前登录人的会议
        int userId = MyApplication.getInstance().getAppUserId();
        long startTime = DateUtil.getToday00Time();// 从当天0点开始找 会议就不会掉
        // 0 when no window is cached for the login user.
        long endTime = getSyncEndTime(userId);

        int startPostion = 0;
        int count = 12;
        LogUtil.i(TAG, "start get " + userId + "'s confList,startTime is" + startTime);
        // Reads at most 12 rows from today's 0:00 up to the cached end time. The database is the
        // only source here, so results appear only after a sync has saved data.
        ReturnMessage dbRm = AppFactory.getConferenceDAO().queryConferenceList(true, true, userId,
                    startTime, endTime, startPostion,
                    count);
        if (dbRm.isSuccess())
        {
            result.body = dbRm.body;
        }

        return result;
    }

    /**
     * 获取在当前登录账号下来自当前登录人绑定会议的共享用户列表
     * 
     * @return
     */
    @Override
    public ReturnMessage getShareUserList()
    {
        ReturnMessage rm = new ReturnMessage();
        int curId = MyApplication.getInstance().getAppUserId();
        List<Contacter> shareUserList = new ArrayList<Contacter>(0);
        // 获取本人
        shareUserList.add(MyApplication.getInstance().getCurrentUser());
        // 获取共享用户账号
        ReturnMessage dbRm = AppFactory.getConferenceDAO().queryShareList();
        if (dbRm.isSuccess())
        {
            @SuppressWarnings("unchecked")
            List<Integer> shareUserIds = (List<Integer>) dbRm.body;
            if (shareUserIds.size() > 0)
            {
                for (Integer id : shareUserIds)
                {
                    // The login user's own id is skipped because it was added above, and ids with
                    // no known contact are left out.
                    if (id != curId)
                    {
                        // 获取指定id的contacter对象
                        Contacter contacter = ContacterMgr.getInstance().getContacter(id);
                        if (contacter != null)
                        {
                            shareUserList.add(contacter);
                        }
                    }
                }
            }
            else
            {
                // 持久化的共享人列表项尚未初始化
                initRequestShareUserList();
            }
        }
        rm.body = shareUserList;

        return rm;
    }

    /**
     * 刷新conferenceList
     * 
     * @param userId
     * @param shareid
     * @return
     */
    @Override
    public ReturnMessage refreshConfList(int userId, int shareid)
    {
        // shareid 0 means the login user's own list; any other value names the share user, whose
        // id then keys the database rows and the sync window.
        int realUserId = shareid == 0 ? userId : shareid;
        long startTime=DateUtil.getToday00Time();
        long endTime =0;
        int limit=12;
        LogUtil.i(TAG, "begin refresh " + realUserId + " start Time:"+startTime + " endTime:"+endTime + " limit: "+ (limit));
        
        
        // shareid is passed as is, with the final flag true only for the own list, the same
        // convention the other list requests use.
        ReturnMessage uccRm = UCClient.getInstance().requestConfList(shareid, startTime, endTime, 0, limit,
                    3, shareid == 0);
        if (uccRm.isSuccess())
        {
            // On success the old data is discarded before the save. The sync window is dropped so
            // that putSyncTime starts a fresh one, rows the same query would return are deleted,
            // and then all of the user's conferences are deleted. On failure the local data and
            // window stay untouched and the server's message is returned.
            clearSyncCache(realUserId);
            queryAddDelDBConfList(true, true, realUserId, startTime,endTime, 0, limit);
            AppFactory.getConferenceDAO().delAllUserConferences(realUserId);
            @SuppressWarnings("unchecked")
            List<Conference> conferences = (List<Conference>) uccRm.body;
            if (conferences.size() > 0)
            {
                // An empty list leaves the user with no local conferences and no sync window, so
                // the next getUserConfList goes to the server.
                saveAndCacheConfList(false, realUserId, conferences, startTime);
            }
        }

        return uccRm;
    }

    /**
     * 保存或更新多条会议数据
     * 
     * @param addMore
     * @param userId
     *            会议所属用户
     * @param confList
     *            会议列表
     * @param syncStartTime
     *            同步起始时间
     * @return
     */
    public ReturnMessage saveAndCacheConfList(boolean addMore, int userId, List<Conference> confList, long syncStartTime)
    {
        ReturnMessage rm;
        // A null or empty list is answered with error code 101 and writes nothing, so the sync
        // window does not move.
        if (VerifyUtil.isNullOrEmpty(confList))
        {
            LogUtil.i(TAG, "saveAndCacheConfList->invalid confList of userId[%d] null", userId);
            rm = new ReturnMessage(101);
        }
        else
        {
            int size = confList.size();
            int pageCount=12;
            rm = AppFactory.getConferenceDAO().saveOrUpdateConferenceList(addMore, userId,
                    confList.toArray(new Conference[size]));
            if (rm.isSuccess())
            {
                /* 设置同步完成时间 */
                putSyncTime(userId, syncStartTime, (size >= pageCount) ? confList.get(size - 1).startTime
                        : Integer.MAX_VALUE);
            }
        }
        return rm;
    }
    
    /**
     * Deletes exactly the rows that the same query parameters return, so the deletion matches what
     * a read over that range would show. A failed delete is retried once and the second result is
     * ignored; a null body or an empty list deletes nothing.
     */
    public void queryAddDelDBConfList(boolean simpleQuery, boolean includeStartTime, int userId, long startTime, long endTime,
            int startPostion, int count)
    {
        ReturnMessage queryRm = AppFactory.getConferenceDAO().queryConferenceList(simpleQuery,includeStartTime, userId, startTime,
                endTime, startPostion, count);
        if (queryRm.body != null)
        {
            @SuppressWarnings("unchecked")
            List<Conference> confList = (List<Conference>) queryRm.body;
            if (!VerifyUtil.isNullOrEmpty(confList))
            {
                ReturnMessage delRm = AppFactory.getConferenceDAO().delConferenceList(userId, confList);
                if (!delRm.isSuccess())
                {
                    AppFactory.getConferenceDAO().delConferenceList(userId, confList);
                }
            }
            
        }
    }
    

    /**
     * 获取指定用户的会议列表
     * 
     * @param userId
     *            查询的用户id
     * @param startTime
     *            查询起始时间，传小于等于0的值表示当天0点
     * @return
     */
    @Override
    public ReturnMessage getUserConfList(int userId, long startTime)
    {
        LogUtil.i(TAG, "getUserConfList->Start get " + userId + " confs");
        int curUserId = MyApplication.getInstance().getAppUserId();
        // Any value of 0 or less is replaced by today's 0:00.
        if (startTime <= 0)
        {
        	//查会议从当天的0点开始
        	startTime = DateUtil.getToday00Time();
        }
        long cacheEndTime = getSyncEndTime(userId);
        ReturnMessage rm = null;
        int pageCount=12;
        boolean syncServer = false; // 是否需要同步服务器开关
        // Integer.MAX_VALUE marks a user whose last page has already been saved, so the database
        // answers alone.
        if (cacheEndTime == Integer.MAX_VALUE)
        {
            // 已同步到最后，只查询本地数据库
            rm = AppFactory.getConferenceDAO().queryConferenceList(SIMPLE_QUERY_CONF, true, userId, startTime, cacheEndTime,
                    0, pageCount);
        }
        else if (cacheEndTime > startTime)
        {
            // 查询本地数据库
          //根据starttime到endTime的区间去查询
            rm = AppFactory.getConferenceDAO().queryConferenceList(SIMPLE_QUERY_CONF, true, userId, startTime, cacheEndTime,
                    0, pageCount);

            if (rm.isSuccess())
            {
                @SuppressWarnings("unchecked")
                List<Conference> localConfList = (List<Conference>) rm.body;
                // A short local page means the cached window holds fewer rows than a page, so more
                // are fetched from the server starting at the window end. Example: startTime 1000,
                // window end 5000 and 8 local rows lead to a server request from 5000.
                if (localConfList.size() < pageCount)
                {
                    syncServer = true;
                }
            }
        }
        else
        {
            // Reached when no window is cached (end 0) or the window ends at or before startTime,
            // so the local rows do not cover the requested range.
            syncServer = true;
        }
        if (syncServer)
        {
            // Fetching from the later of startTime and the window end skips rows that were already
            // synced. Example: window end 0 and startTime 1000 give 1000; window end 5000 and
            // startTime 1000 give 5000.
            long serverStartTime = cacheEndTime < startTime ? startTime : cacheEndTime;
            // The login user's list is requested with id 0 and flag true, a share user's list with
            // its own id and flag false.
            ReturnMessage uccRmForConfList = UCClient
                    .getInstance()
                    .requestConfList(curUserId == userId ? 0 : userId,
                            serverStartTime, 0, 0,
                            pageCount, 3,
                            userId == curUserId);
            if (uccRmForConfList.isSuccess())
            {
                @SuppressWarnings("unchecked")
                List<Conference> shareUserConfs = (List<Conference>) uccRmForConfList.body;
                if (shareUserConfs.size() > 0)
                {
                    // After the save, the database is read again from the original startTime up to
                    // the window that putSyncTime just extended, so the result combines earlier
                    // local rows with the new page.
                    saveAndCacheConfList(false, userId, shareUserConfs, serverStartTime);
                    rm = AppFactory.getConferenceDAO().queryConferenceList(SIMPLE_QUERY_CONF, true, userId, startTime,
                            getSyncEndTime(userId), 0, pageCount);
                }
                else
                {
                    LogUtil.i(TAG, "Shareuser " + userId + " no more Confs");
                    // The server's message replaces any rm from the local query, including when
                    // the local page was only short, so the caller then gets the server's empty
                    // body.
                    rm = uccRmForConfList;
                }
            }
            else
            {
                // A failed request likewise replaces any local result with the server's error.
                rm = uccRmForConfList;
            }
        }

        return rm;
    }

    /**
     * 显示会议详情
     * 
     * @param context
     * @param shareUserId
     * @param confId
     * @param startTime
     */
    @Override
    public void showConfDetail(Context context, int shareUserId, int confId, long startTime)
    {
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        if (!(context instanceof Activity))
        {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity, such as the application or a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The three extra keys are the same ones showConfMsg uses.
        intent.putExtra("extra_share_id", shareUserId);
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        context.startActivity(intent);
    }

    /**
     * 显示会议消息
     * 
     * @param context
     * @param shareUserId
     * @param confId
     * @param startTime
     * @param conf
     */
    @Override
    public void showConfMsg(Context context, int shareUserId, int confId, long startTime, Conference conf)
    {
        Intent intent = new Intent(context, ConferenceMsgActivity.class);
        if (! (context instanceof Activity))
        {
            // Same rule as in showConfDetail for contexts that are not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("extra_share_id", shareUserId);
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        context.startActivity(intent);
    }

    /**
     * 取消会议
     * 
     * @param userId
     *            取消指定会议的用户
     * @param shareId
     *            被取消的会议所属用户
     * @param conference
     *            被取消的会议详情
     * @return
     */
    @Override
    public ReturnMessage cancelConf(int userId, int shareId, Conference conference)
    {
        ReturnMessage rm = new ReturnMessage();
        // shareId 0 means the login user is acting on their own conference; otherwise local rows
        // are kept under the share user's id.
        int realUserId = shareId == 0 ? userId : shareId;
        // For a non-recurrent conference startTime is set to 0 on the passed object itself before
        // the request, and that same 0 is later given to the local cancel.
        if (!conference.isRecurrent)
        {
            conference.startTime = 0;
        }
        // 2 is the same value that updateConf and forwardConf store as appId.
        ReturnMessage uccRm = UCClient.getInstance().cancelConference(2, shareId, conference.confId,
                conference.isRecurrent, conference.confMode, conference.confMode, conference.startTime, conference.eventId);
        // The local database changes only after the server confirms, and the DAO result is not
        // checked; the returned message is the freshly built one, carrying the server's error code
        // only on failure.
        if (uccRm.isSuccess())
        {
            LogUtil.i(TAG,
                    "Cancel conf: " + conference.confId + " , " + conference.confName
                            + " success ,start delete local conf");
            // Delete conference and related parts.

            if (ConferenceDAO.CANCEL_DEL_WORK)
            {
                // 标记本地会议为已取消
                AppFactory.getConferenceDAO().cancelConf(realUserId, conference.confId, conference.startTime);
            }
            else
            {
                // 直接删除会议数据
                AppFactory.getConferenceDAO().delConference(realUserId, conference);
            }

        }
        else
        {
            // request cancelConference failed
            rm.errorCode = uccRm.errorCode;
        }
        return rm;
    }

    /**
     * 接受会议邀请请求
     * 
     * @param userId
     *            接受指定会议邀请的用户
     * @param shareId
     *            被邀请的用户所属会议
     * @param conference
     *            被邀请接受的会议详情
     * @return
     */
    @Override
    public ReturnMessage acceptConf(int userId, int shareId, Conference conference)
    {
        ReturnMessage rm = new ReturnMessage();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        long ori = 0;
        // For a recurrent conference that has a recurrentProperty, the series start time is sent;
        // in every other case 0 is sent.
        if (conference.isRecurrent && conference.recurrentProperty != null)
        {
            ori = conference.recurrentProperty.startTime;
        }
        // The argument after confId is 1 here and 0 in rejectConf; apart from that the two
        // requests are built the same way.
        ReturnMessage uccRm = UCClient.getInstance().processConferenceInvitation(sessionId, userId, shareId,
                conference.hosterId, conference.confId, 1, conference.eventId, conference.isRecurrent, ori);
        int realUserId = shareId == 0 ? userId : shareId;

        // The participant row is updated only after the server succeeds, and the result of that
        // local update is not checked.
        if (uccRm.isSuccess())
        {
            LogUtil.i(TAG, "acceptConf success from ucc server , begin update db");
            // update user state being accepted
            AppFactory.getConferenceDAO().updateParticipantState(conference.confId, realUserId,
                    1);
        }
        else
        {
            LogUtil.e(TAG, "acceptConf failed from ucc server");
            rm.errorCode = uccRm.errorCode;
        }
        return rm;
    }

    /**
     * 拒绝接受会议邀请请求
     * 
     * @param userId
     *            拒绝指定会议邀请的用户
     * @param shareId
     *            被邀请的用户所属会议
     * @param conference
     *            被邀请拒绝的会议详情
     * @return
     */
    @Override
    public ReturnMessage rejectConf(int userId, int shareId, Conference conference)
    {
        ReturnMessage rm = new ReturnMessage();
        String sessionId = MyApplication.getInstance().getLoginSessionID();

        int realUserId = shareId == 0 ? userId : shareId;
        LogUtil.i(TAG, "start reject conf: " + conference.toString());
        long ori = 0;
        if (conference.isRecurrent && conference.recurrentProperty != null)
        {
            ori = conference.recurrentProperty.startTime;
        }
        ReturnMessage uccRm = UCClient.getInstance().processConferenceInvitation(sessionId, userId, shareId,
                conference.hosterId, conference.confId, 0, conference.eventId, conference.isRecurrent, ori);
        // After the server confirms, the participant row is deleted and then its state is set to
        // 2, in that order; neither DAO result is checked.
        if (uccRm.isSuccess())
        {
            // delete the user's relation to the conference
            AppFactory.getConferenceDAO().deleteParticipant(conference.confId, realUserId);
            // update user state being rejected
            AppFactory.getConferenceDAO().updateParticipantState(conference.confId, realUserId,
                    2);

        }
        else
        {
            // request rejectConf failed;
            rm.errorCode = uccRm.errorCode;
        }
        return rm;
    }

    /**
     * 删除已结束的会议
     * 
     * @param userId
     *            删除指定结束会议的用户
     * @param shareId
     *            被删除的结束会议所属用户
     * @param conference
     *            被删除的结束会议的详情
     * @return
     */
    @Override
    public ReturnMessage deleteEndConf(int userId, int shareId, Conference conference)
    {
        // Only local data changes; no server request is made for an ended conference.
        int realUserId = shareId == 0 ? userId : shareId;
        ReturnMessage rm = new ReturnMessage();
        if (ConferenceDAO.CANCEL_DEL_WORK)
        {
            rm = AppFactory.getConferenceDAO().delEndConf(realUserId, conference.confId, conference.startTime);
        }
        else
        {
            // delete conference and related users
            rm = AppFactory.getConferenceDAO().delConference(realUserId, conference);
        }
        return rm;
    }

    /**
     * 创建会议请求
     * 
     * @param userId
     *            当前登录用户
     * @param shareId
     *            创建会议的用户所属账号，0为当前登录账号
     * @param conference
     *            创建的会议信息
     * @param selectedContacters
     *            选中的联系人
     * @param relatedDiscussion
     *            绑定的讨论组
     * @param customParts
     *            外部参会人（邮箱或电话）
     * @return
     */
    @Override
    public ReturnMessage createConf(int userId, int shareId, Conference conference,
            Map<Integer, Contacter> selectedContacters, Discussion relatedDiscussion,
            List<ExternalContact> customParts)
    {
        int realUserId = shareId == 0 ? userId : shareId;
        // The owner contact supplies the name for the default subject and for the host fields, so
        // realUserId must resolve to a known contact.
        Contacter owen = ContacterMgr.getInstance().getContacter(realUserId);
        // A blank or whitespace-only subject is replaced by the formatted default that contains
        // the owner's name; updateConf checks for emptiness without trimming.
        if (TextUtils.isEmpty(conference.confName.trim()))
        {
            conference.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject,
                    owen.name);
        }

        // The participant list is rebuilt from scratch on each call, so calling again with the
        // same Conference object does not pile up entries.
        if (conference.partList == null)
        {
            conference.partList = new ArrayList<ConferencePart>();
        }
        else
        {
            conference.partList.clear();
        }
        
        for (Contacter contacter : selectedContacters.values())
        {
            // Only contacts with a positive id become participants.
            if (contacter.contacterId > 0)
            {
                conference.partList.add(ConferencePart.fromContacter(contacter));
            }
        }
        
        // An external entry is kept if isEmailValid returns 0 or the value passes the telephone
        // check; any other entry is dropped without notice.
        if (null != customParts&& customParts.size() > 0) {
			Context context = MyApplication.getInstance();
			for (ExternalContact e : customParts) {
				int emailStatus = VerifyUtil.isEmailValid(context,
						e.getValue());
				if (emailStatus == 0
						|| VerifyUtil.isTelephoneNumber(e.getValue())) {
					conference.partList.add(ConferencePart.fromExternalContact(e));
				}
			}
		}
        
        

        // The request carries only the chosen participants; the owner is added afterwards, and
        // only to the copy saved locally.
        ReturnMessage rm = UCClient.getInstance().requestCreateConf(shareId, conference);
        if (!rm.isSuccess())
        {
            LogUtil.i(TAG, "create fialed ->" + conference.toString());
        }
        else
        {
            // Host id and name are written to the caller's object only on success, just before it
            // is saved locally.
            conference.hosterId = realUserId;
            conference.hosterName = owen.name;
            conference.partList.add(ConferencePart.fromContacter(owen));
            AppFactory.getConferenceDAO().saveConference(conference);

            LogUtil.i(TAG, "create success ->" + conference.toString());
        }
        return rm;
    }

    /**
     * 修改会议请求
     * 
     * @param userId
     *            当前登录用户
     * @param shareId
     *            修改会议的用户所属账号，0为当前登录账号
     * @param conference
     *            修改的会议信息
     * @param selectedContacters
     *            选中的联系人
     * @param relatedDiscussion
     *            绑定的讨论组
     * @param customParts
     *            外部参会人（邮箱或电话）
     * @return
     */
    @Override
    public ReturnMessage updateConf(int userId, int shareId, Conference conference,
            Map<Integer, Contacter> selectedContacters, Discussion relatedDiscussion,
            List<ExternalContact> customParts)
    {
        int realUserId = shareId == 0 ? userId : shareId;
        Contacter owen = ContacterMgr.getInstance().getContacter(realUserId);
        if (TextUtils.isEmpty(conference.confName))
        {
            conference.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject,
                    owen.name);
        }

        if (conference.partList == null)
        {
            conference.partList = new ArrayList<ConferencePart>();
        }
        else
        {
            conference.partList.clear();
        }

        for (Contacter contacter : selectedContacters.values())
        {
            if (contacter.contacterId > 0)
            {
                conference.partList.add(ConferencePart.fromContacter(contacter));
            }
        }
        
        if (null != customParts&& customParts.size() > 0) {
			Context context = MyApplication.getInstance();
			for (ExternalContact e : customParts) {
				// Null entries are skipped here, a check that createConf does not make.
				if(e != null){
					int emailStatus = VerifyUtil.isEmailValid(context,
							e.getValue());
					if (emailStatus == 0
							|| VerifyUtil.isTelephoneNumber(e.getValue())) {
						conference.partList.add(ConferencePart.fromExternalContact(e));
					}
				}
			}
		}

        int appId = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();

        // Unlike createConf, this request also carries app id 2, the session id and the login user
        // id.
        ReturnMessage rm = UCClient.getInstance().requestUpdateConf(appId, sessionId, userId, shareId, conference);
        if (!rm.isSuccess())
        {
            LogUtil.i(TAG, "update fialed ->" + conference.toString());
        }
        else
        {
            // As in createConf, the owner joins the participant list only for the local save.
            conference.partList.add(ConferencePart.fromContacter(owen));

            long searcherTime = 0;
            // The stored row is deleted by lastModifyTime when it differs from startTime (the log
            // calls it the raw start time) and by startTime otherwise; the conference is then
            // saved again with its new data.
            if (conference.lastModifyTime != conference.startTime)
            {
                LogUtil.i(TAG, "raw conf start time:" + conference.lastModifyTime + " updated start time : "
                        + conference.startTime);
                searcherTime = conference.lastModifyTime;
            }
            else
            {
                searcherTime = conference.startTime;
            }
            AppFactory.getConferenceDAO().delConference(realUserId, conference.confId, searcherTime);
            AppFactory.getConferenceDAO().saveConference(conference);
            LogUtil.i(TAG, "update success ->" + conference.toString());
        }
        return rm;
    }

    /**
     * 获得本地数据中保存的会议记录详情，若不存在，则返回空
     * 
     * @param confID
     * @param startTime
     * @return
     */
    public Conference getConferenceFromLocal(int confID, long startTime)
    {
        Conference conference=null;
        // Non-positive ids give null without touching the database, the same result as a failed
        // query.
        if (confID <= 0)
        {
            LogUtil.e(TAG, "getConferenceFromLocal->param of confID less or equal than 0");
        }
        else
        {
            ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(confID, startTime);
            if (rm.isSuccess())
            {
                conference = (Conference) rm.body;
            }
        }

        return conference;
    }

    public boolean updateConferenceState(int confId, Long startTime, int conferenceState)
    {
        // Returns only whether the DAO reported success.
        return AppFactory.getConferenceDAO().updateConfState(confId, startTime, conferenceState).isSuccess();
    }

    /**
     * 从数据查询
     * 
     * @param confId
     * @param startTime
     * @param icalender
     * @param eventIds
     * @return
     */
    @Override
    public ReturnMessage getConf(final int confId, final long startTime, final String icalender, String eventIds)
    {
        // Lookup order: local database first, then the server detail, then the iCalendar text.
        ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(confId, startTime);
        if (!rm.isSuccess())
        {
            // Asks for the login user's copy (share id 0) with end time 0; on success
            // requestConfDetail has already saved the result.
            rm = requestConfDetail(0, startTime, 0, confId, eventIds);
            if (rm.isSuccess())
            {
                // The body is narrowed from the returned list to its first conference, so a
                // successful rm carries a single Conference.
                rm.body = ((List<Conference>) rm.body).get(0);
            }
            else if (rm.errorCode == 1010)
            {
                // Only error code 1010 from the server leads to the iCalendar path, and only when
                // text was supplied; if parsing gives null, the server error is returned
                // unchanged.
                if (!TextUtils.isEmpty(icalender))
                {
                    Conference conference = CalendarUtil.parseIcalendar(icalender);
                    if (conference != null)
                    {
                        // The parsed conference gets state 5 and is saved under the login user,
                        // and rm is turned into a success with errorCode 0 and this conference as
                        // body.
                        conference.confState = 5;

                        AppFactory.getConferenceDAO().saveOrUpdateConference(MyApplication.getInstance().getAppUserId(),
                                conference, null);

                        rm.body = conference;
                        rm.errorCode = 0;
                    }
                }
            }
        }
        return rm;
    }

    private ReturnMessage getConfList(int userId, long startTime, long endTime)
    {
        // Fixed query: simple rows, start time included, the first 12 rows of the range.
        return AppFactory.getConferenceDAO().queryConferenceList(true, true, userId, startTime, endTime, 0, 12);
    }

    @Override
    public ReturnMessage dbChanged(int userId, long endTime)
    {
        long startTime=DateUtil.getToday00Time();
        String startTimeString = DateUtil.getTimeString(startTime, false, MyApplication.getInstance());
        // The strings are built only for the log line; an end time of 0 or less is logged as "0"
        // and passed on unchanged.
        String endTimeString = endTime<=0 ? "0" : DateUtil.getTimeString(endTime, false, MyApplication.getInstance());
        LogUtil.i(TAG, "Start get " + userId + "'s conf by " + startTimeString + " " + endTimeString);
        return getConfList(userId, startTime, endTime);

    }

    @Override
    public ReturnMessage getConfParts(int confId, long startTime)
    {
        return AppFactory.getConferenceDAO().queryConfPartList(confId, startTime);
    }

    /**
     * @param userId
     * @param shareId
     * @param partList
     * @param forwardConf
     * @return
     */
    @Override
    public ReturnMessage forwardConf(int userId, int shareId, List<Object> partList, Conference forwardConf)
    {
        int appId = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        List<ConferencePart> parts = new ArrayList<ConferencePart>(partList.size());
        Log.i(TAG, "forward size: " + partList.size());
        // Only ExternalContact and Contacter entries become participants and any other object is
        // skipped, so parts can be shorter than partList, which the two log lines show.
        for (int i = 0; i < partList.size(); i++)
        {
            Object obj = partList.get(i);
            ConferencePart part = new ConferencePart();
            if (obj instanceof ExternalContact)
            {
            	// An ExternalContact keeps its own type and value, while a Contacter always gets
            	// type 1 with its id and name.
            	part.partType = ((ExternalContact)obj).getType();
            	part.externalValue = ((ExternalContact)obj).getValue();
                parts.add(part);
            }
            else if (obj instanceof Contacter)
			{
            	part.partType = 1;
                part.userId = ((Contacter)obj).contacterId;
                part.detailName = ((Contacter)obj).name;
                parts.add(part);
            }
        }
       
        Log.i(TAG, "parts size: " + parts.size());
        ReturnMessage uccRm = UCClient.getInstance().requestForwardConference(
                appId,
                sessionId,
                userId,
                shareId,
                forwardConf.confId,
                parts,
                1, // language
                forwardConf.startTime,
                forwardConf.eventId,
                forwardConf.isRecurrent);

        // The parts are stored locally on success or on error code 4051. The returned message is
        // the server's in every case, so a caller sees 4051 as an error even though local data
        // changed.
        if (uccRm.isSuccess()||uccRm.errorCode ==4051)
        {
            AppFactory.getConferenceDAO().saveOrUpdateConfPartList(forwardConf.confId,forwardConf.startTime,parts);
        }
        return uccRm;
    }

    /**
     * 根据本地时间计算会议状态
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public int localCalculateConfstate(long startTime, long endTime)
    {
        
        // Times are compared in seconds because currentTimeMillis is divided by 1000, so startTime
        // and endTime must be given in seconds too.
        long localTime = System.currentTimeMillis()/1000 ;
        int confState;
        LogUtil.d(TAG, "localCalculateConfstate->startTime:" + startTime + ", endTime: " + endTime );
        // The checks run in order and the first match wins. Example with startTime 10000 and
        // endTime 13600: now 100000 gives 4 (past the end and 90000 > 85400 after the start); now
        // 14000 gives 3, being past the end but only 4000 after the start; now 12000 gives 3; now
        // 9500 gives 2, being 500 ≤ 900 before the start; now 5000 gives 1.
        if(localTime > endTime && (localTime-startTime) > 85400L)
        {
            confState=4;
        }
        else if(localTime >=startTime)
        {
            confState=3;
        }
        else if(startTime - localTime <= 900L)
        {
            confState=2;
        }
        else
        {
            confState=1;
        }
        return confState;
    }

    /**
     * 从服务器获取会议参会人列表
     * */
    @Override
    public ReturnMessage getMeetingPartFromUcc(int confID, int confState)
    {
        int appId = 2;
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        int userId = MyApplication.getInstance().getAppUserId();
        // Adds app id 2, the session id and the login user id to the caller's conference id and
        // state.
        return UCClient.getInstance().requestConfPartList(appId, sessionId, userId, confID, confState);
    }

    /**
     * Read and written through the synchronized methods below; clearCache also sets it back to 0.
     */
    private int firstSyncConfListState;// 初始化获取会议消息列表状态 0 未初始化，1 正在初始化， 2 初始化完成
    private int firstSyncShareListState;// 初始化获取共享人列表状态 0 未初始化，1 正在初始化， 2 初始化完成


    public synchronized int getFirstSyncConfListState()
    {
        return firstSyncConfListState;
    }

    public synchronized void setFirstSyncConfListState(int firstSyncConfListState)
    {
        this.firstSyncConfListState = firstSyncConfListState;
    }

    /**
     * Test-and-set under the instance lock: only a caller finding 0 gets true and leaves the state
     * at 1, while 1 (running) and 2 (done) give false without changing anything.
     */
    private synchronized boolean startFirstSyncConfList()
    {
        if (firstSyncConfListState != 0)
        {
            return false;
        }
        firstSyncConfListState = 1;
        return true;
    }

    public synchronized int getFirstSyncShareListState()
    {
        return firstSyncShareListState;
    }

    public synchronized void setFirstSyncShareListState(int firstSyncShareListState)
    {
        this.firstSyncShareListState = firstSyncShareListState;
    }

    /**
     * 加入电话参数设置
     * 
     * @param userId
     * @param confPwd
     * @param displayName
     * @param url
     * @param domain
     * @param tempUserID
     * @return
     */
    @Override
    public ReturnMessage joinConference(String userId, String confPwd, String displayName, String url, String domain, int tempUserID)
    {
        int appID = 2;
        // The current user's account and password are sent with every join request, so a current
        // user must be set.
        String accountID = MyApplication.getInstance().getCurrentUser().account;
        String accountPwd = MyApplication.getInstance().getCurrentUser().password;
        // This overload sends the source "pc-meeting", while the rejoin overload sends "uc".
        String from = "pc-meeting";

        ReturnMessage rm = UCClient.getInstance().joinConference(appID, userId, confPwd, accountID, accountPwd,
                displayName, from, url, String.valueOf(tempUserID),domain);
        return rm;
    }
    
    /**
     * 加入电话参数设置号再次加入
     * @param userId
     * @param confPwd
     * @param displayName
     * @param url
     * @param domain
     * @param tempConfId
     * @param tempUserID
     * @param confId
     * @return
     */
    @Override
    public ReturnMessage joinConference(String userId, String confPwd, String displayName, String url, String domain, int tempConfId, int tempUserID, int confId)
    {
        int appID = 2;
        String accountID = MyApplication.getInstance().getCurrentUser().account;
        String accountPwd = MyApplication.getInstance().getCurrentUser().password;
        String from = "uc";

        ReturnMessage rm = UCClient.getInstance().joinConference(appID, userId, confPwd, accountID, accountPwd,
                displayName, from,url,String.valueOf(tempUserID),domain,String.valueOf(tempConfId),confId);
        return rm;
    }
    
    

    /**
     * 从uc号码呼入
     * 
     * @param userId
     * @param confPwd
     * @param displayName
     * @param tempUserID
     * @return
     */
    @Override
    public ReturnMessage joinConference(String userId, String confPwd, String displayName, int tempUserID)
    {
        // Delegates with null url and domain.
        return joinConference(userId, confPwd, displayName, null, null, tempUserID);
    }



    /**
     * 从uc号码再次加入
     * 
     * @param userId
     * @param confPwd
     * @param displayName
     * @param tempConfId
     * @param tempUserID
     * @param confId
     * @return
     */
    @Override
    public ReturnMessage joinConference(String userId, String confPwd, String displayName, int tempConfId, int tempUserID,
            int confId)
    {
        // Delegates with null url and domain, the same way as the overload above.
        return joinConference(userId, confPwd, displayName, null, null, tempConfId, tempUserID, confId);
    }

    public ReturnMessage requstAccessNum(int userId, String sessionId, String phoneNum, String acFlag, String strategy)
    {
    	// Passes its arguments to UCClient unchanged; the call-out, hang-up and check methods
    	// below do the same and keep no local state.
    	return UCClient.getInstance().requstAccessNum(userId, sessionId, phoneNum, acFlag, strategy);
    }
    
    public ReturnMessage requstCallOut(int userId,String sessionId ,String billingCode, List<ConfCallOutPart> partyList, String bridgeName){
    	return UCClient.getInstance().requstCallOut(userId, sessionId, billingCode, partyList, bridgeName);
    }
    
    public ReturnMessage requstHangUp(int userId, String sessionId, String billingCode,
    		String[] partyIds){
    	return UCClient.getInstance().requstHangUp(userId, sessionId, billingCode, partyIds);
    }
    
    public ReturnMessage checkCallOut(){
    	return UCClient.getInstance().checkCallOut();
    }
    
    /**
     * 加入即时通话
     * @param hostId
     * @param tempUserId
     * @return
     */
    public ReturnMessage joinInstanceConf(int hostId, int tempUserId){
    	
    	// Host id and temporary user id are sent as strings, with app id 2 and source
    	// "pc-meeting"; the two nulls are passed through as they are.
    	return UCClient.getInstance().joinInstantConference(2, String.valueOf(hostId), "pc-meeting", null, String.valueOf(tempUserId), null);
    }



	public ReturnMessage createInstantConf(String confSubject,
			List<ConferencePart> partList) {
		LogUtil.d(TAG, "createInstantConf");
		
		// The language comes from DeviceUtil2 at call time, and nothing is stored locally.
		return UCClient.getInstance().requestCreateInstantConf(2, confSubject, partList,"pc-meeting", null, null, DeviceUtil2.getLanguageType());
	}

    /**
     * Puts the whole Conference into the intent, where showConfMsg passes only ids and the start
     * time; the intent targets ConferenceMsgActivity and sets no task flag.
     */
    public void showConfDetailActivity(Context activity,int shareid,Conference argConference){
        	
            Intent intent=new Intent();
            intent.putExtra("extra_share_id", shareid);
            intent.putExtra("extra_conference", argConference);
            intent.setClass(activity, ConferenceMsgActivity.class);
            activity.startActivity(intent);
     }

    @Override
    public ReturnMessage requestConfDetail(int shareUserId, long startTime, int endTime, int confID,
            String eventIds)
    {
        ReturnMessage rm;
        LogUtil.d(TAG, "requestConfDetail->start request conference detail");
        rm = UCClient.getInstance().requestConferenceDetail(shareUserId, startTime, endTime, confID, eventIds);

        if (rm.isSuccess())
        {
            LogUtil.i(TAG, "requestConfDetail success");
            @SuppressWarnings("unchecked")
			List<Conference> uccReturnConfs=(List<Conference>)rm.body;
            // The returned conferences are saved under the share user when the id is positive and
            // under the login user otherwise.
            int realUseID=shareUserId>0?shareUserId : MyApplication.getInstance().getAppUserId();
            if (null != uccReturnConfs && uccReturnConfs.size() > 0)
            {
               // The DAO result is not checked; the server's message is returned either way.
               AppFactory.getConferenceDAO()
                        .saveOrUpdateConferenceList(false, realUseID, uccReturnConfs.toArray(new Conference[uccReturnConfs.size()]));
            }
            else
            {
                LogUtil.i(TAG, "requestConfDetail-> no conf return for shareUserId = %d, confId = %d, startTime = %d, endTime = %d, eventId = %s",  
                        shareUserId, confID, startTime, endTime, eventIds);
                // An empty answer becomes errorCode -1, so callers such as getConf see a failure
                // instead of an empty list.
                rm.errorCode= -1;
            }
        }
        else
        {
            LogUtil.i(TAG, "requestConfDetail-> no conf return for shareUserId = %d, confId = %d, startTime = %d, endTime = %d, eventId = %s",  
                    shareUserId, confID, startTime, endTime, eventIds);
        }
        return rm;
    }

    public int processConfUpdateMsg(final Conference conf, int shareUserId)
    {
        // Decides the follow-up actions for an update message. Message and calendar start at 1
        // only for the login user's own messages (shareUserId ≤ 0). A host or participant gets a
        // save; anyone else gets a delete, plus a calendar delete for own messages. Examples: own,
        // host gives 1|2|4 = 7; own, not a participant gives 8|16 = 24; share user, not a
        // participant gives 8.
        int realUserId=shareUserId>0?shareUserId : MyApplication.getInstance().getAppUserId();
        byte confDelFlag = 0;
        byte confSaveFlag = 0;
        byte calendarDelFlag = 0;
        byte calendarFlag = (byte) (shareUserId > 0 ? 0 : 1);
        byte msgFlag = (byte) (shareUserId > 0 ? 0 : 1);
        
        if (realUserId == conf.hosterId)
        {
            confSaveFlag=1;
        }
        else
        {
            boolean containsInServer = conf.isParticipant(realUserId);
            if(containsInServer)
            {
                confSaveFlag=1;
            }
            else
            {
                calendarFlag = 0;
                msgFlag = 0;
                confSaveFlag = 0;
                confDelFlag = 1;
                calendarDelFlag = (byte) (shareUserId > 0 ? 0 : 1);
            }
        }
        return calculateConfProcessFlag(confSaveFlag, msgFlag, calendarFlag, confDelFlag)
                | (calendarDelFlag << 4);
    }
    
    public int processConfForwardMsg(final Conference conf, int shareUserId)
    {
        // For a forwarded conference the host only saves, giving 1|2 = 3 for own messages and 1
        // for a share user. A participant's result depends on the stored invite state: negative
        // gives 7 for own messages, 2 gives 0, any other value gives 1. A non-participant gives
        // 8|16 = 24 for own messages and 8 for a share user.
        int realUserId = shareUserId > 0 ? shareUserId : MyApplication.getInstance().getAppUserId();
        byte confDelFlag = 0;
        byte calendarFlag = (byte) (shareUserId > 0 ? 0 : 1);
        byte calendarDelFlag = 0;
        byte msgFlag = (byte) (shareUserId > 0 ? 0 : 1);
        byte confSaveFlag = 0;

        if (realUserId == conf.hosterId)
        {
            calendarFlag = 0;
            confSaveFlag = 1;
        }
        else
        {
            boolean containsInServer = conf.isParticipant(realUserId);
            if (containsInServer)
            {
                // Looked up with start time 0; a negative value is treated as no stored state for
                // this user.
                int inviteState = AppFactory.getConferenceDAO().queryConfPartInviteState(conf.confId, 0, realUserId);
                if (inviteState < 0)
                {
                    confSaveFlag = 1;
                }
                else
                {
                    if (inviteState == 2)
                    {
                        confSaveFlag = 0;
                        msgFlag = 0;
                        calendarFlag = 0;
                        confDelFlag = 0;
                    }
                    else
                    {
                        confSaveFlag = 1;
                        calendarFlag = 0;
                        msgFlag = 0;
                    }
                }
            }
            else
            {
                confDelFlag = 1;
                calendarDelFlag = (byte) (shareUserId > 0 ? 0 : 1);
                calendarFlag = 0;
                confSaveFlag = 0;
                msgFlag = 0;
            }
            
        }

        return calculateConfProcessFlag(confSaveFlag, msgFlag, calendarFlag, confDelFlag)
                | (calendarDelFlag << 4);
    }
    
    
    
    public int processConfInviteMsg(final Conference conf, int shareUserId)
    {
        // Works like processConfUpdateMsg, except that a non-participant only loses the message
        // and calendar bits and gets no delete, so it yields 0; both delete flags stay 0 here.
        // Examples: own, host gives 7; share user, host gives 1.
        int realUserId=shareUserId>0?shareUserId : MyApplication.getInstance().getAppUserId();
        byte confDelFlag = 0;
        byte confSaveFlag = 0;
        byte calendarDelFlag = 0;
        byte calendarFlag = (byte) (shareUserId > 0 ? 0 : 1);
        byte msgFlag = (byte) (shareUserId > 0 ? 0 : 1);
        
        if (realUserId == conf.hosterId)
        {
            confSaveFlag=1;
        }
        else
        {
            boolean containsInServer = conf.isParticipant(realUserId);
            if(containsInServer)
            {
                confSaveFlag=1;
            }
            else
            {
                calendarFlag=0;
                msgFlag=0;
            }
        }
        return calculateConfProcessFlag(confSaveFlag, msgFlag, calendarFlag, confDelFlag)
                | (calendarDelFlag << 4);
    }
    
    /** 组合处理标志位：bit0 保存会议，bit1 消息，bit2 日历，bit3 删除会议
     * */
    private int calculateConfProcessFlag(byte confSaveFlag, byte msgFlag, byte calendarFlag, byte confDelFlag)
    {
        // Each flag must be 0 or 1, since a larger value would spill into the next bit. Example:
        // save 1, msg 0, calendar 1, delete 0 give 1|4 = 5; callers add the calendar delete as bit
        // 4, value 16.
        return confSaveFlag | (msgFlag << 1) | (calendarFlag << 2)
                | (confDelFlag << 3);
    }
    
    
    /**
     * 根据会议id查询该会议的摘要列表
     * @param confId
     * @param startTime
     * @return
     */
    public ReturnMessage requestSummaryListByConfId(int confId, long startTime) {
        LogUtil.i(TAG, "query conf summary confId = %d", confId);
        return UCClient.getInstance().requestSummaryListByConfId(confId, startTime);
    }
    
    /**
     * 查询摘要的详细信息
     * @param confId
     * @param confSummaryId
     * @return
     */
    public ReturnMessage requestConfSummaryInfo(int confId, int confSummaryId) {
        return UCClient.getInstance().requestConfSummaryInfo(confId, confSummaryId);
    }

    /**
     * 查询指定群组内的会议列表
     * @param grpId 群（讨论组）ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageCount 返回的最大会议数
     * @return
     */
    public ReturnMessage requestConfListByGroupId(int grpId, long startTime, long endTime, int pageCount) {
        // Only logs the query and passes it to UCClient; nothing is cached.
        LogUtil.i(TAG, "query conf list by grpId = [%d] bettween (startTime[%d] - endTime[%d]) limit[%d]", grpId, startTime, endTime, pageCount);
        return UCClient.getInstance().requestConfListByGroupId(grpId, startTime, endTime, pageCount);
    }

    /**
     * 是否为会议共享用户，即本地共享人列表中是否包含该用户
     * @param shareId
     * @return
     */
    public boolean isShareConfUser(int shareId) {
        // False when the stored share list cannot be read as well as when the id is not in it; no
        // server request is made.
        boolean isShareShareConfUser = false;
        ReturnMessage rm = AppFactory.getConferenceDAO().queryShareList();
        if (rm.isSuccess()) {
            @SuppressWarnings("unchecked")
            List<Integer> shareList = (List<Integer>) rm.body;
            // The int shareId is boxed, so contains compares it with Integer.equals by value.
            isShareShareConfUser = shareList.contains(shareId);
        }
        
        return isShareShareConfUser; 
    }
    
}
