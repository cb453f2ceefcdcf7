/*
 * Lets a web page pick contacts and returns the choice to the caller as an activity result. Once
 * the selection passes the inherited size check, doneSelect converts it into an id array, bundles
 * the ids with the selected objects themselves, sets RESULT_OK and finishes the activity.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;

public class SelectFromJSAPI extends SelectFromWhere {
    private static final String TAG2 = "SelectFromJSAPI";
    public String extraKey;
    public String extraValue;
    /**
     * Stored from the constructor; no code in this class reads it.
     */
    public boolean multiSelect;
    /** Whether the picker offers the high-level (tag) search; the web call sets none, so it stays off. */
    public boolean showHighLevel;

    /**
     * webAPI接口选人
     */
    public SelectFromJSAPI(boolean isRecent, boolean isSupportedCrossTenant, boolean isSelectDep, boolean multiSelect) {
        // The three flags from the web call fill positions in SelectScope; the other three
        // positions are fixed.
        super(18, new SelectScope(false, isRecent, isSupportedCrossTenant, isSelectDep, false, false));
        this.multiSelect = multiSelect;
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public <T> void doneSelect(final Context context, final ArrayList<T> selectedList) {
        if (isOverMaximumMemberCount(context, selectedList)) {
            return;
        }

        // selectedList must be non-null here; unlike other selectors, this method has no empty
        // check.
        int userCnt = selectedList.size();
        int[] result = new int[userCnt];
        Contacter contacter;
        for (int index = 0; index < userCnt; index++) {
            contacter = (Contacter) selectedList.get(index);
            // A null entry leaves 0 at its index, so the id array always has the same length as
            // the selection.
            if (contacter != null) {
                result[index] = contacter.contacterId;
            }
        }
        // 上次需要设置数据的结果回参
        Bundle extras = new Bundle();
        extras.putIntArray("extra_userid_list", result);
        // The full objects travel alongside the ids, so the list has to be serializable for the
        // Bundle.
        extras.putSerializable("extra_contacter_list", selectedList);
        Intent callbackIntent = new Intent();
        callbackIntent.putExtras(extras);
        // Only an Activity can receive the result; for any other context, the selection is logged
        // and dropped.
        if (context instanceof Activity) {
            LogUtil.info(TAG2, "doneSelect->result %s", StringUtil2.join(result));
            ((Activity) context).setResult(Activity.RESULT_OK, callbackIntent);
            ((Activity) context).finish();
        } else {
            LogUtil.info(TAG2, "doneSelect->invalid context type: %s", context);
        }

    }
}
