/*
 * Looks up a dialled number in the phone book on a background thread and hands the ReturnMessage
 * to a FinishCallback on the main thread. A match with a positive numeric id succeeds with the
 * PhoneContacter as body and also copies its details into matching call records. Invalid
 * parameters give 101, an empty number gives 102, and no usable match gives 158.
 */
package com.sellelor.uc.biz.call;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;

public class LocalAddrCheckTask extends AsyncTask<Object, Void, ReturnMessage> {

    private FinishCallback listener;

    public LocalAddrCheckTask(FinishCallback callback) {
        listener = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return checkAddress(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage rm) {
        deliverResult(rm);
    }

    protected void deliverResult(ReturnMessage rm) {
        if (listener != null) {
            listener.onFinish(rm);
        }
        // The listener is cleared after the first delivery, so the callback runs once and the task
        // drops its reference.
        listener = null;
        super.onPostExecute(rm);
    }

    protected ReturnMessage checkAddress(Object... params) {
        ReturnMessage rm;
        // The do-while(false) block lets each check break out with its error code to the single
        // return.
        do {
            if (params == null || params.length <= 0 || !(params[0] instanceof String)) {
                LogUtil.info("LocalAddrCheckTask", "doInBackground->invalid params empty: %s", params);
                rm = new ReturnMessage(101);
                break;
            }

            String dest = (String) params[0];
            if (TextUtils.isEmpty(dest)) {
                rm = new ReturnMessage(102);
                break;
            }

            PhoneContacter pc = PhoneBookManager.getInstance().lookupContacterByPhone(dest);
            // A contact whose id is missing or non-numeric parses to 0 and is treated as not
            // found.
            if (pc != null && com.sellelor.uc.base.util.StringUtil2.parseInt(pc.getId(), 0) > 0) {
                rm = new ReturnMessage(0, null, pc);
                CallRecordManager.getInstance().updateContacterRecords(dest, pc);
            } else {
                rm = new ReturnMessage(158);
            }
        } while (false);

        return rm;
    }

}
