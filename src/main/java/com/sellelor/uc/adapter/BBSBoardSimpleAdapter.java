/*
 * Keeps messages in the order the caller gives, with no sorting: appendAll adds a batch at the end
 * and setDataSet replaces the whole list. Rows are still built by the parent's getView.
 */
package com.sellelor.uc.adapter;

import android.content.Context;

import com.sellelor.uc.activity.appcenter.StringCallback;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.Collection;
import java.util.List;

/**
 * <strong>Description : 简化的BBS Adapter</strong> <br>
 * <br>
 */
public class BBSBoardSimpleAdapter extends BBSBoardListAdapter {
    private static final String TAG = "BBSBoardSimpleAdapter";

    public BBSBoardSimpleAdapter(Context context, StringCallback callback) {
        super(context, callback);
    }



    /**
     * Unlike the parent's insertAll, the batch is neither sorted nor placed at an index; it
     * follows the current messages, and the view cache grows before notifying.
     */
    public void appendAll(List<? extends Message> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            LogUtil.warn(TAG, "insertAll->invalid params of msgList null or empty");
            return;
        }

        messages.addAll(msgList);
        refreshViewCache();
        notifyDataSetChanged();
    }

    // Keeps the given order instead of sorting
    @Override
    public void setDataSet(Collection<? extends Message> msgList) {
        messages.clear();
        // A null collection leaves the list cleared and empty.
        if (msgList == null) {
            LogUtil.warn(TAG, "setDataSet->invalid param of collection null or empty");
        } else {
            messages.addAll(msgList);
        }
        refreshViewCache();
        notifyDataSetChanged();
    }

}
