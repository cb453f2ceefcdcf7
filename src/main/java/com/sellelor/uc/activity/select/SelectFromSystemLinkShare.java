/*
 * Forwards shared link content to up to nine picked contacts. After the empty and limit checks,
 * doneSelect starts a MessageForwardTask on the common thread pool and closes the picker when it
 * finishes, whatever the result. Picks go straight to doneSelect, with no confirm step.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 系统链接分享－选择联系人后的回调处理器
 */
public class SelectFromSystemLinkShare extends SelectFromWhere {
    private final String TAG3 = SelectFromSystemLinkShare.class.getSimpleName();

    /**
     * Content given to the forward task together with the picked list.
     */
    protected Serializable shareContent;

    public SelectFromSystemLinkShare(Serializable shareContent) {
        super(6, new SelectScope(false, true, true, true, false, true));
        this.shareContent = shareContent;
    }

    @Override
    public int getMaximumCount() {
        return 9;
    }

    @Override
    public String getMaxMemberLimitMessage() {
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        if (ListUtil.isEmpty(selectedList)) {
            LogUtil.d(TAG3, "doneSelect->" + "Invalid param of selectedList null or empty");
            return;
        }

        // When the superclass limit check reports too many picks, the method returns and no
        // forward starts.
        if (isOverMaximumMemberCount(context, selectedList)) {
            // 选择的用户超过上限时返回
            return;
        }

        if (ListUtil.isEmpty(selectedList)) {
            LogUtil.d(TAG3, "onForward->" + "Invalid param of selectedList null or empty");
            return;
        }

        // The finish callback ignores the ReturnMessage and only closes the picker if the context
        // is an Activity.
        new MessageForwardTask(context, selectedList, shareContent, new FinishCallback() {

            @Override
            public void onFinish(Object data) {
                finishIfActivity((ReturnMessage) data);
            }

            public void finishIfActivity(ReturnMessage result) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public boolean isConfirmEnabled() {
        return false;
    }
}
