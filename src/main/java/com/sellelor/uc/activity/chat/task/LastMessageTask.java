/*
 * Fetches the latest message of one session in the background and reports it to a ResultCallback.
 * When the server returns messages, the callback gets the session id; when it returns none, the
 * callback gets either a SessionInfo built from a session-top sync event or null. Callers set the
 * public sessionTopContent and syncMessageId before the task finishes, because handleResult reads
 * them on the main thread.
 */
package com.sellelor.uc.activity.chat.task;

import com.sellelor.uc.base.util.StringUtil2;
import android.os.AsyncTask;

import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SyncMessageId;

import java.util.List;

/**
 * 获取会话的最后一条消息
 */
public class LastMessageTask extends AsyncTask<Void, Void, ReturnMessage> {
	private final String tag = "GetLastMsgTask";
	private int sessionType;
	private int targetId;
	private int subType;
	public String sessionId;
	/**
	 * Filled in by the caller, not by the constructors; if syncMessageId is left null, an empty
	 * result reaches the callback with null.
	 */
	public SessionTopContent sessionTopContent;
	public SyncMessageId syncMessageId;
	private ResultCallback<ReturnMessage> listener;

	/**
	 * This constructor sets no listener, so setListener must be called before the task finishes or
	 * handleResult reports nothing.
	 */
	public LastMessageTask(int sessionType, int targetId, int subType, String sessionId) {
		this.sessionType = sessionType;
		this.targetId = targetId;
		this.subType = subType;
		this.sessionId = sessionId;
	}

	public LastMessageTask(int sessionType, int targetId, int subType, String sessionId,
	        ResultCallback<ReturnMessage> listener) {
		this.sessionType = sessionType;
		this.targetId = targetId;
		this.subType = subType;
		this.sessionId = sessionId;
		setListener(listener);
	}

	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return requestLastMessage();
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		handleResult(result);
	}

	protected ReturnMessage requestLastMessage(Void... params) {
		return ServerApi.getInstance().fetchMessagesById(sessionType, targetId, subType, 0, 0, 1, 1, 0);
	}

	protected void handleResult(ReturnMessage result) {
		// With no listener, or a failed result, nothing is reported.
		if (getListener() != null && result.isSuccess()) {
			List<String> msgs = null;
			// A body that is not a List is handled like an empty one.
			if (result.body instanceof List) {
				msgs = (List<String>) result.body;
			}
			if (msgs != null && !msgs.isEmpty()) {
				getListener().onResult(result, sessionId);
			} else {
				if (syncMessageId == SyncMessageId.SessionTopSet) {
					if (sessionTopContent != null) {
						// The session key is built from the session-top content's target user id
						// together with the constant for its session type.
						int id = sessionTopContent.to.userID;
						SessionInfo info = new SessionInfo();
						// The session id is overwritten for every known session type. Unknown
						// types are only logged and get no callback.
						info.setChatSessionId(StringUtil2.parseLong(sessionId, 0L));
						if (sessionTopContent.sessionType == SessionType.SingleChat.getValue()) {
							info.setChatSessionId(Message.makeKey(Constants.chatNormalType, id));
							// For a single chat the contact cache supplies avatar and title when
							// the contact is found; otherwise both stay unset.
							Contacter con = ContacterCache.getInstance().fetchContacter(id);
			                if(con != null)
                            {
                                info.avatarUri = con.avatarUrl;
                                info.sessionTitle = con.name;
                            }
							getListener().onResult(result, info);
						} else if (sessionTopContent.sessionType == SessionType.GroupChat.getValue()) {
							info.setChatSessionId(Message.makeKey(Constants.chatGroupType, id));
							getListener().onResult(result, info);
						} else if (sessionTopContent.sessionType == SessionType.DiscussionChat.getValue()) {
							info.setChatSessionId(Message.makeKey(Constants.chatDiscussionType, id));
							getListener().onResult(result, info);
						} else if (sessionTopContent.sessionType == SessionType.CloudFileChat.getValue()) {
							info.setChatSessionId(Message.makeKey(Constants.chatCloudFileType, id));
							getListener().onResult(result, info);
						} else if (sessionTopContent.sessionType == SessionType.APIType.getValue()) {
							info.setChatSessionId(Message.makeKey(Constants.apiAppId, id));
							getListener().onResult(result, info);
						} else if (sessionTopContent.sessionType == SessionType.TodoTaskType.getValue()) {
							info.setChatSessionId(Message.makeKey(Constants.todoAppId, id));
							getListener().onResult(result, info);
						} else {
							LogUtil.d(tag, "this type is not support:" + sessionTopContent.sessionType);
						}

					} else {
						LogUtil.d(tag, "content is null");
					}
				} else {
					// Empty results that did not come from a session-top set still notify the
					// listener, with null in place of session data.
					getListener().onResult(result, null);
				}
			}
		}
	}

	public ResultCallback<ReturnMessage> getListener() {
		return listener;
	}

	public void setListener(ResultCallback<ReturnMessage> listener) {
		this.listener = listener;
	}
}
