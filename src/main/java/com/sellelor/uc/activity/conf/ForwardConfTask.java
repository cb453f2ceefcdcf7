/*
 * Forwards a conference to a chosen list of users on a background thread, showing a progress
 * dialog while it runs. onPreExecute opens the progress dialog, doInBackground calls
 * ConferenceMgrImpl.forwardConf unless the list is empty, and onPostExecute dismisses the dialog
 * and shows a result prompt chosen by error code. On success, closing the prompt opens the
 * conference message or detail screen for this conference and finishes the calling activity.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import java.util.ArrayList;

public class ForwardConfTask extends AsyncTask<Void, Void, ReturnMessage> {
    private Context instance;
    private Dialog dialog;
    private Conference conference;
    private int shareUserId;
    private ArrayList<Object> selectedList;
    /**
     * Chooses the screen opened after a successful forward: detail when true, message list when
     * false.
     */
    private boolean isFromConfDetail;
    
    /**
     * The context must be an Activity, because the success path casts it to Activity to finish it,
     * and it supplies all prompt strings.
     */
    public ForwardConfTask(Context instance, boolean isFromConfDetail, Conference conference, int shareUserId, ArrayList<Object> selectedList) {
        this.instance = instance;
        this.conference = conference;
        this.shareUserId = shareUserId;
        this.selectedList = selectedList;
        this.isFromConfDetail = isFromConfDetail;
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        int userId = MyApplication.getInstance().getAppUserId();
        ReturnMessage message;      
        // An empty or null selection skips the server call and yields the local code -7028, which
        // onPostExecute maps to the conference_groupmem_all_patlist prompt.
        if (selectedList == null || selectedList.size() == 0) {
            message = new ReturnMessage();
            message.errorCode = -7028;
        } else {
            message = ConferenceMgrImpl.getInstance().forwardConf(
                    userId, shareUserId, selectedList, conference);
        }
        return message;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        // The progress dialog from onPreExecute is closed before any result prompt appears.
        if (dialog != null) {
            dialog.dismiss();
        }
        // A null result skips every prompt, and the super call as well.
        if (result != null) {
            // Error code 4051 is handled exactly like success, including the navigation after the
            // prompt.
            if (result.isSuccess() || (result.errorCode == 4051)) {
                forwardCongSuccess();
            } else {
                switch (result.errorCode){
                    // Code 1010 is passed through as the prompt's status argument, while the other
                    // failures pass -1.
                    case 1010:
                        PromptUtil.showProgressResult(instance, instance.getString(R.string.chat_forward_paramempty_msg), 1010, null);
                        break;
                    case -7028:
                        PromptUtil.showProgressResult(instance, instance.getString(R.string.conference_groupmem_all_patlist), -1, null);
                        break;
                    default:
                        PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_error), -1, null);
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = PromptUtil.showProgressMessage(instance.getString(R.string.conf_forward_prompt), instance, null);
    }
    
    
    /**
     * Navigation happens in the dismiss listener, so the target screen opens only after the user
     * closes the success prompt.
     */
    private void forwardCongSuccess(){
        PromptUtil.showProgressResult(instance, instance.getString(R.string.conf_forward_success), 0,
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent;
                        if (!isFromConfDetail) {
                            intent = new Intent(instance, ConferenceMsgActivity.class);
                        } else {
                            intent = new Intent(instance, ConferenceDetailActivity.class);
                        }
                        // CLEAR_TOP reuses an existing instance of the target activity in the task
                        // and removes the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The conference is identified by confId together with startTime, matching
                        // the extras the target screens read.
                        intent.putExtra("extra_conference_id", conference.confId);
                        intent.putExtra("extra_conference_start_time", conference.startTime);
                        intent.putExtra("extra_share_id", shareUserId);
                        instance.startActivity(intent);
                        ((Activity) instance).finish();
                    }
                });
    }
}
