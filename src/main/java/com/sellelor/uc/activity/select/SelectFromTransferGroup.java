/*
 * Lets the user choose a single contact to take over responsibility for a discussion. After a
 * confirm dialog, a TransferGroupTask runs on the common thread pool. On success the chosen
 * contact's id is set as the calling activity's result and that activity finishes; on failure an
 * alert with a single button is shown. Because isDirectCallback keeps the base default of false,
 * the base dispatch methods route the selection to doneSelect.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.task.TransferGroupTask;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择转让交谈责任人
 * 
 */
public class SelectFromTransferGroup extends SelectFromWhere {
    private Discussion discussion;
    private List<Contacter> contacters;
    /**
     * Stays 0 when the two-argument constructor is used, and is passed as the third argument to
     * TransferGroupTask.
     */
    private int groupId = 0;
    
    public SelectFromTransferGroup(Discussion discussion, int groupId, List<Contacter> contacters) {
        super(0, new SelectScope(false, false, false, false, false, false));
        this.discussion = discussion;
        this.contacters = contacters;
        this.groupId = groupId;
    }
    
    public SelectFromTransferGroup(Discussion discussion, List<Contacter> contacters) {
        super(0, new SelectScope(false, false,false,false,false,false));
        this.discussion = discussion;
        this.contacters = contacters;
    }
    
    @Override
    public <T> void doneSelect(final Context context, ArrayList<T> resultList) {
        // A null or empty result does nothing; only the first contact is used even if more are
        // passed.
        if (resultList == null || resultList.isEmpty()) return;
        final Contacter contacter = (Contacter) resultList.get(0);
        String message = String.format(context.getString(R.string.uc_chat_transfer_group_msg), contacter.name);
        DialogHelper.showCustomAlertMessage(null, message, context.getString(R.string.common_confirm_btn_title), context.getString(R.string.common_cancel_btn_title), context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Runs only after the user confirms; the task gets the discussion's own group id,
                // the chosen contact's id and the extra groupId field.
                TransferGroupTask task = new TransferGroupTask(discussion.groupId,contacter.contacterId, groupId, new FinishCallback() {
                    @Override
                    public void onFinish(Object arg0) {
                        // The cast assumes the task reports a ReturnMessage; any other type throws
                        // ClassCastException here.
                        ReturnMessage result = (ReturnMessage) arg0;
                        handleResult(result);
                    }
                    
                    public void handleResult(ReturnMessage result) {
                        if (result.isSuccess()) {
                            // Without an Activity context the success is dropped silently, since
                            // there is nothing to set a result on or finish.
                            if (context instanceof Activity) {
                                Intent intent = new Intent();
                                intent.putExtra("extra_user_id", contacter.contacterId);
                                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                                ((Activity) context).finish();
                            }
                        } else {
                            
                            DialogHelper.showCustomAlertMessage(null, context.getString(R.string.uc_chat_transfer_group_fail_msg), context.getString(R.string.meeting_record_known), null, context, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, false);
                        }
                    }
                });
                // The request runs on the shared common pool rather than on the caller's thread.
                task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        },true);
    }
    
    /**
     * Searching and multi-select are both off, so the picker offers a single choice without
     * search.
     */
    @Override
    public boolean supportsSearch()
    {
        return false;
    }
    
    @Override
    public boolean supportsMultiSelect()
    {
        return false;
    }
    
}
