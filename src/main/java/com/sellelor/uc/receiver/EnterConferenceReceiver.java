/*
 * Reacts to two telephony broadcasts. When the phone state turns idle, it clears the current
 * user's in-room flag. It then broadcasts a finish-call-out action, unless JoinConfCallOutActivity
 * marked the hang-up as coming from its cancel button; in that case it resets the mark instead.
 * When a call is dialed, it cancels any pending dial task. If the number starts with the user's
 * access number, it also schedules a task 13 seconds later that clears the saved enter password
 * when the network checks fail and always drops the cached access conference.
 */
package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.JoinConfCallOutActivity;
import com.sellelor.uc.base.access.EnterConferenceUtil;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * com.sellelor.uc.receiver.EnterConferenceReceiver
 */
public class EnterConferenceReceiver extends BroadcastReceiver {
    /**
     * The tag is a per-instance field, not static.
     */
    private String TAG = EnterConferenceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive->intent.action = " + intent.getAction());

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
        {
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from TelephonyManager, not from an intent extra.
            int state = telephonyManager.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    UserInfo user = MyApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        user.isInRoom = false;
                    }
                    // The flag is static and shared with JoinConfCallOutActivity; it is consumed
                    // once here, so the next idle state broadcasts again.
                    if (!JoinConfCallOutActivity.isHangUpByCancelBtn) {
                        Intent inconIntent = new Intent();
                        inconIntent.setAction("com.sellelor.uc.action.finishCallout");
                        context.sendBroadcast(inconIntent);
                    } else {
                        JoinConfCallOutActivity.isHangUpByCancelBtn = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //通话过程
                    Log.i(TAG, "CALL_STATE_OFFHOOK->" + phoneNumber);

                    if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())
                            && !NetworkUtil.is2GNet(MyApplication.getInstance())
                            && DeviceUtil2.checkApn(MyApplication.getInstance()) != 4
                            && DeviceUtil2.isPhoneUse()) {  //如果处于网络非2Gpa场景下
                    }
                    break;
                default:
                    break;
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // getResultData gives the number being dialed as left by earlier receivers, and null
            // if one of them cancelled the call.
            String outNumber = getResultData(); //如果是广播而且是打电话
            if (outNumber != null) {
                // The pending dial task is cancelled for any outgoing call with a number, before
                // the access-number check.
                if (EnterConferenceUtil.dialNumRunnable != null) {
                    TimerUtil.cancelTask(EnterConferenceUtil.dialNumRunnable);
                }
                UserInfo currentUser = MyApplication.getInstance().getCurrentUser();
                String accessNum = currentUser != null ? currentUser.accessNumber : null; //获取接入号码
                LogUtil.i(TAG, "accessNum==" + accessNum + "    outNum==" + outNumber);
                // This is a prefix match: with access number "4008", a dialed "40081234#" matches.
                if (accessNum != null && outNumber.startsWith(accessNum)) {
                    TimerUtil.execute(new Runnable() { //设定强制超时的时间间隔
                        @Override
                        public void run() {
                            Log.d(TAG, "skiptime==" + System.currentTimeMillis());
                            Conference conf = (Conference) MyApplication.getInstance().pullFromCache("global_access_conference");
                            // The saved password is kept only when all four checks pass: network
                            // available, not 2G, checkApn not 4, and the phone in use. If any
                            // check fails, the password is cleared.
                            if (NetworkUtil.isNetworkAvailable(context) && !NetworkUtil.is2GNet(context) && DeviceUtil2.checkApn(context) != 4 && DeviceUtil2.isPhoneUse()) {
                                if (conf == null) {
                                    LogUtil.w(TAG, "onRecieve->access conf is null");
                                }
                            } else {
                                //清空密码
                                PreferenceMgr.getUserInstance().setStringConfigValue("enterPwd", "");
                            }
                            // The cached conference is removed in both branches, so each access
                            // call uses the entry at most once.
                            MyApplication.getInstance().removeFromCache("global_access_conference");
                        }
                    }, 13000);
                }
            }
        }
    }
}
