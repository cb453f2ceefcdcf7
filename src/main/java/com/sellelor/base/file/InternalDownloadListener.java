/*
 * Bridges native download callbacks to the caller's DownloadCallBack, forwarding every event to
 * the main thread. A callback with result 0 and percent below 100 is treated as progress. Percent
 * at 100 or above, or any non-zero result, is treated as the final result. After delivering the
 * result, the listener removes its task from FileTransportManager and drops its UI listener, so
 * later events are logged and ignored.
 */
package com.sellelor.base.file;

import com.sellelor.base.local.MainThreadRunner;
import com.sellelor.base.log.AppLog;

/**
 * 下载内部回调接口 
 */
public class InternalDownloadListener implements DownloadCallBack, FileTransportFS.FSDownloadCallBack {
	private static final String TAG = "InternalDownloadListener";
	private long taskId;
	private Object localKey;
	private DownloadCallBack uiListener;
	private transient int percent;
	
	public InternalDownloadListener(long taskId, Object localKey, DownloadCallBack callBack) {
		this.taskId = taskId;
		this.localKey = localKey;
		this.uiListener = callBack;
	}

	@Override
	public void callBack(long taskId, String downURL, String localSavePath, int resultCode,
			int precent) {
		// For example, result 0 with percent 40 reports progress, result 0 with percent 100
		// reports success, and result 5 at any percent reports result 5.
		if (resultCode == 0) {
			if (precent >= 100) {
				onResultCallBack(localKey, downURL, localSavePath, resultCode);
			} else {
				onPercentCallBack(localKey, precent);
			}
		} else {
			AppLog.warn(TAG, "callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d",
					taskId, downURL, localSavePath, resultCode, precent);
			onResultCallBack(localKey, downURL, localSavePath, resultCode);
		}
	}
	
	public Object getLocalKey() {
		return localKey;
	}

	public int getPercent() {
		return percent;
	}
	
	public long getTaskId() {
		return taskId;
	}

	public DownloadCallBack getUiListener() {
		return uiListener;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * 清空下载任务列表,回调函数和本地标识
	 */
	private void clear() {
		FileTransportManager.instance().removeFsDownloadTask(taskId);
		uiListener = null;
		localKey = null;
	}

	@Override
	public void onResultCallBack(final Object localKey, final String downURL,
			final String localSavePath, final int result) {
		MainThreadRunner.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (uiListener == null) {
					AppLog.warn(TAG, "result call failed, unexpected uiListener null");
					return;
				}
				uiListener.onResultCallBack(localKey, downURL, localSavePath, result);
				// Runs on the main thread after the UI call; it unregisters by the task ID set in
				// fsDownload, and runnables already queued then find uiListener null.
				clear();
			}
		});
	}

	@Override
	public void onPercentCallBack(final Object localKey, final int percent) {
		// Stored on the calling thread before posting, so getPercent reflects the latest value
		// even before the main thread runs.
		this.percent = percent;
		MainThreadRunner.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (uiListener == null) {
					AppLog.warn(TAG, "percent callback failed, unexpected uiListener null");
					return;
				}
				uiListener.onPercentCallBack(localKey, percent);
			}
		});
	}
}
