/*
 * Ends a group conversation by id in the background and shows the outcome in a result dialog. It
 * then hands the raw error code to the callback. endGroup reduces the manager's ReturnMessage to
 * its errorCode, so onEndResult works only on an Integer. The callback runs right after the dialog
 * is shown, for success and failure alike.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.DiscussionManager;

/**
 * desc: 结束会话
 */
public class EndGroupTask extends AsyncTask<Void, Void, Integer> {
    private final String tag = "GroupEndTask";
    private int groupId;
    private Context context;
    private FinishCallback<Integer> callback;
    private Dialog progressDialog;
    
    public EndGroupTask(Context context, int groupId, FinishCallback<Integer> callback) {
        this.context = context;
        this.groupId = groupId;
        this.callback = callback;
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        return endGroup(params);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        onEndResult(result);
    }
    
    protected Integer endGroup(Void... params) {
        // Only errorCode is kept. Any body the manager returns is discarded here.
        return DiscussionManager.getInstance().endDiscussion(groupId).errorCode;
    }
    
    protected void onEndResult(final Integer result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (context == null) {
            LogUtil.d(tag, "onPostExecute->activity has been destroyed");
            return;
        }
        
        // Code 0 shows the end-success string with code 0. Code 170 gets its own message with code
        // 170, and any other value shows the timeout message with -1.
        switch (result) {
        case 0: {
            DialogHelper.showProgressResultCode(context, context.getString(R.string.project_team_end_success), 0, null);
            break;
        }
        case 170: {
            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
            break;
        }
        default: {
            DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
            break;
        }
        }
        // The callback gets the same code the dialog was chosen by, so a caller can tell success
        // (0) from failure without parsing text.
        if (callback != null) {
            callback.onFinish(result);
        }
        // Cleared so the callback runs at most once, even if onEndResult is called again.
        callback = null;
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.chatoption_groupend_waiting_msg), context, null);
        super.onPreExecute();
    }
}
