/*
 * Shows and edits call forwarding: one on/off switch plus a forwarding number for each of five
 * presence states (online, in a call, do not disturb, offline, away). onCreate binds the views,
 * loads the stored switch state and numbers from SettingsDAO, and only then attaches the switch
 * listener. Each later toggle shows or hides the number rows and sends the new state to
 * SettingsMgr on a worker thread through UpdCallTask. Tapping a row opens
 * CallForwardChooseNumberActivity with that state's request code, and the returned number updates
 * the matching label. Pressing back hands the switch state to the caller.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.settings.SettingsMgr;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;

public class CallForwardOptionsActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = CallForwardOptionsActivity.class.getSimpleName();
    
    public static final String OF_WHAT_STATE = "";
    /**
     * Request codes tell onActivityResult which row started the picker, so each must stay distinct
     * and match the case that sets the same row's label.
     */
    public static final int ONLINE_REQUESTCODE = 1001; // 在线
    static final int MEETING_REQUESTCODE = 1002; // 会议
    static final int BUSY_REQUESTCODE = 1003; // 请勿打扰
    static final int OFFLINE_REQUESTCODE = 1004; // 离线
    static final int AWAY_REQUESTCODE = 1005; // 离开
    
    TextView tView;
    /**
     * Context used by UpdCallTask for prompts; onDestroy sets it to null so a task finishing late
     * can see the screen is gone.
     */
    Context instance;
    ImageView backBtn;
    
    RelativeLayout onlineCallLV;// 在线
    TextView onlineCallTV;
    
    RelativeLayout talkingCallLV;// 通话中
    TextView callingCallTV;
    
    RelativeLayout busyCallLV;// 请勿打扰
    TextView busyCallTV;
    
    RelativeLayout offlineCallLV;// 离线
    TextView offlineCallTV;
    
    RelativeLayout awayCallLV;// 离开
    TextView awayCallTV;
    
    /**
     * Holds the five state rows; it is shown only while the switch is on.
     */
    LinearLayout hidenLayout;
    Switch callForwardSwitch;
    /**
     * Read only in numInit and nulled in onDestroy.
     */
    SettingsDAO settingsDAO;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_tansfer_call);
        instance = this;
        settingsDAO = AppFactory.getSettingsDAO();
        
        initView();
        // Found after initView and before numInit, because numInit sets its checked state.
        callForwardSwitch = (Switch) findViewById(R.id.switch1);
        // numInit runs before initSwitch so the stored state is applied while no listener is
        // attached; otherwise opening the screen would start an update task.
        numInit();
        initSwitch();
    }
    
    // 呼叫转移开关监听
    private void initSwitch()
    {
        // Fires on each user toggle after onCreate; every toggle starts a new task and earlier
        // tasks are not cancelled.
        callForwardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                hidenLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Runs on the shared common pool with the new state as the single parameter.
                new UpdCallTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, isChecked);
            }
        });
    }
    
    public void initView()
    {
        tView = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        tView.setText(R.string.setting_base_call_transfer);
        backBtn.setVisibility(View.VISIBLE);
        // RelativeLayout
        hidenLayout = (LinearLayout) findViewById(R.id.hiden);
        onlineCallLV = (RelativeLayout) findViewById(R.id.online);
        talkingCallLV = (RelativeLayout) findViewById(R.id.meeting);
        busyCallLV = (RelativeLayout) findViewById(R.id.busy);
        offlineCallLV = (RelativeLayout) findViewById(R.id.offline);
        awayCallLV = (RelativeLayout) findViewById(R.id.away);
        // TextView
        onlineCallTV = (TextView) findViewById(R.id.space_right);
        callingCallTV = (TextView) findViewById(R.id.busy_right);
        busyCallTV = (TextView) findViewById(R.id.notdisturb_right);
        offlineCallTV = (TextView) findViewById(R.id.offline_right);
        awayCallTV = (TextView) findViewById(R.id.away_right);
        // 加入监听事件
        onlineCallLV.setOnClickListener(this);
        talkingCallLV.setOnClickListener(this);
        busyCallLV.setOnClickListener(this);
        offlineCallLV.setOnClickListener(this);
        awayCallLV.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        
    }
    
    public void numInit()
    {
        // setChecked here does not trigger the listener yet, so hidenLayout visibility is set in
        // onStart instead.
        callForwardSwitch.setChecked(settingsDAO.getBooleanValue("callfor_switch"));
        
        String onlineNum = settingsDAO.getNumValue("callfor_online_number");
        String talkingNum = settingsDAO.getNumValue("callfor_talking_number");
        String busyNum = settingsDAO.getNumValue("callfor_busy_number");
        String offlineNum = settingsDAO.getNumValue("callfor_offline_number");
        String awayNum = settingsDAO.getNumValue("callfor_away_number");
        
        // 在线
        if (TextUtils.isEmpty(onlineNum))
        {
            onlineCallTV.setText(getString(R.string.setting_base_transfer_call_no));
        }
        else
        {
            onlineCallTV.setText(onlineNum);
        }
        
        // 会议中
        if (TextUtils.isEmpty(talkingNum))
        {
            callingCallTV.setText(getString(R.string.setting_base_transfer_call_no));
        }
        else
        {
            callingCallTV.setText(talkingNum);
        }
        
        // 请勿打扰
        if (TextUtils.isEmpty(busyNum))
        {
            busyCallTV.setText(getString(R.string.setting_base_transfer_call_no));
        }
        else
        {
            busyCallTV.setText(busyNum);
        }
        
        // 离线
        if (TextUtils.isEmpty(offlineNum))
        {
            offlineCallTV.setText(getString(R.string.setting_base_transfer_call_no));
        }
        else
        {
            offlineCallTV.setText(offlineNum);
        }
        
        // 离开
        if (TextUtils.isEmpty(awayNum))
        {
            awayCallTV.setText(getString(R.string.setting_base_transfer_call_no));
        }
        else
        {
            awayCallTV.setText(awayNum);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        LogUtil.d(TAG, "isChecked=%s", callForwardSwitch.isChecked());
        // Applies the visibility for the stored state, which the listener never saw, and reapplies
        // it each time the screen starts.
        hidenLayout.setVisibility(callForwardSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        instance = null;
        settingsDAO = null;
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        // Each state row opens the same picker, naming the state under "what" and passing the
        // label text under "num"; when no number is set, that text is the placeholder string, not
        // an empty string.
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            
            // The "meeting" row, the "calling" key, callingCallTV and MEETING_REQUESTCODE all
            // belong to the in-call state.
            case R.id.meeting:// 通话中点击
                intent = new Intent(this, CallForwardChooseNumberActivity.class);
                intent.putExtra("what", "calling");
                intent.putExtra("num", callingCallTV.getText().toString());// 传递号码
                startActivityForResult(intent, MEETING_REQUESTCODE);
                break;
            
            case R.id.busy: // 请勿打扰点击
                intent = new Intent(this, CallForwardChooseNumberActivity.class);
                intent.putExtra("what", "busy");
                intent.putExtra("num", busyCallTV.getText().toString());// 传递号码
                startActivityForResult(intent, BUSY_REQUESTCODE);
                break;
            
            case R.id.away: // 离开点击
                intent = new Intent(this, CallForwardChooseNumberActivity.class);
                intent.putExtra("what", "away");
                intent.putExtra("num", awayCallTV.getText().toString());// 传递号码
                startActivityForResult(intent, AWAY_REQUESTCODE);
                break;
            
            case R.id.online: // 在线点击
                intent = new Intent(this, CallForwardChooseNumberActivity.class);
                intent.putExtra("what", "online");
                intent.putExtra("num", onlineCallTV.getText().toString());// 传递号码
                startActivityForResult(intent, ONLINE_REQUESTCODE);
                break;
            
            case R.id.offline: // 离线点击
                intent = new Intent(this, CallForwardChooseNumberActivity.class);
                intent.putExtra("what", "offline");
                intent.putExtra("num", offlineCallTV.getText().toString());// 传递号码
                startActivityForResult(intent, OFFLINE_REQUESTCODE);
                break;
            
            default:
                break;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing Intent leaves every label unchanged.
        if (data == null || resultCode != RESULT_OK)
        {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
            return;
        }
        Bundle bundle = data.getExtras();
        String num = bundle.getString(Constants.SETRESULT_NUMBER);
        String inputNum = num;
        // An empty number from the picker shows the placeholder, the same rule numInit uses.
        if (TextUtils.isEmpty(num))
        {
            inputNum = getString(R.string.setting_base_transfer_call_no);
        }
        
        // Only the on-screen label changes here; nothing in this method writes to SettingsDAO.
        // Unknown request codes are ignored.
        switch (requestCode)
        {
            case ONLINE_REQUESTCODE:
                onlineCallTV.setText(inputNum);
                break;
            
            case MEETING_REQUESTCODE: // 会议中
                callingCallTV.setText(inputNum);
                break;
            
            case BUSY_REQUESTCODE: // 请勿打扰
                busyCallTV.setText(inputNum);
                break;
            
            case OFFLINE_REQUESTCODE: // 离线
                offlineCallTV.setText(inputNum);
                break;
            
            case AWAY_REQUESTCODE: // 离开
                awayCallTV.setText(inputNum);
                break;
            
            default:
                break;
        
        }
    }
    
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent();
        // The switch state goes back under "answer_policy" with RESULT_OK, whether or not the last
        // update task succeeded.
        i.putExtra("answer_policy", callForwardSwitch.isChecked());
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }
    
    /**
     * Sends one Boolean state to SettingsMgr and maps the returned code to a prompt: 0 shows
     * nothing, 170 shows the network error message, and any other code shows the timeout message.
     */
    class UpdCallTask extends AsyncTask<Boolean, Void, Integer>
    {
        Dialog pDialog;
        
        @Override
        protected Integer doInBackground(Boolean... params)
        {
            ReturnMessage rm = new ReturnMessage();
            // 171 is kept when the manager returns null, and 101 is used when no state is passed;
            // both fall to the default branch. For example, a null ReturnMessage gives 171, which
            // shows login_network_timeout_msg.
            int resultCode = 171;
            
            if (params == null || params.length <= 0)
            {
                resultCode = 101;
            }
            else
            {
                
                Boolean state = params[0];
                // Runs on the worker thread; the result is the errorCode of the returned message.
                rm = SettingsMgr.getInstance().updateCallForwardState(state);
                if (null != rm)
                {
                    resultCode = rm.errorCode;
                }
            }
            return resultCode;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
                pDialog = null;
            }
            
            // After onDestroy, instance is null, so no prompt is shown over a destroyed activity.
            if (instance == null)
            {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            
            // Outcomes other than 0 pass the activity, a message and a code to
            // PromptUtil.showProgressResult: 170 for a network error, -1 for the rest.
            switch (result)
            {
                case 0:
                    break;
                case 170:// 网络失败
                    PromptUtil.showProgressResult(instance,
                            instance.getString(R.string.common_network_error_msg),
                            170,
                            null);
                    break;
                default:
                    PromptUtil.showProgressResult(instance,
                            instance.getString(R.string.login_network_timeout_msg),
                            -1,
                            null);
                    break;
            }
        }
        
        @Override
        protected void onCancelled()
        {
            // Clears the dialog reference when the task is cancelled, so onPostExecute, which does
            // not run after a cancel, is not needed to release it.
            pDialog = null;
        
        }
    }
}
