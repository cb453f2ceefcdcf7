/*
 * Loads the conferences visible to the app user in two passes and keeps them in the shared
 * ConferenceDataStore. initConferenceData asks the conference service for the shared user list
 * with flag 1. When that reply arrives, conference lists are requested for the current user and
 * for each shared user, and then the same steps run again with flag 0. A failed flag-1 request
 * goes straight to the flag-0 pass. Replies come back through the listener callbacks registered in
 * the constructor, and the stored call ids show which request each reply answers.
 */
package com.sellelor.uc.mgrs;

import com.sellelor.uc.Interfaces.event.IConferenceEvent;
import com.sellelor.uc.Interfaces.service.IConferenceService;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.core.UCService;
import com.sellelor.uc.datastore.ConferenceDataStore;
import com.sellelor.uc.datastore.DataStore;

import java.util.List;

public class ConferenceMgr implements IConferenceEvent.OnConferenceAddedListener,
                                        IConferenceEvent.OnSharedUserListReceivedListener,
                                        IConferenceEvent.OnConferenceCallErrorListener,
                                        IConferenceEvent.OnConferenceListReceivedListener
{
    
    private static final String TAG = ConferenceMgr.class.getSimpleName();

    private IConferenceService mConferenceService;
    private ConferenceDataStore mConferenceDataStore;
    
    /**
     * For conference lists, only the id of the first request in each pass is kept; the requests
     * made for each shared user are not tracked.
     */
    private int mGetSharedListCallIdLocal;
    private int mGetSharedListCallIdServer;
    private int mGetConferenceListCallIdLocal;
    private int mGetConferenceListCallIdServer;
    
    /**
     * Read once at construction, so a different app user set later is not seen by the singleton.
     */
    private int mCurrentUserId;
    
    private static class InstanceHolder
    {
        private static final ConferenceMgr instance = new ConferenceMgr();
    }
    
    public static ConferenceMgr getInstance()
    {
        return InstanceHolder.instance;
    }
    
    public ConferenceMgr()
    {
        mConferenceService = UCService.getInstance().getConferenceService();
        mConferenceDataStore = DataStore.getInstance().getConferenceDataStore();
        mCurrentUserId = MyApplication.getInstance().getAppUserId();
        
        // Registration happens on the first getInstance, so callbacks can arrive before
        // initConferenceData is called.
        UCService.getInstance().getConferenceEventListener().registerEventListener(this);
    }
    
    public void initConferenceData()
    {
        initConferenceDataFromLocal();
    }
    
    public void initConferenceDataFromLocal()
    {
        mGetSharedListCallIdLocal = mConferenceService.getSharedUserList(1);
    }
    
    public void initConferenceDataFromServer()
    {
        mGetSharedListCallIdServer = mConferenceService.getSharedUserList(0);
    }
    

    @Override
    public void OnConferenceAdded(int senderId, Conference conf)
    {
        LogUtil.d(TAG, "OnConferenceAdded -- > userId = %d, Conference = %s", senderId, conf.toString());
        mConferenceDataStore.addUserConference(senderId, conf);
    }
    
    @Override
    public void OnSharedUserListReceived(int callId, List<Integer> userIds)
    {
        LogUtil.e(TAG, "OnSharedUserListReceived -- > callId = %d, sharedUserIds = %s ", callId, userIds.toString());
        // Every conference-list request in both passes starts from the time DateUtil gives for the
        // start of today.
        long startTime = DateUtil.getToday00Time();
        if (callId == mGetSharedListCallIdLocal)
        {
            // One request is made with 0 as the second argument, then one more for each shared
            // user id in the reply.
            mGetConferenceListCallIdLocal = mConferenceService.getConferenceList(mCurrentUserId, 0, 1, startTime);
            for (Integer userId: userIds)
            {
                mConferenceService.getConferenceList(mCurrentUserId, userId, 1, startTime);
            }
            
            // 每次从服务器获取最新共享列表
            initConferenceDataFromServer();
            
        }
        else if (callId == mGetSharedListCallIdServer)
        {
            mGetConferenceListCallIdServer = mConferenceService.getConferenceList(mCurrentUserId, 0, 0, startTime);
            for (Integer userId: userIds)
            {
                mConferenceService.getConferenceList(mCurrentUserId, userId, 0, startTime);
            }
        }
        
        // An empty local reply never clears a previously stored shared list; a server reply always replaces it.
        if (userIds.size() > 0 || callId == mGetSharedListCallIdServer)
        {
            mConferenceDataStore.setSharedUserList(userIds);
        }
    }
    
    @Override
    public void OnConferenceListReceived(int callId, List<Conference> conflist)
    {
        // Only the reply to the first flag-0 request is logged; the received list is not stored
        // here.
        if (callId == mGetConferenceListCallIdServer)
        {
            LogUtil.d(TAG, "OnConferenceListReceived callId = %d", callId);
        }
    }
    
    @Override
    public void OnConferenceCallError(int callId, int errorCode, String errmsg)
    {
        // Only a failure of the flag-1 shared-list request triggers the flag-0 pass; other errors
        // are ignored.
        if (callId == mGetSharedListCallIdLocal)
        {
            initConferenceDataFromServer();
        }
    }
    
    public List<Conference> getUserConferenceList(int userId)
    {
        return mConferenceDataStore.getUserConferenceList(userId);
    }
    
    public Conference getConference(int confId)
    {
        return mConferenceDataStore.getConference(confId);
    }
}
