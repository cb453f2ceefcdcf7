package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.msgmgr.CommonMsgListActivity;
import com.sellelor.uc.activity.msgmgr.SecretaryNoticeListActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ConferenceConstants;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.MessageDAO;
import com.sellelor.uc.base.db.SessionInfoDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.GroupRemindContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.SystemProtoMessageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * 会话管理类
 */
public class SessionMgr
{
    private static final String TAG = "SessionMgr";
    
    /** 保护锁 */
    private static final String LOCK = "SessionMgr";
    
    /// 最后一次提示的时间
    private volatile long lastPromptTime;
    
    /// 实例对象
    private static SessionMgr instance = null;
    
    /// 当前会话ID
    private long curChatSessionID;
    
    private long lastItemUpdateTimetamp = 0;
    /// 会话同步标识， true表示已同步，false表示还没同步
    private LongSparseArray<Boolean> sessionSyncFlagList = new LongSparseArray<>();

    /** 会话免打扰状态（推送设置的优先于本地库） */
    private LongSparseArray<Boolean> sessionMuteStates = new LongSparseArray<>();
    
    private int firstSyncState = 0;
    
    /**
     * 构造函数
     */
    private SessionMgr()
    {
    }
    
    /**
     * 获取会话管理类实例对象
     * @return SessionMgr
     */
    public static SessionMgr getInstance()
    {
        if (null == instance)
        {
            synchronized (SessionMgr.class)
            {
                if (null == instance)
                {
                    instance = new SessionMgr();
                }
            }
        }
        return instance;
    }
    
    /**
     * 同步首屏消息列表状态
     * 
     * @return int
     */
    public int getFirstSyncState()
    {
        synchronized (LOCK)
        {
            return firstSyncState;
        }
    }
    
    /**
     * 同步首屏消息列表状态
     * 
     * @param firstSyncState
     *            int
     */
    public void setFirstSyncState(int firstSyncState)
    {
        synchronized (LOCK)
        {
            this.firstSyncState = firstSyncState;
        }
    }
    
    /**
     * 获取当前会话ID
     * @return long
     */
    public long getCurChatSessionID()
    {
        synchronized (LOCK)
        {
            return curChatSessionID;
        }
    }
    
    /**
     * 设置当前会话ID
     * 
     * @param curChatSessionID
     *            long
     */
    public void setCurChatSessionID(long curChatSessionID)
    {
        synchronized (LOCK)
        {
            this.curChatSessionID = curChatSessionID;
        }
    }
    
    /**
     * 重置当前会话ID
     * 
     * @param chatSIDCondition
     *            long
     */
    public void resetCurChatSessionID(long chatSIDCondition)
    {
        synchronized (LOCK)
        {
            if (curChatSessionID == chatSIDCondition)
            {
                curChatSessionID = 0;
            }
        }
    }
    
    /**
     * 
     * 获取会话拉取标识
     * @param chatSessionID 会话ID
     * @return boolean 是否已拉取
     */
    public boolean getSyncFlag(long chatSessionID)
    {
        Boolean flag = sessionSyncFlagList.get(chatSessionID);
        return (null != flag) ? flag.booleanValue() : false;
    }
    
    /**
     * 
     * 置会话拉取标识
     * @param chatSessionID 会话ID
     * @param syncFlag 会话拉取标识
     */
    public void putSyncFlag(long chatSessionID, boolean syncFlag)
    {
        sessionSyncFlagList.put(chatSessionID, syncFlag);
    }
    
    /**
     * 
     * 清除会话拉取标识
     */
    public void clearSyncFlag()
    {
        sessionSyncFlagList.clear();
    }
    
    /**
     * 
     * 更新会话标题
     * @param chatSessionID 会话ID
     * @param sessionTitle 待更新的会话标题
     */
    public synchronized void updateSessionTitle(long chatSessionID, String sessionTitle)
    {
        if (chatSessionID > 0 && !TextUtils.isEmpty(sessionTitle))
        {
            AppFactory.getSessionInfoDAO().updateSessionTitle(chatSessionID, sessionTitle);
            BroadcastUtil.sendSTitleUpdateBroadcast(chatSessionID, sessionTitle, null);
        }
    }
    
    /**
     * 计算最新的消息数量
     * 
     * @return int
     */
    public synchronized int calculateTotalMsgNum()
    {
        int totalNewMsgNum = 0;
        
        int[] sessionTypeExclude = new int[] {Constants.meetingAppId};
        ReturnMessage rm = AppFactory.getSessionInfoDAO().queryTotalNewMsgNum(sessionTypeExclude);
        if (rm.isSuccess() && rm.body instanceof Integer)
        {
            totalNewMsgNum = ((Integer)rm.body).intValue();
        }
        else
        {
            LogUtil.w(TAG, "calculateTotalMsgNum->invalid rm: %s", rm);
        }
        
        return totalNewMsgNum;
    }
    
    /**
     * 从缓存获取消息列表
     * 
     * @param chatSessionID
     *            long
     * @return Collection
     */
    public synchronized Collection<Message> getMsgListFromCache(long chatSessionID)
    {
        LogUtil.d(TAG, "getMsgListFromCache");
        return null;
    }
    
    /**
     * 将消息列表缓存
     * 
     * @param chatSessionID
     *            long
     * @param msgList
     *            Collection
     * @return void
     */
    public synchronized void putMsgListToCache(long chatSessionID, Collection<Message> msgList)
    {
        LogUtil.d(TAG, "putMsgListToCache");
    }
    
    /**
     * 清空会话缓存
     * 
     */
    public synchronized void clearSessionCache(boolean clearFlag)
    {
        if (clearFlag)
        {
            // 清除会话拉取标记
            clearSyncFlag();
            InstantConfHelper.clearSessionConf();
            setFirstSyncState(0);
        }
    }
    
    /**
     * 从本地获取会话信息
     * 
     * @param chatSessionID
     *            long
     * @return SessionInfo
     */
    public SessionInfo getSessionInfoFromLocal(long chatSessionID)
    {
        LogUtil.d(TAG, "getsInfoLocal->chatSessionID = %d", chatSessionID);
        SessionInfo sInfo = null;
        ReturnMessage rm = AppFactory.getSessionInfoDAO().querySessionInfo(chatSessionID);
        if (rm.isSuccess())
        {
            sInfo = (SessionInfo)rm.body;
        }
        else
        {
            LogUtil.i(TAG, "getSInfoLocal->error code = %d", rm.errorCode);
        }
        
        return sInfo;
    }
    
    /**
     * 重新读取本地会话信息并广播（如@标记变化后）
     * 
     * @param chatSessionID
     *            long
     */
    public void updateSessionInfo(long chatSessionID)
    {
        SessionInfo sInfo = getSessionInfoFromLocal(chatSessionID);
        if (null != sInfo)
        {
            BroadcastUtil.sendSessionBroadcast(sInfo);
        }
    }
    
    /**
     * 获取离线起始时间
     * 
     * @return long 起始时间
     */
    public long getOfflineStartTime()
    {
        long lastMsgTime = 0;
        long offlineStartTime = 0;
        
        // 获取本地最后接收消息的时间
        ReturnMessage rm = AppFactory.getMessageDAO().queryLastMsg(0);
        if (rm.isSuccess() && rm.body != null) // no message kept yet: no body
        {
            Message msg = (Message)rm.body;
            lastMsgTime = msg.timestamp;
        }
        
        // 获取本地最后一次会话同步时间
        Long lastSessionSyncTime = PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time");
        
        // 获取较大的时间为起始时间
        offlineStartTime = Math.max(lastMsgTime, lastSessionSyncTime);
        
        LogUtil.i(TAG, "getOfflineStartTime->offlineStartTime = %d", offlineStartTime);
        
        return offlineStartTime;
    }
    
    /**
     * 处理推送消息
     * 
     * @param msg
     *            Message
     * @return ReturnMessage
     */
    public ReturnMessage processPushMsg(Message msg)
    {
        ReturnMessage rm = null;
        
        if (null == msg)
        {
            LogUtil.e(TAG, "processPushMsg->param of msg is null");
            rm = new ReturnMessage(101);
        }
        else
        {
            // 保存消息到本地数据库
            rm = AppFactory.getMessageDAO().saveMessage(msg);
            if (rm.errorCode == 150)
            {
                rm = AppFactory.getMessageDAO().saveMessage(msg);
            }
            
            if (rm.errorCode != 154
                && rm.errorCode != 1201)
            {
                if (msg.isFromSelf())
                {
                    ReturnMessage tempRm = AppFactory.getMessageDAO().delTempMsg(msg.id);
                    if (!tempRm.isSuccess())
                    {
                        LogUtil.w(TAG, "processPushMsg->unexpect del temp msg %s", msg);
                    }
                }
                
                // 广播消息
                BroadcastUtil.sendChatMsgBroadcast(msg);
                
                // 构建会话
                SessionInfo sInfo = processBuildSession(msg);
                
                // 处理会话通知
                processNotify(sInfo);
                
                // 广播会话
                BroadcastUtil.sendSessionBroadcast(sInfo);
            }
        }
        
        return rm;
    }
    
    /**
     * 检查是否免打扰
     * 
     * @param chatSessionID
     *            long
     * @return boolean
     */
    public boolean isNotDisturb(long chatSessionID)
    {
        int convType = (int)(chatSessionID >> 32);
        
        boolean isNotDisturb = false;
        synchronized (sessionMuteStates)
        {
            Boolean muted = sessionMuteStates.get(chatSessionID);
            if (null != muted)
            {
                return muted.booleanValue();
            }
        }
        if (convType == Constants.chatGroupType || convType == Constants.chatCloudFileType)
        {
            isNotDisturb = AppFactory.getDiscussionDAO().isNotDisturb((int)chatSessionID);
        }
        
        return isNotDisturb;
    }
    
    /**
     * 设置会话免打扰状态
     * 
     * @param chatSessionID
     *            long
     * @param muted
     *            boolean
     */
    public void setSessionMuted(long chatSessionID, boolean muted)
    {
        synchronized (sessionMuteStates)
        {
            sessionMuteStates.put(chatSessionID, muted);
        }
    }
    
    /**
     * 清除会话免打扰状态，重新以本地库为准
     */
    public void clearMuteStates()
    {
        synchronized (sessionMuteStates)
        {
            sessionMuteStates.clear();
        }
    }
    
    /**
     * 删除会话消息清空会话
     * 
     * @param sInfo
     *            SessionInfo
     * @return int
     */
    public int delSessionMsg(SessionInfo sInfo)
    {
        int errorCode = 0;
        
        if (null == sInfo)
        {
            LogUtil.e(TAG, "delSessionMsg->param of sInfo is null");
            errorCode = 101;
        }
        else
        {
            int newMsgNum = sInfo.newMsgNum;
            // 清除会话信息
            sInfo.newMsgNum = 0;
            sInfo.hidden = true;
            
            // 修改会话信息为隐藏
            ReturnMessage rm = AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(sInfo);
            
            // 修改会话同步时间
            ReturnMessage tempRm = AppFactory.getMessageDAO().queryLastMsg(sInfo.getChatSessionId());
            if (tempRm.isSuccess())
            {
                long lastMsgTime = ((Message)tempRm.body).timestamp;
                
                // 获取最后一次会话同步时间
                long lastSessionSyncTime =
                    PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time");
                
                if (lastMsgTime >= lastSessionSyncTime)
                {
                    // 更新最后一次会话同步时间
                    PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time",
                        lastMsgTime + 1);
                }
            }
            
            // 通知服务器更新消息状态
            if (newMsgNum > 0)
            {
                // 更新统计
                int[] convs =
                    AppFactory.getSessionInfoDAO().queryConversations(sInfo.getChatSessionId());
                // 同步到服务器以便同步到其余设备
                updateMsgStateRead(convs);
            }
            
            errorCode = rm.errorCode;
        }
        
        return errorCode;
    }
    
    /**
     * 拉取更早会话列表
     * 
     * @param firstSessionMinTime
     *            long
     * @return ReturnMessage
     */
    public ReturnMessage pullHistorySessionList(long firstSessionMinTime)
    {
        int saveCount = 0;
        int requestCount = 30;
        // 定义起始时间
        long nextSessionMinTime =
            AppFactory.getTimestampDAO()
                .query('s',
                    0,
                    0,
                    firstSessionMinTime,
                    (byte) 0,
                    1);
        long lastContactSyncTime =
            PreferenceMgr.getUserInstance().getLongConfigValue("last_contactersync_time");
        long lastGroupSyncTime =
            PreferenceMgr.getUserInstance().getLongConfigValue("last_discussionsync_time");

        // 拉取对应的会话列表
        ReturnMessage rm = UCClient.getInstance().requestSessionMsgList(1,
            requestCount,
            nextSessionMinTime,
            firstSessionMinTime,
            lastContactSyncTime,
            lastGroupSyncTime);

        long minTime = nextSessionMinTime;
        int realCount = 0;
        if (rm.isSuccess())
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>)rm.body;
            List<Message> tempMsgList = (List<Message>)data.get("msg_list");
            SparseIntArray unreadList = (SparseIntArray)data.get("conv_status");
            List<Contacter> contacterList =
                (List<Contacter>)data.get("contact_info");
            List<Discussion> groupList = (List<Discussion>)data.get("group_info");

            if (tempMsgList.size() > 0)
            {
                long nowSyncTime =
                    StringUtil.parseStringToLong(rm.errorMessage, System.currentTimeMillis());
                ReturnMessage localRm =
                    handleSessionMsgList(tempMsgList, unreadList, contacterList, groupList, nowSyncTime);
                if (localRm.isSuccess())
                {
                    if (localRm.body instanceof Integer)
                    {
                        saveCount += ((Integer)localRm.body).intValue();
                    }

                    // 更新最小时间戳
                    realCount = tempMsgList.size();
                    minTime = tempMsgList.get(realCount - 1).timestamp;
                    // 为了避免上一次时间点的消息未获取完，删除已获取的时间戳记录，只保留最小更新时间戳记录，用于下次同步
                    AppFactory.getTimestampDAO().delete('s', 0, minTime, firstSessionMinTime);
                }
                else
                {
                    LogUtil.w(TAG,
                        "pullHistorySessionList->Invalid localRm.errorCode = %d",
                        localRm.errorCode);
                    // 覆盖原始的服务器返回结果
                    rm = localRm;
                }
            }
            else
            {
                // 为了避免上一次时间点的消息已获取完，更新记录为已获取标记
                AppFactory.getTimestampDAO().delete('s', 0, minTime, firstSessionMinTime);
            }

            tempMsgList.clear();
            contacterList.clear();
            groupList.clear();

            if (realCount >= requestCount && minTime > nextSessionMinTime)
            {
                // 当返回结果等于请求数时，更新最小时间戳记录为未获取已完成标记，用于下次同步
                AppFactory.getTimestampDAO().insert('s',
                    0,
                    minTime - 1,
                    (byte) 1);
            }
        }
        rm.body = saveCount;

        return rm;
    }

    /**
     * 
     * 同步会话列表
     * @return ReturnMessage 消息体
     */
    public ReturnMessage pullUpdateSessionList()
    {
        int saveCount = 0;
        int requestCount = 30;
        long lastSyncMsgTime =
            PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time");
        long lastContactSyncTime =
            PreferenceMgr.getUserInstance().getLongConfigValue("last_contactersync_time");
        long lastGroupSyncTime =
            PreferenceMgr.getUserInstance().getLongConfigValue("last_discussionsync_time");
        
        ReturnMessage rm = UCClient.getInstance().requestSessionMsgList(1,
            requestCount,
            lastSyncMsgTime,
            0,
            lastContactSyncTime,
            lastGroupSyncTime);
        
        long minTime = 0;
        int realCount = 0;
        if (rm.isSuccess())
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>)rm.body;
            List<Message> tempMsgList = (List<Message>)data.get("msg_list");
            SparseIntArray unreadList = (SparseIntArray)data.get("conv_status");
            List<Contacter> contacterList =
                (List<Contacter>)data.get("contact_info");
            List<Discussion> groupList = (List<Discussion>)data.get("group_info");

            if (tempMsgList.size() > 0)
            {
                long nowSyncTime =
                    StringUtil.parseStringToLong(rm.errorMessage, System.currentTimeMillis());

                ReturnMessage localRm =
                    handleSessionMsgList(tempMsgList, unreadList, contacterList, groupList, nowSyncTime);
                if (localRm.isSuccess())
                {
                    if (localRm.body instanceof Integer)
                    {
                        saveCount += ((Integer)localRm.body).intValue();
                    }

                    // 记录最后一条消息的时间戳
                    realCount = tempMsgList.size();
                    minTime = tempMsgList.get(realCount - 1).timestamp;
                    if (nowSyncTime > 0)
                    {
                        // 更新最后一次会话同步时间
                        PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", nowSyncTime);
                    }
                }
                else
                {
                    LogUtil.w(TAG, "pullUpdateSessionList->Invalid localRm.errorCode = %d", localRm.errorCode);
                    // 覆盖原始的服务器返回结果
                    rm = localRm;
                }
            }

            tempMsgList.clear();
            contacterList.clear();
            groupList.clear();
            
            if (realCount >= requestCount)
            {
                // 当返回结果等于请求数时，更新最小时间戳记录为未获取已完成标记，用于下次同步
                AppFactory.getTimestampDAO().insert('s', 0, minTime, (byte) 1);
            }
        }
        
        rm.body = saveCount;
        return rm;
    }
    
    /**
     * 处理会话消息列表
     * 
     * @param tempMsgList
     *            List
     * @param unreadList
     *            SparseIntArray
     * @param contacterList
     *            List
     * @param groupList
     *            List
     * @param nowServerSyncTime
     *            long
     * @return ReturnMessage
     */
    private ReturnMessage handleSessionMsgList(final List<Message> tempMsgList, SparseIntArray unreadList,
        List<Contacter> contacterList, List<Discussion> groupList, long nowServerSyncTime)
    {
        LogUtil.i(TAG, "handleSessionMsgList->nowServerSyncTime: %d", nowServerSyncTime);
        
        /// 初始化返回结果
        ReturnMessage rm = null;
        
        // 存储每个会话的最大时间戳记录
        final SparseIntArray conversations = new SparseIntArray();
        
        // 对接收的消息，存储到本地数据库
        rm = AppFactory.getMessageDAO().saveAndRecordMsgList(tempMsgList,
            unreadList,
            nowServerSyncTime,
            conversations);
        if (rm.errorCode == 150)
        {
            rm = AppFactory.getMessageDAO().saveAndRecordMsgList(tempMsgList,
                unreadList,
                nowServerSyncTime,
                conversations);
        }
        
        if (rm.isSuccess())
        {
            int realSaveCount = 0;
            if (rm.body instanceof Integer)
            {
                realSaveCount = ((Integer)rm.body).intValue();
            }
            Map<Long, SessionInfo> sessionMap = new HashMap<Long, SessionInfo>();
            for (Message msg : tempMsgList)
            {
                if (!msg.needSave)
                {
                    continue;
                }
                
                processConfMsg(msg);
                
                // 如果是未读消息，需要更新会话信息
                Integer unreadNum = unreadList.get(msg.conversation);
                if (null != unreadNum && unreadNum.intValue() > 0)
                {
                    SessionInfo sInfo = sessionMap.get(msg.getChatSessionId());
                    if (null == sInfo)
                    {
                        sInfo = new SessionInfo(msg);
                        sessionMap.put(msg.getChatSessionId(), sInfo);
                    }
                    
                    // 更新会话的未读消息数量
                    sInfo.newMsgNum += unreadNum.intValue();
                }
            }
            
            // 保存或更新会话列表
            LogUtil.i(TAG, "handleSessionMsgList->size of sessions: %d", sessionMap.size());
            SessionInfoDAO sessionDAO = AppFactory.getSessionInfoDAO();
            ReturnMessage tempRm = sessionDAO.saveOrUpdateSessionInfoList(sessionMap.values());
            if (tempRm.errorCode == 150)
            {
                // 保存或更新会话列表
                sessionDAO.saveOrUpdateSessionInfoList(sessionMap.values());
            }

            // 添加同步联系人
            ContacterMgr.getInstance().saveContacterList(contacterList, false);

            // 添加同步群组
            AppFactory.getDiscussionDAO().saveDiscussions(groupList);

            // 处理消息列表相关的UserId
            processMsgListRelateUIds(tempMsgList);

            // 拉取最新的消息
            if (null != conversations && conversations.size() > 0)
            {
                ThreadPools.executeAsyncTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ReturnMessage tempRm = syncLatestMsgList(conversations);
                        if (!tempRm.isSuccess())
                        {
                            LogUtil.w(TAG, "syncLatestMsgList->failure, invalid result code %d", tempRm.errorCode);
                        }
                    }
                });
            }
            
            rm.body = realSaveCount;
        }
        
        return rm;
    }
    
    /**
     * 处理会议相关的消息
     * 
     * @param msg
     *            Message
     */
    private void processConfMsg(Message msg)
    {
        if (msg.isConfCancelMsg())
        {
            ConfCancelContent content = (ConfCancelContent)msg.content;
            int confId = content.confId;
            int userId = (content.shareUserID == 0) ? MyApplication.getInstance().getAppUserId() : content.shareUserID;  
            AppFactory.getConferenceDAO().updateConfState(confId, 0, ConferenceConstants.CONF_STATE_CANCELED);
        }
        else if (msg.isConfRejectMsg())
        {
            IQRejectContent content = (IQRejectContent)msg.content;
            int currentUserId = MyApplication.getInstance().getAppUserId();
            if (content.shareUserID == currentUserId)
            {
                return;
            }
            if (content.hostId == currentUserId || content.shareUserID > 0 || msg.from.userID == currentUserId)
            {
                int startTime = content.startTime;
                int confId = content.confId;
                int rejectUserId = msg.from.userID;

                AppFactory.getConferenceDAO().updateParticipantState(confId,
                    rejectUserId,
                    2);
                // 如果是当前用户或共享者拒绝，则删除会议关系
                if (rejectUserId == currentUserId || rejectUserId == content.shareUserID)
                {
                    AppFactory.getConferenceDAO().deleteParticipant(confId, rejectUserId);
                }
            }
        }
    }

    /**
     * 从本地获取会话列表
     * 
     * @param startTime
     *            起始时间
     * @param endTime
     *            结束时间
     * @param pageSize
     *            页大小
     * @return ReturnMessage 消息体
     */
    public ReturnMessage getSessionListFromLocal(long startTime, long endTime, int pageSize)
    {
        ReturnMessage rm = AppFactory.getSessionInfoDAO().querySessionMsgList(startTime, endTime, pageSize);
        if (rm.errorCode == 150)
        {
            rm = AppFactory.getSessionInfoDAO().querySessionMsgList(startTime, endTime, pageSize);
        }
        
        return rm;
    }
    
    /**
     * 拉取最新的消息列表
     * <p/>
     * <ul>
     * <li>conversations格式：key为conv，value为请求数</li>
     * </ul>
     * 
     * @param conversations
     *            SparseIntArray
     * @return ReturnMessage
     */
    public ReturnMessage syncLatestMsgList(SparseIntArray conversations)
    {
        ReturnMessage rm = UCClient.getInstance().requestLatestMsgList(conversations);
        
        if (!rm.isSuccess())
        {
            LogUtil.w(TAG, "syncLatestMsgList->invalid server result code: %d", rm.errorCode);
        }
        else
        {
            // 保存消息到本地数据库
            @SuppressWarnings("unchecked")
            SparseArray<List<Message>> container = (SparseArray<List<Message>>)rm.body;
            List<Message> allMsgList = new ArrayList<Message>();
            for (int i = 0, size = container.size(); i < size; ++i)
            {
                int conversation = container.keyAt(i);
                List<Message> values = container.valueAt(i);
                if (null != values && values.size() > 0)
                {
                    int requestCount = 0;
                    int realCount = values.size();
                    long minMsgTime = values.get(realCount - 1).timestamp;
                    long maxMsgTime = values.get(0).timestamp;
                    long chatSessionID = values.get(0).getChatSessionId();
                    requestCount = conversations.get(conversation);

                    LogUtil.i(TAG,
                        "syncLatestMsgList->conv: %d, realCount = %d",
                        conversation,
                        realCount);

                    // 处理相关的同步时间戳
                    processSyncTimeStamp(chatSessionID, requestCount, realCount, minMsgTime, maxMsgTime);
                }

                // 保存消息聚合
                allMsgList.addAll(values);
            }

            rm = AppFactory.getMessageDAO().saveMsgList(allMsgList);
            if (rm.errorCode == 150)
            {
                rm = AppFactory.getMessageDAO().saveMsgList(allMsgList);
            }

            // 处理消息列表相关的UserId
            processMsgListRelateUIds(allMsgList);

            // 广播消息更新
            Intent intent = new Intent("com.sellelor.uc.action.refreshChatRoom");
            BroadcastUtil.sendBroadcast(intent);
        }
        
        return rm;
    }
    
    /**
     * 处理同步的消息列表对应的时间戳记录
     * 
     * @param chatSessionID
     *            long
     * @param requestCount
     *            int
     * @param totalRealCount
     *            int
     * @param minMsgTime
     *            long
     * @param maxMsgTime
     *            long
     * @return void
     */
    private void processSyncTimeStamp(long chatSessionID, int requestCount, int totalRealCount, long minMsgTime,
        long maxMsgTime)
    {
        // 先清空指定时间范围已有的非已完成时间戳
        AppFactory.getTimestampDAO()
            .delete('t', chatSessionID, minMsgTime, maxMsgTime);
        if (totalRealCount >= requestCount)
        {
            // 当返回结果等于请求数时，更新最小时间戳记录为未获取已完成标记，用于下次同步
            AppFactory.getTimestampDAO().insert('t',
                chatSessionID,
                minMsgTime,
                (byte) 1);
        }
        AppFactory.getTimestampDAO().insert('t',
            chatSessionID,
            maxMsgTime,
            (byte) 0);
        
        // 设置会话拉取标志
        putSyncFlag(chatSessionID, true);
    }
    
    /**
     * 同步离线消息列表
     * <p/>
     * <ul>
     * <li>此方法会获取指定时间范围内的离线消息</li>
     * <li>返回结果的body返回实际接收的离线消息数量</li>
     * </ul>
     * 
     * @param startTime
     *            long
     * @return ReturnMessage
     */
    public ReturnMessage syncOfflineMsgList(long startTime)
    {
        int totalCount = 0;
        int page = 0;
        long endTime = 0;
        int requestCount = 500;
        ReturnMessage rm = null;
        int count = 0;
        
        do
        {
            count = 0;
            
            rm =
                UCClient.getInstance()
                    .requestOfflineMsg(++page, requestCount, startTime, endTime);
            if (rm.isSuccess())
            {
                @SuppressWarnings("unchecked")
                List<Message> tempList = (List<Message>)rm.body;
                if (tempList != null && tempList.size() > 0)
                {
                    // 处理离线消息
                    handleOfflineMsgList(tempList);
                    
                    count = tempList.size();
                    totalCount += count;
                    
                    // 存储最新的结束时间
                    endTime = tempList.get(count - 1).timestamp;
                    
                    // 回收内存
                    tempList.clear();
                }
            }
            
            LogUtil.d(TAG, "syncOffline->endTime = %d, count = %d", endTime, count);
        }
        while (count >= requestCount && endTime > startTime);
        
        rm.body = totalCount;
        
        if (totalCount > 0)
        {
            rm.errorCode = 0;
        }
        
        return rm;
    }
    
    /**
     * 处理离线消息请求
     * 
     * @param offlineMsgList
     *            List
     * @return void
     */
    private void handleOfflineMsgList(final List<Message> offlineMsgList)
    {
        // 保存本地
        ReturnMessage rm = AppFactory.getMessageDAO().saveMsgList(offlineMsgList);
        if (!rm.isSuccess())
        {
            // 失败时重试一次
            AppFactory.getMessageDAO().saveMsgList(offlineMsgList);
        }
    }
    
    /**
     * 清除指定会话未读消息数量
     * 
     * @param chatSessionID
     *            指定会话ID
     */
    public void clearNewMsgNum(final long chatSessionID)
    {
        if (chatSessionID > 0)
        {
            ThreadPools.executeAsyncTask(new Runnable()
            {
                @Override
                public void run()
                {
                    int newMsgNum = AppFactory.getSessionInfoDAO().getNewMsgNum(chatSessionID);
                    if (newMsgNum > 0)
                    {
                        // 更新本地未读数统计
                        ReturnMessage rm = AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
                        if (!rm.isSuccess())
                        {
                            // 未成功时重试一次
                            AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
                        }

                        // 广播消息未读数更新
                        BroadcastUtil.sendMsgNumUpdateBroadcast(chatSessionID, 0);
                        
                        // 更新服务器上消息状态
                        int[] convs =
                            AppFactory.getSessionInfoDAO().queryConversations(chatSessionID);
                        updateMsgStateRead(convs);
                    }
                }
            });
        }
    }
    
    /**
     * 清除本地会话数据，包括统计数量和数据库标记 本接口，不需要清除服务器的统计
     * 
     * @param chatSessionID
     *            long
     */
    public void clearLocalNewMsgNum(long chatSessionID)
    {
        if (chatSessionID <= 0)
        {
            LogUtil.w(TAG, "clearLocalNewMsgNum->Invalid param of chatSessionID: %d", chatSessionID);
        }
        else
        {
            // 更新本地未读数统计
            AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
            // 修改数据库中消息标识
            AppFactory.getMessageDAO().updateState(chatSessionID, null, 4);
            // 广播消息未读数更新
            BroadcastUtil.sendMsgNumUpdateBroadcast(chatSessionID, 0);
        }
    }
    
    /**
     * 标记服务器上消息状态为已读
     * 
     * @param convs
     *            int[]
     */
    public void updateMsgStateRead(int[] convs)
    {
        LogUtil.i(TAG, "updateMsgStateRead->conversation = %s", (Object)convs);
        
        if (null != convs && convs.length > 0)
        {
            UCClient.getInstance().requestUpdateMsgState(convs);
        }
    }
    
    /**
     * 显示通知栏的消息提示
     * 
     * @param sInfo
     *            SessionInfo
     */
    public void sendNotification(SessionInfo sInfo)
    {
        MyApplication app = MyApplication.getInstance();
        Intent intent = new Intent();
        Bitmap avatar = null;
        
        String title = sInfo.getSessionTitle();
        if (sInfo.getSessionType() == Constants.chatNormalType)
        {
            intent.setClass(app, ChatRoomActivity.class);
            // 加载头像，若加载失败则填充默认图像
            String avatarUrl = sInfo.avatarUri;
            if (!TextUtils.isEmpty(avatarUrl))
            {
                avatar = ImageUtil.getBitmapFromCache(avatarUrl, true);
            }
            if (null == avatar)
            {
                avatar = AvatarUtil.getDefaultAvatarBitmap();
            }
        }
        else if (sInfo.getSessionType() == com.sellelor.uc.base.common.Constants.chatGroupType)
        {
            intent.setClass(app, ChatRoomActivity.class);
            avatar = BitmapFactory.decodeResource(app.getResources(), R.drawable.group_project_default_icon);
        }
        else if (sInfo.getSessionType() == com.sellelor.uc.base.common.Constants.chatCloudFileType)
        {
            intent.setClass(app, ChatRoomActivity.class);
            avatar = BitmapFactory.decodeResource(app.getResources(), R.drawable.group_project_default_icon);
        }
        else if (sInfo.getSessionType() == com.sellelor.uc.base.common.Constants.meetingAppId)
        {
            String icalendar = MessageHelper.getIcalendar(sInfo.lastMsg);
            long confKey = MessageHelper.getConfId(sInfo.lastMsg);
            int confId = (int)(confKey >> 32);
            long startTime = (int) confKey;
            intent.putExtra("extra_conference_id", confId);
            intent.putExtra("extra_conference_start_time", startTime);
            intent.putExtra("extra_share_id", 0);
            intent.putExtra("extra_conference_icanlender", icalendar);
            intent.setClass(app, ConferenceMsgActivity.class);
        }
        else if (sInfo.getSessionType() == Constants.audioUnfamiliarType)
        {
            intent.setClass(app, MainActivity.class);
            intent.putExtra("extra_target_tab", R.id.home_message_radiobtn);
        }
        else if (sInfo.getSessionType() == Constants.groupRemindType)
        {
            intent.setClass(app, SecretaryNoticeListActivity.class);
            intent.putIntegerArrayListExtra("extra_group_id",
                (ArrayList<Integer>)((GroupRemindContent)sInfo.lastMsg.content).groupIdList);
        }
        else
        {
            intent.setClass(app, CommonMsgListActivity.class);
            
        }
        intent.putExtra("extra_session_id", sInfo.getChatSessionId());
        intent.putExtra("extra_session_title", sInfo.getSessionTitle());
        intent.putExtra("extra_conversation", sInfo.getConversation());
        intent.putExtra("extra_chat_tojid", sInfo.getChatJid());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        String msgDesc = null;
        String tickerMsg = null;
        if (sInfo.lastMsg.protocolType == SystemProtoMessageType.GroupRemind.getValue())
        {
            msgDesc = String.format(app.getString(R.string.chat_group_remind_notify_msg), title);
            tickerMsg = msgDesc;
        }
        else
        {
            msgDesc = sInfo.getLastMsgDescWithSender();
            // 状态栏文本中的标题最多保留6个字符
            tickerMsg = (title.length() > 6 ? title.substring(0, 6) : title) + ":" + msgDesc;
        }

        // 显示通知栏通知
        NotificationHelper.showMessageNotification(sInfo.getChatSessionId(),
            avatar,
            title,
            msgDesc,
            tickerMsg,
            intent,
            sInfo.needSoundPrompt,
            sInfo.needVibratePrompt);
    }
    
    /**
     * 提示新消息
     */
    public void promptNewMsg()
    {
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - lastPromptTime) < 2000L)
        {
            LogUtil.i(TAG, "promptNewMsg-> prompt too frequently");
            return;
        }
        else
        {
            if (Constants.ENABLE_SOUND)
            {
                AudioManager audioService =
                    (AudioManager)MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                LogUtil.d(TAG, "promptNewMsg->system ring mode = %d", audioService.getRingerMode());
                if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                {
                    // Notification sound information
                    VoiceUtil.playShortPrompt(MyApplication.getInstance(),
                        Constants.SYSTEM_SOUND_ID,
                        false);
                }
            }
            
            lastPromptTime = curTime;
        }
    }
    
    /**
     * 更新指定聊天会话新消息提醒状态
     * 
     * @param conversation
     *            会话对象
     * @param newMsgNoticeState
     *            新消息提醒状态 return 消息体
     */
    public ReturnMessage udpateNewMsgNoticeState(int conversation, boolean newMsgNoticeState)
    {
        return null;
    }
    
    /**
     * 删除消息
     * 
     * @param msg
     *            Message
     * @return ReturnMessage
     */
    public ReturnMessage delMsg(Message msg)
    {
        ReturnMessage rm = null;
        
        if (null == msg)
        {
            LogUtil.e(TAG, "delMsg->param of msg is null");
            rm = new ReturnMessage(101);
        }
        else
        {
            MessageDAO msgDAO = AppFactory.getMessageDAO();
            boolean isTemp = false;
            if (msg.seq <= 0)
            {
                isTemp = true;
                // 由于发出的消息是入库的临时数据，所以优先删除发出的消息
                rm = msgDAO.delTempMsg(msg.id);
                if (!rm.isSuccess())
                {
                    // 按发送者和消息ID删除
                    rm = msgDAO.delMsg(msg.from.userID, msg.id);
                }
            }
            else
            {
                // 按消息序号删除
                rm = msgDAO.delMsg(msg.seq);
            }
            
            if (rm.isSuccess())
            {
                // 删除消息数据
                BroadcastUtil.sendMsgDelBroadcast(msg.getChatSessionId());
                
                if (!isTemp)
                {
                    // 获取最大更新时间戳
                    long lastUpdateTimestamp =
                        AppFactory.getTimestampDAO().query('t',
                            msg.getChatSessionId(),
                            0,
                            0,
                            (byte) 0,
                            1);
                    if (msg.timestamp >= lastUpdateTimestamp)
                    {
                        // 更新最大时间戳为该消息的时间
                        if (lastUpdateTimestamp > 0)
                        {
                            AppFactory.getTimestampDAO().update('t',
                                msg.getChatSessionId(),
                                lastUpdateTimestamp,
                                msg.timestamp,
                                (byte) 0);
                        }
                        else
                        {
                            AppFactory.getTimestampDAO().insert('t',
                                msg.getChatSessionId(),
                                msg.timestamp,
                                (byte) 0);
                        }
                    }

                    // 更新最后一次会话同步时间
                    long lastSessionSyncTime =
                        PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time");
                    if (msg.timestamp >= lastSessionSyncTime)
                    {
                        PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time",
                            msg.timestamp + 1);
                    }
                }
            }
        }
        
        return rm;
    }
    
    /**
     * 清空消息数据
     * 
     * @param chatSessionID
     *            long
     * @return ReturnMessage
     */
    public ReturnMessage clearSessionMsg(long chatSessionID)
    {
        ReturnMessage rm = null;
        
        if (chatSessionID <= 0)
        {
            LogUtil.w(TAG, "clearMsg->param of chatSessionID less than 0");
            rm = new ReturnMessage(101);
        }
        else
        {
            long lastMsgTime = 0;
            ReturnMessage tempRm = AppFactory.getMessageDAO().queryLastMsg(chatSessionID);
            if (tempRm.isSuccess())
            {
                lastMsgTime = ((Message)tempRm.body).timestamp;
            }

            rm = AppFactory.getMessageDAO().delSessionMsg(chatSessionID);
            if (rm.isSuccess())
            {
                // 清空未读消息数量
                AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);

                // 获取最大更新时间戳
                long lastUpdateTimestamp =
                    AppFactory.getTimestampDAO().query('t',
                        chatSessionID,
                        0,
                        0,
                        (byte) 0,
                        1);
                if (lastMsgTime >= lastUpdateTimestamp)
                {
                    // 更新最大时间戳为最后一条消息之后的时间
                    if (lastUpdateTimestamp > 0)
                    {
                        AppFactory.getTimestampDAO().update('t',
                            chatSessionID,
                            lastUpdateTimestamp,
                            lastMsgTime + 1,
                            (byte) 0);
                    }
                    else
                    {
                        AppFactory.getTimestampDAO().insert('t',
                            chatSessionID,
                            lastMsgTime + 1,
                            (byte) 0);
                    }
                }
                
                // 清除时间段内所有的时间戳
                AppFactory.getTimestampDAO().delete('t',
                    chatSessionID,
                    0,
                    lastMsgTime);

                // 更新最大的最后会话同步时间
                long lastSessionSyncTime =
                    PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time");
                if (lastMsgTime >= lastSessionSyncTime)
                {
                    PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time",
                        lastMsgTime + 1);
                }
                
                // 广播会话清空
                BroadcastUtil.sendMsgClearBroadcast(chatSessionID);
            }
        }
        
        return rm;
    }

    /**
     * 同步更新会话消息列表
     * 
     * @param chatSessionID
     *            long
     * @param conversations
     *            int[]
     * @param startTime
     *            long
     * @param endTime
     *            long
     * @param page
     *            int
     * @param count
     *            int
     * @return ReturnMessage
     */
    public ReturnMessage pullUpdateMsg(long chatSessionID, int[] conversations, long startTime, long endTime, int page, int count)
    {
        ReturnMessage rm = null;
        
        if (chatSessionID < 0)
        {
            LogUtil.d(TAG, "pullUpdateMsg->invalid param, chatSId = %d", chatSessionID);
            rm = new ReturnMessage(101);
        }
        else
        {
            rm = getMsgListFromServer(conversations, startTime, endTime, page, count);
            if (rm.body instanceof long[])
            {
                long[] result = (long[])rm.body;
                int totalRealCount = (int)result[0];
                long minMsgTime = result[1];
                long maxMsgTime = result[2];

                if (rm.isSuccess())
                {
                    // 更新已获取消息时间戳
                    if (totalRealCount > 0 && maxMsgTime > startTime)
                    {
                        if (totalRealCount >= count)
                        {
                            AppFactory.getTimestampDAO().insert('t',
                                chatSessionID,
                                minMsgTime,
                                (byte) 1);
                        }
                        else
                        {
                            // 清除时间段内所有的时间戳
                            AppFactory.getTimestampDAO()
                                .delete('t', chatSessionID, startTime, 0);
                        }

                        AppFactory.getTimestampDAO().insert('t',
                            chatSessionID,
                            maxMsgTime,
                            (byte) 0);
                    }
                    
                    rm.body = totalRealCount;
                }
                else
                {
                    // 更新实获部分的时间戳
                    if (totalRealCount > 0 && minMsgTime > 0)
                    {
                        AppFactory.getTimestampDAO().insert('t',
                            chatSessionID,
                            minMsgTime,
                            (byte) 1);
                    }
                }
            }
        }
        
        return rm;
    }

    /**
     * 拉取更早的消息列表
     * 
     * @param chatSessionID
     *            long
     * @param conversations
     *            int[]
     * @param startTime
     *            long
     * @param endTime
     *            long
     * @param page
     *            int
     * @param count
     *            int
     * @return ReturnMessage
     */
    public ReturnMessage pullHistoryMsg(long chatSessionID, int[] conversations, long startTime, long endTime, int page, int count)
    {
        ReturnMessage rm = null;
        
        if (chatSessionID < 0)
        {
            LogUtil.d(TAG, "pullHistoryMsg->invalid param, chatSId = %d", chatSessionID);
            rm = new ReturnMessage(101);
        }
        else
        {
            rm = getMsgListFromServer(conversations, startTime, endTime, page, count);
            if (rm.body instanceof long[])
            {
                long[] result = (long[])rm.body;
                int totalRealCount = (int)result[0];
                long minMsgTime = result[1];
                if (rm.isSuccess())
                {
                    // 更新最小时间戳
                    if (totalRealCount >= count)
                    {
                        // 更新原有最小时间戳为服务器返回的最小消息时间
                        AppFactory.getTimestampDAO().update('t',
                            chatSessionID,
                            endTime,
                            minMsgTime,
                            (byte) 1);
                    }
                    else
                    {
                        // 清除时间段内的时间戳，标识消息已更新完毕
                        AppFactory.getTimestampDAO().delete('t',
                            chatSessionID,
                            startTime,
                            endTime);
                    }
                    
                    rm.body = totalRealCount;
                }
                else
                {
                    // 更新实获部分的时间戳
                    if (totalRealCount > 0 && minMsgTime > 0)
                    {
                        // 更新原有最小时间戳为服务器返回的最小消息时间
                        AppFactory.getTimestampDAO().update('t',
                            chatSessionID,
                            endTime,
                            minMsgTime,
                            (byte) 1);
                    }
                }
            }
        }
        
        return rm;
    }

    /**
     * 根据FromUserId和ToPersonId加载消息列表
     * 
     * @param fromUserId
     *            int
     * @param toUserId
     *            int
     * @param msgType
     *            int
     * @param startTime
     *            long
     * @param endTime
     *            long
     * @param page
     *            int
     * @param count
     *            int
     * @return ReturnMessage
     */
    public ReturnMessage pullUpdateMsgById(int fromUserId, int toUserId, int msgType, long startTime, long endTime, int page, int count)
    {
        ReturnMessage rm = null;
        
        if (fromUserId <= 0 || toUserId <= 0)
        {
            LogUtil.d(TAG, "pullUpdateMsgById->invalid param, fromUserId = %d, toUserId = %d", fromUserId, toUserId);
            rm = new ReturnMessage(101);
        }
        else
        {
            rm = UCClient.getInstance().requestMsgListById(fromUserId, toUserId, msgType, startTime, endTime, page, count);
            if (rm.isSuccess())
            {
                @SuppressWarnings("unchecked")
                List<Message> values = (List<Message>)rm.body;
                if (null != values && values.size() > 0)
                {
                    // 插入同步消息到本地数据库
                    AppFactory.getMessageDAO().saveMsgList(values);
                    
                    int requestCount = count;
                    int realCount = values.size();
                    long minMsgTime = values.get(realCount - 1).timestamp;
                    long maxMsgTime = values.get(0).timestamp;
                    long chatSessionID = values.get(0).getChatSessionId();
                    
                    rm.body = realCount;
                    
                    LogUtil.i(TAG,
                        "syncLatestMsgList->chatSessionID: %d, realCount = %d",
                        chatSessionID,
                        realCount);
                    
                    // 处理相关的同步时间戳
                    processSyncTimeStamp(chatSessionID, requestCount, realCount, minMsgTime, maxMsgTime);
                }
                else
                {
                    rm.body = 0;
                }
            }
        }
        
        return rm;
    }

    /**
     * 获取执行会话的服务器消息列表
     * 
     * @param conversations
     *            int[]
     * @param startTime
     *            long
     * @param endTime
     *            long
     * @param page
     *            int
     * @param count
     *            int
     * @return ReturnMessage
     */
    private ReturnMessage getMsgListFromServer(int[] conversations, long startTime, long endTime, int page, int count)
    {
        ReturnMessage rm = null;
        long minMsgTime = 0;
        long maxMsgTime = 0;
        
        if (conversations == null || conversations.length <= 0)
        {
            LogUtil.d(TAG, "pullUpdateMsg->invalid param, convs = %s", (Object)conversations);
            rm = new ReturnMessage(101);
        }
        else
        {
            // 循环获取每个会话的消息
            int totalRealCount = 0;
            for (int i = 0, len = conversations.length; i < len; ++i)
            {
                rm =
                    UCClient.getInstance().requestMsgList(conversations[i], startTime, endTime, page, count);
                if (!rm.isSuccess())
                {
                    // 请求失败时停止获取
                    break;
                }

                @SuppressWarnings("unchecked")
                List<Message> msgList = (List<Message>)rm.body;
                int realCount = msgList.size();
                if (realCount > 0)
                {
                    AppFactory.getMessageDAO().saveMsgList(msgList);
                    
                    // 处理消息列表相关的UserId
                    processMsgListRelateUIds(msgList);
                    
                    // 更新最小时间戳
                    minMsgTime = msgList.get(realCount - 1).timestamp;

                    // 更新最大时间戳
                    maxMsgTime = Math.max(maxMsgTime, msgList.get(0).timestamp);
                    
                    // 更新总数量
                    totalRealCount += realCount;
                }
                
                if (totalRealCount >= count)
                {
                    // 如果获取的消息已满足指定数量，则不用再循环了
                    break;
                }
            }
            
            LogUtil.i(TAG,
                "getMsgListFromServer->totalRealCount = %d, minMsgTime = %d, maxMsgTime = %d",
                totalRealCount,
                minMsgTime,
                maxMsgTime);
            
            rm.body = new long[] {totalRealCount, minMsgTime, maxMsgTime};
        }
        
        return rm;
    }

    /**
     * 加载本地消息列表
     * 
     * @param chatSessionID
     *            long
     * @param msgType
     *            int[]
     * @param startTime
     *            long
     * @param endTime
     *            long
     * @param page
     *            int
     * @param count
     *            int
     * @return ReturnMessage
     */
    public ReturnMessage getMsgListFromLocal(long chatSessionID, int[] msgType, long startTime, long endTime,
        int page, int count)
    {
        ReturnMessage rm = null;
        
        if (chatSessionID < 0)
        {
            LogUtil.d(TAG, "getMsgList->param of chatSessionID less or equal than 0");
            rm = new ReturnMessage(101);
        }
        else
        {
            // Callers count pages from 1 (0 also means the first page); the DAO counts from 0.
            page = Math.max(0, page - 1);
            rm =
                AppFactory.getMessageDAO()
                    .queryMsg(chatSessionID, msgType, startTime, endTime, page, count);
            if (rm.errorCode == 150)
            {
                rm =
                    AppFactory.getMessageDAO().queryMsg(chatSessionID,
                        msgType,
                        startTime,
                        endTime,
                        page,
                        count);
            }
        }
        
        return rm;
    }
    
    /**
     * 查询指定范围内的消息数量
     * 
     * @param chatSessionID
     *            long
     * @param msgType
     *            int[]
     * @param startTime
     *            long
     * @param endTime
     *            long
     * @param msgState
     *            int[]
     * @return ReturnMessage
     */
    public ReturnMessage getMsgCount(long chatSessionID, int[] msgType, long startTime, long endTime,
        int[] msgState)
    {
        ReturnMessage rm = null;
        
        if (chatSessionID < 0)
        {
            LogUtil.d(TAG, "getMsgCount->param of chatSessionID less or equal than 0");
            rm = new ReturnMessage(101);
        }
        else
        {
            rm = AppFactory.getMessageDAO().queryMsgCount(chatSessionID, msgType, startTime, endTime, msgState);
            if (rm.errorCode == 150)
            {
                rm = AppFactory.getMessageDAO().queryMsgCount(chatSessionID, msgType, startTime, endTime, msgState);
            }
        }
        
        return rm;
    }
    
    /**
     * 转发文档消息到指定群组
     * 
     * @param content
     *            Object
     * @param discussion
     *            Discussion
     * @return ReturnMessage
     */
    public ReturnMessage forwardDocumentMsgToGroup(Object content, Discussion discussion)
    {
        ReturnMessage rm = null;
        
        // 获取文档消息
        if (null == content || null == discussion)
        {
            LogUtil.w(TAG, "forwardDocumentMsg->Invalid param of content = %s, discussion = %s", content, discussion);
            rm = new ReturnMessage(101);
        }
        else
        {
            DocumentInfo document = DocumentInfo.fromContent(content);
            if (null == document)
            {
                LogUtil.w(TAG, "forwardDocumentMsg->Invalid document msg = %s", content);
                rm = new ReturnMessage(102);
            }
            else
            {
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                if (null == user)
                {
                    LogUtil.w(TAG, "forwardDocumentMsg->current user not login");
                    rm = new ReturnMessage(10101);
                }
                else
                {
                    // 构建新的被转发文档
                    document.uploadUserId = user.contacterId;
                    document.uploadUserName = user.name;
                    document.groupId = discussion.groupId;
                    
                    rm = UCClient.getInstance().requestSendDocument(discussion.groupId, 1, document);
                }
            }
        }
        
        return rm;
    }

    /**
     * 转发文档消息到指定群组。sendType只说明来源（0从会话发送云文件，1转发消息），两者保存方式相同；
     * operation为文档操作类型，调用方都传1（转发保存），与forwardDocumentMsgToGroup相同
     */
    public ReturnMessage forwardDocumentMsg(Object content, Discussion discussion, int sendType, int operation)
    {
        LogUtil.d(TAG, "forwardDocumentMsg->sendType = %d, operation = %d", sendType, operation);
        return forwardDocumentMsgToGroup(content, discussion);
    }

    /**
     * 单聊发送文档：以当前用户为上传人保存到与toUserId的单聊文档中
     *
     * @param content 文档内容（DocumentContent、CloudFileContent等）
     * @param toUserId 对方用户id
     * @param sendType 来源，调用方都传0
     */
    public ReturnMessage sendDocumentP2P(Object content, int toUserId, int sendType)
    {
        if (null == content || toUserId <= 0)
        {
            LogUtil.w(TAG, "sendDocumentP2P->Invalid param of content = %s, toUserId = %d", content, toUserId);
            return new ReturnMessage(101);
        }
        DocumentInfo document = DocumentInfo.fromContent(content);
        if (null == document)
        {
            LogUtil.w(TAG, "sendDocumentP2P->Invalid document msg = %s", content);
            return new ReturnMessage(102);
        }
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (null == user)
        {
            LogUtil.w(TAG, "sendDocumentP2P->current user not login");
            return new ReturnMessage(10101);
        }
        document.uploadUserId = user.contacterId;
        document.uploadUserName = user.name;
        return ServerApi.getInstance().sendP2PDocument(user.contacterId, toUserId, document);
    }

	/**
     * 发送消息
     *
     * @param msg Message
     */
    public boolean sendChatMsg(Message msg)
    {
        boolean isSend = false;
        if (null != msg)
        {
            isSend = MessageDeliver.sendChatMessage(msg);
        }
        else
        {
            LogUtil.e(TAG, "saveMsg->param of msg is null");
        }

        return isSend;
    }
    
    /**
     * 构建会话记录
     * 
     * @param msg
     *            Message
     * @return SessionInfo
     */
    public SessionInfo processBuildSession(Message msg)
    {
        // 更新会话信息
        long chatSessionID = msg.getChatSessionId();
        boolean fromMe = msg.isFromSelf();
        boolean chatSessionVisible = chatSessionID == getCurChatSessionID();
        
        int newMsgNum = 0;
        SessionInfo sInfo = null;
        
        ReturnMessage rm = AppFactory.getSessionInfoDAO().querySessionInfo(chatSessionID);
        if (rm.isSuccess() && rm.body != null)
        {
            sInfo = (SessionInfo)rm.body;
            newMsgNum = sInfo.newMsgNum;
        }
        
        // 设置未读消息数
        if (newMsgNum >= 0)
        {
            newMsgNum += fromMe || chatSessionVisible ? 0 : 1;
        }
        else
        {
            newMsgNum = (fromMe || chatSessionVisible) ? 0 : 1;
        }
        
        // 保存本地消息
        if (null == sInfo)
        {
            sInfo = new SessionInfo(msg);
        }
        else
        {
            sInfo.lastMsg = msg;
        }
        sInfo.newMsgNum = newMsgNum;
        sInfo.hidden = false;
        
        // 修改会话信息
        AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(sInfo);
        
        // 初始化会话信息（包括会话标题，会话头像等）
        String sessionTitle = sInfo.getSessionTitle();
        if (TextUtils.isEmpty(sessionTitle))
        {
            // 从服务器获取最新的名称等
            sInfo.refreshTitle();
        }
        
        return sInfo;
    }
    
    /**
     * 处理会话通知
     * 
     * @param sInfo
     *            SessionInfo
     */
    public void processNotify(SessionInfo sInfo)
    {
        if (null == sInfo || null == sInfo.lastMsg)
        {
            LogUtil.d(TAG, "processNotify->invalid param sInfo: %s", sInfo);
            return;
        }
        
        // 判断消息
        if (sInfo.lastMsg.protocolType == SystemProtoMessageType.GroupRemind.getValue())
        {
            // 对于群组提醒消息，允许铃声和震动
            sInfo.needSoundPrompt = true;
            sInfo.needVibratePrompt = true;
        }
        else
        {
            // 检查消息发送方，对于自己发出的信息则不做提醒
            if (sInfo.lastMsg.isFromSelf())
            {
                LogUtil.d(TAG, "processNotify->msg from me: %s", sInfo.lastMsg);
                return;
            }

            // 检查手机是否在后台，当手机处于前台，且处于聊天窗口则不做提醒
            if (DeviceUtil2.isAppInForeground(MyApplication.getInstance())
                && getCurChatSessionID() == sInfo.getChatSessionId())
            {
                LogUtil.d(TAG,
                    "processNotify->chat room in front, convType=%d, identify = %d",
                    sInfo.getSessionType(),
                    sInfo.getSessionId());
                return;
            }

            // 检查消息接收方，如果消息接收方免打扰，则不做提醒
            if (isNotDisturb(sInfo.getChatSessionId()))
            {
                LogUtil.d(TAG,
                    "processNotify->chat session not disturb, convType=%d, identify = %d",
                    sInfo.getSessionType(),
                    sInfo.getSessionId());
                return;
            }

            // 检查上次消息提醒时间，为避免连续提醒，每隔2秒提醒一次
            long curTime = System.currentTimeMillis();
            if (Math.abs(curTime - lastPromptTime) < 2000L)
            {
                LogUtil.i(TAG, "promptNewMsg-> prompt too frequently");
                return;
            }

            // 对于聊天消息，需要提示铃声和震动
            sInfo.needSoundPrompt = Constants.ENABLE_SOUND;
            sInfo.needVibratePrompt = Constants.ENABLE_VIBRITE;
            lastPromptTime = curTime;
        }
        
        // 构建通知信息
        sendNotification(sInfo);
    }
    
    /**
     * 对于单聊聊天，且自己没有对方的联系人资料，则自动添加为联系人
     * 
     * @param chatSessionID
     *            long
     * @return void
     */
    public void processAutoAddContacter(long chatSessionID)
    {
        // 自动添加为好友
        int convType = (int)(chatSessionID >> 32);
        if (convType == Constants.chatNormalType)
        {
            int contacterId = (int)chatSessionID;
            Contacter contacter = ContacterMgr.getInstance().getContacter(contacterId);
            // 如果联系人不存在或不是我的联系人，则请求加好友
            if (contacter == null || !contacter.isFavorite)
            {
                ContacterMgr.getInstance().requestAddContacter(contacterId);
            }
        }
    }
    
    /**
     * 从服务器获取单聊标题
     * 
     * @param contacterID
     *            接收者ID
     * @return 消息标题及头像，返回null表示没有
     */
    public String[] getSingleChatTitleFromServer(int contacterID)
    {
        ReturnMessage rm = ContacterMgr.getInstance().getContacterList(new int[] {contacterID}, false);
        if (rm.isSuccess())
        {
            @SuppressWarnings("unchecked")
            List<Contacter> contacters = (List<Contacter>)rm.body;
            Contacter contacter = null;
            if (contacters != null && contacters.size() > 0)
            {
                contacter = contacters.get(0);
            }
            if (null != contacter)
            {
                return new String[] {contacter.name, contacter.avatarUrl};
            }
        }
        
        return null;
    }
    
    /**
     * 从服务器获取群聊标题
     * <p/>
     * <ul>
     * <li>此方法必须在工作线程中被调用</li>
     * </ul>
     * 
     * @param groupID
     *            int
     * @return String[]
     */
    public String[] getGroupChatTitleFromServer(int groupID)
    {
        String[] ss = null;
        ReturnMessage rm = DiscussionMgr.getInstance().getDiscussionFromServer(groupID);
        if (rm.isSuccess() && null != rm.body)
        {
            Discussion discussion = (Discussion)rm.body;
            ss = new String[] {discussion.name, discussion.avatarUrl};
        }
        
        return ss;
    }
    
    /**
     * 从服务器获取会议标题
     * <p/>
     * <ul>
     * <li>此方法必须在工作线程中被调用</li>
     * </ul>
     * 
     * @param confId
     *            int
     * @return String[]
     */
    public String[] getConfChatTitleFromServer(int confId)
    {
        String[] ss = null;
        Conference conf = null;
        
        ReturnMessage rm =
            ConferenceMgrImpl.getInstance().requestConfDetail(0, 0, 0, confId, null);
        if (rm.isSuccess())
        {
            @SuppressWarnings("unchecked")
            List<Conference> confList = (List<Conference>)rm.body;
            if (confList != null && confList.size() > 0)
            {
                conf = confList.get(0);
            }
        }
        
        if (null != conf)
        {
            ss = new String[] {conf.confName, AvatarUtil.buildConferenceAvatarKey(conf)};
        }
        
        return ss;
    }
    
    /**
     * 获取应用名称和图标
     * 
     * @param appId
     *            int
     * @return String[]
     */
    public String[] getAppNames(int appId)
    {
        AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(appId);
        if (null == appInfo)
        {
            return null;
        }
        return new String[] {appInfo.name, appInfo.logoUrl};
    }
    
    /**
     * 添加会话记录
     * <p/>
     * 此方法会调用到processBuildSession()，可能会从服务器获取标题，因此在工作线程中异步执行
     * 
     * @param msg
     *            Message
     */
    public void addSessionInfo(final Message msg)
    {
        ThreadPools.executeAsyncTask(new Runnable()
        {
            @Override
            public void run()
            {
                // 构建会话，避免阻塞
                SessionInfo sInfo = processBuildSession(msg);
                
                // 广播更新后的会话记录
                BroadcastUtil.sendSessionBroadcast(sInfo);
            }
        });
    }
    
    /**
     * 根据会话ID获取会话的siteid
     * 
     * @param chatSessionID
     *            long
     * @return int
     */
    public int getSiteIdByChatSessionId(long chatSessionID)
    {
        return AppFactory.getSessionInfoDAO().querySessionSiteID(chatSessionID);
    }
    
    /**
     * 更新用户开会状态
     * 
     * @param inMeeting
     *            boolean
     * @param confId
     *            int
     * @return void
     */
    public void updateUserMeetingInfo(boolean inMeeting, int confId)
    {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (inMeeting)
        {
            // 设置状态为正在开会，同时保存开会之前的状态
            user.statusBeforeMeeting =
                (user.status.state != Constants.CONTACTER_STATE_MEETING) ? user.status.state : user.statusBeforeMeeting;
            user.status.state = Constants.CONTACTER_STATE_MEETING;
            user.confIdInMeeting = confId;
        }
        else
        {
            if (user.status.state == Constants.CONTACTER_STATE_MEETING)
            {
                user.status.state = user.statusBeforeMeeting;
            }
            user.confIdInMeeting = 0;
        }
    }
    
    /**
     * 处理会议结束的情况
     * 
     * @param confId
     *            confId
     * @return void
     */
    public void processConfEnd(int confId)
    {
        // 本地有对应的临时会议记录
        // 查询chatSessionID
        long chatSessionID = AppFactory.getInstantConfDAO().queryChatSessionID(confId);
        if (chatSessionID > 0)
        {
            // 更新会议状态为已结束
            AppFactory.getInstantConfDAO().updateConfState(confId, 4);
            // 清除sessionConf
            InstantConfHelper.removeSessionConf(chatSessionID);
            // 广播会议状态
            BroadcastUtil.sendConfStateBroadcast(confId, 0, 4, MyApplication.getInstance()
                .getUserId());
        }
    }
    
    /**
     * 处理消息列表相关的UserId
     * 
     * @param msgList
     *            List
     * @return void
     */
    public void processMsgListRelateUIds(List<Message> msgList)
    {
        if (null != msgList)
        {
            HashSet<Integer> userIdArray = new HashSet<Integer>();
            for (Message msg : msgList)
            {
                if (msg.receiverIds != null)
                {
                    for (int uid : msg.receiverIds)
                    {
                        if (uid > 0)
                        {
                            userIdArray.add(uid);
                        }
                    }
                }
            }
            
            int[] userIds =
                ArrayUtils.toPrimitive(userIdArray.toArray(new Integer[userIdArray.size()]));
            int[] notExistIds = AppFactory.getContacterDAO().queryLocalNotExistsIds(userIds);
            LogUtil.i(TAG, "processMsgListRelateUIds->userIds.length = %d", userIds.length);
            if (notExistIds == null)
            {
                notExistIds = AppFactory.getContacterDAO().queryLocalNotExistsIds(userIds);
            }
            
            if (null != notExistIds && notExistIds.length > 0)
            {
                LogUtil.i(TAG,
                    "processMsgListRelateUIds->notExistIds.length = %d",
                    notExistIds.length);
                ContacterMgr.getInstance().getContacterList(notExistIds, false);
            }
        }
    }
    
    /**
     * 更新草稿箱
     * 
     * @param chatSessionID
     *            更新会话
     * @param lastDraft
     *            草稿内容
     * @return ReturnMessage 结果消息
     */
    public ReturnMessage updateLastDraft(long chatSessionID, String lastDraft)
    {
        ReturnMessage rm = null;
        
        // 获取本地会话数据
        SessionInfo sessionInfo = getSessionInfoFromLocal(chatSessionID);
        long nowTimestamp = DateUtil.getNowTimestamp();

        // 更新本地草稿箱数据
        if (null == sessionInfo)
        {
            if (VerifyUtil.isNull(lastDraft))
            {
                // 无草稿
                rm = new ReturnMessage(0);
                return rm;
            }
            else
            {
                // 首次新增草稿
                // 构建会话记录
                sessionInfo = new SessionInfo();
                sessionInfo.setChatSessionId(chatSessionID);
                sessionInfo.lastDraft = lastDraft;
                sessionInfo.lastDraftTimestamp = nowTimestamp;
                rm = AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(sessionInfo);
                if (!rm.isSuccess())
                {
                    return rm;
                }
            }
        }
        else
        {
            String preDraft = sessionInfo.lastDraft;
            if (VerifyUtil.isNull(preDraft) && VerifyUtil.isNull(lastDraft))
            {
                // 无草稿
                rm = new ReturnMessage(0);
                return rm;
            }
            else if (VerifyUtil.isNull(lastDraft))
            {
                // 删除旧草稿
                nowTimestamp = 0;
            }
            else if (!VerifyUtil.isNull(preDraft) && preDraft.equals(lastDraft))
            {
                // 草稿数据没有变化
                rm = new ReturnMessage(0);
                return rm;
            }

            rm =
                AppFactory.getSessionInfoDAO().updateLastDraft(chatSessionID, lastDraft, nowTimestamp);
            if (!rm.isSuccess())
            {
                return rm;
            }
        }
        
        // 更新本地草稿箱数据后，需要更新会话的文本，时间戳名称及头像等数据
        // 获取最近的消息数据
        rm = AppFactory.getMessageDAO().queryLastMsg(chatSessionID);

        if (!rm.isSuccess() && VerifyUtil.isNull(lastDraft))
        {
            // 删除旧草稿前提下，不存在整个会话，则直接清空对应的会话
            BroadcastUtil.sendMsgClearBroadcast(chatSessionID);
        }
        else
        {
            // 有关于该会话的消息记录
            Message lastMsg =  (Message)rm.body;
            sessionInfo.lastMsg = lastMsg;
            sessionInfo.lastDraft = lastDraft;
            sessionInfo.lastDraftTimestamp = nowTimestamp;
            if (sessionInfo.lastUpdateTime < lastItemUpdateTimetamp)
            {
                // 清除掉已有的会话
                BroadcastUtil.sendMsgClearBroadcast(chatSessionID);
            }
            else
            {
                // 从本地初始化会话标题
                sessionInfo.refreshTitle();
                if (TextUtils.isEmpty(sessionInfo.sessionTitle) || TextUtils.isEmpty(sessionInfo.avatarUri))
                {
                    // 标题或头像不存在，则从服务器接口获取最新名称和头像
                    sessionInfo.sessionTitle = sessionInfo.refreshTitle();
                }
                
                // 广播会话（包含草稿消息）
                BroadcastUtil.sendSessionBroadcast(sessionInfo);
            }
        }
        
        return rm;
    }
    
    /**
     * 清除指定会话的草稿
     * 
     * @param chatSessionID
     *            long
     * @return ReturnMessage
     */
    public ReturnMessage clearLastDraft(long chatSessionID)
    {
        ReturnMessage rm =
            AppFactory.getSessionInfoDAO().updateLastDraft(chatSessionID, "", 0);
        
        return rm;
    }
    
    /**
     * 
     * 设置最后刷新数据item的时间戳
     * @param timetamp 时间戳
     */
    public void setLastItemUpdateTimetamp(long timetamp)
    {
        lastItemUpdateTimetamp = timetamp;
    }
}
