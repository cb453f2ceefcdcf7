/*
 * Runs a conference call-out request off the UI thread and reports the outcome on the UI thread.
 * With callType 2001 it builds a one-entry party list from the local country code and number, then
 * saves it under the conference's billing code; with 2002 it deletes the party named in
 * resultInfo. Afterwards, results of a 2001 call become a toast chosen by error code. For every
 * call type, the listener, if set, receives the ReturnMessage.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.PartyInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfCallOutTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private String logTag = ConfCallOutTask.class.getSimpleName();
    private Conference conference;
    private Context context;
    private int callType;
    private FinishCallback<ReturnMessage> listener;
    /**
     * Read only for callType 2002; the four-argument constructor leaves it null, and a 2002 call
     * then ends with errorCode -1.
     */
    private ConfCallOutResultInfo resultInfo;

    public ConfCallOutTask(Context context, int callType, Conference conference, FinishCallback<ReturnMessage> listener) {
        this.context = context;
        this.callType = callType;
        this.conference = conference;
        this.listener = listener;
    }

    public ConfCallOutTask(Context context, int callType, Conference conference, ConfCallOutResultInfo resultInfo,
                           FinishCallback<ReturnMessage> listener) {
        this.context = context;
        this.callType = callType;
        this.conference = conference;
        this.resultInfo = resultInfo;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return doJoin(params);
    }

    /**
     * Returns errorCode -1 with no conference, or for 2002 without resultInfo, and -100 when no
     * party list could be built. Any other callType gets a fresh ReturnMessage untouched.
     */
    protected ReturnMessage doJoin(Void... params) {
        ReturnMessage result = new ReturnMessage();

        if (conference == null) {
            result.errorCode = -1;
            return result;
        }

        // The billing code goes to both server calls as a string.
        String billingCode = String.valueOf(conference.billingCode);
            switch (callType) {
            case 2001: {
                List<PartyInfo> partyList = buildPartyList(conference);
                // Null means the country code or local number setting is empty; onResult turns
                // -100 into a phone-empty toast.
                if (partyList == null) {
                    result.errorCode = -100;
                } else {
                    result = ConferenceManager2.getInstance().saveConfParts(billingCode, partyList, "");
                }
            }
            break;
            case 2002:
                if (resultInfo != null) {
                    // Only the single party from resultInfo is removed.
                    String[] partyIds = new String[]{resultInfo.partyId};
                    result = ConferenceManager2.getInstance().deleteConfs(billingCode, partyIds);
                } else {
                    result.errorCode = -1;
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        onResult(result);
    }

    /**
     * Only 2001 results get a toast, and codes 0 and 14700 show none. Any code not listed gets the
     * generic call-out failure toast. A null 2001 result returns before the listener is called.
     */
    protected void onResult(ReturnMessage result) {

        if (callType == 2001) {
            if (result == null) {
                return;
            }

            switch (result.errorCode) {
            case 0:
            case 14700:
                break;

            case 50726:
                DialogHelper.showToastWithContext(context.getString(R.string.call_out_conf_not_exist), context, true);
                break;

            case 50710:
                DialogHelper.showToastWithContext(context.getString(R.string.conf_join_endedconf_msg), context, true);
                // After the ended-conference toast, the conference's phone join state is set to 1
                // on a pool thread.
                ThreadPools.executeAsyncTask(()-> { updatePhoneJoinState(); });

                break;

            case 50707:
                DialogHelper.showToastWithContext(context.getString(R.string.conf_join_failure_msg), context, true);
                break;

            case 50714:
                DialogHelper.showToastWithContext(context.getString(R.string.conf_join_already_locked_msg), context, true);
                break;

            case 6056:
                DialogHelper.showToastWithContext(context.getString(R.string.call_out_conf_not_allowed), context, true);
                break;

            case 50746:
                DialogHelper.showToastWithContext(context.getString(R.string.call_out_conf_notallow_mobile), context, true);
                break;

            case -100:
                DialogHelper.showToastWithContext(context.getString(R.string.call_out_conf_phone_empty), context, true);
                break;

            case 51207:
                // The toast text includes the local number taken from the settings manager.
                DialogHelper.showToastWithContext(context.getString(R.string.uc_conf_tele_invalid, AppFactory.getSettingsManager().getLocalNumber(false)), context, true);
                break;

            case 50711:
                //会议时间太早
                DialogHelper.showToastWithContext(context.getString(R.string.conf_join_too_early_err_tip), context, true);
                break;

            case 1201:
                //不支持云会议功能
                DialogHelper.showToastWithContext(context.getString(R.string.conference_product_no_support), context, true);
                break;

            case 50802:
                DialogHelper.showToastWithContext(context.getString(R.string.conf_join_conf_out_of_date), context, true);
                break;
            default:
                DialogHelper.showToastWithContext(context.getString(R.string.conf_call_out_fail), context, true);
                break;
            }
        }

        if (listener != null) {
            listener.onFinish(result);
        }
    }

    /**
     * Writes phone join state 1 for this conference id; a failed or null result is only logged.
     */
    private void updatePhoneJoinState() {
        if (conference == null) {
            return ;
        }

        ReturnMessage result = AppFactory.getConferenceDAO().updatePhoneJoinState(conference.confId, 1);
        if (result == null || !result.isSuccess()) {
            LogUtil.e(logTag, "update phone join state failed");
        }
    }

    /**
     * Returns null when the country code or local number is empty, which the caller maps to -100;
     * a null conference gives an empty list instead. For example, code "+12" and number "0345"
     * give phone "(12)345". Role is "1" when the current user hosts the conference, else "0".
     */
    @WorkerThread
    private List<PartyInfo> buildPartyList(Conference conference) {
        if (conference == null) {
            LogUtil.i(logTag, " getPartyList->mConference is null");
            return new ArrayList<>();
        }

        List<PartyInfo> partyList = new ArrayList<>();
        PartyInfo partyInfo = new PartyInfo();
        int appUserId = MyApplication.getInstance().getAppUserId();

        String areaCode = AppFactory.getSettingsDAO().getStringValue("local_countrycode");
        String localNumber = AppFactory.getSettingsDAO().getStringValue("local_number");
        if (TextUtils.isEmpty(areaCode)) {
            return null;
        }

        // Removes the plus and wraps the code in parentheses; a code without a plus is used as is.
        if (areaCode.contains("+")) {
            areaCode = "(" + areaCode.replace("+", "") + ")";
        }

        if (TextUtils.isEmpty(localNumber)) {
            return null;
        }

        // Only one leading zero is dropped, so "0045" becomes "045".
        if (localNumber.startsWith("0")) {
            localNumber = localNumber.substring(1);
        }

        partyInfo.phone = areaCode + localNumber;
        if (conference.isHoster(appUserId)) {
            partyInfo.role = "1";
        } else {
            partyInfo.role = "0";
        }
        partyInfo.userId = appUserId;
        partyList.add(partyInfo);
        return partyList;
    }
}
