package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceDialer;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

/**
 * 电话呼入会议: asks for the conference's dial-in access number for the user's phone and dials it
 * with the conference password. With checkAfterDial the app checks, once the call is placed,
 * that the user got in. The callback gets the access-number result (6056: calling in is not
 * allowed).
 */
public class ConfCallInTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final Context context;
    private final Conference conference;
    private final boolean checkAfterDial;
    private final FinishCallback callback;

    public ConfCallInTask(Context context, Conference conference, boolean checkAfterDial, FinishCallback callback) {
        this.context = context;
        this.conference = conference;
        this.checkAfterDial = checkAfterDial;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        int userId = MyApplication.getInstance().getAppUserId();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        String phoneNum = AppFactory.getSettingsDAO().getStringValue("local_number");
        // Fixed flag and strategy values, as for every access-number request.
        return ConferenceMgrImpl.getInstance().requstAccessNum(userId, sessionId, phoneNum, "0", "1");
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (result != null && result.isSuccess() && result.body instanceof String
                && !TextUtils.isEmpty((String) result.body) && conference != null) {
            String activityName = checkAfterDial && context instanceof Activity ? context.getClass().getName() : null;
            ConferenceDialer.callConfByPhone(context, conference, activityName, (String) result.body);
        }
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
