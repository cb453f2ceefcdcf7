/*
 * Runs attachment operations for tasks off the main thread and reports each result through the
 * AttachEventDispatcher given to the constructor. Each public DAO method takes the next number
 * from a static counter, starts an AttachAsyncTask with an action code and its arguments, and
 * returns that number so the caller can match it to the later callback. The task's runAction maps
 * the code to a private worker (list, insert, update, undo delete or delete) that works on the
 * local database and, for listing and deleting, on FileApi. Workers that change a task's
 * attachments then call refreshTaskAttachFlag, which keeps the task's has-attachment flag in step
 * with its rows and broadcasts any change.
 */
package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.AttachDao;
import com.sellelor.tasksdk.core.dispatch.AttachEventDispatcher;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.message.FileApi;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * 实现文件相关的异步操作
 */
public class AttachAsyncOps implements AttachDao {

	private static final String TAG = "AttachAsyncOps";

	/**
	 * Every AsyncTask started by this class runs its background work on this shared pool.
	 */
	private Executor executor = ThreadPools.threadPoolExecutor;
	private AttachEventDispatcher callback;

	/**
	 * Static, so ids are counted across all instances; each request method returns the current
	 * value and then increments it.
	 */
	private static int requestSeq;

	public AttachAsyncOps(AttachEventDispatcher callback) {
		this.callback = callback;
	}

	@Override
	public int loadAttachList(String taskUid, int pageSize, int pageNum) {
		// Action 1 runs queryAttachesInTask; the key passed here is read before the increment, so
		// it equals the id returned.
		execute(requestSeq, 1, taskUid, pageSize, pageNum);
		return requestSeq++;
	}

	@Override
	public int insertAttach(Attach attach) {
		// Action 2 runs insertAttach2.
		execute(requestSeq, 2, attach);
		return requestSeq++;
	}

	@Override
	public int deleteAttach(String uid) {
		// Action 5 runs deleteAttachByUid.
		execute(requestSeq, 5, uid);

		return requestSeq++;
	}

	@Override
	public int updateAttach(Attach attach) {
		// Action 3 runs updateAttachRecord.
		execute(requestSeq, 3, attach);

		return requestSeq++;
	}

	private void execute(int key, int action, Object... params) {
		AttachAsyncTask task = new AttachAsyncTask(key, action);
		// doInBackground runs on the executor, while onPostExecute, and with it the dispatcher
		// callback, runs on the main thread as AsyncTask defines.
		task.executeOnExecutor(executor, params);
	}

	/**
	 * 新增本地附件
	 */
	private ReturnData<Attach> insertAttach2(Attach attach) {
		// Code 11 marks an invalid argument here as in the other workers; the task must already
		// exist locally, because its internal id links the new attachment.
		ReturnData retData = new ReturnData<>();

		if (attach == null) {
			AppLog.warn(TAG, "invalid param of attach null");
			return retData.setCode(11);
		} else if (TextUtils.isEmpty(attach.taskUid)) {
			AppLog.warn(TAG, "invalid param of attach.taskUid empty");
			return retData.setCode(11);
		}

		ReturnData<Long> taskRetData = DatabaseHelper.getInstance().getTaskDao().queryInternalId(attach.taskUid);
		if (!taskRetData.isOk()) {
			AppLog.warn(TAG, "query task.internalId failed for taskUid[%s], errCode = %d", attach.taskUid,
					taskRetData.getCode());
			return retData.setCode(taskRetData.getCode());
		}

		long internalTaskId = taskRetData.getFirstData();
		AttachInternal attachInternal = new AttachInternal(attach);
		attachInternal.internalTaskId = internalTaskId;
		attachInternal.internalId = EntityValues.generateInternalId();
		attachInternal.isDeleted = false;
		// 临时附件尚未同步
		if (attachInternal.isTemp) {
			// Temp attachments get syncState 0 and all others 1.
			attachInternal.syncState = 0;
		} else {
			attachInternal.syncState = 1;
		}
		// The owner is the current session user, and createTime and updateTime start equal.
		attachInternal.fileOwner = UserSession.getInstance().getUserId();
		attachInternal.fileOwnerName = UserSession.getInstance().getUserName();
		attachInternal.action = 1;
		attachInternal.createTime = DateTimeUtils2.currentMillis();
		attachInternal.updateTime = attachInternal.createTime;

		ReturnData<Long> insertRetData = DatabaseHelper.getInstance().getAttachDao().insert(attachInternal);
		if (!insertRetData.isOk()) {
			return retData.setCode(insertRetData.getCode());
		}

		// Runs only after a successful insert, so the task's flag can switch from no attachments
		// to having one.
		refreshTaskAttachFlag(internalTaskId);

		// The result carries the insert's first data value, not the Attach passed in.
		return retData.setCode(insertRetData.getCode()).setData(insertRetData.getFirstData());
	}

	/**
	 * 删除文件操作，包括删除远程文件和本地记录
	 * 
	 * @param uid
	 *            本地标识
	 */
	private ReturnData<String> deleteAttachByUid(String uid) {
		// The default result is success with the uid as data; it is returned unchanged even when
		// the local delete below fails.
		ReturnData<String> retData = new ReturnData<>(0, uid);
		if (TextUtils.isEmpty(uid)) {
			AppLog.warn(TAG, "invalid param of uid null");
			return new ReturnData<>(11);
		}

		ReturnData<AttachInternal> queryRetData = DatabaseHelper.getInstance().getAttachDao().queryByUid(uid);
		if (!queryRetData.isOk()) {
			return retData.setCode(queryRetData.getCode());
		}
		/* 1，删除远程文件 */
		AttachInternal attachInternal = queryRetData.getFirstData();
		// The remote delete goes first; if it fails the method returns before touching the local
		// row, so the record stays.
		ReturnData<Integer> deleteRet = FileApi.getInstance().deleteFile(attachInternal.internalId,
				attachInternal.internalTaskId, true);
		if (!deleteRet.isOk()) {
			return retData.setCode(deleteRet.getCode());
		}
		/* 2，删除本地记录 */
		ReturnData<Integer> deleteRetData = DatabaseHelper.getInstance().getAttachDao().deleteByUid(uid);
		// A local delete failure is only logged; the caller still receives code 0.
		if (!deleteRetData.isOk()) {
			AppLog.error(TAG, "delete attach by local uid: %s failed, errCode = %d", uid, deleteRetData.getCode());
		}
		refreshTaskAttachFlag(attachInternal.internalTaskId);

		return retData;
	}

	/**
	 * 撤销删除本地附件
	 */
	private ReturnData<Attach> undoDeleteAttach(String uid) {
		ReturnData<Attach> retData = new ReturnData<>();

		if (TextUtils.isEmpty(uid)) {
			AppLog.warn(TAG, "invalid param of uid null");
			return retData.setCode(11);
		}

		// Clears the deleted flag and sets action_type 16; the row is then read back so the caller
		// gets the restored attachment.
		ContentValues values = new ContentValues();
		values.put("is_deleted", (byte) 0);
		values.put("action_type", (byte) 16);

		ReturnData<Integer> retData2 = DatabaseHelper.getInstance().getAttachDao().updateByUid(uid, values);
		if (!retData2.isOk()) {
			AppLog.warn(TAG, "undo delete failed, uid = %s, errCode = %d", uid, retData2.getCode());
			return retData.setCode(retData2.getCode());
		}
		ReturnData<AttachInternal> retData3 = DatabaseHelper.getInstance().getAttachDao().queryByUid(uid);
		if (!retData3.isOk()) {
			AppLog.warn(TAG, "query single internal failed for uid: %s", uid);
			return retData.setCode(retData3.getCode());
		}

		AttachInternal attachInternal = retData3.getFirstData();
		ReturnData<String> taskUidRetData = DatabaseHelper.getInstance().getTaskDao()
				.queryUid(attachInternal.internalTaskId);
		if (!taskUidRetData.isOk()) {
			AppLog.warn(TAG, "query attach.taskUid failed for internalTaskId[%d], errCode = %d",
					attachInternal.internalTaskId, taskUidRetData.getCode());
			return retData.setCode(taskUidRetData.getCode());
		}

		// The stored row holds only the internal task id, so the task uid is looked up and filled
		// in before returning.
		attachInternal.taskUid = taskUidRetData.getFirstData();
		refreshTaskAttachFlag(attachInternal.internalTaskId);

		return retData.setCode(retData3.getCode()).setData(attachInternal);
	}

	/**
	 * 更新本地附件记录
	 */
	private ReturnData<Attach> updateAttachRecord(Attach attach) {
		ReturnData<Attach> retData = new ReturnData<>();
		if (attach == null) {
			AppLog.warn(TAG, "invalid param of attach: %s", attach);
			return retData.setCode(11);
		}

		ContentValues values = new ContentValues();
		values.put("file_name", attach.fileName);
		values.put("file_thumb", attach.fileThumb);
		values.put("file_size", attach.fileSize);
		values.put("file_type", attach.fileType);
		values.put("file_duration", attach.fileDuration);
		values.put("file_url", attach.fileUrl);
		values.put("file_suffix", attach.fileSuffix);
		// Any update marks the row synced and no longer temporary and stamps the current time.
		values.put("sync_state", (byte) 1);
		values.put("update_time", DateTimeUtils2.currentMillis());
		values.put("is_temp", false);

		if (attach instanceof AttachInternal) {
			AttachInternal attachInternal = (AttachInternal) attach;
			// internal_id is written only when the caller passes an AttachInternal with a positive
			// id; otherwise the stored value is kept.
			if (attachInternal.internalId > 0) {
				values.put("internal_id", attachInternal.internalId);
			}
		}

		ReturnData<Integer> retData2 = DatabaseHelper.getInstance().getAttachDao()
				.updateByUid(attach.uid, values);

		// Returns the Attach passed in with the update's code, whether or not the update
		// succeeded.
		return retData.setCode(retData2.getCode()).setData(attach);
	}

	/**
	 * Refreshes the requested page from the server, then answers from the local database, so a
	 * failed remote fetch still yields the cached rows.
	 */
	private ReturnData<List<Attach>> queryAttachesInTask(String taskUid, int pageSize, int pageNum) {
		ReturnData<List<Attach>> retData = new ReturnData<>();

		if (TextUtils.isEmpty(taskUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			return retData.setCode(11);
		}

		ReturnData<Long> retData2 = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
		if (!retData2.isOk()) {
			AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
			return retData.setCode(retData2.getCode());
		}
		long internalTaskId = retData2.getFirstData();

		/* 1, 拉取远程服务器文件，并保存至本地 */
		ReturnData<List<AttachInternal>> retData3 = FileApi.getInstance().getFileList(internalTaskId, pageSize,
				pageNum);
		if (retData3.isOk()) {
			List<AttachInternal> remoteFileList = retData3.getFirstData();
			long beginTime = 0, endTime = 0;
			if (!CollectionUtils.isEmpty(remoteFileList)) {
				// The last remote item gives the start of the window and the first gives the end,
				// e.g. createTimes 300, 200, 100 give beginTime 100 and endTime 300; local rows in
				// that window are replaced by the remote ones. An empty list leaves both at 0.
				beginTime = remoteFileList.get(remoteFileList.size() - 1).createTime;
				endTime = remoteFileList.get(0).createTime;
			}

			/* 1.1 删除该时间段内的本地数据 */
			DatabaseHelper.getInstance().getAttachDao().deleteByTime(internalTaskId, beginTime, endTime);

			/* 1.2, 更新本地文件 */
			if (!CollectionUtils.isEmpty(remoteFileList)) {
				// A saveAll failure ends the query with its code; a failed remote fetch skips this
				// whole block instead.
				ReturnData<Integer> bulkRetData = DatabaseHelper.getInstance().getAttachDao()
						.saveAll(remoteFileList, true);
				if (!bulkRetData.isOk()) {
					return retData.setCode(bulkRetData.getCode());
				}
			}
		}

		/* 2，查询本地记录，并返回 */
		ReturnData<List<Attach>> localRetData = DatabaseHelper.getInstance().getAttachDao()
				.queryPage(internalTaskId, pageSize, pageNum);
		if (!localRetData.isOk()) {
			return retData.setCode(localRetData.getCode());
		}
		final List<Attach> attachList = localRetData.getFirstData();
		// Local rows come back without a task uid, so each is set from the argument.
		for (Attach att : attachList) {
			att.taskUid = taskUid;
		}

		return retData.setCode(0).setData(attachList);
	}

	/**
	 * Recounts the task's attachments and, only when "has any" differs from the stored flag,
	 * writes the new flag and sends a task-write event with request id -1 and update type 65. A
	 * failed task or count lookup only logs and returns.
	 */
	public void refreshTaskAttachFlag(long internalTaskId) {
		ReturnData<TaskInternal> queryTaskRetData = DatabaseHelper.getInstance().getTaskDao()
				.queryByInternalId(internalTaskId);
		if (!queryTaskRetData.isOk()) {
			AppLog.warn(TAG, "query task failed by taskId: %d, errCode: %d", internalTaskId,
					queryTaskRetData.getCode());
			return;
		}
		TaskInternal task = queryTaskRetData.getFirstData();

		ReturnData<Integer> query2 = DatabaseHelper.getInstance().getAttachDao().countByTask(internalTaskId);
		if (!query2.isOk()) {
			AppLog.warn(TAG, "query attach count by taskId[%d] failed: %d", internalTaskId, query2.getCode());
			return;
		}

		final boolean existAttach = query2.getFirstData() > 0;
		if (task.isExistAttach == existAttach) {
			return; // 没有变化，不更新
		}

		// 更新本地属性
		ContentValues values = new ContentValues();
		values.put("is_exist_attach", existAttach);
		DatabaseHelper.getInstance().getTaskDao().updateByUid(task.uid, values, false);

		// 通知更新
		UpdateReturnValue<Boolean> updateRetValue = new UpdateReturnValue<>((byte) 65, task.uid, existAttach);
		TaskSdkManager.getInstance().getTaskEventDispatcher().onTaskWrite(-1, new ReturnData<>(0, updateRetValue));
	}

	/**
	 * One instance per request; requestId and action are set at construction and read on both the
	 * background and main threads.
	 */
	private class AttachAsyncTask extends AsyncTask<Object, Integer, ReturnData> {

		private int requestId;
		private int action;

		public AttachAsyncTask(int requestId, int action) {
			this.requestId = requestId;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnData doInBackground(Object... params) {
			return runAction(params);
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			dispatchResult(result);
		}

		protected void dispatchResult(ReturnData retData) {
			// Uses the same action code runAction switched on to choose the dispatcher method;
			// codes with no case send no callback.
			switch (action) {
			case 1:
				callback.onAttachListLoad(requestId, retData);
				break;
			case 2:
				callback.onAttachGet(requestId, retData);
				break;
			case 3:
				callback.onAttachUpdate(requestId, retData);
				break;
			case 4:
				callback.onAttachLoad(requestId, retData);
				break;
			case 5:
				callback.onAttachUrlLoad(requestId, retData);
				break;
			default:
				break;
			}
			super.onPostExecute(retData);
		}

		protected ReturnData runAction(Object... params) {
			// Unknown action codes return code -1.
			ReturnData retData = new ReturnData(-1);
			switch (action) {
			case 1:
				// The casts must match the argument order each public method passes to execute.
				retData = queryAttachesInTask((String) params[0], (Integer) params[1], (Integer) (params[2]));
				break;
			case 2:
				retData = insertAttach2((Attach) params[0]);
				break;
			case 3:
				retData = updateAttachRecord((Attach) params[0]);
				break;
			case 4:
				retData = undoDeleteAttach((String) params[0]);
				break;
			case 5:
				retData = deleteAttachByUid((String) params[0]);
				break;
			default:
				break;
			}

			return retData;
		}
	}

}
