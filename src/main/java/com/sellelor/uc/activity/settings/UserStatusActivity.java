/*
 * Lets the user choose between Online and Busy. It shows the current presence, which it reads from
 * the intent and then updates from PresenceManager whenever the app user's own presence changes. A
 * click on Online or Busy starts SetStatusTask, which only checks that the push channel is
 * connected. On success it returns the chosen PresenceType as RESULT_OK with a "status" extra and
 * finishes, without changing the presence itself. The listener is added in onCreate and removed in
 * onDestroy.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.presence.PresenceManager.PresenceInfo;
import com.sellelor.uc.base.presence.PresenceManager.PresenceListener;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.thrift.PresenceType;

import java.util.List;

public class UserStatusActivity extends BaseActivity implements View.OnClickListener, PresenceListener {
	
	static final String LOG_TAG = UserStatusActivity.class.getSimpleName();
	private ImageView backButton;
	/**
	 * optionButton1 marks Online and optionButton2 marks Busy. At most one of them is visible, and
	 * both are hidden for any other state.
	 */
	private ImageView optionButton1;
	private ImageView optionButton2;
	private RelativeLayout onlineLayout;
	private RelativeLayout busyLayout;
	/**
	 * otherLayout and divider are visible only when the state is neither Online nor Busy.
	 */
	private RelativeLayout otherLayout;
	private TextView titleView;
	private TextView busyTextView;
	private TextView onlineTextView;
	private TextView otherTextView;
	private View divider;

	/**
	 * The intent must carry a non-null PresenceType under "extra_data", because a switch on a null
	 * status throws NullPointerException.
	 */
	private PresenceType status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_status);
				
		// initViews must come first, since applyStatus writes to the view fields it fills in.
		initViews();
		loadStatusFromIntent();
		// The listener is added after the first render, so later presence updates redraw the
		// screen over the intent's value.
		PresenceManager.getInstance().addListener(this);
	}
	
	private void loadStatusFromIntent() {
		Intent intent = getIntent();
		status = (PresenceType)intent.getSerializableExtra("extra_data");
		applyStatus();
	}
	
	@Override
	public void onPresenceChanged(boolean success, List<PresenceInfo> data) {
		// Only data.get(0) is examined, and it is applied only when its userId equals the app
		// user's id. Entries for other users change nothing.
		if (success && data != null && !data.isEmpty()) {
			PresenceInfo presenceInfo = data.get(0);
			if (presenceInfo.userId == MyApplication.getInstance().getAppUserId()) {
				status = presenceInfo.presence;
				applyStatus();
			}
		}
	}
	
	private void applyStatus() {
		// Online and Busy make both rows active and mark the chosen one. Any other value greys
		// both rows, shows the state in the extra row and makes the rows unclickable. For example,
		// Meeting_Phone gets the conference icon and hides both marks.
		switch (status) {
		case Online:
			optionButton1.setVisibility(View.VISIBLE);
			optionButton2.setVisibility(View.GONE);			
			showOnlineBusyOptions();
			break;
			
		case Busy:
			optionButton2.setVisibility(View.VISIBLE);
			optionButton1.setVisibility(View.GONE);
			showOnlineBusyOptions();
			break;
			
		default:
			onlineTextView.setTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
			Drawable onlineIcon = getResources().getDrawable(R.drawable.user_status_online_unavaible_bigicon);
			onlineTextView.setCompoundDrawablesWithIntrinsicBounds(onlineIcon, null, null, null);
			
			busyTextView.setTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
			Drawable busyIcon = getResources().getDrawable(R.drawable.user_status_busy_unavaible_bigicon);
			busyTextView.setCompoundDrawablesWithIntrinsicBounds(busyIcon, null, null, null);
			
			otherLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			otherTextView.setText(AvatarUtil.getPresenceText(this, status));
			
			optionButton1.setVisibility(View.GONE);
			optionButton2.setVisibility(View.GONE);
			
			// An icon is set only for Call, the three Meeting kinds and Offline. Any other value
			// is just logged and keeps whatever drawable otherTextView had before.
			Drawable otherIcon = null;
			if (status == PresenceType.Call) {
				otherIcon = getResources().getDrawable(R.drawable.user_status_call_bigicon);
				otherTextView.setCompoundDrawablesWithIntrinsicBounds(otherIcon, null, null, null);
			} else if (status == PresenceType.Meeting || status == PresenceType.Meeting_Ctrl || status == PresenceType.Meeting_Phone) {
				otherIcon = getResources().getDrawable(R.drawable.user_status_conf_bigicon);
				otherTextView.setCompoundDrawablesWithIntrinsicBounds(otherIcon, null, null, null);
			} else if (status == PresenceType.Offline) {
				otherIcon = getResources().getDrawable(R.drawable.user_status_offline_icon);
				otherTextView.setCompoundDrawablesWithIntrinsicBounds(otherIcon, null, null, null);
			} else {
				LogUtil.d(LOG_TAG, "setStatus-> err status :" + status);
			}
			// With the listeners cleared, Online and Busy cannot be picked while another state is
			// shown; showOnlineBusyOptions attaches them again.
			onlineLayout.setOnClickListener(null);
			busyLayout.setOnClickListener(null);
		}
	}
	
	/**
	 * Shared by the Online and Busy cases, it undoes everything the default branch changed, so a
	 * presence update can move the screen between the two layouts in either direction.
	 */
	private void showOnlineBusyOptions() {
		onlineLayout.setOnClickListener(this);
		busyLayout.setOnClickListener(this);
		onlineTextView.setTextColor(getResources().getColor(R.color.action_bar_bg));
		busyTextView.setTextColor(getResources().getColor(R.color.action_bar_bg));
		Drawable onlineIcon = getResources().getDrawable(R.drawable.user_status_online_bigicon);
		onlineTextView.setCompoundDrawablesWithIntrinsicBounds(onlineIcon, null, null, null);
		Drawable busyIcon = getResources().getDrawable(R.drawable.user_status_busy_bigicon);
		busyTextView.setCompoundDrawablesWithIntrinsicBounds(busyIcon, null, null, null);
		otherLayout.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.common_back_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.common_title_tv);
		titleView.setText(R.string.common_userstate_iv_hint);
		
		divider = findViewById(R.id.line);
		optionButton1 = (ImageView)findViewById(R.id.common_option_btn1);
		optionButton2 = (ImageView)findViewById(R.id.common_option_btn2);
		
		onlineLayout = (RelativeLayout)findViewById(R.id.online_rl);
		busyLayout = (RelativeLayout)findViewById(R.id.busy_rl);
		otherLayout = (RelativeLayout)findViewById(R.id.other_rl);
		busyTextView = (TextView) findViewById(R.id.busy_tv);
		onlineTextView = (TextView) findViewById(R.id.online_tv);
		otherTextView = (TextView) findViewById(R.id.other_tv);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			onBackPressed();
			break;
			
		case R.id.online_rl:
			// The mark moves at once, before the task reports back.
			optionButton2.setVisibility(View.GONE);
			optionButton1.setVisibility(View.VISIBLE);  
			setStatus(PresenceType.Online);
			break;
			
		case R.id.busy_rl:
			optionButton2.setVisibility(View.VISIBLE);
			optionButton1.setVisibility(View.GONE);
			setStatus(PresenceType.Busy);
			break;
			
		default:
			break;
		}
	}
	
	public void setStatus(PresenceType status) {
		// Each click starts a new task on the shared thread pool, and each task shows its own
		// progress popup.
		new SetStatusTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, status);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PresenceManager.getInstance().removeListener(this);
	}
	
	/**
	 * As an inner class it holds the activity, which it uses to anchor the popup, set the result
	 * and finish.
	 */
	class SetStatusTask extends AsyncTask<PresenceType, Void, ReturnMessage> {
		PopupWindow progressPopup;
		/**
		 * It is written in doInBackground and read in onPostExecute, and AsyncTask makes fields
		 * set in the background step visible there.
		 */
		PresenceType requestedStatus;

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the background step, with the popup anchored to
			// the Online row.
			progressPopup = DialogHelper.showProgressPopup(UserStatusActivity.this, onlineLayout, getString(R.string.msg_status_setting));
		}

		@Override
		protected ReturnMessage doInBackground(PresenceType... params) {
			return setStatusInBackground(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			onSetStatusResult(result);
		}

		protected ReturnMessage setStatusInBackground(PresenceType... params) {
			// The status to set must be passed as the first execute argument.
			requestedStatus = params[0];
			// The state goes to the server over the push channel (MeActivity sends it with
			// PresenceManager.setMyPresence on RESULT_OK), so it can be set only while the channel
			// is connected.
			return UcacClient.getChannelState() == UcacClient.STATE_CONNECTED
					? new ReturnMessage(0) : new ReturnMessage(-1);
		}

		protected void onSetStatusResult(ReturnMessage result) {
			// The popup is dismissed only if it exists and is still showing.
			if (progressPopup != null && progressPopup.isShowing()) {
				progressPopup.dismiss();
			}
			
			// result is never null here, since setStatusInBackground always builds one.
			if (result.isSuccess()) {
				Intent data = new Intent();
				// The caller gets the requested status under "status" together with RESULT_OK.
				data.putExtra("status", requestedStatus);
				UserStatusActivity.this.setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				// On failure the activity stays open, so the user can try again.
				DialogHelper.showToast(getString(R.string.msg_status_set_fail), false);
			}
		}
	}
}
