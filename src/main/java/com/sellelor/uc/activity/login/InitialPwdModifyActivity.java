/*
 * Screen where a new password is typed twice and submitted. initData picks one of two modes: when
 * the Intent carries extra_user_account, as ForgotPwdFeedbackActivity sends it, the account and
 * code from the Intent go to updatePassword; otherwise the signed-in user's cached password goes
 * to resetPassword. Fields are checked when they lose focus and again for emptiness and equality
 * on submit, then pwdModifyTask calls the server on ThreadPools.COMMON_THREAD_POOL and
 * handleResult turns its code into a message. Success leads to LoginActivity through goToLogin;
 * the back button and Back key sign out and return to login.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.LoginManager;

public class InitialPwdModifyActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, TextView.OnEditorActionListener
{
	View instructArea;
	EditText newPwdInput;
	EditText confirmPwdInput;
	Button completeButton;
    TextView backButton;
    TextView instructView;

	Context context;
    private View parentView;

    String userAccount;
    /**
     * Set only when extra_user_account is present; it chooses the request in changePassword, hides
     * the instruction area, and decides whether goToLogin signs out.
     */
    boolean accountProvided;
    String captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_pwd_modify);

		context = this;

        parentView = findViewById(R.id.parent_view);
		newPwdInput = (EditText) findViewById(R.id.init_initialpwd_newpwd_tv);
		confirmPwdInput = (EditText) findViewById(R.id.init_initialpwd_pwdagain_tv);
		completeButton = (Button) findViewById(R.id.common_complete_btn);
        backButton = (TextView) findViewById(R.id.common_back_btn);

        instructArea = findViewById(R.id.init_initialpwd_instruct_area);
        instructView = (TextView) findViewById(R.id.init_initialpwd_instruct_tv);

        parentView.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        newPwdInput.setOnFocusChangeListener(this);
        confirmPwdInput.setOnFocusChangeListener(this);
        newPwdInput.setOnEditorActionListener(this);
        confirmPwdInput.setOnEditorActionListener(this);
        newPwdInput.addTextChangedListener(pwdWatcher);
        confirmPwdInput.addTextChangedListener(pwdWatcher);
        newPwdInput.requestFocus();
        // Starts the button faint; refreshButtonState first runs only after an edit.
        completeButton.getBackground().setAlpha(25);

        initData();
	}

	private void initData()
	{
		// extra_flag 1, 2 and 3 each pick an instruction string; any other value, including the
		// default 0, keeps the layout's text.
		int intExtra = getIntent().getIntExtra("extra_flag", 0);
		switch (intExtra)
		{
		case 1:
			instructView.setText(R.string.login_initialpwdmodify_instruct_msg);
			break;
		case 2:
			instructView.setText(R.string.login_pwd_reset_need_modify_msg);
			break;
		case 3:
			instructView.setText(R.string.login_pwd_outofday_need_modify_msg);
		default:
			break;
		}
		// The mode follows the extra's presence, not its value, so an extra holding null still
		// counts as provided.
		if (getIntent().hasExtra("extra_user_account"))
		{
			userAccount = getIntent().getStringExtra("extra_user_account");
			captcha = getIntent().getStringExtra("extra_captcha");
			accountProvided = true;
		} else
		{
			// Without the extra the account comes from the cached current user; if none is cached,
			// userAccount stays null and is passed on as null to LoginActivity.
			UserInfo user = MyApplication.getInstance().getCurrentUser();
			if (user != null)
			{
				userAccount = user.nickName;
			} else
			{
				LogUtil.warn("InitialPwdModifyActivity", "initData->not found user info");
			}

		}
		if (accountProvided)
		{
			instructArea.setVisibility(View.GONE);
		}
	}

    /**
     * The Complete button is clickable only when both fields hold text; the alpha is applied again
     * because setBackgroundColor replaces the drawable.
     */
    private void refreshButtonState()
    {
        boolean b;
        b = newPwdInput.length()>0 &&
                confirmPwdInput.length()>0;
        completeButton.setClickable(b);
        if(b){
            completeButton.setBackgroundColor(getResources().getColor(R.color.base_text_color_blue));
        }else{
            completeButton.setBackgroundColor(getResources().getColor(R.color.white));
            completeButton.getBackground().setAlpha(25);
        }
    }

	@Override
	public void onClick(View view)
	{
		LogUtil.debug("InitialPwdModifyActivity", "onClick->view.id = %d", view.getId());
		switch (view.getId())
		{
            case R.id.common_complete_btn:
                submitNewPassword();
                break;
            case R.id.common_back_btn:
                // Ends the current sign-in before returning, in both modes.
                LoginManager.getInstance().logoutAndClear(false);
                Intent intent = new Intent(context, LoginActivity.class);
                // CLEAR_TOP removes the activities above an existing LoginActivity in the task;
                // finish closes this screen either way.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.parent_view:
                hideSoftInputPanel(parentView);
                break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		LogUtil.debug("InitialPwdModifyActivity", "onFocusChange->view.id = %d, hasFocus = %s", v.getId(), hasFocus);
		switch (v.getId())
		{
		case R.id.init_initialpwd_newpwd_tv:
			// Validation runs only when a field loses focus, for example when the editor action
			// moves focus from the first field to the second; its result is ignored here.
			if (!hasFocus)
			{
				validatePassword(newPwdInput);
			}
			break;
		case R.id.init_initialpwd_pwdagain_tv:
			if (!hasFocus)
			{
				validatePassword(confirmPwdInput);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the first failing check shows an alert, in the order new empty, confirmation empty,
	 * mismatch. Pattern rules are not checked again here; the server's code is mapped in
	 * handleResult.
	 */
	private void submitNewPassword()
	{
		boolean ok = false;

		String newpwd = newPwdInput.getText().toString();
		String againpwd = confirmPwdInput.getText().toString();
		if (TextUtils.isEmpty(newpwd))
		{
			DialogHelper.showAlertMessage(null, getString(R.string.login_initialpwdmodify_newpwd_empty_msg), context);
		} else if (TextUtils.isEmpty(againpwd))
		{
			DialogHelper.showAlertMessage(null, getString(R.string.login_initialpwdmodify_pwdagain_empty_msg), context);
		} else if (!newpwd.equals(againpwd))
		{
			DialogHelper.showAlertMessage(null, getString(R.string.login_initialpwdmodify_twice_different_msg), context);
		} else
		{
			ok = true;
		}

		if (ok)
		{
			pwdModifyTask task = new pwdModifyTask();
			// Both texts are sent, new password first, matching params[0] and params[1] in
			// changePassword.
			task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, newpwd, againpwd);
		}
	}

	/**
	 * Returns true only when ListUtil.verifyPassword gives 0. Codes 3020 and 2021 show a toast; the
	 * field is not refocused, as this runs while focus moves to the other field. Other codes are
	 * only logged.
	 */
	private boolean validatePassword(EditText editText)
	{
		String password = editText.getText().toString();
		int verifyCode = ListUtil.verifyPassword(context, password);
		switch (verifyCode)
		{
		case 0:
			editText.setError(null);
			return true;
		case 3020:
			DialogHelper.showToastWithContext(context.getString(R.string.login_initialpwdmodify_newpwd_empty_msg),
					context, true);
			break;
		case 2021:
			DialogHelper.showToastWithContext(context.getString(R.string.login_password_pattern_errormsg), context, true);
			break;
		default:
			LogUtil.warn("InitialPwdModifyActivity", "unknown verifyCode = %d", verifyCode);
			break;
		}

		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handle = true;
		LogUtil.debug("InitialPwdModifyActivity", "onEditorAction -> view.id = %d, actionId = %d", v.getId(), actionId);
		// A hardware Enter calls this on key down and again on key up: only the first acts.
		if (event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
			return true;
		}
		switch (v.getId())
		{
		case R.id.init_initialpwd_newpwd_tv:
			requestFocus(confirmPwdInput);
			break;
		case R.id.init_initialpwd_pwdagain_tv:
			submitNewPassword();
			break;
		default:
			// Returning false leaves actions from other views to the system.
			handle = false;
			break;
		}
		return handle;
	}

	/**
	 * Returns only the Integer code, not the ReturnMessage, so handleResult sees nothing but the
	 * code.
	 */
	class pwdModifyTask extends AsyncTask<String, Void, Integer>
	{

		@Override
		protected Integer doInBackground(String... params)
		{
			return changePassword(params);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			finishChange(result);
		}

		Dialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Opened on the main thread before the background work; finishChange closes it.
			progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
					null);
		}

		protected Integer changePassword(String... params)
		{
			// Returned unchanged when fewer than two params arrive, since rm then stays null;
			// otherwise the server's code replaces it.
			int errorCode = 171;
			ReturnMessage rm = null;
			if (params != null && params.length >= 2)
			{
				String newPwd = params[0];
				String secondPwd = params[1];

				// Provided-account mode sends the code from the previous screen; otherwise the old
				// password cached on the current user is sent, or null if no user is cached.
				if (accountProvided)
				{
					rm = AppFactory.getSettingsCenter().updatePassword(userAccount, newPwd, secondPwd, captcha);
				} else
				{
					UserInfo user = MyApplication.getInstance().getCurrentUser();
					String oldPwd = null;
					if (user != null)
					{
						oldPwd = user.password;
					} else
					{
						LogUtil.warn("InitialPwdModifyActivity", "pwdModifyTask->can't found user info in application cache");
					}
					rm = AppFactory.getSettingsCenter().resetPassword(oldPwd, newPwd, secondPwd);
				}

				// --------------------------Request for UserSettings--------------
				if (rm.isSuccess())
				{
					// After a success, settings are fetched for a current user whose settings are
					// not loaded yet; this still runs on the background thread.
					UserInfo currentUser = MyApplication.getInstance().getCurrentUser();
					if (currentUser != null && !currentUser.isSettingsLoaded())
					{
						AppFactory.getSettingsManager().fetchSettings();
					}
				}
				// --------------------------Request for UserSettings--------------
			}
			// rm is null only when params were short.
			if (rm != null)
			{
				errorCode = rm.errorCode;
			}
			return errorCode;
		}

		/**
		 * Closes the progress dialog before the result is shown.
		 */
		protected void finishChange(Integer result)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			handleResult(result);
		}
	}

	/**
	 * Passes the account and a true extra_flag to LoginActivity, then closes this screen (a
	 * signed-in user is signed out first).
	 */
	void goToLogin()
	{
		if (!accountProvided)
		{
			// the signed-in user signs in again with the new password: the old sign-in ends here,
			// as the back button ends it
			LoginManager.getInstance().logoutAndClear(false);
		}
		Intent intent = new Intent(InitialPwdModifyActivity.this, LoginActivity.class);
		intent.putExtra("extra_user_account", userAccount);
		intent.putExtra("extra_flag", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Only code 0 leaves errorMsg null and opens the success dialog, whose dismissal calls
	 * goToLogin; every other code, known or not, ends in an alert.
	 */
	void handleResult(int resultCode)
	{
		if (context == null)
		{
			LogUtil.warn("InitialPwdModifyActivity", "handleResult->activity has been destroyed");
			return;
		}
		String errorMsg = null;
		switch (resultCode)
		{
		case 0:
			DialogHelper.showProgressResultCode(context, context.getString(R.string.common_sendok_msg), 0,
					new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							goToLogin();
						}
					});
			break;
		case 3002:
			errorMsg = context.getString(R.string.login_initialpwdmodify_failure_msg);
			break;
		case 10109:
			errorMsg = context.getString(R.string.login_initialpwdmodify_failure_msg);
			break;
		case 10126:
			errorMsg = context.getString(R.string.login_initialpwdmodify_newpwd_notsameasold_msg);
			break;
		case 10130:
			// The 3 fills the placeholder in the string resource.
			errorMsg = context.getString(R.string.login_initialpwdmodify_notsameas_nold_msg, 3);
			break;
		case 20117:
			errorMsg = context.getString(R.string.login_initialpwdmodify_newpwd_notsameasold_msg);
			break;
		case 20120:
			errorMsg = context.getString(R.string.login_initialpwdmodify_notsameas_nold_msg, 3);
			break;
		case 20121:
			errorMsg = context.getString(R.string.login_initialpwdmodify_failure_msg);
			break;
		// Both codes share one message by falling through.
		case 20126:
		case 10146:
			errorMsg = context.getString(R.string.password_complex_length_invalid_msg);
			break;
		case 10149:
			errorMsg = context.getString(R.string.password_complex_3_invalid_msg);
			break;
		case 10147:
			errorMsg = context.getString(R.string.password_complex_1_invalid_msg);
			break;
		case 10148:
			errorMsg = context.getString(R.string.password_complex_2_invalid_msg);
			break;
		case 20128:
			errorMsg = context.getString(R.string.password_complex_1_invalid_msg);
			break;
		case 20129:
			errorMsg = context.getString(R.string.password_complex_2_invalid_msg);
			break;
		case 20130:
			errorMsg = context.getString(R.string.password_complex_3_invalid_msg);
			break;
		// Unlisted codes get the general failure text, so every failure shows a message.
		default:
			errorMsg = context.getString(R.string.login_initialpwdmodify_failure_msg);
			break;
		}

		if (errorMsg != null)
		{
			DialogHelper.showAlertMessage(null, errorMsg, context);
		}
	}

    /**
     * Both password fields share this watcher, so an edit in either re-evaluates the button.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshButtonState();

        }
    };
    /**
     * Goes through performClick so Back takes the same sign-out path as the back button in
     * onClick.
     */
    @Override
    public void onBackPressed() {
        //点击返回键,直接跳回登录界面,并且退出此处.
        //Simulate the click
        backButton.performClick();
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }
}
