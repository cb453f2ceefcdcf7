/*
 * Places a phone call-out that joins the current user to a conference, and offers a button to
 * cancel it. onCreate reads the Conference, builds the views and starts ConfCalloutTask with the
 * call-out event. That task builds a one-party list from the stored local phone settings and sends
 * the request. On success it keeps the returned ConfCallOutResultInfo, enables the button and
 * closes the screen after a 5000 delay; on failure it shows a message and closes at once. The
 * button runs the same task with the hang-up event, which depends on that stored result. Receivers
 * registered in onCreate react to call-state and phone-state broadcasts and are released in
 * onDestroy.
 */
package com.sellelor.uc.activity.conf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.receiver.EnterConferenceReceiver;
import com.sellelor.uc.thrift.CallStateContent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class JoinConfCallOutActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Event codes that choose the branch in both doInBackground and onPostExecute of
     * ConfCalloutTask.
     */
    private static final int JOIN_CONF_CALL_OUT = 2001;
    private static final int JOIN_CONF_HANG_UP = 2002;
    /**
     * Role strings sent in ConfCallOutPart.role: "1" when the current user hosts the conference,
     * "0" otherwise.
     */
    private final static String CPART_HOST_ROLE = "1";
    private final static String CPART_PART_ROLE = "0";
    private TextView mconfCallingTV, mConfTileTV;
    private TextView nConfcancleTV;
    private ImageView mLoadIV;
    private AnimationDrawable aniDraw = null;
    private Button mConfHangUpBt;
    private Conference mConference;
    private ConfCallOutResultInfo mCallOutResultInfo;
    private Context mInstance;
    /**
     * Static, so it can be read without a reference to this activity. onClick sets it to true, and
     * nothing in this class sets it back.
     */
    public static boolean isHangUpByCancelBtn = false;
    private PhoneStatesReceiver phoneStatesReceiver;
    private static final String TAG = JoinConfCallOutActivity.class.getSimpleName();
    
    BroadcastReceiver mCallOutStateReceiver;
    EnterConferenceReceiver mEnterConferenceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_callout);
        // initData must run first because initView reads mConference for the title. initView must
        // run before startCallOut, which touches the button and the cancel label.
        initData();
        initView();
        initListener();
        startCallOut();
        registerCallOutReceiver();
    }

    private void registerCallOutReceiver()
    {
        mCallOutStateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                Message msg = (Message) intent.getSerializableExtra("extra_conference_call_out_state_msg");
                
                if ("com.sellelor.uc.action.calloutstate".equals(action))
                {
                    
                    CallStateContent content = (CallStateContent) msg.content;
                    // Any other state change is ignored, and a null content leaves the screen
                    // open.
                    if (null != content)
                    {
                        // call went from connected (1) back to idle (0)
                        if (content.oldCallState == 1 && content.newCallState == 0)
                        {
                            // A drop from connected to idle is reported as a call-out failure, and
                            // the screen is closed.
                            PromptUtil.showToastMessage(getResources().getString(R.string.conf_call_out_fail), context,
                                    false);
                            JoinConfCallOutActivity.this.finish();

                        }
                    }
                }
            }
        };
        
        BroadcastUtil.registerConfCallOutStateReceiver(mInstance, mCallOutStateReceiver);
    
        // Registered directly on the activity context, unlike the call-state receiver above, and
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        mEnterConferenceReceiver = new EnterConferenceReceiver();
        registerReceiver(mEnterConferenceReceiver, intentFilter);
    }

    /**
     * Called after a successful call-out. Finishes the activity from a task handed to TimerUtil
     * with a delay of 5000.
     */
    private void startCountDownTimer()
    {
        TimerUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                JoinConfCallOutActivity.this.finish();
            }
        }, 5000);
    }

    private void initListener()
    {
        mConfHangUpBt.setOnClickListener(this);
    }

    private void initData()
    {
        mInstance = this;
        mConference = (Conference) getIntent().getSerializableExtra("extra_conference");
    }

    private void startCallOut()
    {
        // The button stays disabled until the call-out succeeds, so the button cannot send a
        // hang-up before mCallOutResultInfo is set.
        mConfHangUpBt.setEnabled(false);
        nConfcancleTV.setTextColor(getResources().getColor(R.color.conf_msg_tip_text_color));
        new ConfCalloutTask(JOIN_CONF_CALL_OUT).execute();
    }

    private void initView()
    {
        mConfTileTV = (TextView) findViewById(R.id.call_out_conf_title);

        if (mConference != null)
        {
            mConfTileTV.setText(mConference.confName);
            if (mConference.confName == null || mConference.confName.equals(""))
            { // 会议名为空时设置默认会议名
                mConfTileTV.setText(String.format(getString(R.string.add_confrence_default_subject), mConference.hosterName));
            }
        }

        mConfHangUpBt = (Button) findViewById(R.id.call_out_hang_up);
        mconfCallingTV = (TextView) findViewById(R.id.call_out_conf_call);
        nConfcancleTV = (TextView) findViewById(R.id.call_out_cancle);
        mLoadIV = (ImageView) findViewById(R.id.loading_dot);
        // The loading_dot view's background must be an AnimationDrawable, or this cast throws.
        aniDraw = (AnimationDrawable) mLoadIV.getBackground();
        aniDraw.start();
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed, so the screen closes only through a task result, the call-state
        // receiver or the timer.
        return;
    }

    /**
     * Returns an empty list for a null conference. Returns null when the stored country code or
     * number is empty. Otherwise returns a single party for the current user.
     */
    private List<ConfCallOutPart> getpartyList(Conference mConference)
    {
        if (mConference == null)
        {
            LogUtil.i(TAG, "mConference is null");
            return new ArrayList<ConfCallOutPart>();
        }
        List<ConfCallOutPart> partyList = new ArrayList<ConfCallOutPart>();
        ConfCallOutPart cPart = new ConfCallOutPart();
        int userID = MyApplication.getInstance().getAppUserId();
        
        String countryCode = AppFactory.getSettingsDAO().getNumValue("local_countrycode");
        String phoneNumber = AppFactory.getSettingsDAO().getNumValue("local_number");
        if (!TextUtils.isEmpty(countryCode))
        {
            // Example: "+44" becomes "(44)". A code stored without "+" is used as is, with no
            // brackets.
            if (countryCode.contains("+"))
            {
                countryCode = countryCode.replace("+", "");
                countryCode = "(" + countryCode + ")";
            }

            if (!TextUtils.isEmpty(phoneNumber))
            {
                // Only one leading zero is removed, so "+44" with "0123" gives "(44)123".
                if (phoneNumber.startsWith("0"))
                {
                    phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                }
                
                cPart.phonenum =  countryCode + phoneNumber;
                if (mConference.isHoster(userID))
                {
                    cPart.role = CPART_HOST_ROLE;
                }
                else
                {
                    cPart.role = CPART_PART_ROLE;
                }
                cPart.userId = userID;
                partyList.add(cPart);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
        return partyList;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
        case R.id.call_out_hang_up:
            // Set before the request is sent, whatever the result turns out to be.
            isHangUpByCancelBtn = true;
            // If no call-out result is stored yet, the task sends nothing and returns errorCode
            // -1. onPostExecute still closes the screen in that case.
            new ConfCalloutTask(JOIN_CONF_HANG_UP).execute();
            break;

        default:
            break;
        }
    }
    

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        BroadcastUtil.unregisterReceiver(mCallOutStateReceiver);
        unregisterReceiver(mEnterConferenceReceiver);
        if (phoneStatesReceiver!=null)
        {
            unregisterReceiver(phoneStatesReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }
    
    public class PhoneStatesReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Sends a hang-up for every broadcast it receives, without looking at the intent.
            new ConfCalloutTask(JOIN_CONF_HANG_UP).execute();
        }
    }

    class ConfCalloutTask extends AsyncTask<Void, Void, ReturnMessage>
    {

        int event;

        public ConfCalloutTask(int event)
        {
            this.event = event;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            // errorCode -1 marks a missing conference or a missing call-out result. -100 marks
            // missing phone settings and is shown as the phone-empty message.
            ReturnMessage rm = new ReturnMessage();
            if (mConference == null)
            {
                rm.errorCode = -1;
                return rm;
            }
            String sessionId = MyApplication.getInstance().getLoginSessionID();
            int userId = MyApplication.getInstance().getAppUserId();
            // The billing code is sent in its string form.
            String billingCode = String.valueOf(mConference.billingCode);
            switch (event)
            {
            case JOIN_CONF_CALL_OUT:
                List<ConfCallOutPart> partyList = getpartyList(mConference);
                if (partyList == null)
                {
                    rm.errorCode = -100;
                    break;
                }
                rm = ConferenceMgrImpl.getInstance().requstCallOut(userId, sessionId, billingCode, partyList, "");
                break;
            case JOIN_CONF_HANG_UP:
                if (mCallOutResultInfo != null)
                {
                    // Only the party id returned by the earlier call-out is hung up.
                    String[] partyIds = { mCallOutResultInfo.partyId };
                    rm = ConferenceMgrImpl.getInstance().requstHangUp(userId, sessionId, billingCode, partyIds);
                }
                else
                {
                    rm.errorCode = -1;
                }
                break;
            }
            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            switch (event)
            {
            case JOIN_CONF_CALL_OUT:
                if (result.isSuccess())
                {
                    // Kept for a later hang-up, and stored before the button is enabled below.
                    mCallOutResultInfo = (ConfCallOutResultInfo) result.body;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mConfHangUpBt.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.conf_callout_hang_up));
                        mConfHangUpBt.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.callout_join_conf));
                    }
                    else
                    {
                        mConfHangUpBt.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.conf_callout_hang_up));
                        mConfHangUpBt.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.callout_join_conf));
                    }
                    mConfHangUpBt.setEnabled(true);
                    mconfCallingTV.setText(getResources().getString(
                            R.string.call_out_conf_calling));
                    nConfcancleTV.setTextColor(getResources().getColor(
                            R.color.chat_reject_color));
                    startCountDownTimer();
                }
                else
                {
                    // 1201 is shown as the product not supporting conferences. Any other code,
                    // including -1, gets the generic failure message.
                    switch (result.errorCode)
                    {
                    case -100:
                        PromptUtil.showToastMessage(
                                getResources().getString(
                                        R.string.call_out_conf_phone_empty),
                                mInstance, true);
                        break;
                    case 1201:
                        PromptUtil.showToastMessage(
                                mInstance
                                        .getString(R.string.conference_product_no_support),
                                mInstance, true);
                        break;
                    default:
                        PromptUtil.showToastMessage(
                                mInstance
                                        .getString(R.string.conf_call_out_fail),
                                mInstance, true);
                        break;
                    }
                    JoinConfCallOutActivity.this.finish();
                }
                break;
            case JOIN_CONF_HANG_UP:
                // The screen closes whether or not the hang-up request succeeded.
                JoinConfCallOutActivity.this.finish();
                break;
            default:
                startCountDownTimer();
                break;
            }
        }

    }
}
