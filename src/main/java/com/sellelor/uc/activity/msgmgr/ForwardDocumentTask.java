/*
 * Forwards a document message to a discussion group in the background behind a sending dialog. On
 * success it opens that group's chat, and on failure it shows a network error for the result code.
 * The params passed to execute are ignored; all input comes from the constructor.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import java.io.Serializable;

public class ForwardDocumentTask extends AsyncTask<Object, Void, ReturnMessage> {
	private final String TAG = ForwardDocumentTask.class.getSimpleName();
	private Context context;
	private Serializable content;
	private Discussion discussion;
	private Dialog dialog;

	public ForwardDocumentTask(Context context, Serializable content, Discussion discussion) {
		this.context = context;
		this.content = content;
		this.discussion = discussion;
	}

	@Override
	protected ReturnMessage doInBackground(Object... params) {
		return SessionMgr.getInstance().forwardDocumentMsgToGroup(content, discussion);
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (result.isSuccess()) {
			ChatSessionHelper.startGroupChat(context, discussion, null);
		} else {
			ErrorHandler.showNetworkError(context, result.errorCode, null);
		}

		// References are dropped after use so the finished task no longer holds the context, the
		// content or the group; an AsyncTask runs only once, so they are not needed again.
		content = null;
		discussion = null;
		context = null;

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_sending_msg), context, null);
	}

}
