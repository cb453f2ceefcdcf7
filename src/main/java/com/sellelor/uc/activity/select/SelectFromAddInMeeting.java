/*
 * Ends a contact selection made inside a meeting by returning the chosen list to the screen that
 * asked for it, instead of opening another screen. It also reports that groups are not shown in
 * this selection.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class SelectFromAddInMeeting extends SelectFromWhere
{
    private static final long serialVersionUID = -6612423277289162837L;

    public SelectFromAddInMeeting()
    {
        super(1, new SelectScope(true, true, true, true, false, true)); // 会议中添加
    }

    @Override
    public boolean isShowGroup()
    {
        return false;
    }
    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_contacter_list", (ArrayList) selectedList);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // Only an Activity context can set a result and finish. With any other context nothing
        // happens and the selection is not delivered.
        if (context instanceof Activity)
        {
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }
}
