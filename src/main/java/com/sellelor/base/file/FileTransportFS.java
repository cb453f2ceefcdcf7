package com.sellelor.base.file;

import android.content.ContentValues;

import com.sellelor.base.log.AppLog;

/**
 * HTTP传输相关的C接口
 */
public class FileTransportFS {
	private static final String TAG = "FileTransportFS";
	static {
		// Any use of this class loads the "fs" library first, so the native methods resolve.
		// FileTransportP2P loads it too. Repeated loads in one class loader are ignored.
		System.loadLibrary("fs");
	}
	
	/**
	 * HTTP上传回调接口
	 */
	interface FSUploadCallBack {
		/**
		 * HTTP上传回调函数
		 * @param taskId 任务ID
		 * @param url Web URL
		 * @param localSavePath 本地文件路径
		 * @param resultCode 结果:0成功，其它失败
		 * @param precent 上传进度值，范围是0-100
		 * @param fid 上传文件信息索引
		 * @param type 类型
		 * @param extra 备注信息
		 */
		public void callBack(long taskId, String url, String localSavePath, int resultCode, int precent, String fid, String type, String extra);
	}
	
	/**
	 * http上传回调函数
	 * @param taskId 任务ID
	 * @param url Web URL
	 * @param localSavePath 本地文件路径
	 * @param resultCode 结果:0成功，其它失败
	 * @param precent 上传进度值，范围是0-100
	 * @param fid 上传文件信息索引
	 * @param type 类型
	 * @param extra 备注信息
	 */
	public static void fsUploadCallBack(long taskId, String url, String localSavePath, int resultCode, int precent,
			String fid, String type, String extra) {
		// The listener is looked up by taskId in the manager's map. A callback for a task that was
		// never registered, or was removed by cancel, clear() or completion, is only logged here.
		FSUploadCallBack callback = FileTransportManager.instance().getFsUploadTask(taskId);
		if (callback != null) {
			callback.callBack(taskId, url, localSavePath, resultCode, precent, fid, type, extra);
		} else {
			AppLog.warn(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s",
			        taskId, localSavePath);
		}
	}
	
	/**
	 * http上传回调函数<br/> 
     * <em>不带备注信息, 备注信息传null</em>
	 * @param taskId 任务ID
	 * @param url Web URL
	 * @param localSavePath 本地文件路径
	 * @param resultCode 结果:0成功，其它失败
	 * @param precent 上传进度值，范围是0-100
	 * @param fid 上传文件信息索引
	 * @param type 类型
	 */
	public static void fsUploadCallBack(long taskId, String url, String localSavePath, int resultCode, int precent,
			String fid, String type) {
		// Overload without the extra field. The listener receives null for extra.
		FSUploadCallBack callback = FileTransportManager.instance().getFsUploadTask(taskId);
		if (callback != null) {
			callback.callBack(taskId, url, localSavePath, resultCode, precent, fid, type, null);
		} else {
			AppLog.warn(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s",
			        taskId, localSavePath);
		}
	}
	
	/**
	 * 获取Log保存路径
	 * @return Log保存路径
	 */
	public static String getLogPath() {
		// Goes through getFtLogSavePath(), so it may create the default log directory as a side
		// effect.
		return FTConfig.getFtLogSavePath();
	}
	
	/**
	 * HTTP下载回调接口(JNI底层调用)  
	 */
	interface FSDownloadCallBack {
		/**
		 * http下载回调函数
		 * @param taskId 任务ID
		 * @param downURL Web URL
		 * @param localSavePath 本地文件路径
		 * @param resultCode 结果:0成功，其它失败
		 * @param precent 下载百分比
		 */
		public void callBack(long taskId, String downURL, String localSavePath, int resultCode, int precent);
	}
	

	/**
	 * http下载回调函数
	 * @param taskId 任务ID
	 * @param downURL Web URL
	 * @param localSavePath 本地文件路径
	 * @param resultCode 结果:0成功，其它失败
	 * @param precent 下载百分比 
	 */
	public static void fsDownloadCallBack(long taskId, String downURL, String localSavePath, int resultCode, int precent) {
		// FileTransportManager.fsDownload puts the listener in the map only after the native call
		// returns with error code 0. A callback delivered before that finds nothing and is dropped
		// here, even though the native side was handed the same listener.
		FSDownloadCallBack callback = FileTransportManager.instance().getFsDownloadTask(taskId);
		if (callback != null) {
			callback.callBack(taskId, downURL, localSavePath, resultCode, precent);
		} else {
			AppLog.warn(TAG, "fsDownloadCallBack->callBack not found, taskId = %d, downURL = %s",
			        taskId, downURL);
		}
	}
	
	/**
	 * 初始化FS
	 * @param appId 应用ID
	 * @param fsMaxUploadCount 最大上传任务数
	 * @param fsMaxDownloadCount 最大下载任务数
	 * @param strlogPath 日志存放的路径
	 * @return 成功与否
	 */
	public static native long fsInit(int appId, int fsMaxUploadCount, int fsMaxDownloadCount, String strlogPath);
	
	/**
	 * 反初始化Fs
	 * @return 成功与否
	 */
	public static native long fsUnInit();
	
	/**
	 * HTTP上传文件 
	 * @param serverURL 服务器上传URL
	 * @param localFilePath 本地文件路径  
	 * @param userID 用户ID
	 * @param sessionID 会话id
	 * @param uploadFileType 文件类型
	 * @param fid 文件id
	 * @return 任务ID传出
	 */
	public static native ContentValues fsUpload(String serverURL, String localFilePath, long userID, String sessionID,
	        int uploadFileType, int fid);
	
	/**
	 * HTTP上传文件 
	 * @param serverURL 服务器上传URL
	 * @param localFilePath 本地文件路径  
	 * @param userID 用户ID
	 * @param sessionID 会话id
	 * @param uploadFileType 文件类型
	 * @param fid 文件id
	 * @return contentValues 任务ID传出
	 */
	public static native ContentValues fsUploadEx(String serverURL, String localFilePath, long userID, String sessionID,
	        int uploadFileType, int fid);
	
	/**
	 * HTTP下载文件
	 * @param downUrl 下载URL
	 * @param fileMD5 服务器用来校验文件
	 * @param localSavePath 本地文件路径  
	 * @param callback 回调函数
	 * @return contentValues  任务ID传出
	 */
	public static native ContentValues fsDownload(String downUrl, String fileMD5, String localSavePath, FSDownloadCallBack callback);
	
	/**
	 * 取消上传
	 * @param taskID 任务ID
	 * @return 成功与否
	 */
	public static native long cancelUpload(long taskID);
	
	/**
	 * 取消下载
	 * @param taskID 任务ID
	 * @return 成功与否
	 */
	public static native long cancelDownload(long taskID);
	
	/**
	 * 查询是否正在上传
	 * @param uploadID 上传ID
	 * @return 返回是否正在上传
	 */
	public static native ContentValues isFileUploading(long uploadID);
	
	/**
	 * 查询是否正在下载
	 * @param downloadID 下载ID
	 * @return 返回是否正在下载
	 */
	public static native ContentValues isFileDownloading(long downloadID);
	
	/**
	 * 通过FileServer ID获取HTTP下载的URL
	 * @param serverURL 服务器下载URL  
	 * @param fid 文件ID
	 * @param userID 用户ID
	 * @return contentValues 通过FID获取的HTTP下载的URL
	 */
	public static native ContentValues fsGetDownloadUrl(String serverURL, String fid, long userID);
	

}
