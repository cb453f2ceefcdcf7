/*
 * Confirms the user's phone number before the rest of login goes on. The number field is prefilled
 * from the current user's mobile, without a leading "+86". The country field defaults to "+86" and
 * opens CountryCodeSelectActivity when tapped. Submitting validates the number, needs storage
 * permission, and runs SubmitPhoneTask on a pool thread; that task sets the number and asks the
 * settings manager to confirm it with the country code. On success the device's history account is
 * marked confirmed, and after a result dialog routeNext opens one of three screens:
 * initial-password change, info completion or main. Back, from the key or the button, logs out and
 * returns to LoginActivity.
 */
package com.sellelor.uc.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.settings.CountryCode;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.LoginManager;
import com.sellelor.uc.biz.settings.UserInfo;

import io.reactivex.functions.Consumer;

import org.apache.commons.lang.StringUtils;

/**
 * 确认手机号码
 */

public class ConfirmPhoneNumberActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	
	final String TAG = ConfirmPhoneNumberActivity.class.getSimpleName();
	EditText countryEdit;
	EditText phoneEdit;
	Button completeButton;
	ImageView clearButton;
	Context context;
	/**
	 * Set only when the picker returns a CountryCode object. When the picker is opened again, this
	 * object is sent in place of the field's raw text.
	 */
	CountryCode selectedCountry;
	/**
	 * Stays null until onStart defaults it to "+86" or the picker returns a code. onStart writes
	 * it into countryEdit on each start.
	 */
	String countryCode;
	TextView titleView;
	View backButton;
	private LinearLayout rootLayout;
	private LinearLayout localNumLayout;
	final int initialFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_phone_confirm);//ConfirmPhoneNumberActivity
		context = this;
		rootLayout = (LinearLayout) findViewById(R.id.layout_view);
		countryEdit = (EditText) findViewById(R.id.init_confirm_country_tv);
		phoneEdit = (EditText) findViewById(R.id.init_confirm_phone_tv);
		completeButton = (Button) findViewById(R.id.common_complete_btn);
		completeButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.common_title_tv);
		titleView.setText(R.string.setting_base_local_number);
		backButton = findViewById(R.id.common_back_btn);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		clearButton = (ImageView) findViewById(R.id.init_confirmphone_clear_btn);
		localNumLayout = (LinearLayout) findViewById(R.id.local_num_ly);
		// Tapping empty space in the root layout hides the keyboard.
		rootLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		countryEdit.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		phoneEdit.addTextChangedListener(phoneTextWatcher);
		// heightDiff is how much shorter the layout is than the window's root view. For example, a
		// 1920 root and a 1200 layout give 720, which is above 200, so the phone field takes
		// focus. Each focus change then runs onFocusChange, which validates the number and
		// recolours the field.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
				if (heightDiff > 200) {
					//弹出键盘后执行的操作
					phoneEdit.requestFocus();
				} else {
					//隐藏键盘后执行的操作
					phoneEdit.clearFocus();
				}
			}
		});
		initData();
	}

	private void initData() {
		// The permission request is asynchronous; its result arrives later in
		// handlePermissionResult.
		requestPermissions();
		UserInfo user = MyApplication.getInstance().getCurrentUser();
		String number = "";
		if(user != null && user.mobile != null) {
			number = user.mobile;
			LogUtil.debug(TAG, "initData->get phone number %s from user", number);
		}
		if (!TextUtils.isEmpty(number)) {
			LogUtil.info(TAG, "initData->set phone number %s", number);
			// trim +86 preffix
			if (number.startsWith("+86")) {
				// Example: "+86 1234" becomes " 1234", and the trim below leaves "1234". Other
				// prefixes are kept as they are.
				number = number.substring(3);
			}
			phoneEdit.setText(number.trim());
		}
	}

	private void requestPermissions() {
		new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
			.subscribe(new Consumer() {
				@Override
				public void accept(Object o) throws Exception {
					// RxPermissions emits one Boolean here, which is true only when every
					// requested permission is granted.
					handlePermissionResult((Boolean) o);
				}

				public void handlePermissionResult(Boolean granted) throws Exception {
					if (!granted) {
						// Storage permission is checked again directly. Only when it is still
						// missing does the user get the denied toast, after which the app's
						// activities are finished.
						if (!PermissionUtil.hasStoragePermission()) {
							LogUtil.warn(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
							PermissionUtil.showDeniedToast(7);
							try{
								MyApplication.getInstance().finishActivitys(false);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (countryCode == null) {
			countryCode = "+86";
		}
		countryEdit.setText(countryCode);
		// Not focusable, so a tap reaches onClick and opens the picker instead of the keyboard.
		countryEdit.setFocusable(false);
		if(phoneEdit.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		// Puts the cursor after the last character of any prefilled number.
		phoneEdit.setSelection(phoneEdit.getEditableText().toString().length());
	}

	@Override
	public void onClick(View v) {
		LogUtil.debug(TAG, "onClick->view.id = %d", v.getId());
		int id = v.getId();
		switch (id) {
		case R.id.init_confirmphone_clear_btn:
			phoneEdit.setText("");
			break;
		case R.id.common_complete_btn:
			// Without storage permission, the permission is requested again and nothing is
			// submitted.
			if(PermissionUtil.hasStoragePermission()) {
				hideSoftInputPanel(rootLayout);
				submit();
			}else{
				PermissionUtil.requestStoragePermission(ConfirmPhoneNumberActivity.this);
			}
			break;
		case R.id.init_confirm_country_tv:
			// 跳转国家码选择界面
			String selectedCode = countryEdit.getText().toString();
			Intent intent = new Intent(context, CountryCodeSelectActivity.class);
			// The picker receives the CountryCode object if one was picked before, and otherwise
			// the field's current text, under the same key.
			if (selectedCountry != null) {
				intent.putExtra("extra_country_code", selectedCountry);
			} else {
				intent.putExtra("extra_country_code", selectedCode);
			}
			// Request code 0 is the one onActivityResult checks for this picker.
			startActivityForResult(intent, 0);
			break;
		case R.id.common_back_btn:
			// 返回到登录页面
			LoginManager.getInstance().logoutAndClear(false);
			intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.layout_view:
			hideSoftInputPanel(rootLayout);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.debug(TAG, "onActivityResult->requestCode = %d, resultCode = %d, data = %s", requestCode, resultCode, data);
		// A cancelled picker, or one with no data, leaves the current country code as it is.
		if (data == null || resultCode != RESULT_OK) {
			LogUtil.warn(TAG, "no data from activity result");
			return;
		}
		if (requestCode == 0) {
			// The object form of the result is read first; if it is null, the same key is read as
			// a plain string.
			CountryCode result = (CountryCode) data.getSerializableExtra("extra_country_code");
			if (result != null) {
				// return selectedCode object
				LogUtil.debug(TAG, "onActivityResult-> return countryCode object");
				this.selectedCountry = result;
				// The picked dial code (phoneCode) is what the field shows, and submit later sends it as the
				// country.
				countryCode = this.selectedCountry.phoneCode;
				countryEdit.setText(countryCode);
			} else {
				// return selectedCode string
				String selectedCode = data.getStringExtra("extra_country_code");
				if (!TextUtils.isEmpty(selectedCode)) {
					LogUtil.debug(TAG, "onActivityResult-> return selectedCode: %s", selectedCode);
					// The trimmed code is stored, but the untrimmed text is shown; submit trims
					// the field text again before sending.
					countryCode = selectedCode.trim();
					countryEdit.setText(selectedCode);
				}
			}
		}
	}

	private TextWatcher phoneTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = String.valueOf(s);
			// The clear button is hidden only when the text is empty. Text made only of spaces
			// still shows it, as the isBlank branch does the same as the last one.
			if (StringUtils.isEmpty(str)) {
				clearButton.setVisibility(View.GONE);
				} else if (StringUtils.isBlank(str)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onBackPressed() {
		// The back key goes through the back button's click handling, so it also logs out and
		// returns to login.
		backButton.performClick();
	}

	@Override
	protected void onDestroy() {
		LogUtil.info(TAG, "onDestroy");
		super.onDestroy();
	}

	void submit() {
		if (validatePhone()) {
			String phone = phoneEdit.getText().toString().trim();
			// The country sent is the field's trimmed text, not the countryCode field.
			String code = countryEdit.getText().toString().trim();
			// The order code, then phone, is what submitPhone expects: params[0] is the country
			// and params[1] is the phone.
			new SubmitPhoneTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new String[] { code, phone });
		}
	}

	private boolean validatePhone() {
		String phone = phoneEdit.getText().toString().trim();
		if (StringUtil2.isEmpty(phone)) {
			DialogHelper.showToastWithContext(context.getString(R.string.login_confirmphone_empty_msg), context, true);
			return false;
		} else
			if(countryEdit.getText().toString().trim().equals("+86")&&!ListUtil.isMobileNumber(phone)) {
			DialogHelper.showToastWithContext(context.getString(R.string.tel_phone_format_error), context, true);
			return false;
		}
		return true;
	}

	/**
	 * 向下一页面跳转
	 */
	void routeNext() {
		Intent intent;
		UserInfo user = MyApplication.getInstance().getCurrentUser();
		// Password change comes first, then info completion, then the main screen. The int
		// extra_flag is 1, 2 or 3, from the first of firstLoginApp, needInitialPwdModify and
		// pwdExpiredDays <= 0 that holds. If none holds, no flag is set.
		if (user.needModifyInitialPwd()) {
			intent = new Intent(this, InitialPwdModifyActivity.class);
			if (user.firstLoginApp) {
				intent.putExtra("extra_flag", 1);
			} else if (user.needInitialPwdModify) {
				intent.putExtra("extra_flag", 2);
			} else if (user.pwdExpiredDays <= 0) {
				intent.putExtra("extra_flag", 3);
			}
		} else if (user.needCompleteInfo()) {
			intent = new Intent(context, CompleteUserInfoActivity.class);
			// true makes CompleteUserInfoActivity open MainActivity when it finishes.
			intent.putExtra("extra_flag", true);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	void handleResult(ReturnMessage result) {
		// Drops results that arrive once the activity is finishing or context is gone.
		if (context == null || isFinishing()) {
			LogUtil.warn(TAG, "handleResult->activity has been destroyed");
			return;
		}
		// Only errorCode 0 counts as success here.
		if (result.errorCode == 0) {
			DialogHelper.showProgressResultCode(context, context.getString(R.string.common_sendok_msg), 0,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							routeNext();
						}
					});
			// The history account is updated right away, while the dialog is shown; navigation
			// still waits for the dialog to be dismissed.
			updateConfirmResult();
		} else {
			LogUtil.warn(TAG, "unknown resultCode = %d", result.errorCode);
			// Any non-zero code gets the generic database-error text with result code -1, and the
			// user stays on this screen.
			DialogHelper.showProgressResultCode(context, context.getString(R.string.common_db_operate_error), -1,
					null);
		}
	}

	/**
	 * 更新验证结果
	 */
	private void updateConfirmResult() {
		LogUtil.info(TAG, "updateConfirmResult");
		UserInfo user = MyApplication.getInstance().getCurrentUser();
		// The history account is found by the current user's nickName. Only when that lookup
		// succeeds is the account flagged as confirmed and saved back.
		ReturnMessage result = AppFactory.getDeviceDBHelper().queryHistoryAccount(user.nickName);
		if (result.isSuccess()) {
			HistoryAccount account = (HistoryAccount) result.body;
			account.isConfirmed = true;
			AppFactory.getDeviceDBHelper().saveHistoryAccount(account);
			LogUtil.info(TAG, "updateConfirmResult->account (%s) confirm phone success", user.nickName);
		} else {
			LogUtil.error(TAG, "updateConfirmResult->can't found history account");
		}
	}

	/**
	 * A focused field and its row get a dark blue background with white text. When focus is lost,
	 * the background goes back to white with dark blue text and grey hint colours.
	 */
	private void updateFocusColors(View v, boolean focus) {
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			if (focus) {
				localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
				e.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
				e.setTextColor(getResources().getColor(R.color.base_bg_white));
				e.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2));
			} else {
				localNumLayout.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
				e.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
				e.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
				e.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		LogUtil.debug(TAG, "onFocusChange->view.id = %d, hasFocus = %s", view.getId(), hasFocus);
		int id = view.getId();
		switch (id) {
		case R.id.init_confirm_phone_tv:
			// The number is validated only on focus loss and only when non-empty. On failure the
			// field gets an error marker and a toast, in addition to the toast validatePhone
			// shows.
			if (!hasFocus && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
				if (validatePhone()) {
					phoneEdit.setError(null);
				} else {
					phoneEdit.setError(getString(R.string.tel_phone_length_error));
					Toast.makeText(context, getString(R.string.tel_phone_length_error), Toast.LENGTH_SHORT).show();
				}
			}
			updateFocusColors(view, hasFocus);
			break;
		}
	}

	@Override
	public boolean isEnableSildingFinishLayout()
	{
		return false;
	}

	@Override
	protected void setStatusBarBg(Activity activity) {

	}

	class SubmitPhoneTask extends AsyncTask<String, Integer, ReturnMessage> {

		@Override
		protected ReturnMessage doInBackground(String... params) {
			return submitPhone(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleSubmitResult(result);
		}

		protected ReturnMessage submitPhone(String... params) {
			ReturnMessage resultMsg;
			// With fewer than two parameters, the task returns ReturnMessage(101) without calling
			// the settings manager.
			if (params == null || params.length < 2) {
				resultMsg = new ReturnMessage(101);
				return resultMsg;
			}
			String country = params[0];
			String phone = params[1];
			// The number is stored first; confirmPhoneNumber is then called with only the country
			// code.
			AppFactory.getSettingsManager().setPhoneNumber(phone);
			resultMsg = AppFactory.getSettingsManager().confirmPhoneNumber(country);
			if (resultMsg.isSuccess()) {
				// the confirmed number is this device's number, which the start's phone check
				// (AppBootstrap.isPhoneConfirmed) reads, as the settings' local-number screen keeps it
				AppFactory.getSettingsManager().setLocalNumber(phone);
				AppFactory.getSettingsManager().setLocalCountryCode(country);
			}
			return resultMsg;
		}

		protected void handleSubmitResult(ReturnMessage result) {
			// AsyncTask's own onPostExecute does nothing by default, so the result goes straight
			// to the activity's handleResult.
			super.onPostExecute(result);
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
