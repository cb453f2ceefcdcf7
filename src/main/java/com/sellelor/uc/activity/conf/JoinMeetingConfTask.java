/*
 * Requests a conference access number in the background and hands it to EnterConferenceUtil to
 * enter the meeting. onPreExecute shows a progress dialog. doInBackground gathers the user ID,
 * login session and a phone number, preferring the local number and falling back to the mobile
 * number stored in the user's own contact record, then asks ConferenceMgrImpl for the number.
 * onPostExecute dismisses the dialog and marks a missing body with error -2. It then either enters
 * the conference or shows an error, and notifies the listener.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.access.EnterConferenceUtil;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Contacter;

/**
 * 代表加入会议的异步请求
 */
public class JoinMeetingConfTask extends AsyncTask<Void, Void, ReturnMessage> {

    private Context context;
    private Conference mConference;
    private Dialog mDialog;
    private OnTaskFinishListener<ReturnMessage> listener;

    public JoinMeetingConfTask(Context context, Conference conference, OnTaskFinishListener<ReturnMessage> listener) {
        this.context = context;
        this.mConference = conference;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = PromptUtil.showProgressMessage(context.getString(R.string.conf_join_meeting), context, null);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        ReturnMessage rm = new ReturnMessage();
        int userId = MyApplication.getInstance().getAppUserId();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        String phoneNum = AppFactory.getSettingsManager().getLocalNumber(false);
        if (phoneNum == null || "".equals(phoneNum)) {
            // 本地号码为空时取用户资料中的手机号
            rm = AppFactory.getContacterDAO().queryContacter(userId);
            // If the contact lookup fails, phoneNum keeps its empty value and the access-number
            // request below is still sent with it.
            if (rm.isSuccess()) {
                Contacter contacter = (Contacter) rm.body;
                phoneNum = contacter.mobile;
            }
        }
        String acFlag = "0";
        String strategy = "1";
        // rm is overwritten here, so only this request's outcome reaches onPostExecute, never the
        // contact lookup's.
        rm = ConferenceMgrImpl.getInstance().requstAccessNum(userId, sessionId, phoneNum, acFlag, strategy);
        return rm;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        // A null or empty body carries no access number, so it is marked with error code -2; that
        // code has no case in the switch below and maps to the generic request-failure text.
        if (result.body == null || result.body.equals(""))
            result.errorCode = -2;
        // Prompts and the listener callback happen only while a context is set; with no context
        // the result is silently dropped.
        if (context != null) {//通知界面进行操作
            String errorMsg = "";
            if (result.isSuccess()) {
                /**
                 * 参数准备好后，调用会议组件的方法加入会议        **/
                EnterConferenceUtil.enterConference(context, mConference, context.getClass().getName(),
                        (String) result.body);
            } else {
                switch (result.errorCode) {
                    case -1: {
                        errorMsg = context.getString(R.string.error_conf_param_illegall);
                        break;
                    }
                    case 1202: {
                        errorMsg = context.getString(R.string.error_conf_do_error);
                        break;
                    }
                    case 1203: {
                        errorMsg = context.getString(R.string.error_conf_no_ownership);
                        break;
                    }
                    case 1206: {
                        errorMsg = context.getString(R.string.error_conf_part_password_error);
                        break;
                    }
                    case -1104: {
                        errorMsg = context.getString(R.string.error_conf_is_not_gnet);
                        break;
                    }
                    case 4001: {
                        errorMsg = context.getString(R.string.error_get_acess_num_fail);
                        break;
                    }
                    case 1201: { //different product
                        errorMsg = context.getString(R.string.error_conf_no_support_product);
                        break;
                    }
                    default:
                        errorMsg = context.getString(R.string.error_request_fail);
                }

                // Error -1104 is shown as a toast; every other failure uses the progress-result
                // prompt.
                if (result.errorCode == -1104) {
                    PromptUtil.showToastMessage(errorMsg, context, true);
                } else {
                    PromptUtil.showProgressResult(context, errorMsg, 170, null);
                }
            }
            if (listener != null) {
                listener.onFinish(result);
            }
            super.onPostExecute(result);
        }
    }
}
