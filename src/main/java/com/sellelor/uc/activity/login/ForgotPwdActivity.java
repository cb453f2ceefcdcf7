/*
 * Asks for the account whose password was forgotten, checks it locally, then asks the settings
 * center on a background thread to send a verification code. The intent supplies a preset account,
 * the verify type (1 for email, anything else for phone) and whether a separate company-account
 * field is shown. The submit button only accepts taps while the required fields are non-empty.
 * SendVerifyCodeTask shows a progress dialog, runs the request off the UI thread, and hands the
 * result to handleVerifyResult. On success that method opens ForgotPwdFeedbackActivity, and
 * otherwise it shows an error dialog or banner. The context field works as a liveness flag:
 * onDestroy clears it and handleVerifyResult returns early when it is null.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.common.AppFactory;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener
{
	static final String TAG = "ForgotPwdActivity";

	Context context;
	Button submitButton;
	TextView backButton;
	RelativeLayout errorLayout;
	TextView errorText;
	String presetAccount;

	private RelativeLayout rootView;
	EditText accountInput;
	EditText companyAccountInput;
	private TextView accountTipsView;
	String companyAccount;
	private boolean isCompanyAccount;
	private int verifyType = 0; // 验证方式(0 短信验证码，1 邮箱验证码)

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to be called before setContentView, as the framework requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init_forgot_pwd);
		context = this;
		initViews();
		// readIntentExtras needs companyAccountInput, so it follows initViews. That means
		// presetAccount is still unset inside initViews and first reaches the input in onStart.
		readIntentExtras();
		setListeners();
		updateTexts();
		// This runs after setListeners because setOnClickListener makes the button clickable
		// again; calling it here reapplies the non-clickable state for empty inputs.
		updateSubmitButton();
	}

	private void initViews()
	{
		rootView = (RelativeLayout) findViewById(R.id.forget_rootview);
		accountInput = (EditText) findViewById(R.id.init_forgotpwd_account_tv);
		if (!TextUtils.isEmpty(presetAccount))
		{
			accountInput.setText(presetAccount);
		}
		companyAccountInput = (EditText) findViewById(R.id.init_forgotpwd_company_account_tv);
		accountTipsView = (TextView) findViewById(R.id.input_account_tips_tv);
		submitButton = (Button) findViewById(R.id.init_forgotpwd_submitbtn);
		backButton = (TextView) findViewById(R.id.common_back_btn);
		errorLayout = (RelativeLayout) findViewById(R.id.authenticate_err_layout);
		errorText = (TextView) findViewById(R.id.authenticate_error_tv);

		// An alpha of 25 out of 255 leaves both backgrounds about ten percent opaque.
		errorLayout.getBackground().setAlpha(25);
		submitButton.getBackground().setAlpha(25);

		// 默认光标放在输入框中
		accountInput.requestFocus();
	}

	private void setListeners()
	{
		rootView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		accountInput.addTextChangedListener(textWatcher);
		companyAccountInput.addTextChangedListener(textWatcher);
	}

	private void readIntentExtras()
	{
		presetAccount = getIntent().getStringExtra("extra_user_account");
		verifyType = getIntent().getIntExtra("extra_verify_type", 0);
		isCompanyAccount = getIntent().getBooleanExtra("extra_is_company_account", false);
		if (isCompanyAccount)
		{
			companyAccount = getIntent().getStringExtra("extra_company_account");
			companyAccountInput.setText(companyAccount);
			// 传递了企业账号时，要显示企业账号输入框
			findViewById(R.id.input_company_accout_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		}

	}

	private void updateTexts()
	{
		// Only verifyType 1 selects the email wording; 0 and any other value get the phone
		// wording.
		if (verifyType == 1)
		{
			accountTipsView.setText(context.getString(R.string.login_forgotpwd_instruct_msg_by_email));
			submitButton.setText(context.getString(R.string.login_forgotpwd_submitbtn_title_by_email));
		}
		else
		{
			accountTipsView.setText(context.getString(R.string.login_forgotpwd_instruct_msg_by_phone));
			submitButton.setText(context.getString(R.string.login_forgotpwd_submitbtn_title_by_phone));
		}
	}

	private TextWatcher textWatcher = new TextWatcher()
	{// 文本框内容的观察器
		@Override
		public void afterTextChanged(Editable arg0)
		{
			// Both input fields share this watcher, so a change in either one re-evaluates the
			// submit button.
			updateSubmitButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	private void updateSubmitButton()
	{
		// Example: account "a" with an empty company field gives false in company mode and true
		// otherwise.
		boolean accountNotEmpty = (accountInput.length() > 0);

		if (isCompanyAccount)
		{
			// 企业帐号，需要两个输入都不能为空
			accountNotEmpty = accountNotEmpty && (companyAccountInput.length() > 0);
		}

		// A non-clickable button does not deliver taps to onClick, so submit is not reached from
		// an incomplete form.
		submitButton.setClickable(accountNotEmpty);

		// 是否可用，更换按钮底色
		if (accountNotEmpty)
		{
			submitButton.setBackgroundColor(getResources().getColor(R.color.base_text_color_blue));
		}
		else
		{
			// setBackgroundColor replaces the background drawable, so the alpha has to be set
			// again after it.
			submitButton.setBackgroundColor(getResources().getColor(R.color.white));
			submitButton.getBackground().setAlpha(25);
		}
	}

	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();
		LogUtil.debug(TAG, "onClick->view.id = %d", viewId);
		switch (viewId)
		{
		case R.id.init_forgotpwd_submitbtn:
			submit();
			break;
		case R.id.common_back_btn:
			onBackPressed();
			break;
		case R.id.forget_rootview:
			hideSoftInputPanel(rootView);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		LogUtil.debug(TAG, "onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onStart()
	{
		// This runs on every start, so returning to this screen puts a non-empty preset account
		// back over whatever was typed.
		if (!TextUtils.isEmpty(presetAccount))
		{
			accountInput.setText(presetAccount);
		}
		// 默认光标放在输入框中
		accountInput.requestFocus();
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.info(TAG, "onDestroy");
		context = null;
		super.onDestroy();
	}

	private void submit()
	{
		String account = null;
		if (isCompanyAccount)
		{
			// In company mode the two trimmed inputs are joined as account, "@", company and
			// ".com" before validation, so the check and the request both see the combined form.
			account = accountInput.getText().toString().trim() + "@" + companyAccountInput.getText().toString().trim() + ".com";
		}
		else
		{
			account = accountInput.getText().toString().trim();
		}

		// Only 0 lets submission go on. 3001 gets the empty-account message, while 3004, 3005 and
		// any unlisted code get the pattern message. Unlisted codes are also logged.
		int verifyCode = ListUtil.verifyAccount(this, account);
		switch (verifyCode)
		{
		case 0:
			break;
		case 3001:
		{
			DialogHelper.showAlertMessage(null, getString(R.string.login_useraccount_empty_msg), context);
			return;
		}
		case 3004:
		case 3005:
		{
			DialogHelper.showAlertMessage(null, getString(R.string.login_useraccount_pattern_errormsg), context);
			return;
		}
		default:
		{
			DialogHelper.showAlertMessage(null, getString(R.string.login_useraccount_pattern_errormsg), context);
			LogUtil.debug(TAG, "unknown verifyCode = %d", verifyCode);
			return;
		}
		}

		accountInput.setError(null);

		// 本地数据校验通过后，发送请求到服务器，服务器要完成校验操作
		new SendVerifyCodeTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Object[] { account, verifyType });

	}

	private void showErrorLayout()
	{
		errorLayout.setVisibility(View.VISIBLE);
		AnimationUtil.tipPullDownAnim(errorLayout);
	}

	void handleVerifyResult(final ReturnMessage result, final String account)
	{
		String error = null;
		if (context == null)
		{
			LogUtil.warn(TAG, "handleResult->activity has been destroyed");
			return;
		}
		else
		{
			// Hiding the banner first means a new result never leaves an older 20136 or 20109
			// message on screen.
			errorLayout.setVisibility(View.GONE);// 清空错误提示
		}

		LogUtil.info(TAG, "errCode: " + result.errorCode);
		switch (result.errorCode)
		{
		case 0:
		{
			// The feedback screen opens only once the success dialog is dismissed, and this
			// activity is not finished, so it stays beneath it.
			DialogHelper.showProgressResult(context, context.getString(R.string.common_sendok_msg), true, new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					Intent intent = new Intent(context, ForgotPwdFeedbackActivity.class);
					// When body is present, it is read as an Object array holding the phone number
					// at index 0 and the email at index 1. The verify type and account are passed
					// either way.
					Object[] objects = (Object[]) result.body;
					if (objects != null)
					{
						intent.putExtra("extra_phone_number", (String) objects[0]);
						intent.putExtra("extra_email", (String) objects[1]);
					}

					intent.putExtra("extra_verify_type", verifyType);
					intent.putExtra("extra_user_account", account);
					startActivity(intent);
				}
			});
			return;
		}
		case 10155:
		case 20139:
			error = getString(R.string.ldap_authorize_user_can_not_modify_pwd);
			break;
		case 20113:
			error = getString(R.string.authorize_user_can_not_modify_pwd);
			break;
		case 20144:
		case 50000:
			error = getString(R.string.login_forgotpwd_email_empty);
			break;
		case 20125:// 发送短信验证码的账号没有设置
			error = getString(R.string.login_forgotpwd_mobile_empty);
			break;
		case 20103:
			error = getString(R.string.login_forgotpwd_account_errtip);
			break;
		case 20145:
			error = getString(R.string.login_forgotpwd_email_not_verified);
			break;
		case 20146:
			error = getString(R.string.login_forgotpwd_mobile_not_verified);
			break;
		case 20136:
			// Codes 20136 and 20109 use the inline banner instead of a dialog and leave error
			// null, so no alert follows.
			showErrorLayout();
			errorText.setText(getString(R.string.login_forgotpwd_send_frequently_inhour_error));
			break;
		case 20142:
			error = getString(R.string.login_forgotpwd_send_sms_failed);
			break;
		case 20143:
			error = getString(R.string.login_forgotpwd_send_email_failed);
			break;
		case 20104:
			error = getString(R.string.login_account_no_open);// 账号未开通
			break;
		case 20109:
			showErrorLayout();
			errorText.setText(getString(R.string.login_forgotpwd_send_frequently_msg));
			break;
		default:
			// Unlisted codes go to ErrorHandler and return here, skipping the alert below.
			ErrorHandler.showNetworkError(context, result.errorCode, null);
			LogUtil.warn(TAG, "unknown resultCode = %d", result.errorCode);
			return;
		}

		if (error != null)
		{
			DialogHelper.showAlertMessage(null, error, context);
		}
	}

	/**
	 * As an inner class it reaches the activity's context and handleVerifyResult directly.
	 * onPreExecute and dispatchResult run on the UI thread, and requestVerify runs on a worker
	 * from COMMON_THREAD_POOL.
	 */
	class SendVerifyCodeTask extends AsyncTask<Object, Integer, ReturnMessage>
	{
		Dialog progressDialog;
		String account;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_sending_msg), context, null);
		}

		@Override
		protected ReturnMessage doInBackground(Object... params)
		{
			return requestVerify(params);
		}

		protected ReturnMessage requestVerify(Object... params)
		{
			ReturnMessage result = null;
			if (params != null && params.length >= 1)
			{
				// account is kept on the task so dispatchResult can pass it to handleVerifyResult.
				// params[1] is the boxed verifyType that submit packed next to the account.
				account = (String) params[0];
				int verifyType = (Integer) params[1];
				result = AppFactory.getSettingsCenter().verifyAccount(account, verifyType);
			}
			if (result == null)
			{
				// A missing result becomes code 171, which has no case in handleVerifyResult, so
				// it ends in that method's default network-error branch.
				result = new ReturnMessage(171);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnMessage result)
		{
			dispatchResult(result);
		}

		protected void dispatchResult(ReturnMessage result)
		{
			super.onPostExecute(result);
			// The progress dialog is dismissed before handleVerifyResult shows any result dialog
			// or banner.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			handleVerifyResult(result, account);
		}
	}
}
