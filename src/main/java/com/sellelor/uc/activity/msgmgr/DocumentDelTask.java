/*
 * Deletes a document from a discussion group's document list in the background while a progress
 * dialog is shown. When the current user uploaded the document, it also deletes the stored file.
 * The uploader and the file ID are read from the u and fid query parameters of the document URL.
 * The prompt and the listener both receive the list deletion's ReturnMessage, and the listener is
 * called only after the success prompt is dismissed.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

public class DocumentDelTask extends AsyncTask<Void, Void, ReturnMessage>{
	private final String TAG = "DocumentDelTask";
	
	private Context context;
	private DocumentInfo doc;
	
	private OnTaskFinishListener<ReturnMessage> listener;
	private Dialog dialog;

	public DocumentDelTask(Context context, DocumentInfo doc, OnTaskFinishListener<ReturnMessage> listener) {
		this.context = context;
		this.doc = doc;
		this.listener = listener;
	}
	
	@Override
	protected ReturnMessage doInBackground(Void... params) {
		// 删除讨论组文档列表
		ReturnMessage rm = DiscussionMgr.getInstance().delDocument(doc.groupId, doc.id);
		// The stored file is touched only after the list entry is removed; a failed list deletion
		// skips it entirely.
		if (rm.isSuccess()) {
			// 仅当前用户为上传者时才删除存储服务器上的文件
			Uri uri = Uri.parse(doc.url);
			String fid = uri.getQueryParameter("fid");
			// The uploader ID from the u parameter is compared with the app's user ID, and only a
			// match leads to deleting the stored file.
			int uploadUserId = StringUtil.parseStringToInt(uri.getQueryParameter("u"));
			int curUserId = MyApplication.getInstance().getAppUserId();
			if(uploadUserId == curUserId){
				// 删除文档存储服务器的资源文件
				ReturnMessage fsRm = FileTransportManager.instance().delFSFile(fid);
				if (!fsRm.isSuccess()) {
					LogUtil.w(TAG, "doInBackground->del from document list failure %d", rm.errorCode);
					fsRm.errorCode = (21 == fsRm.errorCode) ? 0 : fsRm.errorCode;
				}
			} else {
				LogUtil.i(TAG, "doInBackground->current user [%d] not the upload user [%d]", curUserId, uploadUserId);
			}
			
		} else {
			LogUtil.w(TAG, "doInBackground->del from document list failure %d", rm.errorCode);
		}
		// Only the list deletion's message is returned, so the outcome of the file deletion does
		// not change the prompt chosen below.
		return rm;
	}
	
	@Override
	protected void onPostExecute(final ReturnMessage result) {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		} 
		if (context == null) {
			LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
		} else {
			// Code 0 shows the success prompt, 170 shows the network-error prompt, and any other
			// code shows the timeout prompt with result code -1.
			switch (result.errorCode) {
				case 0:
					PromptUtil.showProgressResult(context, context.getString(R.string.common_delok_msg), 
							0, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// This runs when the success prompt closes; the listener is
									// then cleared so it fires at most once.
									if (listener != null) {
										listener.onFinish(result);
									}
									listener = null;
								}
					});
					break;
				case 170:
					PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), 
							170, null);
					break;
				default:
					PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg), 
							-1, null);
					break;
			}
			
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		// This runs on the main thread before doInBackground, so context must be non-null when the
		// task is executed.
		dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
		super.onPreExecute();
	}
}
