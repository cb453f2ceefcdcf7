/*
 * Shows a single domain field for the login's advanced options. The field is prefilled from the
 * "advanced_domain_name" preference. The back controls hand RESULT_CANCELED to the caller. The
 * complete button trims the text and rejects an empty value with a toast. Otherwise it saves the
 * value back to the same preference and returns it to the caller as "extra_advanced_domain" with
 * RESULT_OK.
 */
package com.sellelor.uc.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;

public class AdvancedOptionsActivity extends BaseActivity implements View.OnClickListener {
	
	Context context;
	
	TextView domainInstructView;
	
	EditText domainEdit;
	
	ImageView optionButton;
	
	ImageView backButton;
	
	TextView titleView;
	
	String userAccount;
	
	String domainName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_advanced_options);
		
		context = this;
		initViews();
		bindListeners();
		// initData must run after initViews, because it writes the saved domain into domainEdit,
		// which initViews looks up.
		initData();
	}
	
	private void initViews() {
		domainInstructView = (TextView) findViewById(R.id.init_domain_instruct_tv);
		domainEdit = (EditText) findViewById(R.id.init_domain_tv);
		optionButton = (ImageView) findViewById(R.id.common_option_btn);
		backButton = (ImageView) findViewById(R.id.common_back_btn);
		titleView = (TextView) findViewById(R.id.common_title_tv);
		titleView.setText(getString(R.string.login_advanced_title));
		optionButton.setImageResource(R.drawable.btn_complete_selector);
		optionButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
	}
	
	private void bindListeners() {
		optionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	private void initData() {
		userAccount = getIntent().getStringExtra("extra_user_account");
		domainName = PrefsManager.getDefaultInstance().getString("advanced_domain_name");
		// The field is filled only when a non-empty domain was saved before, so on a first visit
		// it stays blank.
		if(!TextUtils.isEmpty(domainName)) {
			domainEdit.setText(domainName);
		}
	}
	
	@Override
	protected void onStart() {
		LogUtil.debug("AdvancedOptionsActivity", "onStart");
		// Focus goes to the domain field on every start, including a return from the background,
		// not only on first creation.
		domainEdit.requestFocus();
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.debug("AdvancedOptionsActivity", "onStop");
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		LogUtil.info("AdvancedOptionsActivity", "onDestroy");
		context = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LogUtil.info("AdvancedOptionsActivity", "onBackPressed");
		// The caller gets RESULT_CANCELED with no data. The on-screen back button also ends here,
		// because onClick calls this method.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		LogUtil.debug("AdvancedOptionsActivity", "onClick-> v.id = %d", v.getId());
		int id = v.getId();
		switch(id) {
		case R.id.common_back_btn:
			onBackPressed();
			break;
		case R.id.common_option_btn:
			// The text is trimmed before it is checked or saved. For example, "  host.example  "
			// is stored as "host.example", and input made only of spaces becomes "" and is
			// rejected.
			domainName = domainEdit.getText().toString().trim();
			if(checkDomain(domainName)) {
				// The value is saved before finish, so the next time this screen opens it is
				// prefilled with what was just accepted.
				PrefsManager.getDefaultInstance().putString("advanced_domain_name", domainName);
				Intent data = new Intent();
				data.putExtra("extra_advanced_domain", domainName);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验高级选项域名
	 */
	private boolean checkDomain(String domain) {
		// The domain fails for null or "". On failure the user gets a toast, focus returns to the
		// field, and onClick neither saves nor finishes.
		if(TextUtils.isEmpty(domain)) {
			DialogHelper.showToastWithContext(getString(R.string.login_advanced_domain_empty_msg), context, true);
			requestFocus(domainEdit);
			return false;
		}
		return true;
	}

}
