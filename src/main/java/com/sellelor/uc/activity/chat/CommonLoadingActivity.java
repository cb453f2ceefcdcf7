/*
 * Routes an external "open chat" intent to the right chat screen, first loading discussion or
 * conference data in the background when the chat needs it. onCreate passes the launching intent
 * to dispatchIntent; initChatData then either opens a single chat at once or starts one
 * DataLoadTask, whose type decides what fetchData loads on the common thread pool. The task shows
 * a progress dialog while it runs. On completion, handleResult opens the group, cloud-file or
 * conference chat, or shows a failure toast, and the activity finishes. The activity keeps at most
 * one task in loadTask, which back presses and onDestroy cancel and clear.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.SessionType;

public class CommonLoadingActivity extends Activity {

	private static final String TAG = CommonLoadingActivity.class.getSimpleName();

	private Context activityContext;

	private DataLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogUtil.debug(TAG, "onCreate");
		// The title bar is removed before super.onCreate and before any content is set, as window
		// features require; the portrait lock is skipped on API level O only.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		this.activityContext = this;
		dispatchIntent(getIntent());
	}

	private void dispatchIntent(Intent intent) {
		// The action is matched case-insensitively; any other action, including a null one, makes
		// equalsIgnoreCase return false, so the activity closes without opening anything.
		if ("com.sellelor.uc.action.externalChat".equalsIgnoreCase(intent.getAction())) {
			initChatData(intent);
		} else {
			LogUtil.info(TAG, "initData->unknown action: %s", intent.getAction());
			finish();
		}
	}

	private void initChatData(Intent intent) {
		// A from-type of 2 takes the cloud-file path. Every other value, including the default 0
		// when the extra is missing, falls through to the chat-type branches.
		int fromType = intent.getIntExtra("extra_chat_from_type", 0);
		if (fromType == 2) {
			initYunkuChatData(intent);
		} else {
			long chatType = intent.getLongExtra("extra_chat_type", 0);
			long sessionId = intent.getLongExtra("extra_session_id", 0);
			String sessionTitle = intent.getStringExtra("extra_session_title");
			// Chat type 1 opens a single chat directly with no background load. Types 2, 3 and 4
			// start a task keyed by that type. The long session id is narrowed to int, so ids
			// beyond int range wrap.
			if (chatType == 1) {
				ChatSessionHelper.startSingleChatWithReply(this.activityContext, (int) sessionId, sessionTitle,
						0, UserSession.getInstance().getSiteId(), null, true, null);
				finish();
			} else if (chatType == 2) {
				startDataLoad((int) sessionId, 2);
			} else if (chatType == 3) {
				startDataLoad((int) sessionId, 3);
			} else if (chatType == 4) {
				startDataLoad((int) sessionId, 4);
			} else {
				LogUtil.info(TAG, "initChatData->unknown chatFromType: %d", fromType);
				finish();
			}
		}
	}

	private void initYunkuChatData(Intent intent) {
		int chatSessionType = intent.getIntExtra("extra_chat_type", 0);
		int mountId = intent.getIntExtra("extra_mount_id", 0);
		// Only the CloudFileChat session type continues; the mount id defaults to 0 when absent.
		if (chatSessionType == SessionType.CloudFileChat.getValue()) {
			loadCloudFileGroup(mountId);
		} else {
			LogUtil.warn(TAG, "initYunkuChatData->unknown chatSessionType: %d", chatSessionType);
			finish();
		}
	}

	private void loadCloudFileGroup(final int mountId) {
		// loadTask is not cleared when a task completes, so after the first call any further load
		// request is ignored until back or destroy clears it.
		if (this.loadTask == null) {
			this.loadTask = new DataLoadTask(16);
			this.loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, mountId);
		}
	}

	private void startDataLoad(final int id, int type) {
		if (this.loadTask == null) {
			this.loadTask = new DataLoadTask(type);
			this.loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, id);
		}
	}

	@Override
	public void onBackPressed() {
		if (this.loadTask != null) {
			// cancel(true) may interrupt the pool thread; AsyncTask then calls onCancelled instead
			// of onPostExecute, so the dialog is still dismissed.
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		LogUtil.info(TAG, "onDestroy");
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		super.onDestroy();
	}

	class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage> {

		private Dialog loadingDialog;

		// 2 and 3: discussion, 4: conference chat, 16: cloud file group
		private int dataType;

		public DataLoadTask(int type) {
			this.dataType = type;
		}

		@Override
		protected ReturnMessage doInBackground(Object... urls) {
			return fetchData(urls);
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			finishLoading(result);
		}

		protected ReturnMessage fetchData(Object... params) {
			ReturnMessage result = null;
			switch (dataType) {
			case 2:
			case 3:
				// params[0] is the Integer autoboxed from the int id, so this cast unboxes it.
				int discusionId = (Integer) params[0];
				result = DiscussionManager.getInstance().loadDiscussion(discusionId);
				break;
			case 16:
				Integer mountId = (Integer) params[0];
				result = DiscussionManager.getInstance().getDiscussionInfo(mountId);
				break;
			case 4:
				int confId = (Integer) params[0];
				// Returns null when the conference is not in local storage; handleResult treats
				// that as failure.
				result = buildChatSession(confId);
				break;
			default:
				// An unknown type yields a failure message, and handleResult's default branch then
				// shows the toast.
				result = new ReturnMessage(-1);
				break;
			}
			return result;
		}

		protected void finishLoading(ReturnMessage result) {
			// The next screen is launched while this activity is still alive. Only then is the
			// dialog dismissed and the activity finished, and it finishes whether the load
			// succeeded or failed.
			handleResult(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = DialogHelper.showProgressMessage(
					activityContext.getString(R.string.common_loading_label), activityContext, null);
			super.onPreExecute();
		}

		private void handleResult(ReturnMessage result) {
			switch (dataType) {
			case 2:
			case 3:
				// On success, body holds the Discussion returned by loadDiscussion. Types 2 and 3
				// open it with the flag set to true.
				if (result.isSuccess()) {
					Discussion discussion = (Discussion) result.body;
					ChatSessionHelper.startGroupChatWithFlag(activityContext, discussion, null, true);
				} else {
					LogUtil.error(TAG, "handleResult->discussion load failure, errorCode = %d", result.errorCode);
					Toast.makeText(getApplicationContext(),
							activityContext.getString(R.string.common_loading_failure_msg), Toast.LENGTH_LONG).show();
					CommonLoadingActivity.this.finish();
				}
				break;
			case 16:
				if (result.isSuccess()) {
					Discussion discussion = (Discussion) result.body;
					ChatSessionHelper.startGroupChat(activityContext, discussion, null);
				} else {
					LogUtil.error(TAG, "handleResult->cloud file group load failure, errorCode = %d", result.errorCode);
					Toast.makeText(getApplicationContext(),
							activityContext.getString(R.string.common_loading_failure_msg), Toast.LENGTH_LONG).show();
					CommonLoadingActivity.this.finish();
				}
				break;
			case 4:
				// A non-null result can still be a failed load message; openChatSession checks
				// isSuccess before casting the body.
				if (result != null) {
					openChatSession(result);
				} else {
					Toast.makeText(getApplicationContext(),
							activityContext.getString(R.string.common_loading_failure_msg), Toast.LENGTH_LONG).show();
					CommonLoadingActivity.this.finish();
				}
				break;
			default:
				LogUtil.warn(TAG, "handleResult->unknown dataType: %d", dataType);
				Toast.makeText(getApplicationContext(),
						activityContext.getString(R.string.common_loading_failure_msg), Toast.LENGTH_LONG).show();
				CommonLoadingActivity.this.finish();
				break;
			}
		}
	}

	ReturnMessage buildChatSession(int confId) {
		ChatSession chatSession = null;
		ReturnMessage message = null;
		Conference conf = ConferenceManager2.getInstance().getConferenceFromLocal(confId, 0L);
		if (conf != null) {
			boolean isMeetingNow = conf.confState == 5;
			message = DiscussionManager.getInstance().loadDiscussion(conf.relateDiscussionId);
			if (message.isSuccess()) {
				Discussion discussion = (Discussion) message.body;
				// The session key combines the meeting app id with the event id, narrowed to int.
				// It also looks up the stored conversation id.
				long sessionId = Message.makeKey(Constants.meetingAppId, (int) conf.eventId);
				int conversationId = AppFactory.getSessionInfoDAO().getConversation(sessionId);
				chatSession = new ChatSession(sessionId, conf.confName, conversationId,
						new JID(discussion.groupId, discussion.siteId, 0), isMeetingNow);
				chatSession.confId = conf.confId;
				// The Discussion body is replaced with the ChatSession, so openChatSession can
				// cast result.body directly.
				message.body = chatSession;
			}
		}
		// Null when the conference is missing locally. Otherwise this is loadDiscussion's message,
		// and on failure its body is left unchanged.
		return message;
	}

	void openChatSession(ReturnMessage result) {
		if (result.isSuccess()) {
			ChatSession chat = (ChatSession) result.body;
			// Opens the conference chat addressed to the discussion's group JID, carrying the
			// conference id and noSendMsg flag.
			ChatSessionHelper.startChatWithConf(this, chat.sessionId, chat.title,
					chat.conversation, chat.toJid, chat.noSendMsg, chat.confId);
		} else {
			Toast.makeText(getApplicationContext(), activityContext.getString(R.string.common_loading_failure_msg),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
