package com.sellelor.uc.mq.builder;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

/**
 * Requests made when the push stream (re)connects.
 */
public class UcasRequestSender
{
    private static final String TAG = "UcasRequestSender";

    /**
     * Fetches what came while the stream was down: the sessions updated since the last sync and
     * their new messages (SessionMgr.pullUpdateSessionList), off the calling thread.
     */
    public static void sendAutoPull()
    {
        ThreadPools.executeAsyncTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogUtil.i(TAG, "sendAutoPull->pull updated sessions");
                SessionMgr.getInstance().pullUpdateSessionList();
            }
        }, ThreadPools.MSG_THREAD_POOL);
    }
}
