/*
 * Returns the ids of the contacts picked as task attentions to the calling screen. doneSelect
 * names the picks that are not already among the member ids loaded from the intent and asks for
 * confirmation; confirming sets the id array as the OK result and closes the picker. When every
 * pick is already a member, the result is returned at once without a dialog. The selectable count
 * comes from the user's group member limit, adjusted by the loaded member ids and default ids.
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

public class SelectFromTaskAttentions extends SelectFromWhere implements Serializable {
    /**
     * Read from the launching intent in loadExtraData. doneSelect needs it non-null, while
     * getMaximumCount counts a null array as zero.
     */
    private int[] memberIds; // 组件中已经添加的成员列表
    /**
     * Read once from the current user's config when the object is created.
     */
    private final int limit = MyApplication.getInstance().getCurrentUser().getConfig().groupMemberLimit;

    public SelectFromTaskAttentions() {
        super(15, new SelectScope(false, true, true, true, false, true));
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
        // userIds runs parallel to selectedList, so a null entry leaves 0 at its index.
        int[] userIds = new int[selectedList.size()];
        String addMemberName = "";
        for (int i = 0; i < selectedList.size(); i++) {
            Contacter contacter = (Contacter) selectedList.get(i);
            if (contacter != null) {
                userIds[i] = contacter.contacterId;
                boolean isNotGroupMember = true;
                // Example: members {1, 2} and picks 2, 5, 7 give userIds {2, 5, 7}; only the names
                // of 5 and 7 are joined with 、 for the prompt.
                for (int j = 0; j < memberIds.length; j++) {
                    if (contacter.contacterId == memberIds[j]) {
                        isNotGroupMember = false;
                    }
                }
                if (isNotGroupMember) {
                    if (addMemberName.isEmpty()) {
                        addMemberName += contacter.name;
                    } else {
                        addMemberName += "、" + contacter.name;
                    }
                }
            }
        }
        boolean isTooltip = !addMemberName.isEmpty();
        if (isTooltip) {
            String tooltip = context.getString(R.string.tudou_select_attention_confirm, addMemberName);
            new UserConfirmDialog(context, tooltip,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putIntArray("extra_userid_list", userIds);

                            Intent data = new Intent();
                            data.putExtras(b);
                            if (context instanceof Activity) {
                                LogUtil.infoFormat(SelectFromTaskAttentions.class.getSimpleName(), "doneSelect->" + "result %s", StringUtil2.join(userIds));
                                ((Activity) context).setResult(Activity.RESULT_OK, data);
                                ((Activity) context).finish();
                            } else {
                                LogUtil.infoFormat(SelectFromTaskAttentions.class.getSimpleName(), "doneSelect->" + "invalid context type: %s", context);
                            }
                        }
                    },
                    new View.OnClickListener() {

                        // Declining does nothing here, so the picker stays open.
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else {
            // Same result as the confirm button, returned without asking because no picked contact
            // is new.
            Bundle b = new Bundle();
            b.putIntArray("extra_userid_list", userIds);

            Intent data = new Intent();
            data.putExtras(b);
            if (context instanceof Activity) {
                LogUtil.infoFormat(SelectFromTaskAttentions.class.getSimpleName(), "doneSelect->" + "result %s", StringUtil2.join(userIds));
                ((Activity) context).setResult(Activity.RESULT_OK, data);
                ((Activity) context).finish();
            } else {
                LogUtil.infoFormat(SelectFromTaskAttentions.class.getSimpleName(), "doneSelect->" + "invalid context type: %s", context);
            }
        }

    }

    @Override
    public int getMaximumCount() {
        int memberCount;
        if (memberIds != null) {
            memberCount = memberIds.length;
        } else {
            memberCount = 0;
        }

        int defaultCount;
        if (defaultUserIds != null) {
            defaultCount = defaultUserIds.length;
        } else {
            defaultCount = 0;
        }
        // Example: a limit of 50, ten loaded members and three default ids give 50 - 10 + 3 = 43.
        return limit - memberCount +defaultCount;
    }

    @Override
    public String getMaxMemberLimitMessage() {
        // The message uses the configured limit, not the adjusted count from getMaximumCount.
        return MyApplication.getInstance().getResources().getString(R.string.uc_task_attentions_limit_msg, limit);
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public boolean supportsMultiSelect() {
        return true;
    }
}
