/*
 * Shows a four-field PIN lock that compares the digest of the entered digits with the stored lock
 * password. A shared TextWatcher moves focus from field to field as digits arrive and checks the
 * full entry when the fourth field changes. The focus and key listeners clear a field on entry and
 * step back on delete. Wrong entries are counted in YKConfig, and the fifth logs the session out.
 * Back and Up send the user to the home screen instead of closing the lock.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;

/**
 * 本页面类实现了要求密码，获取密码，比对密码，输入密码错误计数等等功能
 */
public class PasswordLockActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnKeyListener{

	/**
	 * Fields one to four each take one character of the entry.
	 */
	EditText pwdEt1, pwdEt2, pwdEt3, pwdEt4;
	TextView enterPasswordTv;
	String password;
	/**
	 * Loaded from YKConfig and saved after each failure, so the count survives restarts of this
	 * screen.
	 */
	private int wrongCount;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock);
		// Views must be bound here before releaseThumbnailLoaders, and both run before any text
		// can arrive.
		isMultiSelect();
		releaseThumbnailLoaders();
	}

	private void isMultiSelect() {
		pwdEt1 = (EditText)findViewById(R.id.pwd_et1);
		pwdEt2 = (EditText)findViewById(R.id.pwd_et2);
		pwdEt3 = (EditText)findViewById(R.id.pwd_et3);
		pwdEt4 = (EditText)findViewById(R.id.pwd_et4);
		enterPasswordTv = (TextView)findViewById(R.id.enter_password_tv);

		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(R.layout.loading_pop_up_window, null);//显示中的动画
		// A full-screen popup shown over the page while the unlock finishes.
		popupWindow = new PopupWindow(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		pwdEt1.setOnKeyListener(this);
		pwdEt2.setOnKeyListener(this);
		pwdEt3.setOnKeyListener(this);
		pwdEt4.setOnKeyListener(this);

		pwdEt1.addTextChangedListener(textWatcher);
		pwdEt2.addTextChangedListener(textWatcher);
		pwdEt3.addTextChangedListener(textWatcher);
		pwdEt4.addTextChangedListener(textWatcher);

		pwdEt1.setOnFocusChangeListener(this);
		pwdEt2.setOnFocusChangeListener(this);
		pwdEt3.setOnFocusChangeListener(this);
		pwdEt4.setOnFocusChangeListener(this);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			Intent intent=new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		// Up goes to the home screen as well, leaving the lock screen in place.
		return false;
	}

	@Override
	public void onBackPressed(){
		// super is not called, so back never finishes the lock screen.
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	private void releaseThumbnailLoaders() {
		// Holds a digest, so the typed digits are digested before comparing.
		password = YKConfig.getPasswordLockWords(this);
		wrongCount = YKConfig.getErrorCount(this);
	}


	TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Text set to empty, by focus clearing or by a reset after a wrong entry, fires this
			// watcher again. It is ignored here so the clearing does not move focus or count as an
			// attempt.
			if(s.toString().equals(""))
				return;
			if(pwdEt1.isFocused())
				pwdEt2.requestFocus();
			else if(pwdEt2.isFocused())
				pwdEt3.requestFocus();
			else if(pwdEt3.isFocused())
				pwdEt4.requestFocus();
			else if(pwdEt4.isFocused()){
				// Runs only when the fourth field changes while it has focus.
				String pwd = pwdEt1.getText().toString()+pwdEt2.getText().toString()+
						pwdEt3.getText().toString()+pwdEt4.getText().toString();
				pwd = AppInfo2.digest(pwd);
				if(password.equals(pwd)){
					popupWindow.showAtLocation((View) findViewById(R.id.enter_password_tv), Gravity.CENTER, 0, 0);//显示中动画的实现
					YKConfig.setPasswordLockStatus(PasswordLockActivity.this, false);//输入的密码和现有密码相等，关闭密码锁
					YKConfig.setErrorCount(PasswordLockActivity.this, 0);
					finish();
				}else{
					wrongCount++;//输错的话，wrongCount++
					// For example, with 2 failures stored, a wrong entry makes wrongCount 3,
					// clears the fields and reports 2 attempts left. Reaching 5 logs out instead.
					if(wrongCount<5){//如果没输错五次的话，清空输入的密码 
						pwdEt1.setText("");
						pwdEt2.setText("");
						pwdEt3.setText("");
						pwdEt4.setText("");
						pwdEt1.requestFocus();

						DialogUtils2.showMessage(PasswordLockActivity.this, String.format(getString(R.string.format_incorrect_password), "" + (5 - wrongCount)));
						YKConfig.setErrorCount(PasswordLockActivity.this, wrongCount);
					}else{
						SessionFileUtil.logOut(PasswordLockActivity.this, true);
						finish();
					}
				}
			}
		}
	};

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Logger2.logWithTag("PassActivity", "v.getMemberId():"+v.getId()+"keyCode:"+keyCode);
		// Only key-up events are acted on. Returning false lets the field process the key as well.
		if(event.getAction()==KeyEvent.ACTION_UP){
			if(v.getId() >= R.id.pwd_et1 && v.getId() <= R.id.pwd_et4){
				if(keyCode == KeyEvent.KEYCODE_DEL){//回到前一个输入框
					// Delete moves focus to the field whose id is one below, except in the first
					// field.
					if(v.getId() != R.id.pwd_et1)
						((EditText)findViewById(v.getId()-1)).requestFocus();
				}
			}else{
				if(keyCode == KeyEvent.KEYCODE_BACK){
					Intent intent=new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
		}
		return false;
	}

	//重写onFocusChange方法
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field empties when it gains focus, so a new digit replaces the old one.
		if(hasFocus && v.getId() >= R.id.pwd_et1 && v.getId() <= R.id.pwd_et4){
			((EditText)findViewById(v.getId())).setText("");
		}
	}
	
	//重写onDestroy方法
	@Override
	protected void onDestroy(){
		// Dismissed so the popup window does not outlive the activity.
		if(popupWindow!=null)
			popupWindow.dismiss();
		super.onDestroy();
			
	}
}
