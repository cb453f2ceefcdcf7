/*
 * Second step of password recovery: shows where a verification code went (email when the verify
 * type is 1, otherwise phone), takes the typed code, and either checks it or asks for a new one. A
 * Timer posts message 1 every second to a main-thread Handler, which counts the shared countdown
 * field down from 60 and keeps the resend link disabled until it reaches zero. Both requests are
 * AsyncTasks on ThreadPools.COMMON_THREAD_POOL making the same verifyCode call with a different
 * resend flag. Their results reach handleVerifyResult or handleSendResult on the main thread, and
 * a verified code is passed with the account to InitialPwdModifyActivity.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;

import java.util.Timer;
import java.util.TimerTask;

public class ForgotPwdFeedbackActivity extends BaseActivity implements View.OnClickListener
{
    final static String TAG = "ForgotPwdFeedbackActivity";

    Context context;
    /**
     * Seconds left before a new code may be requested; starts at 60, is lowered only by the
     * handler, and is reset to 60 after a successful resend.
     */
    int countdown = 60;
    TextView instructView;
    EditText captchaInput;
    Button completeButton;
    TextView loginLinkView;
    TextView resendView;
    RelativeLayout errorLayout;
    TextView errorView;

    /**
     * One Timer for the activity's lifetime, created in initData; each countdown schedules a new
     * TimerTask on it, and onDestroy cancels it.
     */
    Timer timer;
    TimerTask timerTask;
    private RelativeLayout parentView;

    /**
     * Filled from the launching Intent in initData; each string is null if its extra is absent,
     * and verifyType defaults to 0, which selects the phone wording in onStart.
     */
    String phoneNumber;
    String userAccount;
    String email;
    private int verifyType = 0;
    /**
     * Code trimmed from the input at the last Complete click; handleVerifyResult forwards this
     * value to the next screen.
     */
    String captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.init_forgot_pwd_feedback);

        context = this;

        parentView = (RelativeLayout) findViewById(R.id.parent_view);
        instructView = (TextView) findViewById(R.id.init_forgotpwd_instruct_tv);
        captchaInput = (EditText) findViewById(R.id.init_forgotpwd_captcha_tv);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        loginLinkView = (TextView) findViewById(R.id.backto_login_text);
        resendView = (TextView) findViewById(R.id.duration_time_tip_text);
        errorLayout = (RelativeLayout) findViewById(R.id.authenticate_err_layout);
        errorView = (TextView) findViewById(R.id.authenticate_error_tv);

        parentView.setOnClickListener(this);
        // Alpha 25 of 255 draws the button and error banner backgrounds nearly transparent.
        completeButton.getBackground().setAlpha(25);
        errorLayout.getBackground().setAlpha(25);
        completeButton.setOnClickListener(this);
        loginLinkView.setOnClickListener(this);
        resendView.setOnClickListener(this);
        // Every edit re-runs refreshButtonState, so the button follows the field's contents.
        captchaInput.addTextChangedListener(captchaWatcher);

        // initData must run before refreshButtonState and before onStart, which reads the extras
        // it stores.
        initData();
        refreshButtonState();
    }

    private void refreshButtonState()
    {
        // True only when the captcha field holds at least one character; clickable state and
        // colour are switched together.
        boolean b = captchaInput.length() > 0 && captchaInput.length() > 0;
        completeButton.setClickable(b);
        if (b)
        {
            completeButton.setBackgroundColor(getResources().getColor(R.color.base_text_color_blue));
        } else
        {
            completeButton.setBackgroundColor(getResources().getColor(R.color.white));
            // setBackgroundColor replaces the background drawable, so the alpha set in onCreate is
            // lost and has to be applied again.
            completeButton.getBackground().setAlpha(25);
        }
    }

    private void initData()
    {
        timer = new Timer();
        phoneNumber = getIntent().getStringExtra("extra_phone_number");
        userAccount = getIntent().getStringExtra("extra_user_account");
        email = getIntent().getStringExtra("extra_email");
        verifyType = getIntent().getIntExtra("extra_verify_type", 0);

        // countdown is 60 on a new instance, so the first countdown always starts here, without
        // waiting for a resend.
        if (countdown > 0)
        {
            startCountdown();
        }
    }

    @Override
    protected void onStart()
    {
        // Runs on every start, not only on creation; a null email or phone is shown as an empty
        // string rather than the text null.
        if (verifyType == 1)
        {
            instructView.setText(String.format(getString(R.string.login_forgotpwd_send_instruct_msg3), email != null ? email : ""));
        } else
        {
            instructView.setText(String.format(getString(R.string.login_forgotpwd_send_instruct_msg1), phoneNumber != null ? phoneNumber : ""));
        }
        // Shows the current countdown at once instead of waiting for the next timer tick.
        updateResendText();
        captchaInput.requestFocus();
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.info(TAG, "onDestroy");
        // The task is cancelled first, then the Timer itself; after this, context is null, so
        // handleSendResult returns early and a late success can no longer call startCountdown on
        // the cancelled Timer.
        stopCountdown();
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timerTask = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        LogUtil.debug(TAG, "onClick-> v.id = %d", view.getId());
        switch (view.getId())
        {
            case R.id.backto_login_text:
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.common_complete_btn:
                // Stored in the field rather than a local because the success dialog's dismiss
                // listener reads it later.
                captcha = captchaInput.getText().toString().trim();
                if (checkCaptchaInput(captcha))
                {
                    //校验验证码
                    VerifyCaptchaTask verifyTask = new VerifyCaptchaTask();
                    // All arguments travel as strings in the order verifyCaptcha reads them:
                    // account, code, resend flag "false", verify type; the type is parsed back
                    // with Integer.valueOf.
                    verifyTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, userAccount, captcha, Boolean.FALSE.toString(), String.valueOf(verifyType));
                }
                break;
            case R.id.duration_time_tip_text:
            {
                //重发验证码
                String captcha = captchaInput.getText().toString().trim();
                // The local captcha shadows the field; the resend task gets the typed code through
                // its constructor and only account and type through params.
                AsyncTaskExecutor taskExecutor = new AsyncTaskExecutor(captcha);
                taskExecutor.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, userAccount, String.valueOf(verifyType));
                break;
            }
            case R.id.parent_view:
                hideSoftInputPanel(parentView);
                break;
            default:
                break;
        }
    }

    /**
     * Empty or null input shows a toast and moves focus back to the field; otherwise any error
     * marker on the field is cleared. The parameter shadows the field of the same name, hence
     * this.captchaInput.
     */
    private boolean checkCaptchaInput(String captchaInput)
    {
        if (!TextUtils.isEmpty(captchaInput))
        {
            this.captchaInput.setError(null);
            return true;
        } else
        {
            DialogHelper.showToastWithContext(getString(R.string.login_captcha_empty_msg), context, true);
            requestFocus(this.captchaInput);
            return false;
        }
    }

    private void updateResendText()
    {
        // With countdown 42 the link shows the formatted request title holding 42; at 0 it
        // switches to the plain resend title.
        if (countdown > 0)
        {
            resendView.setText(String.format(getString(R.string.login_forgotpwd_request_btn_title), countdown));
        } else
        {
            resendView.setText(getString(R.string.common_resend_btn_title));
        }
    }

    private void startCountdown()
    {
        // TimerTask.run executes on the Timer's own thread, so it only posts a message and leaves
        // view changes to the handler on the main thread.
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }
        };
        // Delay 0 makes the first tick, and the first decrement, happen immediately; later ticks
        // follow every 1000 ms at a fixed rate.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    public void stopCountdown()
    {
        // Only the task is cancelled, so the Timer stays usable and a later startCountdown can
        // schedule on it again.
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and handleMessage may update views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 验证获取验证码倒计时
            if (msg.what == 1)
            {
                // Trace from 60: the 60th tick lowers it to 0 and the text turns to the resend
                // title, but the link stays disabled until the next tick about a second later,
                // which enables it and cancels the task.
                if (countdown > 0)
                {
                    countdown--;
                    resendView.setEnabled(false);
                } else
                {
                    resendView.setEnabled(true);
                    stopCountdown();
                }
                updateResendText();
            }
        }
    };

    //Resend verify code
    class AsyncTaskExecutor extends AsyncTask<String, Void, ReturnMessage>
    {
        /**
         * Fixed at true; VerifyCaptchaTask makes the same verifyCode call with false.
         */
        boolean resend = true;
        Dialog progressDialog;
        String captcha;

        public AsyncTaskExecutor(String captcha)
        {
            this.captcha = captcha;
        }

        @Override
        protected ReturnMessage doInBackground(String... params)
        {
            return resendCaptcha(params);
        }

        protected ReturnMessage resendCaptcha(String... params)
        {
            ReturnMessage rm;
            // Needs account and verify type; with fewer params no request is made and a local
            // ReturnMessage with code 101 reaches handleSendResult, whose default branch reports
            // it.
            if (params != null && params.length >= 2)
            {
                String account = params[0];
                int verifyType = Integer.valueOf(params[1]);
                rm = AppFactory.getSettingsCenter().verifyCode(account, captcha, resend, verifyType);
            } else
            {
                rm = new ReturnMessage(101);
            }
            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage)
        {
            super.onPostExecute(returnMessage);
            finishRequest(returnMessage);
        }

        protected void finishRequest(ReturnMessage returnMessage)
        {
            // Closes the dialog opened in onPreExecute before any result dialog or banner is
            // shown.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            handleSendResult(returnMessage);
        }

        @Override
        protected void onPreExecute()
        {
            // Shown on the main thread before doInBackground starts.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
            super.onPreExecute();
        }
    }

    //Check captcha
    class VerifyCaptchaTask extends AsyncTask<String, Void, ReturnMessage>
    {
        private final String taskName = "VerifyCaptchaTask";

        VerifyCaptchaTask()
        {
        }

        @Override
        protected ReturnMessage doInBackground(String... params)
        {
            return verifyCaptcha(params);
        }

        protected ReturnMessage verifyCaptcha(String... params)
        {
            Boolean resend = false;
            ReturnMessage rm;
            // Needs four params in the order onClick passes them; otherwise code 101 is returned
            // without a request, and handleVerifyResult's default branch only logs it.
            if (params != null && params.length >= 4)
            {
                String account = params[0];
                String captcha = params[1];
                resend = Boolean.valueOf(params[2]);
                int verifyType = Integer.valueOf(params[3]);
                rm = AppFactory.getSettingsCenter().verifyCode(account, captcha, resend, verifyType);
            } else
            {
                rm = new ReturnMessage(101);
            }

            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage)
        {
            super.onPostExecute(returnMessage);
            finishVerify(returnMessage);
        }

        protected void finishVerify(ReturnMessage returnMessage)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            handleVerifyResult(returnMessage);
        }

        Dialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
            super.onPreExecute();
        }
    }

    void handleVerifyResult(ReturnMessage returnMessage)
    {
        // onDestroy nulls context, so a result arriving after the screen is destroyed is only
        // logged.
        if (context == null)
        {
            LogUtil.warn(TAG, "handleResult->activity has been destroyed");
            return;
        }

        // Hides any earlier error banner so only the current result's message is shown.
        errorLayout.setVisibility(View.GONE);
        switch (returnMessage.errorCode)
        {
            case 0:
                // The next screen opens only when the success dialog is dismissed; the code and
                // account extras make InitialPwdModifyActivity use its updatePassword branch.
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        LogUtil.debug(TAG, "onDismiss->verifyCaptcha return ok");
                        Intent intent = new Intent(context, InitialPwdModifyActivity.class);
                        intent.putExtra("extra_captcha", captcha);
                        intent.putExtra("extra_user_account", userAccount);
                        startActivity(intent);
                    }
                });
                break;
            case 20136:
                errorView.setText(getString(R.string.login_forgotpwd_send_frequently_inhour_error));
                showErrorLayout();
                break;
            case 20137:
                DialogHelper.showAlertMessage(null, getString(R.string.login_forgotpwd_code_expire_error), context);
                break;
            case 20114:
                DialogHelper.showAlertMessage(null, getString(R.string.login_forgotpwd_code_input_error), context);
                break;
            // Other codes are only logged; the user sees no message.
            default:
                LogUtil.warn(TAG, "unknown resultCode = %d", returnMessage.errorCode);
                break;
        }
    }

    void handleSendResult(ReturnMessage returnMessage)
    {
        if (context == null)
        {
            LogUtil.warn(TAG, "handleResult->activity has been destroyed");
            return;
        }

        errorLayout.setVisibility(View.GONE);
        switch (returnMessage.errorCode)
        {
            case 0:
                // A fresh 60-second countdown starts only after the success dialog closes, reusing
                // the activity's Timer.
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        countdown = 60;
                        startCountdown();
                    }
                });
                break;
            case 20103:
                DialogHelper.showAlertMessage(null, getString(R.string.login_forgotpwd_account_errormsg), context);
                break;
            case 20136:
                errorView.setText(getString(R.string.login_forgotpwd_send_frequently_inhour_error));
                showErrorLayout();
                break;
            case 20109:
                errorView.setText(getString(R.string.login_forgotpwd_send_frequently_msg));
                showErrorLayout();
                break;
            case 10426:
                DialogHelper.showAlertMessage(null, getString(R.string.login_forgotpwd_code_send_error), context);
                break;
            default:
                // Unlisted codes, including the local 101, go to the shared network error display
                // and are logged.
                ErrorHandler.showNetworkError(context, returnMessage.errorCode, null);
                LogUtil.warn(TAG, "unknown resultCode = %d", returnMessage.errorCode);
                break;
        }
    }

    /**
     * Makes the banner visible before animating it down.
     */
    private void showErrorLayout()
    {
        errorLayout.setVisibility(View.VISIBLE);
        AnimationUtil.tipPullDownAnim(errorLayout);
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface.
     */
    private TextWatcher captchaWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            refreshButtonState();
        }
    };
}
