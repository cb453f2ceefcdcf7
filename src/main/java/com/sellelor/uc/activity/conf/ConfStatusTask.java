package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;

/**
 * Whether the server can call the user's phone into a conference ("call me"): it needs the
 * country code and number the user set for it. The callback gets a result whose body is the
 * answer (Boolean).
 */
public class ConfStatusTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final FinishCallback callback;

    public ConfStatusTask(FinishCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        String areaCode = AppFactory.getSettingsDAO().getStringValue("local_countrycode");
        String localNumber = AppFactory.getSettingsDAO().getStringValue("local_number");
        boolean available = !TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(localNumber);
        return new ReturnMessage(0, null, available);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
