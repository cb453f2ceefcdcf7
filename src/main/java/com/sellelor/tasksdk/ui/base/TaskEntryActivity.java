/*
 * Headless entry screen that creates one task from intent extras and then closes. The source type
 * picks the DAO call: type 5 inserts by the task uid, types 1 to 4 insert by source id and type,
 * and any other value shows the failure snackbar at once. The name is trimmed and cut to 100
 * characters, and an empty name finishes without inserting. onTaskCreate reacts only to the saved
 * call id: success shows a toast and finishes, while failure shows the snackbar and finishes when
 * it is dismissed.
 */
package com.sellelor.tasksdk.ui.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.util.SnackbarUtil;

public class TaskEntryActivity extends BaseActivity implements TaskCallbacks.TaskCreateCallback {
	private static final String logTag = TaskEntryActivity.class.getSimpleName();

	/**
	 * Set by whichever submit method runs; stays 0 until a request is sent.
	 */
	private int submitCallId = 0;
	private int unusedCallId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_empty);
		registerListener();

		// Missing extras read as 0, so an intent without a source type ends in showCreateFailed.
		long sourceId = getIntent().getLongExtra("extra_task_source_id", 0);
		String taskUid = getIntent().getStringExtra("extra_task_uid");
		long sourceType = getIntent().getLongExtra("extra_task_source_type", 0);
		String taskName = getIntent().getStringExtra("extra_task_name");
		// A missing name becomes empty here, so both submit methods can trim it and then end the
		// activity without inserting.
		if (taskName == null) {
			taskName = "";
		}

		if (sourceType == 5L) {
			submitTaskBySource(taskUid, taskName);
			return;
		}

		if (sourceType == 1L ||
				sourceType == 2L ||
				sourceType == 3L ||
				sourceType == 4L) {
			submitTask(sourceId, sourceType, taskName);
		} else {
			showCreateFailed();
		}

	}

	private void registerListener() {
		TaskSdkManager.getInstance().addCallbackListener(this);//创建任务回调。
	}

	private void unregisterListener() {
		TaskSdkManager.getInstance().removeCallbackListener(this);//创建任务回调。
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	/**
	 * 根据来源id和来源类型创建任务
	 */
	private void submitTask(Long sourceId, Long sourceType, String taskName) {
		taskName = taskName.trim();
		if (TextUtils.isEmpty(taskName)) {
			finish();
			return;
		}
		//字数限制：最大100字符
		taskName = CollectionUtils.truncate(taskName, 100);

		Task task = new Task();
		task.taskName = taskName;
		task.createTime = System.currentTimeMillis();
		// orderNum copies the creation time in milliseconds.
		task.orderNum = task.createTime;

		submitCallId = TaskSdkManager.getInstance().getTaskDao().insertTaskWithSource(task, sourceId, sourceType);

		AppLog.info(logTag, "attemptSubmit->callId: %d", submitCallId);
	}

	/**
	 * 根据来源uid创建任务
	 */
	private void submitTaskBySource(String groupUid, String taskName) {
		taskName = taskName.trim();
		if (TextUtils.isEmpty(taskName)) {
			finish();
			return;
		}
		//字数限制：最大100字符
		taskName = CollectionUtils.truncate(taskName, 100);
		Task task = new Task();
		task.taskName = taskName;
		task.createTime = System.currentTimeMillis();
		task.orderNum = task.createTime;

		// The uid extra is passed as the key; the source id extra is not used on this path.
		submitCallId = TaskSdkManager.getInstance().getTaskDao().insertTaskWithKey(task, groupUid);

		AppLog.info(logTag, "attemptSubmit->callId: %d", submitCallId);
	}

	@Override
	public void onTaskCreate(int callId, ReturnData<Task> result) {
		// Every task-create result is logged, including results for other call ids.
		AppLog.info(logTag, "onTaskCreate, callId = %d, result = %s", callId, result);
		// A result with any other call id is ignored.
		if (callId != submitCallId) {
			return;
		}

		if (!result.isOk()) {
			AppLog.error(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
			showCreateFailed();
		} else {
			ToastUtils.showResultToastWithCode(this, getString(R.string.ts_chat_create_task_result),
							R.drawable.ts_chat_create_task_ok, true);
			finish();
		}
	}

	/**
	 * The activity stays open while the snackbar shows, and onDismissed finishes it.
	 */
	private void showCreateFailed() {
		SnackbarUtil.showSnackbar(this, getString(R.string.ts_create_task_failed), R.drawable.ts_common_snackbar_complete_icon, new TSnackbar.Callback() {
			@Override
			public void onDismissed(TSnackbar snackbar, int event) {
				super.onDismissed(snackbar, event);
				TaskEntryActivity.this.finish();
			}
		});
	}

}
