/*
 * Queries and replaces the members on a task's attention list, running each request off the main
 * thread and reporting through TaskMemberDispatcher. The public methods take the next id from a
 * static counter, start a MemberAsyncTask with action 1 (query) or 2 (update), and return that id.
 * Both workers accept a task uid that is either all digits, used directly as the task id, or a
 * local uid resolved through the task table. Updating diffs the wanted ids against the stored
 * ones, deletes and inserts only the difference, and passes newly added ids to
 * EntityValues.replaceMemberIds for the task's internalMfId.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.ChatDao;
import com.sellelor.tasksdk.core.dispatch.TaskMemberDispatcher;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MemberAsyncOps implements ChatDao {

	private static final String TAG = "MemberAsyncOps";

	private TaskMemberDispatcher callback;
	private Executor executor;

	/* Used to identify single AsyncTask */
	private static int requestSeq = 0;

	public MemberAsyncOps(TaskMemberDispatcher callback) {
		this.callback = callback;
		executor = ThreadPools.threadPoolExecutor;
	}

	@Override
	public int setAttentionMembers(String taskUid, long[] addMemIds) {
		// addMemIds is the full wanted set, not only additions: stored ids missing from it are
		// removed.
		execute(requestSeq, 2, taskUid, addMemIds);
		return requestSeq++;
	}

	@Override
	public int loadAttentionMembers(String taskUid, int pageSize, int pageNum) {
		execute(requestSeq, 1, taskUid, pageSize, pageNum);
		return requestSeq++;
	}

	private void execute(int key, int action, Object... params) {
		MemberAsyncTask task = new MemberAsyncTask(key, action);
		task.executeOnExecutor(executor, params);
	}

	private ReturnData<List<Member>> queryMembers(String taskUid, int pageSize, int pageNum) {
		ReturnData<List<Member>> retData = new ReturnData<>();
		long taskId = 0;
		// Digit-only uids are parsed straight to a task id, with 0 if parsing fails; other uids
		// need a local task row.
		if (SyncScheduler.isDigitsId(taskUid)) {
			taskId = StringUtils2.parseLongOrDefault(taskUid, 0L);
		} else {
			ReturnData<Long> retData2 = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
			if (!retData2.isOk()) {
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				return retData.setCode(retData2.getCode());
			}
			taskId = retData2.getFirstData();
		}

		ReturnData<long[]> retData2 = DatabaseHelper.getInstance().getTaskAttentionDao().queryAttentionIds(taskId);

		if (!retData2.isOk()) {
			AppLog.warn(TAG, "query local task atten memIds by taskId:%d failed:%d", taskId, retData2.getCode());
			return retData.setCode(retData2.getCode());
		}
		final long[] attenMemIds = retData2.getFirstData();
		// No stored ids counts as success with an empty list.
		if (LongArrayUtils.isEmptyLongArray(attenMemIds)) {
			AppLog.warn(TAG, "unexpected attenMemberIds empty for taskId : %d", taskId);
			return retData.setCode(0).setData(new ArrayList<Member>(0));
		}

		// Member details come from the SDK's member DAO, which must be a MemberManager for this
		// cast to succeed.
		return ((MemberManager) TaskSdkManager.getInstance().getMemberDao()).fetchMembers(attenMemIds);
	}

	private ReturnData updateAttenMembers(String taskUid, long[] addMembers) {
		// The result carries the task uid and the requested ids as its data, both on success and
		// on each failure.
		ReturnData retData = new ReturnData<>().setDataArray(taskUid, addMembers);

		long taskId = 0;
		if (SyncScheduler.isDigitsId(taskUid)) {
			taskId = StringUtils2.parseLongOrDefault(taskUid, 0L);
		} else {
			ReturnData<Long> retData2 = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
			if (!retData2.isOk()) {
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				return retData.setCode(retData2.getCode());
			}
			taskId = retData2.getFirstData();
		}

		ReturnData<long[]> retData2 = DatabaseHelper.getInstance().getTaskAttentionDao().queryAttentionIds(taskId);

		if (!retData2.isOk()) {
			AppLog.warn(TAG, "query local task atten memIds by taskId:%d failed:%d", taskId, retData2.getCode());
			return retData.setCode(retData2.getCode());
		}
		final long[] dbMembers = retData2.getFirstData();
		/* 【差量】更新本地db */
		long[] mAdds = addMembers;
		long[] mDels = null;
		// Example: stored 1, 2, 3 and wanted 2, 4 give mDels 1, 3 and mAdds 4, so afterwards the
		// stored set equals the wanted set.
		for (long memId : dbMembers) {
			if (LongArrayUtils.containsLong(mAdds, memId)) {
				mAdds = LongArrayUtils.removeLong(mAdds, memId);
			} else {
				mDels = LongArrayUtils.appendLong(mDels, memId);
			}
		}
		if (!LongArrayUtils.isEmptyLongArray(mDels)) {
			// Deletes run before inserts; a failed delete returns early and leaves the additions
			// unsaved.
			ReturnData<Integer> retData3 = DatabaseHelper.getInstance().getTaskAttentionDao()
					.deleteAttentions(taskId, mDels, 24);
			if (!retData3.isOk()) {
				AppLog.error(TAG, "del attenIds failed, attenIds: %s, errCode: %d", StringUtils2.joinLongs(mDels),
						retData3.getCode());
				return retData.setCode(retData3.getCode());
			}
		}

		if (!LongArrayUtils.isEmptyLongArray(mAdds)) {
			ReturnData<Long> retData3 = DatabaseHelper.getInstance().getTaskAttentionDao().insertAttentions(taskId, mAdds, true,
					false);
			if (!retData3.isOk()) {
				AppLog.error(TAG, "save attenIds failed, attenIds: %s, errCode: %d", StringUtils2.joinLongs(mAdds),
						retData3.getCode());
				return retData.setCode(retData3.getCode());
			}
			// Only ids not already stored are passed on, and a failure there does not change the
			// result code.
			notifyMembersAdded(taskUid, mAdds);
		}

		return retData.setCode(0);
	}

	/* 有新增的[添加成员], 管理成员到任务 */
	private void notifyMembersAdded(String taskUid, long[] addMembers) {
		// Looks up the task to get its internalMfId; a failed lookup or a failed replaceMemberIds
		// is only logged.
		if (null == addMembers || addMembers.length <= 0) {
			return;
		}
		ReturnData<TaskInternal> retData = DatabaseHelper.getInstance().getTaskDao().queryByUid(taskUid);
		if (!retData.isOk()) {
			AppLog.warn(TAG, "query task by taskUid[%s] failed:%d ", taskUid, retData.getCode());
			return;
		}
		TaskInternal task = retData.getFirstData();

		ReturnData<Integer> retData2 = EntityValues.replaceMemberIds(task.internalMfId, addMembers);
		if (!retData2.isOk()) {
			AppLog.warn(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d", task.internalMfId,
					StringUtils2.joinLongs(addMembers), retData2.getCode());
		}
	}

	private class MemberAsyncTask extends AsyncTask<Object, Integer, ReturnData> {

		private int requestId;
		private int action; /* 1 查询关注成员, 2 更新关注成员 */

		public MemberAsyncTask(int requestId, int action) {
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
			switch (action) {
			case 1:
				callback.onAttenMemQueryEvent(requestId, retData);
				break;
			case 2:
				callback.onAttenMemOp(requestId, retData);
				break;
			default:
				break;
			}
			super.onPostExecute(retData);
		}

		protected ReturnData runAction(Object... params) {
			ReturnData retData;
			switch (action) {
			case 1:
				// The casts follow the argument order of loadAttentionMembers and
				// setAttentionMembers.
				retData = queryMembers((String) params[0], (Integer) params[1], (Integer) (params[2]));
				break;
			case 2:
				retData = updateAttenMembers((String) params[0], (long[]) params[1]);
				break;
			default:
				// Unknown codes are logged and return code -1.
				AppLog.warn(TAG, "unknown action: %d", action);
				retData = new ReturnData<>(-1);
				break;
			}

			return retData;
		}
	}

}
