/*
 * Returns the id of one contact picked as an inbox rule manager. When exactly one contact is
 * picked and that contact is not in the loaded member ids, the id is set as the OK result and the
 * picker closes. If the pick is already a member, a dialog names that contact and the picker stays
 * open; any other list size does nothing.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sellelor.tasksdk.ui.view.UserConfirmGetDialog;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFromTaskInboxRuleManager extends SelectFromWhere implements Serializable {
    /**
     * Filled from the launching intent by loadExtraData; doneSelect reads its length when one
     * contact is picked.
     */
    private int[] memberIds; // 组件中已经添加的成员列表
    private final int limit = MyApplication.getInstance().getCurrentUser().getConfig().groupMemberLimit;

    public SelectFromTaskInboxRuleManager() {
        super(14, new SelectScope(false, false, true, false, false, false));
    }

    @Override
    public void loadExtraData(Intent data) {
        memberIds = data.getIntArrayExtra("extra_mf_member_ids");
        super.loadExtraData(data);
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        if (isOverMaximumMemberCount(context, selectedList))
            return;
        // Only a single pick is acted on; an empty or larger list returns silently with the picker
        // still open.
        if (selectedList.size() == 1) {
            int[] userIds = new int[selectedList.size()];
            Contacter contacter = (Contacter) selectedList.get(0);
            userIds[0] = contacter.contacterId;
            String name = contacter.name;
            boolean isTooltip = false;
            // Here a match blocks the pick, whereas the attention and executor pickers only ask
            // for confirmation. For example, members {4, 9} with pick 9 show the dialog, while
            // pick 6 returns {6}.
            for (int j = 0; j < memberIds.length; j++) {
                if (contacter.contacterId == memberIds[j]) {
                    isTooltip = true;
                }
            }
            if (isTooltip) {
                String tooltip = context.getString(R.string.tudou_select_inbox_rule_manager_not, name);
                new UserConfirmGetDialog(context, tooltip,
                        new View.OnClickListener() {

                            // The button's handler is empty, so the picker stays open for another
                            // pick.
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                Bundle b = new Bundle();
                b.putIntArray("extra_userid_list", userIds);

                Intent data = new Intent();
                data.putExtras(b);
                if (context instanceof Activity) {
                    LogUtil.infoFormat("SelectFromTaskManager", "doneSelect->" + "result %s", StringUtil2.join(userIds));
                    ((Activity) context).setResult(Activity.RESULT_OK, data);
                    ((Activity) context).finish();
                } else {
                    LogUtil.infoFormat("SelectFromTaskManager", "doneSelect->" + "invalid context type: %s", context);
                }
            }
        }
    }

    @Override
    public int getMaximumCount() {
        int defaultCount;
        if (defaultUserIds != null) {
            defaultCount = defaultUserIds.length;
        } else {
            defaultCount = 0;
        }
        // Example: a limit of 50 and one default id give 49.
        return limit - defaultCount;
    }

    @Override
    public String getMaxMemberLimitMessage() {
        return MyApplication.getInstance().getResources().getString(R.string.mf_member_limit_msg, limit);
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
