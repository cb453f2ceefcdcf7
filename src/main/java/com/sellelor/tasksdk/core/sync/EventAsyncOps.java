/*
 * Loads a task's event list off the main thread and hands the result to the
 * TaskRelevanceDispatcher. loadTaskEvents boxes its nine arguments into an EventAsyncTask under
 * the next id from a static counter and returns that id. The task's runAction unboxes them in the
 * same order and calls loadEvents, which turns the task uid into an internal id and queries
 * EventApi. The result arrives through onCommonResult on the main thread.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao2.TaskUpdateDao;
import com.sellelor.tasksdk.core.dispatch.TaskRelevanceDispatcher;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.core.message.EventApi;
import com.sellelor.tasksdk.util.EntityValues;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * 任务动态相关的异步获取支持
 */
public class EventAsyncOps implements TaskUpdateDao {

	private static final String TAG = "EventAsyncOps";

	private TaskRelevanceDispatcher callback;
	private Executor executor;

	/* Used to identify single AsyncTask */
	private static int requestSeq = 0;

	public EventAsyncOps(TaskRelevanceDispatcher callback) {
		this.callback = callback;
		executor = ThreadPools.threadPoolExecutor;
	}

	@Override
	public int loadTaskEvents(String taskUid, long subVersionBegin, long subVersionEnd, int dir, long pageMark,
			boolean pullLast, boolean containsDel, long requestSize, boolean reqValueList) {
		// The boxed types must match the casts in runAction: dir becomes Integer, pageMark and
		// requestSize Long, and the flags Boolean.
		execute(requestSeq, 1, taskUid, subVersionBegin, subVersionEnd, dir, pageMark, pullLast, containsDel,
				requestSize, reqValueList);
		return requestSeq++;
	}

	private void execute(int key, int action, Object... params) {
		EventAsyncTask task = new EventAsyncTask(key, action);
		task.executeOnExecutor(executor, params);
	}

	/**
	 * 加载任务相关动态
	 *
	 * @param taskUid
	 *            任务唯一id
	 * @param subVersionBegin
	 *            起始版本号
	 * @param subVersionEnd
	 *            结束版本号
	 * @param dir
	 *            查询方向
	 * @param pageMark
	 *            翻页标记
	 * @param pullLast
	 *            是否获取最后的多条动态
	 * @param containsDel
	 *            是否包含已删除的动态
	 * @param requestSize
	 *            请求数量
	 * @param reqValueList
	 *            请求所有已赋值的动态
	 */
	private ReturnData<List<EventBean>> loadEvents(String taskUid, long subVersionBegin, long subVersionEnd, int dir,
			long pageMark, boolean pullLast, boolean containsDel, long requestSize, boolean reqValueList) {
		ReturnData<List<EventBean>> retData = new ReturnData<>();

		// A uid that gives no positive internal id fails with code 607 before any EventApi call.
		long internalTaskId = EntityValues.internalIdOf(taskUid, (byte) 5);
		if (internalTaskId <= 0) {
			return retData.setCode(607);
		}

		// The EventApi result is returned as it is.
		return EventApi.getInstance().getEventList(internalTaskId, subVersionBegin, subVersionEnd, dir, pageMark,
				pullLast, containsDel, requestSize, reqValueList);
	}

	/**
	 * Each request gets its own task; requestId ties the result to the id loadTaskEvents returned.
	 */
	private class EventAsyncTask extends AsyncTask<Object, Integer, ReturnData> {

		private int requestId;
		private int action;

		public EventAsyncTask(int requestId, int action) {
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
				// Only action 1 has a callback; other codes send none.
				callback.onCommonResult(requestId, retData);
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
				retData = loadEvents((String) params[0], (Long) params[1], (Long) (params[2]), (Integer) (params[3]),
						(Long) (params[4]), (Boolean) (params[5]), (Boolean) (params[6]), (Long) (params[7]),
						(Boolean) (params[8]));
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
