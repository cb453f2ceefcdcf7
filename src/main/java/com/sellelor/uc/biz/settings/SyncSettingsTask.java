/*
 * Runs a background refresh in which the settings manager fetches settings and the server API then
 * fetches login misc data, both on the AsyncTask worker thread, returning no result.
 */
package com.sellelor.uc.biz.settings;

import android.os.AsyncTask;

import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;

public class SyncSettingsTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SyncSettingsTask";

    @Override
    protected Void doInBackground(Void... params) {
        return syncSettings(params);
    }

    protected Void syncSettings(Void... params) {
        LogUtil.debug(TAG, "SyncSettingsTask executed.");
        AppFactory.getSettingsManager().fetchSettings();
        // 获取杂项信息
        ServerApi.getInstance().fetchLoginMiscData();
        return null;
    }
}
