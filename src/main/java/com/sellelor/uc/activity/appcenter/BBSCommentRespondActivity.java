/*
 * Screen where the user writes a reply to an existing forum comment, which arrives in the intent
 * extra "extra_bbs_comment". onCreate inflates the layout, wires listeners, reads the target
 * comment and opens the soft keyboard after a short delay. Send builds a new BBSComment linked to
 * the target and hands it to SendCommentTask on a shared thread pool. When the result dialog is
 * dismissed, the task's action word ("insert", "delete", "update" or "deleteRoot") and a comment
 * go back to the caller through setResult. The keyboard and smiley panel toggles each hide the
 * other, and the two toggle buttons swap to match.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.appcenter.BBSManager;

/**
 * 回应评论
 */
public class BBSCommentRespondActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private Button sendButton;
	private TextView titleView;
	private EmojiIconEditText contentEdit;
	private Button softInputButton, smileyButton;
	private SmileyPanel smileyPanel;
	private Context context;
	/** 被回复的评论 **/
	private BBSComment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_bbs_comment_respond);
		this.context = this;
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.common_title_tv);
		titleView.setText(R.string.uc_bbs_comment_respond_title);

		backButton = (ImageView) findViewById(R.id.common_back_btn);
		backButton.setImageResource(R.drawable.head_cancel_black_btn);
		backButton.setVisibility(View.VISIBLE);

		sendButton = (Button) findViewById(R.id.common_complete_btn);
		sendButton.setText(R.string.common_send_btn_title);
		sendButton.setVisibility(View.VISIBLE);

		contentEdit = (EmojiIconEditText) findViewById(R.id.uc_bbscmt_respond_content_tv);
		softInputButton = (Button) findViewById(R.id.chat_keyboard_btn);
		smileyButton = (Button) findViewById(R.id.chat_smiley_btn);
		smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
		smileyPanel.setChatMsgTV(contentEdit);
		smileyPanel.init(false, false);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		smileyButton.setOnClickListener(this);
		softInputButton.setOnClickListener(this);
		// Returning false lets the EditText still handle the touch itself, while any open smiley
		// panel is swapped for the keyboard.
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showKeyboard();
				return false;
			}
		});
	}

	private void initData() {
		// submitComment and runTask dereference this comment without a null check, so callers must
		// put a BBSComment under this key.
		comment = (BBSComment) getIntent().getSerializableExtra("extra_bbs_comment");
		showInputDelayed();
	}

	private void showInputDelayed() {
		// The keyboard request runs 500 ms after onCreate instead of straight away.
		ThreadUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInputPanel(contentEdit);
			}
		}, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i("BBSCommentRespondActivity", "onDestroy");
		// Clears the field so the destroyed activity is no longer referenced through it;
		// SendCommentTask callbacks read this same field.
		context = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		hideInputMethodPanel();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		LogUtil.v("BBSCommentRespondActivity", "onClick->v.id = %d", id);
		if (R.id.common_back_btn == id) {
			onBackPressed();
		}
		else if (R.id.common_complete_btn == id) {
			String content = contentEdit.getText().toString();
			// Whitespace-only input is ignored without feedback; the untrimmed text is passed on
			// and trimmed only after the length cut.
			if (TextUtils.isEmpty(content.trim())) {
				return;
			}
			submitComment(content);
		}
		else if (R.id.chat_smiley_btn == id) {
			showSmileyPanel();
		}
		else if (R.id.chat_keyboard_btn == id) {
			showKeyboard();
		}
	}

	private void submitComment(String content) {
		// The cut happens before trim and HTML escaping, so 520 typed characters become 500 and
		// are then trimmed; the escaped text can end up longer than 500.
		if (content.length() > 500) { // 最多只能输入500个字符
			content = content.substring(0, 500);
		}
		content = SmileyUtil.escapeHtml(content.trim());

		BBSComment comment = new BBSComment();
		comment.userId = MyApplication.getInstance().getAppUserId();
		comment.replyCommentId = this.comment.id;
		// Replying to root comment 7 gives rootId 7 and parentId 7; replying to reply 12 whose
		// rootId and parentId are 7 gives rootId 7 and parentId 7, with replyCommentId 12 keeping
		// the exact target.
		comment.rootId = this.comment.isRoot() ? this.comment.id : this.comment.rootId;
		comment.bbsId = this.comment.bbsId;
		/**
		 * parent字段要设置为被回复的评论的ID，这个ID要注意，
		 * 如果是底楼评论，则要取评论的ID作为parent ID，否则取父评论的parent ID(不是ID)作为parnet ID
		 */
		comment.parentId = this.comment.isRoot() ? this.comment.id : this.comment.parentId;
		comment.content = content;
		// 这里设置reply to的UserID
		comment.targetUId = this.comment.userId;
		// Task type 1 is the only type runTask and finishTask handle.
		executeTask(1, comment);
	}

	private void showKeyboard() {
		smileyPanel.hidden();
		showSoftInputPanel(contentEdit);
		updateToggleButtons();
	}

	private void showSmileyPanel() {
		hideInputMethodPanel();
		smileyPanel.show();
		updateToggleButtons();
	}

	private void updateToggleButtons() {
		// The visible button always offers the input mode that is not currently open.
		if (smileyPanel.getVisibility() == View.VISIBLE) {
			softInputButton.setVisibility(View.VISIBLE);
			smileyButton.setVisibility(View.GONE);
		}
		else {
			softInputButton.setVisibility(View.GONE);
			smileyButton.setVisibility(View.VISIBLE);
		}
	}

	private void finishWithResult(BBSComment comment, String action) {
		Intent intent = new Intent();
		// Reuses the same extra key the screen was started with, so the caller reads the comment
		// back from the same name.
		intent.putExtra("extra_bbs_comment", comment);
		intent.putExtra("extra_action", action);
		setResult(RESULT_OK, intent);
		hideInputMethodPanel();
		finish();
	}

	private void executeTask(int taskType, Object... param) {
		// Runs on the shared COMMON_THREAD_POOL rather than AsyncTask's default executor.
		new SendCommentTask(taskType).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, param);
	}

	private class SendCommentTask extends AsyncTask<Object, Object, ReturnMessage> {
		private int taskType;
		private PopupWindow loadingPopup;

		public SendCommentTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute() {
			// Paired with removeTask in finishTask and onCancelled, so every exit path unregisters
			// the task.
			addTask(this);
			loadingPopup = DialogHelper.showProgressPopupFromActivity((Activity) context, context.getString(R.string.common_sending_msg));
			super.onPreExecute();
		}

		/**
		 * 真正运行在线程中的代码
		 * 
		 * @param param
		 * @return ReturnMessage
		 */
		protected ReturnMessage runTask(Object... param) {
			ReturnMessage rm;
			switch (taskType) {
			case 1:
				BBSManager bbsManager = BBSManager.getInstance();
				// param[0] is the new reply, but the bare comment used below is the activity
				// field, the comment being replied to.
				rm = bbsManager.sendComment((BBSComment) param[0]);
				if (rm.isSuccess()) {
					// errorMessage is reused to carry the action name for the caller, not an error
					// text.
					rm.errorMessage = "insert";
				}
				else if (rm.errorCode == 710704) {
					// A deleted root tells the caller to drop it; for a reply, the target's parent
					// is fetched: found gives "update" with the fresh parent, 710704 again gives
					// "deleteRoot", and any other failure falls back to "delete".
					if (comment.isRoot()) {
						rm.errorMessage = "delete";
						rm.body = comment;
					}
					else {
						ReturnMessage getCommentRm = bbsManager.getCommentInfo(comment.parentId);
						if (getCommentRm.isSuccess()) {
							rm.errorMessage = "update";
							rm.body = getCommentRm.body;
						}
						else if (getCommentRm.errorCode == 710704) {
							rm.errorMessage = "deleteRoot";
							rm.body = comment;
						}
						else {
							LogUtil.e("BBSCommentRespondActivity", "doInBackground->get cmt info failed, errorCode = %d", getCommentRm.errorCode);
							rm.errorMessage = "delete";
							rm.body = comment;
						}
					}
				}
				break;
			default:
				LogUtil.w("BBSCommentRespondActivity", "doInBackground->invalid taskType = %d", taskType);
				rm = new ReturnMessage(-1);
				break;
			}
			return rm;
		}

		@Override
		protected ReturnMessage doInBackground(Object... param) {
			return runTask(param);
		}

		/**
		 * 在主线程中根据后台线程的返回值进行结果显示
		 * 
		 * @param rm ReturnMessage
		 */
		protected void finishTask(ReturnMessage rm) {
			removeTask(this);
			// Same cleanup as onCancelled, so the popup is closed whether the task completes or is
			// cancelled.
			if (loadingPopup != null) {
				loadingPopup.dismiss();
				loadingPopup = null;
			}

			switch (taskType) {
			case 1:
				handleSendResult(rm);
				break;
			}
		}

		@Override
		protected void onPostExecute(ReturnMessage rm) {
			finishTask(rm);
			super.onPostExecute(rm);
		}

		@Override
		protected void onCancelled() {
			removeTask(this);
			if (loadingPopup != null) {
				loadingPopup.dismiss();
				loadingPopup = null;
			}
			super.onCancelled();
		}

		private void handleSendResult(ReturnMessage rm) {
			// Only codes 0 and 710704 lead to finishWithResult after the dialog is dismissed; any
			// other code shows a network error and leaves the screen open so the user can resend.
			switch (rm.errorCode) {
			case 0:
				showResultDialog(context.getString(R.string.common_sendok_msg), true, rm.errorMessage, (BBSComment) rm.body);
				break;
			case 710704:
				showResultDialog(context.getString(R.string.uc_bbs_comment_deleted_errormsg), false, rm.errorMessage, (BBSComment) rm.body);
				break;
			default:
				ErrorHandler.showNetworkError(context, rm.errorCode, null);
				LogUtil.e("BBSCommentRespondActivity", "handleSendCommentResult->invalid rm.errorCode = %d", rm.errorCode);
				break;
			}
		}

		private void showResultDialog(String message, boolean isSuccess, final String action, final BBSComment comment) {
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs for both the success and the deleted-comment dialogs, so the caller
					// gets a result in either case.
					finishWithResult(comment, action);
				}
			};
			DialogHelper.showProgressResult(context, message, isSuccess, listener);
		}
	}

	/**
	 * 判断Activity 是否可滑动finish
	 */
	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}
}
