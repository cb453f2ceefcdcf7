/*
 * Looks up a discussion off the main thread and hands the resulting ReturnMessage to an optional
 * callback on the main thread. queryDiscussion runs in doInBackground and onResult runs in
 * onPostExecute, and subclasses may override either one. Error code -1 stands for an invalid id or
 * a failed lookup.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;

public class QueryDiscussionTask extends AsyncTask<Void, Void, ReturnMessage> {
    
    private int discussionId;
    
    /**
     * Defaults to true, so the two-argument constructor also fetches the discussion's members.
     */
    private boolean fullInfo = true;
    
    private FinishCallback<ReturnMessage> callback;
    
    /**
     * Takes effect only if set before execute, because queryDiscussion reads it on the background
     * thread.
     */
    private boolean queryOnMiss;
    
    public QueryDiscussionTask(int discussionId, FinishCallback<ReturnMessage> callback) {
        super();
        this.discussionId = discussionId;
        this.callback = callback;
    }
    
    public QueryDiscussionTask(int discussionId, boolean fullInfo,
            FinishCallback<ReturnMessage> callback) {
        this(discussionId, callback);
        this.fullInfo = fullInfo;
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryDiscussion();
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result) {
        onResult(result);
    }
    
    /**
     * The outcomes are as follows. A cached discussion with fullInfo gives the member fetch's
     * result, with body Object[]{discussion, members body}. A cached discussion without fullInfo
     * gives code 0 with the discussion as body. A missing discussion with queryOnMiss returns
     * refreshDiscussion's result unchanged. Every other case, including a failed member fetch,
     * returns -1.
     */
    protected ReturnMessage queryDiscussion() {
        if (discussionId <= 0) {
            return new ReturnMessage(-1);
        }
        
        Discussion discussion = DiscussionManager.getInstance().getDiscussion(discussionId);
        if (discussion != null) {
            if (fullInfo) {
                ReturnMessage mr = DiscussionManager.getInstance().fetchDiscussionMembers(discussionId);
                if (mr != null && mr.isSuccess()) {
                    mr.body = new Object[] { discussion, mr.body };
                    return mr;
                }
            } else {
                ReturnMessage mr = new ReturnMessage(0);
                mr.body = discussion;
                return mr;
            }
            
        } else {
            if (queryOnMiss) {
                return DiscussionManager.getInstance().refreshDiscussion(discussionId, 0);
            }
            
        }
        LogUtil.warn("QueryDiscussionInfoTask", "query discussion fail :" + discussionId);
        return new ReturnMessage(-1);
    }
    
    protected void onResult(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
    
    public QueryDiscussionTask setQueryOnMiss(boolean queryOnMiss) {
        this.queryOnMiss = queryOnMiss;
        return this;
    }
}
