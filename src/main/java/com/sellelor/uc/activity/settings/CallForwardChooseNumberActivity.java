/*
 * Lets the user pick where calls are forwarded for one presence state named in the launching
 * intent. The choices are no forwarding, the office phone, the mobile phone, or a custom number.
 * onCreate fills the office and mobile rows from the current user's contact record, then checks
 * the row that matches the incoming "num" extra; any value that matches no row is treated as a
 * custom number. Each row tap moves the single checkmark and updates the shared field number. The
 * custom-number row opens another activity, and its result is saved per state in SettingsDAO.
 * Confirm sends states and number on a background task and, on success, returns number to the
 * caller and finishes.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.settings.SettingsMgr;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.ContacterDetail;

import org.apache.commons.lang.ObjectUtils;

public class CallForwardChooseNumberActivity extends Activity implements View.OnClickListener {
	
	public static final String TAG ="CallForwardChooseNumberActivity";
	
	/**
	 * Set in onCreate and cleared in onDestroy; UpdPhoneNumTask checks it for null before showing
	 * any prompt.
	 */
	Context instance ;
	
	/** 顶部返回按钮 */
	ImageView backBtn;
	
	/** 顶部标题 */
	TextView titleTV;

	/** 确定按钮 */
	Button confirmIV;
	
	/**无需转打*/
	RelativeLayout noneedRL;
	
	/**办公电话*/
	RelativeLayout officeRL;
	
	/**移动电话*/
	RelativeLayout moblieRL;
	
	/**分割线*/
	View hideLine;
	
	/**新设置的转打号码*/
	RelativeLayout showNewnumRL;
	
	/**指定新转打号码*/
	RelativeLayout newnumBL;
	
	/**办公电话号码*/
	TextView officeTV;
	
	/**移动电话号码*/
	TextView moblieTV;
	
	/**新设置的转打号码*/
	TextView newnumTV;
	
	/**设置新转打号码*/
	private final static int ASSIGN_NEW_NUMBER = 0;
	
	SettingsDAO settingsDAO;
	
	/**选择按钮*/
	ImageView selBtn1;
	/**
	 * selBtn1 to selBtn4 are the checkmarks for no forwarding, office, mobile and custom number,
	 * in that order, as initData and onClick pair them; autoCheck shows one and hides the other
	 * three.
	 */
	ImageView selBtn2;
	ImageView selBtn3;
	ImageView selBtn4;
	
	/**
	 * Value sent to the server and returned to the caller; "" means no forwarding.
	 */
	String number;
	
	/**
	 * One of online, busy, calling, offline or away, copied from the "what" extra in initData; it
	 * stays null for any other extra value.
	 */
	String states;
	
	/**
	 * Last custom number returned by the assign activity.
	 */
	String newTel="";

	String onlineNum;
	
	String offlineNum;
	
	String callingNum;
	
	String busyNum;
	
	String awayNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_transfer_call_choose_num);
		instance = this;
		settingsDAO = AppFactory.getSettingsDAO();
		
		// initView must run before initData, because initData compares the incoming number against
		// the office and mobile text that initView fills in.
		initView();
		initData();
		processData();
	}

	
	/**
	 * Loads the five stored forwarding numbers, turning a missing (null) value into "".
	 */
	private void processData() {
		onlineNum = settingsDAO.getNumValue("callfor_online_number") == null?"":settingsDAO.getNumValue("callfor_online_number");
		callingNum = settingsDAO.getNumValue("callfor_talking_number") == null?"":settingsDAO.getNumValue("callfor_talking_number");
		busyNum = settingsDAO.getNumValue("callfor_busy_number") == null?"":settingsDAO.getNumValue("callfor_busy_number");
		awayNum = settingsDAO.getNumValue("callfor_away_number") == null?"":settingsDAO.getNumValue("callfor_away_number");
		offlineNum = settingsDAO.getNumValue("callfor_offline_number") == null?"":settingsDAO.getNumValue("callfor_offline_number");
	}


	public void initView() {
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		titleTV.setText(R.string.setting_base_choose_num);
		confirmIV = (Button) findViewById(R.id.common_complete_btn);
		confirmIV.setVisibility(View.VISIBLE);
		noneedRL = (RelativeLayout) findViewById(R.id.noneed);
		officeRL = (RelativeLayout) findViewById(R.id.officephone);
		moblieRL = (RelativeLayout) findViewById(R.id.mobilephone);
		hideLine = findViewById(R.id.gone_line);
		showNewnumRL = (RelativeLayout) findViewById(R.id.comfired_newnum_rl);
		newnumBL = (RelativeLayout) findViewById(R.id.newnum);
		officeTV = (TextView) findViewById(R.id.num_info);
		moblieTV = (TextView) findViewById(R.id.choose_new);
		newnumTV = (TextView) findViewById(R.id.comfired_newnum_info);
		selBtn1 = (ImageView) findViewById(R.id.common_option_btn4);
		selBtn2 = (ImageView) findViewById(R.id.common_option_btn5);
		selBtn3 = (ImageView) findViewById(R.id.common_option_btn6);
		selBtn4 = (ImageView) findViewById(R.id.common_option_btn7);
		
		backBtn.setOnClickListener(this);
		confirmIV.setOnClickListener(this);
		
		
		int user_id = MyApplication.getInstance().getCurrentUser().contacterId;
		Contacter user = null;
		ReturnMessage rm=AppFactory.getContacterDAO().queryContacter(user_id);
		LogUtil.d(TAG, "getUserInfo->rm.result = %b", rm.isSuccess());
		if (rm.isSuccess()) {
			user = (Contacter) rm.body;
			// The database row has no detail; the logged-in user's own card holds it in memory.
			UserInfo self = MyApplication.getInstance().getCurrentUser();
			if (user.detail == null) {
				user.detail = (self != null && self.contacterId == user_id && self.detail != null)
						? self.detail : new ContacterDetail();
			}
		}
	
		// If the contact query fails, user stays null and both phone rows keep their layout text.
		if (user != null) {
			moblieTV.setText(user.mobile);
			// The office number comes from the custom tag "tag_u_phone"; when the tag is missing
			// the text is set to null, which TextView shows as empty, so the empty checks in
			// onClick catch it.
			CustomTag workPhone = user.detail.findCustomTag("tag_u_phone");
			officeTV.setText(workPhone == null ? null : workPhone.tagValue);
		}
		confirmIV.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		noneedRL.setOnClickListener(this);
		officeRL.setOnClickListener(this);
		moblieRL.setOnClickListener(this);
		newnumBL.setOnClickListener(this);
		showNewnumRL.setOnClickListener(this);
	}
	
	private void initData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// "what" picks the presence state and "num" is the number currently configured for it.
		String whatState = bundle.getString("what");
		String num = bundle.getString("num");		
		String online_new = settingsDAO.getNumValue("callfor_online_new");
		String busy_new = settingsDAO.getNumValue("callfor_busy_new");
		String talking_new = settingsDAO.getNumValue("callfor_talking_new");
		String offline_new = settingsDAO.getNumValue("callfor_offline_new");
		String away_new = settingsDAO.getNumValue("callfor_away_new");
		
		// For each state, a stored custom number for that state makes the custom row visible; note
		// that the "calling" state reads the key callfor_talking_new.
		if(whatState.equals("online")){//上线
			states = "online";
			showNewnumRL.setVisibility(online_new == null?View.GONE:View.VISIBLE);
			newnumTV.setText(online_new);
		}else if(whatState.equals("busy")){//通话忙碌
			states = "busy";
			showNewnumRL.setVisibility(busy_new == null?View.GONE:View.VISIBLE);
			newnumTV.setText(busy_new);
		}else if(whatState.equals("calling")){ //通话中
			 states = "calling";
			showNewnumRL.setVisibility(talking_new == null?View.GONE:View.VISIBLE);
			newnumTV.setText(talking_new);
		}else if(whatState.equals("offline")){  //离线
			states = "offline";
			showNewnumRL.setVisibility(offline_new == null?View.GONE:View.VISIBLE);
			newnumTV.setText(offline_new);
		}else if(whatState.equals("away")){ //离开
			states = "away";
			showNewnumRL.setVisibility(away_new == null?View.GONE:View.VISIBLE);
			newnumTV.setText(away_new);
		}
		
        // Rows are matched in order: the no-forwarding string, then office, then mobile, then
        // custom. For example, if office and mobile are both 123 and num is 123, the office row
        // wins. A null num falls through to custom, so number becomes "".
        if (getString(R.string.setting_base_transfer_call_no).equals(num)) {
            autoCheck(selBtn1, selBtn2, selBtn3,selBtn4);
            number = "";
        } else if (officeTV.getText().toString().equals(num)) {
            autoCheck(selBtn2, selBtn1, selBtn3,selBtn4);
            number = officeTV.getText().toString();
        } else if (moblieTV.getText().toString().equals(num)) {
            autoCheck(selBtn3, selBtn1, selBtn2,selBtn4);
            number = moblieTV.getText().toString();
        } else {
        	showNewnumRL.setVisibility(View.VISIBLE);
            autoCheck(selBtn4, selBtn1, selBtn2, selBtn3);
            newnumTV.setText(num);
            number = newnumTV.getText().toString();
        }
	}
	
	/**
	 * The first argument is the chosen button; callers pass all four buttons so exactly one
	 * checkmark stays visible.
	 */
	private void autoCheck(ImageView selBtn, ImageView notSelBtn1,
			ImageView notSelBtn2, ImageView notSelBtn3) {
		selBtn.setImageResource(R.drawable.check_item_selected);
		selBtn.setVisibility(View.VISIBLE);
		notSelBtn1.setVisibility(View.GONE);
		notSelBtn2.setVisibility(View.GONE);
		notSelBtn3.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Shows the divider only when the custom row is visible; nothing here hides it again.
		if(showNewnumRL.getVisibility()==View.VISIBLE){
			hideLine.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			onBackPressed();
			break;
		case R.id.common_complete_btn:
			// states and number arrive in doInBackground as params[0] and params[1].
			new UpdPhoneNumTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, states,number);
			break;
		case R.id.noneed:
			autoCheck(selBtn1, selBtn2, selBtn3,selBtn4);
			number = "";
			break;
		case R.id.officephone:
			// An empty office number shows a prompt and leaves the current selection and number
			// unchanged.
			if("".equals(officeTV.getText().toString())) {
				PromptUtil.showProgressResult(instance, "办公电话为空",-1,null);
				break;
			}
			autoCheck(selBtn2, selBtn1, selBtn3,selBtn4);
			number = officeTV.getText().toString();
			break;
		case R.id.mobilephone:
			// Same guard for an empty mobile number.
			if("".equals(moblieTV.getText().toString())) {
				PromptUtil.showProgressResult(instance, "移动电话为空",-1,null);
				break;
			}
			autoCheck(selBtn3, selBtn1, selBtn2,selBtn4);
			number = moblieTV.getText().toString();
			break;
		case R.id.comfired_newnum_rl:
			autoCheck(selBtn4, selBtn1, selBtn2,selBtn3);
			// Reselects the existing custom row, reusing the number it already shows.
			number = newnumTV.getText().toString();
			break;
		case R.id.newnum:
			
			selBtn1 = (ImageView) findViewById(R.id.common_option_btn4);
			selBtn2 = (ImageView) findViewById(R.id.common_option_btn5);
			selBtn3 = (ImageView) findViewById(R.id.common_option_btn6);
			// Passes the state under this class's simple name as the key; the chosen number comes
			// back through onActivityResult with request code ASSIGN_NEW_NUMBER.
			Intent assignNewNumIntent = new Intent(this, CallForwardAssignNewNumberActivity.class);
			assignNewNumIntent.putExtra(CallForwardChooseNumberActivity.class.getSimpleName(),states);
			startActivityForResult(assignNewNumIntent, ASSIGN_NEW_NUMBER);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the chosen forwarding number on ThreadPools.COMMON_THREAD_POOL and reports the result.
	 * On success it returns the number to the caller under Constants.SETRESULT_NUMBER.
	 */
	class UpdPhoneNumTask extends AsyncTask<String, ObjectUtils.Null, Integer> {

		/**
		 * Progress dialog created in onPreExecute and dismissed in onPostExecute.
		 */
		Dialog pDialog;

		@Override
		protected Integer doInBackground(String... params) {
			ReturnMessage rm = new ReturnMessage();
			int resultCode = 0;
			// Fewer than two parameters produce a non-zero code without calling the server.
			if (params == null || params.length < 2) {
				resultCode = 101;
			} else {
				String state = params[0];
				String number = params[1];
				// Runs the update call on the pool thread, so it may block without freezing the
				// UI.
				rm = SettingsMgr.getInstance().updateCallForwardNumber(state, number);

				// A null reply also yields a non-zero code, which ends in the default branch of
				// onPostExecute.
				if (rm != null) {
					resultCode = rm.errorCode;
				} else {
					resultCode = 171;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			LogUtil.d(TAG, "onPostExecute->resultCode = ", resultCode);

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				pDialog = null;
			}

			// instance is null after onDestroy, so a task that finishes late shows no prompt.
			if (instance == null) {
				LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
				return;
			}

			switch (resultCode) {
			case 0:
				// The result is set and the activity finishes only when the success prompt is
				// dismissed, so the caller gets number after the user has seen the confirmation.
				PromptUtil.showProgressResult(instance, getString(R.string.common_modifyok_msg), 0,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Intent intent = new Intent();
								intent.putExtra(Constants.SETRESULT_NUMBER, number);
								CallForwardChooseNumberActivity.this.setResult(Activity.RESULT_OK, intent);
								CallForwardChooseNumberActivity.this.finish();
							}
						});
				break;
			// Code 170 gets the network error text. Any other non-zero code, including 101 and 171
			// from doInBackground, gets the server error text.
			case 170:
				PromptUtil.showProgressResult(instance, instance.getString(R.string.common_network_error_msg),
						170, null);
				break;
			default:
				PromptUtil.showProgressResult(instance, instance.getString(R.string.common_server_errorresponse_msg),
						-1, null);
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			pDialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), instance, null);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			pDialog = null;
		}

	}
	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Clearing instance here is what the running task checks in onPostExecute.
		settingsDAO = null;
		instance = null;
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or empty result leaves the current selection untouched.
		if (data == null || resultCode != Activity.RESULT_OK) {
			LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
			return;
		}

		switch (requestCode) {
		case ASSIGN_NEW_NUMBER:
			// Hides the other three checkmarks directly, doing by hand what autoCheck does for the
			// custom row.
			selBtn2.setVisibility(View.GONE);
			selBtn3.setVisibility(View.GONE);
			selBtn1.setVisibility(View.GONE);
			showNewnumRL.setVisibility(View.VISIBLE);
			Bundle bundle = data.getExtras();
			newTel = bundle.getString("callfor_new_number");
			// The state chosen in the assign activity picks which per-state key is written. The
			// stored value makes initData show the custom row the next time this screen opens for
			// that state.
			String nowState = bundle.getString("answer_policy");
			
			newnumTV.setText(newTel);
			// Setting number here means the next confirm sends the new custom number.
			number = newTel;
			selBtn4.setImageResource(R.drawable.check_item_selected);
			selBtn4.setVisibility(View.VISIBLE);
			if(nowState.equals("online")){
				settingsDAO.setStringValue("callfor_online_new", newTel);	         				
			}else if(nowState.equals("busy")){
				settingsDAO.setStringValue("callfor_busy_new", newTel);
			}else if(nowState.equals("calling")){
				settingsDAO.setStringValue("callfor_talking_new", newTel);
			}else if(nowState.equals("offline")){
				settingsDAO.setStringValue("callfor_offline_new", newTel);
			}else if(nowState.equals("away")){
				settingsDAO.setStringValue("callfor_away_new", newTel);
			}
			break;
		default:
			break;
		}
	}
}
