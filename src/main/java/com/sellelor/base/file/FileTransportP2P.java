package com.sellelor.base.file;

import android.content.ContentValues;

import com.sellelor.base.log.AppLog;

/**
 * P2P传输相关函数 
 */
public class FileTransportP2P {
	private static final String TAG = "FileTransportP2P";

	static {
		// Loads the same "fs" library as FileTransportFS. The second load in one class loader is
		// ignored, so either class may be touched first and the natives still resolve.
		System.loadLibrary("fs");
	}
	/**
	 * P2P回调接口
	 */
	public interface P2PTransportCallBack {
		/**
		 * 传输回调函数
		 * @param taskId P2P任务ID
		 * @param processId 操作步骤ID
		 * @param percent 上传进度，数值从0到100
		 * @param nResultCode 错误码
		 * @param strLocalFilePath 本地文件路径 
		 */
		public void callBack(long taskId, short processId, int percent, int nResultCode, String strLocalFilePath);   // 操作结果回调接口
	}
	
	/**
	 * 创建并初始化一个P2P传输通道
	 * @param taskId P2P任务ID
	 * @param sessionId 会话ID
	 * @param userId  用户ID
	 * @param logPath lOG存放路径
	 * @return 执行结果:　非0-是错误码
	 */
	public static native long p2pInit(long taskId, String sessionId, int userId, String logPath);
	
	/**
	 * 销毁传输通道
	 */
	public static native void p2pUnInit();
	
	/**
	 * P2P传输文件分析
	 * @param filePath 待传输完整文件路径（含文件名）
	 * @return 传输文件的相关信息 
	 */
	public static native ContentValues p2pAnalyzeFile(String filePath);
	
	/**
	 * 停止文件接收
	 * @param userId 用户ID
	 * @return 执行结果:　0－成功其它－失败
	 */
	public static native long p2pStopReceiveFile(long userId);
	
	/**
	 * 停止文件发送
	 * @param userId 用户ID
	 * @return 执行结果:　0－成功其它－失败
	 */
	public static native long p2pStopSendFile(long userId);
	
	/**
	 * 启动文件接收
	 * @param taskID 任务ID
	 * @param fromUserID 发送人的UserID
	 * @param fileID 文件名称fid
	 * @param localSavePath 保存文件的路径（含文件名）
	 * @param fileSize 文件大小
	 * @param fileOffset　从文件的哪个位置开始接收, 从0开始
	 * @param packageType　包类型
	 * @param virtualAddress　虚拟IP地址
	 * @param virtualSize 虚拟IP地址的端口
	 * @param fileMD5 MD5
	 * @param fileType 文件类型
	 * @return ContentValues  执行结果:　0－成功非0-出错
	 */
	public static native ContentValues p2pStartReceiveFile(long taskID, long fromUserID, String fileID, String localSavePath,
            long fileSize, long fileOffset, byte packageType, String virtualAddress, short virtualSize,
            String fileMD5, long fileType);

	/**
	 * 启动文件发送
	 * @param taskID 任务ID
	 * @param toUserID 发送给的UserID
	 * @param fileID	文件名称fid
	 * @param localSavePath 保存文件的路径（含文件名）
	 * @param packageType 包类型
	 * @param fileName 文件名，不是完整路径，仅作为信令的一个参数
	 * @param virtualPort	虚拟IP地址的端口
	 * @param fileMD5 MD5
	 * @param fileType	文件类型
	 * @return 执行结果
	 */
	public static native long p2pStartSendFile(long taskID, long toUserID, long fileID, String localSavePath,
	        short packageType, String fileName, short virtualPort, String fileMD5, long fileType);
	
	/**
	 * P2P回调函数
	 * @param taskID　任务ID
	 * @param processId 操作步骤ID
	 * @param percent 上传进度，数值从0到100
	 * @param nResultCode 错误码
	 * @param strLocalFilePath　本地文件路径 
	 */
	public static void p2pCallBack(long taskID, short processId, int percent, int nResultCode, String strLocalFilePath) {
		// Calls here are only logged. Nothing routes them to a P2PTransportCallBack, so results
		// and progress from the P2P natives never reach a listener. The log prints processId under
		// the label "status", and the trailing percent comes after it in that order.
		AppLog.warn(TAG, "p2pCallBack->callBack not found, taskId = %d, localSavePath = %s, status = %d, percent = %d",
				taskID, strLocalFilePath, processId, percent);
	}
}
