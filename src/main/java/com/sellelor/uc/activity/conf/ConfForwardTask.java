package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.Conference;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议转发: forwards a conference (dealType 0: the whole series, 1: this occurrence only) to the
 * picked contacts. With a callback, the callback gets the result (its body the conference);
 * without one, the result is shown and, on success, the picking screen closes.
 */
public class ConfForwardTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final Context context;
    private final int dealType;
    private final Conference conference;
    private final int forwardType;
    private final List<?> selectedList;
    private final boolean showErrorTips;
    private final FinishCallback callback;
    private Dialog dialog;

    public ConfForwardTask(Context context, int dealType, Conference conference, int forwardType, List<?> selectedList,
                           boolean showErrorTips, FinishCallback callback) {
        this.context = context;
        this.dealType = dealType;
        this.conference = conference;
        this.forwardType = forwardType;
        this.selectedList = selectedList;
        this.showErrorTips = showErrorTips;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback == null && context instanceof Activity) {
            dialog = PromptUtil.showProgressMessage(context.getString(R.string.conf_forward_prompt), context, null);
        }
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        List<Object> attends = new ArrayList<Object>();
        if (selectedList != null) {
            attends.addAll(selectedList);
        }
        return ConferenceManager2.getInstance().forwardConf(MyApplication.getInstance().getAppUserId(), 0, attends,
                conference, dealType, showErrorTips);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.onFinish(result);
            return;
        }
        // Error 4051 counts as success, as for every conference forward.
        if (result != null && (result.isSuccess() || result.errorCode == 4051)) {
            PromptUtil.showProgressResult(context, context.getString(R.string.conf_forward_success), 0,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    });
        } else {
            PromptUtil.showProgressResult(context, context.getString(R.string.conf_forward_error), -1, null);
        }
    }
}
