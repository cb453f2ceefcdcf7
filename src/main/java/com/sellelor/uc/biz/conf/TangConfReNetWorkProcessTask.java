/*
 * Calls TangConference.getInstance().ndeviceNetWorkChange with the given proxy info on a
 * background thread and logs an info line when it succeeds. doInBackground stores the returned
 * message in the field rm, and onPostExecute checks that field rather than its parameter. The two
 * refer to the same object once doInBackground has run.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

public class TangConfReNetWorkProcessTask extends AsyncTask<Void, Integer, ReturnMessage> {
    ReturnMessage rm = new ReturnMessage();
    public final static String TAG = "TangConfReNetWorkProcessTask";

    private NetworkProxyInfo netWorkProxyInfo;

    public TangConfReNetWorkProcessTask(NetworkProxyInfo netWorkProxyInfo){
        this.netWorkProxyInfo = netWorkProxyInfo;
    }
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        rm = TangConference.getInstance().ndeviceNetWorkChange(netWorkProxyInfo);
        return rm;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        super.onPostExecute(result);
        if(rm.isSuccess()){
            LogUtil.i(TAG,"conf room net connect sucess");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
    }

}
