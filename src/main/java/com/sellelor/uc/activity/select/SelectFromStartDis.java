/*
 * Ends a contact selection made to start a discussion. At least two contacts are required. With
 * enough contacts it opens the completion screen, passing the list under the same extra key the
 * in-meeting variant returns, and it reports that groups are not shown.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.contact.CompleteSelectActivity;
import com.sellelor.uc.base.util.PromptUtil;

import java.util.ArrayList;

public class SelectFromStartDis extends SelectFromWhere
{
    private static final long serialVersionUID = -8168424855111893481L;

    public SelectFromStartDis()
    {
        super(6, new SelectScope(true, true, true, true, false, true));// 发起讨论
    }

    @Override
    public boolean isShowGroup()
    {
        return false;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList)
    {
        // With zero or one contact a prompt is shown and the user stays on the selection screen.
        // For example, one pick shows the prompt, while two picks open the next screen.
        if (selectedList.size() < 2)
        {
            // 发起讨论仅选择一人给提示
            PromptUtil.showProgressResult(context, context.getString(R.string.create_group_less_than_two), -1, null);
        }
        else
        {
            // The new screen is started from the given context and this screen is not finished, so
            // the user can come back to it.
            Intent intent = new Intent(context, CompleteSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_contacter_list",
                    (ArrayList) selectedList);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
