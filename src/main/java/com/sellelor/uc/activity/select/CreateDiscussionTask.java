/*
 * Adds a list of contacters to the discussion group identified by groupId on a background thread,
 * with a progress dialog shown meanwhile. onPreExecute shows the dialog, doInBackground hands off
 * to queryCreateDiscussion, and onPostExecute passes the ReturnMessage to handleCreateResult,
 * which dismisses the dialog and then reports the outcome.
 */
package com.sellelor.uc.activity.select;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.List;

public class CreateDiscussionTask extends AsyncTask<Void, Void, ReturnMessage> {

    private Context context;
    private Dialog dialog;
    private int groupId;
    private String name;
    private List<Contacter> contacters;
    private FinishCallback<Discussion> callback;

    public CreateDiscussionTask(Context context, int groupId, String name, List<Contacter> contacters, FinishCallback<Discussion> callback) {
        this.groupId = groupId;
        this.contacters = contacters;
        this.context = context;
        this.callback = callback;
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        dialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryCreateDiscussion(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleCreateResult(result);
    }

    /**
     * Runs on the background thread; the varargs are ignored, and the group id and contacters from
     * the constructor go out in one addMembers call.
     */
    protected ReturnMessage queryCreateDiscussion(Void... params) {
        return DiscussionManager.getInstance().addMembers(groupId, contacters);
    }

    protected void handleCreateResult(ReturnMessage result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Code 0 is success: the body is cast to Discussion, and the callback fires only when both
        // it and the body are non-null.
        if (result.errorCode == 0) {
            Discussion discussion = (Discussion) result.body;
            if (callback != null && discussion != null) {
                callback.onFinish(discussion);
            }
        } else if (result.errorCode == 10362 || result.errorCode == 10387) {
            // These two codes share the member-count-limit toast; every other non-zero code goes
            // to showDbError.
            DialogHelper.showToastWithContext(context.getString(R.string.project_team_membercount_reach_limit), context, false);
        } else {
            ErrorHandler.showDbError(context, result.errorCode);
        }
    }
}
