package com.sellelor.base.file;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.base.log.AppLog;

/**
 * 上传内部回调接口: receives the native upload callbacks of one task and passes them to the UI
 * listener on the main thread; the final result removes the task from FileTransportManager.
 */
public class InternalUploadListener implements FileTransportFS.FSUploadCallBack {
	private static final String TAG = "InternalUploadListener";
	private long taskId;
	private Object localKey;
	private UploadCallBack uiListener;

	public InternalUploadListener(long taskId, Object localKey, UploadCallBack callBack) {
		this.taskId = taskId;
		this.localKey = localKey;
		this.uiListener = callBack;
	}

	@Override
	public void callBack(long taskId, String url, String localSavePath, int resultCode, int precent,
			String fid, String type, String extra) {
		// As for downloads: a zero result below 100 percent is progress, 100 percent or a nonzero
		// result is final.
		if (resultCode == 0 && precent < 100) {
			onPercent(precent);
		} else {
			if (resultCode != 0) {
				AppLog.warn(TAG, "callBack->taskId = %d, localSavePath = %s, result = %d, precent = %d",
						taskId, localSavePath, resultCode, precent);
			}
			onResult(localSavePath, resultCode, url, type, fid);
		}
	}

	public Object getLocalKey() {
		return localKey;
	}

	public long getTaskId() {
		return taskId;
	}

	public UploadCallBack getUiListener() {
		return uiListener;
	}

	private void clear() {
		FileTransportManager.instance().removeFsUploadTask(taskId);
		uiListener = null;
		localKey = null;
	}

	private void onResult(final String localFileName, final int resultCode, final String url,
			final String type, final String fid) {
		final Object key = localKey;
		MainThreadRunner.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (uiListener == null) {
					AppLog.warn(TAG, "result call failed, unexpected uiListener null");
					return;
				}
				uiListener.onResultCallBack(key, localFileName, resultCode, url, type, fid);
				clear();
			}
		});
	}

	private void onPercent(final int percent) {
		final Object key = localKey;
		MainThreadRunner.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (uiListener == null) {
					AppLog.warn(TAG, "percent callback failed, unexpected uiListener null");
					return;
				}
				uiListener.onPercentCallBack(key, percent);
			}
		});
	}
}
