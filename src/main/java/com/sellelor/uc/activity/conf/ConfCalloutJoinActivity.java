/*
 * Shows a waiting screen with a wave animation while a call-out places a phone into a conference.
 * The screen closes when a broadcast reports that the matching party's call state went from 2 to 0
 * (failure) or from 2 to 3 (joined), or when a phone call comes in, or after a 40-second timeout.
 * It also closes after the user's cancel, which first sends a hang-up task with code 2002.
 * Receivers and the timeout are set up in onCreate and released in onDestroy.
 */
package com.sellelor.uc.activity.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.ShakeHelper;
import com.sellelor.uc.base.widget.WaveImageView;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.receiver.PhoneStateReceiver;
import com.sellelor.uc.thrift.CallStateContent;

public class ConfCalloutJoinActivity extends BaseActivity{

    private String logTag = ConfCalloutJoinActivity.class.getSimpleName();

    private Conference conference;
    private ConfCallOutResultInfo callOutInfo;

    private WaveImageView waveView;
    private ImageView avatarView;
    private Button cancelButton;

    private Context context;

    private BroadcastReceiver callStateReceiver;
    private BroadcastReceiver incomingCallReceiver;
    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Set only by the cancel button; it suppresses the failure toast for the 2 to 0 state change
     * that follows a hang-up the user asked for.
     */
    private boolean cancelledByUser = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * onTimeout runs there; the runnable is kept in a field so onDestroy can remove exactly the
     * one that was posted.
     */
    private final Handler timeoutHandler = new Handler();
    private final Runnable timeoutRunnable = () -> onTimeout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_call_out_join);
        context = this;
        initViews();

        // Receivers are registered before the extras are read; when the conference extra is
        // missing, finish() does not stop onCreate, so the wave and the timeout still start and
        // onDestroy releases them.
        registerCallStateReceiver();
        registerPhoneReceiver();

        readIntentExtras();

        startWave();

        scheduleTimeout();
    }

    private void startWave() {
        waveView.startWave();
    }

    private void initViews() {
        waveView = (WaveImageView)findViewById(R.id.call_out_wave_view);
        avatarView = (ImageView)findViewById(R.id.call_out_center_avatar);
        cancelButton = (Button)findViewById(R.id.cancel_call_out_btn);

        waveView.setOnWaveIncreaseListener(new WaveImageView.OnWaveIncreaseListener() {
            @Override
            public void onWaveIncrease() {
                ShakeHelper.shake(avatarView);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelledByUser = true;
                hangUp();
            }
        });
    }

    private void readIntentExtras() {
        conference = (Conference) getIntent().getSerializableExtra("extra_conference");
        callOutInfo = (ConfCallOutResultInfo) getIntent().getSerializableExtra("extra_conf_dial_info");
        if (conference == null) {
            finish();
        }
    }

    private void scheduleTimeout() {
        // 40000 ms is the 40 seconds named in the log line; if no success or failure state arrives
        // by then, the screen simply closes without hanging up.
        timeoutHandler.postDelayed(timeoutRunnable, 40000);
    }

    private void onTimeout() {
        LogUtil.info(logTag, "40s timeout, call no response");
        finish();
    }

    private void hangUp() {

        // No call-out info means no hang-up request can be built, so the screen just closes.
        if (callOutInfo == null) {
            finish();
            return;
        }

        // 2002: 结束外呼
        new ConfCallOutTask(this, 2002, conference,
                callOutInfo, (retObj) -> onHangUpResult(retObj)).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void onHangUpResult(ReturnMessage result) {

        // callOutInfo is non-null here because hangUp returns early otherwise, so a null result or
        // an unsuccessful one shows the failure toast before the screen closes.
        if ((callOutInfo != null && result == null) || !result.isSuccess()) {
            DialogHelper.showToastWithContext(context.getString(R.string
                    .conf_hang_up_fail), context, true);
        }
        finish();
    }

    private void registerPhoneReceiver() {
        // A PhoneStateReceiver is registered through BroadcastHelper alongside a local receiver
        // that closes this screen on the incoming-call action.
        phoneStateReceiver = new PhoneStateReceiver();
        BroadcastHelper.registerPhoneStateReceiver(phoneStateReceiver);
        incomingCallReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.info(logTag, "onReceive->action=%s", action);
                if (action.equals("com.sellelor.uc.action.phonestate.incoming")) {
                    LogUtil.info(logTag, "onReceive->in coming phone.finish");

                    // 收到来电直接将界面关闭
                    finish();
                }
            }
        };
        BroadcastHelper.registerPhoneIncomingReceiver(incomingCallReceiver);
    }

    private void registerCallStateReceiver() {
        callStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                Message calloutStateMsg = (Message)intent.getSerializableExtra(
                        "extra_conference_call_out_state_msg");

                if ("com.sellelor.uc.action.calloutstate".equals(action)) {
                    // The message extra is read for every broadcast this receiver gets, but it is
                    // only used for the call-out state action.
                    CallStateContent content = (CallStateContent) calloutStateMsg.content;
                    if (content == null || callOutInfo == null) {
                        return;
                    }

                    // 不是该手机号码的回调忽略（其他手机号在会议中的拨出状态变化，与本次邀请无关）
                    if (!content.partyId.equals(callOutInfo.partyId)) {
                        return;
                    }

                    // 状态2 -> 0：外呼失败；状态2 -> 3：加入成功
                    if (!cancelledByUser && content.oldCallState == 2
                            && content.newCallState == 0) {
                        DialogHelper.showToastWithContext(getResources().getString(R.string
                                .conf_call_out_fail), context, false);
                        finish();
                    } else if (content.oldCallState == 2
                            && content.newCallState == 3) {
                        DialogHelper.showToastWithContext(getResources().getString(R.string
                                .cloud_join_success_tip), context, false);
                        finish();
                    }
                }
            }
        };

        BroadcastHelper.registerCallOutStateReceiver(context, callStateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending timeout keeps onTimeout from calling finish() after the activity is
        // gone; each receiver is then unregistered and its field cleared.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (callStateReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(callStateReceiver);
        }
        callStateReceiver = null;

        if (incomingCallReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(incomingCallReceiver);
        }
        incomingCallReceiver = null;

        if (phoneStateReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(phoneStateReceiver);
        }
        phoneStateReceiver = null;
    }

}
