/*
 * Keeps one shared registry that maps native task IDs to listener objects, so callbacks from
 * FileTransportFS can be routed back to the caller that started the transfer. fsUpload and
 * fsDownload read the settings from FTConfig and call the native layer. They parse its
 * ContentValues reply ("error_code", "task_id") and register a listener only when the error code
 * is 0. Cancel, remove and "is transferring" queries take the caller's localKey and find the entry
 * by a linear scan over the map values. Removal by task ID is used by the native cancel path and
 * by listeners that have finished.
 */
package com.sellelor.base.file;

import android.content.ContentValues;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件传输管理器 
 */
public class FileTransportManager {
	private static final String TAG = "FileTransportManager";
	/**
	 * Keyed by the native task ID; a second put with the same ID replaces the earlier listener.
	 */
	private Map<Long, InternalUploadListener> fsUploadTaskList = new HashMap<Long, InternalUploadListener>(0);
	private Map<Long, InternalDownloadListener> fsDownloadTaskList = new HashMap<Long, InternalDownloadListener>(0);

	/**
	 * 初始化实例
	 */
	private static class InstanceHolder {
		/**
		 * Built the first time instance() is called, because the JVM loads the holder class only
		 * then; all callers share this one object and its two maps.
		 */
		private static FileTransportManager instance = new FileTransportManager();
	}

	private FileTransportManager() {
		super();
	}

	/**
	 * 得到文件传输管理实例
	 * @return 文件传输管理实例
	 */
	public static FileTransportManager instance() {
		return InstanceHolder.instance;
	}

	/**
	 * 新增上传信息
	 * @param taskId 上传任务ID 
	 * @param localKey 上传文件标识 
	 * @param callback 上传回调函数
	 */
	private void put(long taskId, Object localKey, UploadCallBack callback) {
		InternalUploadListener uploadCallBack = new InternalUploadListener(taskId, localKey, callback);
		fsUploadTaskList.put(taskId, uploadCallBack);
	}

	/**
	 * 新增下载信息
	 * @param taskId 下载任务ID
	 * @param callback 下载回调函数
	 */
	private void put(long taskId, InternalDownloadListener callback) {
		fsDownloadTaskList.put(taskId, callback);
	}

	/**
	 * 得到上传回调函数 
	 * @param taskId 上传任务ID
	 * @return 上传回调函数
	 */
	protected FileTransportFS.FSUploadCallBack getFsUploadTask(long taskId) {
		return fsUploadTaskList.get(taskId);
	}

	/**
	 * 得到下载回调函数
	 * @param taskId 下载任务ID
	 * @return 下载回调函数
	 */
	protected FileTransportFS.FSDownloadCallBack getFsDownloadTask(long taskId) {
		return fsDownloadTaskList.get(taskId);
	}

	/**
	 * 移除并返回指定任务ID的上传回调函数
	 * @param taskId 上传任务ID
	 * @return 上传回调函数
	 */
	protected FileTransportFS.FSUploadCallBack removeFsUploadTask(long taskId) {
		return fsUploadTaskList.remove(taskId);
	}

	/**
	 * 移除并返回指定任务ID的下载回调函数 
	 * @param taskId 下载任务ID
	 * @return 下载回调函数
	 */
	protected FileTransportFS.FSDownloadCallBack removeFsDownloadTask(long taskId) {
		return fsDownloadTaskList.remove(taskId);
	}

	/**
	 * 从上传任务列表中移除指定本地文件标识的上传回调函数
	 * @param key  上传文件标识
	 * @return 上传回调函数
	 */
	public UploadCallBack removeUploadCallBack(long key) {
		// The long is boxed to a Long, and Long.equals matches only a Long of equal value, so an
		// entry whose localKey was stored as an Integer or String is never found here. The warning
		// splits the key into its high and low 32 bits: for key = (5L << 32) | 7 it logs from 5,
		// id 7.
		InternalUploadListener callback = getUploadCallByLocalKey(key);
		if (callback != null) {
			fsUploadTaskList.remove(callback.getTaskId());
			return callback.getUiListener();
		} else {
			AppLog.warn(TAG, "removeFsUploadTask-> remove localKey failed, from: %d, id: %d",
			        (key >> 32), (int) key);
			return null;
		}
	}

	/**
	 * 从下载任务列表中移除指定本地文件标识的下载回调函数
	 * @param localKey 下载文件本地标识
	 * @return 下载回调函数
	 */
	public DownloadCallBack removeDownloadCallBack(Object localKey) {
		InternalDownloadListener callback = getFsDownloadCallByLocalKey(localKey);
		if (callback != null) {
			fsDownloadTaskList.remove(callback.getTaskId());
			return callback.getUiListener();
		} else {
			AppLog.warn(TAG, "removeFsDownloadTask-> remove localKey failed, from: %s",
			        localKey);
			return null;
		}
	}
	
	/**
	 * 根据上传文件标识从上传任务列表中取出其回调函数
	 * @param localKey 上传文件标识
	 * @return 上传回调函数
	 */
	private InternalUploadListener getUploadCallByLocalKey(Object localKey) {
		// A null key returns null without scanning. If several entries share an equal localKey,
		// the one returned depends on HashMap iteration order.
		if (localKey == null) {
			return null;
		}
		InternalUploadListener result = null;
		Collection<InternalUploadListener> list = fsUploadTaskList.values();
		for (InternalUploadListener tmp : list) {
			if (localKey.equals(tmp.getLocalKey())) {
				result = tmp;
				break;
			}
		}
		return result;
	}

	/**
	 * 根据下载文件标识从下载任务列表中取出其回调函数
	 * @param localKey 文件本地标识
	 * @return 下载回调函数
	 */
	private InternalDownloadListener getFsDownloadCallByLocalKey(Object localKey) {
		if (localKey == null) {
			return null;
		}
		InternalDownloadListener result = null;
		Collection<InternalDownloadListener> list = fsDownloadTaskList.values();
		for (InternalDownloadListener tmp : list) {
			if (localKey.equals(tmp.getLocalKey())) {
				result = tmp;
				break;
			}
		}
		return result;
	}

	/**
	 * 文件上传
	 * @param localFilePath 上传文件本地路径
	 * @param localKey 文件本地标识
	 * @param callback 上传回调函数
	 * @return 0:成功上传，其它:上传失败
	 */
	public int fsUpload(String localFilePath, Object localKey, UploadCallBack callback) {
		// These values are read when the call is made, so the FTConfig setters must have run
		// before any upload starts.
		String serverUrl = FTConfig.getFtServerUrl();
		long userID = FTConfig.getUserId();
		String sessionID = FTConfig.getLoginSessionId();
		AppLog.info(TAG, "serverUrl: %s, userId = %d", serverUrl, userID);
		
		ContentValues contentValues = FileTransportFS.fsUploadEx(serverUrl, localFilePath, userID,
		        sessionID, 0, 1);
		
		// The error code stays 1 when the native call returns null or error_code is missing or
		// unparsable; a missing task_id becomes 0.
		int errorCode = 1;
		if (contentValues != null) {
			String str = contentValues.getAsString("error_code");
			String taskIdStr = contentValues.getAsString("task_id");
			errorCode = StringUtils2.parseIntOrDefault(str, 1);
			long taskId = StringUtils2.parseLongOrDefault(taskIdStr, 0L);
			AppLog.info(TAG, "fsUpload->errorCode = %d, taskId = %d", errorCode, taskId);
			if (errorCode == 0) {
				put(taskId, localKey, callback);
			}
		} else {
			AppLog.warn(TAG, "fsUpload->values is null");
		}
		return errorCode;
	}

	/**
	 * 文件下载
	 * @param downUrl 下载地址
	 * @param fileMD5 文件MD5
	 * @param localSavePath 本地存储路径
	 * @param localKey 文件传输标识
	 * @param callback 下载回调函数
	 * @return  0:成功 其它:失败
	 */
	public int fsDownload(String downUrl, String fileMD5, String localSavePath, Object localKey, DownloadCallBack callback) {
		AppLog.info(TAG, "fsDownload->downUrl = %s\n fileMD5 = %s,\n localSavePath= %s", downUrl,
				fileMD5, localSavePath);
		// The listener has to exist before the native call because it is passed in as the
		// callback, so it starts with task ID 0. The real ID is filled in only after a successful
		// reply.
		InternalDownloadListener downLoadCallBack = new InternalDownloadListener(0L, localKey, callback);
		ContentValues contentValues = FileTransportFS.fsDownload(downUrl, fileMD5, localSavePath, downLoadCallBack);
		
		int errorCode = 1;
	    if (contentValues != null) {
	    	String str = contentValues.getAsString("error_code");
	    	errorCode = StringUtils2.parseIntOrDefault(str, 1);
	    	String taskIdStr = contentValues.getAsString("task_id");
	    	long taskId = StringUtils2.parseLongOrDefault(taskIdStr, 0L);
	    	AppLog.info(TAG, "fsDownload->errorCode = %d, taskId = %d", errorCode, taskId);
	    	if (errorCode == 0) {
	    		downLoadCallBack.setTaskId(taskId);
	    		put(taskId, downLoadCallBack);
	    	}
		} else {
			AppLog.warn(TAG, "fsDownload->values is null");
		}
	    return errorCode;
	}

	/**
	 * 通过文件本地标识取消文件上传
	 * @param localKey 上传文件本地标识 
	 */
	public void cancelFSUpload(Object localKey) {
		InternalUploadListener callback = getUploadCallByLocalKey(localKey);
		// Entries whose task ID is 0 or below, for example when a success reply lacked task_id,
		// are left in place and not cancelled.
		if (callback != null && callback.getTaskId() > 0) {
			cancelFSUploadByTaskId(callback.getTaskId());
		}
	}

	/**
	 * 取消文件下载
	 * @param localKey 下载文件本地标识
	 */
	public void cancelFSDownload(Object localKey) {
		InternalDownloadListener callback = getFsDownloadCallByLocalKey(localKey);
		if (callback != null && callback.getTaskId() > 0) {
			cancelFSDownloadByTaskId(callback.getTaskId());
		}
	}

	/**
	 * 通过上传任务ID取消上传
	 * @param taskId 上传任务ID
	 */
	protected void cancelFSUploadByTaskId(long taskId) {
		// The entry is removed whatever the native cancel returns, so no later callback for this
		// task finds a listener.
		FileTransportFS.cancelUpload(taskId);
		fsUploadTaskList.remove(taskId);
		AppLog.info(TAG, "cancelFSUploadByTaskId->taskId = %d", taskId);
	}

	/**
	 * 通过下载任务ID取消下载
	 * @param taskId 下载任务ID  
	 */
	protected void cancelFSDownloadByTaskId(long taskId) {
		FileTransportFS.cancelDownload(taskId);
		fsDownloadTaskList.remove(taskId);
		AppLog.info(TAG, "cancelFSDownloadByTaskId->taskId = %d", taskId);

	}

	/**
	 * 清空下载和上传任务
	 */
	public static void clear() {
		// Only empties both maps; no native cancel is issued for the transfers that were running.
		AppLog.info(TAG, "clear->");
		instance().fsDownloadTaskList.clear();
		instance().fsUploadTaskList.clear();
	}

	/**
	 * 查询指定文件标识是否正在上传
	 * @param localKey 文件标识
	 * @return 是否正在上传
	 */
	public boolean isFileUploading(Object localKey) {
		// True while an entry with this key is registered. Entries leave on cancel, remove or
		// clear, and download entries also leave after their final result is delivered.
		return getUploadCallByLocalKey(localKey) != null;
	}

	/**
	 * 查询指定文件标识是否正在下载
	 * @param localKey 文件标识
	 * @return 是否正在下载
	 */
	public boolean isFileDownloading(Object localKey) {
		return getFsDownloadCallByLocalKey(localKey) != null;

	}

	/**
	 * 通过FileServer ID获取HTTP下载的URL
	 * @param fid 文件ID
	 * @return 返回HTTP下载的URL地址
	 */
	public String fsGetUrlByFid(String fid) {
        String serverURL = FTConfig.getFtServerUrl();
        long userId = FTConfig.getUserId();
        String http_url = null;
        // fid must be non-null because of trim(). The download_url value is returned even when
        // error_code is non-zero; the result is null when the native call returns nothing.
        ContentValues contentValues = FileTransportFS.fsGetDownloadUrl(serverURL, fid.trim(), userId);
        if (contentValues != null) {
            String str = contentValues.getAsString("error_code");
            int error = StringUtils2.parseIntOrDefault(str, 1);
            http_url = contentValues.getAsString("download_url");
            AppLog.warn(TAG, "fsGetUrlByFid->resultCode: %d, url: %s", error, http_url);
        } else {
            AppLog.warn(TAG, "fsGetUrlByFid->values is null");
        }
        return http_url;
    }
}
