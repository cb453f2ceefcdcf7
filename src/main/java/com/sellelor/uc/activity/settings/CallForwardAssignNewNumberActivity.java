/*
 * Collects a new call-forwarding number from a country code, a city code and a local number, and
 * returns it to the calling screen as one string. The country code starts as +86 and can be
 * changed through CountryCodeSelectActivity, whose result is read in onActivityResult. Pressing
 * complete joins the three parts and returns them with the answer policy taken from the starting
 * Intent. The class also has validation helpers and an AsyncTask that sends the number to the
 * server and shows the outcome. onDestroy clears the instance field so the task's callback can
 * detect a destroyed screen.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.login.CountryCodeSelectActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.settings.SettingsMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.CountryCode;

public class CallForwardAssignNewNumberActivity extends BaseActivity implements View.OnClickListener {
	static final String TAG = CallForwardAssignNewNumberActivity.class.getSimpleName();
	/**
	 * Request code for the country picker; onActivityResult acts only on this code.
	 */
	final int REQUEST_COUNTRY_CODE_SELECT = 0;

	EditText cityCodeEV , phoneNumEV ;
	/**
	 * Holds the dialing code shown in the country code view; while it is null, onStart fills in
	 * the default.
	 */
	String selectedCode ; // 当前选择的编码,若为选择中文字符串
	CountryCode selectedCountryCode ;
	String selectCountry ;
	Context instance ;
	TextView titleTV , countryCodeTV , countryTV ;
	ImageView backBtn ;
	Button confirmIV ;
	RelativeLayout countryCodeRL ;
	String states ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this ;
        setContentView(R.layout.setting_transfercall_num_comfire);
        initView();
    }

    /**
     * view初始化
     * 
     */
    private void initView(){
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        cityCodeEV = (EditText) findViewById(R.id.newnum_id);
        // The city code field accepts at most 5 characters and the number field at most 16.
        cityCodeEV.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        phoneNumEV = (EditText) findViewById(R.id.newnum);
        phoneNumEV.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        countryCodeRL = (RelativeLayout) findViewById(R.id.countryCodeRl);
        countryCodeTV = (TextView) findViewById(R.id.country_code_tv);
        titleTV.setText(getString(R.string.setting_base_new_num));
        confirmIV = (Button) findViewById(R.id.common_complete_btn);
        countryTV = (TextView)findViewById(R.id.country_name_tv);
        backBtn.setVisibility(View.VISIBLE);
        confirmIV.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(CallForwardAssignNewNumberActivity.this);
        countryCodeRL.setOnClickListener(CallForwardAssignNewNumberActivity.this);
        confirmIV.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
		super.onStart();
		// The default is applied only while no code has been chosen, so a code returned from the
		// picker is not overwritten when the screen starts again.
		if(selectedCode == null){
			selectedCode = "+86";
			selectCountry = getString(R.string.setting_assign_num_default);
		}

        countryCodeTV.setText(selectedCode);
		countryTV.setText(selectCountry);
		countryCodeTV.setFocusable(false);
	}

    /**
     * 点击事件监听器
     * 
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.common_back_btn: // 返回
        	onBackPressed();
            break ;

        case R.id.common_complete_btn:{ // 完成

			confirmPhone();
        	break ;
        }
        // The picker gets the full CountryCode object when one was chosen, or else just the code
        // text, so it can preselect the current entry.
        case R.id.countryCodeRl: {// 国家编码选择
            String selectedCode = countryCodeTV.getText().toString();
            Intent intent = new Intent(instance, CountryCodeSelectActivity.class);
            if (selectedCountryCode != null) {
                intent.putExtra("extra_country_code", selectedCountryCode);
            } else {
                intent.putExtra("extra_country_code", selectedCode);
            }
            startActivityForResult(intent, REQUEST_COUNTRY_CODE_SELECT);
            break;
        }
        }// end of switch 
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing result Intent leaves the current selection unchanged.
        if (data == null || resultCode != Activity.RESULT_OK) {// 如果没有返回数据或者非预期结果则直接退出
            LogUtil.w(TAG, "invalid resultCode or no data from activity result");
            return;
        }
        if (requestCode == REQUEST_COUNTRY_CODE_SELECT && data != null) {
            Object extra = data.getSerializableExtra("extra_country_code");
            // The picker can return either a CountryCode object or a plain code string under the
            // same key; the object is tried first.
            CountryCode countryCode = extra instanceof CountryCode ? (CountryCode) extra : null;
            if (countryCode != null) {
                LogUtil.d(TAG, "onActivityResult-> return countryCode object");
                selectedCountryCode = countryCode;
                selectedCode = selectedCountryCode.phoneCode;
                selectCountry = selectedCountryCode.countryName;
                countryCodeTV.setText(selectedCode);
                countryTV.setText(selectCountry);
            } else {
                String temp = data.getStringExtra("extra_country_code");
                if (!TextUtils.isEmpty(temp)) {
                    LogUtil.d(TAG, "onActivityResult-> return selectedCode: %s", temp);
                    // Only the code is updated from a string result, so the country name shown
                    // stays as before.
                    selectedCode = temp.trim();
                    countryCodeTV.setText(temp);
                }
            }
        }
    }
    /**
     * If both the city code and the number are empty, the screen finishes without setting a
     * result. Otherwise the parts are joined without separators, for example "+86", "010" and
     * "12345678" give "+8601012345678". The answer policy comes from the starting Intent's extras,
     * under a key equal to CallForwardChooseNumberActivity's simple class name.
     */
    private void confirmPhone() {
		Intent intent = getIntent();
		String state = intent.getExtras().getString(
				CallForwardChooseNumberActivity.class.getSimpleName());
		String cityCode = cityCodeEV.getText().toString();
        String countryCode = countryCodeTV.getText().toString();
		String num = phoneNumEV.getText().toString();
		if(cityCode.equals("")  && num.equals("")){
			finish();
		}else {
			
			String phoneStr = countryCode + cityCode + num ;
	        Intent in = new Intent();
	        in.putExtra("callfor_new_number", phoneStr);
	        in.putExtra("answer_policy", state);
	        setResult(Activity.RESULT_OK, in);
	        finish();
		}
	}

	/**
	 * Returns false with a toast for an empty string or one shorter than 6 characters, so "12345"
	 * fails and "123456" passes.
	 */
	public boolean verifyPhoneNum(String num) {
		boolean state = false ;
		if("".equals(num)){
			PromptUtil.showToastMessage(getString(R.string.tel_phone_length_none), instance ,true );
		}else if(num.length() < 6) {// 电话号码不足6位,提示错误
			PromptUtil.showToastMessage(getString(R.string.tel_phone_length_error), instance ,true );
		}else 
			state = true ;
		return state ;
	}
/**
 * 验证城市区号 
 */
	private boolean verifyCityCode() {
		boolean state = false ;
		String cityCode = cityCodeEV.getText().toString().trim();
		String num = phoneNumEV.getText().toString();
		if("".equals(cityCode) && !VerifyUtil.isTelephoneNumber(num)) {
			PromptUtil.showToastMessage(getString(R.string.city_code_param_null), instance, true);
		}else if(cityCode.length() > 4 ){
			PromptUtil.showToastMessage(getString(R.string.city_code_length_error), instance, true);
		}else
			state = true ;
		return state ;
	}

	/**
	 * Expects two String parameters, the answer policy first and the number second. Fewer than two
	 * gives code 101, and a null reply from SettingsMgr gives 171; otherwise the server's error
	 * code is passed to onPostExecute.
	 */
	class AssignNewNumTask extends AsyncTask<String, Void, Integer>{

		Dialog pDialog ;
		@Override
		protected Integer doInBackground(String... params) {
			int resultCode ;

			if(params == null || params.length < 2) {
				resultCode = 101 ;
			}else {
				String state = params[0];
				String number = params[1];

				ReturnMessage rm = SettingsMgr.getInstance().updateCallForwardNumber(state, number);
				if(rm != null){
					resultCode = rm.errorCode ;
				}else {
					resultCode = 171;
				}
			}

			return resultCode ;
		}

		@Override
		protected void onPostExecute(Integer Code) {
			super.onPostExecute(Code);

			// The progress dialog opened in onPreExecute is closed before anything else, even when
			// the screen has already been destroyed.
			if(pDialog != null){
				pDialog.dismiss() ;
				pDialog = null ;
			}

			if(instance == null ){
				LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
				return ;
			}

			// Code 0 shows the success message, 170 shows the network error and any other code,
			// including 101 and 171, shows the timeout message.
			switch (Code) {

			case 0:{ // success

				PromptUtil.showProgressResult(instance, getString(R.string.common_modifyok_msg),
						0, null);

				break ;
			}

			case 170:{ // message send fail

				PromptUtil.showProgressResult(instance, instance
						.getString(R.string.common_network_error_msg), 170, null);
				break ;
			}
			
			default:{

				PromptUtil.showProgressResult(instance, instance
						.getString(R.string.login_network_timeout_msg), -1, null);
				break ;
			}
			}// end of switch 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = PromptUtil.showProgressMessage(instance
					.getString(R.string.common_sending_msg), instance, null); 
		}
	}

	
	@Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
		// Clearing instance makes a pending AssignNewNumTask stop after closing its dialog instead
		// of showing a prompt on a destroyed screen.
		instance = null ;
		selectCountry = null ;
		selectedCode = null ;
		selectedCountryCode = null ;
		states = null ;
		super.onDestroy();
	}
}
