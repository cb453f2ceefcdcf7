/*
 * Builds one labelled input row for each CustomTag in the current user's toCompleteTagList and
 * keeps a tag-to-row map. On submit, each required tag must have non-empty input. The inputs are
 * written into the tags' tagValue, and a copy of the tags goes to the settings center's
 * saveCustomTags on a pool thread via SubmitUserInfoTask. A progress dialog covers the network
 * call. On success a result dialog appears, and its dismissal calls finishAndNavigate, which opens
 * MainActivity first when the screen was started with extra_flag true. A later onNewIntent appends
 * rows only for tags not yet shown.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.CustomTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 完善用户检验界面
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {
	
	static final String TAG = "CompleteUserInfoActivity";
	
	private Context context;
	
	private Button completeButton;
	
	private TextView titleView;
	
	private LinearLayout container;
	
	/**
	 * Each key is a tag whose row is on screen. The map is used to skip duplicates on new intents
	 * and to read inputs on submit. As a HashMap, it visits tags in no set order, not in row
	 * order.
	 */
	private Map<CustomTag, TagViewHolder> tagViewMap;
	
	/**
	 * Read from the boolean "extra_flag". When true, finishing this screen first starts
	 * MainActivity; ConfirmPhoneNumberActivity passes true.
	 */
	private boolean fromLaunch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.init_complete_userinfo);
		initViews();
		// initData can already call finishAndNavigate when there are no tags, so the activity may
		// be finishing before listeners are bound.
		initData();
		bindListeners();
		LogUtil.debug(TAG, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.debug(TAG, "onNewIntent");
		// Rows for any newly listed tags are added to the screen already showing, instead of
		// rebuilding it.
		initNewIntentData();
		super.onNewIntent(intent);
	}

	private void initViews() {
		completeButton = (Button) findViewById(R.id.common_complete_btn);
		titleView = (TextView) findViewById(R.id.common_title_tv);
		container = (LinearLayout) findViewById(R.id.init_complete_container);
		completeButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.login_complete_userinfo_title);
	}
	
	private void initData() {
		fromLaunch = getIntent().getBooleanExtra("extra_flag", false);
		List<CustomTag> tagList = (List<CustomTag>) MyApplication.getInstance().getCurrentUser().toCompleteTagList;

        if(tagList != null && tagList.size() > 0) {
			tagViewMap = new HashMap<>(tagList.size());
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP;
			for(CustomTag tag : tagList) {
				// Each row is inflated without a parent; its width and gravity come from lp when
				// it is added to container.
				View itemView = inflater.inflate(R.layout.init_complete_userinfo_item, null);
				TagViewHolder holder = new TagViewHolder();
				holder.labelView = (TextView) itemView.findViewById(R.id.init_complete_info_label);
				holder.inputView = (EditText) itemView.findViewById(R.id.init_complete_info_tv);
				holder.labelView.setText(tag.tagName);
				// The hint marks each field as required or optional, following tag.isRequired().
				holder.inputView.setHint(tag.isRequired() ? R.string.common_tv_notnull_hint : R.string.common_tv_optional_hint);
				container.addView(itemView, lp);
				tagViewMap.put(tag, holder);;
			}
			// Clears the user's own list once the rows exist. A later initNewIntentData then sees
			// only tags added after this point.
			tagList.clear();
		} else {
			LogUtil.error(TAG, "initData->tagList is null or empty");
			DialogHelper.showToastWithContext(getString(R.string.login_complete_userinfo_notags_msg), context, false);
			// With nothing to fill in, the screen shows a toast and closes at once, still opening
			// MainActivity if started from launch.
			finishAndNavigate();
		}
	}
	
	private void initNewIntentData() {
		List<CustomTag> tagList = (List<CustomTag>) MyApplication.getInstance().getCurrentUser().toCompleteTagList;

		if(tagList != null && tagList.size() > 0) {
			// The map is still null here when onCreate found no tags.
			if(tagViewMap == null) {
				tagViewMap = new HashMap<>(tagList.size());
			}
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP;
			for(CustomTag tag : tagList) {
				if(tagViewMap.containsKey(tag)) {
					LogUtil.info(TAG, "initNewIntentData->tagMap has already contains tag: %s", tag);
					continue;
				}
				View itemView = inflater.inflate(R.layout.init_complete_userinfo_item, null);
				TagViewHolder holder = new TagViewHolder();
				holder.labelView = (TextView) itemView.findViewById(R.id.init_complete_info_label);
				holder.inputView = (EditText) itemView.findViewById(R.id.init_complete_info_tv);
				holder.labelView.setText(tag.tagName);
				holder.inputView.setHint(tag.isRequired() ? R.string.common_tv_notnull_hint : R.string.common_tv_optional_hint);
				container.addView(itemView, lp);
				tagViewMap.put(tag, holder);;
			}
			container.invalidate();
			tagList.clear();
		} else {
			LogUtil.error(TAG, "initNewIntentData->tagList is null or empty");
		}
	}

	private void bindListeners() {
		completeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		LogUtil.debug(TAG, "onClick->v.id = %d", v.getId());
		int id = v.getId();
		switch (id) {
		case R.id.common_complete_btn:
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit() {
		if(tagViewMap == null || tagViewMap.size() < 0) {
			LogUtil.error(TAG, "attempSubmit->tagMap is null or empty");
			finishAndNavigate();
			return;
		}
		
		Set<CustomTag> tagSet = tagViewMap.keySet();
		// Values are written into the tags as the loop goes. The first required tag with empty
		// input stops the submit. Tags visited before it keep the values already written.
		for(CustomTag tag : tagSet) {
			TagViewHolder holder = tagViewMap.get(tag);
			String inputValue = holder.inputView.getText().toString().trim();
			if(tag.isRequired() && TextUtils.isEmpty(inputValue)) {
				DialogHelper.showToastWithContext(getString(R.string.login_complete_userinfo_empty_msg), context, true);
				return;
			}
			// Optional tags left blank get "" as their value.
			tag.tagValue = inputValue;
		}
		
		// A copy of the key set is passed, since it is read later on a worker thread while
		// tagViewMap may change.
		new SubmitUserInfoTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new ArrayList<CustomTag>(tagSet));
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.info(TAG, "onDestroy");
		if(tagViewMap != null) {
			tagViewMap.clear();
			tagViewMap = null;
		}
		container = null;
		context = null;
		super.onDestroy();
	}
	
	/**
	 * 处理提交结果
	 */
	public void handleResult(ReturnMessage result) {
		// onDestroy sets context to null, so a result that arrives after the activity is destroyed
		// is logged and dropped.
		if (context == null) {
			LogUtil.warn(TAG, "handleResult->activity has been destroyed");
			return;
		}
		
		if(!result.isSuccess())
        {
            // On failure the screen stays open with its inputs, so the user can submit again.
            ErrorHandler.showNetworkError(context, result.errorCode, null);
        }
		else
		{
			// On success, navigation waits until the result dialog is dismissed.
			DialogHelper.showProgressResultCode(context, context.getString(R.string.common_sendok_msg), 0,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finishAndNavigate();
						}
					});
		}
	}
	
	public void finishAndNavigate() {
		if(fromLaunch) {
			Intent intent = new Intent(context, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward,
			// closing the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the task to the background and consumes the event, so this screen
		// cannot be closed by going back.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.debug(TAG, "onKeyDown->back btn pressed");
			moveTaskToBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean isEnableSildingFinishLayout()
	{
		// Returns false to turn off the sliding-finish layout for this screen.
		return false;
	}

	class TagViewHolder {
		public TextView labelView;
		public EditText inputView;
	}
	
	/**
	 * onPreExecute shows a progress dialog on the UI thread. doInBackground saves the tags on the
	 * pool thread. onPostExecute dismisses the dialog and passes the result to the activity's
	 * handleResult.
	 */
	class SubmitUserInfoTask extends AsyncTask<Collection<CustomTag>, Integer, ReturnMessage> {

		private Dialog progressDialog;

		@Override
		protected ReturnMessage doInBackground(Collection<CustomTag>... params) {
			return submitInfo(params);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			handleSubmitResult(result);
		}

		protected ReturnMessage submitInfo(Collection<CustomTag>...params) {
			ReturnMessage resultMsg;
			// With no collection passed, the task returns ReturnMessage(101) and does not call the
			// settings center.
			if(params == null || params.length <= 0) {
				LogUtil.warn(TAG, "submitTask->param is empty");
				resultMsg = new ReturnMessage(101);
			} else {
				// Only the first collection is sent, which is the copied tag list from submit.
				resultMsg = AppFactory.getSettingsCenter().saveCustomTags(params[0],false);
			}
			return resultMsg;
		}

		@Override
		protected void onPreExecute() {
			LogUtil.debug(TAG, "onPreExecute");
			// Uses the activity context, which is still set because onPreExecute runs on the UI
			// thread right after submit starts the task.
			progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_sending_msg), context,
					null);
			super.onPreExecute();
		}

		protected void handleSubmitResult(ReturnMessage result) {
			LogUtil.debug(TAG, "onPreExecute, result = %s", result);
			// The progress dialog is dismissed and dropped before handleResult, so the success or
			// error dialog is not shown under it.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			handleResult(result);
			super.onPostExecute(result);
		}
	}
}
