/*
 * Invites members to a shared cloud folder and returns their ids to the calling screen. The member
 * limit is read from the current user's configuration when the object is built. getMaximumCount
 * subtracts the preselected users from that limit, and doneSelect returns the ids as an activity
 * result once the selection passes the inherited size check.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *邀请成员到文件夹
 * 
 */
public class SelectFromMFAddMember extends SelectFromWhere implements Serializable {

    /**
     * Read once, when the object is created, so later changes to the user's configuration do not
     * affect it.
     */
    private final int memberLimit = MyApplication.getInstance().getCurrentUser().getConfig().groupMemberLimit;//设置默认成员上限

    /**
     * 云盘共享文件夹邀请成员
     */
    public SelectFromMFAddMember() {
        super(12, new SelectScope(false, true, true, true, false, true));
    }

    @Override
    public void loadExtraData(Intent intent) {
        super.loadExtraData(intent);
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        if (isOverMaximumMemberCount(context, selectedList)) {
            return;
        }

        int userCnt = selectedList.size();
        int[] result = new int[userCnt];
        Contacter contacter;
        // Entries are assumed to be Contacter; a null entry leaves 0 at its position.
        for (int index = 0; index < userCnt; index++) {
            contacter = (Contacter) selectedList.get(index);
            if (contacter != null) {
                result[index] = contacter.contacterId;
            }
        }
        // 上次需要设置数据的结果回参
        Bundle extras = new Bundle();
        extras.putIntArray("extra_userid_list", result);
        Intent callbackIntent = new Intent();
        callbackIntent.putExtras(extras);
        // Only an Activity can carry the result back; otherwise the ids are only logged.
        if (context instanceof Activity) {
            LogUtil.info("SelectFromMFAddMember", "doneSelect->result %s", StringUtil2.join(result));
            ((Activity) context).setResult(Activity.RESULT_OK, callbackIntent);
            ((Activity) context).finish();
        } else {
            LogUtil.info("SelectFromMFAddMember", "doneSelect->invalid context type: %s", context);
        }

    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public int getMaximumCount() {
        // For example, a limit of 50 with 3 preselected users allows 47 more; with no defaults
        // set, the full limit applies.
        int count = defaultUserIds != null ? defaultUserIds.length : 0;
        return memberLimit - count;
    }

    @Override
    public String getMaxMemberLimitMessage() {
        // The limit number is substituted into the localized message.
        return MyApplication.getInstance().getResources().getString(R.string.mf_member_limit_msg, memberLimit);
    }

}
