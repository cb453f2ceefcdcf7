/*
 * Runs background sync requests of four kinds and, in response to SDK operation callbacks, asks
 * for follow-up syncs. Each start method takes an id from a static counter, sets the matching
 * in-flight flag and queues a RequestTask on a single-thread executor, so requests run one after
 * another in submission order. A data sync (kind 2) or push sync (kind 4) asked for while one of
 * the same kind is running only sets a queued flag, and the finishing task starts one more run.
 * The registered callbacks skip negative request ids and, on success, ask the setting DAO from the
 * SDK manager for a data or push sync, either at once or after a five-second delay.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;

import com.sellelor.base.util.TaskExecutor;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.callback.FolderCallbacks;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks;
import com.sellelor.tasksdk.core.callback.MemberCallbacks;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.callback.AttachCallbacks;
import com.sellelor.tasksdk.core.callback.SubTaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.dispatch.TaskEventHub;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.dao2.SettingDao;
import com.sellelor.tasksdk.util.SyncScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskRequestDispatcher implements TaskCallbacks.TaskListener, SubTaskCallbacks.SubTaskAllCallbacks, NotifyCallbacks.NotifyActionCallback, NotifyCallbacks.NotifyMarkCallback, InboxRuleCallbacks.InboxRuleAllCallbacks, TaskRelevanceCallbacks.TaskRelevanceListener, MfCallbacks.MfAllCallbacks, AttachCallbacks.AllAttachCallbacks,
		FolderCallbacks.FolderAllCallbacks, MemberCallbacks.MemberIdCallback, UserSettingCallbacks.UserSettingUpdateCallback, AttenMemCallbacks.AttenMemOpCallback, SettingDao {
	private static final String TAG = "TaskRequestDispatcher";
	/**
	 * Static, so every instance shares it. It rises only when a request is really dispatched. For
	 * example, a data sync dispatched as 5 leaves the counter at 6. A second startDataSync call
	 * made while 5 runs returns 6 without incrementing, and the queued rerun later dispatches
	 * under 6, so that caller's id matches the reported result.
	 */
	private static int nextRequestId;                //自增请求id
	/**
	 * With a single worker thread, the up to three tasks from startFullSync run strictly in the
	 * order 1, 2, 4, never in parallel.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * Set by dispatch for kind 2 and cleared when that kind's result is delivered; startDataSync
	 * and startFullSync check it.
	 */
	private boolean queryInFlight;
	/**
	 * Asks for exactly one more kind-2 run once the current one finishes, however many calls
	 * arrived meanwhile.
	 */
	private boolean queryQueued;
	/**
	 * Kind 1 has no queued counterpart, so a full pull asked for while one is running is dropped.
	 */
	private boolean loadInFlight;
	private boolean syncInFlight;
	private boolean syncQueued;   //if syncInFlight = true, syncQueued = true;
	/**
	 * Gets onIntFlagResult before each task runs, then onIntCountResult (kinds 1 and 3) or
	 * onIntRawResult (kinds 2 and 4) afterwards.
	 */
	private TaskEventHub listener;       //事件分发处理
	/**
	 * Keeps registerCallbacks from adding this object to the same dispatchers twice.
	 */
	private boolean registered;          //注册


	public TaskRequestDispatcher(TaskEventHub handler) {
		this.listener = handler;
	}

	/**
	 * 回调注册
	 */
	public void registerCallbacks() {
		// Ten dispatchers get this object; two of them use registerListener instead of
		// addListener.
		if (!registered) {
			TaskSdkManager.getInstance().getTaskEventDispatcher().addListener(this);
			TaskSdkManager.getInstance().getSubTaskEventHub().addListener(this);
			TaskSdkManager.getInstance().getListenerDispatcher2().addListener(this);
			TaskSdkManager.getInstance().getInboxRuleDispatcher().addListener(this);
			TaskSdkManager.getInstance().getTaskRelevanceDispatcher2().registerListener(this);
			TaskSdkManager.getInstance().getListenerDispatcher().addListener(this);
			TaskSdkManager.getInstance().getTaskDispatcher().addListener(this);
			TaskSdkManager.getInstance().getMemberEventDispatcher().addListener(this);
			TaskSdkManager.getInstance().getUserDispatcher().registerListener(this);
			TaskSdkManager.getInstance().getTaskMemberDispatcher().addListener(this);
			registered = true;
		}

	}

	@Override
	public boolean isLoading() {
		// True from the dispatch of a kind-1 pull until its result is delivered.
		return loadInFlight;
	}

	/**
	 * 调用DataSyncer的同步
	 *
	 * @return 请求id
	 */
	@Override
	public int startDataSync() {
		// Runs arriving during a sync collapse into one pending rerun instead of stacking.
		if (queryInFlight) {
			queryQueued = true;
			return nextRequestId;
		}
		// This call is the run a queued request was waiting for, so the pending mark is cleared.
		queryQueued = false;
		dispatch(nextRequestId, 2);
		// Post-increment returns the same id that was just handed to dispatch.
		return nextRequestId++;
	}

	@Override
	public int startPushSync() {
		if (syncInFlight) {
			syncQueued = true;
			return nextRequestId;
		}
		syncQueued = false;
		dispatch(nextRequestId, 4);
		return nextRequestId++;
	}

	@Override
	public int startFullSync() {
		// Skips only when all three kinds are running. Otherwise the idle kinds are dispatched
		// under one shared id: with only kind 1 running and the counter at N, kinds 2 and 4 go out
		// as N, N is returned, and the counter becomes N+1.
		if (queryInFlight && loadInFlight && syncInFlight) {  //三者都是同步中，则不处理
			return nextRequestId;
		}
		if (!loadInFlight) {
			dispatch(nextRequestId, 1);
		}
		if (!queryInFlight) {
			dispatch(nextRequestId, 2);
			queryQueued = false;
		} else {
			// A running data or push sync is marked queued here, unlike a running full pull.
			queryQueued = true;
		}
		if (!syncInFlight) {
			dispatch(nextRequestId, 4);
			syncQueued = false;
		} else {
			syncQueued = true;
		}
		// The listener can receive up to three results carrying this one id.
		return nextRequestId++;
	}

	/**
	 * 启动指定类型的同步
	 *
	 * @param types 需要同步的类型
	 * @return 请求id
	 */
	@Override
	public int startPullSync(byte[] types) {
		// Kind 3 has no in-flight flag, so every call dispatches a new task. The types array
		// travels as the only varargs element and is read back as params[0].
		dispatch(nextRequestId, 3, types);
		return nextRequestId++;
	}

	/**
	 * The flags are set here, before the task is queued, so a start call made right after already
	 * sees the kind as running.
	 */
	private void dispatch(int requestId, int requestType, Object... params) {
		if (requestType == 2) {
			queryInFlight = true;
		}
		if (requestType == 1) {
			loadInFlight = true;
		}
		if (requestType == 4) {
			syncInFlight = true;
		}
		// An AsyncTask instance can run only once, so each request gets a fresh task. The executor
		// is passed explicitly, so ordering comes from this instance's own single thread.
		new RequestTask(requestId, requestType).executeOnExecutor(executor, params);
	}

	@Override
	public void onMfIdLoad(int requestId, ReturnData<Long> result) {
	}

	@Override
	public void onTaskCreate(int requestId, ReturnData<Task> result) {
		// Negative ids are ignored; a failed result triggers nothing. A success asks for an
		// immediate data sync.
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onTaskUnarchive(int requestId, ReturnData<Task> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Unarchiving waits five seconds before asking for a data sync, unlike most handlers
			// here, which ask at once.
			retryLater();
		}
	}

	@Override
	public void onTaskDetail(int requestId, ReturnData<Task> result) {

	}

	@Override
	public void onTaskWrite(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Each successful write asks for a data sync; during a running sync this only marks it
			// queued.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onTaskUndoDelete(int requestId, ReturnData<Task> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onTaskUpdate(int requestId, ReturnData<Task> result) {

	}

	@Override
	public void onTaskReopen(int requestId, ReturnData<Task> result) {

	}

	@Override
	public void onTaskCopy(int requestId, ReturnData<CopyOperateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onBatchOperate(int requestId, ReturnData<BatchReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onAttenMemOp(int requestId, ReturnData result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onTaskTag(int requestId, ReturnData<Integer> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onTaskDelete(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Deletion uses the delayed sync.
			retryLater();
		}
	}

	@Override
	public void onTaskArchive(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Archiving also uses the delayed sync.
			retryLater();
		}
	}

	@Override
	public void onTaskRelevance(int requestId, ReturnData<TaskRelevance> result) {

	}

	@Override
	public void onNotifyUpdate(int requestId, ReturnData<Notify> result) {

	}

	@Override
	public void onNotifyClear(int requestId, ReturnData<Notify> result) {

	}

	@Override
	public void onNotifyMark(int requestId, ReturnData<Notify> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// The first data item decides whether a push sync is needed, and a push sync is asked
			// for rather than a data sync.
			if (result.getFirstData().needSync()) {
				TaskSdkManager.getInstance().getSettingDao().startPushSync();
			}
		}
	}

	@Override
	public void onNotifyLoad(int requestId, ReturnData<Notify> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// A successful notify load always asks for a push sync, without a needSync check.
			TaskSdkManager.getInstance().getSettingDao().startPushSync();
		}
	}

	@Override
	public void onInboxRuleListLoad(int i, ReturnData<List<InboxRule>> returnData) {

	}

	@Override
	public void onInboxRuleAdd(int requestId, ReturnData<InboxRule> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Inbox rule results, whether added or loaded, lead to an immediate data sync on
			// success.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onInboxRuleStringLoad(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}

	}

	@Override
	public void onInboxRuleLoad(int requestId, ReturnData<InboxRule> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}

	}

	@Override
	public void onRelevanceName(int i, ReturnData<String> returnData) {

	}

	@Override
	public void onTaskRelevanceList(int i, ReturnData<List<TaskRelevance>> returnData) {

	}

	@Override
	public void onTaskRelevanceInfo(int i, ReturnData<TaskRelevanceInfoEntity> returnData) {

	}

	@Override
	public void onMfNameUpdate(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Manifest name, description, status, key and relation changes all follow the same
			// pattern: immediate data sync on success.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfDescUpdate(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfLoad(int requestId, ReturnData<Manifest> result) {

	}

	@Override
	public void onMfStatusUpdate(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfSingleLoad(int requestId, ReturnData<Manifest> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfStringLoad(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMFMembersLoad(int i, ReturnData<List<Member>> returnData) {

	}

	@Override
	public void onMfRelationUpdate(int requestId, ReturnData<UpdateReturnValue<long[]>> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfRelationAdd(int requestId, ReturnData<MfMemRelation> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfRelationRemove(int requestId, ReturnData<MfMemRelation> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfKeyUpdate(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfKeyLoad(int requestId, ReturnData<Manifest> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onFolderListLoad(int i, ReturnData<List<Folder>> returnData) {

	}

	@Override
	public void onMfListLoad(int requestId, ReturnData<List<Manifest>> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Loading the manifest list also asks for a data sync on success.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onTagQueryResult(int i, ReturnData<List<Tag>> returnData) {

	}

	@Override
	public void onFolderLoad(int i, ReturnData<Folder> returnData) {

	}

	@Override
	public void onFolderIdLoad(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Folder results with an id, update or object all ask for an immediate data sync on
			// success.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onFolderUpdate(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onFolderUpdateReturn(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onFolderObjectLoad(int requestId, ReturnData<Object> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onSubTaskQuery(int i, ReturnData<List<SubTask>> returnData) {

	}

	@Override
	public void onSubTaskCreate(int requestId, ReturnData<SubTask> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onSubTaskDelete(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Subtask deletion and completion use the delayed sync; undoing completion and updates
			// ask at once.
			retryLater();
		}
	}

	@Override
	public void onSubTaskComplete(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			retryLater();
		}
	}

	@Override
	public void onSubTaskUndoComplete(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onSubTaskUpdate(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onSubTaskUpdatePro(int requestId, ReturnData<UpdateReturnValue> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMemberFlagsLoad(int i, ReturnData<Map<Long, Boolean>> returnData) {

	}

	@Override
	public void onMemberIdAdded(int requestId, ReturnData<Long> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Adding or removing a member id asks for an immediate data sync on success.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMemberIdRemoved(int requestId, ReturnData<Long> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onUserSettingUpdate(int requestId, ReturnData<UserSetting> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// A successful user setting update asks for a data sync at once.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onAttachGet(int requestId, ReturnData<Attach> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Getting an attachment asks for an immediate data sync, while loading its URL uses
			// the delayed one.
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onAttachUrlLoad(int requestId, ReturnData<String> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			// Delayed data sync after a successful URL load.
			retryLater();
		}
	}

	@Override
	public void onAttachLoad(int requestId, ReturnData<Attach> result) {
	}

	@Override
	public void onAttachListLoad(int i, ReturnData<List<Attach>> returnData) {

	}

	@Override
	public void onAttachUpdate(int requestId, ReturnData<Attach> result) {
		if (requestId < 0) {
			return;
		}
		if (result.isOk()) {
			TaskSdkManager.getInstance().getSettingDao().startDataSync();
		}
	}

	@Override
	public void onMfMemberListLoad(int i, ReturnData<List<Member>> returnData) {
	}

	@Override
	public void onMfLocalsLoad(int i, ReturnData<List<ILocal>> returnData) {

	}

	@Override
	public void onMfLocalListLoad(int i, ReturnData<List<ILocal>> returnData) {
	}

	/**
	 * 延迟5秒后触发同步
	 */
	private void retryLater() {
		// Each call posts its own runnable, so three quick successful deletes schedule three data
		// syncs five seconds (5000 ms) later. Each one still collapses into a queued rerun if a
		// data sync is running at that moment.
		TaskExecutor.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Goes through the setting DAO from the manager, not this object's own method.
				TaskSdkManager.getInstance().getSettingDao().startDataSync();
			}
		}, 5000);
	}

	/**
	 * One task per request; it keeps the id and kind so deliverResult can clear the right flag and
	 * notify the listener.
	 */
	private class RequestTask extends AsyncTask {
		private int requestId;
		private int requestType;
		/**
		 * Set only for kind 3, to the array of types that was passed in.
		 */
		private Object params;

		public RequestTask(int requestId, int requestType) {
			this.requestId = requestId;
			this.requestType = requestType;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on the executor's worker thread; the sync manager calls block it until they
			// return.
			return runRequest(params);
		}

		/**
		 * 根据类型执行任务
		 *
		 * @param params 类型3时为需要同步的类型
		 * @return 执行结果，未知类型时为null
		 */
		protected ReturnData runRequest(Object... params) {
			ReturnData result = null;
			// Maps kind to sync manager: 1 full pull, 2 data syncer, 3 pull of the given types, 4
			// push. Any other kind leaves the result null.
			switch (requestType) {
				case 1:  //拉取所有类型
					result = PullSyncManager.getInstance().syncAllTypes();
					break;

				case 2: //DataSyncer同步
					result = DataSyncer.getInstance().syncAll();
					break;

				case 3: //拉取指定类型
					this.params = params[0];
					// startPullSync is the only caller that passes parameters, so params[0] is the
					// byte array it was given.
					result = PullSyncManager.getInstance().syncTypes((byte[]) params[0]);
					break;

				case 4: //推送到服务器
					result = PushSyncManager.getInstance().syncAllToServer();
					break;

				default:
					break;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// AsyncTask runs this on the main thread, so flags and queued reruns are handled
			// there.
			deliverResult((ReturnData) result);
		}

		/**
		 * 事件分发
		 *
		 * @param result 执行结果
		 */
		protected void deliverResult(ReturnData result) {
			switch (requestType) {
				case 1://拉取所有类型的结果
					// Cleared before the listener call, so a full sync started from the listener
					// can dispatch a new pull.
					loadInFlight = false;
					listener.onIntCountResult(requestId, result);
					if (result.isOk()) {
						// Scheduled syncs are cancelled only after a successful full pull; the
						// listener has already seen the result.
						SyncScheduler.cancelAllSync();
					}
					break;

				case 2: //DataSyncer同步的结果
					// Must be cleared before startDataSync. If it were still set, the rerun would
					// only re-mark itself queued and never dispatch.
					queryInFlight = false;
					listener.onIntRawResult(requestId, result);
					// Fires the single pending rerun under the next id from the counter, which is
					// the id returned to the queued caller.
					if (queryQueued) {
						startDataSync();
					}
					break;

				case 3: //拉取指定类型的结果
					// Kind 3 has no flag to clear and reports through the same onIntCountResult as a
					// full pull; the request id tells the two apart.
					listener.onIntCountResult(requestId, result);
					break;

				case 4:
					// Same ordering as kind 2: clear the flag first so the queued push rerun
					// really dispatches.
					syncInFlight = false;
					listener.onIntRawResult(requestId, result);
					if (syncQueued) {
						startPushSync();
					}
					break;
			}
			// super.onPostExecute is called explicitly after delivery.
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			// Sent before the task enters the executor. The flag is true only for a full pull
			// (kind 1), so the listener can tell it apart from the other kinds.
			listener.onIntFlagResult(requestId, requestType == 1);
			super.onPreExecute();
		}

	}
}
