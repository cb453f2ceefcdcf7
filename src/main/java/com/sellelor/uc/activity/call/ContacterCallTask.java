/*
 * Looks up the person to call on a background thread, then opens the call menu for them on the UI
 * thread, with an optional progress popup around the lookup. type picks the mode. For call
 * records, the CallRecord comes from the constructor arguments and is resolved through the contact
 * cache or the local phone book. For contacts, the user id comes from execute's first argument,
 * and a Contacter among the constructor arguments serves as a fallback when the lookup fails.
 * Every path through handleResult dismisses the popup and drops the activity and argument
 * references.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;

public class ContacterCallTask extends AsyncTask<Object, Integer, ReturnMessage> {
    private final static String TAG = "ContacterCallTask";

    public final static int ACTION_QUERY_CONTACTER = 1;
    public final static int ACTION_QUERY_CALL_RECORD = 2;

    private int type;
    private boolean showProgress;
    private Activity activity;
    /**
     * Constructor arguments, separate from the arguments passed to execute; handleResult reads
     * this field, not execute's.
     */
    private Object[] args;
    private PopupWindow waitingPopup;

    public ContacterCallTask(int type, boolean showProgress, Activity activity, Object... args) {
        this.type = type;
        this.showProgress = showProgress;
        this.activity = activity;
        this.args = args;
    }

    @Override
    protected void onPreExecute() {

        if (showProgress) {
            // Created on the UI thread before doInBackground starts and dismissed in handleResult.
            waitingPopup = DialogHelper.showProgressPopupFromActivity(activity, activity.getString(R.string.common_waiting_msg));
        }

        super.onPreExecute();
    }

    @Override
    protected ReturnMessage doInBackground(Object... args) {
        return queryContacter(args);
    }

    /**
     * The parameter holds execute's arguments and hides the field, so the call-record branch uses
     * this.args explicitly while the contact branch reads the execute arguments.
     */
    protected ReturnMessage queryContacter(Object... args) {
        ReturnMessage result = null;
        switch (type) {
            case ACTION_QUERY_CALL_RECORD:
                CallRecord record = (CallRecord) this.args[0];
                if (record.isPhoneContact()) {
                    //查询关联联系人信息
                    result = ContacterCache.getInstance().getContacterInfo(record.userId);
                } else if (record.isGroupContact()) {
                    PhoneContacter contacter = null;
                    // A positive userId is treated as a phone book raw id; otherwise the record's
                    // phone number is used for the lookup.
                    if (record.userId > 0) {  //未记录联系人 查询本地号码
                        contacter = PhoneBookManager.getInstance().findContacterByRawId(activity, String.valueOf(record.userId));
                    } else {
                        contacter = PhoneBookManager.getInstance().lookupContacterByPhone(record.phoneNumber);
                    }

                    if (contacter != null) {
                        // A found phone book entry becomes the body of a result with code 0; a
                        // miss becomes code -1.
                        result = new ReturnMessage(0, null, contacter);
                    } else {
                        result = new ReturnMessage(-1);
                    }
                } else {
                    result = new ReturnMessage(-1);
                }
                break;

            case ACTION_QUERY_CONTACTER:
                // Fetches a single contact; execute's first argument must be an Integer user id.
                result = ContacterCache.getInstance().fetchContacters(new int[]{(int) args[0]}, 1);
                if (result.isSuccess()) {
                    List<Contacter> contacters = (List<Contacter>) result.body;
                    // An empty or null list is turned into error -1, so handleResult takes the
                    // failure path even though the fetch succeeded.
                    if (contacters != null && contacters.size() > 0) {
                        result.body = contacters.get(0);
                    } else {
                        result.errorCode = -1;
                    }
                } else {
                    LogUtil.warn(TAG, "doInBackground-> err " + result.toString());
                }
                break;

            default:
                result = new ReturnMessage(-1);
                break;
        }

        return result;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    /**
     * Runs on the UI thread; the popup is dismissed first so it closes whatever the result is.
     */
    protected void handleResult(ReturnMessage result) {
        if (waitingPopup != null) {
            waitingPopup.dismiss();
            waitingPopup = null;
        }

        switch (type) {
            case ACTION_QUERY_CALL_RECORD:
                CallRecord record = (CallRecord) this.args[0];
                if (result.isSuccess()) {
                    // The call menu opens only when callUseLastRecord returns false and the body
                    // is a Contacter.
                    if (!CallUtil.callUseLastRecord(activity, record, result.body)) {
                        if (result.body instanceof Contacter) {
                            try {
                                // A NullPointerException from building the menu is reported to the
                                // user as an empty phone number.
                                new UserCallMenu(activity, (Contacter) result.body).show();
                            } catch (NullPointerException e) {
                                LogUtil.error(TAG, "onDialClick->exception %s", e.getMessage());
                                DialogHelper.showToast(activity.getString(R.string.phone_call_number_empty), false);
                            }
                        }
                    }
                } else {
                    LogUtil.warn(TAG, "onPostExecute->task execute failure, errorCode = %d, record = %s", result.errorCode, record);
                    // On failure the last record is still offered for the call, with no contact
                    // data.
                    CallUtil.callUseLastRecord(activity, record, null);
                }
                break;
            case ACTION_QUERY_CONTACTER:

                Contacter contacter = null;
                if (result.isSuccess()) {
                    contacter = (Contacter) result.body;
                } else {
                    // Falls back to a Contacter passed to the constructor; without one, the user
                    // sees a message and the menu is not shown.
                    if (args.length > 0 && args[0] instanceof Contacter) {
                        contacter = (Contacter) args[0];
                    } else {
                        DialogHelper.showToast(activity.getString(R.string.phone_call_menu_user_null), true);
                        // This early return skips the release at the end of the method, so
                        // references are released here too.
                        releaseReferences();
                        super.onPostExecute(result);
                        return;
                    }
                }
                try {
                    new UserCallMenu(activity, contacter).show();
                } catch (NullPointerException e) {
                    LogUtil.error(TAG, "onDialClick->exception %s", e.getMessage());
                    DialogHelper.showToast(activity.getString(R.string.phone_call_number_empty), false);
                }
                break;
            default:
                break;
        }

        releaseReferences();
        super.onPostExecute(result);
    }

    /**
     * Clears the references so the finished task does not keep the activity alive; nothing in the
     * task may use them afterwards.
     */
    private void releaseReferences() {
        activity = null;
        args = null;
        waitingPopup = null;
    }
}
