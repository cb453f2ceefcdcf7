package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;

/**
 * 转让群: hands a group over to another member (the transfer type tells the server whether the
 * old owner also leaves). The callback gets the server's result.
 */
public class TransferGroupTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final int groupId;
    private final int transferee;
    private final int transferType;
    private final FinishCallback<ReturnMessage> callback;

    public TransferGroupTask(int groupId, int transferee, int transferType, FinishCallback callback) {
        this.groupId = groupId;
        this.transferee = transferee;
        this.transferType = transferType;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return ServerApi.getInstance().transferGroup(groupId, transferee, transferType);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
