/*
 * Full-screen outgoing call screen for an API call described by an APICallInfo passed in the
 * launching intent. It shows the callee number, listens for call-state broadcasts that update the
 * status text and the stored caller, callee and call id, and closes when a hangup state arrives.
 * The hangup button sends those stored ids to PBXProxy and closes the screen once the response
 * comes back, whatever its result.
 */
package com.pritedex.android.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritedex.android.FindRes;
import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.utils.BitmapUtils;

/**
 * 实现Voip outgoing呼叫界面全屏，必须使用Activity的flag来显示界面
 * */

public class VoipAPICallActivity extends Activity {

    private FindRes resources;

    private TextView statusText;
    private TextView nameText;
    private TextView numberText;
    private ImageView photoView;
    private ImageButton hangupButton;

    /**
     * Read once from the intent in onCreate, then updated by CallStateReceiver, so hangupCall
     * sends the most recently broadcast ids.
     */
    private APICallInfo callInfo;

    /**
     * Stays null when onCreate finishes early, which onDestroy checks before unregistering.
     */
    private CallStateReceiver stateReceiver;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only messages with what 1004 are handled; obj must be a Bitmap, which is made round
            // and shown in the photo view, and a wrong type is caught and printed rather than
            // thrown.
            if (msg.what == 1004) {

                try {
                    Bitmap bitmap = (Bitmap) msg.obj;

                    if (bitmap != null) {
                        Bitmap rbitmap = BitmapUtils.toRoundBitmap(bitmap);
                        photoView.setImageBitmap(rbitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private void setupViews() {

        // Requires resources and callInfo to be set first, since the layout, view ids and shown
        // number all come from them.
        setContentView(resources.layout("easiio_voip_api_call_layout"));
        /* set call view */
        statusText = (TextView) findViewById(resources.id("voip_call_status_textview"));
        nameText = (TextView) findViewById(resources.id("voip_call_name_textview"));
        numberText = (TextView) findViewById(resources.id("voip_call_number_textview"));
        photoView = (ImageView) findViewById(resources.id("voip_call_photo_img"));
        hangupButton = (ImageButton) findViewById(resources.id("voip_call_button_hangup"));
        hangupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hangupCall();
            }
        });

        // The name view shows the callee number and is set only here, not when broadcasts change
        // the number.
        nameText.setText(callInfo.callee_number);
    }

    private void hangupCall() {
        PBXProxy pbxProxy = PBXProxy.getInstance();

        // The callback finishes the activity on success and failure alike; success is only logged.
        // retry_id is sent as it came from the intent, since broadcasts never change it.
        pbxProxy.hangupCallWithTwoPhone(this, callInfo.caller_number, callInfo.callee_number, callInfo.call_id, callInfo.retry_id, new IResponseListener() {
            public void onResponseResult(boolean success, int code, String desc, Object data) {
                MarketLog.w("[PRITEDEX]VoipAPICallActivity", "hangupCallWithTwoPhone success ＝ " + success);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketLog.i("[PRITEDEX]VoipAPICallActivity", "onCreate(): Started");

        // Without an intent or its call-info extra the screen cannot work, so it finishes before
        // any view, receiver or window flag is set up.
        if (getIntent() == null) {
            MarketLog.e("[PRITEDEX]VoipAPICallActivity", "onCreate intent is null.");
            finish();
            return;
        }

        Parcelable p = getIntent().getParcelableExtra("com.pritedex.android.EXTRA_API_CALL_INFO");

        if (p == null) {
            MarketLog.e("[PRITEDEX]VoipAPICallActivity", "onCreate api call info is null.");
            finish();
            return;
        }

        callInfo = (APICallInfo) p;
        resources = FindRes.getInstance(this);
        // Must come before setContentView inside setupViews; requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏

        setupViews();

        //Broadcast Receiver to listen call state change
        stateReceiver = new CallStateReceiver();
        IntentFilter filter = new IntentFilter("com.pritedex.android.action.ACTION_UPDATE_TWO_CALL_STATE");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter);
        }

        // Keeps the screen on and shows the call over the lock screen, dismissing the keyguard;
        // onDestroy clears these three flags.
        getWindow().addFlags(//
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MarketLog.w("[PRITEDEX]VoipAPICallActivity", "onDestroy is starting...");

        // Any failure while clearing the flags is ignored so the receiver is still unregistered.
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        } catch (Exception ex) {

        }
        // The null check skips unregistering when onCreate returned early, since unregistering a
        // receiver that was never registered throws.
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        MarketLog.i("[PRITEDEX]VoipAPICallActivity", "onDestroy: finished...");
    }

    /**
     * 拦截回退按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press returns false without reaching the superclass, so the default back
        // handling does not start and the call screen stays open; other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        MarketLog.i("[PRITEDEX]VoipAPICallActivity", "onResume(): Started");
    }


    private class CallStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Only the two-call state action is handled, the same action the filter registered.
            if ("com.pritedex.android.action.ACTION_UPDATE_TWO_CALL_STATE".equals(intent.getAction())) {

                String callid = intent.getStringExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_ID");
                String state = intent.getStringExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_STATE");
                String caller = intent.getStringExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_CALLER");
                String callee = intent.getStringExtra("com.pritedex.android.EXTRA_TWO_CALL_CALL_CALLEE");

                MarketLog.w("[PRITEDEX]VoipAPICallActivity", "TwoCallStateChangeReceiver callid = " + callid + ", state = " + state + ", caller = " + caller + ", callee = " + callee);

                // Stored ids are overwritten before the state is checked, even for unknown states,
                // which leave the status text as it was.
                callInfo.callee_number = callee;
                callInfo.caller_number = caller;
                callInfo.call_id = callid;

                if (APICallInfo.STATE_CALLING.equals(state)) {
                    statusText.setText(resources.string("easiio_voip_status_calling"));
                } else if (APICallInfo.STATE_RINGING.equals(state)) {
                    statusText.setText(resources.string("easiio_voip_status_ringing"));
                } else if (APICallInfo.STATE_EARLY.equals(state)) {
                    statusText.setText(resources.string("easiio_voip_status_early"));
                } else if (APICallInfo.STATE_ANSWERED.equals(state)) {
                    statusText.setText(resources.string("easiio_voip_status_answered"));
                } else if (APICallInfo.STATE_BRIDGED.equals(state)) {
                    statusText.setText(resources.string("easiio_voip_status_bridged"));
                } else if (APICallInfo.STATE_HANGUP.equals(state)) {
                    // Hangup shows its status text and then closes the screen; every other known
                    // state only updates the text.
                    statusText.setText(resources.string("easiio_voip_status_hangup"));
                    finish();
                }
            }
        }
    }

}
