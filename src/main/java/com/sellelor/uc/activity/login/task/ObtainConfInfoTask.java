/*
 * Fetches conference information on a background thread and passes it to the callback only when it
 * succeeds. First it picks an environment. If the global params hold a short-link URL,
 * ConferenceManager resolves the environment from that link. Otherwise the default base URL from
 * Constants is used, but only when AppBootstrap reports the default environment available. The
 * request is signed with an MD5 of a fixed prefix joined to the current timestamp. On every
 * failure path the ReturnMessage built in the constructor is returned unchanged, and deliverResult
 * decides from its isSuccess whether the callback fires.
 */
package com.sellelor.uc.activity.login.task;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.settings.AppBootstrap;

/**
 * 获取会议信息任务
 */
public class ObtainConfInfoTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private FinishCallback<ReturnMessage> callback;
    /**
     * Pre-built answer returned when no environment can be found or the short-link lookup fails;
     * it is replaced only by a call to obtainConfInfo.
     */
    private ReturnMessage result;
    private String clientId;
    private String currentEnv;
    private int type;

    public ObtainConfInfoTask(String clientId, int type, FinishCallback<ReturnMessage> callback) {
        this.result = new ReturnMessage();
        this.clientId = clientId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return fetchConfInfo(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        deliverResult(result);
    }

    protected ReturnMessage fetchConfInfo(Void... params) {
        long timeStamp = TimeUtil.currentTimeMillis();
        // The timestamp and its signature are computed once, so obtainConfInfo receives the same
        // timestamp the sign was derived from.
        String sign = FileNameUtil.md5("YOUR_SIGN_KEY-" + timeStamp);
        String shortLinkUrl = MyApplication.getInstance().getGlobalParams().getAsString("conf_short_link_url");
        if (!StringUtil2.isEmpty(shortLinkUrl)) {
            final ReturnMessage ret = ConferenceManager.getInstance().queryCurrentEnvByShortLink(shortLinkUrl);
            if (ret == null || !ret.isSuccess()) {
                LogUtil.error("ObtainConfInfoTask", "queryCurrentEnvByShortLink failed");
                // An empty or failed short-link lookup does not fall back to the default
                // environment; it ends the task with the pre-built result.
                return result;
            }
            // The body of a successful lookup is cast straight to String and used as the
            // environment for the query.
            currentEnv = (String) ret.body;
            result = ConferenceManager.getInstance().obtainConfInfo(clientId, timeStamp, sign, currentEnv);
        } else if (AppBootstrap.isDefaultEnvAvailable()) {
            currentEnv = Constants.getBaseUrl();
            result = ConferenceManager.getInstance().obtainConfInfo(clientId, timeStamp, sign, currentEnv);
        } else {
            LogUtil.error("ObtainConfInfoTask", "query current env failed, link is null");
        }
        return result;
    }

    protected void deliverResult(ReturnMessage result) {
        // A failed result or a missing callback is dropped without notice, so the caller hears
        // nothing on failure.
        if (result != null && result.isSuccess() && callback != null) {
            callback.onFinish(result);

        }
    }
}
