/*
 * Registers a new account from a username, email and password form through CloudApi, then hands
 * successful sign-ups to LoginActivity2. Clicking register validates the fields, locks the form
 * with isMultiSelect and starts the async request. Results come back through onResult. Any failure
 * unlocks the form with releaseThumbnailLoaders and shows a message. The registering flag lets
 * back cancel a running request instead of leaving.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.authenticator.LoginActivity2;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

import java.util.Locale;

public class RegisterActivity extends BaseActivity implements HttpEngine.ResultCallback {
	private String username;
	private String password;
	private String email;

	private Button registerButton;
	/**
	 * Kept so back or onDestroy can cancel the request.
	 */
	private AsyncTask registerTask;
	private TextView termsTextView;

	/**
	 * True from isMultiSelect until releaseThumbnailLoaders. onBackPressed reads it.
	 */
	private boolean registering;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);//注册页面
		//找到各个控件  定义监听事件 实现方法
		final EditText usernameEt = (EditText) findViewById(R.id.register_username_et);
		final EditText emailEt = (EditText) findViewById(R.id.register_email_et);
		final EditText passwordEt = (EditText) findViewById(R.id.register_password_et);
		
		termsTextView = (TextView) findViewById(R.id.register_condition_service_tv);
		termsTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Locales whose string contains "zh" get the Chinese terms page, and all others
				// get the default one.
				WebLoginHelper.startSso(RegisterActivity.this, false, Locale.getDefault().toString().contains("zh")?YKConfig.SERVICE_TERMS_URL_ZH:YKConfig.SERVICE_TERMS_URL_DEFAULT);
			}
		});
		registerButton = (Button) findViewById(R.id.register_registerbtn);
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username = usernameEt.getText().toString();
				password = passwordEt.getText().toString();
				email = emailEt.getText().toString();
				
				// Checks stop at the first failure, in this order: empty username, empty email,
				// empty password, then email format.
				if (TextUtils.isEmpty(username)) {
					DialogUtils2.showMessage(RegisterActivity.this, R.string.tip_input_username);
					return;
				}
				if (TextUtils.isEmpty(email)) {
					DialogUtils2.showMessage(RegisterActivity.this, R.string.tip_input_email);
					return;
				}
				if (TextUtils.isEmpty(password)) {
					DialogUtils2.showMessage(RegisterActivity.this, R.string.tip_input_password);
					return;
				}
				if (!AppInfo2.isValidEmail(email)) {
					DialogUtils2.showMessage(RegisterActivity.this, R.string.tip_invalid_email);
					return;
				}
				
				AppInfo2.hideSoftInput(RegisterActivity.this);
				startRegister(username, password, email);
			}
		});
		
		Button titleBackButton = (Button) findViewById(R.id.register_title_bar_home);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void startRegister(String username, String password, String email) {
		isMultiSelect();
		// The task is kept for cancelling, and its outcome arrives in onResult.
		registerTask = CloudApi.getInstance().registerAsync(this, username, email, password);
	}

	private void isMultiSelect() {
		// Disables the button and the terms link so a second request cannot start while one is
		// running.
		registering = true;
		registerButton.setEnabled(false);
		registerButton.setText(R.string.tip_is_registing);
		termsTextView.setEnabled(false);
	}

	private void releaseThumbnailLoaders() {
		// Restores the form and label and clears the flag so back works normally again.
		registering = false;
		registerButton.setEnabled(true);
		registerButton.setText(R.string.register);
		termsTextView.setEnabled(true);
	}

	@Override
	public void onResult(int from, Object obj, int errorType) {
		// errorType 1 is handled as the network being unavailable, whatever the value of from.
		if (errorType == 1) {
			DialogUtil.showNetUnavailable();
			releaseThumbnailLoaders();
			return;
		}
		
		// Results tagged 109 are read as BaseData. Code 200 opens LoginActivity2 with the email as
		// the username plus the password, and this screen is finished.
		if (from == 109) {
			if (obj != null) {
				BaseData baseData = (BaseData) obj;
				
				if (baseData.getCode() == 200) {//状态码为200，注册成功
					Intent intent = new Intent(this, LoginActivity2.class);//跳转到登陆页面
					intent.putExtra("key_username", email);
					intent.putExtra("key_password", password);
					intent.putExtra("register_login", true);
					intent.putExtra("authtokenType", AppConstants.accountDomain);
					startActivity(intent);
					finish();
				} else {
					releaseThumbnailLoaders();
					DialogUtils2.showMessage(RegisterActivity.this, baseData.getErrorMsg());
				}
			} else {
				releaseThumbnailLoaders();
				DialogUtils2.showMessage(RegisterActivity.this, getString(R.string.tip_connect_server_failed));
			}
			
		} else if (from == 1) {
			if (obj != null) {
				OauthData oauthData = (OauthData) obj;
				int authCode = oauthData.getCode();
				if (authCode != 200) {
					releaseThumbnailLoaders();
					DialogUtils2.showMessage(RegisterActivity.this, getString(R.string.tip_login_failed) + oauthData.getErrorDescription());
				}
				
			} else {
				releaseThumbnailLoaders();
				DialogUtils2.showMessage(RegisterActivity.this, getString(R.string.tip_connect_server_failed));
			}
		}	
	}

	@Override
	public void onBackPressed() {
		// While a request runs, the first back press cancels it and unlocks the form. Only a later
		// press leaves the screen.
		if (registering) {
			if (registerTask != null) {
				registerTask.cancel(true);
			}
			
			releaseThumbnailLoaders();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still running when the screen is destroyed.
		if (registerTask != null) {
			registerTask.cancel(true);
		}
	}
}
