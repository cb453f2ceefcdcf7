/*
 * Removes a list of members from a group on a background thread and reports each removal to a
 * listener on the UI thread. onPreExecute shows a waiting dialog, doInBackground sends the kick
 * request through DiscussionManager, and handleKickResult dismisses the dialog before acting on
 * the result. The listener hears about members only when the request returns error code 0; any
 * other code goes to ErrorHandler.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.contact.DiscussionManager;

import java.util.List;

public class GroupKickMemberTask extends AsyncTask<Void, Void, ReturnMessage> {

    private int                              groupId;

    private List<Integer>                    memberIds;

    private Context                          context;

    private Dialog                           progressDialog;

    private MemberListActivity.OnMemberRemovedListener listener;

    public GroupKickMemberTask(Context context, int groupId, List<Integer> memberIds,
            MemberListActivity.OnMemberRemovedListener listener) {
        this.groupId = groupId;
        this.memberIds = memberIds;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The operator sent with the request is the app user id read here at run time, not a
     * constructor argument.
     */
    protected ReturnMessage kickMembers(Void... params) {
        int operatorId = MyApplication.getInstance().getAppUserId();
        return DiscussionManager.getInstance().kickMembers(groupId, memberIds, operatorId);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return kickMembers(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage ret) {
        handleKickResult(ret);
    }

    protected void handleKickResult(ReturnMessage ret) {
        // The dialog is dismissed before any other check, so it also goes away on the early return
        // below.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (context == null) {
            LogUtil.d("GroupKickMemberTask", "onPostExecute->activity has been destroyed");
            return;
        }

        if (ret.errorCode == 0) {
            if (listener != null) {
                // One callback per id, skipping ids of zero or below: a list of 12, 0 and 7 yields
                // callbacks for 12 and 7 only.
                for (Integer memberId : memberIds) {
                    if (memberId > 0) {
                        listener.onMemberRemoved(memberId);
                    }
                }
            } else {
                LogUtil.d("GroupKickMemberTask", "onPostExecute->not found listener to callBack");
            }
        } else {
            ErrorHandler.showNetworkError(context, ret.errorCode, null);
        }
    }

    @Override
    protected void onPreExecute() {
        // Needs a non-null context when the task is executed; the dialog is kept so
        // handleKickResult can dismiss it.
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
    }
}
