/*
 * Handles picking exactly one contact as task manager. After the size check, the chosen contact's
 * id is confirmed through a dialog; on confirm it is returned to the calling activity in a
 * one-element int array, and that activity finishes. The member cap is the user's configured group
 * limit minus the ids preselected by loadExtraData, so loadExtraData must run before
 * getMaximumCount gives a meaningful value.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择任务授权人
 * 
 */
public class SelectFromTaskManager extends SelectFromWhere implements Serializable {
    private int[] mfMemberIds;
    /**
     * Read once when the object is built, from the current user's config; field initializers run
     * before the constructor body.
     */
    private final int maxMemberCount = MyApplication.getInstance().getCurrentUser().getConfig().groupMemberLimit;
    
    public SelectFromTaskManager() {
        // Only the third SelectScope flag is set.
        super(14, new SelectScope(false, false, true, false, false, false));
    }
    
    @Override
    public void loadExtraData(Intent intent) {
        mfMemberIds = intent.getIntArrayExtra("extra_mf_member_ids");
        // Calls the base version so defaultUserIds is filled, which getMaximumCount depends on.
        super.loadExtraData(intent);
    }
    
    @Override
    public <T> void doneSelect(final Context context, ArrayList<T> resultList) {
        if (isOverMaximumMemberCount(context, resultList)) return;
        int len = resultList.size();
        // Any selection other than exactly one contact is ignored without feedback.
        if (len != 1) return;
        final int[] userIds = new int[len];
        Contacter contacter;
        contacter = (Contacter) resultList.get(0);
        userIds[0] = contacter.contacterId;
        
        final String name = ((Contacter) resultList.get(0)).name;
        new UserConfirmDialog(context, context.getString(R.string.tudou_select_manager_confirm, name), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Uses the same extra key that loadExtraData reads preselected ids from.
                bundle.putIntArray("extra_userid_list", userIds);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                if (context instanceof Activity) {
                    LogUtil.info("SelectFromTaskManager","doneSelect->result %s", StringUtil2.join(userIds));
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                } else {
                    LogUtil.info("SelectFromTaskManager","doneSelect->invalid context type: %s", context);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
    
    @Override
    public int getMaximumCount() {
        int existingCount = defaultUserIds != null ? defaultUserIds.length : 0;
        // Example: a limit of 50 with 3 preselected ids leaves 47; with no preselected ids the
        // full limit applies.
        return maxMemberCount - existingCount;
    }
    
    @Override
    public String getMaxMemberLimitMessage() {
        return MyApplication.getInstance().getResources().getString(R.string.mf_member_limit_msg, maxMemberCount);
    }
    
    @Override
    public boolean isDirectCallback() {
        return true;
    }
    
    @Override
    public boolean supportsMultiSelect() {
        return false;
    }
    
}
