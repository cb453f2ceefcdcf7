/*
 * Adds a list of contacts to a group off the UI thread, showing a waiting dialog while the request
 * runs. It then either hands the updated Discussion to the callback or shows a toast. onPreExecute
 * shows the dialog, doInBackground delegates to addMembers, and onPostExecute delegates to
 * onAddResult, which dismisses the dialog and picks the outcome by error code. The progressDialog
 * field carries the dialog between the two UI-thread callbacks.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.DiscussionMgr;

import java.util.List;

/**
 * desc: 添加群成员任务
 */
public class AddMembersTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private int groupId;
    
    private List<Contacter> members;
    
    private Context context;
    
    private FinishCallback<Object> callback;
    private Dialog progressDialog;
    
    public AddMembersTask(Context context, int groupId, List<Contacter> members, FinishCallback<Object> callback)
    {
        this.groupId = groupId;
        this.members = members;
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        return addMembers(params);
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        onAddResult(result);
    }
    
    /**
     * Runs on the background thread and returns the manager's result unchanged. Because it is
     * protected, a subclass can swap the request and still reuse the dialog and result handling.
     */
    protected ReturnMessage addMembers(Void... params)
    {
        return DiscussionMgr.getInstance().addMember(groupId, members);
    }
    
    protected void onAddResult(final ReturnMessage result)
    {
        // The member list is dropped here because nothing reads it after the request has returned.
        members = null;
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        if (context == null)
        {
            LogUtil.d("GroupAddMemberTask", "onPostExecute->activity has been destroyed");
            return;
        }
        
        // Only errorCode 0 reaches the callback, and only when the body is a non-null Discussion.
        // A body of any other type makes the cast throw ClassCastException.
        if (result.errorCode == 0)
        {
            Discussion discussionReturn = (Discussion)result.body;
            if (callback != null && discussionReturn != null)
            {
                callback.onFinish(discussionReturn);
            }
        }
        else if (result.errorCode == 10362 || result.errorCode == 10387)
        {
            DialogHelper.showToastWithContext(context.getString(R.string.project_team_membercount_reach_limit), context, false);
        }
        else if (result.errorCode == 10410)
        {
            DialogHelper.showToastWithContext(context.getString(R.string.uc_group_only_admin_can_invite), context, false);
        }
        else
        {
            ErrorHandler.showNetworkError(context, result.errorCode, null);
        }
        
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground, so the dialog is up for the whole request.
        // context must be non-null here, or getString throws.
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
        super.onPreExecute();
    }
}
