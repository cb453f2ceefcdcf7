/*
 * Joins a conference in the background and, on success, copies the conference details into the
 * shared TangConference singleton before opening the conference room on the UI thread.
 * onPreExecute shows a waiting dialog. doInBackground calls ConferenceMgrImpl with the caller's
 * user ID, password and display name, plus any IDs saved by an earlier join of the same
 * conference. onPostExecute dismisses the dialog, then either enters the room or shows a message
 * chosen by error code, and finally notifies the listener. The lock map in TangConference is both
 * read and written here, so a repeated join of one conference reuses the IDs from its last
 * successful join.
 */
package com.sellelor.uc.activity.conf;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.ConfJoinInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.TangConference;

/**
 * 加入会议的异步任务
 */
public class JoinConfTask extends AsyncTask<String, Integer, ReturnMessage> {
    private static final String TAG = JoinConfTask.class.getSimpleName();
    private Context context;
    private Conference conf;
    private Dialog dialog;
    /**
     * Receives the result after both success and failure; may be null.
     */
    private OnTaskFinishListener<ReturnMessage> listener;

    /**
     * The context serves the dialog and string lookups and is released at the end of
     * onPostExecute, so each instance serves a single run.
     */
    public JoinConfTask(Context context, Conference conf, OnTaskFinishListener<ReturnMessage> listener) {
        super();
        this.context = context;
        this.conf = conf;
        this.listener = listener;
    }

    @Override
    protected ReturnMessage doInBackground(String... params) {
        ReturnMessage rm = null;
        // Expects userId, confPwd and showName in that order; with fewer than three values no join
        // is attempted and a ReturnMessage built with -1 is returned.
        if (params == null || params.length < 3) {
            LogUtil.e(TAG, "doInBackground->params is null or length less than 3");
            rm = new ReturnMessage(-1);
        } else {
            String userId = params[0];
            String confPwd = params[1];
            String showName = params[2];
            TangConference tang = TangConference.getInstance();

            int tempConfId = 0;
            int tempUserId = 0;
            // The lock map stores, under the conference ID as text, the "confId#userId" pair from
            // the last successful join; e.g. "123#45" gives tempConfId 123 and tempUserId 45, and
            // with no entry both stay 0.
            String tempconfIdUserIdString = TangConference.getTempLockConfMap()
                    .get(String.valueOf(conf.confId));
            if (tempconfIdUserIdString != null) {
                String[] tempStrings = tempconfIdUserIdString.split("#");
                tempConfId = Integer.parseInt(tempStrings[0]);
                tempUserId = Integer.parseInt(tempStrings[1]);
            }

            // Instant conferences are joined with the host ID and saved user ID only; password and
            // display name are used just for other conferences.
            if (conf.isInstant) {
                rm = ConferenceMgrImpl.getInstance().joinInstanceConf(conf.hosterId, tempUserId);
            } else {
                rm = ConferenceMgrImpl.getInstance().joinConference(userId, confPwd, showName, tempConfId, tempUserId,
                        conf.confId);
            }
            if (rm.isSuccess()) {
                tang.setConfId(conf.confId);
                tang.setConfPwd(conf.confPwd);
                tang.setHostId(conf.hosterId);
                tang.setConfName(conf.confName);
                tang.setHostName(conf.hosterName);
                tang.setInstant(conf.isInstant);
                tang.setSpeakerUserID(conf.speakerUserId);
                tang.setRelateDiscussionID(conf.relateDiscussionId);
                // Join info must be stored before the map update below, which reads its confId and
                // userId back from the singleton.
                tang.setJoinInfo((ConfJoinInfo) rm.body);

                TangConference.getTempLockConfMap().put(String.valueOf(conf.confId), tang.getJoinInfo().confId + "#"
                        + tang.getJoinInfo().userId);
            }
        }
        return rm;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "JoinConfTask->onPreExecute");
        // Shown on the UI thread before the background work starts and dismissed first thing in
        // onPostExecute.
        dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        LogUtil.d(TAG, "JoinConfTask->onPostExecute");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (result.isSuccess()) {
            TangConference tang = TangConference.getInstance();
            // Depends on the singleton fields filled in doInBackground.
            tang.joinConfRoom(context);
        } else {
            String errorMsg = "";
            // Known server codes get specific localized messages; any other code, including the -1
            // from missing parameters, falls to the generic join-failure text.
            switch (result.errorCode) {
                case 1020:
                    errorMsg = context.getString(R.string.conf_join_endedconf_msg);
                    break;
                case 1044:
                    errorMsg = context.getString(R.string.conf_join_before_45_fail);
                    break;
                case 1032:
                    errorMsg = context.getString(R.string.conf_join_beforestart_gt30min_msg);
                    break;
                case 1030:
                    errorMsg = context.getString(R.string.conf_join_not_start_msg);
                    break;
                case 1035:
                    errorMsg = context.getString(R.string.conf_join_reject_joinconf_fail);
                    break;
                case 1048:
                    errorMsg = context.getString(R.string.conf_join_already_locked_msg);
                    break;
                case 1023:
                    errorMsg = context.getString(R.string.conf_join_already_cancel_msg);
                    break;
                case 1028:
                    errorMsg = context.getString(R.string.conf_join_pwd_error_msg);
                    break;
                case 1029:
                    errorMsg = context.getString(R.string.conf_join_members_full_msg);
                    break;
                case 1031:
                    errorMsg = context.getString(R.string.conf_join_account_already_inuse_msg);
                    break;
                case 170:
                    errorMsg = context.getString(R.string.conf_room_network_error_msg);
                    break;
                default:
                    errorMsg = context.getString(R.string.conf_join_failure_msg);
                    break;
            }
            PromptUtil.showProgressResult(context, errorMsg, 170, null);
        }

        // Runs after the room is opened or the error is shown, whichever outcome occurred.
        if (listener != null) {
            listener.onFinish(result);
        }

        // Dropping these references keeps the finished task from holding on to the Activity
        // context.
        conf = null;
        context = null;
        super.onPostExecute(result);
    }
}
