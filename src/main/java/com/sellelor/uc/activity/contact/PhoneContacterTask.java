/*
 * Loads the phone's contacts on a background thread and records the outcome in PhoneBookManager's
 * load state. onPreExecute marks the state as syncing and, for a full sync, remembers the previous
 * state. onQueryResult sets the final state, then passes the result to the optional callback.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.PhoneBookManager;

import java.util.List;

public class PhoneContacterTask extends AsyncTask<Void, Object, ReturnMessage> {
    private boolean fullSync = false;
    private int initialCount;
    private FinishCallback callback;

    public PhoneContacterTask(FinishCallback callback, boolean fullSync) {
        this.callback = callback;
        this.fullSync = fullSync;
    }

    @Override
    protected void onPreExecute() {
        if (fullSync) {
            // Kept so that a failed full sync can restore an earlier success.
            initialCount = PhoneBookManager.getInstance().getLoadState();
        }
        // load state: 1 = syncing, 2 = success, 0 = failed
        PhoneBookManager.getInstance().setLoadState(1);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryContacters(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        onQueryResult(result);
    }

    protected ReturnMessage queryContacters(Void... params) {
        ReturnMessage result = null;
        try {
            result = PhoneBookManager.getInstance().loadMobileContacters(fullSync);
        } catch (Exception e) {
            LogUtil.warn("GetPhoneContacterTask", "doInBackground->exception: %s", e);
            result = new ReturnMessage(-1);
        }
        return result;
    }

    protected void onQueryResult(ReturnMessage result) {
        LogUtil.info("GetPhoneContacterTask", "onPostExecute, result code: " + result.errorCode);

        // 保存查询状态
        if (result.isSuccess()) {
            List contacters = (List) result.body;
            // A success that returns no contacts is stored as a failed state.
            if (contacters != null && !contacters.isEmpty()) {
                PhoneBookManager.getInstance().setLoadState(2);
            } else {
                LogUtil.info("GetPhoneContacterTask", "contacters is null");
                PhoneBookManager.getInstance().setLoadState(0);
            }
        } else {
            // On failure the state returns to success only when a full sync began from success:
            // fullSync with initialCount 2 restores 2, and every other case stores 0.
            if (fullSync && initialCount != 2) {
                PhoneBookManager.getInstance().setLoadState(0);
            } else {
                PhoneBookManager.getInstance().setLoadState(fullSync ? initialCount : 0);
            }
        }
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
