/*
 * Shows a small dialog-styled activity that asks the user whether to enter a conference, either an
 * upcoming one announced by an alert message or the conference the app is already running.
 * onCreate reads the mode from the launching intent, finds the views, wires both buttons to
 * onClick and fills the title and message in initData, which finishes the activity at once when
 * the alert data is unusable or the user is already in that conference. Confirm starts or resumes
 * the conference according to the same mode, and both buttons close the activity.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.TangConference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfAlertContent;
import com.sellelor.uc.thrift.ConfAlertMessageId;

public class EnterConferenceDialog extends Activity implements View.OnClickListener {
    private static final String TAG = EnterConferenceDialog.class.getSimpleName();
    
    /**
     * Intent extra read in onCreate; callers set it to MODE_CREATE or MODE_RESUME, and a missing
     * extra is read as MODE_CREATE.
     */
    public static final String GOTO_MODE_KEY = "goto_mode_key";
    
    public static final int MODE_CREATE = 0x10;
    public static final int MODE_RESUME = 0x20;
    
    private Context mInstance;
    /**
     * Fixed once in onCreate; it selects both the initData branch and the confirm action in
     * onClick, so the two must stay in step.
     */
    private int gotoMode;
    
    private Dialog mDialog;
    private BroadcastReceiver confReceiver;
    
    private TextView titleTV, msgTV;
    private Button confirmBtn, cancelBtn;
    
    /**
     * Only set in create mode, from the DAO lookup in initData, and read by attempEnterConference;
     * in resume mode it stays null.
     */
    private Conference conf;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        
        // Window features must be requested before content is added, so this call has to come
        // before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_enterconf_dialog);
        
        gotoMode = getIntent().getIntExtra(GOTO_MODE_KEY, MODE_CREATE);
        
        // Order matters: initListener and initData use the views that initView looks up, and
        // calling them first would hit null fields.
        initView();
        initListener();
        initData();

        registerBrocastReceiver();
    }
    
    private void registerBrocastReceiver() {
    }
    
    private void initView() {
        LogUtil.d(TAG, "initView");
        
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        confirmBtn = (Button)findViewById(R.id.common_confirm_btn);
        cancelBtn = (Button)findViewById(R.id.common_cancel_btn);
        msgTV = (TextView)findViewById(R.id.common_alert_msg);
    }

    private void initListener() {
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
    
    private void initData() {
        // Create mode expects a serializable Message under "extra_message" whose content is a
        // ConfAlertContent; resume mode needs no extras.
        if (gotoMode == MODE_CREATE) {
            Intent intent = getIntent();
            Message msg = (Message)intent.getSerializableExtra("extra_message");
            
            // A missing or wrong-typed message closes the activity before anything is shown.
            if (msg == null || !(msg.content instanceof ConfAlertContent)) {
                LogUtil.e(TAG, "initData->show conf alert failure, param of msg not valid");
                finish();
                return;
            } else {
                ConfAlertContent confAlertContent = (ConfAlertContent)msg.content;
                int startTime = confAlertContent.startTime;
                int confId = confAlertContent.confId;
                int type = msg.protocolId;
                
                // Already in this conference, no need to prompt
                if (MyApplication.getInstance().getCurrentUser().isInMeeting()
                        && TangConference.getInstance().getConfId() == confId) {
                    LogUtil.i(TAG, "initData->user already join this conf, id = %d", confId);
                    finish();
                    return;
                }
                
                String alertText;
                // Only the FifteenMinutesAlert protocol id picks the 15-minute text; every other
                // id, whatever its value, falls back to the 3-minute text.
                if (type == ConfAlertMessageId.FifteenMinutesAlert.getValue()) {
                    alertText = getString(R.string.conf_15min_start_alert_msg);
                } else {
                    alertText = getString(R.string.conf_3min_start_alert_msg);
                }
                msgTV.setText(alertText);
                
                // The conference is looked up by the pair of confId and startTime from the alert;
                // if it is not stored locally there is nothing to start, so the activity closes.
                ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(confId, startTime);
                if (rm.isSuccess()) {
                    conf = (Conference)rm.body;
                    titleTV.setText(conf.confName);
                } else {
                    LogUtil.e(TAG, "initData->show conf alert failure, conference not found");
                    finish();
                    return;
                }
            }
        } else {
            // Resume mode takes the name from the TangConference singleton, i.e. the conference
            // currently held by the app.
            String confName = TangConference.getInstance().getConfName();
            titleTV.setText(confName);
            msgTV.setText(R.string.calling_dialog_resume);
        }
    }
    
    @Override
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick->view.id = %d", v.getId());
        switch (v.getId()) {
        case R.id.common_confirm_btn:
            // The confirm action follows gotoMode, and the activity then finishes right away
            // without waiting for the start to complete.
            if (gotoMode == MODE_CREATE) {
                attempEnterConference();
            } else {
                attempEnterResumeConference();
            }
            finish();
            break;
        case R.id.common_cancel_btn:
            finish();
            break;
        }
    }
    
    private void attempEnterResumeConference() {
        // This activity is passed as the context for opening the conference room.
        TangConference.getInstance().gotoConfRoom(this);
        finish();
    }
    
    private void attempEnterConference() {
        // Prefers the application's recorded top activity as the launch context and falls back to
        // this activity when none is recorded; a non-null value must be a Context or the cast
        // throws.
        Object obj = MyApplication.getInstance().getTopActivity();
        Context cxt = null;
        if (obj != null) {
            cxt = (Context)obj;
        } else {
            cxt = this;
        }
        
        // The callback finishes this activity once starting completes; onClick has usually
        // finished it already by then.
        IntentUtil.startConference(cxt, conf, new FinishCallback<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                LogUtil.d(TAG, "onFinish->");
                finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Drops the view and conference references before the framework tears the activity down.
        confirmBtn = null;
        cancelBtn = null;
        titleTV = null;
        msgTV = null;
        conf = null;
        
        super.onDestroy();
    }
    
}
