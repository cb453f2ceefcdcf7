/*
 * Keeps a local conference database in step with the server, for the signed-in user or a shared
 * user, and answers list queries from that database. A range load first checks the stored
 * update-time records. A covered range gets an incremental pass driven by the 'f' timestamp. Any
 * other range gets a full fetch of briefs, then detail requests in batches of 200, with each batch
 * saved as it arrives. Recurring conferences get their occurrence times computed and saved before
 * local reads. Paging methods serve 12-item pages from the database and go to the server only when
 * the local page runs short.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.ConfDetailSyncTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConfUpdateTimeDao;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.db.TimestampDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfCalculator;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.conf.json.ConferenceRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议管理器类.
 */
public class ConferenceManager {
    private static String TAG = "ConferenceManager";
    /**
     * Keyed by the resolved user ID. A true value means an incremental pass already succeeded for
     * that user, so getChangedConfInfoList returns at once. The map is static, so every caller
     * shares it, and entries last until they are cleared, removed or reset.
     */
    private static Map<Integer, Boolean> updateFlags = new HashMap<Integer, Boolean>(); // 增量更新标志
    private static Map<Integer, Boolean> pendingUpdateFlags = new HashMap<Integer, Boolean>();
    /**
     * Compared against the refreshType argument of requestConfList. Any value other than this one
     * is sent to the server as a pull-up request.
     */
    private static int defaultRefreshType = 0; // 常规刷新
    private static int pullUpRefreshType = 1; // 上拉刷新

    /**
     * Private, so the holder class below is the only place the instance is created.
     */
    private ConferenceManager() {
    }

    /**
     * 单例.
     *
     * @return 会议管理实例
     */
    public static ConferenceManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, which creates the
     * instance lazily. Class initialization runs once even when callers arrive concurrently.
     */
    private static class SingletonHolder {
        private static ConferenceManager instance = new ConferenceManager();
    }

    /**
     * 加载本地会议列表
     *
     * @param startTime   会议开始时间
     * @param endTime     会议结束时间
     * @param shareUserId 共享用户ID <=0表示自己
     * @return 会议事件列表
     */
    public ReturnMessage loadEventIds(long startTime, long endTime, int shareUserId) {
        // 从本地DB读取会议更新时间记录
        int realUserId = resolveUserId(shareUserId);
        // There are three outcomes. A stored update-time record for the range leads to an
        // incremental pass and, on success, a local read. A record lookup that succeeds without a
        // body is returned as it is. A failed lookup or a failed incremental pass falls back to a
        // full fetch of the range.
        LogUtil.info(TAG, " loadEventIds-> startTime=%d,endTime=%d,realUserId=%d", startTime, endTime, realUserId);
        ReturnMessage cacheResult = AppFactory.getDao(ConfUpdateTimeDao.class).queryUpdateTime(startTime, endTime, resolveUserId(shareUserId));
        if (null != cacheResult && cacheResult.isSuccess() && null != cacheResult.body) {
            // The incremental pass takes only startTime. It saves changes since the stored 'f'
            // timestamp for a 180-day window from startTime, not up to the requested endTime.
            cacheResult = getChangedConfInfoList(shareUserId, startTime);
            if (null != cacheResult && cacheResult.isSuccess()) {
                LogUtil.info(TAG, " loadEventIds-> changed-update success.calculateRecurrentTime");
                LogUtil.info(TAG, " loadEventIds-> changed-update success.queryExistConfDates");
                // Reads through getConferenceListFromDb, so recurring occurrences in the range are
                // computed and saved before the query runs.
                cacheResult = getInstance().getConferenceListFromDb(realUserId, startTime, endTime);
                return cacheResult;
            }
        }

        if (null != cacheResult && cacheResult.isSuccess()) {
            return cacheResult;
        } else {
            LogUtil.info(TAG, " loadEventIds-> changed-update failed.getAllConfInfoList startTime=%d,endTime=%d,realUserId=%d",
                    startTime, endTime, realUserId);
            // A full fetch also records the range as covered when its detail requests succeed, so
            // the next load of the same range takes the incremental branch.
            cacheResult = getAllConfInfoList(shareUserId, startTime, endTime);
        }

        return cacheResult;
    }

    /**
     * 获取会议列表：从服务器获取时间范围内的会议并保存到本地，再从本地查询会议返回.
     *
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param shareUserId 共享用户ID <=0表示自己
     * @return ReturnMessage
     */
    public ReturnMessage getAllConfInfoList(int shareUserId, long startTime, long endTime) {
        // When the brief request fails or has no body, its own message is returned. Once briefs
        // arrive, the method ends with a local read even if fetching the details failed.
        LogUtil.info(TAG, " getAllConfInfoList-> startTime=%d,endTime=%d", startTime, endTime);
        // 1. 获取时间范围内的会议概要列表
        ReturnMessage confMessage = getConfBriefList(shareUserId, startTime, endTime);
        if (null != confMessage && confMessage.isSuccess() && null != confMessage.body) {
            // Details are requested only for the IDs in the briefs, limited to the same range.
            // getConfDetailByBrief saves each batch as it arrives.
            ConfBriefResponse confBriefResponse = (ConfBriefResponse) confMessage.body;
            // 根据BriefList获取更新会议详情
            ReturnMessage confDetailMessage = getConfDetailByBrief(shareUserId, confBriefResponse.briefList, startTime, endTime);

            ConferenceManager mangager = ConferenceManager.getInstance();

            int userId = resolveUserId(shareUserId);

            // Only a fully successful detail pass marks the range as covered. After a failure the
            // range stays unrecorded, so the next loadEventIds fetches it in full again.
            if (null != confDetailMessage && confDetailMessage.isSuccess()) {
                mangager.queryConfUpdateTimes(userId, startTime, endTime);
            }

            TimestampDAO timestampDAO = AppFactory.getDao(TimestampDAO.class);
            // A zero 'f' timestamp means this user has no incremental baseline yet. The server
            // time from the brief response becomes the baseline, and the full recurring list is
            // fetched once and stamped with an 'r' timestamp.
            long lastTime = timestampDAO.getTimestamp('f', userId);
            if (lastTime == 0) {
                LogUtil.info(TAG, "getAllConfInfoList-> actionTime is 0");

                // 清除过时的增量更新时间戳
                ConferenceManager.getInstance().clearOutdatedTimestamp(userId,
                        confBriefResponse.curServerTime);
                ReturnMessage message = ConferenceRequester.getInstance().requestRecurrentConfList(shareUserId, 0, 0);
                if (message != null && message.isSuccess() && message.body != null) {
                    List<Conference> conferences = (List<Conference>) message.body;
                    if (!ListUtil.isEmpty(conferences)) {
                        message = AppFactory.getConferenceDAO().saveConferenceList(conferences);
                    }
                    // An empty recurring list leaves the requester's successful message in place.
                    // The 'r' timestamp is then still written, and loadAllRecurrenceConf skips its
                    // fetch later.
                    if (message != null && message.isSuccess()) {
                        AppFactory.getTimestampDAO().saveTimestamp('r', userId, System.currentTimeMillis());
                    }
                } else {
                    LogUtil.error(TAG, "getAllConfInfoList-> failed");
                }
            }
            // 2. 从本地 DB 查询会议，返回给用户
            return getInstance().getConferenceListFromDb(userId, startTime, endTime);
        }
        return confMessage;
    }

    /**
     * <p>
     * Description: 清除过时的[增量更新会议]Timestamp
     * </p>
     */
    public ReturnMessage clearOutdatedTimestamp(int shareUserId, long actionTime) {
        // Writes the 'f' timestamp twice: first with actionTime, then, only when that write
        // returns true, with actionTime - 1. For a server time of 1000 the writes carry 1000 and
        // then 999. The returned message is newly built and reports nothing about either write.
        ReturnMessage confMessage = new ReturnMessage();
        TimestampDAO timestampDAO = AppFactory
                .getTimestampDAO();
        if (timestampDAO.saveTimestamp('f', shareUserId, actionTime)) {
            timestampDAO.saveTimestamp('f', shareUserId, actionTime - 1);
        }
        return confMessage;
    }

    /**
     * <p>
     * Description: 保存时间段范围的会议更新时间记录
     * </p>
     */

    public ReturnMessage queryConfUpdateTimes(int shareUserId, long startTime, long endTime) {
        // Records [startTime, endTime] as a range already fetched for the user. loadEventIds,
        // pullDownHistoryConfList and pullUpUpdateConfList look these records up later.
        ConfUpdateTimeDao confDAO = AppFactory.getDao(ConfUpdateTimeDao.class);
        return confDAO.insertConfUpdateTime(startTime, endTime, shareUserId);
    }

    /**
     * <p>
     * Description: 根据会议StartTime和EndTime，获取时间段范围内的会议列表
     * </p>
     */
    public ReturnMessage getConferenceListFromDb(int shareUserId, long startTime, long endTime) {
        // Recurring occurrences are computed and saved first, so the range query that follows can
        // see them.
        calculateRecurrentTime(shareUserId, startTime, endTime);
        return AppFactory.getDao(ConferenceDAO.class).queryConferenceList(shareUserId, startTime, endTime);
    }

    /**
     * <p>
     * Description: 计算并保存时间段范围内循环会议的时间
     * </p>
     */
    public ReturnMessage calculateRecurrentTime(int shareUserId, long startTime, long endTime) {
        // For each recurring conference returned for the user and range, occurrence times are
        // computed up to endTime and saved. The method returns this query's message whether or not
        // anything was saved.
        ReturnMessage confMessage = AppFactory.getConferenceDAO()
                .queryRecurrentConferences(shareUserId, startTime, endTime, 0);
        if (null != confMessage && confMessage.isSuccess() && null != confMessage.body) {
            List<Conference> maxRecurrentConfList = (List<Conference>) confMessage.body;
            if (ListUtil.isEmpty(maxRecurrentConfList)) {
                return confMessage;
            }
            for (Conference maxRecurrentConf : maxRecurrentConfList) {
                LogUtil.info(TAG, "calculateRecurrentTime-> need calculate.maxRecurrentConf= %s", maxRecurrentConf.toString());
                // 计算循环会议时间
                List<RecurrentConfTime> recurrentConfTimeList = RecurrentConfCalculator.getInstance().calculateRecurrentTimes(maxRecurrentConf, endTime);

                // 保存循环会议时间
                if (!ListUtil.isEmpty(recurrentConfTimeList)) {
                    // Empty calculations are skipped, so saveRecurrentConfTimes only receives
                    // lists with entries.
                    AppFactory.getConferenceDAO().saveRecurrentConfTimes(
                            recurrentConfTimeList);
                }
            }
        }
        return confMessage;
    }

    /**
     * 根据用户ID,获取会议列表增量更新.
     *
     * @param shareUserId 共享用户ID <=0表示自己
     * @param startTime   获取会议详情的开始时间,为0时使用默认开始时间
     * @return 消息返回体
     */
    public ReturnMessage getChangedConfInfoList(int shareUserId, long startTime) {
        // Checks run in a fixed order. A true in-memory flag short-circuits with success. A
        // missing 'f' timestamp (0) returns -1, so callers fall back to a full fetch. Otherwise
        // changes since that timestamp are fetched and their details saved.
        LogUtil.info(TAG, " getChangedConfInfoList-> start.shareUserId = %d", shareUserId);
        ReturnMessage confMessage = new ReturnMessage();
        int userId = resolveUserId(shareUserId);
        // 1.判断是否已经更新
        Boolean confUpdateValue = getUpdateFlag(userId);
        // A false entry and a missing entry both mean not yet updated. Only a true value skips the
        // server.
        if (confUpdateValue != null && confUpdateValue) {
            LogUtil.info(TAG, " getChangedConfInfoList-> confUpdateValue = true. already updated,return.");
            confMessage.errorCode = 0;
            return confMessage;
        }
        // 2.从本地数据库查找"增量更新时间戳"的最大值
        TimestampDAO timestampDAO = AppFactory.getDao(TimestampDAO.class);
        long actionTime = timestampDAO.getTimestamp('f', userId);
        LogUtil.info(TAG, " getChangedConfInfoList-> TimestampDAO MAX ActionTime = %d", actionTime);
        // This -1 is what sends loadEventIds to getAllConfInfoList, which seeds the timestamp.
        if (0 == actionTime) {
            confMessage.errorCode = -1;
            return confMessage;
        }

        LogUtil.info(TAG, " getChangedConfInfoList-> getChangedConfBriefList begin.");
        // 3.根据时间戳查询变更的会议概要列表
        ReturnMessage confBriefMessage = getChangedConfBriefList(shareUserId, actionTime);
        if (null != confBriefMessage && confBriefMessage.isSuccess()
                && null != confBriefMessage.body) {
            ConfBriefResponse response = (ConfBriefResponse) confBriefMessage.body;
            LogUtil.info(TAG, " getChangedConfInfoList-> getConfDetailByBrief begin.returnCurServerTime = %d", response.curServerTime);

            // 根据BriefList获取会议详情,时间范围为180天
            long detailStartTime = startTime == 0L ? TimeUtil.getTodayStartTime() : startTime;
            // Worked example: with startTime 0 the window runs from the start of today to 180 days
            // later. With a given startTime it runs 180 days from that time, whatever end the
            // caller had in mind.
            long detailEndTime = TimeUtil.addDays(detailStartTime, 180);
            confMessage = getConfDetailByBrief(shareUserId, response.briefList, detailStartTime, detailEndTime);

            if (null != confMessage && confMessage.isSuccess()) {

                LogUtil.info(TAG, " getChangedConfInfoList-> getConfDetailByBrief success.update CurServerTime = %d", response.curServerTime);

                // The baseline advances to the server's current time only after the details were
                // saved. A failed pass therefore retries from the same timestamp next time.
                clearOutdatedTimestamp(userId, response.curServerTime);
                LogUtil.info(TAG, " getChangedConfInfoList-> update ConfUpdateKey = true");
                // The flag is set after the timestamp. From then on, later calls skip the server
                // until the flag is cleared, removed or reset.
                setUpdateFlag(userId, true); // 设置增量更新标志为true,下一次不需要查询了，直接读本地 DB
            }

            LogUtil.info(TAG, " getChangedConfInfoList-> end.shareUserId = %d,errorCode=%d", shareUserId, confMessage.errorCode);
        } else {
            if (confBriefMessage != null) {
                LogUtil.error(TAG, " getChangedConfInfoList-> getChangedConfBriefList failed.errorCode=%d.return", confBriefMessage.errorCode);
                // 错误码4055时重置全部时间戳并重新同步会议
                if (confBriefMessage.errorCode == 4055) {
                    // Error 4055 triggers a full reset. Update-time records are deleted and both
                    // timestamps are zeroed. Then ConfDetailSyncTask runs on the common pool for
                    // the same shareUserId, and the failed brief message is still returned below.
                    resetAllTimeStamp(userId);
                    new ConfDetailSyncTask(shareUserId, null).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }
            // On any brief failure the caller receives the brief message itself, which may be
            // null.
            confMessage = confBriefMessage;
        }

        return confMessage;
    }

    /**
     * <p>
     * Description: 重置全部的会议时间戳和增量更新标志
     * </p>
     */
    private ReturnMessage resetAllTimeStamp(int userId) {
        // Afterwards getChangedConfInfoList returns -1 until a full fetch stores a new 'f'
        // timestamp. loadAllRecurrenceConf fetches the recurring list again because its 'r'
        // timestamp is 0. The flag is set to false rather than removed, and getChangedConfInfoList
        // treats both the same.
        LogUtil.info(TAG, " resetAllTimeStamp-> start.realUserId = %d", userId);

        ReturnMessage confMessage = new ReturnMessage();
        // 清空会议更新时间记录
        AppFactory.getDao(ConfUpdateTimeDao.class).deleteConfUpdateTime(userId);

        // 重置时间戳
        TimestampDAO timestampDAO = AppFactory.getDao(TimestampDAO.class);
        timestampDAO.saveTimestamp('f', userId, 0);
        AppFactory.getTimestampDAO().saveTimestamp('r', userId, 0);

        // 内存更新标志(清空)
        setUpdateFlag(userId, false);
        LogUtil.info(TAG, " resetAllTimeStamp-> end.realUserId = %d", userId);
        return confMessage;
    }

    /**
     * 通过time,获取变更的会议概要列表.
     *
     * @param shareUserId 共享用户ID <=0表示自己
     * @return 同步动作列表
     */
    public ReturnMessage getChangedConfBriefList(int shareUserId, long actionTime) {
        LogUtil.info(TAG, " getChangedConfBriefList-> start.shareUserId = %d,actionTime = %d", shareUserId, actionTime);
        // shareUserId goes to the requester unresolved, as in the other server calls of this
        // class.
        ReturnMessage manageMessage = ConferenceRequester.getInstance().requestChangedConfBriefList(shareUserId, actionTime);
        LogUtil.info(TAG, " getChangedConfBriefList-> end.");
        return manageMessage;
    }

    /**
     * 获取会议ID列表.
     *
     * @param shareUserId 共享用户ID <=0表示自己
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @return 会议简介列表
     */
    public ReturnMessage getConfBriefList(int shareUserId, long startTime, long endTime) {
        LogUtil.info(TAG, " getConfBriefList-> start.shareUserId = %d,startTime = %d,endTime=%d", shareUserId, startTime, endTime);
        ReturnMessage confBriefMessage = ConferenceRequester.getInstance().requestConfBriefList(shareUserId, startTime, endTime);
        LogUtil.info(TAG, " getConfBriefList-> end");
        return confBriefMessage;
    }

    /**
     * 根据confId, 获取会议转换成Conference对象.
     *
     * @param shareUserId 共享用户ID <=0表示自己
     * @param briefs      会议概要信息列表
     * @param startTime   会议开始时间
     * @param endTime     会议结束时间
     */
    public ReturnMessage getConfDetailByBrief(int shareUserId, List<ConfBriefBean> briefs, long startTime, long endTime) {
        // An empty or null brief list counts as success, returns an empty list and makes no
        // request.
        ReturnMessage confMessage = new ReturnMessage();
        if (ListUtil.isEmpty(briefs)) {
            confMessage.errorCode = 0;
            confMessage.body = new ArrayList<Conference>();
            return confMessage;
        }

        LogUtil.info(TAG, " getConfDetailByBrief-> begin.size=%d", briefs.size());

        List<Conference> confList = new ArrayList<Conference>();
        List<Long> confIdList = new ArrayList<Long>();
        // De-duplication uses a List, so each contains call scans every ID seen so far.
        List<Long> confIdCheckList = new ArrayList<Long>(); // 用来去除重复的会议ID
        for (ConfBriefBean briefBean : briefs) { // 根据confId拉取详细的会议数据
            // 丢弃会议ID不大于0的数据
            if (briefBean.id <= 0) {
                continue;
            }

            // Duplicates are dropped before counting, so each batch holds up to 200 distinct IDs.
            // IDs sent in an earlier batch stay in confIdCheckList and are not requested again.
            if (!confIdCheckList.contains(briefBean.id)) {
                confIdList.add(briefBean.id);
                confIdCheckList.add(briefBean.id);
            }
            // 每次请求数目最多控制在200之内
            if (confIdList.size() >= 200) {
                // Worked example: 450 distinct IDs give requests of 200, 200 and, after the loop,
                // 50. A failing batch ends the method with -1 and no body. Batches that already
                // succeeded were saved by requestBatchConfDetail.
                ReturnMessage detailMessage = requestConfDetailsByEventIds(shareUserId, startTime, endTime, confIdList);
                if (null != detailMessage && detailMessage.isSuccess()) {
                    if (null != detailMessage.body) {
                        List<Conference> conferenceList = (List<Conference>) detailMessage.body;
                        confList.addAll(conferenceList);
                    }
                    // The ID list is cleared only after a successful batch; on failure the method
                    // has already returned.
                    confIdList.clear();
                } else {
                    confMessage.errorCode = -1;
                    return confMessage;
                }
            }
        }
        // 请求剩余的会议详情
        if (confIdList.size() > 0) {
            ReturnMessage detailMessage = requestConfDetailsByEventIds(shareUserId, startTime, endTime, confIdList);
            if (null != detailMessage && detailMessage.isSuccess()) {
                if (null != detailMessage.body) {
                    List<Conference> conferenceList = (List<Conference>) detailMessage.body;
                    confList.addAll(conferenceList);
                }
            } else {
                confMessage.errorCode = -1;
                return confMessage;
            }
        }

        // Sorts the combined results of all batches by Conference's natural ordering.
        Collections.sort(confList);
        confMessage.errorCode = 0;
        confMessage.body = confList;
        return confMessage;
    }

    /**
     * 若userId不大于0，则返回当前登陆用户的ID，否则返回userId
     */
    private int resolveUserId(int userId) {
        // Timestamps, update-time records and flags are keyed by the resolved ID, while the server
        // calls receive the caller's raw value. For example, 0 and -1 both resolve to the
        // signed-in user, and 57 stays 57.
        return userId <= 0 ? MyApplication.getInstance().getAppUserId() : userId;
    }

    /**
     * 下拉刷新历史会议列表.
     *
     * @param beginTime 查询的时间点
     * @param userId    用户ID <=0表示自己
     * @param endTime   过滤的事件ID
     * @return 会议列表
     */
    public ReturnMessage pullDownHistoryConfList(long beginTime, int userId, long endTime) {
        // Builds an older page of up to 12 conferences ending at beginTime; the endTime argument
        // serves as the event-ID filter. If beginTime lies in a recorded range, local rows from
        // that range's start to beginTime are tried first and returned when they fill the page.
        // Otherwise the server is asked for more, the newly covered range is recorded, and the
        // page is read from the database again.
        int realUserId = resolveUserId(userId);
        ConfUpdateTimeDao confUpdateDao = AppFactory.getDao(ConfUpdateTimeDao.class);
        ReturnMessage confUpdateMessage = confUpdateDao.queryExistUpdateTime(beginTime, realUserId);
        long eventIdFilter = 0L;
        long pullEndTime;
        if (confUpdateMessage != null && confUpdateMessage.isSuccess() && null != confUpdateMessage.body) { // Exist conf date.
            ConfUpdateTime confUpdateTime = (ConfUpdateTime) confUpdateMessage.body;
            LogUtil.info(TAG, "pullDownHistoryConfList-> Exist conf " + confUpdateTime.toString());

            // Update recent.
            confUpdateMessage = getChangedConfInfoList(userId, beginTime);
            if (confUpdateMessage != null && confUpdateMessage.isSuccess()) {   // Recent update success.
                // Worked example: 12 local rows return at once. With 5 rows, the first row's start
                // time and event ID become the end and filter of the server request. With none,
                // the request end moves back to the recorded range's start.
                ReturnMessage confListMessage = queryConferenceListFromDB(realUserId, confUpdateTime.startTime, beginTime, 12, false, endTime);
                if (confListMessage == null || !confListMessage.isSuccess() || confListMessage.body == null) {
                    eventIdFilter = 0L;
                    pullEndTime = beginTime;
                } else {
                    List<Conference> confList = (List<Conference>) confListMessage.body;
                    if (ListUtil.isEmpty(confList)) {
                        pullEndTime = confUpdateTime.startTime;
                    } else if (confList.size() >= 12) {
                        return confListMessage;
                    } else {
                        Conference lastConf = confList.get(0);
                        pullEndTime = lastConf.startTime;
                        eventIdFilter = lastConf.eventId;
                    }
                }
            } else {
                // When the incremental pass fails, the request ends at the recorded range's start.
                // endTime is reset to 0, so the final local query also runs with filter 0.
                pullEndTime = confUpdateTime.startTime;
                eventIdFilter = 0L;
                endTime = 0L;
            }

        } else {    // NOT exist conf date.
            eventIdFilter = 0L;
            pullEndTime = beginTime;
        }

        // Uses start 0, pullEndTime as the end and the default refresh type. requestConfList saves
        // whatever comes back.
        ReturnMessage confListMessage = requestConfList(userId, 0L, pullEndTime, defaultRefreshType, eventIdFilter);

        Conference[] boundaryConfs = confListMessage != null && confListMessage.isSuccess()
                && confListMessage.body != null ? findBoundaryConfs((List<Conference>) confListMessage.body) : null;
        // findBoundaryConfs returns either null or a two-element array, so the length test passes
        // whenever the array is not null. The earliest non-recurring conference's start and
        // pullEndTime bound the range recorded as covered. If every returned conference is
        // recurring, nothing is recorded.
        if (boundaryConfs != null && boundaryConfs.length == 2) {
            Conference smallConf = boundaryConfs[0];
            if (smallConf != null) {
                queryConfUpdateTimes(realUserId, smallConf.startTime, pullEndTime);
            }
        }
        // The final page is read from the database, from 0 to beginTime, so it includes rows saved
        // above.
        confListMessage = queryConferenceListFromDB(realUserId, 0L, beginTime, 12, false, endTime);
        return confListMessage;
    }

    /**
     * <p>
     * Description: 上拉刷新会议列表
     * </p>
     */
    public ReturnMessage pullUpUpdateConfList(long endDate, int userId, long exclude) {
        // Counterpart of pullDownHistoryConfList for newer conferences starting at endDate. Local
        // rows up to the recorded range's end are tried first. Otherwise the server is asked for
        // conferences from requestStartTime with the pull-up type, and the covered range is
        // extended. exclude is the event-ID filter for the local queries.
        LogUtil.info(TAG, "pullUpUpdateConfList-> enter. startTime=%d,eventIdFilter=%d", endDate, exclude);
        long startTime = System.currentTimeMillis();
        int refreshType;
        int realUserId = resolveUserId(userId);
        ConfUpdateTimeDao confUpdateDao = AppFactory.getDao(ConfUpdateTimeDao.class);
        ReturnMessage confUpdateMessage = confUpdateDao.queryExistUpdateTime(endDate, realUserId);
        long eventIdFilter = 0L;
        long requestStartTime;
        if (confUpdateMessage != null && confUpdateMessage.isSuccess() && null != confUpdateMessage.body) { // Exist conf date.
            ConfUpdateTime confUpdateTime = (ConfUpdateTime) confUpdateMessage.body;
            LogUtil.info(TAG, "pullUpUpdateConfList-> Exist conf " + confUpdateTime.toString());

            // Update recent.
            confUpdateMessage = getChangedConfInfoList(userId, endDate);
            if (confUpdateMessage != null && confUpdateMessage.isSuccess()) {
                // Here the last row supplies the next request's start time and filter, where
                // paging down uses the first row.
                ReturnMessage confListMessage = queryConferenceListFromDB(realUserId, endDate, confUpdateTime.endTime, 12, true, exclude);
                if (confListMessage == null || !confListMessage.isSuccess() || null == confListMessage.body) {
                    eventIdFilter = 0L;
                    requestStartTime = endDate;
                } else {
                    List<Conference> confList = (List<Conference>) confListMessage.body;
                    if (ListUtil.isEmpty(confList)) {
                        requestStartTime = confUpdateTime.endTime;
                    } else if (confList.size() >= 12) {
                        LogUtil.info(TAG, "pullUpUpdateConfList-> getChangedConfInfoList success.existConfSize = %d", confList.size());
                        return confListMessage;
                    } else {
                        Conference lastConf = confList.get(confList.size() - 1);
                        requestStartTime = lastConf.startTime;
                        eventIdFilter = lastConf.eventId;
                    }
                }
            } else {
                LogUtil.info(TAG, " pullUpUpdateConfList-> getChangedConfInfoList failed!");
                // After a failed incremental pass the request starts at the recorded range's end
                // with filter 0. Unlike the downward method, the local filter exclude is kept.
                requestStartTime = confUpdateTime.endTime;
            }

        } else {    // NOT exist conf date.
            eventIdFilter = 0L;
            requestStartTime = endDate;
        }

        LogUtil.info(TAG, " pullUpUpdateConfList-> requestConfList count=12.startTime = %d,eventIdFilter = %d", requestStartTime, exclude);
        refreshType = pullUpRefreshType;
        // eventIdFilter, not exclude, goes to the server. It is nonzero only when a short local
        // page supplied its last row.
        ReturnMessage confListMessage = requestConfList(userId, requestStartTime, 0L, refreshType, eventIdFilter);

        // 取出列表两端的非循环会议,更新会议更新时间记录
        Conference boundaryConfs[] = confListMessage != null && confListMessage.isSuccess()
                && confListMessage.body != null ? findBoundaryConfs((List<Conference>) confListMessage.body)
                : null;
        // The recorded range runs from requestStartTime to the latest non-recurring conference's
        // start. For example, a request from 1000 whose latest non-recurring result starts at 5000
        // records [1000, 5000].
        if (boundaryConfs != null && boundaryConfs.length == 2) {
            Conference largeConf = boundaryConfs[1];
            if (largeConf != null) {
                LogUtil.info(TAG, " pullUpUpdateConfList-> updateConfUpdateTime startTime = %d,endTime=%d", requestStartTime, largeConf.startTime);
                queryConfUpdateTimes(realUserId, requestStartTime, largeConf.startTime);
            }
        }

        LogUtil.info(TAG, " pullUpUpdateConfList-> queryConferenceListFromDB .end");
        // Reads the final page of 12 from endDate onward from the database, so it includes rows
        // just saved.
        confListMessage = queryConferenceListFromDB(realUserId, endDate, 0L, 12, true, exclude);
        long endTime = System.currentTimeMillis();
        LogUtil.debug(TAG, " pullUpUpdateConfList-> time diff =  %d (ms)", endTime - startTime);
        return confListMessage;
    }


    /**
     * 获取update标志
     */
    public Boolean getUpdateFlag(Integer userId) {
        // Returns null when no flag was ever set for the user.
        return updateFlags.get(userId);
    }

    /**
     * 增加update标志
     */
    public void setUpdateFlag(Integer userId, Boolean updateFlag) {
        if (updateFlags == null) {
            updateFlags = new HashMap<Integer, Boolean>();
        }
        updateFlags.put(userId, updateFlag);
    }

    /**
     * 去除update标志
     */
    public void removeUpdateFlag(Integer userId) {
        // Removing an entry has the same effect as storing false, since only true short-circuits
        // the incremental pass.
        if (ListUtil.isEmpty(updateFlags)) {
            return;
        }
        updateFlags.remove(userId);
    }

    /**
     * 清除所有update标志
     */
    public void clearUpdateFlags() {
        // After clearing, the next getChangedConfInfoList for every user goes back to the server,
        // provided that user has an 'f' timestamp.
        updateFlags.clear();
    }

    /**
     * 请求指定日期范围内的会议列表，并保存到本地，结果一并返回
     *
     * @param userId        共享用户ID <=0表示自己
     * @param startTime     会议起始时间
     * @param endTime       会议结束时间
     * @param refreshType   刷新方向类型,0:下拉，1:上拉
     * @param eventIdfilter 过滤的事件ID
     * @return 会议列表
     */
    @SuppressWarnings("unchecked")
    public ReturnMessage requestConfList(int userId, long startTime, long endTime, int refreshType, long eventIdfilter) {
        // Any refreshType other than defaultRefreshType (0) counts as pull-up, so 1 and 7 behave
        // alike. The page size 12 is fixed here and matches the local page size used by the paging
        // methods.
        int realUserId = resolveUserId(userId);
        // 1. 调用接口获取会议列表
        LogUtil.info(TAG, " requestConfList->begin refresh " + realUserId + " start Time:" + startTime + " endTime:" + endTime + " limit: 12");
        boolean isPullUp = false;
        if (refreshType != defaultRefreshType) {
            isPullUp = true;
        }
        ReturnMessage message = ConferenceRequester.getInstance().requestConfList(userId, startTime, endTime, 0, 12, eventIdfilter, isPullUp);
        if (null != message && message.isSuccess()) {
            // A successful response is saved before returning, and a successful save gets the
            // server list as its body. A failed save is returned as it is, and a failed request is
            // returned unsaved.
            List<Conference> conferenceList = (List<Conference>) message.body;
            // 2.保存会议列表到本地
            message = saveOrUpdateConferenceList(userId, conferenceList);
            if (message != null && message.isSuccess()) {
                message.body = conferenceList;
            }
            return message;
        }
        return message;
    }

    /**
     * 排序会议列表后,取出首尾两端的非循环会议.
     *
     * @param conferenceList 会议列表
     */
    private Conference[] findBoundaryConfs(List<Conference> conferenceList) {
        // Sorts the caller's list in place, which also reorders the body of the message it came
        // from. Example: sorted [R1, N1, R2, N2, R3], where R is recurring, gives {N1, N2}. A list
        // of only recurring conferences gives {null, null}, and a single non-recurring conference
        // fills both slots.
        if (ListUtil.isEmpty(conferenceList)) {
            return null;
        }
        Collections.sort(conferenceList);
        int index = 0;
        Conference minDateNormalConf = null;
        for (; index < conferenceList.size(); ++index) {
            Conference conference = conferenceList.get(index);
            if (!conference.isRecurrent) {
                minDateNormalConf = conference;
                break;
            }
        }
        index = conferenceList.size() - 1;
        Conference maxDateNormalConf = null;
        for (; index >= 0; --index) {
            Conference conference = conferenceList.get(index);
            if (!conference.isRecurrent) {
                maxDateNormalConf = conference;
                break;
            }
        }
        return new Conference[]{minDateNormalConf, maxDateNormalConf};
    }

    /**
     * 获取最近的会议
     *
     * @param userId 用户ID
     * @return 返回最近的一条会议详情
     */
    public Conference getRecentConference(int userId) {
        // Uses the current time in seconds as the query start and passes the other arguments
        // through unchanged. The result is the first returned row, or null when there is none.
        int realUserId = resolveUserId(userId);
        ConferenceDAO confDAO = AppFactory.getDao(ConferenceDAO.class);
        long startTime = TimeUtil.currentTimeSeconds();
        ReturnMessage confMessage = confDAO.queryRecentConferences(false, false, realUserId, startTime, 0, 2);
        if (confMessage != null && confMessage.isSuccess() && confMessage.body != null) {
            List<Conference> confList = (List<Conference>) confMessage.body;
            return !ListUtil.isEmpty(confList) ? confList.get(0) : null;
        }
        return null;
    }

    /**
     * 同步会议列表.
     *
     * @return 消息返回体
     */
    public ReturnMessage syncConfList() {
        // Sync state goes to 1 before the request, to 2 after local data was replaced, and to 0 on
        // failure. A successful response with a null or empty list deletes every local conference.
        // On success the returned result comes from ConfSyncManager, not from the request.
        ConfSyncManager.getInstance().setSyncState(1);
        ReturnMessage confMessage = ConferenceRequester.getInstance().requestSyncConfList();
        if (confMessage.isSuccess()) {
            // 获取成功则保存对应的会议列表
            if (null != confMessage.body) {
                List<Conference> confList = (List<Conference>) confMessage.body;
                if (!ListUtil.isEmpty(confList)) {
                    AppFactory.getConferenceDAO().syncConferenceList(confList);
                } else {
                    AppFactory.getConferenceDAO().deleteAllConferences();
                }
            } else {
                AppFactory.getConferenceDAO().deleteAllConferences();
            }
            ConfSyncManager.getInstance().setSyncState(2);
        } else { // 失败则这里不保存
            ConfSyncManager.getInstance().setSyncState(0);
            return confMessage;
        }
        return ConfSyncManager.getInstance().getSyncResult();
    }

    /**
     * 获取会议详情
     *
     * @param shareUserId 共享用户ID <=0表示自己
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param eventId     事件ID
     * @return 会议详情列表
     */
    public ReturnMessage requestConfDetailByEventId(int shareUserId, long startTime, long endTime, long eventId) {
        LogUtil.info(TAG, "requestConfDetailByEventId->shareUderId=%d,startTime=%d,endTime=%d,eventId=%d", shareUserId, startTime, endTime, eventId);
        // Wraps the single event ID as the string that requestBatchConfDetail takes, so the
        // fetched detail is saved there as well.
        ReturnMessage confDetailMessage = requestBatchConfDetail(shareUserId, startTime, endTime,
                String.valueOf(eventId));
        LogUtil.info(TAG, "requestConfDetailByEventId->saveConference end");
        return confDetailMessage;
    }

    /**
     * 请求会议详情,保存并返回到对应的会议对象列表.
     *
     * @param confIdList 会议ID列表
     * @return 会议详情列表
     */
    public ReturnMessage requestConfDetailsByEventIds(int shareUserId, long startTime, long endTime, List<Long> confIdList) {
        // Worked example: IDs [12, -3, 45] become "12;45". IDs of 0 or less are skipped, and the
        // trailing separator is cut off. A null or empty list still leads to a request, with no
        // IDs in it.
        String conferenceidsStr = "";
        if (!ListUtil.isEmpty(confIdList)) {
            StringBuffer conferenceIds = new StringBuffer();
            for (Long conferenceId : confIdList) {
                if (conferenceId <= 0) {
                    continue;
                }
                conferenceIds.append(conferenceId);
                conferenceIds.append(";");
            }
            conferenceidsStr = conferenceIds.toString();
            if (conferenceidsStr.endsWith(";")) {
                conferenceidsStr = conferenceidsStr.substring(0, conferenceidsStr.length() - 1);
            }
        }
        return requestBatchConfDetail(shareUserId, startTime, endTime, conferenceidsStr);
    }

    /**
     * 根据事件ID获取详细的会议内容，并保存到本地.
     *
     * @param confdetails 多个事件ID组合，以“;”号分隔
     * @return 会议列表
     */
    public ReturnMessage requestBatchConfDetail(int shareUserId, long startTime, long endTime, String confdetails) {
        LogUtil.debug(TAG, "requestBatchConfDetail->start request conference detail.shareUserId = %d, eventIds = %s, startTime = %d, endTime = %d, eventId = %s",
                shareUserId, confdetails, startTime, endTime, confdetails);

        ReturnMessage confMessage = ConferenceRequester.getInstance().requestBatchConfDetail(
                shareUserId, startTime, endTime, confdetails);
        // Only a successful response with a body is saved. When the save succeeds, its body is
        // replaced by the server list; a failed save returns the save's message. Otherwise the
        // requester's message, possibly null, goes back unchanged.
        if (null != confMessage && confMessage.isSuccess() && null != confMessage.body) {
            List<Conference> conferences = (List<Conference>) confMessage.body;
            // 保存到本地
            confMessage = saveOrUpdateConferenceList(shareUserId, conferences);
            if (confMessage != null && confMessage.isSuccess()) {
                confMessage.body = conferences;
            }
            return confMessage;
        } else {
            LogUtil.info(TAG, "requestBatchConfDetail-> no conf return for");
        }
        return confMessage;
    }

    /**
     * 计算循环会议时间后，从本地数据库查询会议列表.
     *
     * @param userId        用户ID
     * @param selectedDate  开始时间
     * @param endDate       结束时间
     * @param requestCount  查询条数
     * @param isPullUp      是否上拉
     * @param eventIdFilter 过滤的事件ID
     * @return 会议列表
     */
    public ReturnMessage queryConferenceListFromDB(int userId, long selectedDate, long endDate, int requestCount, boolean isPullUp, long eventIdFilter) {
        // Expands recurring conferences for [selectedDate, endDate] first, so the page query sees
        // their occurrences. Logs the milliseconds spent in each step.
        long startTime = System.currentTimeMillis();
        // 先计算循环会议时间
        calculateRecurrentTime(userId, selectedDate, endDate);
        long endTime = System.currentTimeMillis();
        LogUtil.debug(TAG, "queryConferenceListFromDB->calculateRecurrentTime time diff = %d", endTime - startTime);

        startTime = endTime;
        ConferenceDAO confDao = AppFactory.getConferenceDAO();
        ReturnMessage confListMessage = confDao.queryConferencePage(userId, selectedDate, endDate,
                requestCount, isPullUp, eventIdFilter);
        endTime = System.currentTimeMillis();
        LogUtil.debug(TAG, "queryConferenceListFromDB->queryConferenceList time diff = %d", endTime - startTime);
        return confListMessage;
    }

    /**
     * <p>
     * 插入/更新会议
     * </p>
     *
     * @param userId  用户ID
     * @param conf    会议
     * @param exclude 循环会议状态变化
     * @return 返回消息
     */
    public synchronized ReturnMessage saveOrUpdateConference(int userId, Conference conf, RecurrentConfExclude exclude) {
        // Synchronized on the single instance, so concurrent saves through this method run one at
        // a time. A null conference returns error -1 without touching the database.
        if (null == conf) {
            return new ReturnMessage(-1);
        }

        // A recurring conference without occurrence times gets them computed before saving, with 0
        // passed as the calculator's end argument.
        if (conf.isRecurrent && ListUtil.isEmpty(conf.recurrentTimeList)) {
            List<RecurrentConfTime> recurrentTimeList = RecurrentConfCalculator.getInstance().calculateRecurrentTimes(conf, 0);
            conf.recurrentTimeList = recurrentTimeList;
        }

        ReturnMessage confMessage = AppFactory.getConferenceDAO().saveConference(conf);
        Conference normalConf = null;

        // With an exclude, the returned message becomes the exclude save's result, replacing that
        // of the conference save. The conference stored under the exclude's event ID is then read
        // back so it can be synchronised together with conf.
        if (null != exclude) {
            confMessage = AppFactory.getConferenceDAO().saveRecurrentConfExclude(exclude);

            // 获取常态会议
            if (null != confMessage && confMessage.isSuccess()) {
                ReturnMessage normalConfMessage = AppFactory.getConferenceDAO().queryConference(exclude.eventId, 0L);
                if (null != normalConfMessage && normalConfMessage.isSuccess()) {
                    normalConf = (Conference) normalConfMessage.body;
                }
            }
        }

        // Runs whether or not the saves above succeeded.
        if (conf.isRecurrentCancelled()) {
            // 删除与此循环会议有关联的会议
            AppFactory.getConferenceDAO().deleteRelatedConferences(
                    conf.eventId);
        }

        // Only the user's own conferences (userId of 0 or less) go to CalendarSyncHelper, and only
        // after a successful save.
        if (null != confMessage && confMessage.isSuccess() && userId <= 0) {
            List<Conference> syncConfList = new ArrayList<Conference>();
            syncConfList.add(conf);
            if (null != normalConf) {
                syncConfList.add(normalConf);
            }

            CalendarSyncHelper.syncConferences(syncConfList, false);
        }
        return confMessage;
    }

    /**
     * <p>
     * Description: 保存会议列表，更新本地会议
     * </p>
     *
     * @param userId         用户ID
     * @param conferenceList 服务器会议列表
     */
    public ReturnMessage saveOrUpdateConferenceList(int userId, List<Conference> conferenceList) {
        LogUtil.info(TAG, "saveOrUpdateConferenceList enter");
        // An empty or null list returns code 0 and skips both the database and calendar sync.
        // Shared users' lists are saved but not synchronised.
        if (ListUtil.isEmpty(conferenceList)) {
            return new ReturnMessage(0);
        }
        ConferenceDAO conferenceDAO = AppFactory.getConferenceDAO();
        ReturnMessage confMessage = conferenceDAO.saveConferenceList(conferenceList);
        if (null != confMessage && confMessage.isSuccess()
                && userId <= 0) {
            CalendarSyncHelper.syncConferences(conferenceList);
        }

        return confMessage;
    }

    /**
     * 加载用户所有重复会议
     *
     * @param shareUserId 共享用户ID <=0表示自己
     * @return 重复会议列表
     */
    public ReturnMessage loadAllRecurrenceConf(int shareUserId) {
        // Runs the fetch only while the user's 'r' timestamp is not positive; a positive timestamp
        // returns success with no request. The timestamp is written after the recurring list is
        // saved, or when the list comes back empty.
        LogUtil.info(TAG, " loadAllRecurrenceConf-> shareUserId= %d", shareUserId);
        ReturnMessage confMessage;
        int userId = resolveUserId(shareUserId);
        // 查看本地循环会议是否已经加载过
        TimestampDAO timestampDAO = AppFactory.getTimestampDAO();
        long actionTime = timestampDAO.getTimestamp('r', userId);
        confMessage = new ReturnMessage();
        if (actionTime > 0) {// 已经加载过了
            LogUtil.info(TAG, " loadAllRecurrenceConf-> actionTime= %d.already loaded.return", actionTime);
            confMessage.errorCode = 0;
            return confMessage;
        }

        confMessage = ConferenceRequester.getInstance().requestRecurrentConfList(shareUserId, 0, 0);
        if (null != confMessage && confMessage.isSuccess() && null != confMessage.body) {
            List<Conference> conferences = (List<Conference>) confMessage.body;
            if (!ListUtil.isEmpty(conferences)) {
                confMessage = AppFactory.getConferenceDAO().saveConferenceList(conferences);
            }
            if (null != confMessage && confMessage.isSuccess()) {
                long currentTime = System.currentTimeMillis();
                timestampDAO.saveTimestamp('r', userId, currentTime);
            }
            return confMessage;
        } else {
            // Nothing is stamped on failure, so the next call tries again.
            LogUtil.error(TAG, "loadAllRecurrenceConf-> failed");
        }
        return confMessage;
    }

    /**
     * <p>
     * Description: 删除循环或常态会议
     * </p>
     */

    public ReturnMessage deleteConference(int userId, Conference conference) {
        // conference must not be null. A recurring conference with lastModifyTime > 0 gets only an
        // exclude record built from its event ID and lastModifyTime; nothing is deleted and no
        // calendar sync runs. Any other conference is deleted by event ID and synchronised for the
        // user's own conferences; if recurring, its related conferences are deleted too.
        ReturnMessage confMessage = new ReturnMessage();
        RecurrentConfExclude exclude;
        if (conference.isRecurrent && conference.lastModifyTime > 0) {
            // 循环会议只删除当次记录
            exclude = new RecurrentConfExclude(conference.eventId,
                    conference.lastModifyTime);
            confMessage = AppFactory.getConferenceDAO().saveRecurrentConfExclude(exclude);
        } else {
            confMessage = AppFactory.getConferenceDAO()
                    .deleteConference(conference.eventId);

            if (null != confMessage && confMessage.isSuccess() && userId <= 0) {
                CalendarSyncHelper.syncConference(conference);
            }

            // Reached only by a recurring conference whose lastModifyTime is 0 or less.
            if (conference.isRecurrent) {
                // 删除与此循环会议有关联的会议
                AppFactory.getConferenceDAO().deleteRelatedConferences(
                        conference.eventId);
            }
        }

        return confMessage;
    }

    /**
     * <p>
     * Description: 为列表中的联系人加载全部循环会议
     * </p>
     *
     * @param removeContacters 联系人列表
     */

    public void clearConfCacheForContacts(List<Contacter> removeContacters) {
        // Despite the name, this loads each contact's recurring conference list through
        // loadAllRecurrenceConf. Null entries are skipped, and contacts whose 'r' timestamp is
        // already positive cause no request.
        if (ListUtil.isEmpty(removeContacters)) {
            return;
        }
        for (Contacter contacter : removeContacters) {
            if (null == contacter) {
                continue;
            }
            // 当前登录用户使用0
            int userId = contacter.contacterId;
            // The signed-in user's own ID maps to 0. resolveUserId turns 0 back into that ID, so
            // the 'r' timestamp key stays the same while the requester receives 0.
            userId = (userId == MyApplication.getInstance().getAppUserId()) ? 0
                    : userId;
            ConferenceManager.getInstance().loadAllRecurrenceConf(userId);
        }
    }
}
