package com.sellelor.tasksdk.core.sync;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dispatch.ListenerDispatcher2;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.SessionManifestData;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskNotifyInternal;
import com.sellelor.tasksdk.core.message.FileApi;
import com.sellelor.tasksdk.core.message.MessageService;
import com.sellelor.tasksdk.core.dao2.TaskContentDao;
import com.sellelor.tasksdk.util.ContentUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.NotifyMessageUtil;
import com.sellelor.tasksdk.util.SyncScheduler;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class AsyncNotifyOperator implements TaskContentDao{

	private static final String TAG = "AsyncNotifyOperator";
	
	private ListenerDispatcher2 callback;
	private Executor executor;
	private int requestSeq;
	
	public AsyncNotifyOperator(ListenerDispatcher2 callback) {
		this.callback = callback;
		this.executor = ThreadPools.threadPoolExecutor;
	}

	public void onTaskIdChanged(long newTaskId) {
		
	}

	@Override
	public int updateContent(String curNotifyId, IContent content) {
		execute(requestSeq, 1, curNotifyId, content);
		return requestSeq++;
	}

	@Override
	public int updateContentWithTag(String curNotifyId, IContent content, String tag) {
		execute(requestSeq, 1, curNotifyId, content, tag);
		return requestSeq++;
	}
	
	@Override
	public int updateContentArgs(String curNotifyId, String content, Object...args) {
		execute(requestSeq, 14, curNotifyId, content, args);
		return requestSeq++;
	}
	
	@Override
	public int updateContentType(String msgUid, byte msgType) {
		execute(requestSeq, 15, msgUid, msgType);
		return requestSeq++;
	}

	@Override
	public int deleteTaskContent(String notifyId) {
		execute(requestSeq, 2, notifyId);
		return requestSeq++;
	}

	@Override
	public int updateContentTime(String notifyId, long startTime, long endTime, int maxCount, boolean asc) {
		execute(requestSeq, 4, notifyId, startTime, endTime, maxCount, asc);
		return requestSeq++;
	}

	@Override
	public int queryContent(String notifyId) {
		execute(requestSeq, 5, notifyId);
		return requestSeq++;
	}

	@Override
	public int updateContentsState(long[] notifyIds, int state) {
		execute(requestSeq, 7, notifyIds, state);
		return requestSeq++;
	}
	
	@Override
	public int updateContentsStateByKeys(String[] contentUids, int state) {
		execute(requestSeq, 16, (Object) contentUids, state);
		return requestSeq++;
	}
	
	@Override
	public int deleteContents(long[] contentIds, int state) {
		execute(requestSeq, 17, contentIds, state);
		return requestSeq++;
	}
	
	@Override
	public int hideContent(String contentUid) {
		execute(requestSeq, 8, contentUid);
		return requestSeq++;
	}

	@Override
	public int updateContentMembers(String notifyId, long[] userIds) {
		execute(requestSeq, 9, notifyId, userIds);
		return requestSeq++;
	}

	@Override
	public int removeContentMembers(String notifyId, long[] userIds) {
		execute(requestSeq, 10, notifyId, userIds);
		return requestSeq++;
	}

	@Override
	public int updateContentState(String notifyId, int state, int tryCount) {
		execute(requestSeq, 11, notifyId, state, tryCount);
		return requestSeq++;
	}

	@Override
	public int addContentMembers(String notifyId, long[] newUserIds) {
		execute(requestSeq, 12, notifyId, newUserIds);
		return requestSeq++;
	}

	@Override
	public int updateContentText(String notifyId, String newText) {
		execute(requestSeq, 13, notifyId, newText);
		return requestSeq++;
	}
	
	@Override
	public int insertTaskContent(long userId, long messageId, long newMessageId, int toType) {
		execute(requestSeq, 6, userId, messageId, newMessageId, toType);
	    return requestSeq++;
	}
	
	/*
	 * opType
	 * 1->createNotify()
	 * */
	private void execute(int requestSeq, int opType, Object... params) {
        new OperationTask(requestSeq, opType).executeOnExecutor(executor, params);
    }
	
	private class OperationTask extends AsyncTask {
        private int requestId;
        private int opType;

        public OperationTask(int requestId, int opType) {
            this.requestId = requestId;
            this.opType = opType;
        }
        
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
        
        @Override
        protected Object doInBackground(Object... params) {
            return runOperation(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dispatchResult((ReturnData) result);
        }

		protected void dispatchResult(ReturnData result) {
            switch (opType) {
            case 1:
                callback.onNotifyMark(requestId, result);
                break;
            case 2:
            	callback.onNotifyIdLoad(requestId, result);
            	break;
            case 3:
            	callback.onNotifyResult(requestId, result);
            	break;
            case 4:
            	callback.onNotifyListLoad(requestId, result);
            	break;
            case 5:
            	callback.onNotifyTagCountLoad(requestId, result);
            	break;
            case 6:
            	callback.onTaskNotifyListLoad(requestId, result);
            	break;
            case 7:
            	callback.onUnreadCountsQuery(requestId, result);
            	break;
            case 8:
            	callback.onNotifyTagLoad(requestId, result);
            	break;
            case 9:
           		callback.onNotifyCountsLoad(requestId, result);
           		break;
           	case 10:
           		callback.onNotifyMemberMapLoad(requestId, result);
           		break;
           	case 11: //query AtMsgs
           		callback.onAtMsgListLoad(requestId, result);
           		break;
           	case 12: //recall msgs
           		callback.onAtMsgIdsLoad(requestId, result);
           		break;
           	case 13:
           		callback.onNotifyStringLoad(requestId, result);
           		break;
           	case 14:
           		callback.onNotifyLoad(requestId, result);
           		break;
           	case 15:
           		callback.onNotifyUpdate(requestId, result);
           		break;
           	case 16:
           		callback.onNotifyCountMapResult(requestId, result);
           		break;
           	case 17:
           		callback.onSessionStatusQuery(requestId, result);
           		break;
            default:
                break;
            }
            super.onPostExecute(result);
		}

		protected ReturnData runOperation(Object... params) {
            ReturnData result = new ReturnData(-1);
            switch (opType) {
            case 1:
            	String curNotifyId = (String) params[0];
                IContent mark = (IContent) params[1];
                String nextNotifyId = null;
                if(params.length>=3) nextNotifyId = (String) params[2];
                result = createNotify(curNotifyId, mark, nextNotifyId);
                break;
            case 2:
            	String delNotifyId = (String) params[0];
                result = deleteNotify(delNotifyId);
                break;
            case 3:
            	String undoNotifyId = (String) params[0];
                result = undoDelete(undoNotifyId);
                break;
            case 4:
            	String taskId1 = (String) params[0];
            	long startTime = (Long) params[1];
            	long endTime = (Long) params[2];
            	int maxCount = (Integer) params[3];
            	boolean isAsc = (Boolean) params[4];
                result = queryNotifyList(taskId1, startTime, endTime, maxCount, isAsc);
                break;
            case 5:
            	String taskId2 = (String) params[0];
                result = queryUnreadCount(taskId2);
                break;
            case 6:
            	long userId1 = (Long) params[0];
            	long startRecordId = (Long) params[1];
            	long endRecordId = (Long) params[2];
            	int toType1 = (Integer) params[3];
                result = queryTaskNotifies(userId1, startRecordId, endRecordId, toType1);
                break;
            case 7:
            	long[] taskIds1 = (long[]) params[0];
            	int _type1 = (Integer) params[1];
                result = queryNotifyStats(taskIds1, _type1);
                break;               
            case 8:
            	String taskId3 = (String) params[0];
                result = markAsRead(taskId3);
                break;  
            case 9:
            	String taskId4 = (String) params[0];
            	long[] userIds = (long[]) params[1];
            	result = queryUnreadUsers(taskId4, userIds);
            	break;
            case 10:
            	String taskId5 = (String) params[0];
            	long[] userIds1 = (long[]) params[1];
                result = queryMembers(taskId5, userIds1);
                break;
            case 11: //query AtMsgs
            	String toUid = (String) params[0];
            	int locMaxSeq = (Integer) params[1];
            	int remMaxSeq = (Integer) params[2];
                result = queryAtMsgs(toUid, locMaxSeq, remMaxSeq);
                break;
            case 12: //recall Msgs
            	String toUid1 = (String) params[0];
            	long[] ids = (long[]) params[1];
                result = recallMsgs(toUid1, ids);
                break;
            case 13:
            	String toUid2 = (String) params[0];
            	String msgUid = (String) params[1];
                result = revokeMsg(toUid2, msgUid);
                break;
            case 14:
            	String msgUid1 = (String) params[0];
            	String url = (String) params[1];
            	Object[] args = (Object[]) params[2];
                result = updateMsgContentUrl(msgUid1, url, args);
                break;
            case 15:
            	String contentUid = (String) params[0];
            	byte state = (Byte) params[1];
            	result = updateState(contentUid, state);
            	break;
            case 16:
            	String[] contentUids = (String[]) params[0];
            	int stateIsReceive = (int) params[1];
            	result = (ReturnData<Map<String, Integer>>) queryUnreadByUid(contentUids, stateIsReceive);
            	break;
            case 17:
            	long[] topicIds = (long[]) params[0];
            	int stateIsReceive11 = (int) params[1];
            	result = querySessionStatus(topicIds, stateIsReceive11);
            	break;
            default:
                break;
            }
            return result;
        }
    }
	
	private ReturnData<Notify> createNotify(String taskUid, IContent content, String uid){
		ReturnData result = new ReturnData<Notify>();
		if(TextUtils.isEmpty(taskUid) || content == null){
			AppLog.warn(TAG, "nCreateNotify->invalid param of taskUid: %s, content: %s", taskUid, content);
			result.setCode(11);
			return result;
		}
		
		DatabaseHelper open = DatabaseHelper.getInstance();
		// internalId convert from uid
		ReturnData<Long> longResult;
		long internalTaskId = 0;
		longResult = open.getTaskDao().queryInternalId(taskUid);
		if(!longResult.isOk()){
			AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
			result.setCode(longResult.getCode());
			return result;
		}
		internalTaskId = (Long) longResult.getFirstData();
		
		NotifyInternal notify = new NotifyInternal();
		notify.uid = uid;
		notify.internalId = EntityValues.generateInternalId();
		notify.internalTaskId =  internalTaskId;
		notify.dataType = 5;
		notify.dataSubType = 15;
		notify.msgType = NotifyMessageUtil.getContentType(content);
		notify.operateUserId = UserSession.getInstance().getUserId();
		notify.operateUserName = UserSession.getInstance().getUserName();
		notify.createTime = DateTimeUtils2.currentMillis();
		notify.updateTime = notify.createTime;
		notify.dataAction = 1;
		notify.setAction((byte) 1);
		notify.msgState = 0;
		notify.syncState = ContentUtil.isLocalContent(content) ? 0 : 1;
		notify.dataContent = content.toJson();
		notify.taskUid = taskUid;
		
		ReturnData localResult = open.getNotifyDao().insert(notify);
		if(!localResult.isOk()){
			result.setCode(localResult.getCode());
			return result;
		}
		
		onTaskIdChanged(notify.internalTaskId);
		
		result.setCode(localResult.getCode());
		result.setData(localResult.getFirstData());
		return result;
	}

	private ReturnData deleteNotify(String notifyId){
		ReturnData result = new ReturnData<Long>();
		result.setData(notifyId);
		
		if(TextUtils.isEmpty(notifyId)){
			AppLog.warn(TAG, "invalid param of uid null");
			result.setCode(11);
			return result;
		}
		
		DatabaseHelper open = DatabaseHelper.getInstance();
		
		ReturnData local = open.getNotifyDao().deleteByUid(notifyId);
		if(!local.isOk()){
			result.setCode(local.getCode());
			return result;
		}
		
		ReturnData<NotifyInternal> notifyResult = open.getNotifyDao().queryByUid(notifyId);
		if(!notifyResult.isOk()) {
			result.setCode(local.getCode());
			return result;
		}
		long internalTaskId = notifyResult.getFirstData().internalTaskId;
		
		onTaskIdChanged(internalTaskId);
		result.setCode(local.getCode());
		
		return result;
	}

	private ReturnData<Notify> undoDelete(String notifyId){
		ReturnData<Notify> result = new ReturnData<Notify>();
		
		if(TextUtils.isEmpty(notifyId)){
			AppLog.warn(TAG, "invalid param of uid null");
			result.setCode(11);
			return result;
		}
		
		DatabaseHelper context = DatabaseHelper.getInstance();
		
		ContentValues cv = new ContentValues();
		cv.put("is_deleted", (byte)0);
		cv.put("action_type", (byte)16);
		
		ReturnData localResult = context.getNotifyDao().updateByUid(notifyId, cv);
		if( !localResult.isOk()) {
			AppLog.warn(TAG, "undo delete failed, uid = %s, errCode = %d", notifyId, localResult.getCode());
			result.setCode(localResult.getCode());
			return result;
		}
		
		ReturnData<NotifyInternal> queryResult = context.getNotifyDao().queryByUid(notifyId);
		if(!queryResult.isOk()) {
			AppLog.warn(TAG, "query notify internal failed for uid:%s", notifyId);
			result.setCode(queryResult.getCode());
			return result;
		}
		
		NotifyInternal notifyRow = queryResult.getFirstData();
		long internalTaskId = notifyRow.internalTaskId;
		ReturnData<String> taskUidResult = context.getTaskDao().queryUid(internalTaskId);
		if(!taskUidResult.isOk()) {
			AppLog.warn(TAG, "query notify.taskUid failed for internalTaskId[%d], errCode = %d", internalTaskId, taskUidResult.getCode());
			result.setCode(taskUidResult.getCode());
			return result;
		}
		notifyRow.taskUid = taskUidResult.getFirstData();
		
		onTaskIdChanged(internalTaskId);
		result.setCode(queryResult.getCode());
		result.setData(notifyRow);

		return result;
	}
	
	private ReturnData<List<Notify>> queryNotifyList(String taskUid, long startTime, long endTime, int maxCount, boolean asc){
		ReturnData<List<Notify>> result = new ReturnData<List<Notify>>();
		if(TextUtils.isEmpty(taskUid)){
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		if(SyncScheduler.isDigitsId(taskUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(taskUid, 0);
		} else{
			DatabaseHelper open = DatabaseHelper.getInstance();
			ReturnData<Long> longResult = open.getTaskDao().queryInternalId(taskUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		//get remote notify list
		ReturnData<List<NotifyInternal>> remoteResult;
		remoteResult = MessageService.getInstance().requestNotifyList(internalTaskId, startTime, endTime, maxCount, asc);
		if(remoteResult.isOk()) syncNotifyList(remoteResult.getFirstData(), internalTaskId, startTime, endTime, asc);
		else {
			AppLog.error(TAG, "get notify list from server failed by id:%d, errCode: %d", internalTaskId, remoteResult.getCode());
			if(!ErrorHandler.isNormalError(remoteResult.getCode())){
				result.setCode(remoteResult.getCode());
				return result;
			}
		}

		//query local list
		ReturnData<List<Notify>> localResult;
		localResult = DatabaseHelper.getInstance().getNotifyDao().getNotifyList(internalTaskId, 0, startTime, endTime, maxCount, asc);
		if(!localResult.isOk()){
			result.setCode(localResult.getCode());
			return result;
		}
		
		List<Notify> roaList = localResult.getFirstData();
		for (Notify notify : roaList) {
			notify.taskUid = taskUid;
		}
		result.setCode(0);
		result.setData(roaList);
		return result;
	}

	private void syncNotifyList(List<NotifyInternal> remoteNotifies, long internalTaskId, long startTime, long endTime, boolean asc) {
		if( CollectionUtils.isEmpty(remoteNotifies)) 
			return;
		
		long startRecordId, endRecordId;
		if(asc) {
			startRecordId = startTime > 0? startTime : remoteNotifies.get(0).createTime;
			endRecordId = remoteNotifies.get(remoteNotifies.size()-1).createTime;
		}else{
			startRecordId = remoteNotifies.get(remoteNotifies.size()-1).createTime;
			endRecordId = endTime > 0? endTime :System.currentTimeMillis();
		}
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		dbHelper.getNotifyDao().deleteByDataIdAndTime(internalTaskId, startRecordId, endRecordId);
		
		NotifyMessageUtil.advanceMsgStates(remoteNotifies);

		dbHelper.getNotifyDao().saveAll(remoteNotifies, true);
	}
	
	public static ReturnData<List<TaskNotify>> queryTaskNotifies(long userId, long startRecordId, long endRecordId, int toType) {
		ReturnData<List<TaskNotify>> result = new ReturnData<List<TaskNotify>>();
		//请求服务器
		ReturnData<List<TaskNotifyInternal>> remote;
		remote = MessageService.getInstance().requestTaskNotifies(userId, startRecordId, endRecordId, toType);
		if(!remote.isOk()) {
			result.setCode(remote.getCode());
			return result;
		}
		
		//保存记录
		List<TaskNotifyInternal> msgList = remote.getFirstData();
		if(CollectionUtils.isEmpty(msgList)){
			result.setCode(remote.getCode());
			result.setData(new ArrayList<TaskNotify>(0));
			return result;
		}

		List<TaskInternal> notifyTasks = TaskUtil.extractTasks(msgList);
		if(!CollectionUtils.isEmpty(notifyTasks)) {
			ReturnData localResult = DatabaseHelper.getInstance().getTaskDao().saveAll(notifyTasks, false);
			if(!localResult.isOk()){
				AppLog.warn(TAG, "save tasklist in taskNotify failed: %s");
			}
		}
		
		//查询uid
		long[] taskIds = TaskUtil.collectTaskIds(msgList);
		ReturnData<Map<Long, String>> uidResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByInternalIds(taskIds);
		Map<Long, String> idUidMap;
		if (uidResult.isOk()){
			idUidMap = uidResult.getFirstData();
		} else {
			idUidMap = new HashMap<Long, String>(0);
		}
	
		List<TaskNotify> taskNotifyList = new ArrayList<TaskNotify>(msgList.size());
		for(TaskNotifyInternal msg : msgList){
			String uid = idUidMap.get(msg.getTaskId());
			if (TextUtils.isEmpty(uid)) uid = String.valueOf(msg.internalTaskId);
			msg.taskUid = uid;
			msg.uid = String.valueOf(msg.internalId);
			msg.convertUTCTimeToLocal();
			taskNotifyList.add(msg);
		}
		
		result.setCode(0);
		result.setData(taskNotifyList);
		return result;
	}
	
	private ReturnData<String> markAsRead(String taskUid){
		ReturnData<String> result = new ReturnData<String>();
		result.setData(taskUid);
		
		if (TextUtils.isEmpty(taskUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		if(SyncScheduler.isDigitsId(taskUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(taskUid, 0);
		} else {
			ReturnData<Long> longResult = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		// read from local
		ReturnData<List<NotifyInternal>> localResult;
		localResult = DatabaseHelper.getInstance().getNotifyDao().getByDataId(internalTaskId);
		if(!localResult.isOk()) {
			AppLog.warn(TAG, "query local unread count failed: %d", localResult.getCode());
			result.setCode(localResult.getCode());
			return result;
		}
		
		List<NotifyInternal> unreadList = localResult.getFirstData();
		unreadList.isEmpty();
		
		//remote sync
		ReturnData remoteResult = MessageService.getInstance().requestMarkRead(internalTaskId, (byte) 0);
		if(!remoteResult.isOk()){
			AppLog.warn(TAG, "change task notify unread state failed: %d", remoteResult.getCode());
			result.setCode(remoteResult.getCode());
			return result;
		}
		
		String[] taskNotifyUIDs = SyncScheduler.getLocalIds(unreadList);
		ContentValues cv = new ContentValues();
		cv.put("msg_state", 3);
		ReturnData localResult2 = DatabaseHelper.getInstance().getNotifyDao().batchUpdateByUids(taskNotifyUIDs, cv, false);
		if(!localResult2.isOk()) {
			AppLog.warn(TAG, "update unread state failed: %d", localResult2.getCode());
		}

		result.setCode(remoteResult.getCode());
		return result;
	}

	private ReturnData<Map<String, Integer>> queryUnreadCount(String taskUid){
		ReturnData<Map<String, Integer>> result = new ReturnData<Map<String, Integer>>();
		if (TextUtils.isEmpty(taskUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		if(SyncScheduler.isDigitsId(taskUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(taskUid, 0);
		} else {
			DatabaseHelper open = DatabaseHelper.getInstance();
			ReturnData<Long> longResult = open.getTaskDao().queryInternalId(taskUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		// read latest data from server
		long[] internalIds = new long[1];
		internalIds[0] = internalTaskId;
		int dataType = 0;
		ReturnData<Map<String, Integer>> remoteResult = MessageService.getInstance().requestUnreadCounts(internalIds, dataType);
		if (!remoteResult.isOk()) {
			AppLog.warn(TAG, "change task notify unread state failed: %d", remoteResult.getCode());
			result.setCode(remoteResult.getCode());
			return result;
		}
		
		Map<String, Integer> count = remoteResult.getFirstData();
		Integer unread = count.get(String.valueOf(internalTaskId));
		if(unread == null) {
			AppLog.warn(TAG, "invalid unread count null for taskId: %d", internalTaskId);
			unread = 0;
		}
		count.clear();
		count.put(taskUid, unread);
		
		result.setCode(remoteResult.getCode());
		result.setData(count);
		return result;
	}
	
	private ReturnData<Map<String, Integer>> queryUnreadUsers(String taskUid, long[] userIds){
		ReturnData<Map<String, Integer>> result = new ReturnData<Map<String, Integer>>();
		if (TextUtils.isEmpty(taskUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		if(SyncScheduler.isDigitsId(taskUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(taskUid, 0);
		} else {
			ReturnData<Long> longResult = DatabaseHelper.getInstance().getTaskDao().queryInternalId(taskUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		ReturnData<Map<String, Integer>> serverResult = MessageService.getInstance().requestUnreadUserCounts(internalTaskId, (byte) 0, userIds);
		if(!serverResult.isOk()) {
			AppLog.warn(TAG, "request unread user count failed: %d", serverResult.getCode());
			result.setCode(serverResult.getCode());
			return result;
		}
		//cache into local db
		DatabaseHelper.getInstance().getNotifyDao().updateUnreadCounts((Map) serverResult.getFirstData());
		
		result.setCode(serverResult.getCode());
		result.setData(serverResult.getFirstData());
		return result;
	}
	
	private ReturnData<Map<String, List<Member>>> queryMembers(String taskUid, long[] userIds){
		ReturnData<Map<String, List<Member>>> result = new ReturnData<Map<String, List<Member>>>();
		if (TextUtils.isEmpty(taskUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		if(SyncScheduler.isDigitsId(taskUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(taskUid, 0);
		} else {
			DatabaseHelper open = DatabaseHelper.getInstance();
			ReturnData<Long> longResult = open.getTaskDao().queryInternalId(taskUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", taskUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		ReturnData<Map<String, List<Long>>> serverResult = MessageService.getInstance().requestUnreadUsers(internalTaskId, (byte) 0, userIds);
		if(!serverResult.isOk()) {
			result.setCode(serverResult.getCode());
			return result;
		}
		
		long[] userIds1 = NotifyMessageUtil.flattenMemberIds(serverResult.getFirstData());
		if(LongArrayUtils.isEmptyLongArray(userIds1)) {
			result.setCode(serverResult.getCode());
			result.setData(new HashMap<String, List<Member>>(0));
			return result;
		}
		
		ReturnData<List<Member>> localResult = ((MemberManager)TaskSdkManager.getInstance().getMemberDao()).fetchMembers(userIds1);
		if(!localResult.isOk()) {
			result.setCode(localResult.getCode());
			return result;
		}

		Map<String, List<Member>> map = NotifyMessageUtil.groupMembersByKey(serverResult.getFirstData(), localResult.getFirstData());
		result.setCode(serverResult.getCode());
		result.setData(map);
		return result;
	}

	private ReturnData<List<AtMsg>> queryAtMsgs(String convUid, int startSeq, int endSeq){
		ReturnData<List<AtMsg>> result = new ReturnData<List<AtMsg>>();
		if (TextUtils.isEmpty(convUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		DatabaseHelper open = DatabaseHelper.getInstance();
		if(SyncScheduler.isDigitsId(convUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(convUid, 0);
		} else {
			ReturnData<Long> longResult = open.getTaskDao().queryInternalId(convUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", convUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		ReturnData<List<AtMsg>> serverResult;
		serverResult = MessageService.getInstance().requestAtMsgs(internalTaskId, (byte) 0, startSeq, endSeq);
		if(!serverResult.isOk()) {
			result.setCode(serverResult.getCode());
			return result;
		}
		
		List<AtMsg> atMsgs = serverResult.getFirstData();
		if (CollectionUtils.isEmpty(atMsgs)) {
			ReturnData clearResult = open.getAtMsgDao().deleteByToId(String.valueOf(internalTaskId));
			if (!clearResult.isOk()) {
				AppLog.warn(TAG, "clear local at msg failed: %d, toId = %s", clearResult.getCode(), internalTaskId);
			}
			result.setCode(serverResult.getCode());
			result.setData(atMsgs);
			return result;
		}
		
		//cache into local db
		ReturnData cacheResult = open.getAtMsgDao().replaceAll(String.valueOf(internalTaskId), atMsgs);
		if(!cacheResult.isOk()) {
			AppLog.warn(TAG, "save at msg list to local db failed: %d", cacheResult.getCode());
		}
		
		//assemble member info
		long[] userIds = NotifyMessageUtil.getAtMsgFromIds(atMsgs);
		if(LongArrayUtils.isEmptyLongArray(userIds)) {
			result.setCode(serverResult.getCode());
			result.setData(atMsgs);
			return result;
		}
		
		ReturnData<List<Member>> memberResult= ((MemberManager)TaskSdkManager.getInstance().getMemberDao()).fetchMembers(userIds);
		if(!memberResult.isOk()) {
			result.setCode(memberResult.getCode());
			return result;
		}
		NotifyMessageUtil.fillAtMsgUsers(atMsgs, memberResult.getFirstData());
		
		result.setCode(serverResult.getCode());
		result.setData(atMsgs);
		return result;
	}
	
	/**
	 * @param convUid uid of conv
	 * @param notifyIds ids of msg to recall
	 */
	private ReturnData<long[]> recallMsgs(String convUid, long[] notifyIds){
		ReturnData result = new ReturnData<long[]>().setData(notifyIds);
		if (TextUtils.isEmpty(convUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		DatabaseHelper open = DatabaseHelper.getInstance();
		if(SyncScheduler.isDigitsId(convUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(convUid, 0);
		} else {
			ReturnData<Long> longResult = open.getTaskDao().queryInternalId(convUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", convUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		ReturnData serverResult;
		serverResult = MessageService.getInstance().requestDeleteAtMsgs(internalTaskId, (byte) 0, notifyIds);
		if(!serverResult.isOk()) {
			result.setCode(serverResult.getCode());
			return result;
		}
		
		ReturnData cacheResult = open.getAtMsgDao().deleteBySeq(String.valueOf(internalTaskId), notifyIds);
		if(!cacheResult.isOk()) {
			AppLog.info(TAG, "del local msg seq failed: %d", cacheResult.getCode());
		}
		
		result.setCode(serverResult.getCode());
		return result;
	}
	
	private ReturnData<String> revokeMsg(String convUid, String revokeMsgUid){
		ReturnData result = new ReturnData<String>().setData(revokeMsgUid);
		if (TextUtils.isEmpty(convUid)) {
			AppLog.warn(TAG, "invalid param of taskUid null");
			result.setCode(11);
			return result;
		}
		
		long internalTaskId = 0;
		DatabaseHelper open = DatabaseHelper.getInstance();
		if(SyncScheduler.isDigitsId(convUid)){
			internalTaskId = StringUtils2.parseLongOrDefault(convUid, 0);
		} else {
			ReturnData<Long> longResult = open.getTaskDao().queryInternalId(convUid);
			if(!longResult.isOk()){
				AppLog.warn(TAG, "query internal taskid for uid[%s] failed", convUid);
				result.setCode(longResult.getCode());
				return result;
			}
			internalTaskId = (Long) longResult.getFirstData();
		}
		
		long revMsgSeq = 0;
		if(SyncScheduler.isDigitsId(revokeMsgUid)){
			revMsgSeq = StringUtils2.parseLongOrDefault(revokeMsgUid, 0);
		} else {
			ReturnData<Long> longResult1 = open.getNotifyDao().queryInternalId(revokeMsgUid);
			if(!longResult1.isOk()){
				AppLog.warn(TAG, "query internal seq for localUid[%s] failed", revokeMsgUid);
				result.setCode(longResult1.getCode());
				return result;
			}
			revMsgSeq = (Long) longResult1.getFirstData();
		}
		
		ReturnData serverResult;
		serverResult = MessageService.getInstance().requestRevokeMsg(internalTaskId, (byte) 0, revMsgSeq);
		if(!serverResult.isOk()) {
			AppLog.warn(TAG, "revocation msg failed: %d", serverResult.getCode());
			result.setCode(serverResult.getCode());
			return result;
		}
		
		//删除对应附件
		ReturnData<NotifyInternal> seqNotifyResult = open.getNotifyDao().queryByInternalId(revMsgSeq);
		if(!seqNotifyResult.isOk()) {
			AppLog.warn(TAG, "query msg by seq failed, seq: %d, errorCode:%d", revMsgSeq, seqNotifyResult.getCode());
			result.setCode(serverResult.getCode());
			return result;
		}
		NotifyInternal revokeMsg = seqNotifyResult.getFirstData();
		//非附件消息直接跳过
		if(revokeMsg.isImType() && revokeMsg.msgType == 5) deleteAttachment(revokeMsg);
		
		ReturnData localResult = DatabaseHelper.getInstance().getNotifyDao().deleteByUid(revokeMsgUid);
		if(!localResult.isOk()) {
			AppLog.warn(TAG, "delete local msg failed, localId = %d, code = %d", revokeMsgUid, localResult.getCode());
		}

		result.setCode(serverResult.getCode());
		return result;
	}

	private ReturnData queryNotifyStats(long[] taskIds, int searchType){
		return MessageService.getInstance().requestUnreadCounts(taskIds, searchType);
	}
	
	private ReturnData queryUnreadByUid(String[] taskUids, int searchType){
		long[] taskIds = null;
		Map<String, Long> uidMap = null;
		ReturnData<Map<String, Long>> queryResult = DatabaseHelper.getInstance().getTaskDao().queryUidMapByUids(taskUids);
		if(queryResult.isOk()) {
			uidMap = queryResult.getFirstData();
		} else {
			uidMap = new HashMap<String, Long>(0);
		}
	
		taskIds = new long[uidMap.size()];
		int index = 0;
		for(String taskUid : uidMap.keySet()){
			long taskid = uidMap.get(taskUid);
			taskIds[index++] = taskid;
		}
		
		ReturnData<Map<String, Integer>> notifyStatsResult;
		notifyStatsResult = queryNotifyStats(taskIds, searchType);
		if(notifyStatsResult.isOk()) {
			Map<String, Integer> notifyStats = new HashMap<String, Integer>(notifyStatsResult.getFirstData().size());
			Map<String, Integer> statsMap = notifyStatsResult.getFirstData();
			for(String id: statsMap.keySet()) {
				ReturnData<String> uidResult = DatabaseHelper.getInstance().getTaskDao().queryUid(Long.valueOf(id));
				if(uidResult.isOk()) {
					notifyStats.put(uidResult.getFirstData(), statsMap.get(id));
				}
			}
			
			ReturnData out = new ReturnData();
			out.setCode(notifyStatsResult.getCode());
			out.setMessage(notifyStatsResult.getMessage());
			out.setInfo(notifyStatsResult.getInfo());
			out.setTimestamp(notifyStatsResult.getTimestamp());
			out.setData(notifyStats);
			return out;
		}
		
		return notifyStatsResult;
	}

	private ReturnData querySessionStatus(long[] sessionIds, int searchType) {
		ReturnData<List<SessionStatus>> result = new ReturnData<List<SessionStatus>>();
		
		ReturnData<List<SessionManifestData>> remoteResult;
		remoteResult = MessageService.getInstance().requestSessionStatus(sessionIds, searchType);
		if(remoteResult.isOk()) {
			List<SessionManifestData> serverSessionStats = remoteResult.getFirstData();
			List<SessionStatus> sessionStatsList = new ArrayList<SessionStatus>();
			for(int i = 0; i < serverSessionStats.size(); i++) {
				SessionStatus status = new SessionStatus();
				SessionManifestData serverStatus = serverSessionStats.get(i);
				status.mfId = serverStatus.dataId;
				status.unreadCount = serverStatus.unreadCount;
				status.isDeleted = serverStatus.manifestInternal.isDeleted;
				status.isArchived = serverStatus.manifestInternal.isArchived;
				sessionStatsList.add(status);
			}
			result.setCode(remoteResult.getCode());
			result.setMessage(remoteResult.getMessage());
			result.setInfo(remoteResult.getInfo());
			result.setTimestamp(remoteResult.getTimestamp());
			result.setData(sessionStatsList);
			return result;
		}
		
		return result;
	}
	
	private ReturnData<Notify> updateMsgContentUrl(String uid, String content, Object[] args) {
		ReturnData<Notify> result = new ReturnData<Notify>();
		
		DatabaseHelper open = DatabaseHelper.getInstance();
		ReturnData<NotifyInternal> localResult = open.getNotifyDao().queryByUid(uid);
		if(!localResult.isOk()) {
			AppLog.warn(TAG, "not found notify by uid: %s", uid);
			result.setCode(localResult.getCode());
			return result;
		}
		
		NotifyInternal msg = localResult.getFirstData();
		if(!msg.isImType()) {
			AppLog.warn(TAG, "unexpected data_sub_type for msg: %s", msg);
			result.setCode(-1);
			return result;
		}
		
		IContent iFileMark = msg.getContent();
		if(iFileMark == null) {
			AppLog.warn(TAG, "invalid content empty for msg: %s", msg);
			result.setCode(-1);
			return result;
		}
		
		iFileMark.updateContentUrl((byte) 0, content);
		ContentValues cv = new ContentValues();
		cv.put("data_content", iFileMark.toJson());
		
		ReturnData localResult2 = open.getNotifyDao().updateByUid(uid, cv);
		if(!localResult2.isOk()) {
			AppLog.warn(TAG, "update content failed: %d for msg: %s", localResult2.getCode(), msg);
			result.setCode(localResult2.getCode());
			return result;
		}

		result.setCode(localResult2.getCode());
		result.setData(msg);
		return result;
	}
	
	private ReturnData updateState(String uid, byte state) {
		ReturnData result = new ReturnData();
		  
		ContentValues cv = new ContentValues();
		cv.put("msg_state", state);
		
		DatabaseHelper open = DatabaseHelper.getInstance();
		ReturnData localResult = open.getNotifyDao().updateByUid(uid, cv, false);
		if(!localResult.isOk()) {
			AppLog.warn(TAG, "update state failed: %d for msgUid: %s", localResult.getCode(), uid);
			result.setCode(localResult.getCode());
			return result;
		}
		
		ReturnData<NotifyInternal> localResult2 = open.getNotifyDao().queryByUid(uid);
		if(!localResult2.isOk()) {
			AppLog.warn(TAG, "not found notify by uid: %s", uid);
			result.setCode(localResult2.getCode());
			return result;
		}
		
		NotifyInternal msg = localResult2.getFirstData();
		if(NotifyMessageUtil.isPlayState(state)) {
			ReturnData remoteResult = MessageService.getInstance().requestChangePlayState(msg.internalTaskId, (byte) 0, msg.internalId);
			if(!remoteResult.isOk()) {
				AppLog.warn(TAG, "change play state failed: %d", remoteResult.getCode());
			}
		}
		
		ReturnData<String> localResult3 = open.getTaskDao().queryUid(msg.internalTaskId);
		if(localResult3.isOk()) {
			msg.taskUid = localResult3.getFirstData();
		} else {
			AppLog.info(TAG, "not found uid by internal taskId: %d", msg.internalTaskId);
		}
		
		result.setCode(localResult.getCode());
		result.setData(msg);
		return result;
	}
  
	private void deleteAttachment(NotifyInternal msg) {
		FileContent fileMark = JacksonUtil.deserialize(msg.dataContent, FileContent.class);
		if(fileMark == null) {
			AppLog.error(TAG, "deserilize file from dataContent failed, seq: %d",msg.getSeq());
			return;
		}
		
		//request to delete attachment
		ReturnData remoteResult = FileApi.getInstance().deleteFile(fileMark.fileId, msg.internalTaskId, false);
		if(!remoteResult.isOk()) {
			AppLog.warn(TAG, "request delete file failed, fileId: %d, errorCode: %d", fileMark.fileId, remoteResult.getCode());
			return;
		}
		
		//delete local attachment
		ReturnData localResult = DatabaseHelper.getInstance().getAttachDao().deleteById(fileMark.fileId);
		if(!localResult.isOk()) {
			AppLog.warn(TAG, "delete local attach failed, fileId: %d, errorCode: %d", fileMark.fileId, localResult.getCode());
		}
	}
	
}
